/*
 * Defines a block entity that adds no fields or behaviour of its own and only ties each instance
 * to its registered block entity type.
 */
package com.zalvoro.furniture;

import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of the hydra head block. */
public class HydraHeadBlockEntity extends BlockEntity {

    public HydraHeadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HYDRA_HEAD.get(), pos, state);
    }

}
