/*
 * Stores each player's conversations as world saved data, fetched through get from the overworld's
 * data storage under one fixed name. deliver appends a message to one owner's conversation,
 * creating it when needed and evicting older direct conversations past the cap, while
 * Conversation.add trims history and counts unread messages from others. markRead, unread and
 * dropGuildConversation read or adjust those counts, and changes made by deliver, markRead and
 * dropGuildConversation call setDirty so the data is written on the next save. save and load
 * mirror each other through nested NBT lists: boxes, then conversations, then messages.
 */
package com.zalvoro.mail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent mailboxes: one inbox per player, keyed by conversation.
 * <p>
 * Direct conversations are keyed by the peer's UUID.
 * Guild messages are delivered into every guild member's mailbox under
 * {@link #GUILD_KEY}.
 */
public class Mailbox extends SavedData {

    /**
     * Conversation.add trims to these caps after each append; with 50, the 51st direct message
     * pushes out the one at index 0.
     */
    public static final int MAX_MESSAGES = 50;         // kept per direct conversation
    public static final int MAX_GUILD_MESSAGES = 100;  // kept in the guild channel
    /**
     * Checked only when deliver creates a conversation; the guild channel counts toward it but is
     * never evicted.
     */
    public static final int MAX_CONVERSATIONS = 30;    // conversations kept per box
    /**
     * Not enforced here: MailService.clean truncates text to this length before it reaches
     * deliver.
     */
    public static final int MAX_TEXT = 256;

    /** Sentinel key for the guild channel inside every mailbox. */
    public static final UUID GUILD_KEY = new UUID(0L, 0L);

    /**
     * mine is true when the owner wrote the message; such messages never raise the unread count.
     */
    public record Message(long time, String from, boolean mine, String text) {
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putLong("time", time);
            t.putString("from", from);
            t.putBoolean("mine", mine);
            t.putString("text", text);
            return t;
        }

        /**
         * Missing keys read back as the CompoundTag defaults (0, empty string, false).
         */
        static Message load(CompoundTag t) {
            return new Message(t.getLong("time"), t.getString("from"),
                    t.getBoolean("mine"), t.getString("text"));
        }
    }

    /** One side of a conversation: the owner's view of the exchange. */
    public static final class Conversation {
        public final UUID peer;           // Mailbox.GUILD_KEY = guild channel
        /**
         * Mutable so deliver can refresh it when a later message brings a non-empty name.
         */
        public String peerName;
        public final List<Message> messages = new ArrayList<>();
        /**
         * Raised by add for each message not marked mine and reset to 0 by markRead.
         */
        public int unread;

        public Conversation(UUID peer, String peerName) {
            this.peer = peer;
            this.peerName = peerName;
        }

        public boolean isGuild() {
            return GUILD_KEY.equals(peer);
        }

        /**
         * Assumes messages are appended in time order; an empty conversation reports 0 and so is
         * the first eviction candidate.
         */
        public long lastTime() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time();
        }

        void add(Message m) {
            messages.add(m);
            int max = isGuild() ? MAX_GUILD_MESSAGES : MAX_MESSAGES;
            while (messages.size() > max) {
                messages.remove(0);
            }
            if (!m.mine()) {
                unread++;
            }
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("peer", peer);
            t.putString("name", peerName);
            t.putInt("unread", unread);
            ListTag list = new ListTag();
            for (Message m : messages) {
                list.add(m.save());
            }
            t.put("messages", list);
            return t;
        }

        /**
         * Messages are added straight to the list, bypassing add, so no trimming or unread
         * counting happens here; the stored unread value is restored as is.
         */
        static Conversation load(CompoundTag t) {
            Conversation c = new Conversation(t.getUUID("peer"), t.getString("name"));
            c.unread = t.getInt("unread");
            ListTag list = t.getList("messages", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                c.messages.add(Message.load(list.getCompound(i)));
            }
            return c;
        }
    }

    /** owner -> (peer -> conversation), in insertion order. */
    private final Map<UUID, Map<UUID, Conversation>> boxes = new LinkedHashMap<>();

    /**
     * When nothing is stored yet the constructor builds an empty mailbox; otherwise load rebuilds
     * it from disk.
     */
    public static Mailbox get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(Mailbox::new, Mailbox::load), "zalvoro_mailbox");
    }

    /**
     * Creates and keeps an empty map for an unknown owner without setDirty, so even reads such as
     * unread add an entry.
     */
    public Map<UUID, Conversation> box(UUID owner) {
        return boxes.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    @Nullable
    public Conversation conversation(UUID owner, UUID peer) {
        return box(owner).get(peer);
    }

    /**
     * Appends a message to the owner's view of the conversation with {@code peer},
     * creating the conversation (and evicting the oldest one if over capacity) as needed.
     */
    public Conversation deliver(UUID owner, UUID peer, String peerName, Message message) {
        Map<UUID, Conversation> box = box(owner);
        Conversation c = box.get(peer);
        if (c == null) {
            c = new Conversation(peer, peerName);
            box.put(peer, c);
            // Evict the least recently active DM peer when over capacity (never the channel).
            while (box.size() > MAX_CONVERSATIONS) {
                // Example: a box holding 30 conversations gets a new peer, making 31; the scan
                // skips the new one and the guild channel, removes the smallest lastTime, and
                // leaves 30.
                UUID oldest = null;
                long oldestTime = Long.MAX_VALUE;
                for (Conversation o : box.values()) {
                    if (o != c && !o.isGuild() && o.lastTime() < oldestTime) {
                        oldest = o.peer;
                        oldestTime = o.lastTime();
                    }
                }
                // Null when only the new conversation and the guild channel remain, so the break
                // stops the loop from spinning.
                if (oldest == null) {
                    break;
                }
                box.remove(oldest);
            }
        } else if (peerName != null && !peerName.isEmpty()) {
            // Only existing conversations are renamed, and only with a non-empty name.
            c.peerName = peerName; // keep the display name fresh
        }
        c.add(message);
        setDirty();
        return c;
    }

    public void markRead(UUID owner, UUID peer) {
        Conversation c = conversation(owner, peer);
        // setDirty is called only when the count actually changes.
        if (c != null && c.unread > 0) {
            c.unread = 0;
            setDirty();
        }
    }

    public int unread(UUID owner) {
        int n = 0;
        // Sums every conversation, the guild channel included.
        for (Conversation c : box(owner).values()) {
            n += c.unread;
        }
        return n;
    }

    /** Removes the guild channel from a mailbox (the player left their guild). */
    public void dropGuildConversation(UUID owner) {
        if (box(owner).remove(GUILD_KEY) != null) {
            setDirty();
        }
    }

    // ---- Persistence ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Owners are written in the map's insertion order, and conversations in their box order.
        boxes.forEach((owner, box) -> {
            CompoundTag b = new CompoundTag();
            b.putUUID("owner", owner);
            ListTag convs = new ListTag();
            for (Conversation c : box.values()) {
                convs.add(c.save());
            }
            b.put("conversations", convs);
            list.add(b);
        });
        tag.put("boxes", list);
        return tag;
    }

    public static Mailbox load(CompoundTag tag, HolderLookup.Provider registries) {
        Mailbox m = new Mailbox();
        ListTag list = tag.getList("boxes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            // box merges entries if the same owner appears twice in the list.
            Map<UUID, Conversation> box = m.box(b.getUUID("owner"));
            ListTag convs = b.getList("conversations", Tag.TAG_COMPOUND);
            for (int j = 0; j < convs.size(); j++) {
                Conversation c = Conversation.load(convs.getCompound(j));
                // A repeated peer in one box replaces the earlier conversation.
                box.put(c.peer, c);
            }
        }
        return m;
    }
}
