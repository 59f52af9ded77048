package com.zalvoro.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Skips rendering of invisible living entities that the local player cannot see
 * and that do not glow for it.
 */
public final class InvisibleRendering {

    private InvisibleRendering() {
    }

    /** Whether {@code entity} is skipped: invisible to the local player and not glowing. */
    public static boolean hidden(Entity entity) {
        // Non-living or visible entities are never skipped.
        if (!(entity instanceof LivingEntity) || !entity.isInvisible()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        // No player means nothing is hidden; glowing entities stay drawn so the glow outline has a
        // body.
        return mc.player != null
                && entity.isInvisibleTo(mc.player)
                && !mc.shouldEntityAppearGlowing(entity);
    }

    /** Cancels rendering of hidden living entities. */
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (hidden(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Cancels rendering of hidden players. */
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (hidden(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
