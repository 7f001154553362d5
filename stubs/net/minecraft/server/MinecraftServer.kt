// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.server

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandDispatcher
import net.minecraft.commands.Commands
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import java.util.UUID

class PlayerList {
    val players = mutableListOf<ServerPlayer>()

    fun getPlayer(uuid: UUID) = players.find { it.uuid == uuid }
    fun getPlayerByName(name: String) = players.find { it.gameProfile.name == name }

    fun respawn(old: ServerPlayer, level: ServerLevel) = ServerPlayer(level, old.gameProfile, old.permissions).also { new ->
        players[players.indexOf(old)] = new
        // A living player, leaving the End, keeps the inventory; after a death it starts empty.
        if (!old.isRemoved) for (slot in 0 until old.inventory.containerSize) new.inventory.setItem(slot, old.inventory.getItem(slot))
        ServerPlayerEvents.AFTER_RESPAWN.listeners.forEach { it.afterRespawn(old, new, !old.isRemoved) }
    }
}

class MinecraftServer {
    val playerList = PlayerList()
    val commands = CommandDispatcher()
    /**
     * There is no End here, so its key gives null, unlike the game.
     */
    private val levels = listOf(Level.OVERWORLD, Level.NETHER).associateWith { ServerLevel(this, it) }

    init {
        CommandRegistrationCallback.EVENT.listeners.forEach {
            it.register(commands, CommandBuildContext(), Commands.CommandSelection.DEDICATED)
        }
    }

    fun getLevel(dimension: ResourceKey<Level>): ServerLevel? = levels[dimension]

    /**
     * Only the end-of-tick listeners run; nothing in the worlds or the players moves, unlike the
     * game.
     */
    fun tickServer() = ServerTickEvents.END_SERVER_TICK.listeners.forEach { it.onEndTick(this) }
}
