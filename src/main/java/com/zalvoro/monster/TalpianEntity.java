/*
 * Defines a hostile underground mob whose coat is kept as an enum ordinal in synced entity data
 * and drives its attribute bonuses, armor and death loot. On spawn, finalizeSpawn rolls a coat
 * from the block height and applies it with setCoat, then calls equipArmor, which reads that coat.
 * Structure placement through place, and promotion through makeChief, repeat those steps with a
 * fixed coat. A synced faction id decides whether the mob hunts players and civilized mobs,
 * despawns at distance and brings companions. Coat, faction and chief flag are saved to NBT, and
 * loading turns some coats red.
 */
package com.zalvoro.monster;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.MeleeHits;
import com.zalvoro.entity.SpawnPacks;
import com.zalvoro.human.Faction;
import com.zalvoro.human.FactionMember;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModTags;
import com.zalvoro.rpg.TalpianTraits;
import com.zalvoro.worldgen.CampHome;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * A cave-dwelling talpian. Its coat sets its fur bonuses, its armor and its death loot.
 */
public class TalpianEntity extends Monster implements MeleeHits.Striker, FactionMember {

    /** The coats a talpian can wear, with their fur grade and level range. */
    public enum Coat {
        /**
         * Each entry pairs an id string, a fur grade and an inclusive level range; only the three
         * common coats span several levels (10 to 13), the others have a single level.
         */
        BLACK ("black", TalpianTraits.Fur.COMMON, 10, 13),
        TEA   ("tea", TalpianTraits.Fur.COMMON, 10, 13),
        BROWN ("brown", TalpianTraits.Fur.COMMON, 10, 13),
        BLUE  ("blue", TalpianTraits.Fur.BLUE, 25, 25),
        VIOLET("red", TalpianTraits.Fur.RED, 30, 30),
        RED   ("red", TalpianTraits.Fur.RED, 30, 30),
        GOLD  ("gold", TalpianTraits.Fur.GOLD, 38, 38);

        /**
         * The pool rollCoat draws plain coats from, each with equal odds.
         */
        public static final Coat[] COMMONS = { BLACK, TEA, BROWN };

        public final String id;
        public final TalpianTraits.Fur fur;
        public final int minLevel, maxLevel;

        Coat(String id, TalpianTraits.Fur fur, int minLevel, int maxLevel) {
            this.id = id;
            this.fur = fur;
            this.minLevel = minLevel;
            this.maxLevel = maxLevel;
        }

        /** A random level within this coat's range, both ends included. */
        public int rollLevel(RandomSource random) {
            // Adds 1 so maxLevel itself can be drawn: BLACK gives 10 + nextInt(4), that is 10 to
            // 13, while BLUE gives 25 + nextInt(1), always 25.
            return minLevel + random.nextInt(maxLevel - minLevel + 1);
        }

        /** Whether the given level lies within this coat's range. */
        public boolean fits(int mobLevel) {
            return mobLevel >= minLevel && mobLevel <= maxLevel;
        }
    }

    /**
     * Holds the coat's ordinal so it syncs as a plain int; coat() maps it back to the enum.
     */
    private static final EntityDataAccessor<Integer> DATA_COAT =
            SynchedEntityData.defineId(TalpianEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the faction id; the empty default is what getFaction resolves until a faction is set
     * or loaded.
     */
    private static final EntityDataAccessor<String> DATA_FACTION =
            SynchedEntityData.defineId(TalpianEntity.class, EntityDataSerializers.STRING);

    /** Multiplier bonus per point of fur power. */
    public static final double HEALTH_PER_FUR = 0.3;
    /**
     * Example: a fur power of 2 adds 0.6 times base health and 0.3 times base damage, so the base
     * 26 health becomes 26 + 15.6 = 41.6.
     */
    public static final double DAMAGE_PER_FUR = 0.15;

    /**
     * Not synced; set by makeChief or by loading, and read by equipArmor to grant four pieces and
     * a 0.15 drop chance.
     */
    private boolean chief;

    public TalpianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    /**
     * Baseline stats before fur modifiers; setCoat multiplies health and damage from these base
     * values and adds armor on top.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_COAT, 0);
        builder.define(DATA_FACTION, "");
    }

    // --- Faction -----------------------------------------------------------------------------

    @Override
    public Faction getFaction() {
        // Resolves the synced id on every call, so a faction change reaches the targeting
        // predicates at once.
        return Faction.byId(entityData.get(DATA_FACTION));
    }

    @Override
    public void setFaction(Faction faction) {
        entityData.set(DATA_FACTION, faction.id);
    }

    /** Whether this talpian belongs to the Argland faction. */
    public boolean council() {
        // Read live by the target predicates, the despawn check and companion spawning, so
        // switching faction changes behavior without re-registering goals.
        return getFaction() == Faction.ARGLAND;
    }

    // --- Coat --------------------------------------------------------------------------------

    public Coat coat() {
        Coat[] all = Coat.values();
        // floorMod keeps any stored int in range: with seven coats, 9 maps to BROWN and -1 to
        // GOLD.
        return all[Math.floorMod(entityData.get(DATA_COAT), all.length)];
    }

    /** Sets the coat and applies its fur bonuses to health, damage and armor, then heals fully. */
    public void setCoat(Coat coat) {
        // Because the ordinal is stored, reordering Coat changes the coat of saved and synced
        // talpians.
        entityData.set(DATA_COAT, coat.ordinal());

        int fur = coat.fur.power;
        // Each boost first removes the modifier with the same id, so calling setCoat again, as
        // place and makeChief do after finalizeSpawn, replaces the bonus instead of stacking it.
        boost(Attributes.MAX_HEALTH, "talpian_fur_health", fur * HEALTH_PER_FUR);
        boost(Attributes.ATTACK_DAMAGE, "talpian_fur_damage", fur * DAMAGE_PER_FUR);

        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ZalvoRo.id("talpian_fur_armor"));
            // Two flat armor points per fur power, skipped at zero so a furless coat leaves no
            // modifier behind.
            if (fur > 0) armor.addPermanentModifier(new AttributeModifier(
                    ZalvoRo.id("talpian_fur_armor"), fur * 2.0, AttributeModifier.Operation.ADD_VALUE));
        }
        // Runs after the health modifier so the mob starts at its new maximum.
        setHealth(getMaxHealth());
    }

    /**
     * Applies amount as ADD_MULTIPLIED_BASE, adding base value times amount; a zero amount only
     * clears the old modifier, and a missing attribute makes the call do nothing.
     */
    private void boost(Holder<Attribute> attr, String id, double amount) {
        AttributeInstance inst = getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(ZalvoRo.id(id));
        if (amount != 0) inst.addPermanentModifier(new AttributeModifier(
                ZalvoRo.id(id), amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    // --- Presence ----------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: staying afloat outranks fighting, which outranks strolling
        // and idle looking.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.85));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliates against whatever hurt it, except other talpians, and alerts nearby talpians
        // to join in.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, TalpianEntity.class).setAlertOthers());
        // Only talpians outside the Argland faction hunt players and civilized mobs
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !council()));
        // Each of these goals searches roughly one tick in ten, needs line of sight but not a
        // reachable path; ModTags.isCivilized decides which other mobs qualify.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> !council() && ModTags.isCivilized(e)));
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // The faction tie is checked before the vanilla team check, and either one is enough to
        // count as allied.
        return FactionMember.council(this, other) || super.isAlliedTo(other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Both conditions must hold, so a faction tie vetoes an attack even when vanilla would
        // allow it.
        return !FactionMember.council(this, target) && super.canAttack(target);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Council members cannot harm one another
        if (FactionMember.council(this, source.getEntity())) return false;
        // The early return skips super.hurt entirely, so that source deals no damage, knockback or
        // retaliation trigger.
        return super.hurt(source, amount);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Argland talpians never despawn for distance; others follow the vanilla rule.
        return !council() && super.removeWhenFarAway(distance);
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawning places one talpian per attempt; groups come from SpawnPacks in
        // finalizeSpawn instead.
        return 1;
    }

    // --- Spawn -------------------------------------------------------------------------------

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Super runs first so base spawn setup is done before the coat changes attributes.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The coat must be set before equipArmor, which reads coat() to choose piece count and set
        // level.
        setCoat(rollCoat(level.getRandom(), getBlockY()));
        equipArmor(level.getRandom());

        // Companions spawned by SpawnPacks do not bring companions of their own
        if (!(data instanceof SpawnPacks.Companion) && !council()) {
            SpawnPacks.spawnCompanions(this, coat().ordinal(), level, difficulty, spawnType, data);
        }
        return result;
    }

    /** Mostly a common coat; elite coats are likelier below y = 0. */
    static Coat rollCoat(RandomSource rnd, int y) {
        // Below y = 0 the elite chance is 25%, split 70/30, giving BLUE 17.5%, RED 7.5% and 25%
        // for each common coat; elsewhere it is BLUE 7%, RED 3% and 30% for each common coat. GOLD
        // and VIOLET are never rolled.
        float elite = y < 0 ? 0.25F : 0.10F;
        if (rnd.nextFloat() < elite) return rnd.nextFloat() < 0.7F ? Coat.BLUE : Coat.RED;
        return Coat.COMMONS[rnd.nextInt(Coat.COMMONS.length)];
    }

    public void makeChief() {
        // Set before setCoat and equipArmor, since equipArmor reads chief to pick four pieces.
        chief = true;
        setCoat(Coat.RED);
        setCustomName(Component.translatable("entity.zalvoro.talpian.chief"));
        // Persistence keeps the chief from despawning.
        setPersistenceRequired();
        // Re-roll armor so the chief gets a full set
        equipArmor(getRandom());
    }

    /** Clears the armor slots and dresses the talpian in random pieces of one fitting armor set. */
    public void equipArmor(RandomSource rnd) {
        // Clears all four slots first so re-equipping, as makeChief and place do, never mixes
        // pieces from two sets.
        for (EquipmentSlot slot : new EquipmentSlot[]{ EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) setItemSlot(slot, ItemStack.EMPTY);

        Coat coat = coat();
        // Gold coats wear no armor
        if (coat == Coat.GOLD) return;

        boolean leader = chief;
        // Example: a common coat rolls nextInt(4) and wears one piece only on 0, so three in four
        // wear none; BLUE or RED coats wear 2 + nextInt(3), two to four pieces.
        int pieces = leader ? 4
                : coat.fur == TalpianTraits.Fur.COMMON ? (rnd.nextInt(4) == 0 ? 1 : 0)   // ¼ of commons: one piece
                : 2 + rnd.nextInt(3);                                                          // the rest: two to four
        if (pieces == 0) return;

        // Any spawnable set up to five levels above the coat's range
        List<ArmorSet> sets = new ArrayList<>();
        for (ArmorSet s : ArmorSet.values()) {
            // Example: common coats (max 13) accept sets up to level 18 and RED up to 35; sets
            // flagged loot-only, craft-only, guild-only or tribal are never chosen.
            if (s.level <= coat.maxLevel + 5 && !s.lootOnly() && !s.craftOnly() && !s.guildOnly() && !s.tribal()) sets.add(s);
        }
        // No eligible set means no armor, leaving the cleared slots empty.
        if (sets.isEmpty()) return;
        ArmorSet set = sets.get(rnd.nextInt(sets.size()));

        // Drop chance per worn piece: 15% for a chief, 5% for common coats, 8% for the rest.
        float drop = leader ? 0.15F : coat.fur == TalpianTraits.Fur.COMMON ? 0.05F : 0.08F;

        List<EquipmentSlot> free = new ArrayList<>();
        for (EquipmentSlot slot : new EquipmentSlot[]{ EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            // Only slots the chosen set has an item for are candidates, so a chief gets four
            // pieces only when the set covers all four slots.
            if (ModItems.armor(set, slot) != null) free.add(slot);
        }
        for (int i = 0; i < pieces && !free.isEmpty(); i++) {
            // Removing the drawn slot stops one slot being filled twice, and the loop ends early
            // when no free slot remains.
            EquipmentSlot slot = free.remove(rnd.nextInt(free.size()));
            setItemSlot(slot, new ItemStack(ModItems.armor(set, slot)));
            setDropChance(slot, drop);
        }

    }

    /** Natural spawns only deep underground, out of the sky's view and in block-light darkness. */
    public static boolean checkCaveSpawn(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                         MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Also applies to spawners and eggs, since it runs before the natural check.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!Monster.checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Non-natural spawns, such as spawners, eggs and structures, skip the depth and light
        // rules.
        if (!natural) return true;
        // Natural spawns need y below 50, no view of the sky and block light 0.
        return pos.getY() < 50 && !level.canSeeSky(pos) && level.getBrightness(LightLayer.BLOCK, pos) == 0;
    }

    // --- Drops -------------------------------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Vanilla drops, including worn armor at its drop chance, come first; coat loot is added
        // on top.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        RandomSource rnd = getRandom();
        switch (coat().fur) {
            // COMMON: 0 to 2 raw iron or raw copper with even odds; a zero roll drops nothing.
            case COMMON -> drop(rnd.nextBoolean() ? Items.RAW_IRON : Items.RAW_COPPER, rnd.nextInt(3));
            // BLUE: 1 or 2 raw iron plus 0 or 1 raw gold.
            case BLUE   -> { drop(Items.RAW_IRON, 1 + rnd.nextInt(2)); drop(Items.RAW_GOLD, rnd.nextInt(2)); }
            // RED: 1 or 2 raw gold and a 15% chance of one netherite scrap; GOLD fur falls to
            // default and adds nothing.
            case RED    -> { drop(Items.RAW_GOLD, 1 + rnd.nextInt(2)); if (rnd.nextFloat() < 0.15F) drop(Items.NETHERITE_SCRAP, 1); }
            default     -> {}
        }
    }

    private void drop(Item item, int count) {
        // Skips zero counts so no empty stack is spawned.
        if (count > 0) spawnAtLocation(new ItemStack(item, count));
    }

    // --- Sound -------------------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.POLAR_BEAR_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.POLAR_BEAR_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.POLAR_BEAR_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Centred on 1.3 with up to 0.1 of jitter either way, so between 1.2 and 1.4.
        return 1.3F + (random.nextFloat() - 0.5F) * 0.2F;
    }

    // --- NBT ---------------------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Coat", coat().ordinal());
        tag.putString("Faction", getFaction().id);
        tag.putBoolean("Chief", chief);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_COAT, tag.getInt("Coat"));
        // Passes through Faction.byId, so the synced id is whatever byId resolves the saved string
        // to.
        entityData.set(DATA_FACTION, Faction.byId(tag.getString("Faction")).id);
        // A missing Chief tag reads as false.
        chief = tag.getBoolean("Chief");
        // Violet coats, and gold coats on anything but PeRiyuro, are turned red; a named gold becomes a chief
        Coat coat = coat();
        // && binds tighter than ||, so VIOLET always converts while GOLD converts only outside
        // PeRiyuroEntity.
        if (coat == Coat.VIOLET || coat == Coat.GOLD && !(this instanceof PeRiyuroEntity)) {
            if (coat == Coat.GOLD && hasCustomName()) chief = true;
            // setCoat replaces the fur modifiers and refills health to the new maximum.
            setCoat(Coat.RED);
        }
    }

    /** Places a persistent talpian settled around a home during structure generation, if the spot is free. */
    @Nullable
    public static TalpianEntity place(WorldGenLevel level, BoundingBox box,
                                      BlockPos pos, Coat coat, BlockPos home, int radius, float yaw) {
        // Returns null for spots outside the structure box, solid-rendering blocks and any fluid.
        if (!box.isInside(pos)) return null;
        BlockState at = level.getBlockState(pos);
        if (at.isSolidRender(level, pos) || !at.getFluidState().isEmpty()) return null;
        TalpianEntity t = ModEntities.TALPIAN.get().create(level.getLevel());
        if (t == null) return null;
        t.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        // finalizeSpawn rolls a random coat and armor; the given coat and a fresh armor roll then
        // replace them.
        t.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        t.setCoat(coat);
        t.equipArmor(level.getRandom());
        t.setPersistenceRequired();
        CampHome.settle(t, home, radius);
        // Added to the world last, once coat, armor and home are fixed.
        level.addFreshEntityWithPassengers(t);
        return t;
    }
}
