// Stand-in for NeoForge's ClientPlayerNetworkEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    // The client leaves its world.
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
