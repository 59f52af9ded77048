/*
 * Defines a melee boss guardian with a fixed level and magic profile and a standard monster goal
 * set. It also has a synced claws flag that the server recomputes every AI step from whether it
 * holds a living target; clients read that flag through clawsOut. Its spell list is shared by
 * every instance, built once from the mage class and the archdemon subrace.
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.level.Level;

/**
 * Jaldabaoth — the masked archdemon (level 80), a unique hunt. He burns foes with hellfire, takes
 * his demonic form, and closes in with his claws out. Masks do not fool him.
 */
public class JaldabaothEntity extends TombGuardian {

    /**
     * Feeds both fixedLevel() and PROFILE, so changing it moves both together.
     */
    public static final int LEVEL = 80;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.DEMON, SubRace.ARCHDEMON, RpgClass.MAGE, LEVEL);

    /** Whether the claws are out — synced so the demon form shows for everyone. */
    private static final EntityDataAccessor<Boolean> CLAWS =
            SynchedEntityData.defineId(JaldabaothEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * One list for all Jaldabaoth instances, null until the first repertoire() call fills it.
     * Later calls return the same list.
     */
    private static List<Spell> arts;

    public JaldabaothEntity(EntityType<? extends Monster> type, Level level) {
        // The red bar colour goes to TombGuardian. The 900 xpReward is what a kill yields.
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 900;
    }

    /**
     * Base attributes: 280 health, 11 attack at 1.8 speed, 10 armour with 5 toughness, and a
     * 40-block follow range. Each add replaces the monster default of the same attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 280.0)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ATTACK_SPEED, 1.8)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every synced key must be defined before it is read, or clawsOut() would fail. super runs
        // first so the parent's keys are defined as well.
        builder.define(CLAWS, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating comes first, then a melee charge at 1.2× speed that keeps
        // chasing an unseen target. Strolling and looking only run when nothing above them does.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation outranks hunting. The nearest player is only picked when in line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** He fights with his claws. */
    @Override protected void equipGuardian() {}

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    /**
     * The third argument is empty, so the list holds only what the class and subrace give.
     */
    @Override protected List<Spell> repertoire() {
        // Mage spells plus the archdemon's racial arts, hellfire and demonic_form among them.
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.MAGE, SubRace.ARCHDEMON, Set.of());
        return arts;
    }

    /** Whether the claws are out — true while he has a living target. */
    public boolean clawsOut() { return entityData.get(CLAWS); }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity t = getTarget();
        // Example: once the target dies, isAlive is false, so the next step clears the flag even
        // though getTarget may still return it.
        boolean fighting = t != null && t.isAlive();
        // Written only on change, so the flag is not resent every tick.
        if (fighting != clawsOut()) entityData.set(CLAWS, fighting);
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.EVOKER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.EVOKER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }
    /**
     * Below 1.0, so his evoker sounds play deeper than normal.
     */
    @Override public float getVoicePitch() { return 0.85F; }
}
