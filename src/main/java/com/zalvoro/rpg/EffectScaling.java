package com.zalvoro.rpg;

import com.zalvoro.item.ItemLevels;
import com.zalvoro.registry.ModEffects;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Makes effects scale with the level of the creature that inflicted them.
 *
 * <p>Strength and Weakness get a per-amplifier attack-damage modifier.
 * Damage-over-time effects remember the source's level on the victim when
 * applied ({@link #onEffectAdded}); poison and wither damage is then scaled by
 * {@link #dotScale} as it arrives ({@link #onIncomingDamage}).</p>
 *
 * <p>{@link #levelFor} resolves the level from a level bound by
 * {@link #withLevel}, otherwise from the source entity's attack level.</p>
 */
public final class EffectScaling {
    /**
     * Holds only static members and event handlers, so it is never instantiated.
     */
    private EffectScaling() {}

    public static final double STRENGTH_PER_LEVEL = 0.15;
    public static final double WEAKNESS_PER_LEVEL = -0.15;

    /** How much a damage-over-time effect's power rises per source level above 1. */
    public static final double DOT_PER_LEVEL = 0.04;

    /** Reduction per level the victim stands above the source — see
     *  {@link #levelDefense}. Floors at {@link #DEFENSE_FLOOR}, never zero. */
    public static final double DEFENSE_PER_LEVEL = 0.02;
    /**
     * Even a source far below the victim deals at least a fifth of the damage: gap 40 gives 1 -
     * 0.8 = 0.2, and gap 50 is clamped to 0.2.
     */
    public static final double DEFENSE_FLOOR = 0.2;

    /** Persistent-data key prefix for the stored source level of a DoT effect. */
    private static final String SOURCE_LEVEL = "ogr_dot_level.";

    public static void register() {
        // Adds to the vanilla effect, so every amplifier step raises attack damage by another 15%
        // of the total; weakness lowers it by the same step.
        MobEffects.DAMAGE_BOOST.value().addAttributeModifier(Attributes.ATTACK_DAMAGE,
                ResourceLocation.withDefaultNamespace("effect.strength"),
                STRENGTH_PER_LEVEL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        MobEffects.WEAKNESS.value().addAttributeModifier(Attributes.ATTACK_DAMAGE,
                ResourceLocation.withDefaultNamespace("effect.weakness"),
                WEAKNESS_PER_LEVEL, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /** Multiplier a damage-over-time effect gains from its source's level. */
    public static float dotPower(int sourceLevel) {
        // Level 1 and below give exactly 1×; level 26 gives 1 + 25 × 0.04 = 2×.
        return (float) (1.0 + Math.max(0, sourceLevel - 1) * DOT_PER_LEVEL);
    }

    /** Damage multiplier from how far {@code sourceLevel} falls below the
     *  {@code victim}'s own level. A source at or above the victim's level is
     *  unaffected. */
    public static float levelDefense(int sourceLevel, LivingEntity victim) {
        // A positive gap means the victim outranks the source; e.g. victim 30, source 20 gives gap
        // 10 and a 0.8 multiplier.
        int gap = Passives.level(victim) - sourceLevel;
        if (gap <= 0) {
            return 1f;
        }
        return (float) Math.max(DEFENSE_FLOOR, 1.0 - gap * DEFENSE_PER_LEVEL);
    }

    /** Combined multiplier for a DoT {@code victim} takes from a source of
     *  {@code sourceLevel}. */
    public static float dotScale(int sourceLevel, LivingEntity victim) {
        // Power and defence multiply: source 26 against victim 36 gives 2 × 0.8 = 1.6.
        return dotPower(sourceLevel) * levelDefense(sourceLevel, victim);
    }

    /** Attack level of a living source; 1 for anything else. */
    public static int sourceLevel(@Nullable Entity source) {
        return source instanceof LivingEntity living ? Passives.attackLevel(living) : 1;
    }

    // ── Level source for ambiguous applications ──

    private static final ThreadLocal<Integer> FORCED = new ThreadLocal<>();

    /** Runs {@code action} with every effect applied inside it scaled to
     *  {@code level}. */
    public static void withLevel(int level, Runnable action) {
        // The previous binding is saved so nested calls restore the outer level instead of
        // clearing it.
        Integer previous = FORCED.get();
        FORCED.set(level);
        try {
            action.run();
        } finally {
            // Removing rather than storing null leaves no value behind on pooled threads once the
            // outermost call ends.
            if (previous == null) {
                FORCED.remove();
            } else {
                FORCED.set(previous);
            }
        }
    }

    /** Resolves which level a newly-applied effect should use: the level
     *  {@link #withLevel} bound, otherwise the source entity's own attack level. */
    public static int levelFor(@Nullable Entity source) {
        Integer forced = FORCED.get();
        return forced != null ? forced : sourceLevel(source);
    }

    /** A stack's level: the item's own level if it has one, otherwise the
     *  holder's level ({@link #sourceLevel}). */
    public static int itemLevel(ItemStack stack, @Nullable LivingEntity holder) {
        int level = ItemLevels.getLevel(stack);
        // Any level of 0 or below counts as none and falls back to the holder.
        return level > 0 ? level : sourceLevel(holder);
    }

    /** Highest level among the worn armour pieces matching {@code piece}; falls
     *  back to the wearer's own level via {@link #sourceLevel} when none has one. */
    public static int armorLevel(LivingEntity wearer, Predicate<ItemStack> piece) {
        int best = 0;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack s = wearer.getItemBySlot(slot);
            if (!s.isEmpty() && piece.test(s)) {
                // Items without a level contribute 0, so they never beat a levelled piece.
                best = Math.max(best, ItemLevels.getLevel(s));
            }
        }
        return best > 0 ? best : sourceLevel(wearer);
    }

    // ── Damage-over-time ──

    /** DoT multiplier for {@code effect} on {@code victim}, using the source
     *  level stored when the effect was applied (1 if none was stored). */
    public static float dotScale(LivingEntity victim, MobEffect effect) {
        String key = SOURCE_LEVEL + key(effect);
        // Victims whose effect was applied before tracking, or with a non-damaging effect, fall
        // back to level 1.
        int level = victim.getPersistentData().contains(key) ? victim.getPersistentData().getInt(key) : 1;
        return dotScale(level, victim);
    }

    /** Stores the source level of a damaging effect on the victim when applied. */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity victim = event.getEntity();
        // The level is stored only on the server, where the damage scaling runs.
        if (victim.level().isClientSide) {
            return;
        }
        MobEffect effect = event.getEffectInstance().getEffect().value();
        if (!damaging(effect)) {
            return;
        }
        // Overwrites the stored level, so reapplying the effect from a new source replaces the old
        // level, and the key outlives the effect itself.
        victim.getPersistentData().putInt(SOURCE_LEVEL + key(effect), levelFor(event.getEffectSource()));
    }

    /** Scales poison and wither damage by the stored source level. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }
        DamageSource source = event.getSource();
        // Scales only while the effect is still on, so this damage type from elsewhere is
        // untouched.
        if (source.is(NeoForgeMod.POISON_DAMAGE) && victim.hasEffect(MobEffects.POISON)) {
            float amount = event.getAmount() * dotScale(victim, MobEffects.POISON.value());
            // Poison never takes the victim below 1 health.
            float health = victim.getHealth();
            // Clamped to health minus one and to zero, so a victim at 1 health or less takes no
            // poison damage.
            event.setAmount(Math.max(0f, Math.min(amount, health - 1f)));
        } else if (source.is(DamageTypes.WITHER)
                && victim.hasEffect(MobEffects.WITHER)) {
            event.setAmount(event.getAmount()
                    * dotScale(victim, MobEffects.WITHER.value()));
        }
    }

    private static String key(MobEffect effect) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(effect);
        // Effects missing from the registry share the "unknown" key and so share one stored level.
        return id == null ? "unknown" : id.getPath();
    }

    private static boolean damaging(MobEffect effect) {
        // Only these effects get a stored source level; everything else reads as level 1.
        return effect instanceof ModEffects.DamageOverTimeEffect || effect == MobEffects.POISON.value()
                || effect == MobEffects.WITHER.value();
    }
}
