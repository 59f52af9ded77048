// Stand-in for Minecraft's BlockItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        if (block != null) BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    // Places the block in front of the clicked face.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        BlockState state = getPlacementState(place);
        // Only replaceability is checked; Minecraft also refuses a state that cannot survive there
        // or would collide with entities.
        if (state == null || !level.getBlockState(pos).canBeReplaced(place)) return InteractionResult.FAIL;
        BlockState before = level.getBlockState(pos);
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        Player player = place.getPlayer();
        // The host tells the listeners of the placed block; a cancelled placing is undone.
        if (!level.isClientSide() && player != null
                && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player)).isCanceled()) {
            level.setBlock(pos, before, 11);
            return InteractionResult.FAIL;
        }
        ItemStack stack = place.getItemInHand();
        state.getBlock().setPlacedBy(level, pos, state, player, stack);
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }

    // Named as its block ("block.<namespace>.<path>").
    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}
