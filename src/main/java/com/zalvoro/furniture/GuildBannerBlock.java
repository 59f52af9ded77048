/*
 * A 2-wide, 3-high multiblock banner whose cloth is held by a single block entity in one cell.
 * Every part finds that cell by going back to the structure's anchor and offsetting to CLOTH_PART
 * along the current facing. Placement by a server player binds the cloth to that player's guild
 * when they have one. Using a dye on any part recolours the cloth on the server, spends one dye
 * outside creative mode and plays the dye sound.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A standing guild banner, two wide and three high (parts 0-1 bottom, 2-3 middle, 4-5 top). The
 * middle-left cell keeps the {@link GuildBannerBlockEntity} that draws the whole cloth: placing the
 * banner binds it to the placer's guild, and a dye recolours the cloth.
 */
public class GuildBannerBlock extends MultiblockBlock implements EntityBlock {

    /**
     * Decodes through the public one-argument constructor, so a decoded banner uses placed part 0.
     */
    public static final MapCodec<GuildBannerBlock> CODEC = simpleCodec(GuildBannerBlock::new);
    /** {dx, dy} per part: left and right cell of each row, bottom to top. */
    private static final int[][] OFFSETS = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}};
    /** The part whose cell holds the block entity. */
    public static final int CLOTH_PART = 2;
    /**
     * Thin 2-pixel slab centred in the block's depth (z 7 to 9), spanning the full width and
     * height.
     */
    private static final VoxelShape SOUTH = box(0, 0, 7, 16, 16, 9);

    public GuildBannerBlock(BlockBehaviour.Properties props) {
        // Part 0 is the bottom-left cell.
        this(props, 0);
    }

    /**
     * Lets subclasses hand a different placed part to MultiblockBlock while keeping the same
     * offsets and shape.
     */
    protected GuildBannerBlock(BlockBehaviour.Properties props, int placedPart) {
        super(props, OFFSETS, placedPart, SOUTH);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the middle-left cell gets a block entity; the other five parts return null and hold
        // no data.
        return state.getValue(PART) == CLOTH_PART ? new GuildBannerBlockEntity(pos, state) : null;
    }

    /** The block entity of the banner that {@code pos} is part of, or null. */
    @Nullable
    private GuildBannerBlockEntity cloth(Level level, BlockPos pos, BlockState state) {
        // Starting from any part, anchorOf finds the structure's origin. OFFSETS[2] = {0, 1} then
        // places the cloth cell one row up from it, turned by the facing.
        BlockPos at = partPos(anchorOf(pos, state), state.getValue(FACING), OFFSETS[CLOTH_PART][0], OFFSETS[CLOTH_PART][1]);
        return level.getBlockEntity(at) instanceof GuildBannerBlockEntity be ? be : null;
    }

    @Override
    protected void onStructurePlaced(Level level, BlockPos anchor, BlockState anchorState, @Nullable LivingEntity placer) {
        // Non-players, and calls where the placer is not a server-side player, leave the banner
        // unbound.
        if (!(placer instanceof ServerPlayer player)) return;
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        GuildBannerBlockEntity be = cloth(level, anchor, anchorState);
        // A placer with no guild, or a cloth cell without its entity, leaves the banner unbound
        // without error.
        if (guild != null && be != null) be.setGuild(guild);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any item that is not a dye falls through to the normal block interaction.
        if (!(stack.getItem() instanceof DyeItem dye)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        GuildBannerBlockEntity be = cloth(level, pos, state);
        if (be == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // When dyeCloth reports no change the interaction fails, and no dye is spent or sound
            // played.
            if (!be.dyeCloth(dye.getDyeColor().getId())) return ItemInteractionResult.FAIL;
            // Creative players keep the dye.
            if (!player.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // Gives SUCCESS on the client and CONSUME on the server, so the swing shows while the
        // server alone does the work.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture.guild_banner").withStyle(ChatFormatting.GRAY));
    }
}
