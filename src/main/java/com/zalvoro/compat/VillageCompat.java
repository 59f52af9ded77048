package com.zalvoro.compat;

import com.zalvoro.rpg.RpgClass;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ProjectileWeaponItem;

/**
 * Compatibility helpers for the Guard Villagers guards.
 */
public final class VillageCompat {

    private VillageCompat() {}

    /** Registry id of the Guard Villagers guard. */
    public static final String GV_GUARD = "guardvillagers:guard";

    /**
     * Fixed level for every Guard Villagers guard, whatever its weapon or class.
     */
    public static final int GV_GUARD_LEVEL = 10;

    /**
     * Null gives false. Compares the full namespaced id as a string, so only that exact type
     * matches; other entities whose ids merely contain "guard" do not.
     */
    public static boolean isGvGuard(@Nullable Entity e) {
        return e != null
                && GV_GUARD.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
    }

    /** A guard's class, from the weapon in its hands: a projectile weapon in
     *  either hand makes a ranger, anything else a knight. */
    public static RpgClass gvGuardClass(LivingEntity guard) {
        // Either hand counts, so a guard holding a crossbow in the offhand and a sword in the main
        // hand is still a ranger.
        boolean ranged = guard.getMainHandItem().getItem() instanceof ProjectileWeaponItem
                || guard.getOffhandItem().getItem() instanceof ProjectileWeaponItem;
        return ranged ? RpgClass.RANGER : RpgClass.KNIGHT;
    }
}
