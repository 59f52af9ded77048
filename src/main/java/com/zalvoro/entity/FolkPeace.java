package com.zalvoro.entity;

import com.zalvoro.compat.VillageCompat;
import com.zalvoro.human.VillageChiefEntity;
import com.zalvoro.magic.MindControl;
import com.zalvoro.merchant.MerchantEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Kin will not harm kin: damage from one free-willed mob to another of the
 * same folk is cancelled. Allies count as the same folk, as do all village
 * folk (villagers, iron golems, guards, the chief and merchants). A
 * mind-controlled mob is not free and is not held back.
 */
public final class FolkPeace {

    private FolkPeace() {
    }

    /** The free folk: wild (not owned by anyone) and not mind-controlled. */
    private static boolean free(Mob mob) {
        // Both conditions are required; an owned or mind-controlled mob may strike or be struck by
        // its kin.
        return KinDefense.wild(mob) && MindControl.mode(mob) == null;
    }

    /** Cancels a blow from a free mob on a free mob of its own folk. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Runs only server side, and only for mob victims; players are never shielded here.
        if (!(event.getEntity() instanceof Mob victim)
                || victim.level().isClientSide) {
            return;
        }
        // Only a mob attacker counts.
        if (!(event.getSource().getEntity() instanceof Mob aggressor)
                || aggressor == victim) {
            return;
        }
        // Checked before sameFolk so controlled or owned mobs bypass the kinship test entirely.
        if (!free(aggressor) || !free(victim)) {
            return;
        }
        if (sameFolk(aggressor, victim)) {
            event.setCanceled(true);
        }
    }

    /** Allied either way, or both village folk. */
    public static boolean sameFolk(LivingEntity a, LivingEntity b) {
        // Both directions are checked because isAlliedTo overrides need not be symmetric.
        return a.isAlliedTo(b) || b.isAlliedTo(a)
                || (villageFolk(a) && villageFolk(b));
    }

    /** The folk who keep the settlements. */
    private static boolean villageFolk(LivingEntity entity) {
        // Any two of these count as kin, e.g. a golem striking a merchant is cancelled.
        return entity instanceof AbstractVillager
                || entity instanceof IronGolem
                || VillageCompat.isGvGuard(entity)
                || entity instanceof VillageChiefEntity
                || entity instanceof MerchantEntity;
    }
}
