package com.zalvoro.item;

import com.zalvoro.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Ripper gloves: worn as a curio with an empty main hand they act as claws. Players need
 * level {@value #REQUIRED_LEVEL} to equip them.
 */
public class RipperGlovesItem extends Item implements ICurioItem, LeveledItem {
    public static final int REQUIRED_LEVEL = 40;
    /** Claw swing damage. */
    public static final float CLAW_DAMAGE = 5.0f;
    /** Bleed duration of a claw hit, in ticks. */
    public static final int BLEED_TICKS = 80;

    public RipperGlovesItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    /** Worn in any Curios slot. */
    public static boolean worn(LivingEntity e) {
        // Checks the specific registered glove item, not any instance of this class.
        return CuriosApi.getCuriosInventory(e)
                .map(inv -> inv.isEquipped(ModItems.RIPPER_GLOVES.get())).orElse(false);
    }

    /** Claws are out only with an empty main hand. */
    public static boolean clawsOut(LivingEntity e) {
        return e.getMainHandItem().isEmpty() && worn(e);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-player entities can always equip; only players face the level test.
        return !(slotContext.entity() instanceof Player player)
                || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1",
                        Math.round(CLAW_DAMAGE), BLEED_TICKS / 20).withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2")
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
