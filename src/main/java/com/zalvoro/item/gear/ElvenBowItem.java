/*
 * Shoots as a vanilla bow, with a level requirement of 25 through LeveledItem and a durability of
 * 768. The base damage of each arrow is multiplied by DAMAGE_FACTOR as the arrow is created.
 */
package com.zalvoro.item.gear;

import com.zalvoro.item.LeveledItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The elven bow: a level-25 longbow with more durability than a vanilla bow, whose arrows deal
 * 10% more base damage.
 */
public class ElvenBowItem extends BowItem implements LeveledItem {

    /** Multiplies the arrow's base damage: 2.0 becomes 2.2. */
    public static final double DAMAGE_FACTOR = 1.10;

    public ElvenBowItem(Properties properties) {
        // Twice the 384 uses of a vanilla bow.
        super(properties.durability(768));
    }

    @Override
    public int requiredLevel() {
        return 25;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon,
                                          ItemStack ammo, boolean isCrit) {
        Projectile projectile = super.createProjectile(level, shooter, weapon, ammo, isCrit);
        // Only arrows are boosted; any other projectile the ammo makes is left unchanged.
        if (projectile instanceof AbstractArrow arrow) {
            // Scales whatever base damage the parent set, so an arrow already at 2.5 becomes 2.75.
            arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_FACTOR);
        }
        return projectile;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // A single grey line; the level and the damage are not shown here.
        tooltip.add(Component.translatable("item.zalvoro.elven_bow.desc").withStyle(ChatFormatting.GRAY));
    }
}
