/*
 * Khajiit, a fixed-level boss that fights by spells chosen on the server each tick.
 * customServerAiStep counts down three cooldowns and, while it has a live target, takes one action
 * in a fixed order: a dragon at a health threshold, a death wave up close, raising undead below a
 * cap, or a bolt. KeepDistanceGoal steers her to stay at range, which decides which of these
 * spells come into play. Raised undead carry her UUID under the RAISED key so they can be counted,
 * and they join her cult through Zurrernorn so the cult's targeting rules apply to them.
 * dragonsCalled is saved with the entity so each threshold fires only once across reloads.
 */
package com.zalvoro.cemetery;

import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Khajiit — a LEVEL-22 magic boss of the cemetery cult: negative bolts at range, a death
 * wave up close, raised undead, and a skeleton dragon called at 70% and again at 35% health.
 */
public class KhajiitEntity extends CultBoss {
    /**
     * Used for her own level, the level given to raised undead and the level of the summoned
     * dragon.
     */
    public static final int LEVEL = 22;

    /**
     * Checked before each raise, which adds two at once, so with 5 alive a cast brings the count
     * to 7.
     */
    public static final int MAX_RAISED = 6;
    /**
     * Base values, multiplied by her magic multiplier in scaled() before use.
     */
    public static final float BOLT_DAMAGE = 5f;
    public static final float WAVE_DAMAGE = 6f;

    /**
     * Persistent-data key on raised mobs whose value is her UUID; raised() counts mobs by it.
     */
    private static final String RAISED = "ogr_khajiit_raised";

    /**
     * Cooldowns in ticks; the starting values hold back each spell at spawn (bolt 2 s, wave 5 s,
     * raise 8 s at 20 ticks per second).
     */
    private int boltCooldown = 40;
    private int waveCooldown = 100;
    private int raiseCooldown = 160;
    /**
     * Counts dragons already summoned, from 0 to 2; it selects which health threshold is still
     * pending.
     */
    private int dragonsCalled;

    public KhajiitEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 2 puts range-keeping ahead of strolling and idle looking; its MOVE and LOOK
        // flags block those goals while a target is alive.
        goalSelector.addGoal(2, new KeepDistanceGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt her outranks hunting the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipBoss() {
        var slots = new EquipmentSlot[]{EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        var types = new ArmorItem.Type[]{ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        for (int i = 0; i < slots.length; i++) {
            // Only empty armour slots are filled, so armour already present is kept, but every
            // slot gets a zero drop chance.
            if (getItemBySlot(slots[i]).isEmpty()) {
                setItemSlot(slots[i], new ItemStack(ModItems.armor(ArmorSet.KHAJIIT, types[i])));
            }
            setDropChance(slots[i], 0f);
        }
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.KHAJIIT_STAFF.get());
        HeldWeapons.hold(this, EquipmentSlot.OFFHAND, ModItems.DEATH_ORB.get());
        HeldWeapons.neutralize(this, WeaponDef.KHAJIIT_STAFF, false);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Cooldowns run down every tick, even while she has no target.
        if (boltCooldown > 0) boltCooldown--;
        if (waveCooldown > 0) waveCooldown--;
        if (raiseCooldown > 0) raiseCooldown--;
        LivingEntity t = getTarget();
        if (t == null || !t.isAlive() || !(level() instanceof ServerLevel server)) return;
        // Health fraction; for example, at 84 of 120 health it is 0.70 and the first dragon is
        // called. If one hit drops her from full to 30%, the first call happens this tick and the
        // second on the next.
        float hp = getHealth() / getMaxHealth();
        // A dragon is called once at 70% health and once more at 35%.
        if ((dragonsCalled == 0 && hp <= 0.70f) || (dragonsCalled == 1 && hp <= 0.35f)) {
            callDragon(server, t);
            // A dragon call uses up the whole tick, so no other spell fires alongside it.
            return;
        }
        // Squared distance: 16 means within 4 blocks and 24 * 24 means within 24 blocks. Only the
        // first branch that applies runs, so the wave wins over raising, and raising wins over the
        // bolt.
        double d = distanceToSqr(t);
        if (d < 16.0 && waveCooldown <= 0) {
            deathWave(server);
        } else if (raiseCooldown <= 0 && raised(server) < MAX_RAISED) {
            raiseDead(server, t);
        } else if (boltCooldown <= 0 && d < 24 * 24 && getSensing().hasLineOfSight(t)) {
            negativeBolt(t);
        }
    }

    private float scaled(float base) {
        return (float) (base * MobLevelEvents.magicMultiplier(this));
    }

    /** Fires a negative-energy projectile at the target. */
    private void negativeBolt(LivingEntity t) {
        // Each bolt is followed by a random pause of 40 to 59 ticks.
        boltCooldown = 40 + random.nextInt(20);
        // Aims from her eyes at the centre of the target's box.
        Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
        SpellProjectile.shoot(this, SpellProjectile.Kind.NEGATIVE, scaled(BOLT_DAMAGE), dir, 1.1f, t);
        SpellFx.castPose(this, 0, 12);
        playSound(SoundEvents.EVOKER_CAST_SPELL, 0.9f, 0.6f);
    }

    private void deathWave(ServerLevel server) {
        waveCooldown = 220;
        announce("death_wave");
        float damage = scaled(WAVE_DAMAGE);
        // The box is only a coarse filter (4.5 wide, 2 high). Her own cult members and creative or
        // spectator players are left out.
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.5, 2.0, 4.5), e -> e != this && e.isAlive()
                && !Zurrernorn.sameCult(this, e) && !(e instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            // The squared check trims the box to a 4.5-block radius. Knockback and wither are
            // applied only when the magic damage goes through.
            if (e.distanceToSqr(this) <= 4.5 * 4.5 && SpellHelper.magicDamage(this, null, e, damage, false)) {
                Vec3 push = e.position().subtract(position()).normalize();
                // The push is negated because knockback moves the entity opposite to the given x
                // and z, so this drives the victim away from her.
                e.knockback(1.2, -push.x, -push.z);
                // Wither amplifier 1 (level II) for 80 ticks, four seconds.
                e.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1), this);
            }
        }
        SpellFx.castPose(this, 1, 16);
        SpellFx.circle(server, position(), Spell.School.DEATH, 4.5f, 20);
        SpellHelper.particleRing(server, ModParticles.NECROTIC_WISP.get(), position(), 4.5, 48);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1f, 0.6f);
    }

    private int raised(ServerLevel server) {
        UUID me = getUUID();
        // Only living mobs within 40 blocks count, so raised undead that wander farther away free
        // up room for new ones.
        return server.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(40),
                m -> m.isAlive() && m.getPersistentData().hasUUID(RAISED)
                        && me.equals(m.getPersistentData().getUUID(RAISED))).size();
    }

    /** Raises two levelled undead, tagged as hers and enlisted in her cult. */
    private void raiseDead(ServerLevel server, LivingEntity t) {
        // The cooldown is set up front, so a cast still uses it up even if no mob is created.
        raiseCooldown = 500;
        announce("raise_dead");
        UUID cult = cult();
        for (int i = 0; i < 2; i++) {
            EntityType<? extends Mob> type = random.nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON;
            Mob mob = type.create(server);
            // create can yield null; that slot is skipped and the cast raises fewer than two.
            if (mob == null) continue;
            double a = random.nextDouble() * Math.PI * 2;
            // Chooses a random point on a ring of radius 3 around her.
            BlockPos at = BlockPos.containing(getX() + Math.cos(a) * 3, getY(), getZ() + Math.sin(a) * 3);
            mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, random.nextFloat() * 360, 0);
            // If that spot collides, the mob falls back to her own position.
            if (!server.noCollision(mob)) {
                mob.moveTo(getX(), getY(), getZ(), random.nextFloat() * 360, 0);
            }
            // Finalised as summoned before the overrides below, so its regular spawn setup runs
            // first and cannot replace them.
            EventHooks.finalizeMobSpawn(mob, server, server.getCurrentDifficultyAt(at),
                    MobSpawnType.MOB_SUMMONED, null);
            // A helmet keeps zombies and skeletons from burning in daylight. An existing helmet is
            // left alone.
            if (mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
                mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
                mob.setDropChance(EquipmentSlot.HEAD, 0f);
            }
            MobLevelEvents.assign(mob, LEVEL, MobRarity.COMMON);
            // Enlisting before addFreshEntity means Zurrernorn.onJoin sees a cult already set and
            // does not re-enlist the mob by structure.
            Zurrernorn.enlist(mob, cult);
            mob.getPersistentData().putUUID(RAISED, getUUID());
            mob.setTarget(t);
            server.addFreshEntity(mob);
            server.sendParticles(ParticleTypes.SOUL, mob.getX(), mob.getY() + 0.5, mob.getZ(),
                    15, 0.3, 0.6, 0.3, 0.02);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY() + 0.2, mob.getZ(),
                    8, 0.4, 0.1, 0.4, 0.01);
        }
        SpellFx.castPose(this, 2, 20);
        SpellFx.circle(server, position(), Spell.School.DEATH, 3, 30);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_PREPARE_SUMMON,
                SoundSource.HOSTILE, 1f, 0.6f);
    }

    /** Summons a skeleton dragon at her level, sworn to her cult. */
    private void callDragon(ServerLevel server, LivingEntity t) {
        // Incremented first, so the threshold test in customServerAiStep moves on to the next
        // threshold or stops matching.
        dragonsCalled++;
        announce("skeleton_dragon");
        BeastEntity dragon = DeathOrbItem.dragonFor(this, LEVEL, cult());
        dragon.setTarget(t);
        server.addFreshEntity(dragon);
        SpellFx.castPose(this, 1, 24);
        server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1.4, getZ(), 30, 0.4, 0.6, 0.4, 0.1);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Ambient particles run on the client only, every sixth tick.
        if (level().isClientSide && tickCount % 6 == 0) {
            level().addParticle(ParticleTypes.WITCH, getX() + (random.nextDouble() - 0.5) * 0.8,
                    getY() + 1.0, getZ() + (random.nextDouble() - 0.5) * 0.8, 0, 0.02, 0);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.EVOKER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.EVOKER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved so a reload does not re-fire thresholds already passed.
        tag.putInt("DragonsCalled", dragonsCalled);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, so a save without it starts with no dragons called.
        dragonsCalled = tag.getInt("DragonsCalled");
    }

    static final class KeepDistanceGoal extends Goal {
        private final KhajiitEntity khajiit;
        /**
         * Starts at 0, so the first tick decides a movement straight away; after that it decides
         * every 10 ticks.
         */
        private int repath;

        KeepDistanceGoal(KhajiitEntity khajiit) {
            this.khajiit = khajiit;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = khajiit.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity t = khajiit.getTarget();
            if (t == null) return;
            // Looking is updated every tick, even between movement decisions.
            khajiit.getLookControl().setLookAt(t, 30f, 30f);
            if (--repath > 0) return;
            repath = 10;
            double d = khajiit.distanceToSqr(t);
            boolean sees = khajiit.getSensing().hasLineOfSight(t);
            // Closer than 7 blocks she flees toward a random point up to 10 blocks out and 5 up or
            // down away from the target. If no point is found she keeps her current path.
            if (d < 7 * 7) {
                Vec3 away = DefaultRandomPos.getPosAway(khajiit, 10, 5, t.position());
                if (away != null) {
                    khajiit.getNavigation().moveTo(away.x, away.y, away.z, 1.15);
                }
            } else if (d > 16 * 16 || !sees) {
                khajiit.getNavigation().moveTo(t, 1.0);
            } else {
                khajiit.getNavigation().stop();
            }
        }
    }
}
