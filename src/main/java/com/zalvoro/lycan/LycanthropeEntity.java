/*
 * Defines a persistent village NPC whose behaviour comes from a synced role index: civilians
 * cannot hold a target and flee, hunters shoot while holding a bow in human form, warriors brawl,
 * and shamans run the heal and holy-cast goals. Role, skin, lineage and the wolf flag sit in
 * synced entity data so clients can read them for name, texture and form, while village centre,
 * radius and the equipped flag are server fields written to NBT. spawn fixes role and post before
 * finalizeSpawn, so the structure role is kept and the default post is skipped. Every 20 ticks
 * LycanForm decides the form, and its callback flips the wolf flag, which turns off shooting and
 * switches sounds. Folk never damage each other and rally on whoever strikes one of them.
 */
package com.zalvoro.lycan;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.goal.SupportGoals;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Lycanthrope township NPC. Civilians flee from danger, hunters shoot with a bow,
 * warriors fight in melee and shamans heal and cast holy spells. They shift into
 * wolf form through {@link LycanForm} and defend the area around their village centre.
 * Every one is a {@link HasLineage} of grey, black or russet werewolves.
 */
public class LycanthropeEntity extends PathfinderMob implements HasLineage, Noncombatant, RangedAttackMob, WolfShifter {

    /**
     * The ordinal is what DATA_ROLE and the "Role" tag store, so reordering these constants
     * changes the role of saved entities.
     */
    public enum Role { CIVILIAN, HUNTER, WARRIOR, SHAMAN }



    public static final int LEVEL = 20;
    /**
     * Skin counts are applied with floorMod to the rolled skin 0..5, e.g. skin 5 gives civilian_2
     * (5 mod 3) and hunter_1 (5 mod 2).
     */
    public static final int CIVILIAN_SKINS = 3;
    public static final int HUNTER_SKINS = 2;
    public static final int WARRIOR_SKINS = 2;
    /**
     * Compared squared against distSqr: 56 * 56 = 3136, so a monster 50 blocks from the centre
     * (2500) is defended against and one 60 blocks away (3600) is not.
     */
    public static final int DEFEND_RADIUS = 56;
    /**
     * Chance used by give for a hunter's bow, i.e. a 3% drop.
     */
    public static final float BOW_DROP = 0.03f;

    /**
     * Lineage is stored as its id string; a null lineage is written as "" by setLineage.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(LycanthropeEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(LycanthropeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(LycanthropeEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so the client side can read isWolf.
     */
    private static final EntityDataAccessor<Boolean> DATA_WOLF =
            SynchedEntityData.defineId(LycanthropeEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Stays null until setPost; nearVillage treats null as "everywhere is near".
     */
    @Nullable
    private BlockPos villageCenter;
    /**
     * Used when finalizeSpawn posts the entity at its own position and when a saved "Post" is
     * restored.
     */
    private int homeRadius = 20;
    /**
     * Saved in NBT so equip runs at most once, even if finalizeSpawn is reached again.
     */
    private boolean equipped = false;
    /**
     * Value handed to LycanForm.tick and replaced by whatever it returns.
     */
    private long formUntil;

    public LycanthropeEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps townsfolk from despawning.
        this.setPersistenceRequired();
        this.xpReward = 10;
        // Lets paths cross doors, which OpenDoorGoal then opens.
        if (this.getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 34.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, 40.0D)
                .add(ModAttributes.SPELL_POWER);
    }

    /**
     * Order matters: the role is set before finalizeMobSpawn with STRUCTURE, so finalizeSpawn
     * keeps it, and setPost runs first, so villageCenter is non-null and the default post is
     * skipped; a null lineage is rolled at random there.
     */
    public static LycanthropeEntity spawn(ServerLevelAccessor level, BlockPos pos, BlockPos center,
                                          Role role, int radius, @Nullable SubRace lineage) {
        LycanthropeEntity e = new LycanthropeEntity(ModEntities.LYCANTHROPE.get(), level.getLevel());
        // Adds 0.5 to centre the entity in the block; the yaw is random in [0, 360).
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        e.entityData.set(DATA_ROLE, role.ordinal());
        e.setPost(center, pos, radius);
        if (lineage != null) e.setLineage(lineage);
        EventHooks.finalizeMobSpawn(e, level, level.getCurrentDifficultyAt(pos),
                MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_WOLF, false);
    }

    public Role getRole() {
        // floorMod keeps an out-of-range stored index valid: 6 maps to WARRIOR (index 2) and -1 to
        // SHAMAN (index 3).
        return Role.values()[Math.floorMod(entityData.get(DATA_ROLE), Role.values().length)];
    }

    @Override
    public boolean isWolf() { return entityData.get(DATA_WOLF); }

    @Override
    public boolean noncombatant() { return getRole() == Role.CIVILIAN; }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Civilians can never hold a target; every targeting path in this file, including the
        // rally loops, goes through here.
        super.setTarget(noncombatant() ? null : target);
    }

    /**
     * Builds the texture name from role and skin; shamans have a single skin, and CIVILIAN falls
     * into the default branch.
     */
    public String getSkinName() {
        int s = entityData.get(DATA_SKIN);
        return switch (getRole()) {
            case HUNTER -> "hunter_" + Math.floorMod(s, HUNTER_SKINS);
            case WARRIOR -> "warrior_" + Math.floorMod(s, WARRIOR_SKINS);
            case SHAMAN -> "shaman";
            default -> "civilian_" + Math.floorMod(s, CIVILIAN_SKINS);
        };
    }

    public static String folder(@Nullable SubRace lineage) {
        // A null lineage and a grey one both give "grey/".
        return lineage == SubRace.BLACK_WEREWOLF ? "black/"
                : lineage == SubRace.RUSSET_WEREWOLF ? "russet/" : "grey/";
    }

    public static SubRace randomLineage(RandomSource rnd) {
        SubRace[] l = {SubRace.GREY_WEREWOLF, SubRace.BLACK_WEREWOLF, SubRace.RUSSET_WEREWOLF};
        return l[rnd.nextInt(l.length)];
    }

    @Override
    protected Component getTypeName() {
        // For example, a black hunter gets the key "entity.zalvoro.lycanthrope.black.hunter"; the
        // slash from folder is stripped.
        return Component.translatable("entity.zalvoro.lycanthrope."
                + folder(getLineage()).replace("/", "") + "." + getRole().name().toLowerCase());
    }

    /**
     * The post is the wandering restriction centre, while the village centre is the defend point;
     * they can differ.
     */
    public void setPost(BlockPos center, BlockPos post, int radius) {
        this.villageCenter = center.immutable();
        this.homeRadius = radius;
        this.restrictTo(post, radius);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        RandomSource rnd = level.getRandom();
        // Skin is rolled in 0..5 and reduced per role by getSkinName.
        entityData.set(DATA_SKIN, rnd.nextInt(6));
        // Non-structure spawns roll a role: 35% civilian, 30% hunter, 25% warrior, 10% shaman;
        // e.g. r = 0.7 fails the first two tests, passes r < 0.90 and becomes WARRIOR.
        if (spawnType != MobSpawnType.STRUCTURE) {
            float r = rnd.nextFloat();
            entityData.set(DATA_ROLE,
                    (r < 0.35f ? Role.CIVILIAN : r < 0.65f ? Role.HUNTER
                            : r < 0.90f ? Role.WARRIOR : Role.SHAMAN).ordinal());
        }
        if (getLineage() == null) setLineage(randomLineage(rnd));
        if (!equipped) equip(rnd);
        // Without a post, the entity guards its own spawn block with the current homeRadius.
        if (villageCenter == null) setPost(blockPosition(), blockPosition(), homeRadius);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    private void equip(RandomSource rnd) {
        // Set before the switch so equipment is handed out once per entity.
        equipped = true;
        switch (getRole()) {
            case HUNTER -> give(EquipmentSlot.MAINHAND, Items.BOW, BOW_DROP);
            // Warriors fight bare-handed with their ATTACK_DAMAGE attribute.
            case WARRIOR -> { /* no starting weapon */ }
            case SHAMAN -> {
                give(EquipmentSlot.MAINHAND, ModItems.TOTEM_STAFF.get(), 0.0f);
                SupportGoals.casterStats(this, 32, 2.5, 2);
            }
            // Civilians: rnd.nextInt(4) gives a bone for 0, mutton for 1 and empty hands for 2 or
            // 3, i.e. 25/25/50%.
            default -> {
                int r = rnd.nextInt(4);
                if (r == 0) give(EquipmentSlot.MAINHAND, Items.BONE, 0.0f);
                else if (r == 1) give(EquipmentSlot.MAINHAND, Items.COOKED_MUTTON, 0.0f);
                SupportGoals.casterStats(this, 28, 2.0, 1);
            }
        }
    }

    private void give(EquipmentSlot slot, Item item, float dropChance) {
        this.setItemSlot(slot, new ItemStack(item));
        // Drop chance 0 means the item never drops.
        this.setDropChance(slot, dropChance);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Anonymous subclasses gate vanilla goals by role; only civilians panic or avoid monsters.
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.35D) {
            @Override public boolean canUse() {
                return getRole() == Role.CIVILIAN && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, new AvoidEntityGoal<Monster>(this, Monster.class, 10.0F, 0.8D, 1.25D) {
            @Override public boolean canUse() {
                return getRole() == Role.CIVILIAN && super.canUse();
            }
        });
        // true makes the goal close the door again after passing.
        this.goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // The shaman-only gates are suppliers, so a role read later from NBT takes effect without
        // re-registering goals.
        this.goalSelector.addGoal(1, new SupportGoals.Heal(this, LycanthropeEntity::isLycanFolk, 6.0F, 50,
                () -> getRole() == Role.SHAMAN));
        this.goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.HOLY, 5.0F, 40,
                () -> getRole() == Role.SHAMAN));
        // The canContinueToUse recheck drops the ranged goal as soon as the bow is lost or wolf
        // form begins, and since brawls is the negation of shoots, melee then becomes usable.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 24, 20.0F) {
            @Override public boolean canUse() { return shoots() && super.canUse(); }
            @Override public boolean canContinueToUse() { return shoots() && super.canContinueToUse(); }
        });
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2D, true) {
            @Override public boolean canUse() { return brawls() && super.canUse(); }
            @Override public boolean canContinueToUse() { return brawls() && super.canContinueToUse(); }
        });
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // setAlertOthers draws nearby lycanthropes onto the attacker; civilians skip the goal
        // entirely.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, LycanthropeEntity.class) {
            @Override public boolean canUse() { return !noncombatant() && super.canUse(); }
        }.setAlertOthers());
        // Undead are hunted anywhere, polled every 5 ticks with line of sight required; other
        // monsters only near the village.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 5, true, false,
                e -> !noncombatant() && undead(e) && !isAlliedTo(e)));
        // Creepers are excluded and only monsters inside DEFEND_RADIUS of the centre qualify.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, 10, true, false,
                e -> !noncombatant() && !(e instanceof Creeper) && nearVillage(e)));
    }

    private boolean shoots() {
        return getRole() == Role.HUNTER && !isWolf()
                && getMainHandItem().getItem() instanceof BowItem;
    }

    /**
     * Warriors always brawl; a hunter brawls whenever it cannot shoot, e.g. in wolf form or
     * without a bow.
     */
    private boolean brawls() {
        return getRole() != Role.CIVILIAN && getRole() != Role.SHAMAN && !shoots();
    }

    public static boolean undead(LivingEntity e) {
        // Counts as undead if tagged so or if healing and harming are inverted for it.
        return e.getType().is(EntityTypeTags.UNDEAD) || e.isInvertedHealAndHarm();
    }

    private boolean nearVillage(LivingEntity e) {
        return villageCenter == null
                || e.blockPosition().distSqr(villageCenter) < (double) (DEFEND_RADIUS * DEFEND_RADIUS);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Form logic runs once every 20 ticks.
        if (tickCount % 20 != 0) return;
        // The callback writes the synced wolf flag; the return value is kept for the next call.
        formUntil = LycanForm.tick(this, this, getRole() == Role.WARRIOR, formUntil,
                w -> entityData.set(DATA_WOLF, w));
    }

    // Server side: aggressive pose only while a target is set and the bow is in use.
    @Override
    public void aiStep() {
        super.aiStep();
        // Server-side only, since the synced data set here is owned by the server.
        if (!level().isClientSide) setAggressive(getTarget() != null && shoots());
    }

    // --- Combat ---

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // Form effects fire only on melee hits that landed.
        if (hit) LycanForm.onHit(this, this, target);
        return hit;
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        ItemStack bow = getMainHandItem();
        // A fresh arrow stack is used, so hunters need no ammunition.
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power, bow);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Aims at a third of the target's height and adds 0.2 of the horizontal distance as lift,
        // e.g. 10 blocks away raises the aim by 2.
        double dy = target.getY(0.3333D) - arrow.getY();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Speed 1.8 with spread 2.0.
        arrow.shoot(dx, dy + dist * 0.2D, dz, 1.8F, 2.0F);
        // One point above the arrow's base damage; pickup is disallowed so hunter arrows cannot be
        // collected.
        arrow.setBaseDamage(arrow.getBaseDamage() + 1.0D);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        this.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.2F / (getRandom().nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);
    }

    // --- Allegiance: the whole folk is siblings ---

    public static boolean isLycanFolk(@Nullable Entity e) {
        // Folk are plain lycanthropes, merchants and chiefs; null fails every instanceof and
        // yields false.
        return e instanceof LycanthropeEntity
                || e instanceof LycanthropeMerchantEntity
                || e instanceof LycanthropeChiefEntity;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return isLycanFolk(other) || super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Folk are never valid targets, whatever goal selected them.
        if (isLycanFolk(target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Any damage whose source entity is folk is refused outright; sources without an entity
        // pass on.
        if (isLycanFolk(source.getEntity())) return false;
        boolean hurt = super.hurt(source, amount);
        // After real damage, idle combatant lycanthropes within 20 blocks all target the attacker;
        // busy ones keep their current target.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                && !isLycanFolk(attacker)) {
            for (LycanthropeEntity o : level().getEntitiesOfClass(LycanthropeEntity.class,
                    getBoundingBox().inflate(20.0D),
                    o -> o.isAlive() && o.getTarget() == null && !o.noncombatant())) {
                o.setTarget(attacker);
            }
        }
        return hurt;
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    // --- Voice: villager and player sounds, wolf sounds in wolf form ---

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // Only one call in three growls in wolf form, and one in four speaks in human form; the
        // others stay silent.
        if (isWolf()) return random.nextInt(3) == 0 ? SoundEvents.WOLF_GROWL : null;
        return random.nextInt(4) == 0 ? SoundEvents.VILLAGER_AMBIENT : null;
    }

    @Override
    public float getVoicePitch() {
        return isWolf() ? 0.8f : super.getVoicePitch() * 0.9f; // slightly deeper voice
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return isWolf() ? SoundEvents.WOLF_HURT : SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return isWolf() ? SoundEvents.WOLF_DEATH : SoundEvents.PLAYER_DEATH;
    }

    // --- HasLineage + persistence ---

    @Nullable
    @Override
    public SubRace getLineage() { return SubRace.byId(entityData.get(DATA_LINEAGE)); }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        // Null is stored as "" so the synced string is never null.
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        if (!level().isClientSide) {
            // Lineage traits are applied only on the server.
            LineageTraits.apply(this, lineage);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Skin", entityData.get(DATA_SKIN));
        tag.putInt("Role", entityData.get(DATA_ROLE));
        tag.putBoolean("Equipped", equipped);
        tag.putInt("HomeRadius", homeRadius);
        if (villageCenter != null) tag.put("Village", NbtUtils.writeBlockPos(villageCenter));
        // The post is read back from the current restriction centre, which setPost sets.
        if (hasRestriction()) tag.put("Post", NbtUtils.writeBlockPos(getRestrictCenter()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        // Stored raw; getRole applies floorMod when it is read.
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        equipped = tag.getBoolean("Equipped");
        // HomeRadius is read before Post so the restored restriction uses the saved radius, not
        // the default 20.
        if (tag.contains("HomeRadius")) homeRadius = tag.getInt("HomeRadius");
        NbtUtils.readBlockPos(tag, "Village").ifPresent(p -> villageCenter = p);
        NbtUtils.readBlockPos(tag, "Post").ifPresent(p -> restrictTo(p, homeRadius));
    }
}
