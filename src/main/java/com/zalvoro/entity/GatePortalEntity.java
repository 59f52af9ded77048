package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One side of a gate: a planar mouth that carries the caster and their allies between two places.
 * Always spawned as a {@linkplain #openPair pair}, each half knowing the other as its exit.
 */
public class GatePortalEntity extends Entity {

    public static final float WIDTH = 3f;
    public static final float HEIGHT = 4f;
    /** ~15 seconds. */
    public static final int LIFE = 300;
    /** Ramps the mouth open so it never pops into being. */
    public static final int OPEN_TICKS = 12;

    /** How long a traveller is held at the mouth after coming out, so a train doesn't walk itself
     *  straight back through the way it arrived. */
    private static final int TRAVEL_PAUSE = 40;
    private static final String TRAVEL_TAG = "zalvoro.gateTravel";

    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.defineId(GatePortalEntity.class, EntityDataSerializers.INT);

    @Nullable private UUID owner;
    /** The other end. Each side holds the other's id. */
    @Nullable private UUID twin;

    public GatePortalEntity(EntityType<? extends GatePortalEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;   // we do our own entity scan; the mouth itself is always walkable
    }

    /**
     * Opens a connected pair, one mouth at {@code from} and one at {@code to}, each facing its given
     * yaw. If either half cannot be created, neither is spawned.
     */
    public static void openPair(ServerLevel level, Player caster, Vec3 from, float fromYaw, Vec3 to, float toYaw) {
        // Both halves are created before either one is spawned, so a failed create leaves nothing
        // in the world.
        GatePortalEntity origin = ModEntities.GATE_PORTAL.get().create(level);
        GatePortalEntity destination = ModEntities.GATE_PORTAL.get().create(level);
        if (origin == null || destination == null) {
            return;              // nothing is left half-made
        }
        origin.setup(from, fromYaw, caster.getUUID());
        destination.setup(to, toYaw, caster.getUUID());
        // Ids are linked before either half is added, so neither half ever ticks without knowing
        // its twin.
        origin.twin = destination.getUUID();
        destination.twin = origin.getUUID();
        level.addFreshEntity(origin);
        level.addFreshEntity(destination);
    }

    private void setup(Vec3 pos, float yaw, UUID owner) {
        moveTo(pos.x, pos.y, pos.z, yaw, 0f);
        this.setYRot(yaw);
        this.owner = owner;
        // Life is kept in synced data so the client can read lifetime() to draw openness.
        this.entityData.set(DATA_LIFE, LIFE);
    }

    public int lifetime() {
        return entityData.get(DATA_LIFE);
    }

    /** Rises from 0 to 1 while it opens and falls back to 0 just before it closes. */
    public float openness(float partial) {
        float t = this.tickCount + partial;
        // Rises over the first OPEN_TICKS ticks and falls over the last OPEN_TICKS; with LIFE 300
        // and OPEN_TICKS 12 it is 0.5 at tick 6, 1 from tick 12 to 288, and 0.5 again at tick 294.
        return Mth.clamp(Math.min(t, lifetime() - t) / (float) OPEN_TICKS, 0f, 1f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIFE, LIFE);
    }

    /** The horizontal direction the gate faces, i.e. the normal of its mouth. */
    private Vec3 facing() {
        // Yaw 0 gives a facing of (0, 0, 1) and yaw 90 gives (-1, 0, 0), following the game's yaw
        // convention.
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (tickCount >= lifetime()) {
            discard();
            return;
        }

        if (tickCount == 1) {
            level.playSound(null, getX(), getY() + 1.5, getZ(), SoundEvents.PORTAL_TRIGGER,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        if (tickCount % 4 == 0) {
            Vec3 u = facing();
            Vec3 across = new Vec3(u.z, 0.0, -u.x);
            double spread = (random.nextDouble() - 0.5) * WIDTH;
            level.sendParticles(ParticleTypes.PORTAL,
                    getX() + across.x * spread,
                    getY() + random.nextDouble() * HEIGHT,
                    getZ() + across.z * spread,
                    3, 0.05, 0.1, 0.05, 0.4);
        }

        // Travel waits until the mouth is fully open, matching the tick where openness first
        // reaches 1.
        if (tickCount < OPEN_TICKS || twin == null) {
            return; // not yet drawn open, or no twin — nowhere to send anyone
        }
        // The twin is looked up by id each tick, so once the other end has closed or is not
        // loaded, this side carries nobody.
        Entity partner = level.getEntity(twin);
        if (!(partner instanceof GatePortalEntity exit)) {
            return;
        }

        Vec3 u = facing();
        Vec3 across = new Vec3(u.z, 0.0, -u.x);
        // The box reaches a full WIDTH out on every side so that it covers the mouth at any yaw;
        // the plane and rectangle tests below narrow it to the real opening.
        AABB window = new AABB(
                getX() - WIDTH, getY(), getZ() - WIDTH,
                getX() + WIDTH, getY() + HEIGHT, getZ() + WIDTH);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, window, LivingEntity::isAlive)) {
            Vec3 rel = e.position().subtract(position());
            // Must be near the plane of the mouth and inside its rectangle; otherwise it is just
            // standing next to the gate, not walking through it.
            if (Math.abs(rel.dot(u)) > 0.6) {
                continue;
            }
            if (Math.abs(rel.dot(across)) > WIDTH / 2.0) {
                continue;
            }
            // The travel tag holds the game time until which the entity is held back, so it stops
            // an arrival from stepping straight back through either gate; with no tag the read
            // gives 0 and passage is allowed.
            if (!mayPass(level, e) || level.getGameTime() < e.getPersistentData().getLong(TRAVEL_TAG)) {
                continue;
            }
            // The sideways offset is measured against this gate's across axis and reapplied to the
            // exit's, so someone entering 1 block left of centre comes out 1 block left of centre.
            exit.receive(e, rel.dot(across));
        }
    }

    /** Only the caster and the caster's allies may use the gate. */
    private boolean mayPass(ServerLevel level, LivingEntity e) {
        if (owner == null || e.isSpectator()) {
            return false;
        }
        if (e.getUUID().equals(owner)) {
            return true;
        }
        Player caster = level.getPlayerByUUID(owner);
        return caster != null && AllyUtil.isAlly(caster, e);
    }

    /** Sends a traveller out of this gate, keeping its sideways offset across the mouth. */
    private void receive(LivingEntity e, double acrossOffset) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 u = facing();
        Vec3 across = new Vec3(u.z, 0.0, -u.x);
        // Well clear of the plane of the mouth, so arriving doesn't read as re-crossing this gate.
        Vec3 spot = position().add(u.scale(1.5)).add(across.scale(acrossOffset));

        // A blocked exit lands the traveller on the mouth plane itself, where the return check
        // would catch it, so the longer hold of 120 ticks is what keeps it from bouncing straight
        // back.
        int pause = TRAVEL_PAUSE;
        if (!level.noCollision(e, e.getType().getDimensions().makeBoundingBox(spot))) {
            // The exit spot is blocked. Land on this gate's own position instead, and hold the
            // traveller longer before it may pass again.
            spot = position();
            pause = TRAVEL_PAUSE * 3;
        }

        float yaw = this.getYRot();
        // The hold is written before the teleport, so it is already in place on the first tick the
        // traveller is inside the exit window.
        e.getPersistentData().putLong(TRAVEL_TAG, level.getGameTime() + pause);
        if (e instanceof ServerPlayer sp) {
            // Players are moved through the server-player teleport so that their client receives
            // the new position and yaw.
            sp.teleportTo(level, spot.x, spot.y, spot.z, yaw, sp.getXRot());
        } else {
            e.teleportTo(spot.x, spot.y, spot.z);
        }
        e.setYRot(yaw);
        e.setYHeadRot(yaw);
        e.fallDistance = 0;   // do not turn a teleport into fall damage at the exit
        if (e instanceof Mob mob) {
            mob.getNavigation().stop();
        }

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spot.x, spot.y + 1.0, spot.z,
                30, 0.4, 0.8, 0.4, 0.2);
        level.playSound(null, spot.x, spot.y, spot.z, SoundEvents.PORTAL_TRAVEL,
                SoundSource.PLAYERS, 0.25F, 1.6F);
    }

    // ---- a gate is not something you punch, far less kill ----

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Gates are never written to disk; a reload drops every open gate instead of restoring
        // half of a pair.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
