/*
 * A trading NPC mob. Its merchant type, lineage, villager data and villager-look flag are kept in
 * synced entity data, so clients can render it and name it. The static spawn helpers centre it on
 * a block, set its type (which also sets its profession and gold nametag), leash it to a home
 * radius and add it to the world. On the server, a right-click sends the player a payload with the
 * entity id and the type ordinal to open the shop. Damage from allied folk is ignored, and a hit
 * that lands alerts nearby defenders. A save without a look flag leaves the villager-look choice
 * to tick().
 */
package com.zalvoro.merchant;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.BackpackEvents;
import com.zalvoro.entity.HasLineage;
import com.zalvoro.human.FactionMember;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.network.payload.OpenShopPayload;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.MobTalents;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tribe.TribeMember;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An NPC merchant. Its {@link MerchantType} is synced to the client so the shop
 * interface can present the right wares.
 */
public class MerchantEntity extends PathfinderMob implements VillagerDataHolder, HasLineage {

    private static final EntityDataAccessor<String> DATA_LINEAGE =
            SynchedEntityData.defineId(MerchantEntity.class, EntityDataSerializers.STRING);
    /**
     * Holds the MerchantType ordinal, which is also what saves and the shop payload carry, so the
     * enum's declaration order fixes what those stored numbers mean.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE =
            SynchedEntityData.defineId(MerchantEntity.class, EntityDataSerializers.INT);
    /**
     * Used for villager-style rendering; refreshLook sets the profession from the merchant type,
     * and the biome type comes from setVillagerLook or the save.
     */
    private static final EntityDataAccessor<VillagerData> DATA_VILLAGER =
            SynchedEntityData.defineId(MerchantEntity.class, EntityDataSerializers.VILLAGER_DATA);
    private static final EntityDataAccessor<Boolean> DATA_VILLAGER_LOOK =
            SynchedEntityData.defineId(MerchantEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Persistence is required, so the mob is not despawned like ordinary mobs; removeWhenFarAway
     * also returns false.
     */
    public MerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.45);
    }

    /**
     * Same as the five-argument form with no lineage.
     */
    public static MerchantEntity spawn(ServerLevelAccessor level, BlockPos pos, MerchantType type, int homeRadius) {
        return spawn(level, pos, type, homeRadius, null);
    }

    public static MerchantEntity spawn(ServerLevelAccessor level, BlockPos pos, MerchantType type, int homeRadius,
                                       @Nullable SubRace lineage) {
        MerchantEntity m = new MerchantEntity(ModEntities.MERCHANT.get(), level.getLevel());
        // Centres the mob on the block with a random yaw from 0 to 360, e.g. pos (10, 64, -3)
        // becomes (10.5, 64, -2.5).
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        m.setMerchantType(type);
        m.restrictTo(pos, homeRadius);
        // On the server, setLineage also applies lineage traits, so this runs before the entity is
        // added to the world.
        m.setLineage(lineage);
        // Added last, so the entity enters the world fully configured; these helpers do not call
        // finalizeSpawn, so no type or talent roll overrides the given type.
        level.addFreshEntityWithPassengers(m);
        return m;
    }

    /**
     * Uses the default home radius of 12 blocks.
     */
    public static MerchantEntity spawn(net.minecraft.server.level.ServerLevel level, BlockPos pos, MerchantType type) {
        return spawn(level, pos, type, 12);
    }

    /**
     * A vanilla-village merchant: renders like villager folk.
     */
    public static MerchantEntity spawnVillager(net.minecraft.server.level.ServerLevel level, BlockPos pos, MerchantType type) {
        MerchantEntity m = new MerchantEntity(ModEntities.MERCHANT.get(), level);
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        m.setMerchantType(type);
        // Must follow moveTo, because setVillagerLook reads the biome at the current block
        // position.
        m.setVillagerLook(true);
        m.restrictTo(pos, 12);
        level.addFreshEntityWithPassengers(m);
        return m;
    }


    public boolean isVillagerLook() { return entityData.get(DATA_VILLAGER_LOOK); }

    /**
     * Turning the look on keeps the profession and level but takes the villager type from the
     * current biome, and clears the body slot if BackpackEvents reports a worn backpack. Turning
     * it off only clears the flag.
     */
    public void setVillagerLook(boolean villager) {
        entityData.set(DATA_VILLAGER_LOOK, villager);
        if (villager) {
            setVillagerData(getVillagerData().setType(VillagerType.byBiome(level().getBiome(blockPosition()))));
            if (BackpackEvents.wears(this)) setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY);
        }
    }

    /** Whether the home point (or current position) lies in a vanilla village structure. */
    private boolean inVanillaVillage() {
        // On the client this always returns false.
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return false;
        BlockPos at = hasRestriction() ? getRestrictCenter() : blockPosition();
        return server.structureManager()
                .getStructureWithPieceAt(at, net.minecraft.tags.StructureTags.VILLAGE).isValid();
    }

    /**
     * Set only by readAdditionalSaveData, when the tag has no VillagerLook key.
     */
    private boolean lookPending;

    @Override
    public void tick() {
        super.tick();
        // Loaded without a stored look: once, after the first second, plain
        // village-trade merchants standing in a vanilla village take the villager look.
        if (lookPending && !level().isClientSide && tickCount > 20) {
            // Cleared before the checks, so the test runs at most once even when the conditions
            // fail.
            lookPending = false;
            boolean villageTrade = java.util.Arrays.asList(MerchantType.VILLAGE)
                    .contains(getMerchantType());
            // The exact-class test leaves subclasses out, and a merchant with a lineage never gets
            // the look here.
            if (getClass() == MerchantEntity.class && villageTrade && getLineage() == null
                    && inVanillaVillage()) {
                setVillagerLook(true);
            }
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Covers spawns that go through finalizeSpawn: a random village trade, a 12-block home at
        // the spawn position and a talent roll, before the vanilla setup.
        setMerchantType(MerchantType.VILLAGE[random.nextInt(MerchantType.VILLAGE.length)]);
        restrictTo(blockPosition(), 12);
        MobTalents.roll(this, random);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LINEAGE, "");
        // 0 is the WEAPONSMITH ordinal, so an unset type reads as weaponsmith.
        builder.define(DATA_TYPE, 0);
        builder.define(DATA_VILLAGER, new VillagerData(VillagerType.PLAINS, VillagerProfession.WEAPONSMITH, 1));
        builder.define(DATA_VILLAGER_LOOK, false);
    }

    public MerchantType getMerchantType() {
        // byOrdinal clamps, so an out-of-range stored value maps to the first or last type instead
        // of throwing.
        return MerchantType.byOrdinal(entityData.get(DATA_TYPE));
    }

    public void setMerchantType(MerchantType type) {
        entityData.set(DATA_TYPE, type.ordinal());
        refreshLook();
    }

    /**
     * Keeps the current biome type, sets the profession from the type at a fixed level of 3, and
     * shows the translated type name in gold. Non-village trades get profession NONE.
     */
    protected void refreshLook() {
        MerchantType type = getMerchantType();
        entityData.set(DATA_VILLAGER,
                new VillagerData(getVillagerData().getType(), type.profession(), 3));
        setCustomName(type.displayName().copy().withStyle(ChatFormatting.GOLD));
        setCustomNameVisible(true);
    }

    public VillagerData getVillagerData() {
        return entityData.get(DATA_VILLAGER);
    }

    public void setVillagerData(VillagerData data) {
        entityData.set(DATA_VILLAGER, data);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: floating in water, then facing players within 6 blocks, then
        // walking back toward home at 0.5, then strolling at 0.4.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 6.0f, 1.0f));
        goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 0.5));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.4));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success, and the server does the work.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer sp) {
            getNavigation().stop();
            getLookControl().setLookAt(player);
            // A merchant that refuses this player won't do business.
            if (com.zalvoro.rpg.LivingHatred.refuses(this, sp, false)) {
                // A refused player gets no sound and no shop, but the click is still consumed.
                return InteractionResult.CONSUME;
            }
            playSound(SoundEvents.VILLAGER_TRADE, 1.0f, 1.0f);
            // The client gets the entity id and the type ordinal, and resolves the type back
            // through the ordinal.
            PacketDistributor.sendToPlayer(sp, new OpenShopPayload(getId(), getMerchantType().ordinal()));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Protected merchants ignore all damage that doesn't bypass invulnerability.
     */
    protected boolean isProtected() {
        // Subclasses can override this hook; the base merchant is never protected.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Checked first, so even damage from allies reaches super.hurt only when it bypasses
        // invulnerability.
        if (isProtected() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Damage from allied folk is ignored: non-hostile village folk, lizardmen,
        // dwarves, elves, lycans and tribal kin.
        if ((HumanGuardEntity.isVillageFolk(source.getEntity()) && !FactionMember.hostile(this, source.getEntity()))
                || LizardmanEntity.isLizardFaction(source.getEntity())
                || DwarfEntity.isHoldFolk(source.getEntity())
                || ElfEntity.isElfFolk(source.getEntity())
                || LycanthropeEntity.isLycanFolk(source.getEntity())
                || TribeMember.kin(this, source.getEntity())) return false;
        // The early returns above skip this call, so ignored damage never alerts defenders.
        boolean hurt = super.hurt(source, amount);
        // The alert goes out only for damage that was applied, on the server, from a living
        // attacker other than the merchant itself.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity attacker
                && attacker != this) {
            alertDefenders(attacker);
        }
        return hurt;
    }

    /** Nearby idle guards and settlers within 32 blocks turn on the attacker. */
    protected void alertDefenders(LivingEntity attacker) {
        // The 32-block range is a box inflation, so it is a cube, not a sphere. Only living
        // guards, lizardmen, dwarves, elves and lycanthropes with no current target respond, and
        // tribe members do not.
        for (Mob m : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(32),
                m -> m.isAlive() && m.getTarget() == null && (m instanceof HumanGuardEntity
                        || m instanceof LizardmanEntity || m instanceof DwarfEntity
                        || m instanceof ElfEntity || m instanceof LycanthropeEntity))) {
            // Defenders allied to the attacker keep their peace.
            if (!m.isAlliedTo(attacker)) m.setTarget(attacker);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.VILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Nullable
    @Override
    public SubRace getLineage() {
        return SubRace.byId(entityData.get(DATA_LINEAGE));
    }

    @Override
    public void setLineage(@Nullable SubRace lineage) {
        entityData.set(DATA_LINEAGE, lineage == null ? "" : lineage.id);
        if (!level().isClientSide) com.zalvoro.rpg.LineageTraits.apply(this, lineage);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The raw lineage string is stored as it is, with an empty string for no lineage.
        tag.putString("Lineage", entityData.get(DATA_LINEAGE));
        tag.putInt("MerchantType", getMerchantType().ordinal());
        tag.putBoolean("VillagerLook", isVillagerLook());
        // The villager type is written as its registry id string, so it stays readable by name.
        tag.putString("VillagerType",
                BuiltInRegistries.VILLAGER_TYPE.getKey(getVillagerData().getType()).toString());
        if (hasRestriction()) {
            BlockPos home = getRestrictCenter();
            // Only the home centre is saved, and loading restores it with a fixed 12-block radius.
            tag.putIntArray("Home", new int[] {home.getX(), home.getY(), home.getZ()});
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_LINEAGE, tag.getString("Lineage"));
        entityData.set(DATA_TYPE, tag.getInt("MerchantType"));
        // A key that is missing or fails tryParse leaves the current villager type unchanged.
        if (tag.contains("VillagerType")) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(
                    tag.getString("VillagerType"));
            if (id != null) setVillagerData(getVillagerData()
                    .setType(BuiltInRegistries.VILLAGER_TYPE.get(id)));
        }
        // Runs after the type and villager type are restored, so the profession and nametag match
        // the loaded type and keep the saved biome look.
        refreshLook();
        // The flag is set directly instead of through setVillagerLook, so loading neither re-reads
        // the biome nor empties the body slot.
        entityData.set(DATA_VILLAGER_LOOK, tag.getBoolean("VillagerLook"));
        // No stored look: tick() decides it once. A stored value is kept as is.
        lookPending = !tag.contains("VillagerLook");
        // getIntArray yields an empty array when the key is absent, so the length check skips
        // merchants without a home.
        int[] home = tag.getIntArray("Home");
        if (home.length == 3) restrictTo(new BlockPos(home[0], home[1], home[2]), 12);
    }
}
