// Stand-in for Minecraft's AbstractArrow (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem,
                            @Nullable ItemStack firedFromWeapon) {
        // pickupItem is ignored here, whereas the game keeps a copy as the stack a player gets
        // back on pickup.
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        this.pickup = Pickup.ALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract ItemStack getDefaultPickupItem();

    public double getBaseDamage() { return baseDamage; }
    public void setBaseDamage(double damage) { this.baseDamage = damage; }
    public void setCritArrow(boolean crit) { this.critArrow = crit; }

    @Nullable
    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        fly();
        // Removed 1200 ticks after spawning whether or not it landed, while the game counts those
        // ticks only while the arrow lies in the ground.
        if (!isRemoved() && tickCount > 1200) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        float speed = (float) getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        if (critArrow) damage += random.nextInt(damage / 2 + 2);
        var owner = getOwner();
        var source = damageSources().source(net.minecraft.world.damagesource.DamageTypes.ARROW, this, owner == null ? this : owner);
        if (result.getEntity().hurt(source, damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
