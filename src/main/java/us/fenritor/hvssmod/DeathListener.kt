package us.fenritor.hvssmod

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.Event
import net.minecraft.core.component.DataComponents
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.DamageTypeTags
import us.fenritor.hvssmod.command.ModCommands

/**
 * Removes the game's compasses from hunters and speedrunners when they die.
 */
object DeathListener {

    private val AFTER_OTHER_HANDLERS = Identifier.fromNamespaceAndPath("hvssmod", "after_other_handlers")

    fun register() {
        // ALLOW_DEATH runs before the player drops items, so the compasses are removed before they
        // can fall to the ground. This handler runs after the default phase, so a death that another
        // handler cancels never reaches it.
        ServerLivingEntityEvents.ALLOW_DEATH.addPhaseOrdering(Event.DEFAULT_PHASE, AFTER_OTHER_HANDLERS)
        ServerLivingEntityEvents.ALLOW_DEATH.register(AFTER_OTHER_HANDLERS) { entity, damageSource, damageAmount ->
            if (entity is ServerPlayer) {
                // Players with no role keep their compasses.
                val isParticipant = GameManager.isHunter(entity) || GameManager.isSpeedrunner(entity)
                // The game checks for a totem after this event; a player the totem will save keeps the
                // compasses.
                val savedByTotem = !damageSource.`is`(DamageTypeTags.BYPASSES_INVULNERABILITY) &&
                    entity.isHolding { it.has(DataComponents.DEATH_PROTECTION) }
                
                if (isParticipant && !savedByTotem) {
                    ModCommands.removeHvsCompasses(entity)
                }
            }
            // Never cancels the death.
            true
        }
    }
}
