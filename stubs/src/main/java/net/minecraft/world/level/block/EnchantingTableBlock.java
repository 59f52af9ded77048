// Stand-in for Minecraft's EnchantingTableBlock (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnchantingTableBlock extends Block {
    // Where bookshelves count: the ring two blocks out, at the table's height and one above.
    public static final List<BlockPos> BOOKSHELF_OFFSETS = offsets();

    public EnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    private static List<BlockPos> offsets() {
        List<BlockPos> out = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 1; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (Math.abs(x) == 2 || Math.abs(z) == 2) out.add(new BlockPos(x, y, z));
                }
            }
        }
        return List.copyOf(out);
    }

    // A bookshelf at the offset counts when the block halfway between it and the table is free.
    public static boolean isValidBookShelf(Level level, BlockPos table, BlockPos offset) {
        BlockPos shelf = table.offset(offset.getX(), offset.getY(), offset.getZ());
        BlockPos between = table.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2);
        // Minecraft checks provider and transmitter block tags; here, only bookshelf and
        // canBeReplaced.
        return level.getBlockState(shelf).is(Blocks.BOOKSHELF) && level.getBlockState(between).canBeReplaced();
    }
}
