/*
 * One piece of a four-piece armor set with a required level of 80. Every piece renders with the
 * same texture whatever its slot or layer. The static pieces() helper counts how many set pieces
 * an entity has equipped. The tooltip fills a translated line with fixed formatted numbers.
 */
package com.zalvoro.tomb;

import com.zalvoro.item.LeveledItem;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.registry.ModArmorMaterials;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

/**
 * An Actor's Uniform armor piece, one of a four-piece set.
 */
public class ActorUniformItem extends ArmorItem implements LeveledItem {

    /** Level required to use this item. */
    public static final int REQUIRED_LEVEL = 80;

    public ActorUniformItem(ArmorItem.Type type, Item.Properties props) {
        // Each piece stacks to one, has epic rarity, and gets durability from its armor type's
        // base value scaled by 30.
        super(ModArmorMaterials.ACTOR_UNIFORM, type,
                props.stacksTo(1).rarity(Rarity.EPIC)
                        .durability(type.getDurability(30)));
    }

    @Override
    public int requiredLevel() { return REQUIRED_LEVEL; }

    /** Same jacket for every piece — the uniform is worn whole. */
    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
                                            ArmorMaterial.Layer layer, boolean innerModel) {
        // The slot, layer and inner-model flag are all ignored, so helmet, chestplate, leggings
        // and boots draw the same texture.
        return MobArmorLook.ACTOR_UNIFORM.texture;
    }

    /** How many of the four pieces this living thing is wearing. */
    public static int pieces(@Nullable LivingEntity e) {
        // A null entity counts as wearing nothing, so the result is always between 0 and 4.
        if (e == null) return 0;
        int n = 0;
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // A piece counts if any item of this class is in the slot, without checking that it
            // matches the slot's armor type.
            if (e.getItemBySlot(s).getItem() instanceof ActorUniformItem) n++;
        }
        return n;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // The arguments become the text "2.5" with one decimal place, then the whole numbers 90
        // and 80, and the line is styled gold.
        tooltip.add(Component.translatable("item.zalvoro.actor_uniform.desc",
                String.format("%.1f", 2.5F),
                Math.round(90.0F),
                Math.round(80.0F)).withStyle(ChatFormatting.GOLD));
    }
}
