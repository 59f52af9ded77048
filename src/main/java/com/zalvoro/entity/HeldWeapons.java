package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.gear.WeaponDef;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Weapons held by mobs for looks, with their stats cancelled out.
 *
 * <ul>
 *   <li>{@link #hold} puts the item in the slot and makes it undroppable.
 *   <li>{@link #neutralize} cancels the weapon's extra damage and every held
 *       stat through transient attribute modifiers.
 * </ul>
 */
public final class HeldWeapons {

  private HeldWeapons() {}

  /**
   * Put the item in the slot if it isn't there already; it is never dropped.
   */
  public static void hold(Mob mob, EquipmentSlot slot, Item item) {
    if (!mob.getItemBySlot(slot).is(item)) {
      mob.setItemSlot(slot, new ItemStack(item));
    }
    mob.setDropChance(slot, 0.0F);
  }

  /**
   * Cancels the weapon's damage above 1, inverts every held stat, and with
   * twin blades also lowers total attack damage.
   */
  public static void neutralize(Mob mob, WeaponDef def, boolean twinBlades) {
    // remove the weapon's damage above the base 1.
    add(mob, Attributes.ATTACK_DAMAGE, "damage",
        -(def.damage - 1.0), AttributeModifier.Operation.ADD_VALUE);
    // every held stat: exact algebraic inverse.
    int i = 0;
    for (WeaponDef.HeldStat stat : def.heldStats()) {
      // Keys are numbered by position, so re-running updates the same modifiers instead of
      // stacking them.
      add(mob, stat.attribute().get(), "stat" + (i++),
          opposite(stat.amount(), stat.op()), stat.op());
    }
    // twin blades: total attack damage reduced by 7/27.
    if (twinBlades) {
      // A 7/27 total cut, so the multiplier is 20/27 (27 becomes 20).
      add(mob, Attributes.ATTACK_DAMAGE, "twin_blades",
          -0.25925927234121127, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }
  }

  /** The exact algebraic inverse of a stat modifier. */
  public static double opposite(double amount, AttributeModifier.Operation op) {
    return op == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ? 1.0 / (1.0 + amount) - 1.0
        : -amount;
  }

  private static void add(Mob mob, Holder<Attribute> attribute, String key,
      double amount, AttributeModifier.Operation op) {
    AttributeInstance inst = mob.getAttribute(attribute);
    if (inst == null) {
      return; // no such stat on this mob: nothing to cancel.
    }
    // Fixed ids under held_weapon_balance make repeat calls replace the modifiers; transient ones
    // are not saved.
    inst.addOrUpdateTransientModifier(
        new AttributeModifier(ZalvoRo.id("held_weapon_balance." + key), amount, op));
  }
}
