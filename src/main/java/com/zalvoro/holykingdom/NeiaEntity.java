/*
 * Defines a ranged champion boss that keeps its distance, shoots strengthened arrows from its bow
 * and takes no damage from ordinary projectiles. The goal list handles movement and targeting, and
 * the bow goal calls performRangedAttack to fire each arrow. That method also runs a homing
 * volley, using snakeLeft and snakeReadyAt across calls: a set number of arrows are tagged to home
 * on the target, then a cooldown counted in game ticks begins. hurt rejects non-fire physical
 * projectiles before the inherited damage handling runs.
 */
package com.zalvoro.holykingdom;

import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Neia — a ranged kingdom champion armed with the Firmament bow. Keeps her distance, fires
 * empowered arrows, and shrugs off ordinary projectiles.
 */
public class NeiaEntity extends KingdomChampion implements RangedAttackMob {

    public static final int LEVEL = 23;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.RANGER, LEVEL);

    /** Homing arrows fired per volley before the cooldown starts. */
    public static final int SNAKE_ARROWS = 3;
    /**
     * At 20 ticks per second this is 600 ticks, or 30 seconds.
     */
    public static final int SNAKE_COOLDOWN = 30 * 20;
    /**
     * Multiplies the arrow's base damage, so a base of 2.0 becomes 3.75.
     */
    public static final float ARROW_DAMAGE_FACTOR = 1.875f;

    /** Homing arrows left in the current volley (refilled when the cooldown starts). */
    private int snakeLeft = SNAKE_ARROWS;
    /**
     * Game time at which homing arrows may fire again; it starts at 0, so the first volley is
     * ready at once.
     */
    private long snakeReadyAt;

    public NeiaEntity(EntityType<? extends Monster> type, Level level) {
        // The white colour sets her boss bar; her kill reward is a fixed 300 experience.
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 300;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 110.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ATTACK_SPEED, 1.6D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.1D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }                    // her LEVEL field, for reference
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return List.of(); }        // arrows only
    @Override protected List<String> bookArts() { return List.of(); }
    /**
     * Matches the 32-block range given to the bow goal below.
     */
    @Override protected double castRange() { return 32.0D; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Priority 1 ranks above the bow goal; the numbers are the distances passed to keep from
        // her target.
        goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(14.0D, 30.0D));
        // Walks at normal speed, waits 18 ticks between shots and shoots from up to 32 blocks.
        goalSelector.addGoal(2, new RangedBowAttackGoal(this, 1.0D, 18, 32.0F));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag means a player must be in sight before she targets them.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.MAINHAND, ModItems.FIRMAMENT_BOW.get());
        // She gets no helmet, so the head slot stays empty.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            Item piece = ModItems.armor(ArmorSet.SQUIRE, slot);
            // A slot with no squire piece is skipped and left bare.
            if (piece != null) wear(slot, piece);
        }
    }

    /**
     * Fires an arrow at {@value #ARROW_DAMAGE_FACTOR}× base damage. While the volley is off
     * cooldown, the arrow is also tagged to home on the target; after {@value #SNAKE_ARROWS} such
     * arrows the volley waits {@value #SNAKE_COOLDOWN} ticks.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power,
                getMainHandItem());
        arrow.setBaseDamage(arrow.getBaseDamage() * ARROW_DAMAGE_FACTOR);
        CompoundTag persistent = arrow.getPersistentData();
        // Every arrow she fires carries this mark, homing or not.
        persistent.putBoolean("ogr_firmament", true);
        long now = level().getGameTime();
        // Only arrows fired once the cooldown has passed are tagged to home, on the entity id of
        // this target.
        if (now >= snakeReadyAt) {
            persistent.putBoolean("ogr_snake", true);
            persistent.putInt("ogr_snake_target", target.getId());
            persistent.putInt("ogr_snake_age", 0);
            // Counts down the volley: with 3 arrows, the third shot refills the count to 3 and
            // pushes the next volley to 600 ticks later.
            if (--snakeLeft <= 0) {
                snakeLeft = SNAKE_ARROWS;
                snakeReadyAt = now + SNAKE_COOLDOWN;
            }
        }
        double dx = target.getX() - this.getX();
        // Aims at one third of the target's height, measured from the arrow's own starting height.
        double dy = target.getY(0.3333D) - arrow.getY();
        double dz = target.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Raising the aim by a tenth of the horizontal distance offsets arrow drop; a target 20
        // blocks away gets 2 blocks of lift. Speed is 1.92 and spread is 2.0.
        arrow.shoot(dx, dy + horizontal * 0.1D, dz, 1.6F * 1.2f, 2.0F);
        level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0F,
                1.0F / (this.getRandom().nextFloat() * 0.4F + 0.8F));
        level().addFreshEntity(arrow);
    }

    /** Non-fire projectiles glance off her (spell projectiles still hurt). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire-tagged projectiles and spell projectiles fall through and take normal damage.
        if (source.is(DamageTypeTags.IS_PROJECTILE) && !source.is(DamageTypeTags.IS_FIRE)
                && !(source.getDirectEntity() instanceof SpellProjectile)) {
            // Crit particles only go out on the server, six of them at chest height.
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 1.2D, this.getZ(),
                        6, 0.3D, 0.3D, 0.3D, 0.1D);
            }
            // Returning false means no damage and no hit reaction.
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Returning null keeps her silent when idle.
     */
    @Override
    protected SoundEvent getAmbientSound() { return null; }

    /**
     * Raises the pitch of her voice sounds above the default.
     */
    @Override
    public float getVoicePitch() { return 1.3f; }
}
