package com.zalvoro.entity;

import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.registry.ModItems;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Rusty undead gear — swords, greatswords, spears, old bows, rusty shields and old armor — rolled at random or picked per summon
 *  variant, applied to any Mob. */
public final class UndeadGear {

    /**
     * Static helpers only; never instantiated.
     */
    private UndeadGear() {}

    // Drop chances used when gear is allowed to drop
    public static final float WEAPON_DROP = 0.35f;
    public static final float SHIELD_DROP = 0.25f;
    public static final float ARMOR_DROP = 0.25f;

    public enum Weapon { SWORD, GREATSWORD, SPEAR, BOW }

    private static Item weaponItem(Weapon weapon) {
        return switch (weapon) {
            case SWORD -> ModItems.RUSTY_SWORD.get();
            case GREATSWORD -> ModItems.RUSTY_GREATSWORD.get();
            case SPEAR -> ModItems.RUSTY_SPEAR.get();
            case BOW -> ModItems.OLD_BOW.get();
        };
    }

    /** Rolls a loadout and applies it with drops enabled. A bow can only be rolled when {@code bow} is set. */
    public static void equipRandom(Mob mob, RandomSource rnd, boolean bow) {
        // Without a bow the roll covers 0–7; with a bow 8–9 are added. That gives sword 4/10,
        // greatsword 2/10, spear 2/10 and bow 2/10, or 4/8, 2/8 and 2/8 when no bow is allowed.
        int roll = rnd.nextInt(bow ? 10 : 8);
        Weapon weapon = roll < 4 ? Weapon.SWORD
                : roll < 6 ? Weapon.GREATSWORD
                : roll < 8 ? Weapon.SPEAR
                : Weapon.BOW;
        // A shield is offered only with the one-handed sword or spear, each at half chance.
        boolean shield = (weapon == Weapon.SWORD || weapon == Weapon.SPEAR) && rnd.nextBoolean();

        // Armor odds out of 20: none 4, leather 7, chainmail 6, plate 3.
        int armorRoll = rnd.nextInt(20);
        OldArmorKind armor = armorRoll < 4 ? null
                : armorRoll < 11 ? OldArmorKind.LEATHER
                : armorRoll < 17 ? OldArmorKind.CHAINMAIL
                : OldArmorKind.PLATE;

        equip(mob, weapon, shield, armor, 0.7f, rnd, true);
    }

    /** Fixed loadout per summon variant: full armor set, no drops. */
    public static void equipSummon(Mob mob, int variant) {
        switch (variant) {
            // A piece chance of 1 means nextFloat, which is always below 1, never skips a piece,
            // so summons wear the full set.
            case 0 -> equip(mob, Weapon.SWORD, false, OldArmorKind.LEATHER, 1f, mob.getRandom(), false);
            case 1 -> equip(mob, Weapon.SWORD, true, OldArmorKind.CHAINMAIL, 1f, mob.getRandom(), false);
            // Any variant of 2 or above, including negative values, falls back to the plate and
            // spear loadout.
            default -> equip(mob, Weapon.SPEAR, true, OldArmorKind.PLATE, 1f, mob.getRandom(), false);
        }
    }

    /**
     * Clears every equipment slot and applies the given loadout. Each armor piece is worn with {@code pieceChance}; drop chances are set
     * only when {@code drops} is true, otherwise nothing drops.
     */
    public static void equip(Mob mob, Weapon weapon, boolean shield, OldArmorKind armor, float pieceChance,
                             RandomSource rnd, boolean drops) {
        // Wiping every slot first keeps gear from an earlier loadout from surviving or dropping.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            mob.setItemSlot(slot, ItemStack.EMPTY);
            mob.setDropChance(slot, 0.0f);
        }
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weaponItem(weapon)));
        mob.setDropChance(EquipmentSlot.MAINHAND, drops ? WEAPON_DROP : 0.0f);
        if (shield) {
            mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.shield(ShieldDef.RUSTY)));
            mob.setDropChance(EquipmentSlot.OFFHAND, drops ? SHIELD_DROP : 0.0f);
        }
        if (armor != null) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                if (rnd.nextFloat() >= pieceChance) continue; // each piece may be missing
                mob.setItemSlot(slot, new ItemStack(ModItems.oldArmor(armor, slot)));
                mob.setDropChance(slot, drops ? ARMOR_DROP : 0.0f);
            }
        }
    }
}
