/*
 * A fixed-level melee champion that keeps a ring of floating scimitars and raises a defensive
 * barrier. equipGuardian dresses it in the full Sylphide set and puts the scimitars in its main
 * hand. On every server AI step, customServerAiStep passes floatingWeapons' count, range and
 * damage to FloatingSwordsItem.mobTick, then checks the barrier against the barrierReady game
 * time. remove calls FloatingSwordsItem.forget on the server side, the same side that drives
 * mobTick.
 */
package com.zalvoro.sixarms;

import com.zalvoro.entity.FloatingWeaponsBearer;
import com.zalvoro.item.FloatingSwordsItem;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Edstrom — level 26 Human Commoner assassin champion.
 *
 * Wears the full Sylphide set, wields the Enchanted Scimitars and keeps four
 * of them floating around him. Below half health he raises a resistance
 * barrier on a cooldown while he has a target.
 */
public class EdstromEntity extends KingdomChampion implements FloatingWeaponsBearer {

    public static final int LEVEL = 26;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.HUMAN, SubRace.COMMONER, RpgClass.ASSASSIN, LEVEL);

    /** The arts he uses. */
    private static final List<String> ARTS = List.of(
            "flow_acceleration", "evasion", "shadow_step");
    /** Arts taken from the book. */
    private static final List<String> BOOKS = List.of("evasion");

    /** The four blades he lets fly around him. */
    public static final int BLADES = 4;

    /** The barrier lasts 5 seconds and comes up at most every 20 seconds. */
    public static final int BARRIER_TICKS = 5 * 20;
    /**
     * The cooldown is counted from the moment the barrier goes up, so after the 100-tick barrier
     * ends there are 300 ticks without it.
     */
    public static final int BARRIER_COOLDOWN = 20 * 20;

    /**
     * BLADE_RANGE and BLADE_DAMAGE, together with BLADES, are passed unchanged to
     * FloatingSwordsItem.mobTick on every server AI step.
     */
    public static final double BLADE_RANGE = 5.0;
    public static final float BLADE_DAMAGE = 3.5f;

    /** The floating scimitars, created on first request. */
    private List<ItemStack> floating;
    /** Game time from which the barrier may come up again. */
    private long barrierReady;

    public EdstromEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 480;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 140.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.ATTACK_SPEED, 2.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.10D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    /**
     * ARTS lists three arts; BOOKS supplies "evasion" separately through bookArts.
     */
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }

    /**
     * All five slots are filled through the superclass wear helper: four Sylphide pieces and the
     * scimitars in the main hand.
     */
    @Override protected void equipGuardian() {
        wear(EquipmentSlot.HEAD,  ModItems.armor(ArmorSet.SYLPHIDE, EquipmentSlot.HEAD));
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.SYLPHIDE, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS,  ModItems.armor(ArmorSet.SYLPHIDE, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET,  ModItems.armor(ArmorSet.SYLPHIDE, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.ENCHANTED_SCIMITARS.get());
    }

    // --- floating scimitars -------------------------------------------------------

    @Override
    public List<ItemStack> floatingWeapons() {
        // Built lazily on first request and then reused. The list is immutable and holds the same
        // ItemStack instance four times, so the four blades share one stack.
        if (floating == null) {
            ItemStack blade = new ItemStack(ModItems.ENCHANTED_SCIMITARS.get());
            floating = List.of(blade, blade, blade, blade);
        }
        return floating;
    }

    @Override
    public float floatingScale() { return 0.9f; }

    @Override
    protected void customServerAiStep() {
        // The superclass step runs first, so the blades and barrier act on whatever state and
        // target it has just set.
        super.customServerAiStep();

        // Drives the floating blades against nearby foes.
        FloatingSwordsItem.mobTick(this, BLADES, BLADE_RANGE, BLADE_DAMAGE);

        long now = level().getGameTime();
        // barrierReady starts at 0, so the first time health drops below half while a target is
        // set, the barrier comes up at once.
        if (getHealth() < getMaxHealth() * 0.5f && now >= barrierReady
                && getTarget() != null) {
            // The next ready time is set before the effects fire. For example, a trigger at game
            // time 1000 allows the next one at 1400.
            barrierReady = now + BARRIER_COOLDOWN;
            // Amplifier 1 gives Resistance II for BARRIER_TICKS; the flags make it non-ambient,
            // with visible particles and an icon.
            addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                    BARRIER_TICKS, 1, false, true, true));
            announce(Component.translatable("ability.zalvoro.edstrom_barrier"));
            if (level() instanceof ServerLevel server) {
                // Twelve sweep particles at the top of the hitbox, spread 1.0/0.6/1.0 with speed
                // 0; only a ServerLevel can broadcast them.
                server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        getX(), getY(1.0), getZ(), 12, 1.0, 0.6, 1.0, 0.0);
            }
            // With a null player, the sound is sent to every nearby player, raised to pitch 1.3.
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 1.3f);
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Only the server side calls forget, matching customServerAiStep, which is the only place
        // mobTick is called.
        if (!level().isClientSide) FloatingSwordsItem.forget(this);
    }
}
