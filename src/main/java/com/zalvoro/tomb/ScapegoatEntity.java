/*
 * A level-100 priest guardian that wanders, watches and targets players, and casts only support
 * spells from a static spell list built on first use and shared by every instance. It has 24
 * health, low gravity and no fall damage. Its first server-side death releases its curse through
 * VictimCurse and then summons four undead, alternating skeleton warriors and revenants, in a ring
 * around each paralyzed player within 20 blocks. Each summoned mob is enlisted with GreatTomb,
 * made persistent and set on that player.
 */
package com.zalvoro.tomb;

import com.zalvoro.entity.VictimCurse;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.EventHooks;

/**
 * TOMB VARIANT — The SCAPEGOAT: a level-100 PRIEST whose repertoire keeps only
 * the SUPPORT spells of the priest's {@code GreatTombMagic} repertoire.
 *
 * <p>Level and profile are fixed ({@link #fixedLevel()}, {@link #profile()}).
 * On death it releases its curse through {@link VictimCurse#unleash} and raises
 * a ring of undead around every paralyzed player nearby.
 */
public class ScapegoatEntity extends TombGuardian {

    /** The shell's fixed level. */
    public static final int LEVEL = 100;

    /** Level-100 human commoner priest. */
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.PRIEST, LEVEL);

    /** Dead raised per paralyzed player — the ring around the martyr. */
    public static final int RAISED_PER_PLAYER = 4;

    /** The support subset of the priest's repertoire, built once. */
    private static List<Spell> arts;

    public ScapegoatEntity(EntityType<? extends Monster> type, Level level) {
        // The pink colour is handed to the superclass as the boss-bar colour.
        super(type, level, BossEvent.BossBarColor.PINK);
        this.xpReward = 400;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health is far below the level, so toughness has to come from elsewhere; gravity is cut
        // and checkFallDamage is overridden, so it never takes fall damage.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.16)
                // low gravity: drifts down slowly
                .add(Attributes.GRAVITY, 0.02)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers mean higher priority: floating beats strolling, which beats looking
        // around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // It strikes back at whatever hurt it first; failing that, it picks the nearest player it
        // can see, since the true flag requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Carries no equipment. */
    @Override
    protected void equipGuardian() {
    }

    @Override
    @Nullable
    public Race race() {
        // Returns null even though PROFILE carries HUMAN, so callers of race() must handle null.
        return null;
    }

    @Override
    @Nullable
    public SubRace lineage() {
        // Returns null even though PROFILE carries COMMONER, so callers of lineage() must handle
        // null.
        return null;
    }

    @Override
    public GreatTombMagic.Profile profile() {
        return PROFILE;
    }

    /** Support spells of the priest's repertoire only. */
    @Override
    protected List<Spell> repertoire() {
        // The list is filled only while the field is null, so one list is built once and returned
        // to every instance. If no spell passes support(), the list stays empty and is never
        // rebuilt.
        if (arts == null) {
            arts = new ArrayList<>();
            for (Spell s : GreatTombMagic.repertoire(RpgClass.PRIEST, SubRace.COMMONER, Set.of())) {
                if (GreatTombMagic.support(s)) {
                    arts.add(s);
                }
            }
        }
        return arts;
    }

    /** Long pause between casts. */
    @Override
    protected int artPause() {
        // nextInt(60) gives 0 to 59, so the pause ranges from 120 to 179.
        return 120 + random.nextInt(60);
    }

    @Override
    public void die(DamageSource source) {
        // The dead flag is read before super.die sets it. A second call on an already-dead mob
        // then returns early, so the curse and the summons happen only once; client-side calls
        // stop at the ServerLevel check.
        boolean wasDead = dead;
        super.die(source);
        if (wasDead || !(level() instanceof ServerLevel server)) {
            return;
        }
        // Release the curse, then raise the dead around every paralyzed player nearby.
        VictimCurse.unleash(this, source, false);
        // The search box is the mob's bounding box grown by 20 in every direction. Only living
        // players with PARALYSIS are kept.
        for (ServerPlayer p : server.getEntitiesOfClass(
                ServerPlayer.class, getBoundingBox().inflate(20.0),
                candidate -> candidate.isAlive() && candidate.hasEffect(ModEffects.PARALYSIS))) {
            raiseAround(server, p);
        }
    }

    /** Summon a ring of undead around the victim, alternating skeleton warriors and revenants. */
    private void raiseAround(ServerLevel server, LivingEntity victim) {
        for (int i = 0; i < RAISED_PER_PLAYER; i++) {
            // With four slots, the order is skeleton, revenant, skeleton, revenant.
            EntityType<? extends Mob> type = i % 2 == 0
                    ? ModEntities.SKELETON_WARRIOR.get()
                    : ModEntities.REVENANT.get();
            Mob mob = type.create(server);
            // If create fails, that slot is skipped and the ring has fewer than four mobs.
            if (mob == null) {
                continue;
            }
            // Each slot gets a quarter turn plus up to half a slot of jitter. For example, i=1
            // with a roll of 0.2 gives 1.2·2π/4 = 0.6π, which is 108°.
            double a = (i + random.nextDouble() * 0.5) * Math.PI * 2.0 / RAISED_PER_PLAYER;
            BlockPos at = BlockPos.containing(victim.getX() + Math.cos(a) * 2.5, victim.getY(),
                    victim.getZ() + Math.sin(a) * 2.5);
            // The point 2.5 blocks out is floored to a block, and the mob is centred on it with a
            // random yaw.
            mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
            // If the ring spot is blocked, the mob is placed on the victim's exact position
            // instead.
            if (!server.noCollision(mob)) {
                mob.moveTo(victim.getX(), victim.getY(), victim.getZ(), random.nextFloat() * 360.0f, 0.0f);
            }
            // Spawn finalization runs before the mob joins the world, using the difficulty at the
            // ring block even when the mob was moved.
            EventHooks.finalizeMobSpawn(mob, server, server.getCurrentDifficultyAt(at),
                    MobSpawnType.MOB_SUMMONED, null);
            GreatTomb.enlist(mob);
            mob.setPersistenceRequired();
            mob.setTarget(victim);
            server.addFreshEntity(mob);
            server.sendParticles(ParticleTypes.SOUL, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                    15, 0.3, 0.6, 0.3, 0.02);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY() + 0.2, mob.getZ(),
                    8, 0.4, 0.1, 0.4, 0.01);
        }
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // no fall damage
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ALLAY_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ALLAY_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // The pitch falls between 0.55 and 0.65.
        return 0.55f + this.random.nextFloat() * 0.1f;
    }
}
