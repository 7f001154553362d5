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

// The mod is loaded once, as the console loads it; each test starts a server and plays console lines.
class HvsSModTest {
    companion object {
        private lateinit var startLog: String

        @JvmStatic
        @BeforeAll
        fun load() {
            // Each load adds the mod's listeners to the static events again, and the first test
            // expects exactly one on each; the init message is looked for on standard error.
            startLog = capture(System.err, System::setErr) { Console.loadMods() }
        }

        /**
         * Swaps in a UTF-8 buffer with autoflush on and puts the old stream back in finally, so a
         * throwing block cannot leave the stream redirected.
         */
        private fun capture(old: PrintStream, set: (PrintStream) -> Unit, block: () -> Unit): String {
            val out = ByteArrayOutputStream()
            set(PrintStream(out, true, "UTF-8"))
            try { block() } finally { set(old) }
            return out.toString("UTF-8")
        }
    }

    private lateinit var server: MinecraftServer

    @BeforeEach
    fun startServer() {
        // Without this, one test's roles, picks and trophy would carry into the next.
        GameManager.reset()
        // The constructor calls the command registration listeners on the new dispatcher, so each
        // test gets fresh commands, players and worlds.
        server = MinecraftServer()
    }

    /**
     * A line with a slash runs as a command: from the console at level 4 when the slash comes
     * first, else as the named player. An action bar cleared to empty still prints as "[name]
     * action bar: " and passes the empty-line filter.
     */
    private fun run(vararg lines: String) =
        capture(System.out, System::setOut) { lines.forEach { Console.exec(server, it) } }.lines().filter { it.isNotEmpty() }

    /**
     * Checks presence only, not order or count.
     */
    private fun has(out: List<String>, vararg lines: String) = lines.forEach { assertTrue(it in out, "$it in $out") }
    private fun uuid(name: String) = server.playerList.getPlayerByName(name)!!.uuid
    private fun block(x: Int, y: Int, z: Int) = server.getLevel(Level.OVERWORLD)!!.getBlockState(BlockPos(x, y, z)).block

    @Test
    fun `start registers the compasses and the listeners and logs`() {
        assertTrue("HuntersVsSpeedrunners mod initialized." in startLog, startLog)
        assertSame(ModItems.HUNTER_COMPASS, BuiltInRegistries.ITEM.getValue(Identifier.parse("hvssmod:hunter_compass")))
        assertSame(ModItems.TROPHY_COMPASS, BuiltInRegistries.ITEM.getValue(Identifier.parse("hvssmod:trophy_compass")))
        listOf(CommandRegistrationCallback.EVENT, PlayerBlockBreakEvents.BEFORE, UseItemCallback.EVENT,
            ServerPlayerEvents.AFTER_RESPAWN, ServerLivingEntityEvents.ALLOW_DEATH, ServerTickEvents.END_SERVER_TICK)
            .forEach { assertEquals(1, it.listeners.size) }
    }

    @Test
    fun `sethunter turns a runner into a hunter, for moderators only`() {
        // bob has permission 0, so the node hidden by its requirement answers unknown command.
        // alice joined as op, at level 1, and passes. The console's unknown name fails in the
        // player argument and prints with no name prefix.
        has(run("join alice op", "join bob", "/setrunner bob", "bob /sethunter bob", "alice /sethunter bob", "/sethunter nobody"),
            "[bob] chat: Unknown or incomplete command", "No player was found", "[alice] chat: bob is now a Hunter.",
            "[bob] chat: You are a Hunter! Your compass will track the nearest speedrunner.")
        // The trophy compass bob held as a runner is gone, and only the hunter compass remains.
        assertEquals(listOf("[bob] slot 0: hvssmod:hunter_compass \"Hunter's Compass\""), run("inv bob"))
        assertTrue(GameManager.hunters == setOf(uuid("bob")) && GameManager.speedrunners.isEmpty())
    }

    @Test
    fun `setrunner gives the trophy compass and drops the hunter's selection`() {
        run("join alice", "join bob", "/setrunner bob", "/sethunter alice", "use alice")
        assertEquals(uuid("bob"), GameManager.hunterSelectedTarget[uuid("alice")])
        has(run("/setrunner alice", "inv alice"), "alice is now a Speedrunner.", "[alice] slot 0: hvssmod:trophy_compass \"Trophy Compass\"")
        assertTrue(GameManager.hunterSelectedTarget.isEmpty() && GameManager.hunters.isEmpty())
    }

    @Test
    fun `settrophy puts the head on the looked-at block, from a player only`() {
        GameManager.trophyBroken = true
        // The console has no player, so /settrophy fails there. alice looks along +z at pitch 45
        // from eye height 65.62 and first meets the stone at 0 63 3, about 3.5 blocks out; the
        // head goes on the block above it.
        has(run("/settrophy", "join alice op", "setblock 0 63 3 minecraft:stone", "tp alice 0.5 64 0.5 0 45", "alice /settrophy"),
            "A player is required to run this command here", "[overworld] block 0 64 3 = minecraft:player_head")
        assertEquals(Level.OVERWORLD to BlockPos(0, 64, 3), GameManager.trophyDimension to GameManager.trophyPos)
        assertEquals(listOf(Level.OVERWORLD to BlockPos(0, 64, 3)), GameManager.placedTrophies)
        assertFalse(GameManager.trophyBroken)
    }

    @Test
    fun `settrophy looking at nothing puts the head at the player's feet`() {
        // Pitch -90 looks straight up and meets nothing.
        has(run("join alice op", "tp alice 0.5 64 0.5 0 -90", "alice /settrophy"), "[overworld] block 0 64 0 = minecraft:player_head")
        assertEquals(Level.OVERWORLD to BlockPos(0, 64, 0), GameManager.trophyDimension to GameManager.trophyPos)
    }

    @Test
    fun `cleartrophy removes the recorded heads still standing`() {
        // Heads go at 0 64 0 and 5 70 0, each placed while looking straight down at stone; then
        // stone overwrites the second head.
        run("join alice op", "setblock 0 63 0 minecraft:stone", "tp alice 0.5 64 0.5 0 90", "alice /settrophy",
            "setblock 5 69 0 minecraft:stone", "tp alice 5.5 70 0.5 0 90", "alice /settrophy", "setblock 5 70 0 minecraft:stone")
        // Only the head still standing is counted and removed.
        has(run("/cleartrophy"), "Cleared 1 trophy block(s).")
        assertTrue(block(0, 64, 0) == Blocks.AIR && block(5, 70, 0) == Blocks.STONE)
        assertTrue(GameManager.placedTrophies.isEmpty() && GameManager.trophyPos == null)
    }

    @Test
    fun `clearrole clears a named player or the caller`() {
        // Without a name, clearrole acts on the caller, who has no role.
        has(run("join alice op", "join bob", "/sethunter bob", "alice /clearrole bob", "alice /clearrole"),
            "[alice] chat: bob's role and compass have been cleared.", "[alice] chat: You have no role to clear.")
        assertTrue(run("inv bob").isEmpty() && GameManager.hunters.isEmpty())
    }

    @Test
    fun `compasses track the trophy and the nearest runner, and the flash shows near one`() {
        // alice stays at the join spot 0.5 64 0.5, 3 blocks from bob and 30 from carol, and the
        // head goes at 0 64 0.
        val out = run("join alice", "join bob op", "join carol", "/sethunter alice", "/setrunner bob", "/setrunner carol",
            "setblock 0 63 0 minecraft:stone", "tp bob 0.5 64 0.5 0 90", "bob /settrophy", "tp bob 3.5 64 0.5", "tp carol 30.5 64 0.5",
            "tick 10", "inv alice", "inv carol")
        // Within 10 ticks both the flash and an empty action bar show; alice's compass points at
        // bob's block, and carol's at the head.
        has(out, "[alice] action bar: ● SPEEDRUNNER NEARBY ●", "[alice] action bar: ", "[overworld] particles minecraft:happy_villager x6 at 0.5 65.0 0.5",
            "[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\" -> overworld 3 64 0",
            "[carol] slot 0: hvssmod:trophy_compass \"Trophy Compass\" -> overworld 0 64 0")
        // A single sound over 10 ticks marks coming close, not each tick spent close.
        assertEquals(1, out.count { it == "[overworld] sound minecraft:entity.experience_orb.pickup at 0 64 0" })
        // Now over 40 blocks from both runners, so only an empty action bar is sent.
        assertEquals(listOf("[alice] action bar: "), run("tp alice 20.5 64 40.5", "tick 5"))
        assertEquals(1, run("tp alice 1.5 64 0.5", "tick 5").count { "sound" in it })
    }

    @Test
    fun `the hunter compass cycles the living runners in UUID order`() {
        run("join alice", "join bob", "join carol", "join dave", "/sethunter alice", "give dave hvssmod:hunter_compass")
        assertEquals(listOf("[alice] chat: No speedrunners to track right now."), run("use alice"))
        // drop(4) skips the output of the two /setrunner commands. The uses wrap through bob,
        // carol, bob, and dave, who holds a hunter compass with no role, adds no line.
        assertEquals(listOf("bob", "carol", "bob").map { "[alice] chat: Now tracking: $it" },
            run("/setrunner carol", "/setrunner bob", "use alice", "use alice", "use alice", "use dave").drop(4))
    }

    @Test
    fun `the hunter compass points at the picked runner while that runner lives`() {
        run("join alice", "join bob", "join carol", "/sethunter alice", "/setrunner bob", "/setrunner carol",
            "tp bob 3.5 64 0.5", "tp carol 30.5 64 0.5 0 0 the_nether", "use alice", "use alice")
        assertEquals("[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\" -> the_nether 30 64 0", run("tick 5", "inv alice").last())
        // With carol dead the pick no longer holds, and the compass tracks the nearest living
        // runner, bob.
        assertEquals("[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\" -> overworld 3 64 0", run("kill carol", "tick 5", "inv alice").last())
    }

    @Test
    fun `only a runner with a diamond pickaxe mines the trophy and wins`() {
        has(run("join alice", "join bob op", "/sethunter alice", "/setrunner bob", "setblock 0 63 0 minecraft:stone",
            "tp bob 0.5 64 0.5 0 90", "bob /settrophy", "break alice 0 64 0", "break bob 0 64 0"),
            "[alice] chat: Only the speedrunner can mine the trophy!", "[bob] chat: You need a Diamond Pickaxe to mine the trophy!")
        assertEquals(Blocks.PLAYER_HEAD, block(0, 64, 0))
        // The trophy compass fills slot 0, so the pickaxe goes to slot 1 and select puts it in
        // hand.
        val out = run("give bob minecraft:diamond_pickaxe", "select bob 1", "break bob 0 64 0")
        for (name in listOf("alice", "bob"))
            has(out, "[$name] action bar: ● TROPHY MINED - SPEEDRUNNER WINS ●", "[$name] chat: bob mined the trophy and won the game!")
        // One toast per player.
        assertEquals(2, out.count { "ui.toast.challenge_complete" in it })
        assertEquals(Blocks.AIR, block(0, 64, 0))
    }

    @Test
    fun `death takes the role compasses before the drops, a totem keeps them, and respawn gives them back`() {
        run("join alice", "join bob", "join carol", "/sethunter alice", "/setrunner bob",
            "give alice minecraft:diamond_pickaxe", "give carol hvssmod:trophy_compass")
        // The hunter compass is taken before the drops.
        assertEquals(listOf("[alice] died", "[alice] drops minecraft:diamond_pickaxe"), run("kill alice"))
        // carol holds a compass without a role, so hers drops.
        has(run("kill carol", "kill bob", "respawn alice", "respawn bob", "respawn carol"), "[carol] drops hvssmod:trophy_compass")
        assertEquals(listOf("[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\"", "[bob] slot 0: hvssmod:trophy_compass \"Trophy Compass\""),
            run("inv alice", "inv bob", "inv carol"))
        // After respawn the compass holds slot 0, so the totem lands in slot 1; hurt damage lets
        // the held totem save her, and the totem is used up.
        assertEquals(listOf("[alice] is saved by minecraft:totem_of_undying", "[alice] slot 0: hvssmod:hunter_compass \"Hunter's Compass\""),
            run("give alice minecraft:totem_of_undying", "select alice 1", "hurt alice", "inv alice"))
        // /kill's damage bypasses the totem.
        assertEquals(listOf("[alice] died", "[alice] drops minecraft:totem_of_undying"), run("give alice minecraft:totem_of_undying", "kill alice"))
    }

    @Test
    fun `GameManager keeps roles exclusive and clears what it names`() {
        val alice = run("join alice").let { server.playerList.getPlayerByName("alice")!! }
        GameManager.addHunter(alice)
        GameManager.hunterSelectedTarget[alice.uuid] = alice.uuid
        GameManager.huntersCurrentlyClose += alice.uuid
        // Becoming a runner removes alice's hunter role and her pick.
        GameManager.addSpeedrunner(alice)
        assertTrue(GameManager.speedrunners == setOf(alice.uuid) && GameManager.hunters.isEmpty() && GameManager.hunterSelectedTarget.isEmpty())
        assertTrue(GameManager.clearRole(alice.uuid))
        // A second clear reports false.
        assertFalse(GameManager.clearRole(alice.uuid) || GameManager.huntersCurrentlyClose.isNotEmpty())
        GameManager.addHunter(alice)
        GameManager.trophyPos = BlockPos(1, 2, 3)
        GameManager.trophyBroken = true
        GameManager.reset()
        assertTrue(GameManager.hunters.isEmpty() && GameManager.trophyPos == null && !GameManager.trophyBroken)
    }
}
