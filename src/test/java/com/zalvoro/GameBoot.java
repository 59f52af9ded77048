package com.zalvoro;

import com.mojang.authlib.GameProfile;
import com.zalvoro.client.ZalvoRoClient;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Talent;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// Boots the mod once per test run, the way the example does: both @Mod classes loaded in the stand-in host, the server
// started, one player with level-2 commands on it and on the local client. The helpers the test classes share.
public final class GameBoot {
    /**
     * nameUUIDFromBytes gives the same UUID for the same name, so the player's id is fixed across
     * runs.
     */
    public static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");

    private static ModLoader loader;
    private static MinecraftServer server;

    private GameBoot() {
    }

    /**
     * Synchronized and lazy: the first caller boots, every later one gets the same server.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            // Loaded as the client side so both the common and the client mod classes run their
            // setup.
            loader = ModLoader.load(Dist.CLIENT, ZalvoRo.class, ZalvoRoClient.class);
            MinecraftServer s = new MinecraftServer();
            s.start();
            // Op level 2 is granted before the player exists, so it holds from the join on.
            s.getPlayerList().op(PROFILE, 2);
            Minecraft mc = Minecraft.getInstance();
            ClientPacketListener connection = new ClientPacketListener();
            mc.connect(connection, s.getResourceManager());
            mc.level = new ClientLevel(Level.OVERWORLD, s.registryAccess());
            mc.player = new LocalPlayer(mc.level, PROFILE, connection);
            // The client's level and player are in place before the server's player joins, so what
            // the join sends has a client to reach.
            s.getPlayerList().placeNewPlayer(new ServerPlayer(s, s.overworld(), PROFILE, ClientInformation.createDefault()));
            s.tickServer(() -> true);
            // Set only once the boot has finished, so a boot that throws leaves it null and the
            // next call boots again.
            server = s;
        }
        return server;
    }

    public static ModLoader loader() {
        // The loader is filled by the boot, so it is never read before one.
        server();
        return loader;
    }

    // The server's player (a new object after it respawns).
    public static ServerPlayer player() {
        // Looked up each time by UUID, since a respawn replaces the object.
        return server().getPlayerList().getPlayer(PROFILE.getId());
    }

    // A new player (its UUID from its name) at the level's spawn, not yet on the server.
    public static ServerPlayer newPlayer(String name) {
        return new ServerPlayer(server(), server().overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name),
                ClientInformation.createDefault());
    }

    public static ServerPlayer join(String name) {
        ServerPlayer p = newPlayer(name);
        server().getPlayerList().placeNewPlayer(p);
        return p;
    }

    // A new player who joins at (x, y, z).
    public static ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer p = newPlayer(name);
        // Placed before the join, so the player joins at that spot, not at spawn.
        p.moveTo(x, y, z, 0f, 0f);
        server().getPlayerList().placeNewPlayer(p);
        return p;
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) server().tickServer(() -> true);
    }

    public static PlayerRpgData data(ServerPlayer p) {
        return p.getData(ModAttachments.PLAYER_DATA);
    }

    public static CommandSourceStack run(ServerPlayer p, String command) {
        CommandSourceStack src = p.createCommandSourceStack();
        server().getCommands().performPrefixedCommand(src, command);
        return src;
    }

    public static String key(Component c) {
        // Non-translatable text falls back to its string form; a null component gives "null".
        return c != null && c.getContents() instanceof TranslatableContents t ? t.getKey() : String.valueOf(c);
    }

    public static String lastKey(ServerPlayer p) {
        List<Component> got = p.getReceivedMessages();
        // Null when the player has received nothing.
        return got.isEmpty() ? null : key(got.get(got.size() - 1));
    }

    public static boolean told(ServerPlayer p, String key) {
        for (Component c : p.getReceivedMessages()) {
            if (c.getContents() instanceof TranslatableContents t && t.getKey().equals(key)) return true;
        }
        return false;
    }

    // From now on the local client is this player's.
    public static void playAs(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(mc.level, p.getGameProfile(), mc.getConnection());
    }

    // Runs the action as that player's client: the local player is that player for the while.
    public static void asClient(ServerPlayer p, Runnable action) {
        LocalPlayer saved = Minecraft.getInstance().player;
        playAs(p);
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave the local client as another
            // player.
            Minecraft.getInstance().player = saved;
        }
    }

    // The payload as that player's client sends it (what the server sends back reaches this client meanwhile).
    public static void send(ServerPlayer p, CustomPacketPayload payload) {
        asClient(p, () -> PacketDistributor.sendToServer(payload));
    }

    // What sendToServer does, as another player whose client is not this one: through the payload's codec to its
    // server handler.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handle(ServerPlayer from, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.get(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server().registryAccess());
        StreamCodec codec = reg.codec();
        // The payload goes through encode and decode, so the handler gets the copy the codec
        // produces, as over the network.
        codec.encode(buf, payload);
        reg.serverHandler().handle((CustomPacketPayload) codec.decode(buf), () -> from);
    }

    // The key pressed and released, then one client tick reads it.
    public static void press(KeyMapping key) {
        key.setDown(true);
        // Pressed and released before the tick, so the tick must catch the press itself, not a
        // held key.
        key.setDown(false);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Right-click with the stack in the main hand, as the server does on a use-item packet.
    public static InteractionResult use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
    }

    // Dodging is a roll (the mob's talents, the player's agility and Field talent): checks about what a landed blow
    // does clear it.
    public static void noDodge(LivingEntity e) {
        // Field talent is one source of dodge, so it is cleared along with the attribute.
        if (e instanceof ServerPlayer p && data(p).getTalent() == Talent.FIELD) data(p).setTalent(null);
        var dodge = e.getAttribute(ModAttributes.DODGE_CHANCE);
        if (dodge == null) return;
        // Removal works on a copy, so the modifier collection is not changed while it is walked.
        for (var m : List.copyOf(dodge.getModifiers())) dodge.removeModifier(m.id());
        dodge.setBaseValue(0);
    }
}
