/*
 * Defines a level 32 Priest champion who fights by summoning angels and strengthening those his
 * faction owns. artWeight scores each of his three arts by how many faction-owned angels of the
 * matching type are near, counting them with angels and ours, and defers other ids to the base.
 * Every 20 ticks customServerAiStep calls bless. bless gives each nearby unmarked faction angel
 * permanent health, damage and armour modifiers, marks it in its persistent data, and heals it to
 * the new maximum.
 */
package com.zalvoro.theocracy;

import com.zalvoro.entity.ArchangelFlameEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.entity.PrinceObservationEntity;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.Spell;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTomb;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;
import java.util.function.IntSupplier;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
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

/** Nigun, a Priest boss at level 32. The champion's rules engine drives his arts (call
 *  dominion, prince observation, archangel flame); his spell book is empty. He keeps his
 *  distance from his target (see {@link TombGuardian.KeepDistanceGoal}) and boosts the
 *  angels of his faction near him. */
public class NigunEntity extends KingdomChampion {

    /**
     * Returned by fixedLevel and built into PROFILE, so both change together.
     */
    public static final int LEVEL = 32;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.HUMAN, SubRace.COMMONER, RpgClass.PRIEST, LEVEL);

    /** Spell id of Call Dominion. */
    public static final String CALL_DOMINION = "call_dominion";

    /** His talent boost for each angel: 40% more health, 30% more damage, 4 armour. */
    public static final double TALENT_HEALTH = 0.4;
    public static final double TALENT_DAMAGE = 0.3;
    public static final double TALENT_ARMOR = 4.0;

    /**
     * Persistent-data key set on each angel once boosted; bless skips angels that carry it, so
     * repeated scans never give the talent twice.
     */
    private static final String BLESSED = "zalvoro.nigun_blessed";

    /**
     * Fixed ids let the helper replace, rather than duplicate, a talent modifier on the same
     * angel.
     */
    private static final ResourceLocation TALENT_HP =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "nigun_talent_health");
    private static final ResourceLocation TALENT_DMG =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "nigun_talent_damage");
    private static final ResourceLocation TALENT_ARM =
            ResourceLocation.fromNamespaceAndPath("zalvoro", "nigun_talent_armor");

    /**
     * Yellow boss bar and an experience reward of 600.
     */
    public NigunEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 600;
    }

    /**
     * Base stats; no modifiers are added on top of them, since equipGuardian is empty.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 180.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected List<String> artIds() {
        // CALL_DOMINION is shared with the switch in artWeight; the other two ids are literals
        // that must match its cases exactly.
        return List.of(CALL_DOMINION,
                "prince_observation", "archangel_flame");
    }

    @Override protected List<String> bookArts() { return List.of(); }

    /**
     * Overrides without calling super, so only these goals are registered here: floating, keeping
     * distance at priority 1, wandering and looking. For targets he answers attackers first,
     * otherwise the nearest player. None of the goals added here is a melee attack.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // keeps his distance from the target
        goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(8.0, 16.0));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected void equipGuardian() {}

    // ── the dominion ─────────────────────────────────────────────────────────

    @Override protected double castRange() { return 30.0; }
    @Override protected int maxServants() { return 4; }

    /**
     * Counts living faction-owned mobs of one class within radius blocks of his bounding box, so 0
     * means none of that kind is near; each call runs a fresh world scan.
     */
    private int angels(Class<? extends net.minecraft.world.entity.Mob> type, double radius) {
        return level().getEntitiesOfClass(type, getBoundingBox().inflate(radius),
                e -> e.isAlive() && ours(e)).size();
    }

    /**
     * equals is called on the FACTION constant, so a minion with no owner UUID fails the test;
     * mobs that are not IOwnedMinion never count.
     */
    private static boolean ours(net.minecraft.world.entity.Mob m) {
        return m instanceof IOwnedMinion o && GreatTomb.FACTION.equals(o.getOwnerUUID());
    }

    /** He calls a dominion when he sees his target and none of his is near, a prince
     *  observation below 65% health when none is near, and archangels while fewer than
     *  two are close. */
    @Override
    protected double artWeight(Spell s, double dist, boolean sight, float hp,
                               long now, IntSupplier servants) {
        // At hp 0.6 with no faction prince observation within 48 blocks, prince_observation scores
        // 5.0; at 0.7 it scores 0.0. With one archangel within 24 blocks archangel_flame scores
        // 2.5, with two it scores 0.0. These three cases ignore dist, now and servants.
        return switch (s.id()) {
            case CALL_DOMINION -> sight && angels(DominionAuthorityEntity.class, 48.0) == 0 ? 6.0 : 0.0;
            case "prince_observation" -> hp < 0.65f
                    && angels(PrinceObservationEntity.class, 48.0) == 0 ? 5.0 : 0.0;
            case "archangel_flame" -> angels(ArchangelFlameEntity.class, 24.0) < 2 ? 2.5 : 0.0;
            default -> super.artWeight(s, dist, sight, hp, now, servants);
        };
    }

    // ── his talents ──────────────────────────────────────────────────────────

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs bless once a second, on ticks that are multiples of 20, and only on the server
        // side.
        if (tickCount % 20 != 0 || !(level() instanceof ServerLevel server)) return;
        bless(server);
    }

    /** Boosts each of his faction's angels nearby once and heals it to full. */
    private void bless(ServerLevel server) {
        // Picks up only living, faction-owned angels of the three types within 32 blocks that are
        // not yet marked.
        for (var m : server.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                getBoundingBox().inflate(32.0), e -> e.isAlive() && ours(e)
                        && (e instanceof ArchangelFlameEntity
                        || e instanceof DominionAuthorityEntity
                        || e instanceof PrinceObservationEntity)
                        && !e.getPersistentData().getBoolean(BLESSED))) {
            // Marked before the modifiers go on, so the next scan 20 ticks later skips this angel.
            m.getPersistentData().putBoolean(BLESSED, true);
            // An angel with 50 maximum health and no other total multiplier goes to 70, 10 damage
            // goes to 13, and armour gains a flat 4.
            modifier(m, Attributes.MAX_HEALTH, TALENT_HP, TALENT_HEALTH, Operation.ADD_MULTIPLIED_TOTAL);
            modifier(m, Attributes.ATTACK_DAMAGE, TALENT_DMG, TALENT_DAMAGE, Operation.ADD_MULTIPLIED_TOTAL);
            modifier(m, Attributes.ARMOR, TALENT_ARM, TALENT_ARMOR, Operation.ADD_VALUE);
            // Healed after the new maximum is in place, so it ends at the raised value, not the
            // old one.
            m.setHealth(m.getMaxHealth());
            // Each angel type has its own setLifeTicks, so each gets its own branch.
            if (m instanceof ArchangelFlameEntity a) a.setLifeTicks(0);
            else if (m instanceof DominionAuthorityEntity d) d.setLifeTicks(0);
            else if (m instanceof PrinceObservationEntity p) p.setLifeTicks(0);
            server.sendParticles(ParticleTypes.END_ROD, m.getX(), m.getY() + 1, m.getZ(),
                    24, 0.6, 0.9, 0.6, 0.04);
            server.playSound(null, m.getX(), m.getY(), m.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.HOSTILE, 1.0F, 1.4F);
            // Sent inside the loop, so blessing three angels in one scan announces three times.
            announce(Component.translatable("ability.zalvoro.nigun_talent"));
        }
    }

    /**
     * Drops any modifier with this id before adding, since a second one under the same id is
     * refused; entities without the attribute are left unchanged.
     */
    private static void modifier(LivingEntity e, Holder<Attribute> attr, ResourceLocation id,
                                  double amount, Operation op) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    /** No ambient sound. */
    protected SoundEvent getAmbientSound() { return null; }

    // a slightly lower voice
    @Override public float getVoicePitch() { return 0.95F; }
}
