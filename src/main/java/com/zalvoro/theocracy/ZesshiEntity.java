/*
 * A once-per-life Death Clock ability layered on a champion boss. Each server tick,
 * customServerAiStep either advances an active channel or checks the trigger: health below half, a
 * living target within 24 blocks, and clockUsed still false. startClock spawns a clock entity
 * behind her and starts a 240-tick countdown. channel() holds her still during the countdown,
 * pulses sound and particles, then removes the clock and calls DeathClock.unleash at the spot
 * where she stood when it began. artWeight blocks all arts while channeling; die removes any clock
 * she left behind; only clockUsed is written to saved data.
 */
package com.zalvoro.theocracy;

import com.zalvoro.entity.DeathClockEntity;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.DeathClock;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Zesshi — a Half-Elf Lesser Valkyrie champion. Below half health she plants the Death Clock
 * once and channels it until it unleashes. She fights with the flow arts and Strong Strike.
 */
public class ZesshiEntity extends KingdomChampion {

    /**
     * The same level feeds both fixedLevel() and the magic Profile below.
     */
    public static final int LEVEL = 88;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.ELF, SubRace.HALF_ELF, RpgClass.LESSER_VALKYRIE, LEVEL);

    /** Fraction of max health below which Zesshi wheels the Death Clock. */
    public static final float CLOCK_BELOW = 0.5f;

    /**
     * Art ids handed to the base class through artIds(); "true_death" gets its own weighting in
     * artWeight.
     */
    private static final List<String> ARTS = List.of(
            "slash", "evasion", "high_vertical_strike", "flow_acceleration", "strong_strike", "true_death");

    /**
     * Set true when the clock starts and never cleared in this class, so a later heal back above
     * half health cannot start a second clock; it is also restored from saved data.
     */
    private boolean clockUsed;
    /**
     * -1 means idle; any value of 0 or more means a channel is running and counts the ticks left.
     */
    private int clockTicks = -1;
    @Nullable
    private Vec3 clockOrigin;
    /**
     * Entity id of the spawned clock, or -1 if none was spawned; channel() and die() look the
     * entity up by this id to discard it.
     */
    private int clockId = -1;

    public ZesshiEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 2500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ATTACK_SPEED, 1.8)
                .add(Attributes.ARMOR, 9.0)
                .add(Attributes.ARMOR_TOUGHNESS, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.37)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return List.of(); }

    @Override
    protected void equipGuardian() {
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            wear(s, ModItems.armor(ArmorSet.WIND_GOD_PLATE, s));
        }
        wear(EquipmentSlot.MAINHAND, ModItems.CHARONS_GUIDANCE.get());
    }

    @Override
    protected double meleeReach() { return 5.5; }

    @Override
    protected double artWeight(Spell s, double dist, boolean sight, float hp, long now, IntSupplier servants) {
        // Returning zero for every spell keeps the base selection from casting anything during the
        // 240-tick channel.
        if (clockTicks >= 0) return 0.0; // channeling the Death Clock — no spells, just stand.
        // True Death only when the target is in sight and within 10 blocks.
        if ("true_death".equals(s.id())) return (sight && dist <= 10) ? 1.2 : 0.0;
        // Every other art keeps the base class weighting, for example a target at 12 blocks gives
        // true_death 0.0 but leaves the others unchanged.
        return super.artWeight(s, dist, sight, hp, now, servants);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The clock spawns entities and particles, so the rest of the logic runs only on the
        // server.
        if (!(level() instanceof ServerLevel server)) return;
        // A running channel takes over the whole step and skips the trigger check below.
        if (clockTicks >= 0) { channel(server); return; }
        LivingEntity t = getTarget();
        // Example: 259 of 520 health gives 0.498, which is under 0.5; distance is compared squared
        // against 576 so no square root is needed.
        if (!clockUsed && t != null && t.isAlive()
                && getHealth() / getMaxHealth() < CLOCK_BELOW && distanceToSqr(t) <= 24.0 * 24.0) {
            startClock(server);
        }
    }

    /** Plants a Death Clock behind her, stops moving and warns nearby players. */
    private void startClock(ServerLevel server) {
        clockUsed = true;
        // 240 ticks (12 seconds at 20 ticks per second), which matches the lifetime passed to the
        // clock entity.
        clockTicks = 240;
        // Captured now, so the unleash happens where she planted the clock even if she is pushed
        // during the channel.
        clockOrigin = position();
        // The clock stands 1.6 blocks behind her, level with her facing.
        Vec3 back = getLookAngle().multiply(1, 0, 1).normalize().scale(-1.6);
        // The clock is raised 2.4 blocks above her feet and turned to her yaw.
        DeathClockEntity clock = DeathClockEntity.spawn(server,
                getX() + back.x, getY() + 2.4, getZ() + back.z,
                getYRot(), 240);
        clockId = clock.getId();
        getNavigation().stop();
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.BELL_BLOCK, SoundSource.HOSTILE, 2.0f, 0.5f);
        announce(Component.translatable("ability.zalvoro.zesshi_goal"));
        // Players within 54 blocks (2916 when squared) get the warning on their action bar,
        // because the overlay flag is true.
        for (ServerPlayer o : server.players()) {
            if (o.distanceToSqr(this) <= 54.0 * 54.0) {
                o.displayClientMessage(Component.translatable("message.zalvoro.death_clock_warning",
                        getDisplayName()).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
            }
        }
    }

    private void channel(ServerLevel server) {
        getNavigation().stop();
        // Horizontal velocity is zeroed every tick while vertical velocity is kept, so she still
        // falls but cannot be walked or slid away.
        setDeltaMovement(0, getDeltaMovement().y, 0);
        clockTicks--;
        // The decrement comes first, so pulses fire at 220, 200 and so on down to 20 ticks left,
        // 11 in all; none fires on the final tick.
        if (clockTicks > 0 && clockTicks % 20 == 0) {
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_BASEDRUM.value(),
                    SoundSource.HOSTILE, 2.0f, 0.5f);
            server.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1.0, getZ(),
                    6, 0.6, 0.8, 0.6, 0.02);
        }
        // Resetting to -1 before the unleash ends the channel, and because clockUsed stays true
        // the trigger cannot fire again.
        if (clockTicks <= 0) {
            Entity clock = server.getEntity(clockId);
            if (clock != null) clock.discard();
            clockTicks = -1;
            if (clockOrigin != null) DeathClock.unleash(this, server, clockOrigin);
        }
    }

    @Override
    public void die(DamageSource source) {
        // The base death handling runs first; the clock is then removed whether she died
        // mid-channel or after it, and a clock that is already gone simply looks up as null.
        super.die(source);
        // Zesshi falls (even mid-channel) — dismiss the poised clock.
        if (level() instanceof ServerLevel server && clockId >= 0) {
            Entity clock = server.getEntity(clockId);
            if (clock != null) clock.discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the once-only flag is stored, so the channel fields start from their initial values
        // when the entity is loaded.
        tag.putBoolean("ClockUsed", clockUsed);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        clockUsed = tag.getBoolean("ClockUsed");
    }
}
