// Stand-in for Minecraft's Entity (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private double x;
    private double y;
    private double z;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;

    public int tickCount;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean isInPowderSnow;
    public float fallDistance;
    public int invulnerableTime;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;

    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.setPos(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity and world

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position, rotation, motion

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getX(double scale) { return x + getBbWidth() * scale; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public double getZ(double scale) { return z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    public float getEyeHeight() { return eyeHeight; }
    public double getEyeY() { return y + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public Vec3 getEyePosition(float partialTick) {
        double ex = xo + (x - xo) * partialTick;
        double ey = yo + (y - yo) * partialTick + eyeHeight;
        double ez = zo + (z - zo) * partialTick;
        return new Vec3(ex, ey, ez);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    /**
     * Giving another level here only swaps the field, while the game moves the entity across
     * through its dimension-change path.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        if (level != this.level) this.level = level;
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    // No collision shapes here, so nothing stops the motion.
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 motion, AABB box, Level level, List<VoxelShape> shapes) {
        return motion;
    }

    // No physics here: the motion is applied as it is, without collision.
    public void move(MoverType type, Vec3 motion) {
        setPos(x + motion.x, y + motion.y, z + motion.z);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return 0; }
    public void setYHeadRot(float rot) {}
    public void setYBodyRot(float rot) {}
    public float getViewYRot(float partialTick) { return yRot; }

    /**
     * The anchor is ignored and the look starts at the eyes with unwrapped angles, unlike the
     * game, which starts from feet or eyes as the anchor says and wraps both rotations.
     */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = getEyePosition();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    public void push(double dx, double dy, double dz) {
        this.deltaMovement = deltaMovement.add(dx, dy, dz);
        this.hasImpulse = true;
    }

    /**
     * Unlike the game, this skips its same-vehicle, noPhysics and isPushable checks, so any two
     * entities at least 0.01 apart on x or z push each other.
     */
    public void push(Entity other) {
        double dx = other.getX() - x;
        double dz = other.getZ() - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d >= 0.01) {
            d = Math.sqrt(d);
            dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
            dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
            if (!isVehicle()) push(-dx, 0, -dz);
            if (!other.isVehicle()) other.push(dx, 0, dz);
        }
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0; }
    public double getGravity() { return isNoGravity() ? 0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0) setDeltaMovement(deltaMovement.add(0, -g, 0));
    }

    public void resetFallDistance() { this.fallDistance = 0; }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Empty here, so falling never builds fall distance or calls causeFallDamage on landing as the
     * game's does.
     */
    protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {
    }

    /**
     * Only the fall distance is reset; the game also stores the slow-down factor that drags the
     * entity through the block.
     */
    public void makeStuckInBlock(BlockState state, Vec3 factor) {
        resetFallDistance();
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- size

    public AABB getBoundingBox() { return bb; }
    public AABB getBoundingBoxForCulling() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.eyeHeight = dimensions.eyeHeight();
        setPos(x, y, z);
    }

    // ---- life

    public void tick() {
        baseTick();
    }

    /**
     * Unlike the game, fire here only counts down: it deals no burn damage, fire-immune entities
     * lose no extra ticks, and fluids, portals and freezing are not checked.
     */
    public void baseTick() {
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        this.yRotO = yRot;
        this.xRotO = xRot;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        tickCount++;
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        this.hurtMarked = true;
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * The game also keeps passengers, and vehicles carrying a single player, from being saved;
     * this stub skips those checks.
     */
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerableTo(DamageSource source) {
        // The game also lets a creative player's damage through invulnerability, makes fire-immune
        // entities immune to fire damage and some types immune to falls; none of that is checked
        // here.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isAttackable() { return true; }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isSpectator() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean canChangeDimensions(Level from, Level to) { return isAlive(); }
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    public boolean isInvisibleTo(Player player) { return isInvisible(); }
    /**
     * Always false here, while the game reads a synced invisibility flag; so isInvisibleTo gives
     * false too, without the game's spectator and team checks.
     */
    public boolean isInvisible() { return false; }
    public boolean isCurrentlyGlowing() { return glowingTag; }
    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * The game tests for the crouching pose; here holding shift counts as crouching whatever the
     * pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * No fluids or weather are checked here, so these four always give false.
     */
    public boolean isInWater() { return false; }
    public boolean isInWaterOrRain() { return false; }
    public boolean isInWaterOrBubble() { return false; }
    public boolean isInWaterRainOrBubble() { return false; }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return null;
    }

    public void sendSystemMessage(Component message) {
    }

    // Blocks are not traced here: the look ray always misses at its full length.
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- fire and frost

    public void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { this.remainingFireTicks = 0; }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen > 0 && ticksFrozen >= getTicksRequiredToFreeze(); }
    public boolean canFreeze() { return true; }

    // ---- tags, names, data

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Nullable
    public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    /**
     * Plays nothing here, unlike the game, which sends the sound unless the entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}
    protected void playStepSound(BlockPos pos, BlockState state) {}

    // ---- passengers

    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable
    public Entity getVehicle() { return vehicle; }
    @Nullable
    public LivingEntity getControllingPassenger() { return null; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this, Entity::setPos);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity v = vehicle;
            vehicle = null;
            v.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 at = getPassengerRidingPosition(passenger);
        move.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(x, y + getBbHeight(), z);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, bb.maxY, z);
    }

    public void onPassengerTurned(Entity passenger) {
    }

    // ---- drops

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // Unlike the game, this gives the item no default pickup delay and does not return null on
        // the client side.
        if (stack.isEmpty() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        if (this instanceof LivingEntity living && living.captureDrops != null) {
            living.captureDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    // ---- saving

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game saves Pos, Motion and Rotation as number lists, Tags as a string list and the
        // custom name as JSON text, so tags written here do not match its format.
        tag.put("Pos", triple(x, y, z));
        tag.put("Motion", triple(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        CompoundTag rotation = new CompoundTag();
        rotation.putFloat("Yaw", yRot);
        rotation.putFloat("Pitch", xRot);
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            CompoundTag tagSet = new CompoundTag();
            for (String t : tags) tagSet.putBoolean(t, true);
            tag.put("Tags", tagSet);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    private static CompoundTag triple(double a, double b, double c) {
        CompoundTag t = new CompoundTag();
        t.putDouble("X", a);
        t.putDouble("Y", b);
        t.putDouble("Z", c);
        return t;
    }

    /**
     * The game rejects non-finite positions and rotations on load and reads the custom name back
     * from JSON; this stub takes the values as they are and keeps the name as plain text.
     */
    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) {
            CompoundTag pos = tag.getCompound("Pos");
            setPos(pos.getDouble("X"), pos.getDouble("Y"), pos.getDouble("Z"));
            this.xo = this.xOld = x;
            this.yo = this.yOld = y;
            this.zo = this.zOld = z;
        }
        if (tag.contains("Motion")) {
            CompoundTag m = tag.getCompound("Motion");
            setDeltaMovement(m.getDouble("X"), m.getDouble("Y"), m.getDouble("Z"));
        }
        if (tag.contains("Rotation")) {
            CompoundTag r = tag.getCompound("Rotation");
            setYRot(r.getFloat("Yaw"));
            setXRot(r.getFloat("Pitch"));
            this.yRotO = yRot;
            this.xRotO = xRot;
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) this.uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName")) this.customName = Component.literal(tag.getString("CustomName"));
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.noGravity = tag.getBoolean("NoGravity");
        this.glowingTag = tag.getBoolean("Glowing");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        tags.clear();
        if (tag.contains("Tags")) tags.addAll(tag.getCompound("Tags").getAllKeys());
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /**
     * Only the two reasons that destroy without saving exist here; the game also has reasons for
     * chunk unloading and dimension change.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED;

        public boolean shouldDestroy() { return true; }
        public boolean shouldSave() { return false; }
    }
}
