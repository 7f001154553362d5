package us.fenritor.hvssmod

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents
import net.minecraft.ChatFormatting
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import us.fenritor.hvssmod.item.ModItems

object RespawnListener {
    fun register() {
        // The old and new player objects differ after respawn; roles are looked up on the new one,
        // and after a death compasses are not carried over, so a fresh one is given.
        ServerPlayerEvents.AFTER_RESPAWN.register { _, newPlayer, alive ->
            when {
                // Leaving the End the player is alive and keeps the inventory, compass included.
                alive -> {}
                // A player in both role sets gets only the hunter compass, because the hunter
                // branch is checked first.
                GameManager.isHunter(newPlayer) -> {
                    val compass = ItemStack(ModItems.HUNTER_COMPASS)
                    compass.set(
                        DataComponents.CUSTOM_NAME,
                        Component.literal("Hunter's Compass")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                    )
                    newPlayer.inventory.add(compass)
                }
                GameManager.isSpeedrunner(newPlayer) -> {
                    val compass = ItemStack(ModItems.TROPHY_COMPASS)
                    compass.set(
                        DataComponents.CUSTOM_NAME,
                        Component.literal("Trophy Compass")
                            .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                    )
                    newPlayer.inventory.add(compass)
                }
                else -> {}
            }
        }
    }
}
