package com.zalvoro.combat;

import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.CoreStatEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * The shared rules of dodging, for the arts, gear and bosses that grant a dodge of their own. The
 * core dodge stat is rolled in {@link CoreStatEvents}; what counts as physical is decided there.
 */
public final class Evasion {
    private Evasion() {}

    /** Whether a hit is physical (same rule as the core dodge and physical resistance). */
    public static boolean physical(DamageSource source) {
        // One rule shared with the core dodge and physical resistance, so they cannot disagree on
        // what is physical.
        return CoreStatEvents.physical(source);
    }

    /**
     * Whether this target can dodge this hit: a physical hit (projectiles included), and a body
     * able to move: not paralysed, asleep or frozen through.
     */
    public static boolean dodgeable(DamageSource source, LivingEntity target) {
        // Only physical hits qualify. Any one of the three states blocks the dodge.
        return physical(source)
                && !target.hasEffect(ModEffects.PARALYSIS) && !target.isSleeping() && !target.isFullyFrozen();
    }

    /** The feedback of a dodge: a whiff, a puff of cloud and, for a player, the action-bar line. */
    public static void fx(LivingEntity target) {
        // A null player sends the sound to everyone nearby, the dodger included. A pitch of 1.4
        // raises it.
        target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_NODAMAGE, target.getSoundSource(), 1.0f, 1.4f);
        // Particles are sent only from the server level, so a client-side call shows none.
        if (target.level() instanceof ServerLevel sl) {
            // Six clouds about 0.6 above the feet, spread 0.3 each way, drifting at 0.02.
            sl.sendParticles(ParticleTypes.CLOUD, target.getX(), target.getY() + 0.6,
                    target.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
        }
        if (target instanceof ServerPlayer sp) {
            // true puts the line on the action bar instead of in chat.
            sp.displayClientMessage(Component.translatable("message.zalvoro.dodged")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }
}
