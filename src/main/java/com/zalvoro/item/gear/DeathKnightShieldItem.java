/*
 * A shield with 1300 durability, epic rarity and fire resistance that adds 2 armor and 0.1
 * knockback resistance, but only while it sits in the offhand slot group. The constructor's
 * properties configure all of this. The overrides only fix the name key, restrict repairs to
 * netherite scrap and add a one-line tooltip.
 */
package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The Death Knight's shield: a fire-resistant epic shield giving extra armor
 * and knockback resistance in the offhand, repaired with netherite scrap.
 */
public class DeathKnightShieldItem extends ShieldItem {

    public DeathKnightShieldItem() {
        super(new Item.Properties()
            .durability(1300)
            .rarity(Rarity.EPIC)
            .fireResistant()
            .attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR,
                    new AttributeModifier(ZalvoRo.id("death_knight_shield.armor"),
                        2.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.OFFHAND)
                .add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(ZalvoRo.id("death_knight_shield.knockback"),
                        0.1, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.OFFHAND)
                .build()));
    }

    /**
     * Returns the item-level key whatever the stack holds, so per-stack data such as a banner base
     * color never changes the translation key. The ".desc" key built at 183 therefore always
     * matches the name key.
     */
    @Override
    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Only netherite scrap is accepted as anvil repair material; every other candidate is
        // rejected.
        return repairCandidate.is(Items.NETHERITE_SCRAP);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        // The tooltip key is derived by appending ".desc" to the item's own translation key, so
        // renaming the item's key moves both entries together.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
    }
}
