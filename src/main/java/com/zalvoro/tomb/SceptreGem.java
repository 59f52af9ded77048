/*
 * Seven sceptre arts, each tied to a gem constant that carries a packed RGB colour and a recharge
 * value. cast chooses an aim point, runs the gem's art inside a SpellHelper tier-9 scope, and then
 * plays a cast pose. Every art is instant except FIRE, which adds a Storm to a static list;
 * onServerTick advances that list each server tick and drops storms that have ended. The list is
 * shared across all levels, and clear empties it.
 */
package com.zalvoro.tomb;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * The Sceptre's seven gems (Sun, Moon, Earth, Fire, Wind, Water, Time), each
 * with its own color and recharge time, and each casting one art at the seal
 * TIER (9). {@link #next()} cycles through them in declaration order.
 */
public enum SceptreGem {
    /**
     * The first argument is the colour as 0xRRGGBB, which dust() unpacks; the second is the
     * recharge value.
     */
    SUN      (0xFFB020, 300),
    MOON     (0xC8D8FF, 240),
    EARTH    (0x9A7A48, 260),
    FIRE     (0xFF5020, 320),
    WIND     (0x9CF0C8, 220),
    WATER    (0x3C9CFF, 260),
    /**
     * TIME's recharge is roughly three to four times that of any other gem, whose values run from
     * 220 to 320.
     */
    TIME     (0xB060FF, 900);

    public final String id;
    public final int color;
    /** Recharge time. */
    public final int cooldown;

    /** The seal TIER every sceptre art resolves at. */
    public static final int TIER = 9;

    /** Rolling FIRE storms — the one gem with duration. */
    private static final List<Storm> STORMS = new ArrayList<>();

    SceptreGem(int color, int cooldown) {
        // The lowercased constant name becomes the translation key suffix, for example
        // "gem.zalvoro.time".
        this.id = name().toLowerCase(Locale.ROOT);
        this.color = color;
        this.cooldown = cooldown;
    }

    public static SceptreGem byIndex(int i) {
        // floorMod wraps indexes in both directions: byIndex(-1) is TIME and byIndex(7) is SUN.
        return values()[Math.floorMod(i, values().length)];
    }

    public SceptreGem next() {
        // At the last gem, the wrap takes TIME.next() back to SUN.
        return byIndex(ordinal() + 1);
    }

    public Component displayName() {
        return Component.translatable("gem.zalvoro." + id);
    }

    public Component spellName() {
        // The spell name uses the gem's key with ".spell" appended.
        return Component.translatable("gem.zalvoro." + id + ".spell");
    }

    private DustParticleOptions dust(float size) {
        // Each 8-bit channel is scaled to 0–1. SUN's 0xFFB020 gives 1.0, 176/255 ≈ 0.69 and 32/255
        // ≈ 0.125.
        return new DustParticleOptions(
                new Vector3f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                        (color & 0xFF) / 255f), size);
    }

    /**
     * Cast this gem's art. {@code target} is an optional aimed living entity;
     * without one the art aims along {@code look}. Always returns true.
     */
    public boolean cast(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 look,
                        @Nullable LivingEntity target, float power) {
        // With a target, the aim is its feet; without one, it is the first solid block within 32
        // blocks along look.
        Vec3 aim = target != null ? target.position()
                : aimPoint(level, caster, eye, look, 32);
        // The tier is opened before the art and closed in finally, so it is popped even if an art
        // throws.
        SpellHelper.beginTier(TIER);
        try {
            switch (this) {
                case SUN -> vermilionNova(level, caster, aim, power);
                // MOON aims at the target's body centre rather than its feet, so the beam passes
                // through it.
                case MOON -> lunarLance(level, caster, eye,
                        target != null ? target.getBoundingBox().getCenter() : aim, power);
                // EARTH, WIND and TIME centre on the caster and ignore the aim point.
                case EARTH -> earthquake(level, caster, power);
                // FIRE only registers a storm here; all of its damage comes on later server ticks.
                case FIRE -> STORMS.add(new Storm(level, caster, aim, power));
                case WIND -> hurricane(level, caster, power);
                case WATER -> tidalWave(level, caster, eye,
                        target != null ? target.position().subtract(eye) : look, power);
                case TIME -> timeStop(level, caster);
            }
        } finally {
            SpellHelper.endTier();
        }
        // The pose plays after every art, including FIRE, whose storm has only just started.
        SpellFx.castPose(caster, 0, 14);
        return true;
    }

    /** First block along the look direction, else the point at full range. */
    private static Vec3 aimPoint(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 look, double range) {
        // The direction is normalized so the reach is exactly range blocks whatever the length of
        // look. Collision shapes stop the ray but fluids do not.
        Vec3 end = eye.add(look.normalize().scale(range));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** SUN — a detonation at range: AoE fire burst, pillar of flame upward. */
    private void vermilionNova(ServerLevel level, LivingEntity caster, Vec3 c, float power) {
        for (LivingEntity e : SpellHelper.foesAround(caster, c, 3.5)) {
            // Only hits that deal() reports as landed also set the foe on fire.
            if (ElementalDamage.deal(caster, e, 24f * power, Element.FIRE)) {
                e.igniteForSeconds(8);
            }
        }
        DustParticleOptions crimson = new DustParticleOptions(new Vector3f(0.95f, 0.12f, 0.08f), 2.2f);
        // Layers are drawn every half block from 0 to 11.5, 24 heights in all.
        for (double y = 0; y < 12; y += 0.5) {
            level.sendParticles(crimson, c.x, c.y + y, c.z, 6, 0.5, 0.2, 0.5, 0);
            level.sendParticles(ParticleTypes.FLAME, c.x, c.y + y, c.z, 3, 0.35, 0.2, 0.35, 0.02);
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 1, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.LAVA, c.x, c.y + 0.5, c.z, 24, 1.6, 0.4, 1.6, 0);
        SpellFx.circle(level, c, Spell.School.DIVINE, 3.5f, 30);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.6f, 0.6f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BLAZE_SHOOT,
                SoundSource.HOSTILE, 1.4f, 0.5f);
    }

    /** MOON — a focused piercing beam: magic damage, blind + slow the whole path. */
    private void lunarLance(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 c, float power) {
        Vec3 d = c.subtract(eye);
        // If the aim point sits on the eye, the beam falls back to the caster's own facing.
        if (d.lengthSqr() < 1.0E-4) {
            d = caster.getLookAngle();
        }
        // The beam always reaches 32 blocks, past the target if need be.
        Vec3 end = eye.add(d.normalize().scale(32));
        // The box around the whole segment is a coarse first pass; the clip test below keeps only
        // entities whose box, grown by 0.8, the line actually crosses.
        AABB box = new AABB(eye, end).inflate(1.5);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> AllyUtil.isFoe(caster, x))) {
            if (e.getBoundingBox().inflate(0.8).clip(eye, end).isEmpty()) {
                continue;
            }
            SpellHelper.magicDamage(caster, null, e, 18f * power, false);
            // Blindness lasts 60 ticks, and Slowness II lasts 80 ticks.
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), caster);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), caster);
        }
        SpellFx.beam(level, eye, end, Spell.School.ARCANE, 0.5f, 14);
        SpellHelper.particleLine(level, ParticleTypes.END_ROD, eye, end, 0.4);
        SpellHelper.particleLine(level, dust(1.6f), eye, end, 0.3);
        level.playSound(null, eye.x, eye.y, eye.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE, 2f, 0.6f);
        level.playSound(null, eye.x, eye.y, eye.z, SoundEvents.BEACON_POWER_SELECT,
                SoundSource.HOSTILE, 1f, 1.6f);
    }

    /** EARTH — HEAVY ground-slam: crushing damage, toss, crippling slow in a wide ring. */
    private void earthquake(ServerLevel level, LivingEntity caster, float power) {
        Vec3 c = caster.position();
        for (LivingEntity e : SpellHelper.foesAround(caster, c, 9)) {
            // Airborne foes are skipped, except players, who are hit in the air too.
            if (!e.onGround() && !(e instanceof Player)) {
                continue;
            }
            SpellHelper.magicDamage(caster, null, e, 16f * power, false);
            // The upward kick of 0.9 is marked as hurt so the new velocity is sent to clients.
            e.setDeltaMovement(e.getDeltaMovement().add(0, 0.9, 0));
            e.hurtMarked = true;
            // Amplifier 2 is Slowness III.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2), caster);
        }
        // The block half a block under the caster supplies the debris texture; air falls back to
        // stone so the particles have something to show.
        BlockState ground = level.getBlockState(BlockPos.containing(c.x, c.y - 0.5, c.z));
        if (ground.isAir()) {
            ground = Blocks.STONE.defaultBlockState();
        }
        // Radii step 1, 2.5, 4, 5.5, 7, 8.5, giving six rings of 10 to 85 particles.
        for (double r = 1.0; r <= 9.0; r += 1.5) {
            SpellHelper.particleRing(level, new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    c.add(0, 0.2, 0), r, (int) (r * 10));
        }
        level.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y + 0.3, c.z, 6, 3, 0.2, 3, 0);
        SpellFx.circle(level, c, Spell.School.ARCANE, 9f, 30);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.6f, 0.4f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.ANVIL_LAND,
                SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    /** WIND — WIDE area blast: scatter and shock the whole field. */
    private void hurricane(ServerLevel level, LivingEntity caster, float power) {
        Vec3 c = caster.position();
        for (LivingEntity e : SpellHelper.foesAround(caster, c, 10)) {
            SpellHelper.magicDamage(caster, null, e, 11f * power, false);
            Vec3 push = e.position().subtract(c);
            // A foe standing exactly at the centre is pushed along +x; any other foe is pushed
            // along its horizontal unit direction away from the caster.
            push = push.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0)
                    : new Vec3(push.x, 0, push.z).normalize();
            e.setDeltaMovement(e.getDeltaMovement().add(push.scale(2.2)).add(0, 0.7, 0));
            e.hurtMarked = true;
            e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 20, 0), caster);
        }
        for (int i = 0; i < 3; i++) {
            // Three cloud rings at radii 3, 5.5 and 8 rise by one block each.
            SpellHelper.particleRing(level, ParticleTypes.CLOUD, c.add(0, 0.5 + i, 0),
                    3.0 + i * 2.5, 40);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y + 1, c.z, 12, 3, 0.5, 3, 0);
        SpellFx.circle(level, c, Spell.School.ARCANE, 10f, 30);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.ENDER_DRAGON_FLAP,
                SoundSource.HOSTILE, 2f, 0.6f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.ELYTRA_FLYING,
                SoundSource.HOSTILE, 1.2f, 1.4f);
    }

    /** WATER — a wave sweeping the aim direction: damage and push foes, douse allies. */
    private void tidalWave(ServerLevel level, LivingEntity caster, Vec3 eye, Vec3 dir, float power) {
        Vec3 flat = new Vec3(dir.x, 0, dir.z);
        // A vertical direction has no horizontal part, so the caster's flattened facing is tried
        // first and then +x.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(caster.getLookAngle().x, 0, caster.getLookAngle().z) : flat;
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.normalize();
        // side is flat rotated 90° in the horizontal plane and is used to measure lane width.
        Vec3 side = new Vec3(-flat.z, 0, flat.x);
        Vec3 base = caster.position();
        // A 15-block box is the coarse pass; the test below keeps a lane 14 long ahead and 2.5 to
        // each side. For example, an entity 10 ahead and 3 aside is skipped.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(15))) {
            Vec3 rel = e.position().subtract(base);
            double along = rel.dot(flat);
            double across = Math.abs(rel.dot(side));
            if (along < 0 || along > 14 || across > 2.5) {
                continue;
            }
            // Foes are hit and pushed, allies are only put out, and entities that are neither are
            // left alone.
            if (AllyUtil.isFoe(caster, e)) {
                SpellHelper.magicDamage(caster, null, e, 15f * power, false);
                e.setDeltaMovement(e.getDeltaMovement().add(flat.scale(1.8)).add(0, 0.35, 0));
                e.hurtMarked = true;
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1), caster);
            } else if (AllyUtil.isAlly(caster, e)) {
                e.clearFire();
            }
        }
        // Fourteen steps along the lane times five lateral offsets gives 70 splash points.
        for (double a = 1; a <= 14; a += 1.0) {
            Vec3 p = base.add(flat.scale(a));
            for (double s = -2; s <= 2; s += 1.0) {
                Vec3 q = p.add(side.scale(s));
                level.sendParticles(ParticleTypes.SPLASH, q.x, q.y + 0.6, q.z, 6, 0.3, 0.5, 0.3, 0.2);
                level.sendParticles(ParticleTypes.BUBBLE_POP, q.x, q.y + 1.2, q.z, 2, 0.3, 0.4, 0.3, 0.05);
            }
            level.sendParticles(dust(1.8f), p.x, p.y + 1.4, p.z, 6, 2, 0.4, 2, 0);
        }
        level.playSound(null, base.x, base.y, base.z, SoundEvents.GENERIC_SPLASH,
                SoundSource.HOSTILE, 2f, 0.6f);
        level.playSound(null, base.x, base.y, base.z, SoundEvents.PLAYER_SPLASH_HIGH_SPEED,
                SoundSource.HOSTILE, 1.6f, 0.7f);
    }

    /** TIME — stop them: PARALYSIS on every foe in a wide sphere. */
    private void timeStop(ServerLevel level, LivingEntity caster) {
        Vec3 c = caster.position();
        for (LivingEntity e : SpellHelper.foesAround(caster, c, 18)) {
            // Bosses and tomb guardians are held for half as long.
            boolean boss = e.getType().is(Tags.EntityTypes.BOSSES) || e instanceof TombGuardian;
            // Both effects use the same duration; Slowness at amplifier 9 runs alongside
            // PARALYSIS.
            int ticks = boss ? 40 : 80;
            e.addEffect(new MobEffectInstance(ModEffects.PARALYSIS, ticks, 0), caster);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9), caster);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, e.getX(), e.getY() + 1, e.getZ(),
                    20, 0.4, 0.6, 0.4, 0.02);
        }
        // Twelve clock-face spokes and a wide ring in the gem's color.
        for (int k = 0; k < 12; k++) {
            // Spokes are spaced 30° apart and are 6 blocks long, while the ring matches the
            // 18-block reach.
            double a = k * Math.PI / 6;
            Vec3 tick = c.add(Math.cos(a) * 6, 0.2, Math.sin(a) * 6);
            SpellHelper.particleLine(level, ParticleTypes.END_ROD, c.add(0, 0.2, 0), tick, 0.5);
        }
        SpellHelper.particleRing(level, dust(2f), c.add(0, 0.2, 0), 18, 120);
        SpellFx.circle(level, c, Spell.School.SHADOW, 18f, 40);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BELL_BLOCK,
                SoundSource.HOSTILE, 2f, 0.5f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.HOSTILE, 1.6f, 0.6f);
    }

    /** One Fire storm: burns foes around its centre once a second for 6 s. */
    private static final class Storm {
        final ServerLevel level;
        final LivingEntity caster;
        final Vec3 center;
        final float power;
        /**
         * This is the storm's remaining lifetime in server ticks.
         */
        int ticks = 120;

        Storm(ServerLevel level, LivingEntity caster, Vec3 center, float power) {
            this.level = level;
            this.caster = caster;
            this.center = center;
            this.power = power;
            level.playSound(null, center.x, center.y, center.z, SoundEvents.FIRECHARGE_USE,
                    SoundSource.HOSTILE, 2f, 0.5f);
        }

        /** @return {@code true} while the storm lives. */
        boolean tick() {
            // The count is decremented first, so pulses fall at 100, 80, 60, 40, 20 and 0: six
            // burns, with the last on the final tick.
            ticks--;
            // A swirling pillar of flame.
            double a = ticks * 0.35;
            for (int k = 0; k < 3; k++) {
                // Each flame strand's radius cycles from 1.0 to 4.9 over 40 ticks, with strands
                // offset by 13 ticks. Their heights stay fixed at 0.3, 1.7 and 3.1.
                double r = 1.0 + ((ticks + k * 13) % 40) / 10.0;
                double ang = a + k * 2.1;
                level.sendParticles(ParticleTypes.FLAME, center.x + Math.cos(ang) * r,
                        center.y + 0.3 + (k * 1.4) % 4.0, center.z + Math.sin(ang) * r,
                        2, 0.1, 0.4, 0.1, 0.03);
            }
            if (ticks % 4 == 0) {
                level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 2.5, center.z,
                        4, 2.0, 1.0, 2.0, 0.02);
            }
            if (ticks % 20 == 0) {
                // Storm pulses run outside cast, so they open their own tier-9 scope.
                SpellHelper.beginTier(TIER);
                try {
                    for (LivingEntity e : SpellHelper.foesAround(caster, center, 5)) {
                        if (ElementalDamage.deal(caster, e, 7f * power, Element.FIRE)) {
                            e.igniteForSeconds(5);
                        }
                    }
                } finally {
                    SpellHelper.endTier();
                }
                level.playSound(null, center.x, center.y, center.z, SoundEvents.BLAZE_SHOOT,
                        SoundSource.HOSTILE, 1f, 0.6f);
            }
            // The storm ends at zero ticks or when a non-player caster dies; a player caster keeps
            // it going even while dead.
            return ticks > 0 && (caster.isAlive() || caster instanceof Player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!STORMS.isEmpty()) {
            // removeIf calls tick() on each storm once per server tick and drops every storm that
            // returns false.
            STORMS.removeIf(s -> !s.tick());
        }
    }

    /** Drop every live storm. */
    public static void clear() {
        STORMS.clear();
    }

    /**
     * Call this gem's elemental to the caster's side for {@code duration}.
     *
     * @return the result of {@link GemElementalEntity#summon}.
     */
    public boolean summon(ServerLevel level, LivingEntity caster, int duration) {
        // This delegates directly, passing this gem as the elemental's kind.
        return GemElementalEntity.summon(level, caster, this, duration);
    }
}
