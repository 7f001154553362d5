// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft

enum class ChatFormatting { RED, GREEN, YELLOW, GRAY, BOLD }
