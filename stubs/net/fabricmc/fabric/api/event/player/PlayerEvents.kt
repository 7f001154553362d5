// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.fabric.api.event.player

import net.fabricmc.fabric.api.event.Event
import net.minecraft.core.BlockPos
import net.minecraft.server.level.Player
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BlockState

fun interface UseItemCallback {
    fun interact(player: Player, world: Level, hand: InteractionHand): InteractionResult

    companion object {
        val EVENT = Event<UseItemCallback>()
    }
}

object PlayerBlockBreakEvents {
    val BEFORE = Event<Before>()

    // No block entities stand in this world, so the last argument is always null.
    fun interface Before {
        fun beforeBlockBreak(world: Level, player: Player, pos: BlockPos, state: BlockState, blockEntity: Any?): Boolean
    }
}
