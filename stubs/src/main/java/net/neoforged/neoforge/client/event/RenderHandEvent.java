// Stand-in for NeoForge's RenderHandEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// A first-person hand is about to be drawn; cancelling skips it.
public class RenderHandEvent extends Event implements ICancellableEvent {
    private final float partialTick;

    public RenderHandEvent(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
