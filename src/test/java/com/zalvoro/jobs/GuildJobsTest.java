/*
 * Drives guild play the way players would, then checks both the server's guild state
 * (GuildSavedData, Guild, the gold and mana in each player's data attachment) and the local
 * client's view in ClientGuild. The main player is GameBoot's own client, so its payloads go out
 * through PacketDistributor.sendToServer. Extra players have no client here, so handle passes
 * their payloads straight to the server. Each test keeps its players in extras through join and
 * joinAt, and cleanUp disbands their guilds and removes them after every test. The helpers
 * guildOf, placeOn, drawn and settle set up a guild, right-click a block, record what the open
 * screen draws and register a structure.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.handle;
import static com.zalvoro.GameBoot.key;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientGuild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.client.screen.MirrorTargetScreen;
import com.zalvoro.entity.MirrorBodyEntity;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildShop;
import com.zalvoro.guild.GuildTeleports;
import com.zalvoro.furniture.MirrorViewing;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.network.payload.GuildEmblemPayload;
import com.zalvoro.network.payload.GuildShopBuyPayload;
import com.zalvoro.network.payload.GuildTeleportActionPayload;
import com.zalvoro.network.payload.MirrorViewPayload;
import com.zalvoro.network.payload.OpenGuildTeleportsPayload;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModFurniture;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.StatsManager;
import java.util.Arrays;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Guilds driven as the player does: the guild tab's payloads, blocks and items used, events the host posts.
class GuildJobsTest {
    /**
     * Set once by boot before any test runs and shared by all of them.
     */
    private static MinecraftServer server;
    /**
     * Players joined by the running test; cleanUp empties it, so a player a test removes by hand
     * must also be taken out here.
     */
    private final List<ServerPlayer> extras = new ArrayList<>();
    private long sharedGold;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    @AfterEach
    void cleanUp() {
        // Guild data lives on the server and outlasts the test, so any guild left behind is
        // disbanded before the next test founds its own.
        ServerPlayer me = GameBoot.player();
        if (GuildSavedData.get(server).getGuildOf(me.getUUID()) != null) {
            PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.DISBAND));
        }
        for (ServerPlayer p : extras) {
            if (GuildSavedData.get(server).getGuildOf(p.getUUID()) != null) {
                // Extra players have no client of their own, so their disband goes straight to the
                // server rather than through the client send path.
                handle(p, GuildActionPayload.simple(GuildActionPayload.DISBAND));
            }
            // The player is removed only after its disband is handled, so the handler still finds
            // the player online.
            server.getPlayerList().remove(p);
        }
        extras.clear();
    }

    // A second player on the server; its client is not this one, so its payloads are handed to the server here.
    private ServerPlayer join(String name) {
        ServerPlayer p = GameBoot.join(name);
        extras.add(p);
        return p;
    }

    /**
     * Writes gold straight into the player's data attachment without any payload, so a test can
     * start from an exact purse.
     */
    static void setGold(ServerPlayer p, long gold) {
        p.getData(ModAttachments.PLAYER_DATA).setGold(gold);
    }

    // Found a guild from the guild tab, take in a member, run the treasury and a hunt team, then disband.
    @Test
    void foundAndRunAGuild() {
        ServerPlayer me = GameBoot.player();
        // Saved so that the finally block can restore the shared main player's gold even when an
        // assertion fails.
        long before = me.getData(ModAttachments.PLAYER_DATA).getGold();
        try {
            // 500 gold is too little to found a guild, so the create is refused and the client
            // shows the not_enough_gold key.
            setGold(me, 500);
            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Order of Tests"));
            assertFalse(ClientGuild.inGuild());
            assertEquals("guild.zalvoro.error.not_enough_gold", key(ClientGuild.message()));

            // With 15,000 gold the purse reads 5,000 after founding, so founding cost 10,000.
            setGold(me, 15_000);
            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Order of Tests"));
            assertTrue(ClientGuild.inGuild());
            assertTrue(ClientGuild.isMaster());
            assertEquals(5_000, ClientGuild.purse());

            ServerPlayer mate = join("Mate32");
            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.INVITE, "Mate32"));
            // Mate has no client here, so its acceptance of the invite is handed straight to the
            // server.
            handle(mate, GuildActionPayload.simple(GuildActionPayload.ACCEPT));
            assertEquals(2, ClientGuild.members().size());
            PacketDistributor.sendToServer(GuildActionPayload.member(GuildActionPayload.PROMOTE, mate.getUUID()));
            assertEquals(1, ClientGuild.countRank("intendant"));

            // Worked numbers: depositing 3,000 from a purse of 5,000 leaves 2,000 in the purse and
            // 3,000 in the treasury; withdrawing 1,000 then gives a treasury of 2,000 and a purse
            // of 3,000.
            PacketDistributor.sendToServer(GuildActionPayload.money(GuildActionPayload.DEPOSIT, GuildActionPayload.NONE, 3_000));
            PacketDistributor.sendToServer(GuildActionPayload.money(GuildActionPayload.WITHDRAW, GuildActionPayload.NONE, 1_000));
            assertEquals(2_000, ClientGuild.treasury());
            assertEquals(3_000, ClientGuild.purse());

            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.TEAM_CREATE, "Hunters"));
            assertNotNull(ClientGuild.team());
            assertEquals("Hunters", ClientGuild.team().name());

            // A master can't simply leave, so the client gets master_must_transfer; the disband
            // that follows does end the guild.
            PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.LEAVE));
            assertEquals("guild.zalvoro.error.master_must_transfer", key(ClientGuild.message()));
            PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.DISBAND));
            assertFalse(ClientGuild.inGuild());
            // The purse goes from 3,000 to 5,000, so the 2,000 left in the treasury came back to
            // the master on disband.
            assertEquals(5_000, ClientGuild.purse());

            CommandSourceStack src = me.createCommandSourceStack();
            // The first reply to the /guild command carries the use_tab key, which points the
            // player to the guild tab.
            server.getCommands().performPrefixedCommand(src, "/guild");
            assertEquals("guild.zalvoro.use_tab", key(src.getReplies().get(0)));
        } finally {
            setGold(me, before);
        }
    }

    private ServerPlayer joinAt(String name, double x, double z, long gold) {
        // Teleports to y 64 at the given x and z, then sets the purse, so each test fixes where
        // its players stand and what they can pay.
        ServerPlayer p = join(name);
        p.teleportTo(x, 64, z);
        setGold(p, gold);
        return p;
    }

    // Right-clicks the top of the block below with the stack in hand, as the game's item use does.
    static void placeOn(ServerPlayer p, ItemStack stack, BlockPos below) {
        // The stack is put in the main hand first, so the held item and the used stack are the
        // same.
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit lands on the UP face of below, so a placed block goes to below.above().
        p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false));
    }

    // The components the open screen draws, caught from its render.
    static List<Component> drawn() {
        // Needs a screen open on the client; if mc.screen is null the render call throws.
        List<Component> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // The GuiGraphics subclass records each component handed to drawString instead of drawing
        // it, and returns x as the width result; it renders with the mouse at 0,0 and a partial
        // tick of 0.
        mc.screen.render(new GuiGraphics(mc) {
            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                out.add(text);
                return x;
            }
        }, 0, 0, 0f);
        return out;
    }

    // A claimed chunk keeps outsiders from breaking and placing, not the guild's builders; unclaiming frees it.
    @Test
    void claimProtectsTheChunk() {
        // Chunk 50,50 spans blocks 800 to 815, so 805, 806 and 807 all lie inside the claim.
        // Lord's 30,000 gold pays 10,000 to found the guild and 10,000 for the claim, leaving
        // 10,000.
        ServerPlayer lord = joinAt("Lord33", 805, 805, 30_000);
        ServerPlayer stranger = joinAt("Stranger33", 806, 806, 0);
        handle(lord, GuildActionPayload.text(GuildActionPayload.CREATE, "Wardens"));
        handle(lord, GuildActionPayload.chunk(GuildActionPayload.CLAIM_PURSE, 50, 50));
        GuildSavedData data = GuildSavedData.get(server);
        assertEquals("Wardens", data.claimOwner(server.overworld().dimension(), new ChunkPos(50, 50)).getName());
        assertEquals(10_000, lord.getData(ModAttachments.PLAYER_DATA).getGold());
        // Claiming the same chunk a second time takes no gold; the purse stays at 10,000.
        handle(lord, GuildActionPayload.chunk(GuildActionPayload.CLAIM_PURSE, 50, 50));
        assertEquals(10_000, lord.getData(ModAttachments.PLAYER_DATA).getGold());

        BlockPos a = new BlockPos(805, 63, 805);
        BlockPos b = new BlockPos(807, 63, 807);
        server.overworld().setBlockAndUpdate(a, Blocks.STONE.defaultBlockState());
        server.overworld().setBlockAndUpdate(b, Blocks.STONE.defaultBlockState());
        // The stranger's break is refused and the stone stays in place.
        assertFalse(stranger.gameMode.destroyBlock(a));
        assertTrue(server.overworld().getBlockState(a).is(Blocks.STONE));
        // Had the placement worked, cobblestone would stand on b.above(); it stays air.
        placeOn(stranger, new ItemStack(Items.COBBLESTONE), b);
        assertTrue(server.overworld().getBlockState(b.above()).isAir());
        // Placed from outside against the claim's border: refused, and he is told whose land it is.
        BlockPos outside = new BlockPos(799, 63, 805);
        server.overworld().setBlockAndUpdate(outside, Blocks.STONE.defaultBlockState());
        ItemStack cobble = new ItemStack(Items.COBBLESTONE);
        int told = stranger.getReceivedMessages().size();
        stranger.setItemInHand(InteractionHand.MAIN_HAND, cobble);
        stranger.gameMode.useItemOn(stranger, stranger.level(), cobble, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(outside), Direction.EAST, outside, false));
        assertTrue(server.overworld().getBlockState(outside.east()).isAir());
        // Exactly one new message reaches the stranger, and it carries the outsider key.
        assertEquals(told + 1, stranger.getReceivedMessages().size());
        assertEquals("guild.zalvoro.protect.outsider", GameBoot.lastKey(stranger));
        // The lord is the guild's master, so both his break and his placement go through.
        assertTrue(lord.gameMode.destroyBlock(a));
        placeOn(lord, new ItemStack(Items.COBBLESTONE), b);
        assertTrue(server.overworld().getBlockState(b.above()).is(Blocks.COBBLESTONE));

        // After the unclaim the chunk has no owner, and the stranger may break the cobblestone the
        // lord placed.
        handle(lord, GuildActionPayload.chunk(GuildActionPayload.UNCLAIM, 50, 50));
        assertEquals(null, data.claimOwner(server.overworld().dimension(), new ChunkPos(50, 50)));
        assertTrue(stranger.gameMode.destroyBlock(b.above()));
    }

    // Makes name guild master of a new guild and brings the others in as plain members.
    private Guild guildOf(ServerPlayer master, String name, ServerPlayer... members) {
        // Adds 10,000 to whatever gold the master has, the cost founding took in
        // foundAndRunAGuild, so creation can be paid and the test's own gold is still there.
        // Returns null if founding failed.
        setGold(master, master.getData(ModAttachments.PLAYER_DATA).getGold() + 10_000);
        handle(master, GuildActionPayload.text(GuildActionPayload.CREATE, name));
        for (ServerPlayer m : members) {
            // Each invite uses the member's profile name, and the member's accept goes straight to
            // the server through handle.
            handle(master, GuildActionPayload.text(GuildActionPayload.INVITE, m.getGameProfile().getName()));
            handle(m, GuildActionPayload.simple(GuildActionPayload.ACCEPT));
        }
        return GuildSavedData.get(server).getGuildOf(master.getUUID());
    }

    // The master's emblem is kept; a member's try changes nothing.
    @Test
    void masterPaintsTheEmblem() {
        ServerPlayer master = joinAt("Painter34", 0, 0, 0);
        ServerPlayer member = joinAt("Apprentice34", 0, 0, 0);
        Guild g = guildOf(master, "Painters", member);
        byte[] emblem = new byte[256];
        // A repeating 0 to 16 pattern, so the equality checks can't pass against a blank emblem.
        for (int i = 0; i < emblem.length; i++) emblem[i] = (byte) (i % 17);
        handle(master, new GuildEmblemPayload(emblem, 4));
        assertTrue(Arrays.equals(emblem, g.getEmblem()));
        assertEquals(4, g.getEmblemBackground());

        // A member's zero emblem with background 9 changes neither the emblem nor the background.
        handle(member, new GuildEmblemPayload(new byte[256], 9));
        assertTrue(Arrays.equals(emblem, g.getEmblem()));
        assertEquals(4, g.getEmblemBackground());
    }

    // A named pad is placed; a member with the ring travels there for mana, then waits out the cooldown.
    @Test
    void travelByGuildTeleporter() {
        ServerPlayer master = joinAt("Porter35", 2400, 2400, 0);
        ServerPlayer member = joinAt("Rider35", 2600, 2600, 0);
        Guild g = guildOf(master, "Porters", member);
        // The stone is at y 62, so the pad placed on it sits at floor.above(), y 63.
        BlockPos floor = new BlockPos(2402, 62, 2402);
        server.overworld().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        ItemStack pad = new ItemStack(ModItems.GUILD_TELEPORTER.get());
        // The pad takes its name from the item's custom name.
        pad.set(DataComponents.CUSTOM_NAME, Component.literal("North Gate"));
        placeOn(master, pad, floor);
        assertEquals(1, g.getTeleporters().size());
        Guild.Teleporter t = g.getTeleporters().get(0);
        assertEquals("North Gate", t.getName());
        assertEquals(floor.above(), t.pos);

        member.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_RING.get()));
        member.getData(ModAttachments.PLAYER_DATA).setLevel(20);
        // With no mana the ring's travel is refused and the member stays at x 2600.
        member.getData(ModAttachments.PLAYER_DATA).setMana(0);
        handle(member, new GuildTeleportActionPayload(GuildTeleportActionPayload.TRAVEL, t.id, ""));
        assertEquals(2600, member.getBlockX());

        float full = (float) StatsManager.maxMana(member);
        member.getData(ModAttachments.PLAYER_DATA).setMana(full);
        // With full mana the member lands on the block above the pad, pays manaCost, and starts a
        // full cooldownTicks cooldown.
        handle(member, new GuildTeleportActionPayload(GuildTeleportActionPayload.TRAVEL, t.id, ""));
        assertEquals(t.pos.above(), member.blockPosition());
        assertEquals(full - GuildTeleports.manaCost(member), member.getData(ModAttachments.PLAYER_DATA).getMana(), 0.01);
        assertEquals(GuildTeleports.cooldownTicks(), GuildTeleports.cooldownLeft(member));
        // A tick into the cooldown, the ring's list counts whole seconds up as the server's clock does.
        GameBoot.tick(1);
        // The payload is sent to the local client, which opens the teleport list; drawn then
        // records its lines. The cooldown line's arguments must match GuildTeleports.time for the
        // cooldown left after one tick.
        PacketDistributor.sendToPlayer(GameBoot.player(),
                new OpenGuildTeleportsPayload(GuildTeleports.view(member, g, true, -1, null)));
        Component shown = drawn().stream().filter(c -> "screen.zalvoro.teleports.cooldown".equals(key(c))).findFirst().orElseThrow();
        assertArrayEquals(((TranslatableContents) GuildTeleports.time(GuildTeleports.cooldownLeft(member)).getContents()).getArgs(),
                ((TranslatableContents) shown.getContents()).getArgs());
        // Closes the screen so later renders don't find it still open.
        Minecraft.getInstance().setScreen(null);

        member.teleportTo(2600, 64, 2600);
        member.getData(ModAttachments.PLAYER_DATA).setMana(full);
        // With full mana again but the cooldown still running, travel is refused and no mana is
        // spent.
        handle(member, new GuildTeleportActionPayload(GuildTeleportActionPayload.TRAVEL, t.id, ""));
        assertEquals(2600, member.getBlockX());
        assertEquals(full, member.getData(ModAttachments.PLAYER_DATA).getMana(), 0.01);
    }

    // The master uses the mirror, picks another player, and watches while a body stands in at the mirror.
    @Test
    void masterScriesThroughTheMirror() {
        ServerPlayer me = GameBoot.player();
        // Gold and position are saved so the finally block can restore the shared main player.
        long gold = me.getData(ModAttachments.PLAYER_DATA).getGold();
        Vec3 was = me.position();
        ServerLevel level = server.overworld();
        BlockPos mirror = new BlockPos(3200, 64, 3200);
        level.setBlockAndUpdate(mirror, ModFurniture.REMOTE_MIRROR.get().defaultBlockState());
        ServerPlayer target = joinAt("Watched36", 3500, 3500, 0);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(mirror), Direction.NORTH, mirror, false);
        try {
            me.teleportTo(3202, 64, 3200);
            Minecraft.getInstance().screen = null;
            // Standing two blocks from the mirror, using it before he has a guild opens no screen.
            me.gameMode.useItemOn(me, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            assertEquals(null, Minecraft.getInstance().screen);

            setGold(me, 10_000);
            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Seers"));
            // The guild shop sells the mirror at its furniture price, bound to the buyer.
            int offer = -1;
            // Picks the first shop offer whose stack is the mirror item; offer stays -1 if no
            // offer matches.
            for (int i = 0; i < GuildShop.offers().size() && offer < 0; i++) {
                if (GuildShop.offers().get(i).create().is(ModFurniture.REMOTE_MIRROR_ITEM.get())) offer = i;
            }
            setGold(me, 50_000);
            PacketDistributor.sendToServer(new GuildShopBuyPayload(offer));
            // The purse goes from 50,000 to 0, so the mirror sold here for 50,000.
            assertEquals(0, me.getData(ModAttachments.PLAYER_DATA).getGold());
            ItemStack bought = ItemStack.EMPTY;
            for (int i = 0; i < me.getInventory().getContainerSize(); i++) {
                // The bought mirror is taken out of the inventory, and its owner must be the
                // buyer's UUID.
                if (me.getInventory().getItem(i).is(ModFurniture.REMOTE_MIRROR_ITEM.get())) bought = me.getInventory().removeItemNoUpdate(i);
            }
            assertEquals(me.getUUID(), com.zalvoro.furniture.RemoteMirrorItem.owner(bought));
            me.gameMode.useItemOn(me, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            assertTrue(Minecraft.getInstance().screen instanceof MirrorTargetScreen);
            // The mirror's position is sent as a packed long. Viewing puts the player in spectator
            // mode within 6 blocks of the target, and leaves one MirrorBodyEntity within 4 blocks
            // of the mirror.
            PacketDistributor.sendToServer(new MirrorViewPayload(mirror.asLong(), target.getUUID()));
            assertTrue(MirrorViewing.viewing(me));
            assertEquals(GameType.SPECTATOR, me.gameMode.getGameModeForPlayer());
            assertTrue(me.distanceTo(target) < 6);
            List<MirrorBodyEntity> bodies = level.getEntitiesOfClass(MirrorBodyEntity.class,
                    new net.minecraft.world.phys.AABB(mirror).inflate(4));
            assertEquals(1, bodies.size());

            // Using the mirror again ends the viewing and brings back survival mode.
            me.gameMode.useItemOn(me, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            assertFalse(MirrorViewing.viewing(me));
            assertEquals(GameType.SURVIVAL, me.gameMode.getGameModeForPlayer());
        } finally {
            // Runs on failure too, so the main player never stays in a viewing, a screen, another
            // place or another purse.
            MirrorViewing.stop(me, "mirror_end");
            Minecraft.getInstance().screen = null;
            me.teleportTo(was.x, was.y, was.z);
            setGold(me, gold);
        }
        // A mirror carried through a death that Delayed Resurrection turns away stays in the pack.
        ServerPlayer saved = join("Saved36");
        saved.getInventory().add(new ItemStack(ModFurniture.REMOTE_MIRROR_ITEM.get()));
        // DELAYED_RESURRECTION for 200 ticks turns away 10,000 damage; the player lives on and
        // still holds one mirror.
        saved.addEffect(new net.minecraft.world.effect.MobEffectInstance(com.zalvoro.registry.ModEffects.DELAYED_RESURRECTION, 200));
        saved.hurt(saved.damageSources().generic(), 10000f);
        assertTrue(saved.isAlive());
        assertEquals(1, saved.getInventory().countItem(ModFurniture.REMOTE_MIRROR_ITEM.get()));
    }

    // One placed structure, as the host keeps it: its start in its chunk, references from the chunks it covers.
    static BoundingBox settle(String id, BoundingBox box) {
        // The piece saves nothing and places nothing, so only the chunk bookkeeping for the
        // structure exists, with no blocks.
        ServerLevel level = GameBoot.server().overworld();
        Structure structure = GameBoot.server().registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath("zalvoro", id));
        assertNotNull(structure, id);
        // Block coordinates shifted right by 4 give chunk coordinates; the start's chunk comes
        // from the box's low corner.
        ChunkPos origin = new ChunkPos(box.minX() >> 4, box.minZ() >> 4);
        StructurePiece piece = new StructurePiece(null, 0, box) {
            @Override
            protected void addAdditionalSaveData(net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext c, CompoundTag tag) {
            }

            @Override
            public void postProcess(net.minecraft.world.level.WorldGenLevel l, net.minecraft.world.level.StructureManager m,
                    net.minecraft.world.level.chunk.ChunkGenerator g, net.minecraft.util.RandomSource r, BoundingBox b,
                    ChunkPos c, BlockPos pivot) {
            }
        };
        // The start is stored only in its origin chunk.
        level.getChunk(origin.x, origin.z).setStartForStructure(structure, new StructureStart(structure, origin, List.of(piece)));
        // Both loops run inclusively. For a box from 3990 to 4040, chunks 249 to 252 each way get
        // a reference: 16 chunks all pointing at origin 249,249.
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                level.getChunk(cx, cz).addReferenceForStructure(structure, origin.toLong());
            }
        }
        return box;
    }

    // The master buys a decree and reads it in a human village; its guards then spare the guild's people.
    @Test
    void conquestDecreeAlliesTheSettlement() {
        ServerLevel level = server.overworld();
        ServerPlayer master = joinAt("Conqueror37", 4000, 4000, 0);
        ServerPlayer stranger = joinAt("Stranger37", 4010, 4010, 0);
        guildOf(master, "Conquerors");
        // The box from 3990 to 4040 holds the master at 4000 and the stranger at 4010, but not the
        // spot at 4200 used below.
        settle("human_village", new BoundingBox(3990, 60, 3990, 4040, 80, 4040));
        HumanGuardEntity guard = ModEntities.HUMAN_GUARD.get().create(level);
        guard.moveTo(4020, 64, 4020);
        level.addFreshEntity(guard);

        setGold(master, 25_000);
        int offer = -1;
        for (int i = 0; i < GuildShop.offers().size() && offer < 0; i++) {
            if (GuildShop.offers().get(i).create().is(ModItems.CONQUEST_DECREE.get())) offer = i;
        }
        handle(master, new GuildShopBuyPayload(offer));
        // guildOf's gold went on founding; from the 25,000 set here, 5,000 remains, so the decree
        // sold for 20,000.
        assertEquals(5_000, master.getData(ModAttachments.PLAYER_DATA).getGold());
        // The decree read is a fresh stack, not the one bought from the shop.
        ItemStack decree = new ItemStack(ModItems.CONQUEST_DECREE.get());
        master.setItemInHand(InteractionHand.MAIN_HAND, decree);

        master.teleportTo(4200, 64, 4200);
        // Read at 4200, outside the village box, the decree isn't used up.
        master.gameMode.useItem(master, level, decree, InteractionHand.MAIN_HAND);
        assertEquals(1, decree.getCount());

        master.teleportTo(4000, 64, 4000);
        guard.setTarget(master);
        assertEquals(master, guard.getTarget());
        // Read inside the village, it is used up and clears the guard's target on the master. The
        // guard then refuses the master as a target but still takes the stranger.
        master.gameMode.useItem(master, level, decree, InteractionHand.MAIN_HAND);
        assertEquals(0, decree.getCount());
        assertEquals(null, guard.getTarget());
        guard.setTarget(master);
        assertEquals(null, guard.getTarget());
        guard.setTarget(stranger);
        assertEquals(stranger, guard.getTarget());
        // The guard is discarded by hand, since this class keeps no list of spawned entities.
        guard.discard();
    }

    // Rank rules: a plain member may neither invite nor withdraw; an intendant may not kick another intendant; the
    // master who hands over the lead stays an intendant and may no longer disband.
    @Test
    void rankRulesGuardTheGuild() {
        ServerPlayer master = joinAt("Chief41", 0, 0, 0);
        ServerPlayer a = joinAt("First41", 0, 0, 0);
        ServerPlayer b = joinAt("Second41", 0, 0, 0);
        ServerPlayer outsider = joinAt("Outsider41", 0, 0, 0);
        Guild g = guildOf(master, "Ranks", a, b);
        setGold(master, 1_000);
        // The treasury starts at 1,000 so that the refused withdrawal below can be seen leaving it
        // unchanged.
        handle(master, GuildActionPayload.money(GuildActionPayload.DEPOSIT, GuildActionPayload.NONE, 1_000));

        // A plain member's invite doesn't bring the outsider in, even after he accepts.
        handle(a, GuildActionPayload.text(GuildActionPayload.INVITE, "Outsider41"));
        handle(outsider, GuildActionPayload.simple(GuildActionPayload.ACCEPT));
        assertFalse(g.isMember(outsider.getUUID()));
        handle(a, GuildActionPayload.money(GuildActionPayload.WITHDRAW, GuildActionPayload.NONE, 500));
        assertEquals(1_000, g.getTreasury());

        handle(master, GuildActionPayload.member(GuildActionPayload.PROMOTE, a.getUUID()));
        handle(master, GuildActionPayload.member(GuildActionPayload.PROMOTE, b.getUUID()));
        // Both a and b are intendants now, so a's kick of b is refused.
        handle(a, GuildActionPayload.member(GuildActionPayload.KICK, b.getUUID()));
        assertTrue(g.isMember(b.getUUID()));

        handle(master, GuildActionPayload.member(GuildActionPayload.TRANSFER_LEAD, a.getUUID()));
        assertEquals(Guild.Rank.MASTER, g.getRank(a.getUUID()));
        assertEquals(Guild.Rank.INTENDANT, g.getRank(master.getUUID()));
        // After handing over the lead the old master is an intendant, so his disband is refused
        // and the guild remains.
        handle(master, GuildActionPayload.simple(GuildActionPayload.DISBAND));
        assertNotNull(GuildSavedData.get(server).getGuild(g.getId()));
    }

    // A gift to an offline member leaves the treasury at once and is paid when the member next logs in.
    @Test
    void giftToAnOfflineMemberWaitsForLogin() {
        ServerPlayer master = joinAt("Giver42", 0, 0, 0);
        ServerPlayer member = joinAt("Away42", 0, 0, 0);
        Guild g = guildOf(master, "Givers", member);
        setGold(master, 3_000);
        handle(master, GuildActionPayload.money(GuildActionPayload.DEPOSIT, GuildActionPayload.NONE, 3_000));
        server.getPlayerList().remove(member);
        extras.remove(member);
        // The gift leaves the treasury at once, even though the member is offline: 3,000 less
        // 1,200 gives 1,800.
        handle(master, GuildActionPayload.money(GuildActionPayload.GIVE, member.getUUID(), 1_200));
        assertEquals(1_800, g.getTreasury());

        // A fresh ServerPlayer with the same profile stands for the member logging in again.
        ServerPlayer back = new ServerPlayer(server, server.overworld(), member.getGameProfile(),
                ClientInformation.createDefault());
        // The member's client starts the session without a guild view; the login brings it (name tags of mates).
        ClientGuild.clear();
        // placeNewPlayer runs as that client, so the guild view it sends reaches ClientGuild.
        GameBoot.asClient(back, () -> server.getPlayerList().placeNewPlayer(back));
        extras.add(back);
        // The member had 0 gold from joinAt, so the 1,200 comes only from the gift paid at login.
        assertEquals(1_200, back.getData(ModAttachments.PLAYER_DATA).getGold());
        assertTrue(ClientGuild.inGuild());
        assertTrue(ClientGuild.members().stream().anyMatch(m -> m.uuid().equals(master.getUUID())));
        // Clears the view again so another player's guild view doesn't stay in ClientGuild for
        // later tests.
        ClientGuild.clear();
    }

    // Claims out of range or beyond the treasury take nothing; a plain member builds on the guild's land only once the
    // master grants the builder right.
    @Test
    void claimRulesAndTheBuilderRight() {
        ServerPlayer master = joinAt("Mason43", 5605, 5605, 0);
        ServerPlayer member = joinAt("Hand43", 5606, 5606, 0);
        Guild g = guildOf(master, "Masons", member);
        setGold(master, 10_000);
        // The master stands in chunk 350. A claim nine chunks away is refused, and so is a
        // treasury claim while the treasury is empty; neither costs gold.
        handle(master, GuildActionPayload.chunk(GuildActionPayload.CLAIM_PURSE, 350 + 9, 350));
        handle(master, GuildActionPayload.chunk(GuildActionPayload.CLAIM_TREASURY, 350, 350));
        assertEquals(0, g.claimCount());
        assertEquals(10_000, master.getData(ModAttachments.PLAYER_DATA).getGold());
        // The purse claim on his own chunk succeeds, bringing the count to one.
        handle(master, GuildActionPayload.chunk(GuildActionPayload.CLAIM_PURSE, 350, 350));
        assertEquals(1, g.claimCount());

        BlockPos stone = new BlockPos(5607, 63, 5607);
        server.overworld().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        // The stone at 5607 lies in the claimed chunk; a plain member can't break it until the
        // master toggles his builder right.
        assertFalse(member.gameMode.destroyBlock(stone));
        handle(master, GuildActionPayload.member(GuildActionPayload.TOGGLE_BUILDER, member.getUUID()));
        assertTrue(member.gameMode.destroyBlock(stone));
    }

    // Teleporters: a plain member can't place one; a manager's new name is trimmed and cut to 32; breaking the pad
    // takes it off the guild's list.
    @Test
    void teleporterPlacingRenamingAndBreaking() {
        ServerPlayer master = joinAt("Keeper44", 6400, 6400, 0);
        ServerPlayer member = joinAt("Walker44", 6400, 6400, 0);
        Guild g = guildOf(master, "Keepers", member);
        BlockPos floor = new BlockPos(6402, 62, 6402);
        server.overworld().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // A plain member's placement is refused and leaves no block behind.
        placeOn(member, new ItemStack(ModItems.GUILD_TELEPORTER.get()), floor);
        assertTrue(g.getTeleporters().isEmpty());
        assertTrue(server.overworld().getBlockState(floor.above()).isAir());

        placeOn(master, new ItemStack(ModItems.GUILD_TELEPORTER.get()), floor);
        Guild.Teleporter t = g.getTeleporters().get(0);
        // The name is trimmed, then cut to 32 characters: "The very long name of the southe" is
        // exactly 32.
        handle(master, new GuildTeleportActionPayload(GuildTeleportActionPayload.RENAME, t.id,
                "  The very long name of the southern harbour gate  "));
        assertEquals("The very long name of the southe", t.getName());
        // A plain member's rename is refused, and the name stays as the master set it.
        handle(member, new GuildTeleportActionPayload(GuildTeleportActionPayload.RENAME, t.id, "Mine"));
        assertEquals("The very long name of the southe", t.getName());

        // Breaking the pad block succeeds and takes the teleporter off the guild's list.
        assertTrue(master.gameMode.destroyBlock(t.pos));
        assertTrue(g.getTeleporters().isEmpty());
    }
}
