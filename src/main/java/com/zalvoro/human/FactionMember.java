package com.zalvoro.human;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Anything carrying a {@link Faction}. */
public interface FactionMember {

    Faction getFaction();

    void setFaction(Faction faction);

    /** Null-safe faction of any entity (non-members are Free/neutral). */
    static Faction of(@Nullable Entity entity) {
        // Null and entities without a faction count as FREE, which is hostile to nobody.
        return entity instanceof FactionMember member ? member.getFaction() : Faction.FREE;
    }

    /** Whether two entities' realms are at war. */
    static boolean hostile(@Nullable Entity a, @Nullable Entity b) {
        // Null-safe: a null entity reads as FREE, so the result is false.
        return of(a).hostileTo(of(b));
    }

    /** Whether both belong to the Argland council. */
    static boolean council(@Nullable Entity a, @Nullable Entity b) {
        // Needs both to be Argland, so a null entity is never a council member.
        return Faction.council(of(a), of(b));
    }
}
