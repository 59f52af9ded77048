/*
 * Defines a flying ranged champion that keeps to the air above its target, fires machine-gun
 * bursts and casts two suit spells in turn on a separate cooldown. The goal selector's
 * RangedAttackGoal drives performRangedAttack, which fires BURST bullets through MachineGunItem.
 * Each server tick, customServerAiStep first runs the inherited step, then lifts him toward three
 * blocks above a live target, then compares game time with castReady before casting. Only
 * castReady is written to save data; alt lives in memory, so a reloaded Azuth starts again with
 * the first spell.
 */
package com.zalvoro.kingdom;

import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Azuth — RANGER Lv60. He keeps to the air, fires machine-gun bursts at his
 * target and alternates two suit spells, thunder and fire, on their own clock.
 */
public class AzuthEntity extends KingdomChampion implements RangedAttackMob {

    /**
     * Fixed level, returned by fixedLevel() and built into PROFILE as a human commoner ranger.
     */
    public static final int LEVEL = 60;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.RANGER, LEVEL);

    /**
     * 6 * 50 = 300 ticks, which is 15 seconds at 20 ticks per second, counted from each cast
     * attempt.
     */
    public static final int CAST_COOLDOWN = 6 * 50; // ticks between suit spells
    /**
     * Four bullets of BULLET_DAMAGE each give up to 4 * 9 = 36 damage per attack if all of them
     * land.
     */
    public static final int BURST = 4;              // bullets per ranged attack
    public static final float BULLET_DAMAGE = 9.0f;

    /** Cast in turn — thunder, then fire. */
    private static final String[] SUIT_SPELLS = { "dragon_lightning", "fire_storm" };

    /**
     * Absolute game time at which the next suit spell may fire; it starts at zero, so a fresh
     * Azuth may cast on his first tick with a target.
     */
    private long castReady;
    /**
     * Counts cast turns; alt % 2 picks the spell, so turns 0, 1, 2 give dragon_lightning,
     * fire_storm, dragon_lightning.
     */
    private int alt;

    public AzuthEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 900;
        // Turn limit 20, and the third argument lets him hover in place instead of dropping when
        // idle.
        this.moveControl = new FlyingMoveControl(this, 20, true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260)
                .add(Attributes.ATTACK_DAMAGE, 8)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 12)
                .add(Attributes.ARMOR_TOUGHNESS, 4)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.60)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 40);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    /** Airborne — no regular arts; his magic is the suit. */
    @Override protected List<String> artIds() { return List.of(); }

    @Override protected List<String> bookArts() { return List.of(); }

    /** Always airborne. */
    @Override protected PathNavigation createNavigation(Level level) {
        // Flying navigation paths through the air, which the FlyingMoveControl set in the
        // constructor needs to steer.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /**
     * Left empty, so he never takes fall damage.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower numbers win: spacing from the target comes before shooting, and wandering and
        // looking around only run when neither applies.
        this.goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(7.0, 14.0));
        // Speed 1.0, one attack every 24 ticks, within 18 blocks; suit spells reach further, to 24
        // blocks.
        this.goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 24, 18.0f));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomFlyingGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.MAINHAND, ModItems.MACHINE_GUN.get());
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            Item piece = ModItems.armor(ArmorSet.POWERED_SUIT, slot);
            // Slots with no POWERED_SUIT piece are left empty rather than passed to wear.
            if (piece != null) wear(slot, piece);
        }
    }

    /** RangedAttackMob — the machine gun, a burst of bullets per attack. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // With no line of sight the whole burst is dropped, and the power argument is ignored.
        if (!getSensing().hasLineOfSight(target)) return;
        for (int i = 0; i < BURST; i++) {
            MachineGunItem.fireFrom(this, target, BULLET_DAMAGE, 2.0f);
        }
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel server)) return;
        LivingEntity t = getTarget();
        // Without a live target there is no lift and no spell.
        if (t == null || !t.isAlive()) return;

        // hold station a few blocks above his target
        double wanted = t.getY() + 3.0;
        // Lifts only when more than half a block low and not already rising at 0.1 or more; with a
        // target at y=64 he aims at 67 and gets 0.05 added per tick while below 66.5.
        if (getY() < wanted - 0.5 && getDeltaMovement().y < 0.1) {
            setDeltaMovement(getDeltaMovement().add(0, 0.05, 0));
        }

        // the suit spells, on their own clock
        long now = server.getGameTime();
        // Range is compared squared: 24 * 24 = 576.
        if (now < castReady || distanceToSqr(t) > 24.0 * 24.0 || !getSensing().hasLineOfSight(t)) return;
        // alt advances and castReady is set before the null check, so an unknown spell id still
        // spends its turn and the full cooldown.
        Spell spell = Spells.get(SUIT_SPELLS[alt++ % SUIT_SPELLS.length]);
        castReady = now + CAST_COOLDOWN;
        if (spell == null) return;
        getLookControl().setLookAt(t, 60.0f, 60.0f);
        // Casts at half a point above castPower; the name and sound only follow a cast that
        // returns true.
        if (GreatTombMagic.cast(this, spell, t, castPower(spell) + 0.5f, PROFILE)) {
            announce(spell.displayName());
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.HOSTILE, 0.8F, 1.6F);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return null; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("CastReady", castReady);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without CastReady reads as zero, which makes him ready to cast at once.
        castReady = tag.getLong("CastReady");
    }
}
