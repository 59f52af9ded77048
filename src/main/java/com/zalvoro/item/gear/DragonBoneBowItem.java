/*
 * A level-40 bow with 640 durability that changes only the arrows it creates and its repair
 * material. Vanilla bow logic calls createProjectile for each shot. The override scales the
 * arrow's base damage by DAMAGE_FACTOR and writes SLAYER_TAG as a boolean into the arrow's
 * persistent data, so the flag travels with the arrow entity until it hits. Dragon Bone is the
 * only repair item.
 */
package com.zalvoro.item.gear;

import com.zalvoro.item.LeveledItem;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Dragon Slayer: a level-40 bow whose arrows deal 15% more base damage and are
 * tagged with {@link #SLAYER_TAG} in their persistent data. Repaired with
 * Dragon Bone.
 */
public class DragonBoneBowItem extends BowItem implements LeveledItem {

    /**
     * Multiplies whatever base damage the vanilla arrow was given; a standard 2.0 becomes 2.3.
     */
    public static final double DAMAGE_FACTOR = 1.15;
    /** Persistent-data flag set on arrows shot from this bow. */
    public static final String SLAYER_TAG = "ogr_dragon_slayer";

    public DragonBoneBowItem(Properties properties) {
        super(properties.durability(640));
    }

    @Override
    public int requiredLevel() {
        return 40;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon,
                                          ItemStack ammo, boolean isCrit) {
        // Scaling happens after super builds the projectile, so it compounds with any damage the
        // parent already set for this ammo.
        Projectile projectile = super.createProjectile(level, shooter, weapon, ammo, isCrit);
        // Only arrows carry base damage and the tag; any other projectile kind is returned
        // untouched.
        if (projectile instanceof AbstractArrow arrow) {
            arrow.setBaseDamage(arrow.getBaseDamage() * DAMAGE_FACTOR);
            arrow.getPersistentData().putBoolean(SLAYER_TAG, true);
        }
        return projectile;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Repair works only with the registered Dragon Bone item, looked up each call through its
        // registry holder.
        return repairCandidate.is(ModItems.DRAGON_BONE.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.dragon_bone_bow.desc")
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("weapon_trait.zalvoro.dragon_slayer")
            .withStyle(ChatFormatting.AQUA));
    }
}
