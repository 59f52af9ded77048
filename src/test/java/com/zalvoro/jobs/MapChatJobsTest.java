/*
 * Drives guild mail, proximity chat, the world map, waypoints and death markers through one server
 * booted by GameBoot, with the client's player plus extra server-side players joined per test. The
 * client's player acts by sending payloads with PacketDistributor, while extras act through handle
 * on the server side. Assertions read server state (GuildSavedData, WorldAtlas) and client caches
 * (ClientMailbox, ClientMap) right after each send, so each exchange must be complete by then. The
 * client's player carries over between tests, so cleanUp takes it out of any guild, disbands the
 * extras' guilds, removes the extras and puts the player back where it stood.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.handle;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientMailbox;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.mail.Mailbox;
import com.zalvoro.map.DeathMarkers;
import com.zalvoro.map.MapService;
import com.zalvoro.map.WorldAtlas;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.SendMessagePayload;
import com.zalvoro.network.payload.WaypointActionPayload;
import com.zalvoro.registry.ModAttachments;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Guild messages and proximity chat, the world map, waypoints and death markers, as players use them.
class MapChatJobsTest {
    /**
     * Booted once for the class and shared by every test.
     */
    private static MinecraftServer server;
    /**
     * Players made by joinAt during one test; cleanUp removes each from the player list and then
     * empties this list.
     */
    private final List<ServerPlayer> extras = new ArrayList<>();
    /**
     * The client player's position taken before each test, so cleanUp can teleport it back.
     */
    private Vec3 sharedAt;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    @BeforeEach
    void remember() {
        sharedAt = GameBoot.player().position();
    }

    @AfterEach
    void cleanUp() {
        // The client player leaves by packet first; then any extra still holding a guild disbands
        // it before that extra is removed.
        ServerPlayer me = GameBoot.player();
        if (GuildSavedData.get(server).getGuildOf(me.getUUID()) != null) {
            PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.LEAVE));
        }
        for (ServerPlayer p : extras) {
            if (GuildSavedData.get(server).getGuildOf(p.getUUID()) != null) {
                handle(p, GuildActionPayload.simple(GuildActionPayload.DISBAND));
            }
            server.getPlayerList().remove(p);
        }
        extras.clear();
        me.teleportTo(sharedAt.x, sharedAt.y, sharedAt.z);
    }

    /**
     * Places the new player at height 64 and records it in extras so it never outlives the test.
     */
    private ServerPlayer joinAt(String name, double x, double z) {
        ServerPlayer p = GameBoot.join(name);
        p.teleportTo(x, 64, z);
        extras.add(p);
        return p;
    }

    // A guild led by master, which this client's player joins from its invitation.
    private void joinGuildOf(ServerPlayer master, String name) {
        // Sets the balance rather than adding to it, so earlier gold has no effect on founding the
        // guild.
        master.getData(ModAttachments.PLAYER_DATA).setGold(10_000);
        handle(master, GuildActionPayload.text(GuildActionPayload.CREATE, name));
        handle(master, GuildActionPayload.text(GuildActionPayload.INVITE, GameBoot.PROFILE.getName()));
        PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.ACCEPT));
        // Fails here, inside the helper, if the invitation was not accepted.
        assertNotNull(GuildSavedData.get(server).getGuildOf(GameBoot.player().getUUID()));
    }

    /**
     * Counts only messages with the chat.type.text key whose contents contain text, so system
     * notices never match.
     */
    private static boolean heard(ServerPlayer p, String text) {
        for (Component c : p.getReceivedMessages()) {
            if (key(c).equals("chat.type.text") && c.getContents().toString().contains(text)) return true;
        }
        return false;
    }

    // A member writes to the guild channel; this client's member reads it unread, then marks it read.
    // Chat goes to players within chat.range only.
    @Test
    void guildMessagesAndProximityChat() {
        ServerPlayer scribe = joinAt("Scribe38", 7000, 7000);
        joinGuildOf(scribe, "Scribes");
        handle(scribe, new SendMessagePayload("Meet at the gate"));
        ClientMailbox.request();
        ClientMailbox.Conversation channel = ClientMailbox.conversation(Mailbox.GUILD_KEY);
        assertNotNull(channel);
        // Reads the newest message in the guild channel.
        assertEquals("Meet at the gate", channel.messages().get(channel.messages().size() - 1).text());
        assertEquals(1, channel.unread());
        ClientMailbox.markRead(Mailbox.GUILD_KEY);
        assertEquals(0, ClientMailbox.conversation(Mailbox.GUILD_KEY).unread());
        assertEquals(0, ClientMailbox.unread());

        // A whitespace-only message is refused with a notice, and the size check below shows
        // nothing was added.
        PacketDistributor.sendToServer(new SendMessagePayload("   "));
        assertEquals("mail.zalvoro.error.empty", key(ClientMailbox.notice()));
        assertEquals(1, ClientMailbox.conversation(Mailbox.GUILD_KEY).messages().size());

        // Mail arriving in the conversation open on the Messages tab is read there.
        CharacterScreen sheet = new CharacterScreen();
        Minecraft.getInstance().setScreen(sheet);
        // The tab is pressed only while active, so the test goes on either way.
        Button messagesTab = EconomyJobsTest.buttons(100, 16).get(CharacterScreen.TAB_MESSAGES);
        if (messagesTab.active) messagesTab.onPress();
        handle(scribe, new SendMessagePayload("Bring torches"));
        // Ticking the open screen is what marks the new guild message read.
        sheet.tick();
        assertEquals(0, ClientMailbox.conversation(Mailbox.GUILD_KEY).unread());
        Minecraft.getInstance().setScreen(null);

        // near stands 7030 - 7000 = 30 blocks from scribe and far stands 7100 - 7000 = 100 blocks
        // away, so chat.range must lie between those two distances.
        ServerPlayer near = joinAt("Near38", 7030, 7000);
        ServerPlayer far = joinAt("Far38", 7100, 7000);
        // The chat event is posted straight on the bus as if scribe had typed the line.
        NeoForge.EVENT_BUS.post(new ServerChatEvent(scribe, Component.literal("Anyone there?")));
        assertTrue(heard(near, "Anyone there?"));
        assertFalse(heard(far, "Anyone there?"));
    }

    // Takes away the waypoints a test gave this client's player, leaving those it had.
    private static void removeAddedWaypoints(ServerPlayer me, List<WorldAtlas.Waypoint> before) {
        WorldAtlas atlas = WorldAtlas.get(server);
        // Iterates over a copy because removeWaypoint changes the atlas's list.
        for (WorldAtlas.Waypoint w : List.copyOf(atlas.waypointsOf(me.getUUID()))) {
            if (before.stream().noneMatch(b -> b.id() == w.id())) atlas.removeWaypoint(me.getUUID(), w.id());
        }
    }

    // Server ticks explore around a guild mate and let it discover the village it stands in; this client's map
    // request gets the circle's explored terrain, and the marks and the mate's position reach the map.
    @Test
    void worldMapExploresAndDiscovers() {
        String dim = MapService.dimId(server.overworld());
        ServerPlayer mate = joinAt("Mapper39", 8020, 8020);
        joinGuildOf(mate, "Mappers");
        // The village box spans 8000 to 8040 on x and z, so the mate at 8020 stands at its centre.
        GuildJobsTest.settle("human_village", new BoundingBox(8000, 60, 8000, 8040, 80, 8040));
        // Forty server ticks give the exploration and discovery time to run around the mate.
        tick(40);

        // Block to region: 8020 >> 4 = 501 (chunk), then 501 >> 5 = 15, so r is 15.
        int r = (8020 >> 4) >> 5;
        ClientMap.request(dim, List.of(new long[] {r, r}), r, r, true);
        assertTrue(ClientMap.hasRegion(dim, r, r));
        // The discovered place is reported with the category castle at the mate's x.
        assertTrue(ClientMap.places.stream().anyMatch(p -> p.category().equals("castle") && p.x() == 8020));
        assertTrue(ClientMap.mates.stream().anyMatch(m -> m.name().equals("Mapper39") && m.x() == 8020));

        // Region r + 3 lies 96 chunks, or 1536 blocks, beyond r on each axis and has not been
        // explored, so no data arrives for it.
        ClientMap.request(dim, List.of(new long[] {r + 3, r + 3}), r, r, false);
        assertFalse(ClientMap.hasRegion(dim, r + 3, r + 3));
    }

    // The map adds, renames and removes a waypoint; the 101st is refused; a player's death leaves a marker.
    @Test
    void waypointsAndDeathMarkers() {
        ServerPlayer me = GameBoot.player();
        WorldAtlas atlas = WorldAtlas.get(server);
        String dim = MapService.dimId(me.level());
        List<WorldAtlas.Waypoint> before = List.copyOf(atlas.waypointsOf(me.getUUID()));
        try {
            // Action 0 with id -1 adds Camp at 10, 70, 20 in colour 2; the client's list then ends
            // with it.
            PacketDistributor.sendToServer(new WaypointActionPayload(0, -1, "Camp", dim, 10, 70, 20, 2));
            MapMarksPayload.Waypoint camp = ClientMap.waypoints.get(ClientMap.waypoints.size() - 1);
            assertEquals("Camp", camp.name());
            // Action 2 renames the waypoint with camp's id; only the new name is checked.
            PacketDistributor.sendToServer(new WaypointActionPayload(2, camp.id(), "Old camp", dim, 0, 0, 0, 5));
            assertEquals("Old camp", ClientMap.waypoints.get(ClientMap.waypoints.size() - 1).name());
            // Action 1 removes by id, and no entry with camp's id may remain.
            PacketDistributor.sendToServer(new WaypointActionPayload(1, camp.id(), "", dim, 0, 0, 0, 0));
            assertTrue(ClientMap.waypoints.stream().noneMatch(w -> w.id() == camp.id()));

            // Adds until the cap is reached; this ends only because each add below the cap
            // succeeds.
            while (atlas.waypointsOf(me.getUUID()).size() < WorldAtlas.MAX_WAYPOINTS) {
                PacketDistributor.sendToServer(new WaypointActionPayload(0, -1, "Mark", dim, 1, 64, 1, 0));
            }
            // The add past the cap leaves the count unchanged and answers with the too_many
            // message as the latest one received.
            PacketDistributor.sendToServer(new WaypointActionPayload(0, -1, "One too many", dim, 1, 64, 1, 0));
            assertEquals(WorldAtlas.MAX_WAYPOINTS, atlas.waypointsOf(me.getUUID()).size());
            assertEquals("message.zalvoro.map.too_many", key(me.getReceivedMessages().get(me.getReceivedMessages().size() - 1)));
        } finally {
            // Runs even when an assertion fails, so waypoints added here never leak into later
            // tests.
            removeAddedWaypoints(me, before);
        }

        ServerPlayer doomed = joinAt("Doomed40", 9000, 9000);
        // A generic kill with Float.MAX_VALUE damage makes the player die at once.
        doomed.hurt(doomed.damageSources().genericKill(), Float.MAX_VALUE);
        assertFalse(doomed.isAlive());
        List<WorldAtlas.Waypoint> marks = atlas.waypointsOf(doomed.getUUID());
        // Death leaves exactly one marker, at the x of death and in the ink colour from
        // DeathMarkers.
        assertEquals(1, marks.size());
        assertEquals(9000, marks.get(0).x());
        assertEquals(DeathMarkers.INK, marks.get(0).color());
    }

    // Mail needs a guild: outside one nothing is sent; leaving the guild drops its channel from the mailbox.
    @Test
    void guildChannelBelongsToMembers() {
        // The client player has no guild here because cleanUp left any earlier one.
        PacketDistributor.sendToServer(new SendMessagePayload("Hello?"));
        assertEquals("mail.zalvoro.error.no_guild", key(ClientMailbox.notice()));

        ServerPlayer clerk = joinAt("Clerk45", 0, 0);
        joinGuildOf(clerk, "Clerks");
        handle(clerk, new SendMessagePayload("Welcome"));
        ClientMailbox.request();
        assertNotNull(ClientMailbox.conversation(Mailbox.GUILD_KEY));
        // Leaving drops the channel from the client's mailbox and takes its unread count with it.
        PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.LEAVE));
        assertEquals(null, ClientMailbox.conversation(Mailbox.GUILD_KEY));
        assertEquals(0, ClientMailbox.unread());
    }

    // Waypoints belong to their owner: another player can't rename or remove them. An empty name becomes "?" and
    // the colour wraps into the eight inks.
    @Test
    void waypointsBelongToTheirOwner() {
        ServerPlayer me = GameBoot.player();
        WorldAtlas atlas = WorldAtlas.get(server);
        String dim = MapService.dimId(me.level());
        ServerPlayer other = joinAt("Other46", 0, 0);
        List<WorldAtlas.Waypoint> before = List.copyOf(atlas.waypointsOf(me.getUUID()));
        try {
            // A blank name and colour -1: the name is stored as ?, and -1 wrapped into the inks 0
            // to 7 gives 7.
            PacketDistributor.sendToServer(new WaypointActionPayload(0, -1, "   ", dim, 5, 64, 5, -1));
            List<WorldAtlas.Waypoint> now = List.copyOf(atlas.waypointsOf(me.getUUID()));
            WorldAtlas.Waypoint w = now.get(now.size() - 1);
            assertEquals("?", w.name());
            assertEquals(7, w.color());
            // other tries rename then removal through handle; the list must still equal the
            // snapshot, so neither took effect.
            handle(other, new WaypointActionPayload(2, w.id(), "Taken", dim, 0, 0, 0, 1));
            handle(other, new WaypointActionPayload(1, w.id(), "", dim, 0, 0, 0, 0));
            assertEquals(now, atlas.waypointsOf(me.getUUID()));
        } finally {
            removeAddedWaypoints(me, before);
        }
    }
}
