/*
 * Lets the player pick a form and sends the choice to the server, then closes. The player's race,
 * read once at construction, selects one of two modes. Doppelgangers see their copied forms,
 * labelled and described from NBT tags, each with a button to forget it. Everyone else sees mimic
 * form ids, named through the entity type registry, with tooltips listing their gifts. init sorts
 * the forms by displayed label and lays out one page of up to 14 in two columns. turn changes page
 * and rebuilds. The string sent is empty for the natural form, a form id to take it, or "forget:"
 * plus an id.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.rpg.PlayerRpgData;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Picker for the player's mimic form, or for doppelgangers their active copied
 * disguise. The top button returns to the natural (or true) form; doppelganger
 * copies also get a button to forget them.
 */
public class MimicScreen extends Screen {

    private static final int W = 300;
    private static final int H = 236;
    private static final int ROWS = 7;
    private static final int COLS = 2;
    /**
     * 7 rows by 2 columns gives 14 forms per page.
     */
    private static final int PER_PAGE = ROWS * COLS;

    private int left;
    private int top;
    /**
     * Kept across rebuildWidgets and re-clamped in init, because the form list can shrink.
     */
    private int page;
    private List<String> forms = List.of();
    /**
     * Fixed for the lifetime of the screen; init, label and render all branch on it.
     */
    private final boolean doppel = ClientData.PLAYER.getRace()
            == com.zalvoro.rpg.Race.DOPPELGANGER;

    public MimicScreen() {
        super(Component.translatable(ClientData.PLAYER.getRace()
                == com.zalvoro.rpg.Race.DOPPELGANGER
                ? "screen.zalvoro.doppel.title" : "screen.zalvoro.mimic.title"));
    }

    /**
     * Unknown ids fall back to the raw id string, so a missing entity type still shows a label.
     */
    private static Component name(String id) {
        return net.minecraft.world.entity.EntityType.byString(id)
                .map(net.minecraft.world.entity.EntityType::getDescription)
                .orElse(Component.literal(id));
    }

    /**
     * Doppelganger keys are shown by the copy's stored "name", or by the raw key if no tag is
     * found.
     */
    private Component label(String key) {
        if (!doppel) return name(key);
        net.minecraft.nbt.CompoundTag f = ClientData.PLAYER.doppelForm(key);
        return f == null ? Component.literal(key) : Component.literal(f.getString("name"));
    }

    /** Everything a copy carries — source/level, class, sub-race, spell count
     *  — shown as a tooltip so a glance explains the pick. */
    private static Tooltip details(net.minecraft.nbt.CompoundTag f) {
        // Level is always listed. Class and sub-race lines appear only when their stored ids
        // resolve, and the spell line appears only when the string list "spells" is non-empty.
        net.minecraft.network.chat.MutableComponent t = Component.literal(f.getString("name"))
                .withStyle(net.minecraft.ChatFormatting.GOLD);
        t.append(Component.literal("\n"))
                .append(Component.translatable("screen.zalvoro.doppel.level", f.getInt("level"))
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
        com.zalvoro.rpg.RpgClass cls = com.zalvoro.rpg.RpgClass.byId(f.getString("class"));
        if (cls != null) {
            t.append(Component.literal("\n"))
                    .append(cls.displayName().copy().withStyle(net.minecraft.ChatFormatting.AQUA));
        }
        com.zalvoro.rpg.SubRace sub = com.zalvoro.rpg.SubRace.byId(f.getString("subrace"));
        if (sub != null) {
            t.append(Component.literal("\n"))
                    .append(sub.displayName().copy().withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        }
        int spells = f.getList("spells", net.minecraft.nbt.Tag.TAG_STRING).size();
        if (spells > 0) {
            t.append(Component.literal("\n")).append(Component.translatable(
                    "screen.zalvoro.doppel.spells", spells)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        return Tooltip.create(t);
    }

    /** Tooltip spelling out what a form grants — its heritage race and gifts,
     *  or a note that it grants none. */
    private Tooltip gifts(String id) {
        // The form is looked up only while a world is loaded; without one, the tooltip shows the
        // no-gift note.
        net.minecraft.network.chat.MutableComponent t = name(id).copy()
                .withStyle(net.minecraft.ChatFormatting.GOLD);
        com.zalvoro.rpg.SlimeForms.Form form =
                minecraft != null && minecraft.level != null
                        ? com.zalvoro.rpg.SlimeForms.form(id, minecraft.level) : null;
        java.util.Set<com.zalvoro.rpg.SlimeForms.Gift> gifts =
                form == null ? java.util.Set.of() : form.gifts();
        if (form != null && form.race() != null) {
            t.append(Component.literal("\n")).append(Component.translatable(
                    "screen.zalvoro.mimic.heritage", form.race().displayName())
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        }
        // The no-gift note appears only when the form has neither gifts nor a heritage race.
        if (gifts.isEmpty() && (form == null || form.race() == null)) {
            t.append(Component.literal("\n")).append(Component.translatable(
                    "screen.zalvoro.mimic.no_gift")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
        for (com.zalvoro.rpg.SlimeForms.Gift g : gifts) {
            t.append(Component.literal("\n")).append(Component.translatable(g.key())
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
        }
        // Every form's tooltip ends with the disguise note.
        t.append(Component.literal("\n")).append(Component.translatable(
                "screen.zalvoro.mimic.disguise")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        return Tooltip.create(t);
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        PlayerRpgData data = ClientData.PLAYER;
        // An empty current value means the natural or true form is active, which turns that button
        // green.
        String current = doppel ? data.getDoppelActive() : data.getMimicForm();
        // Doppelganger forms are identified by the "key" string inside each stored tag.
        forms = doppel
                ? data.getDoppelForms().stream()
                        .map(f -> f.getString("key"))
                        .toList()
                : data.getMimicForms().stream()
                        .toList();
        // Alphabetical by display name, case-insensitive.
        forms = forms.stream()
                .sorted(java.util.Comparator.comparing((String k) -> label(k).getString(),
                        String.CASE_INSENSITIVE_ORDER))
                .toList();

        // Ceiling division, e.g. 15 forms give (15 + 13) / 14 = 2 pages; no forms still counts as
        // 1 page.
        int pages = Math.max(1, (forms.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.max(0, Math.min(page, pages - 1));

        Component natural = Component.translatable(doppel
                ? "screen.zalvoro.doppel.true_form" : "screen.zalvoro.mimic.natural");
        if (current.isEmpty()) natural = natural.copy()
                .withStyle(net.minecraft.ChatFormatting.GREEN);
        // The natural/true form button is always present and sends the empty id.
        addRenderableWidget(OrnateButton.builder(natural, btn -> choose(""))
                .bounds(left + 15, top + 24, W - 30, 20).build());

        // E.g. page 1, i = 3 gives index 17, column 1, row 1, placed at left + 152 and top + 74.
        for (int i = 0; i < PER_PAGE; i++) {
            int index = page * PER_PAGE + i;
            if (index >= forms.size()) break;
            String id = forms.get(index);
            Component label = label(id);
            if (id.equals(current)) label = label.copy().withStyle(net.minecraft.ChatFormatting.GREEN);
            int col = i % COLS;
            int row = i / COLS;
            int x = left + 15 + col * 137;
            int y = top + 52 + row * 22;
            // Mimic forms get one 133 px button. A doppelganger copy splits that width into a 112
            // px pick button and a 19 px forget button at x + 114.
            if (!doppel) {
                addRenderableWidget(OrnateButton.builder(label, btn -> choose(id))
                        .bounds(x, y, 133, 20).tooltip(gifts(id)).build());
            } else {
                Button.Builder b = OrnateButton.builder(label, btn -> choose(id)).bounds(x, y, 112, 20);
                net.minecraft.nbt.CompoundTag f = data.doppelForm(id);
                if (f != null) b.tooltip(details(f));
                addRenderableWidget(b.build());
                // Forgetting goes through the same payload, with the id prefixed by "forget:".
                addRenderableWidget(OrnateButton.builder(Component.literal("×"), btn -> choose("forget:" + id))
                        .bounds(x + 114, y, 19, 20)
                        .tooltip(Tooltip.create(Component.translatable("screen.zalvoro.doppel.forget")))
                        .build());
            }
        }

        // The arrows exist only when there is more than one page.
        if (pages > 1) {
            addRenderableWidget(OrnateButton.builder(Component.literal("‹"), btn -> turn(-1))
                    .bounds(left + 15, top + H - 28, 24, 18).build());
            addRenderableWidget(OrnateButton.builder(Component.literal("›"), btn -> turn(1))
                    .bounds(left + W - 39, top + H - 28, 24, 18).build());
        }
    }

    private void turn(int dir) {
        int pages = Math.max(1, (forms.size() + PER_PAGE - 1) / PER_PAGE);
        // floorMod wraps around, e.g. going back from page 0 with 3 pages lands on page 2.
        page = Math.floorMod(page + dir, pages);
        rebuildWidgets();
    }

    private void choose(String id) {
        // The screen changes no client data itself; it only sends the chosen string and closes.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.zalvoro.network.payload.SetMimicFormPayload(id));
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fitCentered(g, font, title, width / 2, top + 9, W - 20, GuiDraw.GOLD);
        // With no forms, only the title and the empty message are drawn, with no count line.
        if (forms.isEmpty()) {
            GuiDraw.fitCentered(g, font, Component.translatable(doppel
                    ? "screen.zalvoro.doppel.none" : "screen.zalvoro.mimic.none"),
                    width / 2, top + 110, W - 20, GuiDraw.TEXT_DIM);
            return;
        }
        int pages = Math.max(1, (forms.size() + PER_PAGE - 1) / PER_PAGE);
        // E.g. 15 mimic forms on the second page pass 15, 2 and 2 to the count text.
        Component count = doppel
                ? Component.translatable("screen.zalvoro.doppel.count",
                        forms.size(), 45, page + 1, pages)
                : Component.translatable("screen.zalvoro.mimic.count",
                        forms.size(), page + 1, pages);
        g.drawCenteredString(font, count, width / 2, top + H - 23, GuiDraw.TEXT_DIM);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // The panel is drawn behind the widgets, after the standard background.
        GuiDraw.panel(g, left, top, W, H);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
