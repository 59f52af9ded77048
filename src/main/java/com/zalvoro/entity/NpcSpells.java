/*
 * Decides which book spells an NPC can use and carries out the chosen one. cast checks the spell
 * id against fixed tables in a set order: melee-book spells are refused, then heals, buffs,
 * curses, area, weapon, arrow, bolt and single-target projectile spells. The first table that
 * matches wins, so ids listed twice take the earlier branch. Each branch checks range and usually
 * line of sight, applies its effect through the private helpers, and then calls fx for the shared
 * cast pose, particles and sound.
 */
package com.zalvoro.entity;

import com.zalvoro.combat.BossArts;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModEffects;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Cast-behaviour registry for the spell library as used by NPCs.
 *
 * <p>{@link #usable} tells whether a book spell is known to this registry;
 * {@link #cast} then performs the effect for the chosen one. Spell damage
 * scales with the spell's tier (clamped to 1..10).
 */
public final class NpcSpells {

    /**
     * Every member is static, so the class is never instantiated.
     */
    private NpcSpells() {}

    /** Self/ally buff: effect, duration, amplifier, and whether allies get it too. */
    private record Buff(Holder<MobEffect> effect, int ticks, int amp, boolean allies) {}
    /**
     * self gives the buff only to the caster. all gives it to each entity returned by
     * SpellHelper.alliesAround within 8 blocks, and cast never adds it to the caster directly.
     */
    private static Buff self(Holder<MobEffect> e, int ticks, int amp) { return new Buff(e, ticks, amp, false); }
    private static Buff all(Holder<MobEffect> e, int ticks, int amp) { return new Buff(e, ticks, amp, true); }

    /**
     * Maps a spell id to the buffs it grants, with durations in ticks (600 is 30 seconds) and
     * amplifier 0 meaning level I. The first buff of each list also serves as the already-active
     * check in cast, so reordering a list changes when the spell may be recast.
     */
    private static final Map<String, List<Buff>> BUFFS = Map.ofEntries(
            Map.entry("invisibility", List.of(self(MobEffects.INVISIBILITY, 600, 0))),
            Map.entry("mass_invisibility", List.of(all(MobEffects.INVISIBILITY, 300, 0))),
            Map.entry("blessing", List.of(all(MobEffects.REGENERATION, 200, 0), all(MobEffects.DAMAGE_RESISTANCE, 400, 0))),
            Map.entry("sacred_shield", List.of(self(MobEffects.ABSORPTION, 600, 3))),
            Map.entry("perfect_warrior", List.of(self(ModEffects.PERFECT_WARRIOR, 1200, 0))),
            Map.entry("lionheart", List.of(all(ModEffects.LIONHEART, 3600, 0))),
            Map.entry("divine_barrier", List.of(all(ModEffects.LIONHEART, 3600, 0), all(MobEffects.ABSORPTION, 600, 1))),
            Map.entry("aura_of_light", List.of(all(MobEffects.REGENERATION, 300, 1), all(MobEffects.DAMAGE_RESISTANCE, 300, 0))),
            Map.entry("berserk", List.of(self(ModEffects.BERSERK, 400, 0), self(MobEffects.MOVEMENT_SPEED, 400, 0))),
            Map.entry("energy_shield", List.of(self(ModEffects.ENERGY_SHIELD, 300, 0))),
            Map.entry("interception", List.of(self(ModEffects.INTERCEPT, 400, 0))),
            Map.entry("bastion", List.of(self(ModEffects.BASTION, 300, 0), all(MobEffects.DAMAGE_RESISTANCE, 300, 1))),
            Map.entry("iron_skin", List.of(self(ModEffects.IRON_SKIN, 600, 0))),
            Map.entry("massive_resistance", List.of(self(ModEffects.MASSIVE_RESISTANCE, 200, 0))),
            Map.entry("wind_step", List.of(self(MobEffects.MOVEMENT_SPEED, 100, 1))),
            Map.entry("diamond_body", List.of(self(MobEffects.DAMAGE_RESISTANCE, 200, 1), self(ModEffects.DIAMOND_BODY, 200, 0))),
            Map.entry("ki_awakening", List.of(self(MobEffects.MOVEMENT_SPEED, 400, 1), self(MobEffects.DAMAGE_BOOST, 400, 1),
                    self(MobEffects.REGENERATION, 400, 0), self(ModEffects.IRON_SKIN, 400, 0),
                    self(ModEffects.MASSIVE_RESISTANCE, 400, 0))),
            Map.entry("mirror_image", List.of(self(ModEffects.MIRROR_IMAGE, 1200, 2))),
            Map.entry("fortress", List.of(self(MobEffects.DAMAGE_RESISTANCE, 100, 2))),
            Map.entry("ability_boost", List.of(self(MobEffects.DAMAGE_BOOST, 600, 0), self(MobEffects.MOVEMENT_SPEED, 600, 0))),
            Map.entry("battle_spirit", List.of(self(MobEffects.DAMAGE_BOOST, 600, 2), self(MobEffects.DAMAGE_RESISTANCE, 600, 1),
                    self(MobEffects.REGENERATION, 600, 0))),
            Map.entry("war_cry", List.of(all(MobEffects.DAMAGE_BOOST, 300, 0))),
            Map.entry("delayed_resurrection", List.of(self(ModEffects.DELAYED_RESURRECTION, 12000, 0))));

    /**
     * Ids with no case of their own in heal, such as light_heal, take its default heal of 6 times
     * power.
     */
    private static final Set<String> HEALS = Set.of("light_heal", "heal", "circle_of_healing",
            "purification", "lay_on_hands", "ki_healing");
    private static final Set<String> WEAPON = Set.of("instant_slash", "armor_pierce", "ki_strike", "stunning_palm",
            "flurry", "holy_strike", "smite_evil", "divine_charge", "order_charge", "assassinate", "spatial_slash");
    /**
     * barrage, arrow_rain, arrow_storm and explosive_arrow also sit in AREA, which is checked
     * first, so only the other three ids reach the arrow branch. This set also tells the area
     * branch to centre on the target.
     */
    private static final Set<String> ARROWS = Set.of("precise_shot", "piercing_arrow", "sniper_shot", "barrage",
            "arrow_rain", "arrow_storm", "explosive_arrow");
    private static final Set<String> AREA = Set.of("negative_burst", "consecration", "ki_burst", "shadow_dance",
            "six_light_slashes", "insect_swarm", "turn_undead", "heavens_wrath", "arrow_rain", "arrow_storm", "barrage",
            "explosive_arrow");
    /**
     * heavens_wrath also sits in AREA, so it is cast as an area hit that adds a bolt, never
     * through the bolt branch.
     */
    private static final Set<String> BOLTS = Set.of("lightning", "dragon_lightning", "judgment_ray", "judgment", "heavens_wrath");
    private static final Set<String> CURSES = Set.of("enfeeblement", "fragility_curse", "confusion", "phantom_terror",
            "mind_maze", "grand_illusion", "smoke_bomb", "duel_call");
    private static final Set<String> SINGLE = Set.of("magic_arrow", "fireball", "holy_smite", "negative_touch",
            "life_drain", "grasp_heart", "reality_slash", "phantasmal_bolt", "phantasmal_killer");

    /** Whether the NPC can use this book spell; melee-book attacks count as usable too. */
    public static boolean usable(Spell spell) {
        // A spell is usable if it is a melee-book spell or its id appears in any table. Ids
        // missing from every table are never usable.
        String id = spell.id();
        return Spells.meleeBook(spell) || BUFFS.containsKey(id) || HEALS.contains(id) || WEAPON.contains(id)
                || ARROWS.contains(id) || AREA.contains(id) || BOLTS.contains(id) || CURSES.contains(id)
                || SINGLE.contains(id);
    }

    /** Performs {@code spell}; returns whether it was cast. Melee-book attacks are
     *  never cast here; ask {@link Spells#meleeBook} first. */
    public static boolean cast(CustomNpcEntity npc, Spell spell, LivingEntity t, double dist, boolean sees) {
        String id = spell.id();
        if (Spells.meleeBook(spell)) return false;
        // The multiplier is 0.8 + 0.2 × tier, with tier clamped to 1..10. Tier 1 gives 1.0×, tier
        // 5 gives 1.8× and tier 10 gives 2.8×, and a tier of 0 or below counts as 1. The weapon
        // branch does not use this value.
        float dmg = npc.spellDamage() * (0.8f + 0.2f * Math.max(1, Math.min(10, spell.tier())));

        // Heals ignore the target and its distance, and success depends only on a wounded ally.
        if (HEALS.contains(id)) return heal(npc, id);

        List<Buff> buffs = BUFFS.get(id);
        if (buffs != null) {
            // The buff fails when the target is more than 12 blocks away or the caster already has
            // the first listed effect. This stops a recast while the buff is still running.
            if (dist > 12 || npc.hasEffect(buffs.get(0).effect())) return false;
            for (Buff b : buffs) {
                if (b.allies()) for (LivingEntity a : SpellHelper.alliesAround(npc, 8)) {
                    // The arguments are not ambient, visible particles and shown icon.
                    a.addEffect(new MobEffectInstance(b.effect(), b.ticks(), b.amp(), false, true, true));
                } else npc.addEffect(new MobEffectInstance(b.effect(), b.ticks(), b.amp(), false, true, true));
            }
            // perfect_warrior also restores 20 health points at once.
            if (id.equals("perfect_warrior")) npc.heal(20);
            if (id.equals("war_cry")) for (LivingEntity e : SpellHelper.foesAround(npc, npc.position(), 6))
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), npc);
            fx(npc, spell, SoundEvents.ILLUSIONER_PREPARE_BLINDNESS);
            return true;
        }

        if (CURSES.contains(id)) {
            if (dist > 16 || !sees) return false;
            // These three ids hit every foe within 6 blocks of the caster. The other curses affect
            // only the target.
            List<LivingEntity> victims = id.equals("smoke_bomb") || id.equals("grand_illusion") || id.equals("mind_maze")
                    ? SpellHelper.foesAround(npc, npc.position(), 6) : List.of(t);
            // An empty foe list makes the cast fail without playing fx.
            if (victims.isEmpty()) return false;
            for (LivingEntity v : victims) curse(npc, id, v);
            fx(npc, spell, SoundEvents.EVOKER_CAST_SPELL);
            return true;
        }

        if (AREA.contains(id)) {
            boolean aroundTarget = ARROWS.contains(id) || id.equals("insect_swarm") || id.equals("heavens_wrath");
            // Target-centred spells need sight and at most 24 blocks, while caster-centred ones
            // need no sight but at most 5 blocks. For example, arrow_rain at 20 blocks succeeds,
            // but consecration at 6 blocks fails.
            if (aroundTarget ? (dist > 24 || !sees) : dist > 5) return false;
            Vec3 center = aroundTarget ? t.position() : npc.position();
            List<LivingEntity> foes = SpellHelper.foesAround(npc, center, 5);
            if (foes.isEmpty()) return false;
            // Each foe takes 80% of dmg, so spellDamage 10 at tier 5 gives dmg 18 and 14.4 per
            // foe.
            for (LivingEntity e : foes) hit(npc, spell, e, dmg * 0.8f);
            // Damage is dealt on any level, but the circle and bolt visuals are made only on a
            // ServerLevel.
            if (npc.level() instanceof ServerLevel server) {
                SpellFx.circle(server, center, spell.school(), 5, 30);
                if (BOLTS.contains(id)) bolt(server, t);
            }
            fx(npc, spell, SoundEvents.EVOKER_CAST_SPELL);
            return true;
        }

        if (WEAPON.contains(id)) {
            // Reach is 15 for spatial_slash, 10 for the three charge strikes and 4 for every other
            // weapon spell.
            double reach = id.equals("spatial_slash") ? 15
                    : (id.equals("assassinate") || id.equals("divine_charge") || id.equals("order_charge")) ? 10 : 4;
            if (dist > reach || !sees) return false;
            // Strikes with more than 4 blocks of reach first call BossArts.maximumSpeed on the NPC
            // and target before damage is dealt.
            if (reach > 4) BossArts.maximumSpeed(npc, t);
            // Damage comes from the attack attribute scaled by 1 + 0.3 × the raw, unclamped tier.
            // An attack of 6 at tier 3 gives 6 × 1.9 = 11.4.
            SpellHelper.physicalDamage(npc, t, (float) npc.getAttributeValue(Attributes.ATTACK_DAMAGE) * (1f + 0.3f * spell.tier()));
            if (spell.school() == Spell.School.DIVINE) t.addEffect(new MobEffectInstance(ModEffects.HOLY_FIRE, 100, 0), npc);
            npc.swing(InteractionHand.MAIN_HAND, true);
            fx(npc, spell, SoundEvents.PLAYER_ATTACK_STRONG);
            return true;
        }

        if (ARROWS.contains(id)) {
            if (dist > 32 || !sees) return false;
            arrow(npc, t, dmg);
            fx(npc, spell, SoundEvents.CROSSBOW_SHOOT);
            return true;
        }

        if (BOLTS.contains(id)) {
            if (dist > 24 || !sees) return false;
            // Off a ServerLevel the bolt spell fails and deals no damage. On a server the bolt is
            // only visual, so all harm comes from magicDamage.
            if (npc.level() instanceof ServerLevel server) {
                bolt(server, t);
                SpellHelper.magicDamage(npc, null, t, dmg, spell.school() == Spell.School.DIVINE);
                fx(npc, spell, SoundEvents.EVOKER_CAST_SPELL);
                return true;
            }
            return false;
        }

        if (SINGLE.contains(id)) {
            if (dist > 24 || !sees) return false;
            // DIVINE, DEATH and SWAMP pick their own kind whatever the id. In other schools, only
            // fireball is a fireball and everything else is a magic arrow.
            SpellProjectile.Kind kind = switch (spell.school()) {
                case DIVINE -> SpellProjectile.Kind.HOLY;
                case DEATH -> SpellProjectile.Kind.NEGATIVE;
                case SWAMP -> SpellProjectile.Kind.SWAMP;
                default -> id.equals("fireball") ? SpellProjectile.Kind.FIREBALL : SpellProjectile.Kind.MAGIC_ARROW;
            };
            npc.getLookControl().setLookAt(t, 30, 30);
            // The direction runs from the caster's eyes to the centre of the target's box, at
            // speed 1.2. The target is passed only for magic arrows, and null for other kinds.
            SpellProjectile.shoot(npc, kind, dmg,
                    t.getBoundingBox().getCenter().subtract(npc.getEyePosition()),
                    1.2f, kind == SpellProjectile.Kind.MAGIC_ARROW ? t : null);
            // life_drain heals half of dmg at launch, whether or not the projectile later hits.
            if (id.equals("life_drain")) npc.heal(dmg * 0.5f);
            fx(npc, spell, SoundEvents.EVOKER_CAST_SPELL);
            return true;
        }

        // Ids in no table fall through here and are not cast.
        return false;
    }

    private static boolean heal(CustomNpcEntity npc, String id) {
        // The ally to heal is the one below half health with the lowest health fraction. For
        // example, an ally at 8/20 (0.4) loses to one at 3/10 (0.3). With no such ally even group
        // heals fail.
        List<LivingEntity> allies = SpellHelper.alliesAround(npc, 10);
        LivingEntity worst = null;
        for (LivingEntity a : allies) if (a.getHealth() < a.getMaxHealth() * 0.5f
                && (worst == null || a.getHealth() / a.getMaxHealth() < worst.getHealth() / worst.getMaxHealth())) worst = a;
        if (worst == null) return false;
        // power scales only the circle, purification and default heals, while heal and
        // lay_on_hands go by max health.
        float power = SpellHelper.power(npc);
        switch (id) {
            case "circle_of_healing" -> { for (LivingEntity a : allies) SpellHelper.heal(a, 8 * power); }
            case "purification" -> { for (LivingEntity a : allies) {
                    SpellHelper.cleanseNegative(a);
                    SpellHelper.heal(a, 4 * power); } }
            // heal restores up to the patient's full max health.
            case "heal" -> SpellHelper.heal(worst, worst.getMaxHealth());
            case "lay_on_hands" -> SpellHelper.heal(worst, worst.getMaxHealth() * 0.4f);
            case "ki_healing" -> {
                // ki_healing works only on the caster, so it fails whenever the most wounded ally
                // is someone else.
                if (worst != npc) return false;
                npc.heal(npc.getMaxHealth() * 0.25f);
                npc.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
            }
            default -> SpellHelper.heal(worst, 6 * power);
        }
        // Hearts appear above the healed ally's head, even for group heals.
        if (npc.level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.HEART,
                worst.getX(), worst.getY() + worst.getBbHeight(), worst.getZ(), 5, 0.3, 0.3, 0.3, 0);
        npc.swing(InteractionHand.MAIN_HAND, true);
        npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1f, 1.2f);
        return true;
    }

    /**
     * Applies one curse's effects to one victim, with the NPC as source. confusion, mind_maze and
     * grand_illusion all fall to the default of nausea plus Slowness II.
     */
    private static void curse(CustomNpcEntity npc, String id, LivingEntity v) {
        switch (id) {
            case "enfeeblement" -> v.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 1), npc);
            case "fragility_curse" -> v.addEffect(new MobEffectInstance(ModEffects.FRAGILITY, 300, 0), npc);
            case "smoke_bomb" -> v.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0), npc);
            case "phantom_terror" -> {
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1), npc);
                v.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0), npc);
            }
            case "duel_call" -> v.addEffect(new MobEffectInstance(ModEffects.DUEL_CALL, 200, 0), npc);
            default -> {
                v.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0), npc);
                v.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), npc);
            }
        }
    }

    /**
     * Martial spells deal physical damage and every other school deals magic damage, with the last
     * flag set for the divine school.
     */
    private static void hit(CustomNpcEntity npc, Spell spell, LivingEntity e, float dmg) {
        if (spell.school() == Spell.School.MARTIAL) SpellHelper.physicalDamage(npc, e, dmg);
        else SpellHelper.magicDamage(npc, null, e, dmg, spell.school() == Spell.School.DIVINE);
        // For turn_undead the damage still lands on every foe, but holy fire is added only to
        // undead.
        if (spell.id().equals("turn_undead") && !SpellHelper.isUndead(e)) return;
        if (spell.school() == Spell.School.DIVINE) e.addEffect(new MobEffectInstance(ModEffects.HOLY_FIRE, 100, 0), npc);
    }

    private static void bolt(ServerLevel server, LivingEntity t) {
        // create can return null, and then no bolt is spawned.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(server);
        if (bolt == null) return;
        bolt.moveTo(t.getX(), t.getY(), t.getZ());
        // The bolt is visual only, so it sets no fire and does no harm of its own.
        bolt.setVisualOnly(true);
        server.addFreshEntity(bolt);
    }

    private static void arrow(CustomNpcEntity npc, LivingEntity t, float dmg) {
        Arrow arrow = new Arrow(npc.level(), npc, new ItemStack(Items.ARROW), null);
        // The aim is at a third of the target's height, raised by 0.2 per block of horizontal
        // distance to make up for the arrow's drop. A target 10 blocks away is aimed 2 blocks
        // higher.
        double dx = t.getX() - npc.getX(), dz = t.getZ() - npc.getZ();
        double dy = t.getY(0.33) - arrow.getY() + Math.sqrt(dx * dx + dz * dz) * 0.2;
        arrow.shoot(dx, dy, dz, 2.6f, 1f);
        // Arrow damage is the base damage times flight speed, so dividing by 2.5 against a launch
        // speed of 2.6 makes a direct hit land near dmg.
        arrow.setBaseDamage(dmg / 2.5);
        // Spell arrows cannot be picked up, so casting creates no loot.
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        npc.level().addFreshEntity(arrow);
        npc.swing(InteractionHand.MAIN_HAND, true);
    }

    /**
     * Shared cast feedback: the cast pose, enchant particles at chest height, and a sound played
     * with no excluded player so everyone nearby hears it.
     */
    private static void fx(CustomNpcEntity npc, Spell spell, SoundEvent sound) {
        SpellFx.castPose(npc, 1, 12);
        if (npc.level() instanceof ServerLevel server) server.sendParticles(ParticleTypes.ENCHANT,
                npc.getX(), npc.getY() + 1.2, npc.getZ(), 20, 0.4, 0.6, 0.4, 0.5);
        npc.level().playSound(null, npc.getX(), npc.getY(), npc.getZ(),
                sound, SoundSource.NEUTRAL, 0.9f, 1.1f);
    }
}
