/*
 * Opens the Dwarven Anvil menu on use and gives the block an anvil-like outline chosen by the
 * horizontal axis of its facing. Placement turns the player's looking direction a quarter
 * clockwise, and getShape picks one of two prebuilt shapes from that facing's axis. Using the
 * block on the server hands the player a menu tied to the block's level and position, and the
 * tooltip is a fixed grey translated line.
 */
package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.furniture.FacingBlock;
import com.zalvoro.menu.DwarvenAnvilMenu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Dwarven Anvil. Using it opens the {@link DwarvenAnvilMenu}: levelling equipment for
 * experience crystals and fusing rune tablets into it. Shaped like an anvil, its horn along the
 * axis across {@link #FACING}.
 */
public class DwarvenAnvilBlock extends FacingBlock {

    public static final MapCodec<DwarvenAnvilBlock> CODEC = simpleCodec(DwarvenAnvilBlock::new);
    /**
     * A translation key used as the menu title, so each client shows it in its own language.
     */
    private static final Component TITLE = Component.translatable("container.zalvoro.dwarven_anvil");

    /**
     * Sizes are in sixteenths of a block: a 12 by 4 by 12 foot, a thin step, a waist and a 6-high
     * top. The two axis shapes are the same boxes with x and z swapped.
     */
    private static final VoxelShape BASE = box(2, 0, 2, 14, 4, 14);
    private static final VoxelShape X_AXIS = Shapes.or(BASE, box(3, 4, 4, 13, 5, 12), box(4, 5, 6, 12, 10, 10),
            box(0, 10, 3, 16, 16, 13));
    private static final VoxelShape Z_AXIS = Shapes.or(BASE, box(4, 4, 3, 12, 5, 13), box(6, 5, 4, 10, 10, 12),
            box(3, 10, 0, 13, 16, 16));

    public DwarvenAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    /**
     * For example, a player looking north gets FACING east, whose axis is X, so getShape returns
     * X_AXIS with the top running the full block width along x.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // As a vanilla anvil: the horn runs across the player's view.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getClockWise());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the server opens the menu and syncs it to the player.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new DwarvenAnvilMenu(id, inv, ContainerLevelAccess.create(level, pos)), TITLE));
        return InteractionResult.CONSUME;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the axis matters, so north and south share Z_AXIS and east and west share X_AXIS.
        return state.getValue(FACING).getAxis() == Direction.Axis.X ? X_AXIS : Z_AXIS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("block.zalvoro.dwarven_anvil.desc").withStyle(ChatFormatting.GRAY));
    }
}
