package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.handle;
import static com.zalvoro.GameBoot.noDodge;
import static com.zalvoro.GameBoot.press;
import static com.zalvoro.GameBoot.run;
import static com.zalvoro.GameBoot.tick;
import static com.zalvoro.GameBoot.told;
import static com.zalvoro.GameBoot.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientData;
import com.zalvoro.client.Keybinds;
import com.zalvoro.client.screen.GateScreen;
import com.zalvoro.entity.GatePortalEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.magic.DeathClock;
import com.zalvoro.magic.MindControl;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.menu.SpellTableMenu;
import com.zalvoro.network.payload.CastSpellPayload;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.GateChoicePayload;
import com.zalvoro.network.payload.QuickSlotPayload;
import com.zalvoro.network.payload.SelectSpellPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.worldgen.VillageLoot;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Spells, racial abilities and class skills, driven as the player does.
class SpellJobsTest {
    private static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    /**
     * JUnit makes an instance per test, so this list holds only the current test's joins; spot is
     * static and keeps growing across tests.
     */
    private final List<ServerPlayer> joined = new ArrayList<>();
    private static int spot;

    @AfterEach
    void leave() {
        for (ServerPlayer p : joined) server.getPlayerList().remove(p);
        joined.clear();
    }

    // Another player joins, with a character of the given race, lineage and class chosen as the screen sends it.
    private ServerPlayer join(String name, String race, String subRace, String cls) {
        ServerPlayer p = GameBoot.join(name);
        joined.add(p);
        // Each stands on a spot of its own, away from the others' spells.
        spot += 100;
        p.moveTo(p.getX() + spot, p.getY(), p.getZ() + 100, 0f, 0f);
        // The last two fields stay empty.
        handle(p, new ChooseRaceClassPayload(race, subRace, cls, "", ""));
        return p;
    }

    // A mob standing still `distance` blocks south of the player, who faces it.
    private static <T extends Mob> T mobInFront(ServerPlayer p, EntityType<T> type, double distance) {
        ServerLevel level = p.serverLevel();
        T mob = type.create(level);
        mob.moveTo(p.getX(), p.getY(), p.getZ() + distance, 0f, 0f);
        // Without AI the mob stays where it was put.
        mob.setNoAi(true);
        level.addFreshEntity(mob);
        // Yaw 0 faces south (+z), where the mob stands; pitch 0 looks level.
        p.moveTo(p.getX(), p.getY(), p.getZ(), 0f, 0f);
        return mob;
    }

    // A priest picks Light Heal as the selected spell (R) and Holy Smite for quick slot 1 (Y); Y smites the
    // zombie in front, R heals; R again at once is refused by the cooldown; mana then regenerates and reaches the
    // client.
    @Test
    void castSpellsFromTheSpellBar() {
        // The client's own player, since keys pressed on the client cast for it; its data is saved
        // and restored in the finally.
        ServerPlayer p = GameBoot.player();
        PlayerRpgData data = data(p);
        CompoundTag saved = data.save();
        Vec3 at = p.position();
        Mob zombie = null;
        try {
            // An empty tag clears the character so the choice below starts fresh.
            data.load(new CompoundTag());
            PacketDistributor.sendToServer(new ChooseRaceClassPayload("human", "commoner", "priest", "", ""));
            run(p, "/zalvoro level Player 20");
            PacketDistributor.sendToServer(new SelectSpellPayload("light_heal"));
            PacketDistributor.sendToServer(new QuickSlotPayload(0, "holy_smite"));
            assertEquals("light_heal", data.getSelectedSpell());
            assertEquals("holy_smite", data.getQuickSlot(0));

            zombie = mobInFront(p, EntityType.ZOMBIE, 5);
            float full = data.getMana();
            press(Keybinds.QUICK[0]);
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "smitten");
            // Tier 3 costs 30 mana, and a priest pays half again; the cooldown is the spell's 60 ticks.
            float afterSmite = data.getMana();
            // 30 × 1.5 = 45.
            assertEquals(full - 45f, afterSmite, 0.01f);
            assertEquals(p.level().getGameTime() + 60, data.getCooldownEnd("holy_smite"));

            p.setHealth(p.getMaxHealth() - 10);
            press(Keybinds.CAST);
            assertTrue(p.getHealth() > p.getMaxHealth() - 10, "healed");
            float afterHeal = data.getMana();
            // Light Heal costs 15 here.
            assertEquals(afterSmite - 15f, afterHeal, 0.01f);

            float health = p.getHealth();
            press(Keybinds.CAST);
            assertTrue(told(p, "message.zalvoro.cooldown"));
            assertEquals(health, p.getHealth());
            assertEquals(afterHeal, data.getMana());

            // Regeneration is the per-second rate, a twentieth of it each tick; the client gets the mana of the
            // last sync, sent every ten ticks.
            tick(40);
            // 40 ticks are 2 seconds, so twice the per-second rate, capped at the maximum; a rate
            // of 3 adds 6.
            assertEquals(Math.min(StatsManager.maxMana(p), afterHeal + 2 * StatsManager.manaRegen(p)), data.getMana(), 0.01);
            float onClient = Minecraft.getInstance().player.getData(ModAttachments.PLAYER_DATA).getMana();
            // The client shows the last mana sent, not the live value.
            assertEquals(data.getLastSentMana(), onClient);
            assertTrue(onClient > afterHeal, "the regenerated mana reached the client");
        } finally {
            if (zombie != null) zombie.discard();
            data.load(saved);
            p.setHealth(p.getMaxHealth());
            p.moveTo(at.x, at.y, at.z, 0f, 0f);
        }
    }

    // A warrior reads a Light Heal tome (learned, book used up, then castable), but a Lightning tome is for
    // casters only and stays; a scroll of Invisibility casts once and is used up; the spell table turns a blank
    // scroll and mana into an inscribed scroll; liches slain by the player drop scrolls.
    @Test
    void learnAndObtainSpells() {
        ServerPlayer p = join("Scholar", "human", "commoner", "warrior");
        PlayerRpgData data = data(p);

        ItemStack forbidden = SkillBookItem.of("lightning");
        // The forbidden tome stays in the stack.
        assertEquals(InteractionResult.FAIL, use(p, forbidden));
        assertTrue(told(p, "message.zalvoro.skill_book.class_forbidden"));
        assertEquals(1, forbidden.getCount());

        ItemStack book = SkillBookItem.of("light_heal");
        use(p, book);
        assertTrue(data.hasLearned("light_heal"));
        assertTrue(book.isEmpty());
        p.setHealth(p.getMaxHealth() - 8);
        handle(p, new CastSpellPayload("light_heal"));
        assertTrue(p.getHealth() > p.getMaxHealth() - 8, "the learned spell heals");

        ItemStack scrolls = SpellScrollItem.of("invisibility");
        scrolls.setCount(2);
        use(p, scrolls);
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        assertEquals(1, scrolls.getCount());

        BlockPos table = p.blockPosition().east(3);
        p.serverLevel().setBlockAndUpdate(table, ModBlocks.SPELL_TABLE.get().defaultBlockState());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.serverLevel().getBlockState(table).useWithoutItem(p.level(), p,
                new BlockHitResult(table.getCenter(), Direction.UP, table, false));
        SpellTableMenu menu = (SpellTableMenu) p.containerMenu;
        menu.getSlot(0).set(new ItemStack(ModItems.BLANK_SCROLL.get()));
        // A negative index means the table offers no spell.
        assertTrue(menu.spells[0] >= 0, "options offered");
        Spell offered = Spells.all().get(menu.spells[0]);
        data.setMana(1000);
        // Button 0 inscribes the spell at menu.spells[0].
        assertTrue(menu.clickMenuButton(p, 0));
        assertTrue(data.getMana() < 1000, "mana paid");
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "blank scroll used");
        boolean inscribed = false;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(ModItems.SPELL_SCROLL.get()) && offered.id().equals(s.get(ModDataComponents.SPELL.get()))) inscribed = true;
        }
        assertTrue(inscribed, "scroll of " + offered.id());
        p.serverLevel().removeBlock(table, false);

        ItemStack dropped = ItemStack.EMPTY;
        // Up to 200 liches, since a drop is a matter of chance; items near each lich are cleared
        // so they do not pile up.
        for (int i = 0; i < 200 && dropped.isEmpty(); i++) {
            LichEntity lich = mobInFront(p, ModEntities.LICH.get(), 3);
            lich.hurt(p.damageSources().playerAttack(p), 10000f);
            for (ItemEntity item : p.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(lich.blockPosition()).inflate(2))) {
                if (item.getItem().is(ModItems.SPELL_SCROLL.get())) dropped = item.getItem();
                item.discard();
            }
        }
        // With no drop, dropped is still empty and the check fails.
        assertTrue(SpellScrollItem.spellOf(dropped) != null, "a lich dropped a scroll");
    }

    // Spell books and scrolls also come in chest loot. A player opens a chest of the ore cart table (no books,
    // scrolls or coins of its own) again and again, each time with the next seed: the global loot modifiers add a
    // spell book or scroll, and gold coins as a chest extra of a chests/ table.
    @Test
    void chestLootCarriesSpellsAndExtras() {
        ServerPlayer p = join("Looter", "human", "commoner", "warrior");
        ServerLevel level = p.serverLevel();
        BlockPos at = p.blockPosition().east(2);
        level.setBlockAndUpdate(at, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(at);
        ItemStack spell = ItemStack.EMPTY;
        int coins = 0;
        // Each seed rolls the table anew, until both a spell and coins turn up or 300 seeds are
        // tried.
        for (long seed = 1; seed <= 300 && (spell.isEmpty() || coins == 0); seed++) {
            chest.setLootTable(VillageLoot.ORE, seed);
            p.gameMode.useItemOn(p, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
            // Opening the chest rolls the loot and clears the table.
            assertNull(chest.getLootTable());
            for (int i = 0; i < chest.getContainerSize(); i++) {
                // Emptied, so each seed's loot is counted alone.
                ItemStack stack = chest.removeItemNoUpdate(i);
                if (stack.is(ModItems.SKILL_BOOK.get()) || stack.is(ModItems.SPELL_SCROLL.get())) spell = stack;
                if (stack.is(ModItems.GOLD_COIN.get())) coins += stack.getCount();
            }
        }
        level.removeBlock(at, false);
        assertTrue(Spells.get(spell.get(ModDataComponents.SPELL.get())) != null, "a spell book or scroll: " + spell);
        assertTrue(coins >= 2, "gold coins");
    }

    // A Greater Revenant casts its lineage ability Undying Challenge like a spell (the ravager near turns on
    // it, resistance, cooldown); as undead it needs no food (kept full on its ticks) and takes no poison. A Delver
    // Talpian eats an iron ingot from its hand (diet +2, one ingot gone); a second click at once finds it still
    // chewing and eats nothing. A Mire Vermian keeps the Faceless Plate on its legless body over its passive ticks
    // while iron boots come off; a Wood Elf in a forest (the End's one biome stands for it) keeps its aura between
    // its passive ticks.
    @Test
    void racialAbilitiesAndPassives() {
        ServerPlayer revenant = join("Revenant", "undead", "greater_revenant", "warrior");
        Ravager ravager = mobInFront(revenant, EntityType.RAVAGER, 4);
        handle(revenant, new CastSpellPayload("undying_challenge"));
        assertSame(revenant, ravager.getTarget());
        assertTrue(revenant.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertTrue(data(revenant).getCooldownEnd("undying_challenge") > revenant.level().getGameTime());
        ravager.discard();

        // A Crimson Dragonoid's Dragon Roar slows the zombie before it and pulls it in, toward the roarer.
        ServerPlayer dragonoid = join("Dragonoid", "dragonoid", "crimson_dragonoid", "warrior");
        // Levels are set by command through the main player, naming the target.
        run(GameBoot.player(), "/zalvoro level Dragonoid 20");
        Zombie roared = mobInFront(dragonoid, EntityType.ZOMBIE, 4);
        handle(dragonoid, new CastSpellPayload("dragon_roar"));
        assertTrue(roared.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The zombie stands at +z, so a negative z speed is toward the roarer.
        assertTrue(roared.getDeltaMovement().z < 0, () -> "pulled in: " + roared.getDeltaMovement());
        roared.discard();

        // A swarm's sting kills a ravager that is infested in turn: its larvae burst into a swarm of their own.
        Zombie host = mobInFront(dragonoid, EntityType.ZOMBIE, 3);
        Ravager weak = mobInFront(dragonoid, EntityType.RAVAGER, 3.5);
        noDodge(weak);
        weak.setHealth(2f);
        // Infested here, the ravager's larvae make its own swarm when it dies.
        com.zalvoro.rpg.ArachnoidTraits.infest(dragonoid, host, 200, 0, 1f);
        com.zalvoro.rpg.ArachnoidTraits.infest(dragonoid, weak, 200, 0, 1f);
        // The host's death releases the swarm that stings the weakened ravager.
        host.kill();
        tick(20);
        assertFalse(weak.isAlive());

        revenant.getFoodData().setFoodLevel(4);
        tick(40);
        assertFalse(revenant.getFoodData().needsFood());
        // addEffect returns false when the effect is refused.
        assertFalse(revenant.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));

        ServerPlayer talpian = join("Delver", "talpian", "delver_talpian", "warrior");
        ItemStack iron = new ItemStack(Items.IRON_INGOT, 3);
        assertEquals(InteractionResult.CONSUME, use(talpian, iron));
        assertEquals(2, data(talpian).getMetalDiet());
        assertEquals(2, iron.getCount());
        // Clicked again at once: still chewing, so no change.
        use(talpian, iron);
        assertEquals(2, data(talpian).getMetalDiet());
        assertEquals(2, iron.getCount());

        ServerPlayer vermian = join("Vermian", "vermian", "mire_vermian", "warrior");
        data(vermian).setLevel(60);
        var legs = net.minecraft.world.entity.EquipmentSlot.LEGS;
        var feet = net.minecraft.world.entity.EquipmentSlot.FEET;
        var plate = ModItems.armor(com.zalvoro.item.gear.ArmorSet.FACELESS_PLATE, legs);
        vermian.setItemSlot(legs, new ItemStack(plate));
        vermian.setItemSlot(feet, new ItemStack(Items.IRON_BOOTS));
        tick(41);
        assertSame(plate, vermian.getItemBySlot(legs).getItem());
        assertTrue(vermian.getItemBySlot(feet).isEmpty());

        ServerPlayer elf = join("WoodElf", "elf", "wood_elf", "warrior");
        ServerLevel end = server.getLevel(net.minecraft.world.level.Level.END);
        ((net.minecraft.core.Holder.Reference<net.minecraft.world.level.biome.Biome>) end.getBiome(BlockPos.ZERO))
                .bindTags(List.of(net.minecraft.tags.BiomeTags.IS_FOREST));
        // Its client, whose player is made anew in the other level, is sent its data again after the move.
        assertNotSame(data(elf).getSubRace(), ClientData.PLAYER.getSubRace());
        // Moved as the client, so the data sent after the move reaches it.
        GameBoot.asClient(elf, () -> elf.teleportTo(end, elf.getX(), elf.getY(), elf.getZ(), 0f, 0f));
        assertSame(data(elf).getSubRace(), ClientData.PLAYER.getSubRace());
        // The client's data is put back to the main player's.
        com.zalvoro.rpg.RpgSync.sync(GameBoot.player());
        tick(40);
        // Checked every tick for 80, so the aura never lapses between passive ticks.
        for (int i = 0; i < 80; i++) {
            tick(1);
            assertTrue(elf.hasEffect(MobEffects.REGENERATION) && elf.hasEffect(MobEffects.MOVEMENT_SPEED), "tick " + i);
        }
    }

    // A warrior's Magic Arrow (a mage and necromancer spell) is refused and costs nothing; a mage struck by a
    // zombie is interrupted and cannot cast until a second has passed, then casts; a monk's hotbar slot 0 is kept
    // for the fist: swapping the off-hand stick into it is refused.
    @Test
    void classSkillsAndRules() {
        ServerPlayer warrior = join("Warrior", "human", "commoner", "warrior");
        float mana = data(warrior).getMana();
        handle(warrior, new CastSpellPayload("magic_arrow"));
        assertTrue(told(warrior, "message.zalvoro.wrong_class"));
        assertEquals(mana, data(warrior).getMana());

        ServerPlayer mage = join("Magus", "human", "commoner", "mage");
        Zombie zombie = mobInFront(mage, EntityType.ZOMBIE, 2);
        // So the zombie's blow lands and interrupts.
        noDodge(mage);
        mage.hurt(mage.damageSources().mobAttack(zombie), 2f);
        mana = data(mage).getMana();
        handle(mage, new CastSpellPayload("magic_arrow"));
        assertTrue(told(mage, "message.zalvoro.spell_interrupted"));
        assertEquals(mana, data(mage).getMana());
        zombie.discard();
        // 21 ticks, past the second of interruption.
        tick(21);
        mana = data(mage).getMana();
        handle(mage, new CastSpellPayload("magic_arrow"));
        assertTrue(data(mage).getMana() < mana, "cast after the interruption");

        ServerPlayer monk = join("Monk", "human", "commoner", "monk");
        monk.getInventory().selected = 0;
        monk.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STICK));
        // The swap event comes back cancelled: the stick stays off slot 0.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingSwapItemsEvent.Hands(monk)).isCanceled());
        assertTrue(told(monk, "message.zalvoro.monk_fist_slot"));

        // A ranger's explosive arrow bursts where it strikes: the ravager beside the one it hits takes the blast.
        ServerPlayer ranger = join("Ranger", "human", "commoner", "ranger");
        run(GameBoot.player(), "/zalvoro level Ranger 60");
        ranger.getInventory().add(new ItemStack(Items.ARROW, 4));
        Ravager struck = mobInFront(ranger, EntityType.RAVAGER, 6);
        Ravager beside = mobInFront(ranger, EntityType.RAVAGER, 7);
        // 1.5 blocks east of the line of fire, so only the blast can reach it.
        beside.moveTo(beside.getX() + 1.5, beside.getY(), beside.getZ(), 0f, 0f);
        noDodge(beside);
        handle(ranger, new CastSpellPayload("explosive_arrow"));
        // Time for the arrow to fly and burst.
        tick(10);
        assertTrue(beside.getHealth() < beside.getMaxHealth(), "the blast reached the ravager beside");
        struck.discard();
        beside.discard();

        // An assassin's trap springs on a zombie far from its setter: the trap's damage, not a melee strike of his.
        ServerPlayer assassin = join("Assassin", "human", "commoner", "assassin");
        assassin.moveTo(0.5, assassin.getY(), -150.5, 0f, 0f); // near spawn, where mobs are weak
        Zombie trapped = mobInFront(assassin, EntityType.ZOMBIE, 12);
        noDodge(trapped);
        // A trap of 6 damage at the zombie's feet.
        com.zalvoro.rpg.ClassEvents.placeTrap(assassin, trapped.position(), 6f);
        tick(4);
        assertTrue(trapped.getHealth() < trapped.getMaxHealth(), "the trap sprang");
        // At most 6 lost, so only the trap struck.
        assertTrue(trapped.getMaxHealth() - trapped.getHealth() <= 6f, () -> "trap damage " + trapped.getHealth());
        trapped.discard();
    }

    // Gate: a level-90 mage marks a gate anchor (sneak + R), walks off and casts Gate (R): the server offers the
    // anchor (GateDestinationsPayload) and the Gate screen opens; its anchor button (GateChoicePayload) opens the
    // portal pair. The same choice sent again, with no offer pending, opens nothing.
    @Test
    void gateOpensPortalsToAChosenDestination() {
        ServerPlayer p = GameBoot.player();
        PlayerRpgData data = data(p);
        CompoundTag saved = data.save();
        Vec3 at = p.position();
        try {
            data.load(new CompoundTag());
            PacketDistributor.sendToServer(new ChooseRaceClassPayload("human", "commoner", "mage", "", ""));
            run(p, "/zalvoro level Player 90");
            PacketDistributor.sendToServer(new SelectSpellPayload("gate"));
            float full = data.getMana();

            // Casting while sneaking marks the anchor and costs no mana.
            p.setShiftKeyDown(true);
            press(Keybinds.CAST);
            p.setShiftKeyDown(false);
            assertTrue(told(p, "message.zalvoro.gate_marked"));
            assertEquals(full, data.getMana());
            BlockPos anchor = p.blockPosition();

            // 40 blocks east, so the two portals stand apart.
            p.moveTo(at.x + 40, at.y, at.z, 0f, 0f);
            press(Keybinds.CAST);
            Screen screen = Minecraft.getInstance().screen;
            assertTrue(screen instanceof GateScreen, "the Gate screen opened");
            // The first button is the first destination: the anchor.
            ((Button) screen.children().get(0)).onPress();
            // A radius of 60 holds both portals, 40 blocks apart.
            AABB around = new AABB(p.blockPosition()).inflate(60);
            List<GatePortalEntity> portals = p.serverLevel().getEntitiesOfClass(GatePortalEntity.class, around);
            assertEquals(2, portals.size());
            assertTrue(portals.stream().anyMatch(g -> g.position().distanceTo(Vec3.atBottomCenterOf(anchor)) < 4), "one opens at the anchor");
            assertTrue(data.getMana() < full, "mana spent");
            assertTrue(data.getCooldownEnd("gate") > p.level().getGameTime());

            // No offer is pending any more: still only the two portals.
            PacketDistributor.sendToServer(new GateChoicePayload("anchor"));
            assertEquals(2, p.serverLevel().getEntitiesOfClass(GatePortalEntity.class, around).size());
            portals.forEach(GatePortalEntity::discard);
        } finally {
            Minecraft.getInstance().setScreen(null);
            p.getPersistentData().remove("PlayerPersisted");
            data.load(saved);
            p.moveTo(at.x, at.y, at.z, 0f, 0f);
        }
    }

    // Mind Control, Wish Upon a Star, Death Clock: a level-50 succubus dominates the zombie in front (it cannot
    // be turned on her, and on the server's ticks it takes the ravager near as its target); a level-90 mage's Wish
    // heals and strengthens her and costs five levels of experience; an Overlord necromancer's Goal of All Life
    // channels under the Death Clock (no other spell meanwhile) and after 12 seconds the zombie near is dead.
    @Test
    void mindControlWishAndDeathClock() {
        ServerPlayer succubus = join("Succubus", "demon", "succubus", "warrior");
        run(GameBoot.player(), "/zalvoro level Succubus 50");
        Zombie thrall = mobInFront(succubus, EntityType.ZOMBIE, 4);
        handle(succubus, new CastSpellPayload("mind_control"));
        assertEquals(MindControl.Mode.DOMINATE, MindControl.mode(thrall));
        thrall.setTarget(succubus);
        // Turning the thrall on her is refused.
        assertNull(thrall.getTarget());
        Ravager foe = mobInFront(succubus, EntityType.RAVAGER, 8);
        tick(10);
        assertSame(foe, thrall.getTarget());
        thrall.discard();
        foe.discard();

        ServerPlayer wisher = join("Wisher", "human", "commoner", "mage");
        run(GameBoot.player(), "/zalvoro level Wisher 90");
        wisher.setHealth(5f);
        handle(wisher, new CastSpellPayload("wish_upon_a_star"));
        assertEquals(wisher.getMaxHealth(), wisher.getHealth());
        assertTrue(wisher.hasEffect(MobEffects.DAMAGE_BOOST));
        // Level 90 less five is 85.
        assertEquals(85, data(wisher).getLevel());

        ServerPlayer overlord = join("Overlord", "undead", "overlord", "necromancer");
        run(GameBoot.player(), "/zalvoro level Overlord 90");
        // 3000 blocks east, away from the other tests' mobs.
        overlord.moveTo(overlord.getX() + 3000, overlord.getY(), overlord.getZ(), 0f, 0f);
        Zombie victim = mobInFront(overlord, EntityType.ZOMBIE, 6);
        noDodge(victim);
        // Rolled mob gear (a Guardian set turns a lethal hit) is not what this checks.
        for (var slot : net.minecraft.world.entity.EquipmentSlot.values()) victim.setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
        victim.removeAllEffects();
        handle(overlord, new CastSpellPayload("goal_of_all_life"));
        assertTrue(DeathClock.channeling(overlord));
        assertTrue(overlord.hasEffect(ModEffects.DEATH_CLOCK));
        // Refused while the Death Clock channels.
        handle(overlord, new CastSpellPayload("negative_touch"));
        assertTrue(told(overlord, "message.zalvoro.death_clock_busy"));
        tick(DeathClock.CHANNEL_TICKS);
        assertFalse(DeathClock.channeling(overlord), () -> overlord.getReceivedMessages().toString());
        assertFalse(victim.isAlive(), () -> overlord.getReceivedMessages() + " " + victim.position() + " " + overlord.position());
        assertTrue(told(overlord, "message.zalvoro.death_clock_done"));
    }

    // Refused casts spend nothing: a priest without the mana, a Holy Smite with no one to smite, an automaton (no
    // magic) reading a Light Heal scroll; a scroll cast needs no mana and starts no cooldown.
    @Test
    void refusedCastsSpendNothingAndScrollsSkipManaAndCooldown() {
        ServerPlayer priest = join("Priest", "human", "commoner", "priest");
        run(GameBoot.player(), "/zalvoro level Priest 20");
        PlayerRpgData data = data(priest);
        data.setMana(0);
        handle(priest, new CastSpellPayload("light_heal"));
        assertTrue(told(priest, "message.zalvoro.no_mana"));
        // A cooldown end of 0 means none was started.
        assertEquals(0L, data.getCooldownEnd("light_heal"));

        data.setMana(100);
        // No mob stands in front to smite.
        handle(priest, new CastSpellPayload("holy_smite"));
        assertTrue(told(priest, "message.zalvoro.no_target"));
        // Refused with the mana untouched.
        assertEquals(100f, data.getMana());
        assertEquals(0L, data.getCooldownEnd("holy_smite"));

        ServerPlayer automaton = join("Automaton", "automaton", "combat_automaton", "warrior");
        ItemStack heal = SpellScrollItem.of("light_heal");
        use(automaton, heal);
        assertTrue(told(automaton, "message.zalvoro.no_magic_race"));
        // The scroll stays in the stack.
        assertEquals(1, heal.getCount());

        ServerPlayer warrior = join("Reader", "human", "commoner", "warrior");
        // Without mana the scroll still casts.
        data(warrior).setMana(0);
        ItemStack scroll = SpellScrollItem.of("invisibility");
        use(warrior, scroll);
        assertTrue(warrior.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(scroll.isEmpty());
        assertEquals(0L, data(warrior).getCooldownEnd("invisibility"));
    }

    // What a player may not pick is ignored: selecting or slotting a spell of another class; a tome already read
    // is kept, and so is a Fly tome a winged race may not learn; the spell table keeps the blank scroll of a
    // player short of mana.
    @Test
    void spellBarTomesAndTableRefuseWhatIsNotTheirs() {
        ServerPlayer p = join("Novice", "human", "commoner", "warrior");
        PlayerRpgData data = data(p);
        String selected = data.getSelectedSpell();
        handle(p, new SelectSpellPayload("fireball"));
        handle(p, new QuickSlotPayload(2, "fireball"));
        assertEquals(selected, data.getSelectedSpell());
        // The quick slot stays empty.
        assertEquals("", data.getQuickSlot(2));

        use(p, SkillBookItem.of("light_heal"));
        ItemStack again = SkillBookItem.of("light_heal");
        // A second read of a known tome is refused and the tome kept.
        use(p, again);
        assertTrue(told(p, "message.zalvoro.skill_book.known"));
        assertEquals(1, again.getCount());

        // A winged Pterian priest keeps a Fly tome, and its tooltip says so rather than offering it.
        ServerPlayer pterian = join("Pterian", "pterian", "cliff_pterian", "priest");
        ItemStack fly = SkillBookItem.of("fly");
        assertEquals(InteractionResult.FAIL, use(pterian, fly));
        assertTrue(told(pterian, "message.zalvoro.skill_book.winged"));
        List<String> lines = new ArrayList<>();
        GameBoot.asClient(pterian, () -> {
            // The tooltip reads the client's player, so that player gets the Pterian's data first;
            // the main player's is sent back after.
            com.zalvoro.rpg.RpgSync.sync(pterian);
            fly.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.EMPTY, Minecraft.getInstance().player,
                    net.minecraft.world.item.TooltipFlag.NORMAL).forEach(c -> lines.add(GameBoot.key(c)));
        });
        com.zalvoro.rpg.RpgSync.sync(GameBoot.player());
        assertTrue(lines.contains("message.zalvoro.skill_book.winged"), lines::toString);
        assertFalse(lines.contains("item.zalvoro.skill_book.use"), lines::toString);

        BlockPos table = p.blockPosition().east(3);
        p.serverLevel().setBlockAndUpdate(table, ModBlocks.SPELL_TABLE.get().defaultBlockState());
        p.serverLevel().getBlockState(table).useWithoutItem(p.level(), p,
                new BlockHitResult(table.getCenter(), Direction.UP, table, false));
        SpellTableMenu menu = (SpellTableMenu) p.containerMenu;
        menu.getSlot(0).set(new ItemStack(ModItems.BLANK_SCROLL.get()));
        // One short of the first option's cost.
        data.setMana(menu.costs[0] - 1);
        assertFalse(menu.clickMenuButton(p, 0));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertEquals(0, p.getInventory().countItem(ModItems.SPELL_SCROLL.get()));
        p.serverLevel().removeBlock(table, false);
    }
}
