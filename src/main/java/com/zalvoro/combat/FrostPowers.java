/*
 * Static frost spells for any living caster: a pulsing aura, Diamond Dust, a breath cone, fanned
 * icicle projectiles and a single-target pillar, plus level-scaled damage helpers and an
 * aimed-target lookup. aura and diamondDust pick targets through victims, which filters
 * SpellHelper.foesAround by caster kind. breath uses foesAround directly with a cone test, and
 * pillar hits one target. coldResistant decides who the aura skips and who Diamond Dust may kill
 * outright. The area spells return early when not on a server level.
 */
package com.zalvoro.combat;

import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.Passives;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/** Frost powers — freezing aura, breath, icicles, pillar and Diamond Dust. */
public final class FrostPowers {

    private FrostPowers() {}

    /** Frost aura radius. */
    public static final double AURA_RADIUS = 4.5;
    /** Diamond Dust radius. */
    public static final double DUST_RADIUS = 7.0;
    /** Breath of Ice geometry. */
    public static final double BREATH_RANGE = 10.0;
    /**
     * A 35° half angle makes a 70° cone. breath compares it against the dot product using cos 35°
     * ≈ 0.819.
     */
    public static final double BREATH_HALF_ANGLE = 35.0;
    /** Glacial Pillar reach. */
    public static final double PILLAR_RANGE = 16.0;

    /** Diamond Dust cooldown (1200t). */
    public static final int DUST_COOLDOWN = 1200;
    /** Diamond Dust deals lethal damage to defenceless targets at least this many levels below the caster. */
    public static final int DUST_KILL_GAP = 10;

    /**
     * Counts as cold-resistant if frost affinity is IMMUNE, if frost resistance is below 1.0, or
     * if the entity type is tagged freeze-immune.
     */
    public static boolean coldResistant(LivingEntity e) {
        return ElementalDamage.affinity(e, Element.FROST) == ElementalDamage.Affinity.IMMUNE
                || ElementalDamage.resistance(e, Element.FROST) < 1.0F
                || e.getType().is(net.minecraft.tags.EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES);
    }

    /** Foes around the center; player, minion and NPC casters only hit hostile mobs or mobs targeting them. */
    private static List<LivingEntity> victims(LivingEntity user, net.minecraft.world.phys.Vec3 center, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : SpellHelper.foesAround(user, center, radius)) {
            // Non-player casters never hit their own entity type, so a frost mob does not harm
            // others of its kind.
            if (e.getType() == user.getType() && !(user instanceof Player)) continue;
            // Player, minion and NPC casters only hit hostile mobs or mobs currently targeting
            // that caster, which keeps passive and neutral mobs out.
            if ((user instanceof Player || user instanceof com.zalvoro.entity.IOwnedMinion
                    || user instanceof com.zalvoro.entity.CustomNpcEntity)
                    && !(e instanceof Enemy || (e instanceof Mob m && m.getTarget() == user))) continue;
            out.add(e);
        }
        return out;
    }

    /** Frost aura — damages, slows and freeze-ticks everything in melee range. */
    public static void aura(LivingEntity user, int level) {
        if (!(user.level() instanceof ServerLevel server)) return;
        // Damage grows slowly with level: level 20 gives 1 + 1.0 = 2.0 per pulse.
        float dmg = 1.0F + level * 0.05F;
        for (LivingEntity e : victims(user, user.position(), AURA_RADIUS)) {
            // Cold-resistant targets are skipped entirely, with no damage, slowness or freeze.
            if (coldResistant(e)) continue;
            ElementalDamage.deal(user, e, dmg, Element.FROST);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, true), user);
            // Each pulse adds 40 freeze ticks, capped at the freeze threshold plus 20. With a
            // threshold of 140, repeated pulses build 40, 80, 120 and then hold at 160.
            e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 20, e.getTicksFrozen() + 40));
        }
        server.sendParticles(ParticleTypes.SNOWFLAKE, user.getX(), user.getY() + user.getBbHeight() * 0.5,
                user.getZ(), 6, 1.8, user.getBbHeight() * 0.4, 1.8, 0.01);
    }

    /**
     * A pale icy-blue dust colour at full size, shared by every Diamond Dust particle.
     */
    private static final net.minecraft.core.particles.DustParticleOptions DIAMOND =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.85F, 0.95F, 1.0F), 1.0F);

    /** Diamond Dust — burst around the caster; freezes and slows foes, deals lethal damage to the weak. */
    public static boolean diamondDust(LivingEntity user, int level) {
        if (!(user.level() instanceof ServerLevel server)) return false;
        for (LivingEntity e : victims(user, user.position(), DUST_RADIUS)) {
            // This also excludes the caster's own type for player casters, which victims lets
            // through.
            if (e.getType() == user.getType()) continue;
            // Only full frost immunity escapes; resistant targets still take half their max health
            // below.
            if (ElementalDamage.affinity(e, Element.FROST) == ElementalDamage.Affinity.IMMUNE) continue;
            // Players, bosses, mini-bosses and cold-resistant targets are never defenceless. For a
            // level-30 caster, a level-20 target qualifies (20 <= 30 - 10), but a level-21 target
            // does not.
            boolean defenceless = !coldResistant(e) && !(e instanceof Player)
                    && !MobLevelEvents.isBoss(e) && !MobLevelEvents.isMiniBoss(e)
                    && Passives.level(e) <= level - DUST_KILL_GAP;
            // Defenceless targets take ten times their max health; everyone else takes half.
            float amount = defenceless ? e.getMaxHealth() * 10.0F : e.getMaxHealth() * 0.5F;
            ElementalDamage.deal(user, e, Element.FROST, amount, amount);
            // Survivors are held well past the freeze threshold (+200 ticks) and get Slowness IV
            // for 120 ticks.
            if (e.isAlive()) {
                e.setTicksFrozen(Math.max(e.getTicksFrozen(), e.getTicksRequiredToFreeze() + 200));
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 3), user);
            }
            // The per-victim sparkle plays whether or not the target died.
            server.sendParticles(DIAMOND, e.getX(), e.getY(0.6), e.getZ(), 20, 0.4, 0.6, 0.4, 0);
        }
        for (int i = 0; i < 4; i++) // four stacked dust layers around the caster
            server.sendParticles(DIAMOND, user.getX(), user.getY() + 1 + i * 0.5, user.getZ(), 40,
                    DUST_RADIUS * 0.5, 0.6, DUST_RADIUS * 0.5, 0);
        server.sendParticles(ParticleTypes.END_ROD, user.getX(), user.getY() + 1.2, user.getZ(), 30,
                DUST_RADIUS * 0.4, 1.0, DUST_RADIUS * 0.4, 0.02);
        server.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.HOSTILE, 1.5F, 1.4F);
        server.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.POWDER_SNOW_BREAK,
                SoundSource.HOSTILE, 1.5F, 0.6F);
        // The ground circle uses the ARCANE school visuals at the full 7-block radius.
        SpellFx.circle(server, user.position(), Spell.School.ARCANE, (float) DUST_RADIUS, 30);
        // This returns true whenever it ran on the server, even if nothing was in range; only the
        // client-side call returns false.
        return true;
    }

    /** Level-scaled spell damage. */
    public static float breathDamage(int level) { return 6.0F + level * 0.25F; }
    /**
     * Level 10 gives 5 + 2 = 7 damage per icicle, and each of the three projectiles carries this
     * amount.
     */
    public static float icicleDamage(int level) { return 5.0F + level * 0.2F; }
    /**
     * Level 10 gives 8 + 3 = 11 damage.
     */
    public static float pillarDamage(int level) { return 8.0F + level * 0.3F; }

    /** Breath of Ice — frozen cone that freeze-ticks and slows. */
    public static void breath(LivingEntity user, float dmg) {
        if (!(user.level() instanceof ServerLevel server)) return;
        net.minecraft.world.phys.Vec3 eye = user.getEyePosition();
        net.minecraft.world.phys.Vec3 look = user.getLookAngle().normalize();
        double cos = Math.cos(Math.toRadians(BREATH_HALF_ANGLE));
        // The candidate search is centred on the feet, so the next lines re-measure from the eye.
        for (LivingEntity e : SpellHelper.foesAround(user, user.position(), BREATH_RANGE)) {
            // The aim point is the target's mid-height, measured as a vector from the caster's
            // eye.
            net.minecraft.world.phys.Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye);
            // This drops targets more than 10 blocks from the eye or outside the cone. A target
            // 40° off the look line has dot ≈ 0.766 < 0.819, so it is skipped.
            if (to.length() > BREATH_RANGE || to.normalize().dot(look) < cos) continue;
            if (ElementalDamage.deal(user, e, dmg, Element.FROST) && e.isAlive()) {
                // Only landed hits on survivors get Slowness III for 100 ticks and freezing 60
                // ticks past the threshold.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2), user);
                e.setTicksFrozen(Math.max(e.getTicksFrozen(), e.getTicksRequiredToFreeze() + 60));
            }
        }
        // Steps of 0.7 from 1.0 place 13 particle clusters along the look line, out to about 9.4
        // blocks.
        for (double d = 1.0; d <= BREATH_RANGE; d += 0.7) {
            // Spread is half the cone's radius at that distance, about 0.35 × d: roughly 0.35 at 1
            // block and 3.3 at 9.4.
            double spread = d * Math.tan(Math.toRadians(BREATH_HALF_ANGLE)) * 0.5;
            net.minecraft.world.phys.Vec3 c = eye.add(look.scale(d));
            server.sendParticles(ParticleTypes.SNOWFLAKE, c.x, c.y, c.z, 5, spread, spread * 0.5, spread, 0.02);
            server.sendParticles(ParticleTypes.CLOUD, c.x, c.y, c.z, 2, spread, spread * 0.5, spread, 0.0);
        }
        server.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.HOSTILE, 1.2F, 0.6F);
        server.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 0.8F, 0.5F);
    }

    /** Icicles — three frost projectiles fanned toward the target, or along the look line. */
    public static void icicles(LivingEntity user, @Nullable LivingEntity target, float dmg) {
        // With a target, the icicles aim from the eye at its box centre; otherwise they follow the
        // look direction.
        net.minecraft.world.phys.Vec3 dir = target != null
                ? target.getBoundingBox().getCenter().subtract(user.getEyePosition())
                : user.getLookAngle();
        dir = dir.normalize();
        // This builds a horizontal vector perpendicular to the aim, used to fan the projectiles
        // sideways.
        net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-dir.z, 0, dir.x);
        // When the aim is almost straight up or down, the perpendicular collapses to near zero, so
        // it falls back to the x axis.
        if (side.lengthSqr() < 1e-4) side = new net.minecraft.world.phys.Vec3(1, 0, 0);
        side = side.normalize();
        // Three shots are offset -0.08, 0 and +0.08 along the side vector, then sent at speed 1.6.
        for (int i = -1; i <= 1; i++) {
            SpellProjectile.shoot(user, SpellProjectile.Kind.FROST, dmg,
                    dir.add(side.scale(i * 0.08)), 1.6F, null);
        }
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.GLASS_BREAK,
                SoundSource.HOSTILE, 0.8F, 1.6F);
    }

    /** Glacial Pillar — an ice pillar erupts under a single target, freezing and launching it. */
    public static boolean pillar(LivingEntity user, @Nullable LivingEntity target, float dmg) {
        // Nothing happens, and false is returned, for a missing or dead target or one more than 16
        // blocks away.
        if (target == null || !target.isAlive() || user.distanceTo(target) > PILLAR_RANGE) return false;
        if (!(user.level() instanceof ServerLevel server)) return false;
        if (ElementalDamage.deal(user, target, dmg, Element.FROST) && target.isAlive()) {
            // The target keeps 20% of its horizontal motion and is launched upward at 0.9.
            target.setDeltaMovement(target.getDeltaMovement().x * 0.2, 0.9, target.getDeltaMovement().z * 0.2);
            // hurtMarked makes the server send the new velocity to clients, so the launch is
            // visible.
            target.hurtMarked = true;
            // Slowness VII for 40 ticks pins the target while it is frozen.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 6), user);
            target.setTicksFrozen(Math.max(target.getTicksFrozen(), target.getTicksRequiredToFreeze() + 40));
        }
        // The pillar itself: packed-ice column rising from the ground.
        net.minecraft.core.particles.BlockParticleOption ice =
                new net.minecraft.core.particles.BlockParticleOption(ParticleTypes.BLOCK,
                        net.minecraft.world.level.block.Blocks.PACKED_ICE.defaultBlockState());
        // Twelve layers 0.3 blocks apart form a column about 3.3 blocks tall.
        for (int i = 0; i < 12; i++)
            server.sendParticles(ice, target.getX(), target.getY() + i * 0.3, target.getZ(),
                    10, 0.35, 0.1, 0.35, 0.05);
        server.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.5, target.getZ(),
                25, 0.5, 1.2, 0.5, 0.02);
        server.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.2F, 0.5F);
        server.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.HOSTILE, 1.2F, 0.7F);
        // This returns true once the checks pass, even if the damage itself did not land.
        return true;
    }

    @Nullable
    public static LivingEntity aimed(LivingEntity user, double range) {
        // The range and the true flag are passed straight to SpellHelper.lookTarget.
        return SpellHelper.lookTarget(user, range, true);
    }
}
