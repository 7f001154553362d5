// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.commands.arguments

import net.minecraft.commands.CommandContext
import net.minecraft.commands.CommandSyntaxException

// Takes a player's name; selectors such as @p are not read.
object EntityArgument {
    fun player() = this

    fun getPlayer(context: CommandContext, name: String) =
        context.source.server.playerList.getPlayerByName(context.arguments.getValue(name))
            ?: throw CommandSyntaxException("No player was found")
}
