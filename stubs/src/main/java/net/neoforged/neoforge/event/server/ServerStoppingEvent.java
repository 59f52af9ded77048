// Stand-in for NeoForge's ServerStoppingEvent (the host can't be had here): posted on NeoForge.EVENT_BUS by the host's server.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
