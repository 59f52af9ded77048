/*
 * Implements a boss mob whose server tick drives the whole fight. Each tick re-pins frozen victims
 * and advances queued meteors. On ticks where tickCount % 20 is 0 it regenerates mana, adjusts
 * rage and pulses the aura; where it is 10 it may cast, so upkeep and casting never share a tick.
 * Rage lives in synched entity data so the client branch of tick can scale ember particles from
 * it, while on the server every rage change flows through addRage into applyRage's transient
 * attribute modifiers. The frozen map and meteor list are server-side state read only by
 * tickFrozen and tickMeteors; save data keeps just rage and mana.
 */
package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Wrath, a fire lord whose fight is built around a rage resource.
 *
 * RAGE (0-100):
 *  - up:  4 when hurt by a living attacker, 2 on every melee hit he deals,
 *    1/sec while he has a living target.
 *  - down: 3/sec while he has no living target.
 *  - scales transient modifiers up to +60% attack damage, +12 armor and
 *    +6 toughness. Reaching 100 roars once; falling under 50 re-arms the roar.
 *
 * Every second he burns foes around him with a fire aura (3 plus up to 4
 * with rage), and every melee hit ignites the target for 5s.
 *
 * Spells (mana 100, +1/sec):
 *  - TIME STOP (60 mana, needs 2+ foes within 14 blocks): foes in 14 blocks,
 *    except bosses and Overlords, are pinned in place for 60 ticks and
 *    receive slowness, weakness, mining fatigue and Arcane Silence.
 *  - METEOR RAIN (50 mana): 4 staggered meteors around the target, each
 *    dealing 26 fire damage within 3.5 blocks with ignition and knockback.
 *  - VERMILLION NOVA (40 mana): instant 32 fire damage within 5 blocks of
 *    the target, with ignition.
 *
 * Spell damage is dealt inside SpellHelper.beginTier(10) / endTier().
 */
public class WrathEntity extends EvilLordEntity {

    public static final int LEVEL = 84;
    /**
     * Returned unchanged by holyMultiplier.
     */
    public static final float HOLY_TAKEN = 4.0F;

    public static final int RAGE_MAX = 100;
    public static final int RAGE_ON_HURT = 4;
    public static final int RAGE_ON_HIT = 2;
    public static final int RAGE_IN_COMBAT = 1;
    /**
     * Subtracted once per second when there is no live target; from full, 33 steps reach 1 and the
     * 34th clamps to 0, so an idle bar empties in about 34 seconds.
     */
    public static final int RAGE_DECAY = 3;
    /** Full-rage transient bonuses. */
    public static final double RAGE_DAMAGE = 0.60;
    public static final double RAGE_ARMOR = 12.0;
    public static final double RAGE_TOUGHNESS = 6.0;

    public static final float AURA_RADIUS = 3.5F;
    public static final float AURA_DAMAGE = 3.0F;
    /** Extra aura damage at full rage. */
    public static final float AURA_RAGE_DAMAGE = 4.0F;

    public static final float MANA_MAX = 100.0F;
    public static final float MANA_REGEN = 1.0F;

    public static final float TIME_STOP_COST = 60.0F;
    public static final float METEOR_COST = 50.0F;
    public static final float NOVA_COST = 40.0F;
    /**
     * Cooldowns drop by one per server tick, so at 20 ticks per second 900 is 45 seconds, 600 is
     * 30 and 400 is 20.
     */
    public static final int TIME_STOP_COOLDOWN = 900;
    public static final int METEOR_COOLDOWN = 600;
    public static final int NOVA_COOLDOWN = 400;

    public static final float TIME_STOP_RADIUS = 14.0F;
    public static final int TIME_STOP_TICKS = 60;
    public static final int METEORS = 4;
    /**
     * Length of the visible descent; meteor i starts its countdown at 24 + 8 * i, so the four land
     * 24, 32, 40 and 48 ticks after the cast.
     */
    public static final int METEOR_FALL_TICKS = 24;
    public static final float METEOR_DAMAGE = 26.0F;
    public static final float METEOR_RADIUS = 3.5F;
    public static final float NOVA_DAMAGE = 32.0F;
    public static final float NOVA_RADIUS = 5.0F;

    /**
     * Compared against distanceToSqr after squaring, i.e. against 576.
     */
    private static final double CAST_RANGE = 24.0;

    /**
     * Synced to clients so the client branch of tick can read rage for its particles without any
     * other state.
     */
    private static final EntityDataAccessor<Integer> DATA_RAGE =
            SynchedEntityData.defineId(WrathEntity.class, EntityDataSerializers.INT);

    /**
     * Fixed ids let addOrUpdateTransientModifier replace the previous rage modifier instead of
     * stacking a new one, and let removeModifier find it again.
     */
    private static final ResourceLocation RAGE_DAMAGE_ID = ZalvoRo.id("wrath_rage_damage");
    private static final ResourceLocation RAGE_ARMOR_ID = ZalvoRo.id("wrath_rage_armor");
    private static final ResourceLocation RAGE_TOUGHNESS_ID = ZalvoRo.id("wrath_rage_toughness");

    private float mana = MANA_MAX;
    /**
     * Starting cooldowns stagger the opening: nova is ready after 3 seconds, meteors after 5 and
     * time stop after 10. They are not written to save data, so a reloaded entity starts from
     * these values again.
     */
    private int timeStopCd = 200;
    private int meteorCd = 100;
    private int novaCd = 60;
    /** Pending meteor falls: double[] {x, y, z, ticksRemaining}. */
    private final List<double[]> meteors = new ArrayList<>();
    /** Frozen victims: UUID -> {x, y, z, yaw, pitch, untilTick}. */
    private final Map<UUID, double[]> frozen = new HashMap<>();
    /**
     * Latch that limits the roar to one per climb to full rage; addRage clears it only when rage
     * drops below half.
     */
    private boolean roared;

    public WrathEntity(final EntityType<? extends Monster> type, final Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return lordAttributes(180.0, 18.0, 18.0, 10.0, 0.36);
    }

    @Override
    protected ItemStack treasure() {
        return new ItemStack((ItemLike) ModItems.WRATH_CLAWS.get());
    }

    @Override
    public float holyMultiplier() {
        return HOLY_TAKEN;
    }

    // ------------------------------------------------------------------ RAGE

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registered after super so the parent's entries exist first; rage starts at 0.
        builder.define(DATA_RAGE, 0);
    }

    public int rage() {
        // Reads the synced value, so it works on both client and server.
        return entityData.get(DATA_RAGE);
    }

    /**
     * Clamps into 0..100 and returns early when the clamp leaves the value unchanged, so decay at
     * 0 or gains at 100 neither rebuild modifiers nor reach the roar check. Example: rage 98 plus
     * 4 clamps to 100, stores it, applies full modifiers and roars if the latch is open.
     */
    private void addRage(final int amount) {
        final int old = rage();
        final int now = Math.max(0, Math.min(RAGE_MAX, old + amount));
        if (now == old) {
            return;
        }
        entityData.set(DATA_RAGE, now);
        applyRage(now);
        if (now == RAGE_MAX && !roared) {
            roared = true;
            playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 0.6F);
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight() * 0.6, getZ(),
                        80, 1.0, 1.4, 1.0, 0.12);
            }
        } else if (now < RAGE_MAX / 2) {
            // RAGE_MAX / 2 is integer 50, so only rage 49 or lower re-arms the roar; values 50 to
            // 99 leave the latch as it is.
            roared = false;
        }
    }

    /** Set / clear the three rage modifiers to match the current value. */
    private void applyRage(final int value) {
        // Fraction of full rage; at rage 25 this is 0.25, giving a +15% total-multiplier on attack
        // damage, +3 armor and +1.5 toughness.
        final double f = value / (double) RAGE_MAX;
        set(Attributes.ATTACK_DAMAGE, RAGE_DAMAGE_ID, RAGE_DAMAGE * f, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(Attributes.ARMOR, RAGE_ARMOR_ID, RAGE_ARMOR * f, AttributeModifier.Operation.ADD_VALUE);
        set(Attributes.ARMOR_TOUGHNESS, RAGE_TOUGHNESS_ID, RAGE_TOUGHNESS * f, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Removes the modifier when the amount is zero, which only happens at rage 0, rather than
     * keeping a zero-valued one; a missing attribute instance is skipped.
     */
    private void set(final Holder<Attribute> attribute, final ResourceLocation id,
                     final double amount, final AttributeModifier.Operation op) {
        final AttributeInstance inst = getAttribute(attribute);
        if (inst == null) {
            return;
        }
        if (amount <= 0.0) {
            inst.removeModifier(id);
        } else {
            inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    // ------------------------------------------------------------ melee/hurt

    @Override
    public void onMeleeHit(final LivingEntity target) {
        // Every claw hit ignites the target and feeds the rage.
        target.igniteForSeconds(5.0F);
        addRage(RAGE_ON_HIT);
        // sendParticles exists only on ServerLevel, so outside the server only the ignition and
        // rage gain happen.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.FLAME, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    14, 0.4, 0.4, 0.4, 0.05);
            server.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        // Rage is added only when super.hurt accepted the damage, only on the server, and only
        // when the source has a living attacker, so hits with no attacking entity and rejected
        // hits feed nothing.
        final boolean hit = super.hurt(source, amount);
        if (hit && !level().isClientSide && source.getEntity() instanceof LivingEntity) {
            // Pain is fuel.
            addRage(RAGE_ON_HURT);
        }
        return hit;
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void tick() {
        super.tick();
        // The client branch only spawns particles from synced rage and returns before any server
        // logic runs.
        if (level().isClientSide) {
            // Embers: more of them as the rage climbs.
            final int r = rage();
            // nextInt(1) is always 0, so above 60 rage an ember spawns every tick, above 20 about
            // every other tick, and otherwise about one tick in three.
            if (random.nextInt(r > 60 ? 1 : (r > 20 ? 2 : 3)) == 0) {
                level().addParticle(ParticleTypes.FLAME,
                        getRandomX(1.0), getY() + getBbHeight() * (0.45 + random.nextDouble() * 0.5),
                        getRandomZ(1.0), 0.0, 0.04, 0.0);
            }
            // Lava drips only at full rage, on roughly half the ticks.
            if (r >= RAGE_MAX && random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.LAVA,
                        getRandomX(0.8), getY() + getBbHeight() * 0.7,
                        getRandomZ(0.8), 0.0, 0.0, 0.0);
            }
            return;
        }
        // Once dead, all upkeep stops, so frozen entries are no longer re-pinned and pending
        // meteors never land.
        if (!(level() instanceof ServerLevel server) || !isAlive()) {
            return;
        }

        // ── Always-on: re-pin the frozen and fall out the meteors.
        tickFrozen(server);
        tickMeteors(server);

        if (tickCount % 20 == 0) {
            // ── Per-second upkeep.
            mana = Math.min(MANA_MAX, mana + MANA_REGEN);
            final LivingEntity t = getTarget();
            // A target that getTarget still returns but that is dead counts as no target, so rage
            // decays.
            addRage(t != null && t.isAlive() ? RAGE_IN_COMBAT : -RAGE_DECAY);
            fireAura(server);
        }

        // Cooldowns and the spells.
        if (timeStopCd > 0) {
            // These decrements run every tick, independent of the once-per-second cast check.
            timeStopCd--;
        }
        if (meteorCd > 0) {
            meteorCd--;
        }
        if (novaCd > 0) {
            novaCd--;
        }
        // Offset by half a second from the upkeep block, so a cast check sees the mana regenerated
        // that second.
        if (tickCount % 20 == 10) {
            tryCast(server);
        }
    }

    /** Fire aura around himself, scaled by rage. */
    private void fireAura(final ServerLevel server) {
        final float dmg = AURA_DAMAGE + AURA_RAGE_DAMAGE * rage() / (float) RAGE_MAX;
        for (final LivingEntity e : SpellHelper.foesAround(this, position(), AURA_RADIUS)) {
            if (ElementalDamage.deal(this, e, dmg, Element.FIRE)) {
                e.igniteForSeconds(3.0F);
            }
        }
        SpellHelper.particleRing(server, ParticleTypes.FLAME, position().add(0, 0.2, 0), AURA_RADIUS, 24);
    }

    /**
     * Requires a live target within 24 blocks and in line of sight, then a one-in-three roll.
     * Spells are tried in fixed priority, time stop, meteor, nova, and at most one fires per
     * check. Example: with 70 mana, all cooldowns ready and one foe nearby, time stop is skipped
     * for too few foes, meteor takes 50 and leaves 20, too little for nova.
     */
    private void tryCast(final ServerLevel server) {
        final LivingEntity t = getTarget();
        if (t == null || !t.isAlive() || distanceToSqr(t) > CAST_RANGE * CAST_RANGE || !hasLineOfSight(t)) {
            return;
        }
        if (random.nextInt(3) != 0) {
            return;
        }
        if (timeStopCd <= 0 && mana >= TIME_STOP_COST
                && SpellHelper.foesAround(this, position(), TIME_STOP_RADIUS).size() >= 2) {
            mana -= TIME_STOP_COST;
            timeStopCd = TIME_STOP_COOLDOWN;
            timeStop(server);
        } else if (meteorCd <= 0 && mana >= METEOR_COST) {
            mana -= METEOR_COST;
            meteorCd = METEOR_COOLDOWN;
            meteorFall(server, t.position());
        } else if (novaCd <= 0 && mana >= NOVA_COST) {
            mana -= NOVA_COST;
            novaCd = NOVA_COOLDOWN;
            vermillionNova(server, t.position());
        }
    }

    /**
     * The finally block pairs every beginTier with an endTier even if the spell throws.
     */
    private void cast(final int tier, final Runnable spell) {
        SpellHelper.beginTier(tier);
        try {
            spell.run();
        } finally {
            SpellHelper.endTier();
        }
    }

    // --------------------------------------------------------- TIME STOP

    private void timeStop(final ServerLevel server) {
        // Absolute game time at which the pin ends, stored as slot 5 of the victim's record.
        final long until = server.getGameTime() + TIME_STOP_TICKS;
        for (final LivingEntity e : SpellHelper.foesAround(this, position(), TIME_STOP_RADIUS)) {
            if (e.getType().is(Tags.EntityTypes.BOSSES) || RacialEvents.subRace(e) == SubRace.OVERLORD) {
                continue;
            }
            // put replaces any earlier entry, so a foe caught again is re-pinned at its current
            // spot with a fresh end time.
            frozen.put(e.getUUID(), new double[]{e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), until});
            // The freeze plus the silence.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, TIME_STOP_TICKS, 9, false, false), this);
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, TIME_STOP_TICKS, 9, false, false), this);
            e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, TIME_STOP_TICKS, 4, false, false), this);
            e.addEffect(new MobEffectInstance(ModEffects.ARCANE_SILENCE, TIME_STOP_TICKS, 0, false, true), this);
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, e.getX(), e.getY() + e.getBbHeight() * 0.5,
                    e.getZ(), 20, 0.3, 0.5, 0.3, 0.02);
        }
        SpellFx.circle(server, position(), Spell.School.ARCANE, TIME_STOP_RADIUS, 48);
        server.sendParticles(ParticleTypes.END_ROD, getX(), getY() + getBbHeight() * 0.6, getZ(),
                60, TIME_STOP_RADIUS * 0.4, 1.5, TIME_STOP_RADIUS * 0.4, 0.0);
        playSound(SoundEvents.BEACON_DEACTIVATE, 2.0F, 0.5F);
        playSound(SoundEvents.ILLUSIONER_CAST_SPELL, 1.6F, 0.4F);
    }

    /**
     * Entries are dropped when the UUID no longer resolves to a living entity in this level, when
     * it is dead, or once game time reaches the stored end.
     */
    private void tickFrozen(final ServerLevel server) {
        if (frozen.isEmpty()) {
            return;
        }
        final long now = server.getGameTime();
        final Iterator<Map.Entry<UUID, double[]>> it = frozen.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<UUID, double[]> en = it.next();
            final double[] f = en.getValue();
            final Entity e = server.getEntity(en.getKey());
            if (!(e instanceof LivingEntity living) || !living.isAlive() || now >= f[5]) {
                it.remove();
                continue;
            }
            // Zeroing velocity and stopping navigation every tick keeps mobs from building
            // momentum or pathing between checks.
            living.setDeltaMovement(Vec3.ZERO);
            if (living instanceof Mob mob) {
                mob.getNavigation().stop();
            }
            // Pin: jumps and pushes get undone the same tick.
            if (living.distanceToSqr(f[0], f[1], f[2]) > 0.01) {
                if (living instanceof ServerPlayer sp) {
                    sp.connection.teleport(f[0], f[1], f[2], (float) f[3], (float) f[4]);
                } else {
                    living.teleportTo(f[0], f[1], f[2]);
                }
            }
            // Uses the boss's own tickCount, so all victims emit their particles on the same
            // ticks.
            if (tickCount % 10 == 0) {
                server.sendParticles(ParticleTypes.REVERSE_PORTAL, living.getX(),
                        living.getY() + living.getBbHeight() * 0.5, living.getZ(), 4, 0.3, 0.4, 0.3, 0.0);
            }
        }
    }

    // ----------------------------------------------------------- METEORS

    private void meteorFall(final ServerLevel server, final Vec3 center) {
        for (int i = 0; i < METEORS; i++) {
            final double a = random.nextDouble() * Math.PI * 2.0;
            // The first meteor lands on the target's position; the others scatter at a random
            // angle 1.5 to 4 blocks away. All use the target's y taken at cast time.
            final double d = i == 0 ? 0.0 : 1.5 + random.nextDouble() * 2.5;
            meteors.add(new double[]{center.x + Math.cos(a) * d, center.y, center.z + Math.sin(a) * d,
                    METEOR_FALL_TICKS + i * 8});
        }
        SpellFx.circle(server, center, Spell.School.ARCANE, METEOR_RADIUS + 1.5F, 40);
        playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 1.8F, 0.5F);
    }

    private void tickMeteors(final ServerLevel server) {
        // Iterates backwards so meteors.remove(i) doesn't shift unvisited entries.
        for (int i = meteors.size() - 1; i >= 0; i--) {
            final double[] m = meteors.get(i);
            m[3] -= 1.0;
            // Meteors with extra delay stay invisible until their countdown drops to 24.
            if (m[3] > METEOR_FALL_TICKS) {
                continue; // staggered entry
            }
            if (m[3] > 0) {
                // Height falls linearly from 22 blocks toward 0; at m[3] = 12, h = 12 / 24 * 22 =
                // 11.
                final double h = (m[3] / METEOR_FALL_TICKS) * 22.0;
                server.sendParticles(ParticleTypes.FLAME, m[0], m[1] + h, m[2], 8, 0.35, 0.35, 0.35, 0.01);
                server.sendParticles(ParticleTypes.LARGE_SMOKE, m[0], m[1] + h + 0.8, m[2], 3, 0.25, 0.4, 0.25, 0.01);
                continue;
            }
            // Impact.
            final Vec3 at = new Vec3(m[0], m[1], m[2]);
            // Impact uses the stored point, so a target that moved after the cast can step out of
            // the 3.5-block radius.
            cast(10, () -> {
                for (final LivingEntity e : SpellHelper.foesAround(this, at, METEOR_RADIUS)) {
                    if (ElementalDamage.deal(this, e, METEOR_DAMAGE, Element.FIRE)) {
                        e.igniteForSeconds(6.0F);
                    }
                    final Vec3 push = e.position().subtract(at);
                    // Guards normalize against a near-zero vector; a foe standing at the impact
                    // point gets only the upward push.
                    final Vec3 dir = push.lengthSqr() < 1.0E-4 ? Vec3.ZERO : push.normalize().scale(0.8);
                    e.push(dir.x, 0.5, dir.z);
                    // Knockback is applied whether or not the damage was accepted; hurtMarked
                    // makes the new velocity get sent to clients.
                    e.hurtMarked = true;
                }
            });
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 0.5, at.z, 1, 0, 0, 0, 0);
            server.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.5, at.z, 60, 1.75, 0.6, 1.75, 0.1);
            server.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 12, METEOR_RADIUS * 0.4, 0.3,
                    METEOR_RADIUS * 0.4, 0.0);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                    getSoundSource(), 1.6F, 0.6F);
            // Removed only after impact, so each meteor deals damage once.
            meteors.remove(i);
        }
    }

    // --------------------------------------------------------------- NOVA

    private void vermillionNova(final ServerLevel server, final Vec3 center) {
        // Centered on the target's position, not the boss's, so the boss can hit foes up to 24
        // blocks away.
        cast(10, () -> {
            for (final LivingEntity e : SpellHelper.foesAround(this, center, NOVA_RADIUS)) {
                if (ElementalDamage.deal(this, e, NOVA_DAMAGE, Element.FIRE)) {
                    e.igniteForSeconds(6.0F);
                }
            }
        });
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1.0, center.z, 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.FLAME, center.x, center.y + 1.0, center.z, 140, 2.5, 1.2, 2.5, 0.12);
        server.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.5, center.z, 24, 2.0, 0.4, 2.0, 0.0);
        SpellFx.circle(server, center, Spell.School.ARCANE, NOVA_RADIUS, 30);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 0.7F);
        playSound(SoundEvents.BLAZE_SHOOT, 1.4F, 0.5F);
    }

    // ------------------------------------------------------------- sounds

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final DamageSource source) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        playSound(SoundEvents.RAVAGER_STEP, 0.8F, 0.8F);
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    // ------------------------------------------------------------- saving

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only rage and mana persist; cooldowns, frozen victims, pending meteors and the roar
        // latch reset on reload.
        tag.putInt("Rage", rage());
        tag.putFloat("Mana", mana);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, and out-of-range values are clamped to 0..100.
        entityData.set(DATA_RAGE, Math.max(0, Math.min(RAGE_MAX, tag.getInt("Rage"))));
        // Setting the data directly bypasses addRage, so the modifiers must be rebuilt here to
        // match the loaded rage.
        applyRage(rage());
        // Entities saved without mana start at full mana.
        mana = tag.contains("Mana") ? tag.getFloat("Mana") : MANA_MAX;
    }
}
