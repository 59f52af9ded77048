/*
 * Builds and draws the player's RPG sheet as one screen with four tabs; a static tab id decides
 * which layout init and render produce. On the character tab, init lays out the stat plus buttons,
 * the skill-crystal button and a paged spell list with quick-slot toggles, and render then draws
 * the left and middle text columns over them, followed by any hover tooltip. The guild, map and
 * messages tabs hand layout, drawing and input to their helper objects. Most clicks send a payload
 * to the server and call rebuildWidgets, which reruns init. tick compares a state hash and the
 * guild and mailbox versions that init recorded, and rebuilds when they differ.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.Keybinds;
import com.zalvoro.magic.Spells;
import com.zalvoro.network.payload.QuickSlotPayload;
import com.zalvoro.network.payload.SelectSpellPayload;
import com.zalvoro.network.payload.SpendSkillPayload;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The full RPG character sheet. Three columns: the left column shows identity
 * and combat numbers; the middle column holds the rank stats and the skill
 * crystal button; the right column holds the spell picker and the spell
 * shortcuts. Spending skill points and selecting spells call back to the
 * server; the sheet rebuilds whenever the values it shows change.
 */
public class CharacterScreen extends Screen {

    /**
     * Top-left corner of the 440-pixel-wide sheet. Each init recomputes it, so a resize recentres
     * the sheet; render and renderBackground read the values from the last init.
     */
    private int left;
    private int top;
    /**
     * Result of hashState() taken at the last init. tick rebuilds when the live hash differs, and
     * that rebuild stores the new hash, so one change causes one rebuild rather than one per tick.
     */
    private int stateHash;

    /**
     * Vertical step of the middle column. init spaces the plus buttons by it and render spaces the
     * rank rows and their hover bands by it, which keeps each button level with its row.
     */
    private static final int STAT_ROW = 15; // height of one stat row
    /**
     * Maximum width given to GuiDraw.fit for left-column text, so lines are cut before they reach
     * the middle column at left + 150.
     */
    private static final int LEFT_COL = 144;     // width of the left-hand sheet column

    /** Tab ids for the sheet. */
    public static final int TAB_CHARACTER = 0;
    public static final int TAB_GUILD = 1;
    public static final int TAB_MAP = 2;
    public static final int TAB_MESSAGES = 3;
    /** Persists the last-open tab so closing and reopening lands where you left off. */
    private static int tab = TAB_CHARACTER;

    /** Guild and mailbox versions seen at the last rebuild, so {@link #tick} can notice changes. */
    private int guildVersion;
    private int mailVersion;
    /**
     * Zero-based page of the spell list. As an instance field it survives rebuilds, init clamps
     * it, and each new screen starts at page 0.
     */
    private int spellPage; // which page of the spell list is showing
    /**
     * Eleven rows at 17 pixels apart span 187 pixels below the spells heading.
     */
    private static final int SPELL_ROWS = 11;       // spells listed per page

    /**
     * The tab helpers are created once per screen and are not replaced by rebuildWidgets, so their
     * own state lasts while the screen stays open; init only lays them out again.
     */
    private final GuildTab guildTab = new GuildTab(this, Minecraft.getInstance().font);
    private final MapTab mapTab = new MapTab(this, Minecraft.getInstance().font);
    private final MessagesTab messagesTab = new MessagesTab(this, Minecraft.getInstance().font);

    /**
     * The tab id is static, so a new screen can open on a tab other than the character tab.
     * switchTab normally fires the open hook, but it isn't called here, so the matching hook fires
     * in this constructor instead.
     */
    public CharacterScreen() {
        super(Component.translatable("screen.zalvoro.character.title"));
        if (tab == TAB_MAP) MapTab.opened();
        if (tab == TAB_GUILD) GuildTab.requestRefresh();
        if (tab == TAB_MESSAGES) MessagesTab.opened();
    }

    /** Open straight onto the kingdom map. */
    public static CharacterScreen map() {
        // Set before construction so the constructor sees the map tab and fires MapTab.opened().
        tab = TAB_MAP;
        return new CharacterScreen();
    }

    /** Registers a widget through the protected {@code addRenderableWidget} (used by the tab classes). */
    public <T extends net.minecraft.client.gui.components.events.GuiEventListener
            & Renderable & net.minecraft.client.gui.narration.NarratableEntry> T addTabWidget(T widget) {
        // Returns the widget it was given, so a tab class can keep a reference after registering
        // it.
        return addRenderableWidget(widget);
    }

    /** Rebuilds this screen's widgets (used by the tab classes). */
    public void rebuild() {
        // Reruns init, which also re-records the state hash and the guild and mail versions that
        // tick compares against.
        rebuildWidgets();
    }

    /**
     * Client-side copy of the player's RPG data. Every read in this screen goes through it, and
     * the spell and quick-slot clicks also write to it before sending their payloads.
     */
    private static PlayerRpgData data() {
        return com.zalvoro.client.ClientData.PLAYER;
    }

    /** Everything the screen builds a widget around. Mana and HP are read live
     *  in {@link #render} instead. */
    private static int hashState() {
        // Each quick slot is hashed separately, so reassigning any one of them rebuilds the
        // shortcut buttons. The learned spells count only by size, and the crystal count is read
        // from the inventory.
        PlayerRpgData d = data();
        return Objects.hash(d.getSkillPoints(), d.totalSkillRanks(), d.getSelectedSpell(),
                d.getLevel(), d.getRpgClass(),
                d.getQuickSlot(0), d.getQuickSlot(1), d.getQuickSlot(2),
                d.getQuickSlot(3), d.getQuickSlot(4), d.getQuickSlot(5),
                d.getLearnedSpells().size(), d.getCopiedSpells(),
                d.getSubRace(), d.getRace(), skillCrystals(),
                d.getDoppelActive(), d.getQuestsDone());
    }

    /**
     * Adds up the stack counts of every skill crystal in the local player's inventory; stacks of 3
     * and 5 give 8. Returns 0 while there is no local player.
     */
    private static int skillCrystals() {
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return 0;
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = p.getInventory().getItem(i);
            if (stack.is(com.zalvoro.registry.ModItems.SKILL_CRYSTAL.get())) n += stack.getCount();
        }
        return n;
    }

    @Override
    protected void init() {
        // The sheet is centred horizontally: on an 854-wide window, left = (854 - 440) / 2 = 207.
        // The map tab pins top to 10. Other tabs centre a 230-tall block, so a height of 480 gives
        // top = 125, and small windows never push top above 10.
        int panelW = 440;
        left = (this.width - panelW) / 2;
        top = tab == TAB_MAP ? 10 : Math.max(10, (this.height - 230) / 2);
        // The baseline is recorded here, so every rebuild, whatever triggered it, resets what tick
        // compares against.
        stateHash = hashState();
        guildVersion = com.zalvoro.client.ClientGuild.version();
        mailVersion = com.zalvoro.client.ClientMailbox.version();

        // Tab bar above the sheet.
        int tabX = this.width / 2 - 208;
        // Four 100-wide buttons placed 104 apart from width / 2 - 208 span 412 pixels, from 208
        // left of centre to 204 right of it. They sit 4 pixels above the sheet's top.
        tabButton("character", TAB_CHARACTER, tabX, top - 4);
        tabButton("guild", TAB_GUILD, tabX + 104, top - 4);
        tabButton("map", TAB_MAP, tabX + 208, top - 4);
        tabButton("messages", TAB_MESSAGES, tabX + 312, top - 4);

        // The map fills the whole screen, so its Done button goes to the bottom-right corner and
        // none of the sheet widgets are added.
        if (tab == TAB_MAP) {
            addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> onClose())
                    .bounds(this.width - 108, this.height - 26, 100, 20).build());
            mapTab.init(this.width, this.height);
            return;
        }
        // This Done button is centred below the sheet for every tab except the map. The guild and
        // messages tabs then add their own widgets and return.
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(this.width / 2 - 50, top + 206, 100, 20).build());
        if (tab == TAB_GUILD) {
            guildTab.init(left, top);
            return;
        }
        if (tab == TAB_MESSAGES) {
            messagesTab.init(left, top);
            return;
        }

        PlayerRpgData d = data();

        // Races with a full skin get a button that opens the skin editor.
        if (com.zalvoro.rpg.RaceSkins.fullSkin(d.getRace(), d.getSubRace())) {
            // The button opens the skin editor with this screen as its parent.
            net.minecraft.client.gui.components.Button coloris = OrnateButton.builder(
                            Component.translatable("screen.zalvoro.coloris_button"),
                            b -> minecraft.setScreen(new RaceSkinScreen(this)))
                    .bounds(left + 90, top + 10, 46, 13).build();
            coloris.setTooltip(Tooltip.create(Component.translatable("screen.zalvoro.coloris_tip")));
            addRenderableWidget(coloris);
        }

        // Middle column: the plus buttons for the rank stats.
        int y = top + 14 + 12; // STATS header sits at top+14, stat rows underneath
        // One plus button per skill, in enum order, which is the same order render draws the rows.
        // Each button sits 2 pixels above its row's text.
        for (Skill skill : Skill.values()) {
            int rank = d.getSkill(skill);
            // Shift is read when the button is clicked, not when it is built: holding Shift at
            // click time requests 5 points, otherwise 1.
            Button plus = OrnateButton.builder(Component.literal("+"), b ->
                            PacketDistributor.sendToServer(new SpendSkillPayload(skill.id, hasShiftDown() ? 5 : 1)))
                    .bounds(left + 270, y - 2, 14, 14)
                    .build();
            // The button is disabled when no points remain or once the rank reaches the skill's
            // cap.
            plus.active = d.getSkillPoints() > 0 && rank < skill.maxRank();
            plus.setTooltip(Tooltip.create(statTooltip(skill, d, minecraft.player)));
            addRenderableWidget(plus);
            y += STAT_ROW;
        }

        // Skill-crystal consumer: uses one held crystal, Shift uses them all.
        y += 12;
        // Counted once per build, and a Shift-click sends this count. Because the count is part of
        // hashState, picking up or using crystals rebuilds the button with the new number.
        int crystals = skillCrystals();
        // Below the required level the button is greyed out and its tooltip names that level in
        // red instead of the Shift hint.
        boolean levelOk = com.zalvoro.rpg.Leveling.canUseSkillCrystals(d.getLevel());
        Button crystal = OrnateButton.builder(
                        Component.translatable("screen.zalvoro.skill_crystal_button", crystals)
                                .withStyle(levelOk && crystals > 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY),
                        b -> PacketDistributor.sendToServer(
                                new com.zalvoro.network.payload.UseSkillCrystalPayload(
                                        hasShiftDown() ? crystals : 1)))
                .bounds(left + 150, y + 2, 134, 16)
                .build();
        crystal.active = levelOk && crystals > 0;
        MutableComponent crystalTip = Component.translatable("screen.zalvoro.skill_crystal_tip").copy();
        crystalTip.append("\n").append((levelOk
                ? Component.translatable("screen.zalvoro.skill_crystal_shift")
                : Component.translatable("screen.zalvoro.skill_crystal_locked",
                        com.zalvoro.rpg.Leveling.skillCrystalLevel())).withStyle(levelOk ? ChatFormatting.DARK_GRAY : ChatFormatting.RED));
        crystal.setTooltip(Tooltip.create(crystalTip));
        addRenderableWidget(crystal);

        // Right column: the spell picker with quick-slot shortcuts. Page through
        // whenever the list outgrows the fixed rows.
        java.util.List<com.zalvoro.magic.Spell> all = Spells.forPlayer(d);
        all.removeIf(s -> Spells.hiddenForRace(d, s));
        // Ceiling division with a floor of one page: 23 spells give (23 + 10) / 11 = 3 pages, 11
        // spells give 1, and an empty list still gives 1.
        int pages = Math.max(1, (all.size() + SPELL_ROWS - 1) / SPELL_ROWS);
        // Clamps the stored page after the list shrinks: with 3 pages a stored 5 becomes 2, and
        // with one page it becomes 0.
        spellPage = Math.max(0, Math.min(spellPage, pages - 1));
        // The arrows appear only when there is more than one page. Each click changes the page and
        // rebuilds, so the list below is cut again.
        if (pages > 1) {
            Button up = OrnateButton.builder(Component.literal("▲"), b -> {
                spellPage--;
                rebuildWidgets();
            }).bounds(left + 412, top + 10, 12, 12).build();
            up.active = spellPage > 0;
            addRenderableWidget(up);
            Button down = OrnateButton.builder(Component.literal("▼"), b -> {
                spellPage++;
                rebuildWidgets();
            }).bounds(left + 426, top + 10, 12, 12).build();
            down.active = spellPage < pages - 1;
            addRenderableWidget(down);
        }
        // Page 2 of 23 spells covers index 22 up to 23, so the last page can hold fewer rows; an
        // empty list gives an empty range.
        java.util.List<com.zalvoro.magic.Spell> spells = all.subList(
                spellPage * SPELL_ROWS,
                Math.min(all.size(), (spellPage + 1) * SPELL_ROWS));
        y = top + 14 + 12;
        for (var spell : spells) {
            // A spell is unlocked once the magic level reaches its required level. Locked spells
            // stay listed, but their select and quick-slot buttons are disabled.
            boolean unlocked = Spells.magicLevel(minecraft.player, d) >= spell.requiredLevel();
            boolean selected = spell.id().equals(d.getSelectedSpell());
            boolean racial = Spells.isRacial(spell);
            // Racial takes precedence: a spell counts as from a book only when it isn't racial and
            // the class can't use it. This means the aqua and gold colours never both apply.
            boolean fromBook = !racial && !spell.usableBy(d.getRpgClass());
            // Prefix a marker on the active spell so the current choice is obvious.
            MutableComponent label = Component.literal((selected ? "▶ " : "") + "T" + spell.tier() + " ").append(spell.displayName());
            if (fromBook) label.withStyle(ChatFormatting.AQUA);
            if (racial) label.withStyle(ChatFormatting.GOLD);
            Button b = OrnateButton.builder(label, btn -> {
                        // The local data is updated before the payload is sent, so the rebuild
                        // right after already shows the marker on the new spell.
                        d.setSelectedSpell(spell.id());
                        PacketDistributor.sendToServer(new SelectSpellPayload(spell.id()));
                        rebuildWidgets();
                    })
                    .bounds(left + 296, y - 3, 80, 16)
                    .build();
            // The selected spell's own button is disabled; the other unlocked spells stay
            // clickable.
            b.active = unlocked && !selected;

            // Quick-slot shortcuts: tiny 1-6 buttons right of the spell entry.
            // Click toggles the spell into/out of that slot; tooltip states the
            // keybinding.
            for (int slot = 0; slot < 6; slot++) {
                final int s = slot;
                // Whether this slot already holds this spell decides what a click does, the label
                // colour and the tooltip key.
                boolean here = spell.id().equals(d.getQuickSlot(slot));
                Button q = OrnateButton.builder(
                                Component.literal(String.valueOf(slot + 1))
                                        .withStyle(here ? ChatFormatting.GOLD : ChatFormatting.GRAY),
                                btn -> {
                                    // already in this slot → remove; otherwise assign here
                                    String id = here ? "" : spell.id();
                                    // An empty id clears the slot. The local write comes first so
                                    // the rebuild shows the change at once, and since that rebuild
                                    // records the new hash, tick does not rebuild a second time.
                                    d.setQuickSlot(s, id);
                                    PacketDistributor.sendToServer(new QuickSlotPayload(s, id));
                                    rebuildWidgets();
                                })
                        .bounds(left + 378 + slot * 10, y - 3, 10, 16)
                        .build();
                // Slots can be set or cleared only for unlocked spells.
                q.active = unlocked;
                // Keybinds.QUICK is indexed by slot number, so it needs at least six entries.
                q.setTooltip(Tooltip.create(Component.translatable(
                        here ? "screen.zalvoro.quick_remove" : "screen.zalvoro.quick_set",
                        slot + 1, Keybinds.QUICK[slot].getTranslatedKeyMessage())));
                addRenderableWidget(q);
            }

            // The tooltip shows the name coloured like the label, then the tier, the description
            // and the cost line. Cooldown ticks are divided by 20 into whole seconds, so 50 ticks
            // show as 2. Physical techniques leave out the mana cost.
            MutableComponent tip = Component.empty()
                    .append(spell.displayName().copy().withStyle(racial ? ChatFormatting.GOLD
                            : fromBook ? ChatFormatting.AQUA : ChatFormatting.WHITE).withStyle(ChatFormatting.BOLD))
                    .append("\n").append(spell.tierName().copy().withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append("\n").append(spell.description())
                    .append("\n").append((Spells.isPhysical(spell)
                        ? Component.translatable("screen.zalvoro.technique_info",
                        spell.cooldownTicks() / 20, spell.requiredLevel())
                        : Component.translatable("screen.zalvoro.spell_info",
                        Spells.manaCost(spell), spell.cooldownTicks() / 20, spell.requiredLevel())).withStyle(ChatFormatting.GRAY));
            if (fromBook) tip.append("\n").append(Component.translatable("screen.zalvoro.spell_from_book").withStyle(ChatFormatting.AQUA));
            if (racial) tip.append("\n").append(Component.translatable("screen.zalvoro.spell_racial").withStyle(ChatFormatting.GOLD));
            b.setTooltip(Tooltip.create(tip));
            addRenderableWidget(b);
            // Rows step 17 pixels, one more than the 16-pixel button height.
            y += 17;
        }
    }

    /** One tab button: the open tab is disabled and marked selected; Messages shows the unread count. */
    private void tabButton(String key, int id, int x, int y) {
        // The unread suffix is added only to the Messages button, and only when the count is
        // positive.
        var label = Component.translatable("screen.zalvoro.tab." + key);
        int unread = id == TAB_MESSAGES ? com.zalvoro.client.ClientMailbox.unread() : 0;
        if (unread > 0) label.append(Component.literal(" (" + unread + ")").withStyle(ChatFormatting.GREEN));
        // The builder's result is cast back to OrnateButton to reach its selected flag.
        var b = (OrnateButton) OrnateButton.builder(label, btn -> switchTab(id)).bounds(x, y, 100, 16).build();
        // The open tab's button can't be clicked, so switchTab is only ever called for a different
        // tab.
        b.active = tab != id;
        b.selected = tab == id;
        addRenderableWidget(b);
    }

    /**
     * The static id is set first so the rebuild lays out the new tab and the next new screen opens
     * on it; then that tab's open hook fires before the rebuild.
     */
    private void switchTab(int newTab) {
        tab = newTab;
        if (tab == TAB_GUILD) GuildTab.requestRefresh();
        if (tab == TAB_MAP) MapTab.opened();
        if (tab == TAB_MESSAGES) MessagesTab.opened();
        rebuildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        // The guild tab rebuilds when the guild version changes and the character tab when the
        // state hash changes; the map and messages tabs get neither check here. Each rebuild
        // re-records both baselines in init.
        if (tab == TAB_GUILD) {
            guildTab.tick();
            if (com.zalvoro.client.ClientGuild.version() != guildVersion) rebuildWidgets();
        } else if (tab == TAB_CHARACTER && hashState() != stateHash) {
            // Values the sheet shows or the widget set depends on changed — refresh.
            rebuildWidgets();
        }
        // Mail arrives without the screen asking for anything — rebuild on any
        // version change, whatever tab you're looking at.
        if (com.zalvoro.client.ClientMailbox.version() != mailVersion) rebuildWidgets();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first; when one handles it on the map tab, mapTab.refocus() runs
        // before returning.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            if (tab == TAB_MAP) mapTab.refocus();
            return true;
        }
        // Clicks that no widget took go to the map or guild helper. On the character and messages
        // tabs they are reported as unhandled.
        if (tab == TAB_MAP) return mapTab.mouseClicked(mouseX, mouseY, button);
        return tab == TAB_GUILD && guildTab.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // On the map tab the helper sees drags, releases and key presses before the default
        // handling, and the default is skipped whenever the helper reports the event as handled.
        if (tab == TAB_MAP && mapTab.mouseDragged(mouseX, mouseY, button)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (tab == TAB_MAP && mapTab.mouseReleased(button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys the map doesn't claim fall through to Screen, where Escape closes the screen.
        if (tab == TAB_MAP && mapTab.keyPressed(keyCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the helper for the open tab is offered the scroll; anything it doesn't claim goes
        // to the default handling.
        if (tab == TAB_MAP && mapTab.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        if (tab == TAB_GUILD && guildTab.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        if (tab == TAB_MESSAGES && messagesTab.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick); // paints the darkened world backdrop
        if (tab == TAB_MAP) {
            mapTab.renderMap(g, mouseX, mouseY);
            return; // the map owns the full screen — no panel
        }
        // The panel reaches 12 pixels past the 440-wide sheet on each side, so it is 464 by 248
        // starting at (left - 12, top - 12).
        GuiDraw.panel(g, left - 12, top - 12, 440 + 24, 248);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so all the text below sits over them, and the hover tooltips
        // are drawn last of all.
        super.render(g, mouseX, mouseY, partialTick); // widgets
        if (tab == TAB_MAP) {
            mapTab.renderOverlay(g, mouseX, mouseY, this.height);
            return;
        }
        if (tab == TAB_GUILD) {
            guildTab.render(g, mouseX, mouseY);
            return;
        }
        if (tab == TAB_MESSAGES) {
            messagesTab.render(g, mouseX, mouseY);
            return;
        }
        PlayerRpgData d = data();
        net.minecraft.world.entity.player.Player p = minecraft.player;

        // ---- Left column: identity and combat read-outs ----
        int x = left; int y = top + 14;
        // The left column starts at top + 14 and each line steps 11 pixels.
        GuiDraw.heading(g, font, Component.translatable("screen.zalvoro.stats"), x, y, LEFT_COL - 8);
        y += 12;
        // Race — the sub-race when known; hover it for the passives.
        java.util.List<Component> raceTip = null;
        // Hover tooltips are collected into these locals and drawn at the end of render, so they
        // appear above every label.
        java.util.List<Component> armorTip = null;
        // Without a race this line isn't drawn, but its 11 pixels are still skipped below, so the
        // rows under it keep their places.
        if (d.getRace() != null) {
            var sub = d.getSubRace();
            line(g, x, y, "screen.zalvoro.race_value", sub != null
                    ? sub.displayName().copy().withColor(sub.color) : d.getRace().displayName());
            // Hover bands are 150 pixels wide and run from one pixel above the line to ten below
            // it, inside the 11-pixel step. The race tooltip appears only when a sub-race is
            // known.
            if (sub != null && mouseX >= x && mouseX < x + 150 && mouseY >= y - 1 && mouseY < y + 10) {
                raceTip = new java.util.ArrayList<>();
                raceTip.add(sub.displayName().copy().withColor(sub.color));
                // Passive text is wrapped at 240 pixels, and each wrapped line is rebuilt as plain
                // grey text.
                for (var l : font.getSplitter().splitLines(sub.passives(), 240, Style.EMPTY))
                    raceTip.add(Component.literal(l.getString()).withStyle(ChatFormatting.GRAY));
                if (d.getTalent() != null) {
                    raceTip.add(Component.translatable("screen.zalvoro.talent_value", d.getTalent().displayName()).withStyle(ChatFormatting.GOLD));
                    raceTip.add(d.getTalent().description().copy().withStyle(ChatFormatting.GRAY));
                }
            }
        }
        y += 11;
        // Class with its branch where it has one — hover for the passives and
        // the class's flaws.
        java.util.List<Component> classTip = null;
        if (d.getRpgClass() != null) {
            var cls = d.getRpgClass();
            line(g, x, y, "screen.zalvoro.class_value", classLabel(d, cls));
            if (mouseX >= x && mouseX < x + 150 && mouseY >= y - 1 && mouseY < y + 10) {
                classTip = new java.util.ArrayList<>();
                classTip.add(classLabel(d, cls));
                classTip.add(Component.translatable("screen.zalvoro.class_bonuses").withStyle(ChatFormatting.GREEN));
                for (var l : font.getSplitter().splitLines(cls.passives(), 240, Style.EMPTY))
                    classTip.add(Component.literal(l.getString()).withStyle(ChatFormatting.GRAY));
                classTip.add(Component.translatable("screen.zalvoro.class_maluses").withStyle(ChatFormatting.RED));
                for (var l : font.getSplitter().splitLines(cls.flaws(), 240, Style.EMPTY))
                    classTip.add(Component.literal(l.getString()).withStyle(ChatFormatting.GRAY));
            }
        }
        y += 11;
        line(g, x, y, "screen.zalvoro.level_value", d.getLevel(),
                com.zalvoro.rpg.Leveling.maxLevel());
        y += 11;
        // The current xp plus the goal for the next level.
        long need = com.zalvoro.rpg.Leveling.xpToNext(d.getLevel());
        line(g, x, y, "screen.zalvoro.xp_value",
                com.zalvoro.economy.Economy.format(d.getXp()), com.zalvoro.economy.Economy.format(need));
        y += 11;
        // The combat lines need the local player; without one they are skipped and the gold line
        // moves up.
        if (p != null) {
            // Health is rounded up, so 0.4 health left reads 1 rather than 0; the maximum is
            // truncated.
            line(g, x, y, "screen.zalvoro.hp_value", (int) Math.ceil(p.getHealth()), (int) p.getMaxHealth());
            y += 11;
            // Mana comes from the synced RPG data and its maximum from the player's attribute;
            // both are truncated to whole numbers.
            line(g, x, y, "screen.zalvoro.mana_value", (int) d.getMana(),
                    (int) p.getAttributeValue(ModAttributes.MAX_MANA));
            y += 11;
            line(g, x, y, "screen.zalvoro.regen_value",
                    String.format("%.1f", p.getAttributeValue(ModAttributes.MANA_REGEN)));
            y += 11;
            // Fraction attributes are shown as whole percentages: 0.15 becomes 15.
            line(g, x, y, "screen.zalvoro.power_value", Math.round(p.getAttributeValue(ModAttributes.SPELL_POWER) * 100));
            y += 11;
            line(g, x, y, "screen.zalvoro.cdr_value", Math.round(p.getAttributeValue(ModAttributes.COOLDOWN_REDUCTION) * 100));
            y += 11;
            line(g, x, y, "screen.zalvoro.magic_res_value", Math.round(p.getAttributeValue(ModAttributes.MAGIC_RESISTANCE) * 100));
            y += 11;
            line(g, x, y, "screen.zalvoro.damage_value", String.format("%.1f", p.getAttributeValue(Attributes.ATTACK_DAMAGE)));
            y += 11;
            // Armor points as the player reports them; hovering the line lists the resistances of
            // the worn pieces.
            line(g, x, y, "screen.zalvoro.armor_value", p.getArmorValue());
            // Hover to see the resistances of the worn armor.
            if (mouseX >= x && mouseX < x + 150 && mouseY >= y - 1 && mouseY < y + 10) {
                armorTip = java.util.List.of(com.zalvoro.combat.ArmorResistance.describe(
                        com.zalvoro.combat.ArmorResistance.worn(p), "screen.zalvoro.armor_resist"));
            }
            y += 11;
        }
        line(g, x, y, "screen.zalvoro.gold_value", com.zalvoro.economy.Economy.format(d.getGold()));
        // Adventurer rank, earned by quests turned in. The hover spells out what
        // the next title costs.
        y += 11;
        java.util.List<Component> rankTip = null;
        // The rank is derived from the number of quests turned in. The tooltip names the next rank
        // and its quest count, or shows the top-rank line when next() returns null.
        var advRank = com.zalvoro.rpg.AdventurerRank.of(d.getQuestsDone());
        line(g, x, y, "screen.zalvoro.adventurer_rank_value",
                advRank.displayName().copy().withColor(advRank.color));
        if (mouseX >= x && mouseX < x + 150 && mouseY >= y - 1 && mouseY < y + 10) {
            rankTip = new java.util.ArrayList<>();
            rankTip.add(advRank.displayName().copy().withColor(advRank.color));
            for (var l : font.getSplitter().splitLines(advRank.description(), 240, Style.EMPTY))
                rankTip.add(Component.literal(l.getString()).withStyle(ChatFormatting.GRAY));
            rankTip.add(Component.translatable("screen.zalvoro.adventurer_rank_tip", d.getQuestsDone())
                    .withStyle(ChatFormatting.YELLOW));
            var next = advRank.next();
            rankTip.add(next != null
                    ? Component.translatable("screen.zalvoro.adventurer_rank_next",
                            next.displayName().copy().withColor(next.color), next.quests)
                            .withStyle(ChatFormatting.GREEN)
                    : Component.translatable("screen.zalvoro.adventurer_rank_top").withStyle(ChatFormatting.GOLD));
            rankTip.add(Component.translatable("screen.zalvoro.adventurer_rank_rule").withStyle(ChatFormatting.DARK_GRAY));
        }
        y += 11;
        // Guild membership — only shown once the player has joined one.
        if (!d.clientGuildName.isEmpty()) {
            line(g, x, y, "screen.zalvoro.guild_value", d.clientGuildName,
                    Component.translatable("guild_rank.zalvoro." + d.clientGuildRank));
            y += 11;
        }
        // Every passive the player currently carries, hover for the full list.
        // The heading is truncated to the column like the labels.
        java.util.List<Component> passiveTip = null;
        // No step follows, because this is the last line of the column.
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.passives_line")
                .withStyle(ChatFormatting.YELLOW), x, y, LEFT_COL, 0xFFE27A);
        if (mouseX >= x && mouseX < x + 150 && mouseY >= y - 1 && mouseY < y + 10) {
            passiveTip = passivesTooltip(d, p);
        }

        // ---- Middle column: the rank stats ----
        int sx = left + 150; y = top + 14;
        // The middle heading shows unspent points, in the good colour while any remain and in gold
        // at zero.
        GuiDraw.heading(g, font, Component.translatable("screen.zalvoro.skills", d.getSkillPoints())
                .withColor(d.getSkillPoints() > 0 ? GuiDraw.GOOD : GuiDraw.GOLD), sx, y, 136);
        y += 12;
        java.util.List<net.minecraft.util.FormattedCharSequence> statTip = null;
        // While wearing someone's form the copy's sheet replaces your own ranks,
        // and the ranks change colour to show it.
        net.minecraft.nbt.CompoundTag borrowed = borrowedSheet(d);
        // Borrowed ranks are drawn in light blue and the player's own ranks in gold.
        int rankColor = borrowed != null ? 0x8FE3FF : 0xFFD27F;
        // Sum of the shown ranks. Under a form this is the borrowed total scaled by the copy
        // factor, not the points the player placed.
        double totalShown = 0;
        // Visible ranks come from {@link StatsManager}, or from the borrowed
        // sheet while a form is worn.
        for (Skill skill : Skill.values()) {
            double shown = shownRank(d, p, skill);
            totalShown += shown;
            String rank = Skill.fmt(shown);
            // The stat name yields room to the value, which must always print whole.
            GuiDraw.fit(g, font, skill.displayName(), sx, y, 112 - font.width(rank), GuiDraw.TEXT);
            // The value is right-aligned at sx + 116, and the name is fitted into 112 minus the
            // value's width, which leaves a 4-pixel gap: a 12-pixel value leaves the name 100
            // pixels.
            g.drawString(font, rank, sx + 116 - font.width(rank), y, rankColor);
            // The hover band runs from 2 pixels above the text to 2 pixels before the next row,
            // the same top edge as the plus button.
            if (mouseX >= sx && mouseX < sx + 118 && mouseY >= y - 2 && mouseY < y + STAT_ROW - 2) {
                // The stat tip is wrapped at 220 pixels into character sequences, which is why it
                // is drawn with renderTooltip rather than renderComponentTooltip.
                statTip = font.split(statTooltip(skill, d, p), 220);
            }
            y += STAT_ROW;
        }
        // A rule above the total.
        g.fill(sx, y - 3, sx + 118, y - 2, GuiDraw.GOLD_DARK);
        // The total uses the same right-aligned layout as the rank rows, and hovering it fills the
        // same statTip slot.
        String total = Skill.fmt(totalShown);
        GuiDraw.fit(g, font, Component.translatable("stat.zalvoro.total"), sx, y,
                112 - font.width(total), GuiDraw.GOLD);
        g.drawString(font, total, sx + 116 - font.width(total), y,
                borrowed != null ? rankColor : GuiDraw.GOLD_PALE);
        // Under a form, the total's tooltip names the copied sheet and the copy percentage;
        // otherwise it shows how many ranks were placed.
        if (mouseX >= sx && mouseX < sx + 118 && mouseY >= y - 2 && mouseY < y + 10) {
            MutableComponent tip = Component.translatable("stat.zalvoro.total.desc").copy();
            if (borrowed != null) {
                tip.append("\n").append(Component.translatable("screen.zalvoro.stat_doppel_total",
                        borrowed.getString("name"),
                        Math.round(com.zalvoro.rpg.DoppelgangerForms.copy(p) * 100)).withStyle(ChatFormatting.AQUA));
            } else {
                tip.append("\n").append(Component.translatable("screen.zalvoro.stat_placed",
                        d.totalSkillRanks()).withStyle(ChatFormatting.GRAY));
            }
            statTip = font.split(tip, 220);
        }

        // ---- Spells heading (panel at x=296, list below) ----
        GuiDraw.heading(g, font, Component.translatable("screen.zalvoro.spells"), left + 296, top + 14, 110);

        // The hover bands don't overlap, so at most one of these tooltips is set in any frame.
        if (raceTip != null) g.renderComponentTooltip(font, raceTip, mouseX, mouseY);
        if (classTip != null) g.renderComponentTooltip(font, classTip, mouseX, mouseY);
        if (armorTip != null) g.renderComponentTooltip(font, armorTip, mouseX, mouseY);
        if (rankTip != null) g.renderComponentTooltip(font, rankTip, mouseX, mouseY);
        if (passiveTip != null) g.renderComponentTooltip(font, passiveTip, mouseX, mouseY);
        if (statTip != null) g.renderTooltip(font, statTip, mouseX, mouseY);
    }

    /** The copied sheet riding the wearer, or null when they wear their own. */
    @Nullable
    private static net.minecraft.nbt.CompoundTag borrowedSheet(PlayerRpgData d) {
        // A form counts as borrowed only when it holds an int array named stats with one entry per
        // skill. Any other shape falls back to the player's own sheet, which lets shownRank index
        // by ordinal without going out of bounds.
        var f = d.activeDoppelForm();
        return f != null && f.contains("stats", net.minecraft.nbt.Tag.TAG_INT_ARRAY)
                && f.getIntArray("stats").length == Skill.values().length ? f : null;
    }

    /** The rank a stat row shows: the disguise's own rank while wearing a form. */
    private static double shownRank(PlayerRpgData d, @Nullable net.minecraft.world.entity.player.Player p, Skill s) {
        var f = borrowedSheet(d);
        // The borrowed rank is scaled by the copy factor: a stored 10 at a factor of 0.5 shows as
        // 5.0.
        if (f != null) return f.getIntArray("stats")[s.ordinal()]
                * com.zalvoro.rpg.DoppelgangerForms.copy(p);
        return com.zalvoro.rpg.StatsManager.visibleRank(d, s);
    }

    /** Hover tooltip for a stat row: what it does, the live effect, your rank. */
    private static MutableComponent statTooltip(Skill skill, PlayerRpgData d,
                                                @Nullable net.minecraft.world.entity.player.Player p) {
        // The live effect line uses the shown rank, but the placed count always comes from the
        // player's own ranks, so under a form the tooltip shows both numbers.
        double shown = shownRank(d, p, skill);
        var borrowed = borrowedSheet(d);
        MutableComponent tip = skill.description().copy()
                .append("\n").append(Component.translatable("screen.zalvoro.stat_now", skill.effect(shown)).withStyle(ChatFormatting.GREEN));
        if (borrowed != null) {
            tip.append("\n").append(Component.translatable("screen.zalvoro.stat_doppel",
                    borrowed.getString("name"),
                    Math.round(com.zalvoro.rpg.DoppelgangerForms.copy(p) * 100),
                    d.getSkill(skill)).withStyle(ChatFormatting.AQUA));
        } else {
            tip.append("\n").append(Component.translatable("screen.zalvoro.stat_placed", d.getSkill(skill))
                    .withStyle(ChatFormatting.GRAY));
        }
        tip.append("\n").append(Component.translatable("screen.zalvoro.skill_shift").withStyle(ChatFormatting.DARK_GRAY));
        // Integer.MAX_VALUE marks an uncapped skill, which gets no max line.
        if (skill.maxRank() != Integer.MAX_VALUE) {
            tip.append("\n").append(Component.translatable("screen.zalvoro.skill_max", skill.maxRank()).withStyle(ChatFormatting.GOLD));
        }
        return tip;
    }

    /** A class name, with the Valkyrie branch appended for the greater Valkyrie. */
    private static MutableComponent classLabel(PlayerRpgData d, com.zalvoro.rpg.RpgClass cls) {
        var name = cls.displayName().copy().withColor(cls.color);
        // Only greater Valkyrie classes get the branch suffix. The white style applies to the
        // separator and the branch name, not to the class name before them.
        if (cls.greaterValkyrie()) {
            name.append(Component.literal(" · ").append(d.getValkyrieBranch().displayName())
                    .withStyle(ChatFormatting.WHITE));
        }
        return name;
    }

    /** Everything the player carries — race, talent, class, resists — for the tooltip. */
    private List<Component> passivesTooltip(PlayerRpgData d,
                                            @Nullable net.minecraft.world.entity.player.Player p) {
        // Rebuilt on every frame the line is hovered. It starts with the heading, adds the
        // sub-race, talent and class blocks when present, and ends with live attribute lines and
        // racial traits when the player exists.
        List<Component> out = new ArrayList<>();
        out.add(Component.translatable("screen.zalvoro.passives_title").withStyle(ChatFormatting.YELLOW));
        var sub = d.passiveSubRace();
        if (sub != null) {
            out.add(sub.displayName().copy().withColor(sub.color));
            for (var l : font.getSplitter().splitLines(sub.passives(), 240, Style.EMPTY))
                out.add(Component.literal("  " + l.getString()).withStyle(ChatFormatting.GRAY));
        }
        if (d.getTalent() != null) {
            out.add(Component.translatable("screen.zalvoro.talent_value", d.getTalent().displayName())
                    .withStyle(ChatFormatting.GOLD));
            out.add(Component.literal("  ").append(d.getTalent().description()).withStyle(ChatFormatting.GRAY));
        }
        var cls = d.passiveClass();
        if (cls != null) {
            out.add(classLabel(d, cls));
            // Class passives are prefixed with a plus in green and flaws with a minus in red, each
            // wrapped at 240 pixels.
            for (var l : font.getSplitter().splitLines(cls.passives(), 240, Style.EMPTY))
                out.add(Component.literal("  + " + l.getString()).withStyle(ChatFormatting.GREEN));
            for (var l : font.getSplitter().splitLines(cls.flaws(), 240, Style.EMPTY))
                out.add(Component.literal("  - " + l.getString()).withStyle(ChatFormatting.RED));
        }
        if (p != null) {
            // These read the attributes, so the screen shows the live values.
            int res = (int) Math.round(p.getAttributeValue(ModAttributes.MAGIC_RESISTANCE) * 100);
            // Each resistance appears only when its rounded percentage is above zero; 0.004 rounds
            // to 0 and is left out.
            if (res > 0) out.add(Component.translatable("screen.zalvoro.passive_magic_res", res).withStyle(ChatFormatting.AQUA));
            int phys = (int) Math.round(p.getAttributeValue(ModAttributes.PHYSICAL_RESISTANCE) * 100);
            if (phys > 0) out.add(Component.translatable("screen.zalvoro.passive_physical_res", phys).withStyle(ChatFormatting.AQUA));
            int dodge = (int) Math.round(p.getAttributeValue(ModAttributes.DODGE_CHANCE) * 100);
            if (dodge > 0) out.add(Component.translatable("screen.zalvoro.passive_dodge", dodge).withStyle(ChatFormatting.AQUA));
            int status = (int) Math.round(p.getAttributeValue(ModAttributes.STATUS_RESISTANCE) * 100);
            if (status > 0) out.add(Component.translatable("screen.zalvoro.passive_status_res", status).withStyle(ChatFormatting.AQUA));
            // Only shown when it differs from 100%.
            int special = (int) Math.round(p.getAttributeValue(ModAttributes.SPECIAL_POWER) * 100);
            // A value of 1.0 becomes 100 and is hidden, while 1.25 shows as 125.
            if (special != 100) out.add(Component.translatable("screen.zalvoro.passive_special", special).withStyle(ChatFormatting.AQUA));
            // Ring levels are read from the player and listed only when positive.
            int ring = com.zalvoro.rpg.StatsManager.ringLevels(p);
            if (ring > 0) out.add(Component.translatable("screen.zalvoro.passive_ring", ring).withStyle(ChatFormatting.AQUA));
            // Racial traits.
            if (com.zalvoro.rpg.RacialEvents.noHunger(d.passiveRace()))
                out.add(Component.translatable("screen.zalvoro.passive_no_hunger").withStyle(ChatFormatting.AQUA));
            if (com.zalvoro.rpg.RacialEvents.breathless(d.passiveRace()))
                out.add(Component.translatable("screen.zalvoro.passive_no_breath").withStyle(ChatFormatting.AQUA));
        }
        return out;
    }

    /** Draws one line of the left column, truncating long values so they never
     *  run off the panel edge. */
    private void line(GuiGraphics g, int x, int y, String key, Object... args) {
        // The arguments go straight into the translation, and the result is fitted to LEFT_COL in
        // the default text colour.
        GuiDraw.fit(g, font, Component.translatable(key, args), x, y, LEFT_COL, GuiDraw.TEXT);
    }

    @Override
    public boolean isPauseScreen() {
        // A single-player game keeps running while this screen is open.
        return false; // don't pause single-player while browsing
    }
}
