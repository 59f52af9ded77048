/*
 * Builds a level-25 human commoner illusionist champion that scales incoming projectile damage
 * down to 60% and, once per entity, escapes when a hit leaves it below 30% health. The hurt
 * override first scales the damage, lets the superclass apply it, and only then checks the health
 * threshold and calls feint. Feint marks the feinted flag, shows smoke, plays a sound, turns him
 * invisible for 80 ticks, tries to teleport him 5 to 9 blocks away and heals 15% of max health.
 * equipGuardian adds flat bonuses to two mod attributes and replaces any earlier bonus it set.
 */
package com.zalvoro.sixarms;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Succulent — an illusionist. Projectiles deal reduced damage to him, and
 * the first time he drops below 30% health he Feints: he vanishes, blinks
 * away and recovers some health.
 */
public class SucculentEntity extends KingdomChampion {

    public static final int LEVEL = 25;
    public static final GreatTombMagic.Profile PROFILE =
        new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.ILLUSIONIST, LEVEL);

    private static final List<String> ARTS =
        List.of("mirror_image", "illusion", "faerie_fire", "slash");
    private static final List<String> BOOKS =
        List.of("slash");

    /** Multiplier applied to incoming projectile damage. */
    public static final float STOP_LANCE = 0.6f;               // fraction of projectile damage kept

    /**
     * Fixed ids let modifier replace its own bonuses when equipGuardian runs again.
     */
    private static final ResourceLocation RING_POWER = ResourceLocation.fromNamespaceAndPath("zalvoro", "succulent_ring_power");
    private static final ResourceLocation RING_SPECIAL = ResourceLocation.fromNamespaceAndPath("zalvoro", "succulent_ring_special");

    /**
     * Never reset in this class, so the feint happens at most once per entity.
     */
    private boolean feinted;

    public SucculentEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 460;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 140.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.ATTACK_SPEED, 1.6)
            .add(Attributes.ARMOR, 4.0)
            .add(Attributes.MOVEMENT_SPEED, 0.31)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.FELINE_ELEGANCE, EquipmentSlot.HEAD));
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.FELINE_ELEGANCE, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.FELINE_ELEGANCE, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.FELINE_ELEGANCE, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.MITHRIL_SWORD.get());
        // Adds a flat 0.10 to each power attribute.
        modifier(ModAttributes.SPELL_POWER, RING_POWER, 0.10);
        modifier(ModAttributes.SPECIAL_POWER, RING_SPECIAL, 0.10);
    }

    private void modifier(Holder<Attribute> attr, ResourceLocation id, double amount) {
        AttributeInstance inst = getAttribute(attr);
        // An entity lacking this attribute just gets no bonus.
        if (inst == null) return;
        // Removing by id first keeps a second equip from adding a duplicate modifier.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Sources that bypass invulnerability keep their full damage even when they are
        // projectiles.
        if (source.is(DamageTypeTags.IS_PROJECTILE) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount *= STOP_LANCE;                              // projectiles deal reduced damage
        }
        boolean hit = super.hurt(source, amount);
        // With 140 max health the threshold is 42, so a hit leaving 40 triggers the feint, while a
        // lethal hit does not because isAlive fails; it runs only on the server and only once.
        if (hit && !level().isClientSide && !feinted && isAlive() && getHealth() < getMaxHealth() * 0.3f) {
            feint();
        }
        return hit;
    }

    /** Feint: a burst of smoke, a brief vanish, a blink away from the fight and a partial heal. */
    private void feint() {
        // The flag is set before anything else, so damage taken during the feint cannot start a
        // second one.
        feinted = true;
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(1), getZ(), 30, 0.5, 0.8, 0.5, 0.03);
            server.sendParticles(ParticleTypes.WITCH, getX(), getY(1), getZ(), 20, 0.5, 0.8, 0.5, 0.05);
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 1.0f, 0.9f);
        // Lasts 80 ticks at amplifier 0; the two false flags make it non-ambient and hide its
        // particles.
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 80, 0, false, false));
        // Try up to 12 random spots 5-9 blocks away.
        for (int i = 0; i < 12; i++) {
            // The angle is uniform around the full circle, and the radius is uniform from 5 to 9.
            double a = random.nextDouble() * Math.PI * 2, r = 5 + random.nextDouble() * 4;
            double x = getX() + Math.cos(a) * r, z = getZ() + Math.sin(a) * r;
            // Keeps the current height as the starting point; if all 12 tries fail he stays in
            // place, but he still stays invisible and is still healed.
            if (randomTeleport(x, getY(), z, false)) break;
        }
        // Heals 15% of max health, which is 21 with 140.
        heal(getMaxHealth() * 0.15f);
        announce(Component.translatable("ability.zalvoro.succulent_feint"));
    }
}
