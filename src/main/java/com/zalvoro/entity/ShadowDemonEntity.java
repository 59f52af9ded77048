package com.zalvoro.entity;

import com.zalvoro.registry.ModEffects;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Shadow demon minion. Two signatures:
 *
 * <ul>
 *   <li><b>Flat shadow</b> — until it fights or takes damage it stays flat;
 *       while flat, projectiles pass through it and other hits deal reduced
 *       damage.
 *   <li><b>Shadow guard</b> — when the owner is hurt by an attacker, the
 *       nearest ready demon interposes and takes the blow instead
 *       ({@link #interpose}). It also warps to dark spots near its target and
 *       deals extra damage on melee hits from behind ({@link #onMeleeHit}).
 * </ul>
 */
public class ShadowDemonEntity extends RacialMinionEntity {

    public static final int LEVEL = 30;
    public static final int WARP_COOLDOWN = 60;
    public static final int GUARD_COOLDOWN = 100;     // ticks between shadow-guard interposes
    /**
     * A flat demon unfolds for this many ticks after its last combat signal; fighting or being
     * hurt resets the countdown each tick.
     */
    public static final int UNFOLD_TICKS = 100;       // how long it stays unfolded in combat
    public static final double GUARD_RANGE = 24.0;
    public static final float BACKSTAB = 1.75F;        // melee multiplier from behind
    /**
     * Multiplier on incoming damage, not damage removed: a hit of 10 lands as 6 while flat.
     */
    public static final float FLAT_MELEE = 0.6F;       // how much of each hit a flat demon takes

    private static final EntityDataAccessor<Boolean> DATA_FLAT =
            SynchedEntityData.defineId(ShadowDemonEntity.class, EntityDataSerializers.BOOLEAN);

    private int warpCooldown;
    private int guardCooldown;
    private int unfoldTicks;

    public ShadowDemonEntity(EntityType<? extends RacialMinionEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return RacialMinionEntity.createAttributes(Kind.SHADOW_DEMON)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Demons spawn flat, so they get the projectile immunity until the first fight.
        builder.define(DATA_FLAT, true);
    }

    public boolean isFlat() {
        return entityData.get(DATA_FLAT);
    }

    private void unfold() {
        unfoldTicks = UNFOLD_TICKS;
        if (isFlat()) entityData.set(DATA_FLAT, false);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(1, new ShadowWarpGoal());
    }

    /** Warp to a dark spot near the target, preferring the one behind it. */
    private final class ShadowWarpGoal extends Goal {
        /**
         * No flags means this goal never blocks movement or look goals; it only teleports once in
         * start().
         */
        ShadowWarpGoal() { setFlags(EnumSet.noneOf(Flag.class)); }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            // Squared distances: the warp fires only when the target is between 3 and 20 blocks
            // away.
            return warpCooldown == 0 && t != null && t.isAlive()
                    && distanceToSqr(t) > 9.0 && distanceToSqr(t) < 400.0;
        }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            if (t == null) return;
            // try the spot behind the target first, otherwise somewhere beside it
            Vec3 look = t.getLookAngle().multiply(1, 0, 1);
            // A target looking straight up or down has almost no horizontal facing, so there is no
            // "behind" and only ring samples are used.
            Vec3 behind = look.lengthSqr() < 1.0e-4 ? null
                    : t.position().subtract(look.normalize().scale(1.8));
            Vec3 spot = shadowSpot(t.position(), 1.6, 2.6, behind);
            if (spot != null) {
                warpTo(spot);
                getLookControl().setLookAt(t, 30, 30);
            }
            // The cooldown is set even when no spot was found, so a failed search is not retried
            // every tick.
            warpCooldown = WARP_COOLDOWN;
        }

    }

    /**
     * Pick a standing spot around {@code center}: {@code preferred} first if
     * given, else candidates sampled on a ring between {@code rMin} and
     * {@code rMax} blocks out, each snapped to ground via {@link #ground}.
     * Returns the darkest candidate found, stopping early once a dark enough
     * one turns up after a few tries. Null if no candidate had ground.
     */
    @Nullable
    private Vec3 shadowSpot(Vec3 center, double rMin, double rMax, @Nullable Vec3 preferred) {
        Vec3 best = null;
        // Above any real light level (0 to 15), so the first grounded candidate always becomes the
        // best.
        int bestLight = 99;
        for (int i = 0; i < 12; i++) {
            Vec3 spot;
            if (i == 0 && preferred != null) {
                spot = preferred;
            } else {
                double a = random.nextDouble() * 2.0 * Math.PI;
                double r = rMin + random.nextDouble() * (rMax - rMin);
                spot = center.add(Math.cos(a) * r, 0.0, Math.sin(a) * r);
            }
            spot = ground(spot);
            if (spot == null) continue;
            int light = level().getMaxLocalRawBrightness(
                    BlockPos.containing(spot.x, spot.y + 0.5, spot.z));
            if (light < bestLight) {
                bestLight = light;
                best = spot;
            }
            // Sampling stops at the first spot with light 7 or lower once i is at least 3, so at
            // least four candidates are tried before settling. With a preferred spot that is dark,
            // checking continues, and a darker random spot can still replace it.
            if (light <= 7 && i >= 3) break;   // dark enough — stop looking
        }
        return best;
    }

    /**
     * Snap a candidate to ground near it: scan down from one block above to
     * three below for a standing y (solid floor, two-block column clear).
     * Null if no such spot exists within reach.
     */
    @Nullable
    private Vec3 ground(Vec3 c) {
        BlockPos base = BlockPos.containing(c);
        // The scan goes top-down, so the highest standing spot between +1 and -3 wins, for example
        // a ledge over a pit.
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos p = base.offset(0, dy, 0);
            if (!level().getBlockState(p).getCollisionShape(level(), p).isEmpty()) continue;
            if (!level().getBlockState(p.above()).getCollisionShape(level(), p.above()).isEmpty()) continue;
            if (level().getBlockState(p.below()).getCollisionShape(level(), p.below()).isEmpty()) continue;
            // Centered on the block and at its floor level, so the teleport lands on top of the
            // solid block below.
            return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
        }
        return null;
    }

    private void warpTo(Vec3 spot) {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.9, getZ(), 16, 0.3, 0.6, 0.3, 0.02);
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.5, getZ(), 6, 0.2, 0.4, 0.2, 0.01);
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.HOSTILE, 0.7F, 0.55F);
        // Departure effects are played at the old position before the teleport and arrival ink
        // after it.
        teleportTo(spot.x, spot.y, spot.z);
        // The old path refers to the position before the warp; stopping makes the navigator plan
        // again from here.
        getNavigation().stop();
        unfold();
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SQUID_INK, spot.x, spot.y + 0.9, spot.z, 16, 0.3, 0.6, 0.3, 0.02);
        }
    }

    // ---- every hit leaves a bleed; hits from behind deal extra damage ----
    @Override
    public void onMeleeHit(LivingEntity target) {
        target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 60, 0), this);
        // behind = the demon stands opposite the target's facing
        Vec3 toMe = position().subtract(target.position()).multiply(1, 0, 1);
        Vec3 look = target.getLookAngle().multiply(1, 0, 1);
        // Both vectors must have horizontal length, otherwise normalize() would be meaningless,
        // for example when standing exactly on the target.
        boolean behind = toMe.lengthSqr() > 1.0e-4 && look.lengthSqr() > 1.0e-4
                && toMe.normalize().dot(look.normalize()) < -0.2;
        if (behind) {
            // extra hit for 0.75x attack damage, flagged as a special hit
            target.invulnerableTime = 0;
            MeleeHits.special(this, () -> target.hurt(damageSources().mobAttack(this),
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75F));
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.CRIT, target.getX(),
                        target.getY() + 1.2, target.getZ(), 8, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // unfolded, it trails smoke
            if (!isFlat() && random.nextInt(6) == 0) {
                level().addParticle(ParticleTypes.SMOKE, getRandomX(0.6), getRandomY(),
                        getRandomZ(0.6), 0, 0.01, 0);
            }
            return;
        }
        // Cooldowns only count down on the server. The client only reads the synced flat flag.
        if (warpCooldown > 0) warpCooldown--;
        if (guardCooldown > 0) guardCooldown--;

        LivingEntity target = getTarget();
        if ((target != null && target.isAlive()) || hurtTime > 0) {
            unfold();
        }
        // The decrement runs only while unfoldTicks is positive. It goes flat again on the exact
        // tick the count reaches zero, and only if no combat renewed it that tick.
        if (unfoldTicks > 0 && --unfoldTicks == 0 && !isFlat()) {
            entityData.set(DATA_FLAT, true);
        }
    }

    /**
     * Flat shadow: unless the damage bypasses invulnerability, projectiles
     * pass through entirely and other hits deal {@link #FLAT_MELEE} damage.
     * After taking a hit there is a chance to warp to a dark spot away from
     * the attacker.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The flat check happens before super.hurt, so the reduced amount is what armor and other
        // modifiers see.
        if (isFlat() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !level().isClientSide) {
            if (source.is(DamageTypeTags.IS_PROJECTILE)) {
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 1.0, getZ(), 6, 0.2, 0.4, 0.2, 0.01);
                }
                // Returning false counts as no hit, so a deflected projectile never triggers the
                // evasive warp below.
                return false;
            }
            amount *= FLAT_MELEE;
        }
        boolean hit = super.hurt(source, amount);
        // After any landed hit there is a 40% chance, gated by the shared warp cooldown, to warp 5
        // to 9 blocks from the attacker. Without an attacker entity it warps around itself
        // instead.
        if (hit && !level().isClientSide && isAlive() && warpCooldown == 0 && random.nextFloat() < 0.4F) {
            Entity attacker = source.getEntity();
            Vec3 from = attacker != null ? attacker.position() : position();
            Vec3 spot = shadowSpot(from, 5, 9, null);
            if (spot != null) warpTo(spot);
            warpCooldown = WARP_COOLDOWN;
        }
        return hit;
    }

    /**
     * Interpose between {@code master} and {@code attacker}: warp to the
     * master's side facing the attacker, and target the attacker unless it is
     * an ally.
     */
    private void interpose(LivingEntity master, Entity attacker) {
        Vec3 dir = attacker.position().subtract(master.position()).multiply(1, 0, 1);
        // If the attacker is straight above or below the master, the demon lands on the master's
        // own position.
        Vec3 at = dir.lengthSqr() < 1.0e-4
                ? master.position() : master.position().add(dir.normalize().scale(1.2));
        Vec3 spot = ground(at);
        // If there is no standing spot, it still warps to the raw point so the guard always ends
        // up between the two.
        warpTo(spot != null ? spot : at);
        lookAt(EntityAnchorArgument.Anchor.EYES, attacker.getEyePosition());
        guardCooldown = GUARD_COOLDOWN;
        // The cooldown is set before targeting, so a guard that is hit again while interposing
        // cannot be picked for another guard.
        if (attacker instanceof LivingEntity le && !AllyUtil.isAlly(this, le)) setTarget(le);
        if (master instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.shadow_demon_guard"), true);
        }
    }

    // ---- shadow guard ----

    /**
     * Shadow guard: a hit from an attacker on the owner summons the nearest
     * ready demon in range, which takes the full hit instead of the owner.
     */
    @SubscribeEvent
    public static void onOwnerHurt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Demons are never guarded, and a demon attacker is ignored. This keeps guard() → hurt()
        // from passing back into this handler for the same blow.
        if (victim.level().isClientSide || victim instanceof ShadowDemonEntity) return;
        if (event.getAmount() <= 0) return;
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        if (attacker == null || attacker instanceof ShadowDemonEntity) return;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        List<ShadowDemonEntity> guards = victim.level().getEntitiesOfClass(ShadowDemonEntity.class,
                victim.getBoundingBox().inflate(GUARD_RANGE),
                d -> d.isAlive() && d.guardCooldown == 0 && victim.getUUID().equals(d.getOwnerUUID()));
        if (guards.isEmpty()) return;
        // orElse only satisfies the Optional; the list is already known to be non-empty.
        ShadowDemonEntity guard = guards.stream()
                .min(Comparator.comparingDouble(d -> d.distanceToSqr(victim))).orElse(guards.get(0));

        float amount = event.getAmount();
        // The event is cancelled first so the master takes nothing, even if the demon's own hurt
        // call then deflects or reduces the blow.
        event.setCanceled(true);          // the master dodges the blow...
        guard.interpose(victim, attacker);
        // The blow goes through the demon's hurt(), so while flat it reflects projectiles or takes
        // 60%, and it may then warp away.
        guard.hurt(source, amount);       // ...the demon doesn't
    }
}
