// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.core.component

import net.minecraft.network.chat.Component
import net.minecraft.world.item.component.LodestoneTracker

class DataComponentType<T>

object DataComponents {
    val CUSTOM_NAME = DataComponentType<Component>()
    val LODESTONE_TRACKER = DataComponentType<LodestoneTracker>()
    val DEATH_PROTECTION = DataComponentType<Unit>()
}
