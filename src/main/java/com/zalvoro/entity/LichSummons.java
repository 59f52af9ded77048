package com.zalvoro.entity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gives lich summons a limited lifespan, and reaps any whose master isn't alive anymore.
 */
public final class LichSummons {
    private LichSummons() {}

    // Live summons, tracked so the reaper only checks these instead of every mob.
    // Weak, so unloaded mobs drop out on their own.
    private static final Set<Mob> SUMMONS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Expired summons are refused when loading. Live ones are tracked for the reaper.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Server side only.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob m)) return;
        if (!m.getTags().contains(LichEntity.SUMMON_TAG)) return;
        CompoundTag d = m.getPersistentData();
        // A summon with no UNTIL key also counts as expired and is canceled.
        if (d.contains(LichEntity.UNTIL) && d.getLong(LichEntity.UNTIL) > event.getLevel().getGameTime())
            SUMMONS.add(m);
        else event.setCanceled(true); // expired while unloaded: not loaded back
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Checks run once per 20 server ticks.
        if (SUMMONS.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;
        // The loop iterates over a copy because entries are removed from the set inside it.
        for (Mob m : SUMMONS.toArray(new Mob[0])) {
            if (!m.isAlive() || m.isRemoved() || !(m.level() instanceof ServerLevel level)) {
                SUMMONS.remove(m);
                continue;
            }
            CompoundTag d = m.getPersistentData();
            // getEntity finds the master only in this level. If the lich is in another dimension
            // or unloaded, the summon is reaped.
            Entity master = d.hasUUID(LichEntity.MASTER) ? level.getEntity(d.getUUID(LichEntity.MASTER)) : null;
            if (d.getLong(LichEntity.UNTIL) <= level.getGameTime()
                    || !(master instanceof LichEntity lich) || !lich.isAlive()) {
                level.sendParticles(
                        ParticleTypes.SOUL, m.getX(), m.getY() + 0.8, m.getZ(), 12, 0.3, 0.6, 0.3, 0.02);
                m.discard();
                SUMMONS.remove(m);
            }
        }
    }

    /** Clears all tracked summons. */
    public static void clear() {
        // Drops tracking only and discards nothing.
        SUMMONS.clear();
    }
}
