package com.zalvoro.block;

import com.mojang.serialization.MapCodec;
import com.zalvoro.menu.SpellTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Spell Table. Using it opens the {@link SpellTableMenu}; like an enchanting table it draws
 * power, and glyphs, from the bookshelves around it.
 */
public class SpellTableBlock extends WorkTableBlock {

    public static final MapCodec<SpellTableBlock> CODEC = simpleCodec(SpellTableBlock::new);

    public SpellTableBlock(BlockBehaviour.Properties properties) {
        // The key gives the title container.zalvoro.spell_table and the tooltip
        // block.zalvoro.spell_table.desc.
        super(properties, "spell_table", SpellTableMenu::new);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Glyphs drift from each bookshelf that powers the table, as at an enchanting table.
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            // Each powering shelf has a one-in-sixteen chance per animation tick to send a glyph.
            if (random.nextInt(16) == 0 && EnchantingTableBlock.isValidBookShelf(level, pos, offset)) {
                // The glyph starts two blocks above the table's centre. Its velocity is the
                // shelf's offset, jittered by up to half a block, as the enchanting table does.
                level.addParticle(ParticleTypes.ENCHANT,
                        pos.getX() + 0.5, pos.getY() + 2.0, pos.getZ() + 0.5,
                        offset.getX() + random.nextFloat() - 0.5, offset.getY() - random.nextFloat() - 1.0F,
                        offset.getZ() + random.nextFloat() - 0.5);
            }
        }
    }
}
