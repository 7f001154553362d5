// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.world.item

import net.minecraft.core.Registry
import net.minecraft.core.component.DataComponentType
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey

open class Item(properties: Properties) {
    private val id = properties.id
    val components = properties.components

    class Properties {
        var id: ResourceKey<Item>? = null
        val components = mutableMapOf<DataComponentType<*>, Any>()

        fun setId(key: ResourceKey<Item>) = apply { id = key }
        /**
         * The size is ignored in this stub, while in Minecraft stacksTo sets the item's maximum
         * stack size.
         */
        fun stacksTo(maxStackSize: Int) = this
        fun <T : Any> component(type: DataComponentType<T>, value: T) = apply { components[type] = value }
    }

    override fun toString() = "${id?.location}"
}

class CompassItem(properties: Properties) : Item(properties)

class ItemStack(val item: Item) {
    private val components = item.components.toMutableMap()
    /**
     * Only air counts as empty here, since this stub has no count; in Minecraft a stack with a
     * count of zero or less is also empty.
     */
    val isEmpty get() = item == Items.AIR

    fun <T : Any> set(type: DataComponentType<T>, value: T) { components[type] = value }
    @Suppress("UNCHECKED_CAST")
    fun <T> get(type: DataComponentType<T>) = components[type] as T?
    fun has(type: DataComponentType<*>) = type in components

    companion object {
        val EMPTY = ItemStack(Items.AIR)
    }
}

object Items {
    val AIR = register("air")
    val DIAMOND_PICKAXE = register("diamond_pickaxe")
    val TOTEM_OF_UNDYING = register("totem_of_undying", Item.Properties().component(DataComponents.DEATH_PROTECTION, Unit))

    private fun register(path: String, properties: Item.Properties = Item.Properties()): Item {
        val key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path))
        return Registry.register(BuiltInRegistries.ITEM, key, Item(properties.setId(key)))
    }
}
