/*
 * Decides on each call whether a lycan mob is in wolf form, then applies the stats for that form.
 * tick keeps a deadline that any live target pushes LINGER ticks ahead and combines it with the
 * full-moon check. Only when the form changes does it call the caller's setter and play the cloud
 * burst and howl. It then refreshes the form attributes, the bare-hand claw bonus and slow
 * regeneration on every call. onHit reads the same wolf flag to add bleeding, and the caller owns
 * the deadline and must store the returned value for the next call.
 */
package com.zalvoro.lycan;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.LycanthropeTraits;
import com.zalvoro.rpg.Passives;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Beast form of the lycanthropes: full-moon and fight-driven shift plus the transient attack boosts. */
public final class LycanForm {
    private LycanForm() {}

    private static final ResourceLocation CLAWS_ID = ZalvoRo.id("lycan_claws");
    /** How long a wolf form lingers after the fight ends. */
    public static final int LINGER = 200;

    /** Run the shift decision + form stats for one tick. Returns the (possibly extended) until-tick. */
    public static long tick(Mob mob, WolfShifter shifter, boolean fighter, long until, Consumer<Boolean> setWolf) {
        long now = mob.level().getGameTime();
        LivingEntity target = mob.getTarget();
        // For a fighter, any live target resets the deadline, so the form holds until 200 ticks
        // after the last call that saw a target. A mob that is not a fighter shifts only at full
        // moon or while an earlier deadline is still running.
        if (fighter && target != null && target.isAlive()) until = now + LINGER;
        boolean want = LycanthropeTraits.fullMoonNight(mob.level()) || now < until;

        if (want != shifter.isWolf()) {
            setWolf.accept(want);
            if (mob.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 1, mob.getZ(), 20, 0.4, 0.6, 0.4, 0.03);
                if (want) {
                    mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.WOLF_HOWL, SoundSource.NEUTRAL, 1.2F, 0.8F);
                }
            }
        }
        int level = Passives.level(mob);
        LycanthropeTraits.formAttributes(mob, want, level);
        claws(mob, want && mob.getMainHandItem().isEmpty(), level);
        // Heals 1 point when tickCount mod 40 is under 20. A caller on a 20-tick cadence, at
        // tickCount 40, 60 and 80, heals at 40 and 80, so once per 40 ticks.
        if (want && mob.tickCount % 40 < 20 && mob.getHealth() < mob.getMaxHealth()) mob.heal(1);
        return until;
    }

    private static void claws(Mob mob, boolean on, int level) {
        AttributeInstance inst = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (inst == null) return;
        // At level 25 this gives 4 + 2.5, about 6.5. A mob with no claws, or with something in its
        // main hand, gets 0, which removes the modifier.
        double amount = on ? 4.0F + level * 0.1F : 0.0;
        AttributeModifier cur = inst.getModifier(CLAWS_ID);
        if (amount == 0.0) {
            if (cur != null) inst.removeModifier(CLAWS_ID);
        } else if (cur == null || cur.amount() != amount) {
            inst.addOrUpdateTransientModifier(new AttributeModifier(CLAWS_ID, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** In wolf form with bare claws, a melee hit applies bleeding. */
    public static void onHit(Mob mob, WolfShifter shifter, Entity target) {
        if (shifter.isWolf() && mob.getMainHandItem().isEmpty() && target instanceof LivingEntity victim) {
            victim.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 80), mob);
        }
    }
}
