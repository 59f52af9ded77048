/*
 * Builds per-damage-kind resistance profiles for armor and shields, and turns them into damage
 * multipliers and tooltip lines. A full-set profile comes from the modded set enum, the old-era
 * armor kind or the vanilla material. Each worn armor piece adds that profile scaled by its slot
 * weight, and the weights add up to 1.0, so a complete matching set reproduces its full profile.
 * worn() sums the pieces, adds any full-set bonus and one shield, then clamps the result, which
 * physicalFactor() and describe() then consume. There is no state; every method is static and
 * works only on its arguments.
 */
package com.zalvoro.combat;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.DeathKnightShieldItem;
import com.zalvoro.item.gear.OldArmorItem;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.item.gear.RpgShieldItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/**
 * Damage-kind resistances, i.e. what fraction of each {@link PhysicalDamage} kind an
 * armor loadout absorbs. Values are fractions: positive reduces that damage (0.25 = 25%
 * less), negative amplifies it (-0.10 = 10% more vulnerable).
 */
public final class ArmorResistance {

    private ArmorResistance() {}

    /** A resistance/vulnerability profile per damage kind. */
    public record Resist(float slash, float pierce, float blunt, float projectile, float magic) {

        /**
         * All-zero profile; it is the starting value for sums in worn() and the result for
         * anything that is not armor or a shield.
         */
        public static final Resist NONE = new Resist(0, 0, 0, 0, 0);

        /**
         * Adds component by component with no bounds, so sums can leave [-0.5, 0.75] until
         * clamped() runs at the end of worn().
         */
        private Resist plus(Resist o) {
            return new Resist(slash + o.slash, pierce + o.pierce, blunt + o.blunt,
                    projectile + o.projectile, magic + o.magic);
        }

        /**
         * Used to scale a full profile by a slot weight, e.g. a DARK_KNIGHT chestplate gives slash
         * 0.20 × 0.35 = 0.07.
         */
        private Resist times(float k) {
            return new Resist(slash * k, pierce * k, blunt * k, projectile * k, magic * k);
        }

        /**
         * Only worn() calls this, and only after everything is summed, so the bounds apply to the
         * final loadout and not to each piece.
         */
        private Resist clamped() {
            return new Resist(c(slash), c(pierce), c(blunt), c(projectile), c(magic));
        }

        private static float c(float v) {
            // Bounds one value to [-0.5, 0.75], e.g. a summed 0.90 becomes 0.75 and -0.60 becomes
            // -0.5.
            return Math.max(-0.5f, Math.min(0.75f, v));
        }

        public boolean any() {
            // Uses an exact zero test; worn() relies on it to decide whether the offhand item
            // counted as a shield before it tries the main hand.
            return slash != 0 || pierce != 0 || blunt != 0 || projectile != 0 || magic != 0;
        }

        /** Only the vulnerabilities (negative values), for HUD/tooltip display. */
        public Resist weaknesses() {
            // Keeps negatives and turns positives into 0, e.g. (0.20, -0.10, 0, 0.15, -0.05)
            // becomes (0, -0.10, 0, 0, -0.05).
            return new Resist(Math.min(0, slash), Math.min(0, pierce), Math.min(0, blunt),
                    Math.min(0, projectile), Math.min(0, magic));
        }
    }

    /**
     * Shorthand constructor; the arguments are in the record order slash, pierce, blunt,
     * projectile, magic.
     */
    private static Resist r(float s, float p, float b, float pr, float m) {
        return new Resist(s, p, b, pr, m);
    }

    /** Raw per-set profile. */
    public static Resist ofSet(ArmorSet set) {
        // The switch expression has no default, so every ArmorSet constant needs a case here or
        // the code will not compile. These are unweighted, unclamped full-set values.
        return switch (set) {
            case ARCHMAGE, NECROMANCER -> r(-0.10f, -0.10f, 0.0f, -0.10f, 0.20f);
            case DARK_KNIGHT -> r(0.20f, 0.15f, -0.10f, 0.15f, 0.05f);
            case HOLY -> r(0.15f, 0.10f, -0.10f, 0.10f, 0.15f);
            case KHAJIIT -> r(-0.10f, -0.10f, 0.0f, -0.10f, 0.20f);
            case CLEMENTINE -> r(0.10f, 0.05f, -0.05f, 0.05f, 0.00f);
            case INSECTOID_CHITIN -> r(0.30f, 0.30f, 0.20f, 0.30f, -0.10f);
            case DRAGON_SCALE -> r(0.15f, 0.10f, 0.05f, 0.10f, 0.05f);
            case BAFOLK_PLATE -> r(0.20f, 0.10f, 0.05f, 0.10f, 0.00f);
            case UNDYING_ROBE -> r(0.00f, 0.00f, 0.05f, 0.05f, 0.20f);
            case WORLD_WAR -> r(0.20f, 0.15f, 0.10f, 0.15f, 0.05f);
            case SYLPHIDE -> r(0.05f, 0.05f, 0.05f, 0.10f, 0.05f);
            case MATADOR -> r(0.05f, 0.10f, 0.05f, 0.05f, 0.00f);
            case FELINE_ELEGANCE -> r(0.15f, 0.10f, 0.05f, 0.10f, 0.10f);
            case MONK_GARB -> r(0.05f, 0.05f, 0.15f, 0.05f, 0.00f);
            case ARCHANGEL -> r(0.15f, 0.10f, -0.05f, 0.10f, 0.10f);
            case DOOM_LORD -> r(0.20f, 0.15f, 0.10f, 0.15f, 0.05f);
            case ELVEN -> r(0.12f, 0.12f, 0.05f, 0.15f, 0.10f);
            case OBSERVATION -> r(0.15f, 0.15f, 0.10f, 0.20f, -0.10f);
            case MYTHRIL -> r(0.15f, 0.15f, 0.05f, 0.15f, 0.05f);
            case GUARDIAN -> r(0.25f, 0.25f, 0.20f, 0.25f, 0.05f);
            case MAID -> r(0.15f, 0.15f, 0.10f, 0.15f, 0.20f);
            case SHADOW -> r(0.05f, 0.0f, 0.05f, 0.0f, 0.05f);
            case LIZARD_SCALE -> r(0.20f, 0.0f, 0.0f, 0.05f, 0.0f);
            case TRIBAL_BONE, LIGHT_BONE -> r(0.10f, 0.05f, -0.15f, 0.0f, 0.05f);
            case WILD_WARRIOR -> r(0.10f, 0.05f, 0.15f, 0.05f, -0.10f);
            case IJANIYA -> r(0.05f, 0.0f, 0.05f, 0.05f, 0.05f);
            case GAGARAN_PLATE -> r(0.25f, 0.25f, 0.10f, 0.25f, -0.10f);
            case LAKYUS -> r(0.15f, 0.10f, -0.05f, 0.10f, 0.20f);
            case BRAIN_LIGHT -> r(0.08f, 0.05f, 0.05f, 0.05f, 0.05f);
            case PLATINUM -> r(0.25f, 0.25f, 0.20f, 0.25f, 0.20f);
            case POWERED_SUIT -> r(0.15f, 0.15f, 0.15f, 0.20f, -0.10f);
            case SQUIRE -> r(0.05f, 0.05f, 0.05f, 0.05f, 0.05f);
            case ROYAL_GUARD -> r(0.15f, 0.10f, -0.05f, 0.15f, 0.00f);
            case GOBLIN -> r(0.05f, 0.05f, -0.05f, 0.0f, 0.0f);
            case DEATH_KNIGHT -> r(0.20f, 0.15f, -0.10f, 0.15f, 0.10f);
            case DWARVEN_PLATE -> r(0.20f, 0.20f, 0.0f, 0.20f, 0.0f);
            case DWARVEN_MINER -> r(0.05f, 0.0f, 0.15f, 0.0f, 0.0f);
            case FROST_DRAGON -> r(0.25f, 0.20f, 0.05f, 0.20f, 0.10f);
            case DEATH_WARRIOR -> r(0.15f, 0.10f, -0.05f, 0.10f, 0.05f);
            case SCALE_MAIL -> r(0.40f, -0.10f, 0.05f, -0.05f, 0.0f);
            case BULWARK_PLATE -> r(0.15f, 0.30f, -0.10f, 0.40f, 0.0f);
            case GAMBESON -> r(0.10f, -0.05f, 0.40f, 0.15f, 0.0f);
            case WARDING_ROBE -> r(-0.05f, -0.05f, 0.0f, -0.05f, 0.35f);
            case FACELESS_PLATE -> r(0.25f, 0.25f, 0.25f, 0.25f, 0.0f);
            case ORC_HORDE -> r(0.10f, 0.05f, 0.0f, 0.05f, -0.05f);
            case VERMIAN_NACRE -> r(-0.05f, -0.05f, 0.05f, 0.0f, 0.20f);
            case SIMIAN_FUR -> r(0.05f, 0.0f, 0.15f, 0.05f, 0.0f);
            case FERRAT_QUILLPLATE -> r(0.15f, 0.15f, -0.05f, 0.20f, 0.0f);
            case PTERIAN_WIND -> r(0.05f, 0.0f, 0.0f, 0.10f, 0.0f);
            case ELYTRIAN_GLYPH -> r(0.10f, 0.10f, -0.10f, 0.05f, 0.15f);
            case OPHIDIAN_HARNESS -> r(0.10f, 0.0f, 0.05f, 0.05f, 0.0f);
            case GILDED_TROLL -> r(0.20f, 0.20f, -0.05f, 0.15f, -0.05f);
            case RE_ESTIZE_SOLDIER -> r(0.08f, 0.05f, 0.10f, 0.05f, 0.0f);
            case BAHARUTH_KNIGHT -> r(0.15f, 0.12f, -0.05f, 0.12f, 0.0f);
            case RE_ESTIZE_NOBLE, BAHARUTH_TOGA -> r(0.0f, 0.0f, 0.02f, 0.0f, 0.05f);
            case ARGLAND_GUARD -> r(0.15f, 0.05f, 0.05f, 0.05f, 0.05f);
            case FLUDER_ROBE -> r(0.0f, 0.0f, 0.05f, 0.05f, 0.25f);
            case FOUR_KNIGHTS_PLATE -> r(0.15f, 0.12f, 0.0f, 0.12f, 0.10f);
            case BLACK_SCRIPTURE_PLATE -> r(0.25f, 0.20f, 0.10f, 0.20f, 0.15f);
            case WIND_GOD_PLATE -> r(0.20f, 0.20f, 0.15f, 0.25f, 0.25f);
            case HOLY_PALADIN -> r(0.15f, 0.12f, -0.05f, 0.12f, 0.05f);
            case ARACHNE_SILK -> r(0.05f, 0.10f, 0.0f, 0.10f, 0.05f);
            case CORPSE_BANDAGES -> r(0.05f, 0.05f, 0.15f, 0.05f, 0.0f);
            case RIPPER_SUIT -> r(0.05f, 0.05f, 0.05f, 0.10f, 0.05f);
            case SAMURAI -> r(0.15f, 0.10f, 0.05f, 0.15f, 0.0f);
            case SHINOBI -> r(0.10f, 0.05f, 0.05f, 0.15f, 0.05f);
        };
    }

    /** Extra bonus for wearing the FULL set; most sets have none. */
    private static Resist fullSetBonus(ArmorSet set) {
        // Added once on top of the weighted pieces, e.g. full SCALE_MAIL gives slash 0.40 from the
        // pieces plus 0.10 here, for 0.50.
        return switch (set) {
            case SCALE_MAIL -> r(0.10f, 0, 0, 0, 0);
            case BULWARK_PLATE -> r(0, 0, 0, 0.10f, 0);
            case GAMBESON -> r(0, 0, 0.10f, 0, 0);
            case WARDING_ROBE -> r(0, 0, 0, 0, 0.10f);
            case INSECTOID_CHITIN -> r(0.05f, 0.05f, 0.05f, 0.05f, 0.0f);
            default -> Resist.NONE;
        };
    }

    /**
     * Profile of a full helmet+chest+legs+boots of an item (without piece weights).
     * Modded sets resolve through {@link #ofSet}; old-era and vanilla armor have their
     * own profiles as a fallback.
     */
    public static Resist fullOf(ItemStack stack) {
        // The specific item classes are tested before the generic ArmorItem branch, so an item
        // matching both uses its own profile rather than a material lookup.
        if (stack.getItem() instanceof RpgArmorItem rpg) return ofSet(rpg.getSet());
        // Switches over the old kind without a default, so each kind needs its own profile.
        if (stack.getItem() instanceof OldArmorItem old) return switch (old.getKind()) {
            case LEATHER -> r(0.03f, 0.0f, 0.05f, 0.02f, 0.0f);
            case CHAINMAIL -> r(0.10f, -0.10f, 0.0f, -0.05f, 0.0f);
            case PLATE -> r(0.10f, 0.05f, -0.10f, 0.05f, 0.0f);
        };
        if (stack.getItem() instanceof ArmorItem ai) {
            var m = ai.getMaterial();
            // Materials are matched with is() in turn; a material not listed falls through to
            // NONE.
            if (m.is(ArmorMaterials.LEATHER)) return r(0.05f, 0.0f, 0.10f, 0.05f, 0.0f);
            if (m.is(ArmorMaterials.CHAIN)) return r(0.20f, -0.10f, 0.0f, -0.05f, 0.0f);
            if (m.is(ArmorMaterials.IRON)) return r(0.15f, 0.10f, -0.10f, 0.10f, 0.0f);
            if (m.is(ArmorMaterials.GOLD)) return r(0.05f, 0.05f, -0.10f, 0.0f, 0.10f);
            if (m.is(ArmorMaterials.DIAMOND)) return r(0.20f, 0.15f, -0.05f, 0.15f, 0.0f);
            if (m.is(ArmorMaterials.NETHERITE)) return r(0.20f, 0.20f, 0.0f, 0.20f, 0.05f);
            if (m.is(ArmorMaterials.TURTLE)) return r(0.05f, 0.05f, 0.05f, 0.10f, 0.0f);
        }
        return Resist.NONE;
    }

    /** Profile of the FULL set INCLUDING its set bonus. */
    public static Resist fullWithBonus(ItemStack stack) {
        // Unlike worn(), this neither clamps the sum nor looks at the pieces actually worn; it
        // describes an ideal complete set.
        Resist base = fullOf(stack);
        return (stack.getItem() instanceof RpgArmorItem rpg)
                ? base.plus(fullSetBonus(rpg.getSet())) : base;
    }

    /** Weight of each slot in the total contribution; non-armor slots count for nothing. */
    public static float weight(EquipmentSlot slot) {
        // The four armor weights add up to 1.0 (0.20 + 0.35 + 0.30 + 0.15), so four pieces of one
        // set add up to exactly its fullOf profile.
        return switch (slot) {
            case HEAD -> 0.20f;
            case CHEST -> 0.35f;
            case LEGS -> 0.30f;
            case FEET -> 0.15f;
            default -> 0.0f;
        };
    }

    /** Contribution of a single piece (full profile x its slot weight). */
    public static Resist piece(ItemStack stack) {
        // Weighted by the item's own equipment slot rather than the slot it occupies, e.g. a
        // DARK_KNIGHT helmet gives slash 0.20 × 0.20 = 0.04. Stacks that are not ArmorItem give
        // NONE.
        if (stack.getItem() instanceof ArmorItem ai) return fullOf(stack).times(weight(ai.getEquipmentSlot()));
        return Resist.NONE;
    }

    /**
     * The entity's actual loadout, composed piece by piece, plus the full set bonus and
     * the held shield, clamped to [-0.5, 0.75] per kind.
     */
    public static Resist worn(LivingEntity e) {
        Resist total = Resist.NONE;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Skips hands and any other non-armor slots, so held items reach the total only
            // through the shield step below.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            ItemStack s = e.getItemBySlot(slot);
            if (!s.isEmpty()) total = total.plus(piece(s));
        }
        // A null result means no complete set is worn, and then no bonus is added. A full GAMBESON
        // set reaches blunt 0.40 + 0.10 = 0.50.
        ArmorSet full = RpgArmorItem.fullSet(e);
        if (full != null) total = total.plus(fullSetBonus(full));
        // Offhand accessory first; if it gives nothing, fall back to the main hand.
        Resist sh = shield(e.getOffhandItem());
        // Only one shield profile is ever added; the main hand counts only when the offhand
        // profile is all zeros.
        if (!sh.any()) sh = shield(e.getMainHandItem());
        // Clamping comes last so that pieces, set bonus and shield are capped together.
        return total.plus(sh).clamped();
    }

    /**
     * Flat profile of a DEFENSIVE ACCESSORY (shield). Anything that is not a shield
     * gives none.
     */
    public static Resist shield(ItemStack stack) {
        // Empty stacks return early before any item type checks.
        if (stack.isEmpty()) return Resist.NONE;
        // Tested before RpgShieldItem and ShieldItem, so this fixed profile is used even if the
        // class also matches one of those types.
        if (stack.getItem() instanceof DeathKnightShieldItem) return r(0.05f, 0.10f, 0.0f, 0.25f, 0.0f);
        // Switches over the shield definition without a default, so each definition needs an
        // entry.
        if (stack.getItem() instanceof RpgShieldItem shield) return switch (shield.getDef()) {
            case RUSTY -> r(0, 0, 0, 0.05f, 0);
            case GOBLIN -> r(0, 0, 0, 0.10f, 0);
            case LIZARD_SCALE -> r(0.05f, 0, 0, 0.10f, 0);
            case TRIBAL_BONE -> r(0, 0, 0, 0.10f, 0.05f);
            case DWARVEN_PLATE -> r(0, 0.10f, 0, 0.20f, 0);
            case ROYAL_GUARD -> r(0.05f, 0, 0, 0.20f, 0);
            case HOLY -> r(0, 0, 0, 0.10f, 0.15f);
            case DARK_KNIGHT -> r(0.05f, 0.10f, 0, 0.15f, 0);
            case BULWARK -> r(0, 0.10f, 0, 0.30f, 0);
            case BAHARUTH -> r(0.05f, 0.05f, 0, 0.15f, 0);
            case ARGLAND -> r(0, 0.05f, 0, 0.15f, 0);
            case HOLY_KINGDOM -> r(0, 0.05f, 0, 0.15f, 0.10f);
        };
        // Catch-all for any other ShieldItem not matched above.
        if (stack.getItem() instanceof ShieldItem) return r(0, 0.05f, 0, 0.15f, 0);
        return Resist.NONE;
    }

    /**
     * Physical damage multiplier (1.0 = unchanged) according to the target's
     * resistances. The mix of the attack determines the effective fraction.
     */
    public static float physicalFactor(Resist r, PhysicalDamage.Profile p) {
        float total = p.total();
        // A profile with no positive total leaves damage unchanged, which also avoids dividing by
        // zero.
        if (total <= 0) return 1.0f;
        // Takes the resistance of each physical kind weighted by the attack's share and leaves
        // magic out. With slash 6, pierce 2 and total() 8 against slash 0.20 and pierce -0.10,
        // mitigation is (1.2 - 0.2) / 8 = 0.125, so the factor is 0.875.
        float mitigation = (p.slash() * r.slash + p.pierce() * r.pierce + p.blunt() * r.blunt
                + p.projectile() * r.projectile) / total;
        return 1.0f - mitigation;
    }

    /** HUD/tooltip line listing only the kinds it resists or is weak to, as signed percentages. */
    public static Component describe(Resist r, String key) {
        // The gray header comes from the caller's translation key, and the resisted kinds are
        // appended after it.
        MutableComponent line = Component.translatable(key).withStyle(ChatFormatting.GRAY);
        boolean first = true;
        String[] names = {"slash", "pierce", "blunt", "projectile", "magic"};
        float[] vals = {r.slash, r.pierce, r.blunt, r.projectile, r.magic};
        for (int i = 0; i < names.length; i++) {
            // Values round to whole percent, so anything under half a percent either way rounds to
            // 0 and is skipped.
            int pct = Math.round(vals[i] * 100);
            if (pct == 0) continue;
            // A space goes before the first entry and " · " between later ones. Positive values
            // get a "+" and are green. Negative values keep their own minus sign and are red. The
            // signed number is passed as the argument of the per-kind translation key.
            line.append(Component.literal(first ? " " : " · "))
                    .append(Component.translatable("resist_kind.zalvoro." + names[i], (pct > 0 ? "+" : "") + pct)
                            .withStyle(pct > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
            first = false;
        }
        // When every kind rounded to zero, " -" is appended so the line does not end at the bare
        // header.
        if (first) line.append(Component.literal(" -"));
        return line;
    }
}
