// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.server.level

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.particles.SimpleParticleType
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.permissions.PermissionSet
import net.minecraft.tags.DamageTypeTags
import net.minecraft.tags.TagKey
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.HitResult
import java.util.UUID
import java.util.function.Predicate
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

abstract class LivingEntity

abstract class Player : LivingEntity()

class Inventory {
    /**
     * Only the 36 main slots exist here, where the game's inventory counts 41 with armour and
     * offhand.
     */
    private val items = MutableList(36) { ItemStack.EMPTY }
    var selected = 0
    val containerSize get() = items.size

    fun getItem(slot: Int) = items[slot]
    fun setItem(slot: Int, stack: ItemStack) { items[slot] = stack }

    fun add(stack: ItemStack): Boolean {
        // Always takes the first empty slot; the game first merges into a matching stack.
        val slot = items.indexOfFirst { it.isEmpty }
        if (slot < 0) return false
        items[slot] = stack
        return true
    }
}

// Damage that bypasses invulnerability, as /kill's does, is not stopped by a totem.
class DamageSource(private val bypassesInvulnerability: Boolean) {
    fun `is`(tag: TagKey) = tag == DamageTypeTags.BYPASSES_INVULNERABILITY && bypassesInvulnerability
}

class ServerGamePacketListenerImpl(private val player: ServerPlayer) {
    fun send(packet: ClientboundSetActionBarTextPacket) = println("[${player.gameProfile.name}] action bar: ${packet.text}")
}

// The player profile (authlib's), kept beside the player that carries it.
data class GameProfile(val id: UUID, val name: String)

class ServerLevel(override val server: MinecraftServer, dimension: ResourceKey<Level>) : Level(dimension) {
    fun sendParticles(
        type: SimpleParticleType, x: Double, y: Double, z: Double,
        count: Int, xDist: Double, yDist: Double, zDist: Double, speed: Double
    ) = println("[$this] particles ${type.name} x$count at $x $y $z")
}

class ServerPlayer(var world: ServerLevel, val gameProfile: GameProfile, val permissions: PermissionSet) : Player() {
    val uuid: UUID get() = gameProfile.id
    val inventory = Inventory()
    val connection = ServerGamePacketListenerImpl(this)
    var x = 0.5
    var y = 64.0
    var z = 0.5
    var yRot = 0.0
    var xRot = 0.0
    var isRemoved = false
    val mainHandItem get() = inventory.getItem(inventory.selected)

    fun level() = world
    fun blockPosition() = BlockPos(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())
    fun distanceToSqr(other: ServerPlayer) = (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z)
    fun distanceTo(other: ServerPlayer) = sqrt(distanceToSqr(other)).toFloat()
    /**
     * The hand is ignored, so the offhand gives the main-hand item, unlike the game.
     */
    fun getItemInHand(hand: InteractionHand) = mainHandItem
    fun isHolding(predicate: Predicate<ItemStack>) = predicate.test(mainHandItem)
    fun sendSystemMessage(message: Component) = println("[${gameProfile.name}] chat: $message")

    // Fabric's hooks run where the game runs them: before the totem and the death, the block break and the item use.
    fun die(source: DamageSource) {
        if (!ServerLivingEntityEvents.ALLOW_DEATH.listeners.all { it.allowDeath(this, source, Float.MAX_VALUE) }) return
        // Only the main hand is searched; the game also finds a totem in the offhand.
        if (!source.`is`(DamageTypeTags.BYPASSES_INVULNERABILITY) && isHolding { it.has(DataComponents.DEATH_PROTECTION) }) {
            println("[${gameProfile.name}] is saved by ${mainHandItem.item}")
            return inventory.setItem(inventory.selected, ItemStack.EMPTY)
        }
        println("[${gameProfile.name}] died")
        for (slot in 0 until inventory.containerSize) {
            if (!inventory.getItem(slot).isEmpty) println("[${gameProfile.name}] drops ${inventory.getItem(slot).item}")
            inventory.setItem(slot, ItemStack.EMPTY)
        }
        isRemoved = true
    }

    fun destroyBlock(pos: BlockPos) {
        // Nothing drops, and Fabric API's after-break and canceled events never fire.
        if (PlayerBlockBreakEvents.BEFORE.listeners.all { it.beforeBlockBreak(world, this, pos, world.getBlockState(pos), null) })
            world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState())
    }

    /**
     * When every listener passes, the item's own use is not run, though the game would run it.
     */
    fun useItem() = UseItemCallback.EVENT.listeners.any { it.interact(this, world, InteractionHand.MAIN_HAND) != InteractionResult.PASS }

    // Steps along the look from the eyes; no fluids stand in this world.
    fun pick(distance: Double, partialTicks: Float, fluids: Boolean): HitResult {
        val yaw = Math.toRadians(yRot)
        val pitch = Math.toRadians(xRot)
        var pos = blockPosition()
        for (step in 0..(distance * 100).toInt()) {
            val t = step / 100.0
            pos = BlockPos(
                floor(x - sin(yaw) * cos(pitch) * t).toInt(),
                floor(y + 1.62 - sin(pitch) * t).toInt(),
                floor(z + cos(yaw) * cos(pitch) * t).toInt()
            )
            if (world.getBlockState(pos).block != Blocks.AIR) return BlockHitResult(HitResult.Type.BLOCK, pos)
        }
        return BlockHitResult(HitResult.Type.MISS, pos)
    }
}
