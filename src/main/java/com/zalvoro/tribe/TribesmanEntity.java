/*
 * Defines a tribe-bound pathfinding mob whose synced role ordinal drives its stats, gear, AI goals
 * and chief-only quest handling. On spawn, finalizeSpawn draws a role weighted by tribe, then a
 * skin, gear, a home camp and, for chiefs, a tribe name. setRole rewrites disallowed roles and
 * then resets the base attributes. Goals are registered once and read getRole() and the tribe each
 * time they are checked, so a role change takes effect at once. Server-side aiStep adds flight,
 * frost, war cries and chief fireballs, and hurt rallies kin and triggers berserker rage.
 * Per-player quest completions are packed as a day plus a 3-bit mask and saved with role, skin,
 * faction and camp.
 */
package com.zalvoro.tribe;

import com.zalvoro.combat.FrostPowers;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.MeleeHits;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.goal.SupportGoals;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.lizard.quest.QuestGenerator;
import com.zalvoro.lizard.quest.QuestGiver;
import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.network.payload.OpenQuestsPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.LivingHatred;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.SubRace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Beastfolk tribesman. Roles set baseline stats and loadout; Tribe
 * multipliers then reshape anyone: Insectoid frost, Pterian flight,
 * Vermian swimming. Chiefs hand out quests.
 */
public class TribesmanEntity extends PathfinderMob
        implements TribeMember, RangedAttackMob, QuestGiver, MeleeHits.Striker, HasLineage, Noncombatant,
        FactionMember {

    /**
     * Per-role baselines in constructor order: the id used in translation keys, then health,
     * damage, armor, toughness, knockback resistance and movement speed. applyRoleStats scales
     * these by tribe multipliers. The ordinal is what gets synced and saved, so reordering the
     * constants would remap existing entities to different roles.
     */
    public enum Role {
        DRUID("druid", 26, 3, 1, 0, 0.00, 0.29),
        MAGE("mage", 22, 2, 0, 0, 0.00, 0.28),
        BERSERKER("berserker", 34, 7, 1, 0, 0.10, 0.32),
        KNIGHT("knight", 40, 6, 4, 1, 0.30, 0.27),
        RANGER("ranger", 26, 4, 1, 0, 0.00, 0.31),
        CHIEF("chief", 110, 10, 8, 3, 0.60, 0.29),
        CIVILIAN("civilian", 22, 1, 0, 0, 0.00, 0.29);

        public final String id;
        public final double health;
        public final double damage;
        public final double armor;
        public final double toughness;
        public final double knockback;
        public final double speed;

        Role(String id, double health, double damage, double armor, double toughness, double knockback, double speed) {
            this.id = id;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.toughness = toughness;
            this.knockback = knockback;
            this.speed = speed;
        }

        /**
         * Clamps instead of throwing: a stored ordinal of -1 yields DRUID and 99 yields CIVILIAN,
         * so out-of-range save data still maps to a role.
         */
        public static Role byOrdinal(int i) {
            Role[] v = values();
            return v[Math.max(0, Math.min(v.length - 1, i))];
        }
    }

    /**
     * Lineage id string, empty when no lineage is set; getLineage resolves it through
     * SubRace.byId.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(TribesmanEntity.class, EntityDataSerializers.STRING);
    /**
     * Role ordinal, KNIGHT until setRole or loading replaces it.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(TribesmanEntity.class, EntityDataSerializers.INT);
    /**
     * Index into the tribe's skin array, drawn in finalizeSpawn.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(TribesmanEntity.class, EntityDataSerializers.INT);
    /**
     * Faction id, stored as a string and resolved through Faction.byId on each read.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(TribesmanEntity.class, EntityDataSerializers.STRING);

    /** Radius around the camp that the tribesmen defend. */
    public static final int DEFEND_RADIUS = 32;
    /**
     * Ticks between chief war cries; with WAR_CRY_TICKS at 200, the buff covers half of each
     * 400-tick cycle.
     */
    public static final int WAR_CRY_COOLDOWN = 400;
    public static final int WAR_CRY_TICKS = 200;
    /**
     * Duration of the one-time berserker Strength and Speed effects.
     */
    public static final int RAGE_TICKS = 300;
    /**
     * Flight ticks granted each time a Pterian is hurt by a living attacker that is not kin.
     */
    public static final int PTERIAN_FLIGHT_TICKS = 200;
    /**
     * Flight tuning: the wished top speed in blocks per tick before the tribe speed multiplier,
     * the fraction of the velocity gap closed each tick, and the range beyond which flight ends.
     */
    private static final double FLIGHT_SPEED = 0.35;
    private static final double FLIGHT_ACCEL = 0.25;
    private static final double FLIGHT_RANGE = 32;

    /**
     * Fixed by the constructor and neither synced nor saved, so whatever constructs the entity
     * must pass the same tribe every time.
     */
    private final Tribe tribe;
    /**
     * Home position, null until finalizeSpawn or loading sets it; nearCamp treats null as every
     * position being near.
     */
    @Nullable private BlockPos campCenter;
    /**
     * Set by setRole so finalizeSpawn does not redraw a role chosen before spawning; saved as
     * RoleSet.
     */
    private boolean roleAssigned;
    /**
     * Stops equip from running again once gear has been given; saved so loaded entities are not
     * re-equipped.
     */
    private boolean equipped;
    /**
     * Berserker rage fires once per life; saved so reloading does not grant it again.
     */
    private boolean raged;
    /**
     * Game time at which the next war cry is allowed. It starts at zero and is not saved, so a
     * chief cries on its first targeted tick after spawning or loading.
     */
    private long warCryAt;
    /**
     * Ticks until the chief may cast another fireball, counted down in aiStep.
     */
    private int castCooldown;
    /**
     * Remaining Pterian flight ticks, counted down in fly.
     */
    private int flightTicks;
    /** Chief's tribe name key. */
    private String tribeName = "";
    /**
     * Per-player quest completions packed as (day << 3) | mask; doneMask unpacks them.
     */
    private final Map<UUID, Long> completions = new HashMap<>();

    /**
     * Persistence is required so the mob is kept by despawn checks; removeWhenFarAway also returns
     * false.
     */
    public TribesmanEntity(EntityType<? extends PathfinderMob> type, Level level, Tribe tribe) {
        super(type, level);
        this.tribe = tribe;
        setPersistenceRequired();
        this.xpReward = 6;
    }

    /**
     * Type-wide defaults. applyRoleStats overwrites every base value here except follow range once
     * a role is set, so the rest matter only before that.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.ARMOR_TOUGHNESS, 0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 24)
                .add(NeoForgeMod.SWIM_SPEED, 1.0D);
    }

    /**
     * Defaults before spawn logic or save data run: no lineage, KNIGHT, skin 0 and an empty
     * faction id.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_ROLE, Role.KNIGHT.ordinal());
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_FACTION, "");
    }

    /**
     * Resolves the synced id on every call; Faction.byId decides what an empty or unknown id maps
     * to.
     */
    @Override
    public Faction getFaction() {
        return Faction.byId(entityData.get(DATA_FACTION));
    }

    @Override
    public void setFaction(Faction faction) {
        entityData.set(DATA_FACTION, faction.id);
    }

    /**
     * A fireproof tribe ignores fire whatever the base mob's setting.
     */
    @Override
    public boolean fireImmune() {
        return tribe.fireproof() || super.fireImmune();
    }

    @Override
    public Tribe tribe() {
        return tribe;
    }

    @Override
    public int skinIndex() {
        return entityData.get(DATA_SKIN);
    }

    /**
     * Only druids, mages and chiefs have a distinct look; every other role shares NONE.
     */
    @Override
    public Look look() {
        return switch (getRole()) {
            case DRUID -> Look.DRUID;
            case MAGE -> Look.MAGE;
            case CHIEF -> Look.CHIEF;
            default -> Look.NONE;
        };
    }

    /**
     * Reads the synced ordinal through the clamping byOrdinal, so this works on clients too.
     */
    public Role getRole() {
        return Role.byOrdinal(entityData.get(DATA_ROLE));
    }

    /** Ferrat tribesmen are strict monks: they never take the ranger role. */
    public boolean strictMonks() {
        return tribe == Tribe.FERRAT;
    }

    @Override
    public boolean noncombatant() {
        return getRole() == Role.CIVILIAN;
    }

    /**
     * The kin rally in hurt also assigns targets through this method, so civilians are kept out of
     * fights it starts.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Civilians never pick a fight.
        super.setTarget(noncombatant() ? null : target);
    }

    /**
     * Rewrites disallowed roles to BERSERKER before storing: casters in tribes whose race cannot
     * use magic, rangers among Ferrat monks, and any Insectoid role other than CHIEF or CIVILIAN.
     * For example, an Insectoid MAGE becomes a BERSERKER. Stats are reapplied and health refilled
     * on every call.
     */
    public void setRole(Role role) {
        if ((role == Role.DRUID || role == Role.MAGE) && !tribe.race.canUseMagic()) {
            role = Role.BERSERKER;
        }
        if (role == Role.RANGER && strictMonks()) {
            role = Role.BERSERKER;
        }
        // Insectoid kin keep one rank, with chiefs and civilians as exceptions.
        if (tribe == Tribe.INSECTOID && role != Role.CHIEF && role != Role.CIVILIAN) {
            role = Role.BERSERKER;
        }
        // The role is stored before applyRoleStats because that method reads it back through
        // getRole.
        entityData.set(DATA_ROLE, role.ordinal());
        roleAssigned = true;
        applyRoleStats();
    }

    /** The settlement this tribesman guards and lives within. */
    public void setCampCenter(BlockPos center) {
        // Stored as an immutable position so a mutable BlockPos passed in cannot move the camp
        // later.
        this.campCenter = center.immutable();
        // Chiefs are leashed to 10 blocks and others to 18; MoveTowardsRestrictionGoal pulls them
        // back within that range.
        restrictTo(center, getRole() == Role.CHIEF ? 10 : 18);
    }

    @Override
    @Nullable
    public BlockPos getVillageCenter() {
        return campCenter;
    }

    @Override
    protected Component getTypeName() {
        // Builds the name from the role id and the tribe display name, then LineageTraits.name
        // adds the lineage, which may be null.
        return LineageTraits.name(Component.translatable(
                "entity.zalvoro.tribesman." + getRole().id, tribe.displayName()), getLineage());
    }

    /**
     * Health is rounded after the multiplier: a KNIGHT with a health multiplier of 1.5 gets
     * round(60.0) = 60, and a CHIEF with 1.25 gets round(137.5) = 138. Damage and speed are
     * multiplied, armor gets a flat tribe bonus, chiefs are scaled 12% larger and Vermians swim at
     * 2.2 instead of 1.0. Health is then filled to the new maximum, which undoes any damage taken
     * whenever the role is set.
     */
    protected void applyRoleStats() {
        Role r = getRole();
        setBase(Attributes.MAX_HEALTH, Math.round(r.health * tribe.healthMult));
        setBase(Attributes.ATTACK_DAMAGE, r.damage * tribe.damageMult);
        setBase(Attributes.ARMOR, r.armor + tribe.armorBonus);
        setBase(Attributes.ARMOR_TOUGHNESS, r.toughness);
        setBase(Attributes.KNOCKBACK_RESISTANCE, r.knockback);
        setBase(Attributes.MOVEMENT_SPEED, r.speed * tribe.speedMult);
        setBase(Attributes.SCALE, tribe.scale * (r == Role.CHIEF ? 1.12 : 1.0));
        setBase(NeoForgeMod.SWIM_SPEED, tribe == Tribe.VERMIAN ? 2.2 : 1.0);
        setHealth(getMaxHealth());
    }

    /**
     * Skips attributes the entity lacks instead of failing.
     */
    private void setBase(Holder<Attribute> attr, double value) {
        AttributeInstance inst = getAttribute(attr);
        if (inst != null) inst.setBaseValue(value);
    }

    /** Tribe-weighted role draw: what this kind of beast fights as. */
    public static Role randomRole(Tribe tribe, RandomSource rnd) {
        // Draws r in 0..99 and walks cumulative thresholds. For VERMIAN, 0-29 gives MAGE, 30-54
        // DRUID, 55-74 KNIGHT, 75-89 BERSERKER and 90-99 RANGER. The result still passes through
        // setRole, which may rewrite it.
        int r = rnd.nextInt(100);
        return switch (tribe) {
            case VERMIAN -> r < 30 ? Role.MAGE : r < 55 ? Role.DRUID
                    : r < 75 ? Role.KNIGHT : r < 90 ? Role.BERSERKER : Role.RANGER;
            case PTERIAN -> r < 40 ? Role.RANGER : r < 60 ? Role.BERSERKER
                    : r < 85 ? Role.KNIGHT : Role.DRUID;
            case FERRAT -> r < 45 ? Role.KNIGHT : r < 70 ? Role.BERSERKER : Role.RANGER;
            case SIMIAN -> r < 35 ? Role.BERSERKER : r < 60 ? Role.RANGER
                    : r < 85 ? Role.KNIGHT : Role.DRUID;
            case ORC -> r < 40 ? Role.BERSERKER : r < 70 ? Role.KNIGHT
                    : r < 85 ? Role.RANGER : Role.DRUID;
            case ELYTRIAN -> r < 45 ? Role.MAGE : r < 65 ? Role.KNIGHT
                    : r < 80 ? Role.BERSERKER : r < 90 ? Role.DRUID : Role.RANGER;
            case OPHIDIAN -> r < 50 ? Role.KNIGHT : r < 65 ? Role.BERSERKER
                    : r < 85 ? Role.RANGER : Role.DRUID;
            case DRAGONOID -> r < 40 ? Role.KNIGHT : r < 80 ? Role.BERSERKER : Role.RANGER;
            case BAFOLK -> r < 45 ? Role.KNIGHT : r < 75 ? Role.BERSERKER
                    : r < 90 ? Role.RANGER : Role.DRUID;
            case ARACHNOID -> r < 30 ? Role.BERSERKER : r < 55 ? Role.RANGER
                    : r < 80 ? Role.MAGE : Role.KNIGHT;
            case INSECTOID -> Role.BERSERKER; // the brood keeps one rank
        };
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Each step is guarded so values set before spawning survive: an assigned role, prior
        // equipment, a camp and a chief's tribe name. The skin, by contrast, is redrawn on every
        // call.
        RandomSource rnd = level.getRandom();
        if (!roleAssigned) setRole(randomRole(tribe, rnd));
        entityData.set(DATA_SKIN, rnd.nextInt(tribe.skins.length));
        // Gear comes after the role is fixed because equip branches on role and faction.
        if (!equipped) equip(rnd);
        // Without an assigned camp, the spawn point becomes home.
        if (this.campCenter == null) {
            setCampCenter(blockPosition());
        }
        // Names are drawn only for chiefs; setTribeName also rebuilds the gold name tag.
        if (getRole() == Role.CHIEF && tribeName.isEmpty()) {
            String[] names = tribe.tribeNames();
            setTribeName(names[rnd.nextInt(names.length)]);
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    /**
     * Takes one of three exclusive paths. Insectoid berserkers outside Argland get tribe armor.
     * Argland fighters other than chiefs and civilians get the guard set and a role weapon.
     * Everyone else is geared by role. Drop chances are low; 0.05 means a 5% chance per piece.
     */
    protected void equip(RandomSource rnd) {
        // Set before giving anything, so a save taken later never re-equips.
        equipped = true;
        Item weapon = ModItems.weapon(tribe.weapon(rnd));
        ArmorSet set = tribe.armor();
        // Insectoid berserkers wear their tribe's own armor, unless they fight for Argland.
        if (tribe == Tribe.INSECTOID && getRole() == Role.BERSERKER
                && getFaction() != Faction.ARGLAND) {
            give(EquipmentSlot.MAINHAND, weapon, 0.05f);
            give(EquipmentSlot.HEAD, ModItems.armor(set, EquipmentSlot.HEAD), 0.03f);
            give(EquipmentSlot.CHEST, ModItems.armor(set, EquipmentSlot.CHEST), 0.03f);
            // Legs and feet are each independently 60% likely.
            if (rnd.nextFloat() < 0.6f) {
                give(EquipmentSlot.LEGS, ModItems.armor(set, EquipmentSlot.LEGS), 0.03f);
            }
            if (rnd.nextFloat() < 0.6f) {
                give(EquipmentSlot.FEET, ModItems.armor(set, EquipmentSlot.FEET), 0.03f);
            }
            return;
        }
        // Argland fighters wear the Argland guard set, whatever their tribe.
        if (getFaction() == Faction.ARGLAND && getRole() != Role.CIVILIAN
                && getRole() != Role.CHIEF) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                // Legless tribes skip leg and foot pieces.
                if (tribe.legless() && (slot == EquipmentSlot.LEGS
                        || slot == EquipmentSlot.FEET)) continue;
                give(slot, ModItems.armor(ArmorSet.ARGLAND_GUARD, slot), 0.15f);
            }
            // Druids and mages fall to the default branch and get armor only; civilians and chiefs
            // never reach this switch.
            switch (getRole()) {
                case BERSERKER, KNIGHT -> give(EquipmentSlot.MAINHAND,
                        ModItems.ARGLAND_GLAIVE.get(), 0.2f);
                case RANGER -> give(EquipmentSlot.MAINHAND,
                        ModItems.SLINGSHOT.get(), 0.1f);
                default -> {}
            }
            return;
        }
        switch (getRole()) {
            case MAGE -> {
                // Only Elytrian mages carry a weapon.
                if (tribe == Tribe.ELYTRIAN) {
                    give(EquipmentSlot.MAINHAND, weapon, 0.04f);
                }
            }
            case CIVILIAN -> {
                // Civilians may hold a bone or some cooked meat.
                int r = rnd.nextInt(4);
                if (r == 0) {
                    give(EquipmentSlot.MAINHAND, Items.BONE, 0f);
                } else if (r == 1) {
                    give(EquipmentSlot.MAINHAND, tribe.underground()
                            ? Items.COOKED_BEEF
                            : Items.COOKED_MUTTON, 0f);
                }
            }
            case DRUID -> {
                // Druids get no gear.
            }
            case BERSERKER -> {
                give(EquipmentSlot.MAINHAND, weapon, 0.05f);
                // A helmet is added with a 35% chance.
                if (rnd.nextFloat() < 0.35f) {
                    give(EquipmentSlot.HEAD, ModItems.armor(set, EquipmentSlot.HEAD), 0.03f);
                }
            }
            case KNIGHT -> {
                give(EquipmentSlot.MAINHAND, weapon, 0.05f);
                // Pterians wield a second weapon in the off hand.
                if (tribe == Tribe.PTERIAN) {
                    give(EquipmentSlot.OFFHAND, weapon, 0.03f);
                }
                give(EquipmentSlot.HEAD, ModItems.armor(set, EquipmentSlot.HEAD), 0.03f);
                give(EquipmentSlot.CHEST, ModItems.armor(set, EquipmentSlot.CHEST), 0.03f);
                // Legs and feet come as a pair, 50% of the time, and only for tribes with legs.
                if (!tribe.legless() && rnd.nextBoolean()) {
                    give(EquipmentSlot.LEGS, ModItems.armor(set, EquipmentSlot.LEGS), 0.03f);
                    give(EquipmentSlot.FEET, ModItems.armor(set, EquipmentSlot.FEET), 0.03f);
                }
            }
            case RANGER -> {
                // Spider-tribe shoots its own web; the rest sling.
                if (tribe != Tribe.ARACHNOID) {
                    give(EquipmentSlot.MAINHAND, ModItems.SLINGSHOT.get(), 0.10f);
                }
                if (rnd.nextFloat() < 0.3f) {
                    give(EquipmentSlot.HEAD, ModItems.armor(set, EquipmentSlot.HEAD), 0.03f);
                }
                if (!tribe.legless() && rnd.nextFloat() < 0.3f) {
                    give(EquipmentSlot.FEET, ModItems.armor(set, EquipmentSlot.FEET), 0.03f);
                }
            }
            case CHIEF -> {
                // Chiefs get the tribe weapon and a full armor set, minus leg and foot pieces for
                // legless tribes.
                give(EquipmentSlot.MAINHAND, weapon, 0.10f);
                if (tribe == Tribe.PTERIAN) give(EquipmentSlot.OFFHAND, weapon, 0.05f);
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    if (tribe.legless() && (slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET)) continue;
                    give(slot, ModItems.armor(set, slot), 0.05f);
                }
            }
        }
    }

    /**
     * Replaces whatever the slot held and sets that slot's death drop chance.
     */
    private void give(EquipmentSlot slot, Item item, float dropChance) {
        setItemSlot(slot, new ItemStack(item));
        setDropChance(slot, dropChance);
    }

    /**
     * Goals are registered for every role. Each override or supplier rechecks getRole() and the
     * tribe when evaluated, so which goals can run follows the current role. Lower priority
     * numbers take precedence over higher ones.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Hurt civilians panic.
        goalSelector.addGoal(1, new PanicGoal(this, 1.3) {
            @Override
            public boolean canUse() {
                return noncombatant() && super.canUse();
            }
        });
        // Civilians flee from monsters.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class,
                10, 0.8, 1.2) {
            @Override
            public boolean canUse() {
                return noncombatant() && super.canUse();
            }
        });
        // Druid healing is limited to entities TribeMember.kin accepts. It shares priority 1 with
        // the civilian panic goal, but the two never compete because a druid is never a civilian.
        goalSelector.addGoal(1, new SupportGoals.Heal(this,
                e -> TribeMember.kin(this, e), 6, 50,
                () -> getRole() == Role.DRUID));
        // Druid swamp bolts; as with each Cast below, the supplier gates it by role and tribe at
        // check time.
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.SWAMP,
                4.5f, 40, () -> getRole() == Role.DRUID));
        // Mages cast magic arrows, except Arachnoid mages (lightning birds,
        // shared with their chiefs) and Elytrian mages (fireballs). Dragonoid
        // chiefs cast fireballs too.
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.MAGIC_ARROW,
                6, 30, () -> getRole() == Role.MAGE
                && tribe != Tribe.ELYTRIAN && tribe != Tribe.ARACHNOID));
        // Arachnoid mages and chiefs share this lightning cast; the magic arrow goal above
        // excludes Arachnoid, so a mage never has both.
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.LIGHTNING_BIRD,
                6.5f, 35, () -> (getRole() == Role.MAGE || getRole() == Role.CHIEF)
                && tribe == Tribe.ARACHNOID));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.WEB,
                2.5f, 60, () -> getRole() == Role.RANGER && tribe == Tribe.ARACHNOID));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.FIREBALL,
                7f, 45, () -> getRole() == Role.MAGE && tribe == Tribe.ELYTRIAN));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.FIREBALL,
                9f, 80, () -> getRole() == Role.CHIEF && tribe == Tribe.DRAGONOID));
        // Slingshot rangers only; rangers without one, such as Arachnoid ones, fall through to the
        // melee goal. start and stop set the aggressive flag on and off, so it tracks the goal's
        // lifetime.
        goalSelector.addGoal(3, new RangedAttackGoal(this, 1.0, 30, 16f) {
            @Override
            public boolean canUse() {
                return getRole() == Role.RANGER
                        && getMainHandItem().is(ModItems.SLINGSHOT.get()) && super.canUse();
            }

            @Override
            public void start() {
                super.start();
                setAggressive(true);
            }

            @Override
            public void stop() {
                super.stop();
                setAggressive(false);
            }
        });
        // Melee for berserkers, knights, chiefs and rangers without a slingshot; druids, mages and
        // civilians never use it. The true argument keeps the chase going when the target is out
        // of sight.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15, true) {
            @Override
            public boolean canUse() {
                Role r = getRole();
                boolean melee = r == Role.BERSERKER || r == Role.KNIGHT
                        || r == Role.CHIEF
                        || r == Role.RANGER && !getMainHandItem().is(ModItems.SLINGSHOT.get());
                return melee && super.canUse();
            }
        });
        // Walks the mob back inside the restriction set by setCampCenter, at 0.9 speed.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.9));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliates against attackers but ignores damage from other TribesmanEntity as a trigger;
        // civilians never retaliate.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, TribesmanEntity.class) {
            @Override
            public boolean canUse() {
                return !noncombatant() && super.canUse();
            }
        });
        // Drive off tagged raiders near the camp.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 5, true, false,
                e -> !noncombatant() && e.getTags().contains("zalvoro_raider")
                && nearCamp(e)));
        // Hunt monsters near the camp, sparing creepers and council allies.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class,
                10, true, false, e -> !noncombatant() && !(e instanceof Creeper)
                && nearCamp(e) && !FactionMember.council(this, e)));
    }

    /**
     * Squared-distance test against 32 × 32 = 1024: a mob 31 blocks out (961) counts and one 32
     * blocks out (1024) does not. With no camp, every entity counts.
     */
    private boolean nearCamp(LivingEntity e) {
        return campCenter == null
                || e.blockPosition().distSqr(campCenter) < DEFEND_RADIUS * DEFEND_RADIUS;
    }

    /**
     * The base step runs first; the rest runs only on the server. Pterian flight is handled with
     * or without a target; everything after needs a live target.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // Counts down every server tick, targeted or not, so the cooldown keeps running between
        // fights.
        if (castCooldown > 0) castCooldown--;
        // Pterians take wing after being hurt.
        if (tribe == Tribe.PTERIAN) fly();

        LivingEntity t = getTarget();
        if (t == null || !t.isAlive()) return;
        // Insectoid fighters wield frost powers.
        if (tribe == Tribe.INSECTOID && !noncombatant()) frost(t);

        if (getRole() == Role.CHIEF) {
            long now = level().getGameTime();
            if (now >= warCryAt) {
                // The next cry is scheduled from the current time, so a cry at tick 1000 allows
                // the next at 1400.
                warCryAt = now + WAR_CRY_COOLDOWN;
                warCry();
            }
            // Fireballs fly only between 3 and 16 blocks (squared 9 and 256), with line of sight
            // and no arcane silence. Damage is 5 plus half the attack damage, so 10 attack gives
            // 10.
            if (tribe.magical() && castCooldown <= 0 && getSensing().hasLineOfSight(t)
                    && distanceToSqr(t) < 256 && distanceToSqr(t) > 9
                    && !hasEffect(ModEffects.ARCANE_SILENCE)) {
                // Sets 80 ticks between chief fireballs.
                castCooldown = 80;
                Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
                SpellProjectile.shoot(this, SpellProjectile.Kind.FIREBALL,
                        5f + (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5f, dir, 1f, t);
                swing(InteractionHand.MAIN_HAND);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL,
                        SoundSource.NEUTRAL, 0.7f, 1.1f);
            }
        }
    }

    /** Pterian flight while recently hurt: ranged roles circle above the
     * target, the rest dive at it. */
    private void fly() {
        if (flightTicks > 0) flightTicks--;
        LivingEntity t = getTarget();
        // Flight needs remaining ticks, a live target within 32 blocks, no water and no vehicle;
        // once any of these fails, gravity is restored.
        boolean flying = flightTicks > 0 && t != null && t.isAlive()
                && distanceToSqr(t) < FLIGHT_RANGE * FLIGHT_RANGE
                && !isInWater() && !isPassenger();
        if (!flying) {
            if (isNoGravity()) setNoGravity(false);
            return;
        }
        // While flying, gravity and fall distance are cleared each tick and path navigation is
        // stopped, so movement comes only from the velocity set below.
        setNoGravity(true);
        resetFallDistance();
        getNavigation().stop();
        Role r = getRole();
        // Druids, mages and slingshot rangers hang back; every other role dives.
        boolean keepsDistance = r == Role.DRUID || r == Role.MAGE
                || r == Role.RANGER && getMainHandItem().is(ModItems.SLINGSHOT.get());
        // Horizontal offset to the target only; height is steered separately through dy.
        Vec3 to = new Vec3(t.getX() - getX(), 0, t.getZ() - getZ());
        double flat = to.length();
        Vec3 desire;
        double dy;
        if (keepsDistance) {
            // Circling: stay between 5 and 8 blocks out, 4 blocks above.
            desire = Vec3.ZERO;
            // Moves in beyond 8 blocks, backs off under 5 and hovers in between; the 1e-3 guard
            // avoids dividing by a near-zero distance.
            if (flat > 8) desire = to.scale(1 / flat);
            else if (flat < 5 && flat > 1e-3) desire = to.scale(-1 / flat);
            dy = t.getY() + 4 - getY();
        } else {
            // Diver: close in at a quarter of the target's height.
            desire = flat > 0.9 ? to.scale(1 / flat) : Vec3.ZERO;
            dy = t.getY() + t.getBbHeight() * 0.25 - getY();
        }
        // The vertical wish is half the height gap, clamped to ±1: a gap of 4 gives 1 and a gap of
        // -1 gives -0.5. The vector is then capped at length 1 and scaled to top speed, 0.35 at a
        // speed multiplier of 1.
        Vec3 wish = desire.add(0, Mth.clamp(dy * 0.5, -1, 1), 0);
        if (wish.lengthSqr() > 1) wish = wish.normalize();
        wish = wish.scale(FLIGHT_SPEED * tribe.speedMult);
        // Inertia: steer gradually toward the wished velocity.
        Vec3 v = getDeltaMovement();
        // Closes 25% of the gap each tick: from rest toward a wish of 0.35, speed goes 0.0875,
        // then about 0.153, approaching 0.35.
        setDeltaMovement(v.add(wish.subtract(v).scale(FLIGHT_ACCEL)));
        getLookControl().setLookAt(t, 30f, 30f);
        if (flat > 1e-3) {
            // Faces the horizontal direction of travel: atan2 in radians times 57.295776 gives
            // degrees, and subtracting 90 turns that into entity yaw.
            setYRot((float) (Mth.atan2(to.z, to.x) * 57.295776f) - 90);
            yBodyRot = getYRot();
        }
        // A flap sound plays every 10 ticks.
        if (tickCount % 10 == 0) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 0.6f, 1.2f);
        }
    }

    /** Insectoid frost casting cooldown. */
    private int frostCooldown = 60;

    /**
     * Counts down only while aiStep has a live target. Chiefs breathe frost at over 2.5 and under
     * 9 blocks and raise a pillar from 9 to under 16, since breath already takes 5 to 9. Any
     * fighter throws icicles between 4 and 24 blocks. No match or no sight leaves the cooldown at
     * zero, so it retries the next tick.
     */
    private void frost(LivingEntity t) {
        if (frostCooldown > 0) { frostCooldown--; return; }
        if (!getSensing().hasLineOfSight(t)) return;
        // Frost damage scales with the mob's level.
        MobLevelData data = getData(ModAttachments.MOB_DATA);
        // Damage is scaled by the mob's level, with level 40 used when none has been assigned.
        int lvl = data.isAssigned() ? data.getLevel() : 40;
        double d = distanceTo(t);
        if (getRole() == Role.CHIEF && d > 2.5 && d < 9) {
            frostCooldown = 180;
            FrostPowers.breath(this, FrostPowers.breathDamage(lvl));
        } else if (getRole() == Role.CHIEF && d > 5 && d < 16) {
            frostCooldown = 220;
            FrostPowers.pillar(this, t, FrostPowers.pillarDamage(lvl));
            swing(InteractionHand.MAIN_HAND, true);
        } else if (d > 4 && d < 24) {
            frostCooldown = 100;
            FrostPowers.icicles(this, t, FrostPowers.icicleDamage(lvl));
            swing(InteractionHand.OFF_HAND, true); // casting gesture only
        }
    }

    /** Chiefs rally the crew: nearby kin hit harder and shrug more. */
    private void warCry() {
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(12), e -> e.isAlive() && TribeMember.kin(this, e))) {
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, WAR_CRY_TICKS, 0, false, true));
            e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, WAR_CRY_TICKS, 0, false, true));
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.2f, 0.9f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + getBbHeight(), getZ(),
                    8, 0.6, 0.4, 0.6, 0.0);
        }
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        if (tribe.venomous()) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), this);
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        SlingStoneEntity stone = new SlingStoneEntity(level(), this);
        // The stone deals 90% of attack damage.
        stone.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.9f);
        double dx = target.getX() - getX();
        double dy = target.getY(0.4) - stone.getY();
        double dz = target.getZ() - getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Aims at 40% of the target's height and adds 0.12 of the horizontal distance as lift, so
        // 10 blocks adds 1.2. Inaccuracy is 14 minus 4 times the difficulty id: peaceful 14, easy
        // 10, normal 6, hard 2.
        stone.shoot(dx, dy + d * 0.12, dz, 1.4f, 14 - level().getDifficulty().getId() * 4);
        playSound(SoundEvents.CROSSBOW_SHOOT, 0.8f, 1.5f + random.nextFloat() * 0.2f);
        swing(InteractionHand.MAIN_HAND);
        level().addFreshEntity(stone);
    }

    // ---- alliances -----------------------------------------------------

    @Override
    public boolean isAlliedTo(Entity other) {
        // Kin and council members are allies.
        return TribeMember.kin(this, other)
                || FactionMember.council(this, other)
                || super.isAlliedTo(other);
    }

    /**
     * Kin and council members are never valid targets, whatever else the base check allows.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (TribeMember.kin(this, target) || FactionMember.council(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (TribeMember.kin(this, source.getEntity())
                || FactionMember.council(this, source.getEntity())) return false;
        boolean hurt = super.hurt(source, amount);
        if (hurt && !level().isClientSide) {
            // Call nearby idle kin onto the attacker.
            if (source.getEntity() instanceof LivingEntity attacker && !TribeMember.kin(this, attacker)) {
                // A hurt Pterian takes to the sky.
                if (tribe == Tribe.PTERIAN && isAlive()) flightTicks = PTERIAN_FLIGHT_TICKS;
                // Only tribesmen without a target are redirected, so ones already fighting keep
                // their foe; civilians drop the target in setTarget.
                for (Mob m : level().getEntitiesOfClass(Mob.class,
                        getBoundingBox().inflate(DEFEND_RADIUS / 2.0),
                        o -> o != this && o.isAlive() && o.getTarget() == null
                                && o instanceof TribesmanEntity && TribeMember.kin(this, o))) {
                    m.setTarget(attacker);
                }
            }
            // The berserkers go berserk.
            if (getRole() == Role.BERSERKER && !raged && isAlive() && getHealth() < getMaxHealth() * 0.5f) {
                // Set before the effects so later hits in the same life do not retrigger rage; it
                // is also saved.
                raged = true;
                addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, RAGE_TICKS, 0));
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, RAGE_TICKS, 0));
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_ROAR,
                        SoundSource.HOSTILE, 1.0f, 1.4f);
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + getBbHeight(), getZ(),
                            6, 0.4, 0.3, 0.4, 0.0);
                }
            }
        }
        return hurt;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Pterians never take fall damage, so restoring gravity mid-air when flight ends is
        // harmless.
        return tribe == Tribe.PTERIAN ? false : super.causeFallDamage(distance, multiplier, source);
    }

    @Override
    public boolean isPushedByFluid() {
        // Vermians are not pushed by water currents.
        return tribe == Tribe.VERMIAN ? false : super.isPushedByFluid();
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns because of distance from players.
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // One ambient-sound attempt in three plays the tribe sound; the rest are silent.
        return random.nextInt(3) == 0 ? tribe.ambient() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return tribe.hurt();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return tribe.death();
    }

    @Override
    public float getVoicePitch() {
        // Chiefs speak at 75% of the base pitch, others at 95%.
        return super.getVoicePitch() * (getRole() == Role.CHIEF ? 0.75f : 0.95f);
    }

    // ---- chiefs: the personal touch -----------------------------------

    public Component tribeTitle() {
        // Falls back to the tribe's first name when none is set, the same fallback openQuests
        // uses.
        return Component.translatable("tribe.zalvoro." + (tribeName.isEmpty() ? tribe.tribeNames()[0] : tribeName));
    }

    /**
     * Stores the name and refreshes the tag at once; for non-chiefs the name is kept but not
     * shown.
     */
    public void setTribeName(String name) {
        this.tribeName = name;
        refreshName();
    }

    private void refreshName() {
        // Only chiefs get the visible gold custom name, rebuilt from the tribe display name and
        // title on each call, including after loading.
        if (getRole() != Role.CHIEF) return;
        setCustomName(Component.translatable("entity.zalvoro.tribe_chief.title",
                tribe.displayName(), tribeTitle()).withStyle(ChatFormatting.GOLD));
        setCustomNameVisible(true);
    }

    // ---- quests --------------------------------------------------------

    private long today() {
        // Day index from world day time at 24000 ticks per day, so day time 50000 is day 2.
        return level().getDayTime() / 24000L;
    }

    /**
     * An entry from another day counts as nothing done, so completions reset daily without
     * cleanup. A stored (5 << 3) | 3 = 43 gives mask 3 on day 5 and 0 on day 6.
     */
    private int doneMask(UUID player) {
        Long v = completions.get(player);
        if (v == null || v >> 3 != today()) return 0;
        return (int) (v & 7);
    }

    public boolean isDone(UUID player, QuestOffer.Type type) {
        // Tests the bit for the quest type's ordinal; the three-bit mask holds ordinals 0 to 2.
        return (doneMask(player) & (1 << type.ordinal())) != 0;
    }

    @Override
    public void markCompleted(ServerPlayer player, QuestOffer.Type type) {
        // ORs the new bit into today's mask, so a stale day's bits are dropped: finishing type 1
        // on day 5 with nothing else done stores (5 << 3) | 2 = 42.
        int mask = doneMask(player.getUUID()) | (1 << type.ordinal());
        completions.put(player.getUUID(), (today() << 3) | mask);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 2, getZ(), 15, 0.5, 0.5, 0.5, 0.1);
        }
        playSound(tribe.ambient(), 1, 0.8f);
    }

    @Override
    public boolean undeadRaids() {
        return true;
    }

    /**
     * Offers are rebuilt on every call from the chief UUID, player UUID, day, player level and
     * tribe region. handleQuestAction indexes into a list rebuilt from the same inputs.
     */
    public List<QuestOffer> offersFor(ServerPlayer player) {
        int level = player.getData(ModAttachments.PLAYER_DATA).getLevel();
        return QuestGenerator.generate(getUUID(), player.getUUID(), today(), level, tribe.questRegion());
    }

    /** Sends this chief's quest board to the player. */
    public void openQuests(ServerPlayer player) {
        // A player this chief refuses gets no board at all.
        if (LivingHatred.refuses(this, player, true)) return;
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        for (QuestOffer offer : offersFor(player)) {
            CompoundTag t = offer.save();
            // Each offer is flagged done from today's mask for this player.
            t.putBoolean("done", isDone(player.getUUID(), offer.type()));
            list.add(t);
        }
        data.put("offers", list);
        // Active when the player already runs a defense or this chief's camp is under attack.
        data.putBoolean("defenseActive", DefenseQuests.isActive(player.getUUID())
                || DefenseQuests.isVillageUnderAttack(getUUID()));
        data.putString("tribe", tribeName.isEmpty() ? tribe.tribeNames()[0] : tribeName);
        data.putString("header", "screen.zalvoro.quests.header_chief");
        data.putString("defenseDesc", "screen.zalvoro.quests.defense.desc_undead");
        // TeamManager writes the player's team details into the same payload before it is sent to
        // that player alone.
        TeamManager.describeTeam(data, player);
        PacketDistributor.sendToPlayer(player,
                new OpenQuestsPayload(getId(), data));
    }

    @Override
    public void handleQuestAction(ServerPlayer player, int index) {
        // Only a living chief handles actions; out-of-range indexes and types already done today
        // are dropped silently.
        if (getRole() != Role.CHIEF || !isAlive()) return;
        List<QuestOffer> offers = offersFor(player);
        if (index < 0 || index >= offers.size()) return;
        QuestOffer offer = offers.get(index);
        if (isDone(player.getUUID(), offer.type())) return;
        switch (offer.type()) {
            case MATERIALS, FOOD -> {
                Item item = offer.itemValue();
                // Counts the item across the whole inventory; on a shortfall it reports how many
                // are missing, so 3 needed with 1 held reports 2.
                int have = player.getInventory().countItem(item);
                if (have < offer.count()) {
                    player.displayClientMessage(Component.translatable("quest.zalvoro.missing",
                            offer.count() - have, new ItemStack(item).getHoverName())
                            .withStyle(ChatFormatting.RED), true);
                    return;
                }
                // Items are removed before payment; the message shows the amount GuildManager
                // returns rather than the offered gold.
                removeItems(player, item, offer.count());
                long received = GuildManager.payQuestGold(player, offer.gold());
                Leveling.addXp(player, offer.xp(), true);
                markCompleted(player, offer.type());
                player.sendSystemMessage(Component.translatable("quest.zalvoro.delivered",
                        Economy.format(received), offer.xp())
                        .withStyle(ChatFormatting.GREEN));
            }
            case DEFENSE -> {
                // Defends this chief's own camp.
                Component denied = DefenseQuests.start(player, this, offer);
                if (denied != null) { player.displayClientMessage(denied, true); break; }
                player.sendSystemMessage(Component.translatable(
                        "quest.zalvoro.defense.start_camp", tribeTitle())
                        .withStyle(ChatFormatting.GOLD));
                return;
            }
            default -> {
            }
        }
        // Reopens the board so the player sees the updated done flags.
        openQuests(player);
    }

    private static void removeItems(ServerPlayer player, Item item, int count) {
        Inventory inv = player.getInventory();
        // Takes from slots in order until count reaches zero; the caller has already checked the
        // total, so the full count is normally taken.
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(count, s.getCount());
                s.shrink(take);
                count -= take;
            }
        }
        // Stacks were shrunk in place, so the inventory is flagged changed once at the end.
        inv.setChanged();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only a chief without a target opens quests. The client returns SUCCESS at once; the
        // server stops moving, looks at the player and sends the board. Every other case falls
        // through to the default interaction.
        if (getRole() == Role.CHIEF && getTarget() == null) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            if (player instanceof ServerPlayer sp) {
                getNavigation().stop();
                getLookControl().setLookAt(player);
                playSound(tribe.ambient(), 1, 0.8f);
                openQuests(sp);
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    @Nullable
    public SubRace getLineage() {
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        // Traits are applied only on the server; the synced id is enough for clients to build the
        // name.
        if (!level().isClientSide) LineageTraits.apply(this, lineage);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves the role ordinal, flags, skin, faction id, camp if set, and the packed quest map
        // keyed by UUID string.
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Role", getRole().ordinal());
        tag.putBoolean("RoleSet", roleAssigned);
        tag.putInt("Skin", skinIndex());
        tag.putBoolean("Equipped", equipped);
        tag.putBoolean("Raged", raged);
        tag.putString("TribeName", tribeName);
        tag.putString("Faction", getFaction().id);
        if (campCenter != null) tag.put("Camp", NbtUtils.writeBlockPos(campCenter));
        CompoundTag c = new CompoundTag();
        completions.forEach((k, v) -> c.putLong(k.toString(), v));
        tag.put("Quests", c);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // The role corrections here cover the magic and monk rules. Stats are not recomputed,
        // because the base class restores saved attributes.
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        roleAssigned = tag.getBoolean("RoleSet");
        // Tribes without magic lose their casters.
        if ((getRole() == Role.DRUID || getRole() == Role.MAGE) && !tribe.race.canUseMagic()) {
            entityData.set(DATA_ROLE, Role.BERSERKER.ordinal());
        }
        // Strict monks never keep the ranger role.
        if (getRole() == Role.RANGER && strictMonks()) {
            entityData.set(DATA_ROLE, Role.BERSERKER.ordinal());
        }
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        // Faction ids go through byId, so a stored id is replaced by whatever byId resolves it to.
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        equipped = tag.getBoolean("Equipped");
        raged = tag.getBoolean("Raged");
        tribeName = tag.getString("TribeName");
        // setCampCenter reapplies the home restriction, whose radius depends on the role, so the
        // role must be loaded first.
        NbtUtils.readBlockPos(tag, "Camp").ifPresent(this::setCampCenter);
        completions.clear();
        CompoundTag c = tag.getCompound("Quests");
        for (String k : c.getAllKeys()) {
            try {
                // Keys that are not valid UUIDs are skipped.
                completions.put(UUID.fromString(k), c.getLong(k));
            } catch (IllegalArgumentException ignored) {}
        }
        // Runs last so a chief's name uses the loaded role and tribe name.
        refreshName();
    }
}
