// Stand-in for Minecraft's BrushableBlock (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BrushableBlock extends Block {
    public BrushableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
