package com.zalvoro.magic;

import com.zalvoro.entity.MagicCircleEntity;
import com.zalvoro.entity.SpellBeamEntity;
import com.zalvoro.network.payload.CastAnimPayload;
import com.zalvoro.registry.ModParticles;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * How a spell presents itself: which body-pose it calls for, the magic circle
 * under the feet, the beam it projects, and the particle that rides it — shared
 * across spells so a school reads consistently. Server-side; poses are sent to
 * tracking players and the caster.
 */
public final class SpellFx {

    private SpellFx() {}

    /** Cast-pose ids. */
    public static final int POSE_POINT   = 0; // point forward
    public static final int POSE_RAISE   = 1; // lift arms to the heavens
    public static final int POSE_CHANNEL = 2; // hold arms out, channeling

    /** Play a body pose for {@code caster} on all who can see them. Pure FX. */
    public static void castPose(LivingEntity caster, int pose, int durationTicks) {
        // Goes to everyone tracking the caster plus the caster, if it's a player, so they see
        // their own pose.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster,
                new CastAnimPayload(caster.getId(), pose, durationTicks));
    }

    /** The pose a school calls for — divine rises to heaven, death and swamp
     *  channel, everything else points at the work. */
    public static int poseFor(Spell.School school) {
        // Any school not listed, MARTIAL included, points forward.
        return switch (school) {
            case DIVINE -> POSE_RAISE;
            case DEATH, SWAMP -> POSE_CHANNEL;
            default -> POSE_POINT;
        };
    }

    /** Raise a magic circle under a caster/target. {@code radius} in blocks. */
    public static void circle(ServerLevel level, Vec3 pos, Spell.School school,
                              float radius, int lifetimeTicks) {
        MagicCircleEntity.spawn(level, pos, school, radius, lifetimeTicks);
    }

    /** Fire a long thin beam between two points. {@code width} in blocks. */
    public static void beam(ServerLevel level, Vec3 from, Vec3 to, Spell.School school,
                            float width, int lifetimeTicks) {
        SpellBeamEntity.spawn(level, from, to, school, width, lifetimeTicks);
    }

    /** A particle for a school's magic — sparks, wisps, bubbles, motes. */
    public static SimpleParticleType particle(Spell.School school) {
        // The switch has no default; adding a school to Spell.School without a case here makes
        // this stop compiling instead of falling back.
        return switch (school) {
            case DIVINE -> ModParticles.HOLY_SPARK.get();
            case DEATH -> ModParticles.NECROTIC_WISP.get();
            case SWAMP -> ModParticles.SWAMP_BUBBLE.get();
            case ARCANE -> ModParticles.ARCANE_SPARK.get();
            case SHADOW -> ModParticles.SHADOW_MOTE.get();
            case MARTIAL -> ModParticles.EMBER.get();
        };
    }

    /**
     * The full treatment for a landed cast — body pose, a ground circle and runes
     * for proper magic, plus rising school particles (Martial skills get only
     * the particles).
     * Called from {@link SpellCaster} on every successful cast.
     */
    public static void onCast(LivingEntity caster, Spell spell) {
        // Does nothing on the client side.
        if (!(caster.level() instanceof ServerLevel level)) return;
        if (spell.school() != Spell.School.MARTIAL) {
            // Pose length grows with tier: a tier 5 spell holds for 17 ticks.
            castPose(caster, poseFor(spell.school()), 12 + spell.tier());
            // Ground circle tinted with the spell's colour, growing with tier.
            MagicCircleEntity.spawn(level, caster.position(), spell.school(),
                    SpellColors.of(spell), 1.0F + spell.tier() * 0.12F,
                    16 + spell.tier() * 2);
            level.sendParticles(ModParticles.RUNE.get(), caster.getX(),
                    caster.getY() + 0.2, caster.getZ(), 4 + spell.tier(),
                    0.6, 0.1, 0.6, 0.02);
        }
        // This runs for every school; martial skills get only this. Tier 10 gives 26 particles.
        level.sendParticles(particle(spell.school()), caster.getX(),
                caster.getY() + 1.2, caster.getZ(), 6 + spell.tier() * 2,
                0.4, 0.5, 0.4, 0.04);
    }
}
