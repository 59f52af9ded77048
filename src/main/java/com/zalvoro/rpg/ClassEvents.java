/*
 * Applies class-based combat rules on the server by listening to damage, death, targeting, effect,
 * tick and projectile events. Short-lived class state is kept either in entity persistent data
 * stamped with an expiry game time, or in static lists of traps, areas and pending arrow hits.
 * Incoming damage passes through onIncomingDamage in a fixed order: energy shield, knight
 * intercept, magic resistance, victim class modifiers and mana barrier, devotion, then attacker
 * class bonuses, and the result is written back once. Ranger arrows are tagged when they join the
 * world, that tag is read when they hit, and onServerTick drains queued elemental hits and
 * advances each timed list on its own cadence.
 */
package com.zalvoro.rpg;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.magic.ClassSpells;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModParticles;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Class rules enforced on events:
 * <ul>
 *     <li><b>Priest</b> curse warding + negative resist</li>
 *     <li><b>Mage</b> hit interruption</li>
 *     <li><b>Necromancer</b> fire vuln, despair aura</li>
 *     <li><b>Warrior</b> magic vulnerability</li>
 *     <li><b>Assassin</b> stealth turnaway, behind-hits, detect sense</li>
 *     <li><b>Ranger</b> archer stance, crowding</li>
 * </ul>
 */
public final class ClassEvents {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private ClassEvents() {}

    /**
     * Persistent-data key holding the game time until which a mage counts as interrupted;
     * onDamaged writes it and interrupted compares it with the current game time.
     */
    public static final String INTERRUPTED_UNTIL = "zalvoro.interruptedUntil";
    /**
     * Persistent-data keys on a mob: the taunting player's UUID and the game time the taunt ends,
     * written by taunt and read by taunter.
     */
    private static final String TAUNT_BY = "ogr_taunt_by";
    private static final String TAUNT_UNTIL = "ogr_taunt_until";
    /**
     * Flag set by onArrowJoin on ranger arrows so a later join of the same arrow is not sped up or
     * given an element again.
     */
    private static final String RANGER_ARROW = "ogr_ranger_arrow";
    /**
     * Written by onArrowJoin; onIncomingDamage reads the same string value by its literal, so the
     * two must stay equal.
     */
    private static final String ARROW_ELEMENT = "ogr_arrow_element";
    /**
     * Per-player counter used to cycle through ELEMENTS; it only grows and is reduced modulo the
     * array length when read.
     */
    private static final String ELEMENT_INDEX = "zalvoro.elementIndex";
    /**
     * Used only to inflate the victim's bounding box, so the knight search is a box, not a sphere,
     * and reaches farther along the diagonals.
     */
    public static final float INTERCEPT_RADIUS = 6f;
    /**
     * Both inflates the search box and bounds a squared-distance check, so a banner covers a true
     * 8-block sphere around its position.
     */
    public static final float BANNER_RADIUS = 8f;
    /**
     * Like INTERCEPT_RADIUS, applied as a box inflation with no distance check.
     */
    public static final float DEVOTION_RADIUS = 8f;
    /**
     * Used as the enemy radius for holy damage and, with a squared-distance check, as the sphere
     * for ally regeneration.
     */
    public static final float CONSECRATION_RADIUS = 6f;
    /**
     * Persistent-data keys on a paladin: the game time an active smite ends and the holy bonus it
     * adds; onIncomingDamage reads both on melee hits.
     */
    public static final String SMITE_UNTIL = "ogr_smite_until";
    public static final String SMITE_POWER = "ogr_smite_power";
    /**
     * Per-owner trap cap enforced by placeTrap, which drops the oldest trap to make room.
     */
    public static final int MAX_TRAPS = 3;

    private static PlayerRpgData data(Player p) {
        return p.getData(ModAttachments.PLAYER_DATA);
    }

    /**
     * Returns the passive class for players and null for any other entity, including a null
     * argument, since instanceof is false on null.
     */
    private static @Nullable RpgClass cls(@Nullable Entity e) {
        return e instanceof Player p ? data(p).passiveClass() : null;
    }

    /**
     * A missing key reads as 0 from the tag, so a player who was never hit is not reported as
     * interrupted; the window ends on the tick the stored time is reached.
     */
    public static boolean interrupted(Player p) {
        return p.getPersistentData().getLong(INTERRUPTED_UNTIL) > p.level().getGameTime();
    }

    /** Pin a mob at a knight. Returns whether it was a valid (alive) target. */
    public static boolean taunt(net.minecraft.world.entity.Mob mob,
            net.minecraft.server.level.ServerPlayer knight, int ticks) {
        // A dead mob is refused before any data is written, so it does not carry a stale taunt.
        if (!mob.isAlive()) return false;
        mob.getPersistentData().putUUID(TAUNT_BY, knight.getUUID());
        // Expiry is absolute game time: taunting at time 1000 for 100 ticks stores 1100, and
        // taunter stops honouring it once the game time reaches 1100.
        mob.getPersistentData().putLong(TAUNT_UNTIL, mob.level().getGameTime() + ticks);
        // Sets the target now; onChangeTarget keeps later retargeting pinned to the knight until
        // expiry.
        mob.setTarget(knight);
        if (mob.level() instanceof net.minecraft.server.level.ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.ANGRY_VILLAGER,
                    mob.getX(), mob.getY() + mob.getBbHeight() + 0.3, mob.getZ(),
                    2, 0.2, 0.1, 0.2, 0);
        }
        return true;
    }

    /** Challenge a target out of rage: mobs are taunted, players forced to face you. */
    public static boolean challenge(LivingEntity target,
            net.minecraft.server.level.ServerPlayer berserker, int ticks) {
        // Dead targets and the berserker itself are refused with no state or effect applied.
        if (!target.isAlive() || target == berserker) return false;
        if (target instanceof net.minecraft.world.entity.Mob m) {
            // Mobs reuse the taunt keys, so a challenged mob is held by onChangeTarget exactly
            // like a taunted one.
            taunt(m, berserker, ticks);
        } else if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
            // Players get separate duel keys with the same absolute-expiry scheme; duelist and
            // onDuelHit read them.
            sp.getPersistentData().putUUID("ogr_duel_by", berserker.getUUID());
            sp.getPersistentData().putLong("ogr_duel_until", sp.level().getGameTime() + ticks);
            sp.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    berserker.getEyePosition());
            sp.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.duel_called",
                    berserker.getDisplayName()).withStyle(net.minecraft.ChatFormatting.RED), true);
        } else {
            return false;
        }
        // Both mobs and players receive DUEL_CALL; for players duelist requires it, so removing
        // the effect ends the duel before the stored expiry.
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                com.zalvoro.registry.ModEffects.DUEL_CALL, ticks, 0, false, true, true), berserker);
        return true;
    }

    /** The berserker a duelling player is bound to, or null. */
    public static @Nullable net.minecraft.world.entity.player.Player duelist(LivingEntity e) {
        // Only players are bound by duels; mobs are held by the taunt mechanism instead.
        if (!(e instanceof net.minecraft.world.entity.player.Player)) return null;
        var d = e.getPersistentData();
        // Any one of a missing rival UUID, a reached expiry or a missing DUEL_CALL effect ends the
        // binding.
        if (!d.hasUUID("ogr_duel_by") || d.getLong("ogr_duel_until") <= e.level().getGameTime()
                || !e.hasEffect(com.zalvoro.registry.ModEffects.DUEL_CALL)) return null;
        var p = e.level().getPlayerByUUID(d.getUUID("ogr_duel_by"));
        // 1024 is 32 squared; a rival farther than 32 blocks, dead, or not found among this
        // level's players releases the duel.
        return p != null && p.isAlive() && p.distanceToSqr(e) < 1024.0 ? p : null;
    }

    /** Turn a duelling player to face their rival. */
    public static void duelGaze(LivingEntity e) {
        var rival = duelist(e);
        // Re-aims the player's eyes at the rival's eyes on each call; nothing happens when no duel
        // is active.
        if (rival != null && e instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    rival.getEyePosition());
        }
    }

    /** A duel is a duel: a duellist can only land blows on their rival. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDuelHit(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Only server-player attackers are checked, and hitting oneself is left alone.
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer attacker)
                || attacker == event.getEntity()) return;
        var rival = duelist(attacker);
        if (rival != null && rival != event.getEntity()) {
            // At HIGH priority this cancels before the LOW damage handler below, which by default
            // does not receive canceled events, so no class bonus or quiver effect applies to the
            // blocked blow.
            event.setCanceled(true);
            attacker.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.duel_only", rival.getDisplayName()), true);
        }
    }

    /**
     * Same checks as duelist minus the effect requirement: the taunt holds until expiry, or until
     * the knight dies, leaves the mob's level or moves beyond 32 blocks.
     */
    private static @Nullable net.minecraft.world.entity.player.Player taunter(
            net.minecraft.world.entity.Mob mob) {
        var d = mob.getPersistentData();
        if (!d.hasUUID(TAUNT_BY) || d.getLong(TAUNT_UNTIL) <= mob.level().getGameTime()) {
            return null;
        }
        var p = mob.level().getPlayerByUUID(d.getUUID(TAUNT_BY));
        return p != null && p.isAlive() && p.distanceToSqr(mob) < 1024.0 ? p : null;
    }

    /**
     * LOW priority runs after higher-priority listeners, so this override acts on the target they
     * settled on.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only mobs on the server are handled; other living entities keep their targeting.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();

        // Taunt pins mobs to their knight, unless the mob is the knight's ally
        var knight = taunter(mob);
        // The taunt wins over any other target choice, including a null one, unless the mob counts
        // as the knight's ally.
        if (knight != null && target != knight
                && !com.zalvoro.entity.AllyUtil.isAlly(knight, mob)) {
            event.setNewAboutToBeSetTarget(knight);
            return;
        }

        // Stealth: a crouching assassin more than 4 blocks away (squared distance above 16, e.g. 5
        // blocks gives 25) who was not this mob's last attacker is not picked; canceling keeps the
        // mob's previous target.
        if (target instanceof Player p && cls(p) == RpgClass.ASSASSIN
                && p.isCrouching() && p.distanceToSqr(mob) > 16.0
                && mob.getLastHurtByMob() != p) {
            event.setCanceled(true); // blended in: this mob won't pick them
        }
    }

    // ------------------------------------------------------------------
    // Spell interruption (Mage)
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        // Post runs after the damage is applied; only mages hurt for a positive amount by a living
        // attacker are interrupted.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (event.getNewDamage() <= 0 || cls(p) != RpgClass.MAGE) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity)) return;
        // elemental hits don't break concentration
        if (ElementalDamage.isElemental(event.getSource())) return;
        // Interruption lasts 20 ticks from now; each further qualifying hit restarts the window
        // from the current time rather than adding to it.
        p.getPersistentData().putLong(INTERRUPTED_UNTIL, p.level().getGameTime() + 20L);
    }

    // ------------------------------------------------------------------
    // Incoming damage
    // ------------------------------------------------------------------

    /** Negative energy: wither, the negative element, death-school casting, negative projectiles. */
    private static boolean isNegativeEnergy(DamageSource source) {
        // Besides the damage type, this consults the casting school SpellHelper currently reports,
        // so any damage dealt while a death-school spell is being cast counts as negative energy.
        return source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.WITHER_SKULL)
                || source.is(Element.NEGATIVE.damageType)
                || SpellHelper.castingSchool() == com.zalvoro.magic.Spell.School.DEATH
                || source.getDirectEntity() instanceof com.zalvoro.entity.SpellProjectile sp
                    && sp.getKind() == com.zalvoro.entity.SpellProjectile.Kind.NEGATIVE;
    }

    /**
     * Used for spell resistance, the warrior's vulnerability and to tell melee blows from spell
     * hits.
     */
    public static boolean isMagicDamage(DamageSource source) {
        return source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || ElementalDamage.isElemental(source)
                || source.is(com.zalvoro.combat.SolarRay.TYPE)
                || source.getDirectEntity() instanceof com.zalvoro.entity.SpellProjectile;
    }

    /** Ranger archer stance: an enemy within 4 blocks throws everything off. */
    private static boolean enemyClose(Player p) {
        // The box inflated by 4 is narrowed by the squared-distance check to a 4-block sphere; a
        // hostile creature or any mob targeting the player counts unless it is an ally.
        for (var e : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(4))) {
            if (e == p || !e.isAlive() || e.distanceToSqr(p) > 16) continue;
            if (e instanceof Enemy || e instanceof Mob m && m.getTarget() == p) {
                if (!com.zalvoro.entity.AllyUtil.isAlly(p, e)) return true;
            }
        }
        return false;
    }

    /** Is the attacker behind the victim? */
    private static boolean fromBehind(LivingEntity victim, Entity attacker) {
        // Facing comes from body yaw with zero pitch, and the offset to the attacker is flattened
        // to the horizontal plane so height differences do not matter.
        var facing = Vec3.directionFromRotation(0, victim.yBodyRot);
        var toAttacker = attacker.position().subtract(victim.position()).multiply(1, 0, 1);
        // Attacker and victim at the same horizontal spot have no direction, so the blow is not
        // treated as from behind; this also avoids normalizing a zero vector.
        if (toAttacker.lengthSqr() < 1.0e-4) return false;
        // A dot product below -0.3 means the attacker sits more than about 107 degrees from where
        // the victim faces.
        return facing.dot(toAttacker.normalize()) < -0.3; // mostly behind them
    }

    // re-entrancy latch: diverting a blow deals it to the knight, and that
    // damage runs through this very handler; without the latch two guarded
    // allies redirect into each other forever
    private static final ThreadLocal<Boolean> REDIRECTING = ThreadLocal.withInitial(() -> false);

    /**
     * Order matters: the shield and intercept steps cancel and return before any scaling,
     * resistance is applied before class multipliers, and attacker bonuses come last, so each
     * multiplier acts on what the earlier steps left.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        DamageSource source = event.getSource();
        net.minecraft.world.entity.Entity attacker = source.getEntity();
        // Sources tagged as bypassing invulnerability skip the shield and the intercept.
        boolean bypass = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        // a source with no entity (fall, fire, drowning) is no blow to turn aside
        boolean blow = attacker != null || source.getDirectEntity() != null;
        // Local working value; the event is updated only at the end and only if it changed.
        float amount = event.getAmount();

        // Energy Shield: the next real blow hits the buff instead
        if (!bypass && blow && amount > 0 && victim.hasEffect(ModEffects.ENERGY_SHIELD)) {
            // Any positive blow from an entity is fully absorbed and the shield is used up
            // whatever its size; environmental damage passes it by.
            victim.removeEffect(ModEffects.ENERGY_SHIELD);
            // Canceling and returning means no resistance, class modifier or attacker bonus runs
            // for this blow.
            event.setCanceled(true);
            victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1f, 1.2f);
            if (victim.level() instanceof net.minecraft.server.level.ServerLevel level) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        victim.getX(), victim.getY() + 1, victim.getZ(), 15, 0.4, 0.6, 0.4, 0.05);
            }
            return;
        }

        // Knight's intercept: an allied knight nearby takes the blow at full cost
        if (!bypass && attacker != null && amount > 0 && !REDIRECTING.get()
                && victim.level() instanceof net.minecraft.server.level.ServerLevel level) {
            // Requires an attacking entity, and the knight found must be alive, carry INTERCEPT,
            // be allied with the victim and be neither victim nor attacker.
            var nearby = level.getEntitiesOfClass(Player.class,
                    victim.getBoundingBox().inflate(INTERCEPT_RADIUS),
                    k -> k != victim && k != attacker && k.isAlive()
                            && k.hasEffect(ModEffects.INTERCEPT)
                            && com.zalvoro.entity.AllyUtil.isAlly(k, victim));
            if (!nearby.isEmpty()) {
                // The first player the level query returns takes the blow; no nearest-knight
                // ordering is applied.
                var knight = nearby.iterator().next();
                event.setCanceled(true);
                REDIRECTING.set(true);
                try {
                    // Clearing the knight's hit cooldown lets the redirected blow land even if the
                    // knight was hurt a moment ago.
                    knight.invulnerableTime = 0;
                    // The knight takes the raw amount from before any reduction here; this call
                    // re-enters onIncomingDamage for the knight, where the knight's own
                    // resistances apply but the latch stops a second intercept.
                    knight.hurt(source, amount);
                } finally {
                    // Reset in finally so a throwing hurt call cannot leave interception disabled
                    // on this thread.
                    REDIRECTING.set(false);
                }
                SpellHelper.particleLine(level, net.minecraft.core.particles.ParticleTypes.CRIT,
                        victim.getBoundingBox().getCenter(),
                        knight.getBoundingBox().getCenter(), 0.5);
                level.playSound(null, knight.getX(), knight.getY(), knight.getZ(),
                        SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 0.8f);
                return;
            }
        }

        // Spell resistance (piercing sources ignore any positive resistance)
        boolean pierce = com.zalvoro.combat.RazorEdge.pierces(source);
        // Resistance scales multiplicatively: 0.25 turns 12 into 9, and -0.2 turns 10 into 12.
        // Piercing clamps only positive resistance to 0, so a negative value still raises the
        // damage.
        if (isMagicDamage(source)) {
            double resist = StatsManager.magicResistance(victim);
            if (pierce) resist = Math.min(0, resist);
            amount *= (float) (1.0 - resist);
        }

        // Victim class modifiers apply only to players, since cls is null for others.
        RpgClass vc = cls(victim);
        if (vc != null) {
            // Halving for negative energy is skipped when the source pierces.
            if ((vc == RpgClass.PRIEST || vc == RpgClass.NECROMANCER || vc == RpgClass.PALADIN)
                    && isNegativeEnergy(source) && !pierce) {
                amount *= 0.5f;
            }
            if (vc == RpgClass.NECROMANCER && source.is(DamageTypeTags.IS_FIRE)) amount *= 1.5f;
            // Stacks with resistance: 10 magic damage at resistance 0.2 becomes 8, then 12 for a
            // warrior.
            if (vc == RpgClass.WARRIOR && isMagicDamage(source)) amount *= 1.5f;

            // Mana Barrier: damage drains the mana pool instead (two mana per point)
            if (victim.hasEffect(ModEffects.MANA_BARRIER)
                    && victim instanceof ServerPlayer sp && amount > 0) {
                // Each mana covers half a point: a 10-point hit with 12 mana absorbs min(10, 6) =
                // 6, leaving 4 damage and 0 mana; a 3-point hit with 20 mana leaves 0 damage and
                // 14 mana.
                PlayerRpgData d = data(sp);
                float absorbed = Math.min(amount, d.getMana() / 2f);
                if (absorbed > 0) {
                    amount -= absorbed;
                    d.setMana(d.getMana() - absorbed * 2f);
                    // Mana changed on the server is pushed to the client so its display stays
                    // current.
                    RpgSync.syncMana(sp);
                    sp.serverLevel().sendParticles(
                            ModParticles.ARCANE_SPARK.get(), sp.getX(), sp.getY() + 1, sp.getZ(),
                            8, 0.4, 0.6, 0.4, 0.05);
                }
                // Checked even when nothing was absorbed, so the barrier is dropped once mana is
                // below 2.
                if (d.getMana() < 2) sp.removeEffect(ModEffects.MANA_BARRIER);
            }
        }

        // Devotion: a paladin's faith eases blows on themselves and allies nearby
        if (blow && amount > 0 && !pierce && devotionCovers(victim)) amount *= 0.9f;

        // Attacker bonuses apply only when a server player other than the victim is credited with
        // the damage, and they act on the amount left after the devotion reduction.
        if (attacker instanceof ServerPlayer p && p != victim) {
            RpgClass ac = cls(p);
            // a melee strike — not the arrow riding its tip, nor anything else
            boolean melee = source.getDirectEntity() == p
                    && !isMagicDamage(source) && SpellHelper.castingSchool() == null;
            // Any AbstractArrow as the direct entity counts, which in vanilla includes thrown
            // tridents.
            boolean arrow = source.getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow;
            if (ac == RpgClass.PALADIN) {
                // Both holy steps need melee: weakness to holy multiplies by 1.3 first, then the
                // smite bonus is added unscaled by it, e.g. 8 becomes 10.4 plus a power of 4 times
                // a holy multiplier of 1.5, 16.4 in all.
                if (melee) {
                    // Smite: lit steel answers unholiness
                    if (SpellHelper.weakToHoly(victim)) amount *= 1.3f;
                    // an active Smite adds holy damage scaled to the target
                    if (p.getPersistentData().getLong(SMITE_UNTIL) > p.level().getGameTime()) {
                        // The bonus is the stored power times the victim's holy multiplier; a zero
                        // product adds nothing and shows no particles.
                        float bonus = p.getPersistentData().getFloat(SMITE_POWER)
                                * SpellHelper.holyMultiplier(victim);
                        if (bonus > 0) {
                            amount += bonus;
                            if (victim.level() instanceof net.minecraft.server.level.ServerLevel l) {
                                l.sendParticles(ModParticles.HOLY_SPARK.get(),
                                        victim.getX(), victim.getY() + 1, victim.getZ(),
                                        10, 0.3, 0.5, 0.3, 0.05);
                            }
                        }
                    }
                }
                // Halving applies to any arrow the paladin fires.
                if (arrow) amount *= 0.5f; // a paladin's place is at the altar, not the range
            }
            // A guarded back overrides the backstab: even from behind, the assassin's melee is cut
            // to 0.7.
            if (ac == RpgClass.ASSASSIN && melee
                    && SpellHelper.guardedBack(victim)) {
                amount *= 0.7f; // a wise foe keeps their eyes open
            } else if (ac == RpgClass.ASSASSIN && melee) {
                // Otherwise a hit from behind doubles, a mob targeting someone else takes 1.5, and
                // everything else, including a player struck from the front, takes 0.7.
                if (fromBehind(victim, p)) {
                    amount *= 2.0f;
                    if (victim.level() instanceof net.minecraft.server.level.ServerLevel level) {
                        level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                                victim.getX(), victim.getY() + 1, victim.getZ(), 12, 0.3, 0.4, 0.3, 0.2);
                    }
                } else if (victim instanceof net.minecraft.world.entity.Mob m && m.getTarget() != p) {
                    amount *= 1.5f; // not watching us
                } else {
                    amount *= 0.7f;
                }
            }
            if (ac == RpgClass.RANGER) {
                if (melee) amount *= 0.5f;

                if (arrow) {
                    // Arrow damage is scaled by a range-based bonus from ClassSpells, then cut to
                    // 0.6 if an enemy is within 4 blocks of the ranger.
                    amount *= ClassSpells.distanceBonus(p.distanceTo(victim));
                    if (enemyClose(p)) amount *= 0.6f;
                }
            }
            // quiver effects ride the arrow that carries them, class regardless
            if (arrow) {
                // Quiver data is read from the arrow's own persistent data for any attacking
                // player, whatever their class.
                var ad = source.getDirectEntity().getPersistentData();
                // Slowness II for 3 seconds (amplifier 1, 60 ticks), credited to the shooter.
                if (ad.getBoolean("ogr_arrow_slow")) {
                    victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 60, 1), p);
                }
                if (ad.contains("ogr_arrow_element")) {
                    // The element is queued rather than dealt here; onServerTick deals it after
                    // this event has finished, so the extra damage is not nested inside this blow.
                    PENDING.add(new Pending(victim, p, ad.getString("ogr_arrow_element"),
                            ad.getFloat("ogr_arrow_power")));
                }
            }
        }

        // Clamped at zero so stacked factors, such as resistance above 1, cannot produce negative
        // damage; an unchanged amount leaves the event untouched.
        if (amount != event.getAmount()) event.setAmount(Math.max(0f, amount));
    }

    /**
     * A paladin on the server is covered by their own devotion; other players and entities with a
     * controller need a living allied paladin within the box inflated by 8 blocks, while
     * uncontrolled non-players are not covered.
     */
    private static boolean devotionCovers(LivingEntity victim) {
        if (!(victim.level() instanceof net.minecraft.server.level.ServerLevel level)) return false;
        if (cls(victim) == RpgClass.PALADIN) return true;
        if (!(victim instanceof Player) && com.zalvoro.entity.AllyUtil.controllerId(victim) == null) {
            return false;
        }
        return !level.getEntitiesOfClass(Player.class,
                victim.getBoundingBox().inflate(DEVOTION_RADIUS),
                k -> k != victim && k.isAlive() && cls(k) == RpgClass.PALADIN
                        && com.zalvoro.entity.AllyUtil.isAlly(k, victim)).isEmpty();
    }

    /** Guardian Angel: one reprieve from death, spent on use. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // HIGH priority lets this cancel the death before lower-priority listeners act on it.
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide || !e.hasEffect(ModEffects.GUARDIAN_ANGEL)) return;
        // Sources that bypass invulnerability still kill and leave the effect in place.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return; // void stays lethal

        event.setCanceled(true);
        e.removeEffect(ModEffects.GUARDIAN_ANGEL);
        // The entity comes back at half its maximum health, e.g. 10 of 20, with Resistance IV for
        // 3 seconds (amplifier 3, 60 ticks).
        e.setHealth(e.getMaxHealth() * 0.5f);
        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 3));
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 1.3f);
        if (e.level() instanceof net.minecraft.server.level.ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                    e.getX(), e.getY() + 1, e.getZ(), 40, 0.5, 0.8, 0.5, 0.3);
        }
        if (e instanceof Player p) {
            p.displayClientMessage(Component.translatable("message.zalvoro.guardian_angel")
                    .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        }
    }

    // ------------------------------------------------------------------
    // Priest blessed warding + curse checks
    // ------------------------------------------------------------------

    /** Curses and debuffs a priest's warding may shrug off: vanilla maledictions plus mod effects. */
    private static final java.util.Set<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> CURSES =
            java.util.Set.of(
                    MobEffects.POISON, MobEffects.WITHER, MobEffects.WEAKNESS,
                    MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DIG_SLOWDOWN, MobEffects.BLINDNESS,
                    MobEffects.DARKNESS, MobEffects.CONFUSION, MobEffects.HUNGER,
                    MobEffects.UNLUCK,
                    ModEffects.SOUL_MARK, ModEffects.SWAMP_VENOM, ModEffects.FRAGILITY);

    /**
     * Matches by holder equality in both directions and then by registry key, so two different
     * holder objects wrapping the same registered effect still match.
     */
    public static boolean isCurse(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
        for (var c : CURSES) {
            if (c.equals(effect) || effect.equals(c)) return true;
            if (c.unwrapKey().isPresent() && c.unwrapKey().equals(effect.unwrapKey())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onEffectApplicable(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable event) {
        MobEffectInstance inst = event.getEffectInstance();
        // Holy fire is refused for any holy-immune entity before the player and side checks, so
        // this applies to mobs too.
        if (inst.getEffect().equals(ModEffects.HOLY_FIRE) && SpellHelper.immuneToHoly(event.getEntity())) {
            event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;

        RpgClass c = cls(p);
        // Each application rolls separately: a priest resists a given curse half the time.
        if (c == RpgClass.PRIEST && isCurse(inst.getEffect())) {
            // 50% chance to shrug off curses & debuffs
            if (p.getRandom().nextBoolean()) {
                event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            }
        } else if (c == RpgClass.KNIGHT && (inst.getEffect().equals(MobEffects.CONFUSION)
                || (inst.getEffect().equals(MobEffects.MOVEMENT_SLOWDOWN) && inst.getAmplifier() >= 1))) {
            // heavy knights don't reel
            event.setResult(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    // ------------------------------------------------------------------
    // Periodic class effects: Despair aura, Detect sense
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only living server players; the rest runs every 40 of the player's own ticks, so
        // different players pulse at different moments.
        if (!(event.getEntity() instanceof ServerPlayer p) || !p.isAlive()) return;

        if (p.tickCount % 40 != 0) return; // every 2 seconds
        RpgClass c = cls(p);

        if (c == RpgClass.NECROMANCER) {
            despairAura(p);
        }

        if (c == RpgClass.ASSASSIN) {
            detect(p);
        }
    }

    /**
     * Weakens and slows hostile mobs around a necromancer and finishes off those
     * at low health; the sceptre widens the aura and strengthens it.
     */
    private static void despairAura(ServerPlayer p) {
        // Base radius is 6 blocks, multiplied by the sceptre boost when it empowers the player;
        // the effect amplifier is 0 without it.
        var level = p.serverLevel();
        boolean any = false;
        boolean sceptre = com.zalvoro.tomb.GreatTombSceptreItem.empowers(p);
        double radius = sceptre ? 6.0 * com.zalvoro.tomb.GreatTombSceptreItem.DESPAIR_RADIUS_BOOST : 6.0;
        int amp = sceptre ? com.zalvoro.tomb.GreatTombSceptreItem.DESPAIR_AMPLIFIER_BOOST : 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius))) {
            // The box search is cut to a sphere by the squared-distance check; only living mobs
            // are considered.
            if (!(e instanceof Mob m) || !e.isAlive() || e.distanceToSqr(p) > radius * radius) continue;
            if (com.zalvoro.entity.AllyUtil.isAlly(p, e)) continue;
            // A non-allied mob qualifies if it is hostile by type or currently targets the
            // necromancer, and is not warded against despair.
            if (!(e instanceof Enemy || m.getTarget() == p) || SpellHelper.despairWarded(e)) continue;
            any = true;
            // Effects last 60 ticks and are reapplied every 40, so a mob that stays in range keeps
            // them without a gap.
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, amp), p);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, amp), p);
            // execute the nearly dead; the sceptre raises the threshold
            if (!SpellHelper.immuneToInstantDeath(e)
                    && e.getHealth() <= e.getMaxHealth() * (sceptre ? 0.15f : 0.1f)) {
                // Mobs at or below 10% of maximum health (15% with the sceptre) are executed
                // unless immune: with 20 maximum health that is 2 or less (3 or less), and the hit
                // exceeds current health by 100.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                        e.getX(), e.getY() + 1, e.getZ(), 12, 0.3, 0.5, 0.3, 0.03);
                SpellHelper.magicDamage(p, null, e, e.getHealth() + 100, false);
            }
        }
        // One burst of soul particles at the necromancer per pulse, only if at least one mob was
        // affected.
        if (any) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SCULK_SOUL,
                    p.getX(), p.getY() + 0.3, p.getZ(), 6, 2.5, 0.2, 2.5, 0.01);
        }
    }

    /**
     * Blocks the detect sense marks as traps, with pressure plates and infested blocks matched by
     * block class.
     */
    private static boolean isTrapBlock(BlockState s) {
        return s.is(Blocks.TRIPWIRE) || s.is(Blocks.TRIPWIRE_HOOK)
                || s.is(Blocks.TNT) || s.is(Blocks.TRAPPED_CHEST)
                || s.getBlock() instanceof net.minecraft.world.level.block.BasePressurePlateBlock
                || s.is(Blocks.SCULK_SENSOR) || s.is(Blocks.CALIBRATED_SCULK_SENSOR)
                || s.is(Blocks.SCULK_SHRIEKER)
                || s.getBlock() instanceof net.minecraft.world.level.block.InfestedBlock;
    }

    /**
     * Scans a 17 by 9 by 17 box around the player, 2601 block reads per pulse; each marker is sent
     * only to this player with the long-distance flag set.
     */
    private static void detect(ServerPlayer p) {
        var level = p.serverLevel();
        BlockPos c = p.blockPosition();
        var m = new BlockPos.MutableBlockPos();
        for (int x = -8; x <= 8; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -8; z <= 8; z++) {
                    m.set(c.getX() + x, c.getY() + y, c.getZ() + z);
                    BlockState s = level.getBlockState(m);
                    if (isTrapBlock(s)) {
                        level.sendParticles(p, TRAP_DUST, true,
                                m.getX() + 0.5, m.getY() + 0.6, m.getZ() + 0.5,
                                4, 0.25, 0.2, 0.25, 0);
                    } else if (s.getBlock() instanceof net.minecraft.world.level.block.BrushableBlock) {
                        // Brushable blocks get gold dust just above the block top.
                        level.sendParticles(p, TREASURE_DUST, true,
                                m.getX() + 0.5, m.getY() + 1.05, m.getZ() + 0.5,
                                3, 0.25, 0.05, 0.25, 0);
                    }
                }
            }
        }
        // unopened loot containers within 12 blocks
        int r2 = 12 * 12;
        // Chunk columns covering 8 blocks either side; the arithmetic shift floors, so x = -3
        // spans chunks -1 to 0 and x = 20 spans 0 to 1.
        for (int cx = (c.getX() - 8) >> 4; cx <= (c.getX() + 8) >> 4; cx++) {
            for (int cz = (c.getZ() - 8) >> 4; cz <= (c.getZ() + 8) >> 4; cz++) {
                // Chunks not present are skipped so the scan does not load them.
                if (!level.hasChunk(cx, cz)) continue;
                var chunk = level.getChunk(cx, cz);
                for (var be : chunk.getBlockEntities().values()) {
                    boolean worth = be instanceof net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity box
                            && box.getLootTable() != null;
                    // Only randomizable containers still holding a loot table, whose contents are
                    // not yet generated, are marked, and only within 12 blocks (squared 144).
                    if (!worth) continue;
                    BlockPos bp = be.getBlockPos();
                    if (bp.distSqr(c) > r2) continue;
                    level.sendParticles(p, TREASURE_DUST, true,
                            bp.getX() + 0.5, bp.getY() + 1.1, bp.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0);
                }
            }
        }
        // and placed traps, which the block scan cannot see
        for (Trap t : TRAPS) {
            // Placed traps in the same dimension within 16 blocks (squared 256) are marked as
            // well.
            if (t.level != level.dimension() || t.pos.distanceToSqr(p.position()) >= 256) continue;
            level.sendParticles(p, TRAP_DUST, true, t.pos.x, t.pos.y + 0.1, t.pos.z,
                    6, 0.3, 0.02, 0.3, 0);
        }
    }

    // ------------------------------------------------------------------
    // Ranger arrows
    // ------------------------------------------------------------------

    /** Quiver elements alternate fire -> frost -> shock per shot. */
    private static final String[] ELEMENTS = {"fire", "frost", "shock"};

    /** Elemental arrow payload, applied on the next server tick. */
    private record Pending(LivingEntity victim, ServerPlayer owner,
                           String element, float power) {}
    /**
     * Elemental arrow hits queued by onIncomingDamage and drained once per server tick by
     * onServerTick; a plain list with no locking.
     */
    private static final java.util.List<Pending> PENDING = new java.util.ArrayList<>();

    /**
     * Skipped if the victim died before the next tick.
     */
    private static void applyElement(Pending e) {
        LivingEntity v = e.victim();
        if (!v.isAlive()) return; // died in the meantime
        // Base 4 scaled by power floored at 1: power 0.5 gives 4, power 2.5 gives 10.
        float dmg = 4f * Math.max(1f, e.power());
        // The cast holds because entries are only queued from the server-side damage handler.
        var level = (net.minecraft.server.level.ServerLevel) v.level();
        switch (e.element()) {
            case "fire" -> {
                // Fire deals elemental fire damage and sets the victim burning for 4 seconds.
                ElementalDamage.deal(e.owner(), v, dmg, Element.FIRE);
                v.igniteForSeconds(4);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                        v.getX(), v.getY() + 1, v.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
            }
            case "frost" -> {
                ElementalDamage.deal(e.owner(), v, dmg, Element.FROST);
                // Slowness III for 4 seconds, then frozen ticks rise by 120 but stop 80 above the
                // freeze threshold: with a threshold of 140, 0 becomes 120 and 150 becomes 220.
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2), e.owner());
                v.setTicksFrozen(Math.min(v.getTicksRequiredToFreeze() + 80, v.getTicksFrozen() + 120));
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SNOWFLAKE,
                        v.getX(), v.getY() + 1, v.getZ(), 15, 0.3, 0.5, 0.3, 0.02);
            }
            // Any other element string, including shock, deals magic damage at 1.25 times, e.g. 5
            // at power 1 or less.
            default -> {
                SpellHelper.magicDamage(e.owner(), null, v, dmg * 1.25f, false);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                        v.getX(), v.getY() + 1, v.getZ(), 20, 0.3, 0.6, 0.3, 0.2);
            }
        }
    }

    @SubscribeEvent
    public static void onArrowJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Server side only, for arrows joining a level.
        if (event.getLevel().isClientSide()
                || !(event.getEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow arrow)) return;
        var d = arrow.getPersistentData();
        // The flag is checked before the owner, so an already processed arrow returns whoever owns
        // it now.
        if (d.getBoolean(RANGER_ARROW)) return; // an arrow joining again must not be buffed twice
        // Only arrows owned by a ranger player are changed; others get no flag and are checked
        // again on any later join.
        if (!(arrow.getOwner() instanceof ServerPlayer p) || cls(p) != RpgClass.RANGER) return;
        // Marks the arrow before changing it; the velocity is then scaled by 1.25 once per arrow.
        d.putBoolean(RANGER_ARROW, true);

        // Ranger arrows fly a quarter faster
        arrow.setDeltaMovement(arrow.getDeltaMovement().scale(1.25));
        if (p.hasEffect(ModEffects.ELEMENTAL_ARROWS)) {
            // floorMod keeps the index in 0..2 even for a negative stored count: a stored 5 picks
            // index 2 (shock) and stores 6 for the next shot.
            int i = Math.floorMod(p.getPersistentData().getInt(ELEMENT_INDEX), ELEMENTS.length);
            p.getPersistentData().putInt(ELEMENT_INDEX, i + 1);
            d.putString(ARROW_ELEMENT, ELEMENTS[i]);
            // The shooter's special power is captured at firing time; applyElement and onImpact
            // both read it later.
            d.putFloat("ogr_arrow_power", SpellHelper.specialPower(p));
            // Fire arrows are set alight for 100 seconds.
            if ("fire".equals(ELEMENTS[i])) arrow.igniteForSeconds(100);
        }
    }

    /** Explosive arrows burst once on impact, hurting and pushing enemies nearby. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        // Server side only, and only arrows; both the explosive flag and a server player owner are
        // required.
        if (!(event.getProjectile() instanceof AbstractArrow arrow) || arrow.level().isClientSide) return;
        var d = arrow.getPersistentData();
        if (!d.getBoolean("ogr_arrow_explosive") || !(arrow.getOwner() instanceof ServerPlayer p)) return;
        // The flag is removed before the burst so a later impact of the same arrow does not
        // explode again.
        d.remove("ogr_arrow_explosive");
        Vec3 at = event.getRayTraceResult().getLocation();
        var level = (ServerLevel) arrow.level();
        // Damage is 10 times the stored power floored at 1, e.g. 25 at power 2.5; each enemy
        // within 3 blocks has its hit cooldown cleared first so the burst lands even on a target
        // that was just struck.
        float power = Math.max(1f, d.getFloat("ogr_arrow_power"));
        for (LivingEntity e : SpellHelper.enemiesAround(p, at, 3)) {
            e.invulnerableTime = 0;
            e.hurt(p.damageSources().explosion(arrow, p), 10f * power);
            // Knockback points away from the impact horizontally, 0.4 per block of offset, with a
            // fixed 0.4 upward.
            e.push((e.getX() - at.x) * 0.4, 0.4, (e.getZ() - at.z) * 0.4);
        }
        // Visuals and sound reach everyone nearby; afterwards an arrow that hit a block is
        // discarded, while one that hit an entity is left for the normal hit.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 25, 0.8, 0.5, 0.8, 0.05);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1f, 1.1f);
        // an arrow that hit a block is spent
        if (!(event.getRayTraceResult() instanceof EntityHitResult)) arrow.discard();
    }

    // ------------------------------------------------------------------
    // Assassin traps
    // ------------------------------------------------------------------

    private static final net.minecraft.core.particles.DustParticleOptions TRAP_DUST =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.85f, 0.1f, 0.1f), 1.0f);

    /**
     * Fixed record of a placed trap: owner, dimension, position, expiry game time and damage.
     */
    private static final class Trap {
        final java.util.UUID owner;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> level;
        final Vec3 pos;
        final long until;
        final float damage;
        Trap(java.util.UUID owner, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> level,
             Vec3 pos, long until, float damage) {
            this.owner = owner; this.level = level; this.pos = pos; this.until = until; this.damage = damage;
        }
    }
    /**
     * Shared by every owner in insertion order, so each owner's earliest entry is their oldest
     * trap.
     */
    private static final java.util.List<Trap> TRAPS = new java.util.ArrayList<>();

    /** Gold dust marking treasure. */
    private static final net.minecraft.core.particles.DustParticleOptions TREASURE_DUST =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1f, 0.8f, 0.2f), 1f);

    /**
     * Gathers the caller's traps in list order and removes the first at the cap: with 3 placed,
     * the oldest goes and the new one makes 3 again.
     */
    public static void placeTrap(ServerPlayer p, Vec3 at, float damage) {
        // at most MAX_TRAPS per owner: the oldest one goes
        var mine = new java.util.ArrayList<Trap>();
        for (Trap t : TRAPS) if (t.owner.equals(p.getUUID())) mine.add(t);
        if (mine.size() >= MAX_TRAPS) TRAPS.remove(mine.get(0));
        // Traps last 6000 ticks, 5 minutes at 20 ticks per second, in the placer's dimension.
        TRAPS.add(new Trap(p.getUUID(), p.level().dimension(), at,
                p.level().getGameTime() + 6000L, damage));
    }

    /**
     * Position is mutable because swarms drift; the other fields are fixed at creation.
     */
    private static final class Area { // timed area: swarm, banner, storm or consecration
        final java.util.UUID owner;
        final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> level;
        Vec3 pos;
        final long until;
        final float damage;
        Area(java.util.UUID owner, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> level,
             Vec3 pos, long until, float damage) {
            this.owner = owner; this.level = level; this.pos = pos; this.until = until; this.damage = damage;
        }
    }
    /**
     * Swarms have no per-owner limit, unlike banners and consecrations.
     */
    private static final java.util.List<Area> SWARMS = new java.util.ArrayList<>();
    private static final net.minecraft.core.particles.DustParticleOptions SWARM_DUST =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.12f, 0.1f, 0.05f), 0.8f);

    /**
     * Lifetime is counted from the game time of the owner's level.
     */
    public static void startSwarm(ServerPlayer p, Vec3 at, int ticks, float damage) {
        SWARMS.add(new Area(p.getUUID(), p.level().dimension(), at,
                p.level().getGameTime() + ticks, damage));
    }

    /**
     * Storms, like swarms, can stack per owner.
     */
    private static final java.util.List<Area> BANNERS = new java.util.ArrayList<>();
    private static final java.util.List<Area> STORMS = new java.util.ArrayList<>();

    /** Gold dust crowning a raised banner. */
    private static final net.minecraft.core.particles.DustParticleOptions BANNER_DUST =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.85f, 0.6f, 0.2f), 1.4f);

    public static void raiseBanner(ServerPlayer p, Vec3 at, int ticks) {
        BANNERS.removeIf(b -> b.owner.equals(p.getUUID())); // one banner per owner
        // Damage is 0 because banners only buff.
        BANNERS.add(new Area(p.getUUID(), p.level().dimension(), at,
                p.level().getGameTime() + ticks, 0f));
    }

    public static void startStorm(ServerPlayer p, Vec3 at, int ticks, float damage) {
        STORMS.add(new Area(p.getUUID(), p.level().dimension(), at,
                p.level().getGameTime() + ticks, damage));
    }

    private static final java.util.List<Area> CONSECRATIONS = new java.util.ArrayList<>();

    // ------------------------------------------------------------------
    // Consecration: faith turned into a ward on the ground
    // ------------------------------------------------------------------

    /**
     * Enemies standing in consecrated ground take holy damage (the unholy are
     * also slowed), allies standing in it regenerate.
     * One consecration per caster — a new one replaces the old.
     */
    public static void consecrate(ServerPlayer p, Vec3 at, int ticks, float damage) {
        // Any previous consecration by this caster is removed before the new one is added.
        CONSECRATIONS.removeIf(c -> c.owner.equals(p.getUUID()));
        CONSECRATIONS.add(new Area(p.getUUID(), p.level().dimension(), at,
                p.level().getGameTime() + ticks, damage));
    }

    /**
     * Runs once per server tick, after the tick's work.
     */
    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        var server = event.getServer();
        if (!PENDING.isEmpty()) {
            // Copying and clearing before applying means hits queued while applying go to the next
            // tick instead of changing the list being walked.
            var todo = new java.util.ArrayList<>(PENDING);
            PENDING.clear();
            todo.forEach(ClassEvents::applyElement);
        }
        // Cadences use the server's tick count, so every area of a kind pulses on the same ticks:
        // traps every 4, swarms every 5, storms every 10, banners and consecrations every 20.
        int tick = server.getTickCount();
        if (tick % 4 == 0) tickTraps(server);
        if (tick % 5 == 0) tickSwarms(server, tick);
        if (tick % 20 == 0) tickBanners(server, tick);
        if (tick % 10 == 0) tickStorms(server);
        if (tick % 20 == 0) tickConsecrations(server, tick);
    }

    /**
     * Expired traps and traps in a missing dimension are removed; traps in unloaded chunks are
     * skipped but still age, since expiry is game time.
     */
    private static void tickTraps(net.minecraft.server.MinecraftServer server) {
        java.util.Iterator<Trap> it = TRAPS.iterator();
        while (it.hasNext()) {
            Trap t = it.next();
            var level = server.getLevel(t.level);
            if (level == null || level.getGameTime() >= t.until) { it.remove(); continue; }
            if (!level.isLoaded(net.minecraft.core.BlockPos.containing(t.pos))) continue; // only while loaded
            // The owner is looked up in the trap's level only, so an owner who is offline or in
            // another dimension leaves the trap ownerless.
            Player owner = level.getPlayerByUUID(t.owner);
            // The trigger box spans 0.7 either side horizontally and runs from 0.2 below to 1.2
            // above the trap.
            AABB box = new AABB(t.pos.x - 0.7, t.pos.y - 0.2, t.pos.z - 0.7,
                    t.pos.x + 0.7, t.pos.y + 1.2, t.pos.z + 0.7);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && !e.isSpectator())) {
                if (e.getUUID().equals(t.owner)) continue;             // own traps spare their setter
                // with the owner online, only the owner's foes spring it
                if (owner != null && !com.zalvoro.entity.AllyUtil.isFoe(owner, e)) continue;
                if (owner == null && e instanceof Player) continue;    // ownerless traps spare players
                // An owned trap deals player-attack damage credited to the owner; an ownerless one
                // deals generic magic damage.
                DamageSource src = owner != null ? owner.damageSources().source(DamageTypes.PLAYER_ATTACK, null, owner)
                        : level.damageSources().magic();
                e.invulnerableTime = 0;
                e.hurt(src, t.damage);
                // Slowness IV for 3 seconds and Poison II for 5, credited to the owner, which may
                // be null.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3), owner);
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1), owner);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                        t.pos.x, t.pos.y + 0.3, t.pos.z, 20, 0.3, 0.2, 0.3, 0.3);
                level.playSound(null, t.pos.x, t.pos.y, t.pos.z, SoundEvents.TRIPWIRE_CLICK_ON,
                        SoundSource.PLAYERS, 1f, 0.6f);
                level.playSound(null, t.pos.x, t.pos.y, t.pos.z, SoundEvents.PLAYER_ATTACK_CRIT,
                        SoundSource.PLAYERS, 1f, 0.8f);
                // A trap springs on one creature and is gone; the break stops the loop from
                // removing it twice.
                it.remove();
                break;
            }
            // The owner sees the trap marker when the level's game time is a multiple of 20 and
            // they are within 32 blocks.
            if (owner instanceof ServerPlayer sp && level.getGameTime() % 20 == 0
                    && sp.distanceToSqr(t.pos) < 1024) {
                level.sendParticles(sp, TRAP_DUST, true, t.pos.x, t.pos.y + 0.1, t.pos.z,
                        4, 0.25, 0.02, 0.25, 0);
            }
        }
    }

    private static void tickSwarms(net.minecraft.server.MinecraftServer server, int tick) {
        java.util.Iterator<Area> it = SWARMS.iterator();
        while (it.hasNext()) {
            Area a = it.next();
            var level = server.getLevel(a.level);
            // A swarm ends at expiry or once its owner is not found in its level.
            Player owner = level == null ? null : level.getPlayerByUUID(a.owner);
            if (level == null || owner == null || level.getGameTime() >= a.until) { it.remove(); continue; }

            // drift toward the nearest prey
            LivingEntity prey = null;
            // Starting best at 100 (10 squared) limits prey to 10 blocks from the swarm's centre.
            double best = 100, nd;
            for (LivingEntity e : SpellHelper.foesAround(owner, a.pos, 10)) {
                // Prey must be hostile by type, a mob with any target, or a player, among the foes
                // SpellHelper returns.
                nd = e.getBoundingBox().getCenter().distanceToSqr(a.pos);
                if (nd < best && (e instanceof Enemy
                        || e instanceof Mob m && m.getTarget() != null || e instanceof Player)) {
                    best = nd; prey = e;
                }
            }
            if (prey != null) {
                Vec3 to = prey.getBoundingBox().getCenter().subtract(a.pos);
                double len = to.length();
                // Moves at most 1.2 blocks per step: prey 6 blocks away brings it 1.2 closer, prey
                // 0.9 away puts it on the prey's centre, and within 0.1 it stays still.
                if (len > 0.1) a.pos = a.pos.add(to.scale(Math.min(1.0, 1.2 / len)));
            }

            level.sendParticles(SWARM_DUST, a.pos.x, a.pos.y, a.pos.z, 25, 0.7, 0.5, 0.7, 0);
            // Called only on multiples of 5, so this bites every 10 ticks and the sound below
            // plays every 40.
            if (tick % 10 == 0) {
                for (LivingEntity e : SpellHelper.enemiesAround(owner, a.pos, 2)) {
                    SpellHelper.magicDamage(owner, null, e, a.damage, false);
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0), owner);
                }
            }
            if (tick % 40 == 0) {
                level.playSound(null, a.pos.x, a.pos.y, a.pos.z, SoundEvents.BEE_LOOP_AGGRESSIVE,
                        SoundSource.PLAYERS, 1f, 0.7f);
            }
        }
    }

    private static void tickBanners(net.minecraft.server.MinecraftServer server, int tick) {
        java.util.Iterator<Area> it = BANNERS.iterator();
        while (it.hasNext()) {
            Area a = it.next();
            var level = server.getLevel(a.level);
            Player owner = level == null ? null : level.getPlayerByUUID(a.owner);
            // Banners end at expiry or when the owner is not in the banner's level.
            if (level == null || owner == null || level.getGameTime() >= a.until) { it.remove(); continue; }

            // allies in range gain strength and regeneration
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(a.pos, a.pos).inflate(BANNER_RADIUS))) {
                if (!e.isAlive() || e.position().distanceToSqr(a.pos) > BANNER_RADIUS * BANNER_RADIUS) continue;
                if (!com.zalvoro.entity.AllyUtil.isAlly(owner, e)) continue;
                e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 60, 0, true, true), owner);
                e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, true), owner);
            }

            // the banner itself: an end-rod pillar crowned with gold dust
            for (int y = 0; y < 6; y++) {
                // Six end rods at half-block steps form a pillar from the base up to 2.5 blocks.
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        a.pos.x, a.pos.y + y * 0.5, a.pos.z, 1, 0, 0, 0, 0);
            }
            level.sendParticles(BANNER_DUST, a.pos.x + 0.5, a.pos.y + 2.4, a.pos.z,
                    12, 0.35, 0.3, 0.05, 0);
            // Called every 20 ticks, so the martial circle shows on every second call.
            if (tick % 40 == 0) {
                SpellFx.circle(level, a.pos, com.zalvoro.magic.Spell.School.MARTIAL, BANNER_RADIUS, 40);
            }
        }
    }

    private static void tickConsecrations(net.minecraft.server.MinecraftServer server, int tick) {
        var it = CONSECRATIONS.iterator();
        while (it.hasNext()) {
            Area a = it.next();
            var level = server.getLevel(a.level);
            Player owner = level == null ? null : level.getPlayerByUUID(a.owner);
            if (level == null || owner == null || level.getGameTime() >= a.until) { it.remove(); continue; }

            // Enemies within the radius take the consecration's damage once per second; those weak
            // to holy also get Slowness II for 1.5 seconds.
            for (LivingEntity e : SpellHelper.enemiesAround(owner, a.pos, CONSECRATION_RADIUS)) {
                SpellHelper.magicDamage(owner, null, e, a.damage, true);
                if (SpellHelper.weakToHoly(e)) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1), owner);
                }
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(a.pos, a.pos).inflate(CONSECRATION_RADIUS))) {
                if (!e.isAlive() || e.position().distanceToSqr(a.pos) > CONSECRATION_RADIUS * CONSECRATION_RADIUS) continue;
                if (!com.zalvoro.entity.AllyUtil.isAlly(owner, e)) continue;
                e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 0, true, true), owner);
            }

            // The ring is drawn on every call; the divine circle only on every second call.
            SpellHelper.particleRing(level, ModParticles.HOLY_SPARK.get(),
                    a.pos.add(0, 0.15, 0), CONSECRATION_RADIUS, 40);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    a.pos.x, a.pos.y + 0.3, a.pos.z, 10, 3.0, 0.1, 3.0, 0.01);
            if (tick % 40 == 0) {
                SpellFx.circle(level, a.pos, com.zalvoro.magic.Spell.School.DIVINE, CONSECRATION_RADIUS, 40);
            }
        }
    }

    private static void tickStorms(net.minecraft.server.MinecraftServer server) {
        java.util.Iterator<Area> it = STORMS.iterator();
        while (it.hasNext()) {
            Area a = it.next();
            var level = server.getLevel(a.level);
            Player owner = level == null ? null : level.getPlayerByUUID(a.owner);
            // Storms need the owner as a server player in the storm's level, otherwise they end.
            if (level == null || !(owner instanceof ServerPlayer sp)
                    || level.getGameTime() >= a.until) { it.remove(); continue; }

            // strike up to six foes directly, then rain across the whole area
            int n = 0;
            for (LivingEntity e : SpellHelper.foesAround(sp, a.pos, 10)) {
                // The post-increment lets n reach 6 before breaking, so at most six foes get a
                // focused rain.
                if (n++ >= 6) break;
                // Focused rains strike at each foe's position, then one wider rain covers the
                // storm's centre.
                ClassSpells.rain(sp, e.position(), 2, 1.0, a.damage);
            }
            ClassSpells.rain(sp, a.pos, 3, 8, a.damage);
        }
    }

    // ------------------------------------------------------------------
    // Slot hygiene: drop abilities that are no longer known (class change, respec)
    // ------------------------------------------------------------------

    public static void cleanSlots(PlayerRpgData d) {
        // Six quick slots are checked; an empty slot is skipped, and any id that no longer
        // resolves or that the player no longer knows is blanked.
        for (int i = 0; i < 6; i++) {
            String id = d.getQuickSlot(i);
            if (id.isEmpty()) continue;
            var s = com.zalvoro.magic.Spells.get(id);
            if (s == null || !com.zalvoro.magic.Spells.knows(d, s)) d.setQuickSlot(i, "");
        }
        // The selected spell follows the same rule; the lookup runs first and its result is only
        // used when the id is non-empty.
        var sel = com.zalvoro.magic.Spells.get(d.getSelectedSpell());
        if (!d.getSelectedSpell().isEmpty()
                && (sel == null || !com.zalvoro.magic.Spells.knows(d, sel))) {
            d.setSelectedSpell("");
        }
    }

    /** Wipe all class-world state. */
    public static void clear() {
        // Clears every static list of this class; state held in entity persistent data is
        // untouched.
        TRAPS.clear();
        SWARMS.clear();
        BANNERS.clear();
        STORMS.clear();
        CONSECRATIONS.clear();
        PENDING.clear();
    }
}
