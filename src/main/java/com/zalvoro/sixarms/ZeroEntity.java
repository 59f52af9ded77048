/*
 * Defines a level 29 Monk champion who keeps cycling temporary stat boosts while he has a live
 * target. createAttributes sets the base stats. equipGuardian adds armour and three permanent
 * modifiers through the remove-then-add helper. customServerAiStep counts down beastTicks and
 * calls possess to swap one Beast modifier for another. possess is the only place that changes the
 * beast field, and it strips the previous beast's modifier before applying the next, so at most
 * one beast boost is on him at a time; losing the target calls possess(null), which clears it.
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

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Zero, a Monk boss at level 29. The champion's rules engine drives his arts (strong
 *  strike, flow acceleration, impenetrable fortress, limit breaker mind); he wears a
 *  monk's garb, his bracers add damage and knockback resistance, and while he has a
 *  living target he takes on a beast's nature every so often (see {@link Beast}).
 *  Without a target he drops the beast and returns to his own strength. */
public class ZeroEntity extends KingdomChampion {

    /**
     * Returned by fixedLevel and also built into PROFILE, so changing it here keeps both in step.
     */
    public static final int LEVEL = 29;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.HUMAN, SubRace.COMMONER, RpgClass.MONK, LEVEL);

    /**
     * Art ids handed to the champion base through artIds; BOOKS, returned from bookArts, is a
     * subset of them.
     */
    private static final List<String> ARTS = List.of(
            "strong_strike", "flow_acceleration", "impenetrable_fortress", "limit_breaker_mind");
    private static final List<String> BOOKS = List.of("strong_strike", "impenetrable_fortress");

    // ── gear modifiers ───────────────────────────────────────────────────────

    /** Physical resistance granted by his hardening. */
    public static final double HARDENING = 0.2;

    // ── the beasts ───────────────────────────────────────────────────────────

    /** How long each beast lasts before he may loose another. */
    public static final int BEAST_TICKS = 15 * 20;

    /** The beasts he can become. */
    public enum Beast {

        /** speed */
        PANTHER("panther", Attributes.MOVEMENT_SPEED, 0.35, Operation.ADD_MULTIPLIED_BASE),
        /** dodge chance */
        FALCON("falcon", ModAttributes.DODGE_CHANCE, 0.30, Operation.ADD_VALUE),
        /** armour */
        RHINO("rhino", Attributes.ARMOR, 10.0, Operation.ADD_VALUE),
        /** maximum health */
        BUFFALO("buffalo", Attributes.MAX_HEALTH, 40.0, Operation.ADD_VALUE),
        /** half again the attack damage */
        LION("lion", Attributes.ATTACK_DAMAGE, 0.5, Operation.ADD_MULTIPLIED_TOTAL);

        /**
         * Each constant pairs one attribute with an amount and an operation. For example, PANTHER
         * adds 35% of the 0.33 base speed (about 0.1155). LION multiplies the final damage by 1.5,
         * so 8 base plus 4 from the bracers becomes 18 when nothing else applies.
         */
        public final String id;
        public final Holder<Attribute> attribute;
        public final double amount;
        public final Operation op;
        /** Modifier id of this beast. */
        public final ResourceLocation modifier;

        /**
         * Derives the modifier id from the beast id, so lion gives zalvoro:zero_lion; each beast
         * has a distinct id, and removing one beast's modifier never touches another's.
         */
        Beast(String id, Holder<Attribute> attr, double amount, Operation op) {
            this.id = id; this.attribute = attr; this.amount = amount; this.op = op;
            this.modifier = ResourceLocation.fromNamespaceAndPath("zalvoro", "zero_" + id);
        }
    }

    /**
     * Fixed ids let equipGuardian find and replace its own modifiers on a later call instead of
     * stacking them.
     */
    private static final ResourceLocation BRACER_DMG =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "zero_bracer_damage");
    private static final ResourceLocation BRACER_KB =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "zero_bracer_knockback");
    private static final ResourceLocation HARDEN =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "zero_hardening");

    /** The beast he wears now, if any. */
    @Nullable private Beast beast;
    /** Ticks before the next repossession. */
    private int beastTicks;

    /**
     * Passes a red boss bar colour to the champion base and sets the experience reward to 600.
     */
    public ZeroEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 600;
    }

    /**
     * Base stats before any modifier; with the bracers his attack damage comes to 12 and his
     * knockback resistance to 0.6.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ATTACK_SPEED, 2.4)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }

    /**
     * The bracer and hardening modifiers are added as permanent ones, unlike the beast modifiers,
     * which are transient.
     */
    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.MONK_GARB, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.MONK_GARB, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.MONK_GARB, EquipmentSlot.FEET));
        // bracers: extra damage and knockback resistance
        modifier(Attributes.ATTACK_DAMAGE, BRACER_DMG, 4.0, Operation.ADD_VALUE);
        modifier(Attributes.KNOCKBACK_RESISTANCE, BRACER_KB, 0.1, Operation.ADD_VALUE);
        // hardening: extra physical resistance
        modifier(ModAttributes.PHYSICAL_RESISTANCE, HARDEN,
                HARDENING, Operation.ADD_VALUE);
    }

    /**
     * Any modifier with this id is removed before adding, because vanilla refuses a second
     * modifier under an id already present; returns without effect when the entity lacks the
     * attribute.
     */
    private void modifier(Holder<Attribute> attr, ResourceLocation id, double amount, Operation op) {
        AttributeInstance inst = getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    // ── the repossession ─────────────────────────────────────────────────────

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // A dead target counts as no fight, so the beast is dropped as soon as the target dies,
        // not only when the target is cleared.
        boolean fighting = getTarget() != null && getTarget().isAlive();
        // beastTicks is not reset here, so a later fight resumes the countdown where it stopped; a
        // fresh entity starts at 0 and takes a beast on its first fighting tick.
        if (!fighting) {
            if (beast != null) possess(null);  // nothing left to throw it at — he settles
            return;
        }
        // After a pick the counter is set to 300 and drops by one per fighting tick, so a new
        // beast comes every 301 fighting ticks.
        if (beastTicks > 0) { beastTicks--; return; }
        beastTicks = BEAST_TICKS;
        Beast[] all = Beast.values();
        // A repeat pick is shifted to the next constant by ordinal, wrapping from LION (4) to
        // PANTHER (0), so he never takes the same beast twice in a row while fighting.
        Beast next = all[random.nextInt(all.length)];
        if (next == beast) next = all[(next.ordinal() + 1) % all.length];
        possess(next);
    }

    /**
     * The old beast's modifier is removed by its id before the field changes, which keeps a single
     * beast boost at a time; passing null only clears it.
     */
    private void possess(@Nullable Beast next) {
        if (beast != null) {
            AttributeInstance old = getAttribute(beast.attribute);
            if (old != null) old.removeModifier(beast.modifier);
        }
        beast = next;
        if (next == null) return;

        AttributeInstance inst = getAttribute(next.attribute);
        if (inst != null) {
            // Transient, so the boost is not written to saved data, unlike the gear modifiers.
            inst.addTransientModifier(new AttributeModifier(next.modifier, next.amount, next.op));
            // heal is capped at the new maximum, so from 220 of 220 he goes to 260 of 260.
            if (next == Beast.BUFFALO) heal((float) next.amount);  // the wider bar fills
        }
        // The announcement, particles and sound still play when the attribute instance is missing.
        announce(Component.translatable("ability.zalvoro.zero_" + next.id));
        if (level() instanceof ServerLevel server) {
            // getY(1.2) places the 40 particles at 1.2 times his height above his feet.
            server.sendParticles(ParticleTypes.ENCHANT, getX(), getY(1.2), getZ(),
                    40, 0.6, 0.8, 0.6, 0.6);
        }
        // The switch covers every Beast with no default, so adding a constant fails to compile
        // until it gets a sound.
        SoundEvent roar = switch (next) {
            case PANTHER -> SoundEvents.OCELOT_AMBIENT;
            case FALCON -> SoundEvents.PARROT_AMBIENT;
            case RHINO -> SoundEvents.RAVAGER_ROAR;
            case BUFFALO -> SoundEvents.COW_AMBIENT;
            case LION -> SoundEvents.RAVAGER_ROAR;
        };
        // LION shares the ravager roar with RHINO but is told apart by its lower pitch of 0.7.
        level().playSound(null, getX(), getY(), getZ(), roar, SoundSource.HOSTILE, 1.2F,
                next == Beast.LION ? 0.7F : 1.0F);
    }

    /**
     * Null after any tick without a live target, and before his first beast.
     */
    @Nullable public Beast beast() { return beast; }
}
