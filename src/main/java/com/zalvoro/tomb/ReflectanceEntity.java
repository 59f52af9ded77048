/*
 * Defines a level-100 boss guardian that fights in melee with the axe from the item registry and
 * wears a full four-piece armour set. Every so often it replaces its normal combat turn with a
 * close-range area blast. The constructor and equipGuardian put the gear on, and registerGoals
 * makes it chase and strike players and whoever hurts it. Each call to combat counts a
 * per-instance cooldown down and hands over to the superclass whenever the blast does not fire. On
 * death it rolls each of five items separately and bursts particles at its body.
 */
package com.zalvoro.tomb;

import com.zalvoro.combat.VoidAnnihilation;
import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lamia Reflectance — a demon knight guardian. It wears Hermes armour and
 * fights with the Ginnungagap axe.
 *
 * <p>Besides its knight repertoire it periodically unleashes "Void Annihilation"
 * on targets within range.</p>
 */
public class ReflectanceEntity extends TombGuardian {

    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.DEMON, SubRace.SUCCUBUS, RpgClass.KNIGHT, LEVEL);

    /** Void Annihilation comes every 25–30 seconds. */
    public static final int BLAST_TICKS = 500;
    public static final double BLAST_RANGE = 9.0;

    /** Cached repertoire, shared by all instances. */
    private static List<Spell> arts;

    /**
     * The first blast needs at least 200 combat calls. After that the cooldown is reset to
     * BLAST_TICKS plus 0 to 99.
     */
    private int blastCooldown = 200;

    public ReflectanceEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        xpReward = 1200;
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GINNUNGAGAP_AXE.get());
        HeldWeapons.neutralize(this, WeaponDef.GINNUNGAGAP_AXE, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 340.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GINNUNGAGAP_AXE.get());
        HeldWeapons.hold(this, EquipmentSlot.HEAD, ModItems.HERMES_HELMET.get());
        HeldWeapons.hold(this, EquipmentSlot.CHEST, ModItems.HERMES_CHESTPLATE.get());
        HeldWeapons.hold(this, EquipmentSlot.LEGS, ModItems.HERMES_LEGGINGS.get());
        HeldWeapons.hold(this, EquipmentSlot.FEET, ModItems.HERMES_BOOTS.get());
    }

    @Override
    public GreatTombMagic.Profile profile() {
        return PROFILE;
    }

    @Override
    protected List<Spell> repertoire() {
        if (arts == null) {
            arts = GreatTombMagic.repertoire(RpgClass.KNIGHT, SubRace.SUCCUBUS, Set.of());
        }
        return arts;
    }

    @Override
    protected double meleeReach() {
        return 5.0;
    }

    @Override
    protected void combat(ServerLevel level, LivingEntity target) {
        // The decrement runs before the range test, so the cooldown keeps falling, even below
        // zero, while the target is out of reach, and the blast fires on the first call with the
        // target in range. The distances are compared squared, 81, which needs no square root: a
        // target 8 blocks away gives 64 and fires, one 10 blocks away gives 100 and does not.
        if (--blastCooldown <= 0 && distanceToSqr(target) <= BLAST_RANGE * BLAST_RANGE) {
            announce(Component.translatable("message.zalvoro.annihilation"));
            VoidAnnihilation.blast(this);
            // 500 + nextInt(100) gives 500 to 599 calls, which is 25 to just under 30 seconds if
            // combat runs once per tick at 20 ticks per second.
            blastCooldown = BLAST_TICKS + random.nextInt(100);
            // Holds off the next art for at least 30 so no spell follows straight after the blast,
            // keeping any longer wait already set. The return skips the superclass combat for this
            // call.
            artCooldown = Math.max(artCooldown, 30);
            return;
        }
        super.combat(level, target);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Ginnungagap drops at 50%, each Hermes piece at 25%.
        for (Item drop : new Item[] {
                ModItems.GINNUNGAGAP_AXE.get(),
                ModItems.HERMES_HELMET.get(), ModItems.HERMES_CHESTPLATE.get(),
                ModItems.HERMES_LEGGINGS.get(), ModItems.HERMES_BOOTS.get()}) {
            // Each item is rolled on its own, so the expected drop is 0.5 + 4 × 0.25 = 1.5 items.
            // Nothing drops at all with a chance of 0.5 × 0.75⁴ ≈ 0.16.
            if (random.nextFloat() < (drop == ModItems.GINNUNGAGAP_AXE.get() ? 0.5F : 0.25F)) {
                ItemEntity e = new ItemEntity(level, getX(), getY() + 1, getZ(), new ItemStack(drop));
                // Unlimited lifetime keeps the dropped boss gear from despawning on the ground.
                e.setUnlimitedLifetime();
                level.addFreshEntity(e);
            }
        }
        // The particle burst is sent whether or not anything dropped.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 1, getZ(), 60, 0.5, 0.9, 0.5, 0.1);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.ARMOR_EQUIP_NETHERITE.value();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 1.3F;
    }
}
