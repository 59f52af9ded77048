package com.zalvoro.item.gear;

import com.zalvoro.magic.SpellCaster;
import com.zalvoro.rpg.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * The Powered Suit, worn as the full {@link ArmorSet#POWERED_SUIT}: it flies without mana (see
 * Flight), steadies guns, does the work of the body's physical skills, lights the way through its
 * visor and answers a landed hit with a magic arrow of its own.
 */
public final class PoweredSuit {

    /** Skill rank the suit stands in for, whatever the player has placed. */
    public static final int FIXED_RANK = 65;
    /** Ticks between two auto-casts. */
    public static final int AUTO_CAST_COOLDOWN = 40;
    /** The spell the suit casts on a hit. */
    public static final String AUTO_SPELL = "magic_arrow";
    /**
     * Key in the player's persistent data that holds the game time of the last auto-cast.
     */
    private static final String LAST_CAST = "zalvoro.suitLastCast";

    private PoweredSuit() {}

    public static boolean worn(Player p) {
        // Only the full set counts. A partial suit gives none of these effects.
        return RpgArmorItem.fullSet(p) == ArmorSet.POWERED_SUIT;
    }

    /** The skills the suit's frame replaces: strength, guard and agility. */
    public static boolean replaces(Skill s) {
        return s == Skill.PHY_ATK || s == Skill.PHY_DEF || s == Skill.AGILITY;
    }

    /** Upkeep, once a second while worn: the visor's night sight, and no fall damage builds up. */
    public static void tick(ServerPlayer p) {
        // 260 ticks, so the effect never blinks out between two upkeep calls.
        p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false));
        // Cleared on each upkeep call, so fall distance builds for at most about a second between
        // them.
        p.resetFallDistance();
    }

    /** On a landed hit: a free magic arrow, at most once every {@link #AUTO_CAST_COOLDOWN} ticks. */
    public static void autoCast(ServerPlayer p) {
        long now = p.level().getGameTime();
        long last = p.getPersistentData().getLong(LAST_CAST);
        // Blocked for 40 ticks after the last cast. A stored time ahead of now, as after the world
        // clock is set back, does not block.
        if (now - last < AUTO_CAST_COOLDOWN && now >= last) return;
        // Stamped before casting, so a failed cast still waits out the cooldown.
        p.getPersistentData().putLong(LAST_CAST, now);
        // Cast as a scroll would: the suit pays no mana and starts no cooldown.
        SpellCaster.tryCast(p, AUTO_SPELL, true);
    }
}
