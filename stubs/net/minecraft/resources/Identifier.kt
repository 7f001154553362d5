// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.resources

import net.minecraft.core.Registry

data class Identifier(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        fun fromNamespaceAndPath(namespace: String, path: String) = Identifier(namespace, path)
        /**
         * Nothing is validated here; the game throws on characters such as upper case.
         */
        fun parse(id: String) = Identifier(id.substringBefore(':', "minecraft"), id.substringAfter(':'))
    }
}

data class ResourceKey<T>(val registry: Identifier, val location: Identifier) {
    companion object {
        fun <T> create(registry: ResourceKey<out Registry<T>>, location: Identifier) = ResourceKey<T>(registry.location, location)
    }
}
