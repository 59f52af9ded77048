package com.zalvoro.furniture;

import com.zalvoro.registry.ModFurniture;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A mug of ale. It is drunk like a potion (its food is {@link ModFurniture#BEER}) and leaves the
 * empty mug; sneak-use on a block sets the full mug down instead.
 */
public class BeerMugItem extends BlockItem {

    public BeerMugItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Only a sneaking player sets the mug down; otherwise the click falls through to drinking.
        Player player = ctx.getPlayer();
        // A null player, or one not sneaking, passes. The item then goes on to its normal use,
        // drinking.
        if (player == null || !player.isSecondaryUseActive()) return InteractionResult.PASS;
        return super.useOn(ctx);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Read before the food logic runs and shrinks the stack.
        boolean creative = user instanceof Player p && p.getAbilities().instabuild;
        // The food part (nutrition, the stack shrinking) is vanilla's.
        ItemStack rest = super.finishUsingItem(stack, level, user);
        // Creative drinkers get no empty mug back.
        if (creative) return rest;
        ItemStack mug = new ItemStack(ModFurniture.EMPTY_MUG.get().asItem());
        // Drinking the last mug turns the slot into the empty mug.
        if (rest.isEmpty()) return mug;
        // With mugs left, the empty goes to the inventory or drops if full; a user that is not a
        // player gets none.
        if (user instanceof Player p && !p.getInventory().add(mug)) p.drop(mug, false);
        return rest;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.beer_mug.desc").withStyle(ChatFormatting.GRAY));
    }
}
