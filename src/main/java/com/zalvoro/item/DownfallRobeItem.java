/*
 * A level-60 curio that adds flat spell power and magic resistance while it is worn. Curios asks
 * canEquip before fitting it to a slot, and that check is handed to ItemLevels with the wearer and
 * the stack. Once equipped, getAttributeModifiers supplies both bonuses as plain additions. The
 * static wearing check lets other code ask whether an entity has it on.
 */
package com.zalvoro.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Downfall Robe — a level-60 curio. A flat bonus to both spell power and
 * magic resistance.
 *
 *   +0.2 SPELL_POWER
 *   +0.2 MAGIC_RESISTANCE
 */
public class DownfallRobeItem extends Item implements ICurioItem, LeveledItem {

    /**
     * Exposed through requiredLevel, which the LeveledItem contract reads.
     */
    public static final int LEVEL = 60;
    /** The flat bonuses: spell power and magic resistance. */
    public static final double POWER = 0.20;
    public static final double MAGIC_RES = 0.20;

    public DownfallRobeItem(Properties props) { super(props.stacksTo(1)); }

    @Override public int requiredLevel() { return LEVEL; }

    /**
     * The level check gates equipping.
     */
    @Override public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return ItemLevels.meetsRequirement(slotContext.entity(), stack);
    }

    @Override public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // A linked multimap keeps insertion order, so spell power comes before magic resistance.
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        map.put(ModAttributes.SPELL_POWER,
                new AttributeModifier(id, POWER, AttributeModifier.Operation.ADD_VALUE));
        // The magic-resistance modifier takes the slot id plus a "_magic" suffix, so the two
        // modifiers added for one slot have distinct ids.
        map.put(ModAttributes.MAGIC_RESISTANCE,
                new AttributeModifier(id.withSuffix("_magic"), MAGIC_RES,
                        AttributeModifier.Operation.ADD_VALUE));
        return map;
    }

    @Override public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                          TooltipFlag flag) {
        // The tooltip keys are built from the description id, so they follow the item's registered
        // name.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1").withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2").withStyle(ChatFormatting.AQUA));
    }

    /** Static helper: is this entity wearing the Downfall Robe? */
    public static boolean wearing(LivingEntity e) {
        // An entity without a Curios inventory gives an empty Optional, which counts as not
        // wearing the robe.
        return CuriosApi.getCuriosInventory(e)
                .map(inv -> inv.isEquipped(ModItems.DOWNFALL_ROBE.get()))
                .orElse(false);
    }
}
