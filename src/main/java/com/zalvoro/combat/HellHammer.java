/*
 * Fire slam for a player weapon, with no daily limit. burst checks the item level requirement,
 * runs blast, then puts the item on a 400-tick cooldown. blast takes enemies in a 4.5-block sphere
 * and deals fire damage. Enemies that survive are set alight unless fire-immune, and are knocked
 * away from the wielder. Fire rings, lava, explosion particles and sounds follow. blast accepts
 * any living entity and does nothing off the server.
 */
package com.zalvoro.combat;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Fire slam: unlimited uses but a long cooldown. Blasts flame around the wielder
 * (fire damage + ignite + knockback on every enemy in range).
 */
public final class HellHammer {

    public static final float BURST_DAMAGE = 10.0F;
    public static final double BURST_RADIUS = 4.5;

    /** 20-second cooldown. */
    public static final int COOLDOWN = 400;

    private HellHammer() {}

    /** Execute the slam: flaming blast around the wielder, then a 20s cooldown. */
    public static InteractionResultHolder<ItemStack> burst(ServerPlayer player, ItemStack stack) {
        // A failed level check returns before the blast, so no cooldown is applied.
        if (!ItemLevels.meetsRequirement(player, stack)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        blast(player);
        // 400 ticks at 20 ticks per second is the 20-second cooldown.
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
        return InteractionResultHolder.consume(stack);
    }

    /** The flaming slam — fire damage + ignition per enemy, plus knockback. */
    public static void blast(LivingEntity user) {
        if (!(user.level() instanceof ServerLevel level)) return;
        // The cube from the inflated box is trimmed to a 4.5-block sphere, and AllyUtil picks the
        // enemies.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                user.getBoundingBox().inflate(BURST_RADIUS), e -> e != user && e.isAlive()
                        && e.distanceToSqr(user) <= BURST_RADIUS * BURST_RADIUS
                        && AllyUtil.isAreaEnemy(user, e))) {
            // Ignition and knockback follow only a landed hit on a target that survived it.
            if (ElementalDamage.deal(user, e, BURST_DAMAGE, Element.FIRE) && e.isAlive()) {
                // Fire-immune targets are still knocked back but are not set alight.
                if (ElementalDamage.affinity(e, Element.FIRE) != ElementalDamage.Affinity.IMMUNE) {
                    e.igniteForSeconds(5);
                }
                // This is the horizontal unit vector from wielder to target. A target directly
                // above or below yields a zero vector and gets no sideways push.
                Vec3 push = e.position().subtract(user.position()).multiply(1, 0, 1).normalize();
                // Passing the negated direction makes vanilla knockback push the target away from
                // the wielder, with strength 0.9.
                e.knockback(0.9, -push.x, -push.z);
            }
        }
        // Flaming VFX: expanding fire rings + an eruption at the slam point.
        for (int ring = 1; ring <= (int) BURST_RADIUS; ring++) {
            // (int) 4.5 gives four rings with 16, 22, 28 and 34 flame points.
            int n = 10 + ring * 6;
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                level.sendParticles(ParticleTypes.FLAME, user.getX() + Math.cos(a) * ring, user.getY() + 0.2,
                        user.getZ() + Math.sin(a) * ring, 1, 0, 0.1, 0, 0.03);
            }
        }
        level.sendParticles(ParticleTypes.LAVA, user.getX(), user.getY() + 0.5, user.getZ(),
                25, 1.5, 0.3, 1.5, 0.1);
        level.sendParticles(ParticleTypes.EXPLOSION, user.getX(), user.getY() + 0.5, user.getZ(), 3, 1.0, 0.2, 1.0, 0.0);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2F, 0.7F);
        // The main-hand swing plays so the slam reads as a hammer strike.
        user.swing(InteractionHand.MAIN_HAND, true);
    }
}
