/*
 * Tests the progression rules end to end on a booted server, with a client that mirrors one player
 * at a time. Each test makes players join, picks race and class by sending the same payload a
 * client would, and then kills mobs, spends points, equips gear or raises the level. It then
 * checks the server-side PlayerRpgData and the client-side ClientData mirror against each other.
 * Set-up and teardown are shared with CharacterJobsTest: before each test the current local player
 * is stored in its savedLocal field, and after each test its leave method runs. Mobs spawned here
 * are added to its spawned list. The helpers dwarf, elemental, kill, coinsAround and hitWith are
 * reused by several tests.
 */
package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.playAs;
import static com.zalvoro.GameBoot.tick;
import static com.zalvoro.jobs.CharacterJobsTest.join;
import static com.zalvoro.jobs.CharacterJobsTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientData;
import com.zalvoro.economy.CoinEntity;
import com.zalvoro.item.ItemGrade;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.SpendSkillPayload;
import com.zalvoro.network.payload.UseSkillCrystalPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.tomb.GemElementalEntity;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Skill;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// XP and gold, skill points and crystals, mob levels and appraisal, item levels, the intro quests.
class ProgressionJobsTest {
    /**
     * Filled once before any test and shared by all tests for running commands and respawning
     * players.
     */
    static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    @BeforeEach
    void saveClient() {
        // Recorded before each test because the helpers switch the local client to a joined player
        // through playAs.
        CharacterJobsTest.savedLocal = Minecraft.getInstance().player;
    }

    @AfterEach
    void leave() {
        // Teardown goes through a fresh CharacterJobsTest, so both classes use one cleanup path
        // over its joined and spawned lists.
        new CharacterJobsTest().leave();
    }

    // A player who has made a dwarf warrior, as the local client.
    static ServerPlayer dwarf(String name, double x, double z) {
        ServerPlayer p = join(name, x, z);
        // playAs comes before the race choice so that the client mirror (ClientData.PLAYER,
        // POPUPS) follows this player from the start.
        playAs(p);
        // The choice goes through the payload handler, the same path a real client's request
        // takes.
        send(p, new ChooseRaceClassPayload("dwarf", "hill_dwarf", "warrior", "", ""));
        return p;
    }

    static long coinsAround(net.minecraft.world.entity.Entity mob) {
        // Sums the value of every coin within reach and discards each one it counts, so a later
        // call over the same spot sees only newer drops. For example, the weak elemental at (41,
        // 40) and the strong one at (40, 42) are 1 and 2 blocks apart, inside each other's box, so
        // the weak kill's coins are not counted again.
        long total = 0;
        // The box is the mob's block inflated by 4 on every side, which is 9 blocks across.
        for (CoinEntity c : mob.level().getEntitiesOfClass(CoinEntity.class, new AABB(mob.blockPosition()).inflate(4))) {
            total += c.getValue();
            c.discard();
        }
        return total;
    }

    // A gem elemental (no pinned level); with a level it is levelled before it joins, as the quest spawners do.
    static GemElementalEntity elemental(ServerPlayer near, double x, double z, int level) {
        GemElementalEntity mob = ModEntities.GEM_ELEMENTAL.get().create(near.serverLevel());
        mob.moveTo(x, near.getY(), z, 0f, 0f);
        // A positive level is assigned before addFreshEntity. With 0 nothing is assigned here, and
        // the distance test relies on the join itself to level the mob.
        if (level > 0) MobLevelEvents.assign(mob, level, MobRarity.COMMON);
        near.serverLevel().addFreshEntity(mob);
        // Recorded in the shared spawned list so that teardown can reach the mob.
        CharacterJobsTest.spawned.add(mob);
        return mob;
    }

    @Test
    void killsPayXpAndGoldByMobLevelAndLevelUp() {
        ServerPlayer p = dwarf("Hunter", 40, 40);
        PlayerRpgData d = data(p);
        // Cleared so that the popup counts below start from zero.
        ClientData.POPUPS.clear();

        GemElementalEntity weak = elemental(p, 41, 40, 1);
        kill(p, weak);
        long weakXp = d.getXp();
        long weakGold = coinsAround(weak);
        // One low-level kill gives some XP but is not enough to reach level 2.
        assertEquals(1, d.getLevel());
        assertTrue(weakXp > 0 && weakGold > 0);
        assertEquals(1, ClientData.POPUPS.size());

        // The level-40 mob is killed after the weak one's coins are counted and removed, so the
        // comparison sees only its own coins.
        GemElementalEntity strong = elemental(p, 40, 42, 40);
        kill(p, strong);
        assertTrue(coinsAround(strong) > weakGold);
        // Levelled up: a dwarf has one point a level, and the banked XP is below the next threshold.
        assertTrue(d.getLevel() >= 3);
        assertEquals(d.getLevel(), d.getSkillPoints());
        assertTrue(d.getXp() < Leveling.xpToNext(d.getLevel()));
        // No tick runs between the kill and this check, so the client mirror must already be
        // updated by the kill handling itself.
        assertEquals(d.getLevel(), ClientData.PLAYER.getLevel());
        // The second kill raises the player at least two levels (from 1 to 3 or more) but adds
        // only one popup.
        assertEquals(2, ClientData.POPUPS.size());
    }

    @Test
    void aPvpKillPaysXpOncePerCooldownAndTheVictimDropsPartOfThePurse() {
        ServerPlayer killer = dwarf("Duelist", 80, 80);
        ServerPlayer victim = dwarf("JaVictim", 81, 80);
        // Sets the victim's purse to exactly 1000 through the server command, run from GameBoot's
        // player source.
        server.getCommands().performPrefixedCommand(GameBoot.player().createCommandSourceStack(), "/zalvoro gold JaVictim 1000");
        assertEquals(1000, data(victim).getGold());

        long killerGold = data(killer).getGold();
        victim.hurt(killer.damageSources().playerAttack(killer), 10000f);
        // Read right after the fatal hit, so lost is what the death took from the purse.
        long lost = 1000 - data(victim).getGold();
        assertTrue(lost > 0);
        // The dead victim stays in the level until it respawns, but the coins wait for a living player.
        tick(1);
        assertEquals(1000 - lost, data(victim).getGold());
        // Every coin lost is either on the ground near the body or already in the killer's purse.
        // coinsAround also clears the ground coins.
        assertEquals(lost, coinsAround(victim) + data(killer).getGold() - killerGold);
        // 50 + 40 for a level-1 victim.
        assertEquals(90, data(killer).getXp());

        // Respawning returns a new player object, so the joined list is updated to point at it and
        // teardown removes the living player.
        ServerPlayer again = server.getPlayerList().respawn(victim, false);
        CharacterJobsTest.joined.set(CharacterJobsTest.joined.indexOf(victim), again);
        // A second kill right away falls inside the cooldown, so the killer's XP stays at 90.
        again.hurt(killer.damageSources().playerAttack(killer), 10000f);
        assertEquals(90, data(killer).getXp());
    }

    @Test
    void skillPointsAreSpentAndCrystalsTurnIntoPoints() {
        // Built by hand instead of with dwarf because this test needs an undead necromancer, which
        // starts with 3 points.
        ServerPlayer p = join("Spender", -40, 40);
        playAs(p);
        send(p, new ChooseRaceClassPayload("undead", "overlord", "necromancer", "", ""));
        PlayerRpgData d = data(p);
        assertEquals(3, d.getSkillPoints());
        double hp = p.getMaxHealth();

        send(p, new SpendSkillPayload("hp", 1));
        assertEquals(1, d.getSkill(Skill.HP));
        // Compared with a tolerance of 1e-4 because max health is a double derived from attribute
        // modifiers.
        assertEquals(hp + 4, p.getMaxHealth(), 1e-4);
        // Shift asks for 5 but only 2 points are left.
        send(p, new SpendSkillPayload("mp", 5));
        assertEquals(2, d.getSkill(Skill.MP));
        assertEquals(0, d.getSkillPoints());
        // With 0 points left, the request is ignored and HP stays at 1.
        send(p, new SpendSkillPayload("hp", 1));
        assertEquals(1, d.getSkill(Skill.HP));

        // Two stacks of 2 and 3 make 5 crystals, so using 4 has to take from both stacks and
        // leaves 1.
        p.getInventory().add(new ItemStack(ModItems.SKILL_CRYSTAL.get(), 2));
        p.getInventory().add(new ItemStack(ModItems.SKILL_CRYSTAL.get(), 3));
        send(p, new UseSkillCrystalPayload(4));
        assertEquals(4, d.getSkillPoints());
        assertEquals(4, d.getCrystalPoints());
        assertEquals(1, p.getInventory().countItem(ModItems.SKILL_CRYSTAL.get()));
        assertEquals(4, ClientData.PLAYER.getSkillPoints());
    }

    @Test
    void mobsAreLevelledByDistanceAndAppraised() {
        ServerPlayer p = dwarf("Appraiser", 3000, 0);
        // Both elementals get level 0, so their levels come from where they join: one near the
        // world origin and one 3000 blocks out on x.
        GemElementalEntity near = elemental(p, 5, 5, 0);
        GemElementalEntity far = elemental(p, 3000, 3, 0);
        MobLevelData nearData = near.getData(ModAttachments.MOB_DATA), farData = far.getData(ModAttachments.MOB_DATA);
        assertTrue(nearData.isAssigned() && farData.isAssigned());
        // Near spawn: 1 +-2 (at least 1); 3000 blocks out (150 blocks a level): 21 +-2.
        assertTrue(nearData.getLevel() <= 3);
        assertTrue(farData.getLevel() >= 19 && farData.getLevel() <= 23);
        assertTrue(far.getAttributeValue(Attributes.ARMOR) > near.getAttributeValue(Attributes.ARMOR));

        // Posted by hand instead of waiting for the client to track the mob; the handler fills
        // ClientData.MOBS under the entity id.
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, far));
        ClientData.MobInfo info = ClientData.MOBS.get(far.getId());
        assertNotNull(info);
        assertEquals(farData.getLevel(), info.level());
        assertEquals(farData.getRarity().ordinal(), info.rarity());
        // Its name tag, seen from next to it, starts with its level.
        Minecraft.getInstance().player.moveTo(far.getX() + 2, far.getY(), far.getZ(), 0f, 0f);
        // post returns the event, so getContent reads the name tag after the handlers have
        // replaced it.
        RenderNameTagEvent tag = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(far, far.getDisplayName(), null, null, null, 0, 0f));
        Component level = tag.getContent();
        assertEquals("hud.zalvoro.level_short", GameBoot.key(level));
        assertEquals(farData.getLevel(), ((TranslatableContents) level.getContents()).getArgs()[0]);
        // The level label is followed by the mob's own name as its last sibling.
        assertEquals(far.getDisplayName().getString(), level.getSiblings().getLast().getString());

        // The appraiser looks at the far elemental (facing +z, a little down) with the Appraisal effect on.
        p.moveTo(3000, p.getY(), 0, 0f, 20f);
        p.addEffect(new MobEffectInstance(ModEffects.APPRAISAL, 200));
        // Reset so that a non-null value after the ticks can only come from these four ticks.
        ClientData.appraisal = null;
        tick(4);
        assertNotNull(ClientData.appraisal);
        assertEquals(far.getId(), ClientData.appraisal.entityId());
        assertEquals(farData.getLevel(), ClientData.appraisal.level());

        // Under a level cap of 20 a lich (pinned at 30) joins at 20 and keeps it when its chunk loads again.
        try {
            // The cap is set inside try, and finally puts null back, so it does not carry over to
            // other tests even if an assertion fails.
            com.zalvoro.Config.MAX_LEVEL.set(20);
            var lich = ModEntities.LICH.get().create(p.serverLevel());
            lich.moveTo(3004, p.getY(), 0, 0f, 0f);
            p.serverLevel().addFreshEntity(lich);
            CharacterJobsTest.spawned.add(lich);
            assertEquals(20, lich.getData(ModAttachments.MOB_DATA).getLevel());
            // The third argument marks the join as loaded from disk, as when the chunk loads
            // again. The capped level must survive this second join.
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(lich, p.serverLevel(), true));
            assertEquals(20, lich.getData(ModAttachments.MOB_DATA).getLevel());
            // So does a gold-coated talpian (level 38).
            var talpian = ModEntities.TALPIAN.get().create(p.serverLevel());
            // The coat is set before the talpian joins, because its level depends on the coat.
            talpian.setCoat(com.zalvoro.monster.TalpianEntity.Coat.GOLD);
            talpian.moveTo(3004, p.getY(), 2, 0f, 0f);
            p.serverLevel().addFreshEntity(talpian);
            CharacterJobsTest.spawned.add(talpian);
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(talpian, p.serverLevel(), true));
            assertEquals(20, talpian.getData(ModAttachments.MOB_DATA).getLevel());
        } finally {
            com.zalvoro.Config.MAX_LEVEL.set(null);
        }

    }

    @Test
    void itemLevelsRefuseArmourAndWeakenWeapons() {
        ServerPlayer p = dwarf("JaNovice", 60, -40);
        ArmorSet set = null;
        // Takes the first set, in declaration order, whose level is at least 20, above what a new
        // level-1 warrior may wear.
        for (ArmorSet s : ArmorSet.values()) if (s.level >= 20) { set = s; break; }
        // withInfo stamps the level and a grade onto the stack. Grade index 2 is used so that its
        // bonus modifier can be checked.
        ItemStack chest = ItemLevels.withInfo(new ItemStack(ModItems.armor(set, ArmorItem.Type.CHESTPLATE)), set.level, ItemGrade.values()[2]);
        assertEquals(set.level, ItemLevels.getLevel(chest));
        assertEquals(ItemGrade.values()[2], ItemLevels.getGrade(chest));
        assertTrue(chest.has(DataComponents.UNBREAKABLE));
        // Grade 2 adds 1 armour on top of the piece's own.
        double[] graded = {0};
        // Adds up only the modifiers with the grade id. The one-element array lets the lambda
        // write to it.
        chest.forEachModifier(EquipmentSlot.CHEST, (attr, mod) -> {
            if (mod.id().equals(com.zalvoro.ZalvoRo.id("grade_armor_chest"))) graded[0] += mod.amount();
        });
        assertEquals(1.0, graded[0], 1e-9);

        p.setItemSlot(EquipmentSlot.CHEST, chest);
        // One tick runs before the checks, so the refusal is handled during ticking, not by
        // setItemSlot itself.
        tick(1);
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).isEmpty());
        // The refused piece goes back to the inventory instead of being lost.
        assertEquals(1, p.getInventory().countItem(chest.getItem()));
        Component refused = p.getReceivedMessages().getLast();
        assertEquals("message.zalvoro.item_level_too_high", GameBoot.key(refused));
        assertEquals(set.level, ((TranslatableContents) refused.getContents()).getArgs()[0]);

        // The same hit with the Mithril sword, and with one brought down to level 1 at the anvil.
        ItemStack sword = new ItemStack(ModItems.MITHRIL_SWORD.get());
        assertTrue(ItemLevels.getLevel(sword) > 1);
        // Each hit uses a new target with its own name, so earlier damage does not change the
        // reading.
        float weak = hitWith(p, sword, "Dummy1");
        float full = hitWith(p, ItemLevels.withInfo(sword.copy(), 1, ItemGrade.LOW), "Dummy2");
        // The over-level sword deals a quarter of the damage of the same sword brought down to
        // level 1.
        assertEquals(0.25f * full, weak, 1e-4f);

        // Grade 3 (TOP) adds 30 % of the sword's own damage.
        double[] bonus = {0};
        ItemLevels.withInfo(sword.copy(), WeaponDef.MITHRIL_SWORD.level, ItemGrade.TOP).forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
            if (mod.id().equals(com.zalvoro.ZalvoRo.id("grade_damage"))) bonus[0] += mod.amount();
        });
        assertEquals(WeaponDef.MITHRIL_SWORD.damage * 0.30, bonus[0], 1e-9);
        // A warrior wields ten levels up, so the level line of a level-5 cleaver reads as met for this new warrior.
        List<Component> tip = new ArrayList<>();
        // The tooltip list starts empty and the handlers fill it, using the local client player to
        // decide whether the level requirement is met.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModItems.weapon(WeaponDef.GOBLIN_CLEAVER)), Minecraft.getInstance().player, tip));
        // contains relies on Component equality, so the dark green style must match as well as the
        // text and the argument.
        assertTrue(tip.contains(Component.translatable("tooltip.zalvoro.item_level", WeaponDef.GOBLIN_CLEAVER.level)
                .withStyle(net.minecraft.ChatFormatting.DARK_GREEN)));
    }

    // The damage a hit with that weapon does to a new dwarf (who can't dodge).
    static float hitWith(ServerPlayer p, ItemStack weapon, String targetName) {
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, weapon);
        // The target stands 1 block east on x.
        ServerPlayer target = join(targetName, p.getX() + 1, p.getZ());
        send(target, new ChooseRaceClassPayload("dwarf", "hill_dwarf", "warrior", "", ""));
        float before = target.getHealth();
        target.hurt(p.damageSources().playerAttack(p), 8f);
        // The amount passed is always 8, so any difference between two calls comes from handlers
        // that look at the attacker's held item and level.
        return before - target.getHealth();
    }

    // The player hits the mob until it dies (a hit may be dodged).
    static void kill(ServerPlayer p, net.minecraft.world.entity.LivingEntity mob) {
        // At most 50 blows of 10000 are tried, and the assertion fails if every one of them was
        // dodged.
        for (int i = 0; i < 50 && !mob.isDeadOrDying(); i++) mob.hurt(p.damageSources().playerAttack(p), 10000f);
        assertTrue(mob.isDeadOrDying());
    }

    @Test
    void introQuestsPayStepByStep() {
        ServerPlayer p = dwarf("JaNovice2", -60, -40);
        PlayerRpgData d = data(p);
        // Forty ticks give the intro check time to run, and at level 1 no step is complete.
        tick(40);
        assertEquals(0, d.getIntroStep());
        long gold = d.getGold();

        // The level is raised by server command to meet the first step's condition.
        server.getCommands().performPrefixedCommand(GameBoot.player().createCommandSourceStack(), "/zalvoro level JaNovice2 2");
        tick(40);
        assertEquals(1, d.getIntroStep());
        assertEquals(gold + 30, d.getGold());
        // Once the first step has paid, the banked XP is 40 and two potions are in the inventory.
        assertEquals(40, d.getXp());
        assertEquals(2, p.getInventory().countItem(net.minecraft.world.item.Items.POTION));

        // Spending a point on physical attack meets the second step.
        send(p, new SpendSkillPayload("phy_atk", 1));
        tick(40);
        assertEquals(2, d.getIntroStep());
        // The total of 80 above the start means the second step alone paid 50.
        assertEquals(gold + 80, d.getGold());
    }
}
