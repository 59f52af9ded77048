/*
 * Implements one boss class for six lizardman chiefs, where a Chief constant passed to the
 * constructor chooses stats, profile, boss bar colour, goals, weapon and voice. The static
 * attributes method builds each chief's attribute set from the same enum values, with size scaled
 * by lineage. Because the champion superclass calls registerGoals before the chief field is set,
 * the override skips that first call and the constructor runs it again. SUKYU alone gets a ranged
 * goal, which fires sling stones through performRangedAttack.
 */
package com.zalvoro.lizard;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.SlingStoneEntity;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForgeMod;

/**
 * Lizardman chief boss; the Chief enum holds each chief's stats, lineage,
 * class and boss bar colour.
 */
public class LizardChiefEntity extends KingdomChampion implements RangedAttackMob {

    public enum Chief {
        /**
         * Columns after the colour are size scale, max health, attack damage, armour, movement
         * speed and knockback resistance.
         */
        ZARYUSU ("zaryusu",  20, RpgClass.WARRIOR, SubRace.GREEN_CLAW,
                BossEvent.BossBarColor.BLUE,    1.00f, 130, 6.0, 4.0, 0.31, 0.30),
        SHASURYU("shasuryu", 22, RpgClass.PALADIN, SubRace.GREEN_CLAW,
                BossEvent.BossBarColor.GREEN,   1.10f, 160, 6.0, 7.0, 0.29, 0.50),
        CRUSCH  ("crusch",   18, RpgClass.PRIEST,  SubRace.RED_EYE,
                BossEvent.BossBarColor.WHITE,   0.95f,  90, 3.0, 2.0, 0.30, 0.10),
        ZENBERU ("zenberu",  19, RpgClass.MONK,    SubRace.DRAGON_FANG,
                BossEvent.BossBarColor.RED,     1.25f, 150, 8.5, 5.0, 0.30, 0.60),
        KYUKU   ("kyuku",    18, RpgClass.KNIGHT,  SubRace.RAZOR_TAIL,
                BossEvent.BossBarColor.PINK,    1.05f, 120, 5.0, 3.0, 0.30, 0.40),
        SUKYU   ("sukyu",    18, RpgClass.RANGER,  SubRace.SMALL_FANG,
                BossEvent.BossBarColor.YELLOW,  0.95f, 100, 4.0, 2.0, 0.32, 0.10);

        public final String id;
        public final int level;
        public final SubRace lineage;
        public final BossEvent.BossBarColor color;
        public final float scale;
        public final double health, damage, armor, speed, knockback;
        public final GreatTombMagic.Profile profile;

        Chief(String id, int level, RpgClass cls, SubRace lineage, BossEvent.BossBarColor color,
              float scale, double health, double damage, double armor, double speed, double knockback) {
            this.id = id;
            this.level = level;
            this.lineage = lineage;
            this.color = color;
            this.scale = scale;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
            this.knockback = knockback;
            // The profile is built once per constant from the chief's own level, lineage and
            // class, always with the LIZARDMAN race.
            this.profile = new GreatTombMagic.Profile(Race.LIZARDMAN, lineage, cls, level);
        }
    }

    /**
     * Final but still null while the superclass constructor runs, which is why registerGoals
     * checks it.
     */
    private final Chief chief;

    public LizardChiefEntity(EntityType<? extends Monster> type, Level level, Chief chief) {
        super(type, level, chief.color);
        // Must be assigned before the second registerGoals call just below, or that call would
        // return early again and leave the chief with no goals.
        this.chief = chief;
        // The super constructor ran registerGoals while chief was still null; register them now.
        if (!level.isClientSide) registerGoals();
        // ZENBERU at level 19 gives 100 + 190 = 290 experience.
        this.xpReward = 100 + chief.level * 10;
    }

    public Chief chief() {
        return chief;
    }

    public static AttributeSupplier.Builder attributes(Chief c) {
        // Scale multiplies the chief's own factor by one plus the lineage's, so with a lineage
        // value of 0.2, ZENBERU's 1.25 would become 1.5. Attack speed, follow range and swim speed
        // are the same for every chief.
        return Monster.createMonsterAttributes()
                .add(Attributes.SCALE, c.scale * (1.0 + c.lineage.scale))
                .add(Attributes.MAX_HEALTH, c.health)
                .add(Attributes.ATTACK_DAMAGE, c.damage)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, c.armor)
                .add(Attributes.MOVEMENT_SPEED, c.speed)
                .add(Attributes.KNOCKBACK_RESISTANCE, c.knockback)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(NeoForgeMod.SWIM_SPEED, 2.2);
    }

    @Override public int fixedLevel() { return chief.level; }
    @Override public GreatTombMagic.Profile profile() { return chief.profile; }

    // Lizard chiefs have no martial arts and drop no art books.
    @Override protected List<String> artIds() { return List.of(); }
    @Override protected List<String> bookArts() { return List.of(); }

    @Override
    protected void registerGoals() {
        if (chief == null) return;
        super.registerGoals();
        // The bow goal, at priority 1, attacks every 25 ticks within 16 blocks and calls
        // performRangedAttack for each shot.
        if (chief == Chief.SUKYU) {
            goalSelector.addGoal(1, new RangedBowAttackGoal(this, 1.0, 25, 16f));
        }
        if (chief == Chief.CRUSCH) {
            goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(5.0, 12.0));
        }
    }

    @Override
    protected void equipGuardian() {
        // ZENBERU falls to the default branch with no weapon; KYUKU alone gets armour, a full
        // LIGHT_BONE set.
        switch (chief) {
            case ZARYUSU  -> wear(EquipmentSlot.MAINHAND, ModItems.FROST_PAIN.get());
            case SHASURYU -> wear(EquipmentSlot.MAINHAND, ModItems.SHASURYU_GREATSWORD.get());
            case CRUSCH   -> wear(EquipmentSlot.MAINHAND, ModItems.TOTEM_STAFF.get());
            case KYUKU -> {
                for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    wear(s, ModItems.armor(ArmorSet.LIGHT_BONE, s));
                }
                wear(EquipmentSlot.MAINHAND, ModItems.RAZOR_TAIL_SPEAR.get());
            }
            case SUKYU -> wear(EquipmentSlot.MAINHAND, ModItems.SUKYU_SLING.get());
            default -> { /* ZENBERU fights bare-fisted */ }
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        SlingStoneEntity stone = new SlingStoneEntity(level(), this);
        stone.setItem(new ItemStack(ModItems.SLING_STONE.get()));
        // Each stone hits for 1.5 times the current attack damage, modifiers included, so SUKYU's
        // base 4.0 becomes 6.0.
        stone.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5f);
        double dx = target.getX() - getX();
        // Aims at 40% of the target's height, measured from the stone's spawn height rather than
        // this mob's feet.
        double dy = target.getY(0.4) - stone.getY();
        double dz = target.getZ() - getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Adding 15% of the horizontal distance to dy lifts the shot into an arc that offsets
        // drop; at 20 blocks the aim point rises 3 blocks. Speed is 1.5 and spread is 3.
        stone.shoot(dx, dy + dist * 0.15, dz, 1.5f, 3f);
        level().addFreshEntity(stone);
        swing(InteractionHand.MAIN_HAND);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.SNOWBALL_THROW,
                SoundSource.HOSTILE, 1f, 0.8f);
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.FROG_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.FROG_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.FROG_DEATH; }
    @Override public float getVoicePitch() {
        // Frog sounds are pitched up for CRUSCH and down for every other chief.
        return chief == Chief.CRUSCH ? 1.1f : 0.6f;
    }
}
