/*
 * A boss mob that wears Platinum armour, keeps four weapons orbiting it and runs three timed
 * abilities from its server AI step. Each tick, customServerAiStep drives the blades, Corrosion
 * decay, the cloak, the barrier trap and the blast, in that order. Every ability is gated by a
 * ready time in absolute game time and most by a health threshold, and each one pays a share of
 * max health through drain. Two flags are synced to clients; trap and charge progress live only in
 * plain fields, and only the three ready times are saved.
 */
package com.zalvoro.platinum;

import com.zalvoro.entity.FloatingWeaponsBearer;
import com.zalvoro.item.FloatingSwordsItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Platinum armour guardian. It wears the Platinum armour pieces (none of
 * which drop) and fights with the four Platinum weapons orbiting it as
 * floating swords. Its abilities:
 * <ul>
 *   <li><b>Cloak of light</b> — glows, gains speed and takes half damage for
 *       a while.</li>
 *   <li><b>World barrier</b> — traps a player inside a ring: darkness,
 *       slowness and weakness, pulled back when straying too far, and hurt
 *       every second.</li>
 *   <li><b>Wild blast</b> — a glowing charge, then a blast that hurts and
 *       throws back foes around it.</li>
 *   <li>It cannot be blinded, darkened, confused, poisoned, starved, withered
 *       or paralysed, and is immune to fire.</li>
 * </ul>
 * Every ability costs it a share of its max health.
 */
public class PlatinumArmorEntity extends TombGuardian implements FloatingWeaponsBearer {

    // ---- constants -----------------------------------------------------------------

    public static final int LEVEL = 90;
    /**
     * Passed to FloatingSwordsItem.mobTick as the blades' range.
     */
    public static final double WEAPON_RANGE = 6.0;
    /**
     * Cloak length in ticks: 200 ticks is 10 seconds at 20 ticks per second.
     */
    public static final int CLOAK_TICKS = 200;
    /**
     * Counted from when the cloak starts, so 700 includes the 200 cloaked ticks and leaves 500
     * ticks after it ends.
     */
    public static final int CLOAK_COOLDOWN = 700;
    /**
     * Trap length; also used as the duration of the darkness, slowness and weakness it applies.
     */
    public static final int BARRIER_TICKS = 160;
    /**
     * Counted from when the trap starts, like the cloak cooldown.
     */
    public static final int BARRIER_COOLDOWN = 900;
    /**
     * Ticks between startBlast and blast: 60 ticks is 3 seconds.
     */
    public static final int BLAST_CHARGE = 60;
    /**
     * Counted from the start of the charge, not from the blast.
     */
    public static final int BLAST_COOLDOWN = 1200;
    /**
     * Damage at the blast centre; it falls linearly to half at BLAST_RADIUS (see blast).
     */
    public static final float BLAST_DAMAGE = 30.0F;
    public static final float BLAST_RADIUS = 10.0F;
    /**
     * The costs are shares of max health: with 520 max, cloak costs 26, barrier 41.6 and blast 78.
     */
    public static final float CLOAK_COST = 0.05F;
    public static final float BARRIER_COST = 0.08F;
    public static final float BLAST_COST = 0.15F;
    /**
     * Multiplier on damage taken while Corroded.
     */
    public static final float CORROSION_TAKEN = 2.0F;
    /**
     * Share of max health lost each second while Corroded: 5.2 of 520.
     */
    public static final float CORROSION_DECAY = 0.01F;

    // ---- state -------------------------------------------------------------------

    private static final EntityDataAccessor<Boolean> CLOAK =
            SynchedEntityData.defineId(PlatinumArmorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * True from startBlast until blast fires.
     */
    private static final EntityDataAccessor<Boolean> CHARGING =
            SynchedEntityData.defineId(PlatinumArmorEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Game time at which the active cloak ends; read only while CLOAK is set.
     */
    private long cloakUntil;
    /**
     * Ready times start at 0, so each ability is available on the first tick it qualifies.
     */
    private long cloakReady;
    private long barrierReady;

    /**
     * Sets a white boss bar and a fixed 1500 experience reward.
     */
    public PlatinumArmorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 1500;
    }

    @Override public int fixedLevel() { return LEVEL; }

    /**
     * Knockback resistance 1.0 means knockback never moves it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0D).add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.ATTACK_SPEED, 1.2D).add(Attributes.ARMOR, 20.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0D).add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D).add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    /**
     * Both flags must be defined here before cloaked() or the ability code reads or sets them;
     * they start false.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLOAK, false);
        builder.define(CHARGING, false);
    }

    /**
     * Lower numbers win: it floats first and prefers melee to wandering. HurtByTargetGoal outranks
     * picking the nearest player, so it turns on whoever hit it.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Puts Platinum armour into every empty armour slot; none of it drops. */
    @Override
    protected void equipGuardian() {
        // Only the four armour slots; the hands are left alone.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // A null piece leaves that slot as it is.
            Item piece = ModItems.armor(ArmorSet.PLATINUM, slot);
            // An existing item in a slot is kept, not replaced.
            if (piece != null && getItemBySlot(slot).isEmpty()) {
                setItemSlot(slot, new ItemStack(piece));
            }
            // Runs for each slot even when nothing was placed, so whatever is worn never drops.
            setDropChance(slot, 0f);
        }
    }

    /**
     * Built lazily by floatingWeapons and reused afterwards.
     */
    private List<ItemStack> weapons;

    /** The four Platinum weapons, orbiting as floating swords. */
    @Override
    public List<ItemStack> floatingWeapons() {
        // Built on the first call; later calls return the same immutable list and the same stacks.
        if (weapons == null) {
            weapons = List.of(
                    new ItemStack(ModItems.PLATINUM_SPEAR.get()),
                    new ItemStack(ModItems.PLATINUM_HAMMER.get()),
                    new ItemStack(ModItems.PLATINUM_SWORD.get()),
                    new ItemStack(ModItems.PLATINUM_KATANA.get()));
        }
        return weapons;
    }

    @Override public Formation floatingFormation() { return Formation.ORBIT; }
    @Override public float floatingScale() { return 1.3f; }

    // === immunities ===

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Named effects are refused; any other effect goes to the parent's rules.
        var eff = effect.getEffect();
        if (eff.equals(MobEffects.BLINDNESS) || eff.equals(MobEffects.DARKNESS)
                || eff.equals(MobEffects.CONFUSION) || eff.equals(MobEffects.POISON)
                || eff.equals(MobEffects.HUNGER) || eff.equals(MobEffects.WITHER)
                || eff.equals(ModEffects.PARALYSIS)) {
            return false;
        }
        return super.canBeAffected(effect);
    }

    /**
     * Reads the synced flag, so it gives the same answer on client and server.
     */
    public boolean cloaked() { return entityData.get(CLOAK); }

    // === combat ===

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Kill commands and falling out of the world bypass both multipliers. Otherwise, 20 damage
        // while cloaked and Corroded becomes 20 × 0.5 × 2 = 20.
        if (!source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            if (cloaked()) amount *= 0.5f;
            // Corrosion doubles the damage it takes.
            if (hasEffect(ModEffects.CORROSION)) amount *= CORROSION_TAKEN;
        }
        return super.hurt(source, amount);
    }

    @Override public boolean fireImmune() { return true; }

    // === abilities ===

    /** Pays a share of max health, never dropping below 1. */
    private void drain(float share) {
        // Abilities can never kill it: at 30 health a blast (cost 78) leaves it at 1.
        setHealth(Math.max(1f, getHealth() - getMaxHealth() * share));
        // Particles are sent only from the server side.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.2, getZ(), 12, 0.4, 0.6, 0.4, 0.03);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // All of the ability logic runs only on the server.
        if (!(level() instanceof ServerLevel sl)) return;
        // Game time is used so the stored ready and end times compare directly with it.
        long now = sl.getGameTime();
        LivingEntity target = getTarget();
        // The cloak, a new trap and the blast start only while there is a living target; a running
        // trap or charge goes on without one.
        boolean fighting = target != null && target.isAlive();

        // ---- the orbiting blades -------------------------------------------------
        FloatingSwordsItem.mobTick(this, floatingWeapons().size(), WEAPON_RANGE,
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.9f, true);

        // ---- Corrosion drains a share of max health every second -------
        if (hasEffect(ModEffects.CORROSION) && tickCount % 20 == 0) {
            setHealth(Math.max(1f, getHealth() - getMaxHealth() * CORROSION_DECAY));
            sl.sendParticles(ParticleTypes.ITEM_SLIME, getX(), getY() + 1.0, getZ(), 6, 0.4, 0.6, 0.4, 0.02);
        }

        // ---- cloak: used in a fight once below 90% health
        if (cloaked()) {
            // When the cloak ends, the glow and the damage halving go; the speed effect simply
            // runs its own matching duration.
            if (now >= cloakUntil) {
                entityData.set(CLOAK, false);
                setGlowingTag(false);
            } else if (tickCount % 4 == 0) {
                sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.2, getZ(), 2, 0.5, 0.8, 0.5, 0.01);
            }
        } else if (fighting && now >= cloakReady && getHealth() < getMaxHealth() * 0.9f) {
            cloak(sl, now);
        }

        // ---- world barrier: trap a nearby player target --------
        if (trapped != null) {
            tickTrap(sl, now);
        } else if (fighting && now >= barrierReady && target instanceof ServerPlayer tp
                && distanceToSqr(target) < 256) {
            trap(sl, tp, now);
        }

        // ---- wild blast: charge, then blast; started below half health --------
        if (blastCharge > 0) {
            blastCharge--;
            if (tickCount % 2 == 0) {
                // Particles appear at a random angle, 1.5 to 4 blocks out and 0.5 to 2.5 blocks
                // up.
                double ang = random.nextDouble() * Math.PI * 2;
                double rad = 1.5 + random.nextDouble() * 2.5;
                sl.sendParticles(ParticleTypes.END_ROD, getX() + Math.cos(ang) * rad,
                        getY() + 0.5 + random.nextDouble() * 2, getZ() + Math.sin(ang) * rad,
                        1, -Math.cos(ang) * 0.1, 0.05, -Math.sin(ang) * 0.1, 0.15);
            }
            if (blastCharge == 0) blast(sl);
        } else if (fighting && now >= blastReady && getHealth() < getMaxHealth() * 0.5f) {
            startBlast(sl, now);
        }
    }

    private void cloak(ServerLevel sl, long now) {
        entityData.set(CLOAK, true);
        cloakUntil = now + CLOAK_TICKS;
        cloakReady = now + CLOAK_COOLDOWN;
        setGlowingTag(true);
        // Amplifier 1 is Speed II; both false flags hide the effect's ambient and icon particles.
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, CLOAK_TICKS, 1, false, false));
        drain(CLOAK_COST);
        announce(Component.translatable("ability.zalvoro.cloak_of_light"));
        sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.2, getZ(), 40, 0.6, 0.9, 0.6, 0.08);
        sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.2f, 1.4f);
    }

    // ---- the world barrier: a ring that holds the target -------------------

    private UUID trapped;
    /**
     * The player's position when caught; the ring is fixed there and does not move with them.
     */
    private Vec3 trapCenter;
    private long trapUntil;
    /**
     * Stores the UUID rather than the player object; tickTrap looks the player up again each tick.
     */
    private void trap(ServerLevel sl, ServerPlayer player, long now) {
        trapped = player.getUUID();
        trapCenter = player.position();
        trapUntil = now + BARRIER_TICKS;
        barrierReady = now + BARRIER_COOLDOWN;
        drain(BARRIER_COST);
        announce(Component.translatable("ability.zalvoro.world_barrier"));
        // The boss is passed as the source of each effect.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, BARRIER_TICKS, 0), this);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, BARRIER_TICKS, 1), this);
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, BARRIER_TICKS, 0), this);
        player.displayClientMessage(Component.translatable("message.zalvoro.platinum_barrier_in")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        sl.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.HOSTILE, 1f, 0.6f);
        barrierRing(sl);
    }

    /**
     * Draws 24 points every 15 degrees (π/12) on a circle of radius 4 around trapCenter, in two
     * layers at 0.2 and 2 blocks up.
     */
    private void barrierRing(ServerLevel sl) {
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI / 12;
            sl.sendParticles(ParticleTypes.END_ROD, trapCenter.x + Math.cos(a) * 4,
                    trapCenter.y + 0.2, trapCenter.z + Math.sin(a) * 4, 1, 0, 0.15, 0, 0);
            sl.sendParticles(ParticleTypes.WITCH, trapCenter.x + Math.cos(a) * 4,
                    trapCenter.y + 2, trapCenter.z + Math.sin(a) * 4, 1, 0, 0.05, 0, 0);
        }
    }

    /**
     * The trap ends if the player is offline or dead, time is up or the boss is dead. Clearing
     * trapped lets a new trap start once barrierReady passes.
     */
    private void tickTrap(ServerLevel sl, long now) {
        ServerPlayer tp = trapped == null ? null
                : sl.getServer().getPlayerList().getPlayer(trapped);
        if (tp == null || !tp.isAlive() || now >= trapUntil || !isAlive()) {
            // The exit message goes only to a player who is still online.
            if (tp != null) tp.displayClientMessage(Component.translatable("message.zalvoro.platinum_barrier_out")
                    .withStyle(ChatFormatting.GRAY), true);
            trapped = null;
            return;
        }
        // the walls hold them
        if (tp.distanceToSqr(trapCenter) > 16) {
            // Sets velocity to 0.7 towards the centre, with at least 0.1 upward. hurtMarked makes
            // the server send the new velocity to the player.
            Vec3 pull = trapCenter.subtract(tp.position()).normalize().scale(0.7);
            tp.setDeltaMovement(pull.x, Math.max(pull.y, 0.1), pull.z);
            tp.hurtMarked = true;
        }
        // Two damage and a ring redraw each second, which is seven or eight hits across the
        // 160-tick trap.
        if (tickCount % 20 == 0) {
            tp.hurt(damageSources().indirectMagic(this, this), 2f);
            barrierRing(sl);
        }
    }

    // ---- the wild blast: a charge, then the blast --------

    private int blastCharge;
    private long blastReady;
    /**
     * No health is paid here; the cost is taken in blast, after the charge completes.
     */
    private void startBlast(ServerLevel sl, long now) {
        blastCharge = BLAST_CHARGE;
        blastReady = now + BLAST_COOLDOWN;
        entityData.set(CHARGING, true);
        announce(Component.translatable("ability.zalvoro.wild_blast"));
        // Warns every player within 32 blocks of its bounding box.
        for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32))) {
            p.displayClientMessage(Component.translatable("message.zalvoro.platinum_charge")
                    .withStyle(ChatFormatting.RED), false);
        }
        sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 2f, 0.5f);
    }

    /**
     * Pays first, then hits. Damage is 30 × (1 − d / 10 × 0.5): a foe 4 blocks away takes 30 × 0.8
     * = 24, doubled to 48 if weak to holy.
     */
    private void blast(ServerLevel sl) {
        entityData.set(CHARGING, false);
        drain(BLAST_COST);
        Vec3 o = position();
        for (LivingEntity e : SpellHelper.foesAround(this, o, BLAST_RADIUS)) {
            double d = Math.sqrt(e.distanceToSqr(o));
            float dmg = BLAST_DAMAGE * (float) (1 - d / BLAST_RADIUS * 0.5)
                    * (SpellHelper.weakToHoly(e) ? 2f : 1f);
            // Knockback is applied only when the hit lands.
            if (e.hurt(damageSources().indirectMagic(this, this), dmg)) {
                Vec3 push = e.position().subtract(o);
                // A foe at the exact centre has no direction, so it is pushed along +x instead of
                // normalizing a near-zero vector.
                push = push.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : push.normalize();
                e.push(push.x * 1.6, 0.6, push.z * 1.6);
                // Players need hurtMarked for the push to reach their client.
                if (e instanceof ServerPlayer pl) pl.hurtMarked = true;
            }
        }
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, o.x, o.y + 1, o.z, 3, 2, 1, 2, 0);
        sl.sendParticles(ParticleTypes.FLASH, o.x, o.y + 1.5, o.z, 2, 0, 0, 0, 0);
        // 48 particles every 7.5 degrees, thrown outward in a flat ring.
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI / 24;
            sl.sendParticles(ParticleTypes.END_ROD, o.x, o.y + 1, o.z, 1,
                    Math.cos(a) * 0.6, 0.1, Math.sin(a) * 0.6, 0.6);
        }
        sl.playSound(null, o.x, o.y, o.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3f, 0.6f);
        sl.playSound(null, o.x, o.y, o.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2f, 1.2f);
    }

    // === death & sound ===

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (!level().isClientSide) FloatingSwordsItem.forget(this);
    }

    /**
     * Returning null gives it no idle sound.
     */
    @Override protected SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.IRON_GOLEM_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.IRON_GOLEM_DEATH; }
    @Override public float getVoicePitch() { return 0.7f; }

    /**
     * Only the ready times are saved; an active cloak, trap or charge is not written. Since they
     * are absolute game times, they stay valid after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("CloakReady", cloakReady);
        tag.putLong("BarrierReady", barrierReady);
        tag.putLong("BlastReady", blastReady);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, which makes that ability ready at once.
        cloakReady = tag.getLong("CloakReady");
        barrierReady = tag.getLong("BarrierReady");
        blastReady = tag.getLong("BlastReady");
    }
}
