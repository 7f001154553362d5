// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.tags

import net.minecraft.resources.Identifier

data class TagKey(val location: Identifier)

object DamageTypeTags {
    val BYPASSES_INVULNERABILITY = TagKey(Identifier.parse("bypasses_invulnerability"))
}
