// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.fabric.api.command.v2

import net.fabricmc.fabric.api.event.Event
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandDispatcher
import net.minecraft.commands.Commands

fun interface CommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher, registryAccess: CommandBuildContext, environment: Commands.CommandSelection)

    companion object {
        val EVENT = Event<CommandRegistrationCallback>()
    }
}
