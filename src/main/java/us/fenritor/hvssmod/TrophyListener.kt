/*
 * Guards the trophy head while blocks are being broken. A break goes ahead unchanged unless it
 * hits the recorded trophy position in the recorded dimension, the trophy is still unbroken, and
 * the block there is a player head. When all of that matches, only a speedrunner holding a diamond
 * pickaxe may break it; anyone else gets a red chat message and the break is cancelled. A
 * successful break sets the shared broken flag in GameManager and announces the win to every
 * online player.
 */
package us.fenritor.hvssmod

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks

object TrophyListener {
    fun register() {
        // Returning true lets the break proceed and false cancels it, so every early exit for an
        // unrelated block returns true.
        PlayerBlockBreakEvents.BEFORE.register { world, player, pos, state, _ ->
            if (player !is ServerPlayer) return@register true

            val trophyPos = GameManager.trophyPos ?: return@register true
            if (GameManager.trophyBroken) return@register true
            if (pos != trophyPos || world.dimension() != GameManager.trophyDimension) return@register true
            // Floor-placed and wall-mounted heads are separate blocks, so both are accepted.
            if (state.block != Blocks.PLAYER_HEAD && state.block != Blocks.PLAYER_WALL_HEAD) return@register true

            if (!GameManager.isSpeedrunner(player)) {
                player.sendSystemMessage(Component.literal("Only the speedrunner can mine the trophy!").withStyle(ChatFormatting.RED))
                return@register false
            }

            if (player.mainHandItem.item != Items.DIAMOND_PICKAXE) {
                player.sendSystemMessage(Component.literal("You need a Diamond Pickaxe to mine the trophy!").withStyle(ChatFormatting.RED))
                return@register false
            }

            // Setting the flag before the announcement means a later break at the same spot passes
            // straight through, so it cannot announce a second win.
            GameManager.trophyBroken = true

            world.server?.playerList?.players?.forEach { p ->
                p.connection.send(
                    ClientboundSetActionBarTextPacket(
                        Component.literal("● TROPHY MINED - SPEEDRUNNER WINS ●").withStyle(ChatFormatting.YELLOW)
                    )
                )
                p.level().playSound(
                    null, p.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.MASTER, 1.0f, 1.0f
                )
                p.sendSystemMessage(
                    Component.literal("${player.gameProfile.name} mined the trophy and won the game!")
                        .withStyle(ChatFormatting.YELLOW)
                )
            }

            true
        }
    }
}
