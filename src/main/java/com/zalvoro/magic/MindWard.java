package com.zalvoro.magic;

import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.RpgEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * A warded mind: the Amulet of Warding, which already shields its wearer from poison, wither and
 * magic, also turns away mind control, subjugation and the racial charms.
 */
public final class MindWard {
    private MindWard() {}

    /** Whether this creature's mind is warded against control. */
    public static boolean isWarded(LivingEntity e) {
        // Only the Amulet of Warding grants the ward.
        return RpgEvents.hasCurio(e, ModItems.AMULET_OF_WARDING.get());
    }

    /** The ward turning an attempt away: a chime and a flash of sparks around the head. */
    public static void repel(LivingEntity e) {
        // With a null player, the sound goes to everyone nearby, the warded creature included.
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, e.getSoundSource(), 1.0f, 1.2f);
        // Particles are sent only from the server. On the client, just the sound call runs.
        if (e.level() instanceof ServerLevel sl) {
            // At 90% of the creature's height: 12 sparks within 0.3 blocks.
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, e.getX(), e.getY(0.9), e.getZ(),
                    12, 0.3, 0.3, 0.3, 0.1);
        }
    }
}
