/*
 * Fabric entry point: onInitialize registers the items, commands and event listeners, then hooks
 * CompassTrackingTask into the end of every server tick.
 */
package us.fenritor.hvssmod

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import us.fenritor.hvssmod.command.ModCommands
import us.fenritor.hvssmod.item.ModItems

class HvsSMod : ModInitializer {

    companion object {
        val LOGGER: Logger = LoggerFactory.getLogger("hvssmod")
    }

    override fun onInitialize() {
        ModItems.register()
        ModCommands.register()
        TrophyListener.register()
        HunterCompassListener.register()
        RespawnListener.register()
        DeathListener.register()

        // Every tick is forwarded; the task itself acts only on every fifth tick.
        ServerTickEvents.END_SERVER_TICK.register { server ->
            CompassTrackingTask.onServerTick(server)
        }

        LOGGER.info("HuntersVsSpeedrunners mod initialized.")
    }
}
