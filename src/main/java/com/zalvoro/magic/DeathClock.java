/*
 * Runs a timed spell channel per player and then erases life around where it began. start records
 * a Channel keyed by the caster's UUID in the shared static CHANNELS map, spawns the floating
 * clock entity and applies the death clock effect. Every server tick, onServerTick checks each
 * channel: a broken one is dropped with its clock, and one whose end time has passed is removed
 * before unleash runs at the stored origin. unleash clears loose entities, hits living ones, then
 * rewrites natural blocks through withered. clear empties the map without touching clocks or
 * effects.
 */
package com.zalvoro.magic;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DeathClockEntity;
import com.zalvoro.guild.ClaimProtection;
import com.zalvoro.registry.ModEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A 12-second channel under a floating death clock, then an erasure of living things around the
 * cast point, plus a ring of dead ground.
 *
 * <p>Moving more than {@link #LEASH} blocks from the origin, dying, or changing dimension breaks
 * the channel and the spell never happens.
 *
 * <p>Natural living terrain withers (grass to coarse dirt, leaves/crops/plants to air), except
 * inside land claims that block the caster.
 */
public final class DeathClock {
    private DeathClock() {}

    public static final String SPELL_ID = "goal_of_all_life";
    public static final int CHANNEL_TICKS = 240;
    /**
     * At 20 ticks per second, 96,000 ticks is 80 minutes.
     */
    public static final int COOLDOWN_TICKS = 96_000;
    /**
     * Used two ways: as a squared-distance sphere for entities, and cast to an integer radius for
     * the block columns in unleash.
     */
    public static final double RADIUS = 30;
    /**
     * Compared squared, so the limit is 16 in squared blocks, measured from the start position
     * rather than from the clock.
     */
    public static final double LEASH = 4;

    public static final ResourceKey<DamageType> DAMAGE =
        ResourceKey.create(Registries.DAMAGE_TYPE, ZalvoRo.id(SPELL_ID));

    /**
     * end is an absolute game time (start at tick 1000 gives 1240), and clockId is an entity id
     * looked up again in the dimension on every tick.
     */
    private record Channel(UUID caster, ResourceKey<Level> dimension, Vec3 origin, long end, int clockId) {}
    /**
     * One entry per caster, so a player can hold at most one channel; it is read and changed from
     * start and the server tick handler.
     */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    public static boolean channeling(Player p) { return CHANNELS.containsKey(p.getUUID()); }

    /**
     * Starts the 12-second channel and raises the clock behind the caster.
     * Returns false (and casts nothing) if he is already channelling.
     */
    public static boolean start(ServerPlayer p) {
        if (channeling(p)) return false;
        ServerLevel level = p.serverLevel();
        // Flattens the look vector to the horizontal plane and puts the clock 1.6 blocks behind
        // the caster and 2.4 above his feet; onServerTick repeats the same placement.
        Vec3 back = p.getLookAngle().multiply(1, 0, 1).normalize().scale(-1.6);
        DeathClockEntity clock = DeathClockEntity.spawn(level,
            p.getX() + back.x, p.getY() + 2.4, p.getZ() + back.z,
            p.getYRot(), CHANNEL_TICKS);
        CHANNELS.put(p.getUUID(), new Channel(p.getUUID(), level.dimension(),
            p.position(), level.getGameTime() + CHANNEL_TICKS, clock.getId()));
        // Lasts 245 ticks, 5 more than the channel, so it is still active when completion removes
        // it.
        p.addEffect(new MobEffectInstance(ModEffects.DEATH_CLOCK,
            CHANNEL_TICKS + 5, 0, false, true, true));
        // A bell that carries; nearby players are warned.
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
            SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 2f, 0.5f);
        for (ServerPlayer o : level.players()) {
            // Squared distance against 54 * 54 = 2916, and only players in the caster's own level
            // are checked.
            if (o != p && o.distanceToSqr(p) <= 54 * 54)
                o.displayClientMessage(Component.translatable(
                    "message.zalvoro.death_clock_warning", p.getDisplayName())
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (CHANNELS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Iterates over a copy because both branches below remove entries from CHANNELS during the
        // loop.
        for (Channel c : new ArrayList<>(CHANNELS.values())) {
            ServerPlayer p = server.getPlayerList().getPlayer(c.caster());
            ServerLevel level = server.getLevel(c.dimension());
            // The clock may be null if it has been unloaded or removed; the channel carries on,
            // and the clock is then neither moved nor discarded.
            Entity clock = level == null ? null : level.getEntity(c.clockId());
            // Any one of these breaks the channel: the caster logged out, is dead, is in another
            // level, or stands more than 4 blocks from the origin.
            boolean broken = p == null || !p.isAlive() || level == null
                || p.level() != level || p.position().distanceToSqr(c.origin()) > LEASH * LEASH;
            if (broken) {
                CHANNELS.remove(c.caster());
                if (clock != null) clock.discard();
                if (p != null) {
                    p.removeEffect(ModEffects.DEATH_CLOCK);
                    p.displayClientMessage(Component.translatable("message.zalvoro.death_clock_broken")
                        .withStyle(ChatFormatting.RED), true);
                }
                continue;
            }
            long now = level.getGameTime();
            // Follow the caster: hover just behind him.
            if (clock != null) {
                Vec3 back = p.getLookAngle().multiply(1, 0, 1).normalize().scale(-1.6);
                clock.moveTo(p.getX() + back.x, p.getY() + 2.4, p.getZ() + back.z, p.getYRot(), 0);
            }
            // A slow heartbeat every second of the channel.
            long left = c.end() - now;
            // Beats when left is 220, 200, … 20, once per second; left 0 is excluded because that
            // tick completes the channel.
            if (left > 0 && left % 20 == 0) {
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.NOTE_BLOCK_BASEDRUM.value(), SoundSource.PLAYERS, 2f, 0.5f);
                level.sendParticles(ParticleTypes.SCULK_SOUL, p.getX(), p.getY() + 1, p.getZ(),
                    6, 0.6, 0.8, 0.6, 0.02);
            }
            // Uses <= rather than == so the spell still fires if the exact end tick is passed; the
            // entry is removed before unleash so it cannot fire twice.
            if (left <= 0) {
                CHANNELS.remove(c.caster());
                if (clock != null) clock.discard();
                p.removeEffect(ModEffects.DEATH_CLOCK);
                unleash(p, level, c.origin());
            }
        }
    }

    /** Clears loose entities, kills living things and withers natural terrain within the radius. */
    public static void unleash(LivingEntity caster, ServerLevel level, Vec3 center) {
        double r2 = RADIUS * RADIUS;
        // A 60-block cube around the centre; the predicates below cut it down to the sphere of
        // radius 30.
        AABB box = new AABB(center, center).inflate(RADIUS);

        // Dropped, thrown and placed entities inside the ring are simply removed.
        for (Entity e : level.getEntities((Entity) null, box, e ->
                e.position().distanceToSqr(center) <= r2)) {
            // Only these kinds are removed; living entities are handled below, and any other
            // entity type is left in place.
            if (e instanceof ItemEntity
                    || e instanceof ExperienceOrb
                    || e instanceof Projectile
                    || e instanceof VehicleEntity
                    || e instanceof HangingEntity) {
                e.discard();
            }
        }

        // Names the caster as the attacker; registryOrThrow and getHolderOrThrow throw if the
        // DAMAGE type is missing from the registry.
        DamageSource source = new DamageSource(level.registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE)
            .getHolderOrThrow(DAMAGE), caster);
        // Spares the caster, entities that are already dead, and players in creative or spectator
        // mode.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, box, e ->
            e != caster && e.isAlive() && e.position().distanceToSqr(center) <= r2
                && !(e instanceof Player pl && (pl.isCreative() || pl.isSpectator())));
        for (LivingEntity e : victims) {
            // Entities holding Delayed Resurrection are not force-killed after the hit.
            boolean resurrects = e.hasEffect(ModEffects.DELAYED_RESURRECTION);
            // Clears the recent-hit cooldown so this hit is not ignored as a repeat.
            e.invulnerableTime = 0;
            e.hurt(source, Float.MAX_VALUE);
            // A survivor that is not a player and lacked the effect is killed outright; players
            // who survive the hit are left alive.
            if (e.isAlive() && !resurrects && !(e instanceof Player)) e.kill();
        }

        // Dead ground: living natural terrain withers, except where a guild claim blocks the caster.
        BlockPos c = BlockPos.containing(center);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int r = (int) RADIUS;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                // Keeps a disc of columns with dx² + dz² ≤ 900: (21, 21) gives 882 and is kept,
                // while (22, 22) gives 968 and is skipped.
                if (dx * dx + dz * dz > r * r) continue;
                // Each column covers 21 layers, from 12 above the centre to 8 below, so the area
                // changed is a flat cylinder, not a sphere.
                for (int dy = 12; dy >= -8; dy--) {
                    m.set(c.getX() + dx, c.getY() + dy, c.getZ() + dz);
                    BlockState s = level.getBlockState(m);
                    if (s.isAir()) continue;
                    BlockState dead = withered(s);
                    if (dead == null) continue;
                    // The claim check is made per block and only when the caster is a
                    // ServerPlayer; any other caster withers every matching block.
                    if (caster instanceof ServerPlayer sp
                        && ClaimProtection.blockingGuild(sp, level, m) != null) continue;
                    // Flag 2 sends the change to clients without updating neighbouring blocks.
                    level.setBlock(m, dead, 2);
                }
            }

        // Four widening pulses of sculk.
        for (int i = 0; i < 4; i++) {
            // Radii of 7.5, 15, 22.5 and 30 blocks, with 60, 90, 120 and 150 particles.
            SpellHelper.particleRing(level, ParticleTypes.SCULK_SOUL, center,
                (float) (RADIUS * (i + 1) / 4.0), 60 + i * 30);
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y + 1, center.z, 1, 0, 0, 0, 0);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WITHER_DEATH,
            SoundSource.PLAYERS, 4f, 0.5f);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_BOOM,
            SoundSource.PLAYERS, 4f, 0.6f);
        if (caster instanceof ServerPlayer sp) {
            // victims.size() counts every entity that was hit, including players who survived.
            sp.displayClientMessage(Component.translatable(
                "message.zalvoro.death_clock_done", victims.size())
                .withStyle(ChatFormatting.DARK_PURPLE), false);
        }
    }

    /** The dead-ground replacement for living terrain, or null if the block is left alone. */
    private static BlockState withered(BlockState s) {
        // Living soils become coarse dirt, plants and crop blocks become air, and anything else
        // returns null so the caller skips it.
        if (s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.PODZOL) || s.is(Blocks.MYCELIUM)
            || s.is(Blocks.MOSS_BLOCK) || s.is(Blocks.FARMLAND)
            || s.is(Blocks.DIRT_PATH) || s.is(Blocks.ROOTED_DIRT)) return Blocks.COARSE_DIRT.defaultBlockState();
        if (s.is(BlockTags.LEAVES) || s.is(BlockTags.FLOWERS)
            || s.is(BlockTags.SAPLINGS) || s.is(BlockTags.CROPS)
            || (s.is(BlockTags.REPLACEABLE_BY_TREES) && s.getFluidState().isEmpty()) || s.is(Blocks.MOSS_CARPET)
            || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.SUGAR_CANE)
            || s.is(Blocks.CACTUS) || s.is(Blocks.BAMBOO)
            || s.is(Blocks.PUMPKIN) || s.is(Blocks.MELON)) return Blocks.AIR.defaultBlockState();
        return null;
    }

    /**
     * Only empties the map: clock entities and death clock effects that already exist are left as
     * they are.
     */
    public static void clear() { CHANNELS.clear(); }
}
