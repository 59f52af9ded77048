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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * HERMES TRISMEGISTUS, the guardian's black plate worn by Reflectance. Each worn piece turns
 * aside part of every blow; the full suit adds a further share on top.
 */
public class HermesArmorItem extends ArmorItem implements LeveledItem {

    /**
     * Level needed to use the piece, through LeveledItem.
     */
    public static final int REQUIRED_LEVEL = 90;
    /** Per piece: share of incoming damage warded off. */
    public static final float WARD_PER_PIECE = 0.04F;
    /** With all four pieces: a further share warded off. */
    public static final float FULL_SET_WARD = 0.10F;

    public HermesArmorItem(ArmorItem.Type type, Item.Properties properties) {
        // Every piece uses the same material, and its durability scales with multiplier 45 per
        // armour type.
        super(ModArmorMaterials.HERMES_TRISMEGISTUS, type,
                properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                        .durability(type.getDurability(45)));
    }

    @Override public int requiredLevel() { return REQUIRED_LEVEL; }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity,
            EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // Every slot and layer uses the one HERMES texture.
        return MobArmorLook.HERMES.texture;
    }

    /** How many pieces this entity wears. */
    public static int pieces(@Nullable LivingEntity e) {
        // A null entity counts as wearing none.
        if (e == null) return 0;
        int n = 0;
        for (EquipmentSlot s : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (e.getItemBySlot(s).getItem() instanceof HermesArmorItem) n++;
        return n;
    }

    /** The wearer takes less damage, piece by piece, and more with the whole suit. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        // Damage is only changed on the server side.
        if (e.level().isClientSide) return;
        int n = pieces(e);
        // Wearers with no pieces are left untouched.
        if (n == 0) return;
        // At most 4 × 0.04 + 0.10 = 0.26, so the factor stays well above zero.
        float ward = WARD_PER_PIECE * n + (n >= 4 ? FULL_SET_WARD : 0.0F);
        // With 2 pieces a 10-damage blow becomes 10 × 0.92 = 9.2. With the full suit it becomes 10
        // × 0.74 = 7.4.
        event.setAmount(event.getAmount() * (1.0F - ward));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.hermes_armor.desc")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("item.zalvoro.hermes_armor.set")
                .withStyle(ChatFormatting.GOLD));
    }
}
