package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.combat.Element;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.registry.ModArmorMaterials;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.VermianBody;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * THE VESTMENTS OF SHALLTEAR. Each piece adds attack damage; for a
 * vampire wearer each piece also drains part of the damage dealt by
 * direct hits back as healing and wards against holy damage.
 *
 * The bonuses are read off the worn pieces, so a partial set still
 * pays its part.
 */
public class ShalltearArmorItem extends ArmorItem implements LeveledItem {

    /**
     * Per piece with all four worn: +16% attack (each 4% is applied as its own multiplier on the
     * total), and for a vampire 12% drain and 40% less holy damage.
     */
    public static final int REQUIRED_LEVEL = 90;
    /** Per piece: multiplicative attack damage bonus. */
    public static final double DAMAGE_PER_PIECE = 0.04D;
    /** Per piece: share of dealt damage healed back by a vampire wearer. */
    public static final float DRAIN_PER_PIECE = 0.03F;
    /** Per piece: holy fire burns the wearer less. */
    public static final float HOLY_WARD_PER_PIECE = 0.10F;

    /**
     * Built once per item instance; each armor type is a separate item, so each cache holds its
     * own slot.
     */
    private ItemAttributeModifiers cached;

    public ShalltearArmorItem(ArmorItem.Type type, Item.Properties properties) {
        // Durability is the type's base scaled by 45; the stack size of one keeps each piece its
        // own stack.
        super(ModArmorMaterials.SHALLTEAR, type,
                properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                        .durability(type.getDurability(45)));
    }

    @Override public int requiredLevel() { return REQUIRED_LEVEL; }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity,
            EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        return MobArmorLook.SHALLTEAR.texture;
    }

    /** How many pieces this entity wears. */
    public static int pieces(@Nullable LivingEntity e) {
        if (e == null) return 0;
        int n = 0;
        // Only the four armor slots count; hands are ignored.
        for (EquipmentSlot s : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (e.getItemBySlot(s).getItem() instanceof ShalltearArmorItem) n++;
        return n;
    }

    /** A full suit — four pieces, or two for a legless body. */
    public static boolean fullSet(@Nullable LivingEntity e) {
        // A null entity counts as zero pieces and fails here.
        return pieces(e) >= (VermianBody.legless(e) ? 2 : 4);
    }

    /** Pieces worn, counted only for a vampire. */
    public static int vampirePieces(@Nullable LivingEntity e) {
        if (e == null || CreatureRace.of(e) != Race.VAMPIRE) return 0;
        return pieces(e);
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (cached == null) {
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
            // Copies the material's own armor modifiers first so the damage bonus is added to them
            // rather than replacing them.
            for (ItemAttributeModifiers.Entry e : super.getDefaultAttributeModifiers().modifiers())
                b.add(e.attribute(), e.modifier(), e.slot());
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(getType().getSlot());
            // The id includes the piece type so the four pieces give four separate modifiers that
            // all apply at once.
            b.add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                    ZalvoRo.id("shalltear_" + getType().getName() + ".damage"),
                    DAMAGE_PER_PIECE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), group);
            cached = b.build();
        }
        return cached;
    }

    private static boolean holy(DamageSource s) {
        return s.is(Element.HOLY.damageType);
    }

    /** Holy fire burns a vampire wearer less, piece by piece. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        // Only on the server and only for holy damage. With n at most 4 the factor stays at or
        // above 0.6, never negative.
        if (e.level().isClientSide || !holy(event.getSource())) return;
        int n = vampirePieces(e);
        if (n > 0) event.setAmount(event.getAmount() * (1.0F - HOLY_WARD_PER_PIECE * n));
    }

    /** A vampire wearer heals from the direct blows it deals, piece by piece. */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        DamageSource s = event.getSource();
        // Only melee-style hits count: the attacker must also be the direct source, which leaves
        // out projectiles, and hurting oneself gives nothing.
        if (!(s.getEntity() instanceof LivingEntity attacker)
                || s.getDirectEntity() != attacker || attacker == event.getEntity()) return;
        if (attacker.level().isClientSide) return;
        int n = vampirePieces(attacker);
        // Uses the damage after reductions. Example: 10 damage with 3 pieces heals 10 × 0.03 × 3 =
        // 0.9.
        if (n > 0 && event.getNewDamage() > 0.0F) {
            attacker.heal(event.getNewDamage() * DRAIN_PER_PIECE * n);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.shalltear_armor.desc")
                .withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.translatable("item.zalvoro.shalltear_armor.vampire")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("item.zalvoro.shalltear_armor.set")
                .withStyle(ChatFormatting.GOLD));
    }
}
