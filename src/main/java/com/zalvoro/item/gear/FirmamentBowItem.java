/*
 * A legendary level-50 bow with 1500 durability, epic rarity and fire resistance that grants six
 * attribute bonuses while held in the main hand. Each modifier is built through mod(). Each arrow
 * passing through createProjectile gets 1.5 times the base damage and the ARROW_TAG flag. pierces
 * later combines that flag with the CreatureRace lookup in isDemiHuman to tell whether a damage
 * event is one of these arrows striking a demi-human. The name is always gold, the glint always
 * shows and gold ingots repair it.
 */
package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.rpg.Race;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * A legendary level-50 bow. Held in the main hand it grants several attribute
 * bonuses; its arrows deal 50% more base damage and are tagged with
 * {@link #ARROW_TAG}, which {@link #pierces} checks against demi-human victims.
 */
public class FirmamentBowItem extends BowItem implements LeveledItem {

    public static final int REQUIRED_LEVEL = 50;
    public static final double DAMAGE_FACTOR = 1.5;
    public static final float DEMI_HUMAN_FACTOR = 1.5f;
    public static final float DRAW_MOVE_FACTOR = 0.6f;
    /** Persistent-data flag set on arrows shot from this bow. */
    public static final String ARROW_TAG = "ogr_firmament";

    public FirmamentBowItem(Properties properties) {
        // Every modifier is bound to MAINHAND, so carrying the bow in the offhand grants none of
        // them. Movement speed uses ADD_MULTIPLIED_BASE, so 0.10 adds 10% of the base value; a
        // player's 0.1 base speed gains 0.01. The other five are flat additions, for example +6
        // max health, which is three hearts.
        super(properties.durability(1500).rarity(Rarity.EPIC).fireResistant()
            .attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                    mod("damage", 3.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.MAX_HEALTH,
                    mod("health", 6.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.MOVEMENT_SPEED,
                    mod("speed", 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ARMOR,
                    mod("armor", 2.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.KNOCKBACK_RESISTANCE,
                    mod("knockback", 0.10, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .add(Attributes.LUCK,
                    mod("luck", 1.0, AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.MAINHAND)
                .build()));
    }

    private static AttributeModifier mod(String name, double amount,
                                         AttributeModifier.Operation op) {
        // Each id becomes "firmament_bow.<name>" under ZalvoRo.id, so the six modifiers stay
        // distinct from one another and from other items' modifiers on the same attributes.
        return new AttributeModifier(ZalvoRo.id("firmament_bow." + name), amount, op);
    }

    /** True if the target is of a demi-human race. */
    public static boolean isDemiHuman(LivingEntity entity) {
        // A null race from the lookup counts as not demi-human instead of failing.
        Race race = CreatureRace.of(entity);
        return race != null && race.isDemiHuman();
    }

    /** Whether the damage comes from one of this bow's arrows hitting a demi-human. */
    public static boolean pierces(DamageSource source, LivingEntity victim) {
        // getDirectEntity is the arrow itself, not the shooter. getBoolean yields false when the
        // key is absent, so arrows from any other bow fail here. All three conditions must hold,
        // checked left to right.
        return source.getDirectEntity() instanceof AbstractArrow arrow
            && arrow.getPersistentData().getBoolean(ARROW_TAG)
            && isDemiHuman(victim);
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon,
                                          ItemStack ammo, boolean isCrit) {
        Projectile projectile = super.createProjectile(level, shooter, weapon, ammo, isCrit);
        if (projectile instanceof AbstractArrow arrow) {
            // A standard 2.0 arrow becomes 3.0 before velocity and crit scaling apply on impact.
            arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_FACTOR);
            arrow.getPersistentData().putBoolean(ARROW_TAG, true);
        }
        return projectile;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Styles the stack's translated name gold on every stack, independent of rarity coloring.
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Shows the enchantment glint on every stack, enchanted or not.
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return repairCandidate.is(Items.GOLD_INGOT);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.legendary")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.translatable("item.zalvoro.firmament_bow.desc")
            .withStyle(ChatFormatting.GRAY));
        // Emits effect1 through effect3 in order; the bound of 3 must match the number of keys in
        // the language file.
        for (int i = 1; i <= 3; i++) {
            tooltip.add(Component.translatable("item.zalvoro.firmament_bow.effect" + i)
                .withStyle(ChatFormatting.AQUA));
        }
    }
}
