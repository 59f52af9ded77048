package com.zalvoro.human;

import net.minecraft.network.chat.Component;

/**
 * The realms settlements and their people belong to. Faction decides noble skins, the war
 * between Re-Estize and Baharuth, and the Argland council's mutual peace.
 */
public enum Faction {
    /**
     * Also the fallback for any unknown id, see byId.
     */
    FREE("free", 0),
    /**
     * The number after the id is how many noble skin variants exist; 0 means nobles wear rich
     * commoner skins.
     */
    RE_ESTIZE("re_estize", 4),
    BAHARUTH("baharuth", 2),
    /** The council realm — its members never strike each other. */
    ARGLAND("argland", 0),
    HOLY_KINGDOM("holy_kingdom", 1);

    /** Persisted id of this faction. */
    public final String id;

    /** If > 0, {@link HumanCommonerEntity#getSkinName} draws its noblemen from {@code noble_<id>_N}. */
    public final int nobleSkins;

    Faction(String id, int nobleSkins) {
        this.id = id;
        this.nobleSkins = nobleSkins;
    }

    /**
     * Never returns null; empty, unknown or null-free misses give FREE.
     */
    public static Faction byId(String id) {
        for (Faction f : values()) if (f.id.equals(id)) return f;
        return FREE;
    }

    /** "…of Baharuth" — the faction suffix used in name tags. */
    public Component of() { return Component.translatable("faction.zalvoro." + id + ".of"); }

    /** A townsman's name tag: "Guard of Re-Estize", "Wanderer of the Free Folk". */
    public Component named(Component name) {
        return Component.translatable("entity.zalvoro.of_faction", name, of());
    }

    /** The two hostile realms fight each other on sight; everyone else is at peace with all. */
    public boolean hostileTo(Faction other) {
        // True only for Re-Estize against Baharuth, in either direction; no faction is hostile to
        // itself.
        return (this == RE_ESTIZE || this == BAHARUTH)
                && (other == RE_ESTIZE || other == BAHARUTH)
                && this != other;
    }

    /** Argland's council members never strike each other. */
    public static boolean council(Faction a, Faction b) {
        return a == Faction.ARGLAND && b == Faction.ARGLAND;
    }

    /** Deterministic hamlet faction: ~30/25/25/20 Free / Re-Estize / Baharuth / Argland. */
    public static Faction forVillage(long seed) {
        return forVillage(seed, 4);
    }

    /** Deterministic village faction; layouts 5 and up also roll the Holy Kingdom (~17.5%). */
    public static Faction forVillage(long seed, int layout) {
        // Mixes the seed so that nearby seeds still give unrelated rolls; results stay fixed for a
        // given seed.
        long x = seed * 0x9E3779B97F4A7C15L + 0x7F4A7C15L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        // floorMod keeps r in 0 to 999 even when x is negative.
        int r = (int) Math.floorMod(x, 1000L);
        if (layout >= 5) {
            // Bands 250/200/200/175/175: Free 25%, Re-Estize 20%, Baharuth 20%, Argland 17.5%,
            // Holy Kingdom 17.5%.
            return r < 250 ? FREE : r < 450 ? RE_ESTIZE : r < 650 ? BAHARUTH : r < 825 ? ARGLAND : HOLY_KINGDOM;
        }
        // Bands 300/250/250/200: 30/25/25/20 percent.
        return r < 300 ? FREE : r < 550 ? RE_ESTIZE : r < 800 ? BAHARUTH : ARGLAND;
    }
}
