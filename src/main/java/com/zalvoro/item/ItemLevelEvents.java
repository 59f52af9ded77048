/*
 * Applies the item-level system to combat and equipment through three event handlers that read
 * each stack's level and grade from its item info and use ItemLevels for base level, base damage
 * and requirement checks. Attribute modifiers turn grade and levels above the natural level into
 * extra armor and toughness, or extra main-hand attack damage. When level enforcement is on in the
 * config, armor a server player cannot meet the requirement for is pulled out of its slot, and
 * hits made with such a weapon deal a quarter of their damage. Arrows fired from a mod weapon also
 * get a grade and level damage multiplier.
 */
package com.zalvoro.item;

import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModDataComponents;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Item level stats and enforcement:
 * <ul>
 *   <li>Requirement check for equipping (armor popping, weapons as a penalty).</li>
 *   <li>Additional stats depending on level and grade: armor modifiers, weapon bonus damage.</li>
 *   <li>Item-level damage scaling on arrow hits.</li>
 * </ul>
 */
public final class ItemLevelEvents {

    private ItemLevelEvents() {}

    /** Each grade = +10%, each level above the base level = +1.5% bonus weapon damage. */
    public static final double GRADE_DAMAGE_SHARE = 0.10;
    public static final double LEVEL_DAMAGE_SHARE = 0.015;

    // ---- level and grade stats ----

    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        var info = stack.get(ModDataComponents.ITEM_INFO.get());
        if (info == null || !ItemLevels.inLevelSystem(stack.getItem())) return;

        int grade = info.grade();
        // Clamped at zero, so info below the natural level never gives a negative bonus; level 25
        // on a base of 20 gives a delta of 5.
        int levelDelta = Math.max(0, info.level() - ItemLevels.baseLevel(stack.getItem()));

        if (stack.getItem() instanceof ArmorItem armor) {
            EquipmentSlot slot = armor.getEquipmentSlot();
            var group = EquipmentSlotGroup.bySlot(slot);
            // The slot name in the id gives each armor piece its own modifier id.
            String suffix = slot.getName();
            // Grade 2 with delta 10 gives 1.0 + 0.5 = 1.5 armor and 0.5 toughness; grade 0 with
            // delta 0 adds neither modifier.
            double armorBonus = grade * 0.5 + levelDelta * 0.05;
            double toughBonus = grade * 0.25;
            if (armorBonus > 0) {
                event.addModifier(Attributes.ARMOR,
                        new AttributeModifier(ZalvoRo.id("grade_armor_" + suffix), armorBonus,
                                AttributeModifier.Operation.ADD_VALUE), group);
            }
            if (toughBonus > 0) {
                event.addModifier(Attributes.ARMOR_TOUGHNESS,
                        new AttributeModifier(ZalvoRo.id("grade_toughness_" + suffix), toughBonus,
                                AttributeModifier.Operation.ADD_VALUE), group);
            }
        } else if (ItemLevels.isWeapon(stack)) {
            double base = ItemLevels.weaponBaseDamage(stack.getItem());
            // With the floor base of 7, grade 3 and delta 10 add 7 * (0.30 + 0.15) = 3.15 damage.
            double bonus = base * (GRADE_DAMAGE_SHARE * grade + LEVEL_DAMAGE_SHARE * levelDelta);
            if (bonus > 0) {
                event.addModifier(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ZalvoRo.id("grade_damage"), bonus,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
            }
        }
    }

    // ---- equip requirement ----

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!Config.ENFORCE_ITEM_LEVELS.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        EquipmentSlot slot = event.getSlot();
        // Only armor slots are popped; hand items are handled by the damage penalty instead.
        if (!slot.isArmor()) return;
        ItemStack to = event.getTo();
        if (to.isEmpty() || ItemLevels.meetsRequirement(player, to)) return;

        // Pop off and return it to the inventory.
        ItemStack copy = to.copy();
        // Read before the add, which empties the copy.
        int level = ItemLevels.getLevel(copy);
        // The slot is cleared before the copy goes back, so only one stack exists afterwards.
        player.setItemSlot(slot, ItemStack.EMPTY);
        // A false return means no room, so the copy is dropped into the world.
        if (!player.getInventory().add(copy)) {
            player.drop(copy, false);
        }
        player.displayClientMessage(Component.translatable(
                "message.zalvoro.item_level_too_high", level)
                .withStyle(ChatFormatting.RED), true);
    }

    // ---- damage scaling ----

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // The source entity is the player for both melee hits and projectiles they shot.
        if (!(event.getSource().getEntity() instanceof Player player)) return;

        ItemStack weapon = ItemStack.EMPTY;

        if (event.getSource().getDirectEntity() == player) {
            weapon = player.getMainHandItem();
        } else if (event.getSource().getDirectEntity() instanceof AbstractArrow arrow
                && arrow.getWeaponItem() != null) {
            weapon = arrow.getWeaponItem();

            var info = weapon.get(ModDataComponents.ITEM_INFO.get());
            if (info != null && ItemLevels.inLevelSystem(weapon.getItem())) {
                // Grade 2 at level 40 gives 1 + 0.2 + 0.2 = 1.4 times damage; this runs even when
                // the requirement is not met.
                event.setAmount(event.getAmount() * (1F + 0.10F * info.grade() + 0.005F * info.level()));
            }
        }

        // Other projectiles leave the weapon empty, so they skip the requirement penalty.
        if (weapon.isEmpty() || !Config.ENFORCE_ITEM_LEVELS.get()) return;
        if (!ItemLevels.meetsRequirement(player, weapon)) {
            // Stacks with the arrow multiplier, so 1.4 becomes 0.35 of the original damage.
            event.setAmount(event.getAmount() * 0.25F);
            if (player.tickCount % 20 == 0) { // no spam, max. once per second
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.weapon_level_too_high", ItemLevels.getLevel(weapon))
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }
}
