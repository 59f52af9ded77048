/*
 * Sets up a level-41 human mage champion that fights at range. A KeepDistanceGoal governs its
 * movement, and artWeight narrows which spells it picks. castPower adds READ_BONUS against a
 * target it has read. customServerAiStep tracks that target: when a new living target appears, its
 * AuraSight reading goes to players within 32 blocks and its id is stored in readTarget, which
 * castPower then checks.
 */
package com.zalvoro.baharuth;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.AuraSight;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A mage champion that keeps its distance. Every new target is read with
 * {@link AuraSight} and the reading is announced to nearby players; spells
 * cast at a read target get {@link #READ_BONUS} extra power.
 */
public class FluderEntity extends KingdomChampion {

    /**
     * Used by both PROFILE and fixedLevel.
     */
    public static final int LEVEL = 41;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.MAGE, LEVEL);

    /** Cast power bonus against a target whose aura has been read. */
    public static final float READ_BONUS = 0.10f;

    /**
     * fire_storm is the only art id, and artWeight gives it weight only within 16 blocks and with
     * line of sight.
     */
    private static final List<String> ARTS = List.of(
            "fire_storm");

    /** Id of the target whose aura was last announced, or -1. */
    private int readTarget = -1;

    public FluderEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.xpReward = 800;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return List.of(); }

    @Override
    protected void registerGoals() {
        // Lower priority numbers win when goals compete for the same controls, so floating and
        // distance keeping take precedence over strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(7.0, 14.0));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliating against whoever hurt it comes before picking the nearest player, and the
        // true argument makes that player search require line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.CHEST,
                ModItems.armor(ArmorSet.FLUDER_ROBE, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS,
                ModItems.armor(ArmorSet.FLUDER_ROBE, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET,
                ModItems.armor(ArmorSet.FLUDER_ROBE, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.FLUDER_STAFF.get());
    }

    @Override protected double castRange() { return 30.0; }
    @Override protected int maxServants() { return 0; }

    /**
     * Example: fire_storm at 12 blocks with sight scores 2.0, while at 20 blocks or without sight
     * it scores 0.0. Any spell id not named here falls through to the superclass weighting.
     */
    @Override
    protected double artWeight(Spell s, double dist, boolean sight, float hp, long now,
                               IntSupplier servants) {
        // fire storm only at close range with line of sight
        if ("fire_storm".equals(s.id())) return sight && dist <= 16.0 ? 2.0 : 0.0;
        // utility spells are never cast
        if ("fly".equals(s.id()) || "invisibility".equals(s.id()) || "mine_detection".equals(s.id())) return 0.0;
        return super.artWeight(s, dist, sight, hp, now, servants);
    }

    @Override
    protected float castPower(Spell spell) {
        // Example: if the superclass returns 1.0 and the current target's id equals readTarget,
        // the result is 1.10; any other target, or no target, keeps 1.0.
        float p = super.castPower(spell);
        LivingEntity t = getTarget();
        // readTarget is only set in customServerAiStep, so the bonus applies once that step has
        // recorded the present target.
        if (t != null && t.getId() == readTarget) p += READ_BONUS;
        return p;
    }

    /**
     * The reading, announced. Read <em>once</em> per newly acquired target
     * rather than every tick.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity t = getTarget();
        // Resetting on a lost or dead target means the next target is announced again, even if it
        // is the same entity re-acquired.
        if (t == null || !t.isAlive()) { readTarget = -1; return; }
        // Entity ids are compared, so a target whose id is already stored returns here on every
        // later tick without another message.
        if (t.getId() == readTarget) return; // same target, already notified

        readTarget = t.getId();
        Component line = Component.translatable("message.zalvoro.fluder_aura",
                getDisplayName(), AuraSight.reading(t))
                .withStyle(ChatFormatting.GOLD);
        // The bounding box grows by 32 in each direction, and the true flag puts the message in
        // each player's action bar rather than in chat.
        for (ServerPlayer a : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(32.0)))
            a.displayClientMessage(line, true);
    }

    // --- sound ------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() { return null; }

    /**
     * With a null ambient sound the entity is silent when idle, and 0.8 lowers the pitch of the
     * sounds it does make.
     */
    @Override
    public float getVoicePitch() { return 0.8f; }
}
