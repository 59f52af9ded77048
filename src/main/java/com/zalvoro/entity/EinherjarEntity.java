/*
 * A summoned spectral warrior that the server places next to its caster. It copies a share of the
 * caster's stats and both held items, and it replaces any earlier warrior from the same caster.
 * Ownership lives in synced entity data: the owner UUID, the owner type string, the owner entity
 * id and the lesser flag. The goals, the periodic AI step and the ally checks all read this data.
 * isAlliedTo decides both canAttack and hurt, so the owner and the owner's allies are never
 * targeted and cannot damage it unless the damage bypasses invulnerability. Saving and loading
 * restore the owner UUID, the lesser flag and the owner type.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.MobClasses;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.tomb.GreatTomb;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * EINHERJAR — a spectral warrior that copies its summoner's stats and held items.
 *
 * <p>Lesser Einherjar carry 60 % of their summoner's stats; Greater Einherjar
 * (summoner's class has greaterValkyrie) carry 100 %. On summon, the caster's
 * existing Einherjar nearby dissipate first.
 *
 * <p>Combat AI: follows and defends its summoner, takes over a boss summoner's target,
 * and never harms the summoner's allies.
 */
public class EinherjarEntity extends PathfinderMob implements IOwnedMinion {

    /** Stat inheritance for a Lesser Einherjar. The Greater copy is 1.0. */
    public static final float LESSER_SHARE = 0.6f;
    public static final int DURATION = 1200;

    /** Whether this is a Lesser Einherjar (reduced stat share). */
    private static final EntityDataAccessor<Boolean> DATA_LESSER =
        SynchedEntityData.defineId(EinherjarEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The synced owner UUID, where an empty Optional means ownerless; getOwnerUUID turns empty
     * into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
        SynchedEntityData.defineId(EinherjarEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /** "player" or the summoner's entity type id. */
    private static final EntityDataAccessor<String> DATA_OWNER_TYPE =
        SynchedEntityData.defineId(EinherjarEntity.class, EntityDataSerializers.STRING);
    /**
     * The summoner's runtime entity id, set only by summon; it is not saved, so after a reload it
     * holds the default of -1.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER_ID =
        SynchedEntityData.defineId(EinherjarEntity.class, EntityDataSerializers.INT);

    public EinherjarEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Killing an Einherjar gives no experience.
        this.xpReward = 0;
    }

    /**
     * These are defaults; summon overwrites max health and base attack damage through copyStats,
     * but speed, follow range and knockback stay as set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.33)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.ATTACK_KNOCKBACK, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: not lesser, no owner, empty owner type, and an owner id of -1 meaning none.
        builder.define(DATA_LESSER, false);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_OWNER_TYPE, "");
        builder.define(DATA_OWNER_ID, -1);
    }

    public String ownerType() { return this.entityData.get(DATA_OWNER_TYPE); }

    public int ownerEntityId() { return this.entityData.get(DATA_OWNER_ID); }

    public boolean lesser() { return this.entityData.get(DATA_LESSER); }

    /**
     * Dissipates the caster's existing Einherjar within 128 blocks, then summons one
     * warrior copying {@code caster}'s stats (0.6 Lesser / 1.0 Greater) that expires
     * {@code duration} ticks later. Returns whether a warrior was actually summoned.
     */
    public static boolean summon(LivingEntity caster, int duration) {
        // Client-side calls return false without dissipating or summoning anything.
        if (!(caster.level() instanceof ServerLevel level)) return false;

        // Replace the caster's previous Einherjar.
        for (EinherjarEntity old : level.getEntitiesOfClass(EinherjarEntity.class,
                caster.getBoundingBox().inflate(128),
                e -> caster.getUUID().equals(e.getOwnerUUID()))) {
            // Only warriors inside the caster's box grown by 128 blocks on every side are found;
            // older ones further away stay.
            old.dissipate();
        }

        EinherjarEntity clone = ModEntities.EINHERJAR.get().create(level);
        // If creation fails, the old warriors have already been removed and false is returned.
        if (clone == null) return false;

        RpgClass cls = caster instanceof Player p
            ? p.getData(ModAttachments.PLAYER_DATA).passiveClass()
            : MobClasses.of(caster);
        // A caster with no class counts as Lesser, so share is 0.6 unless the class reports
        // greaterValkyrie, which gives 1.0.
        boolean lesser = cls == null || !cls.greaterValkyrie();
        float share = lesser ? LESSER_SHARE : 1.0f;

        // cos(yaw+90°) = −sin(yaw) and sin(yaw+90°) = cos(yaw), which is the horizontal facing
        // vector under Minecraft's yaw convention, so the spot is 1.8 blocks ahead; yaw 0 gives an
        // offset of (0, +1.8) in x/z.
        double a = Math.toRadians(caster.getYRot() + 90);
        Vec3 at = new Vec3(caster.getX() + Math.cos(a) * 1.8, caster.getY(), caster.getZ() + Math.sin(a) * 1.8);
        clone.moveTo(at.x, at.y, at.z, caster.getYRot(), 0);
        // Fall back to the caster's position if the side spot is blocked.
        if (!level.noCollision(clone, clone.getBoundingBox())) {
            // Here the clone stands inside the caster, but the particles and sounds below still
            // use the first spot, at.
            clone.moveTo(caster.getX(), caster.getY(), caster.getZ(), caster.getYRot(), 0);
        }
        clone.setOwnerUUID(caster.getUUID());
        clone.entityData.set(DATA_LESSER, lesser);
        clone.entityData.set(DATA_OWNER_TYPE, caster instanceof Player ? "player"
            : BuiltInRegistries.ENTITY_TYPE.getKey(caster.getType()).toString());
        clone.entityData.set(DATA_OWNER_ID, caster.getId());
        // Stores the owner and an expiry game time in persistent data. For example, game time 1000
        // with duration 1200 stores 2200.
        clone.getPersistentData().putUUID("ogr_beast_owner", caster.getUUID());
        clone.getPersistentData().putLong("ogr_beast_until", level.getGameTime() + duration);
        // Together with removeWhenFarAway returning false, this keeps the warrior loaded instead
        // of despawning.
        clone.setPersistenceRequired();
        // Copy the caster's held items; they never drop.
        clone.setItemSlot(EquipmentSlot.MAINHAND, caster.getMainHandItem().copy());
        clone.setItemSlot(EquipmentSlot.OFFHAND, caster.getOffhandItem().copy());
        clone.setDropChance(EquipmentSlot.MAINHAND, 0f);
        clone.setDropChance(EquipmentSlot.OFFHAND, 0f);

        // This must run after the items are set, because copyStats reads the clone's main-hand
        // modifiers.
        clone.copyStats(caster, share);
        // TOMB — a tomb boss's spectre joins its congregation.
        if (caster instanceof Mob boss && GreatTomb.member(boss)) {
            GreatTomb.enlist(clone);
        }
        // A boss's current target is taken over at once, before the clone enters the world.
        if (caster instanceof Mob boss && boss.getTarget() != null) clone.setTarget(boss.getTarget());
        // The entity is added only after all of its data, items and stats are set.
        level.addFreshEntity(clone);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1, at.z, 40, 0.4, 0.9, 0.4, 0.06);
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y + 1, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 1.6f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.2f, 0.8f);
        return true;
    }

    /** Set stats at {@code share} of the caster's and refill health. */
    private void copyStats(LivingEntity src, float share) {
        set(Attributes.MAX_HEALTH, Math.max(1, src.getMaxHealth() * share));
        set(Attributes.ARMOR, src.getArmorValue() * share);
        set(Attributes.ARMOR_TOUGHNESS, src.getAttributeValue(Attributes.ARMOR_TOUGHNESS) * share);
        set(Attributes.KNOCKBACK_RESISTANCE, src.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        // Max health is floored at 1, and knockback resistance is copied in full, not scaled.
        AttributeInstance atk = getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null && src.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // `src`'s attack value already includes its weapon. The clone's held weapon
            // adds its flat bonus on top of the base, so subtract it here to keep the
            // final total ≈ src.getAttributeValue() * share.
            final double[] weapon = {0.0};
            // Only flat ADD_VALUE attack modifiers are summed; multiplicative weapon modifiers
            // still apply on top.
            getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
                if (attr.equals(Attributes.ATTACK_DAMAGE)
                        && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                    weapon[0] += mod.amount();
                }
            });
            // Example: a source attack of 20 with share 0.6 gives 12; with a +6 weapon the base
            // becomes 6, so the total is 12. The floor of 1 can push the total above the target
            // when the weapon bonus exceeds the share.
            atk.setBaseValue(Math.max(1.0, src.getAttributeValue(Attributes.ATTACK_DAMAGE) * share - weapon[0]));
        }
        // Health is refilled after max health changes so the warrior starts at full health.
        setHealth(getMaxHealth());
    }

    private void set(Holder<Attribute> attr, double value) {
        AttributeInstance inst = getAttribute(attr);
        // An attribute this mob does not have is skipped silently.
        if (inst != null) inst.setBaseValue(value);
    }

    /** Dispels with a spectral burst. */
    public void dissipate() {
        // The particles only show on the server. discard removes the entity without a death, so
        // there is no death sound or loot.
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1, getZ(), 30, 0.4, 0.9, 0.4, 0.05);
        }
        this.discard();
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority, so floating and melee come before following the
        // owner and idling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        // Following applies only while an owner UUID is set.
        goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.15, 8f, 3f, 24f, () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Ownerless Einherjar treat players as hostile, except those in creative or spectator
        // mode.
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
            p -> getOwnerUUID() == null && p instanceof Player pl && !pl.isCreative() && !pl.isSpectator()));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Re-aggro on whatever target the summoner currently has.
        if (tickCount % 10 == 0 && level() instanceof ServerLevel level && getOwnerUUID() != null) {
            Entity owner = level.getEntity(getOwnerUUID());
            // Only a living Mob owner passes on its target; a player owner matches neither branch.
            if (owner instanceof Mob boss && boss.isAlive()) {
                LivingEntity t = boss.getTarget();
                // The target switches only when the owner's target is alive and different from the
                // current one.
                if (t != null && t.isAlive() && t != getTarget()) setTarget(t);
            } else if (owner == null && getOwnerPlayer() == null && level.getEntity(getOwnerUUID()) == null && tickCount > 40) {
                // Owner gone (and not a player resolvable here) — dissipate.
                dissipate();
            }
        }
    }

    /** Resolves the summoner (server-side), player or boss. */
    @Nullable
    private LivingEntity owner() {
        // Returns null on the client, so client-side isAlliedTo skips the owner checks.
        if (getOwnerUUID() == null || !(level() instanceof ServerLevel level)) return null;
        return level.getEntity(getOwnerUUID()) instanceof LivingEntity l ? l : null;
    }

    /** Never despawns by distance. */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /** Client-side spectral particles. */
    @Override
    public void tick() {
        super.tick();
        // On the client, particles appear on about one tick in four, at a random height within the
        // bounding box.
        if (level().isClientSide && random.nextInt(4) == 0) {
            level().addParticle(ParticleTypes.END_ROD, getRandomX(0.5), getY() + random.nextDouble() * getBbHeight(),
                getRandomZ(0.5), 0, 0.01, 0);
        }
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        LivingEntity owner = owner();
        // The owner and anything allied to the owner count as allies.
        if (owner != null && (other == owner || owner.isAlliedTo(other))) return true;
        // Warriors that share an owner UUID are allied with each other.
        if (other instanceof EinherjarEntity e && getOwnerUUID() != null && getOwnerUUID().equals(e.getOwnerUUID())) return true;
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    /** Never attacks the summoner's allies. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Since canAttack depends on isAlliedTo, the owner and the owner's allies are never valid
        // targets.
        if (isAlliedTo(target)) return false;
        return super.canAttack(target);
    }

    /**
     * Ignores damage from allies unless the damage bypasses invulnerability; allied
     * hits are cancelled before super sees them (no AI revenge flip).
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Returning false before super means allied hits never reach the revenge targeting in
        // HurtByTargetGoal.
        if (source.getEntity() != null && isAlliedTo(source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected boolean shouldDropLoot() { return false; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.AMETHYST_BLOCK_HIT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.AMETHYST_CLUSTER_BREAK; }

    @Override @Nullable
    public UUID getOwnerUUID() { return entityData.get(DATA_OWNER).orElse(null); }
    @Override public void setOwnerUUID(@Nullable UUID uuid) { entityData.set(DATA_OWNER, Optional.ofNullable(uuid)); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when one exists, and reading an absent tag restores it as
        // null.
        if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID());
        tag.putBoolean("Lesser", lesser());
        tag.putString("OwnerType", ownerType());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        // The owner entity id is not read back, so it stays at its default of -1 after loading.
        entityData.set(DATA_LESSER, tag.getBoolean("Lesser"));
        entityData.set(DATA_OWNER_TYPE, tag.getString("OwnerType"));
    }
}
