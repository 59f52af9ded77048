// Stand-in for the Curios API's CuriosApi (the host can't be had here): each living entity keeps its curio stacks per slot
// type; an item fits a slot when it is in the item tag curios:<slot> (or curios:curio) and CurioCanEquipEvent allows it.
package top.theillusivec4.curios.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    // Curios' default slot types: id -> (order, size).
    private static final Map<String, ISlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        slot("head", 40, 1);
        slot("necklace", 60, 1);
        slot("back", 80, 1);
        slot("body", 100, 1);
        slot("bracelet", 120, 1);
        slot("hands", 140, 1);
        slot("ring", 160, 2);
        slot("belt", 180, 1);
        slot("charm", 200, 1);
        slot("curio", 220, 1);
        // Slot types a mod adds in its data (data/<ns>/curios/slots/<id>.json, with its "size").
        new ClasspathResourceManager("data").listResources("curios/slots", id -> id.getPath().endsWith(".json"))
                .forEach((id, res) -> {
                    String name = id.getPath().substring("curios/slots/".length(), id.getPath().length() - 5);
                    try (Reader in = new InputStreamReader(res.open(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        slot(name, json.has("order") ? json.get("order").getAsInt() : 1000,
                                json.has("size") ? json.get("size").getAsInt() : 1);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
        // Worn curios tick with their wearer, and equip/unequip hooks run when a slot's stack changes.
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, e -> {
            if (e.getEntity() instanceof LivingEntity living) {
                CuriosInventory inv = INVENTORIES.get(living);
                if (inv != null) inv.tick();
            }
        });
    }

    private CuriosApi() {}

    private static void slot(String id, int order, int size) {
        SLOTS.put(id, new SlotType(id, order, size));
    }

    static Map<String, ISlotType> slotTypes() {
        return SLOTS;
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (livingEntity == null) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(livingEntity, CuriosInventory::new));
    }

    /**
     * The level is ignored in this stub, and slot types are read only once from the classpath when
     * the class loads; Curios looks slot types up per side from the loaded data, so they follow
     * data pack reloads.
     */
    public static Optional<ISlotType> getSlot(String id, Level level) {
        return Optional.ofNullable(SLOTS.get(id));
    }

    public static ResourceLocation getSlotIcon(String id) {
        return ResourceLocation.fromNamespaceAndPath("curios", "slot/" + (SLOTS.containsKey(id) ? id : "empty_curio") + "_slot");
    }

    // The slot types whose tag holds the item.
    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack) {
        Map<String, ISlotType> out = new LinkedHashMap<>();
        for (ISlotType type : SLOTS.values()) {
            if (inSlotTag(stack, type.getIdentifier())) out.put(type.getIdentifier(), type);
        }
        return out;
    }

    public static Optional<ICurio> getCurio(ItemStack stack) {
        if (!(stack.getItem() instanceof ICurioItem)) return Optional.empty();
        return Optional.of(() -> stack);
    }

    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        CurioCanEquipEvent event = NeoForge.EVENT_BUS.post(new CurioCanEquipEvent(stack, slotContext));
        TriState result = event.getEquipResult();
        if (result != TriState.DEFAULT) return result == TriState.TRUE;
        return SLOTS.containsKey(slotContext.identifier()) && inSlotTag(stack, slotContext.identifier());
    }

    private static boolean inSlotTag(ItemStack stack, String id) {
        return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", id)))
                || stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", "curio")));
    }

    private record SlotType(String getIdentifier, int getOrder, int getSize) implements ISlotType {
    }
}
