package com.zalvoro.human;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.monster.DoppelgangerSpawns;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.LineageTraits;
import com.zalvoro.rpg.MobTalents;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

/**
 * The commoner — the generic townfolk of a village. Passive, wanders the village, flees monsters
 * and hostile guards. Wealth tiers ({@link Wealth}) map to skin families: the labouring poor,
 * common folk, a well-off merchant and a <b>noble</b>. A noble may drop its clothes on a player
 * kill ({@link #NOBLE_DROP} per piece).
 *
 * <p>It carries a lineage ({@link HasLineage}) and a faction ({@link FactionMember}).
 */
public class HumanCommonerEntity extends PathfinderMob implements HasLineage, FactionMember {

    /**
     * Daytime tether radius around the village centre.
     */
    public static final int WANDER_RADIUS = 36;
    /** How close to home commoners stay at night. */
    public static final int HOME_RADIUS = 2;
    /** A noble is tied to their house — far tighter than the townsfolk. */
    public static final int NOBLE_RADIUS = 7;
    /** Each noble garment item drops with this chance on kill. */
    public static final float NOBLE_DROP = 0.20F;

    /** Wealth drives the skin family (see {@link #getSkinName}). */
    public enum Wealth {
        POOR(3), COMMON(4), RICH(3), NOBLE(4);

        /** How many skin variants this tier has. */
        public final int skins;

        Wealth(int skins) { this.skins = skins; }

        public String id() { return name().toLowerCase(); }
    }

    /**
     * Empty string means no lineage.
     */
    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(HumanCommonerEntity.class, EntityDataSerializers.STRING);
    /** Skin variant within this commoner's wealth family. */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(HumanCommonerEntity.class, EntityDataSerializers.INT);
    /**
     * Stores the ordinal, so reordering Wealth changes existing saves and synced values.
     */
    private static final EntityDataAccessor<Integer> DATA_WEALTH =
            SynchedEntityData.defineId(HumanCommonerEntity.class, EntityDataSerializers.INT);
    /**
     * Empty string reads as FREE through Faction.byId.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(HumanCommonerEntity.class, EntityDataSerializers.STRING);
    /** The commoner's house; nobles are tethered to it, others return to it at night. */
    @Nullable private BlockPos home;
    /** The centre of the village the commoner belongs to. */
    @Nullable private BlockPos villageCenter;
    /**
     * Set once a skin has been rolled or loaded, so finalizeSpawn does not roll it again.
     */
    private boolean skinSet;

    public HumanCommonerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway, this keeps village folk around for good.
        setPersistenceRequired();
        this.xpReward = 2;
        // Lets the pathfinder plan routes through doors; OpenDoorGoal then opens them.
        if (this.getNavigation() instanceof GroundPathNavigation nav) nav.setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /** Creates a commoner with a rolled skin without adding it to the level. */
    @Nullable
    public static HumanCommonerEntity model(ServerLevelAccessor level, Wealth wealth,
                                            @Nullable SubRace lineage) {
        HumanCommonerEntity e = ModEntities.HUMAN_COMMONER.get().create(level.getLevel());
        if (e == null) return null;
        e.setWealth(wealth);
        e.setLineage(lineage);
        // Rolled within the wealth tier's count, for example 0 to 3 for NOBLE.
        e.entityData.set(DATA_SKIN, level.getRandom().nextInt(wealth.skins));
        e.skinSet = true;
        return e;
    }

    /** Spawn a commoner of the given wealth, tied to its village — used by structure population. */
    public static void spawn(ServerLevelAccessor level, BlockPos pos, BlockPos home, BlockPos village,
                             Wealth wealth, @Nullable SubRace lineage, Faction faction) {
        HumanCommonerEntity e = ModEntities.HUMAN_COMMONER.get().create(level.getLevel());
        if (e == null) return;
        e.setWealth(wealth);
        e.setLineage(lineage);
        e.setFaction(faction);
        // Centres the commoner on the block and gives it a random facing.
        e.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D,
                level.getRandom().nextFloat() * 360F, 0);
        // Home and centre are set before finalizeSpawn so its defaults leave them as they are.
        e.home = home.immutable();
        e.villageCenter = village.immutable();
        EventHooks.finalizeMobSpawn(e, level, level.getCurrentDifficultyAt(pos),
                MobSpawnType.STRUCTURE, null);
        // Marks this commoner so DoppelgangerSpawns treats it as already rolled.
        DoppelgangerSpawns.markRolled(e);
        level.addFreshEntityWithPassengers(e);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        builder.define(DATA_SKIN, 0);
        builder.define(DATA_WEALTH, Wealth.COMMON.ordinal());
        builder.define(DATA_FACTION, "");
    }

    public Wealth getWealth() {
        int i = entityData.get(DATA_WEALTH);
        // floorMod wraps any out-of-range stored value back onto a valid tier instead of throwing.
        return Wealth.values()[Math.floorMod(i, Wealth.values().length)];
    }

    public void setWealth(Wealth wealth) { entityData.set(DATA_WEALTH, wealth.ordinal()); }

    @Override
    public Faction getFaction() { return Faction.byId(entityData.get(DATA_FACTION)); }

    @Override
    public void setFaction(Faction faction) { entityData.set(DATA_FACTION, faction.id); }

    public boolean isNoble() { return getWealth() == Wealth.NOBLE; }

    /** The skin key for this commoner. Nobles use their faction's noble skins, or rich commoner
     *  skins if the faction has none. */
    public String getSkinName() {
        Wealth w = getWealth();
        // Nobles pick their skin from their faction's noble set.
        if (w == Wealth.NOBLE) {
            Faction f = getFaction();
            if (f.nobleSkins == 0) {
                // The same stored index is reused modulo the rich count, for example a stored 3
                // gives rich skin 0.
                return "commoner_rich_" + Math.floorMod(entityData.get(DATA_SKIN), Wealth.RICH.skins);
            }
            return "noble_" + f.id + "_" + Math.floorMod(entityData.get(DATA_SKIN), f.nobleSkins);
        }
        // Example: COMMON with stored skin 5 gives "commoner_common_1".
        return "commoner_" + w.id() + "_" + Math.floorMod(entityData.get(DATA_SKIN), w.skins);
    }

    @Override
    protected Component getTypeName() {
        Component base = isNoble()
                ? Component.translatable("entity.zalvoro.human_commoner.noble", getFaction().of())
                : getFaction().named(super.getTypeName());
        return LineageTraits.name(base, getLineage());
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        RandomSource rnd = level.getRandom();
        if (!skinSet) {
            entityData.set(DATA_SKIN, rnd.nextInt(getWealth().skins));
            skinSet = true;
        }
        // Falls back to the spawn position when no village was supplied.
        if (villageCenter == null) villageCenter = blockPosition();
        // Rolled on every finalizeSpawn call, including spawns that come through spawn().
        MobTalents.roll(this, rnd);
        // Home defaults to the spawn position unless something already chose it.
        if (home == null) home = blockPosition();
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.4D));
        // Run from any monster nearby.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 10.0F, 0.8D, 1.2D));
        // Also run from guards of a hostile faction.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, HumanGuardEntity.class, 10.0F, 0.8D, 1.2D,
                g -> FactionMember.hostile(this, g)));
        this.goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        // Walks back inside the radius set by customServerAiStep.
        this.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.8D));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * Tether by rank, refreshed every 40 ticks: a noble stays within {@link #NOBLE_RADIUS} of home;
     * other commoners range {@link #WANDER_RADIUS} around the village centre by day and keep within
     * {@link #HOME_RADIUS} of home at night.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Only every 40 ticks; tethers change at most every two seconds.
        if (tickCount % 40 != 0) return;
        // Nobles keep their home tether day and night, and it takes priority over the village
        // centre.
        if (isNoble() && home != null) {
            restrictTo(home, NOBLE_RADIUS);
            return;
        }
        boolean night = !level().isDay();
        // If there is no home at night, it falls back to the village range.
        if (night && home != null) {
            restrictTo(home, HOME_RADIUS);
        } else if (villageCenter != null) {
            restrictTo(villageCenter, WANDER_RADIUS);
        }
    }

    /** Non-hostile village folk and fellow councillors are allies. */
    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied unless the two are at war, and always allied with a fellow councillor.
        return (HumanGuardEntity.isVillageFolk(other) && !FactionMember.hostile(this, other))
                || FactionMember.council(this, other)
                || super.isAlliedTo(other);
    }

    /** Guards of a non-hostile faction and fellow councillors cannot hurt a commoner. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Non-hostile guards are blocked from damaging commoners here, whatever their AI does.
        if (source.getEntity() instanceof HumanGuardEntity g && !FactionMember.hostile(this, g)) return false;
        // Uses the attacking entity, so projectiles shot by councillors are blocked as well.
        if (FactionMember.council(this, source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    /** A noble killed by a player drops each garment piece with {@link #NOBLE_DROP} chance. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Drops only for nobles that a player recently hit.
        if (!isNoble() || !recentlyHit) return;
        ArmorSet outfit = switch (getFaction()) {
            case RE_ESTIZE -> ArmorSet.RE_ESTIZE_NOBLE;
            case BAHARUTH -> ArmorSet.BAHARUTH_TOGA;
            // Other factions' nobles have no outfit to drop.
            default -> null;
        };
        if (outfit == null) return;
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Each of the three pieces rolls on its own: about 0.8% for all three and 48.8% for at
            // least one.
            if (random.nextFloat() >= NOBLE_DROP) continue;
            Item piece = ModItems.armor(outfit, slot);
            // A slot with no piece in the outfit is skipped.
            if (piece != null) spawnAtLocation(new ItemStack(piece));
        }
    }

    /** Never despawns with distance. */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }

    // ── HasLineage ────────────────────────────────────────────────────────────

    @Nullable
    @Override
    public SubRace getLineage() { return SubRace.byId(entityData.get(DATA_LINEAGE)); }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        // Null is stored as an empty string, which getLineage reads back as no lineage.
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        // the lineage body-traits are applied server-side
        if (!level().isClientSide) LineageTraits.apply(this, lineage);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("Skin", entityData.get(DATA_SKIN));
        tag.putInt("Wealth", entityData.get(DATA_WEALTH));
        // Saves the id after it has gone through byId, so invalid stored values are written as
        // "free".
        tag.putString("Faction", getFaction().id);
        if (home != null) tag.put("Home", NbtUtils.writeBlockPos(home));
        if (villageCenter != null) tag.put("Village", NbtUtils.writeBlockPos(villageCenter));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        // An out-of-range tier is stored as it is and wrapped later in getWealth.
        entityData.set(DATA_WEALTH, tag.getInt("Wealth"));
        // Missing or unknown faction ids read as free folk.
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        // A loaded commoner keeps its saved skin even when the tag held no Skin value.
        skinSet = true;
        // Missing positions leave the field as it was, and finalizeSpawn's defaults do not run
        // again on load.
        NbtUtils.readBlockPos(tag, "Home").ifPresent(p -> home = p);
        NbtUtils.readBlockPos(tag, "Village").ifPresent(p -> villageCenter = p);
    }
}
