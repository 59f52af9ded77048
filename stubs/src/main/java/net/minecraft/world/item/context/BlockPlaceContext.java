// Stand-in for Minecraft's BlockPlaceContext (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.relativePos = context.getClickedPos().relative(context.getClickedFace());
        this.replaceClicked = context.getLevel().getBlockState(context.getClickedPos()).canBeReplaced(this);
    }

    // Where the block goes: the clicked block when it may be replaced (a coin heap topped up), else in front of the
    // clicked face.
    @Override
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean isSecondaryUseActive() {
        return getPlayer() != null && getPlayer().isShiftKeyDown();
    }
}
