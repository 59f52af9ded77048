package com.zalvoro.example;

import com.mojang.authlib.GameProfile;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.ZalvoRoClient;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

// Plays the host, as in singleplayer: loads ZalvoRo (both @Mod classes) in the stand-in host, starts the server with one
// player who may use level-2 commands, then runs each line of standard input as that player's command and prints
// what the player is told. The server ticks between lines; at the end of the input it stops.
public final class Console {
    public static void main(String[] args) throws IOException {
        ModLoader.load(Dist.CLIENT, ZalvoRo.class, ZalvoRoClient.class);
        MinecraftServer server = new MinecraftServer();
        server.start();

        // The id is derived from the name, so it is the same on every run, and both the server and
        // the client look the player up by it.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        // Op level 2 is granted before the player is placed, so the first command already runs
        // with it.
        server.getPlayerList().op(profile, 2);
        // The client joins first, with the same player, so what the server sends it on login arrives.
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = new ClientPacketListener();
        mc.connect(connection, server.getResourceManager());
        mc.level = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        mc.player = new LocalPlayer(mc.level, profile, connection);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault()));
        // One tick after joining, so the login messages have arrived before they are printed
        // below.
        server.tickServer(() -> true);
        System.out.println("ZalvoRo is loaded. Player " + profile.getName() + " is on the server; type commands, end with Ctrl-D.");
        print(server.getPlayerList().getPlayer(profile.getId()).getReceivedMessages(), "[chat] ");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // readLine gives null at the end of input (Ctrl-D), which ends the loop and stops the
        // server. Blank lines are skipped.
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            // The player object changes when it respawns.
            ServerPlayer player = server.getPlayerList().getPlayer(profile.getId());
            // Messages already received are counted first, so only those this command causes are
            // printed as chat.
            int seen = player.getReceivedMessages().size();
            CommandSourceStack source = player.createCommandSourceStack();
            // A line may be typed with or without the slash; a missing slash is added so both
            // forms run the same.
            server.getCommands().performPrefixedCommand(source, line.startsWith("/") ? line : "/" + line);
            // The tick runs before printing, so replies and messages produced during it are
            // included.
            server.tickServer(() -> true);
            print(source.getReplies(), "");
            print(source.getFailures(), "error: ");
            List<Component> messages = player.getReceivedMessages();
            print(messages.subList(seen, messages.size()), "[chat] ");
        }
        server.stopServer();
        System.out.println("Server stopped.");
    }

    private static void print(List<Component> lines, String prefix) {
        for (Component c : lines) System.out.println(prefix + text(c));
    }

    // No language is loaded, so a translated text shows as its key with its arguments: key(arg, ...).
    private static String text(Component c) {
        StringBuilder out = new StringBuilder();
        if (c.getContents() instanceof TranslatableContents t) {
            out.append(t.getKey());
            if (t.getArgs().length > 0) {
                out.append('(');
                for (int i = 0; i < t.getArgs().length; i++) {
                    Object arg = t.getArgs()[i];
                    // Component arguments are rendered the same way, recursively. Any other
                    // argument goes through String.valueOf, so a null shows as "null".
                    out.append(i > 0 ? ", " : "").append(arg instanceof Component a ? text(a) : String.valueOf(arg));
                }
                out.append(')');
            }
        } else {
            c.getContents().visit((style, part) -> {
                out.append(part);
                // Returning empty keeps the visit going over every part.
                return Optional.empty();
            }, Style.EMPTY);
        }
        // Siblings follow the component's own text, in order.
        for (Component sibling : c.getSiblings()) out.append(text(sibling));
        return out.toString();
    }
}
