/*
 * Keeps the game's shared state in one singleton: role sets keyed by player UUID, the trophy
 * location, and per-hunter proximity and target data. addHunter and addSpeedrunner take the player
 * out of the other role first, and clearRole and reset also drop the per-hunter entries.
 */
package us.fenritor.hvssmod

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.Level
import java.util.UUID

/**
 * Central state manager for the HvsS game.
 * Tracks which players are hunters, which are speedrunners,
 * and where the trophy has been placed.
 */
object GameManager {

    val hunters: MutableSet<UUID> = mutableSetOf()
    val speedrunners: MutableSet<UUID> = mutableSetOf()

    /**
     * Read as a pair with trophyDimension; compass updates run only when both are non-null.
     */
    var trophyPos: BlockPos? = null
    var trophyDimension: ResourceKey<Level>? = null

    val placedTrophies: MutableList<Pair<ResourceKey<Level>, BlockPos>> = mutableListOf()

    val huntersCurrentlyClose: MutableSet<UUID> = mutableSetOf()

    var trophyBroken: Boolean = false

    /**
     * Maps hunter UUID to chosen speedrunner UUID; a missing or no-longer-living target makes the
     * compass fall back to the nearest runner.
     */
    val hunterSelectedTarget: MutableMap<UUID, UUID> = mutableMapOf()

    fun isHunter(player: ServerPlayer): Boolean = hunters.contains(player.uuid)
    fun isSpeedrunner(player: ServerPlayer): Boolean = speedrunners.contains(player.uuid)

    fun addHunter(player: ServerPlayer) {
        speedrunners.remove(player.uuid)
        hunters.add(player.uuid)
    }

    fun addSpeedrunner(player: ServerPlayer) {
        hunters.remove(player.uuid)
        hunterSelectedTarget.remove(player.uuid)
        speedrunners.add(player.uuid)
    }
    /**
     * Returns true only if the UUID held either role.
     */
    fun clearRole(uuid: UUID): Boolean {
        val wasHunter = hunters.remove(uuid)
        val wasRunner = speedrunners.remove(uuid)
        huntersCurrentlyClose.remove(uuid)
        hunterSelectedTarget.remove(uuid)
        return wasHunter || wasRunner
    }

    fun reset() {
        hunters.clear()
        speedrunners.clear()
        huntersCurrentlyClose.clear()
        hunterSelectedTarget.clear()
        placedTrophies.clear()
        trophyPos = null
        trophyDimension = null
        trophyBroken = false
    }
}
