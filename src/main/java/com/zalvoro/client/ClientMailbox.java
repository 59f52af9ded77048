/*
 * Keeps the mailbox snapshot the server sent as one NBT compound, decodes conversations from it on
 * demand, and sends request and read actions back to the server. apply replaces the tag and bumps
 * a version counter. When a message is given, apply also records it as a timed notice and pushes a
 * popup through ClientData, colored by whether mail arrived, and an arrival also plays a chime.
 * clear empties the view, and loaded() checks for the unread count to tell a real snapshot from
 * the empty default.
 */
package com.zalvoro.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Read-only client view of the mailbox, synced by the server.
 */
public final class ClientMailbox {
    private ClientMailbox() {}

    public record Message(long time, String from, boolean mine, String text) {}

    public record Conversation(UUID peer, String name, boolean guild,
                               List<Message> messages, int unread) {
        /**
         * Takes the time of the final entry rather than the largest time, so it gives the newest
         * message only when messages are listed in time order; an empty conversation gives 0.
         */
        public long lastTime() { return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time(); }
    }

    /**
     * Replaced by reference in apply, never merged with the previous view.
     */
    private static CompoundTag view = new CompoundTag();
    private static int version;
    @Nullable private static Component notice;
    private static long noticeAt;

    public static void apply(CompoundTag tag, @Nullable Component msg, boolean arrived) {
        view = tag;
        version++;
        // Only a non-null message updates the notice and adds a popup; arrivals get one color and
        // other notices another.
        if (msg != null) {
            notice = msg;
            noticeAt = System.currentTimeMillis();
            com.zalvoro.client.ClientData.addPopup("✉ " + msg.getString(),
                    arrived ? 0x7CC8FF : 0xFFD700);
        }
        // The chime depends only on arrived, so it plays even when no message text accompanies the
        // sync.
        if (arrived) {
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.4f, 0.8f));
        }
    }

    public static void clear() {
        view = new CompoundTag();
        notice = null;
        version++;
    }

    public static int version() { return version; }

    public static boolean loaded() { return view.contains("unread"); }

    public static int unread() { return view.getInt("unread"); }

    public static boolean inGuild() { return view.getBoolean("inGuild"); }

    public static String guildName() { return view.getString("guildName"); }

    /** Last mailbox notice, shown for a few seconds. */
    @Nullable
    public static Component notice() {
        // Same 8000 ms visibility window as the guild message.
        return notice != null && System.currentTimeMillis() - noticeAt < 8000 ? notice : null;
    }

    public static List<Conversation> conversations() {
        List<Conversation> out = new ArrayList<>();
        ListTag list = view.getList("conversations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            List<Message> messages = new ArrayList<>();
            ListTag ms = c.getList("messages", Tag.TAG_COMPOUND);
            for (int j = 0; j < ms.size(); j++) {
                CompoundTag m = ms.getCompound(j);
                messages.add(new Message(m.getLong("time"), m.getString("from"),
                        m.getBoolean("mine"), m.getString("text")));
            }
            // The guild channel is the conversation whose peer equals Mailbox.GUILD_KEY, so the
            // guild flag is derived here rather than read from the tag.
            UUID peer = c.getUUID("peer");
            out.add(new Conversation(peer, c.getString("name"),
                    com.zalvoro.mail.Mailbox.GUILD_KEY.equals(peer), messages, c.getInt("unread")));
        }
        return out;
    }

    @Nullable
    public static Conversation conversation(UUID peer) {
        // Linear scan over a freshly decoded list; gives null when no conversation has that peer.
        for (Conversation c : conversations()) if (c.peer().equals(peer)) return c;
        return null;
    }

    /** Ask the server for the full mailbox. */
    public static void request() {
        // The REQUEST action still carries a peer, and GUILD_KEY is passed for it.
        PacketDistributor.sendToServer(
                new com.zalvoro.network.payload.MailboxActionPayload(
                        com.zalvoro.network.payload.MailboxActionPayload.REQUEST,
                        com.zalvoro.mail.Mailbox.GUILD_KEY));
    }

    /** Mark a conversation as read. */
    public static void markRead(UUID peer) {
        PacketDistributor.sendToServer(
                new com.zalvoro.network.payload.MailboxActionPayload(
                        com.zalvoro.network.payload.MailboxActionPayload.READ, peer));
    }
}
