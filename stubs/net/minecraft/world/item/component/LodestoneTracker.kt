// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world.item.component

import net.minecraft.core.GlobalPos
import java.util.Optional

data class LodestoneTracker(val target: Optional<GlobalPos>, val tracked: Boolean)
