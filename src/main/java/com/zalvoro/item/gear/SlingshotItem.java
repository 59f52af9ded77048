/*
 * Adapts the vanilla bow to fire sling stones: only sling-stone items count as ammo, and each shot
 * becomes a SlingStoneEntity with fixed damage. Shot velocity is scaled down before the bow's own
 * aiming code runs.
 */
package com.zalvoro.item.gear;

import com.zalvoro.registry.ModItems;
import com.zalvoro.tribe.SlingStoneEntity;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Slingshot: a bow that fires sling stones instead of arrows, at reduced
 * velocity and range.
 */
public class SlingshotItem extends BowItem {
    /** multiplier applied to the bow's shot velocity */
    public static final float VELOCITY = 0.7f;

    public SlingshotItem(Item.Properties props) {
        // The plain slingshot wears out after 256 uses.
        this(props, 256);
    }

    /** A sling that wears out after {@code durability} shots. */
    protected SlingshotItem(Item.Properties props, int durability) {
        super(props.durability(durability));
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        // Arrows are rejected; only sling stones count as ammo.
        return stack -> stack.is(ModItems.SLING_STONE.get());
    }

    @Override
    public int getDefaultProjectileRange() {
        return 12;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon,
                                          ItemStack ammo, boolean isCrit) {
        SlingStoneEntity stone = new SlingStoneEntity(level, shooter);
        stone.setItem(new ItemStack(ModItems.SLING_STONE.get()));
        // The ammo stack is not read. Each shot carries a fresh one-stone item and deals 3 damage,
        // or 5 when the shot is marked critical, which vanilla does on a full draw.
        stone.setDamage(isCrit ? 5f : 3f);
        return stone;
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index,
                                   float velocity, float inaccuracy, float angle,
                                   @Nullable LivingEntity target) {
        // Scales whatever speed the bow asks for, so a full draw's 3.0 becomes 2.1.
        super.shootProjectile(shooter, projectile, index, velocity * VELOCITY, inaccuracy,
                angle, target);
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Leather is the only repair material.
        return repair.is(Items.LEATHER);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.slingshot.desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
