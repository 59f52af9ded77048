/*
 * Drives a two-blade melee undead whose server AI step runs two timed abilities on separate
 * cooldowns: a three-slash flurry at point-blank range and an invisibility ambush at middle range.
 * The server starts a flurry by setting flurryTimer and broadcasting FLURRY_EVENT. The client
 * answers by setting flurryAnim and counting it down in tick, which getFlurryProgress turns into a
 * 0 to 1 fraction. The ambushing flag links the AI step, meleeDamageMultiplier and onMeleeHit, and
 * offHandNext is shared by slash and the claw goal so both follow one blade alternation.
 */
package com.zalvoro.entity;

import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.RpgClass;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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

/**
 * Jack the Ripper: an assassin-class undead fighting with two blades.
 *
 * His kit: a claw combo (alternating mainhand/offhand blades), the quick
 * butchery flurry (three slashes at point-blank, 0.6x per slash so the full
 * flurry totals ~1.8x of a single strike), and ambush - he turns invisible
 * and fast, and his first melee hit out of the cloak deals 1.5x damage.
 * Every hit applies bleeding. 75 HP, pure melee.
 */
public class JackTheRipperEntity extends KatzeUndeadEntity {

    public static final int LEVEL = 40;
    public static final byte FLURRY_EVENT = 4;
    public static final int FLURRY_ANIM = 14;

    @Override
    public RpgClass rpgClass() {
        return RpgClass.ASSASSIN;
    }

    /**
     * Values of flurryTimer at which a slash fires; the timer is decremented before the check, so
     * from 14 the slashes land on the 2nd, 6th and 10th AI step after the flurry starts.
     */
    private static final int[] FLURRY_HITS = { 12, 8, 4 };
    public static final float AMBUSH_DAMAGE = 1.5f;

    public static final float FLURRY_DAMAGE = 0.6f;
    public static final int BLEED_TICKS = 80;
    public static final int FLURRY_COOLDOWN = 160;
    public static final int AMBUSH_COOLDOWN = 240;
    public static final int AMBUSH_TICKS = 80;
    public static final int WILD_XP = 55;

    /**
     * These starting values delay the first flurry by 60 and the first ambush by 40 AI steps after
     * spawning; each drops by one per server AI step.
     */
    private int flurryCooldown = 60;
    private int flurryTimer = 0;
    private int ambushCooldown = 40;
    private boolean ambushing = false;
    private boolean offHandNext = false;
    private int flurryAnim = 0;

    public JackTheRipperEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, WILD_XP);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 75.0D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.1D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 1.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 36.0D);
    }

    /** Claw combo: the two blades alternate. */
    @Override
    protected void addAttackGoals() {
        goalSelector.addGoal(2, new ClawAttackGoal(this));
    }

    public boolean isLeftHanded() {
        return false;
    }

    public int getCurrentSwingDuration() {
        return 6;
    }

    /** Flurry animation progress: 0 idle, then rising to 1 over FLURRY_ANIM ticks. */
    public float getFlurryProgress(float partialTick) {
        if (flurryAnim <= 0) {
            return 0.0f;
        }
        // Example: flurryAnim 14 with partialTick 0 gives 0, and flurryAnim 7 with partialTick 0.5
        // gives 1 - 6.5/14, about 0.54.
        return 1.0f - (flurryAnim - partialTick) / (float) FLURRY_ANIM;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // The broadcast id is claimed here; every other id still reaches the base handling.
        if (id == FLURRY_EVENT) {
            flurryAnim = FLURRY_ANIM;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // flurryAnim is only set by the broadcast event, so the countdown runs on the client
        // alone.
        if (level().isClientSide && flurryAnim > 0) {
            flurryAnim--;
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (flurryCooldown > 0) flurryCooldown--;
        if (ambushCooldown > 0) ambushCooldown--;
        // Clears the flag once the cloak is gone, whether it expired after AMBUSH_TICKS or was
        // removed, so the damage bonus cannot outlast invisibility.
        if (ambushing && !hasEffect(MobEffects.INVISIBILITY)) ambushing = false;

        LivingEntity target = getTarget();

        // Flurry timer drives its own three slashes
        if (flurryTimer > 0) {
            // The return below means no new flurry or ambush can begin mid-flurry, and the target
            // is fetched again each step, so a slash cuts whoever is targeted at that moment.
            flurryTimer--;
            for (int hitTick : FLURRY_HITS) {
                if (flurryTimer == hitTick) {
                    slash(target);
                }
            }
            return;
        }

        if (target == null || !target.isAlive()) {
            return;
        }

        double distSq = distanceToSqr(target);

        // Quick Butchery - point blank
        if (flurryCooldown <= 0 && distSq < 6.25) {
            // The trigger range is under 2.5 blocks (6.25 squared), while slash allows up to 3
            // blocks (9.0 squared), so a target that backs off a little is still cut.
            flurryTimer = FLURRY_ANIM;
            flurryCooldown = FLURRY_COOLDOWN;
            level().broadcastEntityEvent(this, FLURRY_EVENT);
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.4f);
            return;
        }

        // Ambush - only from notable distance with a clear sight line
        if (ambushCooldown <= 0 && distSq > 36.0 && distSq < 400.0 && getSensing().hasLineOfSight(target)) {
            // The window is between 6 and 20 blocks (36 and 400 squared). The 240-step cooldown
            // starts now, so it outlasts the 80-step cloak by 160 steps.
            ambushCooldown = AMBUSH_COOLDOWN;
            ambushing = true;
            // Both effects are non-ambient and hide their particles; amplifier 1 on movement speed
            // is level II.
            addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, AMBUSH_TICKS, 0, false, false));
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, AMBUSH_TICKS, 1, false, false));
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.LARGE_SMOKE,
                        getX(), getY() + 1.0, getZ(), 20, 0.3, 0.7, 0.3, 0.02);
            }
            playSound(SoundEvents.WITCH_CELEBRATE, 1.0f, 0.6f);
        }
    }

    /** One slash of the quick butchery flurry: swing the next blade and cut the target if in reach. */
    private void slash(LivingEntity target) {
        // A missing, dead or out-of-reach target skips the slash entirely, including its swing and
        // sound.
        if (target == null || !target.isAlive() || distanceToSqr(target) > 9.0) {
            return;
        }
        // The flag is toggled before use, so from false the first slash uses the off hand; the
        // claw goal reads and then toggles, so both paths keep alternating from the same state.
        offHandNext = !offHandNext;
        swing(offHandNext ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // Example: with the base attack damage of 10, each slash deals 6, or 18 if all three
        // connect.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * FLURRY_DAMAGE;
        // Bleeding and the sweep particle apply only when this call returns true; the sound below
        // plays either way.
        if (MeleeHits.special(this, () -> target.hurt(
                damageSources().mobAttack(this), damage))) {
            target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, BLEED_TICKS, 0), this);
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        target.getX(), target.getY() + target.getBbHeight() * 0.6,
                        target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.5f + getRandom().nextFloat() * 0.2f);
    }

    /** Ambush crit: melee hits deal 1.5x while striking out of the cloak. */
    @Override
    public float meleeDamageMultiplier(LivingEntity target) {
        // The flag stays set until the first melee hit or until invisibility ends, so at most one
        // strike per ambush gets the 1.5x factor.
        return ambushing ? AMBUSH_DAMAGE : 1.0f;
    }

    /** The Ripper always opens bleeding, ambush or not; ambush also breaks the cloak. */
    @Override
    public void onMeleeHit(LivingEntity target) {
        target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, BLEED_TICKS, 0), this);
        if (ambushing) {
            ambushing = false;
            // Only invisibility is removed here; the speed boost keeps running for the rest of its
            // 80 steps.
            removeEffect(MobEffects.INVISIBILITY);
            playSound(SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 1.2f);
        }
        playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.7f, 1.6f);
    }

    /** Melee strikes with alternating blades; holds off while a flurry is running. */
    static final class ClawAttackGoal extends MeleeAttackGoal {

        /**
         * This countdown governs attack timing only when MeleeHits.betterMobCombat() is false.
         */
        private static final int INTERVAL = 10; // 0.5s

        private final JackTheRipperEntity jack;
        private int cooldown;

        ClawAttackGoal(JackTheRipperEntity jack) {
            // Chases at 1.3 times base speed and keeps following a target that is out of sight.
            super(jack, 1.3D, true);
            this.jack = jack;
        }

        @Override
        public boolean canUse() {
            // The goal cannot start during a flurry; once it is running, checkAndPerformAttack
            // repeats the check.
            return jack.flurryTimer == 0 && super.canUse();
        }

        @Override
        public void start() {
            super.start();
            cooldown = 0;
        }

        @Override
        public void tick() {
            // The decrement comes before the base tick so any attack check made during this tick
            // sees the new value.
            if (cooldown > 0) cooldown--;
            super.tick();
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            // Resets the local interval along with the base cooldown, so whichever timing path is
            // active starts over after each strike.
            cooldown = INTERVAL;
        }

        @Override
        protected boolean isTimeToAttack() {
            return MeleeHits.betterMobCombat()
                    ? super.isTimeToAttack() : cooldown <= 0;
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            if (MeleeHits.betterMobCombat()) {
                super.checkAndPerformAttack(target);
                return;
            }
            // The hand is read before the flag flips, so strikes alternate main and off hand and
            // stay in step with the flurry's slashes.
            if (canPerformAttack(target) && jack.flurryTimer <= 0) {
                resetAttackCooldown();
                InteractionHand hand = jack.offHandNext
                        ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                jack.offHandNext = !jack.offHandNext;
                mob.swing(hand);
                mob.doHurtTarget(target);
            }
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WITCH_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SKELETON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WITCH_DEATH; }

    /**
     * Lowers the voice pitch of the witch and skeleton sounds to 70 percent of the inherited
     * value.
     */
    @Override public float getVoicePitch() { return super.getVoicePitch() * 0.7f; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SKELETON_STEP, 0.15f, 1.3f);
    }
}
