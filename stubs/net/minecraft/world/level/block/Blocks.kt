// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world.level.block

/**
 * Holds no properties, unlike Minecraft's BlockState.
 */
class BlockState(val block: Block)

class Block(private val id: String) {
    private val defaultState = BlockState(this)

    fun defaultBlockState() = defaultState
    override fun toString() = id
}

object Blocks {
    val AIR = Block("minecraft:air")
    val STONE = Block("minecraft:stone")
    val PLAYER_HEAD = Block("minecraft:player_head")
    val PLAYER_WALL_HEAD = Block("minecraft:player_wall_head")
}
