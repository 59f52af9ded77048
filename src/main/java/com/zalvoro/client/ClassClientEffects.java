/*
 * Narrows the field of view for the local player whose passive class is Ranger while they draw or
 * hold a bow or crossbow.
 */
package com.zalvoro.client;

import com.zalvoro.rpg.RpgClass;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/** Client-side FOV effects for the local Ranger. */
public final class ClassClientEffects {

    private ClassClientEffects() {}

    private static boolean rangedWeapon(ItemStack s) {
        return s.getItem() instanceof BowItem || s.getItem() instanceof CrossbowItem;
    }

    public static void onFov(ComputeFovModifierEvent event) {
        Player p = event.getPlayer();
        // Other players' FOV events, and any class other than Ranger, are left untouched.
        if (p != Minecraft.getInstance().player || ClientData.PLAYER.passiveClass() != RpgClass.RANGER) return;
        // Drawing is checked first, so crouching while drawing gets 0.7, not 0.4. For example, a
        // modifier of 1.0 becomes 0.7 while drawing, or 0.4 when only crouching with the weapon
        // held.
        if (p.isUsingItem() && rangedWeapon(p.getUseItem())) {
            // using a bow or crossbow narrows the view
            event.setNewFovModifier(event.getNewFovModifier() * 0.7F);
        } else if (p.isCrouching() && (rangedWeapon(p.getMainHandItem()) || rangedWeapon(p.getOffhandItem()))) {
            // crouching while holding one narrows it further
            event.setNewFovModifier(event.getNewFovModifier() * 0.4F);
        }
    }
}
