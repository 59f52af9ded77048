package com.zalvoro.patrol;

import com.zalvoro.Config;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Patrols of the peoples (human kingdoms, dwarves, elves, lizardmen, tribes) crossing the land
 * near players. Every {@code mobs.patrolIntervalMinutes} minutes of play, each player in the
 * overworld has two chances in three of meeting one: a small band appears some way off and heads
 * for the far side of the player. A patrol is passing through: once its time is up it leaves the
 * world as soon as no player is near.
 */
public final class FactionPatrols {
    private FactionPatrols() {}

    /** Persistent-data slot: the game time a patrol member's passage ends. */
    private static final String UNTIL = "ogr_patrol_until";
    /** How long a patrol stays, in ticks (five minutes). */
    private static final long LIFETIME = 6000L;
    /** Distance from the player at which a patrol appears, and that far beyond it heads. */
    private static final int MIN_DISTANCE = 32;
    /**
     * Both bounds are inclusive: patrol() draws 32 + nextInt(17), a distance from 32 to 48.
     */
    private static final int MAX_DISTANCE = 48;
    /** Radius of the spot a patrol heads for. */
    private static final int POST_RADIUS = 12;
    /** A spent patrol member leaves only with no player this close. */
    private static final double UNSEEN = 64.0;
    /** Ticks between sweeps for spent patrol members. */
    private static final int SWEEP = 100;

    /** The peoples that send patrols. */
    private enum People { HUMAN, DWARF, ELF, LIZARDMAN, TRIBE }

    /** The human kingdoms. */
    private static final Faction[] KINGDOMS = {Faction.RE_ESTIZE, Faction.BAHARUTH, Faction.HOLY_KINGDOM};

    /** Patrol members in the world, with their dimension. */
    private static final Map<UUID, ResourceKey<Level>> ACTIVE = new ConcurrentHashMap<>();

    /**
     * The sweep runs before the config check, so members spawned before patrols were switched off
     * still leave.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        if (tick % SWEEP == 0) sweep(server);
        if (!Config.FACTION_PATROLS.get()) return;
        // Minutes to ticks at 20 per second: 10 minutes gives 12000 ticks.
        int interval = Config.PATROL_INTERVAL_MINUTES.get() * 60 * 20;
        // getTickCount counts from server start, so the interval restarts with every server run.
        // Tick 0 itself never sends a patrol.
        if (tick <= 0 || tick % interval != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isSpectator() || !player.isAlive() || player.level().dimension() != Level.OVERWORLD) continue;
            // nextInt(3) gives 0, 1 or 2; two of the three values pass, which is the two-in-three
            // chance.
            if (player.getRandom().nextInt(3) < 2) patrol(player);
        }
    }

    /** A patrol member reloaded after its time is up does not come back. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only entities read back from disk can carry an old deadline. Fresh members are put into
        // ACTIVE by patrol().
        Entity e = event.getEntity();
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)
                || !e.getPersistentData().contains(UNTIL)) return;
        if (e.getPersistentData().getLong(UNTIL) <= level.getGameTime()) {
            // Cancelling keeps the spent member from joining the world at all, so it is never seen
            // again.
            event.setCanceled(true);
        } else {
            // ACTIVE lives only in memory, so members reloaded after a restart are tracked again
            // here for the sweep.
            ACTIVE.put(e.getUUID(), level.dimension());
        }
    }

    /** Sends a patrol past the player; returns how many members it has (0 when none could appear). */
    private static int patrol(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        RandomSource rnd = player.getRandom();
        // The spawn point is at (dx, dz) from the player and the post at (-dx, -dz), so the patrol
        // crosses the player's spot. With angle 0 and distance 40, it appears 40 blocks east and
        // heads 40 blocks west.
        double angle = rnd.nextDouble() * Math.PI * 2;
        int distance = MIN_DISTANCE + rnd.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);
        int dx = (int) Math.round(Math.cos(angle) * distance), dz = (int) Math.round(Math.sin(angle) * distance);
        BlockPos from = surface(level, player.getBlockX() + dx, player.getBlockZ() + dz);
        // The height map counts water as blocking, so over a lake "from" sits just above the
        // water. The check on from.below() is what finds it.
        BlockPos to = surface(level, player.getBlockX() - dx, player.getBlockZ() - dz);
        // No patrol wades in from a lake or the sea.
        if (!level.getFluidState(from).isEmpty() || !level.getFluidState(from.below()).isEmpty()) return 0;

        // Every draw uses the player's random in a fixed order. Kingdom and tribe are drawn even
        // when the chosen people does not use them.
        People people = People.values()[rnd.nextInt(People.values().length)];
        // Dwarves, elves and humans get lineage seed + i, so each member differs. Lizardmen and
        // tribesmen all share the patrol's seed.
        long seed = rnd.nextLong();
        Faction kingdom = KINGDOMS[rnd.nextInt(KINGDOMS.length)];
        Tribe tribe = Tribe.values()[rnd.nextInt(Tribe.values().length)];
        // Patrols have 3 to 5 members.
        int size = 3 + rnd.nextInt(3);
        int count = 0;
        for (int i = 0; i < size; i++) {
            // Each member lands on the surface within a 5×5 square around the spawn point, with
            // offsets -2 to 2 on x and z.
            BlockPos at = surface(level, from.getX() + rnd.nextInt(5) - 2, from.getZ() + rnd.nextInt(5) - 2);
            Mob m = member(level, people, at, to, i, seed, kingdom, tribe);
            // A member that could not be created is skipped, so the patrol may be smaller than
            // size, or empty.
            if (m == null) continue;
            // The deadline is kept in persistent data, so it survives a save and onJoin can read
            // it on reload.
            m.getPersistentData().putLong(UNTIL, level.getGameTime() + LIFETIME);
            ACTIVE.put(m.getUUID(), level.dimension());
            count++;
        }
        return count;
    }

    /** One member of the patrol, spawned at {@code at} and posted at {@code to}. */
    private static Mob member(ServerLevel level, People people, BlockPos at, BlockPos to, int i, long seed,
                              Faction kingdom, Tribe tribe) {
        // Dwarves and elves come from their own spawn helpers. Humans, lizardmen and tribesmen are
        // created, placed, finalized and added here. The default branch serves TRIBE.
        switch (people) {
            case DWARF: {
                DwarfEntity d = DwarfEntity.spawn(level, at, to, DwarfEntity.Role.WARRIOR, POST_RADIUS,
                        LineageTraits.forVillage(Race.DWARF, seed + i), Faction.FREE);
                d.setPost(to, to, POST_RADIUS);
                return d;
            }
            case ELF: {
                ElfEntity e = ElfEntity.spawn(level, at, to, ElfEntity.Role.ARCHER, POST_RADIUS,
                        LineageTraits.forVillage(Race.ELF, seed + i), Faction.FREE);
                e.setPost(to, to, POST_RADIUS);
                return e;
            }
            case HUMAN: {
                HumanGuardEntity g = ModEntities.HUMAN_GUARD.get().create(level);
                if (g == null) return null;
                g.setRole(HumanGuardEntity.Role.GUARD);
                g.setFaction(kingdom);
                g.setLineage(LineageTraits.forVillage(Race.HUMAN, seed + i));
                // The position is set before finalizing, so the difficulty and the entity's spawn
                // spot agree.
                place(g, at, level);
                g.setPost(to, to, POST_RADIUS);
                // Goes through the NeoForge hook, which fires the finalize-spawn event. The
                // lizardman and tribesman branches call finalizeSpawn directly and fire no such
                // event.
                EventHooks.finalizeMobSpawn(g, level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
                level.addFreshEntityWithPassengers(g);
                return g;
            }
            case LIZARDMAN: {
                LizardmanEntity e = ModEntities.LIZARDMAN.get().create(level);
                if (e == null) return null;
                place(e, at, level);
                // The first member takes the lead role; all the others are warriors.
                e.setRole(i == 0 ? LizardmanEntity.Role.HUNTER : LizardmanEntity.Role.WARRIOR);
                e.setFaction(Faction.FREE);
                e.setLineage(LineageTraits.forVillage(Race.LIZARDMAN, seed));
                e.setVillageCenter(to);
                e.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
                level.addFreshEntityWithPassengers(e);
                return e;
            }
            default: {
                TribesmanEntity e = ModEntities.tribesman(tribe).create(level);
                if (e == null) return null;
                place(e, at, level);
                e.setRole(i == 0 ? TribesmanEntity.Role.RANGER : TribesmanEntity.Role.BERSERKER);
                e.setLineage(LineageTraits.forVillage(tribe.race, seed));
                e.setCampCenter(to);
                e.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
                level.addFreshEntityWithPassengers(e);
                return e;
            }
        }
    }

    private static void place(Mob mob, BlockPos at, ServerLevel level) {
        // Centres the mob on the block, with a random yaw in [0, 360) taken from the level's
        // random, not the player's.
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        // Gives the first free y above the highest motion-blocking block, ignoring leaves, so
        // members stand under trees rather than on the canopy.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /** Spent patrol members with no player near leave; dead or vanished ones are forgotten. */
    private static void sweep(MinecraftServer server) {
        // Runs on the server tick thread. An entry is dropped whenever the lambda returns true.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerLevel level = server.getLevel(entry.getValue());
            // The dimension is no longer loaded, so the entry is dropped.
            if (level == null) return true;
            Entity e = level.getEntity(entry.getKey());
            // Unloaded with its chunk: the join check decides when it comes back.
            if (e == null || !e.isAlive()) return true;
            // A missing UNTIL reads as 0 and counts as spent.
            if (e.getPersistentData().getLong(UNTIL) > level.getGameTime()) return false;
            // A spent member is kept while any player is within 64 blocks, so it never vanishes in
            // sight.
            if (level.getNearestPlayer(e, UNSEEN) != null) return false;
            e.discard();
            return true;
        });
    }
}
