package com.zalvoro.entity;

import com.zalvoro.magic.MindControl;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Shared defense routine for servants: retargets any hostile mob that is
 * attacking the master, their servants, or the servant itself. Pure target
 * selection — the entities themselves still decide <em>how</em> to fight.
 */
public final class ServantDefense {

    /** How far (blocks) a servant looks for someone threatening its master. */
    public static final double RANGE = 24.0;

    private ServantDefense() {}

    /**
     * Runs every 10 ticks for each living server-side mob that can deal
     * attack damage and has a master (see {@link #masterId}).
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // The remainder 5 staggers this pass away from other every-10-tick work; each mob runs it
        // on the ticks where tickCount % 10 == 5, about twice a second. Mobs without an attack
        // damage attribute cannot fight back, so they are skipped.
        if (!(event.getEntity() instanceof Mob mob)
                || mob.tickCount % 10 != 5
                || mob.level().isClientSide
                || !mob.isAlive()
                || mob.getAttribute(Attributes.ATTACK_DAMAGE) == null) return;
        UUID master = masterId(mob);
        if (master == null) return;

        // keep fighting if the current target is still a threat
        LivingEntity current = mob.getTarget();
        // An existing target is kept only while it still threatens this master, so a servant never
        // drops a live fight just to chase a slightly closer aggressor.
        if (current != null && current.isAlive() && aggressor(current, master, mob)) return;

        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The box grows by RANGE on every axis, so the search is a cube and not a sphere, and
        // distance only ranks the hits found inside it.
        for (Mob m : mob.level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(RANGE), m1 -> m1 != mob && m1.isAlive())) {
            if (!aggressor(m, master, mob)) continue;
            double d = mob.distanceToSqr(m);
            // Strict less-than keeps the first of equally near aggressors in the order the level
            // returned them.
            if (d < bestD) { bestD = d; best = m; }
        }
        if (best != null) mob.setTarget(best);
    }

    /**
     * True when {@code e} is a mob outside the master's side that is targeting
     * the servant, the master, or anything owned or controlled by the master.
     */
    private static boolean aggressor(LivingEntity e, UUID master, Mob servant) {
        if (!(e instanceof Mob m)) return false;
        LivingEntity aim = m.getTarget();
        if (aim == null || !aim.isAlive()) return false;
        // Anything serving the same master, or an ally, is never an aggressor, even if it happens
        // to be aiming at the servant.
        if (master.equals(masterId(m)) || AllyUtil.isAlly(servant, m)) return false;
        return aim == servant || master.equals(aim.getUUID()) || master.equals(masterId(aim))
                || master.equals(AllyUtil.controllerId(aim));
    }

    /** The UUID that owns/dominates an entity, or null if it's wild. */
    @Nullable
    public static UUID masterId(Entity e) {
        // Lookup order decides which owner wins when several apply: class summons, then minion
        // owner, then tameable owner, then the lich tag, and mind control last.
        UUID cs = ClassSummons.ownerOf(e);
        if (cs != null) return cs;
        if (e instanceof IOwnedMinion om && om.getOwnerUUID() != null) return om.getOwnerUUID();
        if (e instanceof OwnableEntity o && o.getOwnerUUID() != null) return o.getOwnerUUID();
        CompoundTag d = e.getPersistentData();
        if (d.hasUUID("ogr_lich_master")) return d.getUUID("ogr_lich_master");
        return MindControl.dominator(e);
    }
}
