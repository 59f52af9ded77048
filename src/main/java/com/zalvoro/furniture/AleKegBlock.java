/*
 * Turns an empty mug into a full beer mug: holding the empty mug item against the keg on the
 * server spends one mug, unless the player is in creative, and gives a beer mug item. Nothing in
 * the keg's own block state changes, so it never runs dry. Any other held item falls through to
 * the block's default interaction.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModFurniture;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dwarven ale keg on its cradle, tap toward {@link #FACING}. An empty mug held to it comes away
 * full.
 */
public class AleKegBlock extends FacingBlock {

    public static final MapCodec<AleKegBlock> CODEC = simpleCodec(AleKegBlock::new);
    /**
     * One fixed box, 14 by 15 by 14 pixels and inset one pixel at each side, so the same shape
     * serves every facing.
     */
    private static final VoxelShape SHAPE = box(1, 0, 1, 15, 15, 15);

    public AleKegBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the empty mug is handled here; PASS_TO_DEFAULT_BLOCK_INTERACTION lets any other
        // item go on to the block's ordinary use.
        if (!stack.is(ModFurniture.EMPTY_MUG.get().asItem())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The item is only given and the sound only played on the server; the client just reports
        // success so the hand swings.
        if (!level.isClientSide) {
            ItemStack beer = new ItemStack(ModFurniture.BEER_MUG_ITEM.get());
            if (!player.getAbilities().instabuild) stack.shrink(1);
            // When the inventory is full the beer is dropped at the player instead, so it is never
            // lost.
            if (!player.getInventory().add(beer)) player.drop(beer, false);
            level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.8F, 1.2F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.ale_keg").withStyle(ChatFormatting.GRAY));
    }
}
