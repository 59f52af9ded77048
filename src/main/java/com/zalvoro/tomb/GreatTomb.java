package com.zalvoro.tomb;

import com.zalvoro.cemetery.Zurrernorn;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * The Great Tomb's faction. Its members are enlisted in a cult of their own, the tomb's, through
 * {@link Zurrernorn}: members never target each other, rally to a struck fellow and follow the
 * orders of their guardians, and the stamp lives in the persistent data, so it survives reloads.
 * The same UUID owns the tomb's summons and beasts, and names the tomb's stand-in caster.
 */
public final class GreatTomb {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private GreatTomb() {}

    /** The faction's UUID: its cult id and the owner of its summons. */
    public static final UUID FACTION = UUID.nameUUIDFromBytes("zalvoro:great_tomb".getBytes(StandardCharsets.UTF_8));

    /** Whether the entity serves the Great Tomb. */
    public static boolean member(@Nullable Entity e) {
        // equals is called on the constant, so a null cult counts as not a member and never throws
        // here.
        return FACTION.equals(Zurrernorn.cultOf(e));
    }

    /** Enlists the entity in the tomb's faction; enlisting again changes nothing. */
    public static void enlist(Entity e) {
        // The stamp is the same FACTION UUID that member() compares against.
        Zurrernorn.enlist(e, FACTION);
    }
}
