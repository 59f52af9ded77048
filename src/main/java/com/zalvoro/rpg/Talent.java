package com.zalvoro.rpg;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * Talents: boons that define a character along with their race, class, and sub-race.
 * {@link #random} picks one uniformly; {@link #byId} looks one up by its id.
 */
public enum Talent {
    ARTIFACT_AFFINITY("artifact_affinity"),
    BLADE_GENIUS("blade_genius"),
    ARCANE_GIFT("arcane_gift"),
    IRON_BODY("iron_body"),
    SWIFT_FOOT("swift_foot"),
    HUNTER_EYE("hunter_eye"),
    SPELL_MIMIC("spell_mimic"),
    SUMMON_ADEPT("summon_adept"),
    MARTIAL_FOCUS("martial_focus"),
    FIELD("field"),
    AURA_SIGHT("aura_sight"),
    ;

    /**
     * Cached once so random and byId don't allocate a fresh array from values() on every call.
     */
    private static final Talent[] VALUES = values();

    public final String id;

    Talent(String id) {
        this.id = id;
    }

    public Component displayName() {
        return Component.translatable("talent.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("talent.zalvoro." + id + ".desc");
    }

    public static Talent random(RandomSource random) {
        // Uniform over all constants; adding or reordering a constant changes which talent a given
        // random draw yields.
        return VALUES[random.nextInt(VALUES.length)];
    }

    @Nullable
    public static Talent byId(String id) {
        // Linear scan is fine for eleven entries; a null or unknown id falls through and returns
        // null.
        for (Talent t : VALUES) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }
}
