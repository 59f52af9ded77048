// Stand-in for NeoForge's RegisterGuiLayersEvent (the host can't be had here): keeps the HUD layers in order; nothing is drawn.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// The host passes its ordered layer list (seeded with the vanilla layers it knows).
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Entry> layers;

    public RegisterGuiLayersEvent(List<Entry> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        layers.add(new Entry(id, layer));
    }

    // Right after `other`, or on top when `other` is not there.
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        check(id);
        int i = indexOf(other);
        layers.add(i < 0 ? layers.size() : i + 1, new Entry(id, layer));
    }

    public void wrapLayer(ResourceLocation id, UnaryOperator<LayeredDraw.Layer> wrapper) {
        int i = indexOf(id);
        if (i >= 0) layers.set(i, new Entry(id, wrapper.apply(layers.get(i).layer())));
    }

    private void check(ResourceLocation id) {
        if (indexOf(id) >= 0) throw new IllegalArgumentException("Layer already registered: " + id);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
