// Stand-in for Minecraft's LeapAtTargetGoal (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) {
        this.mob = mob;
        this.yd = yd;
        setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // No passenger check is made here, whereas Minecraft's LeapAtTargetGoal also refuses to
        // start while the mob carries a rider.
        LivingEntity target = mob.getTarget();
        if (target == null || !mob.onGround()) return false;
        double d = mob.distanceToSqr(target);
        return d >= 4.0 && d <= 16.0 && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.onGround();
    }

    @Override
    public void start() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        Vec3 motion = mob.getDeltaMovement();
        Vec3 dir = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
        if (dir.lengthSqr() > 1.0E-7) dir = dir.normalize().scale(0.4).add(motion.scale(0.2));
        mob.setDeltaMovement(dir.x, yd, dir.z);
    }
}
