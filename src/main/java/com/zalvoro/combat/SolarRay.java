package com.zalvoro.combat;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.SpellBeamEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModParticles;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Solar ray: a beam traced from the shooter's eyes that stops on the first enemy or block and
 * strikes the enemy with its own damage type.
 */
public final class SolarRay {
    private SolarRay() {}

    /** The ray's damage type. */
    public static final ResourceKey<DamageType> TYPE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ZalvoRo.id("solar_ray"));

    private static final int STEP = 16;

    /** Where one shot ended and the entity it hit, if any. */
    public record Shot(Vec3 end, @Nullable LivingEntity hit) {}

    /**
     * Traces from the shooter's eyes along {@code dir} in steps, skipping allies, and stops on the
     * first enemy, the first block or the first unloaded chunk. Spawns the beam and impact effects
     * and {@link #strike}s the entity hit. Server-side only.
     */
    public static Shot fire(LivingEntity shooter, Vec3 dir, double range, float damage,
                             int fireSeconds, float width) {
        if (!(shooter.level() instanceof ServerLevel level)) return new Shot(shooter.getEyePosition(), null);
        dir = dir.normalize();
        Vec3 origin = shooter.getEyePosition();
        Vec3 end = null;
        LivingEntity hit = null;
        // Walks the ray in 16-block segments so the chunk check runs before each segment is
        // traced. The last segment is clamped to range, so with a range of 40 the steps run 0-16,
        // 16-32 and 32-40.
        for (double t = 0; t < range; t += STEP) {
            Vec3 a = origin.add(dir.scale(t));
            Vec3 b = origin.add(dir.scale(Math.min(range, t + STEP)));
            // If the far end of a segment lies in an unloaded chunk, the shot ends at the segment
            // start, so neither clip nor the entity search touches unloaded terrain.
            if (!loaded(level, b)) { end = a; break; }
            BlockHitResult block = level.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, shooter));
            // The entity search stops at the block hit, so an enemy behind a wall in the same
            // segment is never picked over the wall.
            Vec3 limit = block.getType() == HitResult.Type.MISS ? b : block.getLocation();
            // The box is inflated by one block so entities whose hitbox overlaps the line, but
            // whose position lies outside the tight box, are still tested. Allies, the shooter,
            // its vehicle, spectators and dead or unpickable entities are passed through.
            EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, shooter, a, limit,
                    new AABB(a, limit).inflate(1.0),
                    e -> e instanceof LivingEntity le && le.isAlive() && e != shooter
                            && !e.isSpectator() && e.isPickable()
                            && !AllyUtil.isAlly(shooter, e)
                            && e != shooter.getVehicle());
            // An entity hit is checked before the block hit; it can only lie before the block
            // because the search was cut at limit.
            if (entity != null) {
                hit = (LivingEntity) entity.getEntity();
                end = entity.getLocation();
                break;
            }
            if (block.getType() != HitResult.Type.MISS) {
                end = block.getLocation();
                break;
            }
        }
        // Nothing was hit within range, so the beam runs to full length.
        if (end == null) end = origin.add(dir.scale(range));
        // Muzzle slightly ahead of and below the eyes.
        Vec3 start = origin.add(dir.scale(0.6)).add(0, -0.15, 0);
        SpellBeamEntity.spawn(level, start, end,
                Spell.School.DIVINE, width, 10);
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.8f);
        // Impact burst at the end point, hit or miss.
        level.sendParticles(ParticleTypes.FLASH, end.x, end.y, end.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.END_ROD, end.x, end.y, end.z, 14, 0.25, 0.25, 0.25, 0.12);
        level.sendParticles(ModParticles.HOLY_SPARK.get(),
                end.x, end.y, end.z, 10, 0.3, 0.3, 0.3, 0.05);
        level.playSound(null, end.x, end.y, end.z, SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        // The effects play even on a miss; damage only follows when an entity was hit.
        if (hit != null) strike(shooter, hit, damage, fireSeconds);
        return new Shot(end, hit);
    }

    /**
     * Damages one victim with the ray's damage type. A mirror image absorbs the hit instead and
     * loses one layer. Otherwise invulnerability frames are cleared so the hit lands, and the
     * victim is ignited on success. Returns whether damage was dealt.
     */
    public static boolean strike(LivingEntity shooter, LivingEntity victim, float damage,
                                  int fireSeconds) {
        var images = victim.getEffect(ModEffects.MIRROR_IMAGE);
        if (images != null) {
            victim.removeEffect(ModEffects.MIRROR_IMAGE);
            // Amplifier 0 is the last layer, so the effect is simply removed. Otherwise it comes
            // back one level lower with its remaining duration.
            if (images.getAmplifier() > 0)
                victim.addEffect(new MobEffectInstance(ModEffects.MIRROR_IMAGE,
                        images.getDuration(), images.getAmplifier() - 1, false, true, true));
            if (victim.level() instanceof ServerLevel lvl)
                lvl.sendParticles(ModParticles.ARCANE_SPARK.get(), // shatter
                        victim.getX(), victim.getY(1.0) - 0.4, victim.getZ(), 16, 0.4, 0.6, 0.4, 0.05);
            return false; // only the image was hit
        }
        // Throws if the solar_ray damage type is not in the registry.
        Holder<DamageType> type = victim.level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(TYPE);
        DamageSource source = new DamageSource(type, null, shooter, shooter.position());
        // Without this, a victim hit within its invulnerability window would take no damage or
        // only the excess.
        victim.invulnerableTime = 0; // clear invulnerability frames so the hit lands
        boolean hurt = victim.hurt(source, damage);
        // Fire is applied only when damage landed, so a hit blocked by hurt() never ignites.
        if (hurt && fireSeconds > 0 && !victim.fireImmune())
            victim.igniteForSeconds(fireSeconds);
        return hurt;
    }

    /**
     * Tests chunk presence without loading it. The block coordinate is turned into a chunk
     * coordinate, so x = 33 gives chunk 2.
     */
    private static boolean loaded(ServerLevel level, Vec3 p) {
        BlockPos pos = BlockPos.containing(p);
        return level.getChunkSource().hasChunk(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()));
    }
}
