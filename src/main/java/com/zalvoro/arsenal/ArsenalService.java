/*
 * Opens a player's arsenal menu on the server: spectators and dead players are turned away, then
 * the player's attached Arsenal is handed to a new ArsenalMenu under a translated title, and a
 * chain-armour sound plays.
 */
package com.zalvoro.arsenal;

import com.zalvoro.registry.ModAttachments;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Opening the arsenal, server side.
 */
public final class ArsenalService {

    private ArsenalService() {}

    /** Opens {@code player}'s arsenal; spectators and dead players are ignored. */
    public static void open(ServerPlayer player) {
        if (player.isSpectator() || !player.isAlive()) return;
        Arsenal arsenal = player.getData(ModAttachments.ARSENAL);
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ArsenalMenu(id, inv, arsenal),
                Component.translatable("container.zalvoro.arsenal")));
        // A null player argument excludes no one from hearing the sound, so the player who opened
        // the menu hears it too.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.6F, 0.9F);
    }
}
