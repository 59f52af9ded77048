/*
 * Builds a request for the Guild Quest Board at a given position: the player searches a grid of
 * registry items, picks one, enters a quantity and a gold price, and publishes all three to the
 * server as one text spec. Search text drives filter, which rebuilds results and resets the
 * scroll. The grid drawing, clicks and the scroll wheel all read results through the same
 * row-major index. Each edit to quantity or price calls refresh, which reruns problem to set the
 * status line and turn publish on or off. On a re-init, such as a window resize, init copies the
 * text out of the old boxes before replacing them.
 */
package com.zalvoro.client.screen;

import com.zalvoro.economy.Economy;
import com.zalvoro.network.payload.GuildBoardActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;

/** Screen for publishing a multi-unit escrow request from an open Guild Quest Board. */
public class RequestPostScreen extends Screen {
    /**
     * Panel size, followed by the item grid: 18 columns by 4 rows of 18-pixel cells, so 72 items
     * are visible at a time.
     */
    private static final int W = 340;
    private static final int H = 262;
    private static final int COLS = 18;
    private static final int GRID_ROWS = 4;
    private static final int CELL = 18;
    /**
     * Items kept out of the catalog; all() also drops every SpawnEggItem.
     */
    private static final Set<Item> EXCLUDED = Set.of(Items.AIR, Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK,
            Items.REPEATING_COMMAND_BLOCK, Items.COMMAND_BLOCK_MINECART, Items.BARRIER, Items.STRUCTURE_BLOCK,
            Items.STRUCTURE_VOID, Items.JIGSAW, Items.DEBUG_STICK, Items.LIGHT, Items.KNOWLEDGE_BOOK, Items.BEDROCK,
            Items.END_PORTAL_FRAME, Items.SPAWNER, Items.TRIAL_SPAWNER, Items.VAULT, Items.REINFORCED_DEEPSLATE,
            Items.PETRIFIED_OAK_SLAB, Items.BUDDING_AMETHYST, Items.FARMLAND, Items.DIRT_PATH);
    /**
     * Static cache of the choosable items. It is built by the first call to all() and then reused
     * by every instance.
     */
    private static List<Item> all;

    private final GuildBoardScreen parent;
    private final BlockPos pos;
    private EditBox search;
    private EditBox quantity;
    private EditBox price;
    private final List<Item> results = new ArrayList<>();
    private int scroll;
    @Nullable
    private Item selected;
    private Button publish;

    private int left;
    private int top;
    @Nullable
    private Component error;

    /** Creates the screen for the board at the supplied world position. */
    public RequestPostScreen(GuildBoardScreen parent, BlockPos pos) {
        super(Component.translatable("screen.zalvoro.request.title"));
        this.parent = parent;
        this.pos = pos;
    }

    /** Returns the board position that owns this request draft. */
    public BlockPos getPos() {
        return pos;
    }

    /** Returns the board screen restored when the draft is cancelled. */
    public GuildBoardScreen parent() {
        return parent;
    }

    /**
     * Prefixes every key with the screen's own translation namespace.
     */
    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.request." + key, args);
    }

    /**
     * Scans the whole item registry once. Later calls return the same list.
     */
    private static List<Item> all() {
        if (all == null) {
            all = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM)
                if (!EXCLUDED.contains(item) && !(item instanceof SpawnEggItem))
                    all.add(item);
        }
        return all;
    }

    /** Reapplies the search text to the choosable item catalog. */
    private void filter() {
        results.clear();
        // Before init creates the search box, the query is empty, so every item matches.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (Item item : all()) {
            // An item matches when the lowercased query is part of its display name or its
            // registry path, so both "Oak Log" and "oak_log" find oak logs.
            if (q.isEmpty()
                    || item.getDescription().getString().toLowerCase(Locale.ROOT).contains(q)
                    || BuiltInRegistries.ITEM.getKey(item).getPath().contains(q))
                results.add(item);
        }
        // Goes back to the first row so the view cannot sit past the end of a shorter result list.
        scroll = 0;
    }

    private int maxScroll() {
        // Rows needed, rounded up, minus the 4 visible rows. For 100 results: (100 + 17) / 18 = 6
        // rows, so the limit is 2; 40 results need 3 rows, so the limit is 0.
        return Math.max(0, ((results.size() + COLS - 1) / COLS) - GRID_ROWS);
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = Math.max(6, (height - H) / 2);
        // Keeps typed text across re-inits; on first open, quantity starts at 64 and the other
        // fields start empty.
        String s = search != null ? search.getValue() : "";
        String qv = quantity != null ? quantity.getValue() : "64";
        String pv = price != null ? price.getValue() : "";

        search = addRenderableWidget(new EditBox(font, left, top + 28, W, 16, t("search")));
        search.setHint(t("search_hint").copy().withStyle(ChatFormatting.DARK_GRAY));
        search.setMaxLength(48);
        search.setValue(s);
        // filter is also called directly near the end of init, once all widgets exist.
        search.setResponder(v -> filter());

        quantity = addRenderableWidget(new EditBox(font, left + 92, top + 146, 60, 16, t("quantity")));
        // Up to four digits can be typed, so 9999 is possible, but problem rejects anything above
        // 1728.
        quantity.setFilter(v -> v.isEmpty() || v.matches("\\d{1,4}"));
        quantity.setValue(qv);
        quantity.setResponder(v -> refresh());
        addRenderableWidget(OrnateButton.builder(Component.literal("×16"), b -> setQuantity(16))
                .bounds(left + 158, top + 145, 34, 18).build());
        addRenderableWidget(OrnateButton.builder(Component.literal("×64"), b -> setQuantity(64))
                .bounds(left + 196, top + 145, 34, 18).build());
        // 1728 is 27 slots times 64, a full single chest of stacks.
        addRenderableWidget(OrnateButton.builder(t("chest"), b -> setQuantity(1728))
                .bounds(left + 234, top + 145, 70, 18).build());

        price = addRenderableWidget(new EditBox(font, left + 92, top + 172, 100, 16, t("price")));
        // Nine digits at most fit easily in a long; problem then caps the price at 100,000,000.
        price.setFilter(v -> v.isEmpty() || v.matches("\\d{1,9}"));
        price.setValue(pv);
        price.setResponder(v -> refresh());

        // Kept in a field so refresh can switch it on and off.
        publish = addRenderableWidget(OrnateButton.builder(t("publish"), b -> publish())
                .bounds(left + W - 186, top + 226, 90, 20).build());
        addRenderableWidget(OrnateButton.builder(t("back"), b -> back()).bounds(left + W - 90, top + 226, 90, 20).build());
        filter();
        setInitialFocus(search);
        // Must come after publish is created, because refresh does nothing while publish is null.
        refresh();
    }

    private void setQuantity(int n) {
        quantity.setValue(String.valueOf(n));
        refresh();
    }

    private int qty() {
        try {
            // An empty box counts as 0, which problem reports as an invalid quantity. The catch
            // turns any parse failure into the same result.
            return quantity.getValue().isEmpty() ? 0 : Integer.parseInt(quantity.getValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private long priceValue() {
        try {
            return price.getValue().isEmpty() ? 0 : Long.parseLong(price.getValue());
        } catch (NumberFormatException e) {
                return 0;
        }
    }

    private long purse() {
        // With no client player the purse reads 0, so any price fails the gold check.
        return minecraft != null && minecraft.player != null ? Economy.getGold(minecraft.player) : 0;
    }

    /** Returns the first human-readable problem preventing publication. */
    @Nullable
    private Component problem() {
        // Checks run in this order and the first failure is returned: item, quantity 1..1728,
        // price 1..100,000,000, then gold on hand. For example, a price of 500 with 300 gold gives
        // need_gold showing 300.
        if (selected == null) return t("need_item");
        int q = qty();
        if (q < 1 || q > 1728) return t("need_quantity", 1728);
        long p = priceValue();
        if (p < 1 || p > 100000000L) return t("need_price");
        if (p > purse()) return t("need_gold", Economy.format(purse()));
        return null;
    }

    private void refresh() {
        // Responders can fire while init is still building widgets, before publish exists.
        if (publish == null) return;
        error = problem();
        publish.active = error == null;
    }

    private void publish() {
        // Checks again at click time, since gold may have changed since the last refresh.
        if (problem() != null || selected == null) return;
        // Spec is "namespace:path;quantity;price", for example "minecraft:oak_log;64;500".
        String spec = BuiltInRegistries.ITEM.getKey(selected) + ";" + qty() + ";" + priceValue();
        PacketDistributor.sendToServer(
                new GuildBoardActionPayload(pos, GuildBoardActionPayload.REQUEST_POST, 0, spec));
        // The button stays off after sending until the next edit or selection calls refresh.
        publish.active = false;
    }

    private void back() {
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        // Escape takes the same path as Back and returns to the board screen.
        back();
    }

    @Nullable
    private Item itemAt(double mx, double my) {
        int gx = left + 8;
        int gy = top + 50;
        // Clicks outside the grid's pixel box select nothing.
        if (mx < gx || my < gy || mx >= gx + COLS * CELL || my >= gy + GRID_ROWS * CELL) return null;
        // Row-major index offset by the scrolled rows: with scroll 1, row 2 and column 5 give (1 +
        // 2) * 18 + 5 = 59. Cells past the end of results return null.
        int i = (scroll + (int) ((my - gy) / CELL)) * COLS + (int) ((mx - gx) / CELL);
        return i >= 0 && i < results.size() ? results.get(i) : null;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Item item = itemAt(mx, my);
        if (item != null) {
            selected = item;
            refresh();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int gx = left + 8;
        int gy = top + 50;
        if (mx >= gx && mx < gx + COLS * CELL && my >= gy && my < gy + GRID_ROWS * CELL) {
            // Scrolling the wheel up (positive dy) moves back one row; the result is clamped to
            // 0..maxScroll().
            scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(dy)));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        GuiDraw.panel(g, left - 12, top - 10, W + 24, H + 14);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Dark band behind the header and hint lines.
        g.fill(left - 6, top - 4, left + W + 6, top + 24, 0xA0201810);
        GuiDraw.fit(g, font, t("header"), left, top, W, 0xFFFFD27F);
        GuiDraw.fit(g, font, t("hint"), left, top + 12, W, 0xFFB8A060);

        int gx = left + 8;
        int gy = top + 50;
        g.fill(gx - 1, gy - 1, gx + COLS * CELL + 1, gy + GRID_ROWS * CELL + 1, 0x90000000);
        Item hovered = itemAt(mouseX, mouseY);
        for (int r = 0; r < GRID_ROWS; r++) for (int c = 0; c < COLS; c++) {
            int i = (scroll + r) * COLS + c;
            // Once the index passes the end of results, the remaining cells stay empty.
            if (i >= results.size()) break;
            Item item = results.get(i);
            int x = gx + c * CELL;
            int y = gy + r * CELL;
            // The selected highlight takes priority over the hover highlight on the same cell.
            if (item == selected) g.fill(x, y, x + CELL, y + CELL, 0xA0D8A830);
            else if (item == hovered) g.fill(x, y, x + CELL, y + CELL, 0x50FFFFFF);
            g.renderItem(new ItemStack(item), x + 1, y + 1);
        }
        if (results.isEmpty()) GuiDraw.fit(g, font, t("no_result"), gx + 4, gy + 4, COLS * CELL - 8, 0xFF909090);
        // Counts row offsets, not pages of four rows: 100 results show 1/3 at the top and 3/3 at
        // the bottom.
        String pages = (scroll + 1) + "/" + (maxScroll() + 1);
        g.drawString(font, pages, left + W - font.width(pages), gy + GRID_ROWS * CELL + 4, 0xAAAAAA);

        int sy = top + 126;
        if (selected != null) {
            g.renderItem(new ItemStack(selected), left, sy - 4);
            GuiDraw.fit(g, font, t("selected", selected.getDescription()), left + 20, sy, W - 60, 0xFFFFE8A0);
        } else {
            GuiDraw.fit(g, font, t("none_selected"), left, sy, W - 60, 0xFF909090);
        }

        GuiDraw.fit(g, font, t("quantity"), left, top + 150, 88, 0xFFD0D0D0);
        GuiDraw.fit(g, font, t("price"), left, top + 176, 88, 0xFFD0D0D0);
        int q = qty();
        long p = priceValue();
        if (q > 0 && p > 0) {
            // Integer division, so 500 gold for 64 items shows 7 per unit.
            GuiDraw.fit(g, font, t("unit_price", Economy.format(Math.max(0, p / q))),
                    left + 198, top + 176, W - 198, 0xFFFFD700);
        }
        GuiDraw.fit(g, font, t("purse", Economy.format(purse())), left, top + 198, W, 0xFFFFD700);
        GuiDraw.fit(g, font, t("escrow_hint"), left, top + 210, W, 0xFF909090);
        Component line = error != null ? error : t("ready");
        // Shows the first problem in red, or the ready message in green.
        GuiDraw.fit(g, font, line, left, top + 250, W, error != null ? 0xFFFF8080 : 0xFF7CFC00);
        // Drawn last so the item tooltip appears above everything else.
        if (hovered != null) g.renderTooltip(font, new ItemStack(hovered), mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
