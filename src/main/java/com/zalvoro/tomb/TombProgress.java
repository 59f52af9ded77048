/*
 * Tracks, per tomb id, how far the guardian floors 0 to 9 have been cleared, and keeps that in the
 * overworld's saved data. A guardian's death reports through markDefeated. It records the dead
 * type's registry id only when that floor is the active one, meaning the lowest floor above the
 * cleared one that has guardians. Once every listed type of that floor is recorded, the floor
 * becomes the cleared floor and the kill set is emptied for the next floor. cleared, activeFloor
 * and remaining answer queries from that state.
 */
package com.zalvoro.tomb;

import com.zalvoro.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;

// Per-tomb floor progress: which floors are cleared and which guardians of the active floor have fallen.
public class TombProgress extends SavedData {

    /**
     * Storage key of the saved data; progress already saved under another name would not be read.
     */
    private static final String NAME = "zalvoro_great_tombs";

    // floor -> the guardians that must fall to clear it
    private static final Map<Integer, List<Supplier<? extends EntityType<? extends TombGuardian>>>> GUARDIANS = new HashMap<>();
    private static final int NOTHING = -1;
    static {
        // Floor keys run 0 to 9 to match the bound of 9 hard-coded in activeFloor; a floor added
        // past 9 would never become active.
        GUARDIANS.put(0, List.of(ModEntities.YURI, ModEntities.LUPUSREGINA, ModEntities.NARBERAL,
                ModEntities.SHIZU, ModEntities.SOLUTION, ModEntities.ENTOMA));
        GUARDIANS.put(1, List.of(ModEntities.SEBASTIAN));
        GUARDIANS.put(2, List.of(ModEntities.SAKTEAR));
        GUARDIANS.put(3, List.of(ModEntities.COCOTUS));
        GUARDIANS.put(4, List.of(ModEntities.AURELLA, ModEntities.MARELLO));
        GUARDIANS.put(5, List.of(ModEntities.ARCHITECT));
        GUARDIANS.put(6, List.of(ModEntities.SCAPEGOAT));
        GUARDIANS.put(7, List.of(ModEntities.SAKAARS_ACTOR));
        GUARDIANS.put(8, List.of(ModEntities.REFLECTANCE));
        GUARDIANS.put(9, List.of(ModEntities.GREAT_TOMB_LORD));
    }

    public static TombProgress get(MinecraftServer server) {
        // Always stored on the overworld, so one instance serves every dimension; computeIfAbsent
        // loads it from disk or creates an empty one on first use.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(TombProgress::new, TombProgress::load), NAME);
    }

    /** The floor's guardians, as a fresh mutable list. */
    public static List<EntityType<? extends TombGuardian>> guardiansOf(int floor) {
        List<EntityType<? extends TombGuardian>> out = new ArrayList<>();
        // Suppliers are resolved on each call; a floor not in the map yields an empty list.
        for (Supplier<? extends EntityType<? extends TombGuardian>> s : GUARDIANS.getOrDefault(floor, List.of())) out.add(s.get());
        return out;
    }

    private static String key(EntityType<?> type) {
        // Kills are stored as registry id strings so the sets survive a save and reload.
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    /**
     * Tomb id to highest fully cleared floor; a missing entry means none.
     */
    private final Map<Long, Integer> cleared = new HashMap<>();
    /** Kills on the floor now active. */
    private final Map<Long, Set<String>> defeated = new HashMap<>();

    /** Highest floor whose guardians are all dead. -1 = nothing's fallen. */
    public int cleared(long tomb) {
        return cleared.getOrDefault(tomb, -1);
    }

    /** The guardian floor this tomb is defending right now - or -1 once they all fall.
     * Skips any floor without guardians. */
    public int activeFloor(long tomb) {
        // Example: with floor 3 cleared the search starts at 4; with floor 9 cleared it reaches 10
        // and returns -1.
        int floor = cleared(tomb) + 1;
        while (floor <= 9 && guardiansOf(floor).isEmpty()) floor++;
        return floor <= 9 ? floor : -1;
    }

    /** The floor's guardians still to beat; kills only count on the active floor. */
    public List<EntityType<? extends TombGuardian>> remaining(long tomb, int floor) {
        // Floors above the active one return their full list, since kills are recorded only for
        // the active floor.
        if (floor <= cleared(tomb)) return List.of();
        List<EntityType<? extends TombGuardian>> out = guardiansOf(floor);
        if (floor == activeFloor(tomb)) {
            Set<String> done = defeated.getOrDefault(tomb, Set.of());
            out.removeIf(t -> done.contains(key(t)));
        }
        return out;
    }

    /** Records a guardian kill; the floor is cleared once all its guardians are down. */
    public void markDefeated(long tomb, int floor, EntityType<?> type) {
        // Kills on any other floor, including cleared ones, are dropped without marking the data
        // dirty.
        if (floor != activeFloor(tomb)) return;
        Set<String> done = defeated.computeIfAbsent(tomb, k -> new HashSet<>());
        done.add(key(type));
        boolean all = true;
        for (EntityType<? extends TombGuardian> t : guardiansOf(floor)) {
            if (!done.contains(key(t))) { all = false; break; }
        }
        if (all) {
            // Example: floor 4 lists two types; the first kill adds one id, the second completes
            // the set, so floor 4 becomes cleared and floor 5 active.
            cleared.put(tomb, floor);
            defeated.remove(tomb);
        }
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag map = new CompoundTag();
        // NBT keys are strings, so tomb ids are written as decimal text and parsed back in load.
        cleared.forEach((k, v) -> map.putInt(Long.toString(k), v));
        tag.put("cleared", map);
        CompoundTag beaten = new CompoundTag();
        defeated.forEach((k, v) -> {
            ListTag list = new ListTag();
            for (String id : v) list.add(StringTag.valueOf(id));
            beaten.put(Long.toString(k), list);
        });
        tag.put("defeated", beaten);
        return tag;
    }

    public static TombProgress load(CompoundTag tag, HolderLookup.Provider registries) {
        TombProgress p = new TombProgress();
        CompoundTag map = tag.getCompound("cleared");
        for (String k : map.getAllKeys()) {
            // Keys that do not parse as a long are skipped rather than failing the whole load.
            try { p.cleared.put(Long.parseLong(k), map.getInt(k)); } catch (NumberFormatException ignored) {}
        }
        CompoundTag beaten = tag.getCompound("defeated");
        for (String k : beaten.getAllKeys()) {
            try {
                Set<String> set = new HashSet<>();
                ListTag list = beaten.getList(k, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
                p.defeated.put(Long.parseLong(k), set);
            } catch (NumberFormatException ignored) {}
        }
        return p;
    }
}
