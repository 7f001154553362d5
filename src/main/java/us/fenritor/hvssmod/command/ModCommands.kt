/*
 * Registers the moderator-only commands that run a hunter-versus-speedrunner round, along with the
 * helpers they call. The role commands record the player in GameManager and replace any hunter or
 * trophy compass they hold with a fresh named one, while clearrole drops the role and those
 * compasses. settrophy places a player head, adds it to GameManager's placed list and makes it the
 * current trophy with the broken flag reset. cleartrophy walks that list, removes the heads still
 * standing and resets all trophy state. The position, dimension and broken flag written here are
 * what the block-break check reads.
 */
package us.fenritor.hvssmod.command

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.ChatFormatting
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.Permissions
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import us.fenritor.hvssmod.GameManager
import us.fenritor.hvssmod.item.ModItems

object ModCommands {

    fun register() {
        // Every command is gated by the same moderator permission check, so players without it
        // cannot see or run any of them.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->

            dispatcher.register(
                Commands.literal("sethunter")
                    .requires { it.permissions().hasPermission(Permissions.COMMANDS_MODERATOR) }
                    .then(
                        Commands.argument("player", EntityArgument.player())
                            .executes { ctx ->
                                val player = EntityArgument.getPlayer(ctx, "player")
                                setHunter(player)
                                // The message is built lazily, and false keeps it from being
                                // broadcast to other operators.
                                ctx.source.sendSuccess({
                                    Component.literal("${player.gameProfile.name} is now a Hunter.")
                                }, false)
                                // Returning 1 reports a single successful execution.
                                1
                            }
                    )
            )

            dispatcher.register(
                Commands.literal("setrunner")
                    .requires { it.permissions().hasPermission(Permissions.COMMANDS_MODERATOR) }
                    .then(
                        Commands.argument("player", EntityArgument.player())
                            .executes { ctx ->
                                val player = EntityArgument.getPlayer(ctx, "player")
                                setRunner(player)
                                ctx.source.sendSuccess({
                                    Component.literal("${player.gameProfile.name} is now a Speedrunner.")
                                }, false)
                                1
                            }
                    )
            )

            dispatcher.register(
                Commands.literal("settrophy")
                    .requires { it.permissions().hasPermission(Permissions.COMMANDS_MODERATOR) }
                    .executes { ctx ->
                        val player = ctx.source.playerOrException
                        setTrophy(player)
                        ctx.source.sendSuccess({
                            // trophyPos is read after setTrophy has run, so the message shows the
                            // new position.
                            Component.literal("Trophy placed at ${GameManager.trophyPos}.")
                        }, false)
                        1
                    }
            )

            dispatcher.register(
                Commands.literal("cleartrophy")
                    .requires { it.permissions().hasPermission(Permissions.COMMANDS_MODERATOR) }
                    .executes { ctx ->
                        val cleared = clearAllTrophies(ctx.source.server)
                        ctx.source.sendSuccess({
                            Component.literal("Cleared $cleared trophy block(s).")
                        }, false)
                        1
                    }
            )

            dispatcher.register(
                Commands.literal("clearrole")
                    .requires { it.permissions().hasPermission(Permissions.COMMANDS_MODERATOR) }
                    .then(
                        Commands.argument("player", EntityArgument.player())
                            .executes { ctx ->
                                val player = EntityArgument.getPlayer(ctx, "player")
                                val cleared = clearRole(player)
                                // The reply depends only on whether GameManager reported a role
                                // removed; compasses are taken away in both cases.
                                val msg = if (cleared) "${player.gameProfile.name}'s role and compass have been cleared."
                                          else "${player.gameProfile.name} has no role to clear."
                                ctx.source.sendSuccess({ Component.literal(msg) }, false)
                                1
                            }
                    )
                    .executes { ctx ->
                        val player = ctx.source.playerOrException
                        val cleared = clearRole(player)
                        val msg = if (cleared) "Your role and compass have been cleared."
                                  else "You have no role to clear."
                        ctx.source.sendSuccess({ Component.literal(msg) }, false)
                        1
                    }
            )
        }
    }

    /**
     * Checks every slot index below the inventory's container size and empties any slot holding
     * either mod compass, whatever its name or stack size; other items are left untouched.
     */
    fun removeHvsCompasses(player: ServerPlayer) {
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val stack = inv.getItem(i)
            if (stack.item == ModItems.HUNTER_COMPASS || stack.item == ModItems.TROPHY_COMPASS) {
                inv.setItem(i, ItemStack.EMPTY)
            }
        }
    }

    private fun setHunter(target: ServerPlayer) {
        // Removing old compasses first means switching from runner to hunter, or repeating the
        // command, leaves a single hunter compass.
        removeHvsCompasses(target)
        GameManager.addHunter(target)
        val compass = ItemStack(ModItems.HUNTER_COMPASS)
        compass.set(
            DataComponents.CUSTOM_NAME,
            Component.literal("Hunter's Compass")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
        )
        target.inventory.add(compass)
        target.sendSystemMessage(Component.literal("You are a Hunter! Your compass will track the nearest speedrunner."))
    }

    private fun setRunner(target: ServerPlayer) {
        // Same order as setHunter, so a former hunter loses the hunter compass before receiving
        // the trophy compass.
        removeHvsCompasses(target)
        GameManager.addSpeedrunner(target)
        val compass = ItemStack(ModItems.TROPHY_COMPASS)
        compass.set(
            DataComponents.CUSTOM_NAME,
            Component.literal("Trophy Compass")
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
        )
        target.inventory.add(compass)
        target.sendSystemMessage(Component.literal("You are the Speedrunner! Your compass points to the trophy. Mine it with a Diamond Pickaxe to win."))
    }

    private fun setTrophy(player: ServerPlayer) {
        val level = player.level()
        // Looks up to 6 blocks along the player's gaze at partial tick 0, ignoring fluids.
        val hit = player.pick(6.0, 0f, false)
        // On top of the looked-at block, otherwise at the player's own position
        val pos = if (hit is BlockHitResult && hit.type == HitResult.Type.BLOCK) hit.blockPos.above() else player.blockPosition()
        // The head replaces whatever block was at that position.
        level.setBlockAndUpdate(pos, Blocks.PLAYER_HEAD.defaultBlockState())
        // Each placement is recorded, so earlier heads stay listed for cleartrophy even after the
        // current trophy moves to a new one.
        GameManager.placedTrophies.add(level.dimension() to pos)
        GameManager.trophyPos = pos
        GameManager.trophyDimension = level.dimension()
        // Resetting the flag rearms the break check for the new head, even if an earlier trophy
        // was already mined.
        GameManager.trophyBroken = false
    }

    /**
     * Counts only recorded positions where a player head still stands. Entries whose dimension is
     * not loaded, or whose head was mined or replaced, are skipped but still dropped from the
     * list. For example, three placements with one already mined return 2.
     */
    private fun clearAllTrophies(server: MinecraftServer): Int {
        var count = 0
        for ((dimKey, pos) in GameManager.placedTrophies) {
            val level = server.getLevel(dimKey) ?: continue
            val block = level.getBlockState(pos).block
            if (block == Blocks.PLAYER_HEAD || block == Blocks.PLAYER_WALL_HEAD) {
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState())
                count++
            }
        }
        // With trophyPos null, the break check lets every block break through until a new trophy
        // is set.
        GameManager.placedTrophies.clear()
        GameManager.trophyPos = null
        GameManager.trophyDimension = null
        GameManager.trophyBroken = false
        return count
    }

    private fun clearRole(target: ServerPlayer): Boolean {
        // The role is cleared before the compasses are removed, and the compasses go even when
        // there was no role to clear.
        val cleared = GameManager.clearRole(target.uuid)
        removeHvsCompasses(target)
        return cleared
    }
}
