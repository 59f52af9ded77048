package com.zalvoro.tribe;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Any being of a {@linkplain Tribe tribe}.
 */
public interface TribeMember
{
    /** The costume this creature wears. */
    enum Look
    {
        /** The ordinary look of its people. */
        NONE,
        DRUID,
        MAGE,
        CHIEF,
        TRADER
    }
    
    /**
     * The people this creature belongs to; kin and skinName read it.
     */
    Tribe tribe();
    
    /** Which of the tribe's {@link Tribe#skins} this creature wears. */
    int skinIndex();
    
    /** {@link Look#NONE} for an ordinary member, or its special costume. */
    Look look();

    /**
     * The skin name, {@code <tribe id>_<skin token>}; the index wraps around the tribe's skins.
     */
    default String skinName()
    {
        String[] skins = tribe().skins;
        // floorMod keeps negative indexes in range too: index -1 with four skins picks the last
        // one, and index 5 picks the second.
        return tribe().id + "_" + skins[Math.floorMod(skinIndex(), skins.length)];
    }

    /**
     * Whether both entities are members of the same tribe.
     */
    static boolean kin(@Nullable Entity a, @Nullable Entity b)
    {
        // False when either entity is null or not a tribe member.
        return a instanceof TribeMember x && b instanceof TribeMember y && x.tribe() == y.tribe();
    }
}
