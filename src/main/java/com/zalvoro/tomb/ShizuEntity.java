/*
 * A level-46 ranged Pleiade that keeps its distance and fires rifle volleys at players.
 * performRangedAttack counts volleys in an instance field that is not saved, making every fourth
 * call a single precise shot of double damage instead of two spread shots. Targeting first answers
 * whoever hurt her. Next come players who recently hurt another nearby Pleiade, found by a static
 * predicate that scans the area around each candidate player. Last comes any visible player.
 */
package com.zalvoro.tomb;

import com.zalvoro.item.MachineGunItem;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * SHIZU — a ranged Pleiade with a rifle. She keeps her distance and
 * fires volleys, with a single precise shot every fourth volley.
 */
public class ShizuEntity extends PleiadeEntity implements RangedAttackMob {

    public static final int LEVEL = 46;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.AUTOMATON, SubRace.COMBAT_AUTOMATON, RpgClass.RANGER, LEVEL);

    /** Damage of a normal shot. */
    public static final float BULLET_DAMAGE = 8.0F;
    /** Damage multiplier of the precise shot. */
    public static final float PRECISION_FACTOR = 2.0F;
    /** Every this many volleys, the precise shot is fired instead. */
    public static final int PRECISION_EVERY = 4;

    /**
     * Counts calls to performRangedAttack. It is not written to the save tag, so the precise-shot
     * cycle restarts after a reload.
     */
    private int volleys;

    public ShizuEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 450;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Distance keeping outranks the ranged attack goal at 2, so it wins when both want the
        // movement controls.
        goalSelector.addGoal(1, new KeepDistanceGoal(9.0D, 22.0D));
        // Fires at most once every 24 ticks within 32 blocks. Firing steadily, that gives a
        // precise shot every 96 ticks.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0D, 24, 32.0F));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Prefer players who have hurt one of her nearby sisters.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                ShizuEntity::threatensSisters));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private static boolean threatensSisters(LivingEntity e) {
        if (!(e instanceof Player p)) return false;
        // The 16-block box is centred on the candidate player, not on Shizu, so any Pleiade near
        // that player counts.
        for (PleiadeEntity sister : p.level().getEntitiesOfClass(
                PleiadeEntity.class, p.getBoundingBox().inflate(16.0))) {
            // Other Shizu instances are skipped, so only harm done to different Pleiade types
            // makes a player a priority target.
            if (sister instanceof ShizuEntity) continue;
            if (sister.getLastHurtByMob() == p) return true;
        }
        return false;
    }

    @Override
    protected Item weapon() { return ModItems.SHIZU_RIFLE.get(); }

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    /** Two spread shots per volley; every fourth volley is instead a
     *  single precise shot at higher damage. */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        volleys++;
        // With PRECISION_EVERY at 4, volleys 1 to 3 fire normally and volley 4 is precise, then 8
        // repeats the cycle.
        boolean precision = volleys % PRECISION_EVERY == 0;
        if (precision) {
            announce(Component.translatable("message.zalvoro.shizu_precision"));
            // Precise shot: 8 × 2 = 16 damage, with 0 for the last argument, where the normal
            // shots pass 0.15 and 0.25.
            MachineGunItem.fireFrom(this, target, BULLET_DAMAGE * PRECISION_FACTOR, 0.0F);
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        this.getX(), this.getEyeY(), this.getZ(), 6, 0.2D, 0.1D, 0.2D, 0.05D);
            }
            // Returning here keeps the two normal shots from also firing on a precise volley.
            return;
        }
        // A normal volley is two 8-damage shots that differ only in the last argument.
        MachineGunItem.fireFrom(this, target, BULLET_DAMAGE, 0.15F);
        MachineGunItem.fireFrom(this, target, BULLET_DAMAGE, 0.25F);
    }

    /** No melee reach. */
    @Override protected double meleeReach() { return 0.0D; }
}
