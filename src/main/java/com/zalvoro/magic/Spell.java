package com.zalvoro.magic;

import com.zalvoro.rpg.RpgClass;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A spell definition: an id (which keys the {@code spell.zalvoro.<id>}
 * language entry), a tier, a school, a cooldown, the classes that may learn
 * it, and a behaviour.
 */
public record Spell(String id, int tier, School school, int cooldownTicks,
                    Set<RpgClass> classes, Action action) {

    public enum School {
        ARCANE(0x6FA8FF), DIVINE(0xFFE070), MARTIAL(0xFF6050),
        SHADOW(0xB070FF), DEATH(0x70E0A0), SWAMP(0x7FD04A);

        public final int color;
        School(int color) {
            this.color = color;
        }
    }

    /** The power band of a spell tier: tiers above ten are {@code DIVINE}. */
    public enum Power {
        NONE, WEAK, MEDIUM, STRONG, DIVINE;

        public static Power of(int tier) {
            if (tier <= 0) return NONE;
            if (tier <= 3) return WEAK;
            if (tier <= 7) return MEDIUM;
            // Examples: tier 3 is WEAK, tier 7 MEDIUM, tier 10 STRONG, tier 11 DIVINE.
            return tier <= 10 ? STRONG : DIVINE;
        }

        /** The translated name of the band. */
        public Component displayName() {
            return Component.translatable("magic.zalvoro.power." + name().toLowerCase(java.util.Locale.ROOT));
        }
    }

    /** A spell's behaviour; returns whether the cast went through. */
    @FunctionalInterface
    public interface Action {
        boolean cast(ServerPlayer player, float scale);
    }

    /** This spell's power band, read off its tier. */
    public Power power() {
        return Power.of(tier);
    }

    /** Mana cost for tiers 1 to 10. */
    private static final int[] MANA_COST = {10, 18, 30, 45, 60, 80, 100, 130, 170, 250};

    /** The mana a cast costs. */
    public int manaCost() {
        // Every tier above ten costs 300, more than tier 10's 250.
        if (tier > 10) return 300;
        // The tier is clamped to the range 1 to 10, so tier 0 or below costs the tier-1 value of
        // 10.
        return MANA_COST[Math.max(1, Math.min(10, tier)) - 1];
    }

    /**
     * The level required given the tier: 1 for tier 1, then ten levels per
     * tier above it, capped at tier 10.
     */
    public int requiredLevel() {
        // Example: tier 2 needs level 10, tier 5 needs 40, and every tier from 10 up needs 90.
        return tier <= 1 ? 1 : (Math.min(tier, 10) - 1) * 10;
    }

    /** Whether {@code cls} can learn this spell. */
    public boolean usableBy(RpgClass cls) {
        // A null class can never learn a spell.
        return cls != null && classes.contains(cls);
    }

    public Component displayName() {
        return Component.translatable("spell.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("spell.zalvoro." + id + ".desc");
    }

    /** "Tier 3 — Medium powers", or "Super tier — Divine powers" past ten. */
    public Component tierName() {
        Component base = tier > 10
                ? Component.translatable("spell.zalvoro.super_tier")
                : Component.translatable("spell.zalvoro.tier", tier);
        return Component.empty().append(base).append(" — ").append(power().displayName());
    }
}
