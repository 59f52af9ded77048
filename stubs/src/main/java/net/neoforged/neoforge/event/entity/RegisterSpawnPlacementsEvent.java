// Stand-in for NeoForge's RegisterSpawnPlacementsEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Keeps what was registered per entity type, for the host's natural spawning (absent here).
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // Replaces earlier entries whatever the operation; NeoForge combines OR and AND.
        placements.put(entityType, new Placement<>(placementType, heightmap, predicate, operation));
    }

    public Map<EntityType<?>, Placement<?>> getPlacements() {
        return placements;
    }

    public record Placement<T extends Entity>(SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
    }

    public enum Operation {
        OR, AND, REPLACE
    }
}
