/*
 * Runs a flying summoned minion that casts elemental spells at its target and expires after a set
 * lifetime. summon() allows one living skull per player within 96 blocks. It places the skull,
 * records the owner, sets lifetime and level, applies empowerment and adds it to the world. Each
 * server tick, tick() counts down the spell cooldowns, pulses the acid-mist clouds and counts down
 * the lifetime. CastGoal casts whichever spell is ready, and KeepDistanceGoal holds the skull away
 * from its target. hurt() screens damage by source, and the save data keeps the owner and the
 * remaining life.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * An <b>Elemental Skull</b>: a small flying summon that casts four elements at its target
 * and lasts {@value #DURATION} ticks. It takes half damage from magic and none from fire,
 * frost or lightning.
 * <ul>
 *   <li><b>Fire — Vermillion Nova:</b> an AoE fire detonation around the <i>target</i> that ignites.</li>
 *   <li><b>Frost — Frost Lance:</b> ice beam (big damage + freeze/slow).</li>
 *   <li><b>Lightning — Lightning Chain:</b> arcs through several foes.</li>
 *   <li><b>Acid — Acid Mist:</b> a lingering corroding cloud at the target's spot.</li>
 *   <li><b>Plain — Magic Arrow:</b> its dart between the other casts.</li>
 * </ul>
 * It follows, defends and assists its owner, and keeps its distance from its target while flying.
 */
public class ElementalSkullEntity extends PathfinderMob implements IOwnedMinion {

    /**
     * Default lifetime in ticks (3600 ticks is three minutes at 20 ticks a second). It is the base
     * passed to NecroGear.summonDuration and the fallback when save data has no LifeTicks.
     */
    public static final int DURATION = 3600;
    /** Summon level. */
    public static final int LEVEL = 68;
    // Damage-taken multipliers.
    public static final float BLUNT_TAKEN = 2.00f, PHYSICAL_TAKEN = 1.25f, MAGIC_TAKEN = 0.50f;

    /**
     * Radii are in blocks around the cast centre. Damages are per foe hit, before whatever
     * ElementalDamage.deal or SpellHelper.magicDamage does with them.
     */
    public static final float NOVA_DAMAGE = 30f, NOVA_RADIUS = 4.5f;
    public static final float ACID_DAMAGE = 6f, ACID_RADIUS = 4f;
    public static final float FROST_DAMAGE = 22f;
    public static final float LIGHTNING_DAMAGE = 20f;
    public static final float BOLT_DAMAGE = 6f;

    /**
     * Cooldowns in ticks; each counter is reset to its value after its cast. For example,
     * BOLT_COOLDOWN 40 allows one Magic Arrow every two seconds at most.
     */
    private static final int NOVA_COOLDOWN = 240, ACID_COOLDOWN = 300, FROST_COOLDOWN = 140,
            LIGHTNING_COOLDOWN = 140, BOLT_COOLDOWN = 40;
    /**
     * A cloud lasting 120 ticks pulses when its remaining count is 120, 100, 80, 60, 40 and 20, so
     * six pulses. LIGHTNING_BOUNCES 3 lets the chain strike up to four targets in all.
     */
    private static final int ACID_TICKS = 120, LIGHTNING_BOUNCES = 3;
    /**
     * CAST_RANGE is compared squared (784) in CastGoal.canUse. KEEP_DISTANCE is a horizontal
     * offset from the target.
     */
    private static final double CAST_RANGE = 28, KEEP_DISTANCE = 12;

    /**
     * Null marks an ownerless skull. finalizeSpawn then removes its time limit, and target goal 5
     * lets it hunt players.
     */
    @Nullable private UUID ownerId;
    /**
     * Remaining life in ticks. Zero means no limit, because tick() only counts down while it is
     * above zero.
     */
    private int lifeTicks = DURATION;
    /**
     * Cooldown counters count down to zero. Their starting values stagger the first casts: bolt
     * after 10 ticks, frost 20, nova 40, lightning 60, acid 80.
     */
    private int nova = 40, acid = 80, frost = 20, lightning = 60, bolt = 10;
    /** Active acid-mist clouds: {x, y, z, ticksLeft}. */
    private final List<double[]> mists = new ArrayList<>();

    /**
     * xpReward 0 means killing it gives no experience. FlyingMoveControl with max turn 20 and
     * hovering enabled lets it hold height in the air instead of falling.
     */
    public ElementalSkullEntity(EntityType<? extends ElementalSkullEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.moveControl = new FlyingMoveControl(this, 20, true);
    }

    /**
     * Base stats before level assignment and empowerment. FLYING_SPEED drives the flying move
     * control, and FOLLOW_RANGE 40 bounds how far targets are sought.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    /**
     * Returns the first living skull owned by p whose box lies within 96 blocks of p, or null if
     * there is none. Skulls farther away are not seen.
     */
    @Nullable
    public static ElementalSkullEntity of(ServerPlayer p) {
        for (ElementalSkullEntity s : p.serverLevel().getEntitiesOfClass(ElementalSkullEntity.class,
                p.getBoundingBox().inflate(96), e -> e.isAlive() && p.getUUID().equals(e.getOwnerUUID()))) {
            return s;
        }
        return null;
    }

    /**
     * Refuses with a message when of(p) finds an existing skull, so one owner has at most one
     * skull nearby. It also returns false if the entity type fails to create one.
     */
    public static boolean summon(ServerPlayer p) {
        if (of(p) != null) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        ServerLevel level = p.serverLevel();
        ElementalSkullEntity s = ModEntities.ELEMENTAL_SKULL.get().create(level);
        if (s == null) {
            return false;
        }
        // With Minecraft yaw, (-sin, cos) is the facing direction, so the first spot is 2 blocks
        // ahead and 2 up. For yaw 0 that is (x, y+2, z+2).
        double yaw = Math.toRadians(p.getYRot());
        // Try spots beside and above the summoner; take the first without collision, else the summoner's own spot.
        Vec3[] spots = {
                new Vec3(p.getX() - Math.sin(yaw) * 2, p.getY() + 2.0, p.getZ() + Math.cos(yaw) * 2),
                new Vec3(p.getX(), p.getY() + 2.2, p.getZ()),
                p.position()
        };
        // Fallback is the last spot, the summoner's own position. Each trial moveTo shifts the
        // bounding box so noCollision tests that spot.
        Vec3 at = spots[spots.length - 1];
        for (Vec3 v : spots) {
            s.moveTo(v.x, v.y, v.z, p.getYRot(), 0);
            if (level.noCollision(s, s.getBoundingBox())) {
                at = v;
                break;
            }
        }
        s.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
        s.setYHeadRot(p.getYRot());
        s.setOwnerUUID(p.getUUID());
        // Lifetime is computed from the player's gear with DURATION as the base.
        s.lifeTicks = NecroGear.summonDuration(p, DURATION);
        MobLevelEvents.assignSummon(s, p.getData(ModAttachments.PLAYER_DATA).getLevel());
        NecroGear.empowerSummon(p, s);
        ClassSummons.empower(p, s, true, false);
        // Health is filled only after the level and empower calls, so it matches the max health
        // they leave.
        s.setHealth(s.getMaxHealth());
        // Together with removeWhenFarAway returning false, this keeps the summon from despawning.
        s.setPersistenceRequired();
        // ownerId is already set, so the ownerless branch in finalizeSpawn cannot clear this
        // skull's lifetime.
        level.addFreshEntity(s);
        level.sendParticles(ParticleTypes.SOUL, at.x, at.y + 0.4, at.z, 30, 0.4, 0.4, 0.4, 0.05);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.4, at.z, 12, 0.5, 0.5, 0.5, 0.03);
        level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y + 0.4, at.z, 12, 0.5, 0.5, 0.5, 0.03);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.4, at.z, 12, 0.5, 0.5, 0.5, 0.1);
        // The circle is drawn at the summoner's feet, not at the skull.
        SpellFx.circle(level, p.position(), Spell.School.DEATH, 2.5f, 40);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.SKELETON_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.6f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1f, 0.8f);
        return true;
    }

    /** Flying navigation: can't open doors but passes through open ones, and floats. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation pairs with the FlyingMoveControl set in the constructor.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // It flies, so falls never deal damage. checkFallDamage below is emptied as well, so no
        // fall distance is processed.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state,
                                   net.minecraft.core.BlockPos pos) {
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first. CastGoal claims only LOOK and KeepDistanceGoal only MOVE, so
        // both can run in the same tick.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CastGoal());
        goalSelector.addGoal(2, new KeepDistanceGoal());
        goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.0, 8f, 3f, 24f, () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, new WaterAvoidingRandomFlyingGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Target order is: defend the owner, assist the owner, retaliate, then mobs accepted by
        // AllyUtil.autoTarget. Goal 5 targets non-creative, non-spectator players only when the
        // skull has no owner.
        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> getOwnerUUID() == null && p instanceof Player pl && !pl.isCreative() && !pl.isSpectator()));
    }

    /** Fires the elemental casts at its target on cooldown; spacing comes from {@link KeepDistanceGoal}. */
    private final class CastGoal extends Goal {
        /**
         * Only LOOK is claimed, leaving movement to KeepDistanceGoal while casting.
         */
        CastGoal() {
            setFlags(EnumSet.of(Flag.LOOK));
        }
        @Override public boolean canUse() {
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceToSqr(t) < CAST_RANGE * CAST_RANGE;
        }
        @Override public void start() {
            // Aggressive is set for as long as the goal runs and cleared in stop().
            setAggressive(true);
        }
        @Override public void stop() {
            setAggressive(false);
        }
        @Override public boolean requiresUpdateEveryTick() {
            // Without this, the goal selector would tick the goal only every other game tick.
            return true;
        }
        @Override public void tick() {
            LivingEntity t = getTarget();
            if (t == null) {
                return;
            }
            // The skull keeps facing the target even when sight is blocked. With no line of sight,
            // nothing is cast.
            getLookControl().setLookAt(t, 30f, 30f);
            if (!hasLineOfSight(t)) {
                return;
            }
            // Priority is nova, then acid, then lightning, then frost, and at most one spell per
            // tick. While frost is still cooling, the arrow fires when bolt is ready and the
            // method returns early.
            if (nova <= 0) {
                vermillionNova(t.position());
                nova = NOVA_COOLDOWN;
            } else if (acid <= 0) {
                acidMist(t.position());
                acid = ACID_COOLDOWN;
            } else if (lightning <= 0) {
                chainLightning(t);
                lightning = LIGHTNING_COOLDOWN;
            } else if (frost > 0) {
                if (bolt <= 0) {
                    bolt = BOLT_COOLDOWN;
                    // Aims from the eyes to the centre of the target's box, with projectile speed
                    // 1.4.
                    Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
                    SpellProjectile.shoot(ElementalSkullEntity.this, SpellProjectile.Kind.MAGIC_ARROW,
                            BOLT_DAMAGE, dir, 1.4f, t);
                    playSound(SoundEvents.EVOKER_CAST_SPELL, 0.7f, 1.4f);
                }
                return;
            } else {
                frostLance(t);
                frost = FROST_COOLDOWN;
            }
            // After a big cast the next arrow waits at least 20 ticks. For example, a bolt counter
            // of 3 becomes 20, while 35 stays 35.
            bolt = Math.max(bolt, 20);
        }
    }

    /** Keeps {@link #KEEP_DISTANCE} from its target by flying to a spot on its own side of it, 3 blocks up. */
    private final class KeepDistanceGoal extends Goal {
        /**
         * Ticks until the next repath. start() sets it to 0, so the first tick decrements it to -1
         * and paths at once.
         */
        private int repath;
        KeepDistanceGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }
        @Override public boolean canUse() {
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }
        @Override public void start() {
            repath = 0;
        }
        @Override public boolean requiresUpdateEveryTick() {
            return true;
        }
        @Override public void tick() {
            LivingEntity t = getTarget();
            // The wanted position is recomputed every 10 ticks, not every tick.
            if (t == null || --repath > 0) {
                return;
            }
            repath = 10;
            // Horizontal direction from the target to the skull. If the skull is almost directly
            // above (length squared under 1e-4), +X is used so normalize never sees a zero vector.
            Vec3 away = position().subtract(t.position());
            Vec3 flat = new Vec3(away.x, 0, away.z);
            flat = flat.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : flat.normalize();
            // Target position plus 12 blocks along that direction plus 3 up, whether the skull is
            // nearer or farther. Skull at (5,64,0) and target at (0,64,0) gives a wanted point of
            // (12,67,0).
            Vec3 want = t.position().add(flat.scale(KEEP_DISTANCE)).add(0, 3, 0);
            getMoveControl().setWantedPosition(want.x, want.y, want.z, 1.0);
        }
    }

    // ---- Spells ----

    /** Runs a spell at the given spell tier. */
    private void cast(int tier, Runnable spell) {
        // endTier runs in finally, so every beginTier is paired even if the spell throws.
        com.zalvoro.magic.SpellHelper.beginTier(tier);
        try {
            spell.run();
        } finally {
            com.zalvoro.magic.SpellHelper.endTier();
        }
    }

    /** Fire: a detonation around the target — AoE fire, ignite. */
    private void vermillionNova(Vec3 center) {
        // Damage and particles are server-side only.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        cast(10, () -> {
            // Every foe within 4.5 blocks of the target's position takes fire damage. Ignition for
            // 6 seconds happens only when deal reports the hit landed.
            for (LivingEntity e : com.zalvoro.magic.SpellHelper.foesAround(this, center, NOVA_RADIUS)) {
                if (com.zalvoro.combat.ElementalDamage.deal(this, e, NOVA_DAMAGE,
                        com.zalvoro.combat.Element.FIRE)) {
                    e.igniteForSeconds(6);
                }
            }
        });
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1, center.z, 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.FLAME, center.x, center.y + 1, center.z, 120, 2.25, 1.2, 2.25, 0.12);
        server.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.5, center.z, 20, 1.8, 0.4, 1.8, 0);
        SpellFx.circle(server, center, Spell.School.ARCANE, NOVA_RADIUS, 30);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.7f);
        playSound(SoundEvents.BLAZE_SHOOT, 1.4f, 0.5f);
    }

    /** Acid: drops a corroding cloud at the target's spot; it ticks in {@link #tickMists(ServerLevel)}. */
    private void acidMist(Vec3 center) {
        // Only records the cloud. Damage comes later from tickMists, starting on the next server
        // tick.
        mists.add(new double[]{center.x, center.y, center.z, ACID_TICKS});
        playSound(SoundEvents.BREWING_STAND_BREW, 1.6f, 0.5f);
        playSound(SoundEvents.SLIME_SQUISH, 1.4f, 0.6f);
    }

    /** Pulses each active acid-mist cloud (a corroding damage tick once a second) and expires it. */
    private void tickMists(ServerLevel server) {
        // Iterates backwards so remove(i) doesn't skip the entry after a removed one.
        for (int i = mists.size() - 1; i >= 0; i--) {
            double[] m = mists.get(i);
            Vec3 c = new Vec3(m[0], m[1], m[2]);
            // Uses the skull's tickCount, so every cloud puffs on the same 4-tick rhythm.
            if (tickCount % 4 == 0) {   // a lingering haze, so it reads as a cloud
                server.sendParticles(ParticleTypes.ITEM_SLIME, c.x, c.y + 0.6, c.z, 14, 1.8, 0.6, 1.8, 0.02);
                server.sendParticles(ParticleTypes.SNEEZE, c.x, c.y + 0.8, c.z, 10, 1.8, 0.5, 1.8, 0.01);
            }
            if ((int) m[3] % 20 == 0) {   // corrode once every second it lingers
                cast(9, () -> {
                    for (LivingEntity e : com.zalvoro.magic.SpellHelper.foesAround(this, c, ACID_RADIUS)) {
                        com.zalvoro.magic.SpellHelper.magicDamage(this, null, e, ACID_DAMAGE, false);
                        MobEffectInstance cur = e.getEffect(ModEffects.CORROSION);
                        // Corrosion stacks one level per pulse and is capped at 2: none gives 0,
                        // then 1, then 2, then stays 2. Each pulse refreshes it to 100 ticks.
                        int amp = cur == null ? 0 : Math.min(2, cur.getAmplifier() + 1);
                        e.addEffect(new MobEffectInstance(ModEffects.CORROSION, 100, amp), this);
                    }
                });
            }
            // The remaining count is decremented after the pulse check. A cloud that reaches 0 is
            // removed, so its last pulse is at 20.
            m[3] -= 1;
            if (m[3] <= 0) {
                mists.remove(i);
            }
        }
    }

    /** Frost: ice beam at the target — big damage + freeze/slow, snow burst. */
    private void frostLance(LivingEntity t) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Beam endpoints are taken before the damage, so the visual starts at the eyes and ends at
        // the target's pre-hit centre.
        Vec3 from = getEyePosition();
        Vec3 to = t.getBoundingBox().getCenter();
        cast(8, () -> {
            com.zalvoro.combat.ElementalDamage.deal(this, t, FROST_DAMAGE,
                    com.zalvoro.combat.Element.FROST);
            // Slowness at amplifier 2 for 80 ticks. Frozen ticks are raised to at least 160 but
            // never lowered.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2), this);
            t.setTicksFrozen(Math.max(t.getTicksFrozen(), 160));
            // A chill spreads to whatever is around the target too.
            for (LivingEntity e : com.zalvoro.magic.SpellHelper.foesAround(this, t.position(), 2.5)) {
                // The main target is skipped, so only its neighbours within 2.5 blocks get the
                // lighter 60-tick, amplifier-1 slowness.
                if (e != t) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
                }
            }
        });
        SpellFx.beam(server, from, to, Spell.School.ARCANE, 0.4f, 10);
        com.zalvoro.magic.SpellHelper.particleLine(server, ParticleTypes.SNOWFLAKE, from, to, 0.4);
        server.sendParticles(ParticleTypes.SNOWFLAKE, to.x, to.y, to.z, 40, 1.0, 0.8, 1.0, 0.05);
        server.sendParticles(ParticleTypes.ITEM_SNOWBALL, to.x, to.y, to.z, 20, 0.6, 0.6, 0.6, 0.1);
        playSound(SoundEvents.GLASS_BREAK, 1.2f, 1.4f);
        playSound(SoundEvents.PLAYER_HURT_FREEZE, 1.0f, 0.8f);
    }

    /** Lightning: arcs to up to {@value #LIGHTNING_BOUNCES} more foes after the target. */
    private void chainLightning(LivingEntity first) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        cast(8, () -> {
            List<LivingEntity> hit = new ArrayList<>();
            LivingEntity current = first;
            Vec3 from = getEyePosition();
            // Runs at most LIGHTNING_BOUNCES+1 times and stops early when no next foe is found.
            for (int i = 0; i <= LIGHTNING_BOUNCES && current != null; i++) {
                hit.add(current);
                Vec3 to = current.getBoundingBox().getCenter();
                SpellFx.beam(server, from, to, Spell.School.ARCANE, 0.45f, 10);
                com.zalvoro.magic.SpellHelper.particleLine(server, ParticleTypes.ELECTRIC_SPARK, from, to, 0.5);
                com.zalvoro.magic.SpellHelper.magicDamage(this, null, current, LIGHTNING_DAMAGE, false);
                // Each later arc starts from the previous victim's centre, not from the skull.
                from = to;
                // Next bounce: nearest foe within 8 of this one that isn't already struck.
                LivingEntity next = null;
                // 64 is 8 squared, so the next foe must be strictly within 8 blocks. The hit list
                // keeps anyone from being struck twice, so a chain of A, B, C with no fourth foe
                // ends after three hits.
                double best = 64;
                for (LivingEntity e : com.zalvoro.magic.SpellHelper.foesAround(this, to, 8)) {
                    if (hit.contains(e)) {
                        continue;
                    }
                    double d = e.distanceToSqr(to);
                    if (d < best) {
                        best = d;
                        next = e;
                    }
                }
                current = next;
            }
        });
        // The thunder plays even when the chain stops after the first target.
        playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8f, 1.6f);
    }

    // ---- Lifecycle ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Client-only effect: four points on a 0.75-block circle, a quarter-turn apart. They
            // rotate 0.25 rad per tick and bob 0.15 up and down. Each point spawns in a given tick
            // with a one-in-three chance.
            double a = tickCount * 0.25;
            for (int k = 0; k < 4; k++) {
                if (random.nextInt(3) == 0) {
                    double ang = a + k * Math.PI / 2;
                    double x = getX() + Math.cos(ang) * 0.75;
                    double z = getZ() + Math.sin(ang) * 0.75;
                    double y = getY() + 0.45 + Math.sin(a + k) * 0.15;
                    net.minecraft.core.particles.ParticleOptions p = switch (k) {
                        case 0 -> ParticleTypes.SMALL_FLAME;
                        case 1 -> ParticleTypes.SNOWFLAKE;
                        case 2 -> ParticleTypes.ELECTRIC_SPARK;
                        default -> ParticleTypes.ITEM_SLIME;
                    };
                    level().addParticle(p, x, y, z, 0, 0, 0);
                }
            }
            // Returning here keeps cooldowns, clouds and lifetime purely server-side.
            return;
        }
        // Cooldowns count down even without a target, so spells are ready as soon as one appears.
        if (nova > 0) nova--;
        if (acid > 0) acid--;
        if (frost > 0) frost--;
        if (lightning > 0) lightning--;
        if (bolt > 0) bolt--;
        // Acid-mist clouds: pulse their corroding damage each second while they linger.
        if (level() instanceof ServerLevel server && !mists.isEmpty()) {
            tickMists(server);
        }
        // The decrement happens only while positive, so a lifetime of 0 never expires. discard()
        // removes the skull without a death, so no loot or death handling runs.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SOUL, getX(), getY() + 0.5, getZ(), 25, 0.4, 0.4, 0.4, 0.05);
                s.sendParticles(ModParticles.NECROTIC_WISP.get(), getX(), getY() + 0.5, getZ(), 15, 0.4, 0.4, 0.4, 0.03);
            }
            playSound(SoundEvents.SKELETON_DEATH, 1f, 0.7f);
            discard();
        }
    }

    // ---- Elemental resistance ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // AllyUtil.shielded blocks the hit unless the damage type bypasses invulnerability.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // Immune to its own elements: fire, frost and lightning.
        if (source.is(DamageTypes.LIGHTNING_BOLT) || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_FREEZING)) {
            return false;
        }
        // Magic damage is halved.
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)) {
            // Magic and indirect magic are scaled by MAGIC_TAKEN, so 20 damage becomes 10.
            amount *= MAGIC_TAKEN;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // The skull is immune to Corrosion, the effect its acid mist applies.
        if (effect.is(ModEffects.CORROSION)) {
            return false; // immune to its own acid
        }
        return super.canBeAffected(effect);
    }

    // ---- Allegiance ----

    @Override
    public boolean isAlliedTo(Entity other) {
        // AllyUtil's ally test adds to the vanilla team check rather than replacing it.
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Allies are refused before the vanilla attack checks run.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    // ---- Persistence ----

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Spawned without an owner: no time limit, and it never despawns.
        if (ownerId == null) {
            // A lifetime of 0 disables the countdown in tick(), so an ownerless spawn lasts
            // forever.
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // It never despawns by distance. shouldDespawnInPeaceful below also keeps hostile
        // ownerless ones in peaceful.
        return false;
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        // Kills never drop loot.
        return false;
    }

    /**
     * Skeleton sounds at pitch 0.7.
     */
    @Nullable @Override protected SoundEvent getAmbientSound() { return SoundEvents.SKELETON_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SKELETON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SKELETON_DEATH; }
    @Override public float getVoicePitch() { return 0.7f; }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        // Returns null for ownerless skulls. Several target goals and FollowOwnerGoal's condition
        // depend on this.
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The Owner key is written only when an owner exists. LifeTicks is always written,
        // including 0 for unlimited.
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Owner key reads back as ownerless.
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A missing LifeTicks falls back to the full DURATION. A saved 0 stays 0, keeping the
        // skull unlimited.
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
    }
}
