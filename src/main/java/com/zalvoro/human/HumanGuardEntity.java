/*
 * A village defender mob whose role, faction, skin and lineage are kept in synched entity data, so
 * clients can choose its model and nameplate from them. On first spawn, finalizeSpawn rolls a
 * skin, rolls a role unless one was already set, equips gear by role and then by faction, binds a
 * post and rolls talents. Every role registers the same goals, and each role-specific goal checks
 * getRole() when it runs. isFriendlyFolk sets who counts as friendly, and isAlliedTo, canAttack
 * and the heal filter all use it. Role and faction must be set before finalizeSpawn, because equip
 * reads both of them only once.
 */
package com.zalvoro.human;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.goal.SupportGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A village military NPC, available in three roles (data-driven, so there are no extra entity types):
 * <ul>
 *   <li><b>Guard</b> — melee fighter, with a shield in some factions.</li>
 *   <li><b>Priest</b> — heals nearby village folk and casts holy magic.</li>
 *   <li><b>Mage</b> — pelts enemies with arcane magic.</li>
 * </ul>
 * Village folk treat each other as friendly. Guards are bound to a post, are persistent and never despawn.
 * Each {@linkplain Faction kingdom} has its own gear.
 */
public class HumanGuardEntity extends PathfinderMob implements HasLineage, FactionMember, ClassedMob {

    /** Number of skin variants. */
    public static final int SKINS = 4;
    /** Skin variants per faction outfit. */
    public static final int FACTION_SKINS = 2;
    /** Radius around the village centre within which guards engage targets. */
    public static final int DEFEND_RADIUS = 60;

    /**
     * Drop chances for faction armour pieces and faction weapons, passed to setDropChance for each
     * slot; shields and the default faction's gear use their own lower values.
     */
    public static final float FACTION_ARMOR_DROP = 0.15f;
    public static final float FACTION_WEAPON_DROP = 0.20f;

    /**
     * Holds the SubRace id, and setLineage writes an empty string when the lineage is null.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(HumanGuardEntity.class, EntityDataSerializers.STRING);
    /**
     * Raw skin index; getSkin reduces it with floorMod, so any synced or loaded int maps into
     * 0..SKINS-1.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(HumanGuardEntity.class, EntityDataSerializers.INT);
    /**
     * Stores Role.ordinal(), so reordering the Role constants would change the meaning of saved
     * and synced values.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(HumanGuardEntity.class, EntityDataSerializers.INT);
    /**
     * Stores the faction id string, which getFaction resolves through Faction.byId on every read.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(HumanGuardEntity.class, EntityDataSerializers.STRING);

    /**
     * Null until setPost runs; while it is null, nearVillage puts no distance limit on targets,
     * and nothing is saved under "Village".
     */
    @Nullable private BlockPos villageCenter;
    /** Radius of the guard's post restriction. */
    private int homeRadius = 28;
    /**
     * These flags stop finalizeSpawn from overwriting gear or a role that a spawner set or a save
     * restored.
     */
    private boolean equipped = false;
    private boolean roleSet = false;

    public HumanGuardEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the guard loaded at its
        // post.
        setPersistenceRequired();
        this.xpReward = 10;
        // OpenDoorGoal can only use doors if the ground navigation plans paths through them; the
        // pattern match skips any other navigation type.
        if (this.getNavigation() instanceof GroundPathNavigation nav) nav.setCanOpenDoors(true);
    }

    /**
     * Base values for every role; equip later passes lower health, damage and armour to
     * SupportGoals.casterStats for priests and mages.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_FACTION, "");
    }

    public enum Role { GUARD, PRIEST, MAGE }

    /**
     * floorMod keeps the index in range for any stored int: for example, 4 becomes 4 mod 3 = 1,
     * which is PRIEST.
     */
    public Role getRole() { return Role.values()[Math.floorMod(entityData.get(DATA_ROLE), Role.values().length)]; }
    /**
     * Marking roleSet makes finalizeSpawn skip its random roll, so a role chosen before spawning
     * also decides the gear.
     */
    public void setRole(Role role) { entityData.set(DATA_ROLE, role.ordinal()); this.roleSet = true; }

    @Override public Faction getFaction() { return Faction.byId(entityData.get(DATA_FACTION)); }
    /**
     * Does not re-equip; gear follows whatever faction is set when equip runs.
     */
    @Override public void setFaction(Faction faction) { entityData.set(DATA_FACTION, faction.id); }

    /** RPG class — priest/mage by role, otherwise paladin in the Holy Kingdom, knight elsewhere. */
    @Override public @Nullable RpgClass rpgClass() {
        // Only the guard role depends on the faction: a Holy Kingdom guard is PALADIN, and a guard
        // of any other faction is KNIGHT.
        return switch (getRole()) {
            case PRIEST -> RpgClass.PRIEST;
            case MAGE -> RpgClass.MAGE;
            default -> getFaction() == Faction.HOLY_KINGDOM ? RpgClass.PALADIN : RpgClass.KNIGHT;
        };
    }

    /** Skin / model id: faction outfits for guards, dedicated outfits for priests and mages. */
    public String getSkinName() {
        // Priests and mages have two outfits each, so skin 3 gives "priest_1"; guards of the
        // default faction use the full skin index, for example "guard_3".
        return switch (getRole()) {
            case PRIEST -> "priest_" + (getSkin() % 2);
            case MAGE -> "mage_" + (getSkin() % 2);
            default -> switch (getFaction()) {
                case RE_ESTIZE -> "re_estize_soldier_" + (getSkin() % FACTION_SKINS);
                case BAHARUTH -> "baharuth_knight_" + (getSkin() % FACTION_SKINS);
                case HOLY_KINGDOM -> "holy_paladin_" + (getSkin() % FACTION_SKINS);
                default -> "guard_" + getSkin();
            };
        };
    }

    @Override
    protected net.minecraft.network.chat.Component getTypeName() {
        // The role-based base name is passed through LineageTraits.name together with the current
        // lineage.
        return LineageTraits.name(roleTypeName(), getLineage());
    }

    /** "Re-Estize Guard" / "Priest" base name for nameplates. */
    private net.minecraft.network.chat.Component roleTypeName() {
        // FREE guards keep the entity type's default name, and other guards use a translation key
        // built from the faction id; priests and mages get a role key wrapped by the faction's
        // named().
        if (getRole() == Role.GUARD) {
            return getFaction() == Faction.FREE ? super.getTypeName()
                    : net.minecraft.network.chat.Component.translatable(
                            "entity.zalvoro.human_guard." + getFaction().id);
        }
        return getFaction().named(net.minecraft.network.chat.Component.translatable(
                "entity.zalvoro.human_guard." + getRole().name().toLowerCase()));
    }

    public int getSkin() { return Math.floorMod(entityData.get(DATA_SKIN), SKINS); }

    /** Binds this guard to a village and post. */
    public void setPost(BlockPos villageCenter, BlockPos post, int radius) {
        // Stores an immutable copy, because the caller may pass a mutable BlockPos that changes
        // later.
        this.villageCenter = villageCenter.immutable();
        this.homeRadius = radius;
        // The restriction set here is what MoveTowardsRestrictionGoal pulls back to, and it is
        // saved as "Post".
        restrictTo(post, radius);
    }

    public @Nullable BlockPos getVillageCenter() { return villageCenter; }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        RandomSource rnd = level.getRandom();
        entityData.set(DATA_SKIN, rnd.nextInt(SKINS));
        if (!roleSet) {
            // Splits the roll 70/15/15: r below 0.7 gives GUARD, r from 0.7 up to 0.85 gives
            // PRIEST, and anything higher gives MAGE; for example r = 0.8 gives PRIEST.
            float r = rnd.nextFloat();
            setRole(r < 0.7f ? Role.GUARD : (r < 0.85f ? Role.PRIEST : Role.MAGE));
        }
        // Runs after the role is settled, because equip branches on getRole().
        if (!equipped) equip(rnd);
        // With no post from a spawner, the guard is posted where it stands, using the current
        // homeRadius (28 by default).
        if (villageCenter == null) setPost(blockPosition(), blockPosition(), homeRadius);
        // Random talents, applied for every role
        com.zalvoro.rpg.MobTalents.roll(this, rnd);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    private void equip(RandomSource rnd) {
        // The flag is set first, and all six slots are cleared so that no earlier gear survives
        // alongside the new set.
        this.equipped = true;
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) setItemSlot(s, ItemStack.EMPTY);
        // Priests and mages return early: they get only their weapon and caster stats, and no
        // faction armour.
        if (getRole() == Role.PRIEST) {
            give(EquipmentSlot.MAINHAND, ModItems.HOLY_MACE.get(), 0f);
            stats(30, 2.5, 2);
            return;
        }
        if (getRole() == Role.MAGE) {
            give(EquipmentSlot.MAINHAND, ModItems.ARCHMAGE_STAFF.get(), 0f);
            stats(26, 2, 1);
            return;
        }
        // Any faction without its own case, including FREE, falls through to the royal guard kit.
        switch (getFaction()) {
            case RE_ESTIZE -> {
                armor(ArmorSet.RE_ESTIZE_SOLDIER, FACTION_ARMOR_DROP);
                // A coin flip chooses between sword and spear, and either has the faction weapon
                // drop chance.
                give(EquipmentSlot.MAINHAND, rnd.nextBoolean()
                        ? ModItems.RE_ESTIZE_SWORD.get()
                        : ModItems.RE_ESTIZE_SPEAR.get(), FACTION_WEAPON_DROP);
            }
            case BAHARUTH -> {
                armor(ArmorSet.BAHARUTH_KNIGHT, FACTION_ARMOR_DROP);
                give(EquipmentSlot.MAINHAND, ModItems.BAHARUTH_SWORD.get(), FACTION_WEAPON_DROP);
                give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.BAHARUTH), 0.05f);
            }
            case HOLY_KINGDOM -> {
                armor(ArmorSet.HOLY_PALADIN, FACTION_ARMOR_DROP);
                give(EquipmentSlot.MAINHAND, ModItems.HOLY_KINGDOM_SWORD.get(), FACTION_WEAPON_DROP);
                give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.HOLY_KINGDOM), 0.05f);
            }
            case ARGLAND -> {
                armor(ArmorSet.ARGLAND_GUARD, FACTION_ARMOR_DROP);
                give(EquipmentSlot.MAINHAND, ModItems.ARGLAND_GLAIVE.get(), FACTION_WEAPON_DROP);
                // Argland guards carry a shield only half the time.
                if (rnd.nextBoolean()) give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.ARGLAND), 0.05f);
            }
            default -> {
                armor(ArmorSet.ROYAL_GUARD, 0.03f);
                // 60% get a longsword and shield, the other 40% a halberd; every piece here has a
                // low drop chance, 0.03 for armour and 0.05 otherwise.
                if (rnd.nextFloat() < 0.6f) {
                    give(EquipmentSlot.MAINHAND, ModItems.KNIGHT_LONGSWORD.get(), 0.05f);
                    give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.ROYAL_GUARD), 0.05f);
                } else give(EquipmentSlot.MAINHAND, ModItems.ROYAL_HALBERD.get(), 0.05f);
            }
        }
    }

    private void armor(ArmorSet set, float dropChance) {
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // A set may have no piece for a slot; in that case the slot stays empty after the
            // clearing in equip.
            Item piece = ModItems.armor(set, s);
            if (piece != null) give(s, piece, dropChance);
        }
    }

    private void stats(double hp, double dmg, double armor) { SupportGoals.casterStats(this, hp, dmg, armor); }

    private void give(EquipmentSlot slot, Item item, float dropChance) {
        // Each call replaces the slot's contents and sets that slot's drop chance.
        setItemSlot(slot, new ItemStack(item));
        setDropChance(slot, dropChance);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // Priests heal village folk; mages and priests hurl magic at the enemy.
        this.goalSelector.addGoal(1, new SupportGoals.Heal(this,
                e -> isVillageFolk(e) && !FactionMember.hostile(this, e), 6.0f, 50, () -> getRole() == Role.PRIEST));
        this.goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.MAGIC_ARROW,
                6.0f, 30, () -> getRole() == Role.MAGE));
        this.goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.HOLY,
                3.5f, 50, () -> getRole() == Role.PRIEST));
        // Melee fighting is the guard's job only — priests and mages fight from a distance.
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, true) {
            @Override public boolean canUse() { return getRole() == Role.GUARD && super.canUse(); }
        });
        // Brings the guard back toward its post when it strays outside the restriction radius.
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.9));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, net.minecraft.world.entity.player.Player.class, 8f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // When a guard is hurt, nearby HumanGuardEntity instances also target the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, HumanGuardEntity.class).setAlertOthers());
        // Monsters near the village, except creepers and council members.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 5, true, false,
                e -> !(e instanceof net.minecraft.world.entity.monster.Creeper) && nearVillage(e)
                        && !FactionMember.council(this, e)));
        // Members of hostile factions near the village.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> FactionMember.hostile(this, e) && nearVillage(e)));
        // Holy Kingdom guards hunt non-player demi-humans near the village.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> getFaction() == Faction.HOLY_KINGDOM && getRole() == Role.GUARD
                        && !(e instanceof net.minecraft.world.entity.player.Player)
                        && MobLevelEvents.isDemiHuman(e) && nearVillage(e)));
    }

    private boolean nearVillage(LivingEntity e) {
        // With no village centre every target counts as near. Otherwise the squared distance is
        // compared with the squared DEFEND_RADIUS, so a target 59 blocks away is engaged and one
        // 60 away is not.
        return villageCenter == null || e.blockPosition().distSqr(villageCenter) < DEFEND_RADIUS * DEFEND_RADIUS;
    }

    /** True for village folk: guards, commoners, merchants, villagers and iron golems. */
    public static boolean isVillageFolk(@Nullable Entity e) {
        // Returns false for null, since instanceof is false for a null reference.
        return e instanceof HumanGuardEntity || e instanceof HumanCommonerEntity
                || e instanceof MerchantEntity || e instanceof net.minecraft.world.entity.npc.AbstractVillager
                || e instanceof net.minecraft.world.entity.animal.IronGolem;
    }

    /** Village folk not hostile to this guard's faction, or council members. */
    public boolean isFriendlyFolk(@Nullable Entity e) {
        // && binds tighter than ||, so a council member counts as friendly even if it is not
        // village folk.
        return isVillageFolk(e) && !FactionMember.hostile(this, e)
                || FactionMember.council(this, e);
    }

    /**
     * Marking friendly folk as allies keeps them out of vanilla targeting and friendly-fire
     * checks.
     */
    @Override public boolean isAlliedTo(Entity other) { return isFriendlyFolk(other) || super.isAlliedTo(other); }
    @Override public boolean canAttack(LivingEntity target) {
        // Refuses friendly folk even if a target goal or HurtByTargetGoal has picked one.
        if (isFriendlyFolk(target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // All damage from a non-hostile guard is dropped; for projectiles, getEntity is normally
        // the shooter, so friendly spells are blocked as well.
        if (source.getEntity() instanceof HumanGuardEntity g && !FactionMember.hostile(this, g)) return false;
        // Council members cannot damage this guard either; a source with no causing entity passes
        // on to the vanilla damage handling.
        if (FactionMember.council(this, source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    /** Bound to a post — never despawn. */
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    @Override protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        // Guards use the player hurt and death sounds.
        return net.minecraft.sounds.SoundEvents.PLAYER_HURT;
    }

    @Override protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.PLAYER_DEATH;
    }

    // — lineage ———————————————————————————————————————————————————————

    @Override
    @Nullable
    public SubRace getLineage() {
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        // Traits are applied only on the server; clients receive just the id through synched data.
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        if (!level().isClientSide) LineageTraits.apply(this, lineage);
    }

    // — persistence ————————————————————————————————————————————————————

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The role is saved as its ordinal, and the faction as getFaction().id, so the saved id is
        // always one that Faction.byId resolved.
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Skin", entityData.get(DATA_SKIN));
        tag.putInt("Role", entityData.get(DATA_ROLE));
        tag.putString("Faction", getFaction().id);
        tag.putBoolean("Equipped", equipped);
        tag.putInt("HomeRadius", homeRadius);
        if (villageCenter != null) tag.put("Village", NbtUtils.writeBlockPos(villageCenter));
        // The post is taken from the live restriction, so moving the restriction after spawning
        // also moves the saved post.
        if (hasRestriction()) tag.put("Post", NbtUtils.writeBlockPos(getRestrictCenter()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        // The loaded id goes through Faction.byId before it is stored, so the synched value is the
        // resolved faction's id.
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        // A loaded guard always counts as having a role, so a later finalizeSpawn will not re-roll
        // it.
        this.roleSet = true;
        // Saves without this key read as false, which lets finalizeSpawn equip the guard again.
        this.equipped = tag.getBoolean("Equipped");
        // Must be read before "Post", because the restored restriction uses homeRadius; without
        // the key the default of 28 stays.
        if (tag.contains("HomeRadius")) homeRadius = tag.getInt("HomeRadius");
        NbtUtils.readBlockPos(tag, "Village").ifPresent(p -> villageCenter = p);
        NbtUtils.readBlockPos(tag, "Post").ifPresent(p -> restrictTo(p, homeRadius));
    }
}
