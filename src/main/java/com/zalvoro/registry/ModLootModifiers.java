package com.zalvoro.registry;

import com.mojang.serialization.MapCodec;
import com.zalvoro.loot.ChestExtrasLootModifier;
import com.zalvoro.loot.SkillBookLootModifier;
import com.zalvoro.loot.TomeLootModifier;

import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Codecs of the global loot modifiers. The ids are the "type" the modifier JSONs in
 * data/zalvoro/loot_modifiers name, e.g. "zalvoro:tome".
 */
public final class ModLootModifiers {
    private ModLootModifiers() {}

    /**
     * Each name passed to register is the part after "zalvoro:" in a modifier JSON's type field,
     * so renaming one breaks every JSON that names it. Each supplier hands back the modifier
     * class's static CODEC.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
        DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "zalvoro");

    /** Spell books and scrolls by tier. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<TomeLootModifier>> TOME =
        LOOT_MODIFIERS.register("tome", () -> TomeLootModifier.CODEC);

    /** Class skill books. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<SkillBookLootModifier>> SKILL_BOOK =
        LOOT_MODIFIERS.register("skill_book", () -> SkillBookLootModifier.CODEC);

    /** Weighted extras for chest tables. */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<ChestExtrasLootModifier>> CHEST_EXTRAS =
        LOOT_MODIFIERS.register("chest_extras", () -> ChestExtrasLootModifier.CODEC);
}
