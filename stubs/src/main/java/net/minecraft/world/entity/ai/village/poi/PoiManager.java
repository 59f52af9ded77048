// Stand-in for Minecraft's PoiManager (the game can't be had here): points of interest come from the world's blocks, which the
// stand-in does not scan, so no search finds one.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typePredicate, Predicate<BlockPos> posPredicate,
                                          BlockPos pos, int distance, Occupancy occupancy) {
        return Optional.empty();
    }

    public enum Occupancy {
        HAS_SPACE,
        IS_OCCUPIED,
        ANY
    }
}
