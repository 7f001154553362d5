// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world.level

import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.Player
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundSource
import net.minecraft.world.level.block.BlockState
import net.minecraft.world.level.block.Blocks

abstract class Level(private val dimension: ResourceKey<Level>) {
    private val blocks = mutableMapOf<BlockPos, BlockState>()
    val isClientSide = false
    abstract val server: MinecraftServer?

    fun dimension() = dimension
    fun getBlockState(pos: BlockPos) = blocks[pos] ?: Blocks.AIR.defaultBlockState()

    /**
     * Stores the state, prints it and always returns true, unlike Minecraft, which also sends
     * block updates and returns false when nothing changes.
     */
    fun setBlockAndUpdate(pos: BlockPos, state: BlockState): Boolean {
        blocks[pos] = state
        println("[$this] block ${pos.x} ${pos.y} ${pos.z} = ${state.block}")
        return true
    }

    fun playSound(player: Player?, pos: BlockPos, sound: SoundEvent, source: SoundSource, volume: Float, pitch: Float) =
        println("[$this] sound ${sound.location} at ${pos.x} ${pos.y} ${pos.z}")

    override fun toString() = dimension.location.path

    companion object {
        val OVERWORLD = dimension("overworld")
        val NETHER = dimension("the_nether")

        private fun dimension(path: String) =
            ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", path))
    }
}
