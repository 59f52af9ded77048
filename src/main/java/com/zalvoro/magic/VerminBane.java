package com.zalvoro.magic;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Vermin Bane — a cone of mist reaching {@link #RANGE} blocks ahead,
 * {@link #HALF_ANGLE}° each side. Every insect enemy inside takes magic damage
 * scaled by the caster's level and spell power ({@link #INSECT_MULT} × against
 * mobs, {@link #PLAYER_MULT} × against players), and those hit are given
 * Weakness and Slowness.
 *
 * <p>{@link #isInsect} decides what counts: spiders, members of the
 * {@link #INSECTS} tag, and anything of the ELYTRIAN, VERMIAN, INSECTOID or
 * ARACHNOID {@link com.zalvoro.combat.CreatureRace}.
 * {@link #isCasting} is true while the spell is applying its damage.
 */
public final class VerminBane {

    private VerminBane() {}

    public static final String ID = "vermin_bane";
    /** Entity types that always count as insects. */
    public static final TagKey<EntityType<?>> INSECTS =
            TagKey.create(Registries.ENTITY_TYPE, ZalvoRo.id("insects"));

    public static final double RANGE = 10.0;
    public static final double HALF_ANGLE = 35.0;
    /** Damage multiplier against insect mobs. */
    public static final float INSECT_MULT = 3f;
    /** Damage multiplier against insect players. */
    public static final float PLAYER_MULT = 2f;
    public static final int COOLDOWN = 200;

    private static final DustParticleOptions MIST =
            new DustParticleOptions(new Vector3f(0.72f, 0.82f, 0.25f), 1.4f);

    /** Set while this spell's own damage is being applied. */
    private static boolean casting;
    public static boolean isCasting() { return casting; }

    /** Whether {@code e} counts as an insect for this spell. */
    public static boolean isInsect(LivingEntity e) {
        // The tag and spider test run before the race lookup, so tagged types count whatever race
        // they report.
        if (e.getType().is(INSECTS) || e instanceof Spider) return true;
        var r = CreatureRace.of(e);
        return r == Race.ELYTRIAN || r == Race.VERMIAN
                || r == Race.INSECTOID || r == Race.ARACHNOID;
    }

    /** Releases the mist ahead. Always returns true. */
    public static boolean cast(ServerPlayer p, float power) {
        var level = p.serverLevel();
        int lvl = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        // Base damage grows by 0.4 per level before power applies. For example, level 50 at power
        // 1.0 gives 28, or 84 against an insect mob.
        float base = (8f + lvl * 0.4f) * power;

        for (var e : SpellHelper.enemiesInCone(p, RANGE, HALF_ANGLE)) {
            if (!isInsect(e)) continue;
            float mult = e instanceof Player ? PLAYER_MULT : INSECT_MULT;
            // The flag is raised only around the damage call, so listeners can tell this spell's
            // hits from other magic damage. The finally block always clears it, even if the call
            // throws.
            casting = true;
            boolean hit;
            try {
                hit = SpellHelper.magicDamage(p, null, e, base * mult, false);
            } finally {
                casting = false;
            }
            // Debuffs are skipped for misses and kills, because a dead entity needs no effects.
            if (hit && e.isAlive()) {
                // Amplifier 1 is level II, and 120 ticks is 6 seconds.
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1), p);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1), p);
            }
            // The sneeze puff appears on every insect in the cone, even one the damage missed.
            level.sendParticles(ParticleTypes.SNEEZE, e.getX(), e.getY(0.6), e.getZ(),
                    12, 0.3, 0.4, 0.3, 0.02);
        }

        // Sweep the cone ahead with widening puffs so the player sees where the mist went.
        var eye = p.getEyePosition().add(0, -0.3, 0);
        var look = p.getLookAngle().normalize();
        for (double d = 1.0; d <= RANGE; d += 0.75) {
            // The radius runs at 60% of the true cone width. At 10 blocks, tan 35° × 10 × 0.6 is
            // about 4.2.
            double spread = d * Math.tan(Math.toRadians(HALF_ANGLE)) * 0.6;
            var c = eye.add(look.scale(d));
            level.sendParticles(MIST, c.x, c.y, c.z, 4, spread, spread * 0.5, spread, 0);
            // Steps 0.75 apart give an index of d/0.75, so every third step (d = 2.25, 4.5, …)
            // adds spore blossoms.
            if ((int) (d / 0.75) % 3 == 0) {
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, c.x, c.y, c.z,
                        3, spread, spread * 0.5, spread, 0);
            }
        }
        SpellFx.castPose(p, 0, 12);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS, 1.0f, 0.7f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        return true;
    }
}
