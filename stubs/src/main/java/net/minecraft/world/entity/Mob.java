// Stand-in for Minecraft's Mob (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * Keeps mob equipment, home radius, target and flags in memory, runs the selectors, navigation and
 * controls each server AI step, and saves equipment and flags to NBT, doing less than the game's
 * Mob in the places noted below.
 */
public abstract class Mob extends LivingEntity {
    // The order of the saved "ArmorItems" list, feet to head, as the game writes it.
    private static final EquipmentSlot[] ARMOR_ORDER = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private final Brain<?> brain = new Brain<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;
    private boolean aggressive;
    private boolean canPickUpLoot;
    private int noActionTime;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
            dropChances.put(slot, 0.085F);
        }
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide) {
            registerGoals();
        }
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() { return navigation; }

    public float getPathfindingMalus(PathType type) {
        Float malus = pathfindingMalus.get(type);
        return malus != null ? malus : type.getMalus();
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public Sensing getSensing() { return sensing; }
    public Brain<?> getBrain() { return brain; }

    // ---- target

    @Nullable
    public LivingEntity getTarget() { return target; }

    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public boolean canAttackType(EntityType<?> type) {
        // Accepts every type here, while the game's Mob refuses ghasts.
        return true;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return getAttackBoundingBox().intersects(entity.getHitbox());
    }

    protected AABB getAttackBoundingBox() {
        Entity vehicle = getVehicle();
        AABB box = vehicle != null ? vehicle.getBoundingBox() : getBoundingBox();
        return box.inflate(Math.sqrt(2.04F) - 0.6F, 0.0, Math.sqrt(2.04F) - 0.6F);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            float knockback = getKnockback(target, damageSources().mobAttack(this));
            if (knockback > 0 && target instanceof LivingEntity living) {
                double r = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5F, Math.sin(r), -Math.cos(r));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    // ---- home

    public boolean isWithinRestriction(BlockPos pos) {
        if (restrictRadius == -1.0F) return true;
        double dx = pos.getX() - restrictCenter.getX();
        double dy = pos.getY() - restrictCenter.getY();
        double dz = pos.getZ() - restrictCenter.getZ();
        return dx * dx + dy * dy + dz * dz < restrictRadius * restrictRadius;
    }

    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() { return restrictCenter; }
    public float getRestrictRadius() { return restrictRadius; }
    public void clearRestriction() { this.restrictRadius = -1.0F; }
    public boolean hasRestriction() { return restrictRadius != -1.0F; }

    // ---- equipment

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(equipment.get(EquipmentSlot.FEET), equipment.get(EquipmentSlot.LEGS),
                equipment.get(EquipmentSlot.CHEST), equipment.get(EquipmentSlot.HEAD));
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = equipment.put(slot, stack);
        if (old != stack) NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, old, stack));
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public boolean isLeftHanded() { return leftHanded; }
    public void setLeftHanded(boolean leftHanded) { this.leftHanded = leftHanded; }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    // Equipment with a drop chance above 1 always drops; the rest by chance when a player struck recently.
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            float chance = dropChances.get(slot);
            if (!stack.isEmpty() && (chance > 1.0F || recentlyHit && random.nextFloat() < chance)) {
                spawnAtLocation(stack);
                equipment.put(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward() {
        return xpReward;
    }

    // ---- spawning and despawning

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        // The game also gives the follow-range attribute a random bonus at this point, which this
        // stub does not.
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
                                             BlockPos pos, RandomSource random) {
        // Always allows the spawn here, while the game requires the block below to be a valid
        // spawn for the type unless a spawner placed the mob.
        return true;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }

    public int getMaxSpawnClusterSize() { return 4; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }
    public int getNoActionTime() { return noActionTime; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public boolean canBeLeashed() { return !isVehicle(); }
    /**
     * Always false here, while the game returns true in daylight when the mob sees the sky.
     */
    protected boolean isSunBurnTick() { return false; }

    // ---- looks and sounds

    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    /**
     * Plays nothing here, while the game plays the sound given by getAmbientSound.
     */
    public void playAmbientSound() {}

    // ---- interaction

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The game handles leads, name tags and spawn eggs before it calls mobInteract, and this
        // stub skips them.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- ticking

    @Override
    protected void serverAiStep() {
        // The game also ticks the Sensing and the jump control during this step, and this stub
        // ticks neither.
        noActionTime++;
        if (noAi) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ListTag armor = new ListTag();
        // Drop chances are never saved here, while the game writes them as ArmorDropChances and
        // HandDropChances, so a reload resets every slot to 0.085.
        for (EquipmentSlot slot : ARMOR_ORDER) armor.add(equipment.get(slot).saveOptional(registryAccess()));
        tag.put("ArmorItems", armor);
        ListTag hands = new ListTag();
        hands.add(equipment.get(EquipmentSlot.MAINHAND).saveOptional(registryAccess()));
        hands.add(equipment.get(EquipmentSlot.OFFHAND).saveOptional(registryAccess()));
        tag.put("HandItems", hands);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ListTag armor = tag.getList("ArmorItems", 10);
        for (int i = 0; i < armor.size() && i < ARMOR_ORDER.length; i++) {
            equipment.put(ARMOR_ORDER[i], ItemStack.parseOptional(registryAccess(), armor.getCompound(i)));
        }
        ListTag hands = tag.getList("HandItems", 10);
        if (hands.size() >= 2) {
            equipment.put(EquipmentSlot.MAINHAND, ItemStack.parseOptional(registryAccess(), hands.getCompound(0)));
            equipment.put(EquipmentSlot.OFFHAND, ItemStack.parseOptional(registryAccess(), hands.getCompound(1)));
        }
        this.canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.leftHanded = tag.getBoolean("LeftHanded");
        this.noAi = tag.getBoolean("NoAI");
    }
}
