/*
 * Subclasses pass a key and a MenuMaker, usually a menu constructor reference; the constructor
 * turns the key into the menu title once, and the tooltip text is looked up from the same key. On
 * the server, using the table wraps the maker in a SimpleMenuProvider, and the menu it builds gets
 * the level and the clicked position through a ContainerLevelAccess. On the client, using the
 * table opens nothing. It only reports success.
 */
package com.zalvoro.block;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A work table twelve pixels high; using it opens its menu, titled
 * {@code container.zalvoro.<key>}, and its tooltip is {@code block.zalvoro.<key>.desc}.
 */
public abstract class WorkTableBlock extends Block {

    /**
     * One shape for every work table: the full 16 by 16 footprint, cut off at 12 of 16 pixels in
     * height.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 12, 16);

    /** Makes the table's menu for the table at {@code access}. */
    protected interface MenuMaker {
        /**
         * The signature matches constructors such as SpellTableMenu::new, which SpellTableBlock
         * passes in.
         */
        AbstractContainerMenu make(int id, Inventory inventory, ContainerLevelAccess access);
    }

    /**
     * Built once for each block instance and reused every time a menu is opened.
     */
    private final Component title;
    private final String key;
    private final MenuMaker menu;

    protected WorkTableBlock(BlockBehaviour.Properties properties, String key, MenuMaker menu) {
        super(properties);
        this.title = Component.translatable("container.zalvoro." + key);
        this.key = key;
        this.menu = menu;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client stops here and only answers the use. The menu is opened by the server branch
        // below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The lambda runs when the menu is built, so each opening gets a fresh
        // ContainerLevelAccess tied to this level and position.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> menu.make(id, inv, ContainerLevelAccess.create(level, pos)), title));
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Grey tooltip line, looked up under the same key that was given for the title.
        tooltip.add(Component.translatable("block.zalvoro." + key + ".desc").withStyle(ChatFormatting.GRAY));
    }
}
