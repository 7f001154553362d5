// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.core.registries

import net.minecraft.core.Registry
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.item.Item
import net.minecraft.world.level.Level

object Registries {
    val ITEM = root<Item>("item")
    val DIMENSION = root<Level>("dimension")

    private fun <T> root(path: String) = ResourceKey<Registry<T>>(
        Identifier.fromNamespaceAndPath("minecraft", "root"), Identifier.fromNamespaceAndPath("minecraft", path)
    )
}

object BuiltInRegistries {
    /**
     * Unknown ids give null here, where the game's defaulted item registry gives air.
     */
    val ITEM = Registry<Item>()
}
