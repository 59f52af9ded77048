package com.zalvoro.guild.quest;

import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.item.gear.MobGearEquipper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.MobLevelBounds;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Spawns, tracks and cleans up a board contract's targets.
 *
 * <p>Spawned mobs get an ZalvoRo level and rarity, and are marked with a tag and persistent data
 * so {@link #despawn} can clean up exactly a contract's mobs. They are made persistent so they never
 * despawn on their own.
 */
public final class GuildHunts {
    private GuildHunts() {}

    public static final String TAG = "zalvoro_guild_hunt";

    /** Targets a hunt never spawns. */
    private static final Set<String> NOT_SPAWNED = Set.of(
            "minecraft:wither", "minecraft:warden", "minecraft:ender_dragon", "minecraft:elder_guardian");
    /** Targets spawned in water instead of on land. */
    private static final Set<String> AQUATIC = Set.of("minecraft:guardian", "minecraft:drowned");

    /** Marked mobs per viewing player; team contracts track them for every participant. */
    private static final Map<UUID, List<UUID>> TARGETS = new HashMap<>();

    /** Spawns the contract's remaining targets (current wave only) near {@code player}; returns the announce line (also sent). */
    @Nullable
    public static Component spawn(ServerPlayer player, Guild g, GuildQuest q) {
        GuildQuestCatalog.Template t = q.template();
        if (t == null) return null;
        ServerLevel level = player.serverLevel();
        RandomSource rnd = level.random;
        BlockPos spot = null;
        int spawned = 0;
        boolean skipped = false;
        // One shared spot for every unique target of this spawn.
        BlockPos uniqueSpot = null;
        int[][] waves = GuildQuestCatalog.waves(t);
        // A wave index past the last wave reuses the last one; a null waves array means every
        // target spawns at once.
        int[] current = waves == null ? null : waves[Math.min(q.getWave(), waves.length - 1)];
        for (int i = 0; i < t.targets().size(); i++) {
            if (current != null && !inWave(current, i)) continue; // only this wave spawns
            GuildQuestCatalog.Target target = t.targets().get(i);
            String id = target.main();
            if (NOT_SPAWNED.contains(id)) { skipped = true; continue; }
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id)).orElse(null);
            if (type == null) continue;
            boolean aquatic = AQUATIC.contains(id);
            // Unique targets are placed far out on far contracts and close by otherwise.
            boolean unique = GuildQuestCatalog.unique(target);
            if (unique && uniqueSpot == null) {
                // Far contracts get a far spot and all others a near one, so the two flags are
                // never both true here.
                uniqueSpot = groundSpot(level, player, rnd, !GuildQuestCatalog.far(t), GuildQuestCatalog.far(t));
            }
            BlockPos here = unique ? uniqueSpot
                    : aquatic ? waterSpot(level, player, rnd) : groundSpot(level, player, rnd, false);
            // A failed unique or water spot falls back to an ordinary ground spot before the
            // target is given up.
            if (here == null) here = groundSpot(level, player, rnd, false);
            if (here == null) continue;
            // The first placed target's spot is what the announcement measures and where a rescue
            // captive goes.
            if (spot == null) spot = here;
            // Already-counted kills are subtracted, so respawning a contract only tops up what is
            // left; a zero or negative remainder spawns nothing.
            int remaining = q.goal(i) - (i < q.getProgress().length ? q.getProgress()[i] : 0);
            for (int n = 0; n < remaining; n++) {
                Entity e = type.create(level);
                // Non-mob entities cannot take a level or rarity, so they are dropped before ever
                // being added.
                if (!(e instanceof Mob mob)) { if (e != null) e.discard(); continue; }
                // Land mobs scatter up to three blocks either way around the spot; aquatic ones
                // stay at its centre.
                double x = here.getX() + 0.5 + (rnd.nextDouble() - 0.5) * 6;
                double z = here.getZ() + 0.5 + (rnd.nextDouble() - 0.5) * 6;
                BlockPos at = aquatic ? here : settle(level, BlockPos.containing(x, here.getY(), z), here);
                mob.moveTo(aquatic ? here.getX() + 0.5 : x, at.getY(), aquatic ? here.getZ() + 0.5 : z, rnd.nextFloat() * 360f, 0);
                // A godkin bounty takes the contract's level, or one computed from the taker alone.
                if (mob instanceof com.zalvoro.theocracy.GodkinBountyEntity gb) {
                    // Configured before finalizeMobSpawn so the bounty's own setup is in place
                    // when spawn finalizing runs.
                    gb.configure(q.getBountyLevel() > 0 ? q.getBountyLevel() : GodkinBounty.levelFor(player, List.of(player.getUUID())),
                            q.getTeamSize(), rnd);
                }
                // Level and rarity are assigned after finalizing so finalizing cannot overwrite
                // them.
                EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
                if (mob instanceof com.zalvoro.tomb.TombGuardian guardian) {
                    // Tomb guardians keep their own fixed level and get no gear.
                    MobLevelEvents.assign(mob, guardian.fixedLevel(), MobRarity.COMMON);
                } else {
                    int lvl = q.isTeam() ? teamLevel(player, q, id, rnd) : huntLevel(player, id, rnd);
                    MobRarity rarity = MobRarity.roll(rnd);
                    MobLevelEvents.assign(mob, lvl, rarity);
                    MobGearEquipper.equip(mob, lvl, rarity);
                }
                // Marked before addFreshEntity so onJoin sees the tag and persistent data when the
                // mob enters the level.
                mark(mob, g, q, player.getUUID());
                level.addFreshEntity(mob);
                // onJoin has already tracked it when the mob joined the level, so it is added only once.
                for (UUID viewer : viewers(q, player.getUUID())) {
                    List<UUID> list = TARGETS.computeIfAbsent(viewer, k -> new ArrayList<>());
                    if (!list.contains(mob.getUUID())) list.add(mob.getUUID());
                }
                spawned++;
            }
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, here.getX() + 0.5, here.getY() + 1, here.getZ() + 0.5, 6, 1.0, 0.5, 1.0, 0.01);
        }
        // Rescue contracts place the captive at the first target spot.
        if (t.kind() == GuildQuestCatalog.Kind.RESCUE && spot != null) {
            GuildRescues.spawnCaptive(level, spot, g, q, player);
        }
        // Nothing spawned: a find message only when a target was deliberately not spawned,
        // otherwise null and nothing sent.
        if (spawned == 0) {
            return skipped ? Component.translatable("guild.zalvoro.board_hunt_find", t.title())
                    .withStyle(ChatFormatting.GOLD) : null;
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RAID_HORN.value(), SoundSource.NEUTRAL, 1.0f, 1.3f);
        // Spot is set whenever spawned is above zero, so it is not null here.
        int dx = spot.getX() - player.getBlockX(), dz = spot.getZ() - player.getBlockZ();
        int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        Component msg = Component.translatable("guild.zalvoro.board_hunt_spawned",
                t.title(), spawned, dist, direction(dx, dz), spot.getX(), spot.getY(), spot.getZ())
                .withStyle(ChatFormatting.GOLD);
        // Finite waves: announce which wave just came.
        if (waves != null) msg = Component.translatable("guild.zalvoro.board_wave",
                        q.getWave() + 1, waves.length).withStyle(ChatFormatting.RED).append(" ").append(msg);
        for (UUID viewer : viewers(q, player.getUUID())) {
            ServerPlayer p = player.server.getPlayerList().getPlayer(viewer);
            if (p != null) p.sendSystemMessage(msg);
        }
        return msg;
    }

    private static List<UUID> viewers(GuildQuest q, UUID taker) {
        return q.isTeam() ? q.getParticipants() : List.of(taker);
    }

    /** A hunted mob's level: the taker's level ±2, clamped to the entity's bounds. */
    public static int huntLevel(ServerPlayer player, String entityId, RandomSource rnd) {
        int ref = player.getData(ModAttachments.PLAYER_DATA).getLevel();
        // nextInt(5) - 2 gives an offset from -2 to +2, e.g. a level-20 taker yields 18 to 22
        // before clamping.
        return MobLevelBounds.clamp(entityId, ref + rnd.nextInt(5) - 2);
    }

    public static int teamLevel(ServerPlayer leader, GuildQuest q, String entityId, RandomSource rnd) {
        // The leader's own level is passed as the fallback reference for the team.
        int ref = TeamManager.referenceLevel(leader.server, q.getParticipants(),
                leader.getData(ModAttachments.PLAYER_DATA).getLevel());
        return MobLevelBounds.clamp(entityId, ref + rnd.nextInt(5) - 2);
    }

    /** Tag + stamp identity into the mob's persistent data so it can be traced to its contract. */
    static void mark(Mob mob, Guild g, GuildQuest q, UUID player) {
        mob.addTag(TAG);
        CompoundTag d = mob.getPersistentData();
        d.putUUID("ogh_guild", g.getId());
        d.putInt("ogh_quest", q.getId());
        d.putUUID("ogh_player", player);
        // Keeps the mob from despawning naturally while its contract is live.
        mob.setPersistenceRequired(); // never despawn mid-contract
    }

    /** Does this mob still belong to a live contract? Team contracts keep all their mobs; solo ones
     *  need the original taker to still hold it. */
    private static boolean stillHunted(net.minecraft.server.MinecraftServer server, Entity e) {
        CompoundTag d = e.getPersistentData();
        if (!d.hasUUID("ogh_guild") || !d.hasUUID("ogh_player")) return false;
        Guild g = GuildSavedData.get(server).getGuild(d.getUUID("ogh_guild"));
        if (g == null) return false;
        GuildQuest q = g.getQuest(d.getInt("ogh_quest"));
        // A solo contract's mob is kept only while the stamped player still holds the contract.
        return q != null && (q.isTeam() || q.isTakenBy(d.getUUID("ogh_player")));
    }

    /** Is this mob one of this contract's spawns? */
    private static boolean belongs(Entity e, Guild g, GuildQuest q) {
        CompoundTag d = e.getPersistentData();
        // The tag and the guild and quest ids must all match, so another guild's quest with the
        // same id is left alone.
        return e.getTags().contains(TAG)
                && d.hasUUID("ogh_guild") && d.getUUID("ogh_guild").equals(g.getId())
                && d.getInt("ogh_quest") == q.getId();
    }

    /** Discards a contract's mobs in every level and stops tracking them. */
    public static void despawn(net.minecraft.server.MinecraftServer server, Guild g, GuildQuest q) {
        List<UUID> ids = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> gone = new ArrayList<>();
            // Collected first and discarded afterwards so the entity iteration is not changed
            // while it runs.
            for (Entity e : level.getAllEntities()) if (e.isAlive() && belongs(e, g, q)) gone.add(e);
            for (Entity e : gone) {
                level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 1, e.getZ(), 8, 0.4, 0.6, 0.4, 0.02);
                e.discard();
                ids.add(e.getUUID());
            }
        }
        // Removing from every list covers all participants who were tracking the mob.
        for (List<UUID> list : TARGETS.values()) list.removeAll(ids);
    }

    /** Is this mob still part of one of {@code player}'s live contracts? */
    private static boolean huntedBy(GuildSavedData data, Entity e, UUID player) {
        CompoundTag d = e.getPersistentData();
        if (!d.hasUUID("ogh_guild")) return false;
        Guild g = data.getGuild(d.getUUID("ogh_guild"));
        GuildQuest q = g == null ? null : g.getQuest(d.getInt("ogh_quest"));
        return q != null && q.isTakenBy(player);
    }

    /** Join hook: cancels hunt mobs whose contract is gone and tracks the rest for their viewers. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()
                || !event.getEntity().getTags().contains(GuildHunts.TAG)) return;
        net.minecraft.world.entity.Entity e = event.getEntity();
        net.minecraft.server.MinecraftServer server = e.getServer();
        if (server == null) return;
        // Cancelling stops orphaned hunt mobs from reloading into the world after their contract
        // ends.
        if (!stillHunted(server, e)) { event.setCanceled(true); return; }
        // Hunt mobs never keep the vanilla glow.
        if (e instanceof net.minecraft.world.entity.LivingEntity living)
            living.removeEffect(net.minecraft.world.effect.MobEffects.GLOWING);
        // A team contract's target is tracked for every participant.
        net.minecraft.nbt.CompoundTag d = e.getPersistentData();
        Guild g = GuildSavedData.get(server).getGuild(d.getUUID("ogh_guild"));
        GuildQuest q = g == null ? null : g.getQuest(d.getInt("ogh_quest"));
        List<UUID> viewers = q != null && q.isTeam() ? q.getParticipants()
                : List.of(d.getUUID("ogh_player"));
        for (UUID viewer : viewers) {
            List<UUID> list = TARGETS.computeIfAbsent(viewer, k -> new ArrayList<>());
            // A mob can join again when its chunk reloads, so duplicates are checked before
            // adding.
            if (!list.contains(e.getUUID())) list.add(e.getUUID());
        }
    }

    /** Live targets for one player. Entities not loaded in the player's level stay tracked; dead
     * ones and ones no longer hunted by the player are dropped. */
    public static List<Entity> targets(ServerPlayer player) {
        List<UUID> ids = TARGETS.get(player.getUUID());
        if (ids == null || ids.isEmpty()) return List.of();
        List<Entity> out = new ArrayList<>();
        ServerLevel level = player.serverLevel();
        GuildSavedData data = GuildSavedData.get(player.server);
        ids.removeIf(id -> {
            Entity e = level.getEntity(id);
            // Only the player's current level is searched, so mobs elsewhere or unloaded stay in
            // the list.
            if (e == null) return false;                              // unloaded: keep tracking
            // Live targets are collected as a side effect of the same pass that prunes the list.
            if (e.isAlive() && huntedBy(data, e, player.getUUID())) { out.add(e); return false; }
            return true;                                              // gone or no longer this player's
        });
        return out;
    }

    /** Drop all tracked targets. */
    public static void clear() { TARGETS.clear(); }

    @Nullable
    private static boolean inWave(int[] wave, int i) {
        for (int w : wave) if (w == i) return true;
        return false;
    }

    /** A standable spot around the player. Underground (a ceilinged dimension or well below the
     *  surface) it searches around the player's own height instead of the heightmap. */
    private static BlockPos groundSpot(ServerLevel level, ServerPlayer player, RandomSource rnd, boolean near) {
        return groundSpot(level, player, rnd, near, false);
    }

    /** {@code far} pushes the spot well out; {@code near} keeps it close. */
    private static BlockPos groundSpot(ServerLevel level, ServerPlayer player, RandomSource rnd, boolean near, boolean far) {
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.getBlockX(), player.getBlockZ());
        // More than eight blocks under the heightmap counts as underground, as does any dimension
        // with a ceiling.
        boolean underground = level.dimensionType().hasCeiling() || player.getBlockY() < surface - 8;
        // After 24 failed attempts the caller gets null.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            // Far places 60 to 90 blocks out (40 to 70 underground), near 14 to 22, and the
            // default 35 to 60 (25 to 50 underground).
            double dist = far ? (underground ? 40 : 60) + rnd.nextDouble() * 30
                    : near ? 14 + rnd.nextDouble() * 8 : (underground ? 25 : 35) + rnd.nextDouble() * 25;
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            if (!underground) {
                BlockPos p = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                if (free(level, p)) return p;
            } else {
                // Scans from ten above to ten below, so the highest standable floor in range is
                // taken first.
                for (int dy = 10; dy >= -10; dy--) { // scan around the player's height for standable floor
                    BlockPos p = new BlockPos(x, player.getBlockY() + dy, z);
                    if (free(level, p)) return p;
                }
            }
        }
        return null;
    }

    /**
     * A random water spot 20–60 blocks from the player, three blocks below the surface with water
     * above it too. Null when none is found.
     */
    @Nullable
    private static BlockPos waterSpot(ServerLevel level, ServerPlayer player, RandomSource rnd) {
        for (int attempt = 0; attempt < 48; attempt++) {
            double angle = rnd.nextDouble() * Math.PI * 2;
            double dist = 20 + rnd.nextDouble() * 40;
            int x = player.getBlockX() + (int) Math.round(Math.cos(angle) * dist);
            int z = player.getBlockZ() + (int) Math.round(Math.sin(angle) * dist);
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos p = new BlockPos(x, top - 3, z); // three below the surface
            // Water is required at the spot and the block above, so the mob spawns fully
            // submerged.
            if (level.getFluidState(p).is(net.minecraft.tags.FluidTags.WATER)
                    && level.getFluidState(p.above()).is(net.minecraft.tags.FluidTags.WATER)) return p;
        }
        return null;
    }

    private static boolean free(ServerLevel level, BlockPos feet) {
        BlockPos below = feet.below();
        // Standable means a sturdy top face below, two non-colliding blocks for the body, and no
        // fluid at the feet or below.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                && level.getFluidState(feet).isEmpty() && level.getFluidState(below).isEmpty();
    }

    private static BlockPos settle(ServerLevel level, BlockPos p, BlockPos around) {
        for (int dy = 3; dy >= -4; dy--) { // from three above to four below the anchor's height
            // Heights are taken relative to the anchor spot, not the scattered position's own
            // height.
            BlockPos q = p.atY(around.getY() + dy);
            if (free(level, q)) return q;
        }
        // With no free spot it falls back to the anchor's height, even if that position is
        // blocked.
        return p.atY(around.getY());
    }

    /** Coarse eight-way compass direction. */
    private static Component direction(int dx, int dz) {
        // atan2(dx, -dz) is measured from north (negative z) turning clockwise; floorMod folds
        // negative angles into 0 to 7.
        double a = Math.toDegrees(Math.atan2(dx, -dz)); // 0 = north, 90 = east
        int i = Math.floorMod((int) Math.round(a / 45), 8);
        String[] keys = {"north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"};
        return Component.translatable("direction.zalvoro." + keys[i]);
    }
}
