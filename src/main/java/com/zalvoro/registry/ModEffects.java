/*
 * Declares the mod's mob effects in one deferred register under the "zalvoro" namespace. Most
 * entries are stock effects that carry attribute modifiers, which vanilla adds while the effect is
 * active and removes when it ends. Entries with neither modifiers nor a ticking subclass are bare
 * markers: being present on an entity is all they contribute. Four nested subclasses do per-tick
 * work through shouldApplyEffectTickThisTick and applyEffectTick. FrostWardEffect clears freezing,
 * DuelCallEffect hands off to ClassEvents once a second, ParalysisEffect pins motion, and
 * DamageOverTimeEffect deals scaled periodic damage. Holders resolve only after EFFECTS has been
 * registered on the mod event bus, so calling get() earlier fails.
 */
package com.zalvoro.registry;

import com.zalvoro.ZalvoRo;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.rpg.ClassEvents;
import com.zalvoro.rpg.EffectScaling;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All RPG mob effects. Effects with attribute modifiers apply them through normal living-entity
 *  handling; the damage-over-time and special effects tick through their own classes below. */
public final class ModEffects {

    /**
     * Each supplier below runs once, when the mob effect registry fires, so every entry gets its
     * own effect instance.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "zalvoro");

    /** Plain {@link MobEffect} with a public constructor. */
    public static class RpgMobEffect extends MobEffect {
        /**
         * MobEffect's own constructor is protected; this one forwards category and particle colour
         * unchanged.
         */
        public RpgMobEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    /**
     * Vanilla scales each modifier amount by (amplifier + 1), so ADD_VALUE 3.0 gives +3 mana regen
     * at amplifier 0 and +6 at amplifier 1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MANA_REGENERATION =
        EFFECTS.register("mana_regeneration", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x3D7BFF)
            .addAttributeModifier(ModAttributes.MANA_REGEN, ZalvoRo.id("effect.mana_regeneration"),
                3.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the fully summed value by (1 + amount), here ×1.2 at
     * amplifier 0 and ×1.4 at amplifier 1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ARCANE_POWER =
        EFFECTS.register("arcane_power", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xB84DFF)
            .addAttributeModifier(ModAttributes.SPELL_POWER, ZalvoRo.id("effect.arcane_power"),
                0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Multiplies max health by 1.1 after all flat and base-multiplied modifiers, e.g. 20 becomes
     * 22.
     */
    public static final DeferredHolder<MobEffect, MobEffect> VITALITY =
        EFFECTS.register("vitality", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xFF4D4D)
            .addAttributeModifier(Attributes.MAX_HEALTH, ZalvoRo.id("effect.vitality"),
                0.1D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Flat +100 to max mana per level: amplifier 0 gives +100, amplifier 2 gives +300.
     */
    public static final DeferredHolder<MobEffect, MobEffect> WISDOM =
        EFFECTS.register("wisdom", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x4DE1FF)
            .addAttributeModifier(ModAttributes.MAX_MANA, ZalvoRo.id("effect.wisdom"),
                100.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * The two modifiers sit on different attributes and use distinct ids, so both apply: melee
     * damage and PHYSICAL_POWER each scale by 1.2.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PHYSICAL_AMPLIFICATION =
        EFFECTS.register("physical_amplification", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE8642A)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.physical_amplification"),
                0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(ModAttributes.PHYSICAL_POWER, ZalvoRo.id("effect.physical_amplification_shots"),
                0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * This id differs from ARCANE_POWER's, so both can sit on SPELL_POWER together; total
     * multipliers compound, giving 1.2 × 1.2 = 1.44 when both are active at amplifier 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAGIC_AMPLIFICATION =
        EFFECTS.register("magic_amplification", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x3FA8FF)
            .addAttributeModifier(ModAttributes.SPELL_POWER, ZalvoRo.id("effect.magic_amplification"),
                0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * ADD_VALUE adds a flat 0.2 to STATUS_RESISTANCE rather than a percentage; it becomes 0.4 at
     * amplifier 1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> RESIST_AMPLIFICATION =
        EFFECTS.register("resistance_amplification", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x5CC85C)
            .addAttributeModifier(ModAttributes.STATUS_RESISTANCE, ZalvoRo.id("effect.resistance_amplification"),
                0.2D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Scales SPECIAL_POWER by 1.2 per the same total-multiply rule.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SPECIAL_AMPLIFICATION =
        EFFECTS.register("special_amplification", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xF0C840)
            .addAttributeModifier(ModAttributes.SPECIAL_POWER, ZalvoRo.id("effect.special_amplification"),
                0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * ADD_MULTIPLIED_BASE adds 15% of the base only, so a 0.1 base speed gains 0.015 no matter
     * what other speed bonuses exist. Attack speed is scaled ×1.1 on the total, and dodge chance
     * gains a flat 0.1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> AGILITY =
        EFFECTS.register("agility_boost", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7CE0B0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.agility_speed"),
                0.15D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
            .addAttributeModifier(Attributes.ATTACK_SPEED, ZalvoRo.id("effect.agility_attack_speed"),
                0.10D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(ModAttributes.DODGE_CHANCE, ZalvoRo.id("effect.agility_dodge"),
                0.10D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Flat +0.2 to MAGIC_RESISTANCE, doubling to +0.4 at amplifier 1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MAGIC_WARD =
        EFFECTS.register("magic_ward", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7A5CFF)
            .addAttributeModifier(ModAttributes.MAGIC_RESISTANCE, ZalvoRo.id("effect.magic_ward"),
                0.2D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Has no modifiers and no tick logic; the effect is a pure marker.
     */
    public static final DeferredHolder<MobEffect, MobEffect> APPRAISAL =
        EFFECTS.register("appraisal", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xF0C860));

    /**
     * Flat +0.2 to PHYSICAL_RESISTANCE, the counterpart of MAGIC_WARD.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PHYSICAL_WARD =
        EFFECTS.register("physical_ward", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC8783C)
            .addAttributeModifier(ModAttributes.PHYSICAL_RESISTANCE, ZalvoRo.id("effect.physical_ward"),
                0.2D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * 1.0 base damage every 20 ticks as generic damage; at amplifier 0 with a scale of 1 that is
     * one point per second.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BLEEDING =
        EFFECTS.register("bleeding", () -> new DamageOverTimeEffect(0xB71C1C, 20, 1.0F, DamageOverTimeEffect.Kind.BLEED));

    /**
     * Flat reductions of 3 armor and 1 toughness. Vanilla clamps both attributes at 0, so a target
     * with 2 armor ends at 0, not -1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ARMOR_BREAK =
        EFFECTS.register("armor_break", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0x8D99A6)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.armor_break"),
                -3.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ZalvoRo.id("effect.armor_break_toughness"),
                -1.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Marker effect; the HARMFUL category affects only how the game classifies and displays it.
     */
    public static final DeferredHolder<MobEffect, MobEffect> METAMORPHOSIS_SEAL =
        EFFECTS.register("metamorphosis_seal", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0xC8B8A0));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SOUL_MARK =
        EFFECTS.register("soul_mark", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0x3FE0A0));

    /**
     * Same cadence as BLEEDING, but the Kind.HOLY path skips holy-immune targets, doubles damage
     * on undead and deals magic damage.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HOLY_FIRE =
        EFFECTS.register("holy_fire", () -> new DamageOverTimeEffect(0xFFD54F, 20, 1.0F, DamageOverTimeEffect.Kind.HOLY));

    /** Silence: weakens spell power by 25%. */
    public static final DeferredHolder<MobEffect, MobEffect> ARCANE_SILENCE =
        EFFECTS.register("arcane_silence", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0x3A7BF0)
            .addAttributeModifier(ModAttributes.SPELL_POWER, ZalvoRo.id("effect.arcane_silence"),
                -0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Ticks every 30 ticks, and its movement slow also scales with amplifier: ×0.85 at amplifier
     * 0, ×0.7 at amplifier 1. addAttributeModifier returns MobEffect, so the chain still satisfies
     * the supplier type.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SWAMP_VENOM =
        EFFECTS.register("swamp_venom", () -> new DamageOverTimeEffect(0x7FD04A, 30, 1.0F, DamageOverTimeEffect.Kind.VENOM)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.swamp_venom"),
                -0.15D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    // --- Skill effects ------------------------------------------------------------------
    public static final DeferredHolder<MobEffect, MobEffect> PERFECT_WARRIOR =
        EFFECTS.register("perfect_warrior", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC0C8D8)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.perfect_warrior_damage"),
                8.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.MAX_HEALTH, ZalvoRo.id("effect.perfect_warrior_health"),
                20.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.perfect_warrior_armor"),
                6.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_SPEED, ZalvoRo.id("effect.perfect_warrior_speed"),
                0.30D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MANA_BARRIER =
        EFFECTS.register("mana_barrier", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7FB8FF));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ENERGY_SHIELD =
        EFFECTS.register("energy_shield", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xFFE27A));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GUARDIAN_ANGEL =
        EFFECTS.register("guardian_angel", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xFFF4C0));

    /**
     * The armor modifier is a negative total multiplier: 10 armor becomes 6 at amplifier 0 and 2
     * at amplifier 1. At amplifier 2 the factor is (1 - 1.2), and the negative result is clamped
     * to 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BERSERK =
        EFFECTS.register("berserk", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC62828)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.berserk_damage"),
                0.40D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_SPEED, ZalvoRo.id("effect.berserk_speed"),
                0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.berserk_armor"),
                -0.40D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> INTERCEPT =
        EFFECTS.register("intercept", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xB0BEC5));
    /**
     * Knockback resistance is capped at 1.0, so the flat +1 already gives full immunity, and
     * higher amplifiers add only armor (+8 per level).
     */
    public static final DeferredHolder<MobEffect, MobEffect> BASTION =
        EFFECTS.register("bastion", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE0C060)
            .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, ZalvoRo.id("effect.bastion_knockback"),
                1.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.bastion_armor"),
                8.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ELEMENTAL_ARROWS =
        EFFECTS.register("elemental_arrows", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7FD0FF));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> LIONHEART =
        EFFECTS.register("lionheart", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE8B030));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ANTI_PETRIFICATION =
        EFFECTS.register("anti_petrification", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xB8B0A0));
    /**
     * Built from FrostWardEffect, which clears freezing every tick instead of changing attributes.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FROST_WARD =
        EFFECTS.register("frost_ward", () -> new FrostWardEffect(0x9FD8FF));

    /**
     * Halves armor and toughness at amplifier 0; at amplifier 1 the factor reaches 1 - 1.0 = 0,
     * which zeroes both.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FRAGILITY =
        EFFECTS.register("fragility", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0x5E4A7A)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.fragility_armor"),
                -0.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ZalvoRo.id("effect.fragility_toughness"),
                -0.5D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Small flat bonuses per level: +4 max health and +1 attack damage.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FEAST =
        EFFECTS.register("feast", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE8A050)
            .addAttributeModifier(Attributes.MAX_HEALTH, ZalvoRo.id("effect.feast_health"),
                4.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.feast_damage"),
                1.0D, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Total multipliers of ×1.05 damage and ×1.03 speed, the smallest scaling buff here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MORALE =
        EFFECTS.register("morale", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xF0D060)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.morale_damage"),
                0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.morale_speed"),
                0.03D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Flat +12 armor and +4 toughness per level, clamped by vanilla's armor caps.
     */
    public static final DeferredHolder<MobEffect, MobEffect> IRON_SKIN =
        EFFECTS.register("iron_skin", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x9AA4B0)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.iron_skin_armor"),
                12.0D, AttributeModifier.Operation.ADD_VALUE)
            .addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ZalvoRo.id("effect.iron_skin_toughness"),
                4.0D, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MASSIVE_RESISTANCE =
        EFFECTS.register("massive_resistance", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xF0B050));
    /**
     * Full knockback immunity from a single flat +1; amplifiers cannot raise it further.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DIAMOND_BODY =
        EFFECTS.register("diamond_body", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7FE8E8)
            .addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, ZalvoRo.id("effect.diamond_body_knockback"),
                1.0D, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> MIRROR_IMAGE =
        EFFECTS.register("mirror_image", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC890FF));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DISGUISE =
        EFFECTS.register("disguise", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x8A6AB0));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DELAYED_RESURRECTION =
        EFFECTS.register("delayed_resurrection", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x7FE8B0));
    /**
     * NEUTRAL category, so it counts as neither beneficial nor harmful; it is otherwise a bare
     * marker.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DEATH_CLOCK =
        EFFECTS.register("death_clock", () -> new RpgMobEffect(MobEffectCategory.NEUTRAL, 0x3A2850));

    /**
     * Flat -2 armor per level, clamped at 0.
     */
    public static final DeferredHolder<MobEffect, MobEffect> CORROSION =
        EFFECTS.register("corrosion", () -> new RpgMobEffect(MobEffectCategory.HARMFUL, 0x9AD83A)
            .addAttributeModifier(Attributes.ARMOR, ZalvoRo.id("effect.corrosion_armor"),
                -2.0D, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> SNAKE_SHOT =
        EFFECTS.register("snake_shot", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x6FD88A));
    /**
     * DuelCallEffect fixes its own category and colour in a no-argument constructor, so a method
     * reference serves as the supplier.
     */
    public static final DeferredHolder<MobEffect, MobEffect> DUEL_CALL =
        EFFECTS.register("duel_call", DuelCallEffect::new);
    /**
     * Doubles total attack speed at amplifier 0 (×2) and adds 25% of base movement speed.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FLOW_ACCELERATION =
        EFFECTS.register("flow_acceleration", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0x9FE0FF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.flow_acceleration_speed"),
                0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)
            .addAttributeModifier(Attributes.ATTACK_SPEED, ZalvoRo.id("effect.flow_acceleration_attack"),
                1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> GREATER_EVASION =
        EFFECTS.register("greater_evasion", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xD8E8F0));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> IMPENETRABLE_FORTRESS =
        EFFECTS.register("impenetrable_fortress", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC8A050));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STRONG_STRIKE =
        EFFECTS.register("strong_strike", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE07030));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> EVASION =
        EFFECTS.register("evasion", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xC8D8E8));
    /**
     * Marker effect with no modifiers or tick.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STRENGTHEN_PERCEPTION =
        EFFECTS.register("strengthen_perception", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xA8E0FF));
    /**
     * Damage ×1.6 and attack speed ×1.2 on the total, plus 10% of base movement speed.
     */
    public static final DeferredHolder<MobEffect, MobEffect> LIMIT_BREAKER_MIND =
        EFFECTS.register("limit_breaker_mind", () -> new RpgMobEffect(MobEffectCategory.BENEFICIAL, 0xE04040)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, ZalvoRo.id("effect.limit_breaker_mind_damage"),
                0.60D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.ATTACK_SPEED, ZalvoRo.id("effect.limit_breaker_mind_speed"),
                0.20D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.limit_breaker_mind_move"),
                0.10D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

    /**
     * ParalysisEffect attaches its modifiers in its own constructor rather than through a chain
     * here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> PARALYSIS =
        EFFECTS.register("paralysis", ParalysisEffect::new);

    /**
     * Same interval and base damage as BLEEDING, and like it deals generic damage.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FLY_LARVAE =
        EFFECTS.register("fly_larvae", () -> new DamageOverTimeEffect(0x7A8A3A, 20, 1.0F, DamageOverTimeEffect.Kind.LARVAE));

    /**
     * Beneficial effect that undoes freezing from powder snow or other sources by clearing the
     * freeze counter every tick it is active.
     */
    public static class FrostWardEffect extends MobEffect {
        /**
         * Category is fixed to BENEFICIAL; only the colour is a parameter.
         */
        public FrostWardEffect(int color) { super(MobEffectCategory.BENEFICIAL, color); }

        /**
         * Returning true for every duration makes applyEffectTick run each tick, so freezing never
         * builds up.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return true; }

        /**
         * Returning true keeps the effect active; returning false would end it early.
         */
        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Guards the setter so the counter is written only when there is freezing to clear.
            if (entity.getTicksFrozen() > 0) {
                entity.setTicksFrozen(0);
            }
            return true;
        }
    }

    /**
     * Harmful effect whose only behaviour is a periodic call into ClassEvents; it holds no state
     * of its own.
     */
    public static class DuelCallEffect extends MobEffect {
        public DuelCallEffect() { super(MobEffectCategory.HARMFUL, 0xC83A2A); }

        /**
         * Fires when the remaining duration is a multiple of 20, so roughly once per second.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return duration % 20 == 0; }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // All per-second behaviour lives in ClassEvents.duelGaze, which receives the affected
            // entity.
            ClassEvents.duelGaze(entity);
            return true;
        }
    }

    /** Pins the entity in place: stops elytra flight and cancels horizontal and upward motion. */
    public static class ParalysisEffect extends MobEffect {
        /**
         * Each -1.0 total multiplier scales its attribute by 0 at amplifier 0. Higher amplifiers
         * give negative factors, which the attribute minimums clamp, so every level fully zeroes
         * walking, flying and jumping.
         */
        public ParalysisEffect() {
            super(MobEffectCategory.HARMFUL, 0xD86AA8);
            addAttributeModifier(Attributes.MOVEMENT_SPEED, ZalvoRo.id("effect.paralysis_speed"),
                -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(Attributes.FLYING_SPEED, ZalvoRo.id("effect.paralysis_flying"),
                -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(Attributes.JUMP_STRENGTH, ZalvoRo.id("effect.paralysis_jump"),
                -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }

        /**
         * Runs every tick so that motion set by other sources between ticks is cancelled on the
         * next one.
         */
        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return true; }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Motion is corrected only on the logical server. The client side returns true, so the
            // effect stays active there.
            if (entity.level().isClientSide) return true;
            // Stops elytra gliding; otherwise the player would keep moving through flight physics
            // regardless of walking speed.
            if (entity instanceof Player p && p.isFallFlying()) {
                p.stopFallFlying();
            }
            // Horizontal motion is zeroed and upward motion is dropped, but falling is kept, so a
            // paralysed entity still drops. For example, (0.3, 0.42, -0.1) becomes (0, 0, 0),
            // while (0, -0.5, 0) is left untouched.
            Vec3 v = entity.getDeltaMovement();
            if (v.x != 0.0 || v.z != 0.0 || v.y > 0.0) {
                entity.setDeltaMovement(0.0, Math.min(0.0, v.y), 0.0);
                // Flags the entity so the server sends the new velocity to the client; without it
                // a player's client-side movement would carry on.
                entity.hurtMarked = true;
            }
            return true;
        }
    }

    /** Periodic damage every {@code interval} ticks, scaled by amplifier and by {@link EffectScaling}.
     *  Holy damage skips holy-immune targets and is doubled against undead; bleed and larvae deal
     *  generic damage, the other kinds magic damage. */
    public static class DamageOverTimeEffect extends MobEffect {
        /**
         * Selects the damage source and the holy-specific rules in applyEffectTick.
         */
        public enum Kind { BLEED, HOLY, VENOM, LARVAE }

        /**
         * Must be positive, because it is used as a modulo divisor and zero would throw on the
         * first tick check.
         */
        private final int interval;
        /**
         * Base damage per hit before amplifier and scaling.
         */
        private final float damage;
        private final Kind kind;

        /**
         * Category is always HARMFUL; callers choose colour, cadence, base damage and kind.
         */
        public DamageOverTimeEffect(int color, int interval, float damage, Kind kind) {
            super(MobEffectCategory.HARMFUL, color);
            this.interval = interval;
            this.damage = damage;
            this.kind = kind;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // A 100-tick effect with interval 20 hits at remaining durations 100, 80, 60, 40 and
            // 20, five hits in all.
            return duration % interval == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            // Returning false here ends the effect on a holy-immune target, so it is removed
            // rather than ticking on for nothing.
            if (kind == Kind.HOLY && SpellHelper.immuneToHoly(entity)) return false;
            // Linear in amplifier: base 1.0 at amplifier 2 with a dotScale of 1.5 gives 1.0 × 3 ×
            // 1.5 = 4.5.
            float amount = damage * (amplifier + 1) * EffectScaling.dotScale(entity, this);
            // Applied after scaling, so the 4.5 from the example above becomes 9 on an undead
            // target.
            if (kind == Kind.HOLY && SpellHelper.isUndead(entity)) amount *= 2F;
            // Magic damage ignores armor in vanilla, while generic damage is reduced by it, so
            // BLEED and LARVAE hits are softened by armor and the other kinds are not.
            DamageSource source = (kind == Kind.BLEED || kind == Kind.LARVAE)
                ? entity.damageSources().generic()
                : entity.damageSources().magic();
            // Goes through normal hurt handling, so a hit landing during invulnerability frames
            // from another source may deal less or nothing.
            entity.hurt(source, amount);
            return true;
        }
    }

    /**
     * The class only holds static registrations and is never instantiated.
     */
    private ModEffects() {}
}
