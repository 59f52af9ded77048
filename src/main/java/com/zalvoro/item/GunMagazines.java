package com.zalvoro.item;

import com.zalvoro.entity.BulletEntity;
import com.zalvoro.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Bullet magazine logic. A gun holds one magazine type at a time, recorded in
 * the stack's custom data ("Piercing"). Reloading takes the first magazine of
 * either type found in the inventory; all loaded rounds become that type.
 */
public final class GunMagazines {

    /** Share of the armor reduction that still applies against piercing rounds. */
    public static final float ARMOR_KEPT = 0.5f;

    private GunMagazines() {}

    /**
     * Loads a fresh magazine into the gun, consuming it from the inventory
     * (creative mode does not consume it). Takes the first normal or piercing
     * magazine in inventory order. In creative mode with no magazine present,
     * a normal magazine is loaded for free.
     *
     * @return whether a magazine was loaded
     */
    public static boolean load(Player player, ItemStack gun) {
        // Scans every inventory slot in container order, so the first matching magazine of either
        // type wins; the gun's previous type is always overwritten, never mixed.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack magazine = player.getInventory().getItem(i);
            boolean piercing = magazine.is(ModItems.PIERCING_MAGAZINE.get());
            if (piercing || magazine.is(ModItems.GUN_MAGAZINE.get())) {
                if (!player.getAbilities().instabuild) {
                    // Shrinking the live stack consumes one magazine in place; an emptied stack
                    // becomes empty and the slot no longer matches on later scans.
                    magazine.shrink(1);
                }
                setPiercing(gun, piercing);
                return true;
            }
        }
        // Reached only when no magazine was found; creative players still reload, always with
        // normal rounds.
        if (player.getAbilities().instabuild) {
            setPiercing(gun, false);
            return true;
        }
        return false;
    }

    /** Whether the gun's current load consists of piercing rounds. */
    public static boolean piercing(ItemStack gun) {
        // A gun without custom data, or without the key, reads as not piercing.
        return gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getBoolean(PIERCING);
    }

    private static final String PIERCING = "Piercing";

    private static void setPiercing(ItemStack gun, boolean piercing) {
        // Updates only the piercing flag and keeps any other keys already in the gun's custom
        // data.
        CustomData.update(DataComponents.CUSTOM_DATA, gun,
                tag -> tag.putBoolean(PIERCING, piercing));
    }

    /**
     * Piercing rounds ignore half of the target's armor: the armor reduction
     * is scaled by {@link #ARMOR_KEPT}; other reductions stay untouched.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Checks the direct entity, so only the bullet itself triggers this, not other damage
        // credited to the shooter.
        if (event.getSource().getDirectEntity() instanceof BulletEntity bullet
                && bullet.isPiercing()) {
            // With ARMOR_KEPT 0.5, an armor reduction of 6 damage becomes 3, so 3 more damage gets
            // through.
            event.getContainer().addModifier(
                    DamageContainer.Reduction.ARMOR,
                    (container, reduction) -> reduction * ARMOR_KEPT);
        }
    }
}
