/*
 * Gives each placed seal block its own GreatTombSealBlockEntity, draws it with its block model,
 * and hands ticking to that entity's serverTick on the server only. Clients get no ticker at all.
 */
package com.zalvoro.tomb;

import com.mojang.serialization.MapCodec;
import com.zalvoro.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Great Tomb's floor seal. Its {@link GreatTombSealBlockEntity} wakes the floor's guardians
 * when a player comes near, ticking on the server only.
 */
public class GreatTombSealBlock extends BaseEntityBlock {

    /**
     * Built by simpleCodec from the block properties alone. codec() returns this same instance.
     */
    public static final MapCodec<GreatTombSealBlock> CODEC = simpleCodec(GreatTombSealBlock::new);

    public GreatTombSealBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GreatTombSealBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock otherwise reports an invisible render shape, so MODEL is what makes the
        // block's baked model draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type is GREAT_TOMB_SEAL; any
        // other block entity type gets null and does not tick.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.GREAT_TOMB_SEAL.get(), GreatTombSealBlockEntity::serverTick);
    }
}
