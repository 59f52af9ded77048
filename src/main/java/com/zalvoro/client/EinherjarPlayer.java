/*
 * Builds a remote player whose skin customisation byte is overwritten right after the superclass
 * constructor.
 */
package com.zalvoro.client;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;

/** Client-side player with every skin customisation layer enabled. */
public final class EinherjarPlayer extends RemotePlayer {
    public EinherjarPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        // 0x7F sets the low seven bits of the customisation byte.
        getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0x7F);
    }
}
