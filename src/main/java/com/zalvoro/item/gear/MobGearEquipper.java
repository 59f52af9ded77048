package com.zalvoro.item.gear;

import com.zalvoro.Config;
import com.zalvoro.entity.SkeletonServantEntity;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;

/**
 * Chance-based mod gear for zombies and skeletons, driven by {@link MobRarity}.
 *
 * Only sets whose level is at most {@code level + 5} are picked, and the drop
 * chance stays low.
 */
public final class MobGearEquipper {
    private MobGearEquipper() {}

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Whether this mob type can wear/wield mod gear at all: zombies (except
     * zombified piglins) and skeletons.
     */
    public static boolean canWear(Mob mob) {
        if (mob instanceof SkeletonServantEntity) return false; // servants are excluded
        return (mob instanceof Zombie zombie && !(zombie instanceof ZombifiedPiglin))
                || mob instanceof AbstractSkeleton;
    }

    /** Roll mod gear onto {@code mob} for the given rarity and level. */
    public static void equip(Mob mob, int level, MobRarity rarity) {
        if (!Config.MOBS_WEAR_MOD_GEAR.get()) return;
        if (!canWear(mob)) return;
        // This relies on MobRarity declaration order: every rarity declared before RARE leaves the
        // mob untouched.
        if (rarity.ordinal() < MobRarity.RARE.ordinal()) return; // below rare keeps its vanilla gear
        RandomSource rnd = mob.getRandom();

        List<ArmorSet> sets = new ArrayList<>();
        for (ArmorSet s : ArmorSet.values()) {
            // A level-10 mob can draw sets up to level 15. Loot-only, craft-only, guild-only and
            // tribal sets are never worn by mobs.
            if (s.level <= level + 5 && !s.lootOnly() && !s.craftOnly() && !s.guildOnly() && !s.tribal()) sets.add(s);
        }
        // With no eligible set, nothing is equipped. This also keeps nextInt from getting a zero
        // bound, which it rejects.
        if (sets.isEmpty()) return;
        ArmorSet set = sets.get(rnd.nextInt(sets.size()));

        // rarer roll = more of the set, higher drop chance
        int pieces = switch (rarity) {
            case RARE -> 1;
            case EPIC -> 2;
            // Every rarity above EPIC gets all four armor slots at the highest drop chance.
            default -> 4;
        };
        float chance = switch (rarity) {
            case RARE -> 0.05F;
            case EPIC -> 0.08F;
            default -> 0.15F;
        };

        List<EquipmentSlot> free = new ArrayList<>();
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // Only empty slots that the set has a piece for are used, so gear the mob already
            // wears is never replaced.
            if (mob.getItemBySlot(slot).isEmpty() && ModItems.armor(set, slot) != null) free.add(slot);
        }
        // Pieces are capped by free slots. An EPIC mob with one free slot gets one piece.
        for (int i = 0; i < pieces && !free.isEmpty(); i++) {
            // Removing the slot means no slot is picked twice.
            EquipmentSlot slot = free.remove(rnd.nextInt(free.size()));
            mob.setItemSlot(slot, new ItemStack(ModItems.armor(set, slot)));
            mob.setDropChance(slot, chance);
        }

        // zombies of epic rarity or above may also get a melee weapon (always at legendary)
        if (mob instanceof Zombie && rarity.ordinal() >= MobRarity.EPIC.ordinal()
                && (rarity == MobRarity.LEGENDARY || rnd.nextBoolean())) {
            List<WeaponDef> weapons = new ArrayList<>();
            for (WeaponDef w : WeaponDef.values()) {
                if (w.level <= level + 5 && w.melee() && !w.bossDrop() && !w.craftOnly()
                        && !w.legendary() && !w.guildOnly()) weapons.add(w);
            }
            if (!weapons.isEmpty()) {
                WeaponDef w = weapons.get(rnd.nextInt(weapons.size()));
                // Unlike armor, the main hand is overwritten whatever it already holds. Only
                // zombies reach this point.
                mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.weapon(w)));
                mob.setDropChance(EquipmentSlot.MAINHAND, chance);
            }
        }
    }
}
