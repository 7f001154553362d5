// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world.phys

import net.minecraft.core.BlockPos

abstract class HitResult(val type: Type) {
    /**
     * Minecraft also has ENTITY.
     */
    enum class Type { MISS, BLOCK }
}

class BlockHitResult(type: Type, val blockPos: BlockPos) : HitResult(type)
