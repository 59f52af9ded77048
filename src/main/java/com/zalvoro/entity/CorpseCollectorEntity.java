package com.zalvoro.entity;

import com.zalvoro.rpg.RpgClass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Corpse Collector</b> — a hulking level-40 brute. It fights with alternating fists
 * ({@link FistAttackGoal}) and a telegraphed two-handed ground slam that shoves nearby foes back
 * and slows them hard. When it kills anything it <b>heals {@value #COLLECT_HEAL} of its max
 * health</b> as it collects the corpse, so it gets sturdier the longer a fight drags on.
 */
public class CorpseCollectorEntity extends KatzeUndeadEntity {

    /** The Collector's level. */
    public static final int LEVEL = 40;

    /** Event byte broadcast when the slam commits, so the client plays the two-handed smash. */
    public static final byte SLAM_EVENT = 4;

    /** Ticks from "committing to the slam" to the ground hitting (telegraph / windup). */
    public static final int SLAM_WINDUP = 12;

    /** Nominal slam animation length in ticks. */
    public static final int SLAM_ANIM = 8;

    /** Cooldown between ground slams. */
    public static final int SLAM_COOLDOWN = 200;

    /** Slam AoE radius. */
    public static final double SLAM_RADIUS = 4.5;

    /** Max-health fraction healed per kill — the signature collector mechanic. */
    public static final float COLLECT_HEAL = 0.10f;

    /** Wild kill XP. */
    public static final int WILD_XP = 60;

    @Override
    public RpgClass rpgClass() {
        return RpgClass.MONK;
    }

    /**
     * Starts at 80 ticks (4 seconds) so it cannot slam the moment it spawns.
     */
    private int slamCooldown = 80;     // ready after a breath at spawn
    private int slamTimer = 0;         // ticks until the windup lands
    /** Alternates which hand the fist strikes with, so it reads two-fisted rather than one-armed. */
    private boolean offHandNext = false;

    public CorpseCollectorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, WILD_XP);
    }

    /**
     * Hard tank: well above a vanilla zombie in health/armour/KB-resist. A generous step height
     * lets it stride up ledges without hopping; it hits very hard.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.90)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void addAttackGoals() {
        // Alternating-fist melee; the ground slam is driven separately from customServerAiStep.
        this.goalSelector.addGoal(2, new FistAttackGoal(this));
    }

    // --- Two-fisted strike overrides ---------------------------------------------------------

    /** The model is symmetric, so it is never left-handed. */
    public boolean isLeftHanded() { return false; }

    /** A fixed ten-tick swing. */
    public int getCurrentSwingDuration() { return 10; }

    /**
     * Progress of the two-fisted ground slam, 0→1, for the client slam animation.
     */
    public float getSlamProgress(float pt) {
        // slamAnim counts down from 20, so progress rises from 0 to 1 over about 20 ticks, longer
        // than SLAM_ANIM. The partial tick pt smooths it between ticks.
        return slamAnim <= 0 ? 0f : 1f - ((float) slamAnim - pt) / 20f;
    }

    /**
     * Client-side slam animation countdown: set to 20 when {@link #SLAM_EVENT} arrives at the
     * moment the slam commits, then decays each tick. 0 while idle.
     */
    private int slamAnim = 0;

    @Override
    public void handleEntityEvent(byte id) {
        if (id == SLAM_EVENT) {
            // The 20-tick clip starts as the windup begins and lands near its middle, since
            // SLAM_WINDUP is 12.
            slamAnim = 20;              // kick off the two-handed smash clip (client)
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown only runs on the client; the server never sets slamAnim.
        if (level().isClientSide && slamAnim > 0) slamAnim--;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The cooldown keeps ticking during the windup, so the 200 ticks count from when the slam
        // commits, not from when it lands.
        if (slamCooldown > 0) slamCooldown--;

        if (slamTimer > 0) {
            // Stay planted through the windup so it completes the blow it committed to.
            getNavigation().stop();
            // The early return while winding up also skips the target check, so the slam lands
            // even if the target dies or walks away.
            if (--slamTimer == 0) slam();
            return;                                  // don't move OR wander off mid-windup
        }

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        // Wind up a slam once a foe is in range and we're grounded.
        if (slamCooldown <= 0 && distanceToSqr(target) < SLAM_RADIUS * SLAM_RADIUS && onGround()) {
            slamTimer = SLAM_WINDUP;
            slamCooldown = SLAM_COOLDOWN;
            // Telegraph: the smash animation plus a deep warning roar.
            level().broadcastEntityEvent(this, SLAM_EVENT);   // client plays the two-handed smash
            playSound(SoundEvents.RAVAGER_ROAR, 1.2f, 0.6f);
        }
    }

    /** The crushing landing: boom, scattering blocks, a full hit on whoever's close, big knockback. */
    private void slam() {
        if (!(level() instanceof ServerLevel level)) return;
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Hit every foe within the slam radius; those actually hit are knocked back and slowed.
        for (LivingEntity foe : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SLAM_RADIUS, 1.5, SLAM_RADIUS))) {
            // foe() decides who counts as an enemy, so the Collector's own side is spared.
            if (!foe(foe)) continue;
            if (distanceToSqr(foe) > SLAM_RADIUS * SLAM_RADIUS) continue;
            // Knockback and slow are applied only when the hit really landed, as MeleeHits.special
            // reports.
            if (!MeleeHits.special(this,
                    () -> foe.hurt(damageSources().mobAttack(this), dmg))) continue;
            // The push direction is flattened to horizontal. A foe standing exactly at the centre
            // gives a zero vector, so it gets only the upward push.
            Vec3 away = foe.position().subtract(position()).multiply(1, 0, 1).normalize();
            foe.push(away.x * 0.5, 0.55, away.z * 0.5);
            // Flags the velocity change so it is sent to the client, which matters for players.
            foe.hurtMarked = true;
            // 60 ticks of Slowness at amplifier 1, which is level II.
            foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        }

        // Impact: a dust ring and a small blast in front of the slamming fists.
        Vec3 impact = Vec3.directionFromRotation(0, getYRot()).scale(1.6);
        // Uses the block under the Collector's own feet rather than at the impact point; over air
        // the dust ring is skipped.
        var ground = level().getBlockState(blockPosition().below());
        if (!ground.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    getX() + impact.x, getY() + 0.1, getZ() + impact.z,
                    60, 1.8, 0.1, 1.8, 0.15);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, getX() + impact.x, getY() + 0.3, getZ() + impact.z,
                2, 0.6, 0.1, 0.6, 0.0);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 0.8f, 0.6f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_STUNNED,
                SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    /**
     * The signature mechanic: collect the kill — heal {@value #COLLECT_HEAL} of max health and
     * release a soul wisp at the victim.
     */
    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        // Heals 10% of max health per kill, for example 16 at the base 160.
        heal(getMaxHealth() * COLLECT_HEAL);
        // Soul wisp at the victim — the collected shade.
        level.sendParticles(ParticleTypes.SOUL, victim.getX(), victim.getY() + victim.getBbHeight() * 0.5,
                victim.getZ(), 12, 0.3, 0.4, 0.3, 0.03);
        playSound(SoundEvents.ZOMBIE_INFECT, 1.0f, 0.5f);     // wet, hungry swallow
        return super.killedEntity(level, victim);
    }

    /** Punchy hit sound (on top of vanilla's attack swing animation). */
    @Override
    public void onMeleeHit(LivingEntity target) {
        playSound(SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0f, 0.6f);
    }

    /**
     * Melee goal that swings alternating fists on its own fixed interval, unless the shared
     * melee timing is in charge; it holds off while a slam is winding up.
     */
    static final class FistAttackGoal extends MeleeAttackGoal {
        private static final int INTERVAL = 18;
        private final CorpseCollectorEntity collector;
        private int cooldown;

        FistAttackGoal(CorpseCollectorEntity collector) {
            super(collector, 1.15, true);
            this.collector = collector;
        }

        @Override
        public void start() {
            super.start();
            cooldown = 0;
        }

        @Override
        public void tick() {
            if (cooldown > 0) cooldown--;
            super.tick();
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            cooldown = INTERVAL;
        }

        @Override
        protected boolean isTimeToAttack() {
            // When the shared better-mob-combat timing is active, the vanilla cooldown decides;
            // otherwise the 18-tick INTERVAL does.
            return MeleeHits.betterMobCombat() ? super.isTimeToAttack() : cooldown <= 0;
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // Checked before either timing path, so the windup blocks punches in both modes.
            if (collector.slamTimer > 0) return;   // no punches mid-windup
            if (MeleeHits.betterMobCombat()) {
                super.checkAndPerformAttack(target);
                return;
            }
            if (!canPerformAttack(target)) return;
            resetAttackCooldown();
            InteractionHand hand = collector.offHandNext ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            // The hand is flipped only on an actual swing, so punches strictly alternate between
            // hands.
            collector.offHandNext = !collector.offHandNext;
            mob.swing(hand);
            mob.doHurtTarget(target);
        }
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.ZOMBIE_AMBIENT;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_DEATH;
    }

    /** Deep and low — a brute, not a townsfolk zombie. */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.5f;
    }

    /** Loud — it should be audible from a distance. */
    @Override
    protected float getSoundVolume() {
        return 1.4f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Heavy footfalls every stride.
        playSound(SoundEvents.RAVAGER_STEP, 0.5f, 0.8f);
    }

}
