// Stand-in for Minecraft's Level (the host can't be had here): blocks, block entities and entities kept in maps,
// time, random and client flag in fields; no lighting, fluids, chunk loading or physics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTickAccess;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(id));
    }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder(5.9999968E7);
    private final Holder<Biome> biome = new Holder.Reference<>(Biomes.PLAINS, new Biome(0.8F));
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;

    // Blocks by column (x,z) then y; a missing entry is air.
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ScheduledTicks scheduledTicks = new ScheduledTicks();
    // Positions of blocks that take random ticks.
    private final Set<Long> randomTicking = new LinkedHashSet<>();
    private final StructureManager structureManager = new StructureManager(this);

    protected Level() {
        this(OVERWORLD, false, new RegistryAccess.ImmutableRegistryAccess(List.of()));
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
        if (dimension == NETHER) this.dimensionType = new DimensionType(false, true, 0, 256);
        else if (dimension == END) this.dimensionType = new DimensionType(false, false, 0, 256);
        else this.dimensionType = new DimensionType(true, false, -64, 384);
    }

    // ---- identity, time, rules ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    // The brewing mixes; the host's levels hand out the server's, a bare level has none.
    public PotionBrewing potionBrewing() {
        return PotionBrewing.EMPTY;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Built from game time, zero inhabited time and full moon brightness, where the game uses
        // the day time, the chunk's inhabited time and the current moon brightness.
        return new DifficultyInstance(difficulty, gameTime, 0L, 1.0F);
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public int getMoonPhase() {
        return (int) (Math.floorMod(dayTime / 24000L, 8L));
    }

    /**
     * Goes by the time of day alone, day from 0 to 12999 and 23000 to 23999, where the game goes
     * by how dark the sky is, which rain and thunder also change.
     */
    public boolean isDay() {
        if (!dimensionType.natural()) return false;
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return dimensionType.natural() && !isDay();
    }

    // One server tick of time: game and day time go on, then due block ticks run.
    protected void tickTime() {
        gameTime++;
        // Day time goes on every tick here, while in the game it stands still when the
        // doDaylightCycle rule is off.
        dayTime++;
        if (!isClientSide && this instanceof ServerLevel server) {
            scheduledTicks.runDue(server, gameTime);
            randomTicks(server);
        }
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (!be.isRemoved()) tickBlockEntity(be);
            }
        }
    }

    // As in the game with randomTickSpeed 3: each such block has a 3 in 4096 chance a tick.
    private void randomTicks(ServerLevel server) {
        for (Long packed : new ArrayList<>(randomTicking)) {
            if (random.nextInt(4096) >= 3) continue;
            BlockPos pos = BlockPos.of(packed);
            BlockState state = getBlockState(pos);
            if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState state = getBlockState(be.getBlockPos());
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) return;
        @SuppressWarnings("unchecked")
        BlockEntityType<T> type = (BlockEntityType<T>) be.getType();
        BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, type);
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
    }

    public LevelTickAccess<Block> getBlockTicks() {
        return scheduledTicks;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.schedule(pos.immutable(), block, gameTime + delay);
    }

    // ---- heights ----

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getSeaLevel() {
        // The same for every dimension here; in the game it comes from the dimension's generator
        // settings, and the Nether's is 32.
        return 63;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        if (column != null) {
            for (Map.Entry<Integer, BlockState> e : column.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return getMinBuildHeight();
    }

    /**
     * Always x 0 and z 0, on top of the highest motion-blocking block there, where the game reads
     * the spawn point saved with the world.
     */
    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return isLoaded(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    // ---- blocks ----

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.getX(), pos.getZ()));
        BlockState state = column == null ? null : column.get(pos.getY());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        TreeMap<Integer, BlockState> column = columns.computeIfAbsent(columnKey(pos.getX(), pos.getZ()), k -> new TreeMap<>());
        if (state.isAir()) column.remove(pos.getY());
        else column.put(pos.getY(), state);
        if (state.isRandomlyTicking()) randomTicking.add(pos.asLong());
        else randomTicking.remove(pos.asLong());
        // isMoving is always false here, where the game passes true when the flags include
        // UPDATE_MOVE_BY_PISTON.
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (!old.is(state.getBlock())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = entityBlock.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction dir : Direction.values()) {
                BlockPos np = pos.relative(dir);
                BlockState neighbor = getBlockState(np);
                BlockState updated = neighbor.updateShape(dir.getOpposite(), state, this, np, pos);
                if (updated != neighbor) setBlock(np, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction dir : Direction.values()) {
            BlockPos np = pos.relative(dir);
            getBlockState(np).handleNeighborChanged(this, np, from, pos, false);
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored here; the game adds UPDATE_MOVE_BY_PISTON to the flags when it is
        // true.
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    // No drops are made here: loot comes from the mod's own loot code where it needs it.
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    // No redstone engine: a position is powered only by a powered lever set next to it.
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockState s = getBlockState(pos.relative(dir));
            if (s.getBlock() instanceof net.minecraft.world.level.block.LeverBlock
                    && s.getValue(net.minecraft.world.level.block.LeverBlock.POWERED)) return true;
        }
        return false;
    }

    // Delivered at once rather than queued to the end of the tick.
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    // No comparators here.
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- block entities ----

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // A removed entity under the same id (a player before respawning) has left already.
        prune();
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        if (!isClientSide) {
            EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false));
            if (event.isCanceled()) return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }

    // Removed entities leave the maps the next time they are looked at.
    private void prune() {
        entities.values().removeIf(Entity::isRemoved);
    }

    public Iterable<Entity> getAllEntities() {
        prune();
        return new ArrayList<>(entities.values());
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : getAllEntities()) if (e.getId() == id) return e;
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        Entity e = entities.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e)) {
                T t = type.cast(e);
                if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    // Every entity of that type in the level that passes the filter.
    public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> filter) {
        return getEntities(type, null, filter);
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, @Nullable AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e.getType() == type && (box == null || e.getBoundingBox().intersects(box))) {
                @SuppressWarnings("unchecked")
                T t = (T) e;
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Override
    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    @Override
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double sq = p.distanceToSqr(x, y, z);
            if ((distance < 0.0 || sq < distance * distance) && sq < bestSq) {
                best = p;
                bestSq = sq;
            }
        }
        return best;
    }

    /**
     * Does nothing here; on a server the game sends the event to clients, whose copy of the entity
     * runs handleEntityEvent, so that code never runs in this stub.
     */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- collision and ray casts over the block map ----

    @Override
    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Each block that blocks motion counts as a full cube and neither entities nor the world
        // border are checked, unlike the game, which tests collision shapes, colliding entities
        // and the border.
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
                if (column == null) continue;
                for (BlockState s : column.subMap(y0, true, y1, true).values()) {
                    if (s.blocksMotion()) return false;
                }
            }
        }
        return true;
    }

    // Steps block by block from the start to the end and stops at the first block that blocks motion.
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Four samples per block of length: the hit location is the first sample inside the block,
        // not the point on its face, a corner can be skipped, and the context's block and fluid
        // modes are ignored; the game traces every block the line crosses against its shape.
        int steps = Math.max(1, (int) Math.ceil(len * 4.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(last)) continue;
            if (getBlockState(pos).blocksMotion()) {
                Direction face = last == null ? Direction.UP : faceBetween(pos, last);
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    /**
     * Samples that are not face neighbours, as after a diagonal step, give UP, where the game
     * gives the face the line really enters.
     */
    private static Direction faceBetween(BlockPos hit, BlockPos from) {
        for (Direction d : Direction.values()) if (hit.relative(d).equals(from)) return d;
        return Direction.UP;
    }

    // ---- chunks: views over this level's maps ----

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status) {
        return getChunk(x, z);
    }

    @Override
    public ChunkAccess getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    // ---- effects: nothing is drawn or played ----

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    // Block ticks scheduled with scheduleTick, run by tickTime when due.
    private static final class ScheduledTicks implements LevelTickAccess<Block> {
        private final Map<Long, Map.Entry<Block, Long>> ticks = new LinkedHashMap<>();

        void schedule(BlockPos pos, Block block, long due) {
            // Keyed by position alone, so while one tick waits there a later one for any block is
            // dropped; the game keeps one per position and block.
            ticks.putIfAbsent(pos.asLong(), Map.entry(block, due));
        }

        @Override
        public boolean hasScheduledTick(BlockPos pos, Block block) {
            Map.Entry<Block, Long> e = ticks.get(pos.asLong());
            return e != null && e.getKey() == block;
        }

        void runDue(ServerLevel level, long now) {
            List<Map.Entry<Long, Map.Entry<Block, Long>>> due = new ArrayList<>();
            for (Iterator<Map.Entry<Long, Map.Entry<Block, Long>>> it = ticks.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, Map.Entry<Block, Long>> e = it.next();
                if (e.getValue().getValue() <= now) {
                    due.add(e);
                    it.remove();
                }
            }
            for (Map.Entry<Long, Map.Entry<Block, Long>> e : due) {
                BlockPos pos = BlockPos.of(e.getKey());
                BlockState state = level.getBlockState(pos);
                if (state.is(e.getValue().getKey())) state.tick(level, pos, level.getRandom());
            }
        }
    }
}
