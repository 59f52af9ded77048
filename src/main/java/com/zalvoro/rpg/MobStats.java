package com.zalvoro.rpg;

import com.zalvoro.cemetery.KhajiitEntity;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.entity.ArchangelFlameEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.entity.VictimAngelEntity;
import com.zalvoro.tomb.ScapegoatEntity;

import java.util.Arrays;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;

/**
 * Стата мобов: очки от уровня распределяются по весам профиля, итог
 * переводится в множители здоровья, урона и магии.
 */
public final class MobStats {

    /**
     * Static helpers only; no instances.
     */
    private MobStats() {}

    /** Прирост множителей за очко здоровья и за уровень. */
    public static final double HEALTH_PER_POINT = 0.10;
    public static final double DAMAGE_PER_LEVEL = 0.02;
    public static final double ARMOR_PER_LEVEL = 0.12;
    public static final double POWER_PER_LEVEL = 0.01;

    /**
     * Очков за уровень: ангелам и драконам 3, по расе, если она есть,
     * жителям, иллагерам и ведьмам 1, остальным 2.
     */
    public static int pointsPerLevel(LivingEntity e) {
        // Angels and dragons are checked before race, so a race entry cannot lower their 3 points.
        if (angel(e) || dragon(e)) return 3;
        Race race = CreatureRace.of(e);
        if (race != null) return race.statPointsPerLevel();
        // Reached only when the creature has no race.
        if (e instanceof AbstractVillager || e instanceof AbstractIllager
                || e instanceof Witch) return 1;
        return 2;
    }

    private static boolean angel(LivingEntity e) {
        return e instanceof ArchangelFlameEntity
                || e instanceof DominionAuthorityEntity
                || e instanceof VictimAngelEntity
                || e instanceof ScapegoatEntity;
    }

    private static boolean dragon(LivingEntity e) {
        return e instanceof EnderDragon
                || e instanceof BeastEntity b
                        && b.kind().dragon();
    }

    /** Профиль распределения очков по навыкам. */
    public enum Profile {
        /**
         * Weights are indexed by Skill ordinal. Each profile's weights sum to 100, which makes
         * them percentages of the points.
         */
        MELEE(25, 0, 30, 15, 10, 0, 5, 5, 10),
        TANK(30, 0, 15, 25, 0, 0, 10, 10, 10),
        ARCHER(20, 0, 30, 5, 25, 0, 5, 5, 10),
        AGILE(15, 0, 30, 5, 30, 0, 5, 5, 10),
        MONK(20, 0, 25, 10, 15, 0, 5, 5, 20),
        CASTER(20, 0, 0, 5, 5, 35, 20, 10, 5);

        /** Веса по {@link Skill#ordinal()}. */
        final int[] weights;

        Profile(int... weights) {
            this.weights = weights;
        }
    }

    /** Профиль моба: заклинатель, затем класс, затем тип моба. */
    public static Profile profile(LivingEntity e) {
        if (caster(e)) return Profile.CASTER;
        RpgClass cls = MobClasses.of(e);
        if (cls != null) return profile(cls);
        if (e instanceof IronGolem || e instanceof Ravager
                || e instanceof Warden)
            return Profile.TANK;
        if (e instanceof RangedAttackMob)
            return Profile.ARCHER;
        return Profile.MELEE;
    }

    /** Мобы-заклинатели. */
    public static boolean caster(LivingEntity e) {
        return e instanceof SpellcasterIllager
                || e instanceof Witch
                || e instanceof Ghast
                || e instanceof LichEntity
                || e instanceof KhajiitEntity
                || e instanceof ElementalSkullEntity
                || e instanceof ElfChiefEntity;
    }

    /** Профиль по классу моба. */
    public static Profile profile(RpgClass cls) {
        // A caster class always maps to CASTER, before the class switch runs.
        if (cls.caster) return Profile.CASTER;
        return switch (cls) {
            case KNIGHT, PALADIN -> Profile.TANK;
            case RANGER -> Profile.ARCHER;
            case ASSASSIN -> Profile.AGILE;
            case MONK -> Profile.MONK;
            default -> Profile.MELEE;
        };
    }

    /** Всего очков моба данного уровня. На 1-м уровне очков нет. */
    public static int totalPoints(LivingEntity e, int level) {
        // Levels 1 and below give 0 points. For example, level 11 with 2 points per level gives
        // 20.
        return Math.max(0, level - 1) * pointsPerLevel(e);
    }

    /** Раскладка очков для моба по его профилю и уровню. */
    public static int[] stats(LivingEntity e, int level) {
        return stats(totalPoints(e, level), profile(e));
    }

    /** Очки {@code points} по раскладке {@code profile} - по {@link Skill#ordinal()}. */
    public static int[] stats(int points, Profile profile) {
        // The weights array must be at least as long as Skill.values(), or the indexing below
        // fails.
        Skill[] all = Skill.values();
        int[] out = new int[all.length];
        int sum = 0;
        for (int w : profile.weights) sum += w;

        int given = 0;
        for (int i = 0; i < all.length; i++) {
            // Integer division rounds each share down. For 18 points under MELEE: HP 4, weight 30
            // gets 5, 15 gets 2, each 10 gets 1, each 5 gets 0, so 13 in all.
            out[i] = points * profile.weights[i] / sum;
            given += out[i];
        }
        // остаток от целочисленного деления - в здоровье
        out[Skill.HP.ordinal()] += points - given;

        // Всё сверх потолка раздаётся в навыки по убыванию веса профиля,
        // пока в них есть место.
        int cap = Skill.HP.creatureMaxRank();
        int surplus = 0;
        for (int i = 0; i < all.length; i++) {
            if (out[i] > cap) {
                surplus += out[i] - cap;
                out[i] = cap;
            }
        }
        Integer[] order = new Integer[all.length];
        for (int i = 0; i < all.length; i++) order[i] = i;
        // Highest weight first. Arrays.sort on objects is stable, so equal weights keep ordinal
        // order. Zero-weight skills come last but can still receive points.
        Arrays.sort(order,
                (a, b) -> Integer.compare(profile.weights[b], profile.weights[a]));
        for (int idx : order) {
            // If every skill is already at the cap, the remaining surplus is dropped.
            if (surplus <= 0) break;
            int room = cap - out[idx];
            if (room > 0) {
                int give = Math.min(room, surplus);
                out[idx] += give;
                surplus -= give;
            }
        }
        return out;
    }

    /** Удобнее, чем {@code [s.ordinal()]} по всему телу. */
    public static int get(int[] stats, Skill s) {
        return stats[s.ordinal()];
    }

    /** Множитель физического урона от уровня, PHY_ATK и редкости. */
    public static double damageMultiplier(int level, int[] stats, MobRarity rarity) {
        // The level, PHY_ATK and rarity factors multiply together. Level 11 alone gives 1 + 10 *
        // 0.02 = 1.2.
        return (1.0 + Math.max(0, level - 1) * DAMAGE_PER_LEVEL)
                * (1.0 + get(stats, Skill.PHY_ATK) * Skill.PHY_ATK.perPoint)
                * rarity.damageMult;
    }

    /**
     * Unlike physical damage, the level and MAG_ATK bonuses are added together before the rarity
     * factor is applied.
     */
    public static double magicMultiplier(int level, int[] stats, MobRarity rarity) {
        return (1.0 + Math.max(0, level - 1) * POWER_PER_LEVEL
                + get(stats, Skill.MAG_ATK) * Skill.MAG_ATK.perPoint)
                * rarity.damageMult;
    }

    public static double healthMultiplier(int[] stats, MobRarity rarity) {
        // 10 HP points give 1 + 10 * 0.10 = 2.0 before rarity.
        return (1.0 + get(stats, Skill.HP) * HEALTH_PER_POINT) * rarity.healthMult;
    }
}
