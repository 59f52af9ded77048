package com.zalvoro.rpg;

import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.registry.ModAttachments;

import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Ambient undead leave players of the <b>Overlord</b> sub-race alone, unless that player
 * struck the mob within the last {@link #GRUDGE_TICKS} ticks. The Wither, summoned or
 * owned minions and mind-controlled mobs are not neutral.
 */
public final class UndeadNeutrality {

    /** 30 seconds; then the slight resets. */
    public static final int GRUDGE_TICKS = 600;

    private UndeadNeutrality() {}

    /** A race weak to holy damage. */
    public static boolean isDarkRace(Player player) {
        Race race = player.getData(ModAttachments.PLAYER_DATA).passiveRace();
        // Null race means no passive race, treated as not dark.
        return race != null && race.weakToHoly();
    }

    /** Overlords are left alone by ambient undead unless provoked. */
    public static boolean sparedByUndead(Player player) {
        return player.getData(ModAttachments.PLAYER_DATA).passiveSubRace() == SubRace.OVERLORD;
    }

    /** An ambient undead mob — not the Wither, not a summon/minion or mind-controlled. */
    public static boolean isNeutralUndead(LivingEntity entity) {
        return entity.getType().is(EntityTypeTags.UNDEAD)
                && !(entity instanceof WitherBoss)
                && !summoned(entity);
    }

    public static boolean summoned(LivingEntity entity) {
        // Owned minions, timed or owned class summons, and mind-controlled mobs.
        return (entity instanceof IOwnedMinion m && m.getOwnerUUID() != null)
                || com.zalvoro.entity.ClassSummons.timed(entity)
                || com.zalvoro.entity.ClassSummons.ownerOf(entity) != null
                || com.zalvoro.magic.MindControl.dominator(entity) != null;
    }

    /** Has THIS player struck the mob recently — someone else's fight isn't a provocation. */
    public static boolean provoked(Mob mob, Player player) {
        // Identity check: only this player's hit counts, and the window runs on the mob's own tick
        // count.
        return mob.getLastHurtByMob() == player
                && mob.tickCount - mob.getLastHurtByMobTimestamp() < GRUDGE_TICKS;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)) return;
        // Targeting is decided on the server, so client-side events are left alone.
        if (player.level().isClientSide) return; // server-authoritative targeting
        if (!isNeutralUndead(mob)) return;
        // Non-Overlords and provokers fall through to normal targeting; only spared, unprovoked
        // players cancel it.
        if (!sparedByUndead(player) || provoked(mob, player)) return;

        event.setCanceled(true);
    }
}
