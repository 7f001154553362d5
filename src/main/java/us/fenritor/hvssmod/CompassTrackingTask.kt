package us.fenritor.hvssmod

import net.minecraft.ChatFormatting
import net.minecraft.core.GlobalPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.component.LodestoneTracker
import us.fenritor.hvssmod.item.ModItems
import java.util.Optional

/**
 * Updates compass items every 5 ticks and handles the proximity flash effect for hunters.
 */
object CompassTrackingTask {

    // Radius at which hunters see the "speedrunner nearby" message.
    const val PROXIMITY_RADIUS = 10.0

    // Counts ticks so the flash toggles every 5 ticks.
    private var tickCounter = 0
    /**
     * Toggled once per pass, so the message shows for 5 ticks and is hidden for the next 5; shared
     * by all hunters, so every hunter blinks in step.
     */
    private var flashOn = false

    fun onServerTick(server: MinecraftServer) {
        tickCounter++

        // Update the flash state every 5 ticks so it blinks visibly.
        if (tickCounter % 5 != 0) return
        // The toggle comes after the early return, so it flips only on every fifth tick, never in
        // between.
        flashOn = !flashOn

        val trophyPos = GameManager.trophyPos
        val trophyDim = GameManager.trophyDimension

        // Cache all living speedrunners for this tick so we only query once.
        val livingSpeedrunners = GameManager.speedrunners
            .mapNotNull { server.playerList.getPlayer(it) }
            .filter { !it.isRemoved }

        // Update the trophy compass on every speedrunner's inventory.
        if (trophyPos != null && trophyDim != null) {
            // Built once and reused for every runner, since all runners point at the same trophy.
            val globalPos = GlobalPos.of(trophyDim, trophyPos)
            for (uuid in GameManager.speedrunners) {
                // Offline runners are skipped; a runner whose entity is removed still gets the
                // update, unlike the living list used for hunters.
                val runner = server.playerList.getPlayer(uuid) ?: continue
                updateCompassTarget(runner, globalPos)
            }
        }

        // Point every hunter's compass at the runner the hunter picked while that runner is among the
        // living speedrunners, and at the nearest living speedrunner otherwise.
        for (uuid in GameManager.hunters) {
            val hunter = server.playerList.getPlayer(uuid) ?: continue
            // With no living runner, hunters keep their last compass target and their close state
            // is left as it was.
            if (livingSpeedrunners.isEmpty()) continue

            // Compares squared distance to avoid a square root per runner; the true distance is
            // taken once below for the radius test.
            val nearest = livingSpeedrunners.minByOrNull { it.distanceToSqr(hunter) } ?: continue
            val target = livingSpeedrunners.firstOrNull { it.uuid == GameManager.hunterSelectedTarget[uuid] } ?: nearest
            // Includes the runner's dimension so the compass works across dimensions as a
            // lodestone target.
            val globalPos = GlobalPos.of(target.level().dimension(), target.blockPosition())
            updateCompassTarget(hunter, globalPos)

            // distanceTo ignores dimension, so a runner in another dimension can still count as
            // close if the coordinates match.
            val distance = hunter.distanceTo(nearest)
            val isClose = distance <= PROXIMITY_RADIUS

            if (isClose) {
                handleProximityFlash(hunter)
            } else {
                // Reset so a new sound can fire next time they approach.
                if (GameManager.huntersCurrentlyClose.remove(uuid)) {
                    // Clear the action bar so no stale message is left after leaving the radius.
                    sendActionBar(hunter, Component.empty())
                }
            }
        }
    }

    /**
     * Plays a sound the first time a hunter gets close and flashes the
     * "speedrunner nearby" message while they stay close.
     */
    private fun handleProximityFlash(hunter: ServerPlayer) {
        // Play a sound only on the first tick of being close.
        if (GameManager.huntersCurrentlyClose.add(hunter.uuid)) {
            // A null player argument sends the sound to everyone nearby, the hunter included.
            hunter.level().playSound(
                null,
                hunter.blockPosition(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                1.0f,
                1.5f
            )
        }

        // Show or hide the flashing action bar text based on current flash state.
        if (flashOn) {
            // Sent on every fifth tick while flashOn is true; the client then shows it until the
            // next empty packet clears it.
            sendActionBar(hunter, Component.literal("● SPEEDRUNNER NEARBY ●").withStyle(ChatFormatting.GREEN))
            // Spawn green sparkle particles around the hunter while flash is on.
            hunter.level().sendParticles(
                ParticleTypes.HAPPY_VILLAGER,
                hunter.x, hunter.y + 1.0, hunter.z,
                6,  // count
                0.3, 0.3, 0.3,  // spread x/y/z
                0.0 // speed
            )
        } else {
            // Clear the action bar on the off frames so it appears to flash.
            sendActionBar(hunter, Component.empty())
        }
    }

    /**
     * Sends a message to a player's action bar (the text just above the hotbar).
     */
    private fun sendActionBar(player: ServerPlayer, text: Component) {
        player.connection.send(ClientboundSetActionBarTextPacket(text))
    }

    /**
     * Points every hunter or trophy compass in a player's inventory
     * at the given GlobalPos (dimension + block position).
     */
    private fun updateCompassTarget(player: ServerPlayer, target: GlobalPos) {
        for (i in 0 until player.inventory.containerSize) {
            val stack = player.inventory.getItem(i)
            // Only the two mod compasses are rewritten; vanilla compasses keep their own target.
            if (stack.item == ModItems.HUNTER_COMPASS ||
                stack.item == ModItems.TROPHY_COMPASS) {
                // The tracked flag is false, so the target stays in place even when no lodestone
                // is at that block.
                stack.set(
                    DataComponents.LODESTONE_TRACKER,
                    LodestoneTracker(Optional.of(target), false)
                )
            }
        }
    }
}
