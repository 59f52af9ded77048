/*
 * Handles use of the void weapon. Sneaking swaps it to its other form, and a plain use fires an
 * area blast. `release` is the entry point. On sneak it returns the stack built by `transform`
 * without checking the level requirement; otherwise it checks the level, runs `blast` and puts the
 * item on a one-minute cooldown. `transform` builds a fresh stack of the target item and puts that
 * item on a short cooldown. `blast` runs only on a server level: it damages and pushes each enemy
 * in range, then draws rings and plays sounds around the user.
 */
package com.zalvoro.combat;

import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.EffectScaling;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Void annihilation: a wide blast around the user, and the swap between the weapon's two forms.
 */
public final class VoidAnnihilation {
    private VoidAnnihilation() {}

    /** Base damage before the attack-damage bonus. */
    public static final float BASE_DAMAGE = 40.0F;
    /** Blast radius. */
    public static final double RADIUS = 14.0D;
    /** One minute. */
    public static final int COOLDOWN = 20 * 60;
    /** Cooldown put on the new form after switching. */
    public static final int TRANSFORM_COOLDOWN = 20;

    /**
     * Dark dust used for the puff on each enemy, the puff on transform and all inner rings; RIM is
     * lighter and marks only the outermost ring.
     */
    private static final DustParticleOptions VOID =
            new DustParticleOptions(new Vector3f(0.08F, 0.0F, 0.12F), 2.4F);
    private static final DustParticleOptions RIM =
            new DustParticleOptions(new Vector3f(0.45F, 0.15F, 0.7F), 1.6F);

    /** Sneak-use switches form; otherwise fires the blast and puts the item on cooldown. */
    public static InteractionResultHolder<ItemStack> release(ServerPlayer player, ItemStack stack) {
        if (player.isShiftKeyDown()) {
            // The returned stack replaces the held one through the result holder; the target form
            // here is always GINNUNGAGAP.
            return InteractionResultHolder.sidedSuccess(
                    transform(player, stack, ModItems.GINNUNGAGAP.get()), false);
        }
        if (!ItemLevels.meetsRequirement(player, stack)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        blast(player);
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Builds the other form as a new stack, carrying over a custom name, and puts it on a short
     * cooldown.
     */
    public static ItemStack transform(Player player, ItemStack stack, Item into) {
        // Only the custom name is copied, and every other component of the old stack is left
        // behind.
        ItemStack other = new ItemStack(into);
        if (stack.has(DataComponents.CUSTOM_NAME))
            other.set(DataComponents.CUSTOM_NAME, stack.get(DataComponents.CUSTOM_NAME));
        // The cooldown goes on the new item, not the one being replaced, so the new form cannot be
        // used again for 20 ticks.
        player.getCooldowns().addCooldown(into, TRANSFORM_COOLDOWN);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.9f, 0.5f);
        if (player.level() instanceof ServerLevel level)
            level.sendParticles(VOID, player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.4, 0.6, 0.4, 0.02);
        // The message depends on the target item: the relic message when turning into GINNUNGAGAP,
        // otherwise the axe message.
        player.displayClientMessage(Component.translatable(
                into == ModItems.GINNUNGAGAP.get()
                        ? "message.zalvoro.ginnungagap.relic"
                        : "message.zalvoro.ginnungagap.axe")
                .withStyle(ChatFormatting.DARK_PURPLE), true);
        return other;
    }

    /** Damages, knocks back, withers and slows every enemy in the radius around the user. */
    public static void blast(LivingEntity user) {
        // On the client this does nothing, so no damage or visuals are produced there.
        if (!(user.level() instanceof ServerLevel level)) return;
        // An attack damage of 10 gives 40 + 8 = 48 damage to each enemy.
        float damage = BASE_DAMAGE + (float) user.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8F;
        Vec3 c = user.position();
        for (LivingEntity e : SpellHelper.enemiesAround(user, c, RADIUS)) {
            SpellHelper.magicDamage(user, null, e, damage, false);
            // Knockback away from the centre, weaker toward the rim.
            Vec3 away = e.position().subtract(c);
            Vec3 dir = new Vec3(away.x, 0, away.z);
            // An enemy standing within 0.01 blocks horizontally of the centre is pushed along +x,
            // because a zero vector has no direction to normalize.
            dir = dir.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : dir.normalize();
            // The distance includes height. At 0 blocks the push is 2.8, at 7 blocks it is 1.7,
            // and at 14 or more it never drops below 0.6.
            double push = 2.2 * (1.0 - Math.min(1.0, away.length() / RADIUS)) + 0.6;
            e.push(dir.x * push, 0.6, dir.z * push);
            e.hurtMarked = true; // sync the velocity to players
            // Wither scaled by the held item's level.
            EffectScaling.withLevel(
                    EffectScaling.itemLevel(user.getMainHandItem(), user),
                    () -> e.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1), user));
            // Slowness is added outside the `withLevel` wrapper, unlike the wither, so it is
            // always 100 ticks at amplifier 1.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), user);
            level.sendParticles(VOID, e.getX(), e.getY(0.5), e.getZ(), 12, 0.4, 0.6, 0.4, 0.03);
        }
        // Rings of particles out to the blast radius.
        for (int ring = 1; ring <= 7; ring++) {
            // Radii are 2, 4, ..., 14 and point counts are 26 to 86, which gives 392 dust
            // particles in total.
            double r = RADIUS * ring / 7.0;
            int points = 16 + ring * 10;
            for (int i = 0; i < points; i++) {
                double a = i * Math.PI * 2.0 / points;
                double x = c.x + Math.cos(a) * r;
                double z = c.z + Math.sin(a) * r;
                level.sendParticles(ring == 7 ? RIM : VOID, x, c.y + 0.4, z, 1, 0.1, 0.25, 0.1, 0.0);
                // Sonic booms appear only on rings 3 and 6, at every sixth point: 8 on ring 3 (46
                // points) and 13 on ring 6 (76 points).
                if (ring % 3 == 0 && i % 6 == 0)
                    level.sendParticles(ParticleTypes.SONIC_BOOM, x, c.y + 1.0, z, 1, 0, 0, 0, 0);
            }
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 1.0, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y + 1.0, c.z, 120, 2.5, 1.0, 2.5, 0.3);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0f, 0.5f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.4f, 0.4f);
        user.swing(InteractionHand.MAIN_HAND, true);
    }
}
