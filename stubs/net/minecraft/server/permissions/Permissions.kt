// Stand-in for the Minecraft 1.21.11 server, not the game.
package net.minecraft.server.permissions

class Permission(val level: Int)

class PermissionSet(private val level: Int) {
    fun hasPermission(permission: Permission) = level >= permission.level
}

object Permissions {
    val COMMANDS_MODERATOR = Permission(1)
}
