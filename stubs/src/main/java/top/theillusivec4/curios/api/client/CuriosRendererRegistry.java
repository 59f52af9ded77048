// Stand-in for the Curios API's CuriosRendererRegistry (the host can't be had here): only what this mod calls, kept plain.
package top.theillusivec4.curios.api.client;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;

public class CuriosRendererRegistry {
    private static final Map<Item, Supplier<ICurioRenderer>> RENDERERS = new ConcurrentHashMap<>();
    private static final Map<Item, ICurioRenderer> MADE = new ConcurrentHashMap<>();

    public static void register(Item item, Supplier<ICurioRenderer> renderer) {
        RENDERERS.put(item, renderer);
        MADE.remove(item);
    }

    // Made on first use, then kept.
    public static Optional<ICurioRenderer> getRenderer(Item item) {
        Supplier<ICurioRenderer> supplier = RENDERERS.get(item);
        if (supplier == null) return Optional.empty();
        return Optional.of(MADE.computeIfAbsent(item, i -> supplier.get()));
    }
}
