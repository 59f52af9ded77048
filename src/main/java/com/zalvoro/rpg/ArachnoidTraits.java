/*
 * Server-side event handlers and static state for the Arachnoid race. Brood peace cancels
 * targeting and damage between Arachnoids and wild, unowned brood spiders. It also stops unowned
 * spiders from targeting an Arachnoid unless that Arachnoid hurt them last. Breath uses are
 * counted per in-game day in the player's persistent data. Infest stores an owner and a power on
 * the victim, and burst turns these into a swarm when the larvae effect expires or the host dies.
 * Swarms and temporary webs live in static lists, covering all dimensions, that the server tick
 * advances; both lists are cleared on server stop and are not saved.
 */
package com.zalvoro.rpg;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.entity.BroodSpiderEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Runtime for the Arachnoid race: peace with wild spiders and broods, the
 * daily breath pool, fly larvae swarms and temporary webs.
 */
public final class ArachnoidTraits {

    /** Flat dodge chance. */
    public static final double DODGE = 0.06;
    /** Breath uses per in-game day. */
    public static final int BREATHS_PER_DAY = 3;

    /**
     * Both keys live inside the "PlayerPersisted" compound of the player's persistent data.
     */
    private static final String BREATH_DAY = "ogr_breath_day";
    private static final String BREATH_USES = "ogr_breath_uses";

    private ArachnoidTraits() {}

    public static boolean isArachnoid(@Nullable LivingEntity e) {
        return e != null && CreatureRace.of(e) == Race.ARACHNOID;
    }

    /** True while a player is in the mask form. */
    public static boolean masked(LivingEntity e) {
        return e instanceof Player p && RacialEvents.form(p) == RacialForm.MASK;
    }

    /* ── Brood peace ───────────────────────────────────────────────────────── */

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Only server-side mobs are affected.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target == null) return;
        // The check runs both ways, so neither a wild brood nor an Arachnoid mob gets the other
        // set as its target.
        if (broodPeace(mob, target)) { event.setCanceled(true); return; }
        // Unowned spiders ignore an Arachnoid unless it was the last to hurt them.
        if (isArachnoid(target) && mob.getLastHurtByMob() != target && spider(mob))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        // Only non-player living attackers are blocked; a player can still hurt a wild brood or an
        // Arachnoid.
        if (event.getSource().getEntity() instanceof LivingEntity attacker
                && !(attacker instanceof Player) && broodPeace(attacker, victim))
            event.setCanceled(true);
    }

    private static boolean broodPeace(LivingEntity a, LivingEntity b) {
        return wildBrood(a) && isArachnoid(b) || isArachnoid(a) && wildBrood(b);
    }

    private static boolean wildBrood(LivingEntity e) {
        return e instanceof BroodSpiderEntity brood
                && brood.isWild() && ClassSummons.ownerOf(brood) == null;
    }

    private static boolean spider(Mob mob) {
        // A spider with a summoner owner fails this check, so targeting an Arachnoid is not
        // cancelled for it.
        if (ClassSummons.ownerOf(mob) != null) return false;
        return mob instanceof Spider || mob instanceof BroodSpiderEntity brood
                && brood.isWild();
    }

    /* ── Breath pool ───────────────────────────────────────────────────────── */

    /** Spends (or just checks, with {@code spend=false}) one daily use. */
    public static boolean breathLeft(Player p, boolean spend) {
        CompoundTag root = p.getPersistentData();
        CompoundTag kept = root.getCompound("PlayerPersisted");
        // Day index from day time, for example 50000 / 24000 = day 2. When the stored day differs,
        // the count restarts at 0.
        long day = p.level().getDayTime() / 24000L;
        int used = kept.getLong(BREATH_DAY) == day ? kept.getInt(BREATH_USES) : 0;
        // With three uses already spent this returns false, even when only checking.
        if (used >= BREATHS_PER_DAY) return false;
        if (spend) {
            kept.putLong(BREATH_DAY, day);
            kept.putInt(BREATH_USES, used + 1);
            // The compound is put back explicitly, so a newly created one is stored too.
            root.put("PlayerPersisted", kept);
        }
        return true;
    }

    public static int breathsLeft(Player p) {
        CompoundTag kept = p.getPersistentData().getCompound("PlayerPersisted");
        long day = p.level().getDayTime() / 24000L;
        int used = kept.getLong(BREATH_DAY) == day ? kept.getInt(BREATH_USES) : 0;
        // Same day logic, read-only; for example, one use today leaves two.
        return Math.max(0, BREATHS_PER_DAY - used);
    }

    /* ── Fly larvae ────────────────────────────────────────────────────────── */

    private static final String LARVAE_OWNER = "ogr_larvae_owner";
    private static final String LARVAE_POWER = "ogr_larvae_power";
    private static final DustParticleOptions FLIES =
            new DustParticleOptions(new Vector3f(0.12F, 0.14F, 0.08F), 0.8F);

    /**
     * Infest {@code victim} with fly larvae; {@link #burst} releases the
     * swarm when the effect expires or the host dies. {@code power} scales
     * the swarm's damage.
     */
    public static void infest(LivingEntity owner, LivingEntity victim, int ticks, int amplifier,
                              float power) {
        // The effect source and the stored owner are the resolved actor, which may differ from
        // owner.
        LivingEntity actor = GreatTombMagic.actor(owner);
        victim.addEffect(new MobEffectInstance(ModEffects.FLY_LARVAE, ticks, amplifier), actor);
        CompoundTag d = victim.getPersistentData();
        // Infesting again overwrites the previous owner and power.
        d.putUUID(LARVAE_OWNER, actor.getUUID());
        d.putFloat(LARVAE_POWER, power);
    }

    /** Burst the host's larvae into a swarm that lasts 10 s. No-op on the
     *  client and for hosts without a stored owner. */
    public static void burst(LivingEntity host) {
        if (!(host.level() instanceof ServerLevel level)) return;
        CompoundTag d = host.getPersistentData();
        // The keys are removed before the swarm is made, so expiry and death together burst only
        // once.
        if (!d.hasUUID(LARVAE_OWNER)) return;
        UUID owner = d.getUUID(LARVAE_OWNER);
        // Sting damage is SWARM_STING times power, for example 2 × 1.5 = 3 per sting; a missing
        // power counts as 1.
        float power = d.contains(LARVAE_POWER) ? d.getFloat(LARVAE_POWER) : 1F;
        d.remove(LARVAE_OWNER);
        d.remove(LARVAE_POWER);
        Vec3 at = host.getBoundingBox().getCenter();
        SWARMS.add(new Swarm(owner, level.dimension(), at, level.getGameTime() + SWARM_TICKS, SWARM_STING * power));
        level.sendParticles(FLIES, at.x, at.y, at.z, 40, 0.4, 0.6, 0.4, 0.0);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                at.x, at.y, at.z, 4, 0.3, 0.3, 0.3, 0.1);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SILVERFISH_HURT, SoundSource.HOSTILE, 1F, 0.6F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEEHIVE_WORK, SoundSource.HOSTILE, 1F, 1.4F);
    }

    /** The larvae effect ran out. */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() != null && ModEffects.FLY_LARVAE.equals(event.getEffectInstance().getEffect()))
            burst(event.getEntity());
    }

    /** The host died while infested. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // Death only bursts while the effect is still active.
        if (!e.level().isClientSide && e.hasEffect(ModEffects.FLY_LARVAE)) burst(e);
    }

    /** Live swarms: each moves toward the nearest foe in range and stings around it. */
    public static final int SWARM_TICKS = 200; // 10 s
    public static final double SWARM_HUNT = 10.0;
    /** Base sting damage, multiplied by the larvae's power. */
    public static final float SWARM_STING = 2.0F;
    /**
     * The swarm's position is mutable and moves toward its prey on each swarm step.
     */
    private static final class Swarm {
        final UUID owner; final ResourceKey<Level> level; Vec3 pos;
        final long until; final float damage;
        Swarm(UUID owner, ResourceKey<Level> level, Vec3 pos, long until, float damage) {
            this.owner = owner; this.level = level; this.pos = pos; this.until = until; this.damage = damage;
        }
    }
    private static final List<Swarm> SWARMS = new ArrayList<>();

    private static void tickSwarms(MinecraftServer server, int tick) {
        // Swarms released by a sting during this update go into the emptied list and are kept.
        List<Swarm> current = new ArrayList<>(SWARMS);
        SWARMS.clear();
        current.removeIf(s -> {
            ServerLevel level = server.getLevel(s.level);
            var found = level == null ? null : level.getEntity(s.owner);
            // A swarm ends when its level is gone or its owner is missing from that level or not
            // alive, and also when its time runs out.
            if (level == null || !(found instanceof LivingEntity owner) || !owner.isAlive()
                    || level.getGameTime() >= s.until) return true;
            // Hunt the nearest foe within range.
            LivingEntity prey = null;
            // Starting at the range squared means only foes strictly inside SWARM_HUNT can be
            // chosen.
            double best = SWARM_HUNT * SWARM_HUNT;
            for (LivingEntity e : SpellHelper.foesAround(owner, s.pos, SWARM_HUNT)) {
                double d = e.getBoundingBox().getCenter().distanceToSqr(s.pos);
                // Prey must be a hostile Enemy, a mob that has a target, or a player.
                if (d < best && (e instanceof Enemy
                        || e instanceof Mob m && m.getTarget() != null || e instanceof Player)) {
                    best = d; prey = e;
                }
            }
            if (prey != null) {
                Vec3 to = prey.getBoundingBox().getCenter().subtract(s.pos);
                double len = to.length();
                // Each step moves at most 1.3 blocks toward the prey, for example scale 0.325 at
                // distance 4. At distance 0.8 the scale caps at 1 and the swarm lands on the
                // center. Within 0.1 it stays put.
                if (len > 0.1) s.pos = s.pos.add(to.scale(Math.min(1.0, 1.3 / len)));
            }
            level.sendParticles(FLIES, s.pos.x, s.pos.y, s.pos.z, 22, 0.6, 0.45, 0.6, 0.0);
            // Swarm steps run only on ticks divisible by 5, so this fires on every other step.
            if (tick % 10 == 0) { // sting every 0.5 s
                // Every enemy within two blocks of the swarm is stung, not only the chosen prey.
                for (LivingEntity e : SpellHelper.enemiesAround(owner, s.pos, 2.0))
                    SpellHelper.magicDamage(owner, null, e, s.damage, false);
                level.playSound(null, s.pos.x, s.pos.y, s.pos.z, SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.HOSTILE, 0.5F, 1.6F);
            }
            return false;
        });
        SWARMS.addAll(0, current);
    }

    /** A temporary cobweb: placed only into air, removed again when it expires. */
    public static boolean web(ServerLevel level, BlockPos pos, int ticks) {
        // Any non-air block, water included, refuses the web, and the caller sees false.
        if (!level.getBlockState(pos).isAir()) return false;
        level.setBlock(pos, Blocks.COBWEB.defaultBlockState(), 3);
        // An immutable copy is stored, so later changes to the caller's position object do not
        // move the entry.
        WEBS.add(new Web(level.dimension(), pos.immutable(), level.getGameTime() + ticks));
        return true;
    }

    private record Web(ResourceKey<Level> level,
            BlockPos pos, long until) {}
    private static final List<Web> WEBS = new ArrayList<>();

    private static void tickWebs(MinecraftServer server) {
        WEBS.removeIf(w -> {
            var level = server.getLevel(w.level());
            if (level == null) return true; // dimension gone — nothing to remove
            if (level.getGameTime() < w.until()) return false;
            // The web is removed only if its chunk is loaded and the block is still a cobweb.
            // Either way the entry is dropped.
            if (level.isLoaded(w.pos()) && level.getBlockState(w.pos())
                    .is(Blocks.COBWEB))
                level.setBlock(w.pos(), Blocks.AIR.defaultBlockState(), 3);
            return true;
        });
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (SWARMS.isEmpty() && WEBS.isEmpty()) return;
        int tick = event.getServer().getTickCount();
        // Swarms step every 5 ticks and webs are checked every 10, so a web can outlast its end
        // time by up to 9 ticks.
        if (tick % 5 == 0 && !SWARMS.isEmpty()) tickSwarms(event.getServer(), tick);
        if (tick % 10 == 0 && !WEBS.isEmpty()) tickWebs(event.getServer());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Cobwebs are real blocks — remove them before clearing the list.
        for (Web w : WEBS) {
            // Unlike the tick, this ignores expiry and removes every still-present loaded web.
            ServerLevel level = event.getServer().getLevel(w.level());
            if (level != null && level.isLoaded(w.pos())
                    && level.getBlockState(w.pos()).is(Blocks.COBWEB))
                level.setBlock(w.pos(), Blocks.AIR.defaultBlockState(), 3);
        }
        WEBS.clear();
        SWARMS.clear();
    }
}
