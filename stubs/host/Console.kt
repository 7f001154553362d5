// Stand-in for the host (Fabric Loader starting a Minecraft 1.21.11 server, and its console), not the game.
package host

import com.google.gson.JsonParser
import net.fabricmc.api.ModInitializer
import net.minecraft.commands.CommandSourceStack
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.DamageSource
import net.minecraft.server.level.GameProfile
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.PermissionSet
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Blocks
import java.util.UUID

object Console {
    // As the host does: each class under entrypoints.main is created and initialized.
    fun loadMods() {
        Items.AIR // the game's own items are registered before any mod's
        // Reads only the first fabric.mod.json on the class path, whereas Fabric Loader starts
        // every mod it finds.
        val meta = JsonParser.parseReader(Console::class.java.getResourceAsStream("/fabric.mod.json")!!.reader())
        // Only string entries are read; an object entry naming a language adapter, which Fabric
        // Loader accepts, fails here.
        for (entry in meta.asJsonObject["entrypoints"].asJsonObject["main"].asJsonArray)
            (Class.forName(entry.asString).getDeclaredConstructor().newInstance() as ModInitializer).onInitialize()
    }

    fun exec(server: MinecraftServer, line: String) {
        val w = line.trim().split(Regex("\\s+"))
        fun player(i: Int) = server.playerList.getPlayerByName(w[i]) ?: error("no player ${w[i]}")
        fun level(name: String?) = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(name ?: "overworld")))
            ?: error("no dimension $name")
        fun pos(i: Int) = BlockPos(w[i].toInt(), w[i + 1].toInt(), w[i + 2].toInt())
        try {
            if ('/' in line) {
                val p = if (w[0].startsWith("/")) null else player(0)
                return server.commands.execute(line.substringAfter('/'), CommandSourceStack(server, p, p?.permissions ?: PermissionSet(4)))
            }
            val p by lazy { player(1) }
            when (w[0]) {
                "" -> {}
                "join" -> server.playerList.players += ServerPlayer(level(null),
                    GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:${w[1]}".toByteArray()), w[1]), PermissionSet(if (w.getOrNull(2) == "op") 1 else 0))
                "tp" -> {
                    p.x = w[2].toDouble(); p.y = w[3].toDouble(); p.z = w[4].toDouble()
                    if (w.size > 6) { p.yRot = w[5].toDouble(); p.xRot = w[6].toDouble() }
                    if (w.size % 2 == 0) p.world = level(w.last())
                }
                "tick" -> repeat(w.getOrNull(1)?.toInt() ?: 1) { server.tickServer() }
                "give" -> require(p.inventory.add(ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(w[2])) ?: error("no item")))) { "full" }
                "select" -> p.inventory.selected = w[2].toInt().also { require(it in 0..8) { "slot 0-8" } }
                "use" -> p.useItem()
                "break" -> p.destroyBlock(pos(2))
                "setblock" -> level(w.getOrNull(5)).setBlockAndUpdate(pos(1), listOf(Blocks.AIR, Blocks.STONE, Blocks.PLAYER_HEAD)
                    .find { "$it" == "${Identifier.parse(w[4])}" }?.defaultBlockState() ?: error("no block"))
                "kill" -> p.die(DamageSource(true))
                "hurt" -> p.die(DamageSource(false))
                "respawn" -> server.playerList.respawn(p, level(null))
                "inv" -> for (i in 0 until p.inventory.containerSize) {
                    val stack = p.inventory.getItem(i).takeUnless { it.isEmpty } ?: continue
                    val name = stack.get(DataComponents.CUSTOM_NAME)?.let { " \"$it\"" } ?: ""
                    val target = stack.get(DataComponents.LODESTONE_TRACKER)?.target?.orElse(null)
                        ?.let { " -> ${it.dimension.location.path} ${it.pos.x} ${it.pos.y} ${it.pos.z}" } ?: ""
                    println("[${w[1]}] slot $i: ${stack.item}$name$target")
                }
                else -> error("unknown line")
            }
        } catch (e: RuntimeException) {
            println("error: ${e.message}")
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        loadMods()
        val server = MinecraftServer()
        generateSequence(::readLine).forEach { exec(server, it) }
    }
}
