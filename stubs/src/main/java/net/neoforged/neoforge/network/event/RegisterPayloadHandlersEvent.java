// Stand-in for NeoForge's RegisterPayloadHandlersEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    // Each posting is a fresh load: what an earlier load registered is dropped.
    public RegisterPayloadHandlersEvent() {
        PayloadRegistrar.clear();
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
