// Stand-in for Minecraft's BannerBlock (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BannerBlock extends Block {
    public BannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
