// Stand-in for Minecraft's BowItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    // Draws an arrow from the player's ammo and shoots it with the power of the draw time.
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        boolean creative = player.getAbilities().instabuild;
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) {
            if (!creative) return;
            ammo = new ItemStack(Items.ARROW);
        }
        // Unlike Minecraft, firing here plays no sound, does not wear the bow and awards no use
        // stat. It also ignores Infinity, so only creative mode keeps the arrow.
        float power = getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (power < 0.1F) return;
        if (!level.isClientSide()) {
            Projectile projectile = createProjectile(level, player, stack, ammo, power == 1.0F);
            shootProjectile(player, projectile, 0, power * 3.0F, 1.0F, 0.0F, null);
            level.addFreshEntity(projectile);
        }
        if (!creative) ammo.shrink(1);
    }

    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
                                   float inaccuracy, float angle, LivingEntity target) {
        aim(shooter, projectile, angle, velocity, inaccuracy);
    }

    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.getAbilities().instabuild && player.getProjectile(stack).isEmpty()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }

    @Override
    public int getDefaultProjectileRange() { return 15; }
}
