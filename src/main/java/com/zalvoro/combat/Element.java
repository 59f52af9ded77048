package com.zalvoro.combat;

import com.zalvoro.ZalvoRo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * The mod's elements, each backed by its own damage type.
 */
public enum Element {
    FROST("frost"),
    HOLY("holy"),
    FIRE("searing"),
    NEGATIVE("negative");

    public final ResourceKey<DamageType> damageType;

    /**
     * The id is the damage type's path, so FIRE is registered as "searing", not "fire".
     */
    Element(String id) {
        this.damageType = ResourceKey.create(Registries.DAMAGE_TYPE, ZalvoRo.id(id));
    }
}
