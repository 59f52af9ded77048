/*
 * A floating undead caster mob that keeps a set range from its target, fires bolts, casts a
 * close-range nova, teleports away when crowded, raises minions and periodically takes command of
 * weaker undead nearby. Each server AI step counts down four spell cooldowns and then casts at
 * most one spell, chosen by a fixed priority. Ownership lives in persistent data: the MASTER key
 * holds his UUID on both raised summons and dominated undead, while only summons also carry
 * SUMMON_TAG and an UNTIL deadline. isAlliedTo and hurt read that UUID to treat these mobs as his
 * own. remove discards his summons and releases the rest when he is destroyed.
 */
package com.zalvoro.entity;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * A lich — a floating caster that keeps his distance.
 *
 * <p><b>Arcane teleport</b> — when something closes the gap, the lich blinks away instead of
 * walking.
 *
 * <p><b>He raises them.</b> Revenants and skeleton warriors, at his own level, fight for him.
 * Summons have a lifespan and die when he does.
 */
public class LichEntity extends Monster {

    /**
     * Experience reward, applied in the constructor.
     */
    public static final int WILD_XP = 40;

    /**
     * Persistent-data key holding his UUID. summons, isAlliedTo, hurt, remove and LichSummons all
     * match a mob against it.
     */
    public static final String MASTER = "ogr_lich_master";
    /**
     * Entity tag that sets raised summons apart from dominated undead. Only tagged mobs count
     * toward MAX_SUMMONS, are discarded when he is removed, and are tracked by LichSummons.
     */
    public static final String SUMMON_TAG = "ogr_lich_summon";
    /**
     * Persistent-data key for the game time at which a summon expires, written as current time
     * plus SUMMON_LIFE. LichSummons refuses to load a summon back once this time has passed and
     * discards it when the time is reached.
     */
    public static final String UNTIL = "ogr_summon_until";
    /** Summons last a minute and a half. */
    public static final int SUMMON_LIFE = 1800;
    /**
     * Checked against summons(), so dominated undead never use up these slots.
     */
    public static final int MAX_SUMMONS = 4;
    /** How far his dominion reaches. */
    public static final double CONTROL_RANGE = 16.0;

    /**
     * Spell cooldowns in ticks. The starting values delay each spell's first use. Each counter
     * drops by one per server AI step and is reset by its own spell.
     */
    private int boltCooldown = 30;
    private int novaCooldown = 80;
    private int blinkCooldown = 60;
    private int summonCooldown = 100;
    /**
     * Fires first after 20 ticks, then every 30.
     */
    private int controlTimer = 20;

    public LichEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = WILD_XP;
    }

    /**
     * ATTACK_DAMAGE drives both spells: the bolt deals 0.8 times it (7.2 at the base 9), and the
     * nova deals the full 9.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Lower numbers run first. KeepDistanceGoal at 2 outranks strolling and looking. For
     * targeting, retaliation comes first, then players UndeadHostility accepts, any iron golem,
     * then other prey.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new KeepDistanceGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2,
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                        e -> UndeadHostility.isPrey(this, e)));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, 10, true, false, e -> true));
        // Players are excluded here because priority 2 already handles them.
        targetSelector.addGoal(4,
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                        e -> !(e instanceof Player) && UndeadHostility.isPrey(this, e)));
    }

    /**
     * Keeps his distance: closes in when the target is far or out of sight, backs off when it
     * gets too close, and otherwise holds still.
     */
    private class KeepDistanceGoal extends Goal {
        /**
         * Claiming MOVE and LOOK keeps the lower-priority stroll and look goals from running while
         * he has a target.
         */
        KeepDistanceGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        /**
         * Makes tick run every game tick, so the distance bands and look-at stay current.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Drops any path tick set, so he doesn't keep walking after losing his target.
         */
        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null) return;
            getLookControl().setLookAt(t, 30.0F, 30.0F);
            double d = distanceToSqr(t);
            boolean sees = getSensing().hasLineOfSight(t);

            // The bands are compared squared. Beyond 14 blocks (196) or out of sight, he
            // approaches. Under 6 blocks (36), he retreats. In between with sight, he stands
            // still. For example, a visible target 10 blocks away gives 100, so navigation stops.
            if (d > 14.0 * 14.0 || !sees) {
                getNavigation().moveTo(t, 1.0);
            } else if (d < 6.0 * 6.0) {
                // Too close: move a few blocks straight away from the target.
                Vec3 away = position().subtract(t.position()).normalize().scale(5.0);
                // The retreat point is 5 blocks out on the horizontal line away from the target,
                // kept at his own height, at speed 1.1.
                getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, 1.1);
            } else {
                getNavigation().stop();
            }
        }
    }

    /**
     * Reads the level from the MOB_DATA attachment and treats 0 or less as 1. Summon levels and
     * the domination cutoff both use this value.
     */
    public int lichLevel() {
        return Math.max(1, this.getData(ModAttachments.MOB_DATA).getLevel());
    }

    // --- He floats ---

    @Override
    public void aiStep() {
        // The clamp runs after normal movement. It limits downward speed to 0.08 per tick and
        // leaves horizontal and upward motion alone.
        super.aiStep();
        // Caps the fall speed so he drifts down instead of falling.
        Vec3 m = getDeltaMovement();
        if (!onGround() && m.y < -0.08) {
            setDeltaMovement(m.x, -0.08, m.z);
        }
        // Client only, every third tick: a wisp rises within 0.3 blocks of his centre. One in four
        // of those ticks also adds a soul, so about one soul every 12 ticks.
        if (level().isClientSide && tickCount % 3 == 0) {
            level().addParticle(ModParticles.NECROTIC_WISP.get(),
                    getX() + (random.nextDouble() - 0.5) * 0.6,
                    getY() + 0.1,
                    getZ() + (random.nextDouble() - 0.5) * 0.6,
                    0,
                    0.01,
                    0);
            if (random.nextInt(4) == 0) {
                level().addParticle(
                        ParticleTypes.SOUL, getX(), getY() + 0.2, getZ(), 0, 0.02, 0);
            }
        }
    }

    /**
     * Together with the empty checkFallDamage, no drop ever hurts him.
     */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // floats
    }

    /**
     * Silent footsteps.
     */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    // --- The fight ---

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Cooldowns drop before the checks below, so a counter that reaches zero this tick can
        // cast right away.
        if (boltCooldown > 0) boltCooldown--;
        if (novaCooldown > 0) novaCooldown--;
        if (blinkCooldown > 0) blinkCooldown--;
        if (summonCooldown > 0) summonCooldown--;

        LivingEntity t = getTarget();

        // His dominion is always on — minions fight whatever he points them at.
        if (--controlTimer <= 0) {
            // Runs before the target and silence checks, so his minions are still commanded while
            // he is silenced or has no target. A null target makes them regroup on him.
            controlTimer = 30;
            commandUndead(t);
        }

        // ARCANE_SILENCE blocks all four spells but not the command.
        if (t == null || !t.isAlive() || hasEffect(ModEffects.ARCANE_SILENCE)) return;
        double d = distanceToSqr(t);

        // Nova first when something is close; blink if the nova is still cooling down.
        if (d < 4.5 * 4.5 && novaCooldown <= 0) {
            nova();
        } else if (d < 3.5 * 3.5 && blinkCooldown <= 0) {
            // Because the nova is checked first, blink needs the target within 3.5 blocks and the
            // nova on cooldown. For example, at 3 blocks (9) with the nova cooling, he blinks. At
            // 4 blocks (16) neither close-range spell applies, so summon or bolt is tried instead.
            blink(t);
        } else if (summonCooldown <= 0 && summons().size() < MAX_SUMMONS) {
            // Summoning needs neither range nor sight. summons() is queried only once the cooldown
            // is ready.
            summon(t);
        } else if (boltCooldown <= 0 && d < 20.0 * 20.0 && getSensing().hasLineOfSight(t)) {
            // The lowest priority: needs the target within 20 blocks (400) and in sight.
            bolt(t);
        }
    }

    private void bolt(LivingEntity t) {
        // Aims from his eyes to the centre of the target's bounding box.
        boltCooldown = 40;
        Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
        SpellProjectile.shoot(this, SpellProjectile.Kind.NEGATIVE,
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f, dir, 1.0f, t);
        SpellFx.castPose(this, 0, 12);
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8f, 0.6f);
    }

    /** Who the nova hits. He does not burn his own army. */
    private boolean novaHits(LivingEntity e) {
        // isAlliedTo already excludes any undead without a controller, so the nova spares free
        // undead as well as his own.
        if (e == this || !e.isAlive() || isAlliedTo(e)) return false;
        return e == getTarget() || UndeadHostility.isPrey(this, e);
    }

    private void nova() {
        // The cooldown is set before the level check.
        novaCooldown = 240;
        if (!(level() instanceof ServerLevel server)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The box is a coarse pre-filter, 4.5 blocks out sideways and 2 up or down. The distance
        // check below trims it to a 4.5-block sphere.
        for (LivingEntity e : level()
                .getEntitiesOfClass(
                        LivingEntity.class, getBoundingBox().inflate(4.5, 2.0, 4.5), this::novaHits)) {
            if (e.distanceToSqr(this) > 4.5 * 4.5) continue;
            // Knockback and effects are skipped for any entity magicDamage returns false for.
            if (!SpellHelper.magicDamage(this, null, e, damage, false)) continue;
            // Pushed back away from him.
            Vec3 push = e.position().subtract(position()).normalize();
            // knockback takes the direction toward the source, so the outward vector is negated.
            e.knockback(1.0, -push.x, -push.z);
            // Wither II for 100 ticks and Slowness II for 60, with him credited as the source.
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1), this);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        }
        SpellFx.castPose(this, 1, 16);
        SpellFx.circle(server, position(), Spell.School.DEATH, 4.5f, 20);
        SpellHelper.particleRing(
                server, ModParticles.NECROTIC_WISP.get(), position(), 4.5, 48);
        server.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.0, getZ(), 30, 1.5, 0.5, 1.5, 0.05);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    /**
     * Blinks away from whoever is on him: up to twelve tries at a spot 8 to 12 blocks off,
     * biased away from the target.
     */
    private void blink(LivingEntity t) {
        // The cooldown starts before any attempt, so even a blink where all twelve tries fail
        // waits 200 ticks.
        blinkCooldown = 200;
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 from = position();
        // Horizontal direction away from the target.
        Vec3 away = from.subtract(t.position()).multiply(1.0, 0.0, 1.0);
        // If the target is directly above or below him, the direction defaults to +X so normalize
        // has something to work on.
        if (away.lengthSqr() < 1.0e-4) away = new Vec3(1.0, 0.0, 0.0);
        away = away.normalize();

        for (int i = 0; i < 12; i++) {
            // Not straight away — biased away, with a random spread.
            double a = (random.nextDouble() - 0.5) * Math.PI * 0.8;
            double dist = 8.0 + random.nextDouble() * 4.0;
            // Rotates the away vector by angle a in the horizontal plane.
            double dx = away.x * Math.cos(a) - away.z * Math.sin(a);
            double dz = away.x * Math.sin(a) + away.z * Math.cos(a);
            double nx = getX() + dx * dist;
            double nz = getZ() + dz * dist;
            // Stays within a couple of blocks of his own height.
            if (randomTeleport(nx, getY() + random.nextInt(5) - 2.0, nz, false)) {
                server.sendParticles(ParticleTypes.SOUL, from.x, from.y + 1.0, from.z, 20, 0.3, 0.8, 0.3, 0.03);
                server.sendParticles(
                        ParticleTypes.SOUL, getX(), getY() + 1.0, getZ(), 20, 0.3, 0.8, 0.3, 0.03);
                level().playSound(null, from.x, from.y, from.z,
                        SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.0f, 0.6f);
                return;
            }
        }
    }

    private void summon(LivingEntity t) {
        // 400 ticks, counted from the start of the cast.
        summonCooldown = 400;
        if (!(level() instanceof ServerLevel server)) return;
        int lvl = lichLevel();
        // For example, with three summons alive, left is 1 and only the revenant is raised. With
        // none alive, two are raised: one of each type.
        int left = MAX_SUMMONS - summons().size();
        EntityType<?>[] types = {
            ModEntities.REVENANT.get(), ModEntities.SKELETON_WARRIOR.get()
        };
        for (int i = 0; i < Math.min(2, left); i++) {
            Entity created = types[i].create(server);
            // Skips a type whose create call doesn't produce a Mob.
            if (!(created instanceof Mob mob)) continue;
            double a = random.nextDouble() * Math.PI * 2.0;
            // A random point 2.5 blocks out on a circle at his height. moveTo then centres the mob
            // on that block.
            BlockPos at = BlockPos.containing(getX() + Math.cos(a) * 2.5, getY(), getZ() + Math.sin(a) * 2.5);
            mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
            // Blocked spot: fall back to his own position.
            if (!server.noCollision(mob)) {
                mob.moveTo(getX(), getY(), getZ(), random.nextFloat() * 360.0F, 0.0F);
            }
            DifficultyInstance diff = server.getCurrentDifficultyAt(at);
            // Finalized as a summoned spawn before its level is assigned.
            EventHooks.finalizeMobSpawn(mob, server, diff, MobSpawnType.MOB_SUMMONED, null);
            // At his level.
            MobLevelEvents.assignUnbounded(mob, lvl, MobRarity.COMMON);
            mob.addTag(SUMMON_TAG);
            // MASTER and UNTIL are written before addFreshEntity, because LichSummons' join
            // handler cancels any tagged summon that has no future UNTIL.
            mob.getPersistentData().putUUID(MASTER, this.getUUID());
            mob.getPersistentData().putLong(UNTIL, server.getGameTime() + SUMMON_LIFE);
            mob.setTarget(t);
            server.addFreshEntity(mob);
            server.sendParticles(
                    ParticleTypes.SOUL, mob.getX(), mob.getY() + 0.5, mob.getZ(), 15, 0.3, 0.6, 0.3, 0.02);
            server.sendParticles(
                    ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY() + 0.2, mob.getZ(), 8, 0.4, 0.1, 0.4, 0.01);
        }
        SpellFx.castPose(this, 2, 20);
        SpellFx.circle(server, position(), Spell.School.DEATH, 2.5f, 30);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    /**
     * Counts only living tagged mobs carrying his UUID within 32 blocks. Summons farther away
     * don't count toward MAX_SUMMONS.
     */
    private List<Mob> summons() {
        UUID me = getUUID();
        return level()
                .getEntitiesOfClass(Mob.class, getBoundingBox().inflate(32.0), m -> m.isAlive()
                        && m.getTags().contains(SUMMON_TAG)
                        && m.getPersistentData().hasUUID(MASTER)
                        && me.equals(m.getPersistentData().getUUID(MASTER)));
    }

    // --- His dominion ---

    /**
     * What the lich will take for his own. Undead only — and not every undead: not other
     * liches, death knights, death warriors, beasts, racial minions or bosses, nothing already
     * controlled or owned by someone else, and nothing at or above his level.
     */
    public boolean canDominate(Mob m) {
        // Only living undead other than himself.
        if (m == this || !m.isAlive() || !m.getType().is(EntityTypeTags.UNDEAD)) return false;
        if (m instanceof LichEntity
                || m instanceof DeathKnightEntity
                || m instanceof DeathWarriorEntity
                || m instanceof BeastEntity
                || m instanceof RacialMinionEntity) return false;
        if (MobLevelEvents.isBoss(m)) return false;
        // Mobs already held by a player-side controller or class-summon owner are left alone.
        if (AllyUtil.controllerId(m) != null || ClassSummons.ownerOf(m) != null) return false;
        // The comparison is strict: a level-10 lich can take a level-9 undead but not a level-10
        // one.
        return m.getData(ModAttachments.MOB_DATA).getLevel() < lichLevel();
    }

    /**
     * Commands the undead he dominates within {@link #CONTROL_RANGE}. In a fight they are sent
     * at his target; out of a fight, idle ones that strayed too far come back to him.
     */
    private void commandUndead(@Nullable LivingEntity target) {
        if (!(level() instanceof ServerLevel server)) return;
        boolean fighting = target != null && target.isAlive();
        for (Mob m : level()
                .getEntitiesOfClass(Mob.class, getBoundingBox().inflate(CONTROL_RANGE), this::canDominate)) {
            // The claim is rewritten on every pass. Particles show only when the mob had no MASTER
            // or carried a different UUID.
            boolean fresh = !m.getPersistentData().hasUUID(MASTER)
                    || !getUUID().equals(m.getPersistentData().getUUID(MASTER));
            m.getPersistentData().putUUID(MASTER, this.getUUID());
            if (fresh)
                server.sendParticles(ParticleTypes.SOUL, m.getX(), m.getY() + m.getBbHeight() + 0.3,
                        m.getZ(), 6, 0.2, 0.2, 0.2, 0.01);
            if (fighting) {
                // A minion is retargeted only if it isn't already on the target and is within 24
                // blocks (576) of it.
                if (m.getTarget() != target && m.distanceToSqr(target) < 24 * 24) {
                    // Set as last attacker too, not only as target.
                    m.setLastHurtByMob(target);
                    m.setTarget(target);
                }
            } else if (m.getTarget() == null && m.distanceToSqr(this) > 10 * 10) {
                // Out of a fight they follow him.
                m.getNavigation().moveTo(this, 1.0);
            }
        }
    }

    /**
     * Beyond the usual team rules, he counts as allies any undead without an AllyUtil controller
     * and anything that carries his UUID under MASTER.
     */
    @Override
    public boolean isAlliedTo(Entity other) {
        if (super.isAlliedTo(other)) return true;
        if (other instanceof LivingEntity l && l.getType().is(EntityTypeTags.UNDEAD) && AllyUtil.controllerId(l) == null)
            return true;
        return other.getPersistentData().hasUUID(MASTER)
                && this.getUUID().equals(other.getPersistentData().getUUID(MASTER));
    }

    /**
     * getEntity is the entity responsible for the damage, so projectiles fired by his minions are
     * blocked too. Damage that bypasses invulnerability still gets through.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // His own undead can't hurt him.
        if (source.getEntity() instanceof LivingEntity attacker
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && attacker.getPersistentData().hasUUID(MASTER)
                && this.getUUID().equals(attacker.getPersistentData().getUUID(MASTER)))
            return false;
        return super.hurt(source, amount);
    }

    /**
     * Immune to Wither and Poison, the effects his nova applies.
     */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        if (effect.is(MobEffects.WITHER) || effect.is(MobEffects.POISON)) return false;
        return super.canBeAffected(effect);
    }

    /**
     * Runs only for destroying removal reasons, not unloading. Minions beyond 48 blocks are missed
     * here. LichSummons later reaps summons whose master can't be found, and super.remove runs
     * last so his position is still valid for the sweep.
     */
    @Override
    public void remove(RemovalReason reason) {
        if (reason.shouldDestroy() && level() instanceof ServerLevel server) {
            UUID me = this.getUUID();
            for (Mob m : level()
                    .getEntitiesOfClass(Mob.class, getBoundingBox().inflate(48.0), m ->
                            m.getPersistentData().hasUUID(MASTER)
                                    && me.equals(m.getPersistentData().getUUID(MASTER)))) {
                // His summons die with him.
                if (m.getTags().contains(SUMMON_TAG)) {
                    server.sendParticles(ParticleTypes.SOUL, m.getX(), m.getY() + 0.8, m.getZ(), 12, 0.3, 0.6, 0.3, 0.02);
                    m.discard();
                } else {
                    // Dominated undead are released.
                    m.getPersistentData().remove(MASTER);
                }
            }
        }
        super.remove(reason);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SOUL_ESCAPE.value();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    /**
     * 0.6 times the normal voice pitch.
     */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6F;
    }

    /**
     * Always allows spawning, skipping the usual monster checks.
     */
    @Override
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }
}
