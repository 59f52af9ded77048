// Stand-in for Minecraft's TargetingConditions (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();

    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target)) return false;
        // Unlike Minecraft, a combat test with no attacker passes here without checking peaceful
        // difficulty or whether the target can be seen as an enemy.
        if (attacker == null) return true;
        if (isCombat && (!attacker.canAttack(target) || attacker.isAlliedTo(target))) return false;
        if (range > 0.0) {
            double seen = Math.max(range * target.getVisibilityPercent(attacker), 2.0);
            if (attacker.distanceToSqr(target) > seen * seen) return false;
        }
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
