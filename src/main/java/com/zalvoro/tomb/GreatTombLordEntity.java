/*
 * Defines the level-100 boss that wields the tomb sceptre. Each server AI tick counts down its two
 * sceptre cooldowns, and once per second it pulses a despair aura that either kills weak foes
 * outright or weakens the rest. In combat it first keeps up to two tomb gem elementals, then
 * throws a rotating sceptre gem at a visible target, and otherwise falls back to the inherited
 * combat. On death it draws independent, non-despawning loot drops, and the sceptre among them is
 * bound to the winner. On the client it shows red dust particles.
 */
package com.zalvoro.tomb;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.HeldWeapons;
import com.zalvoro.magic.RacialAbilities;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Le Seigneur du Grand Tombeau.
 */
public class GreatTombLordEntity extends TombGuardian {

    /** Niveau fixe du Seigneur. */
    public static final int LEVEL = 100;
    /** Part de la puissance magique donnée aux pierres du sceptre. */
    public static final float GEM_SHARE = 0.55f;
    /** Rayon de l'aura de dépit. */
    public static final double AURA_RADIUS = 16.0;

    /**
     * Counts down by one per server AI tick. At 100, the first gem throw can come after five
     * seconds, and each throw resets it to 160–239 ticks.
     */
    private int gemCooldown = 100;
    /**
     * Starts at 300 ticks. After each summon attempt it is reset to 600 plus up to 199 ticks, so
     * 30 to just under 40 seconds.
     */
    private int elementalCooldown = 300;
    /**
     * Advances by one on every gem throw and is never reset, so throws cycle through the gems in
     * order rather than at random.
     */
    private int gemIndex;

    // ── Butin le plus rare du tombeau ──────────────────────────────────────
    /** Une chance sur cinq de la Bague de l'Etoile Filante. */
    public static final float RING_DROP = 0.20f;
    /** Quinze pour cent de chance de Jarngreipr. */
    public static final float JARNGREIPR_DROP = 0.15f;

    public GreatTombLordEntity(EntityType<? extends Monster> type, Level level) {
        // Passes the purple boss bar colour to the guardian base class.
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 1500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 260.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // No melee attack goal is registered here. Priority 2 places distance-keeping above
        // strolling and looking around.
        this.goalSelector.addGoal(2, new KeepDistanceGoal(7.0, 16.0));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Priority 1 makes retaliation against an attacker win over picking the nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void equipGuardian() {
        // A main-hand item that is already present is kept. The zero drop chance still applies to
        // it, so the sceptre leaves only through the death-loot roll. Armour is replaced on every
        // call.
        if (getMainHandItem().isEmpty()) {
            HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.GREAT_TOMB_SCEPTRE.get());
        }
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        HeldWeapons.hold(this, EquipmentSlot.HEAD, ModItems.ULTIMATE_NECRO_HELMET.get());
        HeldWeapons.hold(this, EquipmentSlot.CHEST, ModItems.ULTIMATE_NECRO_CHESTPLATE.get());
        HeldWeapons.hold(this, EquipmentSlot.LEGS, ModItems.ULTIMATE_NECRO_LEGGINGS.get());
        HeldWeapons.hold(this, EquipmentSlot.FEET, ModItems.ULTIMATE_NECRO_BOOTS.get());
    }

    @Override
    public GreatTombMagic.Profile profile() {
        // GreatTombMagic uses this profile to set the proxy player's race, sub-race, class and
        // level before each cast.
        return GreatTombMagic.OVERLORD;
    }

    @Override
    protected List<Spell> repertoire() {
        // Delegates to the list that is built once and then shared by every lord.
        return GreatTombMagic.repertoire();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The aura and the cooldowns run only on the server.
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        // Runs once per second. Its effects last 60 ticks, so a foe staying in range keeps them
        // continuously.
        if (tickCount % 20 == 0) {
            despairAura(server);
        }
        // The cooldowns stop at zero. The combat method tests them with <= 0.
        if (gemCooldown > 0) {
            gemCooldown--;
        }
        if (elementalCooldown > 0) {
            elementalCooldown--;
        }
    }

    /**
     * Le sceptre passe avant le reste : un élémentaire de gemme s'il en manque,
     * sinon une pierre lancée à vue ; à défaut, le combat ordinaire.
     */
    @Override
    protected void combat(ServerLevel server, LivingEntity target) {
        // Only the gem throw needs line of sight. Summoning works even when the target is hidden.
        boolean sight = getSensing().hasLineOfSight(target);

        // The cooldown resets whether or not the summon succeeds, and the early return means
        // nothing else happens this tick. For example, nextInt returning 50 gives 650 ticks.
        if (elementalCooldown <= 0 && elementals(server) < 2) {
            // The summoned gem is drawn at random and does not use the throw rotation.
            SceptreGem gem = SceptreGem.byIndex(random.nextInt(SceptreGem.values().length));
            if (gem.summon(server, this, 30 * 60)) {
                announce(Component.translatable("message.zalvoro.sceptre.summon", gem.displayName()));
            }
            elementalCooldown = 30 * 20 + random.nextInt(10 * 20);
            return;
        }

        if (gemCooldown <= 0 && sight) {
            // The current index picks the gem, then the index advances.
            SceptreGem gem = SceptreGem.byIndex(gemIndex++);
            // Temps, vent et terre au-delà de neuf blocs : le soleil les remplace.
            if ((gem == SceptreGem.TIME || gem == SceptreGem.WIND || gem == SceptreGem.EARTH)
                    && distanceToSqr(target) > 81.0) {
                // 81 is nine squared, matching the squared distance. A target 10 blocks away (100
                // > 81) receives SUN instead.
                gem = SceptreGem.SUN;
            }
            Vec3 eye = getEyePosition();
            // The direction vector runs from the eye to the target's centre. Power is 55% of the
            // lord's spell power, so a power of 40 gives 22.
            gem.cast(server, this, eye,
                    target.getBoundingBox().getCenter().subtract(eye),
                    target, SpellHelper.power(this) * GEM_SHARE);
            announce(gem.spellName());

            gemCooldown = 8 * 20 + random.nextInt(4 * 20);
            // Math.max keeps a longer pending art cooldown but guarantees at least one second
            // before the inherited combat acts.
            artCooldown = Math.max(artCooldown, 20);
            return;
        }
        // This path is reached when no summon is due and no gem throw is possible.
        super.combat(server, target);
    }

    /**
     * Le dépit : les monstres de niveau 60 au plus, non immunisés, meurent sur le
     * coup ; les autres adversaires sont affaiblis, ralentis et fatigués.
     */
    private void despairAura(ServerLevel server) {
        boolean any = false;
        // The box is inflated by 16, then a squared check against 256 trims it to a sphere. Only
        // foes according to AllyUtil are kept.
        for (LivingEntity e : server.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(AURA_RADIUS),
                e -> e.isAlive() && e.distanceToSqr(this) <= AURA_RADIUS * AURA_RADIUS
                        && AllyUtil.isFoe(this, e))) {
            // Warded foes are skipped entirely and do not trigger the ring of particles.
            if (SpellHelper.despairWarded(e)) {
                continue;
            }
            any = true;
            // Instant death needs three conditions: an Enemy, not immune, and mob level 60 or
            // below. The damage is current health plus 100, so 20 health yields 120.
            if (e instanceof Enemy && !SpellHelper.immuneToInstantDeath(e)
                    && RacialAbilities.mobLevel(e) <= 60) {
                server.sendParticles(ParticleTypes.SOUL, e.getX(), e.getY() + 1.0,
                        e.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                SpellHelper.magicDamage(this, null, e, e.getHealth() + 100f, false);
            } else {
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 1), this);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0), this);
                e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 60, 1), this);
            }
        }
        // The ring of particles appears only if at least one unwarded foe was affected.
        if (any) {
            server.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 0.3,
                    getZ(), 10, 4.0, 0.2, 4.0, 0.01);
        }
    }

    private int elementals(ServerLevel server) {
        // Counts every live faction-owned elemental within 48 blocks, not only this lord's, so
        // nearby lords share the cap of two.
        return server.getEntitiesOfClass(GemElementalEntity.class,
                getBoundingBox().inflate(48.0), e -> e.isAlive()
                        && GreatTomb.FACTION.equals(e.getOwnerUUID())).size();
    }

    // ── Butin de boss ──────────────────────────────────────────────────────

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source,
            boolean recentlyHit) {
        // Each later roll draws its own nextFloat, so all drops are independent.
        super.dropCustomDeathLoot(level, source, recentlyHit);

        // Le sceptre : une chance sur deux.
        if (random.nextFloat() < 0.50f) {
            ItemStack sceptre = new ItemStack(ModItems.GREAT_TOMB_SCEPTRE.get());
            // Le sceptre se lie au vainqueur : l'auteur du coup fatal, sinon le
            // dernier joueur à l'avoir blessé.
            Player winner = source.getEntity() instanceof Player p ? p
                    : AllyUtil.resolvePlayer(source.getEntity());
            // If neither the killer nor its resolved player is a player, the last player who hurt
            // the lord wins the sceptre.
            if (winner == null && getLastHurtByMob() instanceof Player hurtBy) {
                winner = hurtBy;
            }
            if (winner != null) {
                GreatTombSceptreItem.bind(sceptre, winner);
            }
            ItemEntity drop = new ItemEntity(level, getX(), getY() + 1.0, getZ(), sceptre);
            if (winner != null) {
                // With a target UUID, only that player can pick the item up. With no winner,
                // anyone can.
                drop.setTarget(winner.getUUID());
            }
            // The drop never despawns.
            drop.setUnlimitedLifetime();
            level.addFreshEntity(drop);
        }

        // Chaque pièce d'armure : vingt-cinq pour cent, indépendamment.
        for (var piece : new Item[] {
                ModItems.ULTIMATE_NECRO_HELMET.get(),
                ModItems.ULTIMATE_NECRO_CHESTPLATE.get(),
                ModItems.ULTIMATE_NECRO_LEGGINGS.get(),
                ModItems.ULTIMATE_NECRO_BOOTS.get() }) {
            // Each piece passes with a 25% chance. All four drop together with a chance of 1 in
            // 256.
            if (random.nextFloat() >= 0.25f) {
                continue;
            }
            ItemEntity armor = new ItemEntity(level, getX(), getY() + 1.0, getZ(),
                    new ItemStack(piece));
            armor.setUnlimitedLifetime();
            level.addFreshEntity(armor);
        }

        // Les reliques les plus rares : une sur cinq pour la bague, quinze pour
        // cent pour les gants, tirées indépendamment.
        if (random.nextFloat() < RING_DROP) {
            ItemEntity ring = new ItemEntity(level, getX(), getY() + 1.0, getZ(),
                    new ItemStack(ModItems.SHOOTING_STAR_RING.get()));
            ring.setUnlimitedLifetime();
            level.addFreshEntity(ring);
        }
        if (random.nextFloat() < JARNGREIPR_DROP) {
            ItemEntity gauntlets = new ItemEntity(level, getX(), getY() + 1.0, getZ(),
                    new ItemStack(ModItems.JARNGREIPR.get()));
            gauntlets.setUnlimitedLifetime();
            level.addFreshEntity(gauntlets);
        }
        // This burst plays on every death, even when nothing dropped.
        level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0, getZ(),
                40, 0.4, 0.8, 0.4, 0.1);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs on the client only, every five ticks. The red dust is offset by up to 0.3
        // horizontally around the body.
        if (level().isClientSide && tickCount % 5 == 0) {
            level().addParticle(new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.15f), 1.0f),
                    getX() + (random.nextDouble() - 0.5) * 0.6,
                    getY() + 1.1 + random.nextDouble() * 0.3,
                    getZ() + (random.nextDouble() - 0.5) * 0.6, 0, 0.01, 0);
        }
    }

    // ── Voix : basse et creuse ─────────────────────────────────────────────

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // A pitch below 1 lowers all three voice sounds.
        return 0.6f;
    }
}
