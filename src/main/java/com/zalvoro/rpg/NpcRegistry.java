package com.zalvoro.rpg;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks which NPCs each player has recruited, along with their levels,
 * persisted across server restarts.
 */
public class NpcRegistry extends SavedData {

	private static final String NAME = "zalvoro_npcs";

	/**
	 * Owners with no NPCs are removed entirely, so count() and levelsOf() see an empty set for
	 * them.
	 */
	private final Map<UUID, Set<UUID>> npcsByOwner = new HashMap<>();
	/**
	 * NPC uuid → the level snapshot used while the entity is unloaded. Absent =
	 * level not recorded yet.
	 */
	private final Map<UUID, Integer> levels = new HashMap<>();

	public static NpcRegistry get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(NpcRegistry::new, NpcRegistry::load), NAME);
	}

	public int count(UUID owner) {
		return npcsByOwner.getOrDefault(owner, Set.of()).size();
	}

	public void add(UUID owner, UUID npc) {
		npcsByOwner.computeIfAbsent(owner, k -> new HashSet<>()).add(npc);
		setDirty();
	}

	public void remove(UUID owner, UUID npc) {
		Set<UUID> set = npcsByOwner.get(owner);
		// Levels are only dropped and the data marked dirty when the NPC was actually tracked
		// under this owner.
		if (set != null && set.remove(npc)) {
			if (set.isEmpty()) {
				npcsByOwner.remove(owner);
			}
			levels.remove(npc);
			setDirty();
		}
	}

	/** Drops the whole retinue of a player. */
	public void clear(UUID owner) {
		Set<UUID> set = npcsByOwner.remove(owner);
		if (set != null) {
			for (UUID npc : set) {
				levels.remove(npc);
			}
			setDirty();
		}
	}

	/** Records an NPC's level. */
	public void setLevel(UUID npc, int level) {
		Integer old = levels.put(npc, level);
		// Marks dirty only on a new or changed value, so re-recording the same level does not
		// force a save.
		if (old == null || old != level) {
			setDirty();
		}
	}

	public boolean hasLevel(UUID npc) {
		return levels.containsKey(npc);
	}

	/** Sum of recorded NPC levels for one player's tracked retinue. */
	public int levelsOf(UUID owner) {
		int sum = 0;
		for (UUID npc : npcsByOwner.getOrDefault(owner, Set.of())) {
			// NPCs without a recorded level count as 0 toward the sum.
			sum += levels.getOrDefault(npc, 0);
		}
		return sum;
	}

	/**
	 * Guild NPC levels in use: every member's recorded retinue levels, plus the
	 * level of each remembered grave.
	 */
	public static int guildLevelsUsed(MinecraftServer server, Guild guild) {
		NpcRegistry reg = get(server);
		NpcGraveyard yard = NpcGraveyard.get(server);
		int sum = 0;
		for (UUID member : guild.getMembers().keySet()) {
			sum += reg.levelsOf(member);
			// Graves keep using guild budget until they are revived or pushed out of the
			// graveyard.
			for (NpcGraveyard.Fallen f : yard.fallen(member)) {
				sum += f.level();
			}
		}
		return sum;
	}

	/** Remaining guild level budget, or {@code null} if not in a guild. */
	@Nullable
	public static Integer guildLevelsLeft(MinecraftServer server, UUID player) {
		Guild guild = GuildSavedData.get(server).getGuildOf(player);
		if (guild == null) {
			return null;
		}
		// The result is floored at 0 when usage exceeds the budget.
		return Math.max(0, CustomNpcEntity.GUILD_LEVEL_BUDGET - guildLevelsUsed(server, guild));
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag list = new ListTag();
		npcsByOwner.forEach((owner, set) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("owner", owner);
			ListTag npcs = new ListTag();
			for (UUID id : set) {
				npcs.add(NbtUtils.createUUID(id));
			}
			entry.put("npcs", npcs);
			list.add(entry);
		});
		tag.put("owners", list);
		ListTag lv = new ListTag();
		levels.forEach((npc, level) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("npc", npc);
			entry.putInt("level", level);
			lv.add(entry);
		});
		tag.put("levels", lv);
		return tag;
	}

	public static NpcRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
		NpcRegistry reg = new NpcRegistry();
		ListTag list = tag.getList("owners", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.getCompound(i);
			UUID owner = entry.getUUID("owner");
			Set<UUID> set = new HashSet<>();
			// NPC ids are stored as int-array UUID tags, matching NbtUtils.createUUID in save.
			ListTag npcs = entry.getList("npcs", Tag.TAG_INT_ARRAY);
			for (Tag t : npcs) {
				set.add(NbtUtils.loadUUID(t));
			}
			reg.npcsByOwner.put(owner, set);
		}
		ListTag lv = tag.getList("levels", Tag.TAG_COMPOUND);
		for (int i = 0; i < lv.size(); i++) {
			CompoundTag entry = lv.getCompound(i);
			reg.levels.put(entry.getUUID("npc"), entry.getInt("level"));
		}
		return reg;
	}
}
