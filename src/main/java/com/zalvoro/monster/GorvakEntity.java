/*
 * Runs a boss troll whose physical wounds heal back by 3% of max health each second, and which
 * uses three timed arts: Flow speed-up, an armed Strong Strike and a Single Flash dash. Each
 * server AI tick counts down the cooldowns, lands any pending smash, then tries Flow and Flash
 * against the current target. ChampionAttackGoal times swings through attackInterval and either
 * arms a Strong Strike and swings at once, or starts a telegraphed smash. That smash is synced to
 * clients through entity events and the DATA_FLOW flag. The strongPending and strongLanded fields
 * pass an armed strike from prepareStrike to meleeDamageMultiplier and then to onMeleeHit.
 */
package com.zalvoro.monster;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.PhysicalDamage;
import com.zalvoro.entity.MeleeHits;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gorvak, a troll champion boss wielding the gilded mace. Only physical damage opens wounds,
 * and they knit at {@link #WOUND_REGEN} of max health every second. His arts are Flow
 * acceleration, Strong Strike and Single Flash, a dash to the target that strikes at
 * {@link #FLASH_MULT} times damage.
 */
public class GorvakEntity extends TrollEntity implements MeleeHits.Striker {

    public static final int LEVEL = 35;

    /** Fraction of max health regained per second from physical wounds. */
    public static final float WOUND_REGEN = 0.03F;
    /** Strong Strike's melee multiplier. */
    public static final float STRONG_MULT = 2.5F;
    /** Single Flash's damage multiplier. */
    public static final float FLASH_MULT = 3.0F;

    /**
     * At 20 ticks per second, Flow lasts 5 seconds.
     */
    public static final int FLOW_TICKS = 100;
    /**
     * Cooldowns count down once per server AI tick. The Flow cooldown restarts when Flow
     * activates, so the next Flow can start 300 ticks after the previous one ends.
     */
    public static final int FLOW_COOLDOWN = 400;
    public static final int STRONG_COOLDOWN = 160;
    public static final int FLASH_COOLDOWN = 300;

    /**
     * Single Flash is tried only when the target is between these distances, both ends inclusive.
     */
    public static final double FLASH_MIN = 4.0;
    public static final double FLASH_MAX = 14.0;

    /**
     * Synced so the client can choose the shorter smash animation while Flow is active.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLOW =
            SynchedEntityData.defineId(GorvakEntity.class, EntityDataSerializers.BOOLEAN);

    /** Smash animation length in ticks, normally and under Flow acceleration. */
    public static final int SMASH_TICKS = 14;
    public static final int FLOW_SMASH_TICKS = 8;
    /**
     * Event ids sent with broadcastEntityEvent and read back in handleEntityEvent on the client.
     */
    private static final byte SMASH_EVENT = 4;
    private static final byte FLOW_SMASH_EVENT = 6;
    /** Single Flash wind-up: a shortened smash animation. Base Combat only. */
    private static final byte FLASH_EVENT = 7;

    /**
     * Fixed modifier ids, so setFlowSpeed can remove the earlier copy before adding a new one.
     */
    private static final ResourceLocation FLOW_SPEED = ZalvoRo.id("gorvak_flow");
    private static final ResourceLocation FLOW_ATTACK = ZalvoRo.id("gorvak_flow_attack");

    /**
     * Players are added and removed as they start or stop tracking the entity. Its progress is
     * refreshed every server AI tick.
     */
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10).setDarkenScreen(false);

    /** Physical damage dealt not yet undone by wound regeneration. */
    private float physicalWounds;
    /**
     * Remaining Flow ticks; any value above zero means Flow is active.
     */
    private int flowTicks;
    /**
     * These starting values hold off each art after spawn: 60 ticks for Flow, 100 for Strong
     * Strike, 160 for Flash. Only physicalWounds is saved, so after a reload the counters start
     * from these values again.
     */
    private int flowCooldown = 60;
    private int strongCooldown = 100;
    private int flashCooldown = 160;
    /**
     * Ticks left until the pending smash lands; 0 means no smash is winding up.
     */
    private int pendingSmash;
    /**
     * Set by prepareStrike and consumed by meleeDamageMultiplier, which moves it into strongLanded
     * for onMeleeHit.
     */
    private boolean strongPending;
    private boolean strongLanded;

    // Client-side smash animation state.
    private int smashStart = -100;
    private int smashLength = SMASH_TICKS;
    @Nullable
    private LivingEntity smashTarget;

    public GorvakEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 150;
        setPersistenceRequired();
    }

    /**
     * The base ATTACK_SPEED of 4.0 is what Flow doubles.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160.0D).add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.ARMOR, 14.0D).add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.29D).add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5D).add(Attributes.ATTACK_SPEED, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D).add(Attributes.STEP_HEIGHT, 1.5D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLOW, false);
    }

    /** Duration of the current smash animation; Flow acceleration shortens it. */
    public int smashTicks() {
        return entityData.get(DATA_FLOW) ? FLOW_SMASH_TICKS : SMASH_TICKS;
    }

    /** Smash progress for the model animation: in [0,1) while one is playing,
     *  {@code 0} otherwise. */
    public float smashProgress(float partialTick) {
        // Example: smashStart 200, tickCount 203, partialTick 0.5 and length 14 give 3.5 / 14 =
        // 0.25.
        float s = (this.tickCount - this.smashStart + partialTick) / this.smashLength;
        return s >= 0 && s < 1 ? s : 0;
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == SMASH_EVENT || id == FLOW_SMASH_EVENT || id == FLASH_EVENT) {
            this.smashStart = this.tickCount;
            // Flow smashes and the flash wind-up both use the 8-tick length.
            this.smashLength = id == SMASH_EVENT ? SMASH_TICKS : FLOW_SMASH_TICKS;
            // Moving the start back 3 ticks makes the flash play only the last 5 of its 8 ticks.
            if (id == FLASH_EVENT) this.smashStart -= 3; // shorter, quicker wind-up
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Replaces every inherited MeleeAttackGoal with ChampionAttackGoal at priority 2.
        goalSelector.getAvailableGoals().removeIf(g -> g.getGoal() instanceof MeleeAttackGoal);
        goalSelector.addGoal(2, new ChampionAttackGoal(this));
        // Drop the inherited priority-3 target goal.
        targetSelector.getAvailableGoals().removeIf(g -> g.getPriority() == 3);
    }

    /** Ticks between swings: half a second under Flow acceleration, a second otherwise. */
    public int attackInterval() {
        return flowTicks > 0 ? 10 : 20;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Equipping after super means whatever the superclass put in the main hand is replaced by
        // the mace.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        equipChampion();
        return result;
    }

    public void equipChampion() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.GILDED_TROLL_MACE.get()));
        setDropChance(EquipmentSlot.MAINHAND, 0.0F); // the mace is never his to lose
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        // Removes the attack-damage modifier with this id if it is present.
        if (damage != null) damage.removeModifier(ZalvoRo.id("troll_greatsword"));
    }

    /** Starts a mace smash on {@code target} if not already winding one up. */
    void beginSmash(LivingEntity target) {
        // Only one smash winds up at a time; calls during a wind-up are ignored.
        if (pendingSmash > 0) return;
        prepareStrike(); // a smash counts as a Strong Strike when the art is ready
        level().broadcastEntityEvent(this,
                entityData.get(DATA_FLOW) ? FLOW_SMASH_EVENT : SMASH_EVENT);
        this.smashTarget = target;
        // Example: a normal smash gives 14 * 45 / 100 + 1 = 7 ticks; under Flow, 8 * 45 / 100 + 1
        // = 4. customServerAiStep counts this down.
        pendingSmash = smashDelay();
    }

    /** Ticks from wind-up to impact: about 45% of {@code smashTicks()}. */
    public int smashDelay() {
        return smashTicks() * 45 / 100 + 1;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Health is compared before and after the hit, so only damage left after armour and other
        // reductions is counted as a wound.
        float before = getHealth();
        boolean hit = super.hurt(source, amount);
        float lost = before - getHealth();
        if (hit && lost > 0 && isPhysical(source)) this.physicalWounds += lost;
        return hit;
    }

    /** Whether {@code source} opens physical wounds. Fire never does; anything else must
     *  resolve to a {@link PhysicalDamage} profile other than {@code NONE}. */
    public static boolean isPhysical(DamageSource source) {
        // Fire is checked first, so fire-tagged damage never opens wounds, whatever profile
        // PhysicalDamage gives it.
        if (source.is(DamageTypeTags.IS_FIRE)) return false;
        return !PhysicalDamage.of(source)
                .equals(PhysicalDamage.Profile.NONE);
    }

    /** The troll's own regeneration is replaced by the wound regeneration below. */
    @Override
    protected float regenShare() {
        return 0F;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Server side only, once every 20 ticks.
        if (level().isClientSide || !isAlive()) return;
        if (tickCount % 20 != 0) return;
        // Clamping to missing health means healing from any other source also shrinks the wound
        // pool. Example: max 160, health 150, wounds 30 gives wounds 10.
        this.physicalWounds = Math.min(this.physicalWounds, getMaxHealth() - getHealth());
        if (this.physicalWounds <= 0 || regenBlocked()) return;

        // Example: 160 * 0.03 = 4.8 per second, so 10 wounds heal 4.8 now and leave 5.2.
        float amount = Math.min(this.physicalWounds, getMaxHealth() * WOUND_REGEN);
        heal(amount);
        this.physicalWounds -= amount;
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    getX(), getY() + getBbHeight() * 0.6, getZ(),
                    4, 0.7, 0.8, 0.7, 0.0);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Checked only on the first tick.
        if (this.tickCount == 1 && !getMainHandItem().is(ModItems.GILDED_TROLL_MACE.get())) {
            equipChampion(); // re-arm once if not holding the mace
        }
        this.bossEvent.setProgress(getHealth() / getMaxHealth());

        if (flowCooldown > 0) flowCooldown--;
        if (strongCooldown > 0) strongCooldown--;
        if (flashCooldown > 0) flashCooldown--;

        // The pre-decrement makes Flow turn off exactly once, on the tick the counter reaches
        // zero.
        if (flowTicks > 0 && --flowTicks == 0) setFlowSpeed(false);

        // The delayed mace smash lands once the wind-up has played out.
        if (pendingSmash > 0 && --pendingSmash == 0 && smashTarget != null) {
            LivingEntity victim = smashTarget;
            // Cleared before the hit resolves, so each wind-up strikes at most once.
            smashTarget = null;
            // The reach check uses the attack box grown by 0.75 on every side. A dead or
            // out-of-reach victim gets the miss sound instead.
            if (victim.isAlive() && getAttackBoundingBox().inflate(0.75).intersects(victim.getHitbox())) {
                maceStrike(victim, 1.0F);
            } else {
                playSound(SoundEvents.PLAYER_ATTACK_NODAMAGE, 1.0F, 0.5F); // missed
            }
            // The dust cloud appears at the victim whether the smash hit or missed.
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD,
                        victim.getX(), victim.getY() + 0.1, victim.getZ(),
                        6, 0.6, 0.05, 0.6, 0.02);
            }
        }

        LivingEntity target = getTarget();
        // Cooldowns and the pending smash have already advanced above, so they keep progressing
        // with no target.
        if (target == null || !target.isAlive()) return;
        double dist = distanceTo(target);

        // Flow starts only within 12 blocks. Its cooldown of 400 is longer than its 100-tick run,
        // so two Flows never overlap.
        if (flowCooldown <= 0 && dist < 12) {
            this.flowTicks = FLOW_TICKS;
            this.flowCooldown = FLOW_COOLDOWN;
            setFlowSpeed(true);
            announce("flow_acceleration");
            playSound(SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.2F, 0.6F);
        }

        // Crit particles every fourth tick while Flow runs.
        if (flowTicks > 0 && tickCount % 4 == 0 && level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CRIT,
                    getX(), getY() + getBbHeight() * 0.5, getZ(), 3, 0.6, 0.9, 0.6, 0.1);
        }

        if (flashCooldown <= 0 && dist >= FLASH_MIN && dist <= FLASH_MAX
                && getSensing().hasLineOfSight(target)) {
            // A failed flash, for example a blocked landing spot, is retried after 20 ticks
            // instead of the full cooldown.
            if (singleFlash(target)) flashCooldown = FLASH_COOLDOWN;
            else flashCooldown = 20; // flash failed — retry shortly
        }
    }

    private void setFlowSpeed(boolean on) {
        entityData.set(DATA_FLOW, on);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing first means a repeated call never applies the same id twice, and turning
            // Flow off only removes.
            speed.removeModifier(FLOW_SPEED);
            // ADD_MULTIPLIED_BASE adds 25% of the base: 0.29 becomes 0.3625 when no other
            // modifiers apply.
            if (on) speed.addTransientModifier(new AttributeModifier(FLOW_SPEED, 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        AttributeInstance attack = getAttribute(Attributes.ATTACK_SPEED);
        if (attack != null) {
            attack.removeModifier(FLOW_ATTACK);
            if (on) attack.addTransientModifier(new AttributeModifier(FLOW_ATTACK, 1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)); // 4.0 -> 8.0 per second
        }
    }

    // ---- melee arts ----

    /** Arms a Strong Strike if the art is ready — called before a smash and before a
     *  Better Combat swing. */
    void prepareStrike() {
        // Arming is refused while a strike is already armed or the art is cooling down. The
        // cooldown starts at arming, not at the hit.
        if (strongCooldown > 0 || strongPending) return;
        strongPending = true;
        strongCooldown = STRONG_COOLDOWN;
        announce("strong_strike");
    }

    @Override
    public float meleeDamageMultiplier(LivingEntity target) {
        // Moves the armed flag into strongLanded, so one arming boosts only the next multiplier
        // query.
        strongLanded = strongPending;
        strongPending = false;
        return strongLanded ? STRONG_MULT : 1.0F;
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        // Acts only after a boosted hit, and clears the flag so the extra knockback happens once.
        if (!strongLanded) return;
        strongLanded = false;
        // 0.017453292 converts degrees to radians. The sin and -cos of the yaw push the target
        // along Gorvak's facing.
        target.knockback(1.6, Mth.sin(this.getYRot() * 0.017453292F),
                -Mth.cos(this.getYRot() * 0.017453292F));
        // Marks the target's velocity to be sent to clients so the knockback shows at once.
        target.hurtMarked = true;
        playSound(SoundEvents.ANVIL_LAND, 1.0F, 0.5F);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION,
                    target.getX(), target.getY() + 0.5, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            server.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.6, 0.6, 0.6, 0.3);
        }
    }

    // ---- Single Flash ----

    /** Direct mace hit at {@code mult} times attack damage, with enchantment effects and
     *  half the usual knockback. */
    private boolean maceStrike(LivingEntity target, float mult) {
        DamageSource source = damageSources().mobAttack(this);
        // Example: attack damage 1.0 at FLASH_MULT gives 3.0 before enchantment changes.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * mult;
        if (level() instanceof ServerLevel server) {
            damage = EnchantmentHelper.modifyDamage(
                    server, getWeaponItem(), target, source, damage);
        }
        boolean hit = target.hurt(source, damage);
        if (hit) {
            // The hit gets half the usual knockback, and Gorvak's own horizontal speed drops to
            // 60%.
            float knockback = getKnockback(target, source);
            if (knockback > 0) {
                target.knockback(knockback * 0.5F,
                        Mth.sin(this.getYRot() * 0.017453292F),
                        -Mth.cos(this.getYRot() * 0.017453292F));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1, 0.6));
            }
            if (level() instanceof ServerLevel server) {
                EnchantmentHelper.doPostAttackEffects(server, target, source);
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    private boolean singleFlash(LivingEntity target) {
        Vec3 from = position();
        // The direction is horizontal only, from Gorvak to the target.
        Vec3 dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        // Returns false when the target is almost straight above or below, since there is no
        // direction to normalise.
        if (dir.lengthSqr() < 0.0001) return false;
        dir = dir.normalize();
        // Half of each width plus 0.2 keeps the two boxes apart. Example: widths 1.4 and 0.6 give
        // 0.7 + 0.3 + 0.2 = 1.2.
        double gap = target.getBbWidth() / 2.0F + getBbWidth() / 2.0F + 0.2;
        Vec3 dest = new Vec3(target.getX() - dir.x * gap, target.getY(), target.getZ() - dir.z * gap);

        // A height difference over 1.5 blocks cancels the flash before any effect plays.
        if (Math.abs(target.getY() - getY()) > 1.5) return false;
        AABB box = getBoundingBox().move(dest.subtract(from));
        // The landing spot is checked by moving Gorvak's own box to dest and testing it for
        // collisions.
        if (!level().noCollision(this, box)) return false;

        announce("single_flash");
        if (level() instanceof ServerLevel server) {
            Vec3 step = dest.subtract(from);
            // Thirteen points from start to dest, both ends included.
            for (int i = 0; i <= 12; i++) {
                Vec3 p = from.add(step.scale(i / 12.0));
                // Lightning trail along the path.
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        p.x, p.y + getBbHeight() * 0.5, p.z, 4, 0.3, 0.6, 0.3, 0.05);
                server.sendParticles(ParticleTypes.END_ROD,
                        p.x, p.y + getBbHeight() * 0.5, p.z, 1, 0.2, 0.4, 0.2, 0.0);
            }
        }
        // Turns the direction into a yaw. Example: dir (0, 0, 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.atan2(dir.z, dir.x) * (180F / (float) Math.PI)) - 90.0F;
        teleportTo(dest.x, dest.y, dest.z);
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        // Cleared so the teleport doesn't turn into fall damage.
        resetFallDistance();
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.HOSTILE, 1.5F, 1.3F);
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.5F, 0.7F);

        // Base Combat plays a short wind-up animation; the strike itself lands immediately.
        boolean bc = MeleeHits.betterMobCombat();
        // Only the Base Combat path broadcasts the wind-up animation.
        if (!bc) level().broadcastEntityEvent(this, FLASH_EVENT);
        // The 3x strike is handed to MeleeHits.special as a callback.
        MeleeHits.special(this, () -> maceStrike(target, FLASH_MULT));
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    target.getX(), target.getY() + 1.0, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        // The flash counts as used, and the full cooldown starts, even if the strike itself didn't
        // land.
        return true;
    }

    /** Shows the art's name on the action bar of players within 32 blocks. */
    private void announce(String art) {
        Component line = Component.translatable("message.zalvoro.gorvak_art",
                getDisplayName(), Component.translatable("art.zalvoro." + art))
                .withStyle(ChatFormatting.GOLD);
        // The search box extends 32 blocks beyond Gorvak's box along each axis.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(32.0))) {
            player.displayClientMessage(line, true);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title in step with the name.
        this.bossEvent.setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the wound pool is saved; cooldowns and Flow state are not.
        tag.putFloat("PhysicalWounds", this.physicalWounds);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.physicalWounds = tag.getFloat("PhysicalWounds");
        // The bar took its title at construction, before the saved name was loaded, so it is
        // renamed here.
        if (hasCustomName()) this.bossEvent.setName(getDisplayName());
    }

    /** Melee pursuit with {@link #attackInterval()} swing timing. */
    static final class ChampionAttackGoal extends MeleeAttackGoal {
        private final GorvakEntity gorvak;
        /**
         * Separate swing timer that replaces the base goal's timing through isTimeToAttack.
         */
        private int cooldown;

        ChampionAttackGoal(GorvakEntity gorvak) {
            // 1.1 is the chase speed modifier; true keeps the goal chasing a target it can no
            // longer see.
            super(gorvak, 1.1, true);
            this.gorvak = gorvak;
        }

        @Override
        public void start() {
            super.start();
            // Zero lets the first swing come as soon as the target is in reach.
            this.cooldown = 0;
        }

        @Override
        public void tick() {
            // Counted down before super.tick, which can call checkAndPerformAttack on this same
            // tick.
            if (this.cooldown > 0) this.cooldown--;
            super.tick();
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            // attackInterval is read at each swing, so Flow shortens the next gap to 10 ticks.
            this.cooldown = gorvak.attackInterval();
        }

        @Override
        protected boolean isTimeToAttack() {
            return this.cooldown <= 0;
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            if (!canPerformAttack(target)) return;
            // The timer restarts before either path, so in the smash path it runs from the
            // wind-up, not the impact.
            resetAttackCooldown();
            // Better Combat swings at once with the Strong Strike armed; otherwise a
            // telegraphed smash is started.
            if (MeleeHits.betterMobCombat()) {
                gorvak.prepareStrike();
                mob.doHurtTarget(target);
            } else {
                gorvak.beginSmash(target);
            }
        }
    }
}
