/*
 * Envy boss behaviour. Each server tick, after the superclass tick, it counts down three ability
 * cooldowns and puts a short armor break on foes nearby every 40 ticks. With a live target it then
 * tries three abilities in fixed order: steal buffs from nearby foes, curse the target with two or
 * three random harmful effects, and summon imps up to a cap. Melee hits add one random harmful
 * effect. Only the army cooldown is written to NBT.
 */
package com.zalvoro.entity;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * <b>Envy.</b> Steals beneficial effects from nearby foes, curses its target with random
 * harmful effects, weakens the armor of foes around it and summons imps.
 *
 * <p>{@link #stealBuffs} collects a living entity's beneficial, timed
 * {@link MobEffectInstance}s, removes them, re-adds them on the thief, and draws a
 * witch-particle tracer from the victim to the thief.</p>
 */
public class EnvyEntity extends EvilLordEntity {

    public static final int LEVEL = 80;

    /**
     * Cooldowns are in ticks and drop by one per server tick while alive; COVET_COOLDOWN of 160 is
     * eight seconds at 20 ticks per second.
     */
    public static final int COVET_COOLDOWN = 160;
    public static final int CURSE_COOLDOWN = 120;
    public static final int ARMY_COOLDOWN = 800;
    /**
     * ARMY_IMPS is asked for per summon, limited by room under ARMY_MAX; with 5 imps alive, min(3,
     * 6 - 5) requests 1.
     */
    public static final int ARMY_IMPS = 3;
    public static final int ARMY_MAX = 6;

    public static final double GAZE_RADIUS = 6.0;
    public static final double COVET_RADIUS = 12.0;
    /** Hard cap on stolen effect duration. */
    public static final int STOLEN_MAX = 600;

    /**
     * Compared squared against distanceToSqr, so the curse needs the target within 20 blocks
     * (squared distance below 400).
     */
    private static final double CAST_RANGE = 20.0;

    /**
     * Starting values are below the full cooldowns, so covet, curse and army first fire 80, 40 and
     * 160 ticks after spawn. Covet and curse are not saved, so a reload resets them to these
     * values.
     */
    private int covetCd = 80;
    private int curseCd = 40;
    private int armyCd = 160;

    public EnvyEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return lordAttributes(110.0, 11.0, 8.0, 2.0, 0.34);
    }

    @Override
    protected ItemStack treasure() {
        return new ItemStack((ItemLike) ModItems.ENVY_NECKLACE.get());
    }

    /**
     * Strips up to {@code max} beneficial, timed effects from {@code victim} (effects with
     * {@link MobEffectInstance#isInfiniteDuration() infinite duration} are left on) and
     * re-grants each to {@code thief} at the same amplifier for the same remaining duration,
     * capped at {@link #STOLEN_MAX}. If anything was stolen on the server, draws a
     * witch-particle tracer victim → thief and plays {@link SoundEvents#ALLAY_ITEM_TAKEN}.
     * Returns the number stolen.
     */
    public static int stealBuffs(LivingEntity thief, LivingEntity victim, int max) {
        // Candidates are copied into their own list before any removal, so victim.removeEffect
        // does not change the collection being iterated.
        List<MobEffectInstance> good = new ArrayList<>();
        for (MobEffectInstance e : victim.getActiveEffects()) {
            if (e.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                    && !e.isInfiniteDuration()) {
                good.add(e);
            }
        }
        int n = 0;
        for (MobEffectInstance e : good) {
            // A max of zero or less steals nothing, so no tracer or sound plays.
            if (n >= max) {
                break;
            }
            Holder<MobEffect> effect = e.getEffect();
            victim.removeEffect(effect);
            // Only effect, duration and amplifier carry over. A 1200-tick buff reaches the thief
            // as 600 ticks, while a 200-tick one stays at 200.
            thief.addEffect(new MobEffectInstance(effect, Math.min(STOLEN_MAX, e.getDuration()),
                    e.getAmplifier()), thief);
            n++;
        }
        // Effects move on whichever side calls this, but particles and sound are server-only.
        if (n > 0 && thief.level() instanceof ServerLevel server) {
            SpellHelper.particleLine(server, ParticleTypes.WITCH,
                    victim.getBoundingBox().getCenter(), thief.getBoundingBox().getCenter(), 0.4);
            server.playSound(null, thief.getX(), thief.getY(), thief.getZ(),
                    SoundEvents.ALLAY_ITEM_TAKEN, thief.getSoundSource(), 1.0F, 0.6F);
        }
        return n;
    }

    /** A random nasty effect instance of the given duration for malus delivery. */
    private MobEffectInstance randomMalus(int duration) {
        // Each of the seven cases has a 1-in-7 chance. Amplifier 1 is level II, and Blindness is
        // capped at 60 ticks, so randomMalus(160) still gives only 60.
        return switch (random.nextInt(7)) {
            case 0 -> new MobEffectInstance(MobEffects.WEAKNESS, duration, 1);
            case 1 -> new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 1);
            case 2 -> new MobEffectInstance(ModEffects.FRAGILITY, duration, 0);
            case 3 -> new MobEffectInstance(ModEffects.ARMOR_BREAK, duration, 1);
            case 4 -> new MobEffectInstance(ModEffects.ARCANE_SILENCE, duration, 0);
            case 5 -> new MobEffectInstance(MobEffects.WITHER, duration, 0);
            default -> new MobEffectInstance(MobEffects.BLINDNESS, Math.min(60, duration), 0);
        };
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        // Every melee hit rolls one fresh 100-tick effect, independent of the curse cooldown.
        target.addEffect(randomMalus(100), this);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WITCH, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    8, 0.3, 0.4, 0.3, 0.02);
        }
    }

    @Override
    public void tick() {
        super.tick();
        Level level = level();

        // Client side is cosmetic only, with a particle on roughly one tick in five; all ability
        // logic below runs on the server.
        if (level.isClientSide) {
            if (random.nextInt(5) == 0) {
                level.addParticle(ParticleTypes.WITCH, getRandomX(0.6),
                        getY() + random.nextDouble() * getBbHeight(), getRandomZ(0.6),
                        0.0, 0.02, 0.0);
            }
            return;
        }
        if (!(level instanceof ServerLevel server) || !isAlive()) {
            return;
        }

        // The gaze runs on its own tick schedule, even with no target.
        if (tickCount % 40 == 0) {
            jealousGaze();
        }
        if (covetCd > 0) {
            covetCd--;
        }
        if (curseCd > 0) {
            curseCd--;
        }
        if (armyCd > 0) {
            armyCd--;
        }

        LivingEntity t = getTarget();
        // Cooldowns keep counting down without a target and stay at zero, so each ability fires on
        // the first tick a live target exists.
        if (t == null || !t.isAlive()) {
            return;
        }

        // The cooldown resets even if nothing is stolen. Only foes who lost at least one effect
        // count as victims, so buffless foes are skipped and at most 3 effects from each of 3
        // victims, 9 in total, can be taken.
        if (covetCd <= 0) {
            covetCd = COVET_COOLDOWN;
            int stolen = 0;
            int victims = 0;
            for (LivingEntity e : SpellHelper.foesAround(this, position(), COVET_RADIUS)) {
                if (victims >= 3) {
                    break;
                }
                int s = stealBuffs(this, e, 3);
                if (s > 0) {
                    victims++;
                }
                stolen += s;
            }
            if (stolen > 0) {
                swing(InteractionHand.OFF_HAND);
            }
        }

        // If the target is out of range or out of sight, curseCd stays at zero and the check
        // repeats every tick until it succeeds.
        if (curseCd <= 0 && distanceToSqr(t) < CAST_RANGE * CAST_RANGE && hasLineOfSight(t)) {
            curseCd = CURSE_COOLDOWN;
            // Gives 2 or 3 rolls, and the same effect may be rolled more than once.
            int count = 2 + random.nextInt(2);
            for (int i = 0; i < count; i++) {
                t.addEffect(randomMalus(160), this);
            }
            SpellHelper.particleLine(server, ParticleTypes.WITCH, getEyePosition(),
                    t.getBoundingBox().getCenter(), 0.3);
            server.sendParticles(ParticleTypes.WITCH, t.getX(), t.getY() + t.getBbHeight() * 0.6,
                    t.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
            playSound(SoundEvents.EVOKER_CAST_SPELL, 1.2F, 0.7F);
            swing(InteractionHand.OFF_HAND);
        }

        // The cooldown resets even when summonImps spawns nothing; the shadow circle appears only
        // if at least one imp was summoned.
        if (armyCd <= 0 && impsAround() < ARMY_MAX) {
            armyCd = ARMY_COOLDOWN;
            if (summonImps(Math.min(ARMY_IMPS, ARMY_MAX - impsAround())) > 0) {
                SpellFx.circle(server, position(), Spell.School.SHADOW, 3.5F, 36);
            }
        }
    }

    private void jealousGaze() {
        for (LivingEntity e : SpellHelper.foesAround(this, position(), GAZE_RADIUS)) {
            // A 60-tick effect reapplied every 40 ticks stays on continuously while a foe remains
            // within GAZE_RADIUS; it is not ambient and shows particles.
            e.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, 60, 0, false, true), this);
        }
    }

    private int impsAround() {
        // With no owner UUID the count is always 0, so ARMY_MAX never stops a summon.
        if (getOwnerUUID() == null) {
            return 0;
        }
        // Counts living imps inside the bounding box grown by 24 blocks whose owner UUID matches
        // this entity's.
        return level().getEntitiesOfClass(RacialMinionEntity.class,
                getBoundingBox().inflate(24.0),
                e -> e.isAlive() && e.getType() == ModEntities.IMP.get()
                        && getOwnerUUID().equals(e.getOwnerUUID())).size();
    }

    // --- Feel ---------------------------------------------------------------

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PARROT_IMITATE_WITCH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PARROT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PHANTOM_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.CHAIN_STEP, 0.6F, 1.2F);
    }

    @Override
    public float getVoicePitch() {
        return 0.7F;
    }

    // --- NBT ----------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only armyCd is persisted, so a reload cannot skip the long army cooldown.
        tag.putInt("ArmyCd", armyCd);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without ArmyCd reads as 0, so the army becomes ready on the first eligible tick
        // after loading.
        armyCd = tag.getInt("ArmyCd");
    }
}
