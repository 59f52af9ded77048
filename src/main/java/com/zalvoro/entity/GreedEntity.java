package com.zalvoro.entity;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * GREED — a level 84 lord who fights with his war scythe and leans on spells that help his side
 * or hinder his foes.
 *
 * <p><b>Three habits:</b></p>
 * <ul>
 *   <li><b>Army</b> — raises imps (see {@link RacialMinionEntity}) to fight beside him, on a slow
 *       timer, up to a cap of {@code 8}.</li>
 *   <li><b>Command</b> — a passive pulse that briefly empowers nearby allies every two seconds.</li>
 *   <li><b>Miracle</b> — every 10 seconds, a random pick of a big moment: magic arrows, a
 *       firebolt, haste or empowerment for his own side, a curse on his foes, an explosion at the
 *       target, a negative burst, chain lightning, or a mass heal when someone is hurt. Every spell
 *       is cast through {@link SpellHelper} at its tier.</li>
 * </ul>
 */
public class GreedEntity extends EvilLordEntity {

    public static final int LEVEL = 84;

    public static final int ARMY_COOLDOWN = 600;   // 30 seconds
    public static final int ARMY_IMPS = 4;
    public static final int ARMY_MAX = 8;          // total imps kept beside him
    public static final int MIRACLE_COOLDOWN = 200;
    public static final double COMMAND_RADIUS = 12.0;
    private static final double CAST_RANGE = 24.0;

    /**
     * The first summon comes 100 ticks and the first miracle 60 ticks after he appears, so he does
     * not open a fight with both at once.
     */
    private int armyCd = 100, miracleCd = 60;

    public GreedEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        holdScythe();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return EvilLordEntity.lordAttributes(150.0, 14.0, 16.0, 8.0, 0.32);
    }

    /** Puts the scythe in his main hand; re-applied every second in case it is lost. */
    private void holdScythe() {
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GREED_WAR_SCYTHE.get());
        HeldWeapons.neutralize(this, WeaponDef.GREED_WAR_SCYTHE, false);
    }

    @Override
    protected ItemStack treasure() {
        return new ItemStack(ModItems.GREED_WAR_SCYTHE.get());
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        if (!(level() instanceof ServerLevel server)) return;
        server.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(),
                target.getY() + target.getBbHeight() * 0.5, target.getZ(), 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.WAX_ON, target.getX(),
                target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.4, 0.4, 0.4, 0.05);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (random.nextInt(6) == 0) {
                level().addParticle(ParticleTypes.WAX_ON, getRandomX(0.6),
                        getY() + random.nextDouble() * getBbHeight(), getRandomZ(0.6), 0, 0.02, 0);
            }
            return;
        }
        if (!(level() instanceof ServerLevel server) || !isAlive()) return;
        // Re-equipping every 20 ticks restores the scythe if it has been taken or replaced.
        if (tickCount % 20 == 0) holdScythe();

        // Command runs every 40 ticks and gives 60 ticks of Strength, so allies who stay near him
        // keep the effect without a gap.
        if (tickCount % 40 == 0) command(server);

        LivingEntity target = getTarget();
        boolean engaged = target != null && target.isAlive();

        // Cooldowns keep running down while he has no target, so he can act as soon as he engages.
        if (armyCd > 0) { armyCd--; }
        if (miracleCd > 0) { miracleCd--; }
        if (!engaged) return;

        // Army — top the swarm back up to the cap.
        if (armyCd <= 0 && impsAround() < ARMY_MAX) {
            // The cooldown restarts even when no imp could be raised, so a failed summon is not
            // retried every tick.
            armyCd = ARMY_COOLDOWN;
            // The return value is the count actually spawned, and the casting motion and circle
            // play only when at least one imp appeared.
            int added = summonImps(Math.min(ARMY_IMPS, ARMY_MAX - impsAround()));
            if (added > 0) {
                swing(InteractionHand.OFF_HAND);   // a casting motion
                SpellFx.circle(server, position(), Spell.School.SHADOW, 4.0f, 40);
            }
        }

        // Miracle
        if (miracleCd <= 0 && distanceToSqr(target) < CAST_RANGE * CAST_RANGE && hasLineOfSight(target)) {
            miracleCd = MIRACLE_COOLDOWN;
            miracle(server, target);
        }
    }

    /** How many of this lord's imps are still standing nearby. */
    private int impsAround() {
        // With no owner id there is nothing to match imps against, so the count is 0 and the army
        // is topped up whenever its cooldown allows.
        if (getOwnerUUID() == null) return 0;
        return level().getEntitiesOfClass(RacialMinionEntity.class, getBoundingBox().inflate(CAST_RANGE),
                e -> e.isAlive() && e.getType() == ModEntities.IMP.get()
                        && getOwnerUUID().equals(e.getOwnerUUID())).size();
    }

    /** Brief Strength for every ally standing near him. */
    private void command(ServerLevel server) {
        for (LivingEntity ally : alliesNear()) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 0, true, true), this);
        }
    }

    private List<LivingEntity> alliesNear() {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(COMMAND_RADIUS),
                e -> e != this && e.isAlive() && AllyUtil.isAlly(this, e));
    }

    // ================================================================
    //  Miracle — a randomized pick of big moments
    // ================================================================

    private void miracle(ServerLevel server, LivingEntity target) {
        List<Runnable> plays = new ArrayList<>();
        // Allies are gathered once, and the support plays below reuse that same list.
        List<LivingEntity> buddies = alliesNear();

        plays.add(() -> cast(1, () -> magicArrows(target)));                // horde, weak each
        plays.add(() -> cast(3, () -> fireball(target)));                  // large firebolt
        plays.add(() -> cast(4, () -> curse(server)));                     // weakness/slow on foes around him
        plays.add(() -> cast(6, () -> explosion(server, target.position()))); // big AoE at the target
        plays.add(() -> cast(6, () -> negativeBurst(server)));              // big negative-element AoE
        plays.add(() -> cast(7, () -> chainLightning(server, target)));     // arcing lightning

        // Buffs for his side are only in the pool when someone is there to receive them, so they
        // never waste a miracle.
        if (!buddies.isEmpty()) {
            plays.add(() -> cast(3, () -> haste(server, buddies)));        // speed + mining for his side
            plays.add(() -> cast(4, () -> empower(server, buddies)));      // power + resistance for his side
        }
        // The heal joins the pool when he is below 60% health or any ally is below 50%; at 150 max
        // health that means below 90.
        boolean hurt = getHealth() < getMaxHealth() * 0.6f
                || buddies.stream().anyMatch(a -> a.getHealth() < a.getMaxHealth() * 0.5f);
        if (hurt) plays.add(() -> cast(5, () -> massHeal(server, buddies)));

        // Each option in the pool is equally likely, so adding the conditional plays thins out the
        // chance of every other one.
        plays.get(random.nextInt(plays.size())).run();
        server.sendParticles(ParticleTypes.SOUL, getX(), getY() + getBbHeight() * 0.7, getZ(),
                12, 0.4, 0.5, 0.4, 0.04);
        swing(InteractionHand.OFF_HAND);
    }

    /** Begins a spell tier, runs the spell body, and always ends the tier. */
    private void cast(int tier, Runnable work) {
        // The tier must be ended even if the spell body throws, or the tier would still be set for
        // whatever casts next.
        SpellHelper.beginTier(tier);
        try {
            work.run();
        } finally {
            SpellHelper.endTier();
        }
    }

    // ---- offense ----

    /** Three weak magic arrows fanned at the target. */
    private void magicArrows(LivingEntity target) {
        for (int i = 0; i < 3; i++) {
            // The offsets (i - 1) * 0.6 spread the three arrows as -0.6, 0 and +0.6 along world x,
            // with a 0.3 lift, rather than across the line to the target.
            Vec3 dir = target.getBoundingBox().getCenter().subtract(getEyePosition()).add((i - 1) * 0.6, 0.3, 0);
            SpellProjectile.shoot(this, SpellProjectile.Kind.MAGIC_ARROW, 8f, dir, 1.4f, target);
        }
        playSound(SoundEvents.EVOKER_CAST_SPELL, 1.0f, 1.4f);
    }

    /** A single heavy firebolt aimed at the target. */
    private void fireball(LivingEntity target) {
        Vec3 dir = target.getBoundingBox().getCenter().subtract(getEyePosition());
        SpellProjectile.shoot(this, SpellProjectile.Kind.FIREBALL, 22f, dir, 1.2f, target);
        playSound(SoundEvents.BLAZE_SHOOT, 1.2f, 0.8f);
    }

    // ---- support: his own side ----

    /** Speed and mining haste — his side moves and swings faster. */
    private void haste(ServerLevel server, List<LivingEntity> buddies) {
        for (LivingEntity ally : buddies) {
            ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300, 1), this);
            ally.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 300, 1), this);
            server.sendParticles(ParticleTypes.CLOUD, ally.getX(), ally.getY() + 0.2, ally.getZ(),
                    8, 0.3, 0.1, 0.3, 0.02);
        }
        playSound(SoundEvents.ILLUSIONER_CAST_SPELL, 1.0f, 1.4f);
    }

    /** Strength and resistance — his side hits harder and tanks more. */
    private void empower(ServerLevel server, List<LivingEntity> buddies) {
        for (LivingEntity ally : buddies) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 300, 1), this);
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 300, 0), this);
            server.sendParticles(ParticleTypes.ENCHANTED_HIT, ally.getX(),
                    ally.getY() + ally.getBbHeight() * 0.6, ally.getZ(), 10, 0.3, 0.4, 0.3, 0.1);
        }
        playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 1.0f, 1.0f);
    }

    /** Weakness and slowness on every foe around him. */
    private void curse(ServerLevel server) {
        for (LivingEntity e : SpellHelper.foesAround(this, position(), 10.0)) {
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1), this);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 1), this);
            server.sendParticles(ParticleTypes.WITCH, e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(),
                    10, 0.3, 0.4, 0.3, 0.02);
        }
        SpellFx.circle(server, position(), Spell.School.SHADOW, 10.0f, 30);
        playSound(SoundEvents.EVOKER_PREPARE_WOLOLO, 1.0f, 0.7f);
    }

    /** Heals his side and himself for a quarter of their maximum health. */
    private void massHeal(ServerLevel server, List<LivingEntity> buddies) {
        // The list is copied so that adding himself does not change the caller's list of allies.
        List<LivingEntity> ranks = new ArrayList<>(buddies);
        ranks.add(this);
        for (LivingEntity unit : ranks) {
            unit.heal(unit.getMaxHealth() * 0.25f);
            server.sendParticles(ParticleTypes.HEART, unit.getX(),
                    unit.getY() + unit.getBbHeight() + 0.2, unit.getZ(), 4, 0.3, 0.2, 0.3, 0);
        }
        playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.2f, 0.8f);
    }

    // ---- offense: AoE ----

    /** An explosion at the given point — big damage, short reach. */
    private void explosion(ServerLevel server, Vec3 centre) {
        for (LivingEntity hit : SpellHelper.foesAround(this, centre, 3.5)) {
            SpellHelper.magicDamage(this, null, hit, 26f, false);
        }
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y + 0.8, centre.z,
                1, 0, 0, 0, 0);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.9f);
    }

    /** A negative-element burst hitting every foe around him. */
    private void negativeBurst(ServerLevel server) {
        for (LivingEntity hit : SpellHelper.foesAround(this, position(), 6.0)) {
            ElementalDamage.deal(this, hit, 20f, Element.NEGATIVE);
        }
        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0, getZ(),
                60, 3.0, 0.8, 3.0, 0.03);
        SpellFx.circle(server, position(), Spell.School.DEATH, 6.0f, 30);
        playSound(SoundEvents.WITHER_SHOOT, 1.0f, 0.6f);
    }

    /** Arcing storm: the bolt leaps through up to five foes, each time to the nearest one not yet struck. */
    private void chainLightning(ServerLevel server, LivingEntity start) {
        List<LivingEntity> struck = new ArrayList<>();
        Vec3 leap = getEyePosition();
        LivingEntity next = start;
        for (int leg = 0; leg < 5 && next != null; leg++) {
            LivingEntity current = next;
            // A foe is marked as struck before the search for the next one, so the bolt never
            // returns to any foe it has already hit.
            struck.add(current);
            Vec3 arrive = current.getBoundingBox().getCenter();
            SpellHelper.particleLine(server, ParticleTypes.ELECTRIC_SPARK, leap, arrive, 0.3);
            SpellHelper.magicDamage(this, null, current, 24f, false);
            leap = arrive;
            // Arc onward to the nearest foe around the one just struck.
            next = null;
            // The search starts from the 8-block radius squared, so only foes strictly closer than
            // 8 blocks to the last one hit can be chosen.
            double best = 8.0 * 8.0;
            for (LivingEntity e : SpellHelper.foesAround(this, current.position(), 8.0)) {
                if (struck.contains(e)) continue;
                double d = e.distanceToSqr(current);
                if (d < best) { best = d; next = e; }
            }
        }
        playSound(SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0f, 1.2f);
    }

    // ---- sounds ----

    @Override
    protected @Nullable SoundEvent getAmbientSound() { return SoundEvents.PIGLIN_BRUTE_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.PIGLIN_BRUTE_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PIGLIN_BRUTE_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.NETHERITE_BLOCK_STEP, 0.8f, 0.8f);
    }

    @Override
    public float getVoicePitch() { return 0.6f; }

    // ---- persistence ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the army cooldown is saved; the miracle cooldown starts again from 0 after a
        // reload.
        tag.putInt("ArmyCd", armyCd);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without this key reads as 0, so the army can be summoned straight away.
        armyCd = tag.getInt("ArmyCd");
    }
}
