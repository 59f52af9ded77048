package com.zalvoro.worldgen;

import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.registry.ModEntities;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Spawns a small imp horde lazily when a player comes near a ruined portal. Per-player trigger radius; persisted "already spawned"
 * set keyed by the portal's packed chunk position in the level's {@link SavedData}.
 *
 * Idempotent across server restarts — once a portal is triggered it never re-spawns imps.
 */
public final class PortalImps extends SavedData {

	/**
	 * The storage key; renaming it orphans the saved set, and every portal would spawn again.
	 */
	private static final String NAME = "zalvoro_portal_imps";

	private final Set<Long> done = new HashSet<>();

	private PortalImps() {}

	private static PortalImps get(ServerLevel level) {
		SavedData.Factory<PortalImps> factory = new SavedData.Factory<>(PortalImps::new, PortalImps::load);
		return level.getDataStorage().computeIfAbsent(factory, NAME);
	}

	private static PortalImps load(CompoundTag tag, HolderLookup.Provider registries) {
		PortalImps p = new PortalImps();
		for (long l : tag.getLongArray("done")) p.done.add(l);
		return p;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.put("done", new LongArrayTag(done.stream().mapToLong(Long::longValue).toArray()));
		return tag;
	}

	public static final int RANGE = 32;
	public static final int MIN = 4;
	public static final int MAX = 6;

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer p)) return;
		// Runs once every 100 ticks per player, offset by 23.
		if (p.tickCount % 100 != 23) return; // staggered ~every 5s
		if (p.isSpectator()) return;

		ServerLevel level = p.serverLevel();
		RegistryAccess access = level.registryAccess();
		ChunkPos here = p.chunkPosition();

		// Square search: check loaded chunks within 3 of the player's chunk for ruined portal starts.
		int r = 3;
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				ChunkPos cp = new ChunkPos(here.x + dx, here.z + dz);
				// Skips unloaded chunks so the search never forces chunk loading.
				if (!level.hasChunk(cp.x, cp.z)) continue;
				for (StructureStart start : level.structureManager().startsForStructure(cp,
					s -> access.registryOrThrow(Registries.STRUCTURE).wrapAsHolder(s).is(StructureTags.RUINED_PORTAL))) {
					if (!start.isValid()) continue;
					BoundingBox box = start.getBoundingBox();
					BlockPos center = box.getCenter();
					// Range is measured to the box centre in 3D, so a tall player position counts
					// too.
					if (p.blockPosition().distSqr(center) > (double) RANGE * RANGE) continue;

					PortalImps data = PortalImps.get(level);
					// Keyed by the start's own chunk, so each portal spawns once even when several
					// players or nearby chunks find it.
					long key = start.getChunkPos().toLong();
					// The key is recorded before the spawn, so a portal whose spawns all fail is
					// still marked done.
					if (!data.done.add(key)) continue;
					data.setDirty();

					horde(level, box);
				}
			}
		}
	}

	private static void horde(ServerLevel level, BoundingBox box) {
		RandomSource rnd = level.getRandom();
		// MIN..MAX inclusive: 4 to 6 imps.
		int count = MIN + rnd.nextInt(MAX - MIN + 1);
		BlockPos c = box.getCenter();
		int placed = 0;
		// Try several random spots to find standable ground rather than collapsing the horde onto a single spot.
		for (int i = 0; i < count * 6 && placed < count; i++) {
			// Offsets fall in -6..6 around the centre.
			int x = c.getX() + rnd.nextInt(13) - 6;
			int z = c.getZ() + rnd.nextInt(13) - 6;
			BlockPos ground = ground(level, x, box.minY() - 2, box.maxY() + 4, z);
			if (ground == null) continue;
			if (!(ModEntities.IMP.get().create(level) instanceof RacialMinionEntity imp)) return;
			imp.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, rnd.nextFloat() * 360f, 0f);
			imp.finalizeSpawn(level, level.getCurrentDifficultyAt(ground), MobSpawnType.STRUCTURE, null);
			imp.setPersistenceRequired();
			// Anchor each imp to the portal center.
			com.zalvoro.worldgen.CampHome.settle(imp, c, 12);
			level.addFreshEntityWithPassengers(imp);
			placed++;
		}
	}

	/** Scans down from {@code maxY} to {@code minY} for a y with a sturdy top face below, no collision or fluid at y, and no collision at y+1. */
	private static @Nullable BlockPos ground(ServerLevel level, int x, int minY, int maxY, int z) {
		for (int y = maxY; y >= minY; y--) {
			BlockPos pos = new BlockPos(x, y, z);
			if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) continue;
			if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) continue;
			if (!level.getFluidState(pos).isEmpty()) continue;
			if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) continue;
			return pos;
		}
		return null;
	}
}
