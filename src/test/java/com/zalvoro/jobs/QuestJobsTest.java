/*
 * Runs the quest flows on the server that EconomyJobsTest boots: lizard chieftain requests and
 * defences, a lord's hunt, rescue and errand, a tribe chief's defence, and guild board contracts
 * and material requests. Players and guilds come from EconomyJobsTest helpers, and leaveAll clears
 * them after every test. Each test works at its own coordinates so that one test's mobs and blocks
 * stay away from another's. Quests are taken by sending QuestActionPayload or
 * GuildBoardActionPayload through the server handlers. Their targets come from DefenseQuests,
 * HuntQuests or GuildHunts and are killed with slay, and ticks run as the player's client so that
 * progress checks and payouts happen. Expected pay is usually worked out as the offer's gold times
 * the player's AdventurerRank reward factor, rounded.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.asClient;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.send;
import static com.zalvoro.jobs.EconomyJobsTest.count;
import static com.zalvoro.jobs.EconomyJobsTest.guild;
import static com.zalvoro.jobs.EconomyJobsTest.join;
import static com.zalvoro.jobs.EconomyJobsTest.last;
import static com.zalvoro.jobs.EconomyJobsTest.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.Config;
import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientData;
import com.zalvoro.client.screen.GuildBoardScreen;
import com.zalvoro.client.screen.QuestScreen;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.RevenantEntity;
import com.zalvoro.entity.SkeletonWarriorEntity;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.quest.GuildHunts;
import com.zalvoro.guild.quest.GuildQuestCatalog;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.LizardChieftainEntity;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.network.payload.GuildBoardActionPayload;
import com.zalvoro.network.payload.QuestActionPayload;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.AdventurerRank;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribesmanEntity;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Lizard and tribe requests and defence, the lords' missions, the guild board contracts.
class QuestJobsTest {
    /**
     * Shared with EconomyJobsTest, so both classes work on the same running server.
     */
    static final MinecraftServer server = EconomyJobsTest.server;

    @AfterEach
    void cleanUp() {
        EconomyJobsTest.leaveAll();
    }

    static void tick(ServerPlayer client, int ticks) {
        // The ticks run inside asClient for this player, so client-side state such as ClientData
        // follows that player while they run.
        asClient(client, () -> GameBoot.tick(ticks));
    }

    // Ground to stand on: a stone floor at y 63 around the spot (the stand-in world starts empty).
    static void floor(int x, int z, int radius) {
        ServerLevel level = server.overworld();
        // A radius of r covers a square of (2r + 1) by (2r + 1) blocks, for example 161 by 161 for
        // radius 80. Flag 2 sends each change to clients without updating neighbours.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                level.setBlock(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 2);
    }

    static void slay(ServerPlayer p, List<Entity> targets) {
        // An empty list fails at once, so a quest that spawned nothing cannot pass as done.
        assertFalse(targets.isEmpty());
        // Struck until it falls: a mob's talents may dodge or outlast a blow.
        for (Entity e : targets) {
            // Each target gets up to 20 blows.
            for (int i = 0; i < 20 && e.isAlive(); i++) {
                // Resetting the invulnerability timer lets every blow land, instead of being
                // ignored during the hurt cooldown after the previous one.
                e.invulnerableTime = 0;
                ((LivingEntity) e).hurt(p.damageSources().playerAttack(p), 100000f);
            }
            // The entity type in the message shows which target survived.
            assertFalse(e.isAlive(), e.getType().toString());
        }
    }

    @Test
    void lizardChieftainRequestsAndDefence() {
        ServerPlayer p = join("LizardHelper", 1000, 1000);
        ServerLevel level = server.overworld();
        LizardChieftainEntity chief = ModEntities.LIZARDMAN_CHIEFTAIN.get().create(level);
        // Placed 2 blocks from the player, within reach of use.
        chief.moveTo(1002, 64, 1000, 0f, 0f);
        level.addFreshEntity(chief);

        asClient(p, () -> use(p, chief));
        assertInstanceOf(QuestScreen.class, Minecraft.getInstance().screen);
        // The screen is closed so that later checks and client state start without it.
        Minecraft.getInstance().setScreen(null);

        // In this chieftain's list, index 0 is the defence, 1 the materials and 2 the food.
        QuestOffer materials = chief.offersFor(p).get(1);
        assertEquals(QuestOffer.Type.MATERIALS, materials.type());
        // One short of the materials: refused, nothing taken.
        p.getInventory().add(new ItemStack(materials.itemValue(), materials.count() - 1));
        send(p, new QuestActionPayload(chief.getId(), 1));
        assertEquals("quest.zalvoro.missing", key(last(p)));
        // The refused hand-in takes nothing: the player still holds count - 1 items.
        assertEquals(materials.count() - 1, count(p, new ItemStack(materials.itemValue())));
        p.getInventory().add(new ItemStack(materials.itemValue(), 1));
        send(p, new QuestActionPayload(chief.getId(), 1));
        assertEquals(0, count(p, new ItemStack(materials.itemValue())));
        // The purse started empty, so after the first reward it holds exactly gold() of the offer.
        // This is checked without a rank factor, unlike the defence below.
        assertEquals(materials.gold(), Economy.getGold(p));
        // The offers follow the player's level, so the food is read again after the first reward.
        QuestOffer food = chief.offersFor(p).get(2);
        p.getInventory().add(new ItemStack(food.itemValue(), food.count()));
        send(p, new QuestActionPayload(chief.getId(), 2));
        assertEquals(0, count(p, new ItemStack(food.itemValue())));
        assertEquals(materials.gold() + food.gold(), Economy.getGold(p));
        assertTrue(chief.isDone(p.getUUID(), QuestOffer.Type.FOOD));

        // The defence: two waves come on server ticks; when both fall it pays.
        QuestOffer defence = chief.offersFor(p).get(0);
        long before = Economy.getGold(p);
        // Worked out before the quest is taken, from the player's rank at that moment.
        long pay = Math.round(defence.gold() * AdventurerRank.of(p).rewardFactor());
        send(p, new QuestActionPayload(chief.getId(), 0));
        assertTrue(DefenseQuests.isActive(p.getUUID()));
        slay(p, DefenseQuests.targets(p));
        // The second wave is read again after the ticks, because it only exists once the first
        // wave has fallen.
        tick(p, 20);
        slay(p, DefenseQuests.targets(p));
        tick(p, 20);
        assertFalse(DefenseQuests.isActive(p.getUUID()));
        assertEquals(before + pay, Economy.getGold(p));
        assertTrue(chief.isDone(p.getUUID(), QuestOffer.Type.DEFENSE));
    }

    @Test
    void lordHuntAndRescue() {
        // A wide floor gives the lord's hunt and its captive and captors solid ground around the
        // spot.
        floor(2000, 2000, 80);
        ServerPlayer p = join("LordHelper", 2000, 2000);
        // Spawned at y 64, directly on the stone floor at y 63.
        HumanLordEntity lord = HumanLordEntity.spawn(server.overworld(), new BlockPos(2002, 64, 2000), 0f);
        asClient(p, () -> use(p, lord));
        assertInstanceOf(QuestScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);
        List<QuestOffer> offers = lord.offersFor(p);

        // The hunt: its targets killed, it pays on the next check.
        QuestOffer hunt = offers.get(0);
        assertTrue(hunt.type().isHunt());
        long expected = Math.round(hunt.gold() * AdventurerRank.of(p).rewardFactor());
        send(p, new QuestActionPayload(lord.getId(), 0));
        assertTrue(HuntQuests.isActive(p.getUUID()));
        slay(p, HuntQuests.targets(p));
        tick(p, 20);
        assertFalse(HuntQuests.isActive(p.getUUID()));
        assertEquals(expected, Economy.getGold(p));
        assertTrue(lord.isDone(p.getUUID(), hunt.type()));

        // The rescue: the captive won't follow while his captors live; freed after, it pays.
        QuestOffer rescue = lord.offersFor(p).get(2);
        assertEquals(QuestOffer.Type.RESCUE, rescue.type());
        long gold = Economy.getGold(p) + Math.round(rescue.gold() * AdventurerRank.of(p).rewardFactor());
        send(p, new QuestActionPayload(lord.getId(), 2));
        // Finds the captive by its tag within 100 blocks. get(0) throws if none was spawned.
        Mob captive = server.overworld().getEntitiesOfClass(Mob.class, new AABB(p.blockPosition()).inflate(100),
                m -> m.getTags().contains(HuntQuests.CAPTIVE_TAG)).get(0);
        // Using the captive while his captors live only gives a wait message.
        use(p, captive);
        assertEquals("quest.zalvoro.rescue.wait", key(last(p)));
        slay(p, HuntQuests.targets(p));
        use(p, captive);
        // Once the captors are dead, a second use frees the captive and removes him from the
        // world.
        assertFalse(captive.isAlive());
        tick(p, 20);
        assertFalse(HuntQuests.isActive(p.getUUID()));
        assertEquals(gold, Economy.getGold(p));

        // The errand: the asked goods handed over at once.
        QuestOffer errand = lord.offersFor(p).get(3);
        assertEquals(QuestOffer.Type.FETCH, errand.type());
        gold = Economy.getGold(p) + Math.round(errand.gold() * AdventurerRank.of(p).rewardFactor());
        p.getInventory().add(new ItemStack(errand.itemValue(), errand.count()));
        send(p, new QuestActionPayload(lord.getId(), 3));
        assertEquals(0, count(p, new ItemStack(errand.itemValue())));
        assertEquals(gold, Economy.getGold(p));

        // A hunt taken late one day and won the next leaves that next day's errand done.
        long day = server.overworld().getDayTime() / 24000L;
        dayTime((day + 1) * 24000L + 23000L);
        // The hunt is taken an hour before the day turns.
        send(p, new QuestActionPayload(lord.getId(), 0));
        dayTime((day + 2) * 24000L + 1000L);
        errand = lord.offersFor(p).get(3);
        p.getInventory().add(new ItemStack(errand.itemValue(), errand.count()));
        // The new day's errand is handed in before the older hunt is won, and the hunt's payout
        // must not undo the errand's done flag.
        send(p, new QuestActionPayload(lord.getId(), 3));
        slay(p, HuntQuests.targets(p));
        tick(p, 20);
        assertFalse(HuntQuests.isActive(p.getUUID()));
        assertTrue(lord.isDone(p.getUUID(), QuestOffer.Type.FETCH));
    }

    // The world's day clock set by hand (the stand-in level has no setter for it).
    static void dayTime(long time) {
        try {
            // Relies on the field being named dayTime at run time. setAccessible opens the private
            // field for writing.
            Field f = Level.class.getDeclaredField("dayTime");
            f.setAccessible(true);
            f.setLong(server.overworld(), time);
        } catch (ReflectiveOperationException e) {
            // Turned into an AssertionError so that a missing field fails the test instead of
            // needing a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    void guildBoardContractsAndRequests() {
        floor(3000, 3000, 65);
        ServerPlayer p = join("BoardMaster", 3000, 3000);
        ServerPlayer q = join("BoardMember", 3001, 3000);
        // The guild is made with p and the member q, and p ends up holding one guild board.
        Guild g = guild(p, "JE Board", q);
        assertEquals(1, count(p, new ItemStack(ModBlocks.GUILD_QUEST_BOARD.get())));
        BlockPos pos = new BlockPos(3002, 64, 3000);
        // Flag 3 updates neighbours and sends the new block to clients.
        server.overworld().setBlock(pos, ModBlocks.GUILD_QUEST_BOARD.get().defaultBlockState(), 3);

        // Using the board as p's client is expected to open the board screen, which is checked
        // next.
        asClient(p, () -> server.overworld().getBlockState(pos).useWithoutItem(server.overworld(), p,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false)));
        assertInstanceOf(GuildBoardScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);

        // A copper member is refused a rank-2 contract and takes a rank-1 one.
        assertEquals(AdventurerRank.COPPER, AdventurerRank.of(p));
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "goblins"));
        assertTrue(g.getQuestsOf(p.getUUID()).isEmpty());
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "goblin_scouts"));
        assertEquals(1, g.getQuestsOf(p.getUUID()).size());
        List<Entity> targets = GuildHunts.targets(p);
        // The goblin scouts contract spawns 6 targets.
        assertEquals(6, targets.size());
        tick(p, 10);
        // Ten ticks send the targets to the client's QUEST_TARGETS list.
        assertEquals(6, ClientData.QUEST_TARGETS.size());

        long reward = GuildQuestCatalog.get("goblin_scouts").reward();
        // The guild takes a percentage of the reward, rounded. For example, a reward of 200 with a
        // tax setting of 10 gives a tax of 20 and a payout of 180.
        long tax = Math.round(reward * Config.GUILD_QUEST_TAX.get() / 100.0);
        long treasury = g.getTreasury();
        slay(p, targets);
        // No tick runs after slay, so the contract ends and pays while the last kill is handled.
        assertTrue(g.getQuestsOf(p.getUUID()).isEmpty());
        assertEquals(reward - tax, Economy.getGold(p));
        assertEquals(treasury + tax, g.getTreasury());

        // A material request: posted with its bounty held, delivered by another member, collected.
        long gold = Economy.getGold(p);
        // The spec is item id, count and bounty separated by semicolons. Posting holds the 100
        // bounty from the poster's purse at once.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.REQUEST_POST, 0, "minecraft:iron_ingot;5;100"));
        assertEquals(gold - 100, Economy.getGold(p));
        int id = g.getRequests().get(0).getId();
        q.getInventory().add(new ItemStack(Items.IRON_INGOT, 7));
        send(q, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_DELIVER, id));
        // q delivers only the 5 asked for and keeps 2 of the 7.
        assertEquals(2, count(q, new ItemStack(Items.IRON_INGOT)));
        assertEquals(100, Economy.getGold(q));
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_COLLECT, id));
        assertEquals(5, count(p, new ItemStack(Items.IRON_INGOT)));
        // Once the poster collects, the request leaves the board.
        assertTrue(g.getRequests().isEmpty());
    }

    @Test
    void aTribeChiefsDefenceBringsUndeadAndFailsWhenTheDefenderLeaves() {
        ServerPlayer p = join("TribeHelper", 4000, 4000);
        TribesmanEntity chief = ModEntities.tribesman(Tribe.ORC).create(server.overworld());
        // Given the chief role before joining; this chief's offers list starts with a defence.
        chief.setRole(TribesmanEntity.Role.CHIEF);
        chief.moveTo(4002, 64, 4000, 0f, 0f);
        server.overworld().addFreshEntity(chief);
        asClient(p, () -> use(p, chief));
        assertInstanceOf(QuestScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().setScreen(null);

        assertEquals(QuestOffer.Type.DEFENSE, chief.offersFor(p).get(0).type());
        send(p, new QuestActionPayload(chief.getId(), 0));
        List<Entity> raiders = DefenseQuests.targets(p);
        assertFalse(raiders.isEmpty());
        for (Entity e : raiders) {
            // An orc chief's defence brings undead raiders, revenants or skeleton warriors.
            assertTrue(e instanceof RevenantEntity || e instanceof SkeletonWarriorEntity, e.getType().toString());
        }
        // The defender walks off: the defence fails, the raiders go, nothing is paid.
        p.teleportTo(4500, 64, 4000);
        tick(p, 20);
        assertFalse(DefenseQuests.isActive(p.getUUID()));
        assertEquals("quest.zalvoro.defense.failed", key(last(p)));
        assertEquals(0, Economy.getGold(p));
        // Every raider is removed when the defence fails.
        for (Entity e : raiders) assertFalse(e.isAlive());
    }

    @Test
    void boardRequestRules() {
        floor(5000, 5000, 10);
        ServerPlayer p = join("RequestMaster", 5000, 5000);
        ServerPlayer q = join("RequestMember", 5001, 5000);
        Guild g = guild(p, "JE Requests", q);
        BlockPos pos = new BlockPos(5002, 64, 5000);
        server.overworld().setBlock(pos, ModBlocks.GUILD_QUEST_BOARD.get().defaultBlockState(), 3);
        // 300 gold gives the purse that the bounty limits below are tested against.
        Economy.addGold(p, 300, false);

        // A bad spec and a bounty above the purse are refused; nothing is held.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.REQUEST_POST, 0, "minecraft:iron_ingot;5"));
        // A bounty of 999 is more than the 300 in the purse.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.REQUEST_POST, 0, "minecraft:iron_ingot;5;999"));
        assertTrue(g.getRequests().isEmpty());
        assertEquals(300, Economy.getGold(p));

        // A 300 bounty for 10 coal empties the purse to 0 while it is held.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.REQUEST_POST, 0, "minecraft:coal;10;300"));
        int id = g.getRequests().get(0).getId();
        // The poster can't fill his own request; a part delivery pays its share.
        p.getInventory().add(new ItemStack(Items.COAL, 10));
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_DELIVER, id));
        assertEquals(10, count(p, new ItemStack(Items.COAL)));
        q.getInventory().add(new ItemStack(Items.COAL, 4));
        send(q, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_DELIVER, id));
        // A part delivery pays by share: 4 of 10 coal times 300 gives 120.
        assertEquals(120, Economy.getGold(q));
        // Cancelled: the unpaid bounty comes back with what was delivered.
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_CANCEL, id));
        // Cancelling returns the unpaid 300 - 120 = 180, and the 4 delivered coal join the
        // poster's 10 to make 14.
        assertEquals(180, Economy.getGold(p));
        assertEquals(14, count(p, new ItemStack(Items.COAL)));
        assertTrue(g.getRequests().isEmpty());
    }

    @Test
    void boardContractRules() {
        floor(6000, 6000, 65);
        ServerPlayer p = join("ContractRules", 6000, 6000);
        Guild g = guild(p, "JE Contracts");
        BlockPos pos = new BlockPos(6002, 64, 6000);
        server.overworld().setBlock(pos, ModBlocks.GUILD_QUEST_BOARD.get().defaultBlockState(), 3);

        // A boss contract is open to a copper member; two at most, and never the same one twice.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "azuth"));
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "azuth"));
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "zombies"));
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "skeletons"));
        // The template ids come back in the order the contracts were accepted.
        List<String> taken = g.getQuestsOf(p.getUUID()).stream().map(q -> q.getTemplateId()).toList();
        // The second azuth is refused as a duplicate and skeletons as a third contract.
        assertEquals(List.of("azuth", "zombies"), taken);

        // Abandoned: the contract goes and so do its mobs.
        List<Entity> zombies = GuildHunts.targets(p).stream().filter(e -> e instanceof RevenantEntity).toList();
        assertEquals(6, zombies.size());
        // Index 1 is the zombies contract, going by the order just checked.
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.ABANDON, g.getQuestsOf(p.getUUID()).get(1).getId()));
        assertEquals(1, g.getQuestsOf(p.getUUID()).size());
        for (Entity e : zombies) assertFalse(e.isAlive());
        // After that, index 0 is the azuth contract, the only one left.
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.ABANDON, g.getQuestsOf(p.getUUID()).get(0).getId()));
        assertTrue(GuildHunts.targets(p).isEmpty());

        // A wave contract: its first wave down, the second is announced once.
        send(p, new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, "black_scripture"));
        slay(p, GuildHunts.targets(p));
        // The count covers every board_wave message this player has received, not only the ones
        // sent after slay.
        assertEquals(2, p.getReceivedMessages().stream().filter(m -> key(m).equals("guild.zalvoro.board_wave")).count());
        // Abandoned so that the wave contract and its mobs do not outlast the test.
        send(p, GuildBoardActionPayload.of(pos, GuildBoardActionPayload.ABANDON, g.getQuestsOf(p.getUUID()).get(0).getId()));
    }

    @Test
    void theLichDefenceOpensAtLevelForty() {
        ServerPlayer p = join("LichHelper", 7000, 7000);
        LizardChieftainEntity chief = ModEntities.LIZARDMAN_CHIEFTAIN.get().create(server.overworld());
        chief.moveTo(7002, 64, 7000, 0f, 0f);
        server.overworld().addFreshEntity(chief);
        Leveling.setLevel(p, 39);
        // At level 39 the chieftain offers only its usual three quests.
        assertEquals(3, chief.offersFor(p).size());
        Leveling.setLevel(p, 40);
        List<QuestOffer> offers = chief.offersFor(p);
        // From level 40 the lich defence is added as a fourth offer, at index 3.
        assertEquals(QuestOffer.Type.DEFENSE_LICH, offers.get(3).type());

        // Taken, its first wave is undead.
        send(p, new QuestActionPayload(chief.getId(), 3));
        List<Entity> raiders = DefenseQuests.targets(p);
        assertFalse(raiders.isEmpty());
        for (Entity e : raiders) {
            assertTrue(e instanceof RevenantEntity || e instanceof SkeletonWarriorEntity, e.getType().toString());
        }
        // The participant is dropped directly to end the defence, instead of walking away as in
        // the tribe test.
        DefenseQuests.dropParticipant(server, p.getUUID());
        assertFalse(DefenseQuests.isActive(p.getUUID()));
    }
}
