/*
 * Defines an elf mob whose behaviour is selected by a synced role index rather than by separate
 * classes. Every goal is registered for every elf, and each goal's canUse or target predicate
 * checks getRole(), so only the matching role acts and a role change takes effect without
 * re-registering goals. spawn() fixes role, faction, post and lineage before running
 * finalizeSpawn. A plain finalizeSpawn call rolls a role (except for STRUCTURE spawns), fills a
 * missing lineage, equips once and defaults the post to the spawn block. Lineage, skin, role and
 * faction sit in synced entity data for client naming and textures, while city centre, home radius
 * and the equipped flag are server fields, and all of these are saved to and restored from NBT.
 */
package com.zalvoro.elf;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.goal.SupportGoals;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.item.gear.ArmorSet;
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
 * Elven folk. Four roles, decided once at spawn and synced:
 *
 * <ul>
 *   <li>{@link Role#CIVILIAN} &mdash; never takes a target; panics when hurt
 *       and avoids monsters.</li>
 *   <li>{@link Role#ARCHER} &mdash; ranged bow attacks.</li>
 *   <li>{@link Role#MAGE} &mdash; casts magic arrows.</li>
 *   <li>{@link Role#DRUID} &mdash; casts holy projectiles and heals elven folk.</li>
 * </ul>
 *
 * <p>Home-defense: combat-Role elves use a {@link NearestAttackableTargetGoal}
 * restricted to Monsters (except creepers) inside {@link ElfEntity#DEFEND_RADIUS}
 * of the city centre.
 */
public class ElfEntity extends PathfinderMob implements HasLineage, Noncombatant, RangedAttackMob, FactionMember {

    /**
     * Each count is a modulus in getSkinName; CIVILIAN_SKINS also bounds the single skin roll in
     * finalizeSpawn, so one stored number serves every role (skin 3 gives civilian_3, archer_1 or
     * mage_1).
     */
    public static final int CIVILIAN_SKINS = 4;
    public static final int ARCHER_SKINS = 2;
    public static final int MAGE_SKINS = 2;

    /** Radius around the city centre within which combat elves attack monsters. */
    public static final int DEFEND_RADIUS = 64;

    /**
     * Stored as its ordinal in DATA_ROLE and in the saved "Role" int, so reordering these
     * constants changes the role of every saved elf.
     */
    public enum Role { CIVILIAN, ARCHER, MAGE, DRUID }

    /**
     * Holds the SubRace id string, with the empty string written when the lineage is set to null.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(ElfEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(ElfEntity.class, EntityDataSerializers.INT);
    /**
     * Role ordinal, read back through getRole(), which wraps out-of-range values instead of
     * throwing.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(ElfEntity.class, EntityDataSerializers.INT);
    /**
     * Faction id string, converted to a Faction by getFaction() on every read.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(ElfEntity.class, EntityDataSerializers.STRING);

    /** City centre; monsters within {@link #DEFEND_RADIUS} of it are targeted. */
    @Nullable private BlockPos cityCenter;
    /**
     * Used as the restriction radius when finalizeSpawn has to default the post, and when the
     * saved "Post" is restored.
     */
    private int homeRadius = 24;
    /**
     * Keeps equip() from running a second time, so gear and caster stats are applied once; the
     * flag is saved with the entity.
     */
    private boolean equipped = false;

    /**
     * Persistence is required here and removeWhenFarAway returns false, so elves are never
     * despawned for distance; door opening on ground navigation pairs with the OpenDoorGoal
     * registered later.
     */
    public ElfEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.xpReward = 8;
        if (this.getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 40)
                .add(ModAttributes.SPELL_POWER);
    }

    /**
     * Spawns an elf in the FREE faction.
     */
    public static ElfEntity spawn(ServerLevelAccessor level, BlockPos pos, BlockPos center, Role role,
                                  int radius, @Nullable SubRace lineage) {
        return spawn(level, pos, center, role, radius, lineage, Faction.FREE);
    }

    /**
     * Role, faction, post and lineage are set before finalizeSpawn so that equip() sees them (for
     * example, Argland archers get guard armour). The STRUCTURE spawn type stops the role from
     * being re-rolled, and the non-null cityCenter stops the post from being reset.
     */
    public static ElfEntity spawn(ServerLevelAccessor level, BlockPos pos, BlockPos center, Role role,
                                  int radius, @Nullable SubRace lineage, Faction faction) {
        ElfEntity e = new ElfEntity(ModEntities.ELF.get(), level.getLevel());
        // Centres the elf on the block and gives it a random yaw from 0 to 360 degrees.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        e.entityData.set(DATA_ROLE, role.ordinal());
        e.setFaction(faction);
        e.setPost(center, pos, radius);
        if (lineage != null) e.setLineage(lineage);
        EventHooks.finalizeMobSpawn(e, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(e);
        return e;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_FACTION, "");
    }

    // ---- role / lineage ----------------------------------------------------

    public Role getRole() {
        // floorMod maps any stored int onto a valid role: 5 becomes index 1 (ARCHER) and -1
        // becomes index 3 (DRUID).
        return Role.values()[Math.floorMod(entityData.get(DATA_ROLE), Role.values().length)];
    }

    @Override
    public Faction getFaction() {
        return Faction.byId(entityData.get(DATA_FACTION));
    }

    @Override
    public void setFaction(Faction faction) {
        entityData.set(DATA_FACTION, faction.id);
    }

    /** True if this elf belongs to the dark-elf lineage. */
    public boolean isDark() {
        return getLineage() == SubRace.DARK_ELF;
    }

    @Override
    public boolean noncombatant() {
        return getRole() == Role.CIVILIAN;
    }

    /**
     * Every target assignment that goes through this method is filtered here, including
     * HurtByTargetGoal and the alerts from hurt() and elven merchants.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Civilians never pick up a target.
        super.setTarget(noncombatant() ? null : target);
    }

    /** Base resource name, e.g. {@code archer_0}. Civilians cycle a shared pool of 4 skins. */
    public String getSkinName() {
        // The raw skin number is reduced by the role's own skin count; druids have one texture and
        // ignore it.
        int skin = entityData.get(DATA_SKIN);
        return switch (getRole()) {
            case ARCHER -> "archer_" + Math.floorMod(skin, ARCHER_SKINS);
            case MAGE   -> "mage_"   + Math.floorMod(skin, MAGE_SKINS);
            case DRUID  -> "druid";
            default     -> "civilian_" + Math.floorMod(skin, CIVILIAN_SKINS);
        };
    }

    /** {@code wood_elf/} or {@code dark_elf/}. */
    public static String folder(@Nullable SubRace lineage) {
        // Any lineage other than DARK_ELF, including null, maps to the wood_elf folder.
        return lineage == SubRace.DARK_ELF ? "dark_elf/" : "wood_elf/";
    }

    // ---- naming ------------------------------------------------------------
    //
    // Lineage and role are folded into the type name; Argland elves are
    // additionally named through their faction.
    @Override
    protected Component getTypeName() {
        // Builds a key such as entity.zalvoro.elf.dark.mage; a null lineage counts as wood.
        Component name = Component.translatable("entity.zalvoro.elf."
                + (isDark() ? "dark." : "wood.") + getRole().name().toLowerCase());
        // Only the ARGLAND faction wraps the name; every other faction uses the plain type name.
        return getFaction() == Faction.ARGLAND ? getFaction().named(name) : name;
    }

    /** Set the city-wide gather point and the individual patrol/restriction post. */
    public void setPost(BlockPos center, BlockPos post, int radius) {
        // Stores an immutable copy, so a mutable position passed in and later changed does not
        // move the city centre.
        this.cityCenter = center.immutable();
        this.homeRadius = radius;
        // The post and radius become the home restriction that MoveTowardsRestrictionGoal pulls
        // back to; cityCenter is kept separately for the defence check in nearCity.
        this.restrictTo(post, radius);
    }

    // ---- spawn / equipment -------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData data) {
        RandomSource rnd = level.getRandom();
        // Rolls 0 to 3 for every role; getSkinName folds the value into the role's own range.
        entityData.set(DATA_SKIN, rnd.nextInt(CIVILIAN_SKINS));
        if (spawnType != MobSpawnType.STRUCTURE) {
            // Role weights: r below 0.40 gives CIVILIAN (40%), below 0.75 ARCHER (35%), below 0.90
            // MAGE (15%), and otherwise DRUID (10%); for example, r = 0.8 gives MAGE.
            float r = rnd.nextFloat();
            entityData.set(DATA_ROLE, (r < 0.40f ? Role.CIVILIAN : r < 0.75f ? Role.ARCHER
                    : r < 0.90f ? Role.MAGE : Role.DRUID).ordinal());
        }
        // A lineage set beforehand (as in spawn) is kept; otherwise wood and dark are equally
        // likely.
        if (getLineage() == null) {
            setLineage(rnd.nextBoolean() ? SubRace.WOOD_ELF : SubRace.DARK_ELF);
        }
        // Must come after the role and lineage are settled, because equip reads the role, the
        // faction and isDark().
        if (!equipped) equip(rnd);
        // Without a post from spawn(), the elf's own block becomes both city centre and post, with
        // the default homeRadius.
        if (cityCenter == null) setPost(this.blockPosition(), this.blockPosition(), homeRadius);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    private void equip(RandomSource rnd) {
        // The flag is set before any gear is handed out, so it is true on every branch, including
        // the early return.
        equipped = true;
        switch (getRole()) {
            case ARCHER -> {
                give(EquipmentSlot.MAINHAND, ModItems.ELVEN_BOW.get(), 0.02F);
                // Argland archers get a full guard armour set, each piece with a 15% drop chance,
                // and return before the dagger and elven armour are considered.
                if (getFaction() == Faction.ARGLAND) {
                    for (EquipmentSlot slot : new EquipmentSlot[]{
                            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                        give(slot, ModItems.armor(ArmorSet.ARGLAND_GUARD, slot), 0.15F);
                    }
                    return;
                }
                // A 1 in 3 chance of an offhand dagger; the elven chestplate is always given, and
                // a helmet half the time.
                if (rnd.nextInt(3) == 0) {
                    give(EquipmentSlot.OFFHAND, ModItems.ELVEN_DAGGER.get(), 0.02F);
                }
                give(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.ELVEN, EquipmentSlot.CHEST), 0.02F);
                if (rnd.nextBoolean()) {
                    give(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.ELVEN, EquipmentSlot.HEAD), 0.02F);
                }
            }
            case MAGE -> {
                give(EquipmentSlot.MAINHAND, ModItems.ARCHMAGE_STAFF.get(), 0.0F);
                SupportGoals.casterStats(this, 28, 2.5, 2);
            }
            case DRUID -> SupportGoals.casterStats(this, 30, 2.5, 2);
            default -> {
                // Each outcome has a 1 in 4 chance: 0 gives a book, 1 gives a flower matching the
                // lineage, and 2 or 3 leave the main hand empty.
                int r = rnd.nextInt(4);
                if (r == 0) {
                    give(EquipmentSlot.MAINHAND, Items.BOOK, 0.0F);
                } else if (r == 1) {
                    give(EquipmentSlot.MAINHAND,
                            isDark() ? Items.WITHER_ROSE : Items.LILY_OF_THE_VALLEY, 0.0F);
                }
                SupportGoals.casterStats(this, 24, 1.5, 1);
            }
        }
    }

    /**
     * Puts a fresh one-item stack in the slot and sets that slot's drop chance; 0.0 means the item
     * never drops.
     */
    private void give(EquipmentSlot slot, Item item, float dropChance) {
        setItemSlot(slot, new ItemStack(item));
        setDropChance(slot, dropChance);
    }

    // ---- goals / combat ----------------------------------------------------

    @Override
    protected void registerGoals() {
        // Goals are added for all roles and gated at run time, because the role is not yet known
        // when the Mob constructor calls registerGoals.
        goalSelector.addGoal(0, new FloatGoal(this));

        // Civilians never raise a hand. They panic when hurt and keep away
        // from monsters.
        goalSelector.addGoal(1, new PanicGoal(this, 1.35) {
            // Panic applies to civilians only; combat roles keep fighting when hurt.
            @Override public boolean canUse() {
                return ElfEntity.this.getRole() == Role.CIVILIAN && super.canUse();
            }
        });
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 10.0f, 0.8, 1.25) {
            // Civilians move away from any Monster within 10 blocks, at speed 0.8 when walking and
            // 1.25 when sprinting.
            @Override public boolean canUse() {
                return ElfEntity.this.getRole() == Role.CIVILIAN && super.canUse();
            }
        });

        goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // Druids heal whatever isElfFolk accepts, so merchants and chiefs are covered as well as
        // other elves.
        goalSelector.addGoal(1, new SupportGoals.Heal(this, ElfEntity::isElfFolk, 6.0F, 50,
                () -> getRole() == Role.DRUID));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.MAGIC_ARROW, 8.0F, 25,
                () -> getRole() == Role.MAGE));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.HOLY, 4.0F, 45,
                () -> getRole() == Role.DRUID));
        // Moves at speed 1.0, shoots every 22 ticks and engages within 20 blocks.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 22, 20.0F) {
            @Override public boolean canUse() {
                // Also requires a bow in the main hand, so an archer whose bow is replaced stops
                // shooting.
                return ElfEntity.this.getRole() == Role.ARCHER
                        && ElfEntity.this.getMainHandItem().getItem() instanceof BowItem && super.canUse();
            }
        });
        // The lower-priority movement goals only run while no higher-priority combat or support
        // goal holds the move control.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Only combat roles auto-fight. They fight to protect the city: any
        // Monster except creepers within DEFEND_RADIUS of the centre is fair game.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, ElfEntity.class) {
            // Listing ElfEntity as the ignored class means an elf hit by another elf does not
            // retaliate, and setAlertOthers brings in nearby elves against outside attackers.
            @Override public boolean canUse() {
                return ElfEntity.this.getRole() != Role.CIVILIAN && super.canUse();
            }
        }.setAlertOthers());
        // Rechecks targets at a random interval of 5 ticks and requires line of sight but not a
        // reachable path. The predicate also skips council members, so Monsters in the council are
        // left alone.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 5, true, false,
                e -> getRole() != Role.CIVILIAN && !(e instanceof Creeper) && nearCity(e)
                        && !FactionMember.council(this, e)));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Archers show their aggressive pose while they have a target.
        if (!level().isClientSide) {
            // Runs on the server only; clients receive the aggressive flag through the mob's
            // synced data.
            setAggressive(getTarget() != null && getRole() == Role.ARCHER);
        }
    }

    // ---- RangedAttackMob: archers ------------------------------------------

    /**
     * Shoots an arrow at the target, aiming higher the farther away it is
     * horizontally. The arrows deal one extra damage and cannot be picked up.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        ItemStack bow = getMainHandItem();
        // Builds the arrow from the held bow, so the bow's properties feed into
        // ProjectileUtil.getMobArrow.
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power, bow);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // Aims at one third of the target's height rather than at its feet.
        double dy = target.getY(0.3333) - arrow.getY();
        double dist = Math.sqrt(dx * dx + dz * dz);
        float speed = 1.8f;
        float inaccuracy = 2.0f;
        // Adds a fifth of the horizontal distance to the vertical aim to offset arrow drop: a
        // target 20 blocks away is aimed 4 blocks higher.
        arrow.shoot(dx, dy + dist * 0.2, dz, speed, inaccuracy);
        arrow.setBaseDamage(arrow.getBaseDamage() + 1.0);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        // Pitch ranges from 1.2 / 1.2 = 1.0 up to 1.2 / 0.8 = 1.5.
        playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.2F / (getRandom().nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);
    }

    private boolean nearCity(LivingEntity e) {
        // With no centre, every position counts as near. The squared comparison avoids a square
        // root: a monster offset by (50, 0, 40) gives 2500 + 1600 = 4100, which is not below 64 *
        // 64 = 4096, so it is ignored.
        return cityCenter == null || e.blockPosition().distSqr(cityCenter) < (double) DEFEND_RADIUS * DEFEND_RADIUS;
    }

    /** True if {@code e} belongs to a folk that elves treat as their own (for goals / ally checks). */
    public static boolean isElfFolk(@Nullable Entity e) {
        // A null entity fails every instanceof test and returns false.
        return e instanceof ElfEntity || e instanceof ElfMerchantEntity || e instanceof ElfChiefEntity;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied with all elven folk and with council members.
        return isElfFolk(other) || FactionMember.council(this, other) || super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Keeps any goal or caller from attacking elven folk or council members, whatever target
        // was assigned.
        if (isElfFolk(target) || FactionMember.council(this, target)) return false;
        return super.canAttack(target);
    }

    /**
     * Ignores damage from elven folk and council members.
     *
     * <p>When hurt by anyone else, every idle combat-role elf within 20 blocks
     * is set to target the aggressor.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from elven folk or council members is dropped before super.hurt runs, and false
        // is reported.
        if (isElfFolk(source.getEntity()) || FactionMember.council(this, source.getEntity())) return false;
        boolean hurt = super.hurt(source, amount);
        // Alerts fire only when damage actually landed, on the server, and the attacker is a
        // living non-elf.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                && !isElfFolk(attacker)) {
            // The search area is a box extending 20 blocks on each axis, and it includes this elf,
            // so an idle combat elf also targets its own attacker here. Elves that already have a
            // target keep it.
            for (ElfEntity e : level().getEntitiesOfClass(ElfEntity.class, getBoundingBox().inflate(20),
                    a -> a.isAlive() && a.getTarget() == null && a.getRole() != Role.CIVILIAN)) {
                e.setTarget(attacker);
            }
        }
        return hurt;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    // ---- sound: a touch higher pitched than a human villager ---------------

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returns the villager ambient sound on one call in three and stays silent otherwise.
        return random.nextInt(3) == 0 ? SoundEvents.VILLAGER_AMBIENT : null;
    }

    @Override
    public float getVoicePitch() {
        // 25% above the base pitch.
        return super.getVoicePitch() * 1.25f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    // ---- lineage -----------------------------------------------------------

    @Override
    @Nullable
    public SubRace getLineage() {
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        // Traits are applied on the server only; clients see only the synced id.
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        if (!level().isClientSide) LineageTraits.apply(this, lineage);
    }

    // ---- persistence -------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Skin", entityData.get(DATA_SKIN));
        tag.putInt("Role", entityData.get(DATA_ROLE));
        // Writes the id of whatever getFaction() resolves, not the raw synced string.
        tag.putString("Faction", getFaction().id);
        tag.putBoolean("Equipped", equipped);
        tag.putInt("HomeRadius", homeRadius);
        if (cityCenter != null) tag.put("City", NbtUtils.writeBlockPos(cityCenter));
        // The post is saved only while a restriction exists; its radius is not stored separately
        // and comes back from HomeRadius.
        if (hasRestriction()) tag.put("Post", NbtUtils.writeBlockPos(getRestrictCenter()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        // The saved string goes through Faction.byId and back to its id, so the synced value is
        // whatever id byId resolves it to.
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        equipped = tag.getBoolean("Equipped");
        // Without a HomeRadius key, the default of 24 stays.
        if (tag.contains("HomeRadius")) homeRadius = tag.getInt("HomeRadius");
        NbtUtils.readBlockPos(tag, "City").ifPresent(p -> cityCenter = p);
        // Must follow the HomeRadius read so the restored restriction uses the saved radius rather
        // than the default.
        NbtUtils.readBlockPos(tag, "Post").ifPresent(p -> restrictTo(p, homeRadius));
    }
}
