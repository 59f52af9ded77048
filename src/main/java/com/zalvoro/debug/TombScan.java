/*
 * Registers operator-only debug commands that count, without placing anything, how structure
 * candidates around the world spawn fare. scan walks the tomb candidate lattice within a radius.
 * It gathers diagnose's rejection reasons and the real generation points, then hands those tomb
 * positions to plains and runs niche for a survey of the Katze biome. structScan does the same
 * walk for any random-spread structure set. Every sampler reads the overworld's chunk generator
 * and RandomState, and each report goes to the server log; only the two headline lines are also
 * sent to the command source.
 */
package com.zalvoro.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.zalvoro.ZalvoRo;
import com.zalvoro.tomb.GreatTombStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import terrablender.api.ParameterUtils;

/**
 * Developer tools: {@code /ogrdev tombscan <radius>} and {@code /ogrdev structscan <set> <radius>}. The tomb scan
 * enumerates every candidate location around spawn with {@link GreatTombStructure#candidate}, reports how many
 * survive and why the others are rejected, then surveys the Katze plains and the climate niche around spawn.
 * Nothing is placed in the world.
 */
public final class TombScan {
    private TombScan() {}

    /**
     * True only when the JVM was started with the system property zalvoro.devTools set to "true"
     * (Boolean.getBoolean ignores case); register itself does not consult it.
     */
    public static boolean enabled() {
        return Boolean.getBoolean("zalvoro.devTools");
    }

    /**
     * The whole /ogrdev tree needs permission level 2, and Brigadier rejects radii outside
     * 256..20000 before scan or structScan runs. Each command's integer result is the number of
     * structures found.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("ogrdev").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("tombscan")
                                .then(Commands.argument("radius", IntegerArgumentType.integer(256, 20000))
                                        .executes(c -> scan(c.getSource(), IntegerArgumentType.getInteger(c, "radius")))))
                        .then(Commands.literal("structscan")
                                .then(Commands.argument("set", StringArgumentType.word())
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(256, 20000))
                                                .executes(c -> structScan(c.getSource(),
                                                        StringArgumentType.getString(c, "set"),
                                                        IntegerArgumentType.getInteger(c, "radius")))))));
    }

    /** What a structure set with a random-spread placement yields in {@code radius}. Walks the potential chunks
     *  of its placement, counts those whose middle lies in one of the structures' biomes, and those where one of
     *  its structures finds a valid generation point. */
    private static int structScan(CommandSourceStack source, String setName, int radius) {
        net.minecraft.server.level.ServerLevel level = source.getServer().overworld();
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        net.minecraft.world.level.levelgen.RandomState rs = level.getChunkSource().randomState();
        long seed = level.getSeed();
        // The set name is resolved in the mod's namespace through ZalvoRo.id. An unknown name, or
        // a placement other than random spread, ends the command with result 0 and no message.
        net.minecraft.world.level.levelgen.structure.StructureSet set = level.registryAccess()
                .registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE_SET)
                .get(com.zalvoro.ZalvoRo.id(setName));
        if (set == null || !(set.placement() instanceof net.minecraft.world.level.levelgen.structure
                .placement.RandomSpreadStructurePlacement p))
            return 0;

        BlockPos origin = level.getSharedSpawnPos();
        int spacing = p.spacing();
        // A cell spans spacing chunks, that is spacing*16 blocks, and the +1 adds a ring for
        // partial cells at the edge. Example: spacing 32 and radius 1000 give 1000/512+1 = 2, so a
        // 5×5 block of cells around the spawn cell.
        int cells = radius / (spacing * 16) + 1;
        // Spawn block coordinates become chunks (>>4) and then cell indices. floorDiv keeps
        // negative coordinates in the right cell: chunk -1 with spacing 32 lands in cell -1, not
        // 0.
        int ox = Math.floorDiv(origin.getX() >> 4, spacing), oz = Math.floorDiv(origin.getZ() >> 4, spacing);
        int candidates = 0, inBiome = 0;
        Map<String, Integer> found = new java.util.TreeMap<>();
        long t0 = System.nanoTime();
        for (int gx = ox - cells; gx <= ox + cells; gx++)
            for (int gz = oz - cells; gz <= oz + cells; gz++) {
                // Passing the cell's first chunk coordinates lets the placement derive that cell's
                // potential chunk from the seed.
                ChunkPos c = p.getPotentialStructureChunk(seed, gx * spacing, gz * spacing);
                // The square of cells is clipped to a circle by the distance from the candidate
                // chunk's middle block to spawn, so candidates counts only chunks within radius.
                if (Math.hypot(c.getMiddleBlockX() - origin.getX(), c.getMiddleBlockZ() - origin.getZ()) > radius) continue;
                candidates++;
                boolean biome = false;
                for (net.minecraft.world.level.levelgen.structure.StructureSet.StructureSelectionEntry entry : set.structures()) {
                    net.minecraft.world.level.levelgen.structure.Structure s = entry.structure().value();
                    // This biome test samples the noise biome at y=256 in the chunk middle and
                    // only feeds inBiome; it does not gate the generation attempt below.
                    if (s.biomes().contains(gen.getBiomeSource().getNoiseBiome(
                            net.minecraft.core.QuartPos.fromBlock(c.getMiddleBlockX()), net.minecraft.core.QuartPos.fromBlock(256),
                            net.minecraft.core.QuartPos.fromBlock(c.getMiddleBlockZ()), rs.sampler()))) biome = true;
                    // The context's biome predicate is the structure's own biome set, so
                    // findValidGenerationPoint applies that structure's biome rule itself.
                    net.minecraft.world.level.levelgen.structure.Structure.GenerationContext ctx =
                            new net.minecraft.world.level.levelgen.structure.Structure.GenerationContext(
                                    level.registryAccess(), gen, gen.getBiomeSource(), rs, level.getStructureManager(), seed,
                                    c, level, s.biomes()::contains);
                    // The first structure of the set that yields a point is counted under its
                    // registry path ("?" if unkeyed) and the loop stops, so a chunk adds at most
                    // one to found.
                    if (s.findValidGenerationPoint(ctx).isPresent()) {
                        found.merge(entry.structure().unwrapKey()
                                .map(k -> k.location().getPath()).orElse("?"), 1, Integer::sum);
                        break;
                    }
                }
                if (biome) inBiome++;
            }
        int total = found.values().stream().mapToInt(Integer::intValue).sum();
        // Area of the circle in km², since 1 km² is 1,000,000 block². Example: radius 1000 gives
        // about 3.14, and with 2 structures the report shows 1.6 km² per structure. A zero total
        // prints 0.0 instead of dividing.
        double area = Math.PI * radius * (double) radius / 1_000_000;
        String report = String.format("[structscan] %s, rayon %d : %d candidats (%d ms), %d au milieu dans un biome de la structure, %d structures %s ; une pour %.1f km²",
                setName, radius, candidates, (System.nanoTime() - t0) / 1_000_000, inBiome, total, found,
                total == 0 ? 0.0 : area / total);
        com.zalvoro.ZalvoRo.LOGGER.info(report);
        source.sendSuccess(() -> Component.literal(report), false);
        return total;
    }

    private static int scan(CommandSourceStack source, int radius) {
        ServerLevel level = source.getServer().overworld();
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        RandomState rs = level.getChunkSource().randomState();
        long seed = level.getSeed();
        // If the tomb is missing from the structure registry or is not a GreatTombStructure, the
        // command returns 0 with no message.
        Structure tomb = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ZalvoRo.id("great_tomb"));
        if (!(tomb instanceof GreatTombStructure gts)) return 0;

        BlockPos origin = level.getSharedSpawnPos();
        // Tomb candidates sit on a lattice of 12-chunk (192-block) cells.
        int cells = radius / 192 + 1;
        // Cell indices on the 12-chunk lattice, taken with floorDiv as in structScan so negative
        // spawn chunks map correctly.
        int ox = Math.floorDiv(origin.getX() >> 4, 12);
        int oz = Math.floorDiv(origin.getZ() >> 4, 12);
        // why is handed to diagnose on every candidate; the TreeMap prints its keys in sorted
        // order in the report.
        Map<String, Integer> why = new TreeMap<>();
        List<BlockPos> sites = new ArrayList<>(), tombs = new ArrayList<>();
        int candidates = 0;
        long t0 = System.nanoTime();
        for (int gx = ox - cells; gx <= ox + cells; gx++)
            for (int gz = oz - cells; gz <= oz + cells; gz++) {
                // GreatTombStructure.candidate maps a lattice cell to its candidate chunk from the
                // seed.
                ChunkPos c = GreatTombStructure.candidate(seed, gx, gz);
                if (Math.hypot(c.getMiddleBlockX() - origin.getX(), c.getMiddleBlockZ() - origin.getZ()) > radius) continue;
                candidates++;
                Structure.GenerationContext ctx = new Structure.GenerationContext(level.registryAccess(),
                        gen, gen.getBiomeSource(), rs, level.getStructureManager(), seed, c, level,
                        tomb.biomes()::contains);
                // diagnose and findValidGenerationPoint share one context. sites keeps the
                // non-null positions from diagnose, and tombs keeps the points the structure
                // itself would use, so the report shows both counts side by side.
                BlockPos site = gts.diagnose(ctx, why);
                if (site != null) sites.add(site);
                tomb.findValidGenerationPoint(ctx).ifPresent(s -> tombs.add(s.position()));
            }
        // The timing covers only the candidate walk, not the plain sampling or the surveys that
        // follow.
        long ms = (System.nanoTime() - t0) / 1_000_000;

        // Sample random Katze points, keep those inside a large plain (a mostly-Katze 5×5 chunk core and at least
        // four of eight points 96 blocks out), and check whether a tomb lies within 700 blocks of each.
        java.util.Random r = new java.util.Random(seed ^ 0x7a3bL);
        // The Random is seeded from the world seed XOR a fixed constant, so one world draws the
        // same points on every run. The loop stops after 200,000 draws or 400 large-plain points,
        // whichever comes first.
        int large = 0, covered = 0, tested = 0;
        List<String> lonely = new ArrayList<>();
        while (tested < 200_000 && large < 400) {
            tested++;
            // Offsets fall in [-radius, radius-1] on each axis, a square rather than the circle
            // used for candidates.
            int x = origin.getX() + r.nextInt(2 * radius) - radius;
            int z = origin.getZ() + r.nextInt(2 * radius) - radius;
            // The single-column check runs first, so the 25-column core and the 8-point ring are
            // only evaluated on Katze columns.
            if (!katze(gen, rs, x, z)) continue;
            int core = 0;
            for (int a = -2; a <= 2; a++)
                for (int b = -2; b <= 2; b++)
                    if (katze(gen, rs, x + a * 16, z + b * 16)) core++;
            // Mostly-Katze means at least 20 of the 25 samples, spaced 16 blocks apart over ±32
            // blocks; the centre column is counted again among them.
            if (core < 20) continue;
            int wide = 0;
            for (int i = 0; i < 8; i++) {
                double ang = Math.toRadians(i * 45.0);
                // Ring points sit at 45° steps on a 96-block radius, rounded to blocks. i=1 gives
                // offsets (68, 68), since cos 45° × 96 ≈ 67.88.
                if (katze(gen, rs, x + (int) Math.round(Math.cos(ang) * 96), z + (int) Math.round(Math.sin(ang) * 96))) wide++;
            }
            if (wide < 4) continue;
            large++;
            boolean near = false;
            // Distance is horizontal only; near can only turn true, so later tombs never undo a
            // hit.
            for (BlockPos t : tombs) if (Math.hypot(t.getX() - x, t.getZ() - z) < 700.0) near = true;
            if (near) covered++;
            else if (lonely.size() < 12) lonely.add(x + "," + z);
        }
        String report = String.format(
                "[tombscan] rayon %d : %d candidats (%d ms), %d avec un emplacement, %d tombeaux ; raisons %s ; grandes plaines : %d points, %d avec un tombeau à moins de 700 blocs ; points sans tombeau : %s ; tombeaux : %s",
                radius, candidates, ms, sites.size(), tombs.size(), why, large, covered, lonely, tombs);
        ZalvoRo.LOGGER.info(report);
        source.sendSuccess(() -> Component.literal(report), false);
        // plains and niche run after the message is sent and write only to the log; the command
        // result stays the tomb count.
        plains(gen, rs, origin, radius, tombs);
        niche(gen, rs, origin, radius);
        return tombs.size();
    }

    /**
     * Samples the five climate channels at random points and reports how many fall inside the niche declared for
     * Katze, which biomes those points get, and for the points that come out as Katze, which channels lie outside
     * the niche. Then compares how often Katze is picked on the ground, at y=256, at y=64 and at sea level.
     */
    private static void niche(ChunkGenerator gen, RandomState rs, BlockPos origin, int radius) {
        // A fixed seed fixes the sample positions for a given spawn and radius, so runs can be
        // compared.
        java.util.Random r = new java.util.Random(1234L);
        Map<String, Integer> got = new java.util.TreeMap<>();
        int total = 40_000, inNiche = 0, katze = 0;
        // The weirdness slices of the niche; not the high slice.
        var slices = new ParameterUtils.Weirdness[] {
                ParameterUtils.Weirdness.LOW_SLICE_VARIANT_ASCENDING,
                ParameterUtils.Weirdness.MID_SLICE_NORMAL_ASCENDING,
                ParameterUtils.Weirdness.MID_SLICE_VARIANT_ASCENDING,
                ParameterUtils.Weirdness.MID_SLICE_VARIANT_DESCENDING};
        // Each span runs from the first band to the second inclusive. Together with the weirdness
        // slices, these four ranges are the niche every sampled point is tested against.
        var t = ParameterUtils.Temperature.span(
                ParameterUtils.Temperature.COOL,
                ParameterUtils.Temperature.NEUTRAL);
        var h = ParameterUtils.Humidity.span(
                ParameterUtils.Humidity.DRY,
                ParameterUtils.Humidity.WET);
        var c = ParameterUtils.Continentalness.span(
                ParameterUtils.Continentalness.NEAR_INLAND,
                ParameterUtils.Continentalness.FAR_INLAND);
        var e = ParameterUtils.Erosion.span(
                ParameterUtils.Erosion.EROSION_3,
                ParameterUtils.Erosion.EROSION_6);
        for (int i = 0; i < total; i++) {
            int x = origin.getX() + r.nextInt(2 * radius) - radius;
            int z = origin.getZ() + r.nextInt(2 * radius) - radius;
            // Climate is sampled at y=64, while the biome below is resolved at y=256. Depth is not
            // part of the niche test but is logged for Katze points.
            net.minecraft.world.level.biome.Climate.TargetPoint tp = rs.sampler().sample(
                    net.minecraft.core.QuartPos.fromBlock(x), net.minecraft.core.QuartPos.fromBlock(64),
                    net.minecraft.core.QuartPos.fromBlock(z));
            boolean w = false;
            // w is true when weirdness lies in any one of the four slices.
            for (var s : slices) if (in(s.parameter(), tp.weirdness())) w = true;
            net.minecraft.core.Holder<Biome> biome = gen.getBiomeSource().getNoiseBiome(
                    net.minecraft.core.QuartPos.fromBlock(x), net.minecraft.core.QuartPos.fromBlock(256),
                    net.minecraft.core.QuartPos.fromBlock(z), rs.sampler());
            if (biome.is(com.zalvoro.worldgen.KatzePlains.BIOME)) {
                katze++;
                // miss spells the failed channels as letters, e.g. "tc" when temperature and
                // continentalness fall outside; "-" marks a Katze point fully inside the niche.
                // Depth divided by 1000 and rounded groups points into coarse buckets.
                String miss = (w ? "" : "w") + (in(t, tp.temperature()) ? "" : "t") + (in(h, tp.humidity()) ? "" : "h")
                        + (in(c, tp.continentalness()) ? "" : "c") + (in(e, tp.erosion()) ? "" : "e");
                got.merge("KATZE hors niche:" + (miss.isEmpty() ? "-" : miss) + " d=" + Math.round(tp.depth() / 1000.0), 1, Integer::sum);
            }
            // Niche points are tallied by their resolved biome path. got therefore mixes these
            // biome counts with the KATZE keys above in one sorted map.
            if (w && in(t, tp.temperature()) && in(h, tp.humidity()) && in(c, tp.continentalness()) && in(e, tp.erosion())) {
                inNiche++;
                got.merge(biome.unwrapKey().map(k -> k.location().getPath()).orElse("?"), 1, Integer::sum);
            }
        }
        com.zalvoro.ZalvoRo.LOGGER.info(String.format(
                "[tombscan] climat : %d points, %.2f %% dans la niche, %.2f %% de Katze ; biomes des points de la niche : %s",
                total, 100.0 * inNiche / total, 100.0 * katze / total, got));

        // How often Katze is picked just under the surface compared with fixed sampling heights.
        int n = 3000;
        int[] atSurface = new int[1], at256 = new int[1], at64 = new int[1], atSea = new int[1];
        java.util.Random r2 = new java.util.Random(99L);
        for (int i = 0; i < n; i++) {
            int x = origin.getX() + r2.nextInt(2 * radius) - radius;
            int z = origin.getZ() + r2.nextInt(2 * radius) - radius;
            // Surface height comes from WORLD_SURFACE_WG on a column from y=-64 with height 384.
            // The biome is then checked one block lower, so a surface of 70 is sampled at y=69.
            int y = gen.getBaseHeight(x, z, net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG,
                    net.minecraft.world.level.LevelHeightAccessor.create(-64, 384), rs);
            if (biomeAt(gen, rs, x, y - 1, z)) atSurface[0]++;
            if (biomeAt(gen, rs, x, 256, z)) at256[0]++;
            if (biomeAt(gen, rs, x, 64, z)) at64[0]++;
            // Sea level minus one tests the block just under the water line.
            if (biomeAt(gen, rs, x, gen.getSeaLevel() - 1, z)) atSea[0]++;
        }
        com.zalvoro.ZalvoRo.LOGGER.info(String.format(
                "[tombscan] Katze sur %d points : au sol %.2f %%, à y=256 %.2f %%, à y=64 %.2f %%, au niveau de la mer %.2f %%",
                n, 100.0 * atSurface[0] / n, 100.0 * at256[0] / n, 100.0 * at64[0] / n, 100.0 * atSea[0] / n));
    }

    /**
     * Converts each block coordinate to its quart cell (block >> 2) before resolving the noise
     * biome, then tests it against the Katze biome key.
     */
    private static boolean biomeAt(ChunkGenerator gen, RandomState rs, int x, int y, int z) {
        return gen.getBiomeSource().getNoiseBiome(
                net.minecraft.core.QuartPos.fromBlock(x), net.minecraft.core.QuartPos.fromBlock(y),
                net.minecraft.core.QuartPos.fromBlock(z), rs.sampler()).is(com.zalvoro.worldgen.KatzePlains.BIOME);
    }

    /**
     * Both bounds are inclusive, so a value equal to p.max() counts as inside.
     */
    private static boolean in(net.minecraft.world.level.biome.Climate.Parameter p, long v) {
        return v >= p.min() && v <= p.max();
    }

    /**
     * Where are the large Katze plains, and do any of them carry a tomb? Katze is sampled on a 32-block
     * lattice and flood-filled into connected plains; plains of at least 0.25 km² are counted along with
     * those that hold a tomb, and the twenty largest are listed.
     */
    private static void plains(ChunkGenerator gen, RandomState rs, BlockPos origin, int radius, List<BlockPos> tombs) {
        final int step = 32;
        // The grid has n samples on each side of spawn, (2n+1)² in all, with spawn at index (n,
        // n). Radius 1000 gives n = 31 and a 63×63 grid spanning ±992 blocks.
        int n = radius / step;
        boolean[][] k = new boolean[2 * n + 1][2 * n + 1];
        for (int i = -n; i <= n; i++)
            for (int j = -n; j <= n; j++)
                k[i + n][j + n] = katze(gen, rs, origin.getX() + i * step, origin.getZ() + j * step);
        // comp holds each cell's plain id; 0 means not yet visited or not Katze, which is why ids
        // start at 1.
        int[][] comp = new int[2 * n + 1][2 * n + 1];
        List<int[]> stats = new ArrayList<>(); // {id, cells, minI, maxI, minJ, maxJ, sumI, sumJ}
        int id = 0;
        for (int i = 0; i <= 2 * n; i++)
            for (int j = 0; j <= 2 * n; j++) {
                // Each Katze cell not yet in a plain seeds a new breadth-first flood fill.
                if (!k[i][j] || comp[i][j] != 0) continue;
                id++;
                int[] st = {id, 0, i, i, j, j, 0, 0};
                ArrayDeque<int[]> q = new ArrayDeque<>();
                q.add(new int[] {i, j});
                // A cell is marked when it is queued, not when it is polled, so it never enters
                // the queue twice.
                comp[i][j] = id;
                while (!q.isEmpty()) {
                    int[] p = q.poll();
                    st[1]++;
                    st[2] = Math.min(st[2], p[0]); st[3] = Math.max(st[3], p[0]);
                    st[4] = Math.min(st[4], p[1]); st[5] = Math.max(st[5], p[1]);
                    st[6] += p[0]; st[7] += p[1];
                    // Connectivity uses four neighbours, so cells touching only diagonally end up
                    // in separate plains.
                    for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        int a = p[0] + d[0], b = p[1] + d[1];
                        if (a < 0 || b < 0 || a > 2 * n || b > 2 * n || !k[a][b] || comp[a][b] != 0) continue;
                        comp[a][b] = id; q.add(new int[] {a, b});
                    }
                }
                stats.add(st);
            }
        // Sorts by cell count, largest first. The subtraction cannot overflow, since counts are at
        // most (2n+1)².
        stats.sort((a, b) -> b[1] - a[1]);
        int big = 0, bigWithTomb = 0;
        for (int[] st : stats) {
            // Each cell stands for 32×32 = 1024 block², so a plain needs at least 245 cells; 244
            // cells give 249,856, just short.
            if (st[1] * step * step < 250_000) continue; // under 0.25 km²
            big++;
            for (BlockPos t : tombs) {
                // A tomb maps to its nearest grid index by rounding its offset over step. A tomb
                // 47 blocks east of spawn gives round(1.47) = 1, then +n. Tombs outside the grid
                // fail the bounds test.
                int ti = Math.round((float) (t.getX() - origin.getX()) / step) + n;
                int tj = Math.round((float) (t.getZ() - origin.getZ()) / step) + n;
                if (ti >= 0 && tj >= 0 && ti <= 2 * n && tj <= 2 * n && comp[ti][tj] == st[0]) {
                    bigWithTomb++;
                    break;
                }
            }
        }
        // Summing every plain's size gives the number of Katze cells, since each Katze cell joins
        // exactly one plain.
        long katzeCells = 0;
        for (int[] st : stats) katzeCells += st[1];
        StringBuilder sb = new StringBuilder(String.format(
                "[tombscan] Katze : %.1f %% du relevé ; plaines d'au moins 0,25 km² : %d, dont %d avec un tombeau ; ",
                100.0 * katzeCells / ((2.0 * n + 1) * (2 * n + 1)), big, bigWithTomb));
        sb.append("plaines (relevé tous les 32 blocs) : ").append(stats.size()).append(" ; les plus grandes :");
        for (int s = 0; s < Math.min(20, stats.size()); s++) {
            int[] st = stats.get(s);
            // The centre is the truncated mean of the cells' indices, turned back into blocks
            // relative to spawn; it may lie outside an irregular plain.
            int cx = origin.getX() + (st[6] / st[1] - n) * step, cz = origin.getZ() + (st[7] / st[1] - n) * step;
            boolean tomb = false;
            for (BlockPos t : tombs) {
                int ti = Math.round((float) (t.getX() - origin.getX()) / step) + n;
                int tj = Math.round((float) (t.getZ() - origin.getZ()) / step) + n;
                if (ti >= 0 && tj >= 0 && ti <= 2 * n && tj <= 2 * n && comp[ti][tj] == st[0]) tomb = true;
            }
            // Width and depth come from the bounding box of grid indices at step blocks per cell.
            // Area is cells × 1024 / 1e6 km².
            sb.append(String.format(" | %d,%d : %.2f km², %d × %d blocs%s", cx, cz,
                    st[1] * step * step / 1e6, (st[3] - st[2] + 1) * step, (st[5] - st[4] + 1) * step,
                    tomb ? ", TOMBEAU" : ""));
        }
        com.zalvoro.ZalvoRo.LOGGER.info(sb.toString());
    }

    /** Whether {@link com.zalvoro.worldgen.KatzePlains#column} reports Katze for the column at (x, z). */
    private static boolean katze(ChunkGenerator gen, RandomState rs, int x, int z) {
        // Passes the generator's sea level and a predicate testing the Katze biome key; the column
        // decision itself is made by KatzePlains.column.
        return com.zalvoro.worldgen.KatzePlains.column(gen.getBiomeSource(), rs.sampler(), gen.getSeaLevel(),
                x, z, h -> h.is(com.zalvoro.worldgen.KatzePlains.BIOME));
    }
}
