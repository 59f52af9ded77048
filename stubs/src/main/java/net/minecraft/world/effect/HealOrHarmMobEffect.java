// Stand-in for Minecraft's HealOrHarmMobEffect (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class HealOrHarmMobEffect extends MobEffect {
    private final boolean isHarm;

    public HealOrHarmMobEffect(MobEffectCategory category, int color, boolean isHarm) {
        super(category, color);
        this.isHarm = isHarm;
    }

    @Override
    public boolean isInstantenous() {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        applyInstantenousEffect(null, null, entity, amplifier, 1.0);
        return true;
    }

    @Override
    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity target, int amplifier, double health) {
        if (isHarm == target.isInvertedHealAndHarm()) {
            // Healing scales by health unrounded: 0.6 at amplifier 0 heals 2.4, where Minecraft
            // rounds to 2 as the harm branch rounds.
            target.heal((float) Math.max(4 << amplifier, 0) * (float) health);
        } else {
            int amount = (int) (health * (6 << amplifier) + 0.5);
            if (source == null) {
                target.hurt(target.damageSources().magic(), amount);
            } else {
                target.hurt(target.damageSources().indirectMagic(source, indirectSource), amount);
            }
        }
    }
}
