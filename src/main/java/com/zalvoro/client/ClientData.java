package com.zalvoro.client;

import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;

/**
 * Pure client-side store of the values the server syncs.
 */
public final class ClientData {
    private ClientData() {}

    /**
     * The local player's RPG data, filled from the server's sync.
     */
    public static final PlayerRpgData PLAYER = new PlayerRpgData();

    /** Server's last local-player snapshot (null until the first sync). */
    private static net.minecraft.nbt.CompoundTag lastTag = null;
    private static net.minecraft.client.player.LocalPlayer appliedTo = null;

    /**
     * True once a real server snapshot has arrived.
     */
    public static boolean synced() {
        return lastTag != null;
    }

    /** Apply a server snapshot of the local player and remember it so it can
     *  also be applied to the client-side player entity. */
    public static void applyData(net.minecraft.nbt.CompoundTag tag) {
        // The tag is copied so later changes by the caller cannot alter the snapshot that
        // applyToPlayer reloads.
        lastTag = tag.copy();
        PLAYER.load(tag);
        // Guild identity rides along in the same tag.
        PLAYER.clientGuildName = tag.getString("guildName");
        PLAYER.clientGuildRank = tag.getString("guildRank");
        // Resetting this forces the new snapshot onto the current player entity even if it already
        // got an older one.
        appliedTo = null;
        applyToPlayer();
    }

    /** Apply the last server snapshot onto the client player entity, once per
     *  entity. */
    public static void applyToPlayer() {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        // Loads once per entity: a respawn or dimension change gives a new LocalPlayer, which then
        // gets the stored snapshot on the next call.
        if (player != null && lastTag != null && appliedTo != player) {
            player.getData(ModAttachments.PLAYER_DATA).load(lastTag);
            appliedTo = player;
        }
    }

    /** Mana update between full syncs. */
    public static void setMana(float mana) {
        PLAYER.setMana(mana);
        var player = net.minecraft.client.Minecraft.getInstance().player;
        // Mana goes to both copies so the store and the player attachment stay in step until the
        // next full sync.
        if (player != null) player.getData(ModAttachments.PLAYER_DATA).setMana(mana);
    }

    // ===== Mobs =====

    public record MobInfo(int level, int rarity, boolean summon) {}

    /**
     * Keyed by entity id; entries stay until forgetMob or clear removes them.
     */
    public static final java.util.Map<Integer, MobInfo> MOBS = new java.util.HashMap<>();

    /** Client-cached guild quest kill targets. */
    public static java.util.List<com.zalvoro.network.payload.QuestTargetsPayload.Target>
            QUEST_TARGETS = java.util.List.of();

    /** Last appraisal result and when it arrived. */
    public static com.zalvoro.network.payload.AppraisalPayload appraisal;
    public static long appraisalTime;

    public static void forgetMob(int id) { MOBS.remove(id); }

    // ===== Popups =====

    public record Popup(String text, int color, long createdAt) {}

    public static final java.util.List<Popup> POPUPS = new java.util.ArrayList<>();

    public static void addPopup(String text, int color) {
        // At most five popups are kept; the oldest is dropped first.
        POPUPS.add(new Popup(text, color, System.currentTimeMillis()));
        while (POPUPS.size() > 5) POPUPS.remove(0);
    }

    /** Forget everything synced so far. */
    public static void clear() {
        PLAYER.load(new net.minecraft.nbt.CompoundTag());
        PLAYER.clientGuildName = "";
        PLAYER.clientGuildRank = "";
        // With lastTag null, synced() is false again and applyToPlayer does nothing until the next
        // snapshot.
        lastTag = null;
        appliedTo = null;
        MOBS.clear();
        POPUPS.clear();
        QUEST_TARGETS = java.util.List.of();
    }
}
