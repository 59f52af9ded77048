package com.zalvoro.combat;

import com.zalvoro.rpg.Race;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Bane of Arthropods for entities with an INSECTOID or ARACHNOID race that are not in
 * the vanilla arthropod entity tag:
 *  - damage grows with the enchantment level;
 *  - every melee hit applies a brief Slowness IV (a base 30 ticks plus a random
 *    per-level extra).
 */
public final class ArthropodBane {

    /** Extra damage per enchantment level against arths. */
    public static final float DAMAGE_PER_LEVEL = 2.5f;
    /** Base slow duration (1.5s). */
    public static final int SLOW_TICKS = 30;
    /** Per enchantment level extra ticks. */
    public static final int SLOW_TICKS_PER_LEVEL = 10;

    private ArthropodBane() {}

    /** Is this entity an arth for the bane's purposes? (tag OR race) */
    public static boolean arthropod(LivingEntity e) {
        // Covers both the vanilla tag and the race fallback; the event handler handles only the
        // race-only case.
        return e.getType().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS) || byRace(e);
    }

    /** Fallback: an entity whose race is insectoid or arachnoid. */
    private static boolean byRace(LivingEntity e) {
        Race race = CreatureRace.of(e);
        return race == Race.INSECTOID || race == Race.ARACHNOID;
    }

    /** Applies Slowness IV for the base duration plus a random per-level extra. */
    public static void slow(LivingEntity attacker, LivingEntity target, int level) {
        int ticks = SLOW_TICKS
                + (level > 1 ? target.getRandom().nextInt(SLOW_TICKS_PER_LEVEL * (level - 1) + 1) : 0);
        // Amplifier 3 is Slowness IV; passing the attacker credits it as the effect's source.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 3), attacker);
    }

    /**
     * Adds the bane damage and slow to direct melee hits on race-based arths; tagged
     * entities are left to vanilla.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Tagged entities already take vanilla bane damage, so handling them here would apply it
        // twice.
        if (target.level().isClientSide || target.getType().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS)) return;
        if (!byRace(target)) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        // A projectile's direct entity is the projectile, not the shooter, so this excludes ranged
        // hits.
        if (event.getSource().getDirectEntity() != attacker) return; // melee only
        ItemStack weapon = attacker.getMainHandItem();
        // An empty hand carries no enchantment level.
        if (weapon.isEmpty()) return;
        int level = EnchantmentHelper.getItemEnchantmentLevel(
                target.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                        .getHolderOrThrow(Enchantments.BANE_OF_ARTHROPODS), weapon);
        if (level <= 0) return;
        // Bonus is flat per level and added before armor scaling, e.g. level 4 adds 10 damage.
        event.setAmount(event.getAmount() + DAMAGE_PER_LEVEL * level);
        slow(attacker, target, level);
    }
}
