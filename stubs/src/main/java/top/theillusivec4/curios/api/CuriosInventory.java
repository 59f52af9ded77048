// Stand-in for the Curios mod's per-entity curios inventory (the host can't be had here): stacks per slot type.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

final class CuriosInventory implements ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (ISlotType type : CuriosApi.slotTypes().values()) {
            curios.put(type.getIdentifier(), new StacksHandler(type.getIdentifier(), type.getSize()));
        }
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        return Collections.unmodifiableMap(curios);
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.getItem() == item);
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        for (ICurioStacksHandler handler : curios.values()) {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    SlotContext ctx = new SlotContext(handler.getIdentifier(), wearer, i, false, handler.getRenders().get(i));
                    return Optional.of(new SlotResult(ctx, stack));
                }
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean isEquipped(Item item) {
        return findFirstCurio(item).isPresent();
    }

    @Override
    public boolean isEquipped(Predicate<ItemStack> filter) {
        return findFirstCurio(filter).isPresent();
    }

    // Once per wearer tick: a changed slot takes off the old stack's attribute modifiers and hooks and puts on the new
    // stack's, then what is worn gets curioTick.
    void tick() {
        for (ICurioStacksHandler h : curios.values()) {
            StacksHandler handler = (StacksHandler) h;
            for (int i = 0; i < handler.stacks.getSlots(); i++) {
                ItemStack now = handler.stacks.getStackInSlot(i);
                ItemStack before = handler.previous.get(i);
                SlotContext ctx = new SlotContext(handler.identifier, wearer, i, false, handler.renders.get(i));
                if (!ItemStack.matches(now, before)) {
                    ResourceLocation slotId = ResourceLocation.fromNamespaceAndPath("curios", handler.identifier + "/" + i);
                    if (!before.isEmpty() && before.getItem() instanceof ICurioItem old) {
                        old.getAttributeModifiers(ctx, slotId, before).forEach((attribute, modifier) -> {
                            AttributeInstance inst = wearer.getAttribute(attribute);
                            if (inst != null) inst.removeModifier(modifier.id());
                        });
                        old.onUnequip(ctx, now, before);
                    }
                    if (!now.isEmpty() && now.getItem() instanceof ICurioItem worn) {
                        worn.getAttributeModifiers(ctx, slotId, now).forEach((attribute, modifier) -> {
                            AttributeInstance inst = wearer.getAttribute(attribute);
                            if (inst != null && !inst.hasModifier(modifier.id())) inst.addTransientModifier(modifier);
                        });
                        worn.onEquip(ctx, before, now);
                    }
                    handler.previous.set(i, now.copy());
                }
                if (!now.isEmpty() && now.getItem() instanceof ICurioItem worn) worn.curioTick(ctx, now);
            }
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final DynamicStackHandler stacks;
        private final DynamicStackHandler cosmeticStacks;
        private final List<Boolean> renders = new ArrayList<>();
        private final List<ItemStack> previous = new ArrayList<>();

        StacksHandler(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new DynamicStackHandler(size);
            this.cosmeticStacks = new DynamicStackHandler(size);
            for (int i = 0; i < size; i++) {
                renders.add(true);
                previous.add(ItemStack.EMPTY);
            }
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }

        @Override
        public IDynamicStackHandler getCosmeticStacks() {
            return cosmeticStacks;
        }

        @Override
        public List<Boolean> getRenders() {
            return renders;
        }

        @Override
        public int getSlots() {
            return stacks.getSlots();
        }

        /**
         * This always gives false in this stub, so the cosmetic stacks are never used; in Curios
         * it follows the cosmetic setting of the slot type.
         */
        @Override
        public boolean hasCosmetic() {
            return false;
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }
    }

    /**
     * The slot count is fixed when the handler is built in this stub, while Curios' dynamic stack
     * handler can grow and shrink its slot count.
     */
    private static final class DynamicStackHandler implements IDynamicStackHandler {
        private final ItemStack[] stacks;

        DynamicStackHandler(int size) {
            stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }
}
