package com.zalvoro.client;

import static com.zalvoro.GameBoot.asClient;
import static com.zalvoro.GameBoot.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.zalvoro.Config;
import com.zalvoro.GameBoot;
import com.zalvoro.client.render.DeathKnightShieldRenderer;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.client.screen.ComposeMessageScreen;
import com.zalvoro.client.screen.GuildBoardScreen;
import com.zalvoro.client.screen.GuildTeleportScreen;
import com.zalvoro.client.screen.MimicScreen;
import com.zalvoro.client.screen.RaceClassScreen;
import com.zalvoro.economy.Economy;
import com.zalvoro.mail.Mailbox;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.OpenGuildBoardPayload;
import com.zalvoro.network.payload.OpenGuildTeleportsPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.SubRace;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The client's parts are joined to the host through its registration events and run on the stand-in.
class ClientJobsTest {
    private static ModLoader loader;

    /**
     * Players this class joined, logged out after each test so the shared server does not keep
     * them.
     */
    private static final List<ServerPlayer> joined = new ArrayList<>();

    @BeforeAll
    static void boot() {
        loader = GameBoot.loader();
    }

    // Closes any screen, logs out the players this class made, and gives the client the shared player's data again.
    @AfterEach
    void cleanUp() {
        Minecraft.getInstance().setScreen(null);
        MinecraftServer server = GameBoot.server();
        for (ServerPlayer p : joined) {
            ServerPlayer online = server.getPlayerList().getPlayer(p.getUUID());
            // A player already gone is skipped.
            if (online != null) server.getPlayerList().remove(online);
        }
        joined.clear();
        // Tests sync other players to the one local client; this gives it back the shared player's
        // data.
        RpgSync.sync(GameBoot.player());
    }

    private static ServerPlayer join(String name) {
        ServerPlayer p = GameBoot.join(name);
        joined.add(p);
        return p;
    }

    // The buttons of the open screen of that size (width -1: any width), in the order the screen added them.
    private static List<Button> buttons(int width, int height) {
        Screen screen = Minecraft.getInstance().screen;
        List<Button> found = new ArrayList<>();
        for (var child : screen.children()) {
            // Buttons are told apart only by size. Changing a button's size in a screen changes
            // what these tests press.
            if (child instanceof Button b && (width < 0 || b.getWidth() == width) && b.getHeight() == height) found.add(b);
        }
        return found;
    }

    // Every GUI layer the mod registers draws from the player's synced data without error; the game's hearts and
    // food bar are the mod's wraps, and with hud.replaceHealth on a chosen character's hearts are not drawn.
    @Test
    void hudLayersRender() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        int ours = 0;
        List<ResourceLocation> wrapped = new ArrayList<>();
        for (RegisterGuiLayersEvent.Entry entry : loader.getGuiLayers()) {
            entry.layer().render(graphics, DeltaTracker.ONE);
            if (entry.id().getNamespace().equals("zalvoro")) ours++;
            // Wraps are found by class name, which also matches HudOverlay's nested and lambda
            // classes.
            if (entry.layer().getClass().getName().startsWith(HudOverlay.class.getName())) wrapped.add(entry.id());
        }
        assertTrue(ours > 0);
        assertTrue(wrapped.containsAll(List.of(VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.FOOD_LEVEL)));

        // The mod's wrap over a game layer that counts its draws.
        int[] hearts = {0};
        List<RegisterGuiLayersEvent.Entry> game = new ArrayList<>(List.of(
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.PLAYER_HEALTH, (g, delta) -> hearts[0]++)));
        HudOverlay.register(new RegisterGuiLayersEvent(game));
        ServerPlayer p = join("HeartsA");
        p.getData(ModAttachments.PLAYER_DATA).setRace(Race.HUMAN);
        p.getData(ModAttachments.PLAYER_DATA).setRpgClass(RpgClass.WARRIOR);
        asClient(p, () -> {
            RpgSync.sync(p);
            game.get(0).layer().render(graphics, DeltaTracker.ONE);
            // A chosen character with hud.replaceHealth on: the game's hearts are not drawn.
            assertEquals(0, hearts[0]);
            Config.REPLACE_HEALTH_HUD.set(false);
            game.get(0).layer().render(graphics, DeltaTracker.ONE);
            // Set back before asserting, so a failure does not leave the setting off for later
            // tests.
            Config.REPLACE_HEALTH_HUD.set(true);
            assertEquals(1, hearts[0]);
            // A quick slot set: the minimap keeps clear of the strip in survival, not in creative where it isn't drawn.
            Minecraft mc = Minecraft.getInstance();
            p.getData(ModAttachments.PLAYER_DATA).setQuickSlot(0, "fireball");
            RpgSync.sync(p);
            // In this mode the strip is drawn, so its right edge is positive. In the other, -1
            // means no strip.
            mc.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode((id, button) -> {}, true);
            assertTrue(HudOverlay.quickSlotsRight(mc, graphics) > 0);
            mc.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode((id, button) -> {}, false);
            assertEquals(-1, HudOverlay.quickSlotsRight(mc, graphics));
            // Cleared so later tests see no game mode.
            mc.gameMode = null;
        });
    }

    // Every entity type of the mod has its renderer, built from its layer definitions, and every particle type
    // its provider.
    @Test
    void everyEntityAndParticleHasItsRenderer() {
        var renderers = Minecraft.getInstance().getEntityRenderDispatcher().getRenderers();
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> holder : ModEntities.ENTITIES.getEntries()) {
            assertTrue(renderers.containsKey(holder.get()), "no renderer for " + holder.getId());
        }
        for (DeferredHolder<ParticleType<?>, ? extends ParticleType<?>> holder : ModParticles.PARTICLES.getEntries()) {
            assertTrue(loader.getParticleProviders().containsKey(holder.get()), "no provider for " + holder.getId());
        }
        // Block entity renderers are only checked as a whole: at least one.
        assertFalse(loader.getBlockEntityRenderers().isEmpty());

        // The client extensions and item properties: the Death Knight shield draws through its own renderer, and a
        // drawn Houyi bow reads "pulling" 1 for its models, 0 once let go.
        ItemStack shield = new ItemStack(ModItems.DEATH_KNIGHT_SHIELD.get());
        assertSame(DeathKnightShieldRenderer.get(), IClientItemExtensions.of(shield).getCustomRenderer());
        ServerPlayer p = join("BowA");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOUYI_BOW.get()));
        p.startUsingItem(InteractionHand.MAIN_HAND);
        ClampedItemPropertyFunction pulling =
                ItemProperties.getProperty(ModItems.HOUYI_BOW.get(), ResourceLocation.withDefaultNamespace("pulling"));
        assertEquals(1.0F, pulling.call(p.getUseItem(), null, p, 0));
        // Taken before stopping, as the player's use item is empty after stopUsingItem.
        ItemStack bow = p.getUseItem();
        p.stopUsingItem();
        assertEquals(0.0F, pulling.call(bow, null, p, 0));
    }

    // The mod's keys are registered; at the next client tick the character key opens the race picker until a
    // race is chosen and the character sheet after; the map key opens the sheet straight onto its map.
    @Test
    void characterAndMapKeysOpenTheirScreens() {
        for (KeyMapping key : new KeyMapping[] {Keybinds.CHARACTER, Keybinds.CAST, Keybinds.MAP, Keybinds.WINGS}) {
            assertTrue(loader.getKeyMappings().contains(key));
        }
        ServerPlayer p = join("KeysA");
        Minecraft mc = Minecraft.getInstance();
        asClient(p, () -> {
            RpgSync.sync(p);
            // No race yet, so the character key opens the picker.
            press(Keybinds.CHARACTER);
            assertInstanceOf(RaceClassScreen.class, mc.screen);
            // Closed between presses so each press is seen to open its own screen.
            mc.setScreen(null);
            p.getData(ModAttachments.PLAYER_DATA).setRace(Race.HUMAN);
            p.getData(ModAttachments.PLAYER_DATA).setRpgClass(RpgClass.WARRIOR);
            RpgSync.sync(p);
            press(Keybinds.CHARACTER);
            assertInstanceOf(CharacterScreen.class, mc.screen);
            mc.setScreen(null);
            press(Keybinds.MAP);
            assertInstanceOf(CharacterScreen.class, mc.screen);
        });
    }

    // Gold given with a popup reaches the client as RewardPopupPayload, and the HUD holds one gold popup for it.
    @Test
    void rewardPopupShowsTheGold() {
        ServerPlayer p = join("PopupA");
        // ClientData is static and shared: cleared first so the count is this grant's only.
        ClientData.POPUPS.clear();
        asClient(p, () -> Economy.addGold(p, 1234, true));
        assertEquals(1, ClientData.POPUPS.size());
        // The stand-in has no language, so the text is the key; the amount shows only where one is loaded.
        String text = Component.translatable("hud.zalvoro.popup_gold", Economy.format(1234)).getString();
        assertEquals(text, ClientData.POPUPS.get(0).text());
        assertEquals(0xffd700, ClientData.POPUPS.get(0).color());
        ClientData.POPUPS.clear();
    }

    // The "+" of the first skill on the character sheet spends the player's one point on the server; the
    // sheet lists only spells the server lets the player know.
    @Test
    void skillPlusSpendsAPoint() {
        ServerPlayer p = join("SkillA");
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        data.setSkillPoints(1);
        Skill skill = Skill.values()[0];
        int rank = data.getSkill(skill);
        asClient(p, () -> {
            RpgSync.sync(p);
            Minecraft.getInstance().setScreen(new CharacterScreen());
            Button characterTab = buttons(100, 16).get(0);
            if (characterTab.active) characterTab.onPress();
            // The first 14 by 14 button is the first skill's "+", matching Skill.values()[0].
            Button plus = buttons(14, 14).get(0);
            assertTrue(plus.active);
            plus.onPress();
        });
        // Checked on the server's data after the client has acted.
        assertEquals(rank + 1, data.getSkill(skill));
        assertEquals(0, data.getSkillPoints());

        // A winged mage's spell list leaves out "fly", which the server hides from winged races.
        ServerPlayer wing = join("SkillWing");
        wing.getData(ModAttachments.PLAYER_DATA).setRace(Race.PTERIAN);
        wing.getData(ModAttachments.PLAYER_DATA).setRpgClass(RpgClass.MAGE);
        asClient(wing, () -> {
            RpgSync.sync(wing);
            Minecraft.getInstance().setScreen(new CharacterScreen());
            // Pressing each spell selects it; none of them may select "fly".
            for (Button spell : buttons(80, 16)) {
                spell.onPress();
                assertFalse(ClientData.PLAYER.getSelectedSpell().equals("fly"));
            }
        });
    }

    // A new player picks human, godkin and warrior on the race screen; its confirm sets them on the server. The
    // lineage-only re-pick keeps the class, even after a look at a lineage that bars it.
    @Test
    void raceScreenConfirmSendsTheChoice() {
        ServerPlayer p = join("RaceA");
        asClient(p, () -> {
            RpgSync.sync(p);
            Minecraft mc = Minecraft.getInstance();
            mc.setScreen(new RaceClassScreen());
            // Index by ordinal: the screen adds race and class buttons in enum order, so
            // reordering the enums moves them.
            buttons(88, 18).get(Race.HUMAN.ordinal()).onPress();
            // Lineage buttons follow the order of SubRace.of for the race.
            buttons(112, 18).get(SubRace.of(Race.HUMAN).indexOf(SubRace.GODKIN)).onPress();
            buttons(92, 18).get(RpgClass.WARRIOR.ordinal()).onPress();
            // The confirm button is the first one 20 high, whatever its width.
            Button confirm = buttons(-1, 20).get(0);
            assertTrue(confirm.active);
            confirm.onPress();
            assertNull(mc.screen);
        });
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        assertEquals(Race.HUMAN, data.getRace());
        assertEquals(SubRace.GODKIN, data.getSubRace());
        assertEquals(RpgClass.WARRIOR, data.getRpgClass());

        // A necromancer picking only a lineage looks at godkin, which bars the class, then takes commoner.
        ServerPlayer q = join("RaceB");
        q.getData(ModAttachments.PLAYER_DATA).setRace(Race.HUMAN);
        q.getData(ModAttachments.PLAYER_DATA).setRpgClass(RpgClass.NECROMANCER);
        asClient(q, () -> {
            RpgSync.sync(q);
            Minecraft.getInstance().setScreen(RaceClassScreen.lineageOnly());
            buttons(112, 18).get(SubRace.of(Race.HUMAN).indexOf(SubRace.GODKIN)).onPress();
            // Godkin bars the necromancer, so confirm stays inactive while it is picked.
            assertFalse(buttons(-1, 20).get(0).active);
            buttons(112, 18).get(SubRace.of(Race.HUMAN).indexOf(SubRace.COMMONER)).onPress();
            buttons(18, 18).get(1).onPress();
            buttons(-1, 20).get(0).onPress();
        });
        assertEquals(SubRace.COMMONER, q.getData(ModAttachments.PLAYER_DATA).getSubRace());
    }

    // The teleport list and the guild board open from their payloads with what these carried.
    @Test
    void payloadsOpenTheirScreens() {
        Minecraft mc = Minecraft.getInstance();
        CompoundTag entry = new CompoundTag();
        entry.putInt("id", 7);
        entry.putString("name", "Harbour");
        entry.putString("dim", "minecraft:overworld");
        ListTag list = new ListTag();
        list.add(entry);
        CompoundTag view = new CompoundTag();
        view.putString("guild", "Keepers");
        view.putBoolean("manager", true);
        // Focus matches the entry's id 7, so that entry's name fills the edit box.
        view.putInt("focus", 7);
        view.put("list", list);
        PacketDistributor.sendToPlayer(GameBoot.player(), new OpenGuildTeleportsPayload(view));
        // The screen is open as soon as the send returns: delivery to the local client happens
        // within the call.
        GuildTeleportScreen teleports = assertInstanceOf(GuildTeleportScreen.class, mc.screen);
        EditBox name = (EditBox) teleports.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        assertEquals("Harbour", name.getValue());

        // A traveller's list sent with a second of cooldown left: its GO button wakes once the cooldown has run out.
        view.putBoolean("manager", false);
        view.putBoolean("travel", true);
        view.putFloat("mana", 100);
        view.putInt("cost", 10);
        view.putInt("cooldown", 21);
        PacketDistributor.sendToPlayer(GameBoot.player(), new OpenGuildTeleportsPayload(view));
        assertFalse(buttons(60, 18).get(0).active);
        // Wall-clock time: 1.5 s leaves margin past the second of cooldown, ticking the screen
        // every 50 ms.
        for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 1500; ) {
            mc.screen.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(buttons(60, 18).get(0).active);

        BlockPos pos = new BlockPos(5, 64, 9);
        PacketDistributor.sendToPlayer(GameBoot.player(), new OpenGuildBoardPayload(pos, new CompoundTag(), Optional.empty(), false));
        assertEquals(pos, assertInstanceOf(GuildBoardScreen.class, mc.screen).getPos());
    }

    // A slime's wings key opens the mimic screen listing the forms its synced data carried; picking one shows
    // that form on the server and closes the screen.
    @Test
    void mimicKeyListsTheLearnedForms() {
        ServerPlayer p = join("MimicA");
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        data.setRace(Race.SLIME);
        data.learnMimicForm("minecraft:zombie");
        data.learnMimicForm("minecraft:wolf");
        asClient(p, () -> {
            RpgSync.sync(p);
            Minecraft mc = Minecraft.getInstance();
            press(Keybinds.WINGS);
            assertInstanceOf(MimicScreen.class, mc.screen);
            // One button per learned form, sorted by name: the zombie, learned first, comes after the wolf.
            List<Button> forms = buttons(133, 20);
            assertEquals(2, forms.size());
            forms.get(1).onPress();
            assertNull(mc.screen);
        });
        assertEquals("minecraft:zombie", data.getMimicForm());
    }

    // With the mailbox payload saying the player is in a guild, the messages tab's write button opens the
    // compose screen; blank text isn't sent, the typed text reaches the guild channel stripped, and the sheet
    // comes back.
    @Test
    void composeSendsToTheGuild() {
        ServerPlayer p = join("ScribeA");
        p.getData(ModAttachments.PLAYER_DATA).setGold(10_000);
        asClient(p, () -> {
            RpgSync.sync(p);
            PacketDistributor.sendToServer(GuildActionPayload.text(GuildActionPayload.CREATE, "Quills"));
            Minecraft mc = Minecraft.getInstance();
            CharacterScreen sheet = new CharacterScreen();
            mc.setScreen(sheet);
            // The tabs are the 100 by 16 buttons, indexed by the screen's own tab constant.
            Button messagesTab = buttons(100, 16).get(CharacterScreen.TAB_MESSAGES);
            if (messagesTab.active) messagesTab.onPress();
            Button write = buttons(160, 16).get(0);
            assertTrue(write.active);
            write.onPress();
            ComposeMessageScreen compose = assertInstanceOf(ComposeMessageScreen.class, mc.screen);
            EditBox text = (EditBox) compose.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
            Button send = buttons(170, 16).get(0);

            text.setValue("   ");
            // Blank text leaves send inactive, and Return does not send it either: the compose
            // screen stays.
            assertFalse(send.active);
            compose.keyPressed(InputConstants.KEY_RETURN, 0, 0);
            assertSame(compose, mc.screen);

            // Leading and trailing spaces are stripped before sending, giving "Meet at dawn".
            text.setValue("  Meet at dawn ");
            assertTrue(send.active);
            send.onPress();
            // Sending returns to the same sheet instance the compose screen was opened from.
            assertSame(sheet, mc.screen);
            List<ClientMailbox.Message> messages = ClientMailbox.conversation(Mailbox.GUILD_KEY).messages();
            assertEquals(1, messages.size());
            assertEquals("Meet at dawn", messages.get(0).text());
            // The guild is disbanded so it does not outlive the test on the shared server.
            PacketDistributor.sendToServer(GuildActionPayload.simple(GuildActionPayload.DISBAND));
        });
    }
}
