package com.zalvoro.combat;

import com.zalvoro.kingdom.KingdomArts;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Martial arts usable by any living entity. The buff arts apply a timed effect; the dash
 * arts read the crosshair target, teleport the caster next to it and strike at once.
 * Unknown ids are handed to {@link KingdomArts}.
 */
public final class BossArts {
    private BossArts() {
    }

    public static final String FLOW_ACCELERATION = "flow_acceleration";
    public static final String SUPER_ABILITY_BOOST = "super_ability_boost";
    public static final String GREATER_EVASION_ART = "greater_evasion";
    public static final String IMPENETRABLE_FORTRESS = "impenetrable_fortress";
    public static final String MAXIMUM_SPEED = "maximum_speed";
    public static final String STRONG_STRIKE = "strong_strike";
    public static final String SINGLE_FLASH = "single_flash";

    // ---- balance ----
    public static final int FLOW_TICKS = 6 * 20;
    public static final int SUPER_BOOST_TICKS = 30 * 20;
    public static final int EVASION_TICKS = 6 * 20;
    public static final int FORTRESS_TICKS = 10 * 20;
    public static final int STRONG_TICKS = 10 * 20;
    public static final float GREATER_EVASION = 0.60f;            // dodge chance
    public static final float FORTRESS_SHARE = 0.08f;             // one hit of ≥8% max HP
    public static final float DASH_MULT = 1.5f;                   // maximum speed
    public static final float STRONG_MULT = 2.5f;                 // the marked strike
    public static final float FLASH_MULT = 3.0f;                  // single flash
    public static final double DASH_RANGE = 14.0;                 // look-targeting reach
    public static final double FLASH_MIN = 4.0;                   // too-close guard
    public static final double FLASH_MAX = 14.0;                  // too-far guard

    /** Perform the art {@code id} as {@code user}; unknown ids go to {@link KingdomArts}. */
    public static boolean perform(LivingEntity user, String id) {
        return switch (id) {
            case FLOW_ACCELERATION -> buff(user, ModEffects.FLOW_ACCELERATION, FLOW_TICKS, 0,
                    ParticleTypes.CLOUD, SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.3f);
            case SUPER_ABILITY_BOOST -> {
                // Strength at amplifier 1 is level II and lasts as long as the speed buff applied
                // next.
                user.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, SUPER_BOOST_TICKS,
                        1, false, true, true));
                yield buff(user, MobEffects.MOVEMENT_SPEED, SUPER_BOOST_TICKS, 0,
                        ParticleTypes.ANGRY_VILLAGER, SoundEvents.PLAYER_ATTACK_STRONG, 0.6f);
            }
            case GREATER_EVASION_ART -> buff(user, ModEffects.GREATER_EVASION, EVASION_TICKS, 0,
                    ParticleTypes.CLOUD, SoundEvents.PHANTOM_FLAP, 1.6f);
            case IMPENETRABLE_FORTRESS -> buff(user, ModEffects.IMPENETRABLE_FORTRESS, FORTRESS_TICKS, 0,
                    ParticleTypes.WAX_ON, SoundEvents.ANVIL_PLACE, 1.4f);
            case STRONG_STRIKE -> buff(user, ModEffects.STRONG_STRIKE, STRONG_TICKS, 0,
                    ParticleTypes.CRIT, SoundEvents.PLAYER_ATTACK_KNOCKBACK, 0.7f);
            case MAXIMUM_SPEED -> maximumSpeed(user,
                    SpellHelper.lookTarget(user, DASH_RANGE, true));
            case SINGLE_FLASH -> singleFlash(user,
                    SpellHelper.lookTarget(user, DASH_RANGE, true));
            // Ids not matched above fall through, so adding a case here takes the id away from
            // KingdomArts.
            default -> KingdomArts.perform(user, id);
        };
    }

    // ---- self-buff arts (apply an effect, play fx and hold a cast pose) ----

    private static boolean buff(LivingEntity user, Holder<MobEffect> fx, int ticks, int amp,
            SimpleParticleType particle, SoundEvent sound, float pitch) {
        // Re-casting replaces or refreshes the running effect according to addEffect's rules; the
        // art always reports success.
        user.addEffect(new MobEffectInstance(fx, ticks, amp, false, true, true));
        if (user.level() instanceof ServerLevel sl) {
            sl.sendParticles(particle, user.getX(), user.getY() + 1, user.getZ(), 14,
                    0.4, 0.6, 0.4, 0.05);
        }
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), sound,
                SoundSource.PLAYERS, 1f, pitch);
        // A pose length of 10 ticks is half a second.
        SpellFx.castPose(user, 1, 10);
        return true;
    }

    private static void strike(LivingEntity user, LivingEntity foe, float mult) {
        // The strike scales with attack damage, so an entity with no attack attribute bonus deals
        // only its base value times the multiplier.
        float dmg = (float) user.getAttributeValue(Attributes.ATTACK_DAMAGE) * mult;
        SpellHelper.physicalDamage(user, foe, dmg);
        user.swing(InteractionHand.MAIN_HAND, true);
    }

    // ---- Maximum Speed: dash behind the target, then strike ----

    /** Teleport just behind the target (opposite its facing) and strike it. */
    public static boolean maximumSpeed(LivingEntity user, @Nullable LivingEntity foe) {
        // The dash only runs against a living foe within DASH_RANGE blocks; a null target from
        // lookTarget fails the art without any effect, sound or pose.
        if (foe == null || !foe.isAlive() || user.distanceTo(foe) > DASH_RANGE) return false;
        // Horizontal facing of the target; a foe looking straight up or down has almost no flat
        // component, so the caster-to-foe line is used instead.
        Vec3 f = foe.getLookAngle().multiply(1, 0, 1);
        if (f.lengthSqr() < 1.0E-4) {
            f = foe.position().subtract(user.position()).multiply(1, 0, 1);
        }
        // Both directions are degenerate when the foe faces vertically and stands right on the
        // caster's column, so there is no side to land on.
        if (f.lengthSqr() < 1.0E-4) return false;
        f = f.normalize();
        // Half of each hitbox plus 0.3 keeps the boxes apart; for two entities 0.6 wide this is
        // 0.3 + 0.3 + 0.3 = 0.9 blocks behind the foe's centre.
        double standOff = foe.getBbWidth() / 2 + user.getBbWidth() / 2 + 0.3;
        Vec3 dest = new Vec3(foe.getX() - f.x * standOff, foe.getY(), foe.getZ() - f.z * standOff);
        // A blocked dash fails before any damage, so the art never strikes from where the caster
        // stands.
        if (!dashTo(user, dest, foe)) return false;
        strike(user, foe, DASH_MULT);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1f, 1.4f);
        return true;
    }

    // ---- Single Flash: blink up to the target along a spark trail, then strike ----

    /** Teleport up to the target from mid range, leaving a spark trail, and strike it hard. */
    public static boolean singleFlash(LivingEntity user, @Nullable LivingEntity foe) {
        if (foe == null || !foe.isAlive()) return false;
        double d = user.distanceTo(foe);
        // The upper guard allows one block of slack past FLASH_MAX, so a foe at 15 blocks is still
        // accepted while lookTarget reaches only DASH_RANGE.
        if (d < FLASH_MIN || d > FLASH_MAX + 1) return false;
        // the destination is just short of the target, on the caster's side
        Vec3 toFoe = new Vec3(foe.getX() - user.getX(), 0, foe.getZ() - user.getZ());
        // Both entities sharing one x/z column would give no direction to normalize.
        if (toFoe.lengthSqr() < 1.0E-4) return false;
        toFoe = toFoe.normalize();
        double standOff = foe.getBbWidth() / 2 + user.getBbWidth() / 2 + 0.2;
        Vec3 dest = new Vec3(foe.getX() - toFoe.x * standOff, foe.getY(), foe.getZ() - toFoe.z * standOff);
        // The start is captured before dashTo moves the caster, so the spark trail runs from the
        // old position to the new one.
        Vec3 start = user.position();
        if (!dashTo(user, dest, foe)) return false;
        if (user.level() instanceof ServerLevel sl) {
            Vec3 s = dest.subtract(start);
            // Thirteen points from i = 0 to 12 include both ends of the path.
            for (int i = 0; i <= 12; i++) {   // the flash path
                Vec3 p = start.add(s.scale(i / 12.0));
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y + user.getBbHeight() * 0.5, p.z,
                        3, 0.2, 0.4, 0.2, 0.05);
            }
        }
        strike(user, foe, FLASH_MULT);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.2f, 1.3f);
        return true;
    }

    // ---- shared dash movement (blocked by terrain and large height gaps) ----

    private static boolean dashTo(LivingEntity user, Vec3 dest, LivingEntity foe) {
        // The height check compares against the foe, not the destination, since the destination
        // keeps the foe's Y.
        if (Math.abs(foe.getY() - user.getY()) > 3.0) return false;   // no dash across large height gaps
        // The caster's current box is shifted to the destination and must be free of blocks and
        // entities, otherwise the dash is refused and nothing moves.
        AABB to = user.getBoundingBox().move(dest.subtract(user.position()));
        if (!user.level().noCollision(user, to)) return false;
        Vec3 start = user.position();
        if (user.level() instanceof ServerLevel sl) {
            for (int i = 0; i <= 8; i++) {
                Vec3 p = start.add(dest.subtract(start).scale(i / 8.0));
                sl.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 1, p.z, 2, 0.2, 0.4, 0.2, 0.01);
            }
        }
        // atan2 gives the angle from the destination to the foe; the 90 degree shift converts it
        // to Minecraft yaw so the caster faces the foe after landing.
        float yaw = (float) (Mth.atan2(foe.getZ() - dest.z, foe.getX() - dest.x) * Mth.RAD_TO_DEG) - 90f;
        user.teleportTo(dest.x, dest.y, dest.z);
        user.setYRot(yaw);
        user.setYHeadRot(yaw);
        user.setYBodyRot(yaw);
        // Clears fall distance so a dash taken mid-fall does not carry fall damage to the new
        // spot.
        user.resetFallDistance();
        // This cast assumes a server level; dashTo reaches here on a client level too, where the
        // cast would throw.
        SpellFx.circle((ServerLevel) user.level(), dest, Spell.School.MARTIAL, 1f, 12);
        return true;
    }

    // ---- damage hooks ----

    /** Greater Evasion + Impenetrable Fortress. Returns true if the art eats this physical hit. */
    public static boolean defend(LivingEntity target, DamageSource source, float amount) {
        // Self-inflicted and non-physical damage are never absorbed.
        if (source.getEntity() == target || !Evasion.physical(source)) return false;
        // Fortress: ONE hit of at least 8% max HP, negated whole, then it's spent
        if (target.hasEffect(ModEffects.IMPENETRABLE_FORTRESS)
                && amount >= target.getMaxHealth() * FORTRESS_SHARE) {
            // Removing the effect makes the fortress absorb exactly one qualifying hit; hits below
            // 8% of max HP, such as 1.6 against 20 max HP, leave it in place.
            target.removeEffect(ModEffects.IMPENETRABLE_FORTRESS);
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1f, 0.8f);
            if (target.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1,
                        target.getZ(), 12, 0.4, 0.6, 0.4, 0.1);
            }
            return true;
        }
        // Greater Evasion — uses the core Evasion's dodgeable check
        if (target.hasEffect(ModEffects.GREATER_EVASION)
                && Evasion.dodgeable(source, target)
                && target.getRandom().nextFloat() < GREATER_EVASION) {
            Evasion.fx(target);
            return true;
        }
        return false;
    }

    /** Strong Strike: the next direct physical hit consumes the effect, deals more and knocks the target back. */
    public static float strongStrike(LivingEntity target, DamageSource source) {
        // Returns a damage multiplier; 1 means the hit is unchanged.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return 1f;
        // Only melee-style hits count: a projectile has a different direct entity, so shooting
        // never consumes the effect.
        if (source.getDirectEntity() != attacker || !attacker.hasEffect(ModEffects.STRONG_STRIKE)
                || !Evasion.physical(source)) return 1f;
        attacker.removeEffect(ModEffects.STRONG_STRIKE);
        // Knocks the target along the attacker's facing; the sine and negative cosine of yaw give
        // that horizontal direction.
        target.knockback(1.6, Mth.sin(attacker.getYRot() * Mth.DEG_TO_RAD),
                -Mth.cos(attacker.getYRot() * Mth.DEG_TO_RAD));
        // Marks the target's motion as changed so the knockback is sent to clients.
        target.hurtMarked = true;
        target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 0.6f);
        if (target.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 0.5,
                    target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1, target.getZ(),
                    16, 0.5, 0.5, 0.5, 0.3);
        }
        return STRONG_MULT;
    }
}
