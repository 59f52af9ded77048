package com.zalvoro.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.tribe.Tribe;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Quagoa village — an underground village placed on open cave floor below the surface.
 */
public class QuagoaVillageStructure extends Structure {

	/** The people used when the {@code people} field is absent. */
	private static final String QUAGOA = "quagoa";

	public static final MapCodec<QuagoaVillageStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		settingsCodec(i),
		Codec.STRING.optionalFieldOf("people", QUAGOA).forGetter(s -> s.people == null ? QUAGOA : s.people.id)
	).apply(i, (settings, people) -> new QuagoaVillageStructure(settings, Tribe.byId(people))));

	/** Room the houses need above the ground, so the foundation is not the whole of it. */
	private static final int HEADROOM = 4;
	/** Half-height of the vertical band the neighbours are scanned over, blocks. */
	private static final int AROUND = 3;
	/** How far out the neighbour columns are sampled. */
	private static final int REACH = 8;
	/** The band the village floor may lie in. */
	private static final int MIN_Y = -46;
	private static final int MAX_Y = 20;
	private static final int BELOW_SURFACE = 22;

	/** The people this village recruits, or null. */
	@Nullable
	private final Tribe people;

	public QuagoaVillageStructure(Structure.StructureSettings settings, @Nullable Tribe people) {
		super(settings);
		this.people = people;
	}

	// Several offsets rather than one, tried in order until one yields a site.
	private static final int[][] TRIES = {
		{ 0, 0 }, { 10, 0 }, { -10, 0 }, { 0, 10 }, { 0, -10 }, { 10, 10 }, { -10, -10 }
	};

	@Override
	protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
		ChunkPos cp = ctx.chunkPos();
		for (int[] t : TRIES) {
			Optional<Structure.GenerationStub> stub = tryAt(ctx, cp.getMiddleBlockX() + t[0], cp.getMiddleBlockZ() + t[1]);
			if (stub.isPresent()) return stub;
		}
		return Optional.empty();
	}

	private Optional<Structure.GenerationStub> tryAt(Structure.GenerationContext ctx, int x, int z) {
		ChunkGenerator gen = ctx.chunkGenerator();

		// The cap moves down with the ground, so the village stays well below the surface.
		int top = Math.min(MAX_Y, gen.getFirstOccupiedHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, ctx.heightAccessor(), ctx.randomState()) - BELOW_SURFACE);

		// Only the column and its four neighbours are sampled; the neighbours are read lazily.
		NoiseColumn col = gen.getBaseColumn(x, z, ctx.heightAccessor(), ctx.randomState());
		NoiseColumn[] around = new NoiseColumn[4];
		int[][] dirs = { { REACH, 0 }, { -REACH, 0 }, { 0, REACH }, { 0, -REACH } };

		// The lowest floor with headroom where at least two neighbours are open nearby: that is the ground the houses stand on.
		for (int floor = Math.max(MIN_Y, ctx.heightAccessor().getMinBuildHeight() + 6); floor <= top; floor++) {
			if (!open(col, floor, HEADROOM)) continue;

			int ok = 0;
			for (int i = 0; i < 4; i++) {
				// A neighbour column is fetched only once a floor passes the centre test, and at
				// most once per attempt.
				if (around[i] == null) {
					around[i] = gen.getBaseColumn(x + dirs[i][0], z + dirs[i][1], ctx.heightAccessor(), ctx.randomState());
				}
				for (int dy = -AROUND; dy <= AROUND; dy++) {
					if (open(around[i], floor + dy, 3)) { ok++; break; }
				}
			}
			if (ok < 2) {
				// Together with the loop's ++, this jumps AROUND + 1 blocks.
				floor += AROUND; // skips the rest of this band
				continue;
			}

			Holder<Biome> biome = ctx.biomeSource().getNoiseBiome(
				QuartPos.fromBlock(x), QuartPos.fromBlock(floor + 1), QuartPos.fromBlock(z),
				ctx.randomState().sampler());
			// A forbidden biome at the first fitting floor ends this attempt; higher floors are
			// not tried.
			if (biome.is(Biomes.DEEP_DARK) || biome.is(KatzePlains.BIOME)) return Optional.empty();

			// Drawn only on success, so failed tries do not consume the random stream.
			long seed = ctx.random().nextLong();
			BlockPos center = new BlockPos(x, floor, z);
			return Optional.of(new Structure.GenerationStub(center, builder -> builder.addPiece(new QuagoaVillagePiece(center, seed, people))));
		}
		return Optional.empty();
	}

	/** Dry, non-air ground under {@code height} blocks of air. */
	private static boolean open(NoiseColumn col, int floor, int height) {
		BlockState ground = col.getBlock(floor);
		if (ground.isAir() || !ground.getFluidState().isEmpty()) return false;
		for (int y = floor + 1; y <= floor + height; y++) {
			if (!col.getBlock(y).isAir()) return false;
		}
		return true;
	}

	@Override
	public StructureType<?> type() {
		return ModStructures.QUAGOA_VILLAGE.get();
	}
}
