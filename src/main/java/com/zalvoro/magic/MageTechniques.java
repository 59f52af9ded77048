package com.zalvoro.magic;

import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Scales incoming damage by the attacker's mage technique factor. Projectiles are stamped with
 * their owner's factor when they spawn, and that stamp is used when the shot hits.
 */
public final class MageTechniques {
    private MageTechniques() {}

    private static final String FACTOR = "ogr_mage_technique";   // stamped onto shots

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof Projectile shot)) return;
        float factor = SpellHelper.techniqueFactor(shot.getOwner());
        // A factor of exactly 1 is left unstamped, so such shots fall back to the owner's factor
        // at hit time.
        if (factor != 1f) shot.getPersistentData().putFloat(FACTOR, factor);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // A stamped shot uses its stored factor; otherwise the attacker's current one applies.
        float factor = event.getSource().getDirectEntity() instanceof Projectile shot
            && shot.getPersistentData().contains(FACTOR)
                ? shot.getPersistentData().getFloat(FACTOR)
                : SpellHelper.techniqueFactor(event.getSource().getEntity());
        if (factor != 1f) event.setAmount(event.getAmount() * factor);
    }
}
