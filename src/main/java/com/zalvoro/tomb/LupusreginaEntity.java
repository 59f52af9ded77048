/*
 * Defines a Pleiade boss that fights with the crosier under a priest, grey-werewolf profile and
 * turns one way into wolf form. Each server AI step checks her health; once it is below half,
 * shift sets the synced WOLF flag, applies the lycanthrope form attributes and announces the
 * change with smoke and a growl. The flag is saved to NBT and restored on load, where a wolf gets
 * the form attributes again.
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.LycanthropeTraits;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Lupusregina — grey werewolf cleric (level 59) with the crosier. Below half health she takes wolf form. */
public class LupusreginaEntity extends PleiadeEntity {

    /**
     * Used by PROFILE, fixedLevel() and both formAttributes calls, so the wolf form scales with
     * the same level.
     */
    public static final int LEVEL = 59;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.LYCANTHROPE, SubRace.GREY_WEREWOLF, RpgClass.PRIEST, LEVEL);

    /**
     * Synced boolean, defined false in defineSynchedData. Only shift sets it true, and only
     * loading can set it otherwise.
     */
    private static final EntityDataAccessor<Boolean> WOLF =
            SynchedEntityData.defineId(LupusreginaEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Shared cache for every Lupusregina, built on the first repertoire() call.
     */
    private static List<Spell> arts;

    public LupusreginaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 550;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // With 250 max health the wolf form triggers once health falls below 125.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 250.0D).add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.ARMOR, 10.0D).add(Attributes.ARMOR_TOUGHNESS, 3.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D).add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override protected Item weapon() { return ModItems.CROSIER.get(); }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.PRIEST, SubRace.GREY_WEREWOLF, Set.of());
        return arts;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WOLF, false);
    }

    /** Whether she stands in wolf form; synced so the renderer shows it. */
    public boolean isWolf() { return this.entityData.get(WOLF); }

    private void shift(ServerLevel server) {
        // The flag is set first, so the !isWolf() check in customServerAiStep fails from this
        // point and the shift never repeats.
        this.entityData.set(WOLF, true);
        LycanthropeTraits.formAttributes(this, true, LEVEL);
        announce(Component.translatable("message.zalvoro.lupusregina_wolf"));
        // 30 large-smoke particles spread 0.5/0.8/0.5 around a point one block above her feet,
        // then a growl at volume 1.6 and pitch 0.6. The null player means everyone nearby hears
        // it.
        server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 30, 0.5, 0.8, 0.5, 0.03);
        server.playSound(null, getX(), getY(), getZ(), SoundEvents.WOLF_GROWL, SoundSource.HOSTILE, 1.6F, 0.6F);
    }

    @Override
    protected void customServerAiStep() {
        // Example: at 124 of 250 health she shifts. Healing back above 125 does not revert her,
        // because nothing ever clears the flag.
        super.customServerAiStep();
        // The shift comes once, the first tick her health drops below half.
        if (level() instanceof ServerLevel server && !isWolf() && getHealth() < getMaxHealth() * 0.5F) shift(server);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the form flag is saved here. The form attributes are rebuilt from it on load.
        tag.putBoolean("Wolf", isWolf());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getBoolean yields false when the key is absent, so a save without "Wolf" loads her in
        // her normal form.
        this.entityData.set(WOLF, tag.getBoolean("Wolf"));
        // The form modifiers are transient, so a loaded wolf gets them again.
        if (isWolf()) LycanthropeTraits.formAttributes(this, true, LEVEL);
    }
}
