/*
 * A vanilla-style lantern that carries its own outline shapes and a grey tooltip chosen by a key.
 * Each instance picks the standing or hanging shape from the inherited HANGING state, and its
 * codec rebuilds the block with the same key and shapes.
 */
package com.zalvoro.furniture;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lantern of the furniture lines (rune, elven, Re-Estize), standing or hanging like a vanilla
 * lantern, with its own shapes and the tooltip {@code tooltip.zalvoro.furniture.<key>}.
 */
public class FurnitureLanternBlock extends LanternBlock {

    /** Vanilla lantern proportions, for lanterns given no shapes of their own. */
    private static final VoxelShape STANDING = Shapes.or(box(5, 0, 5, 11, 7, 11), box(6, 7, 6, 10, 9, 10));
    /**
     * Same footprint as the standing shape but one pixel higher, so the lantern clears the block
     * it hangs from.
     */
    private static final VoxelShape HANGING_SHAPE = Shapes.or(box(5, 1, 5, 11, 8, 11), box(6, 8, 6, 10, 10, 10));

    /**
     * Suffix of the tooltip translation key, fixed per block instance.
     */
    private final String key;
    private final VoxelShape standingShape;
    private final VoxelShape hangingShape;

    /**
     * Falls back to the shared default shapes when a lantern needs no custom outline.
     */
    public FurnitureLanternBlock(BlockBehaviour.Properties properties, String key) {
        this(properties, key, STANDING, HANGING_SHAPE);
    }

    public FurnitureLanternBlock(BlockBehaviour.Properties properties, String key, VoxelShape standingShape, VoxelShape hangingShape) {
        super(properties);
        this.key = key;
        this.standingShape = standingShape;
        this.hangingShape = hangingShape;
    }

    @Override
    public MapCodec<LanternBlock> codec() {
        // Builds a codec whose factory captures this instance's key and shapes, so a decoded block
        // keeps them.
        return simpleCodec(p -> new FurnitureLanternBlock(p, key, standingShape, hangingShape));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // HANGING comes from LanternBlock, so the hanging outline is used whenever the lantern is
        // attached from above.
        return state.getValue(HANGING) ? hangingShape : standingShape;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.furniture." + key).withStyle(ChatFormatting.GRAY));
    }
}
