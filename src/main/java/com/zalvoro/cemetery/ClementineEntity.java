/*
 * Runs a level-30 boss that melees with two stilettos and, on each server AI step, fires at most
 * one special ability from a fixed priority chain. Each ability is gated by its own cooldown
 * counter and by distance to the target. Every ability adds to the fatigue meter through tire, and
 * the meter also climbs every 20 ticks in combat; a full meter triggers exhaust, and while she is
 * exhausted no ability fires and hurt skips its block and dodge checks. Flow Acceleration works in
 * two places: setFlow changes her attributes, and attackInterval halves the pause
 * DuelistAttackGoal waits between swings. Only fatigue survives a save.
 */
package com.zalvoro.cemetery;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.Evasion;
import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.entity.MeleeHits;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A dual-stiletto duelist cult boss.
 *
 * <p>Her abilities — Flow Acceleration, Ability Boost, Greater Evasion, Maximum Speed
 * and three stored stiletto spells — all feed one shared {@link #fatigue} meter;
 * overusing them exhausts her. Heavy physical blows can be blocked outright by
 * her Impenetrable Fortress. Level 30.
 */
public class ClementineEntity extends CultBoss implements MeleeHits.Striker {

    public static final int LEVEL = 30;

    /** 20% base chance to dodge. */
    public static final float EVASION = 0.20f;
    /** Dodge chance while her Greater Evasion is up. */
    public static final float GREATER_EVASION = 0.60f;
    /** Length of her exhaustion, in ticks. */
    public static final int EXHAUSTION = 200;

    /** Incoming single-hit physical damage, in max-health fractions, at or above which she blocks the hit. */
    public static final float FORTRESS_SHARE = 0.08f;

    /** Stored spell values before the magic multiplier. */
    public static final float FIREBALL_DAMAGE = 7.0f;
    /**
     * Applied in storedSpell only through the lightning branch's magicDamage call, after scaling
     * by the level-based magic multiplier.
     */
    public static final float LIGHTNING_DAMAGE = 6.0f;

    /**
     * Fixed ids let setFlow remove exactly the modifiers it added before it applies them again.
     */
    private static final ResourceLocation FLOW_SPEED = ZalvoRo.id("clementine_flow");
    private static final ResourceLocation FLOW_ATTACK = ZalvoRo.id("clementine_flow_attack");

    /**
     * Remaining ticks of Flow Acceleration; when customServerAiStep counts it down to zero, the
     * attribute modifiers come off.
     */
    private int flowTicks;
    /**
     * Remaining ticks of Greater Evasion; while this is positive, hurt rolls against
     * GREATER_EVASION instead of EVASION.
     */
    private int evasionTicks;
    /**
     * Remaining ticks of exhaustion; while this is positive there are no abilities, no Fortress
     * and no dodging.
     */
    private int exhaustedTicks;

    /**
     * Ability cooldowns in ticks, each counted down by one per AI step; the starting values delay
     * each ability after spawn, so Flow waits 60 ticks while Fortress is ready at once.
     */
    private int flowCooldown = 60;
    private int evasionCooldown = 100;
    private int fortressCooldown;
    private int boostCooldown = 40;
    private int dashCooldown = 80;
    private int spellCooldown = 120;
    // 0..100
    private float fatigue;

    public ClementineEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 160;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ATTACK_SPEED, 4.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so floating outranks the duel, which outranks strolling and looking
        // around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new DuelistAttackGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation has priority 1, so she turns on whoever hurt her before looking for the
        // nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipBoss() {
        EquipmentSlot[] slots = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        ArmorItem.Type[] types = {ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};
        for (int i = 0; i < slots.length; i++) {
            // Armor already in a slot is kept, but all three slots are still set to a zero drop
            // chance.
            if (getItemBySlot(slots[i]).isEmpty()) {
                setItemSlot(slots[i], new ItemStack(
                        ModItems.armor(ArmorSet.CLEMENTINE, types[i])));
            }
            setDropChance(slots[i], 0.0f);
        }
        // Both hands hold a stiletto, matching the hand DuelistAttackGoal alternates between
        // swings.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.CLEMENTINE_STILETTO.get());
        HeldWeapons.hold(this, EquipmentSlot.OFFHAND, ModItems.CLEMENTINE_STILETTO.get());
        HeldWeapons.neutralize(this, WeaponDef.CLEMENTINE_STILETTO, true);
    }

    // ---- Exhaustion / fatigue -----------------------------------------------

    /** Whether she is currently exhausted. */
    public boolean exhausted() {
        return exhaustedTicks > 0;
    }

    /** Flow Acceleration doubles her attack rate by halving the cooldown between swings. */
    public int attackInterval() {
        // Read by DuelistAttackGoal at each swing; 6 ticks versus 12 means about 3.3 swings a
        // second instead of 1.7.
        return flowTicks > 0 ? 6 : 12;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // Counters tick down before an ability is chosen, so an ability whose cooldown is set to
        // 500 on tick N can fire again on tick N+500.
        if (flowCooldown > 0) flowCooldown--;
        if (evasionCooldown > 0) evasionCooldown--;
        if (fortressCooldown > 0) fortressCooldown--;
        if (boostCooldown > 0) boostCooldown--;
        if (dashCooldown > 0) dashCooldown--;
        if (spellCooldown > 0) spellCooldown--;
        if (evasionTicks > 0) evasionTicks--;
        // The pre-decrement removes Flow's modifiers on the same tick the timer reaches zero.
        if (flowTicks > 0 && --flowTicks == 0) setFlow(false);

        // Fatigue does not drop during exhaustion; only this reset lowers it, and the 20-tick gain
        // or drain resumes afterwards.
        if (exhaustedTicks > 0 && --exhaustedTicks == 0) {
            // Recover into a moderate fatigue so she is not immediately exhausted again.
            fatigue = 30f;
        }

        LivingEntity t = getTarget();
        boolean fighting = t != null && t.isAlive();

        // Fatigue builds while she fights and drains otherwise.
        if (tickCount % 20 == 0) {
            // Worked numbers: from 0, fighting alone needs 100 of these steps (2000 ticks) to
            // reach 100; out of combat, a full meter empties in 25 steps (500 ticks).
            fatigue = Mth.clamp(fatigue + (fighting ? 1.0f : -4.0f), 0f, 100f);
            if (fatigue >= 100f && !exhausted()) exhaust();
        }

        // A missing or dead target, exhaustion, or a client level stops here, after the counters
        // above have already ticked.
        if (!fighting || exhausted() || !(level() instanceof ServerLevel server)) return;
        double d = distanceTo(t);

        // The else-if chain fires at most one ability per tick, in the order Flow, Boost, Evasion,
        // Maximum Speed, stored spell; an earlier ability shadows later ones only when its
        // distance test also passes.
        if (flowCooldown <= 0 && d < 10) {
            flowCooldown = 500;
            flowTicks = 120;
            setFlow(true);
            tire(20f);
            announce("flow_acceleration");
            playSound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.0f, 1.3f);
        } else if (boostCooldown <= 0 && d < 12) {
            // Ability Boost: Strength and Speed. The stronger tier needs her below half health.
            boostCooldown = 600;
            // superBoost selects amplifier 1 (Strength II) instead of 0; with 100 max health, that
            // needs health below 50.
            boolean superBoost = getHealth() < getMaxHealth() * 0.5f;
            addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, superBoost ? 1 : 0, false, true));
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0, false, true));
            tire(15f);
            announce(superBoost ? "super_ability_boost" : "ability_boost");
            server.sendParticles(ParticleTypes.ANGRY_VILLAGER, getX(), getY() + 2.1, getZ(),
                    3, 0.3, 0.1, 0.3, 0.0);
        } else if (evasionCooldown <= 0 && (hurtTime > 0 || d < 6)) {
            // Fires when she was hurt recently (hurtTime above zero) or the target is within 6
            // blocks.
            evasionCooldown = 400;
            evasionTicks = 120;
            tire(15f);
            announce("greater_evasion");
        } else if (dashCooldown <= 0 && d > 4 && d < 14 && getSensing().hasLineOfSight(t)) {
            // A failed blink returns before tire, announce or teleport, so it costs no fatigue.
            if (maximumSpeed(server, t)) dashCooldown = 200;
            // Couldn't find a clear spot: do not burn the long cooldown.
            else dashCooldown = 20;
        } else if (spellCooldown <= 0 && d > 3 && d < 20 && getSensing().hasLineOfSight(t)) {
            // The cooldown ranges from 220 to 279 ticks.
            spellCooldown = 220 + random.nextInt(60);
            storedSpell(server, t);
        }

        // Reached only when she has a live target and is not exhausted, so the Flow sparkle pauses
        // otherwise.
        if (flowTicks > 0 && tickCount % 4 == 0) {
            server.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.0, getZ(),
                    3, 0.4, 0.6, 0.4, 0.1);
        }
    }

    /** Adds to the shared fatigue meter, collapsing into exhaustion if it overflows. */
    private void tire(float amount) {
        // Example: at fatigue 85, Flow's tire(20) caps the meter at 100 and exhausts her on the
        // tick the ability starts, which immediately cancels that Flow.
        fatigue = Math.min(100f, fatigue + amount);
        if (fatigue >= 100f && !exhausted()) exhaust();
    }

    /**
     * Cancels Flow and Greater Evasion at once, but Strength and Speed from Ability Boost are mob
     * effects and keep running.
     */
    private void exhaust() {
        exhaustedTicks = EXHAUSTION;
        flowTicks = 0;
        evasionTicks = 0;
        setFlow(false);
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, EXHAUSTION, 1, false, true));
        addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EXHAUSTION, 0, false, true));
        Component line = Component.translatable("message.zalvoro.clementine_exhausted", getDisplayName())
                .withStyle(ChatFormatting.YELLOW);
        // The true flag sends the message to the action bar of each server player within 32 blocks
        // on any axis.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32))) {
            player.displayClientMessage(line, true);
        }
        playSound(SoundEvents.PLAYER_BREATH, 1.0f, 1.2f);
    }

    /** Flow Acceleration: more movement speed and more attack speed. */
    private void setFlow(boolean on) {
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing by id first means the same modifier id is never applied twice.
            speed.removeModifier(FLOW_SPEED);
            // ADD_MULTIPLIED_BASE adds 30% of the base value, so 0.36 becomes 0.468 movement
            // speed.
            if (on) speed.addTransientModifier(new AttributeModifier(
                    FLOW_SPEED, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        AttributeInstance attack = getAttribute(Attributes.ATTACK_SPEED);
        if (attack != null) {
            attack.removeModifier(FLOW_ATTACK);
            // ADD_MULTIPLIED_TOTAL with 1.0 doubles the final value, so 4.0 attack speed becomes
            // 8.0 if nothing else modifies it.
            if (on) attack.addTransientModifier(new AttributeModifier(
                    FLOW_ATTACK, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Maximum Speed: blink to a clear spot behind her target and strike. */
    private boolean maximumSpeed(ServerLevel server, LivingEntity t) {
        // The target's facing is flattened to the horizontal plane; a target looking straight up
        // or down leaves almost no horizontal part, so the blink gives up.
        Vec3 back = t.getLookAngle().multiply(1, 0, 1);
        if (back.lengthSqr() < 0.0001) return false;
        back = back.normalize();
        // Example: two 0.6-wide bodies give 0.3 + 0.3 + 0.4 = 1.0 block between their centres.
        double gap = t.getBbWidth() / 2.0f + getBbWidth() / 2.0f + 0.4;
        // Subtracting the facing puts the destination behind the target, at the target's foot
        // height.
        Vec3 dest = new Vec3(
                t.getX() - back.x * gap,
                t.getY(),
                t.getZ() - back.z * gap);
        // Because the destination takes the target's height, targets more than 2 blocks above or
        // below her are skipped.
        if (Math.abs(t.getY() - getY()) > 2.0) return false;
        // Her current box shifted to the destination must be free of collisions; otherwise she
        // stays put and the caller retries in 20 ticks.
        AABB box = getBoundingBox().move(dest.subtract(position()));
        if (!level().noCollision(this, box)) return false;

        Vec3 from = position();
        announce("maximum_speed");
        // Particle trail between her old position and the destination.
        for (int i = 0; i <= 8; i++) {
            // Nine points, for i from 0 to 8, are spaced evenly from her start to the destination.
            Vec3 p = from.add(dest.subtract(from).scale(i / 8.0));
            server.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 1.0, p.z, 2, 0.2, 0.4, 0.2, 0.01);
        }
        // Converts the direction to the target into Minecraft yaw, where 0 faces +Z; a target due
        // +Z gives atan2 of 90 degrees, minus 90, which is 0.
        float yaw = (float) (Mth.atan2(t.getZ() - dest.z, t.getX() - dest.x) * (180.0f / (float) Math.PI)) - 90.0f;
        // Facing is set right after the teleport, so the strike goes out toward the target.
        teleportTo(dest.x, dest.y, dest.z);
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        tire(8f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.HOSTILE, 1.0f, 1.5f);
        // Strike through the special-hit path of MeleeHits.
        MeleeHits.special(this, () -> doHurtTarget(t));
        swing(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /** The stiletto spells: magic fireball, lightning and a charm debuff. */
    private void storedSpell(ServerLevel server, LivingEntity t) {
        // Fatigue is paid before the random pick, so every cast costs 5 whichever spell comes up.
        tire(5f);
        // One multiplier scales both fireball and lightning damage; the charm deals no damage.
        float mult = (float) MobLevelEvents.magicMultiplier(this);
        swing(InteractionHand.OFF_HAND, true);
        // Each of the three spells has a 1-in-3 chance.
        switch (random.nextInt(3)) {
            case 0 -> {
                announce("stiletto_fireball");
                // Aimed from her eyes at the centre of the target's box rather than at its feet.
                Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
                SpellProjectile.shoot(this, SpellProjectile.Kind.FIREBALL,
                        FIREBALL_DAMAGE * mult, dir, 1.1f, null);
            }
            case 1 -> {
                announce("stiletto_lightning");
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(server);
                if (bolt != null) {
                    bolt.moveTo(t.getX(), t.getY(), t.getZ());
                    // The bolt is visual only; damage comes solely from the magicDamage call
                    // below, which runs even if the bolt could not be created.
                    bolt.setVisualOnly(true);
                    server.addFreshEntity(bolt);
                }
                // Slowness II for 40 ticks is applied only when magicDamage reports a hit.
                if (SpellHelper.magicDamage(this, null, t, LIGHTNING_DAMAGE * mult, false)) {
                    t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), this);
                }
            }
            default -> {
                announce("stiletto_charm");
                t.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0), this);
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
                t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0), this);
                server.sendParticles(ParticleTypes.ENCHANT, t.getX(), t.getY(1.0), t.getZ(),
                        25, 0.3, 0.3, 0.3, 0.6);
            }
        }
        SpellFx.castPose(this, 0, 10);
    }

    // ---- Defence: dodge + Impenetrable Fortress -----------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Both defences apply only on the server, while she is not exhausted, to physical damage
        // she did not cause herself; any other damage goes straight to the normal path.
        if (!level().isClientSide && !exhausted() && source.getEntity() != this
                && Evasion.physical(source)) {
            // Impenetrable Fortress: a heavy physical blow is blocked outright.
            if (fortressCooldown <= 0 && amount >= getMaxHealth() * FORTRESS_SHARE) {
                // Example with 100 max health: a hit of 8 or more is blocked, at most once per 300
                // ticks, at a cost of 12 fatigue.
                fortressCooldown = 300;
                tire(12f);
                announce("impenetrable_fortress");
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.SHIELD_BLOCK,
                        SoundSource.HOSTILE, 1.0f, 0.8f);
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                            getX(), getY() + 1.0, getZ(), 12, 0.4, 0.6, 0.4, 0.1);
                }
                // Returning false reports that no damage was taken.
                return false;
            }
            // A Fortress on cooldown or a lighter hit falls through to the dodge roll: 20%, or 60%
            // while Greater Evasion runs.
            float chance = evasionTicks > 0 ? GREATER_EVASION : EVASION;
            if (Evasion.dodgeable(source, this) && random.nextFloat() < chance) {
                Evasion.fx(this);
                return false;
            }
        }
        return super.hurt(source, amount);
    }

    // ---- Melee hook and sounds ----------------------------------------------

    @Override
    public void onMeleeHit(LivingEntity target) {}

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITCH_CELEBRATE;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 300;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    // ---- Persistence --------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Cooldowns and the Flow, Greater Evasion and exhaustion timers are not written, so a
        // reloaded boss restarts them from their field initializers.
        tag.putFloat("Fatigue", fatigue);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without Fatigue reads as 0, because getFloat returns 0 for a missing key.
        fatigue = tag.getFloat("Fatigue");
    }

    /**
     * Melee paced by her {@link ClementineEntity#attackInterval()}. Unless Better Mob
     * Combat handles the animation, she alternates her stiletto hands herself.
     */
    static final class DuelistAttackGoal extends MeleeAttackGoal {

        private final ClementineEntity clementine;
        /**
         * This goal's own swing timer, which replaces the parent's timer for pacing; it is set
         * from attackInterval after each swing.
         */
        private int cooldown;
        /**
         * Flipped before each self-driven swing, so the first swing uses the off hand.
         */
        private boolean leftHand;

        DuelistAttackGoal(ClementineEntity clementine) {
            // 1.25 is the chase speed multiplier; true keeps her chasing a target she cannot see.
            super(clementine, 1.25, true);
            this.clementine = clementine;
        }

        @Override
        public void start() {
            super.start();
            // Zeroed on start, so the first time the target is in reach she swings immediately.
            this.cooldown = 0;
        }

        @Override
        public void tick() {
            // The decrement runs before the parent tick, which may call checkAndPerformAttack
            // later in the same tick.
            if (cooldown > 0) cooldown--;
            super.tick();
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            // The interval is read at each swing, so Flow starting or ending changes the next
            // wait, not one already counting down.
            this.cooldown = clementine.attackInterval();
        }

        @Override
        protected boolean isTimeToAttack() {
            // Only this counter decides when she may swing; the parent's tick count no longer
            // paces attacks.
            return cooldown <= 0;
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // In the parent, canPerformAttack also consults isTimeToAttack, so the cooldown is
            // honored here along with the reach and sight checks.
            if (!canPerformAttack(target)) return;
            resetAttackCooldown();
            // With Better Mob Combat present, hand choice and swing animation are left to it; the
            // damage call below runs either way.
            if (!MeleeHits.betterMobCombat()) {
                leftHand = !leftHand;
                mob.swing(leftHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            }
            mob.doHurtTarget(target);
        }
    }
}
