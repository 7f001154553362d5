// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}
