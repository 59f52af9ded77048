/*
 * A flying spell entity whose single synced Kind picks both its client-side particle trail and its
 * server-side payload. shoot() spawns it at the caster's eye and records the current casting tier,
 * which is replayed between SpellHelper.beginTier and endTier when the bolt lands. Each tick first
 * enforces a lifetime. The server then optionally steers toward a locked target and ray-tests this
 * tick's motion for a hit, while the client only draws the trail; both sides then move and rotate
 * the bolt. Entity hits run the per-kind payload through hit(), block hits burst or lay a cobweb
 * for some kinds, and both paths play impact() and then discard the bolt.
 */
package com.zalvoro.entity;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.ArachnoidTraits;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The caster-spell projectile — shared machinery for every flying spell. A single entity whose
 * appearance and payload both come from one {@link Kind}: a distance spell is just a spawn call
 * with different {@code (kind, damage, target)}. It flies straight, or homes onto a locked
 * target, detonates on entity or block impact, and does its effect through {@link SpellHelper}
 * so the caster's build scales the payload. Per-frame travel visuals run client-side (trail);
 * only the hit resolution runs on the server.
 */
public class SpellProjectile extends Projectile {

    // Reusable particle options (cached rather than reallocated per trail call).
    private static final ItemParticleOption WEB_BITS = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.COBWEB));
    private static final ItemParticleOption TALISMAN_BITS = new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.PAPER));
    private static final DustParticleOptions BUG_DUST = new DustParticleOptions(new Vector3f(0.18F, 0.14F, 0.22F), 1.0F);
    private static final DustParticleOptions BIRD_GLOW = new DustParticleOptions(new Vector3f(0.55F, 0.85F, 1.0F), 1.2F);
    /** Web snare duration (ticks) and lifetime of the lingering cobweb left at an impact. */
    public static final int WEB_SNARE = 60, WEB_BLOCK = 100;

    /** What the projectile is and does on contact — appearance trail + impact payload. */
    public enum Kind {
        /**
         * Ordinals are what DATA_KIND syncs and what save data stores, so reordering or inserting
         * constants remaps existing bolts. MAGIC_ARROW must stay first because ordinal 0 is the
         * synced default.
         */
        MAGIC_ARROW,    // a bolt of force (default)
        FIREBALL,       // AoE ignite on impact
        NEGATIVE,       // magic damage plus wither
        HOLY,           // holy magic damage
        SWAMP,          // magic damage plus poison
        FROST,          // frost damage that slows
        WEB,            // sticky silk bolt — snares the target and leaves a cobweb
        BUG_BULLET,     // a small physical bullet with a light knockback
        LIGHTNING_BIRD, // a crackling bolt that briefly slows
        TALISMAN        // a paper burst — AoE ignite on impact
    }

    /**
     * Holds the Kind ordinal so the client, which never runs the payload, still knows which trail
     * to draw.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.INT);

    /**
     * Base payload amount handed to SpellHelper or ElementalDamage, which scale it. Explode
     * applies it in full to every enemy in the burst.
     */
    private float damage = 4.0F;
    /**
     * Captured from SpellHelper.castingTier() at spawn and restored around every payload. It is
     * not saved, so a reloaded bolt uses 0.
     */
    private int tier = 0;
    /**
     * Runtime entity id of the homing target. -1 means straight flight. Ids are not persisted, so
     * homing is lost on reload.
     */
    private int homingTargetId = -1;
    /**
     * Ticks lived, counted up in tick() and capped at 120.
     */
    private int life = 0;

    /**
     * The bare constructor leaves the bolt as MAGIC_ARROW with damage 4, tier 0 and no target;
     * shoot() fills these in.
     */
    public SpellProjectile(EntityType<? extends SpellProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Spawn a spell bolt from the caster, flying {@code direction} at {@code speed}. Leave
     * {@code homingTarget} null for straight flight, or pass one to steer toward it.
     */
    public static SpellProjectile shoot(LivingEntity caster, Kind kind, float damage,
                                        Vec3 direction, float speed, @Nullable LivingEntity homingTarget) {
        SpellProjectile p = new SpellProjectile(ModEntities.SPELL_PROJECTILE.get(), caster.level());
        p.setOwner(caster);
        p.setKind(kind);
        p.damage = damage;
        // Read at spawn rather than on impact because the impact happens ticks later, outside the
        // cast. Keeping the value makes the payload scale as it would have at cast time.
        p.tier = SpellHelper.castingTier();
        Vec3 eye = caster.getEyePosition();
        // Starts 0.2 blocks below eye height, along the caster's position.
        p.setPos(eye.x, eye.y - 0.2, eye.z);
        // Normalising makes speed the exact blocks-per-tick distance. For example, direction (0,
        // 0, 2) at speed 1.5 gives motion (0, 0, 1.5).
        p.setDeltaMovement(direction.normalize().scale(speed));
        if (homingTarget != null) {
            // Only the id is kept; home() looks the entity up again each tick.
            p.homingTargetId = homingTarget.getId();
        }
        caster.level().addFreshEntity(p);
        return p;
    }

    public Kind getKind() {
        int i = entityData.get(DATA_KIND);
        Kind[] v = Kind.values();
        // Clamping keeps a bad synced or saved ordinal from throwing. For example, 15 becomes
        // TALISMAN, the last kind, and -2 becomes MAGIC_ARROW.
        return v[Mth.clamp(i, 0, v.length - 1)];
    }

    public void setKind(Kind kind) {
        this.entityData.set(DATA_KIND, kind.ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_KIND, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Short, deterministic lifetime — a bolt that misses everything just fizzles.
        if (++life > 120) {
            this.discard();
            return;
        }

        if (this.level().isClientSide) {
            // Purely-visual trail; no gameplay runs client-side.
            trail();
        } else {
            // Steering runs before the hit test, so the ray checks the motion that this tick will
            // actually apply.
            home();
            // Traces from the current position along this tick's motion. Entities are filtered
            // through canHitEntity, so allies the bolt is meant to pass through never register.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
                // Both hit handlers discard the bolt, so this stops a spent bolt from being moved
                // and rotated afterwards.
                if (this.isRemoved()) {
                    return;
                }
            }
        }

        // Drift along current motion and turn to face the direction of travel (on both sides).
        Vec3 m = this.getDeltaMovement();
        // Position is advanced by the raw motion with no gravity or drag, so speed and heading
        // change only through home().
        this.setPos(this.getX() + m.x, this.getY() + m.y, this.getZ() + m.z);
        double h = m.horizontalDistance();
        this.setYRot((float) (Mth.atan2(m.x, m.z) * (180F / (float) Math.PI)));
        // Yaw comes from atan2(x, z) and pitch from the vertical rise over the horizontal run. For
        // example, motion (0, 1, 1) gives a horizontal run of 1 and a pitch of 45 degrees.
        this.setXRot((float) (Mth.atan2(m.y, h) * (180F / (float) Math.PI)));
    }

    /** Gently steer toward the locked target, keeping the current speed. */
    private void home() {
        if (this.homingTargetId < 0) {
            return;
        }
        // A target that is unloaded or in another level resolves to null here and is dropped
        // below.
        Entity target = this.level().getEntity(this.homingTargetId);
        if (target instanceof LivingEntity living && living.isAlive()) {
            Vec3 wanted = living.getBoundingBox().getCenter().subtract(this.position());
            Vec3 motion = this.getDeltaMovement();
            double speed = motion.length();
            // Blends a quarter of the way from the current heading toward the target, then
            // restores the old speed. For example, heading (1, 0, 0) and target direction (0, 0,
            // 1) give (0.75, 0, 0.25), a turn of about 18.4 degrees per tick. A target directly
            // behind gives no turn, because the blend stays on the current axis.
            Vec3 newMotion = motion.normalize().lerp(wanted.normalize(), 0.25).normalize().scale(speed);
            this.setDeltaMovement(newMotion);
        } else {
            // Clearing is permanent; the bolt does not re-acquire the target even if it becomes
            // valid again.
            this.homingTargetId = -1; // target died/left — fly straight
        }
    }

    private void trail() {
        Vec3 p = this.position();
        // Half the reversed motion, used to push trail particles back along the path so they
        // streak behind the bolt.
        Vec3 back = this.getDeltaMovement().scale(-0.5);
        switch (getKind()) {
            case FIREBALL -> {
                for (int i = 0; i < 2; i++) {
                    this.level().addParticle(ModParticles.EMBER.get(),
                            p.x + this.random.nextGaussian() * 0.12, p.y + this.random.nextGaussian() * 0.12,
                            p.z + this.random.nextGaussian() * 0.12, back.x * 0.1, 0.02, back.z * 0.1);
                }
                this.level().addParticle(ParticleTypes.FLAME, p.x, p.y, p.z, 0, 0, 0);
                // A one-in-two roll, so the extra smoke appears on roughly half the ticks; the
                // nextInt(3) rolls below give about one tick in three.
                if (this.random.nextInt(2) == 0) {
                    this.level().addParticle(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case NEGATIVE -> {
                this.level().addParticle(ModParticles.NECROTIC_WISP.get(),
                        p.x, p.y, p.z, 0, 0.01, 0);
                if (this.random.nextInt(3) == 0) {
                    this.level().addParticle(ParticleTypes.SOUL, p.x, p.y, p.z, 0, 0.01, 0);
                }
            }
            case HOLY -> {
                this.level().addParticle(ModParticles.HOLY_SPARK.get(),
                        p.x, p.y, p.z, 0, 0, 0);
                if (this.random.nextInt(3) == 0) {
                    this.level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case SWAMP -> {
                this.level().addParticle(ModParticles.SWAMP_BUBBLE.get(),
                        p.x, p.y, p.z, 0, 0.01, 0);
                if (this.random.nextInt(2) == 0) {
                    this.level().addParticle(ParticleTypes.ITEM_SLIME, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case FROST -> {
                this.level().addParticle(ParticleTypes.SNOWFLAKE, p.x, p.y, p.z, back.x * 0.05, 0, back.z * 0.05);
                if (this.random.nextInt(3) == 0) {
                    this.level().addParticle(ParticleTypes.ITEM_SNOWBALL, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case WEB -> {
                this.level().addParticle(ParticleTypes.WHITE_ASH, p.x, p.y, p.z, back.x * 0.05, 0, back.z * 0.05);
                if (this.random.nextInt(2) == 0) {
                    this.level().addParticle(WEB_BITS, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            case BUG_BULLET -> {
                this.level().addParticle(BUG_DUST, p.x, p.y, p.z, 0, 0, 0);
            }
            case LIGHTNING_BIRD -> {
                this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, back.x * 0.08, back.y * 0.08, back.z * 0.08);
                this.level().addParticle(BIRD_GLOW, p.x + this.random.nextGaussian() * 0.1,
                        p.y + this.random.nextGaussian() * 0.1, p.z + this.random.nextGaussian() * 0.1, 0, 0, 0);
            }
            case TALISMAN -> {
                this.level().addParticle(TALISMAN_BITS, p.x, p.y, p.z, 0, 0, 0);
                if (this.random.nextInt(2) == 0) {
                    this.level().addParticle(ParticleTypes.SMALL_FLAME, p.x, p.y, p.z, 0, 0, 0);
                }
            }
            // Covers MAGIC_ARROW, the only kind without its own case here.
            default -> {
                this.level().addParticle(ModParticles.ARCANE_SPARK.get(),
                        p.x, p.y, p.z, back.x * 0.1, back.y * 0.1, back.z * 0.1);
                if (this.random.nextInt(3) == 0) {
                    this.level().addParticle(ParticleTypes.ENCHANT, p.x, p.y, p.z, 0, 0, 0);
                }
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // The base Projectile filter runs first, and anything it rejects stays rejected.
        if (!super.canHitEntity(target)) {
            return false;
        }
        Entity owner = this.getOwner();
        // An ownerless bolt hits anything the base filter allows. A player-owned bolt skips only
        // shielded allies, and a Mob-owned bolt also skips anything allied to the Mob.
        if (owner == null) {
            return true;
        }
        // Targets shielded as the owner's allies are passed through.
        if (AllyUtil.shielded(target, owner)) {
            return false;
        }
        // A minion's projectile spares its own side.
        return !(owner instanceof Mob) || !owner.isAlliedTo(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // If the owner cannot be resolved to a living entity, or the struck entity is not living,
        // the bolt vanishes with no payload and no impact flare.
        if (!(this.getOwner() instanceof LivingEntity caster) || !(result.getEntity() instanceof LivingEntity target)) {
            this.discard();
            return;
        }
        Kind kind = getKind();
        // The tier bracket makes SpellHelper scale with the tier from spawn time. The finally
        // block guarantees endTier runs even if the payload throws.
        SpellHelper.beginTier(this.tier);
        try {
            this.hit(kind, caster, target);
        } finally {
            SpellHelper.endTier();
        }
        impact();
        this.discard();
    }

    /** Deliver this kind's payload to a struck target, through the caster's scaled damage path. */
    private void hit(Kind kind, LivingEntity caster, LivingEntity target) {
        switch (kind) {
            // The struck entity gets no single-target damage; it is affected only if the area
            // burst includes it.
            case FIREBALL -> explode(caster);
            case NEGATIVE -> {
                SpellHelper.magicDamage(caster, this, target, damage, false);
                // Wither for 80 ticks at amplifier 0 is applied regardless of the damage call's
                // result. FROST and LIGHTNING_BIRD, by contrast, gate their slow on that result.
                target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0), caster);
            }
            case HOLY -> SpellHelper.magicDamage(caster, this, target, damage, true);
            case SWAMP -> {
                SpellHelper.magicDamage(caster, this, target, damage, false);
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), caster);
            }
            case FROST -> {
                // The slow applies only when the damage call reports success and the target
                // survived. Amplifier 1 means Slowness II, here for 60 ticks.
                if (ElementalDamage.deal(caster, target, damage, Element.FROST) && target.isAlive()) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), caster);
                }
            }
            case WEB -> {
                SpellHelper.physicalDamage(caster, target, damage);
                if (target.isAlive()) {
                    // Amplifier 4 means Slowness V, which nearly roots the target for WEB_SNARE
                    // ticks.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, WEB_SNARE, 4), caster);
                    if (this.level() instanceof ServerLevel sl) {
                        // The cobweb is placed at the target's own block position and lasts
                        // WEB_BLOCK ticks.
                        ArachnoidTraits.web(sl, target.blockPosition(), WEB_BLOCK);
                    }
                }
            }
            case BUG_BULLET -> {
                SpellHelper.physicalDamage(caster, target, damage);
                // Push 0.15 along the flight's horizontal direction, plus a fixed 0.05 lift. The
                // motion has not yet been applied this tick, so the direction is the heading that
                // produced the hit.
                target.push(this.getDeltaMovement().normalize().x * 0.15, 0.05,
                        this.getDeltaMovement().normalize().z * 0.15);
            }
            case LIGHTNING_BIRD -> {
                if (SpellHelper.magicDamage(caster, this, target, damage, false) && target.isAlive()) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 1), caster);
                }
            }
            case TALISMAN -> explode(caster);
            // MAGIC_ARROW is plain magic damage with no added effect.
            default -> SpellHelper.magicDamage(caster, this, target, damage, false); // MAGIC_ARROW
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // The base handling runs before the kind-specific effects.
        super.onHitBlock(result);
        // A fireball or talisman that hits terrain still bursts around the spot.
        if ((getKind() == Kind.FIREBALL || getKind() == Kind.TALISMAN)
                && this.getOwner() instanceof LivingEntity caster) {
            // Uses the same tier bracket as an entity hit, so a terrain burst scales like a direct
            // hit.
            SpellHelper.beginTier(this.tier);
            try {
                explode(caster);
            } finally {
                SpellHelper.endTier();
            }
        }
        // A web bolt that hits terrain strings a small cobweb at the impact face.
        if (getKind() == Kind.WEB && this.level() instanceof ServerLevel sl) {
            // Offsets onto the block adjacent to the struck face. For example, hitting the top of
            // a block at y 64 places the web at y 65.
            ArachnoidTraits.web(sl, result.getBlockPos().relative(result.getDirection()), WEB_BLOCK);
        }
        // Every block hit ends the bolt, whatever its kind; kinds without terrain effects just
        // flare and vanish.
        impact();
        this.discard();
    }

    /** Area burst around the impact point — the fireball's signature payload. */
    private void explode(LivingEntity caster) {
        // Damage and particle broadcasts need the server level; on the client this does nothing.
        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }
        // Gathers enemies within 3.5 blocks of the bolt, not of the caster. Each takes the full
        // damage with no falloff and is set burning for 4 seconds.
        for (LivingEntity e : SpellHelper.enemiesAround(caster, this.position(), 3.5)) {
            SpellHelper.magicDamage(caster, this, e, damage, false);
            e.igniteForSeconds(4.0F);
        }
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
        // Sends 40 flame particles spread 1.2 blocks on each axis, with speed 0.05.
        sl.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 40, 1.2, 1.2, 1.2, 0.05);
        // A null player means every nearby client hears the blast, including the caster.
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.DRAGON_FIREBALL_EXPLODE,
                SoundSource.PLAYERS, 1.2F, 1.0F);
    }

    /** The element-specific flare on entity or block impact. */
    private void impact() {
        // Particles and sounds are sent from the server so every watching client sees the flare.
        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }
        switch (getKind()) {
            // The arguments after the position are count, the x, y and z spread, and speed.
            case MAGIC_ARROW -> sl.sendParticles(ModParticles.ARCANE_SPARK.get(),
                    this.getX(), this.getY(), this.getZ(), 12, 0.25, 0.25, 0.25, 0.08);
            case NEGATIVE -> sl.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY(), this.getZ(),
                    10, 0.3, 0.3, 0.3, 0.02);
            case HOLY -> sl.sendParticles(ModParticles.HOLY_SPARK.get(),
                    this.getX(), this.getY(), this.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            case SWAMP -> sl.sendParticles(ModParticles.SWAMP_BUBBLE.get(),
                    this.getX(), this.getY(), this.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
            case FROST -> {
                sl.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
                // Uses ice block-break fragments, which come through the BlockParticleOption
                // carrying the ice block state.
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.ICE.defaultBlockState()), this.getX(), this.getY(), this.getZ(),
                        10, 0.2, 0.2, 0.2, 0.1);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GLASS_BREAK,
                        SoundSource.HOSTILE, 0.5F, 1.8F);
            }
            case WEB -> {
                sl.sendParticles(WEB_BITS, this.getX(), this.getY(), this.getZ(), 14, 0.3, 0.3, 0.3, 0.05);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SPIDER_STEP,
                        SoundSource.HOSTILE, 0.8F, 0.6F);
            }
            case BUG_BULLET -> {
                sl.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(), this.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
                sl.sendParticles(BUG_DUST, this.getX(), this.getY(), this.getZ(), 8, 0.2, 0.2, 0.2, 0.0);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.SILVERFISH_HURT,
                        SoundSource.HOSTILE, 0.6F, 1.4F);
            }
            case LIGHTNING_BIRD -> {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(), 20, 0.4, 0.4, 0.4, 0.2);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                        SoundSource.HOSTILE, 0.5F, 1.8F);
            }
            // FIREBALL and TALISMAN fall through here with nothing added.
            default -> {} // FIREBALL and TALISMAN burst through explode()'s own blast particles
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only damage and kind are added to save data. Tier, life and homingTargetId start fresh
        // on reload, so a reloaded bolt gets tier 0, a full 120-tick lifetime and straight flight.
        tag.putFloat("damage", this.damage);
        tag.putInt("kind", getKind().ordinal());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.damage = tag.getFloat("damage");
        // The raw int is written back unchecked; getKind() clamps it when read.
        this.entityData.set(DATA_KIND, tag.getInt("kind"));
    }
}
