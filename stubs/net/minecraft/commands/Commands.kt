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
    private val root = ArgumentBuilder("", null)

    fun register(command: ArgumentBuilder) { root.then(command) }

    // A node whose requirement the source fails is unknown to it, as in the game.
    fun execute(input: String, source: CommandSourceStack) {
        val unknown = Component.literal("Unknown or incomplete command")
        val arguments = mutableMapOf<String, String>()
        val node = input.trim().split(Regex("\\s+")).fold(root) { node, word ->
            val usable = node.children.filter { it.requirement(source) }
            (usable.find { it.type == null && it.name == word } ?: usable.find { it.type != null } ?: return source.sendFailure(unknown))
                .also { if (it.type != null) arguments[it.name] = word }
        }
        try {
            node.command?.invoke(CommandContext(source, arguments)) ?: source.sendFailure(unknown)
        } catch (e: CommandSyntaxException) {
            source.sendFailure(Component.literal(e.message!!))
        }
    }
}

class CommandBuildContext

class CommandSourceStack(val server: MinecraftServer, private val player: ServerPlayer?, private val permissions: PermissionSet) {
    val playerOrException get() = player ?: throw CommandSyntaxException("A player is required to run this command here")

    fun permissions() = permissions
    /**
     * The broadcast flag is ignored here, so only the source is told; in the game, a true flag
     * also passes the message on to other operators.
     */
    fun sendSuccess(message: () -> Component, broadcast: Boolean) = sendSystemMessage(message())
    fun sendFailure(message: Component) = sendSystemMessage(message)
    private fun sendSystemMessage(message: Component) = player?.sendSystemMessage(message) ?: println(message)
}

object Commands {
    enum class CommandSelection { DEDICATED }

    fun literal(name: String) = ArgumentBuilder(name, null)
    fun argument(name: String, type: EntityArgument) = ArgumentBuilder(name, type)
}
