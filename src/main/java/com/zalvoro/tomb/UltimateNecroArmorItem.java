/*
 * Defines the Ultimate Necromancer armor pieces. Each instance is one slot of the set, with a
 * fixed material, single stacking, epic rarity and fire resistance. The item's attribute modifiers
 * are the material's own plus three additive bonuses, assembled once per instance and then reused.
 * Static helpers count the worn pieces across the four armor slots and decide whether the full set
 * is on, needing fewer pieces for legless wearers. worthy() combines the full-set test with the
 * necromancer check, and the level gate is exposed through requiredLevel().
 */
package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.registry.ModArmorMaterials;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.VermianBody;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The Ultimate Necromancer armor set ({@linkplain ModArmorMaterials#ULTIMATE_NECROMANCER material}).
 * Each piece adds:
 * <ul>
 *   <li>+0.1 spell power;</li>
 *   <li>+60 maximum mana and +0.75 mana regeneration.</li>
 * </ul>
 * It requires level 95.
 */
public class UltimateNecroArmorItem extends ArmorItem implements LeveledItem
{
    /** The level needed to use the set. */
    public static final int REQUIRED_LEVEL = 95;
    /** Spell power granted by each piece. */
    public static final double SPELL_POWER = 0.1;
    /** Maximum mana granted by each piece. */
    public static final double MANA = 60.0;
    /** Mana regeneration granted by each piece. */
    public static final double REGEN = 0.75;

    private ItemAttributeModifiers cached;

    public UltimateNecroArmorItem(ArmorItem.Type type, Item.Properties props)
    {
        // Durability scales with the piece type through getDurability(40), so each slot gets its
        // own value from the same base of 40.
        super(ModArmorMaterials.ULTIMATE_NECROMANCER, type,
            props.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                 .durability(type.getDurability(40)));
    }

    @Override
    public int requiredLevel()
    {
        return REQUIRED_LEVEL;
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
        ArmorMaterial.Layer layer, boolean secondLayer)
    {
        // Every slot and layer returns the same texture, and the stack, entity, slot and layer
        // arguments are ignored.
        return MobArmorLook.ULTIMATE_NECROMANCER.texture;
    }

    /** How many pieces of the Ultimate Necromancer set the wearer has on. */
    public static int pieces(@Nullable LivingEntity entity)
    {
        if (entity == null)
        {
            return 0;
        }

        int n = 0;
        // Only the four armor slots count, so the result runs from 0 to 4, and the hands are never
        // checked.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET})
        {
            if (entity.getItemBySlot(slot).getItem() instanceof UltimateNecroArmorItem)
            {
                n++;
            }
        }
        return n;
    }

    /** Whether the wearer wears the whole set — four pieces, or two for a legless vermian. */
    public static boolean fullSet(@Nullable LivingEntity entity)
    {
        // A legless wearer needs only two pieces and others need all four. A legless wearer with a
        // helmet and chestplate gives 2 >= 2 and counts as fully set.
        return pieces(entity) >= (VermianBody.legless(entity) ? 2 : 4);
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers()
    {
        // The first call builds the modifiers and stores them in cached, and later calls return
        // that same object.
        if (cached == null)
        {
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            // Copies the material's own armor entries first, so they stay in place alongside the
            // three bonuses added below.
            for (ItemAttributeModifiers.Entry entry : super.getDefaultAttributeModifiers().modifiers())
            {
                builder.add(entry.attribute(), entry.modifier(), entry.slot());
            }

            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(getType().getSlot());
            // The type name makes the modifier ids differ per piece, such as
            // ultimate_necromancer_chestplate.power. Four worn pieces therefore give four separate
            // modifiers that add up to 0.4 spell power, 240 mana and 3.0 regeneration.
            String id = "ultimate_necromancer_" + getType().getName();
            builder.add(ModAttributes.SPELL_POWER,
                new AttributeModifier(ZalvoRo.id(id + ".power"), SPELL_POWER, AttributeModifier.Operation.ADD_VALUE), group);
            builder.add(ModAttributes.MAX_MANA,
                new AttributeModifier(ZalvoRo.id(id + ".mana"), MANA, AttributeModifier.Operation.ADD_VALUE), group);
            builder.add(ModAttributes.MANA_REGEN,
                new AttributeModifier(ZalvoRo.id(id + ".regen"), REGEN, AttributeModifier.Operation.ADD_VALUE), group);
            cached = builder.build();
        }
        return cached;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        // Both lines are translation keys, the description in dark purple and the set line in
        // gold. super is not called, so only these two lines come from this item.
        tooltip.add(Component.translatable("item.zalvoro.ultimate_necromancer.desc").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("item.zalvoro.ultimate_necromancer.set").withStyle(ChatFormatting.GOLD));
    }

    /** Whether the player wears the full set and is a necromancer. */
    public static boolean worthy(Player player)
    {
        // Needs both the full set, as counted by fullSet, and the necromancer check from
        // NecroGear, and either one failing gives false.
        return fullSet(player) && NecroGear.isNecromancer(player);
    }
}
