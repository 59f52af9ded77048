/*
 * Saktear is a level-100 guardian that extends TombGuardian directly rather than PleiadeEntity, so
 * it sets its own goals, equipment and death loot. The Purifying Lance is put in her main hand in
 * the constructor and again in equipGuardian, which also dresses her in her own four armour
 * pieces. Her spell list is the valkyrie list for a true vampire, fetched once and shared by every
 * Saktear through a static field. On death the lance and each armour piece roll separately and
 * land above her body as item entities that never despawn. She uses the player hurt and death
 * sounds at a raised pitch.
 */
package com.zalvoro.tomb;

import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.item.gear.WeaponDef;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Saktear — the true vampire valkyrie of the second floor (level 100). She always fights as a
 * lancer with the Purifying Lance, in her own armour.
 */
public class SaktearEntity extends TombGuardian {

    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.VAMPIRE, SubRace.TRUE_VAMPIRE, RpgClass.VALKYRIE, LEVEL);

    /**
     * Null until the first repertoire() call, then shared by all instances.
     */
    private static List<Spell> arts;

    public SaktearEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        // Experience granted on death, more than double Narberal's 550.
        this.xpReward = 1200;
        // Held from construction, so a template made by Sakaar's Actor already carries the lance.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.PURIFYING_LANCE.get());
        HeldWeapons.neutralize(this, WeaponDef.PURIFYING_LANCE, false);
    }

    /**
     * High knockback resistance (0.8) and 12 armour with 6 toughness make her the sturdier melee
     * boss; her 14 attack damage is dealt through the melee goal.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 320.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    /**
     * This is the Pleiade default set of goals, but the melee attack runs at speed 1.3 instead of
     * 1.2.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * The lance is held again here as well as in the constructor, together with one armour piece
     * per slot.
     */
    @Override
    protected void equipGuardian() {
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.PURIFYING_LANCE.get());
        HeldWeapons.hold(this, EquipmentSlot.HEAD, ModItems.SHALLTEAR_HELMET.get());
        HeldWeapons.hold(this, EquipmentSlot.CHEST, ModItems.SHALLTEAR_CHESTPLATE.get());
        HeldWeapons.hold(this, EquipmentSlot.LEGS, ModItems.SHALLTEAR_LEGGINGS.get());
        HeldWeapons.hold(this, EquipmentSlot.FEET, ModItems.SHALLTEAR_BOOTS.get());
    }

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected List<Spell> repertoire() {
        // Unlike Narberal's list, this one is used exactly as GreatTombMagic returns it, with
        // nothing appended.
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.VALKYRIE, SubRace.TRUE_VAMPIRE, Set.of());
        return arts;
    }

    /** The lance's reach. */
    @Override protected double meleeReach() { return 5.5; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Called first, so TombGuardian's own loot drops before her gear rolls.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The lance at the signature chance, each armour piece at the piece chance, rolled apart.
        for (Item drop : new Item[] {
                ModItems.PURIFYING_LANCE.get(),
                ModItems.SHALLTEAR_HELMET.get(), ModItems.SHALLTEAR_CHESTPLATE.get(),
                ModItems.SHALLTEAR_LEGGINGS.get(), ModItems.SHALLTEAR_BOOTS.get()}) {
            // Each item rolls its own float, so several can drop together. The lance uses
            // SIGNATURE_DROP and the armour pieces use ARMOR_PIECE_DROP: a roll of 0.3, for
            // example, drops the lance only if SIGNATURE_DROP is above 0.3.
            if (random.nextFloat() < (drop == ModItems.PURIFYING_LANCE.get() ? SIGNATURE_DROP : ARMOR_PIECE_DROP)) {
                // Spawned one block above her position, matching how PleiadeEntity drops its loot.
                ItemEntity e = new ItemEntity(level, getX(), getY() + 1, getZ(), new ItemStack(drop));
                // Unlimited lifetime keeps the boss drop from despawning before it is picked up.
                e.setUnlimitedLifetime();
                level.addFreshEntity(e);
            }
        }
    }

    /**
     * She uses the player hurt and death sounds, and the 1.35 pitch below raises her voice.
     */
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
    @Override public float getVoicePitch() { return 1.35F; }
}
