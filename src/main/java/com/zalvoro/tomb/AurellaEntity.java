/*
 * A level-100 ranged boss that holds the Houyi bow and never melees. The vanilla bow attack goal
 * calls performRangedAttack, which sends a solar ray through solarShot at the target's center with
 * damage scaled by draw power. The client shows the bow's aura each tick while she holds it. On
 * death she may drop the bow and the gauntlets, each on its own roll. Her spell list is built once
 * and shared, and she may command up to seven servants.
 */
package com.zalvoro.tomb;

import com.zalvoro.combat.SolarRay;
import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.item.gear.HouyiBowItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Aurella — a level-100 Dark Elf Commander with up to seven servants. She draws the Houyi
 * bow to fire solar rays, and may drop it on death.
 */
public class AurellaEntity extends TombGuardian implements RangedAttackMob {

    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.ELF, SubRace.DARK_ELF, RpgClass.COMMANDER, LEVEL);

    /**
     * Static lazy cache shared by every Aurella, filled on the first repertoire() call.
     */
    private static List<Spell> arts;

    // --- The Houyi bow draw ---------------------------------------------
    /** Solar-ray damage per shot (scaled by the draw and bow power). */
    private static final float RAY_DAMAGE = 9.0F;
    /**
     * Range passed to SolarRay.fire for every shot.
     */
    private static final double RAY_RANGE = 64.0;
    private static final int RAY_FIRE = 4;

    /** Chance on death to drop Avarice and Generosity. */
    public static final float GAUNTLETS_DROP = 0.30F;

    public AurellaEntity(EntityType<? extends Monster> type, Level level) {
        // Yellow boss bar and 600 experience; the bow is put in her hand during construction, so
        // she holds it before equipGuardian runs.
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 600;
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.HOUYI_BOW.get());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)  // she spells; she doesn't charge
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Bow only, never melee — attacks from up to 32 blocks.
        this.goalSelector.addGoal(2, new RangedBowAttackGoal<>(this, 1.0D, 30, 32.0F));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected void equipGuardian() { HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.HOUYI_BOW.get()); }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The two rolls are independent: a 50% chance for the bow and 30% for the gauntlets, so
        // both drop 15% of the time and neither 35%.
        if (random.nextFloat() < 0.5F) drop(level, new ItemStack(ModItems.HOUYI_BOW.get()));
        if (random.nextFloat() < GAUNTLETS_DROP) drop(level, new ItemStack(ModItems.AVARICE_GENEROSITY.get()));
    }

    private void drop(ServerLevel level, ItemStack stack) {
        // The item spawns one block above her feet and has unlimited lifetime, so it never
        // despawns.
        ItemEntity e = new ItemEntity(level, getX(), getY() + 1.0, getZ(), stack);
        e.setUnlimitedLifetime();
        level.addFreshEntity(e);
    }

    // --- RangedAttackMob — the bow draw ----------------------------------

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Her own shots use the base strength of 1.0, so only the draw power scales them.
        solarShot(this, target, power, 1.0F);
    }

    /** Fire one solar ray from {@code shooter} at {@code target} — damage scaled by the bow
     *  {@code power} (at least half) and a global {@code strength}. */
    static void solarShot(LivingEntity shooter, LivingEntity target, float power, float strength) {
        // The aim runs from her eyes to the center of the target's bounding box and is passed to
        // SolarRay.fire as the raw, unnormalized difference.
        Vec3 aim = target.getBoundingBox().getCenter().subtract(shooter.getEyePosition());
        // Example: full draw (power 1.0) deals 9.0; a weak draw of 0.2 is raised to 0.5 and deals
        // 4.5; strength 2 at full draw deals 18.0.
        SolarRay.fire(shooter, aim, RAY_RANGE, RAY_DAMAGE * strength * Math.max(0.5F, power), RAY_FIRE, 0.22F);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Visual only, so it runs on the client and only while the main hand still holds a Houyi
        // bow; isUsingItem tells the aura whether she is drawing.
        if (level().isClientSide && getMainHandItem().getItem() instanceof HouyiBowItem) {
            HouyiBowItem.aura(level(), this, isUsingItem());
        }
    }

    // --- casting --------------------------------------------------------

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        // Built once from the Commander class and Dark Elf sub-race, with an empty id set.
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.COMMANDER, SubRace.DARK_ELF, Set.of());
        return arts;
    }
    /**
     * Caps her servants at seven.
     */
    @Override protected int maxServants() { return 7; }

    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
    /**
     * The player hurt and death sounds are pitched up to 1.45.
     */
    @Override public float getVoicePitch() { return 1.45F; }
}
