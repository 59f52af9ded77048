package com.zalvoro.item.gear;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Client-only access for the gear package. Client classes are only touched
 * inside {@link ClientOnly}, which is reached only after the distribution has
 * been checked, so server-side code can call {@link #localPlayer} safely.
 */
public final class GearClientBridge {

    private GearClientBridge() {
    }

    /**
     * The client-side local player, or {@code null} on the dedicated server.
     */
    @Nullable
    public static Player localPlayer() {
        // Checks the distribution before touching ClientOnly, so that class, and Minecraft with
        // it, is never loaded on a dedicated server.
        if (!FMLEnvironment.dist.isClient()) return null;
        return ClientOnly.player();
    }

    /** Only ever called after {@link FMLEnvironment#dist} confirms a real client. */
    private static final class ClientOnly {

        /**
         * May still return null on a client when no world is loaded.
         */
        static Player player() {
            return Minecraft.getInstance().player;
        }
    }
}
