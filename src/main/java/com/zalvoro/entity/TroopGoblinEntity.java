/*
 * A goblin troop mob whose behaviour depends on a synced role index and a follow or guard order. A
 * new troop is configured either by setupTroop or, for an ownerless egg spawn, by finalizeSpawn.
 * Setup writes the role, copies that role's stats into base attributes, equips gear whose flat
 * bonuses are cancelled, and then assigns a level. The AI goals re-check getRole() and
 * isFollowing() whenever they are polled, so changing the role or order changes behaviour without
 * re-registering any goal. setOrder keeps the synced order, guardPos and the home restriction
 * consistent, and the save and load methods round-trip all three. aiStep runs the per-role server
 * behaviours, and the static helpers at the end gather following troops and teleport them onto
 * standable ground near a destination.
 */
package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A goblin troop member with a combat role and follow / guard orders. */
public class TroopGoblinEntity extends PathfinderMob implements IOwnedMinion, RangedAttackMob, MeleeHits.Striker {

    /**
     * Per-role stat table. Constructor arguments are health, damage, armor, speed and knockback
     * resistance, which setupTroop copies into base attributes. The ordinal is what gets synced
     * and saved, so reordering constants changes the role of existing saved troops.
     */
    public enum Role {
        SOLDIER("soldier", 24, 5, 6, 0.30, 0.10),
        ARCHER("archer", 18, 3, 2, 0.30, 0.0),
        MAGE("mage", 16, 2, 1, 0.29, 0.0),
        CLERIC("cleric", 20, 2.5, 3, 0.29, 0.0),
        CHIEF("chief", 48, 8, 8, 0.31, 0.5),
        PALADIN("paladin", 36, 6, 10, 0.29, 0.30),
        WOLF_RIDER("wolf_rider", 26, 5.5, 4, 0.31, 0.10),
        ASSASSIN("assassin", 20, 6.5, 2, 0.36, 0.0);

        /**
         * Lowercase key used to build the per-role translation key in getTypeName.
         */
        public final String id;
        /**
         * Package-private so setupTroop can read them directly.
         */
        final double health, damage, armor, speed, knockbackResistance;

        /** Roles rolled for ownerless egg spawns; chiefs are rolled separately. */
        public static final Role[] EGG = {SOLDIER, ARCHER, MAGE, CLERIC, PALADIN, ASSASSIN};

        Role(String id, double health, double damage, double armor, double speed, double kbResist) {
            this.id = id;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
            this.knockbackResistance = kbResist;
        }

        /**
         * Wraps any int with floorMod, so bad synced or saved values still map to a role. With
         * eight roles, -1 gives ASSASSIN and 9 gives ARCHER.
         */
        public static Role byOrdinal(int i) {
            Role[] v = values();
            return v[Math.floorMod(i, v.length)];
        }

        /**
         * Gates the shared melee goal. The other three roles (ARCHER, MAGE, CLERIC) each have
         * their own RoleRangedGoal, so every role gets exactly one attack goal.
         */
        public boolean melee() {
            return this == SOLDIER || this == CHIEF || this == PALADIN || this == WOLF_RIDER || this == ASSASSIN;
        }
    }

    /** 19-goblin troop: chief, mage and cleric support, archers, soldiers. */
    public static final Role[] TROOP = {Role.CHIEF,
            Role.MAGE, Role.CLERIC,
            Role.ARCHER, Role.ARCHER, Role.ARCHER, Role.ARCHER,
            Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER,
            Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER};
    /** Larger army composition with every role. */
    public static final Role[] ARMY = {Role.CHIEF,
            Role.CLERIC, Role.CLERIC,
            Role.MAGE, Role.MAGE, Role.MAGE,
            Role.ARCHER, Role.ARCHER, Role.ARCHER, Role.ARCHER, Role.ARCHER, Role.ARCHER,
            Role.PALADIN, Role.PALADIN, Role.PALADIN, Role.PALADIN, Role.PALADIN,
            Role.WOLF_RIDER, Role.WOLF_RIDER, Role.WOLF_RIDER, Role.WOLF_RIDER, Role.WOLF_RIDER,
            Role.ASSASSIN, Role.ASSASSIN, Role.ASSASSIN, Role.ASSASSIN,
            Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER, Role.SOLDIER};
    /** Level bonus for army members on top of the role's base level. */
    public static final int ARMY_LEVEL_BONUS = 3;

    /** Assassin stealth: invisibility lasts this long, recharges on this cooldown. */
    public static final int STEALTH_TICKS = 60;
    /**
     * Counted from the moment stealth triggers, so after 60 ticks of invisibility there are 140
     * more ticks before it can trigger again.
     */
    public static final int STEALTH_COOLDOWN = 200;
    /** Base bonus damage of a hit from stealth, scaled by level. */
    public static final float AMBUSH_BONUS = 4.0f;

    /** Guarding troops stay within this radius of the order point. */
    public static final int GUARD_RADIUS = 20;

    /**
     * Values stored in DATA_ORDER and saved as "Order". setOrder treats any value other than
     * ORDER_GUARD as follow.
     */
    public static final int ORDER_FOLLOW = 0;
    public static final int ORDER_GUARD = 1;

    /** A sneaking order applies to every owned troop within this range of the player. */
    public static final double GROUP_ORDER_RANGE = 32.0;

    /**
     * Holds the Role ordinal. It is synced so clients can compute age scale, hitbox and type name.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(TroopGoblinEntity.class, EntityDataSerializers.INT);
    /**
     * Current order, read by isFollowing and by the goals gated on it.
     */
    private static final EntityDataAccessor<Integer> DATA_ORDER =
            SynchedEntityData.defineId(TroopGoblinEntity.class, EntityDataSerializers.INT);

    /**
     * Null for ownerless egg spawns. The aura, the kin call and interaction orders all require a
     * match against it, and it is persisted as "Owner".
     */
    @Nullable private UUID ownerId;
    /**
     * Non-null only while guarding, and it mirrors the centre passed to restrictTo.
     */
    @Nullable private BlockPos guardPos;
    /**
     * Ticks until HealAlliesGoal may heal again, decremented in aiStep. It is not written to the
     * save tag, so it starts at zero after a reload.
     */
    private int healCooldown;
    /**
     * Chief only. aiStep pre-decrements it before comparing, so a fresh chief at 0 reaches -1 and
     * casts its aura on its first server step.
     */
    private int auraCooldown;
    /**
     * Ticks until assassin stealth can trigger again, decremented every server step.
     */
    private int stealthCooldown;
    /** Rider seat offset when mounted on a troop wolf. */
    public static final double WOLF_SEAT_DROP = 0.4;

    /**
     * No experience reward and no loot pickup, so the gear given by equip stays in place.
     */
    public TroopGoblinEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setCanPickUpLoot(false);
    }

    /**
     * Placeholder stats. setupTroop overwrites them with the role's values, so only a troop that
     * is never set up keeps these numbers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Both slots default to 0, which means SOLDIER and ORDER_FOLLOW.
        entityData.define(DATA_ROLE, 0);
        entityData.define(DATA_ORDER, 0);
    }

    public Role getRole() {
        // Reads synced data, so it gives the same answer on client and server.
        return Role.byOrdinal(this.entityData.get(DATA_ROLE));
    }

    /** Base level by role. */
    public static int levelFor(Role role, RandomSource rnd) {
        // Fixed level per role. With a levelBonus of 3, a paladin is assigned 15 + 3 = 18.
        return switch (role) {
            case MAGE, CLERIC -> 13;
            case CHIEF -> 15;
            case PALADIN -> 15;
            case WOLF_RIDER, ASSASSIN -> 14;
            default -> 12;
        };
    }

    /** Configures a freshly spawned troop member. */
    public void setupTroop(@Nullable Player owner, Role role, RandomSource rnd) {
        // Same as the four-argument form with no level bonus.
        setupTroop(owner, role, rnd, 0);
    }

    /** Same, with a flat level bonus. */
    public void setupTroop(@Nullable Player owner, Role role, RandomSource rnd, int levelBonus) {
        // Order matters here: owner and role first, then base stats, gear, level, and finally
        // health. Health is filled last so it matches whatever maximum the earlier steps produced.
        this.setOwnerUUID(owner == null ? null : owner.getUUID());
        // Writing the role fires onSyncedDataUpdated, which refreshes the hitbox for the new age
        // scale.
        this.entityData.set(DATA_ROLE, role.ordinal());

        base(Attributes.MAX_HEALTH, role.health);
        base(Attributes.ATTACK_DAMAGE, role.damage);
        base(Attributes.ARMOR, role.armor);
        base(Attributes.MOVEMENT_SPEED, role.speed);
        base(Attributes.KNOCKBACK_RESISTANCE, role.knockbackResistance);

        equip(role, rnd);

        // Level is assigned through the shared mob level system.
        MobLevelEvents.assign(this, levelFor(role, rnd) + levelBonus, MobRarity.COMMON);
        // Done after the level is assigned; if it ran earlier and max health then rose, the troop
        // would start below full health.
        this.setHealth(this.getMaxHealth());
        // Keeps the troop from natural despawning, together with removeWhenFarAway and
        // requiresCustomPersistence.
        this.setPersistenceRequired();
        // Resets to follow with no restriction, so a reconfigured troop drops any old guard post.
        this.setOrder(ORDER_FOLLOW, null);
    }

    /**
     * Only egg spawns without an owner are configured here. A troop whose owner was set before
     * this call keeps the setup it was given.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Egg spawn without an owner: roll a random member.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        if (EggSpawns.fromEgg(spawnType) && ownerId == null) {
            RandomSource rnd = this.getRandom();
            // One in eight rolls is a chief; otherwise the role is uniform over the six EGG roles,
            // about 7/48 (roughly 14.6%) each.
            Role role = rnd.nextInt(8) == 0 ? Role.CHIEF : Role.EGG[rnd.nextInt(Role.EGG.length)];
            setupTroop(null, role, rnd);
        }
        return data;
    }

    /**
     * Attributes the entity lacks are skipped silently.
     */
    private void base(net.minecraft.core.Holder<Attribute> attribute, double value) {
        AttributeInstance inst = this.getAttribute(attribute);
        if (inst != null) inst.setBaseValue(value);
    }

    /** Clears all equipment slots and gives the role its gear. */
    private void equip(Role role, RandomSource rnd) {
        // Empties every slot first so re-running setup with a new role leaves no earlier gear
        // behind. CLERIC falls to the default branch and gets no gear.
        for (EquipmentSlot slot : EquipmentSlot.values()) this.setItemSlot(slot, ItemStack.EMPTY);
        switch (role) {
            case SOLDIER -> {
                // Soldiers get a cleaver or a spear on a coin flip.
                give(EquipmentSlot.MAINHAND, rnd.nextBoolean()
                        ? ModItems.GOBLIN_CLEAVER.get() : ModItems.GOBLIN_SPEAR.get());
                give(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.HEAD));
                give(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.CHEST));
                give(EquipmentSlot.FEET, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.FEET));
            }
            case ARCHER -> {
                give(EquipmentSlot.MAINHAND, Items.BOW);
                give(EquipmentSlot.FEET, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.FEET));
            }
            case MAGE -> give(EquipmentSlot.MAINHAND, ModItems.TOTEM_STAFF.get());
            case CHIEF -> {
                give(EquipmentSlot.MAINHAND, ModItems.FANG_CLUB.get());
                give(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.LEGS));
                give(EquipmentSlot.FEET, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.FEET));
            }
            case PALADIN -> {
                give(EquipmentSlot.MAINHAND, ModItems.GOBLIN_CLEAVER.get());
                give(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.GOBLIN));
                for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    give(s, ModItems.armor(ArmorSet.GOBLIN, s));
                }
            }
            case WOLF_RIDER -> {
                give(EquipmentSlot.MAINHAND, ModItems.GOBLIN_SPEAR.get());
                give(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.CHEST));
            }
            case ASSASSIN -> {
                give(EquipmentSlot.MAINHAND, ModItems.SHADOW_DAGGER.get());
                give(EquipmentSlot.FEET, ModItems.armor(ArmorSet.GOBLIN, EquipmentSlot.FEET));
            }
            default -> {}
        }
    }

    /**
     * Equips {@code item} with no drop chance and adds modifiers that cancel its flat
     * attribute bonuses, so the troop's stats come from its role alone.
     */
    private void give(EquipmentSlot slot, net.minecraft.world.item.Item item) {
        // The drop chance of 0 means the gear never drops on death.
        ItemStack stack = new ItemStack(item);
        this.setItemSlot(slot, stack);
        this.setDropChance(slot, 0f);

        // Sums only ADD_VALUE modifiers per attribute; multiplicative ones stay in effect. For
        // example, a weapon granting +6 attack damage gets a -6 counter-modifier.
        java.util.Map<net.minecraft.core.Holder<Attribute>, Double> sums = new java.util.HashMap<>();
        stack.forEachModifier(slot, (attr, mod) -> {
            if (mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                sums.merge(attr, mod.amount(), Double::sum);
            }
        });
        // One id per slot, such as troop_gear_mainhand. Removing it first means re-equipping a
        // slot replaces the old counter rather than adding the same id twice.
        ResourceLocation id = ZalvoRo.id("troop_gear_" + slot.getName());
        sums.forEach((attr, amount) -> {
            AttributeInstance inst = this.getAttribute(attr);
            if (inst == null) return;
            inst.removeModifier(id);
            // A zero sum has nothing to cancel, so no modifier is added.
            if (amount != 0.0) {
                inst.addPermanentModifier(new AttributeModifier(id, -amount, AttributeModifier.Operation.ADD_VALUE));
            }
        });
    }

    /**
     * Falls back to 10 while the level system has not assigned a level.
     */
    public int getTroopLevel() {
        MobLevelData data = this.getData(ModAttachments.MOB_DATA);
        return data.isAssigned() ? data.getLevel() : 10;
    }

    /**
     * Adds 3% per level above 1. Level 12 gives 1.33 and level 15 gives 1.42.
     */
    private float levelMultiplier() {
        return 1.0f + (getTroopLevel() - 1) * 0.03f;
    }

    // ---- always baby-sized ----

    @Override
    public boolean isBaby() {
        // Always reporting baby makes the age scale below apply.
        return true;
    }

    /**
     * Chief 0.6, everyone else 0.5. The role sets the scale, which is why a role change refreshes
     * the dimensions.
     */
    @Override
    public float getAgeScale() {
        return getRole() == Role.CHIEF ? 0.6f : 0.5f; // chief is slightly larger
    }

    /** Rider seat offset on a troop wolf. */
    @Override
    public net.minecraft.world.phys.Vec3 getVehicleAttachmentPoint(net.minecraft.world.entity.Entity vehicle) {
        // Only troop wolves use the fixed seat offset; other vehicles keep the default attachment.
        if (vehicle instanceof TroopWolfEntity) {
            return new net.minecraft.world.phys.Vec3(0, WOLF_SEAT_DROP, 0);
        }
        return super.getVehicleAttachmentPoint(vehicle);
    }

    /**
     * Runs on both sides whenever a synced value changes, including when a client first receives
     * the role.
     */
    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The role decides the age scale, so the bounding box must be refreshed
        if (DATA_ROLE.equals(key)) refreshDimensions();
    }

    /**
     * The translation key is built from the role id, for example
     * entity.zalvoro.troop_goblin.wolf_rider.
     */
    @Override
    protected net.minecraft.network.chat.Component getTypeName() {
        return net.minecraft.network.chat.Component.translatable(
                "entity.zalvoro.troop_goblin." + getRole().id);
    }

    // ---- follow / guard orders ----

    public int getOrder() {
        return this.entityData.get(DATA_ORDER);
    }

    /**
     * Any order value other than ORDER_FOLLOW counts as not following.
     */
    public boolean isFollowing() {
        return getOrder() == ORDER_FOLLOW;
    }

    /**
     * This is the only place that changes the order; it keeps guardPos, the restriction and
     * DATA_ORDER in step.
     */
    public void setOrder(int order, @Nullable BlockPos center) {
        if (order == ORDER_GUARD) {
            // A null centre falls back to the troop's own block. The position is stored immutable
            // so later changes to a passed-in position cannot move the post.
            this.guardPos = (center != null ? center : this.blockPosition()).immutable();
            // The 20-block restriction is what MoveTowardsRestrictionGoal and the kin-call range
            // check rely on.
            this.restrictTo(this.guardPos, GUARD_RADIUS);
            this.entityData.set(DATA_ORDER, ORDER_GUARD);
        } else {
            this.guardPos = null;
            this.clearRestriction();
            this.entityData.set(DATA_ORDER, ORDER_FOLLOW);
        }
        // Stops any path in progress, for example one toward the owner, so the new order takes
        // effect at once.
        this.getNavigation().stop();
    }

    /**
     * The owner toggles between follow and guard with the main hand. Sneaking applies the
     * order to every owned troop within range, guarding around the player; otherwise only
     * this troop switches, guarding its own position. Name tags and leads are left alone.
     */
    @Override
    public net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only the owner's main-hand use counts. An ownerless troop never matches because
        // equals(null) is false.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND || !player.getUUID().equals(getOwnerUUID())) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        net.minecraft.world.item.ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.NAME_TAG) || held.is(Items.LEAD)) {
            return net.minecraft.world.InteractionResult.PASS; // leashing stays vanilla
        }
        // The client only reports success; the order change and the messages happen on the server.
        if (level().isClientSide) return net.minecraft.world.InteractionResult.SUCCESS;

        // Toggles between the two orders: following becomes guarding and guarding becomes
        // following.
        int newOrder = isFollowing() ? ORDER_GUARD : ORDER_FOLLOW;
        String key = newOrder == ORDER_GUARD ? "guard" : "follow";
        if (player.isShiftKeyDown()) {
            // The query includes this troop when it is in range. Every match gets the same new
            // order and the player's position as centre, so troops already guarding are re-posted
            // at the player.
            List<TroopGoblinEntity> troop = level().getEntitiesOfClass(TroopGoblinEntity.class,
                    player.getBoundingBox().inflate(GROUP_ORDER_RANGE),
                    g -> g.isAlive() && player.getUUID().equals(g.getOwnerUUID()));
            BlockPos center = player.blockPosition();
            for (TroopGoblinEntity g : troop) g.setOrder(newOrder, center);
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.troop_order_all." + key, troop.size(), GUARD_RADIUS)
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        } else {
            // A single troop guards around its own block.
            setOrder(newOrder, blockPosition());
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.troop_order." + key, getDisplayName(), GUARD_RADIUS)
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        }
        playSound(SoundEvents.PILLAGER_AMBIENT, 0.8f, getVoicePitch());
        // CONSUME means the click is handled and goes no further.
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    // ---- goals ----

    @Override
    protected void registerGoals() {
        // Lower numbers win. The melee goal and the three ranged goals share priority 2, but each
        // filters on role, so only one can run.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Highest after floating; it carries no flags, so it does not pause movement or attack
        // goals.
        this.goalSelector.addGoal(1, new HealAlliesGoal());
        // true keeps chasing a target that is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean canUse() {
                return getRole().melee() && super.canUse();
            }
        });
        // The arguments are speed, minimum and maximum interval in ticks, and radius. An archer
        // fires every 25–35 ticks at up to 15 blocks.
        this.goalSelector.addGoal(2, new RoleRangedGoal(Role.ARCHER, 1.0, 25, 35, 15.0f));
        this.goalSelector.addGoal(2, new RoleRangedGoal(Role.MAGE, 1.0, 40, 50, 14.0f));
        this.goalSelector.addGoal(2, new RoleRangedGoal(Role.CLERIC, 1.0, 50, 60, 12.0f));
        this.goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        // The isFollowing supplier gates this goal, so guards do not trail the owner.
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this, this, 1.2, 7.0f, 3.0f, 32.0f, this::isFollowing));
        // Pulls guards back inside their post. Followers have no restriction, so this goal has
        // nothing to do for them.
        this.goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0));
        // Only guards wander; followers stay with the owner.
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.8, 50) {
            @Override
            public boolean canUse() {
                return !isFollowing() && super.canUse();
            }
        });
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Defending and assisting the owner happens only while following. Guards pick targets
        // through the retaliation and nearest-target goals below.
        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this) {
            @Override
            public boolean canUse() {
                return isFollowing() && super.canUse();
            }
        });
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this) {
            @Override
            public boolean canUse() {
                return isFollowing() && super.canUse();
            }
        });
        // Any troop strikes back at whatever hurt it, whatever its order.
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Checked roughly every 10 ticks, requiring sight but not reachability. Creepers are
        // skipped, and owned minions count only if they have no owner; AllyUtil.autoTarget decides
        // the rest.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e) && !(e instanceof Creeper)
                        && (!(e instanceof IOwnedMinion m) || m.getOwnerUUID() == null)));
    }

    // ---- class behaviours ----

    @Override
    public void aiStep() {
        // Everything below runs on the server only.
        super.aiStep();
        if (level().isClientSide) return;

        // The aggressive flag mirrors whether a target is set.
        setAggressive(getTarget() != null);
        // Both cooldowns count down once per server step.
        if (healCooldown > 0) healCooldown--;
        if (stealthCooldown > 0) stealthCooldown--;
        // Out of combat, the troop regains 1 health on ticks divisible by 60, roughly every three
        // seconds.
        if (tickCount % 60 == 0 && getTarget() == null && getHealth() < getMaxHealth()) heal(1.0f);

        // Recast every 100 ticks. The effects last 120, so buffed troops keep them without a gap.
        if (getRole() == Role.CHIEF && --auraCooldown <= 0) {
            auraCooldown = 100;
            warBanner();
        }

        // Assassin: turn invisible and fast while the target is more than 4 blocks away
        LivingEntity target = getTarget();
        // A squared distance above 16 means more than 4 blocks away. Stealth triggers only when
        // the cooldown has run out.
        if (getRole() == Role.ASSASSIN && target != null && target.isAlive()
                && stealthCooldown <= 0 && distanceToSqr(target) > 16) {
            stealthCooldown = STEALTH_COOLDOWN;
            // Amplifier 1 is Speed II. Neither effect shows particles.
            addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, STEALTH_TICKS, 0, false, false));
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, STEALTH_TICKS, 1, false, false));
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.NEUTRAL, 0.4f, 1.8f);
        }

        // Wolf rider: pass the rider's target to the mount so it joins the fight
        if (getRole() == Role.WOLF_RIDER && getVehicle() instanceof TroopWolfEntity wolf
                && target != null && target.isAlive() && wolf.getTarget() != target) {
            // Assigned only when the wolf's target differs, so an unchanged target is not reset
            // every tick.
            wolf.setTarget(target);
        }
    }

    /** Chief's aura: strength and resistance for owned troops within 16 blocks. */
    private void warBanner() {
        // Ownerless chiefs give no aura.
        if (getOwnerUUID() == null) return;
        for (TroopGoblinEntity g : level().getEntitiesOfClass(TroopGoblinEntity.class,
                getBoundingBox().inflate(16), g -> g.isAlive() && getOwnerUUID().equals(g.getOwnerUUID()))) {
            // The box is inflated from the chief's own, so the chief also receives the buffs. Both
            // effects are ambient and show no particles.
            g.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 0, true, false), this);
            g.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 0, true, false), this);
        }
    }

    /**
     * Extra effects applied after a troop lands a melee hit.
     */
    @Override
    public void onMeleeHit(LivingEntity target) {
        playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.5f, 1.3f + getRandom().nextFloat() * 0.2f);
        // Assassin from the shadows: break cover with a backstab
        if (getRole() == Role.ASSASSIN && hasEffect(MobEffects.INVISIBILITY)) {
            // The backstab ends stealth, so it only happens once per invisibility.
            removeEffect(MobEffects.INVISIBILITY);
            // Clears the hurt cooldown left by the melee hit so this second hurt lands in the same
            // tick.
            target.invulnerableTime = 0;
            // The bonus is 4 times the level multiplier; at level 14 that is 4 × 1.39 = 5.56.
            target.hurt(damageSources().mobAttack(this), AMBUSH_BONUS * levelMultiplier());
            playSound(SoundEvents.PLAYER_ATTACK_CRIT, 0.8f, 1.4f);
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Roles without a ranged attack do nothing here.
        switch (getRole()) {
            case ARCHER -> shootArrow(target);
            case MAGE -> castBolt(target, SpellProjectile.Kind.MAGIC_ARROW, 4.5f);
            case CLERIC -> castBolt(target, SpellProjectile.Kind.HOLY, 3.5f);
            default -> {}
        }
    }

    private void shootArrow(LivingEntity target) {
        ItemStack bow = getMainHandItem();
        // A missing bow passes null as the weapon.
        TroopArrow arrow = new TroopArrow(level(), this, new ItemStack(Items.ARROW), bow.isEmpty() ? null : bow);
        double dx = target.getX() - getX();
        // Aims at one third of the target's height, measured from the arrow's spawn height.
        double dy = target.getY(0.3333) - arrow.getY();
        double dz = target.getZ() - getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Vertical aim is raised by 0.2 per block of horizontal distance to offset gravity, so a
        // target 10 blocks away is aimed 2 blocks high. The arrow travels at speed 1.6 with
        // inaccuracy 6.
        arrow.shoot(dx, dy + h * 0.2, dz, 1.6f, 6.0f); // Skeleton-style ballistic lead
        // At level 12 the base damage is 2.2 × 1.33 ≈ 2.93.
        arrow.setBaseDamage(2.2 * levelMultiplier());
        // Troop arrows can never be picked up.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f / (getRandom().nextFloat() * 0.4f + 0.8f));
        level().addFreshEntity(arrow);
    }

    /** Mages and clerics fire a spell projectile at the center of the target. */
    private void castBolt(LivingEntity target, SpellProjectile.Kind kind, float baseDamage) {
        // Aims from the eye to the target's box centre. The mage passes 4.5 base damage and the
        // cleric 3.5, both scaled by level.
        net.minecraft.world.phys.Vec3 dir = target.getBoundingBox().getCenter().subtract(getEyePosition());
        SpellProjectile.shoot(this, kind, baseDamage * levelMultiplier(), dir, 1.1f, target);
        this.swing(InteractionHand.MAIN_HAND);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL,
                SoundSource.NEUTRAL, 0.5f, 1.6f);
    }

    /** Troop arrows never hit allies of their shooter. */
    public static class TroopArrow extends Arrow {
        public TroopArrow(Level level, LivingEntity shooter, ItemStack arrow, @Nullable ItemStack weapon) {
            super(level, shooter, arrow, weapon);
        }

        @Override
        protected boolean canHitEntity(Entity target) {
            Entity owner = getOwner();
            // Keeps the vanilla checks and, when there is a shooter, also excludes its allies.
            return super.canHitEntity(target) && (owner == null || !AllyUtil.isAlly(owner, target));
        }
    }

    /** Ranged attack goal that only fires while the troop holds the matching class. */
    private class RoleRangedGoal extends RangedAttackGoal {
        private final Role role;

        /**
         * The role this instance fires for; the other constructor arguments go straight to
         * RangedAttackGoal.
         */
        RoleRangedGoal(Role role, double speedModifier, int attackIntervalMin, int attackIntervalMax, float attackRadius) {
            super(TroopGoblinEntity.this, speedModifier, attackIntervalMin, attackIntervalMax, attackRadius);
            this.role = role;
        }

        @Override
        public boolean canUse() {
            // The role is re-checked here and in canContinueToUse, so a role change mid-fight ends
            // the goal.
            return getRole() == role && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return getRole() == role && super.canContinueToUse();
        }
    }

    /** Clerics and paladins heal the most wounded nearby ally below 70% health. */
    private class HealAlliesGoal extends Goal {
        HealAlliesGoal() {
            // An empty flag set means this goal never conflicts with movement, look or attack
            // goals.
            this.setFlags(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean canUse() {
            // Only clerics and paladins heal, once the cooldown is done and someone qualifies.
            return (getRole() == Role.CLERIC || getRole() == Role.PALADIN) && healCooldown <= 0
                    && findWounded() != null;
        }

        @Override
        public boolean canContinueToUse() {
            // One-shot: start does the whole heal and the goal ends at once; healCooldown spaces
            // out repeats.
            return false;
        }

        @Override
        public void start() {
            // Searched again because allies may have changed between canUse and start.
            LivingEntity wounded = findWounded();
            if (wounded == null) return;
            boolean paladin = getRole() == Role.PALADIN;
            // A cleric at level 13 heals 4 + 2.6 = 6.6; a paladin at level 15 heals 2.5 + 3 = 5.5.
            SpellHelper.heal(wounded, (paladin ? 2.5f : 4.0f) + getTroopLevel() * 0.2f);
            // Paladins heal half as often as clerics: every 120 ticks versus 60.
            healCooldown = paladin ? 120 : 60;
            if (level() instanceof net.minecraft.server.level.ServerLevel slvl) {
                slvl.sendParticles(ParticleTypes.HEART, wounded.getX(),
                        wounded.getY() + wounded.getBbHeight(), wounded.getZ(),
                        4, 0.3, 0.3, 0.3, 0.0);
                slvl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + getBbHeight(), getZ(),
                        6, 0.2, 0.2, 0.2, 0.02);
            }
            getLookControl().setLookAt(wounded);
            swing(InteractionHand.MAIN_HAND);
            playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 1.4f);
        }

        @Nullable
        private LivingEntity findWounded() {
            LivingEntity worst = null;
            // Starting at 0.7 means only allies strictly below 70% health qualify; among them the
            // lowest ratio wins.
            float worstRatio = 0.7f;
            for (LivingEntity e : SpellHelper.alliesAround(TroopGoblinEntity.this, 12)) {
                float ratio = e.getHealth() / e.getMaxHealth();
                if (ratio < worstRatio) {
                    worst = e;
                    worstRatio = ratio;
                }
            }
            return worst;
        }
    }

    // ---- ally behaviour ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from shielded allies is ignored unless it bypasses invulnerability
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Damage from shielded allies has already been refused above unless it bypasses
        // invulnerability; anything else goes through vanilla handling.
        boolean hurt = super.hurt(source, amount);
        // The kin call needs damage that landed, a living non-allied attacker and an owned troop;
        // nearby idle troops of the same owner are checked.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                && getOwnerUUID() != null && !AllyUtil.isAlly(this, attacker)) {
            // Kin call: idle troops nearby join in - guards only if the attacker is inside their post
            for (TroopGoblinEntity g : level().getEntitiesOfClass(TroopGoblinEntity.class,
                    getBoundingBox().inflate(12), g -> g != this && g.isAlive() && g.getTarget() == null
                            && getOwnerUUID().equals(g.getOwnerUUID()))) {
                // Followers always join. Guards join only if the attacker's block is inside their
                // post.
                if (g.isFollowing() || g.isWithinRestriction(attacker.blockPosition())) {
                    g.setTarget(attacker);
                }
            }
        }
        return hurt;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Widens vanilla alliance with the shared ally rules, which feed team and targeting
        // checks.
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Allies are refused before any vanilla check.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public void die(DamageSource source) {
        // Only tells the owner when they resolve to a server player.
        if (!level().isClientSide && getOwnerPlayer() instanceof ServerPlayer owner) {
            owner.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.troop_died", getDisplayName())
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
        }
        super.die(source);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawns because of player distance.
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // Marks the troop for custom persistence so it is kept like other named or persistent
        // mobs.
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Pillager sounds serve as goblin voices; getVoicePitch raises them.
        return SoundEvents.PILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.PILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PILLAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Goblins are high-pitched: chief lowest, rest higher
        return (getRole() == Role.CHIEF ? 1.3f : 1.6f) + random.nextFloat() * 0.2f;
    }

    @Override
    public int getAmbientSoundInterval() {
        // 240 ticks is the average gap between ambient sounds.
        return 240; // 12s - troops chatter often
    }

    // ---- owner plumbing ----

    @Override
    public @Nullable UUID getOwnerUUID() {
        // Null for ownerless troops.
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Vanilla already saves attributes; this adds the owner, role, order and guard post.
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        // Saved as the raw ordinal, so byOrdinal's wrapping also covers old or bad values.
        tag.putInt("Role", this.entityData.get(DATA_ROLE));
        tag.putInt("Order", getOrder());
        if (guardPos != null) tag.put("GuardPos", NbtUtils.writeBlockPos(guardPos));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing "Owner" tag leaves the troop ownerless.
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.entityData.set(DATA_ROLE, tag.getInt("Role"));
        // Read whether or not the order is guard.
        var pos = NbtUtils.readBlockPos(tag, "GuardPos");
        BlockPos gp = pos.orElse(null);
        // Guard is restored only with a stored post; otherwise the troop falls back to follow.
        // Going through setOrder rebuilds the restriction.
        if (tag.getInt("Order") == ORDER_GUARD && gp != null) {
            setOrder(ORDER_GUARD, gp);
        } else {
            setOrder(ORDER_FOLLOW, null);
        }
    }

    // ---- fast travel ----

    /** Living troops within 48 blocks of {@code owner} that are following them. */
    public static List<TroopGoblinEntity> followersOf(ServerPlayer owner) {
        // Guards are left out, so only followers within 48 blocks travel.
        return owner.serverLevel().getEntitiesOfClass(TroopGoblinEntity.class,
                owner.getBoundingBox().inflate(48),
                g -> g.isAlive() && g.isFollowing() && owner.getUUID().equals(g.getOwnerUUID()));
    }

    /** Scatters {@code followers} on solid ground near {@code destination} inside {@code target}. */
    public static void bringFollowers(List<TroopGoblinEntity> followers, ServerPlayer owner,
                                      ServerLevel target, net.minecraft.world.phys.Vec3 destination) {
        // Each follower gets up to eight random tries on a ring 1.5–4 blocks from the destination.
        RandomSource rnd = owner.getRandom();
        for (TroopGoblinEntity g : followers) {
            net.minecraft.world.phys.Vec3 spot = null;
            for (int attempt = 0; attempt < 8 && spot == null; attempt++) {
                double a = rnd.nextDouble() * Math.PI * 2;
                // The radius is 1.5 plus up to 2.5, giving the 1.5–4 block ring.
                double r = 1.5 + rnd.nextDouble() * 2.5;
                spot = groundSpot(target, destination.x + Math.cos(a) * r, destination.y, destination.z + Math.sin(a) * r);
            }
            // If all eight tries fail, the troop lands exactly on the destination.
            if (spot == null) spot = destination;
            // An empty relative set means absolute coordinates. Rotation is kept, and the target
            // level may differ from the current one.
            g.teleportTo(target, spot.x, spot.y, spot.z, java.util.Set.of(), g.getYRot(), g.getXRot());
        }
    }

    /** Finds standable air above solid ground near the given spot, or null. */
    @Nullable
    public static net.minecraft.world.phys.Vec3 groundSpot(ServerLevel level, double x, double y, double z) {
        // Checks seven feet heights, from 2 above the given y down to 4 below.
        BlockPos base = BlockPos.containing(x, y, z);
        // Scanning top-down makes the highest valid spot win.
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos feet = base.offset(0, dy, 0);
            BlockPos below = feet.below();
            if (level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP)
                    && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                    && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                    && level.getFluidState(feet).isEmpty()) {
                // Keeps the original x and z but snaps y to the chosen block.
                return new net.minecraft.world.phys.Vec3(x, feet.getY(), z);
            }
        }
        // Null when no height in the range passes all four checks.
        return null;
    }
}
