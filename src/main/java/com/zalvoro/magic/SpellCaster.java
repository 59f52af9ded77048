package com.zalvoro.magic;

import com.zalvoro.combat.ArcheryGear;
import com.zalvoro.combat.Runes;
import com.zalvoro.item.AmplificationOrbItem;
import com.zalvoro.item.CrownOfWisdomItem;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.ManaFocus;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.ClassEvents;
import com.zalvoro.rpg.ClassTraits;
import com.zalvoro.rpg.Flight;
import com.zalvoro.rpg.IntroQuests;
import com.zalvoro.rpg.ModAdvancements;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.Talent;
import com.zalvoro.tomb.GreatTombSceptreItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The single authority for casting a spell: scroll precedence (scrolls bypass
 * the learned-class lock), cooldowns, mana, the magic-less race block, and the
 * spell effect itself. Server-side only.
 */
public final class SpellCaster {

    private SpellCaster() {}

    /** True while a spell is being cast from a scroll. */
    private static boolean scrollCast;

    /**
     * Only true inside the try block of tryCast, so spell actions can tell a scroll cast from a
     * normal one; it's a single static flag, not per player, and it's cleared in a finally block.
     */
    public static boolean castingFromScroll() {
        return scrollCast;
    }

    /** Cooldown multiplier for physical skills with the Martial Focus talent. */
    public static final double MARTIAL_FOCUS_COOLDOWN = 0.75;

    /** Death-school power multiplier (+20%) while a usable necromancy weapon is held. */
    public static final float NECROMANCY_BONUS = 1.2f;

    /** Power factor for divine spells cast by an Overlord; applied in {@link #tryCast}. */
    public static final float OVERLORD_HOLY_FACTOR = 0.5f;

    /** Mana cost for a cast of {@code spell}: base × class multiplier, then the
     *  held focus and rune savings if the held item's requirement is met. */
    public static float manaCostFor(ServerPlayer player, Spell spell) {
        // Example: base 40, class multiplier 1.0, a focus at 0.8 and a 10% rune saving give 40 ×
        // 0.8 × 0.9 = 28.8.
        var data = player.getData(ModAttachments.PLAYER_DATA);
        float cost = Spells.manaCost(spell)
                * ClassTraits.manaCostMultiplier(data.passiveClass());
        ItemStack held = player.getMainHandItem();
        // The focus and the rune saving both depend on the item's level requirement; if it isn't
        // met, only the base and class cost apply.
        if (ItemLevels.meetsRequirement(player, held)) {
            if (held.getItem() instanceof ManaFocus f) {
                cost *= f.manaCostMultiplier();
            }
            // Rune: mana saving on the held item.
            cost *= 1.0f - Runes.manaSaving(held);
        }
        return cost;
    }

    /**
     * Checks run in a fixed order: race, super tier, silence, Perfect Warrior, Death Clock and
     * interrupt apply to every cast, scrolls included. Scroll casts skip the class, level,
     * cooldown and mana checks and pay neither mana nor cooldown. Returns false on any refusal or
     * if the spell action fails.
     */
    public static boolean tryCast(ServerPlayer player, String spellId, boolean fromScroll) {
        Spell spell = Spells.get(spellId);
        if (spell == null || player.isSpectator()) return false;
        // Recasting an active flight spell turns it off instead.
        if (Flight.toggleOff(player, spell.id())) return !fromScroll;
        var data = player.getData(ModAttachments.PLAYER_DATA);
        long now = player.level().getGameTime();
        // The cost is worked out before any check so the orb test below and the mana check use the
        // same number.
        float manaCost = manaCostFor(player, spell);
        // A held death orb may pay the mana cost instead (not for scroll casts).
        boolean orbPays = !fromScroll && DeathOrbItem.paysFor(player, spell, manaCost);

        // Races barred from this spell cannot cast it, even from scrolls.
        if (!Spells.allowedForRace(data.passiveRace(), spell)) {
            fail(player, "message.zalvoro.no_magic_race");
            return false;
        }
        // Super-tier (11+) spells need the Crown of Wisdom for Doppelgangers.
        if (spell.tier() > 10
                && data.getRace() == Race.DOPPELGANGER
                && !CrownOfWisdomItem.worn(player)) {
            fail(player, "message.zalvoro.doppelganger_super_tier");
            return false;
        }
        if (player.hasEffect(ModEffects.ARCANE_SILENCE)) {
            fail(player, "message.zalvoro.silenced");
            return false;
        }
        // Perfect Warrior only allows martial skills.
        if (player.hasEffect(ModEffects.PERFECT_WARRIOR)
                && spell.school() != Spell.School.MARTIAL) {
            fail(player, "message.zalvoro.perfect_warrior_no_spell");
            return false;
        }
        // No casting while channeling the Death Clock.
        if (DeathClock.channeling(player)) {
            fail(player, "message.zalvoro.death_clock_busy");
            return false;
        }
        // Interrupted casters cannot cast.
        if (ClassEvents.interrupted(player)) {
            fail(player, "message.zalvoro.spell_interrupted");
            return false;
        }

        if (!fromScroll) {
            if (!data.hasChosen()) {
                fail(player, "message.zalvoro.choose_first");
                return false;
            }
            if (!Spells.knows(data, spell)) {
                fail(player, "message.zalvoro.wrong_class");
                return false;
            }
            if (Spells.magicLevel(player, data) < spell.requiredLevel()) {
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.level_too_low", spell.requiredLevel())
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }
            if (data.getCooldownEnd(spell.id()) > now) {
                // Ticks are rounded up to whole seconds at 20 ticks per second: 21 ticks left
                // shows 2, and exactly 20 shows 1.
                long secs = (data.getCooldownEnd(spell.id()) - now + 19) / 20;
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.cooldown", spell.displayName(), secs)
                        .withStyle(ChatFormatting.RED), true);
                return false;
            }
            // Creative players (instabuild) and casts the death orb covers skip the mana check.
            if (!player.getAbilities().instabuild && data.getMana() < manaCost && !orbPays) {
                fail(player, "message.zalvoro.no_mana");
                return false;
            }
        }

        // Power multipliers stack: for example, a death spell with both necro gear bonuses, an
        // orb-holding necromancer and a necromancy weapon reaches 1.25 × 1.4 × 1.3 × 1.2 ≈ 2.73×
        // before the amplification and rune factors.
        float power = SpellHelper.power(player, spell);
        // Overlords cast divine spells at reduced power.
        if (spell.school() == Spell.School.DIVINE
                && data.passiveSubRace() == SubRace.OVERLORD) {
            power *= OVERLORD_HOLY_FACTOR;
        }
        // Amplification orb factor.
        power *= AmplificationOrbItem.factor(player, spell);
        // Great Tomb sceptre: +50% to racial abilities.
        if (RacialAbilities.has(data.getSubRace(), spell.id())
                && GreatTombSceptreItem.empowers(player)) {
            power *= 1.5f;
        }
        // Necro gear boosts the death school.
        if (spell.school() == Spell.School.DEATH
                && NecroGear.empowered(player)) power *= NecroGear.DEATH_SPELL_BONUS;
        // This stacks on top of the empowered bonus when both apply.
        if (spell.school() == Spell.School.DEATH
                && NecroGear.ultimate(player)) power *= NecroGear.ULTIMATE_DEATH_BONUS;
        // +30% death school while a necromancer holds a death orb.
        if (spell.school() == Spell.School.DEATH
                && DeathOrbItem.necromancerHolding(player)) power *= 1.3f;
        // Held necromancy weapon whose requirement is met: +20% death school.
        if (spell.school() == Spell.School.DEATH
                && player.getMainHandItem().getItem() instanceof RpgWeaponItem staff
                && staff.getDef().traits().contains(WeaponDef.Trait.NECROMANCY)
                && ItemLevels.meetsRequirement(player, player.getMainHandItem())) {
            // The weapon's level requirement must be met, as it is for the mana focus.
            power *= NECROMANCY_BONUS;
        }
        // Archery skills with gauntlets worn: +25% power and a shorter cooldown.
        boolean archery = ArcheryGear.isArcherySkill(spell)
                && ArcheryGear.wearsGauntlets(player);
        if (archery) power *= 1.25f;
        // Rune support bonus.
        power *= 1.0f + Runes.supportBonus(player, spell);
        // The begin calls must be matched by the end calls in the finally block; otherwise the
        // cast and technique state would leak into later casts if the action throws.
        SpellHelper.beginCast(spell);
        SpellHelper.beginTechnique(player,
                SpellHelper.mageTechniqueFactor(player, spell));
        scrollCast = fromScroll;
        boolean ok;
        try {
            ok = spell.action().cast(player, power);
        } finally {
            // reset even on exceptions
            scrollCast = false;
            SpellHelper.endTechnique();
            SpellHelper.endCast();
        }
        // If the action fails, no mana, orb charge or cooldown is spent, and no effects or quest
        // hooks fire.
        if (!ok) return false;
        if (WishUponAStar.isWish(spell)) WishUponAStar.pay(player);

        player.swing(InteractionHand.MAIN_HAND, true);
        SpellFx.onCast(player, spell);
        Passives.observeCast(player, spell);
        IntroQuests.onCast(player);
        ModAdvancements.onCast(player, spell);

        if (fromScroll) {
            Passives.empowerItemSummons(player);
        }

        if (!fromScroll) {
            if (orbPays) {
                // The orb covers the cost.
                var held = DeathOrbItem.held(player);
                if (held != null && !player.getAbilities().instabuild) {
                    // Orb charge is whole numbers, so the cost is rounded: 28.8 spends 29.
                    DeathOrbItem.spend(held, Math.round(manaCost));
                }
                DeathOrbItem.markFreshSummons(player);
            } else if (!player.getAbilities().instabuild) {
                data.setMana(data.getMana() - manaCost);
            }
            // Goal of All Life and Relic Heritage ignore cooldown reduction.
            double cdr = ("goal_of_all_life".equals(spell.id())
                    || "relic_heritage".equals(spell.id()))
                    ? 0.0 : StatsManager.cooldownReduction(player);
            // Martial Focus: physical skills cool down faster.
            double focus = (Spells.isPhysical(spell)
                    && data.getTalent() == Talent.MARTIAL_FOCUS)
                    ? MARTIAL_FOCUS_COOLDOWN : 1.0;
            // Example: 200 ticks with 20% CDR, Martial Focus, gauntlets and a 10% rune saving
            // gives round(200 × 0.8 × 0.75 × 0.7 × 0.9) = 76 ticks. Cooldowns are stored as
            // game-time ticks when they end, compared against now.
            long cd = Math.round(spell.cooldownTicks() * (1.0 - cdr) * focus
                    * (archery ? 0.70 : 1.0)
                    * (1.0 - Runes.cooldownSaving(player)));
            data.setCooldownEnd(spell.id(), now + cd);
        }
        // Runs on every successful cast, scroll casts included, so the client sees the new mana
        // and cooldown.
        RpgSync.sync(player);
        return true;
    }

    /** Block a would-be caster if their race is magic-less. */
    public static boolean refuseMagicless(ServerPlayer player) {
        // A null race is never refused. tryCast uses the per-spell race check, not this one.
        Race race = player.getData(ModAttachments.PLAYER_DATA).passiveRace();
        if (race != null && !race.canUseMagic()) {
            fail(player, "message.zalvoro.no_magic_race");
            return true;
        }
        return false;
    }

    /**
     * Shown on the action bar (the true flag), in red.
     */
    private static void fail(ServerPlayer player, String key) {
        player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }
}
