/*
 * Strengthens the slingshot: triple durability, range 18 instead of 12, a level requirement of 18,
 * and stones dealing 1.6 times the plain damage. Velocity scaling, ammo rules and leather repair
 * are inherited.
 */
package com.zalvoro.item.gear;

import com.zalvoro.item.LeveledItem;
import com.zalvoro.registry.ModItems;
import com.zalvoro.tribe.SlingStoneEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Sukyu Sling: a levelled slingshot with more durability, longer range and
 * harder-hitting stones.
 */
public class SukyuSlingItem extends SlingshotItem implements LeveledItem {
    public static final int LEVEL = 18;
    /**
     * Kept as a separate constant from LEVEL, even though both are 18.
     */
    public static final int RANGE = 18;
    /**
     * Raises the plain 3 damage to 4.8 and a critical 5 to 8.
     */
    public static final float DAMAGE_FACTOR = 1.6f;

    /**
     * 768 replaces the 256 of the plain slingshot.
     */
    public SukyuSlingItem(Item.Properties props) {
        super(props, 768);
    }

    @Override
    public int requiredLevel() {
        return LEVEL;
    }

    @Override
    public int getDefaultProjectileRange() {
        return RANGE;
    }

    @Override
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon,
                                          ItemStack ammo, boolean isCrit) {
        // Builds the stone itself instead of calling super, so any change to the slingshot's base
        // damage must be repeated here.
        SlingStoneEntity stone = new SlingStoneEntity(level, shooter);
        stone.setItem(new ItemStack(ModItems.SLING_STONE.get()));
        stone.setDamage((isCrit ? 5f : 3f) * DAMAGE_FACTOR);
        return stone;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.sukyu_sling.desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
