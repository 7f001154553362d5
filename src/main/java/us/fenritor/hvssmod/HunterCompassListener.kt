/*
 * Lets a hunter right-click the hunter compass to step their chosen target through the living
 * speedrunners. The choice is stored in GameManager.hunterSelectedTarget, where
 * CompassTrackingTask reads it. Clicks by non-hunters or with other items pass through untouched.
 */
package us.fenritor.hvssmod

import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import us.fenritor.hvssmod.item.ModItems

/**
 * Handles hunters right-clicking their hunter compass to cycle their target.
 */
object HunterCompassListener {

    fun register() {
        UseItemCallback.EVENT.register { player, world, hand ->
            if (world.isClientSide) return@register InteractionResult.PASS
            val serverPlayer = player as? ServerPlayer ?: return@register InteractionResult.PASS
            
            val stack = serverPlayer.getItemInHand(hand)
            if (stack.item == ModItems.HUNTER_COMPASS && GameManager.isHunter(serverPlayer)) {
                val server = world.server
                val livingSpeedrunners = GameManager.speedrunners
                    .mapNotNull { server?.playerList?.getPlayer(it) }
                    .filter { !it.isRemoved }
                    .sortedBy { it.uuid }

                if (livingSpeedrunners.isEmpty()) {
                    serverPlayer.sendSystemMessage(
                        Component.literal("No speedrunners to track right now.").withStyle(ChatFormatting.GRAY)
                    )
                    // SUCCESS is returned even with no runners, so the click is still handled
                    // here.
                    return@register InteractionResult.SUCCESS
                }

                val currentTarget = GameManager.hunterSelectedTarget[serverPlayer.uuid]
                // With no current target, or one no longer in the list, indexOfFirst gives -1, so
                // the next index is 0. For example, with three runners and no selection, index 0
                // is picked; a selection at index 2 wraps to (2+1)%3 = 0.
                val currentIndex = livingSpeedrunners.indexOfFirst { it.uuid == currentTarget }
                val nextIndex = (currentIndex + 1) % livingSpeedrunners.size
                val newTarget = livingSpeedrunners[nextIndex]

                GameManager.hunterSelectedTarget[serverPlayer.uuid] = newTarget.uuid
                serverPlayer.sendSystemMessage(
                    Component.literal("Now tracking: ${newTarget.gameProfile.name}").withStyle(ChatFormatting.RED)
                )

                return@register InteractionResult.SUCCESS
            }
            InteractionResult.PASS
        }
    }
}
