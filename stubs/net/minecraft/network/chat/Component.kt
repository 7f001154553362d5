// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.network.chat

import net.minecraft.ChatFormatting

// Holds the text alone: styles only change how a client draws it.
class Component private constructor(private val text: String) {
    fun withStyle(vararg formats: ChatFormatting) = this

    override fun toString() = text

    companion object {
        fun literal(text: String) = Component(text)
        fun empty() = Component("")
    }
}
