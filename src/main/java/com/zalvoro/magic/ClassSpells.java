/*
 * Defines the class-bound spells and the arrow, effect and messaging helpers they share.
 * register() adds each spell through Spells.reg, regClassOnly, regScrollOnly or regCommon, passing
 * an id, two numbers, a school, a class set where one is taken, and a lambda that receives the
 * caster and a float power value and returns whether the cast went ahead. Most lambdas apply
 * effects through buff(), draw particles on the caster's ServerLevel from lvl(), and on a missing
 * target call noTarget() and return false. The Ranger spells first spend inventory arrows through
 * takeArrows(), then spawn real Arrow entities through arrow() or rain() and tag them with the
 * ARROW_ persistent-data keys. WishUponAStar.register() runs last.
 */
package com.zalvoro.magic;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.ArchangelFlameEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.DarkYoungEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.EinherjarEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.entity.HanzoEntity;
import com.zalvoro.entity.PrinceObservationEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.ClassEvents;
import com.zalvoro.rpg.DoppelgangerForms;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Registers the class-restricted spells and the shared helpers they use. */
public final class ClassSpells {
    /**
     * Private so no instance is ever made; every member of the class is static.
     */
    private ClassSpells() {
    }

    /**
     * Adds every spell below to Spells in source order, then hands off to
     * WishUponAStar.register(). Calling it a second time would register each id again, and what
     * Spells does with a repeated id is decided there. Effect durations throughout are in game
     * ticks, at 20 per second. An amplifier of 0 is effect level I.
     */
    static void register() {
        // ── Mage ──
        Spells.reg("mana_barrier", 2, Spell.School.ARCANE, 600, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // 600 ticks is 30 seconds of MANA_BARRIER at level I.
            buff(p, ModEffects.MANA_BARRIER, 600, 0);
            // These are visuals only: a SpellFx circle for the ARCANE school at the feet, and a
            // 24-particle ring of radius 1.2 one block higher.
            SpellFx.circle(lvl(p), p.position(), Spell.School.ARCANE, 1.6F, 30);
            SpellHelper.particleRing(lvl(p), ModParticles.ARCANE_SPARK.get(), p.position().add(0, 1, 0), 1.2, 24);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 0.8F, 1.6F);
            return true;
        });
        Spells.reg("perfect_warrior", 6, Spell.School.ARCANE, 2400, EnumSet.of(RpgClass.MAGE), (p, pw) -> {
            // 1200 ticks is one minute. The heal below is fixed and does not scale with power.
            buff(p, ModEffects.PERFECT_WARRIOR, 1200, 0);
            // Heals 20 health points. Vanilla caps healing at maximum health, so a player already
            // near full gains less.
            p.heal(20);
            lvl(p).sendParticles(ParticleTypes.ENCHANTED_HIT, p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.7, 0.4, 0.2);
            sound(p, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1.0F, 0.8F);
            // The true flag shows the text in the action bar above the hotbar instead of in chat.
            // The same holds for every displayClientMessage call in this class.
            p.displayClientMessage(Component.translatable("message.zalvoro.perfect_warrior_on"), true);
            return true;
        });
        // Strips Doppelganger disguises from the aimed target and from nearby non-allies.
        Spells.reg(DISPEL_METAMORPHOSIS, 4, Spell.School.ARCANE, 400,
                EnumSet.of(RpgClass.MAGE, RpgClass.NECROMANCER, RpgClass.PRIEST, RpgClass.ILLUSIONIST), (p, pw) -> {
            // A set, so an entity already dispelled by the aimed check is neither dispelled again
            // nor counted twice by the area sweep. Its size feeds the revealed-count message.
            Set<LivingEntity> hit = new HashSet<>();
            // The aimed target is tried up to 24 blocks away with no ally check, while the sweep
            // below skips allies.
            LivingEntity aimed = SpellHelper.lookTarget(p, 24, false);
            // Only entities for which dispel reports true are recorded, so targets that were not
            // disguised never inflate the count.
            if (aimed != null && DoppelgangerForms.dispel(aimed)) hit.add(aimed);
            // The query box is the caster's box grown by DISPEL_RADIUS on every side. That is a
            // cube, so the loop has to test the true distance again.
            for (LivingEntity e : lvl(p).getEntitiesOfClass(LivingEntity.class,
                    p.getBoundingBox().inflate(DISPEL_RADIUS))) {
                // The squared distance is compared against 10 × 10 = 100, which trims the cube's
                // corners to a sphere. An entity exactly 10 blocks away, at 100, still passes.
                // dispel runs last in the chain, so the caster, entities already handled, dead
                // entities and allies are never touched.
                if (e != p && !hit.contains(e) && e.isAlive()
                        && !(e.distanceToSqr(p) > DISPEL_RADIUS * DISPEL_RADIUS) && !AllyUtil.isAlly(p, e)
                        && DoppelgangerForms.dispel(e)) hit.add(e);
            }
            // Effects are drawn once per revealed entity, after both passes have finished.
            for (LivingEntity e : hit) {
                lvl(p).sendParticles(ParticleTypes.ENCHANTED_HIT, e.getX(), e.getY(0.6), e.getZ(), 25, 0.4, 0.6, 0.4, 0.2);
                lvl(p).sendParticles(ParticleTypes.POOF, e.getX(), e.getY(0.5), e.getZ(), 15, 0.3, 0.6, 0.3, 0.02);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.ARCANE, (float) DISPEL_RADIUS, 36);
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 1.2F);
            // Both branches end in true, so the cast counts even when nothing was revealed. With
            // two reveals, the message receives the argument 2.
            p.displayClientMessage(hit.isEmpty()
                    ? Component.translatable("message.zalvoro.dispel_none")
                    : Component.translatable("message.zalvoro.dispel_revealed", hit.size()), true);
            return true;
        });
        // ── Priest ──
        Spells.reg("purification", 3, Spell.School.DIVINE, 300, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Each ally returned within 8 blocks is cleansed first and then healed by 4 × power.
            // At power 1.5 that is 6 health.
            for (LivingEntity a : SpellHelper.alliesAround(p, 8)) {
                SpellHelper.cleanseNegative(a);
                SpellHelper.heal(a, 4 * pw);
                lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), a.getX(), a.getY() + 1, a.getZ(), 10, 0.3, 0.5, 0.3, 0);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 8, 30);
            sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 1.4F);
            return true;
        });
        // The count argument is 2 from RPG level 40 and 1 below it. The other two arguments are
        // fixed, and the summon's boolean becomes the cast result.
        Spells.reg("archangel_flame", 3, Spell.School.DIVINE, 1200, EnumSet.of(RpgClass.PRIEST),
                (p, pw) -> ArchangelFlameEntity.summon(p, level(p) >= 40 ? 2 : 1, 2, 1800));
        // The summon's own boolean is returned unchanged as the cast result. The same is true of
        // every one-line summon spell in this method.
        Spells.reg("prince_observation", 5, Spell.School.DIVINE, 2400, EnumSet.of(RpgClass.PRIEST),
                (p, pw) -> PrinceObservationEntity.summon(p));
        // No class is listed for this one: the class set is empty.
        Spells.regClassOnly("call_dominion", 5, Spell.School.DIVINE, 2400, EnumSet.noneOf(RpgClass.class),
                (p, pw) -> DominionAuthorityEntity.summon(p));
        // ── Necromancer ──
        Spells.reg("doom_lord", 8, Spell.School.DEATH, 2400, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> DoomLordEntity.summon(p));
        // Scroll-only registrations take no class set. The three evil lords share
        // EvilLordEntity.summon and differ only in the entity type they pass and in the tier
        // value.
        Spells.regScrollOnly(SUMMON_WRATH, 9, Spell.School.SHADOW, 4800,
                (p, pw) -> EvilLordEntity.summon(p, ModEntities.WRATH.get()));
        Spells.regScrollOnly(SUMMON_GREED, 9, Spell.School.SHADOW, 4800,
                (p, pw) -> EvilLordEntity.summon(p, ModEntities.GREED.get()));
        Spells.regScrollOnly(SUMMON_ENVY, 8, Spell.School.SHADOW, 4800,
                (p, pw) -> EvilLordEntity.summon(p, ModEntities.ENVY.get()));
        // Same shape as the lords, but with 1200 in the fourth argument where they use 4800.
        Spells.regScrollOnly(SUMMON_HANZO, 8, Spell.School.SHADOW, 1200,
                (p, pw) -> HanzoEntity.summon(p));
        // Necromancer-only: reaps every enemy around the caster and raises Dark Young from the kills.
        Spells.regClassOnly(IA_SHUB_NIGGURATH, 11, Spell.School.DEATH, 12000, EnumSet.of(RpgClass.NECROMANCER),
                ClassSpells::iaShubNiggurath);
        Spells.reg("elemental_skull", 7, Spell.School.DEATH, 1800, EnumSet.of(RpgClass.NECROMANCER),
                (p, pw) -> ElementalSkullEntity.summon(p));
        // ── Priest ──
        Spells.reg("turn_undead", 5, Spell.School.DIVINE, 300, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Every enemy within 10 blocks takes 14 × power magic damage. The null and true
            // arguments are passed to SpellHelper.magicDamage as they stand.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 10)) {
                SpellHelper.magicDamage(p, null, e, 14 * pw, true);
                // Only holy-weak enemies also burn for 5 seconds and get Weakness II (amplifier 1)
                // for 8 seconds.
                if (SpellHelper.weakToHoly(e)) {
                    e.igniteForSeconds(5);
                    buff(e, MobEffects.WEAKNESS, 160, 1);
                }
                // Draws a beam from six blocks above each enemy down to its feet, once per enemy.
                SpellFx.beam(lvl(p), e.position().add(0, 6, 0), e.position(), Spell.School.DIVINE, 0.5F, 10);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 10, 30);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position(), 10, 64);
            lvl(p).sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1, p.getZ(), 40, 3, 0.8, 3, 0.05);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.8F);
            return true;
        });
        Spells.reg("lionheart", 4, Spell.School.DIVINE, 1200, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // shakeOffDespair runs before LIONHEART is applied. 3600 ticks is three minutes.
            for (LivingEntity a : SpellHelper.alliesAround(p, 10)) {
                SpellHelper.shakeOffDespair(a);
                buff(a, ModEffects.LIONHEART, 3600, 0);
                lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), a.getX(), a.getY() + 1, a.getZ(), 12, 0.3, 0.5, 0.3, 0.05);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 10, 30);
            sound(p, SoundEvents.PLAYER_LEVELUP, 0.6F, 0.8F);
            return true;
        });
        Spells.reg("resurrection", 7, Spell.School.DIVINE, 2400, EnumSet.of(RpgClass.PRIEST), (p, pw) -> {
            // Falls back to the caster when no ally is looked at within 16 blocks, so the buff
            // below always has a target.
            LivingEntity t = allyOrSelf(p, 16);
            // 6000 ticks is five minutes of GUARDIAN_ANGEL, plus a heal of 8 × power.
            buff(t, ModEffects.GUARDIAN_ANGEL, 6000, 0);
            SpellHelper.heal(t, 8 * pw);
            lvl(p).sendParticles(ParticleTypes.TOTEM_OF_UNDYING, t.getX(), t.getY() + 1.2, t.getZ(), 30, 0.4, 0.6, 0.4, 0.2);
            SpellFx.circle(lvl(p), t.position(), Spell.School.DIVINE, 1.8F, 40);
            sound(p, SoundEvents.ZOMBIE_VILLAGER_CURE, 0.6F, 1.8F);
            return true;
        });
        // ── Necromancer ──
        Spells.reg("enfeeblement", 3, Spell.School.DEATH, 300, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            // The target must be within 20 blocks. Without one, the spell reports it and returns
            // false before any effect.
            LivingEntity t = SpellHelper.lookTarget(p, 20, true);
            if (t == null) { noTarget(p); return false; }
            buff(t, MobEffects.WEAKNESS, 200, 1);
            buff(t, MobEffects.MOVEMENT_SLOWDOWN, 200, 1);
            buff(p, MobEffects.DAMAGE_BOOST, 200, 0);
            p.heal(3 * pw);
            Vec3 c = t.getBoundingBox().getCenter();
            // The particle line runs from the target's centre to just below the caster's eyes,
            // with 0.4 spacing.
            SpellHelper.particleLine(lvl(p), CURSE, c, p.getEyePosition().add(0, -0.3, 0), 0.4);
            lvl(p).sendParticles(CURSE, c.x, c.y, c.z, 20, 0.4, 0.5, 0.4, 0);
            sound(p, SoundEvents.EVOKER_PREPARE_WOLOLO, 0.8F, 0.6F);
            return true;
        });
        Spells.reg("fragility_curse", 7, Spell.School.DEATH, 600, EnumSet.of(RpgClass.NECROMANCER), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 24, true);
            // With nothing aimed at, the cloud centres on the look end 24 blocks out, so enemies
            // standing near that point can still be caught.
            Vec3 center = t != null ? t.position() : SpellHelper.lookEnd(p, 24);
            // Counts the enemies affected. When it stays 0, nothing was applied, and the cast
            // fails with no circle or sound.
            int n = 0;
            for (LivingEntity e : SpellHelper.enemiesAround(p, center, 6)) {
                buff(e, ModEffects.FRAGILITY, 300, 0);
                buff(e, MobEffects.WITHER, 100, 0);
                lvl(p).sendParticles(CURSE, e.getX(), e.getY() + 1, e.getZ(), 12, 0.3, 0.5, 0.3, 0);
                n++;
            }
            if (n == 0) { noTarget(p); return false; }
            SpellFx.circle(lvl(p), center, Spell.School.DEATH, 6, 30);
            sound(p, SoundEvents.ELDER_GUARDIAN_CURSE, 0.7F, 0.8F);
            return true;
        });
        // ── Warrior ──
        Spells.reg("war_cry", 2, Spell.School.MARTIAL, 600, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // The caster, if alliesAround returns it, gets Strength II (amplifier 1) and every
            // other ally Strength I. Both last 15 seconds.
            for (LivingEntity a : SpellHelper.alliesAround(p, 10)) buff(a, MobEffects.DAMAGE_BOOST, 300, a == p ? 1 : 0);
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 6)) buff(e, MobEffects.WEAKNESS, 100, 0);
            lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 1.6, p.getZ(), 8, 0.6, 0.3, 0.6, 0);
            SpellHelper.particleRing(lvl(p), ParticleTypes.SWEEP_ATTACK, p.position(), 3, 12);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 1.3F);
            return true;
        });
        Spells.reg("armor_pierce", 4, Spell.School.MARTIAL, 160, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // The reach is 5 blocks, about melee range.
            LivingEntity t = SpellHelper.lookTarget(p, 5, true);
            if (t == null) { noTarget(p); return false; }
            // ARMOR_BREAK at amplifier 2 goes on before the damage call. The hit is 2.2 × the
            // caster's attack attribute, so attack 10 deals 22.
            buff(t, ModEffects.ARMOR_BREAK, 200, 2);
            SpellHelper.physicalDamage(p, t, attack(p) * 2.2F);
            lvl(p).sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1, t.getZ(), 25, 0.3, 0.5, 0.3, 0.3);
            sound(p, SoundEvents.SHIELD_BREAK, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("berserk", 6, Spell.School.MARTIAL, 1200, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // 20 seconds of BERSERK and Speed I, with no target needed.
            buff(p, ModEffects.BERSERK, 400, 0);
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 0);
            lvl(p).sendParticles(ParticleTypes.DAMAGE_INDICATOR, p.getX(), p.getY() + 1, p.getZ(), 20, 0.5, 0.6, 0.5, 0.1);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 0.8F);
            return true;
        });
        // Challenges nearby foes to a duel with the caster.
        Spells.reg("duel_call", 3, Spell.School.MARTIAL, 400, EnumSet.of(RpgClass.WARRIOR), (p, pw) -> {
            // Counts only the foes for which ClassEvents.challenge returns true. With none, the
            // cast fails and no visuals play.
            int n = 0;
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 8))
                if (ClassEvents.challenge(e, p, 160)) n++;
            if (n == 0) { noTarget(p); return false; }
            SpellHelper.particleRing(lvl(p), ParticleTypes.ANGRY_VILLAGER, p.position(), 4, 12);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.2, p.getZ(), 20, 0.5, 0.6, 0.5, 0.2);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 1.0F);
            sound(p, SoundEvents.ANVIL_LAND, 0.6F, 1.6F);
            return true;
        });
        // ── Knight ──
        // Taunts nearby mobs onto the caster, plus a brief damage reduction.
        Spells.reg("taunt", 2, Spell.School.MARTIAL, 300, EnumSet.of(RpgClass.KNIGHT), (p, pw) -> {
            int n = 0;
            // Only Mob instances can be taunted. Unlike duel_call, a cast that taunts nothing
            // still returns true after showing the no-target message.
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 10))
                if (e instanceof Mob m && ClassEvents.taunt(m, p, 160)) n++;
            buff(p, MobEffects.DAMAGE_RESISTANCE, 160, 0);
            if (n == 0) p.displayClientMessage(Component.translatable("message.zalvoro.no_target"), true);
            SpellHelper.particleRing(lvl(p), ParticleTypes.ANGRY_VILLAGER, p.position(), 3, 10);
            sound(p, SoundEvents.GOAT_SCREAMING_HORN_BREAK, 0.8F, 0.8F);
            return true;
        });
        Spells.reg("energy_shield", 3, Spell.School.MARTIAL, 400, EnumSet.of(RpgClass.KNIGHT), (p, pw) -> {
            buff(p, ModEffects.ENERGY_SHIELD, 300, 0);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position().add(0, 1, 0), 1.0, 20);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 1.0F, 1.2F);
            return true;
        });
        Spells.reg("interception", 4, Spell.School.MARTIAL, 900, EnumSet.of(RpgClass.KNIGHT), (p, pw) -> {
            // 20 seconds of INTERCEPT on the caster. The 6-block circle is drawn only.
            buff(p, ModEffects.INTERCEPT, 400, 0);
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 6, 30);
            sound(p, SoundEvents.ARMOR_EQUIP_IRON.value(), 1.0F, 0.7F);
            return true;
        });
        Spells.reg("bastion", 9, Spell.School.MARTIAL, 2400, EnumSet.of(RpgClass.KNIGHT), (p, pw) -> {
            // The caster gets BASTION, and every entity alliesAround returns within 8 blocks gets
            // Resistance II (amplifier 1), all for 15 seconds.
            buff(p, ModEffects.BASTION, 300, 0);
            for (LivingEntity a : SpellHelper.alliesAround(p, 8)) buff(a, MobEffects.DAMAGE_RESISTANCE, 300, 1);
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 8, 40);
            SpellHelper.particleRing(lvl(p), ParticleTypes.WAX_ON, p.position(), 8, 48);
            sound(p, SoundEvents.ANVIL_LAND, 0.8F, 0.6F);
            return true;
        });
        // ── Assassin ──
        Spells.reg("deadly_trap", 3, Spell.School.SHADOW, 200, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            // Looks for a block up to 5 blocks away.
            BlockHitResult hit = SpellHelper.lookBlock(p, 5);
            // The trap goes on the hit point only when it is the top face of a block. A side face,
            // a bottom face or a miss falls back to the caster's position.
            Vec3 at = hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP
                    ? hit.getLocation() : p.position();
            // Trap damage is 6 × power plus the caster's attack. For example, power 1 and attack 4
            // gives 10.
            ClassEvents.placeTrap(p, at, 6 * pw + attack(p));
            lvl(p).sendParticles(ParticleTypes.SMOKE, at.x, at.y + 0.1, at.z, 8, 0.3, 0.05, 0.3, 0);
            sound(p, SoundEvents.TRIPWIRE_ATTACH, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("smoke_bomb", 5, Spell.School.SHADOW, 600, EnumSet.of(RpgClass.ASSASSIN), (p, pw) -> {
            // Enemies within 5 blocks are blinded for 3 seconds. Any Mob currently targeting the
            // caster loses its target, while mobs aiming at someone else keep theirs.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 5)) {
                buff(e, MobEffects.BLINDNESS, 60, 0);
                if (e instanceof Mob m && m.getTarget() == p) m.setTarget(null);
            }
            // Invisibility and Speed II for 5 seconds follow the blinding.
            buff(p, MobEffects.INVISIBILITY, 100, 0);
            buff(p, MobEffects.MOVEMENT_SPEED, 100, 1);
            lvl(p).sendParticles(SMOKE, p.getX(), p.getY() + 1, p.getZ(), 80, 2.0, 1.0, 2.0, 0);
            lvl(p).sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 0.5, p.getZ(), 30, 1.5, 0.5, 1.5, 0.02);
            sound(p, SoundEvents.FIRE_EXTINGUISH, 1.0F, 0.6F);
            return true;
        });

        // ── Ranger — real arrow projectiles with custom behavior -----------------------------------
        Spells.reg("precise_shot", 1, Spell.School.MARTIAL, 30, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            // takeArrows has already shown the shortage message when it returns false, so the
            // lambda simply returns false.
            if (!takeArrows(p, 1)) return false;
            // Fires at velocity 4.5 with no spread and base damage 2.5 × power. The arrow can be
            // picked up and does not pierce.
            arrow(p, p.getLookAngle(), 4.5F, 0, 2.5 * pw, true, 0);
            sound(p, SoundEvents.ARROW_SHOOT, 1.0F, 1.4F);
            return true;
        });
        Spells.reg("piercing_arrow", 2, Spell.School.MARTIAL, 100, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            if (!takeArrows(p, 1)) return false;
            // Pierce 5 makes arrow() build the shot from a crossbow stack carrying Piercing V.
            arrow(p, p.getLookAngle(), 4.0F, 0, 3.0 * pw, true, 5);
            sound(p, SoundEvents.CROSSBOW_SHOOT, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("barrage", 3, Spell.School.MARTIAL, 200, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            // Costs 3 arrows but fires 7.
            if (!takeArrows(p, 3)) return false;
            // i runs from -3 to 3, turning each arrow about the vertical axis from -24° to +24° in
            // 8° steps. The middle arrow, at i = 0, follows the look direction.
            for (int i = -3; i <= 3; i++) {
                Vec3 dir = p.getLookAngle().yRot((float) Math.toRadians(i * 8));
                // Spread is 1.0 and pickup is disabled, so none of the seven can be recovered.
                // Each is tagged ARROW_SLOW after it is already in the world.
                Arrow a = arrow(p, dir, 3.0F, 1.0F, 2.0 * pw, false, 0);
                a.getPersistentData().putBoolean(ARROW_SLOW, true);
            }
            sound(p, SoundEvents.ARROW_SHOOT, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("elemental_arrows", 4, Spell.School.MARTIAL, 900, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            // Grants only 30 seconds of ELEMENTAL_ARROWS. No arrows are spent here.
            buff(p, ModEffects.ELEMENTAL_ARROWS, 600, 0);
            lvl(p).sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1, p.getZ(), 8, 0.4, 0.5, 0.4, 0.02);
            lvl(p).sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 1, p.getZ(), 8, 0.4, 0.5, 0.4, 0.02);
            lvl(p).sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1, p.getZ(), 8, 0.4, 0.5, 0.4, 0.05);
            sound(p, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 1.2F);
            return true;
        });
        Spells.reg("arrow_rain", 5, Spell.School.MARTIAL, 400, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            BlockHitResult hit = SpellHelper.lookBlock(p, 48);
            // A miss within 48 blocks fails before takeArrows runs, so a cast with nothing to aim
            // at keeps the caster's arrows.
            if (hit.getType() == HitResult.Type.MISS) { noTarget(p); return false; }
            if (!takeArrows(p, 5)) return false;
            // 18 arrows fall within radius 4 of the hit point, each at 2.5 × power, for a cost of
            // 5.
            rain(p, hit.getLocation(), 18, 4, 2.5 * pw);
            SpellFx.circle(lvl(p), hit.getLocation(), Spell.School.MARTIAL, 4, 30);
            sound(p, SoundEvents.ARROW_SHOOT, 1.0F, 0.6F);
            return true;
        });
        Spells.reg("explosive_arrow", 6, Spell.School.MARTIAL, 240, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            if (!takeArrows(p, 1)) return false;
            // The arrow cannot be picked up. The explosive flag and the power value are stored on
            // the arrow itself, so both stay with it after it leaves the caster.
            Arrow a = arrow(p, p.getLookAngle(), 3.5F, 0, 3.0 * pw, false, 0);
            a.getPersistentData().putBoolean(ARROW_EXPLOSIVE, true);
            a.getPersistentData().putFloat(ARROW_POWER, pw);
            // Sets the arrow alight for 100 seconds.
            a.igniteForSeconds(100);
            sound(p, SoundEvents.CROSSBOW_SHOOT, 1.0F, 0.6F);
            return true;
        });
        Spells.reg("sniper_shot", 7, Spell.School.MARTIAL, 300, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            // The target check comes before takeArrows, so a failed aim spends nothing. No Arrow
            // entity is spawned: damage lands at once, and the CRIT line is the only trace.
            LivingEntity t = SpellHelper.lookTarget(p, 96, true);
            if (t == null) { noTarget(p); return false; }
            if (!takeArrows(p, 1)) return false;
            double d = p.distanceTo(t);
            // At 38 blocks, distanceBonus gives 1 + (38 - 8) × 0.02 = 1.6, so power 1 deals 14 ×
            // 1.6 = 22.4.
            SpellHelper.physicalDamage(p, t, 14 * pw * distanceBonus(d));
            Vec3 from = p.getEyePosition().add(0, -0.1, 0);
            Vec3 to = t.getBoundingBox().getCenter();
            SpellHelper.particleLine(lvl(p), ParticleTypes.CRIT, from, to, 0.8);
            lvl(p).sendParticles(ParticleTypes.CRIT, to.x, to.y, to.z, 20, 0.2, 0.3, 0.2, 0.3);
            sound(p, SoundEvents.CROSSBOW_SHOOT, 1.2F, 0.5F);
            return true;
        });
        Spells.reg("arrow_storm", 9, Spell.School.MARTIAL, 1500, EnumSet.of(RpgClass.RANGER), (p, pw) -> {
            BlockHitResult hit = SpellHelper.lookBlock(p, 64);
            // Unlike arrow_rain, a miss centres the storm on the caster instead of failing.
            Vec3 center = hit.getType() == HitResult.Type.MISS ? p.position() : hit.getLocation();
            // All 12 arrows are taken up front. ClassEvents then runs the storm with 100 and 3 ×
            // power.
            if (!takeArrows(p, 12)) return false;
            ClassEvents.startStorm(p, center, 100, 3 * pw);
            SpellFx.circle(lvl(p), center, Spell.School.MARTIAL, 10, 100);
            sound(p, SoundEvents.TRIDENT_THUNDER.value(), 0.6F, 1.6F);
            return true;
        });

        // ── Commander — summoned beasts and horn orders that empower the line.
        Spells.reg("call_beasts", 1, Spell.School.SWAMP, 900, EnumSet.of(RpgClass.COMMANDER),
                (p, pw) -> ClassSummons.summon(p, ModEntities.NAGA.get(), level(p) >= 40 ? 2 : 1, 2, 1800));
        Spells.reg("order_charge", 2, Spell.School.MARTIAL, 600, EnumSet.of(RpgClass.COMMANDER), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 16)) {
                buff(a, MobEffects.MOVEMENT_SPEED, 400, 1);
                buff(a, MobEffects.DAMAGE_BOOST, 400, 0);
                lvl(p).sendParticles(ParticleTypes.CRIT, a.getX(), a.getY() + 1, a.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 16, 30);
            sound(p, SoundEvents.RAID_HORN.value(), 0.8F, 1.2F);
            return true;
        });
        Spells.reg("insect_swarm", 3, Spell.School.SWAMP, 400, EnumSet.of(RpgClass.COMMANDER, RpgClass.INSECT_TAMER), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 24, true);
            // With no target, the swarm falls back to the look end 12 blocks out, half the
            // 24-block aim range.
            Vec3 at = t != null ? t.getBoundingBox().getCenter() : SpellHelper.lookEnd(p, 12);
            // ClassEvents runs the swarm, receiving 200 and 2 × power.
            ClassEvents.startSwarm(p, at, 200, 2 * pw);
            sound(p, SoundEvents.BEEHIVE_WORK, 1.0F, 0.6F);
            return true;
        });
        Spells.reg("order_hold", 4, Spell.School.MARTIAL, 900, EnumSet.of(RpgClass.COMMANDER), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 16)) {
                // Resistance I, plus Absorption II (amplifier 1), for 20 seconds on each ally
                // within 16 blocks.
                buff(a, MobEffects.DAMAGE_RESISTANCE, 400, 0);
                buff(a, MobEffects.ABSORPTION, 400, 1);
                lvl(p).sendParticles(ParticleTypes.WAX_ON, a.getX(), a.getY() + 1, a.getZ(), 6, 0.3, 0.4, 0.3, 0);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 16, 30);
            sound(p, SoundEvents.RAID_HORN.value(), 0.8F, 0.7F);
            return true;
        });
        Spells.reg("war_bear", 5, Spell.School.SWAMP, 1800, EnumSet.of(RpgClass.COMMANDER),
                (p, pw) -> ClassSummons.summon(p, ModEntities.FOREST_VENERABLE.get(), 1, 1, 2400));
        Spells.reg("war_banner", 6, Spell.School.MARTIAL, 1200, EnumSet.of(RpgClass.COMMANDER), (p, pw) -> {
            // The banner is raised at the caster's feet, with 600 passed on to ClassEvents.
            ClassEvents.raiseBanner(p, p.position(), 600);
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 8, 40);
            sound(p, SoundEvents.RAID_HORN.value(), 1.0F, 1.0F);
            return true;
        });
        Spells.reg("war_beast", 8, Spell.School.SWAMP, 2400, EnumSet.of(RpgClass.COMMANDER),
                (p, pw) -> ClassSummons.summon(p, ModEntities.GRIFFIN.get(), 1, 1, 3600));
        Spells.reg("beast_horde", 10, Spell.School.SWAMP, 3600, EnumSet.of(RpgClass.COMMANDER), (p, pw) -> {
            // a basilisk, then a strength boost for every ally nearby
            if (!ClassSummons.summon(p, ModEntities.BASILISK.get(), 1, 1, 1800)) return false;
            // Strength II for 20 seconds goes out only after the basilisk summon succeeded. A
            // failed summon returns false and buffs nobody.
            for (LivingEntity ally : SpellHelper.alliesAround(p, 16)) buff(ally, MobEffects.DAMAGE_BOOST, 400, 1);
            return true;
        });

        // ── Paladin ------------------------------------------------------------------------------
        Spells.reg("holy_strike", 1, Spell.School.DIVINE, 100, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // Reach is 4.5 blocks.
            LivingEntity t = SpellHelper.lookTarget(p, 4.5, true);
            if (t == null) { noTarget(p); return false; }
            // Deals a physical hit of attack + 2 × power, then a separate magic hit of 5 × power,
            // so two damage calls land back to back.
            SpellHelper.physicalDamage(p, t, attack(p) + 2 * pw);
            SpellHelper.magicDamage(p, null, t, 5 * pw, true);
            lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), t.getX(), t.getY() + 1, t.getZ(), 15, 0.3, 0.5, 0.3, 0.1);
            lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            // The true flag also sends the swing animation to the caster's own client.
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.0F);
            sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.4F);
            return true;
        });
        Spells.reg("lay_on_hands", 2, Spell.School.DIVINE, 900, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // The range here is only 6 blocks, so a looked-at ally further away leaves the caster
            // healing itself.
            LivingEntity t = allyOrSelf(p, 6);
            // Heals 40% of the target's maximum health, not scaled by power. A 20-health player
            // gets 8 back.
            SpellHelper.heal(t, t.getMaxHealth() * 0.40F);
            SpellHelper.cleanseNegative(t);
            lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), t.getX(), t.getY() + 1, t.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
            lvl(p).sendParticles(ParticleTypes.HEART, t.getX(), t.getY() + t.getBbHeight(), t.getZ(), 4, 0.3, 0.2, 0.3, 0);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 0.8F, 1.6F);
            return true;
        });
        Spells.reg("consecration", 3, Spell.School.DIVINE, 400, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // ClassEvents.consecrate receives 160 and 2 × power. The 6-block circle here is only
            // drawn.
            ClassEvents.consecrate(p, p.position(), 160, 2 * pw);
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 6, 40);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.4F);
            return true;
        });
        Spells.reg("smite_evil", 4, Spell.School.DIVINE, 600, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // Stores an absolute game-time deadline 200 ticks ahead, plus 4 × power, in the
            // caster's persistent data. Both keys are written but not read in this class.
            p.getPersistentData().putLong("ogr_smite_until", p.level().getGameTime() + 200);
            p.getPersistentData().putFloat("ogr_smite_power", 4 * pw);
            lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), p.getX(), p.getY() + 1.2, p.getZ(), 25, 0.4, 0.6, 0.4, 0.05);
            sound(p, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 1.2F);
            return true;
        });
        Spells.reg("divine_barrier", 5, Spell.School.DIVINE, 1200, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // Same as lionheart, with Absorption II for 30 seconds added for each ally within 10
            // blocks.
            for (LivingEntity a : SpellHelper.alliesAround(p, 10)) {
                SpellHelper.shakeOffDespair(a);
                buff(a, ModEffects.LIONHEART, 3600, 0);
                buff(a, MobEffects.ABSORPTION, 600, 1);
                lvl(p).sendParticles(ModParticles.HOLY_SPARK.get(), a.getX(), a.getY() + 1, a.getZ(), 15, 0.4, 0.6, 0.4, 0.05);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 10, 30);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.3F);
            return true;
        });
        Spells.reg("divine_charge", 6, Spell.School.DIVINE, 300, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            // The look direction is flattened onto the horizontal plane. Looking straight up or
            // down leaves almost zero length, which fails the cast before anything is hit.
            Vec3 look = p.getLookAngle().multiply(1, 0, 1);
            if (look.lengthSqr() < 1.0E-4) return false;
            look = look.normalize();
            // Every enemy in an 8-block line, 1.5 wide, takes 0.8 × attack physical damage and 10
            // × power magic damage.
            for (LivingEntity e : SpellHelper.enemiesInLine(p, 8, 1.5)) {
                SpellHelper.physicalDamage(p, e, attack(p) * 0.8F);
                SpellHelper.magicDamage(p, null, e, 10 * pw, true);
                // Vanilla knockback pushes away from the given vector, so passing the negated look
                // pushes the enemy forward along the charge.
                e.knockback(1.0, -look.x, -look.z);
            }
            // Launches the caster 1.9 along the flat look and 0.25 upward.
            p.setDeltaMovement(look.x * 1.9, 0.25, look.z * 1.9);
            // hurtMarked makes the server send the new velocity to the player's client. Without it
            // the player, whose movement is client-driven, would not move.
            p.hurtMarked = true;
            // Resetting fall distance keeps the leap from adding to any fall already under way.
            p.fallDistance = 0;
            SpellHelper.particleLine(lvl(p), ModParticles.HOLY_SPARK.get(), p.position().add(0, 1, 0), p.position().add(look.scale(8)).add(0, 1, 0), 0.5);
            sound(p, SoundEvents.HORSE_GALLOP, 1.0F, 0.8F);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 0.8F, 1.8F);
            return true;
        });
        Spells.reg("aura_of_light", 7, Spell.School.DIVINE, 1200, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 10)) {
                buff(a, MobEffects.REGENERATION, 300, 1);
                buff(a, MobEffects.DAMAGE_RESISTANCE, 300, 0);
            }
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 10)) {
                // Only holy-weak enemies are touched. They get HOLY_FIRE II and Glowing for 10
                // seconds.
                if (!SpellHelper.weakToHoly(e)) continue;
                // addEffect is called directly here with the caster as the source, so these
                // instances use the constructor's default flags rather than buff's.
                e.addEffect(new MobEffectInstance(ModEffects.HOLY_FIRE, 200, 1), p);
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0), p);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 10, 40);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position(), 10, 64);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.0F);
            return true;
        });
        Spells.reg("judgment", 8, Spell.School.DIVINE, 600, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 20, true);
            if (t == null) { noTarget(p); return false; }
            // Deals 28 × power magic damage to one target up to 20 blocks away, then Slowness IV
            // for 3 seconds.
            SpellHelper.magicDamage(p, null, t, 28 * pw, true);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3), p);
            // Only holy-weak targets are set on fire.
            if (SpellHelper.weakToHoly(t)) t.igniteForSeconds(5);
            SpellFx.beam(lvl(p), t.position().add(0, 12, 0), t.position(), Spell.School.DIVINE, 1.0F, 16);
            lvl(p).sendParticles(ParticleTypes.END_ROD, t.getX(), t.getY() + 1, t.getZ(), 30, 0.4, 0.8, 0.4, 0.1);
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.7F, 1.6F);
            return true;
        });
        Spells.reg("divine_intervention", 9, Spell.School.DIVINE, 3000, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 8)) {
                // GUARDIAN_ANGEL and Absorption II for 30 seconds on each ally within 8 blocks,
                // far shorter than resurrection's 6000-tick GUARDIAN_ANGEL.
                buff(a, ModEffects.GUARDIAN_ANGEL, 600, 0);
                buff(a, MobEffects.ABSORPTION, 600, 1);
                lvl(p).sendParticles(ParticleTypes.TOTEM_OF_UNDYING, a.getX(), a.getY() + 1, a.getZ(), 12, 0.4, 0.6, 0.4, 0.2);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 8, 40);
            sound(p, SoundEvents.TOTEM_USE, 0.6F, 1.4F);
            return true;
        });
        Spells.reg("heavens_wrath", 10, Spell.School.DIVINE, 2400, EnumSet.of(RpgClass.PALADIN), (p, pw) -> {
            int n = 0;
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 12)) {
                // n++ >= 8 compares before it increments, so the first eight enemies are hit and
                // the ninth ends the loop. Which eight depends on the order enemiesAround returns.
                if (n++ >= 8) break;
                SpellHelper.magicDamage(p, null, e, 34 * pw, true);
                if (SpellHelper.weakToHoly(e)) e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0), p);
                SpellFx.beam(lvl(p), e.position().add(0, 14, 0), e.position(), Spell.School.DIVINE, 1.2F, 18);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 12, 40);
            SpellHelper.particleRing(lvl(p), ModParticles.HOLY_SPARK.get(), p.position(), 12, 80);
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.0F, 1.2F);
            return true;
        });

        // ── Valkyrie/Lesser Valkyrie — divine and martial spells mixed ──
        Set<RpgClass> valkyries = EnumSet.of(RpgClass.VALKYRIE, RpgClass.LESSER_VALKYRIE);
        // Every spell using valkyries is open to both VALKYRIE and LESSER_VALKYRIE.
        Spells.reg("valkyrie_strike", 1, Spell.School.DIVINE, 100, valkyries, (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4.5, true);
            if (t == null) { noTarget(p); return false; }
            // Deals attack + 3 × power physical damage and then 4 × power magic damage.
            SpellHelper.physicalDamage(p, t, attack(p) + 3 * pw);
            SpellHelper.magicDamage(p, null, t, 4 * pw, true);
            lvl(p).sendParticles(ParticleTypes.END_ROD, t.getX(), t.getY() + 1, t.getZ(), 14, 0.3, 0.5, 0.3, 0.08);
            lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.1F);
            sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.6F);
            return true;
        });
        Spells.reg("valkyrie_wings", 2, Spell.School.MARTIAL, 300, valkyries, (p, pw) -> {
            Vec3 look = p.getLookAngle().multiply(1, 0, 1);
            // A near-vertical look zeroes the horizontal part instead of failing, so the cast
            // becomes a straight 0.75 hop upward.
            if (look.lengthSqr() < 1.0E-4) look = new Vec3(0, 0, 0); else look = look.normalize();
            p.setDeltaMovement(look.x * 1.4, 0.75, look.z * 1.4);
            p.hurtMarked = true;
            p.fallDistance = 0;
            buff(p, MobEffects.MOVEMENT_SPEED, 100, 1);
            // Slow Falling for 3 seconds softens the landing after the leap.
            buff(p, MobEffects.SLOW_FALLING, 60, 0);
            lvl(p).sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1, p.getZ(), 24, 0.6, 0.4, 0.6, 0.05);
            sound(p, SoundEvents.PHANTOM_FLAP, 1.0F, 1.3F);
            return true;
        });
        Spells.reg("purifying_javelin", 3, Spell.School.DIVINE, 200, valkyries, (p, pw) -> {
            // The line is 16 blocks long and 1.0 wide, and every enemy on it is hit.
            List<LivingEntity> hit = SpellHelper.enemiesInLine(p, 16, 1.0);
            for (LivingEntity e : hit) {
                SpellHelper.magicDamage(p, null, e, 12 * pw, true);
                if (SpellHelper.weakToHoly(e)) e.addEffect(new MobEffectInstance(ModEffects.HOLY_FIRE, 100, 0), p);
            }
            Vec3 eye = p.getEyePosition();
            // The visual follows the full three-dimensional look for 16 blocks from the eyes,
            // while the hit set comes from enemiesInLine.
            SpellHelper.particleLine(lvl(p), ParticleTypes.END_ROD, eye, eye.add(p.getLookAngle().scale(16)), 0.4);
            sound(p, SoundEvents.TRIDENT_THROW.value(), 1.0F, 1.3F);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 0.6F, 1.8F);
            return true;
        });
        Spells.reg("valkyrie_aegis", 4, Spell.School.DIVINE, 900, valkyries, (p, pw) -> {
            buff(p, MobEffects.ABSORPTION, 400, 1);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 200, 0);
            SpellHelper.particleRing(lvl(p), ParticleTypes.END_ROD, p.position().add(0, 1, 0), 1.2, 30);
            sound(p, SoundEvents.BEACON_ACTIVATE, 0.8F, 1.5F);
            return true;
        });
        // The summon goes through GreatTombMagic.actor(p) rather than the player directly, with
        // 1200 as the second argument.
        Spells.reg("einherjar", 5, Spell.School.MARTIAL, 2400, valkyries,
                (p, pw) -> EinherjarEntity.summon(GreatTombMagic.actor(p), 1200));
        Spells.reg("celestial_charge", 6, Spell.School.MARTIAL, 400, valkyries, (p, pw) -> {
            Vec3 look = p.getLookAngle().multiply(1, 0, 1);
            if (look.lengthSqr() < 1.0E-4) return false;
            look = look.normalize();
            // Physical damage only, at 1.2 × attack, with knockback of 1.2 forward along the
            // charge.
            for (LivingEntity e : SpellHelper.enemiesInLine(p, 8, 1.5)) {
                SpellHelper.physicalDamage(p, e, attack(p) * 1.2F);
                e.knockback(1.2, -look.x, -look.z);
            }
            // A lower lift than divine_charge: 0.2 instead of 0.25.
            p.setDeltaMovement(look.x * 1.9, 0.2, look.z * 1.9);
            p.hurtMarked = true;
            p.fallDistance = 0;
            SpellHelper.particleLine(lvl(p), ParticleTypes.END_ROD, p.position().add(0, 1, 0), p.position().add(look.scale(8)).add(0, 1, 0), 0.5);
            sound(p, SoundEvents.PHANTOM_SWOOP, 1.0F, 1.2F);
            return true;
        });
        Spells.reg("clean_kill", 7, Spell.School.MARTIAL, 600, valkyries, (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4.5, true);
            if (t == null) { noTarget(p); return false; }
            // Below 30% of maximum health the multiplier is 4.0 instead of 2.5. A 100-health
            // target at 29 health takes 4 × attack, but at exactly 30 it takes 2.5 × attack,
            // because the comparison is strict.
            boolean low = t.getHealth() < t.getMaxHealth() * 0.30F;
            SpellHelper.physicalDamage(p, t, attack(p) * (low ? 4.0F : 2.5F));
            lvl(p).sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1, t.getZ(), 20, 0.3, 0.5, 0.3, 0.3);
            lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("vermilion_nova", 8, Spell.School.DIVINE, 900, valkyries, (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 24, true);
            if (t == null) { noTarget(p); return false; }
            // Deals 30 × power to the target, then 15 × power to the other enemies within 3.5
            // blocks of it. The target is skipped in the loop so it is not hit twice.
            SpellHelper.magicDamage(p, null, t, 30 * pw, true);
            t.igniteForSeconds(5);
            for (LivingEntity e : SpellHelper.enemiesAround(p, t.position(), 3.5)) {
                if (e == t) continue;
                SpellHelper.magicDamage(p, null, e, 15 * pw, true);
                e.igniteForSeconds(3);
            }
            SpellFx.beam(lvl(p), t.position().add(0, 14, 0), t.position(), Spell.School.DIVINE, 1.6F, 18);
            lvl(p).sendParticles(ParticleTypes.FLAME, t.getX(), t.getY() + 1, t.getZ(), 60, 0.8, 1.6, 0.8, 0.05);
            lvl(p).sendParticles(new DustParticleOptions(new Vector3f(0.85F, 0.08F, 0.1F), 2.0F),
                    t.getX(), t.getY() + 1.5, t.getZ(), 80, 0.9, 2.0, 0.9, 0);
            sound(p, SoundEvents.BLAZE_SHOOT, 1.0F, 0.6F);
            sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.6F, 1.6F);
            return true;
        });
        Spells.reg("valhalla_blessing", 9, Spell.School.DIVINE, 2400, valkyries, (p, pw) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 12)) {
                buff(a, MobEffects.DAMAGE_BOOST, 400, 1);
                buff(a, MobEffects.DAMAGE_RESISTANCE, 400, 0);
                buff(a, MobEffects.REGENERATION, 400, 0);
                lvl(p).sendParticles(ParticleTypes.END_ROD, a.getX(), a.getY() + 1, a.getZ(), 12, 0.4, 0.6, 0.4, 0.05);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DIVINE, 12, 40);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.2F);
            return true;
        });

        // ── Monk ---------------------------------------------------------------------------------
        Spells.reg("ki_strike", 1, Spell.School.MARTIAL, 100, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4, true);
            if (t == null) { noTarget(p); return false; }
            // Deals attack + 4 × power physical damage at up to 4 blocks.
            SpellHelper.physicalDamage(p, t, attack(p) + 4 * pw);
            // The push direction runs from caster to target. A zero difference normalizes to zero,
            // leaving no direction for the knockback.
            Vec3 push = t.position().subtract(p.position()).normalize();
            t.knockback(0.8, -push.x, -push.z);
            lvl(p).sendParticles(ParticleTypes.EXPLOSION, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            lvl(p).sendParticles(ParticleTypes.FLASH, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0F, 0.8F);
            sound(p, SoundEvents.GENERIC_EXPLODE.value(), 0.4F, 1.6F);
            return true;
        });
        Spells.reg("ki_healing", 2, Spell.School.MARTIAL, 600, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            // Heals 25% of maximum health times power, with power capped at 1.5, so the heal never
            // exceeds 37.5%. For example, 20 maximum health at power 2 heals 7.5.
            p.heal(p.getMaxHealth() * 0.25F * Math.min(pw, 1.5F));
            buff(p, MobEffects.REGENERATION, 100, 0);
            lvl(p).sendParticles(ParticleTypes.HAPPY_VILLAGER, p.getX(), p.getY() + 1, p.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 0.6F, 1.6F);
            return true;
        });
        Spells.reg("iron_skin", 3, Spell.School.MARTIAL, 900, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            // 30 seconds of IRON_SKIN on the caster alone.
            buff(p, ModEffects.IRON_SKIN, 600, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1, p.getZ(), 20, 0.4, 0.6, 0.4, 0.1);
            sound(p, SoundEvents.ARMOR_EQUIP_IRON.value(), 1.0F, 0.8F);
            return true;
        });
        Spells.reg("flurry", 4, Spell.School.MARTIAL, 240, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4, true);
            if (t == null) { noTarget(p); return false; }
            // Up to five hits, stopping early once the target dies. Each is 0.5 × attack + 2 ×
            // power, so attack 6 at power 1 gives 5 per hit and 25 over five.
            for (int i = 0; i < 5 && t.isAlive(); i++)
                SpellHelper.physicalDamage(p, t, attack(p) * 0.5F + 2 * pw);
            lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, t.getX(), t.getY() + 1, t.getZ(), 3, 0.3, 0.3, 0.3, 0);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 1.6F);
            return true;
        });
        Spells.reg("massive_resistance", 5, Spell.School.MARTIAL, 1200, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            buff(p, ModEffects.MASSIVE_RESISTANCE, 200, 0);
            SpellHelper.particleRing(lvl(p), ParticleTypes.END_ROD, p.position(), 2, 30);
            sound(p, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.8F, 1.4F);
            return true;
        });
        Spells.reg("stunning_palm", 6, Spell.School.MARTIAL, 400, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.physicalDamage(p, t, attack(p) * 0.6F + 6 * pw);
            // Bosses get a third of the duration: 20 ticks instead of 60.
            int ticks = MobLevelEvents.isBoss(t) ? 20 : 60;
            // Slowness at amplifier 9 is level X, and Weakness at amplifier 2 is level III.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9), p);
            t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 2), p);
            lvl(p).sendParticles(ParticleTypes.ELECTRIC_SPARK, t.getX(), t.getY() + 1.6, t.getZ(), 15, 0.3, 0.2, 0.3, 0.1);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 0.7F);
            return true;
        });
        Spells.reg("wind_step", 7, Spell.School.MARTIAL, 300, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            Vec3 look = p.getLookAngle().multiply(1, 0, 1).normalize();
            // A flat dash at 2.2 with a 0.25 lift, faster than the charges' 1.9.
            p.setDeltaMovement(look.x * 2.2, 0.25, look.z * 2.2);
            p.hurtMarked = true;
            p.fallDistance = 0;
            buff(p, MobEffects.MOVEMENT_SPEED, 100, 1);
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.3, p.getZ(), 15, 0.4, 0.1, 0.4, 0.05);
            sound(p, SoundEvents.BREEZE_JUMP, 1.0F, 1.2F);
            return true;
        });
        Spells.reg("diamond_body", 8, Spell.School.MARTIAL, 1800, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            // Resistance II plus DIAMOND_BODY for 10 seconds.
            buff(p, MobEffects.DAMAGE_RESISTANCE, 200, 1);
            buff(p, ModEffects.DIAMOND_BODY, 200, 0);
            lvl(p).sendParticles(ParticleTypes.WAX_ON, p.getX(), p.getY() + 1, p.getZ(), 25, 0.4, 0.7, 0.4, 0.1);
            sound(p, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("ki_burst", 9, Spell.School.MARTIAL, 600, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4, true);
            if (t == null) { noTarget(p); return false; }
            // Deals 2 × attack + 20 × power, with knockback of 1.6, double ki_strike's.
            SpellHelper.physicalDamage(p, t, attack(p) * 2 + 20 * pw);
            Vec3 push = t.position().subtract(p.position()).normalize();
            t.knockback(1.6, -push.x, -push.z);
            lvl(p).sendParticles(ParticleTypes.EXPLOSION_EMITTER, t.getX(), t.getY() + 1, t.getZ(), 1, 0, 0, 0, 0);
            p.swing(InteractionHand.MAIN_HAND, true);
            sound(p, SoundEvents.GENERIC_EXPLODE.value(), 0.8F, 1.2F);
            return true;
        });
        Spells.reg("ki_awakening", 10, Spell.School.MARTIAL, 3600, EnumSet.of(RpgClass.MONK), (p, pw) -> {
            // Five self-buffs, each lasting 20 seconds: Speed II, Strength II, Regeneration I,
            // IRON_SKIN and MASSIVE_RESISTANCE.
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 1);
            buff(p, MobEffects.DAMAGE_BOOST, 400, 1);
            buff(p, MobEffects.REGENERATION, 400, 0);
            buff(p, ModEffects.IRON_SKIN, 400, 0);
            buff(p, ModEffects.MASSIVE_RESISTANCE, 400, 0);
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 3, 40);
            lvl(p).sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1, p.getZ(), 40, 0.5, 1.0, 0.5, 0.05);
            sound(p, SoundEvents.BEACON_ACTIVATE, 1.0F, 1.6F);
            return true;
        });

        // ── Illusionist -------------------------------------------------------------------------
        // mindless targets take half damage from the phantasm.
        Spells.reg("phantasmal_bolt", 1, Spell.School.SHADOW, 40, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 18, true);
            if (t == null) { noTarget(p); return false; }
            // Mindless targets take 4 × power, others 8 × power. The final false flag differs from
            // the true that the divine spells pass.
            SpellHelper.magicDamage(p, null, t, (SpellHelper.mindless(t) ? 4.0F : 8.0F) * pw, false);
            SpellFx.beam(lvl(p), p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(),
                    Spell.School.SHADOW, 0.25F, 8);
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 0.8F, 1.4F);
            return true;
        });
        Spells.reg("mirror_image", 2, Spell.School.SHADOW, 600, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            // MIRROR_IMAGE at amplifier 2 for one minute. grand_illusion uses amplifier 4.
            buff(p, ModEffects.MIRROR_IMAGE, 1200, 2);
            for (int i = 0; i < 3; i++) {
                // Three puffs at 0°, 120° and 240° around the caster, at radius 1.2.
                double a = Math.PI * 2 * i / 3;
                lvl(p).sendParticles(ParticleTypes.WITCH, p.getX() + Math.cos(a) * 1.2,
                        p.getY() + 1, p.getZ() + Math.sin(a) * 1.2, 12, 0.2, 0.6, 0.2, 0.01);
            }
            sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 1.0F);
            return true;
        });
        Spells.reg("displacement", 3, Spell.School.SHADOW, 300, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            Vec3 from = p.position();
            Vec3 end = SpellHelper.lookEnd(p, 10);
            // dir runs from the eyes to the look end. Its vertical part is dropped, so the move is
            // horizontal and dest keeps the caster's feet height.
            Vec3 dir = end.subtract(p.getEyePosition());
            // The horizontal distance is capped at 10, shortened by 1 and never taken below 0. If
            // the look end lies 6 blocks away horizontally, the move is 5.
            Vec3 dest = from.add(dir.multiply(1, 0, 1).normalize().scale(
                    Math.max(0.0, Math.min(10.0, dir.horizontalDistance()) - 1.0)));
            // The caster's box is shifted by the move and tested for collision. An occupied
            // destination fails with the no-target message.
            if (!lvl(p).noCollision(p, p.getBoundingBox().move(dest.subtract(from)))) { noTarget(p); return false; }
            // AinzSpells.refuses has the last word on the destination, after the collision test
            // and before anything changes.
            if (AinzSpells.refuses(p, dest)) return false;
            // Mobs within 16 blocks of the start point that were targeting the caster lose it
            // before the teleport.
            for (LivingEntity e : SpellHelper.enemiesAround(p, from, 16))
                if (e instanceof Mob m && m.getTarget() == p) m.setTarget(null);   // they lose sight of you
            lvl(p).sendParticles(ParticleTypes.WITCH, from.x, from.y + 1, from.z, 30, 0.3, 0.8, 0.3, 0.02);
            // Particles were sent at the start point first, so they mark where the caster left
            // from.
            p.teleportTo(dest.x, dest.y, dest.z);
            // Fall distance is cleared after the move.
            p.fallDistance = 0;
            sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 1.3F);
            return true;
        });
        Spells.reg("confusion", 4, Spell.School.SHADOW, 900, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            List<LivingEntity> foes = SpellHelper.foesAround(p, p.position(), 8);
            int n = 0;
            for (LivingEntity e : foes) {
                // Mindless and boss foes are skipped and are not counted.
                if (SpellHelper.mindless(e) || MobLevelEvents.isBoss(e)) continue;
                e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0), p);
                // hasEffect is checked again after addEffect, so only a Mob that really kept
                // Nausea is turned.
                if (e instanceof Mob m && e.hasEffect(MobEffects.CONFUSION)) {
                    LivingEntity other = null;
                    // Picks the living foe nearest to e, other than e itself. When e is the only
                    // foe, other stays null and setTarget(null) just clears its target.
                    for (LivingEntity o : foes) if (o != e && o.isAlive() && (other == null
                            || o.distanceToSqr(e) < other.distanceToSqr(e))) other = o;
                    m.setTarget(other);   // turn it on the nearest other foe
                }
                // n counts every foe that was tried, including one whose effect did not take.
                n++;
            }
            if (n == 0) { noTarget(p); return false; }
            SpellFx.circle(lvl(p), p.position(), Spell.School.SHADOW, 8, 30);
            sound(p, SoundEvents.ILLUSIONER_PREPARE_BLINDNESS, 1.0F, 0.9F);
            return true;
        });
        Spells.reg("phantom_terror", 5, Spell.School.SHADOW, 600, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 18, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.magicDamage(p, null, t, 10 * pw, false);
            // Mindless targets take only the 10 × power damage. Others also get Weakness II and
            // Slowness II for 8 seconds.
            if (!SpellHelper.mindless(t)) {
                t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1), p);
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 1), p);
                // Non-boss mobs also drop their current target.
                if (t instanceof Mob m && !MobLevelEvents.isBoss(t)) m.setTarget(null);
            }
            lvl(p).sendParticles(ParticleTypes.SCULK_SOUL, t.getX(), t.getY() + 1.5, t.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            sound(p, SoundEvents.WARDEN_NEARBY_CLOSER, 0.8F, 1.4F);
            return true;
        });
        Spells.reg("mass_invisibility", 6, Spell.School.SHADOW, 1800, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            List<LivingEntity> allies = SpellHelper.alliesAround(p, 10);
            // For each ally, the enemies within 16 blocks of that ally are scanned, so the work
            // grows with allies × enemies.
            for (LivingEntity a : allies) {
                buff(a, MobEffects.INVISIBILITY, 300, 0);
                // nearby foes drop the ally as their target
                for (LivingEntity e : SpellHelper.enemiesAround(p, a.position(), 16))
                    if (e instanceof Mob m && m.getTarget() == a) m.setTarget(null);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.SHADOW, 10, 30);
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 0.7F);
            return true;
        });
        Spells.reg("borrowed_face", 7, Spell.School.SHADOW, 1800, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            // 30 seconds of DISGUISE. Only non-boss, non-mindless mobs within 24 blocks that were
            // targeting the caster lose their target.
            buff(p, ModEffects.DISGUISE, 600, 0);
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 24))
                if (e instanceof Mob m && m.getTarget() == p && !MobLevelEvents.isBoss(e)
                        && !SpellHelper.mindless(e)) m.setTarget(null);
            lvl(p).sendParticles(ParticleTypes.WITCH, p.getX(), p.getY() + 1, p.getZ(), 25, 0.3, 0.8, 0.3, 0.02);
            sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 0.7F);
            return true;
        });
        Spells.reg("phantasmal_killer", 8, Spell.School.SHADOW, 1200, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 18, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.magicDamage(p, null, t, 24 * pw, false);
            // Every check comes after the 24 × power damage, so the health test sees the reduced
            // value. A 100-health mob left at 24 health is killed outright, while one left at 25
            // survives.
            if (t.isAlive() && !SpellHelper.mindless(t) && !MobLevelEvents.isBoss(t)
                    && !MobLevelEvents.isMiniBoss(t) && !(t instanceof Player)
                    && t.getHealth() < t.getMaxHealth() * 0.25F) {
                // finish off a weakened target, ignoring invulnerability frames
                t.invulnerableTime = 0;
                // Float.MAX_VALUE is dealt as indirect magic damage, with the caster as both
                // direct and causing entity.
                t.hurt(p.damageSources().indirectMagic(p, p), Float.MAX_VALUE);
            }
            lvl(p).sendParticles(ParticleTypes.SCULK_SOUL, t.getX(), t.getY() + 1, t.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
            sound(p, SoundEvents.WARDEN_ROAR, 0.6F, 1.6F);
            return true;
        });
        Spells.reg("mind_maze", 9, Spell.School.SHADOW, 1500, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 18, true);
            // A mindless target fails exactly like a missing one, before any damage.
            if (t == null || SpellHelper.mindless(t)) { noTarget(p); return false; }
            SpellHelper.magicDamage(p, null, t, 8 * pw, false);
            int ticks = MobLevelEvents.isBoss(t) ? 40 : 120;   // shorter on bosses
            // Slowness X, Blindness and Weakness V last 6 seconds, or 2 seconds on bosses.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9), p);
            t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0), p);
            t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 4), p);
            // Any Mob drops its target here, bosses included.
            if (t instanceof Mob m) m.setTarget(null);
            SpellHelper.particleRing(lvl(p), ParticleTypes.WITCH, t.position(), 2, 30);
            sound(p, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.0F, 0.8F);
            return true;
        });
        Spells.reg("grand_illusion", 10, Spell.School.SHADOW, 3600, EnumSet.of(RpgClass.ILLUSIONIST), (p, pw) -> {
            // mirror images, invisibility for allies, and the crowd confused
            buff(p, ModEffects.MIRROR_IMAGE, 1200, 4);
            // The a != p check keeps the caster from becoming invisible.
            for (LivingEntity a : SpellHelper.alliesAround(p, 12))
                if (a != p) buff(a, MobEffects.INVISIBILITY, 200, 0);
            // Same retargeting as confusion, with radius 16 and 10 seconds of Nausea. Nothing is
            // counted, and the cast succeeds even with no foes.
            List<LivingEntity> foes = SpellHelper.foesAround(p, p.position(), 16);
            for (LivingEntity e : foes) {
                if (SpellHelper.mindless(e) || MobLevelEvents.isBoss(e)) continue;
                e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0), p);
                if (e instanceof Mob m && e.hasEffect(MobEffects.CONFUSION)) {
                    LivingEntity other = null;
                    for (LivingEntity o : foes) if (o != e && o.isAlive() && (other == null
                            || o.distanceToSqr(e) < other.distanceToSqr(e))) other = o;
                    m.setTarget(other);
                }
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.SHADOW, 16, 60);
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 0.5F);
            return true;
        });

        Spells.reg("delayed_resurrection", 8, Spell.School.DIVINE, 6000, EnumSet.of(RpgClass.PRIEST, RpgClass.NECROMANCER), (p, pw) -> {
            // Targets the looked-at ally within 16 blocks, or the caster. 12000 ticks is ten
            // minutes.
            LivingEntity t = allyOrSelf(p, 16);
            buff(t, ModEffects.DELAYED_RESURRECTION, 12000, 0);
            lvl(p).sendParticles(ParticleTypes.TOTEM_OF_UNDYING, t.getX(), t.getY() + 1, t.getZ(), 30, 0.4, 0.8, 0.4, 0.2);
            sound(p, SoundEvents.BEACON_POWER_SELECT, 1.0F, 0.8F);
            return true;
        });
        // ── Resurrection rites ──
        Set<RpgClass> raisers = EnumSet.of(RpgClass.PRIEST, RpgClass.NECROMANCER);
        // Each rite's spell id comes from its enum constant, and the lambda passes that same
        // constant to Resurrection.cast, whose result is the cast result.
        Spells.reg(Resurrection.Rite.RAISE_DEAD.spellId, 5, Spell.School.DIVINE, 1200, raisers,
                (p, pw) -> Resurrection.cast(p, Resurrection.Rite.RAISE_DEAD));
        Spells.reg(Resurrection.Rite.RESURRECTION.spellId, 7, Spell.School.DIVINE, 2400, raisers,
                (p, pw) -> Resurrection.cast(p, Resurrection.Rite.RESURRECTION));
        Spells.reg(Resurrection.Rite.TRUE_RESURRECTION.spellId, 9, Spell.School.DIVINE, 3600, raisers,
                (p, pw) -> Resurrection.cast(p, Resurrection.Rite.TRUE_RESURRECTION));

        // ── Amplifications ──
        amplification("physical_amplification", Spell.School.MARTIAL,
                EnumSet.of(RpgClass.WARRIOR, RpgClass.KNIGHT, RpgClass.ASSASSIN, RpgClass.RANGER,
                        RpgClass.COMMANDER, RpgClass.PALADIN, RpgClass.MONK),
                ModEffects.PHYSICAL_AMPLIFICATION, ParticleTypes.CRIT, SoundEvents.PLAYER_ATTACK_STRONG);
        // Open only to the four casting classes.
        amplification("magic_amplification", Spell.School.ARCANE,
                EnumSet.of(RpgClass.MAGE, RpgClass.PRIEST, RpgClass.NECROMANCER, RpgClass.ILLUSIONIST),
                ModEffects.MAGIC_AMPLIFICATION, ParticleTypes.ENCHANT, SoundEvents.ENCHANTMENT_TABLE_USE);
        // allOf makes resistance and special amplification available to every RpgClass.
        amplification("resistance_amplification", Spell.School.MARTIAL, EnumSet.allOf(RpgClass.class),
                ModEffects.RESIST_AMPLIFICATION, ParticleTypes.HAPPY_VILLAGER, SoundEvents.ARMOR_EQUIP_IRON.value());
        // Same helper, with END_ROD particles and the beacon sound.
        amplification("special_amplification", Spell.School.MARTIAL, EnumSet.allOf(RpgClass.class),
                ModEffects.SPECIAL_AMPLIFICATION, ParticleTypes.END_ROD, SoundEvents.BEACON_ACTIVATE);

        // Registered with no class set, using regCommon. APPRAISAL lasts one minute.
        Spells.regCommon("appraisal", 1, Spell.School.MARTIAL, 1200, (p, pw) -> {
            buff(p, ModEffects.APPRAISAL, 1200, 0);
            lvl(p).sendParticles(ParticleTypes.ENCHANT, p.getX(), p.getEyeY(), p.getZ(), 20, 0.3, 0.2, 0.3, 0.6);
            sound(p, SoundEvents.SPYGLASS_USE, 1.0F, 1.0F);
            return true;
        });

        // Runs only after every spell in this class has been registered.
        WishUponAStar.register();
    }

    /**
     * Builds one self-buff spell per call, with AMPLIFY_TIER and AMPLIFY_COOLDOWN in the second
     * and fourth positions of Spells.reg. Each lambda captures its own effect, particle and sound.
     */
    private static void amplification(String id, Spell.School school, Set<RpgClass> classes,
                                      Holder<MobEffect> effect,
                                      ParticleOptions particle, SoundEvent sound) {
        Spells.reg(id, AMPLIFY_TIER, school, AMPLIFY_COOLDOWN, classes, (p, pw) -> {
            // Power below 2.5 gives amplifier 0, while 2.5 or more gives amplifier 1, so power
            // exactly 2.5 already earns the stronger level. Either lasts 30 seconds.
            buff(p, effect, AMPLIFY_TICKS, pw >= AMPLIFY_STRONG ? 1 : 0);
            lvl(p).sendParticles(particle, p.getX(), p.getY() + 1, p.getZ(), 24, 0.4, 0.6, 0.4, 0.1);
            sound(p, sound, 1.0F, 1.2F);
            return true;
        });
    }

    /* ── shared mechanics ───────────────────────────────────────────────────────────────────────── */

    private static final DustParticleOptions SMOKE =
            new DustParticleOptions(new Vector3f(0.25F, 0.25F, 0.28F), 2.5F);
    /**
     * Built once and shared. CURSE is used by enfeeblement and fragility_curse, and SMOKE by
     * smoke_bomb.
     */
    private static final DustParticleOptions CURSE =
            new DustParticleOptions(new Vector3f(0.4F, 0.2F, 0.55F), 1.3F);

    /**
     * Public, so code outside this class can refer to these spell ids without repeating the
     * strings.
     */
    public static final String DISPEL_METAMORPHOSIS = "dispel_metamorphosis";
    public static final String SUMMON_WRATH = "summon_wrath";
    public static final String SUMMON_GREED = "summon_greed";
    public static final String SUMMON_ENVY = "summon_envy";
    public static final String SUMMON_HANZO = "summon_hanzo";
    /**
     * Serves as both the box inflation and the sphere test in dispel_metamorphosis, and also as
     * the drawn circle's radius.
     */
    private static final double DISPEL_RADIUS = 10.0;
    /** Casting power at which an amplification gets its stronger level. */
    public static final float AMPLIFY_STRONG = 2.5F;
    /**
     * 600 ticks is 30 seconds of effect per amplification.
     */
    private static final int AMPLIFY_TICKS = 600;
    /**
     * Fills the fourth argument of Spells.reg for every amplification.
     */
    private static final int AMPLIFY_COOLDOWN = 1800;
    /**
     * Fills the second argument of Spells.reg for every amplification.
     */
    private static final int AMPLIFY_TIER = 4;

    /**
     * Shorthand used by nearly every lambda, because sendParticles needs the ServerLevel.
     */
    private static ServerLevel lvl(ServerPlayer p) {
        return p.serverLevel();
    }

    /**
     * Plays at the caster's position on the PLAYERS channel. A null player excludes nobody, so the
     * caster hears it too.
     */
    private static void sound(ServerPlayer p, SoundEvent s, float volume, float pitch) {
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), s, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Effects from here are not ambient and show both particles and icon. addEffect gets no source
     * entity, unlike the direct calls that pass the caster. Reapplying an effect already present
     * follows vanilla merge rules.
     */
    private static void buff(LivingEntity e, Holder<MobEffect> effect, int ticks, int amp) {
        e.addEffect(new MobEffectInstance(effect, ticks, amp, false, true, true));
    }

    /**
     * Shows the shared no-target text in the action bar. The callers then return false themselves.
     */
    private static void noTarget(ServerPlayer p) {
        p.displayClientMessage(Component.translatable("message.zalvoro.no_target"), true);
    }

    /**
     * Reads the full ATTACK_DAMAGE attribute value, including active modifiers, and casts it to
     * float for the damage formulas.
     */
    private static float attack(ServerPlayer p) {
        return (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** The player's RPG level. */
    private static int level(ServerPlayer p) {
        // Read from the PLAYER_DATA attachment. The summon spells compare it against 40.
        return p.getData(ModAttachments.PLAYER_DATA).getLevel();
    }

    /** The looked-at ally within range, otherwise the caster. */
    private static LivingEntity allyOrSelf(ServerPlayer p, double range) {
        LivingEntity t = SpellHelper.lookTarget(p, range, false);
        // A non-ally looked at, or no target at all, yields the caster.
        return t != null && AllyUtil.isAlly(p, t) ? t : p;
    }

    /** Spell id of Ia! Shub-Niggurath! See {@link #iaShubNiggurath}. */
    public static final String IA_SHUB_NIGGURATH = "ia_shub_niggurath";
    /** Reach of the casting. */
    public static final double SHUB_RADIUS = 20;
    /** Kills needed per Dark Young raised. */
    public static final int SHUB_KILLS_PER_YOUNG = 10;
    /** Most Dark Young one casting can raise. */
    public static final int SHUB_MAX_YOUNG = 5;

    private static boolean iaShubNiggurath(ServerPlayer p, float pw) {
        // Every enemy within 20 blocks becomes a victim, with no limit on count.
        List<LivingEntity> victims = SpellHelper.enemiesAround(p, p.position(), SHUB_RADIUS);
        // With no victims, the spell fails with its own message and no visuals.
        if (victims.isEmpty()) {
            p.displayClientMessage(Component.translatable("message.zalvoro.shub_no_victims"), true);
            return false;
        }
        ServerLevel level = lvl(p);
        int killed = 0;
        for (LivingEntity e : victims) {
            // Enemies immune to instant death take 60 × power NEGATIVE elemental damage instead.
            // Everyone else gets Float.MAX_VALUE indirect magic damage.
            if (SpellHelper.immuneToInstantDeath(e)) {
                // immune to instant death: heavy negative damage instead
                ElementalDamage.deal(p, e, 60 * pw, Element.NEGATIVE);
            } else {
                e.invulnerableTime = 0;   // skip invulnerability frames
                e.hurt(p.damageSources().indirectMagic(p, p), Float.MAX_VALUE);
            }
            // Death is checked right after each hit, so an immune enemy counts as a kill only when
            // the elemental damage finishes it.
            if (!e.isAlive()) {
                killed++;
                level.sendParticles(ParticleTypes.SCULK_SOUL, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                        6, 0.3, 0.4, 0.3, 0.05);
            }
            // Ink is sent for every victim, whether killed or not.
            level.sendParticles(ParticleTypes.SQUID_INK, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                    10, 0.4, 0.6, 0.4, 0.05);
        }
        // the sight of it: ink and ruin radiating from the caster to the edge of the spell
        for (double r = 4; r <= SHUB_RADIUS; r += 4) {
            // Rings at radius 4, 8, 12, 16 and 20, with ink at 8 particles per block of radius (32
            // to 160) at half a block up, and soul rings 2.5 up at 0.8 × radius with 3 per block.
            SpellHelper.particleRing(level, ParticleTypes.SQUID_INK, p.position().add(0, 0.5, 0), r, (int) (r * 8));
            SpellHelper.particleRing(level, ParticleTypes.SCULK_SOUL, p.position().add(0, 2.5, 0), r * 0.8,
                    (int) (r * 3));
        }
        SpellFx.circle(level, p.position(), Spell.School.DEATH, (float) SHUB_RADIUS, 96);
        sound(p, SoundEvents.WARDEN_SONIC_BOOM, 2.0F, 0.5F);
        sound(p, SoundEvents.ELDER_GUARDIAN_CURSE, 1.5F, 0.5F);
        // Integer division: 9 kills give 0 young, 10 to 19 give 1, and 50 or more reach the cap of
        // 5.
        int young = Math.min(SHUB_MAX_YOUNG, killed / SHUB_KILLS_PER_YOUNG);
        for (int i = 0; i < young; i++) {
            // Young are spread evenly around the caster, starting 90° from its yaw; with 3 young
            // the angle steps by 120°. The loop never runs when young is 0.
            double a = Math.toRadians(p.getYRot() + 90) + i * (Math.PI * 2 / Math.max(1, young));
            // Each spawns 8 to 11 blocks out, at the caster's own height.
            double d = 8 + level.random.nextDouble() * 3;
            Vec3 at = new Vec3(p.getX() + Math.cos(a) * d, p.getY(), p.getZ() + Math.sin(a) * d);
            DarkYoungEntity.spawn(p, at);
        }
        // Both message keys receive killed and young as arguments.
        p.displayClientMessage(Component.translatable(young > 0 ? "message.zalvoro.shub_young"
                : "message.zalvoro.shub_reaped", killed, young), true);
        return true;
    }

    /** Persistent-data tags set on spell arrows. */
    public static final String ARROW_SLOW = "ogr_arrow_slow";
    /**
     * Set by explosive_arrow, together with ARROW_POWER.
     */
    public static final String ARROW_EXPLOSIVE = "ogr_arrow_explosive";
    public static final String ARROW_POWER = "ogr_arrow_power";
    /**
     * Set on every arrow built by arrow(), marking it as a spell arrow.
     */
    public static final String ARROW_ART = "ogr_arrow_art";

    /**
     * Builds, aims and spawns a spell arrow from an explicit start point. The returned Arrow is
     * already in the world, so callers that tag it afterwards tag a live entity.
     */
    static Arrow arrow(ServerPlayer p, Vec3 from, Vec3 dir, float velocity, float inaccuracy,
                       double damage, boolean pickup, int pierce) {
        // With pierce 0, no weapon stack is made and null is passed on.
        ItemStack weapon = null;
        if (pierce > 0) {
            weapon = new ItemStack(Items.CROSSBOW);
            // The crossbow carries Piercing at the pierce level, and the arrow is built from that
            // weapon stack. If the registry lookup throws, the shot goes ahead with an unenchanted
            // crossbow.
            try {  // go on without piercing if the enchantment can't be looked up
                weapon.enchant(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .getOrThrow(Enchantments.PIERCING), pierce);
            } catch (RuntimeException ignored) {
            }
        }
        // The ARROW stack is the projectile's own item, which is what a pickup returns.
        Arrow a = new Arrow(p.level(), p, new ItemStack(Items.ARROW), weapon);
        // The position is set before shoot, so the arrow flies from the given point.
        a.setPos(from.x, from.y, from.z);
        // shoot sets velocity from the direction scaled by velocity, with random spread scaled by
        // inaccuracy.
        a.shoot(dir.x, dir.y, dir.z, velocity, inaccuracy);
        a.setBaseDamage(damage);
        // Every spell arrow is a critical arrow, which in vanilla adds random bonus damage and the
        // crit trail.
        a.setCritArrow(true);
        a.getPersistentData().putBoolean(ARROW_ART, true);
        // ALLOWED lets a player pick the arrow back up, while DISALLOWED leaves nothing to
        // recover.
        a.pickup = pickup ? AbstractArrow.Pickup.ALLOWED : AbstractArrow.Pickup.DISALLOWED;
        p.level().addFreshEntity(a);
        return a;
    }

    private static Arrow arrow(ServerPlayer p, Vec3 dir, float velocity, float inaccuracy,
                               double damage, boolean pickup, int pierce) {
        // Fires from 0.1 below the caster's eyes.
        return arrow(p, p.getEyePosition().add(0, -0.1, 0), dir, velocity, inaccuracy, damage, pickup, pierce);
    }

    public static void rain(ServerPlayer p, Vec3 center, int count, double radius, double damage) {
        RandomSource rnd = p.getRandom();
        for (int i = 0; i < count; i++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform draw spreads points evenly over the disc's area
            // instead of bunching them at the centre. With radius 4, a draw of 0.25 gives r = 2.
            double r = Math.sqrt(rnd.nextDouble()) * radius;
            // Each arrow starts 12 to 15 blocks above the centre's height.
            Vec3 from = center.add(Math.cos(a) * r, 12 + rnd.nextDouble() * 3, Math.sin(a) * r);
            // Fired straight down at 2.2 with spread 2.0, no pickup and no piercing.
            arrow(p, from, new Vec3(0, -1, 0), 2.2F, 2.0F, damage, false, 0);
        }
    }

    /** Damage multiplier for long shots: +2% per block beyond 8, at most +60%. */
    public static float distanceBonus(double distance) {
        // At 20 blocks the result is 1 + (20 - 8) × 0.02 = 1.24. At or under 8 blocks it is 1.0,
        // and from 38 blocks on it stays at 1.6.
        return 1.0F + (float) Math.min(0.6, Math.max(0, distance - 8) * 0.02);
    }

    /**
     * Counts every stack whose item is an ArrowItem, which covers tipped and spectral arrows,
     * across every inventory slot.
     */
    public static int arrowsIn(Inventory inv) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof ArrowItem) n += s.getCount();
        }
        return n;
    }

    /** Consume arrows from the inventory. Returns true when the cast may proceed. */
    public static boolean takeArrows(ServerPlayer p, int n) {
        // Creative-mode players skip both the count check and the spending.
        if (p.getAbilities().instabuild) return true;
        Inventory inv = p.getInventory();
        // Checked up front, so a shortage never consumes part of the cost. The message receives n.
        if (arrowsIn(inv) < n) {
            p.displayClientMessage(Component.translatable("message.zalvoro.no_arrows", n)
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        int left = n;
        // Spends from the lowest slot index upward across mixed arrow types until n are taken. For
        // example, needing 3 with stacks of 2 and then 5 takes 2, then 1.
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof ArrowItem) {
                int take = Math.min(left, s.getCount());
                // shrink modifies the stack in the inventory itself, so no slot has to be written
                // back.
                s.shrink(take);
                left -= take;
            }
        }
        return true;
    }
}
