// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.core.particles

class SimpleParticleType(val name: String)

object ParticleTypes {
    val HAPPY_VILLAGER = SimpleParticleType("minecraft:happy_villager")
}
