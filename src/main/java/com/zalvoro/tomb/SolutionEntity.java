/*
 * Server-side boss mob that alternates between stalking its target and swallowing it. On each AI
 * tick it counts down the engulf cooldown, then either digests the held prey or clears a hold that
 * has gone stale. Otherwise it toggles its own invisibility once a second, depending on whether
 * the target is facing it, and starts an engulf when the cooldown is spent and the target is in
 * reach and in sight. The hold lives in engulfedId, engulfTicks and engulfHurt, which
 * customServerAiStep, digest and hurt all read, and release resets all three.
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Solution — acid slime pleiade that swallows its target.
 * ASSASSIN/ACID_SLIME lvl 57. Turns invisible while unwatched, engulfs the target:
 * the swallow pins + blinds them and acid (magic) eats their health, healing
 * her for half of it. Dealing 12 damage to her breaks the prey free.
 */
public class SolutionEntity extends PleiadeEntity {
    public static final int LEVEL = 57;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.SLIME, SubRace.ACID_SLIME, RpgClass.ASSASSIN, LEVEL);

    /** engulf window (~4 s) */
    public static final int ENGULF_TICKS = 80;
    /** reach to swallow */
    public static final double ENGULF_REACH = 2.4;
    /** engulf cooldown */
    public static final int ENGULF_COOLDOWN = 300;
    /** acid (magic) eats from the swallowed prey */
    public static final int ACID_EVERY = 10;
    /**
     * Over one 80-tick window, engulfTicks runs from 79 down to 0, so a bite lands at 70, 60, …
     * and 0: eight bites, or 24 damage before any reduction, healing her by up to 12.
     */
    public static final float ACID_DAMAGE = 3.0F;
    /** damage taken while engulfing that breaks the swallow */
    public static final float BREAK_FREE = 12.0F;

    /**
     * Shared by every instance and built on the first call to repertoire().
     */
    private static List<Spell> arts;

    /**
     * Starts at 100 so a freshly spawned entity waits 5 seconds before its first engulf.
     */
    private int engulfCooldown = 100;
    private int engulfTicks;
    /**
     * -1 means nothing is held; the prey is kept as an entity id and resolved again each tick
     * through engulfed().
     */
    private int engulfedId = -1;
    /**
     * Damage she has accepted since the current engulf began, compared against BREAK_FREE in hurt.
     */
    private float engulfHurt;

    public SolutionEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.xpReward = 550;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public int fixedLevel() { return LEVEL; }

    @Override
    public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected List<Spell> repertoire() {
        // Built once and reused by every instance afterwards.
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.ASSASSIN, SubRace.ACID_SLIME, Set.of("engulf"));
        return arts;
    }

    @Override
    protected double meleeReach() {
        return 3.5;
    }

    public LivingEntity engulfed() {
        // Returns null when nothing is held, when the id no longer resolves in this level, or when
        // the prey is dead.
        if (engulfedId < 0) return null;
        Entity e = level().getEntity(engulfedId);
        return (e instanceof LivingEntity l && l.isAlive()) ? l : null;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Everything below sends particles or changes effects and AI, so it runs only on the
        // server.
        if (!(level() instanceof ServerLevel server)) return;
        if (engulfCooldown > 0) engulfCooldown--;

        LivingEntity prey = engulfed();
        if (prey != null && engulfTicks > 0) {
            digest(server, prey);
            return;
        }
        // Reached when the prey has vanished or died, or the window has ended, while hold state
        // remains, so the stale hold is cleared before normal targeting resumes.
        if (engulfTicks > 0 || engulfedId >= 0) release();

        LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) return;

        // invisibility: vanish unless the target is looking at her
        if (tickCount % 20 == 0) {
            Vec3 toMe = position().subtract(t.position()).normalize();
            // toMe points from the target to her, so a dot product above 0.3 means she is within
            // about 72 degrees of where the target is looking.
            boolean seen = t.getLookAngle().dot(toMe) > 0.3 && t.hasLineOfSight(this);
            if (!seen && !hasEffect(MobEffects.INVISIBILITY)) {
                // Being seen strips invisibility at once, while being unseen only adds a 2-second
                // effect when none is active.
                addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false));
            }
            if (seen) removeEffect(MobEffects.INVISIBILITY);
        }

        // Squared distances avoid a square root: 2.4 × 2.4 = 5.76.
        if (engulfCooldown <= 0 && distanceToSqr(t) <= ENGULF_REACH * ENGULF_REACH
                && getSensing().hasLineOfSight(t)) {
            engulf(server, t);
        }
    }

    /** swallow the target whole */
    private void engulf(ServerLevel server, LivingEntity prey) {
        engulfedId = prey.getId();
        engulfTicks = ENGULF_TICKS;
        engulfHurt = 0;
        engulfCooldown = ENGULF_COOLDOWN;
        removeEffect(MobEffects.INVISIBILITY);   // reveals to swallow
        announce(Component.translatable("message.zalvoro.solution_engulf"));
        server.sendParticles(ParticleTypes.ITEM_SLIME, prey.getX(), prey.getY() + 1.0, prey.getZ(),
                50, 0.5, 0.8, 0.5, 0.05);
        server.playSound(null, prey.getX(), prey.getY(), prey.getZ(), SoundEvents.SLIME_ATTACK,
                SoundSource.HOSTILE, 1.2F, 0.5F);
    }

    /** pin + blind the prey and acid them; lets go when too far or the window ends */
    private void digest(ServerLevel server, LivingEntity prey) {
        engulfTicks--;
        // Setting hurtMarked makes the zeroed motion get sent to the client, so a pinned player
        // cannot drift.
        prey.setDeltaMovement(Vec3.ZERO);
        prey.hurtMarked = true;
        // Slowness at amplifier 9 and blindness are reapplied every tick with short durations, so
        // both wear off soon after release.
        prey.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 9, false, false));
        prey.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 25, 0, false, false));
        getNavigation().stop();
        getLookControl().setLookAt(prey, 60f, 60f);
        // 16 is 4 blocks squared, so pulling the prey more than 4 blocks away ends the hold.
        if (distanceToSqr(prey) > 16.0) {       // dragged free
            release();
            return;
        }
        if (engulfTicks % ACID_EVERY == 0) {
            float before = prey.getHealth();
            SpellHelper.magicDamage(this, null, prey, ACID_DAMAGE, false);
            // Measures the health the prey really lost, so reduced damage heals her less, and the
            // clamp stops a negative heal if the prey's health rose; 3 health lost heals 1.5.
            float dealt = Math.max(0, before - prey.getHealth());
            heal(dealt * 0.5F);                 // heals half of what the acid takes
            server.sendParticles(ParticleTypes.ITEM_SLIME, prey.getX(), prey.getY() + 1.0, prey.getZ(),
                    10, 0.4, 0.6, 0.4, 0.02);
        }
        if (engulfTicks <= 0) release();
    }

    private void release() {
        engulfedId = -1;
        engulfTicks = 0;
        engulfHurt = 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only hits she accepts during a hold count; for example, hits of 5, 5 and 4 reach 14 and
        // free the prey on the third.
        if (hurt && engulfedId >= 0) {
            engulfHurt += amount;
            if (engulfHurt >= BREAK_FREE) {
                release();
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 1.0, getZ(),
                            30, 0.5, 0.6, 0.5, 0.08);
                }
            }
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity l) {
            // Poison at amplifier 1 for 4 seconds and nausea for 3 seconds, both credited to her.
            l.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1), this);
            l.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0), this);
            removeEffect(MobEffects.INVISIBILITY);   // strike reveals it
        }
        return hit;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the cooldown is persisted, so a hold in progress is dropped when the entity
        // reloads.
        tag.putInt("EngulfCooldown", engulfCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, leaving the engulf ready at once.
        this.engulfCooldown = tag.getInt("EngulfCooldown");
    }
}
