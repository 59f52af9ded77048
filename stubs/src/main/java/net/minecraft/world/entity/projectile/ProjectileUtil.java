// Stand-in for Minecraft's ProjectileUtil (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Entity hits are found by tracing the segment through the entities' boxes; blocks are not traced (no collision
// shapes here), so a miss is the segment's end.
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 from = projectile.position();
        Vec3 to = from.add(motion);
        AABB area = projectile.getBoundingBox().expandTowards(motion).inflate(1.0);
        EntityHitResult hit = getEntityHitResult(projectile.level(), projectile, from, to, area, filter);
        if (hit != null) return hit;
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, area, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(projectile, area, filter)) {
            Optional<Vec3> clip = e.getBoundingBox().inflate(margin).clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    found = e;
                    at = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter,
                                                     double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = e.getBoundingBox().inflate(0.0);
            Optional<Vec3> clip = box.clip(from, to);
            if (box.contains(from)) {
                if (best >= 0.0) {
                    found = e;
                    at = clip.orElse(from);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best || best == 0.0 && found == null) {
                    best = d;
                    found = e;
                    at = clip.get();
                }
            }
        }
        return found == null ? null : new EntityHitResult(found, at);
    }

    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrow, float power, @Nullable ItemStack weapon) {
        // Always a plain Arrow, whatever the arrow stack is, while the game asks the arrow item to
        // create the projectile, so tipped or spectral arrows keep their kind.
        Arrow a = new Arrow(shooter.level(), shooter, arrow, weapon);
        a.setBaseDamage(a.getBaseDamage() + power * 2.0);
        return a;
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity shooter, Predicate<Item> isWeapon) {
        return isWeapon.test(shooter.getMainHandItem().getItem()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
