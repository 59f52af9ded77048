/*
 * Runs village defense quests on the server. start checks the accepting player, their team and the
 * village, builds a State, shows a boss bar and spawns wave one. onServerTick runs every 20 ticks
 * and fails a defense when its dimension is missing, no participant is near the center or the
 * deadline has passed; otherwise it re-aims idle raiders, updates the bar, and either spawns the
 * next wave or pays out once the last wave is dead. Every running defense sits in the static
 * ACTIVE map, which start, the tick, dropParticipant and clear all read or change, and a player's
 * defense is found by scanning every State.
 */
package com.zalvoro.lizard.quest;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.Team;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.MobLevelBounds;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;
import com.zalvoro.rpg.PlayerRpgData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Village defense quests: raiders attack the chieftain's village in {@link #WAVES} waves,
 * and the accepting player (or team) has to beat them. A village that is already being
 * defended refuses new acceptances.
 *
 * <p>Waves spawn around the village center; every wave must be killed before the next
 * begins. Raiders carry the {@code zalvoro_raider} tag.
 *
 * <p>All waves must die within {@link #TIME_LIMIT} ticks of the start, and at least one
 * participant has to stay within {@link #MAX_DISTANCE} blocks of the village.
 */
public final class DefenseQuests {
	private DefenseQuests() {
	}

	private static final int WAVES = 2;
	/**
	 * The limit is added to the level's game time in start to give an absolute deadline, and the
	 * tick compares with >, so a late defense fails on the first 20-tick check past it.
	 */
	private static final int TIME_LIMIT = 7200; // 6 minutes, both waves included
	/**
	 * Compared against the squared distance to the village center (6400), so no square root is
	 * taken.
	 */
	private static final double MAX_DISTANCE = 80.0;

	/** Player level from which the Lich quest opens. */
	public static final int LICH_QUEST_MIN_LEVEL = 40;
	/**
	 * Compared with State.playerLevel, which for a team is TeamManager's reference level rather
	 * than the accepting player's own level.
	 */
	private static final int STRONG_RAIDERS_FROM_LEVEL = 15;

	/**
	 * One running defense: players holds participant UUIDs, raiders holds only the current wave
	 * and is cleared each time a wave spawns, and wave counts the waves spawned so far, starting
	 * from 0. bar is created in start and used without null checks by end, dropParticipant and
	 * clear.
	 */
	private static final class State {
		final List<UUID> players = new ArrayList<>();
		UUID chieftain;
		ResourceKey<Level> dimension;
		BlockPos center;
		int wave;
		int waveSize;
		int playerLevel;
		int teamSize = 1;
		long gold;
		long xp;
		long deadline;
		final List<UUID> raiders = new ArrayList<>();
		ServerBossEvent bar;
		QuestOffer.Type type = QuestOffer.Type.DEFENSE;
		boolean undead;
		boolean lich;
	}

	/** Keyed by a running defense id. */
	private static final Map<Integer, State> ACTIVE = new HashMap<>();
	/**
	 * Only grows and serves as the map key; nothing reads a defense back by its id.
	 */
	private static int nextId = 1;

	/**
	 * Returns the first match; start refuses any participant who is already active, so a player
	 * should sit in at most one State.
	 */
	private static @Nullable State stateOf(UUID player) {
		for (State s : ACTIVE.values()) {
			if (s.players.contains(player)) {
				return s;
			}
		}
		return null;
	}

	/** Where the player's defense is being fought. */
	public static @Nullable java.util.Map.Entry<ResourceKey<Level>, BlockPos> objective(UUID player) {
		State s = stateOf(player);
		return s == null || s.center == null ? null : java.util.Map.entry(s.dimension, s.center);
	}

	/** Raiders of the current wave that are still alive in the player's dimension. */
	public static List<Entity> targets(ServerPlayer player) {
		State s = stateOf(player.getUUID());
		// Also returns an empty list when the player is in another dimension, so the UUID lookups
		// below only run in the defense's own level.
		if (s == null || player.level().dimension() != s.dimension) {
			return List.of();
		}
		List<Entity> out = new ArrayList<>();
		for (UUID id : s.raiders) {
			// getEntity finds only loaded entities, so raiders in unloaded chunks are left out of
			// the result.
			Entity e = ((ServerLevel) player.level()).getEntity(id);
			if (e != null && e.isAlive()) {
				out.add(e);
			}
		}
		return out;
	}

	public static boolean isActive(UUID player) {
		return stateOf(player) != null;
	}

	public static boolean isVillageUnderAttack(UUID chieftain) {
		for (State s : ACTIVE.values()) {
			if (s.chieftain.equals(chieftain)) {
				return true;
			}
		}
		return false;
	}

	/** @return null on success, otherwise the reason to show the accepting player. */
	public static @Nullable Component start(ServerPlayer player, QuestGiver chieftain, QuestOffer offer) {
		// The busy checks come before the team checks, so a player already defending gets the busy
		// message even when the leader check would also refuse them.
		if (isActive(player.getUUID()) || isVillageUnderAttack(chieftain.getUUID())) {
			return Component.translatable("quest.zalvoro.defense.busy").withStyle(ChatFormatting.RED);
		}
		Team team = TeamManager.teamOf(player);
		Component denied = TeamManager.leaderCheck(player, team);
		if (denied != null) {
			return denied;
		}
		// Participants come from TeamManager with 96.0 passed as the range; each one is then
		// checked so that nobody ends up in two defenses.
		List<UUID> participants = TeamManager.participants(player, team, 96.0);
		for (UUID id : participants) {
			if (isActive(id)) {
				return Component.translatable("quest.zalvoro.team_member_busy", nameOf(player.server, id))
					.withStyle(ChatFormatting.RED);
			}
		}

		State s = new State();
		s.players.addAll(participants);
		s.chieftain = chieftain.getUUID();
		s.dimension = player.level().dimension();
		// Without a stored village center, the chieftain's current position is used as the center.
		s.center = chieftain.getVillageCenter() != null ? chieftain.getVillageCenter() : chieftain.blockPosition();
		s.teamSize = participants.size();
		int own = player.getData(ModAttachments.PLAYER_DATA).getLevel();
		// A solo player uses their own level; a team uses the reference level computed over all
		// participants.
		s.playerLevel = s.teamSize > 1 ? TeamManager.referenceLevel(player.server, participants, own) : own;
		// The offer's wave size is scaled for the team, and spawnWave later splits this total
		// between the two waves.
		s.waveSize = TeamManager.scaledCount(offer.waveSize(), s.teamSize);
		s.gold = offer.gold();
		s.xp = offer.xp();
		s.type = offer.type();
		s.lich = offer.type() == QuestOffer.Type.DEFENSE_LICH;
		s.undead = s.lich || chieftain.undeadRaids();
		s.deadline = player.level().getGameTime() + TIME_LIMIT;
		// The first name shows the full scaled size; the tick replaces it within 20 ticks with the
		// live raider count.
		s.bar = new ServerBossEvent(
			Component.translatable("quest.zalvoro.defense.bar", 1, WAVES, s.waveSize),
			BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10
		);
		for (ServerPlayer p : TeamManager.online(player.server, s.players)) {
			s.bar.addPlayer(p);
		}
		// The State goes into ACTIVE before the wave spawns; spawnWave works only on s and does
		// not read the map.
		ACTIVE.put(nextId++, s);
		spawnWave(player.serverLevel(), s);
		player.serverLevel().playSound(null, s.center, SoundEvents.RAID_HORN.value(),
			SoundSource.HOSTILE, 4.0f, 1.0f);
		// Tell the whole team that the attack has started.
		if (s.teamSize > 1) {
			Component news = Component.translatable("quest.zalvoro.team_defense",
				player.getDisplayName(), s.teamSize,
				TeamManager.countFactor(s.teamSize), TeamManager.levelBonus(s.teamSize)
			).withStyle(ChatFormatting.GOLD);
			for (ServerPlayer p : TeamManager.online(player.server, s.players)) {
				p.sendSystemMessage(news);
			}
		}
		return null;
	}

	private static String nameOf(MinecraftServer server, UUID id) {
		ServerPlayer p = server.getPlayerList().getPlayer(id);
		return p == null ? "?" : p.getGameProfile().getName();
	}

	/** The closest living participant in the given level, or null if there is none. */
	private static @Nullable ServerPlayer nearest(ServerLevel level, State s, double x, double y, double z) {
		ServerPlayer best = null;
		double bestD = Double.MAX_VALUE;
		for (ServerPlayer p : TeamManager.online(level.getServer(), s.players)) {
			if (!p.isAlive() || p.level() != level) {
				continue;
			}
			double d = p.distanceToSqr(x, y, z);
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		return best;
	}

	private static void spawnWave(ServerLevel level, State s) {
		s.wave++;
		s.raiders.clear();
		RandomSource rnd = level.random;
		// Wave 1 gets half of the wave size, wave 2 the rest; each gets one extra raider.
		int count = s.wave == 2 ? s.waveSize - s.waveSize / 2 + 1 : s.waveSize / 2 + 1;
		for (int i = 0; i < count; i++) {
			double angle = rnd.nextDouble() * Math.PI * 2;
			// Raiders appear on a ring 20 to 28 blocks from the center, at a random angle.
			double dist = 20 + rnd.nextDouble() * 8;
			int x = s.center.getX() + (int) Math.round(Math.cos(angle) * dist);
			int z = s.center.getZ() + (int) Math.round(Math.sin(angle) * dist);
			// Y is the top of the motion-blocking column, leaves ignored, so raiders spawn on the
			// surface.
			int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos pos = new BlockPos(x, y, z);
			// In a lich quest only the first raider of wave 2 is the boss.
			boolean boss = s.lich && i == 0 && s.wave == 2;
			EntityType<? extends Mob> type = boss ? ModEntities.LICH.get()
				: s.undead ? pickUndead(rnd) : pickRaider(rnd, s.wave, s.playerLevel);
			Mob mob = type.create(level);
			// A failed create skips that raider without retrying, so the wave can be smaller than
			// count.
			if (mob == null) {
				continue;
			}
			mob.moveTo(x + 0.5, y, z + 0.5, rnd.nextFloat() * 360, 0);
			net.neoforged.neoforge.event.EventHooks.finalizeMobSpawn(mob, level,
				level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
			int lvl = MobLevelBounds.clamp(type, s.playerLevel);
			// 85 of 100 rolls give COMMON and the rest UNCOMMON.
			MobRarity rarity = rnd.nextInt(100) < 85 ? MobRarity.COMMON : MobRarity.UNCOMMON;
			// The first raider of wave 2 is forced to RARE, except the lich boss, which stays
			// COMMON.
			if (i == 0 && s.wave == 2) {
				rarity = boss ? MobRarity.COMMON : MobRarity.RARE;
			}
			MobLevelEvents.assign(mob, lvl, rarity);
			mob.addTag("zalvoro_raider");
			mob.setPersistenceRequired();
			// Aim it at the nearest defender before it enters the world.
			ServerPlayer target = nearest(level, s, x + 0.5, y, z + 0.5);
			if (target != null) {
				mob.setTarget(target);
			}
			// The target is set before the mob is added to the level, so it heads for the defender
			// from its first tick.
			level.addFreshEntity(mob);
			s.raiders.add(mob.getUUID());
			level.sendParticles(ParticleTypes.LARGE_SMOKE, x + 0.5, y + 1, z + 0.5,
				10, 0.3, 0.6, 0.3, 0.02);
		}
		String waveKey = s.lich && s.wave == 2 ? "quest.zalvoro.defense.wave_lich"
			: s.undead ? "quest.zalvoro.defense.wave_undead" : "quest.zalvoro.defense.wave";
		Component msg = Component.translatable(waveKey, s.wave, WAVES).withStyle(ChatFormatting.RED);
		for (ServerPlayer p : TeamManager.online(level.getServer(), s.players)) {
			p.sendSystemMessage(msg);
		}
	}

	private static EntityType<? extends Mob> pickUndead(RandomSource rnd) {
		// Rolls 0 to 39 give a revenant and 40 to 99 a skeleton warrior.
		return rnd.nextInt(100) < 40 ? ModEntities.REVENANT.get() : ModEntities.SKELETON_WARRIOR.get();
	}

	private static EntityType<? extends Mob> pickRaider(RandomSource rnd, int wave, int playerLevel) {
		// Below STRONG_RAIDERS_FROM_LEVEL only goblins attack.
		if (playerLevel < STRONG_RAIDERS_FROM_LEVEL) {
			return ModEntities.GOBLIN.get();
		}
		int r = rnd.nextInt(100);
		if (r < 45) {
			return ModEntities.GOBLIN.get();
		}
		if (r < 70) {
			return ModEntities.SKELETON_WARRIOR.get();
		}
		if (r < 85) {
			return ModEntities.REVENANT.get();
		}
		// Rolls 85 to 96 give an ogre only from wave 2 on; in wave 1 those rolls, and 97 to 99 in
		// every wave, fall back to goblins, so wave 1 is 60% goblins.
		return wave > 1 && r < 97 ? ModEntities.OGRE.get() : ModEntities.GOBLIN.get();
	}

	// ── combat tick ──────────────────────────────────────────────────────────

	private static List<ServerPlayer> defenders(MinecraftServer server, ServerLevel level, State s) {
		// A defender must be alive, in the defense level and within MAX_DISTANCE of the center; an
		// empty list makes the tick fail the defense.
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer p : TeamManager.online(server, s.players)) {
			if (p.isAlive() && p.level() == level
				&& p.distanceToSqr(s.center.getX(), s.center.getY(), s.center.getZ()) <= MAX_DISTANCE * MAX_DISTANCE) {
				out.add(p);
			}
		}
		return out;
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		// Work is done once every 20 server ticks, so deadlines and retargeting are checked about
		// once a second.
		if (server.getTickCount() % 20 != 0 || ACTIVE.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
		while (it.hasNext()) {
			State s = it.next().getValue();
			ServerLevel level = server.getLevel(s.dimension);
			// Without its level the defense fails without cleanup, since its raiders cannot be
			// reached.
			if (level == null) {
				end(server, s, false);
				it.remove();
				continue;
			}
			List<ServerPlayer> defenders = defenders(server, level, s);
			if (defenders.isEmpty() || level.getGameTime() > s.deadline) {
				// Loaded raiders are discarded before the failure is announced; the entry is then
				// removed through the iterator so the loop over ACTIVE stays valid.
				cleanup(level, s);
				end(server, s, false);
				it.remove();
				continue;
			}
			// Count the raiders still alive.
			int alive = 0;
			for (UUID id : s.raiders) {
				Entity e = level.getEntity(id);
				if (e != null && e.isAlive()) {
					alive++;
					// A raider without a living target is pointed at the nearest defender.
					if (e instanceof Mob m && (m.getTarget() == null || !m.getTarget().isAlive())) {
						ServerPlayer target = nearest(level, s, e.getX(), e.getY(), e.getZ());
						if (target != null) {
							m.setTarget(target);
						}
					}
				}
			}
			// The 1 floor avoids a division by zero when no raider spawned; alive is then 0 and
			// the defense moves on.
			int size = Math.max(1, s.raiders.size());
			s.bar.setProgress((float) alive / size);
			s.bar.setName(Component.translatable("quest.zalvoro.defense.bar", s.wave, WAVES, alive));
			for (ServerPlayer p : TeamManager.online(server, s.players)) {
				// Adds participants who came online after start, or after an earlier tick, to the
				// bar.
				if (!s.bar.getPlayers().contains(p)) {
					s.bar.addPlayer(p);
				}
			}
			if (alive == 0) {
				if (s.wave < WAVES) {
					spawnWave(level, s);
				} else {
					// Rewards are paid first; crediting the chieftain afterwards needs him to be
					// loaded in the defense level, or no completion is recorded.
					end(server, s, true);
					it.remove();
					// Credit the chieftain who gave the quest, if he is loaded.
					Entity chief = level.getEntity(s.chieftain);
					if (chief instanceof QuestGiver c) {
						for (ServerPlayer p : TeamManager.online(server, s.players)) {
							c.markCompleted(p, s.type);
						}
					}
				}
			}
		}
	}

	/**
	 * Only raiders loaded in this level are discarded; the others stay, since each was marked
	 * persistent.
	 */
	private static void cleanup(ServerLevel level, State s) {
		for (UUID id : s.raiders) {
			Entity e = level.getEntity(id);
			if (e != null) {
				e.discard();
			}
		}
	}

	/**
	 * Only online participants are paid or told the outcome; offline ones get nothing.
	 */
	private static void end(MinecraftServer server, State s, boolean success) {
		s.bar.removeAllPlayers();
		for (ServerPlayer player : TeamManager.online(server, s.players)) {
			if (success) {
				// The message shows the gold GuildManager actually paid, which can differ from
				// s.gold.
				long received = GuildManager.payQuestGold(player, s.gold);
				Leveling.addXp(player, s.xp, true);
				player.sendSystemMessage(Component.translatable("quest.zalvoro.defense.success",
					Economy.format(received), s.xp).withStyle(ChatFormatting.GREEN));
				player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);
			} else {
				player.sendSystemMessage(
					Component.translatable("quest.zalvoro.defense.failed").withStyle(ChatFormatting.RED));
			}
		}
	}

	/**
	 * Drops a player from a defense already in progress. The defense keeps running for
	 * the remaining participants; once the last of them is gone it is abandoned.
	 */
	public static void dropParticipant(MinecraftServer server, UUID player) {
		Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
		while (it.hasNext()) {
			State s = it.next().getValue();
			// remove returns false when the player is not in this defense, and the loop goes on
			// through the other defenses.
			if (!s.players.remove(player)) {
				continue;
			}
			ServerPlayer p = server.getPlayerList().getPlayer(player);
			if (p != null) {
				s.bar.removePlayer(p);
				p.sendSystemMessage(
					Component.translatable("quest.zalvoro.defense.failed").withStyle(ChatFormatting.RED));
			}
			// Once the last participant leaves, the defense ends with no rewards and no end call,
			// after its loaded raiders are discarded.
			if (s.players.isEmpty()) {
				ServerLevel level = server.getLevel(s.dimension);
				if (level != null) {
					cleanup(level, s);
				}
				s.bar.removeAllPlayers();
				it.remove();
			}
		}
	}

	/**
	 * Hides every bar and forgets every defense, without messages and without removing raiders.
	 */
	public static void clear() {
		for (State s : ACTIVE.values()) {
			s.bar.removeAllPlayers();
		}
		ACTIVE.clear();
	}
}
