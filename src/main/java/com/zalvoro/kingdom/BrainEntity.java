/*
 * Defines a melee swordsman champion who mostly fights through the inherited combat and arts, but
 * overrides combat with a one-off rescue move. When his health is below HERO_SHARE, the cooldown
 * has passed and a visible target is within reach, he gains strength and speed, casts
 * true_nail_clipper and skips the inherited combat for that tick. heroReady keeps the absolute
 * game time of the next allowed use and is saved and loaded with the entity.
 */
package com.zalvoro.kingdom;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Brain — WARRIOR Lv30. A swordsman with a katana and the Brain Light set.
 * Below 40% health, close to his target and in sight of it, he drinks a
 * strength and speed potion and casts True Nail Clipper.
 */
public class BrainEntity extends KingdomChampion {

    /**
     * Fixed level, returned by fixedLevel() and built into PROFILE as a human commoner warrior.
     */
    public static final int LEVEL = 30;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.WARRIOR, LEVEL);

    private static final List<String> ARTS = List.of("god_flash", "pan_flute", "nail_clipper");

    /**
     * With 140 max health the threshold is 0.4 * 140 = 56.
     */
    public static final float HERO_SHARE = 0.4f;         // health share below which he drinks
    /**
     * 60 * 20 = 1200 ticks, one minute at 20 ticks per second.
     */
    public static final int HERO_COOLDOWN = 60 * 20;     // ticks between True Nail Clipper casts
    public static final int POTION_TICKS = 200;          // ten seconds of potion effects

    /**
     * Zero on spawn, so the first rescue can fire as soon as health drops low enough.
     */
    private long heroReady;

    public BrainEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 140)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ATTACK_SPEED, 1.8)
                .add(Attributes.ARMOR, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.FOLLOW_RANGE, 36);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return KingdomArts.BRAIN; }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.MAINHAND, ModItems.KATANA.get());
        // He gets no helmet, only chest, legs and feet from the set.
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.BRAIN_LIGHT, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.BRAIN_LIGHT, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.BRAIN_LIGHT, EquipmentSlot.FEET));
    }

    @Override
    protected void combat(ServerLevel server, LivingEntity t) {
        long now = server.getGameTime();
        // Reach is 4.5 plus the target's width, measured between centres; a target 0.6 wide must
        // be within 5.1 blocks.
        if (getHealth() < getMaxHealth() * HERO_SHARE && now >= heroReady
                && distanceTo(t) <= 4.5 + t.getBbWidth() && getSensing().hasLineOfSight(t)) {
            Spell hero = Spells.get("true_nail_clipper");
            // If the spell id is unknown he falls through to normal combat, spending no cooldown
            // and getting no potions.
            if (hero != null) {
                // The cooldown, both effects, particles and drink sound are applied whether or not
                // the cast below succeeds.
                heroReady = now + HERO_COOLDOWN;
                // Amplifier 1 is level II, lasting POTION_TICKS.
                addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, POTION_TICKS, 1));
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, POTION_TICKS, 1));
                server.sendParticles(ParticleTypes.EFFECT, getX(), getY() + 1.4, getZ(), 16, 0.3, 0.4, 0.3, 0.05);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_DRINK, SoundSource.HOSTILE, 1.0F, 1.0F);
                getLookControl().setLookAt(t, 60.0f, 60.0f);
                if (GreatTombMagic.cast(this, hero, t, castPower(hero), PROFILE)) {
                    announce(hero.displayName());
                }
                // Resets the inherited art cooldown, and the early return keeps super.combat from
                // acting again this tick.
                artCooldown = artPause();
                return;
            }
        }
        super.combat(server, t);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("HeroReady", heroReady);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing HeroReady tag reads as zero, so the rescue is available at once after loading.
        heroReady = tag.getLong("HeroReady");
    }
}
