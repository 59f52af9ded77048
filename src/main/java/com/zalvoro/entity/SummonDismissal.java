package com.zalvoro.entity;

import com.zalvoro.tomb.GreatTombSceptreEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Sends a player's own summons away. Two scopes: every summon you own in the level, or only
 * the ones within {@link #NEAR}. Custom NPCs, tomb sceptres and raised allies are left alone.
 * Riders are given Slow Falling and dropped before their mount vanishes.
 */
public final class SummonDismissal {
    /** Radius (blocks) of the "near" dismissal scope. */
    public static final double NEAR = 24.0D;

    private SummonDismissal() {}

    /** Dismiss the player's summons; {@code near} keeps anything beyond {@link #NEAR}. Returns how many went home. */
    public static int dismiss(ServerPlayer p, boolean near) {
        ServerLevel level = p.serverLevel();
        // Collect first, discard after — mutating the world mid-iteration throws.
        List<Entity> mine = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (!e.isAlive() || !summonedBy(e, p.getUUID())) continue;
            // Squared distance against NEAR squared, 576, avoids a square root per entity.
            if (near && e.distanceToSqr(p) > NEAR * NEAR) continue;
            mine.add(e);
        }
        for (Entity e : mine) {
            // Slow Falling for 300 ticks (15 seconds) is applied before ejection, so riders are
            // already protected when they drop.
            for (Entity rider : e.getPassengers()) { // riders float down instead of falling
                if (rider instanceof LivingEntity l) {
                    l.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0));
                }
            }
            e.ejectPassengers();
            level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + e.getBbHeight() / 2.0F, e.getZ(),
                    12, 0.4D, 0.4D, 0.4D, 0.02D);
            // Discarded, not killed: no death handling or drops.
            e.discard();
        }
        // The sound plays only when something was dismissed; the message is always shown on the
        // action bar.
        if (!mine.isEmpty()) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                    SoundSource.PLAYERS, 0.7F, 1.2F);
        }
        p.displayClientMessage(mine.isEmpty()
                ? Component.translatable("message.zalvoro.summons_none").withStyle(ChatFormatting.GRAY)
                : Component.translatable("message.zalvoro.summons_dismissed", mine.size())
                        .withStyle(ChatFormatting.AQUA), true);
        return mine.size();
    }

    /** Whether the entity is a summon owned by the given player (class summon or owned minion). */
    private static boolean summonedBy(Entity e, UUID player) {
        // These exclusions are checked before any ownership test, so they hold even when the
        // player owns the entity.
        if (e instanceof CustomNpcEntity
                || e instanceof GreatTombSceptreEntity
                || RaisedAllies.raised(e)) {
            return false; // never dismissed
        }
        // A class-summon owner tag wins; an owned minion's UUID is checked only when that tag does
        // not match.
        if (player.equals(ClassSummons.ownerOf(e))) return true; // owner-tagged class summon
        return e instanceof IOwnedMinion m && player.equals(m.getOwnerUUID());
    }
}
