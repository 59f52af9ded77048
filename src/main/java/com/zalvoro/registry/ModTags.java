package com.zalvoro.registry;

import com.zalvoro.ZalvoRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** Tag keys of the mod, with the tests built on them. Members are given by data. */
public final class ModTags {
    private ModTags() {}

    /** Drops of mobs; the arsenal files them under loot. */
    public static final TagKey<Item> MOB_LOOT = TagKey.create(Registries.ITEM, ZalvoRo.id("mob_loot"));

    /** Mob kinds that belong to the civilized folk: village people, their guards and traders. */
    public static final TagKey<EntityType<?>> CIVILIZED = TagKey.create(Registries.ENTITY_TYPE, ZalvoRo.id("civilized"));

    /** Whether the entity's kind is tagged civilized (raiders and monsters prey on it). */
    public static boolean isCivilized(LivingEntity e) {
        return e.getType().is(CIVILIZED);
    }
}
