// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.core

import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.Level

data class BlockPos(val x: Int, val y: Int, val z: Int) {
    fun above() = BlockPos(x, y + 1, z)
}

data class GlobalPos(val dimension: ResourceKey<Level>, val pos: BlockPos) {
    companion object {
        fun of(dimension: ResourceKey<Level>, pos: BlockPos) = GlobalPos(dimension, pos)
    }
}

class Registry<T> {
    private val byId = mutableMapOf<Identifier, T>()

    fun getValue(id: Identifier): T? = byId[id]

    companion object {
        /**
         * A repeated key overwrites the old value here; the game's registries throw on a
         * duplicate.
         */
        fun <V, T : V> register(registry: Registry<V>, key: ResourceKey<V>, value: T): T {
            registry.byId[key.location] = value
            return value
        }
    }
}
