package com.zalvoro.registry;

import com.mojang.serialization.Codec;
import com.zalvoro.item.ItemInfo;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item data components. Every one is saved with the stack and synced to the client, because
 * tooltips and names read them there.
 */
public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * Components are saved with their ids, so renaming one loses the value on existing stacks.
     * Integer components go over the network as VAR_INT and SOUL_XP as VAR_LONG, while saves use
     * plain Codec INT and LONG. STORED_SPELL holds an ordinal, so reordering the spell enum
     * changes which spell a saved stiletto holds. RUNES encodes as a list of UTF-8 strings; an
     * empty list is a valid value.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "zalvoro");

    /** Ordinal of the spell stored in a spell stiletto (SpellStiletto.Stored). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STORED_SPELL =
        COMPONENTS.register("stored_spell", () -> DataComponentType.<Integer>builder()
            .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /** Ids of the runes carved into a weapon or armour piece. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> RUNES =
        COMPONENTS.register("runes", () -> DataComponentType.<List<String>>builder()
            .persistent(Codec.STRING.listOf())
            .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())).build());

    /** Set on a scroll inscribed at the spell table. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> INSCRIBED =
        COMPONENTS.register("inscribed", () -> DataComponentType.<Boolean>builder()
            .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build());

    /** Level and grade of a mod item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemInfo>> ITEM_INFO =
        COMPONENTS.register("item_info", () -> DataComponentType.<ItemInfo>builder()
            .persistent(ItemInfo.CODEC).networkSynchronized(ItemInfo.STREAM_CODEC).build());

    /** Spell id held by a scroll or skill book. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SPELL =
        COMPONENTS.register("spell", () -> DataComponentType.<String>builder()
            .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    /** Experience banked in a soul gauntlet. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> SOUL_XP =
        COMPONENTS.register("soul_xp", () -> DataComponentType.<Long>builder()
            .persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG).build());

    /** Selected mode of a death orb. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ORB_MODE =
        COMPONENTS.register("orb_mode", () -> DataComponentType.<Integer>builder()
            .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /** Mana left in a death orb. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ORB_MANA =
        COMPONENTS.register("orb_mana", () -> DataComponentType.<Integer>builder()
            .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /** Charges left in the Armageddon Evil statue. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> STATUE_CHARGES =
        COMPONENTS.register("statue_charges", () -> DataComponentType.<Integer>builder()
            .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());
}
