package com.zalvoro.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLEnvironment;

/** Client-only calls from common code without loading Minecraft client classes on the server. */
public final class BeastClientBridge {
    private BeastClientBridge() {}

    /** {@code true} while the local player presses jump. */
    public static boolean jumpHeld() {
        // The dist check runs first so that ClientOnly, and with it the Minecraft client classes,
        // are never loaded on a dedicated server.
        return FMLEnvironment.dist.isClient() && ClientOnly.jump();
    }

    /** Opens the command screen for a mount. */
    public static void openCommands(Entity mount) {
        if (FMLEnvironment.dist.isClient()) ClientOnly.open(mount);
    }

    /** Opens the NPC order screen for a {@link CustomNpcEntity}. */
    public static void openNpcOrders(Entity npc) {
        if (FMLEnvironment.dist.isClient()) ClientOnly.openNpc(npc);
    }

    /**
     * A separate nested class keeps client types out of the outer class's methods, so that it only
     * loads when a client-side branch calls it.
     */
    private static final class ClientOnly {
        static boolean jump() {
            net.minecraft.client.player.LocalPlayer p =
                    net.minecraft.client.Minecraft.getInstance().player;
            // Returns false while there is no local player, for example before a world is joined.
            return p != null && p.input.jumping;
        }

        static void open(Entity mount) {
            net.minecraft.client.Minecraft.getInstance()
                    .setScreen(new com.zalvoro.client.screen.MountCommandScreen(mount));
        }

        static void openNpc(Entity npc) {
            // Other entity types are ignored and no screen opens.
            if (npc instanceof CustomNpcEntity c) {
                net.minecraft.client.Minecraft.getInstance()
                        .setScreen(new com.zalvoro.client.screen.NpcOrderScreen(c));
            }
        }
    }
}
