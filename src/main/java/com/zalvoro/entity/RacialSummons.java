/*
 * Spawns owned racial minions either in a short arc before a player, limited by how many of that
 * type the player already has nearby, or in a full ring around an anchor entity, and marks each
 * spawn with particles, a spell circle and sound. It also keeps a weakly held set of wolves whose
 * persistent data carries an expiry game time. Wolves that join after that time are refused, and a
 * sweep once per second discards the rest as they expire.
 */
package com.zalvoro.entity;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Racial minion summons and the expiry of timed wolf summons. */
public final class RacialSummons {
    private RacialSummons() {}

    private static int level(ServerPlayer p) {
        return p.getData(ModAttachments.PLAYER_DATA).getLevel();
    }

    /** Counts this player's summons of exactly this type within 64 blocks. */
    private static <T extends Entity> int count(ServerPlayer p, Class<T> cls, EntityType<?> type) {
        // Matching is by exact entity type plus the IOwnedMinion owner UUID, so summons farther
        // than the box away do not count toward the cap.
        return p.level().getEntitiesOfClass(cls, p.getBoundingBox().inflate(64.0),
                e -> e.getType() == type
                        && e instanceof IOwnedMinion m
                        && p.getUUID().equals(m.getOwnerUUID())).size();
    }

    private static Vec3 spot(ServerPlayer p, int i, int n) {
        // Yaw plus 90° points the way the player faces; with n = 3 the slots i = 0, 1, 2 get
        // offsets of -0.7, 0 and +0.7 radians at radius 2.2, centred on that heading.
        double a = Math.toRadians(p.getYRot() + 90) + (n <= 1 ? 0 : ((i - (n - 1) / 2.0) * 0.7));
        return new Vec3(p.getX() + Math.cos(a) * 2.2, p.getY(), p.getZ() + Math.sin(a) * 2.2);
    }

    /** Generic racial summon in an arc beside the player, capped at {@code max} live summons of the type. */
    public static boolean summon(ServerPlayer p, EntityType<RacialMinionEntity> type,
                                 int amount, int max, int duration, Spell.School school) {
        // For example, max 3 with 2 alive and amount 2 gives 1; if the live count already meets or
        // exceeds max, the result is zero or negative and the cast is refused.
        int toSpawn = Math.min(amount, max - count(p, RacialMinionEntity.class, type));
        if (toSpawn <= 0) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        ServerLevel level = p.serverLevel();
        for (int i = 0; i < toSpawn; i++) {
            RacialMinionEntity m = type.create(level);
            // A failed create leaves its arc slot empty, and the method still returns true.
            if (m == null) continue;
            // Spacing uses toSpawn, not amount, so the arc is centred on the minions actually
            // placed.
            Vec3 at = spot(p, i, toSpawn);
            m.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0);
            // Setup and empowering happen before addFreshEntity, so the minion enters the world
            // already configured.
            m.setupSummon(p, level(p), duration, i);
            ClassSummons.empower(p, m, m.kind() == RacialMinionEntity.Kind.MINOR_VAMPIRE, false);
            level.addFreshEntity(m);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, p.getY() + 0.5, at.z, 12, 0.3, 0.6, 0.3, 0.02);
            SpellFx.circle(level, new Vec3(at.x, p.getY(), at.z), school,
                    1.0f + m.kind().renderScale * 0.5f, 30);
        }
        // Played once per cast at the player, not once per minion.
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    /**
     * Summons {@code amount} minions in a ring around an anchor entity, owned by
     * {@code p}; returns how many were spawned.
     */
    public static int host(ServerPlayer p, LivingEntity anchor,
                           EntityType<RacialMinionEntity> type,
                           int amount, int duration, Spell.School school) {
        ServerLevel level = (ServerLevel) anchor.level();
        int n = 0;
        for (int i = 0; i < amount; i++) {
            RacialMinionEntity m = type.create(level);
            if (m == null) continue;
            // Slots are 2π/amount apart starting at the anchor's facing, so amount 4 puts minions
            // 90° apart at radius 3.5; amount 0 never enters the loop.
            double a = Math.toRadians(anchor.getYRot() + 90) + i * (Math.PI * 2 / amount);
            Vec3 at = new Vec3(anchor.getX() + Math.cos(a) * 3.5, anchor.getY(),
                    anchor.getZ() + Math.sin(a) * 3.5);
            m.moveTo(at.x, anchor.getY(), at.z, anchor.getYRot(), 0);
            // Unlike summon, no live-count cap applies here and the minion gets twice the player's
            // level.
            m.setupSummon(p, level(p) * 2, duration, i);
            ClassSummons.empower(p, m, false, false);
            level.addFreshEntity(m);
            n++;
            level.sendParticles(ParticleTypes.FLAME, at.x, anchor.getY() + 0.8, at.z, 20, 0.4, 0.8, 0.4, 0.03);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, anchor.getY() + 0.5, at.z, 10, 0.3, 0.6, 0.3, 0.02);
            SpellFx.circle(level, new Vec3(at.x, anchor.getY(), at.z), school,
                    1.0f + m.kind().renderScale * 0.5f, 30);
        }
        // The large finale plays only when at least one minion actually spawned.
        if (n > 0) {
            SpellFx.circle(level, anchor.position(), school, 5.0f, 90);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, anchor.getX(), anchor.getY() + 1.0, anchor.getZ(),
                    80, 3.0, 1.0, 3.0, 0.02);
            level.playSound(null, anchor.getX(), anchor.getY(), anchor.getZ(),
                    SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 1.0f, 0.6f);
            level.playSound(null, anchor.getX(), anchor.getY(), anchor.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.8f, 0.7f);
        }
        return n;
    }

    // ---- timed wolf summons ----

    private static final String EXPIRES = "ogr_summon_until";
    /** Live timed wolves, tracked for the expiry sweep. */
    private static final Set<Wolf> WOLVES = Collections.newSetFromMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only the server tracks or expires wolves.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof Wolf w)) return;
        CompoundTag d = w.getPersistentData();
        if (!d.contains(EXPIRES)) return;
        // Cancelling the join stops a wolf saved before its time ran out from reloading after that
        // time has passed.
        if (d.getLong(EXPIRES) <= event.getLevel().getGameTime()) {
            event.setCanceled(true); // already expired — don't let it rejoin
        } else {
            WOLVES.add(w);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Sweeps once every 20 server ticks and skips all work while nothing is tracked.
        if (WOLVES.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;
        // Iterates over a copy because entries are removed inside the loop; the weak set also
        // drops wolves that are no longer referenced.
        for (Wolf w : WOLVES.toArray(new Wolf[0])) {
            // Dead or removed wolves only leave the set here; they are not discarded again.
            if (!w.isAlive() || w.isRemoved()) { WOLVES.remove(w); continue; }
            if (w.getPersistentData().getLong(EXPIRES) <= w.level().getGameTime()) {
                if (w.level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.POOF, w.getX(), w.getY() + 0.5, w.getZ(),
                            10, 0.3, 0.3, 0.3, 0.02);
                }
                // Particles are sent first, while the wolf's position and level are still valid.
                w.discard();
                WOLVES.remove(w);
            }
        }
    }
}
