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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Cocotus — the frost insectoid warrior of the third floor (level 100). He wields the God-Slaying
 * Emperor Blade and breathes frost, throws icicles and raises ice pillars.
 */
public class CocotusEntity extends TombGuardian {

    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.INSECTOID, SubRace.FROST_INSECTOID, RpgClass.WARRIOR, LEVEL);

    private static List<Spell> arts;

    public CocotusEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.xpReward = 1200;
        // Held from construction, so a template made by Sakaar's Actor already carries the blade.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GOD_SLAYING_BLADE.get());
        HeldWeapons.neutralize(this, WeaponDef.GOD_SLAYING_BLADE, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 360.0)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ATTACK_SPEED, 1.2)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GOD_SLAYING_BLADE.get());
    }

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected List<Spell> repertoire() {
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.WARRIOR, SubRace.FROST_INSECTOID, Set.of());
        return arts;
    }

    /** Four arms and a long blade. */
    @Override protected double meleeReach() { return 5.0; }

    /** He fights alone but for a few servants. */
    @Override protected int maxServants() { return 2; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (random.nextFloat() < SIGNATURE_DROP) {
            ItemEntity e = new ItemEntity(level, getX(), getY() + 1.0, getZ(), new ItemStack(ModItems.GOD_SLAYING_BLADE.get()));
            e.setUnlimitedLifetime();
            level.addFreshEntity(e);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ARMOR_EQUIP_NETHERITE.value(); }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }
    @Override public float getVoicePitch() { return 0.6F; }
}
