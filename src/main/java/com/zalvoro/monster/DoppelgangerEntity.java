/*
 * Implements a mob that, while it has no target, copies the nearest host-tagged mob near it. To
 * copy, it snapshots the host's saved data and strips identity and state keys. It then adds the
 * host's stats scaled to 80 %, plus its level, rarity, class and race under ogr_ keys, and puts
 * that compound into synced entity data. Applying a look raises selected attributes through
 * transient modifiers and keeps the health fraction; unmasking removes them. A copy of the latest
 * look is kept separately so it can be restored when no host is near, and both looks are saved and
 * loaded. While the METAMORPHOSIS_SEAL effect is active it takes no new shape, and reveal drops
 * the current one and adds that seal.
 */
package com.zalvoro.monster;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.DoppelgangerForms;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class DoppelgangerEntity extends PathfinderMob implements ClassedMob {
    public static final int LEVEL = 70;
    /**
     * Only the AI step checks this tag when choosing a host; disguiseAs itself only refuses other
     * doppelgangers and sealed states.
     */
    public static final TagKey<EntityType<?>> HOSTS =
            TagKey.create(Registries.ENTITY_TYPE, ZalvoRo.id("doppelganger_hosts"));
    public static final double SOLIDARITY_RADIUS = 24.0;
    /**
     * Inflates the box of the doppelganger's own block, so the search box is 1 + 2 * 16 = 33
     * blocks wide and its corners reach farther than 16 blocks.
     */
    public static final double HOST_RADIUS = 16.0;

    /**
     * Holds the whole look, synced to clients; an empty tag means not disguised, because disguised
     * only tests for the id key.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_DISGUISE =
            SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.COMPOUND_TAG);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.INT);

    private static final String MODIFIER_PREFIX = "doppel_mob/";
    /**
     * Keys removed from the host's saved data, so the look drops identity, position, inventory,
     * effects, attributes, health and similar state; every key not listed is kept.
     */
    private static final List<String> STRIPPED = List.of("UUID", "Pos", "Motion", "Rotation", "Brain", "Gossips",
            "Offers", "Attributes", "active_effects", "Inventory", "Leash", "Passengers", "CustomName",
            "CustomNameVisible", "neoforge:attachments", "NeoForgeData", "Tags", "PersistenceRequired", "Health",
            "HurtTime", "DeathTime", "Fire", "Air");

    /**
     * Kept after unmasking so the AI step can restore the same shape when no host is nearby.
     */
    private CompoundTag lastDisguise = new CompoundTag();
    /**
     * Stays empty until finalizeSpawn or loading sets it; rpgClass falls back to WARRIOR while
     * byId finds nothing for it.
     */
    private String ownClass = "";
    @Nullable public LivingEntity clientDummy;
    @Nullable public CompoundTag clientDummyTag;

    public DoppelgangerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 50;
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_DISGUISE, new CompoundTag());
        builder.define(DATA_SKIN, 0);
    }

    /** Skin rolled at spawn and stored, so it stays the same across reloads. */
    public int skinIndex() { return entityData.get(DATA_SKIN); }

    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.MobSpawnType spawnType,
            @Nullable net.minecraft.world.entity.SpawnGroupData spawnData) {
        // DoppelgangerSpawns calls this before disguiseAs, so skin and own class exist before the
        // first look is applied.
        entityData.set(DATA_SKIN, level.getRandom().nextInt(com.zalvoro.rpg.RaceSkins.DOPPELGANGER.length));
        ownClass = randomClass(level.getRandom()).id;
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    private static com.zalvoro.rpg.RpgClass randomClass(RandomSource rnd) {
        var pool = java.util.Arrays.stream(com.zalvoro.rpg.RpgClass.values())
                .filter(c -> c.allowedFor(com.zalvoro.rpg.Race.DOPPELGANGER, com.zalvoro.rpg.SubRace.GREATER_DOPPELGANGER))
                .toList();
        // Requires at least one class allowed for the greater doppelganger, since nextInt throws
        // on a bound of zero.
        return pool.get(rnd.nextInt(pool.size()));
    }

    /** Disguised: the host's class. Otherwise: its own. */
    @Override
    public com.zalvoro.rpg.RpgClass rpgClass() {
        // When byId gives null, as with no disguise or a host without a class stored as an empty
        // string, the own class is tried, then WARRIOR.
        var copied = com.zalvoro.rpg.RpgClass.byId(disguise().getString("ogr_class"));
        if (copied != null) return copied;
        var own = com.zalvoro.rpg.RpgClass.byId(ownClass);
        return own != null ? own : com.zalvoro.rpg.RpgClass.WARRIOR;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    // --- passives ---

    /** Disguised passives follow the host's race, at 80 % of the host's level. */
    @Nullable public com.zalvoro.rpg.Race passiveRace() {
        // A disguise without ogr_race falls back to DOPPELGANGER; an empty ogr_race goes to
        // Race.byId, whose result may be null, as the annotation allows.
        return disguised() && disguise().contains("ogr_race")
                ? com.zalvoro.rpg.Race.byId(disguise().getString("ogr_race"))
                : com.zalvoro.rpg.Race.DOPPELGANGER;
    }

    public int passiveLevel() {
        if (!disguised()) return com.zalvoro.rpg.Passives.level(this);
        // Example: host level 70 gives floor(56.0) = 56; host level 1 gives floor(0.8) = 0, which
        // the max raises to 1.
        return Math.max(1, (int) Math.floor(disguise().getInt("ogr_level") * 0.8f));
    }

    // --- disguise ---

    public CompoundTag disguise() { return entityData.get(DATA_DISGUISE); }
    public boolean disguised() { return disguise().contains("id"); }

    @Nullable public EntityType<?> disguiseType() {
        var d = disguise();
        // An id that names no known type yields null, so getTypeName falls back to the
        // doppelganger's own name.
        return d.contains("id") ? EntityType.byString(d.getString("id")).orElse(null) : null;
    }

    public void disguiseAs(LivingEntity host) {
        if (host instanceof DoppelgangerEntity) return; // never copies another doppelganger
        if (hasEffect(ModEffects.METAMORPHOSIS_SEAL)) return; // sealed: no new shape
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(host.getType());

        CompoundTag look = new CompoundTag();
        try {
            // The try covers any host type's save code; on failure the look starts empty, but the
            // id and ogr_ keys are still added below.
            host.saveWithoutId(look);
            for (String key : STRIPPED) look.remove(key);
            // Size is judged on the text form of the tag; an oversized look is emptied, leaving
            // only the id and the ogr_ keys.
            if (look.toString().length() > 8192) look = new CompoundTag(); // oversized looks are dropped
        } catch (RuntimeException e) {
            look = new CompoundTag();
        }
        // Added after the checks, so even an emptied look counts as a disguise.
        look.putString("id", typeId.toString());

        // the host's copied stats only, without its equipment, at 80 %.
        var attrs = new CompoundTag();
        // Only keys written into ogr_attrs here later produce modifiers, while apply walks the
        // copied(true) set, so the two sets are matched by attrKey.
        for (var a : DoppelgangerForms.copied(false)) {
            double v = DoppelgangerForms.withoutEquipment(host, a);
            // NaN skips the attribute. Example: a host with 40 health stores about 32.0000005,
            // because 0.8f widens to roughly 0.80000001.
            if (!Double.isNaN(v)) attrs.putDouble(DoppelgangerForms.attrKey(a), v * 0.8f);
        }
        look.put("ogr_attrs", attrs);
        look.putInt("ogr_level", com.zalvoro.rpg.Passives.level(host));
        // Rarity only if the host already has one assigned.
        var hostData = host.getData(ModAttachments.MOB_DATA);
        // Stores 0 when the host has no rarity yet; shownRarity then reports this stored value
        // while disguised.
        look.putInt("ogr_rarity", hostData.isAssigned() ? hostData.getRarity().ordinal() : 0);

        // the class the guise carries.
        var hostClass = com.zalvoro.rpg.Passives.cls(host);
        look.putString("ogr_class", hostClass == null ? "" : hostClass.id);
        // and the race.
        var hostRace = com.zalvoro.combat.CreatureRace.of(host);
        look.putString("ogr_race", hostRace == null ? "" : hostRace.id);

        // apply runs before changedForm so the resent level info already sees the new look.
        apply(look);
        poof();
        changedForm();
    }

    /** Disguises saved in the old player format; they are dropped. */
    private static boolean oldPlayerLook(CompoundTag look) {
        // Looks whose id starts with player| are dropped on load instead of applied.
        return look.getString("id").startsWith("player|");
    }

    /** Drops the disguise and seals against a new one for the given ticks. */
    public void reveal(int ticks) {
        // With no disguise it returns early and no seal is added.
        if (!disguised()) return;
        unmask(true);
        addEffect(new net.minecraft.world.effect.MobEffectInstance(
                com.zalvoro.registry.ModEffects.METAMORPHOSIS_SEAL, ticks, 0, false, true, true));
    }

    /** The disguise's level, if it carries one; otherwise the real one. */
    public int shownLevel(int real) {
        var d = disguise();
        // Both keys are required; without a disguise the real value passed in is returned
        // unchanged.
        return d.contains("id") && d.contains("ogr_level") ? d.getInt("ogr_level") : real;
    }

    /** The disguise's rarity, if it carries one; otherwise the real one. */
    public int shownRarity(int real) {
        var d = disguise();
        return d.contains("id") && d.contains("ogr_rarity") ? d.getInt("ogr_rarity") : real;
    }

    /** Resends the level info after a change of shape. */
    private void changedForm() { com.zalvoro.rpg.MobLevelEvents.resendInfo(this); }

    private void apply(CompoundTag look) {
        // The fraction is taken before the modifiers change max health, and max(1) avoids dividing
        // by zero. Example: 9 of 18 gives 0.5; if max health rises to 30, health becomes 15.
        float ratio = getHealth() / Math.max(1f, getMaxHealth());
        entityData.set(DATA_DISGUISE, look);
        // A separate copy, so later edits to the synced tag do not change the remembered look.
        lastDisguise = look.copy();

        var attrs = look.getCompound("ogr_attrs");
        for (var a : DoppelgangerForms.copied(true)) {
            var inst = getAttribute(a);
            if (inst == null) continue;
            String key = DoppelgangerForms.attrKey(a);
            var mid = ZalvoRo.id(MODIFIER_PREFIX + key.replace(':', '_'));
            // The old modifier is removed first so getValue below excludes the previous disguise's
            // bonus.
            inst.removeModifier(mid);
            // Stats only rise. If the look's value is at or below the current one, no modifier is
            // added and the own value stays. Example: own max health 18 and look 32 gives a +14
            // modifier.
            double delta = attrs.getDouble(key) - inst.getValue();
            if (attrs.contains(key) && delta > 0.0) {
                inst.addTransientModifier(new AttributeModifier(mid, delta, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // The floor of 1 keeps a changing shape from killing or zeroing the mob.
        setHealth(Math.max(1f, ratio * getMaxHealth()));
    }

    /** Drops the disguise and its stat modifiers; plays a sound if dispelled. */
    public void unmask(boolean dispelled) {
        if (!disguised()) return;
        float ratio = getHealth() / Math.max(1f, getMaxHealth());
        entityData.set(DATA_DISGUISE, new CompoundTag());
        for (var a : DoppelgangerForms.copied(true)) {
            var inst = getAttribute(a);
            if (inst != null) inst.removeModifier(ZalvoRo.id(MODIFIER_PREFIX
                    + DoppelgangerForms.attrKey(a).replace(':', '_')));
        }
        // Skipped once dead, since die calls this and health must stay at zero.
        if (isAlive()) setHealth(Math.max(1f, ratio * getMaxHealth()));
        poof();
        changedForm();
        if (dispelled) playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0f, 0.6f);
    }

    private void poof() {
        if (level() instanceof ServerLevel sl) {
            // The instanceof check keeps this to the server level; on a client it does nothing.
            sl.sendParticles(ParticleTypes.POOF, getX(), getY(0.5), getZ(), 20, 0.3, 0.6, 0.3, 0.02);
        }
    }

    // --- hunting ---

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Only while it has no target: every 100 ticks it takes the shape of the nearest host,
        // or falls back to its last disguise.
        if (getTarget() != null) return;
        // Runs once every 100 ticks, and a mob already in disguise keeps its look instead of
        // searching again.
        if (tickCount % 100 != 0 || disguised()) return;
        if (hasEffect(ModEffects.METAMORPHOSIS_SEAL)) return;
        // Filters out dead entities, babies, untagged types and other doppelgangers; min by
        // squared distance picks the closest.
        var host = level().getEntitiesOfClass(LivingEntity.class,
                        new net.minecraft.world.phys.AABB(blockPosition()).inflate(HOST_RADIUS),
                        e -> e.isAlive() && !e.isBaby() && e.getType().is(HOSTS)
                                && !(e instanceof DoppelgangerEntity))
                .stream().min(java.util.Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (host != null) {
            disguiseAs(host);
        } else if (lastDisguise.contains("id")) {
            apply(lastDisguise.copy());
            poof();
            changedForm();
        }
    }

    @Override
    public void die(DamageSource source) {
        // Removes the modifiers before the death handling; false means no mirror sound is played.
        unmask(false);

        super.die(source);
    }

    @Override
    protected net.minecraft.network.chat.Component getTypeName() {
        var t = disguiseType();
        // Disguised mobs are named after the copied type.
        return t != null ? t.getDescription() : super.getTypeName();
    }

    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Both looks are written as copies; the synced look decides the shape on load, and
        // LastDisguise only feeds the AI fallback.
        tag.put("Disguise", disguise().copy());
        tag.put("LastDisguise", lastDisguise.copy());
        tag.putInt("Skin", skinIndex());
        tag.putString("OwnClass", ownClass);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        lastDisguise = tag.getCompound("LastDisguise");
        // A remembered look whose id starts with player| is cleared.
        if (oldPlayerLook(lastDisguise)) lastDisguise = new CompoundTag();
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        ownClass = tag.getString("OwnClass");
        // A missing or unknown class is rerolled from the entity's own random, so loading always
        // ends with a valid own class.
        if (com.zalvoro.rpg.RpgClass.byId(ownClass) == null) ownClass = randomClass(random).id;
        var d = tag.getCompound("Disguise");
        // apply puts the modifiers back after loading and also overwrites lastDisguise with this
        // look, replacing the value read above.
        if (d.contains("id") && !oldPlayerLook(d)) apply(d);
    }

    // --- sound ---

    @Nullable @Override protected SoundEvent getAmbientSound() {
        return disguised() ? null : SoundEvents.ILLUSIONER_AMBIENT; // silent while disguised
    }
    /**
     * Hurt and death sounds play even while disguised; only the ambient sound is muted.
     */
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.ILLUSIONER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.ILLUSIONER_DEATH; }
    @Override public float getVoicePitch() { return 1.3f; }
}
