/*
 * A level-100 bare-handed boss with its own goal set: it floats, rushes targets in melee, and
 * otherwise wanders and looks around. Each server tick it mirrors whether it has a living target
 * into a synced CLAWS flag that clients read through clawsOut(). While that flag is true it renews
 * Strength every second. On death it has a one-in-two chance to drop a six-charge statue that
 * never despawns. Its spell list is built once and shared by every Architect.
 */
package com.zalvoro.tomb;

import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The Architect — an Archdemon Monk melee brawler. Has a half chance to drop a charged
 *  Armageddon Evil statue on death. */
public class ArchitectEntity extends TombGuardian {

    public static final int LEVEL = 100;
    /**
     * Profile returned by profile(), combining the Archdemon sub-race, the Monk class and level
     * 100.
     */
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.DEMON, SubRace.ARCHDEMON, RpgClass.MONK, LEVEL);

    /** Whether the claws are out — synced so the claws show for everyone. */
    private static final EntityDataAccessor<Boolean> CLAWS =
            SynchedEntityData.defineId(ArchitectEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Static lazy cache shared by every Architect, filled on the first repertoire() call.
     */
    private static List<Spell> arts;

    public ArchitectEntity(EntityType<? extends Monster> type, Level level) {
        // Red boss bar and 1000 experience on kill.
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 1000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 320.0)
                .add(Attributes.ATTACK_DAMAGE, 13.0)
                .add(Attributes.ATTACK_SPEED, 2.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    /**
     * The flag must be registered here with a default of false before entityData can get or set
     * it.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CLAWS, false);
    }

    @Override
    protected void registerGoals() {
        // Floating comes first at priority 0, so swimming to the surface wins over the melee rush.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // A fast, relentless fist-rush — not the default slow stalk.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3D, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliating against whoever hurt it (priority 1) comes before hunting the nearest
        // visible player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected void equipGuardian() { /* fights bare-handed */ }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // nextFloat() is in [0, 1), so the statue drops only on rolls below 0.5, which is half of
        // all deaths.
        if (this.random.nextFloat() >= 0.5f) return;
        // The statue comes with six charges.
        ItemStack statue = new ItemStack(ModItems.ARMAGEDDON_EVIL.get());
        ArmageddonEvilItem.setCharges(statue, 6);
        ItemEntity drop = new ItemEntity(level, getX(), getY() + 1, getZ(), statue);
        // Unlimited lifetime stops the dropped statue from despawning on the ground.
        drop.setUnlimitedLifetime();
        level.addFreshEntity(drop);
    }

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        // Built once from the Monk class and Archdemon sub-race, plus the single id
        // "demonic_form".
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.MONK, SubRace.ARCHDEMON,
                Set.of("demonic_form"));
        return arts;
    }
    /**
     * Gap between arts of 25 to 44 ticks, since nextInt(20) gives 0 to 19.
     */
    @Override protected int artPause() { return 25 + this.random.nextInt(20); }

    /** Whether the claws are out — true while it has a living target. */
    public boolean clawsOut() { return entityData.get(CLAWS); }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity t = getTarget();
        // The flag is written only when it differs from the current value.
        boolean fighting = t != null && t.isAlive();
        if (fighting != clawsOut()) entityData.set(CLAWS, fighting);
        // Keeps Strength II up while engaged, refreshed every second.
        if (fighting && this.tickCount % 20 == 0) {
            this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 1, false, false));
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.EVOKER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.EVOKER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }
    /**
     * Lowered pitch for the borrowed evoker sounds.
     */
    @Override public float getVoicePitch() { return 0.80F; }
}
