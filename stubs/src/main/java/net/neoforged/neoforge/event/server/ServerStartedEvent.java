// Stand-in for NeoForge's ServerStartedEvent (the host can't be had here): posted on NeoForge.EVENT_BUS by the host's server.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
