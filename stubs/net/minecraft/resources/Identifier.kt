// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.resources

import net.minecraft.core.Registry

data class Identifier(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        fun fromNamespaceAndPath(namespace: String, path: String) = Identifier(namespace, path)
        fun parse(id: String) = id.split(':').let { if (it.size == 1) Identifier("minecraft", id) else Identifier(it[0], it[1]) }
    }
}

data class ResourceKey<T>(val registry: Identifier, val location: Identifier) {
    companion object {
        fun <T> create(registry: ResourceKey<out Registry<T>>, location: Identifier) = ResourceKey<T>(registry.location, location)
    }
}
