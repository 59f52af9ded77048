/*
 * Runs a dragon boss whose server tick counts down four timers and updates a boss bar shown only
 * while it is wild. Then, when it has a living target, it either raises the Fire Ward or casts one
 * spell through GreatTombMagic. The ward state read by hurt() is the same counter that the tick
 * lowers and the save data stores, so fire scaling follows the ward's remaining ticks. Boss bar
 * membership is kept in step with the players tracking the king and with his display name.
 */
package com.zalvoro.dragon;

import com.zalvoro.entity.BeastEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The White Dragon King, a level-46 caster dragon boss. He raises a Fire Ward on a cooldown while he has
 * a target, hexes with Enfeeblement and strikes with Lightning. Fire hurts him 50% more while he is
 * unwarded.
 */
public class WhiteDragonKingEntity extends BeastEntity {

    public static final int LEVEL = 46;

    /**
     * Passed with every cast, so GreatTombMagic treats the king as a level-46 dragonoid mage.
     */
    private static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.DRAGONOID, SubRace.CRIMSON_DRAGONOID, RpgClass.MAGE, LEVEL);

    /** Ward duration in ticks (30 s) and its re-cast cooldown (50 s). */
    public static final int WARD_TICKS = 600;
    /**
     * The cooldown starts on the same tick as the ward, so each 1000-tick cycle leaves 400 ticks
     * unwarded.
     */
    public static final int WARD_COOLDOWN = 1000;
    /** Fire amplifier while unwarded (fire weakness). */
    public static final float FIRE_WEAKNESS = 1.5F;

    private static final double BOLT_RANGE = 24.0;
    private static final double HEX_RANGE = 18.0;
    private static final int BOLT_COOLDOWN = 160;
    private static final int HEX_COOLDOWN = 500;
    /**
     * Strength multiplier handed to GreatTombMagic.cast for both spells.
     */
    private static final float SPELL_POWER = 1.4F;

    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10)
            .setDarkenScreen(false);

    private int ward;
    private int wardCooldown;
    /**
     * First delays after spawn: the first bolt waits 60 ticks and the first hex 200, while the
     * ward is ready at once because wardCooldown starts at 0.
     */
    private int boltCooldown = 60;
    private int hexCooldown = 200;

    public WhiteDragonKingEntity(EntityType<? extends BeastEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death; requiring persistence stops natural despawning, as
        // removeWhenFarAway also does.
        this.xpReward = 400;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return BeastEntity.createAttributes(Kind.ICE_DRAGON)
                .add(Attributes.MAX_HEALTH, 480.0)
                .add(Attributes.ATTACK_DAMAGE, 26.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    public Kind kind() {
        return Kind.ICE_DRAGON;
    }

    /** Whether the Fire Ward is up. */
    public boolean warded() {
        return ward > 0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Example: an unwarded fire hit of 10 reaches super.hurt as 15, while a warded king takes
        // fire at its normal amount.
        if (source.is(DamageTypeTags.IS_FIRE) && !warded()) amount *= FIRE_WEAKNESS; // fire weakness
        return super.hurt(source, amount);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // All timers tick down before any early return, so they keep running while the king is not
        // wild or has no target.
        if (ward > 0) ward--;
        if (wardCooldown > 0) wardCooldown--;
        if (boltCooldown > 0) boltCooldown--;
        if (hexCooldown > 0) hexCooldown--;

        // A king that is not wild clears the bar and casts neither the ward nor any spell.
        if (!isWild()) { bossEvent.removeAllPlayers(); return; }
        // Example: 240 of 480 health shows the bar half full.
        bossEvent.setProgress(getHealth() / getMaxHealth());

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        if (!(level() instanceof ServerLevel level)) return;

        // Fire Ward: raised whenever its cooldown is over, signalled by particles and sound.
        if (wardCooldown == 0) {
            ward = WARD_TICKS;
            wardCooldown = WARD_COOLDOWN;
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + getBbHeight() * 0.5, getZ(),
                    40, getBbWidth() * 0.5, getBbHeight() * 0.4, getBbWidth() * 0.5, 0.01);
            level.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + getBbHeight() * 0.5, getZ(),
                    40, getBbWidth() * 0.5, getBbHeight() * 0.4, getBbWidth() * 0.5, 0.02);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ILLUSIONER_CAST_SPELL,
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            // Raising the ward uses up the tick, so no hex or bolt follows in that same tick.
            return;
        }

        // Hex first, then bolt.
        if (hexCooldown == 0 && distanceTo(target) < HEX_RANGE && hasLineOfSight(target)
                && cast("enfeeblement", target)) {
            // The cooldown is set only on a successful cast; a failed hex falls through to the
            // bolt check and is tried again next tick.
            hexCooldown = HEX_COOLDOWN;
            return;
        }
        // Lightning needs the target more than 6 and under 24 blocks away and no breath attack
        // under way; a failed cast leaves boltCooldown at 0.
        if (boltCooldown == 0 && !isBreathing() && distanceTo(target) > 6.0
                && distanceTo(target) < BOLT_RANGE && hasLineOfSight(target)) {
            if (cast("lightning", target)) boltCooldown = BOLT_COOLDOWN;
        }
    }

    private boolean cast(String id, LivingEntity target) {
        Spell spell = Spells.get(id);
        // Gives false both for an unregistered spell id and for a cast that GreatTombMagic
        // rejects.
        return spell != null && GreatTombMagic.cast(this, spell, target, SPELL_POWER, PROFILE);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    // ─── boss bar ─────────────────────────────────

    @Override
    public void startSeenByPlayer(ServerPlayer p) {
        super.startSeenByPlayer(p);
        // Only wild kings add new viewers to the bar, while removal below happens in every case.
        if (isWild()) bossEvent.addPlayer(p);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer p) {
        super.stopSeenByPlayer(p);
        bossEvent.removePlayer(p);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title matching a renamed king.
        bossEvent.setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the ward's remaining ticks are stored, so after loading the cooldowns restart from
        // their field values.
        tag.putInt("FireWard", ward);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ward = tag.getInt("FireWard");
        // The bar was built with the name known at construction, so it is refreshed once the saved
        // custom name has been read.
        if (hasCustomName()) bossEvent.setName(getDisplayName());
    }
}
