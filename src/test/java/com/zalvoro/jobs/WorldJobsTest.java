package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.Config;
import com.zalvoro.GameBoot;
import com.zalvoro.ZalvoRo;
import com.zalvoro.block.StrawBeddingBlock;
import com.zalvoro.elf.city.ElfCityPiece;
import com.zalvoro.human.Faction;
import com.zalvoro.human.village.HumanVillagePiece;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModStructures;
import com.zalvoro.tomb.GreatTombPiece;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribesmanEntity;
import com.zalvoro.tribe.camp.TribeCampPiece;
import com.zalvoro.worldgen.PortalImps;
import com.zalvoro.worldgen.QuagoaVillagePiece;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.IntBinaryOperator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Structures found and built in a flat stand-in world, the village locator, ambient spawns.
class WorldJobsTest {
    // Booted when the class loads, since FactionMobsJobsTest builds structures with the helpers here.
    private static final MinecraftServer server = GameBoot.server();
    /**
     * Players joined during a test, taken off the server after it.
     */
    private final List<ServerPlayer> extras = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        for (ServerPlayer p : extras) {
            server.getPlayerList().remove(p);
        }
        extras.clear();
    }

    private ServerPlayer join(String name, double x, double z) {
        ServerPlayer p = GameBoot.newPlayer(name);
        // Operator level 2 lets the player run the mod's commands.
        server.getPlayerList().op(p.getGameProfile(), 2);
        // y 65 stands on the grass at 64.
        p.moveTo(x, 65, z, 0, 0);
        server.getPlayerList().placeNewPlayer(p);
        extras.add(p);
        return p;
    }

    // A world generator whose ground is stone up to the given height, grass on top (plains everywhere).
    static final class FlatGenerator extends ChunkGenerator {
        private final IntBinaryOperator height;

        FlatGenerator(ServerLevel level, IntBinaryOperator height) {
            // One fixed biome, the one at the origin, for every column.
            super(new FixedBiomeSource(level.getBiome(BlockPos.ZERO)));
            this.height = height;
        }

        @Override
        public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor h, RandomState random) {
            int top = height.applyAsInt(x, z);
            // The column runs from the build floor up to the top inclusive, so it holds top - min
            // + 1 states; with a floor of -64 and a top of 64 that is 129, index 128 being the
            // grass at y 64.
            BlockState[] col = new BlockState[top - h.getMinBuildHeight() + 1];
            for (int i = 0; i < col.length; i++) {
                col[i] = i == col.length - 1 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
            }
            return new NoiseColumn(h.getMinBuildHeight(), col);
        }

        @Override
        public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor h, RandomState random) {
            // The height reported is one above the grass, the first free block, so a top of 64
            // gives 65; a structure that asks for the ground level sits on the grass, not in it.
            return height.applyAsInt(x, z) + 1;
        }
    }

    // What the host does for a structure in a chunk: find its generation point, keep the start in the chunk with
    // references from the chunks it covers, and let every piece build into the level.
    static StructureStart build(String id, ChunkPos chunk, IntBinaryOperator height) {
        ServerLevel level = server.overworld();
        Structure structure = server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ZalvoRo.id(id));
        assertNotNull(structure, id);
        FlatGenerator gen = new FlatGenerator(level, height);
        Structure.GenerationContext ctx = new Structure.GenerationContext(server.registryAccess(), gen,
                gen.getBiomeSource(), level.getChunkSource().randomState(), null, level.getSeed(), chunk, level, b -> true);
        StructureStart start = structure.generate(ctx);
        // An invalid start leaves the level untouched and goes back to the caller, which may try
        // another chunk.
        if (!start.isValid()) return start;
        // The start is kept in its own chunk and every chunk under its box points back to it;
        // position lookups go through these references, so without them the built structure is not
        // found there.
        level.getChunk(chunk.x, chunk.z).setStartForStructure(structure, start);
        BoundingBox box = start.getBoundingBox();
        // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives too
        // (-1 >> 4 is -1); a box from x 200000 to 200047 covers chunks 12500 to 12502.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                level.getChunk(cx, cz).addReferenceForStructure(structure, chunk.toLong());
            }
        }
        // The whole box is passed as the bound, so every piece builds all of itself in one call
        // rather than one chunk at a time.
        start.placeInChunk(level, level.structureManager(), gen, level.getRandom(), box, chunk);
        return start;
    }

    // The block entities of the chunks the box covers.
    static List<BlockEntity> blockEntities(BoundingBox box) {
        List<BlockEntity> out = new ArrayList<>();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                out.addAll(server.overworld().getChunk(cx, cz).getBlockEntities().values());
            }
        }
        return out;
    }

    static int containersWithLoot(BoundingBox box) {
        int n = 0;
        for (BlockEntity be : blockEntities(box)) {
            // Only containers whose table is still set count, that is, ones not yet opened.
            if (be instanceof RandomizableContainerBlockEntity c && c.getLootTable() != null) n++;
        }
        return n;
    }

    static List<com.zalvoro.tomb.GreatTombSealBlockEntity> seals(BoundingBox box) {
        List<com.zalvoro.tomb.GreatTombSealBlockEntity> out = new ArrayList<>();
        for (BlockEntity be : blockEntities(box)) {
            if (be instanceof com.zalvoro.tomb.GreatTombSealBlockEntity seal) out.add(seal);
        }
        return out;
    }

    static List<Entity> inside(BoundingBox box) {
        // The box is widened by 4 to take in mobs standing just outside it; players are left out
        // so that joined players are never discarded.
        return server.overworld().getEntities((Entity) null, AABB.of(box).inflate(4), e -> !(e instanceof ServerPlayer));
    }

    static void discard(List<Entity> entities) {
        for (Entity e : entities) e.discard();
    }

    // Each structure type is registered with its codec and each piece type; the human village is found on flat
    // plains, built with containers holding loot and folk in it, and /zalvoro village finds it by its faction.
    @Test
    void humanVillageIsBuiltAndLocated() {
        // The count is exact and must follow every structure type added or removed.
        assertEquals(17, ModStructures.STRUCTURE_TYPES.getEntries().size());
        for (var type : ModStructures.STRUCTURE_TYPES.getEntries()) {
            assertSame(type.get(), BuiltInRegistries.STRUCTURE_TYPE.get(type.getId()));
            assertNotNull(type.get().codec(), type.getId().toString());
        }
        for (var piece : ModStructures.PIECES.getEntries()) {
            assertSame(piece.get(), BuiltInRegistries.STRUCTURE_PIECE.get(piece.getId()));
        }
        ServerPlayer p = join("VillageSeeker", 160_000, 0);
        // The village set's start chunk for the player's cell.
        var set = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).get(ZalvoRo.id("human_villages"));
        var placement = (net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement) set.placement();
        // 160000 >> 4 is chunk 10000; the placement gives the start chunk of the spread cell
        // holding it.
        ChunkPos chunk = placement.getPotentialStructureChunk(server.overworld().getSeed(), 160_000 >> 4, 0);
        StructureStart start = build("human_village", chunk, (x, z) -> 64);
        assertTrue(start.isValid());
        BoundingBox box = start.getBoundingBox();
        List<Entity> folk = inside(box);
        try {
            assertTrue(containersWithLoot(box) > 0);
            assertFalse(folk.isEmpty());
            HumanVillagePiece village = (HumanVillagePiece) start.getPieces().get(0);
            CommandSourceStack src = p.createCommandSourceStack();
            server.getCommands().performPrefixedCommand(src, "/zalvoro village " + village.faction().id);
            // The last reply is read, since others may come before the result.
            assertEquals("command.zalvoro.village_found", key(src.getReplies().get(src.getReplies().size() - 1)));
            CommandSourceStack bad = p.createCommandSourceStack();
            server.getCommands().performPrefixedCommand(bad, "/zalvoro village atlantis");
            assertEquals("command.zalvoro.village_unknown", key(bad.getFailures().get(0)));
        } finally {
            discard(folk);
        }
        // Only Baharuth villages raise a landmark (arena or tower) beside them, as the piece's own faction says.
        ServerLevel level = server.overworld();
        FlatGenerator plains = new FlatGenerator(level, (x, z) -> 64);
        Structure village = server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ZalvoRo.id("human_village"));
        // Forty chunks 20 apart on one row; chunks where no village starts are skipped.
        for (int i = 0; i < 40; i++) {
            StructureStart s = village.generate(new Structure.GenerationContext(server.registryAccess(), plains, plains.getBiomeSource(),
                    level.getChunkSource().randomState(), null, level.getSeed(), new ChunkPos(3000 + 20 * i, 500), level, b -> true));
            if (!s.isValid()) continue;
            Faction faction = ((HumanVillagePiece) s.getPieces().get(0)).faction();
            // Baharuth exactly when the start has more than one piece.
            assertEquals(faction == Faction.BAHARUTH, s.getPieces().size() > 1, faction.toString());
        }
    }

    // The dwarf hold and a ruined dwarf city are cut into a mountain face, the cemetery and the Great Tomb rise on flat plains; each is
    // found, built into the level (blocks, containers with loot, inhabitants); a tomb chest opened holds its table's loot.
    @Test
    void holdCemeteryAndTombAreBuilt() {
        ServerLevel level = server.overworld();
        // A mountain wall rising east of x = 200008.
        StructureStart hold = build("dwarf_hold", new ChunkPos(200_000 >> 4, 0), (x, z) -> x < 200_008 ? 72 : 150);
        StructureStart cemetery = build("cemetery", new ChunkPos(240_000 >> 4, 0), (x, z) -> 64);
        // On endless plains a tomb yields to a better-ranked neighbour: the first lattice cell that keeps its own.
        StructureStart tomb = StructureStart.INVALID_START;
        // Lattice cells are 12 chunks wide: 280000 >> 4 is chunk 17500, and 17500 / 12 is cell
        // 1458; up to 20 cells east are tried.
        for (int gx = (280_000 >> 4) / 12; !tomb.isValid() && gx < (280_000 >> 4) / 12 + 20; gx++) {
            tomb = build("great_tomb", com.zalvoro.tomb.GreatTombStructure.candidate(level.getSeed(), gx, 0), (x, z) -> 64);
        }
        for (StructureStart start : List.of(hold, cemetery)) {
            assertTrue(start.isValid());
            List<Entity> folk = inside(start.getBoundingBox());
            // The inhabitants are removed before the assertions, so a failure leaves no mobs
            // behind; the list still holds them for the count.
            discard(folk);
            assertTrue(containersWithLoot(start.getBoundingBox()) > 0);
            assertFalse(folk.isEmpty());
        }
        // A ruined city's talpians, in the dwarves' places, each start within the ground they keep to.
        StructureStart ruins = build("ruined_dwarf_city", new ChunkPos(320_000 >> 4, 0), (x, z) -> x < 320_008 ? 72 : 150);
        List<Entity> talpians = inside(ruins.getBoundingBox());
        discard(talpians);
        assertTrue(talpians.stream().filter(e -> e instanceof com.zalvoro.monster.TalpianEntity).count() > 20);
        for (Entity e : talpians) {
            if (e instanceof com.zalvoro.monster.TalpianEntity t) assertTrue(t.isWithinRestriction(t.blockPosition()), t.toString());
        }
        // The tomb's floors each get their seal, set up for this tomb (its guardians wake later, see FactionMobsJobsTest).
        assertTrue(tomb.isValid());
        assertEquals(9, seals(tomb.getBoundingBox()).size());
        // A treasure chest keeps its table until a player opens it; then it holds what the table rolled.
        ChestBlockEntity chest = (ChestBlockEntity) blockEntities(tomb.getBoundingBox()).stream()
                .filter(be -> be instanceof ChestBlockEntity c && GreatTombPiece.TREASURE_LOOT.equals(c.getLootTable()))
                .findFirst().orElseThrow();
        BlockPos at = chest.getBlockPos();
        ServerPlayer p = join("TombLooter", at.getX(), at.getZ());
        // Opening the chest with an empty hand is what rolls its table into the slots.
        p.gameMode.useItemOn(p, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        assertTrue(p.containerMenu instanceof ChestMenu);
        // A null table shows the loot has been rolled and the table cleared.
        assertEquals(null, chest.getLootTable());
        // The table's treasure (the global loot modifiers may add their own items beside it).
        Set<Item> treasure = Set.of(Items.GOLD_BLOCK, Items.DIAMOND, Items.EMERALD, Items.ENCHANTED_GOLDEN_APPLE, Items.NETHERITE_SCRAP);
        assertTrue(java.util.stream.IntStream.range(0, chest.getContainerSize())
                .anyMatch(i -> treasure.contains(chest.getItem(i).getItem())));
    }

    // Runs a piece's generation over its box, chunk by chunk as the host does or in one pass, and returns the mobs in it.
    static List<Mob> generate(StructurePiece piece, BoundingBox box, boolean byChunk) {
        ServerLevel level = server.overworld();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                // The chunk is loaded before any piece writes into it, in both modes.
                level.getChunk(cx, cz);
                // Each chunk's share of the box: a chunk covers x from cx * 16 to cx * 16 + 15, so
                // with the box starting at 400005 chunk 25000 gets 400005 to 400015.
                BoundingBox part = new BoundingBox(Math.max(box.minX(), cx << 4), box.minY(), Math.max(box.minZ(), cz << 4),
                        Math.min(box.maxX(), (cx << 4) + 15), box.maxY(), Math.min(box.maxZ(), (cz << 4) + 15));
                if (byChunk) piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                        level.getRandom(), part, new ChunkPos(cx, cz), BlockPos.ZERO);
            }
        }
        // In one pass the whole box is built at once, tied to the chunk holding its centre.
        if (!byChunk) piece.postProcess(level, level.structureManager(), level.getChunkSource().getGenerator(),
                level.getRandom(), box, new ChunkPos(box.getCenter()), BlockPos.ZERO);
        return level.getEntitiesOfClass(Mob.class, AABB.of(box).inflate(1));
    }

    // Folk posted before an elven tower, at a Baharuth keep door, stand clear of its lamp posts and statues; a Holy Kingdom
    // gate west of x = 0 has its plates in the gateway; an archmage tower's stair is open into the library; a camp built
    // chunk by chunk gets the members one pass gives; the bedding of tents, igloos and quagoa homes lies foot to head
    // along its facing.
    @Test
    void piecesPlaceFolkAndBedsRight() {
        ServerLevel level = server.overworld();
        List<Entity> spawned = new ArrayList<>();
        try {
            for (var kind : List.of(ElfCityPiece.Kind.ARCANIST, ElfCityPiece.Kind.ALCHEMIST)) {
                var tower = new ElfCityPiece(kind, new BlockPos(400_000 + 40 * kind.ordinal(), 64, 0),
                        Direction.SOUTH, new BlockPos(400_000, 64, 60), 5L, kind.ordinal());
                spawned.addAll(generate(tower, tower.getBoundingBox(), true));
            }
            long seed = 0;
            while (new HumanVillagePiece(BlockPos.ZERO, seed).faction() != Faction.BAHARUTH) seed++;
            // The keep's door wall is 36 north of the centre; its two door guards stand 34 north.
            spawned.addAll(generate(new HumanVillagePiece(new BlockPos(420_000, 64, 0), seed),
                    new BoundingBox(419_995, 64, -37, 420_005, 68, -32), true));
            for (Entity e : spawned) assertTrue(level.noCollision(e), e.toString());
            assertEquals(2, spawned.stream().filter(e -> e instanceof com.zalvoro.human.HumanGuardEntity).count());

            while (new HumanVillagePiece(BlockPos.ZERO, seed).faction() != Faction.HOLY_KINGDOM) seed++;
            // The south gate's portcullis stands at x -1..0 from the centre in the wall 46 south of it.
            BlockPos c = new BlockPos(-420_001, 64, 0);
            generate(new HumanVillagePiece(c, seed), new BoundingBox(c.getX() - 3, 64, 45, c.getX() + 3, 66, 47), true);
            // The plates lie at y 65 on both sides of the wall at z 46, at the centre's x.
            for (int z : new int[] {45, 47}) assertTrue(level.getBlockState(c.offset(0, 1, z)).is(Blocks.STONE_PRESSURE_PLATE));
            // The archmage tower's stair climbs into the library at x 0, z -5 from its centre, under no bookshelf.
            var tower = new com.zalvoro.human.village.ArchmageTowerPiece(new BlockPos(520_000, 64, 0), 9L);
            spawned.addAll(generate(tower, tower.getBoundingBox(), false));
            // y 71 is seven above the base at 64, where the stair comes through the library floor.
            assertTrue(level.getBlockState(new BlockPos(520_000, 71, -5)).isAir());

            List<String> roster = new ArrayList<>();
            for (int pass = 0; pass < 2; pass++) {
                BlockPos at = new BlockPos(440_000 + 200 * pass, 64, 0);
                var camp = new TribeCampPiece(at, 9L, Tribe.ORC);
                List<String> members = new ArrayList<>();
                // Pass 0 builds the camp chunk by chunk, pass 1 in one pass; both must yield the
                // same roster.
                for (var m : generate(camp, camp.getBoundingBox(), pass == 0)) {
                    spawned.add(m);
                    // Positions are taken relative to the camp's origin, so the two camps, 200
                    // blocks apart, compare equal.
                    if (m instanceof TribesmanEntity t) members.add(t.getRole() + " " + t.blockPosition().subtract(at));
                }
                // Spawn order may differ between the two modes, so the rosters are sorted before
                // comparing.
                members.sort(null);
                if (pass == 0) roster = members;
                else assertEquals(roster, members);
            }
            List<StructurePiece> bedded = List.of(new TribeCampPiece(new BlockPos(460_000, 64, 0), 9L, Tribe.ORC),
                    new TribeCampPiece(new BlockPos(480_000, 64, 0), 9L, Tribe.INSECTOID),
                    new QuagoaVillagePiece(new BlockPos(500_000, 64, 0), 9L, Tribe.ORC));
            int beds = 0;
            for (StructurePiece piece : bedded) {
                spawned.addAll(generate(piece, piece.getBoundingBox(), false));
                BoundingBox b = piece.getBoundingBox();
                for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(b.minX(), 65, b.minZ()), new BlockPos(b.maxX(), 65, b.maxZ()))) {
                    BlockState s = level.getBlockState(pos);
                    // Only foot halves are counted; each must have a head half one step along its
                    // facing.
                    if (!s.is(ModBlocks.STRAW_BEDDING.get()) || s.getValue(StrawBeddingBlock.PART) != BedPart.FOOT) continue;
                    beds++;
                    BlockState head = level.getBlockState(pos.relative(s.getValue(StrawBeddingBlock.FACING)));
                    assertTrue(head.is(ModBlocks.STRAW_BEDDING.get()) && head.getValue(StrawBeddingBlock.PART) == BedPart.HEAD, pos.toString());
                }
            }
            // More than ten beds over the three pieces, so the check cannot pass by finding none.
            assertTrue(beds > 10);
        } finally {
            discard(spawned);
        }
    }

    // A piece of a structure the mod does not own (a vanilla village stands in for the game's own).
    static final class PlainPiece extends StructurePiece {
        PlainPiece(BoundingBox box) {
            // The human village piece type is borrowed only to construct it; postProcess does
            // nothing, so the piece adds only its box.
            super(ModStructures.HUMAN_VILLAGE_PIECE.get(), 0, box);
        }

        @Override
        protected void addAdditionalSaveData(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext c,
                net.minecraft.nbt.CompoundTag tag) {
        }

        @Override
        public void postProcess(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager m,
                ChunkGenerator gen, net.minecraft.util.RandomSource r, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        }
    }

    // A player walking into a vanilla village finds the four vendors and the chief there; the ~37 natural spawn
    // rules are registered; patrols come at their interval only while the setting is on.
    @Test
    void vendorsSpawnRulesAndPatrols() {
        assertTrue(GameBoot.loader().getSpawnPlacements().keySet().containsAll(List.of(
                com.zalvoro.registry.ModEntities.GOBLIN.get(), com.zalvoro.registry.ModEntities.OGRE.get())));
        assertTrue(GameBoot.loader().getSpawnPlacements().size() >= 30);
        // The vanilla plains village, tagged minecraft:village, with its start in the chunk at x = 360000.
        var registry = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // A structure that never generates and has no type; it exists only to be registered under
        // a vanilla name with a tag.
        Structure vanilla = new Structure(new Structure.StructureSettings(null)) {
            @Override
            protected java.util.Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
                return java.util.Optional.empty();
            }

            @Override
            public net.minecraft.world.level.levelgen.structure.StructureType<?> type() {
                return null;
            }
        };
        registry.registerEntry(net.minecraft.resources.ResourceKey.create(Registries.STRUCTURE,
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("village_plains")), vanilla)
                .bindTags(List.of(net.minecraft.tags.StructureTags.VILLAGE));
        ServerLevel level = server.overworld();
        BoundingBox box = new BoundingBox(360_000, 60, 0, 360_047, 80, 47);
        ChunkPos chunk = new ChunkPos(360_000 >> 4, 0);
        level.getChunk(chunk.x, chunk.z).setStartForStructure(vanilla, new StructureStart(vanilla, chunk, List.of(new PlainPiece(box))));
        // Three by three chunks cover the 48-block box: x 360000 to 360047 is chunks 22500 to
        // 22502, z 0 to 47 chunks 0 to 2.
        for (int cx = chunk.x; cx < chunk.x + 3; cx++) {
            for (int cz = 0; cz < 3; cz++) level.getChunk(cx, cz).addReferenceForStructure(vanilla, chunk.toLong());
        }
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(360_000, 64, 0), new BlockPos(360_047, 64, 47))) {
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
        }
        ServerPlayer p = join("Wanderer", 360_020, 20);
        // Patrols off and a one-minute interval, so the next patrol tick comes within 1200 ticks.
        Config.FACTION_PATROLS.set(false);
        Config.PATROL_INTERVAL_MINUTES.set(1);
        List<Entity> spawned = new ArrayList<>();
        try {
            // The vendors come within 200 ticks; then on to the next patrol tick (one minute), which the setting off skips.
            tick(200);
            while (server.getTickCount() % 1200 != 0) tick(1);
            spawned.addAll(inside(box));
            assertEquals(4, spawned.stream().filter(e -> e instanceof com.zalvoro.merchant.MerchantEntity
                    && !(e instanceof com.zalvoro.human.VillageChiefEntity)).count());
            assertEquals(1, spawned.stream().filter(e -> e instanceof com.zalvoro.human.VillageChiefEntity).count());
            assertTrue(patrols().isEmpty());
            // The same patrol tick with the setting on, run four times: of eight players, some meet a patrol of three to
            // five, and every member, of whichever people, is posted on the far side of its player.
            for (int i = 0; i < 7; i++) join("Walker" + i, 360_000 + 1000 * (i + 1), 5000);
            Config.FACTION_PATROLS.set(true);
            // The tick event is posted directly four times without advancing the server, so the
            // tick count stays a multiple of 1200 and each post counts as the same patrol tick.
            for (int i = 0; i < 4; i++) NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(server));
            List<Entity> patrol = patrols();
            spawned.addAll(patrol);
            assertTrue(patrol.size() >= 3);
            // Each member's home point lies more than 48 blocks from where it stands; 48 * 48 is
            // 2304 in squared distance.
            assertTrue(patrol.stream().allMatch(e -> ((net.minecraft.world.entity.Mob) e).getRestrictCenter().distSqr(e.blockPosition()) > 48 * 48));
        } finally {
            // Restored in finally so later tests get patrols on and a five-minute interval even
            // when an assertion fails.
            Config.FACTION_PATROLS.set(true);
            Config.PATROL_INTERVAL_MINUTES.set(5);
            discard(spawned);
        }
    }

    // Under the Katze Plains' mist undead rise by day where no lamp lights the spot, elsewhere the game's rule
    // stands; a player coming near a ruined portal meets one imp horde there, once.
    @Test
    void undeadNightsAndPortalImps() {
        // A level for a test dimension where every position reports the Katze Plains biome.
        ServerLevel katze = new ServerLevel(server, net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, ZalvoRo.id("katze_test"))) {
            private final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> plains =
                    new net.minecraft.core.Holder.Reference<>(com.zalvoro.worldgen.KatzePlains.BIOME, new net.minecraft.world.level.biome.Biome(0.5F));

            @Override
            public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
                return plains;
            }
        };
        BlockPos at = new BlockPos(0, 64, 0);
        var inMist = new MobSpawnEvent.SpawnPlacementCheck(EntityType.ZOMBIE, katze, MobSpawnType.NATURAL, at, katze.getRandom(), false);
        var inSun = new MobSpawnEvent.SpawnPlacementCheck(EntityType.ZOMBIE, server.overworld(), MobSpawnType.NATURAL, at, katze.getRandom(), false);
        NeoForge.EVENT_BUS.post(inMist);
        NeoForge.EVENT_BUS.post(inSun);
        assertEquals(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED, inMist.getResult());
        // DEFAULT leaves the game's own placement rule in force outside the mist.
        assertEquals(MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT, inSun.getResult());

        // A ruined portal (the game's structure) on grass at x = 380000.
        Structure portal = new Structure(new Structure.StructureSettings(null)) {
            @Override
            protected java.util.Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
                return java.util.Optional.empty();
            }

            @Override
            public net.minecraft.world.level.levelgen.structure.StructureType<?> type() {
                return null;
            }
        };
        server.registryAccess().registryOrThrow(Registries.STRUCTURE).registerEntry(net.minecraft.resources.ResourceKey.create(
                Registries.STRUCTURE, net.minecraft.resources.ResourceLocation.withDefaultNamespace("ruined_portal")), portal)
                .bindTags(List.of(net.minecraft.tags.StructureTags.RUINED_PORTAL));
        ServerLevel level = server.overworld();
        BoundingBox box = new BoundingBox(380_000, 65, 0, 380_010, 72, 10);
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(379_990, 64, -10), new BlockPos(380_020, 64, 20))) {
            level.setBlock(pos, Blocks.GRASS_BLOCK.defaultBlockState(), 2);
        }
        ChunkPos chunk = new ChunkPos(box.getCenter());
        level.getChunk(chunk.x, chunk.z).setStartForStructure(portal, new StructureStart(portal, chunk, List.of(new PlainPiece(box))));
        // Only the start chunk needs a reference: x 380000 to 380010 and z 0 to 10 lie wholly in
        // chunk 23750, 0.
        level.getChunk(chunk.x, chunk.z).addReferenceForStructure(portal, chunk.toLong());
        // The player stands 10 blocks south of the portal's box.
        join("Traveller", 380_005, 20);
        tick(200);
        List<Entity> imps = inside(box.inflatedBy(8));
        discard(imps);
        assertTrue(imps.size() >= PortalImps.MIN && imps.size() <= PortalImps.MAX, imps.toString());
        assertTrue(imps.stream().allMatch(e -> e.getType() == com.zalvoro.registry.ModEntities.IMP.get()));
        // Another 200 ticks bring no second horde.
        tick(200);
        assertTrue(inside(box.inflatedBy(8)).isEmpty());
    }

    static List<Entity> patrols() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : server.overworld().getAllEntities()) {
            // Patrol members are known by this key in their persistent data.
            if (e.getPersistentData().contains("ogr_patrol_until")) out.add(e);
        }
        return out;
    }
}
