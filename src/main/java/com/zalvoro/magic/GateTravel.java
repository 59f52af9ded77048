package com.zalvoro.magic;

import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.map.MapService;
import com.zalvoro.map.WorldAtlas;
import com.zalvoro.network.payload.GateDestinationsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Destination picker for the Gate spell. The caster is offered the gate anchor, his own waypoints
 * and the waypoints of his map circle in the current dimension; the chosen point is handed to the
 * cast, and a scroll-cast only spends the scroll if it is still held when the choice arrives.
 */
public final class GateTravel {
    private GateTravel() {}

    /** A pending offer is honoured for a short window so a slow reader still lands. */
    public static final long CHOICE_TICKS = 20L * 30;

    /**
     * time is the game tick when the offer was sent; fromScroll records how the cast began.
     */
    private record Pending(boolean fromScroll, long time) {}
    /** Offers issued to clients; the chosen point is held only while the cast it serves runs. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final Map<UUID, BlockPos> CHOSEN = new HashMap<>();

    /** The point chosen for the cast in progress; null if nothing was chosen. */
    @Nullable
    public static BlockPos takeChosen(ServerPlayer p) {
        // Removing makes the point one-shot: a second call in the same cast gets null.
        return CHOSEN.remove(p.getUUID());
    }

    /**
     * Builds the list for the caster's dimension: the gate anchor first, then own waypoints, then
     * other circle members' waypoints — each group nearest-first.
     */
    public static List<GateDestinationsPayload.Destination> destinations(ServerPlayer p) {
        String dim = p.level().dimension().location().toString();
        List<GateDestinationsPayload.Destination> own = new ArrayList<>();
        List<GateDestinationsPayload.Destination> guild = new ArrayList<>();
        WorldAtlas atlas = WorldAtlas.get(p.server);
        // The caster is one of his own circle members; his waypoints go to the own group, everyone
        // else's to the circle group with the owner's name shown.
        for (UUID member : MapService.circle(p.server, p.getUUID())) {
            boolean mine = member.equals(p.getUUID());
            for (WorldAtlas.Waypoint w : atlas.waypointsOf(member)) {
                if (!w.dim().equals(dim)) continue;
                (mine ? own : guild).add(new GateDestinationsPayload.Destination(
                    "wp:" + w.id(), w.name(), mine ? "" : w.ownerName(),
                    w.x(), w.y(), w.z(), w.color()));
            }
        }
        Comparator<GateDestinationsPayload.Destination> near =
            Comparator.comparingDouble(d -> p.distanceToSqr(d.x(), d.y(), d.z()));
        own.sort(near);
        guild.sort(near);

        List<GateDestinationsPayload.Destination> out = new ArrayList<>();
        // Colour -1 and empty labels mark the anchor entry, keyed "anchor".
        BlockPos anchor = AinzSpells.gateAnchor(p);
        if (anchor != null) {
            out.add(new GateDestinationsPayload.Destination("anchor", "", "",
                anchor.getX(), anchor.getY(), anchor.getZ(), -1));
        }
        out.addAll(own);
        out.addAll(guild);
        return out;
    }

    /** Sends the picker, or a message if there is nowhere to go. */
    public static void offer(ServerPlayer p) {
        List<GateDestinationsPayload.Destination> list = destinations(p);
        if (list.isEmpty()) {
            p.displayClientMessage(Component.translatable("message.zalvoro.gate_no_destination")
                .withStyle(ChatFormatting.RED), true);
            return;
        }
        // A new offer replaces any earlier pending one for the same player.
        PENDING.put(p.getUUID(), new Pending(SpellCaster.castingFromScroll(), p.level().getGameTime()));
        PacketDistributor.sendToPlayer(p, new GateDestinationsPayload(list));
    }

    /** The choice is VALIDATED against the live list — a client can name ANY key, so a chosen point
      *  that was never offered is simply ignored. */
    public static void choose(ServerPlayer p, String key) {
        // The pending offer is removed before any check, so a late, empty or unknown key uses it
        // up and the player must be offered again.
        Pending pending = PENDING.remove(p.getUUID());
        // CHOICE_TICKS is 600 ticks, 30 seconds of game time.
        if (pending == null || key.isEmpty()
            || p.level().getGameTime() - pending.time > CHOICE_TICKS) return;
        // The list is rebuilt now, so a waypoint deleted or out of range since the offer no longer
        // matches.
        GateDestinationsPayload.Destination d = destinations(p).stream()
            .filter(x -> x.key().equals(key)).findFirst().orElse(null);
        if (d == null) return;
        // The point must be stored before tryCast so the cast can read it through takeChosen.
        CHOSEN.put(p.getUUID(), new BlockPos(d.x(), d.y(), d.z()));
        try {
            if (pending.fromScroll) {
                // The player may have put the scroll away while choosing; it is only spent if still held.
                ItemStack scroll = heldGateScroll(p);
                if (scroll == null) {
                    p.displayClientMessage(Component.translatable("message.zalvoro.gate_scroll_gone")
                        .withStyle(ChatFormatting.RED), true);
                    return;
                }
                // The scroll is spent only if the cast succeeds and the player is not in creative.
                if (SpellCaster.tryCast(p, "gate", true) && !p.getAbilities().instabuild)
                    scroll.shrink(1);
            } else {
                SpellCaster.tryCast(p, "gate", false);
            }
        } finally {
            CHOSEN.remove(p.getUUID());   // never outlives the one instant it serves
        }
    }

    @Nullable
    private static ItemStack heldGateScroll(ServerPlayer p) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = p.getItemInHand(hand);
            Spell spell = SpellScrollItem.spellOf(s);
            if (spell != null && spell.id().equals("gate")) return s;
        }
        return null;
    }

    /**
     * A safe standing point near {@code pos}, searched from 3 below to 12 above: room for a player,
     * solid floor underneath and no fluid. Falls back to {@code pos}.
     */
    public static BlockPos safeStand(ServerLevel level, BlockPos pos) {
        for (int dy = -3; dy <= 12; dy++) {
            BlockPos at = pos.above(dy);
            // The player box is centred on the block with its feet on the block's bottom face.
            AABB body = EntityType.PLAYER.getDimensions().makeBoundingBox(
                at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            // Stops at the first fitting height going upward from 3 below; if none fits, the
            // unchanged input is returned and it may be unsafe.
            if (level.noCollision(body)
                    && !level.getBlockState(at.below()).getCollisionShape(level, at.below()).isEmpty()
                    && level.getFluidState(at).isEmpty()) {
                return at;
            }
        }
        return pos;
    }
}
