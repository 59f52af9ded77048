/*
 * Defines one hostile champion class that plays any of the five Blue Rose members, chosen by the
 * Member constant passed to the constructor. Member holds each one's stats, boss-bar colour,
 * experience reward and magic profile. attributes(Member) builds the attribute table for that
 * member's entity type. Goals, gear, dagger throwing, cast range, voice pitch and Lakyus's six
 * floating blades all branch on that stored member. The blades are driven from each server AI step
 * and released when the entity is removed.
 */
package com.zalvoro.bluerose;

import com.zalvoro.entity.FloatingWeaponsBearer;
import com.zalvoro.item.FloatingSwordsItem;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Blue Rose adventuring party. One class, five members:
 * Lakyus (paladin) · Gagaran (warrior) · Tina (assassin) ·
 * Tia (assassin) · EvilEye (true vampire mage).<br><br>
 *
 * Lakyus is surrounded by six floating swords; Tina and Tia throw daggers;
 * EvilEye keeps her distance and casts.
 */
public class BlueRoseEntity extends KingdomChampion implements RangedAttackMob, FloatingWeaponsBearer {

    /**
     * Damage per floating blade, passed to FloatingSwordsItem.mobTick on every server AI step
     * while the member is Lakyus.
     */
    public static final float LAKYUS_BLADE_DAMAGE = 4.0f;

    /**
     * A member of the Blue Rose: id, level, race, class, boss bar colour,
     * base attributes and experience reward.
     */
    public enum Member {
        //          id          level race         sub                   class                  bar colour                  health damage attSpeed armor speed knock xp
        TINA   ("tina",     27, Race.HUMAN,  SubRace.COMMONER,    RpgClass.ASSASSIN,     BossEvent.BossBarColor.RED,      90.0, 4.0,   2.4, 3.0, 0.36, 0.1,  250),
        TIA    ("tia",     27, Race.HUMAN,  SubRace.COMMONER,    RpgClass.ASSASSIN,     BossEvent.BossBarColor.BLUE,     90.0, 4.0,   2.4, 3.0, 0.36, 0.1,  250),
        GAGARAN("gagaran",  29, Race.HUMAN,  SubRace.COMMONER,    RpgClass.WARRIOR,      BossEvent.BossBarColor.PURPLE, 170.0, 7.0, 1.2, 8.0, 0.29, 0.6,  400),
        LAKYUS ("lakyus",   30, Race.HUMAN,  SubRace.COMMONER,    RpgClass.PALADIN,      BossEvent.BossBarColor.WHITE,    160.0, 6.0,   1.6, 6.0, 0.32, 0.4,  500),
        EVILEYE("evileye",  52, Race.VAMPIRE, SubRace.TRUE_VAMPIRE, RpgClass.MAGE,       BossEvent.BossBarColor.RED, 200.0, 5.0,   1.6, 4.0, 0.33, 0.5,  900);

        public final String id;
        public final int level;
        public final BossEvent.BossBarColor color;
        public final double health;
        public final double damage;
        public final double attackSpeed;
        public final double armor;
        public final double speed;
        public final double knockback;
        public final int xp;
        /**
         * Race, sub-race and class are not stored as separate fields; they survive only inside
         * this profile, which the constructor builds once per constant together with the level.
         */
        public final GreatTombMagic.Profile profile;

        Member(String id, int level, Race race, com.zalvoro.rpg.SubRace lineage, RpgClass cls, BossEvent.BossBarColor color,
                double health, double damage, double attackSpeed, double armor, double speed, double knockback, int xp) {
            this.id = id; this.level = level; this.color = color; this.health = health; this.damage = damage;
            this.attackSpeed = attackSpeed; this.armor = armor; this.speed = speed;
            this.knockback = knockback; this.xp = xp;
            this.profile = new GreatTombMagic.Profile(race, lineage, cls, level);
        }
    }

    /**
     * Fixed for the life of the entity; nearly every override below switches on it.
     */
    private final Member member;

    public BlueRoseEntity(EntityType<? extends Monster> type, Level level, Member member) {
        super(type, level, member.color);
        this.member = member;
        this.xpReward = member.xp;
        // The null guard in registerGoals lets an earlier call made during superclass construction
        // do nothing, so the member-specific goals are added here, after member is set, and only
        // on the server side.
        if (!level.isClientSide) registerGoals();
    }

    /**
     * Per-member attribute table, e.g. GAGARAN gets 170 health, 7 damage and 8 armor; follow range
     * is 36 blocks for every member.
     */
    public static AttributeSupplier.Builder attributes(Member m) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, m.health)
                .add(Attributes.ATTACK_DAMAGE, m.damage)
                .add(Attributes.ATTACK_SPEED, m.attackSpeed)
                .add(Attributes.ARMOR, m.armor)
                .add(Attributes.MOVEMENT_SPEED, m.speed)
                .add(Attributes.KNOCKBACK_RESISTANCE, m.knockback)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int fixedLevel() { return member.level; }
    @Override public GreatTombMagic.Profile profile() { return member.profile; }

    /**
     * Only EvilEye gets an art id; all other members get an empty list.
     */
    @Override protected List<String> artIds() {
        return member == Member.EVILEYE ? List.of("vermin_bane") : List.of();
    }

    @Override protected List<String> bookArts() { return List.of(); }

    @Override protected void registerGoals() {
        // Returns early while member is still unset.
        if (member == null) return;
        switch (member) {
            case TINA, TIA -> {
                goalSelector.addGoal(0, new FloatGoal(this));
                // This melee goal only starts when the target is within 3.5 blocks (squared
                // distance under 12.25); beyond that the ranged goal at priority 2 throws daggers
                // instead.
                goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.3, true) {
                    @Override public boolean canUse() {
                        LivingEntity t = BlueRoseEntity.this.getTarget();
                        return t != null && BlueRoseEntity.this.distanceToSqr(t) < 3.5 * 3.5 && super.canUse();
                    }
                });
                // Movement speed 1.2, one throw every 25 ticks, within a 12-block attack radius;
                // each throw calls performRangedAttack.
                goalSelector.addGoal(2, new RangedAttackGoal(this, 1.2, 25, 12.0f));
                goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
                goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
                goalSelector.addGoal(8, new RandomLookAroundGoal(this));
                targetSelector.addGoal(1, new HurtByTargetGoal(this));
                targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            }
            case EVILEYE -> {
                goalSelector.addGoal(0, new FloatGoal(this));
                // EvilEye has no melee or ranged-attack goal here; she keeps between 6.0 and 14.0
                // blocks from her target, and castRange gives her a 24-block reach.
                goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(6.0, 14.0));
                goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
                goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
                goalSelector.addGoal(8, new RandomLookAroundGoal(this));
                targetSelector.addGoal(1, new HurtByTargetGoal(this));
                targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
            }
            // Gagaran and Lakyus use the inherited goal set.
            default -> super.registerGoals();
        }
    }

    @Override protected void equipGuardian() {
        switch (member) {
            case TINA, TIA -> {
                wear(EquipmentSlot.MAINHAND, ModItems.IJANIYA_DAGGER.get());
                wear(EquipmentSlot.OFFHAND, ModItems.IJANIYA_DAGGER.get());
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    wear(slot, ModItems.armor(ArmorSet.IJANIYA, slot));
                }
            }
            case GAGARAN -> {
                wear(EquipmentSlot.MAINHAND, ModItems.IRON_CRUSHER.get());
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    wear(slot, ModItems.armor(ArmorSet.GAGARAN_PLATE, slot));
                }
            }
            case LAKYUS -> {
                wear(EquipmentSlot.MAINHAND, ModItems.KILINEIRAM.get());
                for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                        EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    wear(slot, ModItems.armor(ArmorSet.LAKYUS, slot));
                }
            }
            // EvilEye is given no equipment here.
            default -> {}
        }
    }

    // Throws an Ijaniya dagger at the target.

    @Override public void performRangedAttack(LivingEntity target, float power) {
        SlingStoneEntity dagger = new SlingStoneEntity(level(), this);
        dagger.setItem(new ItemStack(ModItems.IJANIYA_DAGGER.get()));
        // Dagger damage is 1.3 times the attack-damage attribute, e.g. 4.0 × 1.3 = 5.2 for Tina or
        // Tia.
        dagger.setDamage((float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.3f);
        double dx = target.getX() - getX();
        // Aims at the target's mid-height, measured from the dagger's spawn height rather than the
        // thrower's.
        double dy = target.getY(0.5) - dagger.getY();
        double dz = target.getZ() - getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Lifts the aim by a tenth of the horizontal distance to allow for the drop, e.g. a target
        // 10 blocks away is aimed 1 block higher; speed is 1.7 with a spread of 1.5.
        dagger.shoot(dx, dy + dist * 0.1, dz, 1.7f, 1.5f);
        level().addFreshEntity(dagger);
        swing(InteractionHand.MAIN_HAND);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    @Override protected double castRange() { return member == Member.EVILEYE ? 24.0 : super.castRange(); }

    /** Lakyus's six floating blades, built on first use. */
    private List<ItemStack> floating;

    @Override public List<ItemStack> floatingWeapons() {
        // Members other than Lakyus show no floating weapons.
        if (member != Member.LAKYUS) return List.of();
        if (floating == null) {
            ItemStack blade = new ItemStack(ModItems.FLOATING_SWORDS.get());
            // The six entries are one shared stack in an immutable list, created on the first call
            // and reused afterwards.
            floating = List.of(blade, blade, blade, blade, blade, blade);
        }
        return floating;
    }

    @Override protected void customServerAiStep() {
        super.customServerAiStep();
        // Six matches the number of blades returned by floatingWeapons.
        if (member == Member.LAKYUS) FloatingSwordsItem.mobTick(this, 6, 5.0, LAKYUS_BLADE_DAMAGE);
    }

    @Override public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Runs after the base removal, and only on the server, so FloatingSwordsItem drops
        // whatever it tracks for this entity.
        if (!level().isClientSide) FloatingSwordsItem.forget(this);
    }

    /**
     * Null gives the members no ambient sound.
     */
    @Override protected SoundEvent getAmbientSound() { return null; }
    /**
     * Gagaran's voice is pitched at 0.8; all other members use 1.25.
     */
    @Override public float getVoicePitch() { return member == Member.GAGARAN ? 0.8f : 1.25f; }
}
