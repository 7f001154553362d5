package us.fenritor.hvssmod

import host.Console
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import us.fenritor.hvssmod.item.ModItems
import java.io.ByteArrayOutputStream
import java.io.PrintStream

// Each test drives the mod as the console does: lines in, the server's printed lines out.
class HvsSModTest {
    companion object {
        private lateinit var startLog: String

        @JvmStatic
        @BeforeAll
        fun load() {
            startLog = capture({ System.setErr(it) }, System.err) { Console.loadMods() }
        }

        private fun capture(set: (PrintStream) -> Unit, old: PrintStream, block: () -> Unit): String {
            val out = ByteArrayOutputStream()
            set(PrintStream(out, true, "UTF-8"))
            try { block() } finally { set(old) }
            return out.toString("UTF-8")
        }
    }

    private lateinit var server: MinecraftServer

    @BeforeEach
    fun startServer() {
        GameManager.reset()
        server = MinecraftServer()
    }

    private fun run(vararg lines: String) =
        capture({ System.setOut(it) }, System.out) { lines.forEach { Console.exec(server, it) } }.lines().filter { it.isNotEmpty() }

    private fun uuid(name: String) = server.playerList.getPlayerByName(name)!!.uuid
    private fun block(x: Int, y: Int, z: Int) = server.getLevel(Level.OVERWORLD)!!.getBlockState(BlockPos(x, y, z)).block
    private fun slots(name: String) = run("inv $name")

    @Test
    fun `start registers the compasses, the listeners and the tick task`() {
        assertTrue("HuntersVsSpeedrunners mod initialized." in startLog, startLog)
        assertSame(ModItems.HUNTER_COMPASS, BuiltInRegistries.ITEM.getValue(Identifier.parse("hvssmod:hunter_compass")))
        assertSame(ModItems.TROPHY_COMPASS, BuiltInRegistries.ITEM.getValue(Identifier.parse("hvssmod:trophy_compass")))
        listOf(CommandRegistrationCallback.EVENT, PlayerBlockBreakEvents.BEFORE, UseItemCallback.EVENT,
            ServerPlayerEvents.AFTER_RESPAWN, ServerLivingEntityEvents.ALLOW_DEATH, ServerTickEvents.END_SERVER_TICK)
            .forEach { assertEquals(1, it.listeners.size) }
    }

    @Test
    fun `sethunter turns a runner into a hunter with only the hunter compass, moderators only`() {
        val out = run("join alice op", "join bob", "/setrunner bob", "bob /sethunter bob", "alice /sethunter bob")
        assertTrue("[bob] chat: Unknown or incomplete command" in out, "$out")
        assertTrue("[bob] chat: You are a Hunter! Your compass will track the nearest speedrunner." in out, "$out")
        assertTrue("[alice] chat: bob is now a Hunter." in out, "$out")
        assertEquals(listOf("[bob] slot 0: hvssmod:hunter_compass \"Hunter's Compass\""), slots("bob"))
        assertEquals(setOf(uuid("bob")), GameManager.hunters)
        assertTrue(GameManager.speedrunners.isEmpty())
        assertTrue("No player was found" in run("/sethunter nobody"))
    }

    @Test
    fun `setrunner gives the trophy compass and drops the hunter's selection`() {
        run("join alice", "join bob", "/setrunner bob", "/sethunter alice", "use alice")
        assertEquals(uuid("bob"), GameManager.hunterSelectedTarget[uuid("alice")])
        assertTrue("alice is now a Speedrunner." in run("/setrunner alice"))
        assertEquals(listOf("[alice] slot 0: hvssmod:trophy_compass \"Trophy Compass\""), slots("alice"))
        assertTrue(GameManager.hunterSelectedTarget.isEmpty() && GameManager.hunters.isEmpty())
    }

    @Test
    fun `settrophy puts the head on the looked-at block, from a player only`() {
        GameManager.trophyBroken = true
        assertTrue("A player is required to run this command here" in run("/settrophy"))
        val out = run("join alice op", "setblock 0 63 3 minecraft:stone", "tp alice 0.5 64 0.5 0 45", "alice /settrophy")
        assertTrue("[overworld] block 0 64 3 = minecraft:player_head" in out, "$out")
        assertEquals(BlockPos(0, 64, 3), GameManager.trophyPos)
        assertEquals(Level.OVERWORLD, GameManager.trophyDimension)
        assertEquals(listOf(Level.OVERWORLD to BlockPos(0, 64, 3)), GameManager.placedTrophies)
        assertFalse(GameManager.trophyBroken)
    }

    @Test
    fun `cleartrophy removes the recorded heads still standing`() {
        run("join alice op", "setblock 0 63 0 minecraft:stone", "tp alice 0.5 64 0.5 0 90", "alice /settrophy",
            "setblock 5 69 0 minecraft:stone", "tp alice 5.5 70 0.5 0 90", "alice /settrophy", "setblock 5 70 0 minecraft:stone")
        assertTrue("Cleared 1 trophy block(s)." in run("/cleartrophy"))
        assertEquals(Blocks.AIR, block(0, 64, 0))
        assertEquals(Blocks.STONE, block(5, 70, 0))
        assertTrue(GameManager.placedTrophies.isEmpty() && GameManager.trophyPos == null)
    }

    @Test
    fun `clearrole clears a named player or the caller`() {
        run("join alice op", "join bob", "/sethunter bob")
        assertTrue("[alice] chat: bob's role and compass have been cleared." in run("alice /clearrole bob"))
        assertEquals(emptyList<String>(), slots("bob"))
        assertTrue(GameManager.hunters.isEmpty())
        assertTrue("[alice] chat: You have no role to clear." in run("alice /clearrole"))
    }

    @Test
    fun `compasses track the trophy and the nearest runner, with the flash near one`() {
        val out = run("join alice", "join bob op", "join carol", "/sethunter alice", "/setrunner bob", "/setrunner carol",
            "setblock 0 63 0 minecraft:stone", "tp bob 0.5 64 0.5 0 90", "bob /settrophy", "tp bob 3.5 64 0.5", "tp carol 30.5 64 0.5", "tick 10")
        assertEquals(1, out.count { it == "[overworld] sound minecraft:entity.experience_orb.pickup at 0 64 0" }, "$out")
        assertTrue("[alice] action bar: ● SPEEDRUNNER NEARBY ●" in out && "[alice] action bar: " in out, "$out")
        assertTrue(out.any { it.startsWith("[overworld] particles minecraft:happy_villager") })
        assertTrue(slots("alice").single().endsWith("-> overworld 3 64 0"))
        assertTrue(slots("carol").single().endsWith("-> overworld 0 64 0"))
        assertEquals(listOf("[alice] action bar: "), run("tp alice 20.5 64 40.5", "tick 5"))
        assertEquals(1, run("tp alice 1.5 64 0.5", "tick 5").count { "sound" in it })
    }

    @Test
    fun `the hunter compass cycles the living runners in UUID order`() {
        run("join alice", "join bob", "join carol", "join dave", "/sethunter alice", "give dave hvssmod:hunter_compass")
        assertEquals(listOf("[alice] chat: No speedrunners to track right now."), run("use alice"))
        run("/setrunner carol", "/setrunner bob")
        val picks = run("use alice", "use alice", "use alice", "use dave")
        assertEquals(listOf("bob", "carol", "bob").map { "[alice] chat: Now tracking: $it" }, picks)
    }

    @Test
    fun `only a runner with a diamond pickaxe mines the trophy and wins`() {
        run("join alice", "join bob op", "/sethunter alice", "/setrunner bob", "setblock 0 63 0 minecraft:stone",
            "tp bob 0.5 64 0.5 0 90", "bob /settrophy")
        assertTrue("[alice] chat: Only the speedrunner can mine the trophy!" in run("break alice 0 64 0"))
        assertTrue("[bob] chat: You need a Diamond Pickaxe to mine the trophy!" in run("break bob 0 64 0"))
        assertEquals(Blocks.PLAYER_HEAD, block(0, 64, 0))
        val out = run("give bob minecraft:diamond_pickaxe", "select bob 1", "break bob 0 64 0")
        for (name in listOf("alice", "bob")) {
            assertTrue("[$name] action bar: ● TROPHY MINED - SPEEDRUNNER WINS ●" in out, "$out")
            assertTrue("[$name] chat: bob mined the trophy and won the game!" in out, "$out")
        }
        assertEquals(2, out.count { "ui.toast.challenge_complete" in it })
        assertEquals(Blocks.AIR, block(0, 64, 0))
    }

    @Test
    fun `death takes the role compasses before the drops, and respawn gives them back`() {
        run("join alice", "join bob", "join carol", "/sethunter alice", "/setrunner bob",
            "give alice minecraft:diamond_pickaxe", "give carol hvssmod:trophy_compass")
        assertEquals(listOf("[alice] died", "[alice] drops minecraft:diamond_pickaxe"), run("kill alice"))
        assertTrue("[carol] drops hvssmod:trophy_compass" in run("kill carol"))
        run("kill bob", "respawn alice", "respawn bob", "respawn carol")
        assertEquals(listOf("[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\""), slots("alice"))
        assertEquals(listOf("[bob] slot 0: hvssmod:trophy_compass \"Trophy Compass\""), slots("bob"))
        assertEquals(emptyList<String>(), slots("carol"))
    }

    @Test
    fun `GameManager keeps roles exclusive and clears what it names`() {
        run("join alice", "join bob")
        val alice = server.playerList.getPlayerByName("alice")!!
        GameManager.addHunter(alice)
        GameManager.hunterSelectedTarget[alice.uuid] = uuid("bob")
        GameManager.huntersCurrentlyClose += alice.uuid
        GameManager.addSpeedrunner(alice)
        assertEquals(setOf(alice.uuid), GameManager.speedrunners)
        assertTrue(GameManager.hunters.isEmpty() && GameManager.hunterSelectedTarget.isEmpty())
        assertTrue(GameManager.clearRole(alice.uuid))
        assertFalse(GameManager.clearRole(alice.uuid))
        assertTrue(GameManager.huntersCurrentlyClose.isEmpty())
        GameManager.addHunter(alice)
        GameManager.trophyPos = BlockPos(1, 2, 3)
        GameManager.trophyBroken = true
        GameManager.reset()
        assertTrue(GameManager.hunters.isEmpty() && GameManager.trophyPos == null && !GameManager.trophyBroken)
    }
}
