// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.network.protocol.game

import net.minecraft.network.chat.Component

class ClientboundSetActionBarTextPacket(val text: Component)
