// Stand-in for Minecraft's ItemStack (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    // Components that can't be written as plain NBT or bytes are handed over in-process by a ticket.
    private static final Map<Integer, DataComponentMap> CARRIED = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_TICKET = new AtomicInteger(1);

    // Count, id, damage, then the patch: each component through its stream codec (custom data as NBT), the
    // removed ones by id, and any without a codec by an in-process ticket.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                buf.writeVarInt(stack.getCount());
                // The item goes as its id in text and damage as its own varint, while Minecraft
                // writes the registry's numeric id and keeps damage inside the component patch, so
                // these bytes don't match the game's.
                buf.writeUtf(idOf(stack.getItem()).toString());
                buf.writeVarInt(stack.damage);
                DataComponentMap rest = new DataComponentMap();
                List<DataComponentType<?>> sent = new ArrayList<>();
                List<String> removedIds = new ArrayList<>();
                for (DataComponentType<?> type : stack.patch.keySet()) {
                    ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                    if (key != null && (type == DataComponents.CUSTOM_DATA || type.streamCodec() != null)) sent.add(type);
                    else rest.put(type, stack.patch.get(type));
                }
                for (DataComponentType<?> type : stack.patch.removedTypes()) {
                    ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                    if (key != null) removedIds.add(key.toString());
                    else rest.markRemoved(type);
                }
                buf.writeVarInt(sent.size());
                for (DataComponentType<?> type : sent) {
                    buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
                    if (type == DataComponents.CUSTOM_DATA) buf.writeNbt(((CustomData) stack.patch.get(type)).copyTag());
                    else writeComponent(buf, type, stack.patch.get(type));
                }
                buf.writeVarInt(removedIds.size());
                for (String id : removedIds) buf.writeUtf(id);
                buf.writeVarInt(carry(rest));
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                Item item = itemOf(ResourceLocation.parse(buf.readUtf()));
                ItemStack stack = new ItemStack(item, count);
                stack.damage = buf.readVarInt();
                int n = buf.readVarInt();
                for (int i = 0; i < n; i++) {
                    DataComponentType<?> type = componentType(buf.readUtf());
                    if (type == DataComponents.CUSTOM_DATA) stack.patch.set(DataComponents.CUSTOM_DATA, CustomData.of(buf.readNbt()));
                    else stack.patch.put(type, type.streamCodec().decode(buf));
                }
                int removedCount = buf.readVarInt();
                for (int i = 0; i < removedCount; i++) {
                    DataComponentType<?> type = componentType(buf.readUtf());
                    if (type != null) stack.patch.markRemoved(type);
                }
                stack.restore(buf.readVarInt());
                return stack;
            });

    private final Item item;
    private int count;
    /**
     * Damage is a plain field here rather than the DAMAGE data component Minecraft keeps it in, so
     * component reads on the stack don't reach it.
     */
    private int damage;
    // The stack's own components over the item's defaults, with the defaults it took away.
    private final DataComponentMap patch = new DataComponentMap();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    // A block's item is looked up once the vanilla items exist (Items.AIR is read first).
    public ItemStack(ItemLike item, int count) {
        this.item = item == null || Items.AIR == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.patch.copyFrom(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) { return getItem() == other; }
    // Tags are those the item registry's holder carries.
    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }
    public Stream<TagKey<Item>> getTags() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).tags(); }

    // Data components: the stack's own, else the item's defaults.
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (patch.has(type)) return (T) patch.get(type);
        if (patch.isRemoved(type) || isEmpty()) return null;
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    // The patch only holds what differs from the item's defaults.
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get(type);
        Object fallback = item == null ? null : item.components().get(type);
        if (Objects.equals(value, fallback)) patch.remove(type);
        else if (value == null) patch.markRemoved(type);
        else patch.set(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (item != null && item.components().has(type)) patch.markRemoved(type);
        else patch.remove(type);
        return old;
    }

    // The stack's changes over its item's defaults (damage is kept apart).
    public DataComponentMap getComponentsPatch() { return patch.copy(); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public boolean isDamageableItem() { return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE); }
    /**
     * This returns the stored value as it is, while Minecraft clamps damage to between 0 and the
     * maximum damage.
     */
    public int getDamageValue() { return damage; }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * This only wraps the name in brackets, without the rarity color, the italics for a custom
     * name or the hover text that Minecraft's version adds.
     */
    public Component getDisplayName() {
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    public boolean hasFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }

    public boolean isEnchanted() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }

    public FoodProperties getFoodProperties(LivingEntity entity) { return getItem().getFoodProperties(this, entity); }

    public boolean canPerformAction(ItemAbility ability) { return getItem().canPerformAction(this, ability); }

    /**
     * This gives only the name and the item's own hover text, without the enchantment, attribute
     * and lore lines Minecraft adds, and it posts no NeoForge tooltip event.
     */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    // The item's modifiers for this stack plus those ItemAttributeModifierEvent listeners add, for the slot.
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        if (isEmpty()) return;
        for (ItemAttributeModifiers.Entry e : getItem().getDefaultAttributeModifiers(this).modifiers()) {
            if (e.slot().test(slot)) action.accept(e.attribute(), e.modifier());
        }
        // Listeners here can only add modifiers, while NeoForge's event also lets them remove or
        // replace the item's own.
        ItemAttributeModifierEvent event = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this));
        for (ItemAttributeModifierEvent.Entry e : event.getAddedModifiers()) {
            if (e.slot().test(slot)) action.accept(e.attribute(), e.modifier());
        }
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return Objects.hash(stack.getItem(), stack.damage, stack.patch);
    }

    // Saved as id, count and damage, with the patch under "components": each component that has a codec as its
    // JSON, custom data as NBT, removed ones as "!id"; components without a codec ride along in-process by a ticket.
    public Tag save(HolderLookup.Provider registries) {
        // Unlike Minecraft, which throws on an empty stack, this saves it anyway. Damage goes
        // under its own key, component values go as JSON text and removals as empty strings, so
        // the tag doesn't match the game's NBT layout.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", idOf(getItem()).toString());
        tag.putInt("count", getCount());
        if (damage != 0) tag.putInt("damage", damage);
        CompoundTag saved = new CompoundTag();
        DataComponentMap rest = new DataComponentMap();
        for (DataComponentType<?> type : patch.keySet()) {
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            Object value = patch.get(type);
            if (key != null && type == DataComponents.CUSTOM_DATA) saved.put(key.toString(), ((CustomData) value).copyTag());
            else if (key != null && type.codec() != null) saved.putString(key.toString(), JsonOps.INSTANCE.fromTree(encodeComponent(type, value)).toString());
            else rest.put(type, value);
        }
        for (DataComponentType<?> type : patch.removedTypes()) {
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key != null) saved.putString("!" + key, "");
            else rest.markRemoved(type);
        }
        if (!saved.isEmpty()) tag.put("components", saved);
        if (!rest.isEmpty()) tag.putInt("components_ticket", carry(rest));
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Item item = id == null ? null : itemOf(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, t.contains("count") ? t.getInt("count") : 1);
        stack.damage = t.getInt("damage");
        CompoundTag saved = t.getCompound("components");
        for (String key : saved.getAllKeys()) {
            if (key.startsWith("!")) {
                DataComponentType<?> type = componentType(key.substring(1));
                if (type != null) stack.patch.markRemoved(type);
                continue;
            }
            DataComponentType<?> type = componentType(key);
            if (type == null) continue;
            if (type == DataComponents.CUSTOM_DATA) {
                stack.patch.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound(key)));
            } else if (type.codec() != null) {
                Object tree = JsonOps.INSTANCE.toTree(JsonParser.parseString(saved.getString(key)));
                type.codec().decode(tree).result().ifPresent(v -> stack.patch.put(type, v));
            }
        }
        if (t.contains("components_ticket")) stack.restore(t.getInt("components_ticket"));
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encodeComponent(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static DataComponentType<?> componentType(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(key);
    }

    private static int carry(DataComponentMap components) {
        if (components.isEmpty()) return 0;
        // In-process only: a saved file read by another run finds no ticket and keeps the rest.
        int ticket = NEXT_TICKET.getAndIncrement();
        CARRIED.put(ticket, components.copy());
        return ticket;
    }

    private void restore(int ticket) {
        DataComponentMap carried = CARRIED.get(ticket);
        if (carried != null) patch.copyFrom(carried);
    }

    private static ResourceLocation idOf(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }

    // Items.AIR is read first so the vanilla items are in the registry.
    private static Item itemOf(ResourceLocation id) {
        Item air = Items.AIR;
        return BuiltInRegistries.ITEM.getOptional(id).orElse(air);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
