// Stand-in for Minecraft's ProjectileWeaponItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.getItem() instanceof ArrowItem;

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean isCrit) {
        // This stub always builds a plain Arrow. Minecraft asks the ammo's ArrowItem to make the
        // arrow, so spectral arrow ammo gives a spectral arrow there.
        Arrow arrow = new Arrow(level, shooter, ammo.copyWithCount(1), weapon);
        if (isCrit) arrow.setCritArrow(true);
        return arrow;
    }

    // Shoots along the shooter's look, turned by angle degrees.
    static void aim(LivingEntity shooter, Projectile projectile, float angle, float velocity, float inaccuracy) {
        double yaw = Math.toRadians(shooter.getYRot() + angle);
        double pitch = Math.toRadians(shooter.getXRot());
        projectile.shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch), velocity, inaccuracy);
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                            float inaccuracy, float angle, LivingEntity target);
}
