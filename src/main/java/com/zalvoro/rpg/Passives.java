package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.ArcheryGear;
import com.zalvoro.combat.ArmorResistance;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.ElementalEnchantments;
import com.zalvoro.combat.PhysicalDamage;
import com.zalvoro.combat.RazorEdge;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.FirmamentBowItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.magic.Spells;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.TribeMember;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

/** Racial, subrace and class passives for players and for mobs (through {@link MobClasses}). */
public final class Passives {

    private Passives() {}

    /** Foods that give humans the Feast effect. */
    public static final TagKey<Item> FINE_FOOD = TagKey.create(Registries.ITEM, ZalvoRo.id("fine_food"));
    public static final int SUPERIOR_IMMUNITY_LEVEL = 60;
    public static final int SUPERIOR_IMMUNITY_GAP = 30;
    public static final int MASSIVE_RESISTANCE_LEVEL = 40;

    // ---------------------------------------------------------------- source resolution

    /** The race whose traits apply to this individual — a player's passive race, or a racial mob. */
    @Nullable
    private static Race race(@Nullable Entity e) {
        if (e instanceof Player p) return p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        if (e instanceof TalpianEntity) return Race.TALPIAN;
        if (e instanceof InsectoidEntity) return Race.INSECTOID;
        if (e instanceof DoppelgangerEntity dg) return dg.passiveRace();
        if (e instanceof TribeMember tm) return tm.tribe().race;
        if (e instanceof TombGuardian tg) return tg.race();
        return e instanceof CustomNpcEntity npc ? npc.lineageRace() : null;
    }

    /** The class whose passives apply - a player's passive class or a class mob's kit. */
    @Nullable
    public static RpgClass cls(@Nullable Entity e) {
        if (e instanceof Player p) return p.getData(ModAttachments.PLAYER_DATA).passiveClass();
        return e instanceof LivingEntity l ? MobClasses.of(l) : null;
    }

    /** A combatant's level for contests - players, custom npcs and assigned mobs; unassigned mobs read 1. */
    public static int level(LivingEntity e) {
        if (e instanceof Player p) return p.getData(ModAttachments.PLAYER_DATA).getLevel();
        if (e instanceof CustomNpcEntity npc) return npc.getNpcLevel();
        MobLevelData d = e.getData(ModAttachments.MOB_DATA);
        // Unassigned mobs read level 1 so they lose every level contest.
        return d.isAssigned() ? d.getLevel() : 1;
    }

    /** Level used for passive tiers; players and doppelgangers may borrow another form's level. */
    public static int passiveLevel(LivingEntity e) {
        if (e instanceof Player p) return DoppelgangerForms.passiveLevel(p);
        if (e instanceof DoppelgangerEntity dg) return dg.passiveLevel();
        return level(e);
    }

    /** An attacker's level in a level contest - the Doomlord counts 15 levels higher. */
    public static int attackLevel(LivingEntity attacker) {
        // Only the contest level is raised; passive tiers use passiveLevel without the bonus.
        return level(attacker) + (attacker instanceof DoomLordEntity ? 15 : 0);
    }

    private static boolean boss(LivingEntity e) {
        return MobLevelEvents.isBoss(e) || MobLevelEvents.isMiniBoss(e);
    }

    /** Grants an ambient effect when it is missing, weaker, or about to run out. */
    private static void refresh(LivingEntity e, Holder<MobEffect> effect, int duration, int amp, int below) {
        MobEffectInstance cur = e.getEffect(effect);
        // Re-adds when missing, weaker, or shorter than below ticks; a stronger current effect is
        // replaced by the weaker amp only once it drops under below.
        if (cur == null || cur.getDuration() < below || cur.getAmplifier() < amp) {
            e.addEffect(new MobEffectInstance(effect, duration, amp, true, true, true));
        }
    }

    // ---------------------------------------------------------------- effect immunities

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity e = event.getEntity();
        MobEffectInstance inst = event.getEffectInstance();
        var eff = inst.getEffect();
        // Feast and morale only take on human-like bodies.
        if ((eff.equals(ModEffects.FEAST) || eff.equals(ModEffects.MORALE)) && !SlimeForms.humanLike(e)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        SubRace sub = RacialEvents.subRace(e);
        if (sub == SubRace.OVERLORD
                && (eff.equals(MobEffects.CONFUSION) || eff.equals(MobEffects.DARKNESS) || eff.equals(MobEffects.HUNGER)
                || eff.equals(ModEffects.SWAMP_VENOM)
                || eff.equals(MobEffects.MOVEMENT_SLOWDOWN) && inst.getAmplifier() >= 4)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // Slimes are immune to poison and swamp venom.
        if (race(e) == Race.SLIME && (eff.equals(MobEffects.POISON) || eff.equals(ModEffects.SWAMP_VENOM))) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // slime forms carry their own immunities
        if (SlimeForms.immuneTo(e, eff)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // Automatons ignore venoms, wither, hunger and confusion.
        if (race(e) == Race.AUTOMATON
                && (eff.equals(MobEffects.POISON) || eff.equals(ModEffects.SWAMP_VENOM) || eff.equals(MobEffects.WITHER)
                || eff.equals(MobEffects.HUNGER) || eff.equals(MobEffects.CONFUSION))) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        if ((race(e) == Race.SIMIAN || race(e) == Race.ARACHNOID)
                && (eff.equals(MobEffects.BLINDNESS) || eff.equals(MobEffects.DARKNESS))) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // A full platinum set wards off blindness, darkness and confusion; high-level warriors halve confusion and strong slows.
        if ((eff.equals(MobEffects.BLINDNESS) || eff.equals(MobEffects.DARKNESS) || eff.equals(MobEffects.CONFUSION))
                && RpgArmorItem.fullSet(e) == ArmorSet.PLATINUM) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            return;
        }
        // The client check keeps the halving on the server only, where the re-added effect takes
        // hold.
        if (!SHORTENING.get() && !e.level().isClientSide && cls(e) == RpgClass.WARRIOR && passiveLevel(e) >= MASSIVE_RESISTANCE_LEVEL
                && (eff.equals(MobEffects.CONFUSION)
                        || eff.equals(MobEffects.MOVEMENT_SLOWDOWN) && inst.getAmplifier() >= 2)) {
            // Zero or one tick left, or an infinite duration, is let through unchanged; halving
            // would end it at once or do nothing to an infinite effect.
            if (inst.getDuration() <= 1 || inst.isInfiniteDuration()) {
                return;
            }
            // The original instance is refused and a copy with half the duration is added in its
            // place, so 200 ticks of confusion arrive as 100.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            // The re-added effect fires this event again; the flag makes that nested call skip the
            // warrior branch so it isn't halved again or refused forever.
            SHORTENING.set(true);
            try {
                e.addEffect(new MobEffectInstance(eff, inst.getDuration() / 2, inst.getAmplifier(),
                        inst.isAmbient(), inst.isVisible(), inst.showIcon()), event.getEffectSource());
            } finally {
                SHORTENING.set(false);
            }
        }
    }

    /**
     * Per thread so a server thread and a client thread on one process don't share the reentry
     * guard.
     */
    private static final ThreadLocal<Boolean> SHORTENING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent
    public static void onCritical(CriticalHitEvent event) {
        // Overlords can't be critically hit.
        if (event.getTarget() instanceof LivingEntity t && RacialEvents.subRace(t) == SubRace.OVERLORD && event.isCriticalHit()) {
            event.setCriticalHit(false);
        }
    }

    // ---------------------------------------------------------------- offensive/defensive modifiers

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        DamageSource source = event.getSource();
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;

        // Death Clock: the victim takes 50% more damage
        if (victim.hasEffect(ModEffects.DEATH_CLOCK)) {
            // Applied to the event before amount is read, so every later multiplier compounds on
            // the 50% bonus.
            event.setAmount(event.getAmount() * 1.5F);
        }

        Entity attackerEntity = source.getEntity();
        // Self-inflicted damage counts as having no attacker, so none of the attacker-based
        // bonuses or immunities apply to it.
        LivingEntity attacker = attackerEntity instanceof LivingEntity l && l != victim ? l : null;
        float amount = event.getAmount();
        boolean magic = RacialEvents.isMagic(source);
        PhysicalDamage.Profile profile = PhysicalDamage.of(source);
        boolean pierce = RazorEdge.pierces(source);

        // A non-magic hit dealt directly or by projectile from a living attacker
        boolean physical = attacker != null && !magic && (source.getDirectEntity() == attacker || source.getDirectEntity() instanceof Projectile);
        // Archery gear may stop the projectile outright
        if (ArcheryGear.stopsProjectile(victim, source, profile)) {
            event.setCanceled(true);
            victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.TURTLE_EGG_CRACK, SoundSource.PLAYERS, 0.8F, 1.4F);
            if (victim.level() instanceof ServerLevel l) {
                l.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
            }
            return;
        }
        // Firmament arrows: +50% and armour is ignored
        boolean firmament = FirmamentBowItem.pierces(source, victim);
        if (firmament) {
            amount *= 1.5F;
            // Armour is zeroed through the damage container rather than by scaling amount, so it
            // holds after every multiplier here; later physical typing and armour resistance also
            // skip firmament hits.
            event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (cont, armor) -> 0.0F);
        }

        // Mirror image eats the next physical hit; the amplifier counts the remaining images
        if (physical && victim.hasEffect(ModEffects.MIRROR_IMAGE)) {
            var mi = victim.getEffect(ModEffects.MIRROR_IMAGE);
            // The effect is removed and re-added one amplifier lower because amplifiers can't be
            // lowered in place; an amplifier of 0 was the last image, so nothing is re-added.
            victim.removeEffect(ModEffects.MIRROR_IMAGE);
            if (mi != null && mi.getAmplifier() > 0) {
                victim.addEffect(new MobEffectInstance(ModEffects.MIRROR_IMAGE, mi.getDuration(), mi.getAmplifier() - 1, false, true, true));
            }
            illusionFades(event, victim);
            return;
        }
        // A 15% chance, only without heavy armour; the attacking mob also loses its target so it
        // doesn't follow the now invisible victim.
        if (physical && cls(victim) == RpgClass.ILLUSIONIST && !heavyArmor(victim) && victim.getRandom().nextFloat() < 0.15F) {
            victim.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false, true));
            if (attacker instanceof Mob m && m.getTarget() == victim) m.setTarget(null);
            illusionFades(event, victim);
            return;
        }

        // ---- Overlord: immune to freezing; at high level weak foes and weak spells can't hurt them; lightning halved.
        if (RacialEvents.subRace(victim) == SubRace.OVERLORD) {
            if (source.is(DamageTypeTags.IS_FREEZING) && !pierce) {
                event.setCanceled(true);
                return;
            }
            int lv = passiveLevel(victim);
            if (lv >= SUPERIOR_IMMUNITY_LEVEL && !pierce) {
                // Superior immunity: non-boss foes at least 30 levels lower can't land physical blows; weak spells fail.
                boolean weakFoe = attacker != null && !boss(attacker)
                        && attackLevel(attacker) <= lv - SUPERIOR_IMMUNITY_GAP;
                boolean weakBlow = weakFoe && !magic && (profile.physical() || physical);
                // The spell check does not depend on the attacker, so weak spells fail even with
                // no living caster or against a boss.
                if (weakBlow || magic && Spell.Power.of(SpellHelper.castingTier()) == Spell.Power.WEAK) {
                    event.setCanceled(true);
                    // On-hit auras still trigger on a blocked melee blow, so the attacker's aura
                    // effects aren't lost to the immunity.
                    if (weakBlow && source.getDirectEntity() == attacker) ElementalEnchantments.applyAuras(attacker, victim);
                    if (victim.level() instanceof ServerLevel l) {
                        l.sendParticles(ParticleTypes.ENCHANTED_HIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 8, 0.3, 0.5, 0.3, 0.1);
                    }
                    return;
                }
            }
            if (source.is(DamageTypeTags.IS_LIGHTNING) && !pierce) amount *= 0.5F;
        }

        // ---- Insectoid: immune to freezing; blows and spells from foes well below their level glance off the
        // exoskeleton; non-elemental fire hurts more. Piercing strips the exoskeleton's protection.
        if (race(victim) == Race.INSECTOID) {
            if (source.is(DamageTypeTags.IS_FREEZING) && !pierce) {
                event.setCanceled(true);
                return;
            }
            boolean fire = source.is(DamageTypeTags.IS_FIRE) || source.is(Element.FIRE.damageType);
            // fire and Vermin Bane always get through
            if (!pierce && !fire && !com.zalvoro.magic.VerminBane.isCasting()) {
                int lv = passiveLevel(victim);
                boolean low = false;
                if (magic) {
                    int tier = SpellHelper.castingTier();
                    // A positive tier means a spell cast is in progress and is judged by its power
                    // from level 30 up; otherwise the magic is judged by its source's level, 20
                    // below the victim or more.
                    low = tier > 0 ? (lv >= InsectoidTraits.MAGIC_IMMUNITY_LEVEL && Spell.Power.of(tier) == Spell.Power.WEAK)
                            : attacker != null && !boss(attacker) && attackLevel(attacker) <= lv - InsectoidTraits.GAP;
                } else if (attacker != null && (profile.physical() || physical)) {
                    // Players' and custom npcs' blows are scored by their weapon; other mobs by their level.
                    boolean armed = attacker instanceof Player || attacker instanceof com.zalvoro.entity.CustomNpcEntity;
                    // Falls back to the main hand when the source carries no weapon item, for
                    // example for older damage paths.
                    ItemStack weapon = source.getWeaponItem() != null ? source.getWeaponItem() : attacker.getMainHandItem();
                    // Armed attackers are judged by weapon level alone, so a boss player gets no
                    // exemption here.
                    low = armed ? InsectoidTraits.weaponLevel(weapon) <= lv - InsectoidTraits.GAP
                            : !boss(attacker) && attackLevel(attacker) <= lv - InsectoidTraits.GAP;
                }
                if (low) {
                    event.setCanceled(true);
                    if (!magic && source.getDirectEntity() == attacker) ElementalEnchantments.applyAuras(attacker, victim);
                    victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.SKELETON_HURT, SoundSource.HOSTILE, 0.6F, 1.8F);
                    if (victim.level() instanceof ServerLevel l) {
                        l.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(), 8, 0.4, 0.5, 0.4, 0.1);
                    }
                    if (attacker instanceof Player pl) {
                        pl.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                                magic ? "message.zalvoro.insectoid_exoskeleton_magic" : "message.zalvoro.insectoid_exoskeleton"), true);
                    }
                    return;
                }
            }
            if (source.is(DamageTypeTags.IS_FIRE) && !ElementalDamage.isElemental(source)) amount *= InsectoidTraits.FIRE_MULT;
        }

        // ---- Dragonoid: spell damage is scaled by the spell's tier (warded off entirely at zero);
        // in dragon form physical damage is reduced by 20%.
        if (race(victim) == Race.DRAGONOID && !pierce) {
            if (magic) {
                float factor = DragonoidTraits.magicFactor(SpellHelper.castingTier());
                // A factor of zero or below cancels the hit; any positive factor, even above 1,
                // just scales it.
                if (factor <= 0F) {
                    event.setCanceled(true);
                    if (victim.level() instanceof ServerLevel l) {
                        l.sendParticles(ParticleTypes.ENCHANTED_HIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 8, 0.3, 0.5, 0.3, 0.1);
                    }
                    if (attacker instanceof Player pl) {
                        pl.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.dragonoid_magic_ward"), true);
                    }
                    return;
                }
                amount *= factor;
            } else if ((profile.physical() || physical) && DragonoidTraits.dragonForm(victim)) {
                amount *= 0.8F;
            }
        }

        // ---- Lycanthrope: in wolf form physical damage is reduced by 15%.
        if (race(victim) == Race.LYCANTHROPE && !pierce && (profile.physical() || physical) && LycanthropeTraits.wolfForm(victim)) {
            amount *= 0.85F;
        }

        // ---- Ferrat: lightning +50%; while bristling, direct attackers take thorns damage.
        if (race(victim) == Race.FERRAT) {
            if (source.is(DamageTypeTags.IS_LIGHTNING)) amount *= 1.5F;
            // The thorns type check stops two bristling ferrats from reflecting damage back and
            // forth without end.
            if (attacker != null && source.getDirectEntity() == attacker && bristling(victim) && !source.is(DamageTypes.THORNS)) {
                attacker.hurt(victim.damageSources().thorns(victim), 2.0F);
            }
        }
        // ---- Talpian: lightning doubled; ordinary metal weapons ricochet off the fur for reduced damage.
        if (race(victim) == Race.TALPIAN) {
            if (source.is(DamageTypeTags.IS_LIGHTNING)) amount *= 2.0F;
            if (attacker != null && source.getDirectEntity() == attacker && !magic && !pierce
                    && TalpianTraits.ordinaryMetalWeapon(attacker.getMainHandItem())) {
                // ricochet gives the fraction removed, so a ricochet of 0.25 leaves 75% of the
                // blow.
                amount *= 1.0F - TalpianTraits.ricochet(TalpianTraits.fur(victim));
                victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35F, 1.8F);
                if (victim.level() instanceof ServerLevel l) {
                    l.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
                }
            }
        }
        if (attacker != null && race(attacker) == Race.TALPIAN && !magic) {
            if (source.getDirectEntity() == attacker && attacker.getMainHandItem().isEmpty()) {
                // Bare-handed talpians add 2 plus one per fur power, so fur power 3 adds 5 damage.
                amount += 2.0F + 1.0F * TalpianTraits.fur(attacker).power;
            } else if (source.getDirectEntity() instanceof Projectile) {
                amount *= 0.7F; // talpian projectiles deal 30% less
            }
        }

        // ---- Ophidian: freezing doubled; their direct hits poison, stronger with a spear.
        if (race(victim) == Race.OPHIDIAN && source.is(DamageTypeTags.IS_FREEZING)) amount *= 2.0F;
        if (attacker != null && race(attacker) == Race.OPHIDIAN && source.getDirectEntity() == attacker && !magic) {
            boolean lance = RaceTraits.spear(attacker.getMainHandItem());
            if (lance) amount *= 1.15F;
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, lance ? 1 : 0), attacker);
        }
        // ---- Ferrat: strength in numbers - +8% direct damage per ally within 8 blocks (up to 5).
        if (attacker != null && race(attacker) == Race.FERRAT && source.getDirectEntity() == attacker && !magic) {
            // With the cap of five allies the bonus tops out at 1.40 times.
            amount *= 1.0F + 0.08F * packMates(attacker);
        }
        // ---- Vermian: non-elemental fire deals 25% more.
        if (race(victim) == Race.VERMIAN && source.is(DamageTypeTags.IS_FIRE) && !ElementalDamage.isElemental(source)) amount *= 1.25F;
        // ---- Slimes: explosions hurt less; non-elemental fire and freezing hurt more.
        if (race(victim) == Race.SLIME) {
            if (source.is(DamageTypeTags.IS_EXPLOSION) && !pierce) amount *= 0.7F;
            if (source.is(DamageTypeTags.IS_FIRE) && !ElementalDamage.isElemental(source)) amount *= 1.5F;
            if (source.is(DamageTypeTags.IS_FREEZING)) amount *= 1.5F;
        }

        // ---- Physical damage typing against the victim.
        if (profile.physical() && !firmament) amount *= PhysicalDamage.multiplier(victim, profile, pierce);

        // ---- Worn armour resistances against physical and magical damage; armour crushers bypass the physical part.
        if (profile.physical() || magic) {
            var ar = ArmorResistance.worn(victim);
            // Under piercing, resistances are dropped but weaknesses still add damage.
            if (pierce) ar = ar.weaknesses(); // piercing leaves only the armour's weaknesses
            if (ar.any()) {
                if (profile.physical() && !firmament
                        && (attacker == null || !ElementalDamage.holds(attacker, WeaponDef.Trait.ARMOR_CRUSHER))) {
                    float f = ArmorResistance.physicalFactor(ar, profile);
                    // A monk's empty hand meets only half of the armour's resistance.
                    if (attacker != null && cls(attacker) == RpgClass.MONK && attacker.getMainHandItem().isEmpty()) {
                        // Half the resistance is met: a factor of 0.6 becomes 1 - 0.4 * 0.5 = 0.8.
                        f = 1.0F - (1.0F - f) * 0.5F;
                    }
                    amount *= f;
                }
                if (magic) amount *= 1.0F - ar.magic();
            }
        }

        // ---- Monk: may dodge physical hits (chance scales with armour freedom); magic deals 20% less
        // (far less under Massive Resistance); paladins hit monks 25% harder.
        if (cls(victim) == RpgClass.MONK) {
            if (physical) {
                // Full freedom gives a 20% dodge; two heavy pieces or more give none.
                float dodge = 0.20F * monkFreedom(victim);
                if (dodge > 0F && victim.getRandom().nextFloat() < dodge) {
                    event.setCanceled(true);
                    victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1.0F, 1.3F);
                    if (victim.level() instanceof ServerLevel l) {
                        l.sendParticles(ParticleTypes.CLOUD, victim.getX(), victim.getY() + 1.0, victim.getZ(), 6, 0.3, 0.4, 0.3, 0.02);
                    }
                    if (victim instanceof ServerPlayer sp) {
                        sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.dodge"), true);
                    }
                    return;
                }
            }
            if (magic && !pierce) {
                amount *= 0.8F;
                if (victim.hasEffect(ModEffects.MASSIVE_RESISTANCE)) amount *= 0.25F;
            }
            // cls accepts null, so a hit without a living attacker just fails this check.
            if (cls(attacker) == RpgClass.PALADIN) amount *= 1.25F;
        }

        // ---- Direct hit riders: slimes corrode what they hit.
        if (attacker != null && source.getDirectEntity() == attacker && !magic) {
            if (race(attacker) == Race.SLIME) {
                victim.addEffect(new MobEffectInstance(ModEffects.CORROSION, 100, 0), attacker);
            }
            if (cls(attacker) == RpgClass.MONK) {
                // Bare fists add bonus damage; melee weapons deal 40% less.
                ItemStack hand = attacker.getMainHandItem();
                if (hand.isEmpty()) {
                    amount += monkFistBonus(attacker) * monkFreedom(attacker);
                    // Direct fist hits replace the armour step with one using half armour and
                    // toughness, on top of any resistance factor above.
                    halveArmor(event, victim); // fists find the seams - armour gives only half its protection
                } else if (ClassTraits.isMeleeWeapon(hand)) {
                    amount *= 0.6F;
                }
            }
        }

        // Every modifier above works on the local copy; it is written back once, and only when it
        // changed. The Death Clock bonus was already stored, so amount starts from that value.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    // ---------------------------------------------------------------- Monk

    /** Armour freedom from 0 to 1: light pieces weigh 1, heavy pieces 2, out of 4. */
    public static float monkFreedom(LivingEntity e) {
        int weight = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack piece = e.getItemBySlot(slot);
            // Pieces from sets weightless for monks are skipped before the empty check and add
            // nothing.
            if (piece.getItem() instanceof com.zalvoro.item.gear.RpgArmorItem armor && armor.getSet().weightlessForMonks()) {
                continue; // sets that weigh nothing for monks
            }
            if (!piece.isEmpty()) weight += ClassTraits.isHeavyArmor(piece) ? 2 : 1;
        }
        // Weight over 4 is clamped, so the result stays in 0 to 1: one heavy and one light piece
        // give (4 - 3) / 4 = 0.25.
        return Math.max(0, 4 - weight) / 4F;
    }

    /** Bonus damage for bare fists, scaling with passive level. */
    public static float monkFistBonus(LivingEntity e) {
        return 2.0F + passiveLevel(e) * 0.08F;
    }

    // ---------------------------------------------------------------- attribute modifier ids

    private static final net.minecraft.resources.ResourceLocation MONK_SPEED
            = ZalvoRo.id("monk_freedom_speed");

    private static final net.minecraft.resources.ResourceLocation ADEPT
            = ZalvoRo.id("talent_summon_adept");

    // ---------------------------------------------------------------- timers and sense radii

    public static final String BRISTLE_UNTIL = "ogr_bristle_until";
    public static final String FLEECE_UNTIL = "ogr_fleece_until";
    public static final int TAMER_SENSE_RADIUS = 48;
    public static final int KI_SENSE_RADIUS = 24;
    public static final int SIMIAN_SENSE_RADIUS = 16;
    public static final int ARACHNOID_SENSE_RADIUS = 20;

    private static boolean bristling(LivingEntity e) {
        return e.getPersistentData().getLong(BRISTLE_UNTIL) > e.level().getGameTime();
    }

    public static boolean fleeced(LivingEntity e) {
        return e.getPersistentData().getLong(FLEECE_UNTIL) > e.level().getGameTime();
    }

    /** Living allies within 8 blocks, capped at five. */
    private static int packMates(LivingEntity e) {
        int n = 0;
        for (LivingEntity o : e.level().getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(8),
                o -> o != e && o.isAlive() && com.zalvoro.entity.AllyUtil.isAlly(e, o))) {
            // Counting stops at five so large crowds don't add more and the loop ends early.
            if (++n >= 5) break;
        }
        return n;
    }

    private static void illusionFades(LivingIncomingDamageEvent event, LivingEntity victim) {
        event.setCanceled(true);
        victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8F, 1.5F);
        if (victim.level() instanceof ServerLevel l) {
            l.sendParticles(ParticleTypes.WITCH, victim.getX(), victim.getY() + 1.0, victim.getZ(), 15, 0.3, 0.6, 0.3, 0.02);
        }
    }

    private static boolean heavyArmor(LivingEntity e) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && ClassTraits.isHeavyArmor(e.getItemBySlot(slot))) return true;
        }
        return false;
    }

    /** Replaces the armour reduction with one computed from half the target's armour and toughness. */
    private static void halveArmor(LivingIncomingDamageEvent event, LivingEntity target) {
        // The modifier returns how much armour removes; it recomputes the vanilla absorb with half
        // values and replaces the full reduction.
        event.getContainer().addModifier(DamageContainer.Reduction.ARMOR, (cont, armor) -> {
            float damage = cont.getNewDamage();
            float armorVal = target.getArmorValue() * 0.5F;
            float tough = (float) target.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS) * 0.5F;
            return damage - net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(target, damage, cont.getSource(), armorVal, tough);
        });
    }

    @SubscribeEvent
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide || RacialEvents.subRace(victim) != SubRace.SUCCUBUS) return;
        // Zero or negative damage and unblockable damage are left untouched.
        if (event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY) || event.getNewDamage() <= 0F) return;
        if (RazorEdge.pierces(event.getSource())) return;
        boolean armored = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Any single worn piece, heavy or light, is enough.
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !victim.getItemBySlot(slot).isEmpty()) armored = true;
        }
        if (!armored) return;
        event.setNewDamage(event.getNewDamage() * 0.7F); // -30% while wearing any armour
    }

    /**
     * Low priority so any earlier handler that cancels death, such as a totem, goes first and
     * this effect isn't spent; the lowest ones (death toll, death marker, kept mirror) see it cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide || event.isCanceled() || !e.hasEffect(ModEffects.DELAYED_RESURRECTION)) return;
        // The void and the kill command still kill, so the effect can't trap an entity in an
        // endless loop of revivals.
        if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD) || event.getSource().is(DamageTypes.GENERIC_KILL)) return;
        event.setCanceled(true);
        e.removeEffect(ModEffects.DELAYED_RESURRECTION);
        // Revives at 40% of max health, 8 of 20, with brief strong resistance to survive the next
        // hits.
        e.setHealth(e.getMaxHealth() * 0.4F);
        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 4));
        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        e.level().playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.2F);
        if (e.level() instanceof ServerLevel l) {
            l.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, e.getX(), e.getY() + 1.0, e.getZ(), 50, 0.5, 1.0, 0.5, 0.3);
        }
        if (e instanceof ServerPlayer sp) {
            sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.delayed_resurrection").withStyle(net.minecraft.ChatFormatting.GREEN), true);
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // The checks stack only if one race matched more than one branch; each race gets its own
        // single factor.
        if (race(event.getEntity()) == Race.SLIME) event.setDamageMultiplier(event.getDamageMultiplier() * 0.25F);
        if (race(event.getEntity()) == Race.PTERIAN) event.setDamageMultiplier(event.getDamageMultiplier() * 0.2F);
        if (race(event.getEntity()) == Race.GOBLIN) event.setDamageMultiplier(event.getDamageMultiplier() * 0.5F);
    }

    /** Warriors at passive level 40 or higher take half knockback. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        LivingEntity e = event.getEntity();
        if (cls(e) == RpgClass.WARRIOR && passiveLevel(e) >= MASSIVE_RESISTANCE_LEVEL) {
            event.setStrength(event.getStrength() * 0.5F);
        }
    }

    // ---------------------------------------------------------------- mantra / disguise target filter

    /** Archdemons: unowned, non-boss mobs under level 40 and at least 10 levels below them won't target them unless
     *  {@link UndeadNeutrality provoked}. */
    public static boolean obeysMantra(Mob mob, Player demon) {
        if (demon.getData(ModAttachments.PLAYER_DATA).passiveSubRace() != SubRace.ARCHDEMON) return false;
        if (boss(mob)
                || mob instanceof IOwnedMinion minion && minion.getOwnerUUID() != null
                || mob instanceof CustomNpcEntity) {
            return false;
        }
        int lv = level(mob);
        // Both limits hold: at passive level 45 only mobs at level 35 or below obey; at 60, still
        // only mobs under 40.
        return lv < MASSIVE_RESISTANCE_LEVEL && lv <= passiveLevel(demon) - 10 && !UndeadNeutrality.provoked(mob, demon);
    }

    /** Disguised targets fool mobs that aren't bosses, aren't mindless, weren't provoked and weren't just hurt by them. */
    public static boolean fooledByDisguise(Mob mob, LivingEntity target) {
        return target.hasEffect(ModEffects.DISGUISE) && !boss(mob) && !com.zalvoro.magic.SpellHelper.mindless(mob)
                && !(target instanceof Player pl && UndeadNeutrality.provoked(mob, pl)) && mob.getLastHurtByMob() != target;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(event.getNewAboutToBeSetTarget() instanceof LivingEntity t)
                || t.level().isClientSide) return;
        // Cancelling stops the retarget; mobs already targeting are handled by the archdemon
        // upkeep in tick.
        if (t instanceof Player p && obeysMantra(mob, p) || fooledByDisguise(mob, t)) event.setCanceled(true);
    }

    // ---------------------------------------------------------------- food buffs

    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ate(p, event.getItem());
    }

    /** Humans gain Feast from fine food and Morale from beer. */
    public static void ate(net.minecraft.server.level.ServerPlayer p, ItemStack food) {
        // Either a human passive race or human slime heritage counts.
        if (p.getData(ModAttachments.PLAYER_DATA).passiveRace() != Race.HUMAN
                && SlimeForms.heritage(p) != Race.HUMAN) return;
        if (food.is(FINE_FOOD)) p.addEffect(new MobEffectInstance(ModEffects.FEAST, 6000, 0));
        if (food.is(ModFurniture.BEER_MUG_ITEM.get())) p.addEffect(new MobEffectInstance(ModEffects.MORALE, 3600, 0));
    }

    private static int companions(net.minecraft.server.level.ServerPlayer p) {
        int n = 0;
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(12),
                e -> e != p && e.isAlive())) {
            if (e instanceof Player other && !other.isSpectator() && com.zalvoro.entity.AllyUtil.isAlly(p, other)
                    || e instanceof CustomNpcEntity npc && com.zalvoro.entity.AllyUtil.isAlly(p, npc)
                    || e instanceof com.zalvoro.human.HumanGuardEntity || e instanceof com.zalvoro.human.HumanLordEntity) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- periodic passive upkeep

    public static void tick(net.minecraft.server.level.ServerPlayer p, PlayerRpgData d) {
        Race race = d.passiveRace();
        RpgClass cls = d.passiveClass();

        // Humans: two or more companions nearby keep morale up; five or more strengthen it.
        if (race == Race.HUMAN || SlimeForms.heritage(p) == Race.HUMAN) {
            int n = companions(p);
            // Duration 60 renewed below 41 ticks keeps morale on without restarting every tick;
            // the amplifier rise at five companions also forces a refresh.
            if (n >= 2) refresh(p, ModEffects.MORALE, 60, n >= 5 ? 1 : 0, 41);
        }

        // Archdemon mantra: nearby mobs targeting the player drop the target if they obey.
        if (d.passiveSubRace() == SubRace.ARCHDEMON) {
            for (Mob mob : p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(16),
                    m -> m.getTarget() == p)) {
                if (obeysMantra(mob, p)) mob.setTarget(null);
            }
        }

        // Commanders: owned beasts within 16 blocks get speed and strength.
        if (cls == RpgClass.COMMANDER) {
            for (BeastEntity b : p.level().getEntitiesOfClass(BeastEntity.class, p.getBoundingBox().inflate(16),
                    b -> b.isAlive() && p.getUUID().equals(b.getOwnerUUID()))) {
                refresh(b, MobEffects.MOVEMENT_SPEED, 60, 0, 41);
                refresh(b, MobEffects.DAMAGE_BOOST, 60, 0, 41);
            }
        }

        // Mire vermians heal while in water.
        if (race == Race.VERMIAN && p.isInWater() && d.passiveSubRace() == SubRace.MIRE_VERMIAN && p.getHealth() < p.getMaxHealth()) {
            p.heal(1.0F);
        }

        // Vermian: no legs. Leg and foot items (Faceless Plate excepted) are unequipped and returned to the inventory,
        // or dropped if it is full.
        if (d.getRace() == Race.VERMIAN) {
            for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                ItemStack worn = p.getItemBySlot(slot);
                if (!worn.isEmpty() && !VermianBody.faceless(worn)) {
                    p.setItemSlot(slot, ItemStack.EMPTY);
                    // The slot is cleared before the stack is moved so it is never in both places.
                    if (!p.getInventory().add(worn)) p.drop(worn, false);
                    p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                            "message.zalvoro.vermian_no_legs"), true);
                }
            }
        }

        // Monk freedom: lighter armour, faster feet (up to +20% movement speed).
        AttributeInstance speed = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            double bonus = cls == RpgClass.MONK ? 0.20 * monkFreedom(p) : 0.0;
            net.minecraft.world.entity.ai.attributes.AttributeModifier cur = speed.getModifier(MONK_SPEED);
            // The modifier is swapped only when the bonus changes, so it isn't rebuilt each tick;
            // a bonus of 0 just removes it.
            if (cur == null || cur.amount() != bonus) {
                speed.removeModifier(MONK_SPEED);
                if (bonus > 0) speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        MONK_SPEED, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
    }

    // ---------------------------------------------------------------- spell mimicry (SPELL_MIMIC talent)

    /** Nearby witnesses with the Spell Mimic talent who see the cast may copy the spell (up to three). */
    public static void observeCast(net.minecraft.server.level.ServerPlayer caster, Spell spell) {
        // Racial, class-only and resurrection spells can't be copied.
        if (Spells.isRacial(spell) || Spells.classOnly(spell)
                || com.zalvoro.magic.Resurrection.SPELLS.contains(spell.id())) {
            return;
        }
        for (net.minecraft.server.level.ServerPlayer w : caster.serverLevel().getEntitiesOfClass(
                net.minecraft.server.level.ServerPlayer.class, caster.getBoundingBox().inflate(16),
                o -> o != caster && o.isAlive() && !o.isSpectator())) {
            PlayerRpgData wd = w.getData(ModAttachments.PLAYER_DATA);
            if (wd.getTalent() != Talent.SPELL_MIMIC || wd.getRpgClass() == null || Spells.knows(wd, spell)
                    || !w.hasLineOfSight(caster) || !wd.copySpell(spell.id())) {
                continue;
            }
            w.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.spell_copied",
                    spell.displayName(), wd.getCopiedSpells().size(), 3)
                    .withStyle(net.minecraft.ChatFormatting.AQUA), false);
            w.level().playSound(null, w.getX(), w.getY(), w.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.7F, 1.4F);
            com.zalvoro.rpg.RpgSync.sync(w);
        }
    }

    // ---------------------------------------------------------------- summon empowerment

    /** Empowers freshly spawned entities within 24 blocks that the player controls. */
    public static void empowerItemSummons(net.minecraft.server.level.ServerPlayer p) {
        if (p.getData(ModAttachments.PLAYER_DATA).getTalent() != Talent.SUMMON_ADEPT) return;
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(24),
                e -> e != p && e.tickCount <= 1 && p.getUUID().equals(
                        com.zalvoro.entity.AllyUtil.controllerId(e)))) {
            empowerItemSummon(p, e);
        }
    }

    /** Summon Adept: +30% max health and attack damage for the summon, then heals it to full. */
    public static void empowerItemSummon(net.minecraft.server.level.ServerPlayer p, LivingEntity e) {
        if (p.getData(ModAttachments.PLAYER_DATA).getTalent() != Talent.SUMMON_ADEPT) return;
        for (var attr : java.util.List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
            AttributeInstance inst = e.getAttribute(attr);
            if (inst == null) continue;
            // Removing the id first keeps repeated calls from stacking the 30% bonus.
            inst.removeModifier(ADEPT);
            inst.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ADEPT, 0.30, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Raising max health leaves current health as it was; healing to full fills the new cap.
        e.setHealth(e.getMaxHealth());
    }

    // ---------------------------------------------------------------- sensing

    /** Whether an entity shows up to sensing passives: enemies, or mobs that currently have a target. */
    public static boolean sensed(net.minecraft.world.entity.Entity e) {
        return e instanceof net.minecraft.world.entity.monster.Enemy
                || e instanceof Mob m && m.getTarget() != null;
    }
}
