// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.api

// The host calls the listeners in the order they registered.
class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) { listeners += listener }
}

fun interface ModInitializer {
    fun onInitialize()
}
