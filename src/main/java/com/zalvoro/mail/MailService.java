package com.zalvoro.mail;

import com.zalvoro.Config;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.MailboxActionPayload;
import com.zalvoro.network.payload.MailboxPayload;
import com.zalvoro.network.payload.SendMessagePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Orchestrates mail and guild chat on the server, syncing the mail view to players.
 * <p>
 * Guild messages are delivered into each member's mailbox under {@link Mailbox#GUILD_KEY}
 * and fanned out to currently-online members. Chat messages never enter the mail system:
 * chat is filtered by radius in {@link #onChat}.
 */
public final class MailService {

    private MailService() {}

    private static Component error(String key, Object... args) {
        return Component.translatable("mail.zalvoro.error." + key, args).withStyle(ChatFormatting.RED);
    }

    private static Component info(String key, Object... args) {
        return Component.translatable("mail.zalvoro." + key, args).withStyle(ChatFormatting.GOLD);
    }

    // ---- Send ----

    public static void send(ServerPlayer sender, SendMessagePayload p) {
        MinecraftServer server = sender.server;
        // Blank or whitespace-only input, or text made only of stripped characters, ends up empty
        // here and is rejected before any delivery.
        String text = clean(p.text());
        if (text.isEmpty()) {
            sync(sender, error("empty"), false);
            return;
        }
        // Only guild messages exist here; a sender without a guild gets an error and nothing is
        // stored.
        Guild g = GuildSavedData.get(server).getGuildOf(sender.getUUID());
        if (g == null) {
            sync(sender, error("no_guild"), false);
            return;
        }
        Mailbox mail = Mailbox.get(server);
        String senderName = sender.getGameProfile().getName();
        // One timestamp is shared by every member's copy, so all copies of a message sort
        // identically.
        long now = System.currentTimeMillis();
        for (UUID member : g.getMembers().keySet()) {
            // The sender also gets a copy in their own guild channel, flagged as theirs so it does
            // not count as unread.
            boolean mine = member.equals(sender.getUUID());
            mail.deliver(member, Mailbox.GUILD_KEY, g.getName(),
                    new Mailbox.Message(now, senderName, mine, text));
            // Offline members still receive the stored message; only online ones are synced now.
            ServerPlayer target = server.getPlayerList().getPlayer(member);
            if (target != null) {
                // The arrival flag is set only for recipients, never for the sender's own
                // confirmation.
                sync(target, mine ? info("sent_guild") : info("received_guild", senderName, g.getName()),
                        !mine);
            }
        }
    }

    /**
     * Strips control characters (which could rewrite visible chat, e.g. a newline) and
     * the section sign that feeds the color system, then caps the length.
     */
    private static String clean(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.strip().toCharArray()) {
            // Characters below 0x20 and the section sign 0xA7 are dropped; stripping runs first,
            // so leading and trailing whitespace never survives.
            if (c >= 0x20 && c != 0xA7) {
                sb.append(c);
            }
        }
        String s = sb.toString();
        // Capped after filtering, so a 300-character input with 10 control characters keeps 256 of
        // the remaining 290.
        return s.length() > Mailbox.MAX_TEXT ? s.substring(0, Mailbox.MAX_TEXT) : s;
    }

    // ---- Actions ----

    public static void handleAction(ServerPlayer player, MailboxActionPayload p) {
        if (p.action() == MailboxActionPayload.READ) {
            // Other action codes change nothing but still trigger a sync.
            Mailbox.get(player.server).markRead(player.getUUID(), p.peer());
        }
        // Every action answers with a fresh view, even a no-op.
        sync(player, null, false);
    }

    // ---- Sync ----

    /** Sends the player their mail view, with an optional notice to display. */
    public static void sync(ServerPlayer player, @Nullable Component notice, boolean arrived) {
        PacketDistributor.sendToPlayer(player,
                new MailboxPayload(view(player), Optional.ofNullable(notice), arrived));
    }

    public static CompoundTag view(ServerPlayer player) {
        Mailbox mail = Mailbox.get(player.server);
        CompoundTag tag = new CompoundTag();

        // Copied into a new list so sorting does not reorder the stored box.
        List<Mailbox.Conversation> convs = new ArrayList<>(mail.box(player.getUUID()).values());
        // Guild channel pinned first, then most recent peers.
        convs.sort((a, b) -> {
            if (a.isGuild() != b.isGuild()) {
                return a.isGuild() ? -1 : 1;
            }
            // Newer first; conversations with no messages report time 0 and sink to the end.
            return Long.compare(b.lastTime(), a.lastTime());
        });
        ListTag list = new ListTag();
        for (Mailbox.Conversation c : convs) {
            list.add(c.save());
        }
        tag.put("conversations", list);
        // The total sums every conversation, the guild channel included.
        tag.putInt("unread", mail.unread(player.getUUID()));

        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        tag.putBoolean("inGuild", g != null);
        if (g != null) {
            tag.putString("guildName", g.getName());
        }
        return tag;
    }

    /** A player left their guild: drop that channel, silently. */
    public static void leftGuild(MinecraftServer server, UUID player) {
        // Nothing is sent to the client besides the refreshed view, so the removal is silent.
        Mailbox.get(server).dropGuildConversation(player);
        ServerPlayer p = server.getPlayerList().getPlayer(player);
        if (p != null) {
            sync(p, null, false);
        }
    }

    // ---- Proximity chat ----

    /**
     * Replaces vanilla chat with radius filtering. When nobody else is in range,
     * the sender is told so on the action bar.
     */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        // Vanilla broadcast is always cancelled; delivery happens only through the loop below.
        event.setCanceled(true);
        ServerPlayer from = event.getPlayer();
        Component line = Component.translatable("chat.type.text", from.getDisplayName(), event.getMessage());
        double range = Config.CHAT_RANGE.get();
        int heard = 0;
        // Only players in the sender's level are considered, so other dimensions never hear it.
        for (ServerPlayer p : from.serverLevel().players()) {
            // Squared distance is compared with the squared range to avoid a square root; the
            // sender always gets their own line.
            if (p != from && p.distanceToSqr(from) > range * range) {
                continue;
            }
            p.sendSystemMessage(line);
            if (p != from) {
                heard++;
            }
        }
        from.server.sendSystemMessage(line); // console keeps the full log
        if (heard == 0) {
            // The range is truncated to an int for display, so 32.5 shows as 32.
            from.displayClientMessage(Component.translatable("mail.zalvoro.chat_nobody", (int) range)
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    // ---- Notifications ----

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int unread = Mailbox.get(player.server).unread(player.getUUID());
            // A notice and arrival flag appear only when something is unread; otherwise the view
            // is still sent.
            sync(player, unread > 0 ? info("unread", unread) : null, unread > 0);
        }
    }
}
