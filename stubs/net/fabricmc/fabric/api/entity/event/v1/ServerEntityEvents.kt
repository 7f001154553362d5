// Stand-in for Fabric Loader and Fabric API, not Fabric.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.level.DamageSource
import net.minecraft.server.level.LivingEntity
import net.minecraft.server.level.ServerPlayer

object ServerLivingEntityEvents {
    val ALLOW_DEATH = Event<AllowDeath>()

    fun interface AllowDeath {
        fun allowDeath(entity: LivingEntity, damageSource: DamageSource, damageAmount: Float): Boolean
    }
}

object ServerPlayerEvents {
    val AFTER_RESPAWN = Event<AfterRespawn>()

    fun interface AfterRespawn {
        fun afterRespawn(oldPlayer: ServerPlayer, newPlayer: ServerPlayer, alive: Boolean)
    }
}
