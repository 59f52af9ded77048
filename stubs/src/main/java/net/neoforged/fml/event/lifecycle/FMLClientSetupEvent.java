// Stand-in for NeoForge's mod loader (FML)'s FMLClientSetupEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    // The host runs on one thread, so enqueued work runs at once, on that thread.
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
