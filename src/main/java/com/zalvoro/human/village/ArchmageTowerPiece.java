/*
 * Builds a five-floor round quartz tower as one structure piece, then furnishes each floor and
 * spawns its residents. The centre and seed are written to and read from NBT, so a saved piece
 * rebuilds the same way. postProcess wraps build between LineageTraits.begin and end. build lays
 * the foundation, ground ring, walls, floor plates and conical roof column by column, then cuts a
 * spiral slab stair through the plates, adds the entrance, calls one room method per floor and
 * finally spawns guards and a Fluder. Repeatable block choices come from hash over the seed and
 * coordinates, loot uses the passed RandomSource, and every write through put or clear is limited
 * to the box given to postProcess.
 */
package com.zalvoro.human.village;

import com.zalvoro.ZalvoRo;
import com.zalvoro.baharuth.FluderEntity;
import com.zalvoro.furniture.FurniturePlacer;
import com.zalvoro.furniture.FurnitureWood;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.worldgen.VillageLoot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.EventHooks;

public class ArchmageTowerPiece extends StructurePiece {

	/**
	 * Loot for the hall chest and the middle laboratory amphora; the other amphorae and the
	 * chambers cabinet use VillageLoot tables.
	 */
	public static final ResourceKey<LootTable> TOWER_LOOT =
			ResourceKey.create(Registries.LOOT_TABLE, ZalvoRo.id("chests/archmage_tower"));

	/**
	 * Euclidean distances from the centre column: the interior and floors reach INNER, the wall
	 * shell fills (INNER, OUTER] and the paved apron reaches APRON.
	 */
	private static final double INNER = 5.5, OUTER = 6.6, APRON = 7.5;
	/**
	 * Each floor is FLOOR_H tall, so WALL_TOP is 30 and floor plates lie at gy+6, 12, 18 and 24;
	 * the foundation fills at most nine layers below gy, and the roof has layers k = 0 to ROOF.
	 */
	private static final int FLOORS = 5, FLOOR_H = 6, FOUNDATION = 10, ROOF = 10;
	/**
	 * STEPS is read only by free.
	 */
	private static final int STEPS = 12, WALL_TOP = FLOORS * FLOOR_H;

	private final BlockPos center;
	private final long seed;

	public ArchmageTowerPiece(BlockPos center, long seed) {
		// x spans ±9 and z runs from -10 to +9 so the entrance path at cz-10 fits; y runs from the
		// deepest foundation layer to gy+44, two above the lightning rod at gy+42.
		super(ModStructures.ARCHMAGE_TOWER_PIECE.get(), 0,
				new BoundingBox(center.getX() - 9, center.getY() - FOUNDATION, center.getZ() - 10,
						center.getX() + 9, center.getY() + WALL_TOP + ROOF + 4, center.getZ() + 9));
		this.center = center;
		this.seed = seed;
	}

	public ArchmageTowerPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
		super(ModStructures.ARCHMAGE_TOWER_PIECE.get(), tag);
		// A tag without Center falls back to BlockPos.ZERO instead of failing.
		this.center = NbtUtils.readBlockPos(tag, "Center").orElse(BlockPos.ZERO);
		this.seed = tag.getLong("Seed");
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
		tag.put("Center", NbtUtils.writeBlockPos(center));
		tag.putLong("Seed", seed);
	}

	/**
	 * Returns 0 to 999 from the seed, two coordinates and a salt, so a cell gets the same variant
	 * on every build whatever the RandomSource; different salts give independent patterns for one
	 * cell. The int coordinates are widened to long before multiplying, and floorMod keeps a
	 * negative h in range, e.g. h = -1 gives 999.
	 */
	private int hash(int x, int z, int salt) {
		long h = seed + x * -7046029254386353131L + z * -4417276706812531889L + salt * 1609587929392839161L;
		h = (h ^ (h >>> 30)) * -4658895280553007687L;
		h = (h ^ (h >>> 27)) * -7723592293110705685L;
		h ^= h >>> 31;
		return (int) Math.floorMod(h, 1000L);
	}

	/**
	 * Hash below 80 gives chiseled quartz (about 8%), 80 to 179 smooth quartz (about 10%),
	 * otherwise bricks; folding y into the x argument as x*31+y lets each block up a wall column
	 * differ.
	 */
	private BlockState marble(int x, int y, int z) {
		int h = hash(x * 31 + y, z, 2);
		return h < 80 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState()
				: h < 180 ? Blocks.SMOOTH_QUARTZ.defaultBlockState() : Blocks.QUARTZ_BRICKS.defaultBlockState();
	}

	/**
	 * Collects the offsets whose distance from the centre lies between 4.3 and 5.5, the band just
	 * inside the wall, which gives 36 cells, and sorts them by angle so consecutive indices walk
	 * round the tower.
	 */
	private static List<int[]> ring() {
		List<int[]> cells = new ArrayList<>();
		for (int dx = -5; dx <= 5; dx++)
			for (int dz = -5; dz <= 5; dz++) {
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d >= INNER - 1.2 && d <= INNER)
					cells.add(new int[] { dx, dz });
			}
		// atan2(dz, dx) runs from -π to π, so index 0 is (-5,-1) and the walk passes (0,-5), (5,0)
		// and (0,5) before ending at (-5,0).
		cells.sort((a, b) -> Double.compare(Math.atan2(a[1], a[0]), Math.atan2(b[1], b[0])));
		return cells;
	}

	/**
	 * Shared by the stair, free and wallCells, so the stair index of a cell is its position in
	 * this list.
	 */
	private static final List<int[]> RING = ring();

	@Override
	public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
			RandomSource rnd, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
		// Closed in finally so the context ends even if build throws; every put inside build calls
		// LineageTraits.swap while it is open.
		LineageTraits.begin(LineageTraits.forVillage(Race.HUMAN, seed));
		try {
			build(level, box, rnd);
		} finally {
			LineageTraits.end();
		}
	}

	/**
	 * Order matters: the shell and floor plates go first, the stair then carves slabs and head
	 * room through those plates, the entrance and rooms overwrite shell blocks, and entities come
	 * last.
	 */
	private void build(WorldGenLevel level, BoundingBox box, RandomSource rnd) {
		int cx = center.getX(), cz = center.getZ(), gy = center.getY();
		// 48 half steps at two per block rise 24 blocks, ending with a top slab at gy+24 flush
		// with the fifth floor plate; with 36 ring cells the stair wraps once, reusing its first
		// 12 cells 18 blocks higher.
		int totalHalf = 48;

		for (int x = cx - 8; x <= cx + 8; x++)
			for (int z = cz - 8; z <= cz + 8; z++) {
				int dx = x - cx, dz = z - cz;
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d > APRON)
					continue;
				// Fills downward from gy-1 and stops at the first block outside box or not
				// replaceable, so the foundation only fills gaps, fluid or vegetation down to
				// solid ground.
				for (int y = gy - 1; y > gy - FOUNDATION; y--) {
					BlockPos p = new BlockPos(x, y, z);
					if (!box.isInside(p) || !replaceable(level.getBlockState(p)))
						break;
					level.setBlock(p, Blocks.STONE_BRICKS.defaultBlockState(), 2);
				}
				// Ground layer: quartz bricks under the wall, polished diorite inside, and on the
				// apron a hash-chosen mix of about 70% polished diorite and 30% smooth stone.
				boolean wall = d > INNER && d <= OUTER;
				put(level, box, x, gy, z, wall ? Blocks.QUARTZ_BRICKS.defaultBlockState()
						: (d <= INNER ? Blocks.POLISHED_DIORITE.defaultBlockState()
								: (hash(x, z, 1) < 700 ? Blocks.POLISHED_DIORITE : Blocks.SMOOTH_STONE)
										.defaultBlockState()));

				// Apron columns only get four blocks of head room cleared and never receive walls
				// or roof.
				if (d > OUTER) {
					clear(level, box, x, z, gy + 1, gy + 4);
					continue;
				}
				for (int h = 1; h <= WALL_TOP; h++) {
					int y = gy + h;
					BlockState s;
					// Interior cells are air except at h = 6, 12, 18 and 24, where a floor plate
					// goes (about 15% chiseled); h = 30 stays air because the roof's k = 0 layer
					// forms the ceiling.
					if (wall) {
						// Wall cells get a pillar band level with each floor plate and glass in
						// window columns at h mod 6 of 2 and 3, blue on the top floor; e.g. h = 27
						// gives 27 mod 6 = 3 above 24, so blue glass.
						boolean band = h % FLOOR_H == 0, window = isWindow(dx, dz) && (h % FLOOR_H == 2 || h % FLOOR_H == 3);
						if (window)
							s = h > WALL_TOP - FLOOR_H ? Blocks.BLUE_STAINED_GLASS_PANE.defaultBlockState()
									: Blocks.GLASS_PANE.defaultBlockState();
						else
							s = band ? Blocks.QUARTZ_PILLAR.defaultBlockState() : marble(x, y, z);
					} else
						s = (h % FLOOR_H == 0 && h < WALL_TOP
								? (hash(x, z, 5) < 150 ? Blocks.CHISELED_QUARTZ_BLOCK : Blocks.SMOOTH_QUARTZ)
										.defaultBlockState()
								: Blocks.AIR.defaultBlockState());
					put(level, box, x, y, z, s);
				}

				// Conical roof: each layer shrinks the shell radius by a fixed step
				for (int k = 0; k <= ROOF; k++) {
					// Layer k sits at gy+31+k with radius r = 7.2 - 0.72k; the one-block band
					// (r-1, r] gets terracotta and cells inside it get the smooth quartz ceiling
					// at k = 0 and air above. Example: k = 5 gives r = 3.6, roofing d from 2.6 to
					// 3.6 at gy+36; at k = 10 only the centre is roofed.
					double r = (OUTER + 0.6) - k * 0.72;
					if ((d <= r && d > r - 1.0) || (k == 0 && d <= OUTER + 0.6 && d > OUTER + 0.6 - 1.0))
						put(level, box, x, gy + WALL_TOP + 1 + k, z, Blocks.BLUE_TERRACOTTA.defaultBlockState());
					else if (d <= r - 1.0 && k < ROOF)
						put(level, box, x, gy + WALL_TOP + 1 + k, z, k == 0
								? Blocks.SMOOTH_QUARTZ.defaultBlockState() : Blocks.AIR.defaultBlockState());
				}
			}
		// Overwrites the k = 10 terracotta at gy+41 with gold.
		put(level, box, cx, gy + WALL_TOP + ROOF + 1, cz, Blocks.GOLD_BLOCK.defaultBlockState());
		put(level, box, cx, gy + WALL_TOP + ROOF + 2, cz, Blocks.LIGHTNING_ROD.defaultBlockState());

		// Runs after the shell so its air opens holes in the floor plates. Index i takes ring cell
		// i mod 36 at gy+1+i/2, alternating bottom and top slabs; e.g. i = 9 is a top slab at gy+5
		// whose head room reaches gy+8, cutting the plate at gy+6.
		for (int i = 0; i < totalHalf; i++) {
			int[] c = RING.get(i % RING.size());
			int x = cx + c[0], z = cz + c[1];
			int y = gy + 1 + (i / 2);
			boolean top = (i % 2 == 1);
			put(level, box, x, y, z, Blocks.QUARTZ_SLAB.defaultBlockState()
					.setValue(SlabBlock.TYPE, top ? SlabType.TOP : SlabType.BOTTOM));
			for (int k = 1; k <= 3; k++)
				put(level, box, x, y + k, z, Blocks.AIR.defaultBlockState());
		}

		// The door at offset (0,-6), distance 6, replaces wall blocks at gy+1 and gy+2 on the
		// north side.
		door(level, box, cx, gy + 1, cz - 6, Direction.SOUTH);
		put(level, box, cx, gy + 3, cz - 6, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
		// Gate pillars two blocks north of the door, each three pillar blocks, a chiseled cap and
		// a standing lantern at gy+5.
		for (int side : new int[] { -2, 2 }) {
			for (int k = 0; k < 3; k++)
				put(level, box, cx + side, gy + 1 + k, cz - 8, Blocks.QUARTZ_PILLAR.defaultBlockState());
			put(level, box, cx + side, gy + 4, cz - 8, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
			put(level, box, cx + side, gy + 5, cz - 8,
					Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
		}
		// Path tiles are written with setBlock rather than put, so they skip LineageTraits.swap;
		// each is written only inside box, after its head room is cleared.
		for (int z = cz - 10; z <= cz - 7; z++)
			for (int x = cx - 1; x <= cx; x++) {
				BlockPos p = new BlockPos(x, gy, z);
				if (box.isInside(p)) {
					clear(level, box, x, z, gy + 1, gy + 3);
					level.setBlock(p, Blocks.POLISHED_DIORITE.defaultBlockState(), 2);
				}
			}

		// Each room gets the first air layer above its floor, gy + (n-1)*FLOOR_H + 1: gy+1, +7,
		// +13, +19 and +25 for floors 1 to 5.
		hall(level, box, cx, cz, gy + (1 - 1) * FLOOR_H + 1, rnd);
		library(level, box, cx, cz, gy + (2 - 1) * FLOOR_H + 1);
		laboratory(level, box, cx, cz, gy + (3 - 1) * FLOOR_H + 1, rnd);
		chambers(level, box, cx, cz, gy + (4 - 1) * FLOOR_H + 1, rnd);
		sanctum(level, box, cx, cz, gy + (5 - 1) * FLOOR_H + 1);

		// Every guard shares a village point 60 blocks north; two guards stand just outside the
		// door and two mages on floors 2 and 3.
		BlockPos village = new BlockPos(cx, gy + 1, cz - 60);
		guard(level, box, village, new BlockPos(cx - 2, gy + 1, cz - 7), HumanGuardEntity.Role.GUARD);
		guard(level, box, village, new BlockPos(cx + 2, gy + 1, cz - 7), HumanGuardEntity.Role.GUARD);
		guard(level, box, village, new BlockPos(cx + 1, gy + (2 - 1) * FLOOR_H + 1, cz + 1), HumanGuardEntity.Role.MAGE);
		guard(level, box, village, new BlockPos(cx - 1, gy + (3 - 1) * FLOOR_H + 1, cz - 1), HumanGuardEntity.Role.MAGE);

		// The Fluder stands on the gold centre of the fifth floor and is added only when box holds
		// that spot and create returns an entity.
		BlockPos top = new BlockPos(cx, gy + (FLOORS - 1) * FLOOR_H + 1, cz);
		if (box.isInside(top)) {
			FluderEntity fluder = ModEntities.FLUDER.get().create(level.getLevel());
			if (fluder != null) {
				fluder.moveTo(cx + 0.5, top.getY(), cz + 0.5, 0, 0);
				fluder.finalizeSpawn(level, level.getCurrentDifficultyAt(top),
						MobSpawnType.STRUCTURE, null);
				level.addFreshEntityWithPassengers(fluder);
			}
		}
	}

	/**
	 * True for the eight columns (±5, ±4) and (±4, ±5), distance about 6.4, all in the wall shell.
	 */
	private static boolean isWindow(int dx, int dz) {
		return (Math.abs(dx) == 5 && Math.abs(dz) == 4)
				|| (Math.abs(dx) == 4 && Math.abs(dz) == 5);
	}

	/**
	 * Floor index is (fy - gy - 1) / 6, so fy = gy+7 gives floor 1; cells nearer the centre than
	 * the ring are always free, and ring cells are free unless they fall in the stair window
	 * below.
	 */
	private boolean free(int dx, int dz, int fy) {
		int floor = (fy - center.getY() - 1) / FLOOR_H;
		double d = Math.sqrt(dx * dx + dz * dz);

		if (d < INNER - 1.2)
			return true;
		// The stair reaches floor n over indices near n * STEPS; the window starts FLOOR_H earlier
		// so steps whose head room rises into this floor stay free, and runs three past the end so
		// cells beside the landing stay free. Example: floor 1 checks indices 6 to 26. This
		// assumes about STEPS stair cells per floor, though the build loop spends 2 * FLOOR_H = 12
		// indices per floor.
		for (int i = Math.max(0, floor * STEPS - FLOOR_H); i < (floor + 1) * STEPS + 3; i++) {
			// Indices past 35 wrap with i mod 36, as the stair does on its second turn.
			int[] c = RING.get(i % RING.size());
			if (c[0] == dx && c[1] == dz)
				return false;
		}
		return true;
	}

	/**
	 * Keeps ring cells at distance 5 or more that are free of the stair on this floor and whose
	 * outward neighbour along x or z is not a window column, in RING order; library and chambers
	 * put bookshelves there.
	 */
	private java.util.List<int[]> wallCells(int fy) {
		java.util.List<int[]> out = new java.util.ArrayList<>();
		for (int[] c : RING) {
			double d = Math.sqrt(c[0] * c[0] + c[1] * c[1]);
			if (d < INNER - 0.5 || !free(c[0], c[1], fy))
				continue;
			if (isWindow(c[0] + Integer.signum(c[0]), c[1]) || isWindow(c[0], c[1] + Integer.signum(c[1])))
				continue;
			out.add(c);
		}
		return out;
	}

	/**
	 * Ground floor: carpet runner, braziers, a table with benches, a bench by the TOWER_LOOT
	 * chest, and four lanterns at fy+4, right under the plate at gy+6.
	 */
	private void hall(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, RandomSource rnd) {
		FurniturePlacer.carpet(level, box, cx - 1, cz - 5, cx + 1, cz + 3, fy);

		FurniturePlacer.block(level, box, new BlockPos(cx - 3, fy, cz - 3),
				ModFurniture.BAHARUTH_BRAZIER.get());
		FurniturePlacer.block(level, box, new BlockPos(cx + 3, fy, cz - 3),
				ModFurniture.BAHARUTH_BRAZIER.get());

		FurniturePlacer.tableRun(level, box, new BlockPos(cx + 3, fy, cz), Direction.SOUTH, 2,
				ModFurniture.BAHARUTH_TABLE.get());
		FurniturePlacer.seat(level, box, new BlockPos(cx + 2, fy, cz), ModFurniture.BAHARUTH_BENCH.get(),
				Direction.EAST);
		FurniturePlacer.seat(level, box, new BlockPos(cx + 2, fy, cz + 1), ModFurniture.BAHARUTH_BENCH.get(),
				Direction.EAST);
		FurniturePlacer.candelabra(level, box, new BlockPos(cx + 3, fy + 1, cz));

		FurniturePlacer.seat(level, box, new BlockPos(cx - 3, fy, cz + 1), ModFurniture.BAHARUTH_BENCH.get(),
				Direction.EAST);
		chest(level, box, new BlockPos(cx - 3, fy, cz + 3), Direction.EAST, rnd);

		for (int[] c : new int[][] { { -2, -2 }, { 2, -2 }, { -2, 2 }, { 2, 2 } })
			put(level, box, cx + c[0], fy + FLOOR_H - 2, cz + c[1], hangingLantern());
	}

	/**
	 * Two-high bookshelves on every wallCells position, the upper one chiseled when hash is below
	 * 300; tower-relative offsets make the pattern depend only on the seed, not on where the tower
	 * stands.
	 */
	private void library(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
		for (int[] c : wallCells(fy)) {
			put(level, box, cx + c[0], fy, cz + c[1], Blocks.BOOKSHELF.defaultBlockState());
			put(level, box, cx + c[0], fy + 1, cz + c[1], hash(c[0], c[1], 7) < 300
					? Blocks.CHISELED_BOOKSHELF.defaultBlockState() : Blocks.BOOKSHELF.defaultBlockState());
		}
		put(level, box, cx, fy, cz, Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState());
		put(level, box, cx, fy + 1, cz, Blocks.ENCHANTING_TABLE.defaultBlockState());
		put(level, box, cx - 2, fy, cz - 2, Blocks.LECTERN.defaultBlockState());
		put(level, box, cx + 2, fy, cz + 2, Blocks.LECTERN.defaultBlockState());

		FurniturePlacer.candelabra(level, box, new BlockPos(cx + 2, fy, cz - 2));
		FurniturePlacer.candelabra(level, box, new BlockPos(cx - 2, fy, cz + 2));
		put(level, box, cx, fy + FLOOR_H - 2, cz,
				Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
	}

	/**
	 * Brewing stands sit on the west table at fy+1, cauldrons stand on the east side and the shelf
	 * at fy+2 hangs on the north side.
	 */
	private void laboratory(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, RandomSource rnd) {
		FurniturePlacer.tableRun(level, box, new BlockPos(cx - 3, fy, cz - 1), Direction.SOUTH, 3,
				ModFurniture.BAHARUTH_TABLE.get());
		put(level, box, cx - 3, fy + 1, cz - 1, Blocks.BREWING_STAND.defaultBlockState());
		put(level, box, cx - 3, fy + 1, cz + 1, Blocks.BREWING_STAND.defaultBlockState());
		FurniturePlacer.candelabra(level, box, new BlockPos(cx - 3, fy + 1, cz));

		put(level, box, cx + 3, fy, cz, Blocks.CAULDRON.defaultBlockState());
		put(level, box, cx + 3, fy, cz - 2, Blocks.WATER_CAULDRON.defaultBlockState());

		// Only the middle amphora at (0,3) gets TOWER_LOOT; loot is rolled with rnd, not hash.
		for (int[] c : new int[][] { { 2, 3 }, { -2, 3 }, { 0, 3 } })
			FurniturePlacer.facing(level, box, new BlockPos(cx + c[0], fy, cz + c[1]),
					ModFurniture.BAHARUTH_AMPHORA.get(), Direction.NORTH,
					c[0] == 0 ? TOWER_LOOT : VillageLoot.ALCHEMY, rnd);

		FurniturePlacer.shelf(level, box, new BlockPos(cx, fy + 2, cz - 3),
				ModFurniture.WALL_SHELVES.get(FurnitureWood.DARK_OAK).get(), Direction.SOUTH,
				new ItemStack(Items.GLASS_BOTTLE),
				new ItemStack(Items.BLAZE_POWDER),
				new ItemStack(Items.NETHER_WART));

		for (int[] c : new int[][] { { -2, -2 }, { 2, 2 } })
			put(level, box, cx + c[0], fy + FLOOR_H - 2, cz + c[1], hangingLantern());
	}

	/**
	 * Bed and SUNDRIES cabinet in the north-east, desk with bench and candle on the west,
	 * bookshelves on wallCells whose hash with salt 9 is below 500, then a carpet and one lantern.
	 */
	private void chambers(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy, RandomSource rnd) {
		FurniturePlacer.bed(level, box, new BlockPos(cx + 2, fy, cz - 2),
				ModFurniture.BEDS.get(FurnitureWood.DARK_OAK).get(), Direction.NORTH);
		FurniturePlacer.cabinet(level, box, new BlockPos(cx + 3, fy, cz - 3), FurnitureWood.DARK_OAK, Direction.WEST,
				false, VillageLoot.SUNDRIES, rnd);
		FurniturePlacer.candelabra(level, box, new BlockPos(cx + 3, fy + 1, cz - 3));

		FurniturePlacer.tableRun(level, box, new BlockPos(cx - 3, fy, cz), Direction.SOUTH, 2,
				ModFurniture.BAHARUTH_TABLE.get());
		FurniturePlacer.seat(level, box, new BlockPos(cx - 2, fy, cz), ModFurniture.BAHARUTH_BENCH.get(), Direction.WEST);
		put(level, box, cx - 3, fy + 1, cz + 1, Blocks.CANDLE.defaultBlockState());

		for (int[] c : wallCells(fy))
			if (hash(c[0], c[1], 9) < 500)
				put(level, box, cx + c[0], fy, cz + c[1], Blocks.BOOKSHELF.defaultBlockState());

		FurniturePlacer.carpet(level, box, cx - 1, cz - 1, cx + 1, cz + 2, fy);
		put(level, box, cx, fy + FLOOR_H - 2, cz, hangingLantern());
	}

	/**
	 * Replaces the floor plate at fy-1 = gy+24 within distance 4.3, leaving the stair band so its
	 * last slabs stay. Above 3.4 is lapis, axis cells beyond 1.2 chiseled, the five cells within
	 * 1.2 gold, the rest diorite; e.g. (3,0) at d = 3 is chiseled while (4,0) at d = 4 is lapis.
	 */
	private void sanctum(WorldGenLevel level, BoundingBox box, int cx, int cz, int fy) {
		for (int dx = -4; dx <= 4; dx++)
			for (int dz = -4; dz <= 4; dz++) {
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d > INNER - 1.2)
					continue;
				boolean ring = d > INNER - 2.1, cross = dx == 0 || dz == 0;
				BlockState s = ring ? Blocks.LAPIS_BLOCK.defaultBlockState()
						: (cross && d > 1.2) ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState()
								: (d <= 1.2 ? Blocks.GOLD_BLOCK.defaultBlockState()
										: Blocks.POLISHED_DIORITE.defaultBlockState());
				put(level, box, cx + dx, fy - 1, cz + dz, s);
			}
		put(level, box, cx, fy, cz - 3, Blocks.LECTERN.defaultBlockState());
		// The lectern takes (0,-3), the one axis point without candles.
		for (int[] c : new int[][] { { -3, 0 }, { 3, 0 }, { 0, 3 }, { -2, -2 }, { 2, -2 }, { -2, 2 }, { 2, 2 } })
			put(level, box, cx + c[0], fy, cz + c[1],
					Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.CANDLES, 3)
							.setValue(CandleBlock.LIT, true));
		put(level, box, cx, fy + FLOOR_H - 2, cz, Blocks.END_ROD.defaultBlockState());
	}

	/**
	 * Skipped when the post is outside box or create returns null. Role, faction and the same
	 * human lineage as postProcess are set before the spawn is finalized; the yaw comes from the
	 * level's random, not rnd.
	 */
	private void guard(WorldGenLevel level, BoundingBox box, BlockPos village, BlockPos post,
			HumanGuardEntity.Role role) {
		if (!box.isInside(post))
			return;
		HumanGuardEntity g = ModEntities.HUMAN_GUARD.get().create(level.getLevel());
		if (g == null)
			return;
		g.setRole(role);
		g.setFaction(Faction.BAHARUTH);
		g.setLineage(LineageTraits.forVillage(Race.HUMAN, seed));
		g.moveTo(post.getX() + 0.5, post.getY(), post.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
		g.setPost(village, post, 4);
		EventHooks.finalizeMobSpawn(g, level, level.getCurrentDifficultyAt(post),
				MobSpawnType.STRUCTURE, null);
		level.addFreshEntityWithPassengers(g);
	}

	/**
	 * Placed with setBlock, so the chest skips LineageTraits.swap, then filled from TOWER_LOOT.
	 */
	private static void chest(WorldGenLevel level, BoundingBox box, BlockPos pos, Direction facing, RandomSource rnd) {
		if (!box.isInside(pos))
			return;
		level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 2);
		FurniturePlacer.loot(level, rnd, pos, TOWER_LOOT);
	}

	/**
	 * Each half goes through put, so a half outside box is skipped on its own.
	 */
	private static void door(WorldGenLevel level, BoundingBox box, int x, int y, int z, Direction facing) {
		put(level, box, x, y, z, Blocks.DARK_OAK_DOOR.defaultBlockState()
				.setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
		put(level, box, x, y + 1, z, Blocks.DARK_OAK_DOOR.defaultBlockState()
				.setValue(DoorBlock.FACING, facing).setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
	}

	private static BlockState hangingLantern() {
		return Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
	}

	/**
	 * Drops positions outside box and passes the state through LineageTraits.swap; flag 2 sends
	 * the change to clients without neighbour updates.
	 */
	private static void put(WorldGenLevel level, BoundingBox box, int x, int y, int z, BlockState state) {
		BlockPos p = new BlockPos(x, y, z);
		if (box.isInside(p))
			level.setBlock(p, LineageTraits.swap(state), 2);
	}

	/**
	 * Sets air from y0 to y1 inclusive in one column, touching only non-air blocks inside box.
	 */
	private static void clear(WorldGenLevel level, BoundingBox box, int x, int z, int y0, int y1) {
		for (int y = y0; y <= y1; y++) {
			BlockPos p = new BlockPos(x, y, z);
			if (box.isInside(p) && !level.getBlockState(p).isAir())
				level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
		}
	}

	/**
	 * Air, replaceable blocks, anything holding fluid, leaves and logs count as gaps the
	 * foundation may fill; any other block ends the column.
	 */
	private static boolean replaceable(BlockState s) {
		return s.isAir() || s.canBeReplaced() || !s.getFluidState().isEmpty()
				|| s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
	}
}
