// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.sounds

class SoundEvent(val location: String)

object SoundEvents {
    val EXPERIENCE_ORB_PICKUP = SoundEvent("minecraft:entity.experience_orb.pickup")
    val UI_TOAST_CHALLENGE_COMPLETE = SoundEvent("minecraft:ui.toast.challenge_complete")
}

enum class SoundSource { MASTER, PLAYERS }
