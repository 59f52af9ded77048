/*
 * A charged relic in block form whose charge count passes back and forth between block and item.
 * Placement reads the charges from the held item, and drops and pick-block rebuild an item
 * carrying the current charges through stackOf. On the server, a right-click checks the item
 * cooldown and the stored charges, then asks EvilLordEntity.armageddon to spawn. Only if something
 * spawned does it set a cooldown and, outside creative, spend one charge, removing the block when
 * none remain.
 */
package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Armageddon, the Evil, placed as a block. Using it calls
 * {@link EvilLordEntity#armageddon} and spends one of its {@link #CHARGES};
 * at zero the block breaks. Creative players spend no charges. Drops and
 * pick-block keep the remaining charges.
 */
public class ArmageddonEvilBlock extends HorizontalDirectionalBlock {

    public static final MapCodec<ArmageddonEvilBlock> CODEC = simpleCodec(ArmageddonEvilBlock::new);
    /** Charges remaining — one is spent per use; at zero it breaks. */
    public static final IntegerProperty CHARGES = IntegerProperty.create("charges", 0, 6);

    /**
     * Block.box works in sixteenths of a block, so this is a 12-by-12 column inset 2 on each side
     * and 17 high, one sixteenth taller than a full block.
     */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 17, 14);

    public ArmageddonEvilBlock(BlockBehaviour.Properties props) {
        super(props);
        // New states start facing north with 6 charges, the top of the CHARGES range.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(CHARGES, 6));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, CHARGES);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Faces back toward the placer. The charges come from the item, so that count must lie
        // within 0 to 6, because setValue rejects values outside the property's range.
        return this.defaultBlockState()
                .setValue(FACING, ctx.getHorizontalDirection().getOpposite())
                .setValue(CHARGES, ArmageddonEvilItem.charges(ctx.getItemInHand()));
    }

    /** The item this block yields at {@code state}'s charges. */
    public static ItemStack stackOf(BlockState state) {
        // Builds a fresh stack each call, so drops and pick-block give the same result for the
        // same state.
        ItemStack stack = new ItemStack(ModItems.ARMAGEDDON_EVIL.get());
        ArmageddonEvilItem.setCharges(stack, state.getValue(CHARGES));
        return stack;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Skips the loot table and always yields exactly one stack, whatever the tool or how the
        // block was broken.
        return List.of(stackOf(state));
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return stackOf(state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Client-side players are not ServerPlayer. They get SUCCESS for the hand swing, and all
        // real work happens on the server.
        if (!(player instanceof ServerPlayer p)) return InteractionResult.SUCCESS;
        // The cooldown is keyed on the ARMAGEDDON_EVIL item rather than on this block position.
        if (p.getCooldowns().isOnCooldown(ModItems.ARMAGEDDON_EVIL.get())) return InteractionResult.CONSUME;
        int charges = state.getValue(CHARGES);
        // A block placed from an item with zero charges sits here and does nothing.
        if (charges <= 0) return InteractionResult.CONSUME;
        int spawned = EvilLordEntity.armageddon(p, p, 8, 12000);
        // A summon that spawns nothing leaves the cooldown and charges untouched.
        if (spawned <= 0) return InteractionResult.CONSUME;
        // Set only after a successful spawn. At 20 ticks per second, 200 ticks is 10 seconds.
        p.getCooldowns().addCooldown(ModItems.ARMAGEDDON_EVIL.get(), 200); // anti-spam
        if (p.getAbilities().instabuild) { // creative: the relic is never spent
            // Creative still gets the cooldown, and the message reports the unchanged count out of
            // 6.
            p.displayClientMessage(Component.translatable("message.zalvoro.armageddon.summon",
                    spawned, charges, 6).withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return InteractionResult.CONSUME;
        }
        // For example, 6 becomes 5 and the state is rewritten, while 1 becomes 0 and the block is
        // removed.
        charges--;
        if (charges <= 0) {
            // removeBlock replaces the block with air without running drops, so the spent relic
            // yields no item and no zero-charge block is left behind.
            level.removeBlock(pos, false);
            level.playSound(null, pos, SoundEvents.ITEM_BREAK, SoundSource.BLOCKS, 1f, 0.5f);
            p.displayClientMessage(Component.translatable("message.zalvoro.armageddon.spent", spawned)
                    .withStyle(ChatFormatting.RED), true);
        } else {
            // UPDATE_ALL notifies neighbours and clients so the new charge count reaches players.
            level.setBlock(pos, state.setValue(CHARGES, charges), Block.UPDATE_ALL);
            p.displayClientMessage(Component.translatable("message.zalvoro.armageddon.summon",
                    spawned, charges, 6).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return InteractionResult.CONSUME;
    }
}
