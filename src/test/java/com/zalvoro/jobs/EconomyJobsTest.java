/*
 * Drives the purse, dropped coins, merchants, the guild shop and the guild market the way a player
 * does: chat commands through run, network payloads through send, right-clicks through the
 * interact event, and client screens through asClient. Each test makes its players through join,
 * which records them in the shared joined list and makes them level-2 operators; cleanUp after
 * each test closes the client screen and logs those players out. Market results are read back from
 * ClientMarket after each send, so listing counts and error keys are checked as the acting
 * player's client sees them. Gold is seeded with Economy.addGold and checked with Economy.getGold
 * around each step.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.asClient;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.run;
import static com.zalvoro.GameBoot.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.Config;
import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientMarket;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.client.screen.ShopScreen;
import com.zalvoro.economy.CoinEntity;
import com.zalvoro.economy.Economy;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.guild.GuildShop;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.merchant.ShopOffers;
import com.zalvoro.network.payload.BuyOfferPayload;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.GuildMarketActionPayload;
import com.zalvoro.network.payload.GuildShopBuyPayload;
import com.zalvoro.network.payload.SellItemPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Race;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The purse and coins, merchants and the guild shop, the guild market, driven as the player does.
class EconomyJobsTest {
    /**
     * One server for the whole class, fetched once when the class loads.
     */
    static final MinecraftServer server = GameBoot.server();

    /**
     * Every player made through join, in order, kept static so the after-each hook can log all of
     * them out and then empty the list.
     */
    static final List<ServerPlayer> joined = new ArrayList<>();

    // Leaves the shared client with no screen open, and the players this class made log out.
    @AfterEach
    void cleanUp() {
        // Runs after every test, failed ones included, so a screen or player a test left behind
        // does not reach the next test.
        leaveAll();
    }

    static void leaveAll() {
        // The screen goes first, since asClient steps such as the merchant's right-click can leave
        // a shop screen open on the shared client.
        Minecraft.getInstance().setScreen(null);
        for (ServerPlayer p : joined) {
            // Looked up again by UUID rather than removing the stored object: in
            // marketRefusalsAndOfflinePay the stored seller was already removed and a new
            // ServerPlayer with his profile logged in, and this lookup finds that new one.
            ServerPlayer online = server.getPlayerList().getPlayer(p.getUUID());
            if (online != null) server.getPlayerList().remove(online);
        }
        joined.clear();
    }

    static ServerPlayer join(String name, double x, double z) {
        ServerPlayer p = GameBoot.join(name, x, 64, z);
        // Level 2 is what lets a test player type /zalvoro, which
        // merchantsSellAndBuyAndTheGuildShopSells uses to spawn its merchant.
        server.getPlayerList().op(p.getGameProfile(), 2);
        joined.add(p);
        return p;
    }

    // Founds a guild as the game does (GuildActionPayload CREATE), then invites and accepts each member.
    static Guild guild(ServerPlayer master, String name, ServerPlayer... members) {
        // Tops the master up by exactly the configured cost, so CREATE is affordable and whatever
        // gold he had before is left once it is paid.
        Economy.addGold(master, Config.GUILD_CREATION_COST.get(), false);
        send(master, GuildActionPayload.text(GuildActionPayload.CREATE, name));
        for (ServerPlayer m : members) {
            // Each member accepts straight after his own invite, by profile name.
            send(master, GuildActionPayload.text(GuildActionPayload.INVITE, m.getGameProfile().getName()));
            send(m, GuildActionPayload.simple(GuildActionPayload.ACCEPT));
        }
        // Looked up by the master's UUID; the assertion stops the test here if the guild was not
        // created.
        Guild g = GuildSavedData.get(server).getGuildOf(master.getUUID());
        assertNotNull(g);
        return g;
    }

    @Test
    void purseShowsAndPaysGold() {
        ServerPlayer payer = join("PurseA", 100, 100);
        ServerPlayer payee = join("PurseB", 103, 100);
        Economy.addGold(payer, 500, false);

        CommandSourceStack shown = run(payer, "/purse");
        assertEquals("message.zalvoro.purse", key(shown.getReplies().get(0)));
        // The reply's first argument is the balance as text, so 500 gold reads "500".
        assertEquals("500", ((TranslatableContents) shown.getReplies().get(0).getContents()).getArgs()[0]);

        CommandSourceStack paid = run(payer, "/purse pay PurseB 120");
        assertEquals("message.zalvoro.paid_to", key(paid.getReplies().get(0)));
        assertEquals(380, Economy.getGold(payer));
        assertEquals(120, Economy.getGold(payee));

        // Short of gold, and paying himself: refused, nothing moves.
        CommandSourceStack shortOf = run(payer, "/purse pay PurseB 1000");
        assertEquals(1, shortOf.getFailures().size());
        // Paying himself is not checked by its reply, only by the two balances below staying at
        // 380 and 120.
        run(payer, "/purse pay PurseA 100");
        assertEquals(380, Economy.getGold(payer));
        assertEquals(120, Economy.getGold(payee));

        // A goblin slain at the payee's feet drops coins; they are swept into his purse on the next tick.
        Mob goblin = ModEntities.GOBLIN.get().create(server.overworld());
        goblin.moveTo(payee.getX(), payee.getY(), payee.getZ(), 0f, 0f);
        server.overworld().addFreshEntity(goblin);
        // Spawned at the payee's feet so the coins it drops land inside the 3-block box searched
        // on the next line.
        QuestJobsTest.slay(payee, List.of(goblin));
        List<CoinEntity> coins = server.overworld().getEntitiesOfClass(CoinEntity.class, payee.getBoundingBox().inflate(3));
        long dropped = coins.stream().mapToLong(CoinEntity::getValue).sum();
        assertTrue(dropped > 0);
        // A single server tick is enough: the payee then holds 120 plus the sum of the coin
        // values, and every coin entity is gone.
        server.tickServer(() -> true);
        assertEquals(120 + dropped, Economy.getGold(payee));
        for (CoinEntity c : coins) assertFalse(c.isAlive());
    }

    @Test
    void merchantsSellAndBuyAndTheGuildShopSells() {
        ServerPlayer p = join("Shopper", 200, 200);
        // An unknown merchant name fails with exactly one failure and no reply.
        assertEquals(1, run(p, "/zalvoro merchant dragonfly").getFailures().size());
        assertEquals("command.zalvoro.merchant", key(run(p, "/zalvoro merchant weaponsmith").getReplies().get(0)));
        // The merchant spawned by the command is the first one found within 3 blocks of the
        // player.
        MerchantEntity merchant = server.overworld().getEntitiesOfClass(MerchantEntity.class,
                p.getBoundingBox().inflate(3)).get(0);
        assertEquals(MerchantType.WEAPONSMITH, merchant.getMerchantType());

        // The right-click runs as the player's client, so the resulting ShopScreen is the one the
        // client would show, and it must carry this merchant's entity id.
        asClient(p, () -> use(p, merchant));
        assertInstanceOf(ShopScreen.class, Minecraft.getInstance().screen);
        assertEquals(merchant.getId(), ((ShopScreen) Minecraft.getInstance().screen).getEntityId());
        Minecraft.getInstance().setScreen(null);

        ShopOffers.Buyback back = ShopOffers.buybacks(MerchantType.WEAPONSMITH).get(0);
        ItemStack goods = back.display().get();
        for (int i = 0; i < 3; i++) p.getInventory().add(goods.copyWithCount(1));
        // Slot index 0 with the flag true sells every matching item at once: three copies give
        // three times the unit price, e.g. 3 × 10 = 30 if priceOf were 10, and none stay in the
        // inventory.
        send(p, new SellItemPayload(merchant.getId(), 0, true));
        assertEquals(back.priceOf(goods) * 3, Economy.getGold(p));
        assertEquals(0, count(p, goods));
        // Spends the whole purse so the buying below starts from zero gold.
        Economy.spend(p, Economy.getGold(p));

        List<ShopOffers.Offer> offers = ShopOffers.get(MerchantType.WEAPONSMITH);
        // Exactly the sum of the first two offers, so buying both leaves the purse at 0.
        long price = offers.get(0).price() + offers.get(1).price();
        Economy.addGold(p, price, false);
        send(p, new BuyOfferPayload(merchant.getId(), 0));
        send(p, new BuyOfferPayload(merchant.getId(), 1));
        assertEquals(0, Economy.getGold(p));
        // count compares by item only, so the player must end up with exactly the number of items
        // the offer's stack holds.
        assertEquals(offers.get(0).create().getCount(), count(p, offers.get(0).create()));
        assertEquals(offers.get(1).create().getCount(), count(p, offers.get(1).create()));
        // Out of gold: refused, nothing given.
        send(p, new BuyOfferPayload(merchant.getId(), 2));
        assertEquals(0, count(p, offers.get(2).create()));
        assertEquals("message.zalvoro.not_enough_gold", key(last(p)));
        // A non-magical tribe and the furrier stock all thirteen vanilla potions, water breathing the last.
        for (MerchantType type : List.of(MerchantType.ORC_TRIBE, MerchantType.LYCAN_FURRIER)) {
            // Potions are told apart by kindKey, which keeps the potion kind next to the item, so
            // 13 distinct entries are expected.
            List<String> brews = ShopOffers.get(type).stream().filter(o -> o.category().equals("potions"))
                    .map(o -> ShopOffers.kindKey(o.create())).toList();
            assertEquals(13, brews.size(), brews.toString());
            assertTrue(brews.contains("minecraft:potion#minecraft:water_breathing"), brews.toString());
        }
        // The elven arcanist pays for an enchanted book by its enchantment: Mending fetches more than Aqua Affinity.
        long mending = ShopOffers.bestBuyback(ShopOffers.enchantedBook(Enchantments.MENDING, 1));
        assertTrue(mending > ShopOffers.bestBuyback(ShopOffers.enchantedBook(Enchantments.AQUA_AFFINITY, 1)));

        // The guild shop sells to a member.
        guild(p, "JE Traders");
        List<ShopOffers.Offer> guildOffers = GuildShop.offers();
        int i = 0;
        while (GuildShop.managersOnly(i)) i++;
        ShopOffers.Offer offer = guildOffers.get(i);
        long before = Economy.getGold(p);
        // Adding exactly the offer's price means that after buying, the purse is back to the
        // before value.
        Economy.addGold(p, offer.price(), false);
        int had = count(p, offer.create());
        send(p, new GuildShopBuyPayload(i));
        assertEquals(before, Economy.getGold(p));
        assertEquals(had + offer.create().getCount(), count(p, offer.create()));
    }

    @Test
    void aShunnedPlayerIsRefusedTrade() {
        ServerPlayer p = join("Shunned", 300, 300);
        // The race is set on the player's data attachment before the right-click.
        p.getData(ModAttachments.PLAYER_DATA).setRace(Race.UNDEAD);
        MerchantEntity merchant = MerchantEntity.spawn(server.overworld(), p.blockPosition(), MerchantType.ARMORER);
        // Cleared first so that a null screen afterwards shows the click opened nothing.
        Minecraft.getInstance().setScreen(null);
        asClient(p, () -> use(p, merchant));
        assertNull(Minecraft.getInstance().screen);
        assertEquals("message.zalvoro.folk_no_trade", key(last(p)));
    }

    // Right-click on an entity, as the host does it: the interact event first, then the entity's own interaction.
    static InteractionResult use(ServerPlayer p, Entity target) {
        // The event is posted first; if a handler cancels it, the event's cancellation result is
        // returned and the entity's own interact is never called.
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(p, InteractionHand.MAIN_HAND);
    }

    // The open screen's buttons of that size, in the order they were added.
    static List<Button> buttons(int width, int height) {
        List<Button> found = new ArrayList<>();
        for (var child : Minecraft.getInstance().screen.children()) {
            // Width and height pick out one kind of button: on CharacterScreen 100×16 are the
            // tabs, indexed by TAB_GUILD, and 52×16 are the buttons inside the guild tab.
            if (child instanceof Button b && b.getWidth() == width && b.getHeight() == height) found.add(b);
        }
        return found;
    }

    static int count(ServerPlayer p, ItemStack like) {
        int n = 0;
        // Counts only the main inventory list and matches by item alone, so potions or books of
        // different kinds are added together; the result is the sum of stack sizes.
        for (ItemStack s : p.getInventory().items) if (s.is(like.getItem())) n += s.getCount();
        return n;
    }

    static net.minecraft.network.chat.Component last(ServerPlayer p) {
        List<net.minecraft.network.chat.Component> m = p.getReceivedMessages();
        // Throws if the player has received no message yet, since index -1 is out of range.
        return m.get(m.size() - 1);
    }

    @Test
    void guildMembersTradeOnTheMarket() {
        ServerPlayer seller = join("MarketSeller", 400, 400);
        ServerPlayer buyer = join("MarketBuyer", 402, 400);
        Guild g = guild(seller, "JE Market", buyer);
        long treasury = g.getTreasury();

        seller.getInventory().setItem(seller.getInventory().selected, new ItemStack(Items.DIAMOND, 5));
        // LIST sells what is in the selected hand slot at the given price; the middle argument is
        // unused for LIST and 0 here.
        send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.LIST, 0, 1000));
        seller.getInventory().setItem(seller.getInventory().selected, new ItemStack(Items.EMERALD, 2));
        send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.LIST, 0, 40));
        // Both stacks were taken from the hand in turn, so after the second LIST the hand is
        // empty.
        assertTrue(seller.getMainHandItem().isEmpty());

        // The buyer's client gets both listings; he buys the diamonds.
        send(buyer, new GuildMarketActionPayload(GuildMarketActionPayload.REFRESH, 0, 0));
        List<ClientMarket.Listing> rows = ClientMarket.listings();
        assertEquals(2, rows.size());
        ClientMarket.Listing diamonds = rows.stream().filter(l -> l.stack().is(Items.DIAMOND)).findFirst().orElseThrow();
        assertEquals(1000, diamonds.price());
        assertFalse(diamonds.mine());
        Economy.addGold(buyer, 1000, false);
        send(buyer, new GuildMarketActionPayload(GuildMarketActionPayload.BUY, diamonds.id(), 0));
        assertEquals(0, Economy.getGold(buyer));
        assertEquals(5, count(buyer, new ItemStack(Items.DIAMOND)));
        // The 1000 paid splits as 950 to the seller and 50 to the guild treasury; the sold listing
        // leaves the market, so one row remains.
        assertEquals(950, Economy.getGold(seller));
        assertEquals(treasury + 50, g.getTreasury());
        assertEquals(1, ClientMarket.listings().size());
        // The guild tab's ledger shows the market tax as money come into the treasury.
        List<String> ledger = new ArrayList<>();
        asClient(seller, () -> {
            Minecraft mc = Minecraft.getInstance();
            mc.setScreen(new CharacterScreen());
            // The guild tab is pressed only when active, and the second guild-tab button then
            // picks the view whose text is captured.
            Button guildTab = buttons(100, 16).get(CharacterScreen.TAB_GUILD);
            if (guildTab.active) guildTab.onPress();
            buttons(52, 16).get(1).onPress();
            // An anonymous GuiGraphics records every string drawn instead of drawing it, so the
            // rendered ledger can be searched for the "+50" tax entry.
            mc.screen.render(new GuiGraphics(mc) {
                @Override
                public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                    ledger.add(text);
                    return x;
                }
            }, 0, 0, 0f);
            buttons(52, 16).get(0).onPress();
        });
        assertTrue(ledger.contains("+50"), ledger.toString());

        // The seller cancels the emeralds and gets them back.
        send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.CANCEL, ClientMarket.listings().get(0).id(), 0));
        assertEquals(2, count(seller, new ItemStack(Items.EMERALD)));
        assertTrue(ClientMarket.listings().isEmpty());

        // Twelve listings at most: the thirteenth is refused and stays in the hand.
        for (int i = 0; i < 13; i++) {
            seller.getInventory().setItem(seller.getInventory().selected, new ItemStack(Items.STICK));
            send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.LIST, 0, 10));
        }
        assertEquals(12, ClientMarket.listings().size());
        assertTrue(seller.getMainHandItem().is(Items.STICK));
        assertEquals("guild.zalvoro.market.error.too_many", key(ClientMarket.message()));
        // Iterates a copy, since each CANCEL updates ClientMarket's listings while the loop runs;
        // this also leaves the market empty for later tests.
        for (ClientMarket.Listing l : List.copyOf(ClientMarket.listings())) {
            send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.CANCEL, l.id(), 0));
        }
    }

    @Test
    void guildShopRulesAndSellingToTheGuild() {
        ServerPlayer master = join("ShopMaster", 600, 600);
        ServerPlayer member = join("ShopMember", 602, 600);
        ServerPlayer outsider = join("ShopOutsider", 604, 600);
        guild(master, "JE Shop", member);
        int managers = 0;
        while (!GuildShop.managersOnly(managers)) managers++;
        ShopOffers.Offer offer = GuildShop.offers().get(managers);

        // A plain member is refused a managers' offer, an outsider the whole shop; no gold moves.
        Economy.addGold(member, offer.price(), false);
        Economy.addGold(outsider, offer.price(), false);
        send(member, new GuildShopBuyPayload(managers));
        // Index 0 is enough for the outsider, who is refused the whole shop whatever the offer.
        send(outsider, new GuildShopBuyPayload(0));
        assertEquals(offer.price(), Economy.getGold(member));
        assertEquals(offer.price(), Economy.getGold(outsider));
        assertEquals("message.zalvoro.guild_shop.managers_only", key(last(member)));
        assertEquals("message.zalvoro.guild_shop.no_guild", key(last(outsider)));

        // Selling one of two to the guild (entity -1); an outsider can't.
        ShopOffers.Buyback back = GuildShop.buybacks().get(0);
        ItemStack goods = back.display().get();
        member.getInventory().add(goods.copyWithCount(1));
        member.getInventory().add(goods.copyWithCount(1));
        long before = Economy.getGold(member);
        // Entity id -1 sells to the guild rather than to a merchant, and the flag false sells a
        // single item: one of the two goes, its price is paid, and one stays.
        send(member, new SellItemPayload(-1, 0, false));
        assertEquals(before + back.priceOf(goods), Economy.getGold(member));
        assertEquals(1, count(member, goods));
        outsider.getInventory().add(goods.copyWithCount(1));
        // The flag true would sell every copy, yet the outsider keeps his single item.
        send(outsider, new SellItemPayload(-1, 0, true));
        assertEquals(1, count(outsider, goods));
    }

    @Test
    void marketRefusalsAndOfflinePay() {
        ServerPlayer seller = join("MarketSeller2", 700, 700);
        ServerPlayer buyer = join("MarketBuyer2", 702, 700);
        ServerPlayer outsider = join("MarketOutsider", 704, 700);
        guild(seller, "JE Market Two", buyer);
        seller.getInventory().setItem(seller.getInventory().selected, new ItemStack(Items.GOLD_INGOT, 3));
        send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.LIST, 0, 9));
        // The seller's own row is the one marked mine in his client's view after he listed.
        long id = ClientMarket.listings().stream().filter(ClientMarket.Listing::mine).findFirst().orElseThrow().id();

        // His own listing, an outsider, a poor member: all refused, the listing stays.
        send(seller, new GuildMarketActionPayload(GuildMarketActionPayload.BUY, id, 0));
        assertEquals("guild.zalvoro.market.error.own", key(ClientMarket.message()));
        // The outsider holds exactly the price, so the refusal comes from his having no guild, not
        // from his purse.
        Economy.addGold(outsider, 9, false);
        send(outsider, new GuildMarketActionPayload(GuildMarketActionPayload.BUY, id, 0));
        assertEquals("guild.zalvoro.market.error.no_guild", key(ClientMarket.message()));
        // The member has no gold at this point, so he gets the poor error and no ingots.
        send(buyer, new GuildMarketActionPayload(GuildMarketActionPayload.BUY, id, 0));
        assertEquals("guild.zalvoro.market.error.poor", key(ClientMarket.message()));
        assertEquals(0, count(buyer, new ItemStack(Items.GOLD_INGOT)));

        // Sold while the seller is away (his purse empty): paid 9 less a rounded tax of 0 when he comes back.
        server.getPlayerList().remove(seller);
        Economy.addGold(buyer, 9, false);
        send(buyer, new GuildMarketActionPayload(GuildMarketActionPayload.BUY, id, 0));
        assertEquals(3, count(buyer, new ItemStack(Items.GOLD_INGOT)));
        ServerPlayer back = new ServerPlayer(server, server.overworld(), seller.getGameProfile(), ClientInformation.createDefault());
        back.moveTo(700, 64, 700, 0f, 0f);
        server.getPlayerList().placeNewPlayer(back);
        // At the rate seen in guildMembersTradeOnTheMarket, 50 out of 1000, a price of 9 gives a
        // tax of 0.45, and the returning seller is expected to get the full 9; leaveAll finds this
        // new player through the original seller's UUID.
        assertEquals(9, Economy.getGold(back));
    }
}
