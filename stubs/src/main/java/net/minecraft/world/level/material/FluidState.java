// Stand-in for Minecraft's FluidState (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    // Only source fluids exist here: nothing flows.
    public boolean isSource() {
        return !isEmpty();
    }

    public BlockState createLegacyBlock() {
        if (type == Fluids.WATER) return Blocks.WATER.defaultBlockState();
        if (type == Fluids.LAVA) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Other tags give false here; the game checks the tag's members.
     */
    public boolean is(TagKey<Fluid> tag) {
        if (FluidTags.WATER.equals(tag)) return type == Fluids.WATER;
        if (FluidTags.LAVA.equals(tag)) return type == Fluids.LAVA;
        return false;
    }
}
