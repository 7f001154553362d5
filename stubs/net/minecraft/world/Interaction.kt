// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world

/**
 * Minecraft also has OFF_HAND.
 */
enum class InteractionHand { MAIN_HAND }

enum class InteractionResult { PASS, SUCCESS }
