package com.zalvoro.merchant;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Each village gets four vendors — weaponsmith, armorer, alchemist, arcanist —
 * around its meeting point, plus the village chief. Settled villages are
 * persisted so each one is populated only once.
 */
public final class MerchantSpawner {

    /**
     * Holds only static event handlers and is never instantiated.
     */
    private MerchantSpawner() {}

    /** Merchant stand offsets from the meeting point, in type order. */
    private static final int[][] OFFSETS = {
            {5, 0}, {-5, 0}, {0, 5}, {0, -5}
    };

    /** The chief's offset from the meeting point. */
    private static final int[] CHIEF_OFFSET = {3, 3};

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Checked every 200 ticks, staggered across players by entity id.
        if (((player.tickCount + player.getId()) % 200) != 0) return;

        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) return; // overworld only

        VisitedVillages visited = VisitedVillages.get(level.getServer());
        village(level, player.blockPosition(), visited);
    }

    /**
     * Plants the four vendors around a village centre, with the villager look.
     */
    private static void merchants(ServerLevel level, net.minecraft.core.BlockPos center) {
        MerchantType[] types = MerchantType.VILLAGE;
        for (int i = 0; i < types.length; i++) {
            // OFFSETS is indexed by the VILLAGE position, so the two arrays must stay the same
            // length and in matching order.
            net.minecraft.core.BlockPos column = center.offset(OFFSETS[i][0], 0, OFFSETS[i][1]);
            // The heightmap lifts each stand to the surface, ignoring leaves, so vendors are not
            // spawned underground.
            net.minecraft.core.BlockPos pos = level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            MerchantEntity.spawnVillager(level, pos, types[i]);
        }
    }

    private static void village(ServerLevel level, net.minecraft.core.BlockPos at, VisitedVillages visited) {
        StructureStart village = level.structureManager()
                .getStructureWithPieceAt(at, net.minecraft.tags.StructureTags.VILLAGE);
        if (!village.isValid()) return;

        // A village is identified by its structure start chunk, which is the same for every piece
        // of the village.
        long key = village.getChunkPos().toLong();
        // Once a chief is recorded the village is finished and is never populated again.
        if (visited.hasChief(key)) return;

        net.minecraft.world.level.levelgen.structure.BoundingBox box = village.getBoundingBox();
        net.minecraft.core.BlockPos middle = box.getCenter();

        // The meeting point: the village bell, or the structure's centre if there is none.
        java.util.Optional<net.minecraft.core.BlockPos> bell = level.getPoiManager().findClosest(
                h -> h.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.MEETING),
                p -> box.isInside(p), middle,
                Math.max(box.getXSpan(), box.getZSpan()) / 2 + 8,
                net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.ANY);
        net.minecraft.core.BlockPos center = bell.orElse(middle);

        net.minecraft.core.BlockPos column = center.offset(CHIEF_OFFSET[0], 0, CHIEF_OFFSET[1]);
        // Nothing is marked yet, so a later visit with the chunk loaded can still settle this
        // village.
        if (!level.hasChunkAt(column)) return; // wait for a nearer visit

        // Only claim the village once the chief's spot is loaded. Without a bell
        // the vendors stand around the structure's centre.
        visited.markChief(key);
        // The bell key keeps two villages that share a bell from both getting vendors; with no
        // bell the vendors always spawn, on the surface at the box centre.
        if (bell.isEmpty() || visited.markVisited(bell.get().asLong()))
            merchants(level, bell.isEmpty() ? level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, middle) : bell.get());

        net.minecraft.core.BlockPos pos = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
        com.zalvoro.human.VillageChiefEntity.spawn(level, pos, level.getRandom().nextFloat() * 360f);
    }

    /** Bell keys (and chief keys) of villages already settled. */
    public static class VisitedVillages extends SavedData {
        private final java.util.Set<Long> visited = new java.util.HashSet<>();
        private final java.util.Set<Long> chiefs = new java.util.HashSet<>();

        public static VisitedVillages get(net.minecraft.server.MinecraftServer server) {
            // All villages across the server are tracked in one overworld data file.
            return server.overworld().getDataStorage().computeIfAbsent(
                    new Factory<>(VisitedVillages::new, VisitedVillages::load), "zalvoro_villages");
        }

        /**
         * Returns true only on first insertion, and the data is marked dirty only when something
         * changed.
         */
        public boolean markVisited(long key) {
            boolean added = visited.add(key);
            if (added) setDirty();
            return added;
        }

        public boolean hasChief(long village) { return chiefs.contains(village); }

        public void markChief(long village) {
            if (chiefs.add(village)) setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.put("bells", array(visited));
            tag.put("chiefs", array(chiefs));
            return tag;
        }

        private static net.minecraft.nbt.LongArrayTag array(java.util.Set<Long> set) {
            long[] arr = new long[set.size()];
            int i = 0;
            for (long l : set) arr[i++] = l;
            return new net.minecraft.nbt.LongArrayTag(arr);
        }

        public static VisitedVillages load(CompoundTag tag, HolderLookup.Provider registries) {
            VisitedVillages v = new VisitedVillages();
            for (long l : tag.getLongArray("bells")) v.visited.add(l);
            for (long l : tag.getLongArray("chiefs")) v.chiefs.add(l);
            return v;
        }
    }
}
