package us.fenritor.hvssmod

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.server.level.ServerPlayer
import us.fenritor.hvssmod.command.ModCommands

/**
 * Removes the game's compasses from hunters and speedrunners when they die.
 */
object DeathListener {

    fun register() {
        // ALLOW_DEATH runs before the player drops items, so the compasses are removed before they
        // can fall to the ground.
        ServerLivingEntityEvents.ALLOW_DEATH.register { entity, damageSource, damageAmount ->
            if (entity is ServerPlayer) {
                // Players with no role keep their compasses.
                val isParticipant = GameManager.isHunter(entity) || GameManager.isSpeedrunner(entity)
                
                if (isParticipant) {
                    ModCommands.removeHvsCompasses(entity)
                }
            }
            // Never cancels the death.
            true
        }
    }
}
