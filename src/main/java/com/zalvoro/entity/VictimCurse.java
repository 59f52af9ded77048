package com.zalvoro.entity;

import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelEvents;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/** The victim's curse: when a victim dies, foes around it are paralyzed, with particle rings and sounds at the victim. */
public final class VictimCurse {

    public static final double RADIUS = 20.0;
    public static final int TICKS = 200;         // 10 seconds of paralysis
    public static final int BOSS_TICKS = 100;    // half that for bosses

    private VictimCurse() {}

    /** Paralyzes every foe within {@link #RADIUS} for {@link #TICKS} (bosses for {@link #BOSS_TICKS}) and returns the count.
     *  With {@code owned}, only the killer, hostile monsters and mobs targeting an ally of the victim are affected. */
    public static int unleash(LivingEntity victim, @Nullable DamageSource source, boolean owned) {
        return unleash(victim, source, owned, RADIUS, TICKS, BOSS_TICKS);
    }

    /** {@link #unleash} with radius and durations given explicitly. */
    public static int unleash(LivingEntity victim, @Nullable DamageSource source, boolean owned,
                              double radius, int ticks, int bossTicks) {
        // Runs on the server only; client calls freeze nothing and show no effects.
        if (!(victim.level() instanceof ServerLevel level)) return 0;
        LivingEntity killer = source != null && source.getEntity() instanceof LivingEntity k ? k : null;
        int frozen = 0;
        // The box query is square, so the squared-distance test trims it to a true sphere of the
        // given radius.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, victim.getBoundingBox().inflate(radius),
                candidate -> candidate != victim && candidate.isAlive()
                        && candidate.distanceToSqr(victim) <= radius * radius
                        && AllyUtil.isFoe(victim, candidate))) {
            // An owned victim's curse skips bystanders: only the killer, Enemy mobs, or mobs
            // currently targeting one of the victim's allies are frozen.
            if (owned && e != killer && !(e instanceof Enemy) && !(e instanceof Mob m
                    && m.getTarget() != null && AllyUtil.isAlly(victim, m.getTarget()))) continue;
            boolean boss = MobLevelEvents.isBoss(e);
            // The victim is passed as the source of the effect. Bosses get bossTicks, which by
            // default is 100 ticks instead of 200.
            e.addEffect(new MobEffectInstance(ModEffects.PARALYSIS, boss ? bossTicks : ticks, 0, false, true, true), victim);
            if (e instanceof ServerPlayer p) p.displayClientMessage(Component.translatable("message.zalvoro.victim_curse")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            level.sendParticles(ParticleTypes.WITCH,
                    e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            frozen++;
        }
        // Four particle rings spreading out to the curse radius, alternating end rods and holy sparks
        double sx = victim.getX(), sy = victim.getY() + victim.getBbHeight() * 0.6, sz = victim.getZ();
        for (int i = 1; i <= 4; i++) {
            // The rings sit at quarter steps of the radius: 5, 10, 15 and 20 blocks by default,
            // using 24, 48, 72 and 96 points, so point spacing stays about even.
            double r = radius * i / 4.0;
            int points = 24 * i;
            for (int p = 0; p < points; p++) {
                double a = p * Math.PI * 2 / points;
                // Even rings, the second and fourth, use end rods; odd rings use holy sparks.
                level.sendParticles(i % 2 == 0 ? ParticleTypes.END_ROD
                                : ModParticles.HOLY_SPARK.get(),
                        sx + Math.cos(a) * r, sy - 0.5, sz + Math.sin(a) * r, 1, 0.0, 0.1, 0.0, 0.0);
            }
        }
        // Flash, petals and sounds at the victim
        level.sendParticles(ParticleTypes.FLASH, sx, sy, sz, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, sx, sy, sz, 40, 0.6, 0.6, 0.6, 0.02);
        level.playSound(null, sx, sy, sz, SoundEvents.ELDER_GUARDIAN_CURSE,
                SoundSource.HOSTILE, 1.6f, 1.3f);
        level.playSound(null, sx, sy, sz, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.HOSTILE, 1.4f, 0.6f);
        // The count covers only entities that were paralyzed; the effects play even when it is
        // zero.
        return frozen;
    }
}
