// Stand-in for NeoForge's mod loader (FML)'s IModBusEvent (the host can't be had here): marks the events posted on a mod's
// own bus; the game bus (NeoForge.EVENT_BUS) refuses listeners for them, and a mod bus built with
// BusBuilder.builder().markerType(IModBusEvent.class) accepts only them.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
