/*
 * A NeoForge pathfinding mob for lizard villages whose role, lineage, skin variant and faction
 * live in synced entity data and decide its stats, gear, display name, skin name and which AI
 * goals may run. On spawn, finalizeSpawn rolls a role unless setRole ran first, rolls a skin,
 * equips gear for the role, faction and lineage, and anchors the mob to a village center. Goal
 * predicates re-read role and lineage on every check, so changing either later switches behaviour
 * without rebuilding goals. Two tick cooldowns are counted down in aiStep and spent by the inner
 * support goal, and all state round-trips through NBT.
 */
package com.zalvoro.lizard;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.rpg.SubRace;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Faction and lineage must be set before finalizeSpawn for equipForRole and slinger() to see them,
 * because gear is handed out only once, at spawn.
 */
public class LizardmanEntity extends PathfinderMob
        implements HasLineage, Noncombatant, RangedAttackMob, FactionMember {

    /**
     * Entity tag that marks raiders: any Mob carrying it is picked up by the priority-2 target
     * goal, with no village-distance check.
     */
    public static final String RAIDER_TAG = "zalvoro_raider";

    /**
     * Base stats per role, copied into attributes by applyRoleStats. The role is stored as its
     * ordinal in synced data and NBT, so reordering or inserting constants changes the role of
     * already saved mobs.
     */
    public enum Role {
        WARRIOR  (30, 5, 4, 0, 0.10, 0.30, 1.0),
        HUNTER   (24, 4, 2, 0, 0.00, 0.33, 0.95),  // spear / slings
        SHAMAN   (22, 3, 1, 0, 0.00, 0.28, 0.95),  // priest supports
        CHAMPION (70, 9, 8, 2, 0.60, 0.28, 1.20),  // elite heavy
        CHIEFTAIN(90, 6, 6, 1, 0.30, 0.28, 1.10),
        CIVILIAN (20, 1, 0, 0, 0.00, 0.30, 0.95),  // villager-like non-combatant
        SCOUT    (28, 4.5, 2, 1, 0.00, 0.36, 0.90); // elite slinger

        public final double health;
        public final double damage;
        public final double armor;
        public final double toughness;
        public final double knockback;
        public final double speed;
        /**
         * Written to Attributes.SCALE, so 1.0 is normal size and CHAMPION's 1.20 renders and
         * collides 20% larger.
         */
        public final double scale;

        Role(double health, double damage, double armor, double toughness,
             double knockback, double speed, double scale) {
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.toughness = toughness;
            this.knockback = knockback;
            this.speed = speed;
            this.scale = scale;
        }

        /**
         * Clamps instead of throwing, so a bad stored value still yields a role: -3 gives WARRIOR
         * and 12 gives SCOUT, the last constant.
         */
        public static Role byOrdinal(int i) {
            Role[] v = values();
            return v[Math.max(0, Math.min(v.length - 1, i))];
        }
    }

    /**
     * setLineage stores a SubRace id here, or "" when the lineage is null.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(LizardmanEntity.class, EntityDataSerializers.STRING);
    /**
     * Holds a Role ordinal; the default 0 means WARRIOR until setRole or a load changes it.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(LizardmanEntity.class, EntityDataSerializers.INT);
    /**
     * Skin variant rolled 0 to 3 in finalizeSpawn; getSkinName only uses its parity.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(LizardmanEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(LizardmanEntity.class, EntityDataSerializers.STRING);

    /**
     * Anchor for the home restriction and for nearVillage; null until finalizeSpawn or a load sets
     * it.
     */
    @Nullable protected BlockPos villageCenter;
    /**
     * Set by setRole so finalizeSpawn keeps a role chosen by spawning code instead of re-rolling
     * it; saved as RoleSet.
     */
    private boolean roleAssigned = false;
    /**
     * Ticks until the chieftain may cast again; set to 40 by SupportGoal and counted down in
     * aiStep.
     */
    private int castCooldown = 0;
    /**
     * Ticks until the next heal; set to 50 or 60 by SupportGoal and counted down in aiStep.
     */
    private int healCooldown = 0;

    public LizardmanEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // A zero malus makes the pathfinder treat water like open ground, so routes cross it
        // freely.
        this.setPathfindingMalus(PathType.WATER, 0.0F); // amphibious
        // Together with removeWhenFarAway returning false, this keeps village members from
        // despawning.
        this.setPersistenceRequired();
        this.xpReward = 5;
    }

    /**
     * Registers every attribute with WARRIOR values as the type default; applyRoleStats later
     * overwrites the base values for the actual role.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, Role.WARRIOR.health)
                .add(Attributes.ATTACK_DAMAGE, Role.WARRIOR.damage)
                .add(Attributes.ARMOR, Role.WARRIOR.armor)
                .add(Attributes.ARMOR_TOUGHNESS, Role.WARRIOR.toughness)
                .add(Attributes.KNOCKBACK_RESISTANCE, Role.WARRIOR.knockback)
                .add(Attributes.MOVEMENT_SPEED, Role.WARRIOR.speed)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(NeoForgeMod.SWIM_SPEED, 2.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_FACTION, "");
    }

    public Role getRole() { return Role.byOrdinal(entityData.get(DATA_ROLE)); }

    @Override
    public Faction getFaction() { return Faction.byId(entityData.get(DATA_FACTION)); }

    @Override
    public void setFaction(Faction faction) { entityData.set(DATA_FACTION, faction.id); }

    /** Civilians never fight. */
    @Override
    public boolean noncombatant() {
        return getRole() == Role.CIVILIAN;
    }

    /**
     * Civilians have any target replaced by null, so target goals and HurtByTargetGoal can never
     * make them hostile.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        super.setTarget(noncombatant() ? null : target);
    }

    /**
     * Faction ARGLAND wraps the role name through the faction's named(), and the result is then
     * passed with the lineage to LineageTraits.name.
     */
    @Override
    protected net.minecraft.network.chat.Component getTypeName() {
        net.minecraft.network.chat.Component n = getFaction() == com.zalvoro.human.Faction.ARGLAND
                ? getFaction().named(roleTypeName()) : roleTypeName();
        return com.zalvoro.rpg.LineageTraits.name(n, getLineage());
    }

    /**
     * SHAMAN shows the priest key and SCOUT the scout key; every other role falls back to the
     * entity type's own name.
     */
    private net.minecraft.network.chat.Component roleTypeName() {
        return getRole() == Role.SHAMAN ? net.minecraft.network.chat.Component.translatable("entity.zalvoro.lizardman.priest")
                : getRole() == Role.SCOUT ? net.minecraft.network.chat.Component.translatable("entity.zalvoro.lizardman.scout")
                : super.getTypeName();
    }

    /** Small-Fang units fight with throwing slings. */
    public boolean slinger() {
        // Recomputed on each call, so a SMALL_FANG HUNTER is a slinger while a SMALL_FANG SHAMAN,
        // CHIEFTAIN or CIVILIAN never is, nor any unit of another lineage.
        Role r = getRole();
        return getLineage() == com.zalvoro.rpg.SubRace.SMALL_FANG
                && (r == Role.WARRIOR || r == Role.HUNTER || r == Role.SCOUT || r == Role.CHAMPION);
    }

    /**
     * Also refills health, since applyRoleStats ends with setHealth(getMaxHealth()).
     */
    public void setRole(Role role) {
        this.entityData.set(DATA_ROLE, role.ordinal());
        this.roleAssigned = true;
        applyRoleStats();
    }

    public int getSkinIndex() { return entityData.get(DATA_SKIN); }

    /**
     * Only WARRIOR and CIVILIAN use the skin index: with index 0 to 3, values 0 and 2 pick the
     * first texture and 1 and 3 the second.
     */
    public String getSkinName() {
        return switch (getRole()) {
            case WARRIOR -> getSkinIndex() % 2 == 0 ? "warrior_green" : "warrior_dark";
            case HUNTER -> "hunter_brown";
            case SHAMAN -> "shaman_teal";
            case CHAMPION -> "champion_bronze";
            case CHIEFTAIN -> "chieftain";
            case CIVILIAN -> getSkinIndex() % 2 == 0 ? "warrior_green" : "hunter_brown";
            case SCOUT -> "hunter_brown";
        };
    }

    /**
     * restrictTo sets a home radius of 30 that MoveTowardsRestrictionGoal pulls the mob back into;
     * immutable() keeps the anchor fixed if the caller passed a mutable position.
     */
    public void setVillageCenter(BlockPos center) {
        this.villageCenter = center.immutable();
        this.restrictTo(center, 30);
    }

    @Nullable
    public BlockPos getVillageCenter() { return villageCenter; }

    /**
     * MAX_HEALTH is raised before setHealth, so a new CHIEFTAIN ends at 90 of 90 rather than being
     * capped at the earlier maximum.
     */
    protected void applyRoleStats() {
        Role r = getRole();
        setBase(Attributes.MAX_HEALTH, r.health);
        setBase(Attributes.ATTACK_DAMAGE, r.damage);
        setBase(Attributes.ARMOR, r.armor);
        setBase(Attributes.ARMOR_TOUGHNESS, r.toughness);
        setBase(Attributes.KNOCKBACK_RESISTANCE, r.knockback);
        setBase(Attributes.MOVEMENT_SPEED, r.speed);
        setBase(Attributes.SCALE, r.scale);
        setHealth(getMaxHealth());
    }

    /**
     * Attributes the mob lacks are skipped rather than failing.
     */
    private void setBase(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, double value) {
        AttributeInstance inst = getAttribute(attr);
        if (inst != null) inst.setBaseValue(value);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Order matters: the role comes first because equipForRole reads it, and the skin is
        // rolled anew even when a role was preset.
        RandomSource rnd = level.getRandom();
        if (!roleAssigned) {
            // Village mix: warriors / hunters / shamans dominate, rare champions appear.
            int roll = rnd.nextInt(100);
            // Roll 0 to 49 gives WARRIOR (50%), 50 to 77 HUNTER (28%), 78 to 94 SHAMAN (17%) and
            // 95 to 99 CHAMPION (5%); a roll of 80 gives SHAMAN. CHIEFTAIN, CIVILIAN and SCOUT
            // only appear through a prior setRole.
            Role role = roll < 50 ? Role.WARRIOR
                    : roll < 78 ? Role.HUNTER
                    : roll < 95 ? Role.SHAMAN
                    : Role.CHAMPION;
            setRole(role);
        }
        entityData.set(DATA_SKIN, rnd.nextInt(4));
        equipForRole(rnd);
        // Without a preset center, the spawn block becomes the village anchor.
        if (villageCenter == null) setVillageCenter(blockPosition());
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    /**
     * Three exclusive branches, checked in order: ARGLAND non-civilians get guard armor and a
     * glaive or staff, then slingers get a slingshot plus role-based scale or bone armor, then
     * everyone else gets role gear. The early returns keep a mob from receiving two sets.
     */
    protected void equipForRole(RandomSource rnd) {
        if (getFaction() == com.zalvoro.human.Faction.ARGLAND && getRole() != Role.CIVILIAN) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                give(slot, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.ARGLAND_GUARD, slot), 0.15F);
            }
            // Casters carry a staff with a 5% drop chance; others get the glaive at 20%.
            boolean caster = getRole() == Role.SHAMAN || getRole() == Role.CHIEFTAIN;
            give(EquipmentSlot.MAINHAND, caster ? com.zalvoro.registry.ModItems.TOTEM_STAFF.get() : com.zalvoro.registry.ModItems.ARGLAND_GLAIVE.get(), caster ? 0.05F : 0.20F);
            return;
        }
        if (slinger()) {
            give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.SLINGSHOT.get(), 0.05F);
            // Only WARRIOR, HUNTER, SCOUT and CHAMPION can be slingers, so default here covers
            // HUNTER alone.
            switch (getRole()) {
                case CHAMPION -> {
                    for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                        give(s, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.TRIBAL_BONE, s), 0.03F);
                }
                case WARRIOR -> { if (rnd.nextFloat() < 0.6F) give(EquipmentSlot.CHEST, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.CHEST), 0.0F); }
                case SCOUT -> {
                    if (rnd.nextFloat() < 0.5F) give(EquipmentSlot.FEET, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.FEET), 0.0F);
                    if (rnd.nextFloat() < 0.3F) give(EquipmentSlot.HEAD, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.HEAD), 0.0F);
                }
                default -> { if (rnd.nextFloat() < 0.4F) give(EquipmentSlot.FEET, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.FEET), 0.0F); }
            }
            return;
        }
        switch (getRole()) {
            case WARRIOR -> {
                give(EquipmentSlot.MAINHAND, rnd.nextBoolean() ? com.zalvoro.registry.ModItems.SWAMP_BLADE.get() : com.zalvoro.registry.ModItems.FANG_CLUB.get(), 0.06F);
                if (rnd.nextFloat() < 0.6F) give(EquipmentSlot.CHEST, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.CHEST), 0.0F);
                if (rnd.nextFloat() < 0.35F) give(EquipmentSlot.HEAD, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.HEAD), 0.0F);
            }
            case HUNTER -> {
                give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.BONE_SPEAR.get(), 0.08F);
                if (rnd.nextFloat() < 0.4F) give(EquipmentSlot.FEET, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.LIZARD_SCALE, EquipmentSlot.FEET), 0.0F);
            }
            case SHAMAN -> {
                give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.TOTEM_STAFF.get(), 0.05F);
            }
            case CHAMPION -> {
                give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.FANG_CLUB.get(), 0.10F);
                for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                    give(s, com.zalvoro.registry.ModItems.armor(com.zalvoro.item.gear.ArmorSet.TRIBAL_BONE, s), 0.03F);
            }
            case CHIEFTAIN -> {
                give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.TOTEM_STAFF.get(), 0.0F);
            }
            case CIVILIAN -> { if (rnd.nextInt(3) == 0) give(EquipmentSlot.MAINHAND, Items.COD, 0.0F); }
            case SCOUT -> give(EquipmentSlot.MAINHAND, com.zalvoro.registry.ModItems.BONE_SPEAR.get(), 0.08F);
        }
    }

    /**
     * Replaces whatever is in the slot. The drop chance is the chance of dropping on death, so
     * 0.0F gear is never dropped.
     */
    private void give(EquipmentSlot slot, net.minecraft.world.item.Item item, float dropChance) {
        this.setItemSlot(slot, new ItemStack(item));
        this.setDropChance(slot, dropChance);
    }

    /**
     * Lower numbers win when goals compete for the same flags. The role-gated canUse overrides
     * give each role one combat style: noncombatants get panic and avoidance, casters get
     * SupportGoal, slingers get ranged attacks, and the rest get melee.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.3) {
            @Override public boolean canUse() {
                return LizardmanEntity.this.noncombatant() && super.canUse();
            }
        });
        this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.AvoidEntityGoal<net.minecraft.world.entity.monster.Monster>(
                this, net.minecraft.world.entity.monster.Monster.class, 10.0F, 0.8, 1.2) {
            @Override public boolean canUse() {
                return LizardmanEntity.this.noncombatant() && super.canUse();
            }
        });
        // Shares priority 1 with the panic goal, but the two never compete because civilians are
        // not casters.
        this.goalSelector.addGoal(1, new SupportGoal());
        // Moves at 1.1 speed and throws every 30 ticks within 15 blocks; canContinueToUse is also
        // gated, so losing slinger status mid-fight ends the goal.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.1, 30, 15.0F) {
            @Override public boolean canUse() { return slinger() && super.canUse(); }
            @Override public boolean canContinueToUse() { return slinger() && super.canContinueToUse(); }
        });
        // Casters are excluded here because SupportGoal does their positioning; true keeps chasing
        // a target that goes out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override public boolean canUse() {
                return getRole() != LizardmanEntity.Role.SHAMAN && getRole() != LizardmanEntity.Role.CHIEFTAIN
                        && !noncombatant() && !slinger() && super.canUse();
            }
        });
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 1.0));
        this.goalSelector.addGoal(5, new RandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Attackers that are lizardmen are not retaliated against, and setAlertOthers pulls nearby
        // lizardmen onto the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, LizardmanEntity.class).setAlertOthers());
        // Rechecks about once in every 5 ticks and needs line of sight; only tagged raiders
        // qualify.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Mob.class, 5, true, false,
                e -> e.getTags().contains(RAIDER_TAG)));
        // Village defense: monsters that wander into the settlement.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this, net.minecraft.world.entity.monster.Monster.class, 10, true, false,
                e -> !(e instanceof net.minecraft.world.entity.monster.Creeper)
                        && nearVillage(e)
                        && !com.zalvoro.human.FactionMember.council(this, e)));
    }

    /**
     * 1600 is 40 squared, so the check is a 40-block radius: a monster 30 blocks off on both x and
     * z gives 900 + 900 = 1800 and is ignored. A null center accepts any position.
     */
    private boolean nearVillage(LivingEntity e) {
        return villageCenter == null || e.blockPosition().distSqr(villageCenter) < 1600;
    }

    /**
     * Damage is ATTACK_DAMAGE times 1.5 for SCOUT or 1.2 otherwise: a SCOUT with base 4.5 throws
     * for 6.75, a HUNTER with 4 for 4.8.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        boolean elite = getRole() == Role.SCOUT;
        com.zalvoro.tribe.SlingStoneEntity stone =
                new com.zalvoro.tribe.SlingStoneEntity(level(), this);
        stone.setItem(new ItemStack(com.zalvoro.registry.ModItems.SLING_STONE.get()));
        stone.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (elite ? 1.5F : 1.2F));
        double dx = target.getX() - getX();
        // Aims at 40% of the target's height, measured from the stone's own spawn height.
        double dy = target.getY(0.4) - stone.getY();
        double dz = target.getZ() - getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Aim is lifted by 15% of the horizontal distance to offset the drop, so a target 20
        // blocks away is aimed 3 blocks higher. SCOUT spread is 1.5 against 4.0 for others.
        stone.shoot(dx, dy + horiz * 0.15, dz, 1.4F, elite ? 1.5F : 4.0F);
        level().addFreshEntity(stone);
        swing(InteractionHand.MAIN_HAND);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.NEUTRAL, 1.0F, 0.8F);
    }

    /** Shamans and chieftains heal wounded allies; chieftains also cast swamp bolts at their target. */
    private class SupportGoal extends Goal {
        /**
         * Claiming MOVE and LOOK blocks the lower-priority stroll and look goals while this runs.
         * Goal's default canContinueToUse re-runs canUse, so the goal keeps going only while a
         * live target or a healable ally remains.
         */
        SupportGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        private boolean isCaster() {
            return getRole() == Role.SHAMAN || getRole() == Role.CHIEFTAIN;
        }

        @Override
        public boolean canUse() {
            // Only SHAMAN and CHIEFTAIN qualify; with a live target it runs even when nobody needs
            // healing.
            if (!isCaster()) return false;
            return (getTarget() != null && getTarget().isAlive())
                    || (healCooldown <= 0 && findWounded() != null);
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void stop() { getNavigation().stop(); }

        /**
         * Each tick first heals one wounded ally if the heal cooldown is over, then holds range to
         * the target: approach beyond 12 blocks or without sight, back off within 4, otherwise
         * stand. Shamans stop there; only chieftains go on to cast.
         */
        @Override
        public void tick() {
            // Priests heal wounded allies first — no target needed.
            LivingEntity wounded = healCooldown <= 0 ? findWounded() : null;
            // Heals only on the server, so healCooldown is also set only there; the chieftain
            // heals 6 every 60 ticks and the shaman 7 every 50.
            if (wounded != null && level() instanceof ServerLevel sl) {
                com.zalvoro.magic.SpellHelper.heal(wounded,
                        getRole() == Role.CHIEFTAIN ? 6.0F : 7.0F);
                healCooldown = getRole() == Role.CHIEFTAIN ? 60 : 50;
                com.zalvoro.magic.SpellFx.castPose(LizardmanEntity.this, 1, 14);
                com.zalvoro.magic.SpellFx.circle(sl, wounded.position(),
                        com.zalvoro.magic.Spell.School.SWAMP, 1.4F, 24);
                sl.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER,
                        wounded.getX(), wounded.getY() + 1.0, wounded.getZ(), 8, 0.4, 0.5, 0.4, 0.0);
                swing(InteractionHand.MAIN_HAND);
            }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return;
            getLookControl().setLookAt(t, 30.0F, 30.0F);
            double dist = distanceToSqr(t);
            boolean sees = getSensing().hasLineOfSight(t);
            // Distances are squared: 144 is 12 blocks and 16 is 4 blocks.
            if (dist > 144 || !sees) {
                getNavigation().moveTo(t, 1.1);
            } else if (dist < 16) {
                // Steps 4 blocks straight away from the target on the horizontal plane, keeping
                // the current Y.
                Vec3 away = position().subtract(t.position()).normalize().scale(4.0);
                getNavigation().moveTo(getX() + away.x, getY(), getZ() + away.z, 1.1);
            } else {
                getNavigation().stop();
            }
            // 324 is 18 squared, so casting needs sight within 18 blocks, a spent cooldown and no
            // ARCANE_SILENCE effect.
            if (getRole() != Role.CHIEFTAIN || castCooldown > 0 || !sees
                    || dist >= 324 || hasEffect(com.zalvoro.registry.ModEffects.ARCANE_SILENCE)) return;
            // A 40-tick cooldown allows one bolt at most every two seconds. Damage is 4 plus
            // ATTACK_DAMAGE, so a base chieftain with 6 hits for 10.
            castCooldown = 40;
            Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
            com.zalvoro.entity.SpellProjectile.shoot(LizardmanEntity.this,
                    com.zalvoro.entity.SpellProjectile.Kind.SWAMP,
                    4.0F + (float) getAttributeValue(Attributes.ATTACK_DAMAGE), dir, 1.0F, t);
            com.zalvoro.magic.SpellFx.castPose(LizardmanEntity.this, 0, 12);
            swing(InteractionHand.MAIN_HAND);
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.NEUTRAL, 0.6F, 1.3F);
        }

        /**
         * Returns the first match the level query yields, not the most hurt. The query box
         * includes the caster itself, so a caster can heal itself: a chieftain at 60 of 90 is
         * below 63 (70%) and qualifies.
         */
        @Nullable
        private LivingEntity findWounded() {
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(10),
                    e -> (e instanceof LizardmanEntity || e instanceof com.zalvoro.merchant.MerchantEntity) && e.isAlive())) {
                if (e.getHealth() < e.getMaxHealth() * 0.70F) return e;
            }
            return null;
        }
    }

    @Override
    public void aiStep() {
        // Cooldowns tick down after the base AI step, once per tick, and stop at zero.
        super.aiStep();
        if (castCooldown > 0) castCooldown--;
        if (healCooldown > 0) healCooldown--;
    }

    @Override
    public boolean isPushedByFluid() { return false; }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Other lizardmen, lizard traders and anyone FactionMember.council accepts count as
        // allies; only after that does the vanilla team check apply.
        if (other instanceof LizardmanEntity || other instanceof LizardTraderEntity
                || com.zalvoro.human.FactionMember.council(this, other)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Excludes the same set as isAlliedTo, so target goals cannot pick allies even when their
        // predicates match.
        if (target instanceof LizardmanEntity || target instanceof LizardTraderEntity
                || com.zalvoro.human.FactionMember.council(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose causing entity is a lizardman (for a projectile, its shooter) or a council
        // match is dropped entirely. Lizard traders are not in this check.
        if (source.getEntity() instanceof LizardmanEntity
                || com.zalvoro.human.FactionMember.council(this, source.getEntity())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.FROG_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.TURTLE_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.TURTLE_DEATH; }

    /**
     * Pitch lands between 0.6 and 0.8, lower than the default voice.
     */
    @Override public float getVoicePitch() { return 0.6F + random.nextFloat() * 0.2F; }

    // === HasLineage ===

    @Override
    @Nullable
    public SubRace getLineage() {
        // May return null, and slinger() and the name both depend on it.
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        // The id is synced on both sides, but LineageTraits.apply runs only on the server.
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        if (!this.level().isClientSide) {
            com.zalvoro.rpg.LineageTraits.apply(this, lineage);
        }
    }

    // === NBT ===

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The role is saved as an ordinal and the village center only when set; RoleSet keeps a
        // later finalizeSpawn from re-rolling.
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Role", getRole().ordinal());
        tag.putInt("Skin", getSkinIndex());
        tag.putBoolean("RoleSet", roleAssigned);
        tag.putString("Faction", getFaction().id);
        if (villageCenter != null) tag.put("Village", NbtUtils.writeBlockPos(villageCenter));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        // Raw values are written back; out-of-range roles are only clamped when getRole reads
        // them, and role stats are not reapplied on load.
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        // The faction id is passed through Faction.byId and back, so the synced value is whatever
        // id byId maps the saved string to.
        entityData.set(DATA_FACTION, com.zalvoro.human.Faction.byId(tag.getString("Faction")).id);
        roleAssigned = tag.getBoolean("RoleSet");
        // Restoring through setVillageCenter also restores the restrictTo home radius, which is
        // not saved on its own.
        NbtUtils.readBlockPos(tag, "Village").ifPresent(this::setVillageCenter);
    }

    /** Lizardmen and lizard traders. */
    public static boolean isLizardFaction(@Nullable Entity e) {
        // Matches the same two types that isAlliedTo and canAttack treat as kin; a null argument
        // fails both instanceof checks.
        return e instanceof LizardmanEntity || e instanceof LizardTraderEntity;
    }
}
