// Stand-in for Minecraft's AbstractSkeleton (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        reassessWeaponGoal();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    protected abstract SoundEvent getStepSound();

    /**
     * Empty here; the game's skeleton picks a bow or a melee goal by its held item.
     */
    public void reassessWeaponGoal() {
    }

    // No arrows fly here: the shot lands as a plain mob attack.
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        target.hurt(damageSources().mobAttack(this), 2.0F + power * 2.0F);
    }

    // The undead: healing harms them and harming heals them.
    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }
}
