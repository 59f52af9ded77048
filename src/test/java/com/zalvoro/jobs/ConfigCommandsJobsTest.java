package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.lastKey;
import static com.zalvoro.GameBoot.run;
import static com.zalvoro.GameBoot.send;
import static com.zalvoro.GameBoot.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.Config;
import com.zalvoro.GameBoot;
import com.zalvoro.ZalvoRo;
import com.zalvoro.debug.CorpseSelfTest;
import com.zalvoro.debug.ServerHangReport;
import com.zalvoro.debug.TombScan;
import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.MobRarity;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.voice.VoiceMana;
import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.Group;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;

// The config, the command tree typed at the console, the voice chat and Curios compat and the debug switches.
class ConfigCommandsJobsTest {
    /**
     * One server for the whole class, booted once, so the players and guilds of one test are still
     * there in the next.
     */
    static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    /**
     * Operator level 2 is the level that gets to see /zalvoro; a player joined with op false is
     * refused it.
     */
    static ServerPlayer join(String name, double x, boolean op) {
        ServerPlayer p = GameBoot.join(name, x, 64, 0);
        if (op) server.getPlayerList().op(p.getGameProfile(), 2);
        return p;
    }

    // The key of the one reply (or failure) the command gave.
    static String reply(ServerPlayer p, String command) {
        CommandSourceStack src = run(p, command);
        List<Component> said = src.getFailures().isEmpty() ? src.getReplies() : src.getFailures();
        assertEquals(1, said.size(), command + " -> " + said);
        return key(said.get(0));
    }

    // The COMMON config is registered with its defaults; a changed xp multiplier, guild cost and chat range
    // change the xp of a kill, the price of a guild and who hears a chat line; an out-of-range value is refused.
    @Test
    void configValuesReachTheirReaders() {
        List<ModConfig> configs = GameBoot.loader().getContainer(ZalvoRo.MODID).getConfigs();
        assertEquals(1, configs.size());
        assertEquals(ModConfig.Type.COMMON, configs.get(0).getType());
        assertSame(Config.SPEC, configs.get(0).getSpec());
        assertEquals(1.0, Config.SPEC.getValues().get("progression.xpMultiplier").get());
        assertEquals(10000, Config.SPEC.getValues().get("guild.creationCost").get());
        assertEquals(48, Config.SPEC.getValues().get("chat.range").get());

        ServerPlayer a = join("Cfg58a", 7000, false);
        ServerPlayer b = join("Cfg58b", 7030, false);
        // The xp of this kill is taken at the default multiplier of 1.0, before the try, and is
        // the base the changed values are compared with.
        long xp = Leveling.mobXp(20f, 2, MobRarity.COMMON);
        try {
            Config.XP_MULTIPLIER.set(2.5);
            // The multiplied xp is rounded, not truncated.
            assertEquals(Math.round(xp * 2.5), Leveling.mobXp(20f, 2, MobRarity.COMMON));
            // -1.0 is out of range: the kill is worth the unmultiplied xp again.
            Config.XP_MULTIPLIER.set(-1.0);
            assertEquals(xp, Leveling.mobXp(20f, 2, MobRarity.COMMON));

            // At a cost of 500 a purse of 600 founds the guild with 100 left over.
            Config.GUILD_CREATION_COST.set(500);
            Economy.addGold(a, 600, false);
            send(a, GuildActionPayload.text(GuildActionPayload.CREATE, "Configured"));
            assertNotNull(GuildSavedData.get(server).getGuildOf(a.getUUID()));
            assertEquals(100, Economy.getGold(a));

            // The players stand at x 7000 and 7030, 30 blocks apart: heard within the default
            // range of 48, not within 16.
            NeoForge.EVENT_BUS.post(new ServerChatEvent(a, Component.literal("near enough")));
            assertEquals("chat.type.text", lastKey(b));
            Config.CHAT_RANGE.set(16);
            int heard = b.getReceivedMessages().size();
            NeoForge.EVENT_BUS.post(new ServerChatEvent(a, Component.literal("too far")));
            // Nothing reaches b, and a is told that nobody heard him.
            assertEquals(heard, b.getReceivedMessages().size());
            assertEquals("mail.zalvoro.chat_nobody", lastKey(a));
        } finally {
            Config.XP_MULTIPLIER.set(null);
            Config.GUILD_CREATION_COST.set(null);
            Config.CHAT_RANGE.set(null);
        }
    }

    // Each command of the tree typed as a player, with its reply; /zalvoro is for level 2 only; a bad argument
    // gets brigadier's error; /ogrdev is not there without -Dzalvoro.devTools=true.
    @Test
    void everyCommandRunsAndReplies() {
        ServerPlayer admin = join("Cmd59", 7200, true);
        ServerPlayer plain = join("Cmd59b", 7203, false);
        // Gold for the payment of 100 below.
        Economy.addGold(admin, 1000, false);

        assertEquals("guild.zalvoro.use_tab", reply(plain, "/guild"));
        assertEquals("message.zalvoro.purse", reply(admin, "/purse"));
        assertEquals("message.zalvoro.paid_to", reply(admin, "/purse pay Cmd59b 100"));
        assertEquals(100, Economy.getGold(plain));
        // /dismiss is checked through the player's received messages rather than through reply().
        run(plain, "/dismiss");
        assertEquals("message.zalvoro.summons_none", lastKey(plain));
        run(plain, "/dismiss near");
        assertEquals("message.zalvoro.summons_none", lastKey(plain));

        assertEquals("command.zalvoro.level", reply(admin, "/zalvoro level Cmd59b 12"));
        assertEquals(12, data(plain).getLevel());
        assertEquals("command.zalvoro.xp", reply(admin, "/zalvoro xp Cmd59b 5"));
        assertEquals("command.zalvoro.gold", reply(admin, "/zalvoro gold Cmd59b 50"));
        // 100 from the payment plus 50 from the command.
        assertEquals(150, Economy.getGold(plain));
        int points = data(plain).getSkillPoints();
        assertEquals("command.zalvoro.points", reply(admin, "/zalvoro points Cmd59b 3"));
        assertEquals(points + 3, data(plain).getSkillPoints());
        assertEquals("command.zalvoro.respec", reply(admin, "/zalvoro respec Cmd59b"));
        assertEquals("command.zalvoro.merchant", reply(admin, "/zalvoro merchant weaponsmith"));
        assertEquals("command.zalvoro.merchant_unknown", reply(admin, "/zalvoro merchant nobody"));
        // No village lies within the search's rings here (WorldJobsTest checks the found case).
        assertEquals("command.zalvoro.village_none", reply(admin, "/zalvoro village re_estize"));
        assertEquals("command.zalvoro.village_unknown", reply(admin, "/zalvoro village atlantis"));
        assertEquals("command.zalvoro.npc_reset", reply(admin, "/zalvoro npc_reset Cmd59b"));
        assertEquals("command.zalvoro.reset", reply(admin, "/zalvoro reset Cmd59b"));
        assertEquals(1, data(plain).getLevel());

        // Not an operator: /zalvoro is not there for him. A bad number: brigadier's own error, nothing changes.
        CommandSourceStack denied = run(plain, "/zalvoro gold Cmd59b 1000");
        assertEquals(1, denied.getFailures().size());
        assertEquals(150, Economy.getGold(plain));
        CommandSourceStack bad = run(admin, "/zalvoro level Cmd59b zero");
        assertEquals(1, bad.getFailures().size());
        assertFalse(bad.getFailures().get(0).getString().isBlank());
        // A level of 0 is refused as well, and the level stays at 1 from the reset.
        assertEquals(1, run(admin, "/zalvoro level Cmd59b 0").getFailures().size());
        assertEquals(1, data(plain).getLevel());

        assertFalse(TombScan.enabled());
        // Without the switch the node is never registered, so typing the command fails like any
        // unknown command.
        assertNull(server.getCommands().getDispatcher().getRoot().getChild("ogrdev"));
        assertEquals(1, run(admin, "/ogrdev tombscan 300").getFailures().size());
    }

    // The voice chat plugin lets a player with mana make a group and charges him each second, puts him out
    // when the mana is gone and refuses joining without it; a legless race can't wear feet curios; the hang
    // watchdog runs with the server; the corpse self-test stays off without its switch.
    @Test
    void compatAndDebug() {
        ServerPlayer p = join("Voice60", 7400, false);
        ServerPlayer q = join("Voice60b", 7402, false);
        // The add-on's server started with the game server and connected both players as they logged in.
        VoicechatServer voice = VoicechatServer.getInstance();
        assertNotNull(voice.getConnectionOf(p.getUUID()));
        // The group's price per second is that percent of the player's maximum mana, at least 1; a
        // maximum of 200 at 5 percent gives 10.
        float cost = (float) Math.max(1, StatsManager.maxMana(p) * Config.VOICE_GROUP_MANA.get() / 100.0);
        // Enough for two charges plus half a point. The first second leaves cost + 0.5, the second
        // leaves 0.5, and the third can't be paid.
        data(p).setMana(cost * 2 + 0.5f);
        Group group = voice.createGroup(p.getUUID(), "party");
        assertNotNull(group);
        // 20 ticks are one second, one charge.
        tick(20);
        assertTrue(VoiceMana.paying(p));
        assertEquals(cost + 0.5f, data(p).getMana(), 0.01f);

        data(q).setMana(0);
        assertFalse(voice.joinGroup(q.getUUID(), group));
        // The refusal's message is only there after a tick.
        tick(1);
        assertEquals("message.zalvoro.voice_no_mana", lastKey(q));

        // Two more seconds: the second charge is paid, then the third finds 0.5 mana and puts him
        // out of the group, which is then removed.
        tick(20);
        tick(20);
        assertFalse(voice.getConnectionOf(p.getUUID()).isInGroup());
        assertEquals("message.zalvoro.voice_out_of_mana", lastKey(p));
        assertFalse(voice.getGroups().contains(group));

        data(q).setRace(Race.VERMIAN);
        CurioCanEquipEvent feet = NeoForge.EVENT_BUS.post(
                new CurioCanEquipEvent(new ItemStack(Items.LEATHER_BOOTS), new SlotContext("feet", q, 0, false, true)));
        // The legless race is refused only the feet slot; a ring, or a human's boots, keep the
        // default.
        assertEquals(TriState.FALSE, feet.getEquipResult());
        CurioCanEquipEvent ring = NeoForge.EVENT_BUS.post(
                new CurioCanEquipEvent(new ItemStack(Items.GOLD_INGOT), new SlotContext("ring", q, 0, false, true)));
        assertEquals(TriState.DEFAULT, ring.getEquipResult());
        data(q).setRace(Race.HUMAN);
        CurioCanEquipEvent human = NeoForge.EVENT_BUS.post(
                new CurioCanEquipEvent(new ItemStack(Items.LEATHER_BOOTS), new SlotContext("feet", q, 0, false, true)));
        assertEquals(TriState.DEFAULT, human.getEquipResult());

        // The watchdog started with the server; the server's stopping event ends it within a poll, a start begins
        // a new one (the handlers called as the host's events would reach them, so the shared server runs on).
        assertTrue(watchdogs() >= 1);
        ServerHangReport.onServerStopping(new ServerStoppingEvent(server));
        // The watchdog thread ends on its own poll, so the count is waited on rather than read at
        // once.
        waitFor(() -> watchdogs() == 0);
        assertEquals(0, watchdogs());
        ServerHangReport.onServerStarted(new ServerStartedEvent(server));
        assertEquals(1, watchdogs());
        assertFalse(CorpseSelfTest.enabled());
        assertEquals(-1, CorpseSelfTest.placed);
    }

    /**
     * Polls every 50 ms for up to 5 seconds and then just returns; the caller's assertion reports
     * a timeout.
     */
    static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the wait ends early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Watchdog threads are found by name, so this string must match the name ServerHangReport
     * gives its thread.
     */
    static long watchdogs() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("Overlord RPG hang report")).count();
    }
}
