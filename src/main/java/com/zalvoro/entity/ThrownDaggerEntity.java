package com.zalvoro.entity;

import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown dagger: the player's own dagger, spinning through the air. It hits for the weapon's
 * damage and hit effects, sticks where it lands, and can be picked back up.
 */
public class ThrownDaggerEntity extends AbstractArrow {

    /** Throw speed, in blocks per tick. */
    public static final float SPEED = 2.0F;
    /** Ticks before the same hand may throw again. */
    public static final int COOLDOWN = 10;

    /** The dagger shown in flight — synced so every client draws the right item. */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ThrownDaggerEntity.class, EntityDataSerializers.ITEM_STACK);
    /** Whether it is stuck in a block — synced so the spin stops for everyone. */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.defineId(ThrownDaggerEntity.class, EntityDataSerializers.BOOLEAN);

    /** Once it has hurt something it drops and hurts nothing more. */
    private boolean dealtDamage;

    public ThrownDaggerEntity(EntityType<? extends ThrownDaggerEntity> type, Level level) {
        super(type, level);
    }

    private ThrownDaggerEntity(Level level, LivingEntity owner, ItemStack dagger) {
        // The dagger becomes the pickup item, with no firing weapon. A copy is shown, so later
        // changes to the caller's stack do not alter it.
        super(ModEntities.THROWN_DAGGER.get(), owner, level, dagger, null);
        this.entityData.set(DATA_ITEM, dagger.copy());
    }

    /** Throws one dagger of the stack from the player's eyes along the look. Server side. */
    public static InteractionResultHolder<ItemStack> throwFrom(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        ServerLevel level = player.serverLevel();
        // Only one dagger is taken. It keeps the stack's data and is split off before the stack
        // shrinks below.
        ItemStack dagger = stack.copyWithCount(1);
        ThrownDaggerEntity d = new ThrownDaggerEntity(level, player, dagger);
        Vec3 look = player.getLookAngle();
        // Inaccuracy 1.0 adds a slight random spread to the look direction.
        d.shoot(look.x, look.y, look.z, SPEED, 1.0F);
        // Only RpgWeaponItem sets the damage; any other item keeps the arrow default.
        if (stack.getItem() instanceof RpgWeaponItem w) d.setBaseDamage(w.getDef().damage);
        if (player.getAbilities().instabuild) {
            // In creative the stack stays and the thrown copy can't be picked up.
            d.pickup = Pickup.CREATIVE_ONLY;
        } else {
            stack.shrink(1);
        }
        level.addFreshEntity(d);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.8F, 1.4F);
        // 10 ticks is half a second at 20 ticks per second.
        player.getCooldowns().addCooldown(dagger.getItem(), COOLDOWN);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // An empty item makes shownItem fall back to the default dagger.
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_STUCK, false);
    }

    /** Whether it is stuck in a block (it stops spinning then). */
    public boolean stuck() {
        return this.entityData.get(DATA_STUCK);
    }

    /** The dagger to draw. */
    public ItemStack shownItem() {
        ItemStack s = this.entityData.get(DATA_ITEM);
        // Empty happens for a dagger built through the registry constructor, for example from a
        // save without the tag.
        return s.isEmpty() ? new ItemStack(ModItems.IJANIYA_DAGGER.get()) : s;
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.IJANIYA_DAGGER.get());
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // After the first hit it passes through entities instead of hitting again.
        return !this.dealtDamage && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        float damage = (float) getBaseDamage();
        // With no owner, the dagger itself is named as the cause.
        DamageSource source = damageSources().thrown(this, owner == null ? this : owner);
        // Set before hurt, so even a hit that deals no damage uses up the dagger.
        this.dealtDamage = true;
        // Effects apply only if hurt succeeded, the target is living and the shown item is an
        // RpgWeaponItem. The effects are credited to a living owner.
        if (target.hurt(source, damage) && target instanceof LivingEntity living
                && shownItem().getItem() instanceof RpgWeaponItem w) {
            // The weapon's own hit effects ride on the throw (the Ijaniya dagger bleeds).
            for (WeaponDef.HitEffect hit : w.getDef().hitEffects()) {
                living.addEffect(new MobEffectInstance(hit.effect().get(), hit.duration(), hit.amplifier()),
                        owner instanceof LivingEntity l ? l : null);
            }
        }
        // It glances off and drops, to be picked up where it falls.
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
        playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.8F, 1.4F);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // After the arrow's own block handling; from then on clients stop the spin.
        this.entityData.set(DATA_STUCK, true);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // shownItem is saved, so an empty item is written as the default dagger.
        tag.put("Dagger", shownItem().saveOptional(registryAccess()));
        tag.putBoolean("DealtDamage", this.dealtDamage);
        tag.putBoolean("Stuck", stuck());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as an empty compound, which parses to an empty stack and then falls
        // back to the default.
        this.entityData.set(DATA_ITEM, ItemStack.parseOptional(registryAccess(), tag.getCompound("Dagger")));
        this.dealtDamage = tag.getBoolean("DealtDamage");
        this.entityData.set(DATA_STUCK, tag.getBoolean("Stuck"));
    }
}
