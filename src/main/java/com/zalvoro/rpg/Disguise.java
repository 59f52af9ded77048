package com.zalvoro.rpg;

import com.zalvoro.item.MaskOfEnvyItem;
import com.zalvoro.item.RubyMaskItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.registry.ModAttachments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Whether a player is disguised, by armour or by a mask hiding their nature. */
public final class Disguise {

    private Disguise() {}

    /** Whether the entity wears disguising armour. */
    public static boolean wearing(LivingEntity e) {
        if (e == null) return false;
        // A full Faceless Plate set is required, whereas one Black Scripture helm is enough.
        if (RpgArmorItem.fullSet(e) == ArmorSet.FACELESS_PLATE) return true;
        // The Black Scripture helm alone disguises.
        return e.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof RpgArmorItem a
                && a.getSet() == ArmorSet.BLACK_SCRIPTURE_PLATE;
    }

    /** Whether the player is disguised now: by armour or by a hidden nature. */
    public static boolean hides(Player p) {
        // Bat form is never disguised.
        return (wearing(p) || natureHidden(p)) && RacialEvents.form(p) != RacialForm.BAT;
    }

    /** Whether a Ruby Mask or Mask of Envy hides the wearer's race. */
    public static boolean natureHidden(Player p) {
        // Either mask works on its own; without one the race is never hidden.
        if (!RubyMaskItem.worn(p) && !MaskOfEnvyItem.worn(p)) return false;
        // Only a race weak to holy is hidden.
        Race race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        // A player with no passive race, or one not weak to holy, gains nothing from wearing the
        // mask.
        return race != null && race.weakToHoly();
    }
}
