package com.zalvoro.entity;

import com.zalvoro.furniture.MirrorViewing;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The idle body left behind for a player viewing through a mirror. No AI;
 * copies the owner's name, equipment and rotation. Damage it takes is
 * forwarded to the owner while they are viewing, and it discards itself once
 * the owner is gone or no longer viewing. Never saved.
 */
public class MirrorBodyEntity extends Mob {

    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(MirrorBodyEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public MirrorBodyEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        setNoAi(true);
        // Persistence stops natural despawn. Removal is left entirely to the owner checks in
        // tick() and hurt().
        setPersistenceRequired();
        // Never drops the copied equipment.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 0.0f);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
    }

    @Override
    protected void registerGoals() {
        // Idle: never targets anything, never wanders.
    }

    public void setOwner(ServerPlayer player) {
        entityData.set(OWNER, Optional.of(player.getUUID()));
        setCustomName(player.getName());
        setCustomNameVisible(true);
        // Equipment snapshot so the body looks like its owner.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Copies are used so the body's items are separate from the player's stacks. Drop
            // chances are zero and dropEquipment is empty, so they never turn into real items.
            setItemSlot(slot, player.getItemBySlot(slot).copy());
        }
        setYRot(player.getYRot());
        this.yBodyRot = player.getYRot();
        this.yHeadRot = player.getYRot();
        setXRot(player.getXRot());
    }

    public Optional<UUID> owner() {
        return entityData.get(OWNER);
    }

    private ServerPlayer ownerPlayer() {
        // On the client there is no server, and without an owner there's nothing to look up, so
        // both cases return null.
        if (level().getServer() == null || owner().isEmpty()) return null;
        return level().getServer().getPlayerList().getPlayer(owner().get());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) return false;
        if (isInvulnerableTo(source)) return false;
        ServerPlayer viewer = ownerPlayer();
        // Any hit while the owner is offline or not viewing removes the body instead of damaging
        // it.
        if (viewer == null || !MirrorViewing.viewing(viewer)) {
            discard(); // owner gone or no longer viewing: dissolve
            return false;
        }
        // Hurt sound as feedback, then the damage goes to the viewing player.
        level().playSound(null, blockPosition(), SoundEvents.PLAYER_HURT,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        // The body's own health is never reduced here. Returning true reports the hit as landed.
        MirrorViewing.bodyHurt(viewer, source, amount);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // The owner is checked only once every 20 ticks, so a body can outlive its viewing session
        // by up to about a second.
        if (level().isClientSide || tickCount % 20 != 0) return;
        ServerPlayer viewer = ownerPlayer();
        if (viewer == null || !MirrorViewing.viewing(viewer)) discard();
    }

    @Override
    public boolean shouldBeSaved() {
        return false; // ephemeral body
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // removed by tick() instead
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // A mirror body has no business being shoved around.
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void dropEquipment() {
        // The equipment is a copy: nothing to drop.
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }
}
