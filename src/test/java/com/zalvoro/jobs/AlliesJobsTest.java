package com.zalvoro.jobs;

import static com.zalvoro.GameBoot.data;
import static com.zalvoro.GameBoot.handle;
import static com.zalvoro.GameBoot.key;
import static com.zalvoro.GameBoot.lastKey;
import static com.zalvoro.GameBoot.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvoro.GameBoot;
import com.zalvoro.client.ClientGuild;
import com.zalvoro.client.CorpseTimer;
import com.zalvoro.client.screen.MountCommandScreen;
import com.zalvoro.client.screen.NpcCreationScreen;
import com.zalvoro.combat.NecromancyStaff;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.BeastClientBridge;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CorpseEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.entity.RaisedAllies;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.entity.TroopWolfEntity;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.item.MistHornItem;
import com.zalvoro.item.ResurrectionWandItem;
import com.zalvoro.item.RingOfResurrectionItem;
import com.zalvoro.menu.NpcInventoryMenu;
import com.zalvoro.network.payload.CastSpellPayload;
import com.zalvoro.network.payload.DismissSummonsPayload;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.MountCommandPayload;
import com.zalvoro.network.payload.NpcOrderPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.NpcGraveyard;
import com.zalvoro.rpg.NpcRegistry;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

// Allies driven as the player does: items used, entities clicked, payloads the screens send, commands.
class AlliesJobsTest {
    private static MinecraftServer server;
    private final List<ServerPlayer> extras = new ArrayList<>();
    private CompoundTag saved;
    private Vec3 savedAt;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    // The shared player, as a level-80 human priest far from the others; put back as found after the test.
    private ServerPlayer master(double x) {
        ServerPlayer me = GameBoot.player();
        // The snapshot has to be taken before the race, class and level are changed below, because
        // cleanUp loads it back to undo them.
        saved = data(me).save();
        savedAt = me.position();
        chosen(me, Race.HUMAN, RpgClass.PRIEST);
        me.moveTo(x, 64, 0, 0, 0);
        data(me).setLevel(80);
        RpgSync.sync(me);
        return me;
    }

    @AfterEach
    void cleanUp() {
        // saved is set only by master, so only tests that used the shared player restore it; extra
        // players are removed either way.
        if (saved != null) {
            ServerPlayer now = GameBoot.player();
            // The roster is reset first, then any NPC entities still standing near the player are
            // discarded, so a later test starts with no NPCs counted or in the world.
            server.getCommands().performPrefixedCommand(now.createCommandSourceStack(), "/zalvoro npc_reset Player");
            for (CustomNpcEntity npc : around(now, CustomNpcEntity.class, ModEntities.CUSTOM_NPC.get())) npc.discard();
            if (GuildSavedData.get(server).getGuildOf(now.getUUID()) != null) {
                // The guild was made over the client's channel, so it is disbanded the same way,
                // and only when the player still belongs to one.
                PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.DISBAND));
            }
            data(now).load(saved);
            RpgSync.sync(now);
            now.moveTo(savedAt.x, savedAt.y, savedAt.z, 0, 0);
            now.setHealth(now.getMaxHealth());
            now.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // An order button can leave the NPC inventory menu open on the server; this puts the
            // player back on its own inventory.
            now.containerMenu = now.inventoryMenu;
            Minecraft.getInstance().setScreen(null);
            saved = null;
        }
        for (ServerPlayer p : extras) {
            server.getPlayerList().remove(p);
        }
        extras.clear();
    }

    // A player of its own, placed far from the others so its summons meet nobody else's.
    private ServerPlayer join(String name, double x) {
        // Each test's players stand 1000 blocks from every other test's players, well beyond the
        // 40-block reach of around, so counts see only that test's entities.
        ServerPlayer p = GameBoot.join(name, x, 64, 0);
        extras.add(p);
        chosen(p, Race.HUMAN, RpgClass.PRIEST);
        return p;
    }

    // A player who has built a character (a raceless one is held in place and unhurtable until it chooses).
    static void chosen(ServerPlayer p, Race race, RpgClass cls) {
        data(p).setRace(race);
        data(p).setRpgClass(cls);
        // One tick lets the server act on the new race and class before the test moves, hurts or
        // casts with the player.
        tick(1);
    }

    // Right-click with the stack in the main hand, as the server does on a use-item packet (item cooldowns not waited).
    static void use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The result of use is ignored, and an item with a use time only starts here; the callers
        // tick for it themselves.
        stack.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
    }

    static <T extends Entity> List<T> around(ServerPlayer p, Class<T> cls, EntityType<?> type) {
        // Only living entities of exactly the given type count, within 40 blocks of the player's
        // block.
        return p.level().getEntitiesOfClass(cls, new AABB(p.blockPosition()).inflate(40), e -> e.getType() == type && e.isAlive());
    }

    // A right-click on an entity, as the server does on an interact packet: the event first, then the entity.
    static InteractionResult interact(ServerPlayer p, Entity target, boolean shift) {
        p.setShiftKeyDown(shift);
        try {
            PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
            // A cancelled event answers with its own result and the entity never sees the click.
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
            return target.interact(p, InteractionHand.MAIN_HAND);
        } finally {
            // Shift is cleared even when the click throws, so no later click is taken as sneaking.
            p.setShiftKeyDown(false);
        }
    }

    static <T extends Mob> T spawn(EntityType<T> type, ServerPlayer p, double dz) {
        T mob = type.create(p.serverLevel());
        mob.moveTo(p.getX(), p.getY(), p.getZ() + dz, 0, 0);
        p.serverLevel().addFreshEntity(mob);
        return mob;
    }

    // The necromancy staff raises skeleton warriors and revenants up to three each; the mist horn calls a
    // goblin troop that takes on what its owner strikes; the dismiss payload sends the near ones home, /dismiss the rest.
    // The war horn's wolves share the army's level bonus.
    @Test
    void summonAndDismiss() {
        ServerPlayer p = join("Summoner20", 2000);
        data(p).setLevel(30);
        data(p).setMana(500);
        for (int i = 0; i < 3; i++) use(p, new ItemStack(ModItems.KHAJIIT_STAFF.get()));
        List<Mob> warriors = around(p, Mob.class, ModEntities.SKELETON_WARRIOR.get());
        assertEquals(3, warriors.size());
        assertEquals(3, around(p, Mob.class, ModEntities.REVENANT.get()).size());
        assertEquals(p.getUUID(), ClassSummons.ownerOf(warriors.get(0)));
        // Three raises at 40 mana each: 500 - 120 = 380 left. Each raise brings one warrior and
        // one revenant.
        assertEquals(500 - 3 * 40, data(p).getMana(), 0.01);
        // The cap is met: a fourth raise is refused and costs nothing.
        use(p, new ItemStack(ModItems.KHAJIIT_STAFF.get()));
        assertEquals("message.zalvoro.too_many_summons", lastKey(p));
        assertEquals(500 - 3 * 40, data(p).getMana(), 0.01);

        // The horn sounds for its use time, then the troop stands around its owner.
        use(p, new ItemStack(ModItems.MIST_HORN.get()));
        // One tick past the horn's use time, so the use has surely finished and the troop is
        // called.
        tick(MistHornItem.USE_TICKS + 1);
        List<TroopGoblinEntity> troop = around(p, TroopGoblinEntity.class, ModEntities.TROOP_GOBLIN.get());
        assertEquals(TroopGoblinEntity.TROOP.length, troop.size());
        assertEquals(p.getUUID(), troop.get(0).getOwnerUUID());
        // Summons of one master are allies: the troop leaves the raised warriors alone.
        assertTrue(AllyUtil.isAlly(troop.get(0), warriors.get(1)));
        // The owner strikes a zombie: the troop turns on it.
        ServerLevel level = p.serverLevel();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(p.getX() + 5, p.getY(), p.getZ() + 5, 0, 0);
        level.addFreshEntity(zombie);
        // One point of damage leaves the zombie alive, so it stays a target; two ticks give the
        // troop's goals time to pick it.
        zombie.hurt(p.damageSources().playerAttack(p), 1.0F);
        tick(2);
        assertTrue(troop.stream().anyMatch(g -> g.getTarget() == zombie));
        assertTrue(troop.stream().noneMatch(g -> g.getTarget() == p));

        // One warrior wanders off; "dismiss near" keeps it, /dismiss sends it home too.
        warriors.get(0).moveTo(p.getX() + 30, p.getY(), p.getZ(), 0, 0);
        handle(p, new DismissSummonsPayload(true));
        assertEquals("message.zalvoro.summons_dismissed", lastKey(p));
        assertEquals(1, around(p, Mob.class, ModEntities.SKELETON_WARRIOR.get()).size());
        assertEquals(0, around(p, Mob.class, ModEntities.REVENANT.get()).size());
        assertEquals(0, around(p, TroopGoblinEntity.class, ModEntities.TROOP_GOBLIN.get()).size());
        CommandSourceStack src = p.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(src, "/dismiss");
        assertFalse(warriors.get(0).isAlive());
        // With nothing left to send home, a second /dismiss reports that there are no summons.
        server.getCommands().performPrefixedCommand(src, "/dismiss");
        assertEquals("message.zalvoro.summons_none", lastKey(p));
        zombie.discard();
        // The war horn's army rides wolves raised as much as their riders, over the wolves' base level.
        use(p, new ItemStack(ModItems.GOBLIN_WAR_HORN.get()));
        tick(MistHornItem.USE_TICKS + 1);
        TroopWolfEntity wolf = around(p, TroopWolfEntity.class, ModEntities.TROOP_WOLF.get()).get(0);
        assertEquals(TroopWolfEntity.LEVEL + TroopGoblinEntity.ARMY_LEVEL_BONUS, wolf.getData(ModAttachments.MOB_DATA).getLevel());
        // The war horn's army is sent home so it does not outlast the test.
        server.getCommands().performPrefixedCommand(src, "/dismiss");
    }

    // A slain villager leaves a corpse; the wand raises it as its reviver's ally; shift-right-click opens the
    // ally's orders and "stay" reaches it. A dead player gets the corpse countdown and is brought back by the wand.
    @Test
    void corpsesAndResurrection() throws ReflectiveOperationException {
        ServerPlayer me = master(3000);
        data(me).setLevel(60);
        ItemStack wand = new ItemStack(ModItems.RESURRECTION_WAND.get());
        use(me, wand);
        assertEquals("message.zalvoro.resurrection.no_corpse", lastKey(me));

        Villager villager = spawn(EntityType.VILLAGER, me, 5);
        // The villager's health is far below 1000 damage, so it dies at once and leaves its
        // corpse.
        villager.hurt(me.damageSources().playerAttack(me), 1000.0F);
        List<CorpseEntity> corpses = around(me, CorpseEntity.class, ModEntities.CORPSE.get());
        assertEquals(1, corpses.size());
        use(me, wand);
        assertFalse(corpses.get(0).isAlive());
        Villager raised = around(me, Villager.class, EntityType.VILLAGER).get(0);
        assertEquals(me.getUUID(), RaisedAllies.ownerOf(raised));
        // A fresh wand holds 5 charges (see resurrectionLimitsAndTheRing); one raise leaves 4.
        assertEquals(4, ((ResurrectionWandItem) wand.getItem()).charges(wand));

        assertEquals(InteractionResult.SUCCESS, interact(me, raised, true));
        MountCommandScreen screen = (MountCommandScreen) Minecraft.getInstance().screen;
        ((Button) screen.children().get(1)).onPress();
        // Order 1 is "stay", the second button of the command screen.
        assertEquals(1, RaisedAllies.order(raised));
        assertEquals("message.zalvoro.mount_order.stay", lastKey(me));

        // The player falls: a corpse dressed as they fell, and the client's countdown of 300 s.
        me.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        me.hurt(me.damageSources().genericKill(), Float.MAX_VALUE);
        // The countdown's deadline is a private static field, read by reflection. Over 290 000 ms
        // ahead means close to the full 300 s.
        Field until = CorpseTimer.class.getDeclaredField("until");
        until.setAccessible(true);
        assertTrue((long) until.get(null) > Util.getMillis() + 290_000L);
        CorpseEntity body = around(me, CorpseEntity.class, ModEntities.CORPSE.get()).get(0);
        assertTrue(body.isPlayerCorpse());
        // Tag type 10 is a compound. In the stored armor list, index 3 is the head slot, where the
        // helmet was put.
        assertEquals(Items.IRON_HELMET, ItemStack.parseOptional(me.registryAccess(),
                body.look().getList("ArmorItems", 10).getCompound(3)).getItem());
        ServerPlayer healer = join("Healer21", 3000);
        data(healer).setLevel(60);
        // The healer stands 4 blocks from where the player fell, close enough for the wand to find
        // the body.
        healer.moveTo(3000, 64, -4, 0, 0);
        use(healer, new ItemStack(ModItems.RESURRECTION_WAND.get()));
        // A revived player is a new ServerPlayer object, so the shared player is fetched again.
        ServerPlayer back = GameBoot.player();
        assertTrue(back.isAlive());
        // The player comes back at 20% of maximum health.
        assertEquals(back.getMaxHealth() * 0.2F, back.getHealth(), 0.01F);
        assertEquals("message.zalvoro.resurrection.revived_by", lastKey(back));
        raised.discard();
    }

    // Opens the creation screen with a tome, as the player does, names the NPC, slides its level up and creates it.
    static void createNpc(ServerPlayer me, String name) {
        ItemStack tome = new ItemStack(ModItems.NPC_CREATION_TOME.get());
        use(me, tome);
        NpcCreationScreen screen = (NpcCreationScreen) Minecraft.getInstance().screen;
        List<? extends GuiEventListener> widgets = screen.children();
        ((EditBox) widgets.get(0)).setValue(name);
        AbstractSliderButton slider = (AbstractSliderButton) widgets.stream()
                .filter(w -> w instanceof AbstractSliderButton).findFirst().orElseThrow();
        // A click at the slider's right edge pushes it to its top value, which here gives the NPC
        // level 80.
        slider.onClick(slider.getRight(), 0);
        ((Button) widgets.get(widgets.size() - 2)).onPress();
    }

    // A level-80 guild member uses the tome; the screen opens with the guild's budget; "create" spawns the named
    // NPC, takes its gold and the tome and records it. Short of gold it is refused; past three NPCs the tome refuses.
    @Test
    void createCustomNpcs() {
        ServerPlayer me = master(4000);
        ItemStack tome = new ItemStack(ModItems.NPC_CREATION_TOME.get());
        use(me, tome);
        assertEquals("message.zalvoro.npc_need_guild", lastKey(me));

        // Founding the guild takes gold, so the player gets enough for it, and then the balance is
        // set for the NPC checks below.
        data(me).setGold(15_000);
        PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Npc Masters"));
        data(me).setGold(1_000);
        createNpc(me, "Broke");
        assertEquals("message.zalvoro.not_enough_gold", lastKey(me));
        // A refused creation keeps the tome in hand.
        assertEquals(1, me.getMainHandItem().getCount());

        data(me).setGold(10_000);
        createNpc(me, "Aldo");
        // The cost is 25 gold per level: 80 × 25 = 2000.
        assertEquals(10_000 - 80 * 25, data(me).getGold());
        assertTrue(me.getMainHandItem().isEmpty());
        CustomNpcEntity aldo = around(me, CustomNpcEntity.class, ModEntities.CUSTOM_NPC.get()).get(0);
        assertEquals("Aldo", aldo.getCustomName().getString());
        assertEquals(80, aldo.getNpcLevel());
        assertEquals(me.getUUID(), aldo.getOwnerUUID());
        createNpc(me, "Berta");
        createNpc(me, "Cato");
        assertEquals(3, NpcRegistry.get(server).count(me.getUUID()));
        // The guild's budget is 2750 levels, and three NPCs at level 80 use 240 of it.
        assertEquals(2750 - 240, NpcRegistry.guildLevelsLeft(server, me.getUUID()));

        // The screen is closed first, so the null check below proves the refused tome opened
        // nothing.
        Minecraft.getInstance().setScreen(null);
        use(me, new ItemStack(ModItems.NPC_CREATION_TOME.get()));
        assertEquals("message.zalvoro.too_many_npcs", lastKey(me));
        assertNull(Minecraft.getInstance().screen);
    }

    // Presses one button of the NPC's order screen, opened as the owner's empty-handed right-click does on the client.
    static void order(CustomNpcEntity npc, int button) {
        // This opens the order screen on the client without a click, as the owner's empty-handed
        // right-click would.
        BeastClientBridge.openNpcOrders(npc);
        ((Button) Minecraft.getInstance().screen.children().get(button)).onPress();
    }

    // The owner sets the NPC's stance, mode and follow distance from its order screen, opens its inventory, arms
    // it and takes the gear back;
    // a stranger's order is ignored. The NPC falls into the graveyard; the guild tab revives it for gold (refused when
    // short). /zalvoro npc_reset clears the roster.
    @Test
    void commandAndReviveNpcs() {
        ServerPlayer me = master(5000);
        data(me).setGold(15_000);
        PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Npc Keepers"));
        data(me).setGold(10_000);
        createNpc(me, "Dora");
        CustomNpcEntity dora = around(me, CustomNpcEntity.class, ModEntities.CUSTOM_NPC.get()).get(0);

        // Button 1 sets stance 1, button 3 sets patrol mode and button 6 sets far follow.
        order(dora, 1);
        order(dora, 3);
        order(dora, 6);
        assertEquals(1, dora.getStance());
        assertEquals(CustomNpcEntity.MODE_PATROL, dora.getMode());
        assertEquals(CustomNpcEntity.FOLLOW_FAR, dora.getFollowDistance());
        assertEquals("message.zalvoro.npc_follow_distance", lastKey(me));
        ServerPlayer stranger = join("Stranger23", 5000);
        // The same order, sent by someone who is not the owner, must leave the stance at 1.
        handle(stranger, new NpcOrderPayload(dora.getId(), NpcOrderPayload.STANCE, 0));
        assertEquals(1, dora.getStance());
        order(dora, 8);
        assertTrue(me.containerMenu instanceof NpcInventoryMenu);
        me.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // With the NPC's inventory open, a right-click holding the sword hands it to the NPC.
        interact(me, dora, false);
        assertEquals(Items.IRON_SWORD, dora.getMainHandItem().getItem());
        assertTrue(me.getMainHandItem().isEmpty());
        // Button 9 returns the NPC's gear to the owner's selected slot.
        order(dora, 9);
        assertTrue(dora.getMainHandItem().isEmpty());
        assertEquals(Items.IRON_SWORD, me.getInventory().getSelected().getItem());

        dora.hurt(me.damageSources().genericKill(), Float.MAX_VALUE);
        // A dead NPC leaves the roster and is kept in the graveyard under its owner.
        assertEquals(0, NpcRegistry.get(server).count(me.getUUID()));
        NpcGraveyard.Fallen grave = NpcGraveyard.get(server).fallen(me.getUUID()).get(0);
        assertEquals("Dora", grave.name());
        data(me).setGold(1_000);
        PacketDistributor.sendToServer(GuildActionPayload.member(GuildActionPayload.NPC_REVIVE, grave.id()));
        assertEquals("guild.zalvoro.error.npc_revive_poor", key(ClientGuild.message()));
        data(me).setGold(100_000);
        PacketDistributor.sendToServer(GuildActionPayload.member(GuildActionPayload.NPC_REVIVE, grave.id()));
        assertEquals("guild.zalvoro.npc_revived", key(ClientGuild.message()));
        // Reviving costs NpcGraveyard.cost of the NPC's level, 80 here.
        assertEquals(100_000 - NpcGraveyard.cost(80), data(me).getGold());
        assertEquals(1, NpcRegistry.get(server).count(me.getUUID()));
        assertTrue(NpcGraveyard.get(server).fallen(me.getUUID()).isEmpty());

        CommandSourceStack src = me.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(src, "/zalvoro npc_reset Player");
        assertEquals(0, NpcRegistry.get(server).count(me.getUUID()));
    }

    // Rabbit's feet tame a wild griffin after a few feedings (other food does nothing); its command screen sets
    // "stay" over MountCommandPayload; a plain right-click puts its owner in the saddle. Subjugation wins one too.
    @Test
    void tameCommandAndRideBeasts() {
        ServerPlayer me = master(6000);
        BeastEntity griffin = spawn(ModEntities.GRIFFIN.get(), me, 3);
        assertTrue(griffin.isWild());
        me.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        assertEquals(InteractionResult.PASS, interact(me, griffin, false));
        assertTrue(griffin.isWild());

        ItemStack feet = new ItemStack(Items.RABBIT_FOOT, 16);
        int fed = 0;
        // Taming takes several feedings, so the loop stops after 8 tries either way; each feeding
        // uses one foot.
        while (griffin.isWild() && fed < 8) {
            me.setItemInHand(InteractionHand.MAIN_HAND, feet);
            interact(me, griffin, false);
            fed++;
        }
        assertTrue(griffin.isOwnedBy(me));
        assertTrue(fed >= 4);
        assertEquals(16 - fed, feet.getCount());
        assertEquals("message.zalvoro.griffin_tamed", lastKey(me));
        // Command 2 is "wander", the one a newly tamed beast starts with.
        assertEquals(2, griffin.getMountCommand());

        BeastClientBridge.openCommands(griffin);
        ((Button) Minecraft.getInstance().screen.children().get(1)).onPress();
        assertEquals(1, griffin.getMountCommand());
        assertEquals("message.zalvoro.mount_order.stay", lastKey(me));
        // An out-of-range order is clamped to wander, and the message names what was stored.
        handle(me, new MountCommandPayload(griffin.getId(), 5));
        assertEquals(2, griffin.getMountCommand());
        assertEquals("message.zalvoro.mount_order.wander", lastKey(me));

        me.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        interact(me, griffin, false);
        assertSame(griffin, me.getVehicle());
        assertSame(me, griffin.getControllingPassenger());
        me.stopRiding();
        griffin.discard();

        // A mage subjugates a wild one with the spell, cast as the spell key sends it.
        chosen(me, Race.HUMAN, RpgClass.MAGE);
        data(me).setMana(500);
        BeastEntity wild = spawn(ModEntities.GRIFFIN.get(), me, 4);
        PacketDistributor.sendToServer(new CastSpellPayload("subjugation"));
        assertTrue(wild.isOwnedBy(me));
        assertEquals(2, wild.getMountCommand());
        wild.discard();
    }

    // Dismissal sends home only the caller's own summons: a raised ally and another player's troop stay.
    @Test
    void dismissKeepsAlliesAndOthersSummons() {
        ServerPlayer a = join("DismissA", 7000);
        ServerPlayer b = join("DismissB", 7000);
        data(a).setLevel(30);
        Villager villager = spawn(EntityType.VILLAGER, a, 5);
        villager.hurt(a.damageSources().playerAttack(a), 1000.0F);
        use(a, new ItemStack(ModItems.RESURRECTION_WAND.get()));
        Villager ally = around(a, Villager.class, EntityType.VILLAGER).get(0);
        assertEquals(a.getUUID(), RaisedAllies.ownerOf(ally));
        use(b, new ItemStack(ModItems.MIST_HORN.get()));
        tick(MistHornItem.USE_TICKS + 1);
        int troop = around(b, TroopGoblinEntity.class, ModEntities.TROOP_GOBLIN.get()).size();
        assertTrue(troop > 0);

        handle(a, new DismissSummonsPayload(false));
        // A raised ally is not a summon, so A has nothing to dismiss, and B's troop is left alone.
        assertEquals("message.zalvoro.summons_none", lastKey(a));
        assertTrue(ally.isAlive());
        assertEquals(troop, around(b, TroopGoblinEntity.class, ModEntities.TROOP_GOBLIN.get()).size());
        handle(b, new DismissSummonsPayload(false));
        assertEquals(0, around(b, TroopGoblinEntity.class, ModEntities.TROOP_GOBLIN.get()).size());
        ally.discard();
    }

    // The rites' refusals: a body stronger than the caster, a wand that breaks on its last charge, and the ring that
    // turns a death away once and then recharges for a day.
    @Test
    void resurrectionLimitsAndTheRing() {
        ServerPlayer p = join("Limits21", 8000);
        ServerPlayer fallen = join("Fallen21", 8000);
        data(fallen).setLevel(30);
        // The fallen player is moved 5 blocks from the caster, so its corpse is within the
        // caster's reach.
        fallen.moveTo(8000, 64, 5, 0, 0);
        fallen.hurt(fallen.damageSources().genericKill(), Float.MAX_VALUE);
        CorpseEntity corpse = around(p, CorpseEntity.class, ModEntities.CORPSE.get()).get(0);
        // The body keeps the dead player's level of 30. That is above the caster's 10, so the
        // raise is refused and no charge is spent.
        assertEquals(30, corpse.bodyLevel());
        data(p).setLevel(10);
        ItemStack wand = new ItemStack(ModItems.RESURRECTION_WAND.get());
        use(p, wand);
        assertEquals("message.zalvoro.resurrection.too_strong", lastKey(p));
        assertTrue(corpse.isAlive());
        assertEquals(5, ((ResurrectionWandItem) wand.getItem()).charges(wand));

        data(p).setLevel(60);
        // With one charge left, the next raise spends it and the wand breaks.
        CustomData.update(DataComponents.CUSTOM_DATA, wand, t -> t.putInt("Charges", 1));
        use(p, wand);
        assertFalse(corpse.isAlive());
        assertTrue(server.getPlayerList().getPlayer(fallen.getUUID()).isAlive());
        // The revived player is a new object; the old entry is replaced so cleanUp removes the
        // live one.
        extras.set(extras.indexOf(fallen), server.getPlayerList().getPlayer(fallen.getUUID()));
        assertTrue(wand.isEmpty());
        assertEquals("message.zalvoro.resurrection_wand.broken", lastKey(p));

        ItemStack ring = new ItemStack(ModItems.RING_OF_RESURRECTION.get());
        CuriosApi.getCuriosInventory(p).orElseThrow().getStacksHandler("ring").orElseThrow().getStacks().setStackInSlot(0, ring);
        p.hurt(p.damageSources().genericKill(), Float.MAX_VALUE);
        assertTrue(p.isAlive());
        // The ring turns the death away and leaves 1 health.
        assertEquals(1.0F, p.getHealth(), 0.01F);
        assertEquals("message.zalvoro.ring_of_resurrection.saved", lastKey(p));
        assertTrue(RingOfResurrectionItem.waiting(ring, p.level()) > 0);
        // Damage immunity from the last hit is cleared, so the second kill lands while the ring is
        // still recharging.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().genericKill(), Float.MAX_VALUE);
        assertFalse(p.isAlive());
        around(p, CorpseEntity.class, ModEntities.CORPSE.get()).forEach(Entity::discard);
    }

    // Class summons are timed: a raised revenant slain leaves no corpse, and the rest go home when their minute is up.
    // A lich raises his own dead at his level.
    @Test
    void summonsExpireAndLeaveNoCorpse() {
        ServerPlayer p = join("Timed20", 9000);
        data(p).setLevel(30);
        data(p).setMana(500);
        use(p, new ItemStack(ModItems.KHAJIIT_STAFF.get()));
        Mob revenant = around(p, Mob.class, ModEntities.REVENANT.get()).get(0);
        // A raised revenant dies without leaving a corpse, and the warrior raised beside it lives
        // on.
        revenant.hurt(p.damageSources().genericKill(), Float.MAX_VALUE);
        assertTrue(around(p, CorpseEntity.class, ModEntities.CORPSE.get()).isEmpty());
        assertEquals(1, around(p, Mob.class, ModEntities.SKELETON_WARRIOR.get()).size());
        // Twenty ticks past the staff's duration, the timed summons are gone.
        tick(NecromancyStaff.DURATION + 20);
        assertTrue(around(p, Mob.class, ModEntities.SKELETON_WARRIOR.get()).isEmpty());

        LichEntity lich = spawn(ModEntities.LICH.get(), p, 6);
        Villager prey = spawn(EntityType.VILLAGER, p, 14);
        // The prey cannot die, so the lich keeps a target for as long as the loop runs.
        prey.setInvulnerable(true);
        // The lich's target is set again on every tick, for at most 120 ticks, until a revenant
        // appears.
        for (int i = 0; i < 120 && around(p, Mob.class, ModEntities.REVENANT.get()).isEmpty(); i++) {
            lich.setTarget(prey);
            tick(1);
        }
        Mob dead = around(p, Mob.class, ModEntities.REVENANT.get()).get(0);
        assertEquals(lich.lichLevel(), dead.getData(ModAttachments.MOB_DATA).getLevel());
        lich.discard();
        prey.discard();
    }
}
