/*
 * Builds a level-23 human commoner warrior champion whose server AI launches a horizontal dash at
 * a visible target 4 to 10 blocks away and then adds a bonus hit to its next landed melee attack.
 * The charged flag links the two overrides: customServerAiStep sets it when a dash fires, and
 * doHurtTarget spends it. A per-entity countdown spaces dashes 120 AI steps apart.
 * createAttributes supplies base stats, while the small overrides hand the superclass the level,
 * profile, art lists and gear.
 */
package com.zalvoro.sixarms;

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
 * Malmvist — a warrior who closes the gap with charges. A charge that lands
 * deals a bonus hit on the next melee attack.
 */
public class MalmvistEntity extends KingdomChampion {

    /**
     * Feeds both PROFILE and fixedLevel, so the two always agree.
     */
    public static final int LEVEL = 23;
    public static final GreatTombMagic.Profile PROFILE =
        new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.WARRIOR, LEVEL);

    private static final List<String> ARTS =
        List.of("strong_strike", "slash", "flow_acceleration");
    private static final List<String> BOOKS =
        List.of("strong_strike", "slash");

    public static final int CHARGE_COOLDOWN = 120;
    public static final float CHARGE_BONUS = 1.0f;

    /**
     * Remaining AI steps before another dash; zero means ready.
     */
    private int chargeCooldown;
    /**
     * Cleared only when a melee hit lands on a living entity, so after a dash that misses, the
     * bonus stays pending for whichever hit lands next.
     */
    private boolean charged;

    public MalmvistEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 420;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 130.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.ATTACK_SPEED, 2.2)
            .add(Attributes.ARMOR, 1.0)
            .add(Attributes.MOVEMENT_SPEED, 0.34)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.1)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.MATADOR, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.MATADOR, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.MATADOR, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.ROSE_THORN.get());
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The decrement runs before the readiness check, so a dash that set the counter to 120
        // allows the next one 120 steps later.
        if (chargeCooldown > 0) chargeCooldown--;

        LivingEntity t = getTarget();
        if (chargeCooldown > 0 || t == null || !t.isAlive() || !hasLineOfSight(t)) return;
        double d2 = distanceToSqr(t);
        // These are squared distances: the dash fires only between 4 and 10 blocks, so a target 7
        // blocks away gives 49 and passes.
        if (d2 < 16.0 || d2 > 100.0) return;

        // Zeroing the vertical part keeps the dash level even when the target stands higher or
        // lower.
        Vec3 dir = t.position().subtract(position()).multiply(1.0, 0.0, 1.0);
        // A target straight above, for example 5 blocks up, leaves a zero horizontal vector that
        // cannot be normalized, so no dash is made.
        if (dir.lengthSqr() < 0.0001) return;
        dir = dir.normalize();
        // Sets a velocity of 1.5 blocks per tick toward the target plus a 0.2 upward hop.
        setDeltaMovement(dir.scale(1.5).add(0.0, 0.2, 0.0));
        // Makes the server send the new velocity to clients, so the dash is seen at once.
        this.hurtMarked = true;
        this.charged = true;
        this.chargeCooldown = CHARGE_COOLDOWN;

        announce(Component.translatable("ability.zalvoro.malmvist_charge"));
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY(), getZ(), 10, 0.3, 0.1, 0.3, 0.02);
        }
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 1.5f);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The bonus applies only when the normal hit succeeded, so a blocked or failed swing keeps
        // it pending.
        if (hit && charged && target instanceof LivingEntity l) {
            // Cleared before the extra hurt call, so the bonus fires once per dash.
            charged = false;
            // Clears the invulnerability frames of the hit just landed so the bonus is not swallowed.
            l.invulnerableTime = 0;
            // The bonus equals current attack damage times 1.0, so the base 6.0 with no modifiers
            // adds 6.0 more.
            l.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * CHARGE_BONUS);
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIT, l.getX(), l.getY(1), l.getZ(), 10, 0.3, 0.3, 0.3, 0.1);
            }
        }
        // Only the first hit's result is reported; the outcome of the bonus hit is ignored.
        return hit;
    }
}
