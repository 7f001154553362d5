// Stand-in for the Minecraft 1.21.11 server and for Brigadier's dispatcher, not either.
package net.minecraft.commands

import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.PermissionSet

class CommandSyntaxException(message: String) : Exception(message)

class CommandContext(val source: CommandSourceStack, val arguments: Map<String, String>)

// A literal when type is null, else an argument that takes one word.
class ArgumentBuilder(val name: String, val type: EntityArgument?) {
    val children = mutableListOf<ArgumentBuilder>()
    var requirement: (CommandSourceStack) -> Boolean = { true }
    var command: ((CommandContext) -> Int)? = null

    fun requires(requirement: (CommandSourceStack) -> Boolean) = apply { this.requirement = requirement }
    fun then(child: ArgumentBuilder) = apply { children += child }
    fun executes(command: (CommandContext) -> Int) = apply { this.command = command }
}

class CommandDispatcher {
    private val root = mutableListOf<ArgumentBuilder>()

    fun register(command: ArgumentBuilder) { root += command }

    // A node whose requirement the source fails is unknown to it, as in the game.
    fun execute(input: String, source: CommandSourceStack) {
        val arguments = mutableMapOf<String, String>()
        var nodes: List<ArgumentBuilder> = root
        var node: ArgumentBuilder? = null
        for (word in input.trim().split(Regex("\\s+"))) {
            val usable = nodes.filter { it.requirement(source) }
            node = usable.find { it.type == null && it.name == word } ?: usable.find { it.type != null }
                ?: return source.sendFailure(Component.literal("Unknown or incomplete command"))
            if (node.type != null) arguments[node.name] = word
            nodes = node.children
        }
        val command = node?.command ?: return source.sendFailure(Component.literal("Unknown or incomplete command"))
        try {
            command(CommandContext(source, arguments))
        } catch (e: CommandSyntaxException) {
            source.sendFailure(Component.literal(e.message!!))
        }
    }
}

class CommandBuildContext

class CommandSourceStack(val server: MinecraftServer, private val player: ServerPlayer?, private val permissions: PermissionSet) {
    val playerOrException get() = player ?: throw CommandSyntaxException("A player is required to run this command here")

    fun permissions() = permissions
    fun sendSuccess(message: () -> Component, broadcast: Boolean) = sendSystemMessage(message())
    fun sendFailure(message: Component) = sendSystemMessage(message)
    private fun sendSystemMessage(message: Component) = player?.sendSystemMessage(message) ?: println(message)
}

object Commands {
    enum class CommandSelection { DEDICATED }

    fun literal(name: String) = ArgumentBuilder(name, null)
    fun argument(name: String, type: EntityArgument) = ArgumentBuilder(name, type)
}
