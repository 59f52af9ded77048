// Stand-in for Minecraft's BlockPlaceContext (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
    }

    // Where the block goes: in front of the clicked face.
    @Override
    public BlockPos getClickedPos() { return relativePos; }

    public boolean isSecondaryUseActive() {
        return getPlayer() != null && getPlayer().isShiftKeyDown();
    }
}
