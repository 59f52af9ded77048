/*
 * Fires a server-side shadow beam from an item use. The use handler checks the level requirement
 * and only then calls the wave and starts the cooldown. The wave first damages every enemy in the
 * lane; only those the damage call reports as hit are knocked back, weakened and marked with
 * particles. After that it draws the beam and its particle trail and plays the sounds.
 */
package com.zalvoro.combat;

import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Dark Wave: a shadow beam along the look line. Every enemy in the lane takes
 * negative-element damage (base plus half the wielder's attack damage), is knocked back
 * and weakened, and the lane is filled with void and star particles.
 */
public final class DarkWave {
    private DarkWave() {
    }

    public static final float BASE_DAMAGE = 24f;
    /**
     * Beam reach in blocks, used both for the look end point and for the enemy search.
     */
    public static final double RANGE = 40;
    /**
     * Lane width handed to the enemy line search.
     */
    public static final double WIDTH = 2.5;
    public static final int COOLDOWN = 160;          // 8 seconds

    /**
     * Colour is given as RGB fractions, followed by the particle scale.
     */
    private static final DustParticleOptions VOID =
            new DustParticleOptions(
                    new Vector3f(0.25f, 0.05f, 0.45f), 1.8f);
    private static final DustParticleOptions STAR =
            new DustParticleOptions(
                    new Vector3f(0.5f, 0.7f, 1f), 0.9f);

    /** Use handler: fires the wave and puts the item on cooldown. */
    public static InteractionResultHolder<ItemStack> release(
            ServerPlayer player, ItemStack stack) {
        // refuse if the player doesn't meet the item's level requirement
        if (!ItemLevels.meetsRequirement(player, stack)) {
            // The required level shown in the message comes from the weapon's definition, so the
            // stack's item must be an RpgWeaponItem.
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        wave(player);
        // The cooldown is set only after a successful release; a refused use starts no cooldown.
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
        return InteractionResultHolder.consume(stack);
    }

    public static void wave(LivingEntity player) {
        // On the client this does nothing, so any effect comes from the server call.
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // The beam starts 0.3 blocks below eye height.
        Vec3 start = player.getEyePosition().add(0, -0.3, 0);
        Vec3 end = SpellHelper.lookEnd(player, RANGE);
        Vec3 dir = end.subtract(start).normalize();
        // Example: with an attack damage of 10, each target takes 24 + 10 × 0.5 = 29.
        float wall = BASE_DAMAGE + (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.5f;
        for (LivingEntity e : SpellHelper.enemiesInLine(
                player, RANGE, WIDTH)) {
            // A target the elemental hit does not land on gets no knockback, weakness or
            // particles.
            if (!ElementalDamage.deal(player, e, wall, Element.NEGATIVE)) continue;
            // The direction is negated because knockback pushes opposite to the vector it is
            // given, so targets move along the beam, away from the caster.
            e.knockback(1.2, -dir.x, -dir.z);
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), player);
            level.sendParticles(VOID, e.getX(), e.getY(0.5), e.getZ(), 16, 0.4, 0.6, 0.4, 0.05);
        }
        // the beam plus void dust along the lane, with periodic sonic booms and stars
        SpellFx.beam(level, start, end,
                Spell.School.SHADOW, 1.4f, 14);
        double length = start.distanceTo(end);
        // Points fall every 1.5 blocks. Because d is a multiple of 1.5, d / 1.5 is the step index
        // k. For a 40-block lane, k runs from 1 to 26: booms appear at k = 4, 8, …, 24 (six of
        // them) and stars at k = 3, 6, …, 24 (eight).
        for (double d = 1.5; d < length; d += 1.5) {
            Vec3 p = start.add(dir.scale(d));
            level.sendParticles(VOID, p.x, p.y, p.z, 3, 0.6, 0.6, 0.6, 0.01);
            if ((int) (d / 1.5) % 4 == 0) {
                level.sendParticles(ParticleTypes.SONIC_BOOM,
                        p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
            if ((int) (d / 1.5) % 3 == 0) {
                level.sendParticles(STAR, p.x, p.y, p.z, 2, 0.8, 0.8, 0.8, 0);
            }
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.8f, 0.6f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, 0.9f, 0.5f);
        player.swing(InteractionHand.MAIN_HAND, true);
    }

}
