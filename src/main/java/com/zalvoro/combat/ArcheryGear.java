package com.zalvoro.combat;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.item.gear.FirmamentBowItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgEvents;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Archery gear and the Snake Shot homing arrow.
 *
 * <p><b>Archer Gauntlets</b> (curio):
 * <ul>
 *   <li><b>Draw speed</b> — one source (gauntlets or the Firmament Bow) removes an extra use tick every other
 *       tick; both sources remove one every tick.</li>
 *   <li><b>Stronger shot</b> — +20% arrow speed and +25% arrow damage.</li>
 * </ul>
 * The <b>Carapace Cuirass</b> stops non-fire projectiles — see {@link #stopsProjectile}. The <b>Mirror Visor</b>
 * readies Snake Shot ({@link #visorTick}): an infinite {@link ModEffects#SNAKE_SHOT}. Firing while it is active
 * arms a {@link #WINDOW}-tick window in which arrows home in on a target with a slight wave, leave a
 * {@link #TRAIL}, and stop homing after {@link #HUNT_TICKS} or once they stop moving.
 */
public final class ArcheryGear {

    private ArcheryGear() { }

    /** +20% launch speed for gauntlet arrows. */
    public static final double ARROW_SPEED = 1.2;

    /** +25% base damage for gauntlet arrows. */
    public static final double ARROW_DAMAGE = 1.25;
    public static final float SKILL_POWER = 1.25F;
    public static final double SKILL_COOLDOWN = 0.7;

    /** Ticks before the visor readies Snake Shot again after the armed window. */
    public static final int COOLDOWN = 3600;

    /** Duration of the armed Snake Shot window after firing. */
    public static final int WINDOW = 160;

    /** A homing arrow steers for at most this many ticks. */
    private static final int HUNT_TICKS = 100;

    private static final double RANGE = 48.0;

    // NBT keys: ready-at lives on the shooter, the rest on the arrow (last position detects a stuck arrow).
    private static final String READY_AT = "ogr_snake_ready_at";
    private static final String GAUNTLET_ARROW = "ogr_gauntlet_arrow";
    private static final String SNAKE = "ogr_snake";
    private static final String TARGET = "ogr_snake_target";
    private static final String AGE = "ogr_snake_age";
    private static final String LAST_X = "ogr_snake_x", LAST_Y = "ogr_snake_y", LAST_Z = "ogr_snake_z";

    /** Green dust trail of a homing arrow. */
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.45F, 0.85F, 0.55F), 0.8F);

    public static boolean wearsGauntlets(@Nullable LivingEntity entity) {
        return entity != null && RpgEvents.hasCurio(entity, ModItems.ARCHER_GAUNTLETS.get());
    }

    /** Whether the Carapace Cuirass stops this hit: a projectile hit without fire on a wearer. */
    public static boolean stopsProjectile(LivingEntity victim, DamageSource source, PhysicalDamage.Profile profile) {
        return profile.projectile() > 0 && !source.is(DamageTypeTags.IS_FIRE)
                && RpgEvents.hasCurio(victim, ModItems.CARAPACE_CUIRASS.get());
    }

    /** Whether the entity wears the Mirror Visor. */
    public static boolean wearsVisor(@Nullable LivingEntity entity) {
        return entity != null && RpgEvents.hasCurio(entity, ModItems.MIRROR_VISOR.get());
    }

    /** Martial-school skills available to the Ranger class. */
    public static boolean isArcherySkill(Spell spell) {
        return spell.school() == Spell.School.MARTIAL && spell.classes().contains(RpgClass.RANGER);
    }

    /** Every 10 ticks: once the ready timer has run out, grants the infinite {@link ModEffects#SNAKE_SHOT} and
     *  announces it on the action bar with a chime. */
    public static void visorTick(Player player) {
        if (player.level().isClientSide || player.tickCount % 10 != 0) return;
        if (player.hasEffect(ModEffects.SNAKE_SHOT)) return; // already ready or armed.

        long now = player.level().getGameTime();
        var tag = player.getPersistentData();
        // onArrowJoin never sets READY_AT more than WINDOW + COOLDOWN (3760 ticks) past the
        // current game time, so a larger value is reset to now, which readies Snake Shot on this
        // same pass. A missing key reads 0, so a new wearer is ready at once.
        if (tag.getLong(READY_AT) > now + WINDOW + COOLDOWN) tag.putLong(READY_AT, now); // clamp a ready time set too far ahead.
        if (now < tag.getLong(READY_AT)) return; // ready timer still running.

        // Duration -1 is infinite. onArrowJoin relies on that to tell "ready" apart from the timed
        // "armed" window.
        player.addEffect(new MobEffectInstance(ModEffects.SNAKE_SHOT, -1, 0, false, false, true));
        if (player instanceof ServerPlayer sp) sp.displayClientMessage(Component.translatable("message.zalvoro.snake_shot_ready"), true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    /** Removes Snake Shot when the visor comes off. */
    public static void visorRemoved(LivingEntity entity) {
        if (!entity.level().isClientSide() && entity.hasEffect(ModEffects.SNAKE_SHOT)) {
            entity.removeEffect(ModEffects.SNAKE_SHOT);
        }
    }

    @SubscribeEvent
    public static void onUseTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getItem().getItem() instanceof ProjectileWeaponItem)) return;

        // The event carries remaining use ticks, so lowering it advances the draw. One source
        // makes it advance 1.5 ticks per tick and both make it 2, so a 20-tick full draw takes
        // about 14 or 10 ticks.
        int rate = (wearsGauntlets(event.getEntity()) ? 1 : 0)
                + (event.getItem().getItem() instanceof FirmamentBowItem ? 1 : 0);
        if (rate == 0 || event.getDuration() <= 1) return; // never consume the last tick.

        if (rate > 1 || event.getEntity().tickCount % 2 == 0) {
            event.setDuration(event.getDuration() - 1);
        }
    }

    /** Applies the gauntlet boost and, with Snake Shot active and the visor worn, makes the arrow home. */
    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event) {
        // Arrows loaded from disk are skipped, so boosts and homing apply only when an arrow is
        // first spawned.
        if (event.getLevel().isClientSide() || event.loadedFromDisk() || !(event.getEntity() instanceof AbstractArrow arrow)) return;
        if (!(arrow.getOwner() instanceof LivingEntity owner)) return;

        var tag = arrow.getPersistentData();
        if (owner instanceof Player player && player.getData(ModAttachments.PLAYER_DATA).passiveRace() == Race.AUTOMATON) {
            // Only the direction changes; the speed is kept. This runs before the gauntlet
            // scaling, so the boost applies to the redirected vector.
            arrow.setDeltaMovement(player.getLookAngle().scale(arrow.getDeltaMovement().length())); // automatons shoot exactly along their look.
        }

        // The flag keeps an arrow that joins a level again from being boosted twice, e.g. base
        // damage 2.0 becomes 2.5 once, not 3.125.
        if (!tag.getBoolean(GAUNTLET_ARROW) && wearsGauntlets(owner)) {
            tag.putBoolean(GAUNTLET_ARROW, true);
            arrow.setBaseDamage(arrow.getBaseDamage() * ARROW_DAMAGE);
            arrow.setDeltaMovement(arrow.getDeltaMovement().scale(ARROW_SPEED));
        }

        // Snake Shot: mark this arrow as homing.
        if (tag.getBoolean(SNAKE) || !owner.hasEffect(ModEffects.SNAKE_SHOT) || !wearsVisor(owner)) return;
        var snake = owner.getEffect(ModEffects.SNAKE_SHOT);
        // Only the first arrow fired while ready swaps the infinite effect for the timed window.
        // Later arrows inside the 160-tick window skip this block but still home. The next ready
        // time is 3760 ticks after that first shot, i.e. 3600 after the window ends.
        if (snake != null && snake.isInfiniteDuration()) {
            owner.removeEffect(ModEffects.SNAKE_SHOT); // swap the ready effect for the timed armed window.
            owner.addEffect(new MobEffectInstance(ModEffects.SNAKE_SHOT, WINDOW, 0, false, false, true));
            owner.getPersistentData().putLong(READY_AT, owner.level().getGameTime() + WINDOW + COOLDOWN);
            owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL,
                    SoundSource.PLAYERS, 0.7F, 1.6F);
        }

        var target = aimed(owner);
        tag.putBoolean(SNAKE, true);
        // -1 marks "no target", so the tick handler falls back to searching ahead of the arrow.
        tag.putInt(TARGET, target == null ? -1 : target.getId());
        tag.putInt(AGE, 0);
        arrow.setNoGravity(true); // homing arrows fly without gravity.
    }

    /** The visible foe within {@link #RANGE} closest to the crosshair, or null; scored by angle first, then
     *  distance. */
    @Nullable
    private static LivingEntity aimed(LivingEntity shooter) {
        Vec3 eye = shooter.getEyePosition();
        Vec3 look = shooter.getLookAngle();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // The inflated box is a cube, so the distance check below trims its corners to a true
        // sphere.
        for (var candidate : shooter.level().getEntitiesOfClass(LivingEntity.class, shooter.getBoundingBox().inflate(RANGE))) {
            if (!valid(shooter, candidate)) continue;
            Vec3 to = candidate.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // The 0.5 floor keeps the division by dist away from zero.
            if (dist > RANGE || dist < 0.5) continue;
            double cos = to.scale(1 / dist).dot(look);
            if (cos < 0.82 || !shooter.hasLineOfSight(candidate)) continue; // ~35° cone.
            // The angle dominates. A foe at cos 0.99 and 10 blocks scores 0.4 + 0.2 = 0.6, and one
            // at cos 0.95 and 40 blocks scores 2.0 + 0.8 = 2.8. The full 48-block range adds only
            // 0.96.
            double score = (1 - cos) * 40 + dist * 0.02;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /** Mid-flight re-acquisition: the nearest foe ahead of the arrow that is hostile or targets the owner, or
     *  null. */
    @Nullable
    private static LivingEntity ahead(AbstractArrow arrow, LivingEntity owner) {
        Vec3 dir = arrow.getDeltaMovement().normalize();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (var candidate : arrow.level().getEntitiesOfClass(LivingEntity.class, arrow.getBoundingBox().inflate(16))) {
            if (!valid(owner, candidate)) continue;
            // Re-acquisition is narrower than the first pick: only hostile mobs or mobs already
            // targeting the owner qualify.
            if (!(candidate instanceof Enemy) && !(candidate instanceof Mob mob && mob.getTarget() == owner)) continue;
            Vec3 to = candidate.getBoundingBox().getCenter().subtract(arrow.position());
            double dist = to.length();
            if (dist < 0.5 || to.scale(1 / dist).dot(dir) < 0.5) continue; // a ~60° cone along the flight line.
            if (!candidate.hasLineOfSight(arrow)) continue;
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean valid(LivingEntity owner, LivingEntity candidate) {
        return candidate != owner && candidate.isAlive() && !candidate.isSpectator()
                && !(candidate instanceof ArmorStand) && AllyUtil.isFoe(owner, candidate);
    }

    /** Homing: steers a marked arrow toward its target each tick with a slight sideways wave. */
    @SubscribeEvent
    public static void onArrowTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof AbstractArrow arrow) || arrow.level().isClientSide) return;

        var tag = arrow.getPersistentData();
        if (!tag.getBoolean(SNAKE)) return;

        int age = tag.getInt(AGE) + 1;
        tag.putInt(AGE, age);

        Vec3 pos = arrow.position();
        // An arrow that no longer moves is stuck: stop homing.
        boolean blocked = age > 1 && pos.distanceToSqr(tag.getDouble(LAST_X), tag.getDouble(LAST_Y), tag.getDouble(LAST_Z)) < 1.0E-4;
        tag.putDouble(LAST_X, pos.x);
        tag.putDouble(LAST_Y, pos.y);
        tag.putDouble(LAST_Z, pos.z);
        if (blocked || age > HUNT_TICKS) {
            // Removing SNAKE makes every later tick return early, and gravity comes back.
            stop(arrow, tag);
            return;
        }

        var target = arrow.level().getEntity(tag.getInt(TARGET)) instanceof LivingEntity living && living.isAlive() ? living : null;
        if (target == null && arrow.getOwner() instanceof LivingEntity owner) {
            target = ahead(arrow, owner); // target gone: pick the next one ahead.
            tag.putInt(TARGET, target == null ? -1 : target.getId());
        }

        Vec3 vel = arrow.getDeltaMovement();
        // The floor applies only while steering, so a slowed arrow is sped back up to 1.2 when it
        // has a target.
        double speed = Math.max(vel.length(), 1.2); // minimum homing speed.
        if (target != null) {
            Vec3 to = target.getBoundingBox().getCenter().subtract(pos);
            Vec3 want = to.normalize();
            // Crossing with up gives a horizontal sideways axis. It is zero when flying straight
            // up or down, hence the x-axis fallback.
            Vec3 side = want.cross(new Vec3(0, 1, 0));
            if (side.lengthSqr() < 1.0E-4) side = new Vec3(1, 0, 0);
            // sin(age * 0.7) repeats about every 9 ticks. The sway is 0.45 at 8 blocks or more and
            // shrinks linearly, e.g. 0.225 at 4 blocks.
            double wave = Math.sin(age * 0.7) * 0.45 * Math.min(1, to.length() / 8); // smaller sway near the target.
            want = want.add(side.normalize().scale(wave)).normalize();

            arrow.setDeltaMovement(vel.normalize().lerp(want, 0.35).normalize().scale(speed)); // turn 35% toward the target each tick.
            // Flags the changed velocity so it is sent to clients.
            arrow.hasImpulse = true;
        }

        if (arrow.level() instanceof ServerLevel level) {
            level.sendParticles(TRAIL, pos.x, pos.y, pos.z, 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    private static void stop(AbstractArrow arrow, CompoundTag tag) {
        tag.remove(SNAKE);
        tag.remove(TARGET);
        tag.remove(AGE);
        arrow.setNoGravity(false);
    }

}
