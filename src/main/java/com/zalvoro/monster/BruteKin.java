package com.zalvoro.monster;

import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The heavyweights — {@link GoblinEntity}, {@link OgreEntity}, {@link TrollEntity}
 * and their {@link BruteMerchantEntity} traders — belong to one allegiance,
 * unless a player owns them.
 *
 * <ul>
 *   <li><b>They are kin.</b> {@link #kin} marks every pairing of two different
 *       brutes.</li>
 *   <li><b>A Brute spares them.</b> Player characters of brute lineage (see
 *       {@link Race#isBrute}) are spared by brutes, see {@link #spares}.
 *       Bosses and mini-bosses never spare.</li>
 * </ul>
 */
public final class BruteKin {

    private BruteKin() {}

    /** The heavyweight side: goblins, ogres, trolls and their merchants, unless owned by a player. */
    public static boolean brute(@Nullable Entity e) {
        // Owned minions count as brutes only while getOwnerUUID() is null; once a player owns one
        // it drops out of kinship and sparing.
        return (e instanceof GoblinEntity || e instanceof OgreEntity
                || e instanceof TrollEntity || e instanceof BruteMerchantEntity)
                && !(e instanceof IOwnedMinion m && m.getOwnerUUID() != null);
    }

    /** True when the two entities are different and both are brutes. */
    public static boolean kin(@Nullable Entity a, @Nullable Entity b) {
        // The identity check keeps an entity from being its own kin; a null on either side is
        // never kin because brute(null) is false.
        return a != b && brute(a) && brute(b);
    }

    /** Whether this player's passive race belongs to the heavyweight lineage. */
    public static boolean bruteRace(Player p) {
        // passiveRace() may be null, for instance before a race is chosen, and then the player is
        // not of brute lineage.
        var race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
        return race != null && race.isBrute();
    }

    /** True when this brute should hold its blade from {@code p}. */
    public static boolean spares(LivingEntity mob, Player p) {
        // Bosses and mini-bosses are excluded even when both the mob and the player are brutes.
        return brute(mob) && bruteRace(p)
                && !MobLevelEvents.isBoss(mob) && !MobLevelEvents.isMiniBoss(mob);
    }
}
