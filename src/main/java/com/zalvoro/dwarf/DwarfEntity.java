/*
 * A hold-dwarf mob whose role, skin, lineage and faction live in synced entity data, so both
 * client and server can read them. The static spawn methods set role, faction and post before
 * running spawn finalization, so finalizeSpawn keeps the structure role and does not replace the
 * post, and equip sees the final role and faction. Goals are all registered for every dwarf, and
 * role checks inside them decide which ones run. Each server AI tick drops targets that are too
 * far from the hold and removes or restores the leash. Hold folk and council members cannot hurt
 * or target one another, and save data stores every field so the leash is rebuilt on load.
 */
package com.zalvoro.dwarf;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.entity.goal.SupportGoals;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.LivingHatred;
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
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Hold folk. Warriors and miners fight in melee, priests heal and cast, mages cast,
 * civilians flee. Fighters defend the area around their hold and rally each other
 * when one of them is hurt; they never attack other hold folk or council members.
 */
public class DwarfEntity extends PathfinderMob implements HasLineage, Noncombatant, FactionMember {


    // ---- role / appearance -------------------------------------------

    public enum Role { WARRIOR, MINER, PRIEST, MAGE, CIVILIAN }

    /** number of dwarf_N skin variants, rolled per individual at spawn */
    public static final int SKINS = 4;
    /**
     * Measured in blocks from holdCenter; nearHold squares it, so an entity counts as near while
     * its squared distance is below 48 * 48 = 2304.
     */
    public static final int DEFEND_RADIUS = 48;

    /**
     * Holds the lineage id, with a null lineage written as an empty string by setLineage.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(DwarfEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(DwarfEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the Role ordinal, so reordering the enum changes the role of saved dwarves.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.defineId(DwarfEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the faction id; readAdditionalSaveData normalises it through Faction.byId.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(DwarfEntity.class, EntityDataSerializers.STRING);

    /** centre of the hold — targets are only kept within the defend radius of it */
    @Nullable private BlockPos holdCenter;
    /** personal watch post and wander radius */
    @Nullable private BlockPos post;
    /**
     * Wander radius around the post; stays at 20 unless setPost or a saved HomeRadius changes it.
     */
    private int homeRadius = 20;
    /** gear is applied once, on first spawn */
    private boolean equipped = false;


    /**
     * Persistence keeps the dwarf from despawning, and door opening is only switched on when the
     * navigation is ground navigation.
     */
    public DwarfEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.xpReward = 8;
        if (this.getNavigation() instanceof GroundPathNavigation nav) nav.setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 36.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Spawn one of the hold's own at {@code pos}. {@code center} is the hold's centre. */
    public static DwarfEntity spawn(ServerLevelAccessor level, BlockPos pos, BlockPos center, Role role, int radius,
                                    @Nullable SubRace lineage) {
        // Falls back to Faction.FREE when no faction is given.
        return spawn(level, pos, center, role, radius, lineage, Faction.FREE);
    }

    /**
     * Role, faction and post must be set before finalizeMobSpawn: STRUCTURE makes finalizeSpawn
     * keep the role, a set holdCenter stops it from resetting the post, and equip reads the role
     * and faction (an ARGLAND warrior gets guard gear). The lineage is applied only after
     * finalization.
     */
    public static DwarfEntity spawn(ServerLevelAccessor level, BlockPos pos, BlockPos center, Role role, int radius,
                                    @Nullable SubRace lineage, Faction faction) {
        DwarfEntity d = new DwarfEntity(ModEntities.DWARF.get(), level.getLevel());
        // Centres the dwarf on the block and gives it a random yaw between 0 and 360 degrees.
        d.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360f, 0);
        d.entityData.set(DATA_ROLE, role.ordinal());
        d.setFaction(faction);
        d.setPost(center, pos, radius);
        EventHooks.finalizeMobSpawn(d, level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        d.setLineage(lineage);
        level.addFreshEntityWithPassengers(d);
        return d;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until something sets them, role 0 reads as WARRIOR and skin 0 as dwarf_0.
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_ROLE, 0);
        builder.define(DATA_FACTION, "");
    }

    /**
     * floorMod keeps any stored value within 0..3, so a saved -1 gives skin 3.
     */
    public int getSkin() { return Math.floorMod(entityData.get(DATA_SKIN), SKINS); }

    @Override public Faction getFaction() { return Faction.byId(entityData.get(DATA_FACTION)); }

    @Override public void setFaction(Faction faction) { entityData.set(DATA_FACTION, faction.id); }

    /**
     * floorMod maps out-of-range stored ordinals back into the enum: 7 mod 5 = 2 gives PRIEST.
     */
    public Role getRole() { return Role.values()[Math.floorMod(entityData.get(DATA_ROLE), Role.values().length)]; }
    @Override public boolean noncombatant() { return getRole() == Role.CIVILIAN; }

    /**
     * Because this filter sits here, HurtByTargetGoal, the target goals and the rally in hurt all
     * leave civilians without a target.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // civilians never take a target
        super.setTarget(noncombatant() ? null : target);
    }

    /** used by the renderer to pick the correct variant texture */
    public String getSkinName() {
        // Priests and mages use a fixed outfit texture, so the rolled skin only shows for
        // warriors, miners and civilians.
        return switch (getRole()) {
            // profession outfits, not worker variants
            case PRIEST -> "priest";
            case MAGE -> "runemage";
            default -> "dwarf_" + getSkin();
        };
    }

    @Override
    protected Component getTypeName() {
        // Only ARGLAND dwarves get the faction wrapper around the role name, and the lineage
        // wrapper is applied on top in every case.
        Component name = getFaction() == Faction.ARGLAND
                ? getFaction().named(roleTypeName()) : roleTypeName();
        return LineageTraits.name(name, getLineage());
    }

    private Component roleTypeName() {
        if (getRole() == Role.PRIEST || getRole() == Role.MAGE) {
            return Component.translatable("entity.zalvoro.dwarf." + getRole().name().toLowerCase());
        }
        // Warriors, miners and civilians use the entity type's default name.
        return super.getTypeName();
    }

    /**
     * {@code center} is the hold's centre, used for the defend radius.
     * {@code post} is this individual's own watch point.
     */
    public void setPost(BlockPos center, BlockPos post, int radius) {
        // Immutable copies keep a mutable position passed by the caller from moving the hold or
        // post later.
        this.holdCenter = center.immutable();
        this.post = post.immutable();
        this.homeRadius = radius;
        // The leash is centred on the personal post, not on the hold centre; the hold centre only
        // limits targets.
        this.restrictTo(post, radius);
    }

    // ---- AI tick: leash & target policy ------------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity t = getTarget();
        // drop targets outside the hold, unless it is a player this dwarf hunts
        if (t != null && !nearHold(t)
                && !(t instanceof Player p && LivingHatred.huntedBy(this, p))) {
            // Players this dwarf hunts are the only targets kept outside the radius, so a hunted
            // player can be chased past the hold.
            setTarget(null);
            t = null;
        }
        // drop the leash while chasing, restore it afterwards
        boolean chase = getRole() != Role.CIVILIAN && t != null && t.isAlive();
        // Removing the restriction while chasing keeps MoveTowardsRestrictionGoal from pulling the
        // fighter back mid-fight. Once there is no live target, the leash is rebuilt around the
        // post with homeRadius; with no post the dwarf stays unrestricted.
        if (chase && hasRestriction()) {
            clearRestriction();
        } else if (!chase && !hasRestriction() && post != null) {
            this.restrictTo(post, homeRadius);
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        RandomSource rnd = level.getRandom();
        // The skin is rolled on every spawn type, structure spawns included.
        entityData.set(DATA_SKIN, rnd.nextInt(SKINS));
        // structure spawns keep the role they were given; others roll one
        if (spawnType != MobSpawnType.STRUCTURE) {
            float r = rnd.nextFloat();
            // Cumulative thresholds: r below 0.50 gives WARRIOR (50%), below 0.80 MINER (30%),
            // below 0.90 PRIEST (10%), otherwise MAGE (10%). CIVILIAN is never rolled and comes
            // only from a role passed to spawn.
            entityData.set(DATA_ROLE, (r < 0.50f ? Role.WARRIOR : r < 0.80f ? Role.MINER : r < 0.90f ? Role.PRIEST : Role.MAGE).ordinal());
        }
        // equip sets equipped first, so a second finalizeSpawn does not hand out gear twice.
        if (!equipped) equip(rnd);
        // With no hold yet, the dwarf's current block becomes both the hold centre and its post,
        // using the current homeRadius.
        if (holdCenter == null) setPost(blockPosition(), blockPosition(), homeRadius);
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    /**
     * Branch order matters: priests, mages and civilians return early, the ARGLAND warrior case
     * comes before the plain warrior case, and whatever remains (miners) gets a pickaxe.
     */
    private void equip(RandomSource rnd) {
        equipped = true;
        if (getRole() == Role.PRIEST) {
            give(EquipmentSlot.MAINHAND, ModItems.HOLY_MACE.get(), 0.0f);
            SupportGoals.casterStats(this, 34, 3, 3);
            return;
        }
        if (getRole() == Role.MAGE) {
            give(EquipmentSlot.MAINHAND, ModItems.ARCHMAGE_STAFF.get(), 0.0f);
            SupportGoals.casterStats(this, 30, 2.5, 2);
            return;
        }
        if (getRole() == Role.CIVILIAN) {
            // 0 gives a mug, 1 gives bread, and 2 or 3 leave the hand empty, so half of civilians
            // carry nothing.
            int r = rnd.nextInt(4);
            if (r == 0) give(EquipmentSlot.MAINHAND, ModFurniture.BEER_MUG_ITEM.get(), 0.0f);
            else if (r == 1) give(EquipmentSlot.MAINHAND, Items.BREAD, 0.0f);
            SupportGoals.casterStats(this, 26, 1.5, 1);
            return;
        }
        if (getRole() == Role.WARRIOR && getFaction() == Faction.ARGLAND) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                // Each guard armour piece has a 0.15 drop chance and the glaive 0.2, far above the
                // 0.02 used for ordinary dwarf gear.
                give(slot, ModItems.armor(ArmorSet.ARGLAND_GUARD, slot), 0.15f);
            }
            give(EquipmentSlot.MAINHAND, ModItems.ARGLAND_GLAIVE.get(), 0.2f);
            return;
        }
        if (getRole() == Role.WARRIOR) {
            give(EquipmentSlot.MAINHAND, ModItems.DWARVEN_DOUBLE_AXE.get(), 0.02f);
            give(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.DWARVEN_PLATE, EquipmentSlot.HEAD), 0.02f);
            give(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.DWARVEN_PLATE, EquipmentSlot.CHEST), 0.02f);
            // Boots come on a coin flip, so about half of warriors lack them.
            if (rnd.nextBoolean()) give(EquipmentSlot.FEET, ModItems.armor(ArmorSet.DWARVEN_PLATE, EquipmentSlot.FEET), 0.02f);
        } else {
            // A 1-in-4 roll gives a diamond pickaxe, otherwise an iron one.
            give(EquipmentSlot.MAINHAND, rnd.nextInt(4) == 0 ? Items.DIAMOND_PICKAXE : Items.IRON_PICKAXE, 0.02f);
            give(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.DWARVEN_MINER, EquipmentSlot.HEAD), 0.02f);
            if (rnd.nextBoolean()) give(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.DWARVEN_MINER, EquipmentSlot.LEGS), 0.02f);
        }
    }

    /**
     * Overwrites whatever the slot already holds.
     */
    private void give(EquipmentSlot slot, Item item, float dropChance) {
        setItemSlot(slot, new ItemStack(item));
        setDropChance(slot, dropChance);
    }

    // ---- goals -------------------------------------------------------

    @Override
    protected void registerGoals() {
        // A lower number means higher priority, and goals that share a priority can run together
        // only when their control flags do not clash.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Panicking is limited to civilians; fighters stand their ground.
        goalSelector.addGoal(1, new PanicGoal(this, 1.3) {
            @Override public boolean canUse() { return getRole() == Role.CIVILIAN && super.canUse(); }
        });
        // Civilians keep 10 blocks from monsters, walking at 0.8 and sprinting at 1.2.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class,
                10.0f, 0.8, 1.2) {
            @Override public boolean canUse() { return getRole() == Role.CIVILIAN && super.canUse(); }
        });
        // The true flag makes the dwarf close doors behind it.
        goalSelector.addGoal(1, new OpenDoorGoal(this, true));
        // priests heal hold folk; priests and mages cast at their target
        goalSelector.addGoal(1, new SupportGoals.Heal(this, DwarfEntity::isHoldFolk, 6f, 50, () -> getRole() == Role.PRIEST));
        // The supplier gates each cast goal, so only mages cast magic arrows and only priests cast
        // holy projectiles.
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.MAGIC_ARROW, 7f, 30, () -> getRole() == Role.MAGE));
        goalSelector.addGoal(2, new SupportGoals.Cast(this, SpellProjectile.Kind.HOLY, 3.5f, 50, () -> getRole() == Role.PRIEST));

        // Only warriors and miners melee; true keeps them chasing a target they cannot see.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1, true) {
            @Override public boolean canUse() {
                return (getRole() == Role.WARRIOR || getRole() == Role.MINER) && super.canUse();
            }
        });
        // Only does anything while a restriction is set, so it idles during a chase once
        // customServerAiStep has removed the leash.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.55));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // DwarfEntity is passed as the class to ignore, so one dwarf does not retaliate against
        // another; setAlertOthers also pulls in nearby dwarves.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, DwarfEntity.class) {
            @Override public boolean canUse() { return getRole() != Role.CIVILIAN && super.canUse(); }
        }.setAlertOthers());
        // monsters near the hold, except creepers and council members
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class,
                5, true, false, e -> getRole() != Role.CIVILIAN && !(e instanceof Creeper)
                && nearHold(e) && !FactionMember.council(this, e)));
    }

    /**
     * nearHold is also used each AI tick to drop targets that leave the area.
     */
    private boolean nearHold(LivingEntity e) {
        // Squared distance is compared against the squared DEFEND_RADIUS. With no centre, every
        // entity counts as near.
        return holdCenter == null || e.blockPosition().distSqr(holdCenter) < DEFEND_RADIUS * DEFEND_RADIUS;
    }

    // ---- the kingdom stands together ----------------------------------

    public static boolean isHoldFolk(@Nullable Entity e) {
        // All three hold types count as kin, covering the chief and merchant as well as common
        // dwarves.
        return e instanceof DwarfEntity || e instanceof DwarfChiefEntity || e instanceof DwarfMerchantEntity;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Hold folk and council members count as allies before the default team check runs.
        return isHoldFolk(other) || FactionMember.council(this, other) || super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // canAttack also stops targeting of hold folk and council members through any goal.
        if (isHoldFolk(target) || FactionMember.council(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from hold folk or council members is dropped whole, with no knockback, and
        // returns false.
        if (isHoldFolk(source.getEntity()) || FactionMember.council(this, source.getEntity())) return false; // comrades in arms — misfires don't count
        boolean hurt = super.hurt(source, amount);
        // The rally only runs server-side, only when damage actually landed, and only against a
        // living attacker that is not hold folk.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                && !isHoldFolk(attacker)) {
            // rally idle fighters within 16 blocks against the attacker
            for (DwarfEntity d : level().getEntitiesOfClass(DwarfEntity.class, getBoundingBox().inflate(16),
                    o -> o.isAlive() && o.getTarget() == null && o.getRole() != Role.CIVILIAN)) {
                // The box is a cuboid stretched 16 blocks each way, and this dwarf itself is
                // included if it was idle. Dwarves that already have a target keep it.
                d.setTarget(attacker);
            }
        }
        return hurt;
    }

    /**
     * Hold dwarves never despawn by distance, which matches the persistence set in the
     * constructor.
     */
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    // ---- sounds -------------------------------------------------------

    @Nullable protected SoundEvent getAmbientSound() {
        // Makes a sound one time in three and stays silent otherwise.
        return random.nextInt(3) == 0 ? SoundEvents.VILLAGER_AMBIENT : null;
    }
    /**
     * Multiplying by 0.7 gives a deeper voice than the default pitch.
     */
    @Override public float getVoicePitch() { return super.getVoicePitch() * 0.7f; }
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PLAYER_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }

    // ---- lineage + persistence ---------------------------------------

    @Override @Nullable
    public SubRace getLineage() {
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        // Traits are applied only on the server; the client only sees the synced id.
        if (!level().isClientSide) LineageTraits.apply(this, lineage);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Skin", entityData.get(DATA_SKIN));
        // The role is saved as an ordinal and read back unchecked, with getRole's floorMod
        // guarding its range.
        tag.putInt("Role", entityData.get(DATA_ROLE));
        tag.putString("Faction", getFaction().id);
        tag.putBoolean("Equipped", equipped);
        tag.putInt("HomeRadius", homeRadius);
        if (holdCenter != null) tag.put("Hold", NbtUtils.writeBlockPos(holdCenter));
        if (post != null) tag.put("Post", NbtUtils.writeBlockPos(post));
        else if (hasRestriction()) tag.put("Post", NbtUtils.writeBlockPos(getRestrictCenter()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        entityData.set(DATA_ROLE, tag.getInt("Role"));
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        equipped = tag.getBoolean("Equipped");
        // HomeRadius is read before Post so the rebuilt leash uses the saved radius, which is 20
        // if the key is missing.
        if (tag.contains("HomeRadius")) homeRadius = tag.getInt("HomeRadius");
        // Without a saved Hold, holdCenter stays null and nearHold treats every entity as near.
        NbtUtils.readBlockPos(tag, "Hold").ifPresent(p -> holdCenter = p);
        NbtUtils.readBlockPos(tag, "Post").ifPresent(p -> {
            post = p;
            restrictTo(p, homeRadius);
        });
    }
}
