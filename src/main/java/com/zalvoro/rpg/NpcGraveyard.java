/*
 * Keeps each owner's dead NPCs as trimmed entity data and can turn one back into a live NPC for
 * gold. record snapshots the NPC at death, strips runtime keys, appends it to the owner's list and
 * drops the oldest grave past the cap. view lists the graves newest first with their prices.
 * revive checks guild membership, the grave, the NPC cap and payment before it spawns a copy,
 * registers it in NpcRegistry and deletes the grave. Graves also count toward a guild's level
 * budget through NpcRegistry.guildLevelsUsed.
 */
package com.zalvoro.rpg;

import com.zalvoro.Config;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * Every owned NPC that dies leaves a grave — its saved data, kept under its
 * former owner. The owner can view the graveyard and bring any fallen companion
 * back for a gold price paid at revive time: the level squared, times ten.
 */
public class NpcGraveyard extends SavedData {

	private static final String NAME = "zalvoro_npc_graveyard";
	/** Fallen companions remembered per owner; the oldest grave is forgotten. */
	public static final int MAX_PER_OWNER = 16;
	/** Revive price, in gold: the fallen companion's level, squared times this. */
	public static final long GOLD_PER_LEVEL_SQUARED = 10L;

	/** Runtime-only state, reset whenever the NPC is placed or revived. */
	private static final String[] STRIPPED = {
			"Pos", "Motion", "Rotation", "UUID", "Health", "DeathTime", "HurtTime",
			"HurtByTimestamp", "active_effects", "ActiveEffects", "ArmorItems",
			"HandItems", "body_armor_item", "ArmorDropChances", "HandDropChances",
			"body_armor_drop_chance", "Bag", "Brain", "Fire", "Air", "FallDistance",
			"OnGround", "Passengers", "leash", "Leash", "Invulnerable", "PortalCooldown",
			"neoforge:attachments", "NeoForgeData", "GuardPos", "AbsorptionAmount" };

	/** One grave: enough identity to list it, plus the NPC's saved entity data. */
	public record Fallen(UUID id, String name, int level, String kind, long time,
	                     CompoundTag data) {
	}

	/**
	 * Each owner's list is in death order, oldest at index 0, because record appends and trims
	 * from the front. A list emptied by revive stays in the map until the next load, which skips
	 * empty lists.
	 */
	private final Map<UUID, List<Fallen>> byOwner = new HashMap<>();

	public static NpcGraveyard get(MinecraftServer server) {
		// The first call loads the named file or starts an empty graveyard, and later calls return
		// that same instance. Edits to byOwner followed by setDirty are therefore what gets saved.
		return server.overworld().getDataStorage().computeIfAbsent(
				new SavedData.Factory<>(NpcGraveyard::new, NpcGraveyard::load), NAME);
	}

	/** What reviving a fallen companion of {@code level} costs. */
	public static long cost(int level) {
		// The cast makes the product long before multiplying, so high levels do not wrap in int.
		// For example, level 7 gives 7 * 7 * 10 = 490 gold, and level 0 is free.
		return (long) level * level * GOLD_PER_LEVEL_SQUARED;
	}

	/** Translation key for the companion's type, for graveyard listings. */
	private static String kindOf(CustomNpcEntity npc) {
		// A non-NONE body type wins over lineage, and lineage wins over race.
		if (npc.getBody() != CustomNpcEntity.Body.NONE) {
			return "entity.zalvoro." + npc.getBody().id;
		}
		SubRace sub = npc.getLineage();
		return sub != null ? "subrace.zalvoro." + sub.id
				: "race.zalvoro." + npc.getRace().id;
	}

	/** Saves the fallen companion to its owner's graveyard. */
	public void record(CustomNpcEntity npc) {
		UUID owner = npc.getOwnerUUID();
		if (owner == null) {
			return;
		}
		CompoundTag data = new CompoundTag();
		npc.saveWithoutId(data);
		// With these keys removed, a revived NPC starts without its old position, health, effects,
		// equipment, bag or attachments.
		for (String key : STRIPPED) {
			data.remove(key);
		}
		String name = npc.getCustomName() != null
				? npc.getCustomName().getString() : npc.getName().getString();
		List<Fallen> list = byOwner.computeIfAbsent(owner, k -> new ArrayList<>());
		// Recording the same NPC twice replaces its earlier grave and moves it to the newest end.
		list.removeIf(f -> f.id().equals(npc.getUUID()));
		list.add(new Fallen(npc.getUUID(), name, npc.getNpcLevel(), kindOf(npc),
				System.currentTimeMillis(), data));
		// With 17 graves, index 0, the oldest, is dropped, leaving MAX_PER_OWNER.
		while (list.size() > MAX_PER_OWNER) {
			list.remove(0);
		}
		setDirty();
	}

	/** The owner's graveyard, oldest grave first. */
	public List<Fallen> fallen(UUID owner) {
		// Returns the live stored list, not a copy, or an immutable empty list for an owner with
		// no graves.
		return byOwner.getOrDefault(owner, List.of());
	}

	private @Nullable Fallen find(UUID owner, UUID id) {
		for (Fallen f : fallen(owner)) {
			if (f.id().equals(id)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Brings a fallen companion back to life next to its owner, charging gold at
	 * the squared rate. The owner pays, unless in creative mode.
	 */
	public static Component revive(ServerPlayer player, UUID id) {
		// Reviving needs guild membership, even though graves are keyed only by owner.
		if (GuildSavedData.get(player.getServer()).getGuildOf(player.getUUID()) == null) {
			return GuildManager.error("not_in_guild");
		}
		NpcGraveyard yard = get(player.getServer());
		Fallen f = yard.find(player.getUUID(), id);
		if (f == null) {
			return GuildManager.error("npc_not_fallen");
		}
		// The cap is checked before any gold is taken, so a full retinue costs nothing.
		if (NpcRegistry.get(player.getServer()).count(player.getUUID())
				>= Config.MAX_NPCS.get()) {
			return Component.translatable("message.zalvoro.too_many_npcs",
					Config.MAX_NPCS.get()).withStyle(ChatFormatting.RED);
		}
		long cost = cost(f.level());
		// In creative mode the short-circuit skips Economy.spend entirely. Otherwise a failed
		// spend stops the revive before anything spawns.
		if (!player.getAbilities().instabuild && !Economy.spend(player, cost)) {
			return GuildManager.error("npc_revive_poor", Economy.format(cost), f.name());
		}

		ServerLevel level = player.serverLevel();
		CustomNpcEntity npc = (CustomNpcEntity) ((EntityType<?>) ModEntities.CUSTOM_NPC.get()).create(level);
		if (npc == null) {
			return GuildManager.error("npc_not_fallen");
		}
		npc.load(f.data());
		// The grave keeps the dead NPC's UUID as its id. The revived entity gets a new UUID, and
		// that new one is what NpcRegistry tracks.
		npc.setUUID(UUID.randomUUID());
		npc.setOwnerUUID(player.getUUID());
		// The Y part of the look vector is zeroed, so the NPC appears two blocks ahead at the
		// player's feet height, turned by 180 degrees to face the player.
		Vec3 pos = player.position().add(player.getLookAngle().multiply(2, 0, 2));
		npc.moveTo(pos.x, player.getY(), pos.z, player.getYRot() + 180F, 0F);
		npc.setOrder(0);
		// refreshStats runs before setHealth so that the restored health matches the max health
		// derived from the loaded data.
		npc.refreshStats();
		npc.setHealth(npc.getMaxHealth());
		level.addFreshEntity(npc);
		// The revived NPC's level now counts in the registry, while removing the grave below takes
		// it out of the graveyard's share of the guild budget.
		NpcRegistry.get(player.getServer()).add(player.getUUID(), npc.getUUID());
		NpcRegistry.get(player.getServer()).setLevel(npc.getUUID(), npc.getNpcLevel());
		// The record is removed by equality with the instance returned by find.
		yard.byOwner.get(player.getUUID()).remove(f);
		yard.setDirty();

		level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
				npc.getX(), npc.getY() + 1, npc.getZ(), 60, 0.4, 0.9, 0.4, 0.25);
		level.sendParticles(ParticleTypes.END_ROD,
				npc.getX(), npc.getY() + 1, npc.getZ(), 30, 0.3, 1.0, 0.3, 0.05);
		level.playSound(null, npc.getX(), npc.getY(), npc.getZ(),
				SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8F, 1.0F);
		// Creative players see a cost of 0 in the message.
		return GuildManager.info("npc_revived", f.name(),
				Economy.format(player.getAbilities().instabuild ? 0 : cost));
	}

	/** The owner's graveyard as a list, newest grave first. */
	public static ListTag view(ServerPlayer player) {
		ListTag out = new ListTag();
		List<Fallen> list = get(player.getServer()).fallen(player.getUUID());
		// Walking backwards turns the oldest-first storage into a newest-first listing.
		for (int i = list.size() - 1; i >= 0; i--) {
			Fallen f = list.get(i);
			CompoundTag t = new CompoundTag();
			t.putUUID("id", f.id());
			t.putString("name", f.name());
			t.putInt("level", f.level());
			t.putString("kind", f.kind());
			t.putLong("time", f.time());
			// The price is computed fresh on each view from the stored level.
			t.putLong("cost", cost(f.level()));
			out.add(t);
		}
		return out;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		ListTag owners = new ListTag();
		// The layout is an owners list, where each entry holds an owner UUID and a fallen list of
		// graves carrying their full entity data.
		byOwner.forEach((owner, list) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("owner", owner);
			ListTag npcs = new ListTag();
			for (Fallen f : list) {
				CompoundTag t = new CompoundTag();
				t.putUUID("id", f.id());
				t.putString("name", f.name());
				t.putInt("level", f.level());
				t.putString("kind", f.kind());
				t.putLong("time", f.time());
				t.put("data", f.data());
				npcs.add(t);
			}
			entry.put("fallen", npcs);
			owners.add(entry);
		});
		tag.put("owners", owners);
		return tag;
	}

	public static NpcGraveyard load(CompoundTag tag, HolderLookup.Provider registries) {
		NpcGraveyard yard = new NpcGraveyard();
		// A missing or wrongly typed key yields an empty list, so an empty tag loads as an empty
		// graveyard.
		ListTag owners = tag.getList("owners", Tag.TAG_COMPOUND);
		for (int i = 0; i < owners.size(); i++) {
			CompoundTag entry = owners.getCompound(i);
			List<Fallen> list = new ArrayList<>();
			ListTag npcs = entry.getList("fallen", Tag.TAG_COMPOUND);
			for (int k = 0; k < npcs.size(); k++) {
				CompoundTag t = npcs.getCompound(k);
				list.add(new Fallen(t.getUUID("id"), t.getString("name"), t.getInt("level"),
						t.getString("kind"), t.getLong("time"), t.getCompound("data")));
			}
			// Owners whose fallen list is empty are not put back into the map.
			if (!list.isEmpty()) {
				yard.byOwner.put(entry.getUUID("owner"), list);
			}
		}
		return yard;
	}
}
