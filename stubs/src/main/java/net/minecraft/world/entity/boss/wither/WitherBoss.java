// Stand-in for Minecraft's WitherBoss (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here, unlike the game's wither, which shoots a skull at the target.
     */
    @Override
    public void performRangedAttack(net.minecraft.world.entity.LivingEntity target, float power) {
    }
}
