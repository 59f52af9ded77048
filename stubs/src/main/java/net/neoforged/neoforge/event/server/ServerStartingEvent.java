// Stand-in for NeoForge's ServerStartingEvent (the host can't be had here): posted on NeoForge.EVENT_BUS by the host's server.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
