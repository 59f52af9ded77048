package com.zalvoro.monster;

import com.zalvoro.registry.ModEntities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gives each host mob (the hosts tag) one roll, when it first joins a level, to have a
 * doppelganger spawned beside it in its shape.
 *
 * <p>The spawn is deferred: the roll marks the mob and queues it, and on the next server tick
 * the doppelganger appears and takes the host's shape.
 */
public final class DoppelgangerSpawns {
    /** 3 % per host. */
    public static final float CHANCE = 0.03f;
    /**
     * Kept in the entity's persistent data, so the flag survives reloads of the host.
     */
    private static final String ROLLED = "ogr_doppel_rolled";

    private DoppelgangerSpawns() {}

    /**
     * Weak references so a host removed before the next tick can be collected instead of held
     * alive by the queue.
     */
    private static final List<WeakReference<LivingEntity>> PENDING = new ArrayList<>();

    /** Marks an entity as already rolled. */
    public static void markRolled(Entity e) { e.getPersistentData().putBoolean(ROLLED, true); }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof LivingEntity host)) return;
        if (host instanceof DoppelgangerEntity || !host.getType().is(DoppelgangerEntity.HOSTS)) return;

        // each mob gets exactly one chance — otherwise it would be rolled again on every reload.
        var data = host.getPersistentData();
        // Checked and set before the baby and chance checks, so babies and failed rolls are also
        // spent and never rolled again.
        if (data.getBoolean(ROLLED)) return;
        data.putBoolean(ROLLED, true);
        if (host.isBaby() || host.getRandom().nextFloat() >= CHANCE) return;

        // spawned on the next server tick.
        synchronized (PENDING) { PENDING.add(new WeakReference<>(host)); }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<WeakReference<LivingEntity>> due;
        // Swapped out under the lock, so hosts queued while this batch spawns wait for the next
        // tick instead of changing the list during iteration.
        synchronized (PENDING) {
            if (PENDING.isEmpty()) return;
            due = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (var ref : due) {
            var host = ref.get();
            // A host that died, unloaded or was collected since its roll gets no doppelganger.
            if (host == null || !host.isAlive() || host.isRemoved()) continue;
            if (!(host.level() instanceof ServerLevel level)) continue;
            var fraud = ModEntities.DOPPELGANGER.get().create(level);
            if (fraud == null) continue;
            // Placed within half a block of the host on each horizontal axis, facing a random way.
            fraud.moveTo(host.getX() + (host.getRandom().nextDouble() - 0.5), host.getY(),
                    host.getZ() + (host.getRandom().nextDouble() - 0.5),
                    host.getRandom().nextFloat() * 360f, 0f);
            fraud.finalizeSpawn(level, level.getCurrentDifficultyAt(host.blockPosition()),
                    MobSpawnType.STRUCTURE, null); // rolls its skin and own class
            fraud.setPersistenceRequired();
            // Disguised before it joins the level, so it never appears, even briefly, in its own
            // form.
            fraud.disguiseAs(host);
            level.addFreshEntity(fraud);
        }
    }
}
