/*
 * Builds two compass items that stack to one, registers them under the hvssmod namespace in the
 * built-in item registry, and stores them in properties that stay unset until register() runs.
 */
package us.fenritor.hvssmod.item

import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.world.item.CompassItem
import net.minecraft.world.item.Item

object ModItems {

    /**
     * Reading this before register() assigns it throws; the private setter keeps assignment inside
     * this object.
     */
    lateinit var HUNTER_COMPASS: CompassItem
        private set

    lateinit var TROPHY_COMPASS: CompassItem
        private set

    /**
     * Must run before either compass property is read.
     */
    fun register() {
        HUNTER_COMPASS = registerCompass("hunter_compass")
        TROPHY_COMPASS = registerCompass("trophy_compass")
    }

    private fun registerCompass(path: String): CompassItem {
        val key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("hvssmod", path))
        // The properties carry the same key the registry entry uses.
        val item = CompassItem(Item.Properties().setId(key).stacksTo(1))
        return Registry.register(BuiltInRegistries.ITEM, key, item)
    }
}
