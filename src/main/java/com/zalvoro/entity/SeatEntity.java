package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.DismountHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible rideable seat for furniture. It is discarded once it has no rider
 * or the furniture block is gone, keeps the rider's yaw within 105° of the
 * seat's facing, and dismounts the rider at a safe spot beside the furniture.
 */
public class SeatEntity extends Entity {
    /** How far the seat sits below the furniture's seat height, in blocks. */
    private static final double SIT_DROP = 0.6;

    /** Absolute base block of the furniture this seat belongs to. */
    private BlockPos furniturePos = BlockPos.ZERO;

    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
        // No collision, so the seat can sit inside the furniture block.
        this.noPhysics = true;
    }

    /**
     * Sit {@code player} on the furniture whose base block is {@code pos}.
     * Returns false if someone already sits there, otherwise whether riding
     * started; any unoccupied old seat bound to this furniture is discarded.
     */
    public static boolean sit(ServerLevel level, BlockPos pos, Player player,
                              double seatHeight, double seatOffset, Direction facing) {
        for (SeatEntity s : level.getEntitiesOfClass(SeatEntity.class,
                new AABB(pos).inflate(1.0, 1.0, 1.0))) {
            // Seats of neighbouring furniture within the search box are left alone.
            if (!s.furniturePos.equals(pos)) {
                continue;
            }
            if (s.isVehicle()) {
                return false; // somebody is already sitting here
            }
            s.discard(); // stale seat
        }
        SeatEntity seat = new SeatEntity(ModEntities.SEAT.get(), level);
        seat.furniturePos = pos.immutable();
        // seat height and offset are in 1/16 block, offset along the facing
        seat.setPos(pos.getX() + 0.5 + facing.getStepX() * seatOffset / 16.0,
                pos.getY() + seatHeight / 16.0 - SIT_DROP,
                pos.getZ() + 0.5 + facing.getStepZ() * seatOffset / 16.0);
        seat.setYRot(facing.toYRot());
        level.addFreshEntity(seat);
        // force the mount
        return player.startRiding(seat, true);
    }

    // ---- lifecycle ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // A seat spawned without a rider is discarded on its first server tick.
        if (!isVehicle() || level().getBlockState(furniturePos).isAir()) {
            discard();
        }
    }

    // ---- positioning ----

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction move) {
        move.accept(passenger, getX(), getY(), getZ());
        clampRotation(passenger);
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    /** Turns the rider's body to the seat and clamps their yaw to ±105° of it. */
    private void clampRotation(Entity passenger) {
        passenger.setYBodyRot(getYRot());
        // Wrapping first keeps the difference in -180..180, so the clamp doesn't jump across the
        // 360° seam.
        float f = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float clamped = Mth.clamp(f, -105.0F, 105.0F);
        // The previous yaw is shifted by the same amount, so rendering doesn't interpolate across
        // the correction.
        passenger.yRotO += clamped - f;
        passenger.setYRot(passenger.getYRot() + clamped - f);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        Direction facing = Direction.fromYRot(getYRot());
        // Tries front, right, left, then behind; if none is safe, falls back to the top of the
        // furniture block.
        for (Direction d : new Direction[]{facing, facing.getClockWise(),
                facing.getCounterClockWise(), facing.getOpposite()}) {
            Vec3 v = DismountHelper.findSafeDismountLocation(
                    passenger.getType(), level(), furniturePos.relative(d), true);
            if (v != null) {
                return v;
            }
        }
        return new Vec3(getX(), furniturePos.getY() + 1.0, getZ());
    }

    // ---- riders ----

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- misc ----

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
