/*
 * A server-side trigger state machine for the machine gun and the Shizu rifle. Clients report
 * trigger press and release through trigger(). A fresh press checks the gun, then fires a single
 * shot at once, arms a burst, or arms full-auto/rifle fire. onPlayerTick keeps firing while the
 * trigger is held or burst shots remain, gated by item cooldowns and the game time stored in
 * nextShot. Per-player state lives in TRIGGERS and is removed on logout.
 */
package com.zalvoro.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Tartott fire-jel → automatikus tüzelés a fegyverrel: a kliens jelzi a ravasz
 *  lenyomását/felengedését, a szerver állapotgépe intézi a tüzelést
 *  (single/burst/full + tűzgyorsaság). */
public final class GunFiring {

    private GunFiring() {}

    /**
     * down tracks the held state, burstLeft counts burst shots still to fire, and nextShot is the
     * earliest game time for the next tick-driven shot.
     */
    private static final class Trigger {
        boolean down;
        int burstLeft;
        long nextShot;
    }

    /**
     * One entry per player, created on the first trigger signal.
     */
    private static final Map<UUID, Trigger> TRIGGERS = new HashMap<>();

    public static boolean isGun(ItemStack stack) {
        return stack.getItem() instanceof MachineGunItem || stack.getItem() instanceof ShizuRifleItem;
    }

    /** Kliens-jel (ravasz lenyomva/felengedve). */
    public static void trigger(ServerPlayer player, boolean down) {
        Trigger t = TRIGGERS.computeIfAbsent(player.getUUID(), id -> new Trigger());
        // Only an up-to-down transition counts as a press, so repeated "down" signals do nothing.
        boolean press = down && !t.down;
        t.down = down;
        if (!press) return; // felengedés/held per-tick-et a ticker intézi

        ItemStack gun = player.getMainHandItem();
        if (!isGun(gun)) return;
        if (player.isSpectator() || !player.isAlive()) return;
        if (!ItemLevels.meetsRequirement(player, gun)) return;
        if (player.getCooldowns().isOnCooldown(gun.getItem())) return;

        long now = player.level().getGameTime();
        if (gun.getItem() instanceof MachineGunItem) {
            // An empty magazine plays the empty click and arms nothing.
            if (MachineGunItem.rounds(gun) <= 0) { MachineGunItem.emptyClick(player, gun); return; }
            switch (MachineGunItem.mode(gun)) {
                case SINGLE -> {
                    MachineGunItem.fire(player, gun);
                    player.getCooldowns().addCooldown(gun.getItem(), MachineGunItem.SINGLE_COOLDOWN);
                }
                case BURST -> { t.burstLeft = MachineGunItem.BURST_SHOTS; t.nextShot = now; }
                // Math.max keeps an already-scheduled later shot: with nextShot 105 and now 103,
                // it stays 105, so quick re-presses cannot raise the fire rate.
                case FULL -> t.nextShot = Math.max(t.nextShot, now);
            }
        } else {
            if (ShizuRifleItem.rounds(gun) <= 0) { ShizuRifleItem.emptyClick(player, gun); return; }
            t.nextShot = Math.max(t.nextShot, now);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Trigger t = TRIGGERS.get(player.getUUID());
        // Players with the trigger up and no burst left are skipped cheaply.
        if (t == null || (!t.down && t.burstLeft <= 0)) return;

        ItemStack gun = player.getMainHandItem();
        // Switching away from the gun, dying or spectating cancels both held fire and any burst.
        if (!isGun(gun) || !player.isAlive() || player.isSpectator()) {
            t.down = false;
            t.burstLeft = 0;
            return;
        }
        if (player.getCooldowns().isOnCooldown(gun.getItem())) return;
        long now = player.level().getGameTime();
        if (now < t.nextShot) return;

        if (gun.getItem() instanceof MachineGunItem) {
            boolean burst = t.burstLeft > 0;
            // Outside a burst, only FULL mode keeps firing from the tick loop; SINGLE fires only
            // from trigger().
            if (!burst && MachineGunItem.mode(gun) != MachineGunItem.Mode.FULL) return;
            // Running dry mid-fire plays the fail sound and resets the state, so the player must
            // press again.
            if (MachineGunItem.rounds(gun) <= 0) { dry(player); t.burstLeft = 0; t.down = false; return; }
            MachineGunItem.fire(player, gun);
            // Machine-gun shots in the tick loop are 2 ticks apart: a shot at tick 100 allows the
            // next at tick 102.
            t.nextShot = now + 2;
            if (burst && --t.burstLeft == 0) {
                // burst-ciklus után szimpla cooldown, hogy ne lehessen azonnal újra indítani
                player.getCooldowns().addCooldown(gun.getItem(), 8);
            }
        } else if (t.down) {
            if (ShizuRifleItem.rounds(gun) <= 0) { dry(player); t.down = false; return; }
            ShizuRifleItem.fire(player, gun);
            // The delay between rifle shots comes from ShizuRifleItem.interval for this stack.
            t.nextShot = now + ShizuRifleItem.interval(gun);
        }
    }

    private static void dry(ServerPlayer player) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's trigger state so no entry lingers after logout.
        TRIGGERS.remove(event.getEntity().getUUID());
    }
}
