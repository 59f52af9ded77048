/*
 * Builds a gold shop GUI from a list of offers and an optional list of buy-backs, with tabs made
 * from the offers' categories plus a sell tab when buy-backs exist. init lays out the tab, buy or
 * sell, paging and done buttons for the current tab and page, and render draws the matching rows,
 * purse and page counter. Both use the same paging arithmetic and geometry (listTop, PER_PAGE,
 * ROW_H), so they must change together. tick compares gold and a hash of carried buy-back
 * materials against snapshots taken in init, and rebuilds the widgets when either differs so the
 * button enabled states stay current. Purchases go through the supplied buyAction, and sales send
 * SellItemPayload with entityId.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildShop;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.merchant.Selling;
import com.zalvoro.merchant.ShopOffers;
import com.zalvoro.network.payload.BuyOfferPayload;
import com.zalvoro.network.payload.GuildShopBuyPayload;
import com.zalvoro.network.payload.SellItemPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shop screen: offers sold for gold, grouped into category tabs, plus an
 * optional "sell" tab listing buy-backs. Used for merchant entities and, via
 * {@link #guild}, for the guild shop.
 */
public class ShopScreen extends Screen {

    /**
     * Rows per page; rows start ROW_H apart in both init and render, and the 20-pixel-high row
     * buttons leave a 2-pixel gap.
     */
    private static final int PER_PAGE = 8;
    private static final int ROW_H = 22;
    private static final int PANEL_W = 300;
    /** The tab tag for the sell list rather than an offer category. */
    private static final String SELL = "sell";

    /**
     * Sent with every SellItemPayload; the guild shop passes -1.
     */
    private final int entityId;
    private final List<ShopOffers.Offer> offers;
    private final List<ShopOffers.Buyback> buybacks;
    /** The network action a purchase of the given offer index fires. */
    private final IntConsumer buyAction;
    /** True for an offer the buyer may not pick. */
    private final IntPredicate locked;
    /** Sell list only shows materials the buyer actually carries. */
    private final boolean onlyOwned;
    /** The screen to return to on close, {@code null} to drop back to the game. */
    @Nullable
    private final Screen parent;
    /**
     * One preview stack per offer, built once in the constructor and indexed in step with offers,
     * so render reads it by offer index rather than by row.
     */
    private final List<ItemStack> previews = new ArrayList<>();
    /** The offer tabs in first-seen category order. */
    private final List<String> tabs = new ArrayList<>();
    /**
     * tab indexes tabs, and page is zero-based within the current tab's rows.
     */
    private int tab = 0;
    private int page = 0;

    /**
     * Panel origin, recomputed on each init and read by render.
     */
    private int left;
    private int top;
    /**
     * Snapshots taken in init that tick compares against; -1 differs from any real gold value
     * before the first init.
     */
    private long lastGold = -1;
    private int lastInventoryHash = 0;

    /** A merchant's shop, showing that merchant type's stock. */
    public ShopScreen(int entityId, MerchantType type) {
        // The merchant buy action sends the entity id and the offer index; nothing is locked,
        // every buy-back is listed whether carried or not, and closing returns to the game.
        this(type.displayName(), entityId, ShopOffers.get(type), ShopOffers.buybacks(type),
                index -> PacketDistributor.sendToServer(new BuyOfferPayload(entityId, index)), i -> false, false, null);
    }

    private ShopScreen(Component title, int entityId, List<ShopOffers.Offer> offers,
                       List<ShopOffers.Buyback> buybacks, IntConsumer buyAction,
                       IntPredicate locked, boolean onlyOwned, @Nullable Screen parent) {
        super(title);
        this.entityId = entityId;
        this.offers = offers;
        this.buybacks = buybacks;
        this.buyAction = buyAction;
        this.locked = locked;
        this.onlyOwned = onlyOwned;
        this.parent = parent;
        // Tabs keep first-seen order, e.g. offer categories A, B, A, C give tabs A, B, C, with
        // sell appended last when there are buy-backs.
        for (ShopOffers.Offer offer : offers) {
            previews.add(offer.create());
            if (!tabs.contains(offer.category())) tabs.add(offer.category());
        }
        if (!buybacks.isEmpty()) tabs.add(SELL);
        // With no offers and no buy-backs a single empty tab remains, so tabs.get(tab) stays
        // valid; an empty tab name is labelled with the "all" key.
        if (tabs.isEmpty()) tabs.add("");
    }

    /** The guild shop: the fixed {@link GuildShop} stock; managers-only offers
     *  are locked for non-managers. */
    public static ShopScreen guild(@Nullable Screen parent, boolean manager) {
        // onlyOwned is true here, and that flag also adds the market button and picks the guild
        // hint and empty-list texts.
        return new ShopScreen(Component.translatable("screen.zalvoro.guild_shop.title"), -1,
                GuildShop.offers(), GuildShop.buybacks(),
                index -> PacketDistributor.sendToServer(new GuildShopBuyPayload(index)),
                // Client-side grey-out only.
                index -> !manager && GuildShop.managersOnly(index), true, parent);
    }

    @Override
    public void onClose() {
        // Back to whatever opened the shop rather than the game.
        if (minecraft != null && parent != null) minecraft.setScreen(parent);
        else super.onClose();
    }

    /** The merchant entity this screen buys from, {@code -1} for the guild's own shop. */
    public int getEntityId() {
        return entityId;
    }

    private boolean selling() {
        return SELL.equals(tabs.get(tab));
    }

    /**
     * Returns indices into offers, not row positions; row r of the page shows
     * offers.get(visible.get(r)).
     */
    private List<Integer> visibleOffers() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < offers.size(); i++)
            if (offers.get(i).category().equals(tabs.get(tab))) out.add(i);
        return out;
    }

    private List<Integer> visibleBuybacks() {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < buybacks.size(); i++)
            if (!onlyOwned || count(buybacks.get(i)) > 0) out.add(i);
        return out;
    }

    private int rowCount() {
        return selling() ? visibleBuybacks().size() : visibleOffers().size();
    }

    private int pages() {
        // Ceiling division with a minimum of one page, e.g. 17 rows give (17 + 7) / 8 = 3 pages
        // and 0 rows give 1, so page 0 is always valid.
        return Math.max(1, (rowCount() + PER_PAGE - 1) / PER_PAGE);
    }

    private boolean showTabs() {
        return tabs.size() > 1;
    }

    private int listTop() {
        // 44 leaves room for the tab row drawn at top + 24 with height 16; without tabs the list
        // starts under the title and purse lines.
        return top + (showTabs() ? 44 : 28);
    }

    /** How many of this buyback's materials the buyer carries right now. */
    private int count(ShopOffers.Buyback buyback) {
        // Returns 0 when there is no player, which greys out both sell buttons.
        return minecraft != null && minecraft.player != null
                ? Selling.count(minecraft.player.getInventory(), buyback) : 0;
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        // The panel is 250 pixels tall; top is centred but kept at least 8 pixels from the screen
        // edge.
        top = Math.max(8, (height - 250) / 2);
        long gold = ClientData.PLAYER.getGold();
        lastGold = gold;
        lastInventoryHash = inventoryHash();
        // The list may have shrunk since the last build: keep the page in range.
        page = Math.min(page, pages() - 1);

        if (showTabs()) {
            // Tabs share the panel width, capped at 90 each: 4 tabs give 75 pixels and 2 give 90,
            // and each button is 2 pixels narrower to leave a gap.
            int tw = Math.min(90, PANEL_W / tabs.size());
            for (int t = 0; t < tabs.size(); t++) {
                final int idx = t;
                Button b = OrnateButton.builder(Component.translatable("screen.zalvoro.shop.tab."
                                + (tabs.get(t).isEmpty() ? "all" : tabs.get(t))), btn -> {
                            // Switching tab resets to the first page, because the old page index
                            // may not exist in the new tab.
                            tab = idx;
                            page = 0;
                            rebuildWidgets();
                        }).bounds(left + t * tw, top + 24, tw - 2, 16).build();
                b.active = t != tab; // the shown tab is disabled
                addRenderableWidget(b);
            }
        }

        int y0 = listTop();
        int start = page * PER_PAGE;
        if (selling()) {
            List<Integer> list = visibleBuybacks();
            for (int r = start; r < Math.min(list.size(), start + PER_PAGE); r++) {
                final int index = list.get(r);
                int y = y0 + (r - start) * ROW_H;
                int have = count(buybacks.get(index));
                // Sell-one and sell-all sit right-aligned in the last 110 pixels; the boolean in
                // the payload selects selling everything carried.
                Button one = OrnateButton.builder(Component.translatable("screen.zalvoro.shop.sell_one"),
                        b -> PacketDistributor.sendToServer(new SellItemPayload(entityId, index, false)))
                        .bounds(left + PANEL_W - 110, y, 54, 20).build();
                Button all = OrnateButton.builder(Component.translatable("screen.zalvoro.shop.sell_all"),
                        b -> PacketDistributor.sendToServer(new SellItemPayload(entityId, index, true)))
                        .bounds(left + PANEL_W - 54, y, 54, 20).build();
                // Both are disabled when none of the material is carried; tick rebuilds them once
                // the inventory hash changes.
                one.active = have > 0;
                all.active = have > 0;
                addRenderableWidget(one);
                addRenderableWidget(all);
            }
        } else {
            List<Integer> visible = visibleOffers();
            for (int r = start; r < Math.min(visible.size(), start + PER_PAGE); r++) {
                final int index = visible.get(r);
                ShopOffers.Offer offer = offers.get(index);
                int y = y0 + (r - start) * ROW_H;
                Button buy = OrnateButton.builder(Component.translatable("screen.zalvoro.shop.buy",
                                Economy.format(offer.price())), b -> buyAction.accept(index))
                        .bounds(left + 190, y, 110, 20).build();
                // Uses the gold snapshot from this init; tick rebuilds when gold changes, so the
                // enabled state follows the purse.
                buy.active = gold >= offer.price() && !locked.test(index);
                // Locked offers stay visible but disabled, with a managers-only tooltip.
                if (locked.test(index)) buy.setTooltip(Tooltip.create(
                        Component.translatable("screen.zalvoro.guild_shop.managers_only")));
                addRenderableWidget(buy);
            }
        }

        // Guild shop only: a button that opens the guild market.
        if (onlyOwned) addRenderableWidget(OrnateButton.builder(
                        Component.translatable("screen.zalvoro.market.open"), b -> {
                    if (minecraft != null) minecraft.setScreen(new GuildMarketScreen(this));
                }).bounds(left + 180, top, 120, 16).build())
                .setTooltip(Tooltip.create(Component.translatable("screen.zalvoro.market.open_tip")));

        // Placed below a full page of rows whatever the row count, so the navigation stays in the
        // same place on short pages.
        int by = y0 + PER_PAGE * ROW_H + 6;
        Button prev = addRenderableWidget(OrnateButton.builder(Component.literal("<"), b -> {
                    page = Math.max(0, page - 1);
                    rebuildWidgets();
                }).bounds(left, by, 30, 20).build());
        prev.active = page > 0;
        Button next = addRenderableWidget(OrnateButton.builder(Component.literal(">"), b -> {
                    page = Math.min(pages() - 1, page + 1);
                    rebuildWidgets();
                }).bounds(left + 34, by, 30, 20).build());
        next.active = page < pages() - 1;
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 200, by, 100, 20).build());
    }

    /** Cheap change-detector over the counts the buy-back rows show. */
    private int inventoryHash() {
        // Folds the counts in buybacks order with a multiplier of 31; it covers every buy-back,
        // not just the visible ones.
        int h = 0;
        for (ShopOffers.Buyback b : buybacks) h = h * 31 + count(b);
        return h;
    }

    @Override
    public void tick() {
        super.tick();
        // Rebuild when gold or the carried sell materials change.
        if (ClientData.PLAYER.getGold() != lastGold || inventoryHash() != lastInventoryHash) rebuildWidgets();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Same 250-pixel height as the layout in init, plus margins around the content.
        GuiDraw.panel(g, left - 12, top - 10, PANEL_W + 24, 250 + 12);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        long gold = ClientData.PLAYER.getGold();
        GuiDraw.fit(g, font, title, left, top, PANEL_W, 0xFFFFD27F);
        Component purse = Component.translatable("screen.zalvoro.shop.purse", Economy.format(gold));
        GuiDraw.fit(g, font, purse, left, top + 12, PANEL_W, 0xFFFFD700);

        int y0 = listTop();
        // Shown one-based, e.g. page index 0 of 3 reads "1/3".
        g.drawString(font, Component.literal((page + 1) + "/" + pages()), left + 70,
                y0 + PER_PAGE * ROW_H + 12, 0xAAAAAA);
        int start = page * PER_PAGE;
        // Keeps the stack of the row under the cursor; the tooltip is drawn after all rows so that
        // it appears on top.
        ItemStack hovered = ItemStack.EMPTY;
        if (selling()) {
            List<Integer> list = visibleBuybacks();
            for (int r = start; r < Math.min(list.size(), start + PER_PAGE); r++) {
                ShopOffers.Buyback b = buybacks.get(list.get(r));
                ItemStack stack = b.display().get();
                int have = count(b);
                int y = y0 + (r - start) * ROW_H;
                // Row backgrounds stop 114 pixels short of the panel edge, clear of the sell
                // buttons that start at PANEL_W - 110; a green tint marks materials that are
                // carried.
                g.fill(left, y, left + PANEL_W - 114, y + 20, have > 0 ? 0x60002800 : 0x60000000);
                g.renderItem(stack, left + 2, y + 2);
                GuiDraw.fit(g, font, stack.getHoverName(), left + 22, y + 2, 124, -1);
                GuiDraw.fit(g, font, Component.translatable(b.graded()
                                ? "screen.zalvoro.shop.unit_price_graded"
                                : "screen.zalvoro.shop.unit_price",
                                Economy.format(b.price())), left + 22, y + 11, 124, 0xFFFFD700);
                g.drawString(font, "\u00d7" + have, left + 150, y + 6,
                        have > 0 ? 0x7CFC00 : 0x888888);
                if (mouseX >= left && mouseX < left + PANEL_W - 114
                        && mouseY >= y && mouseY < y + 20) hovered = stack;
            }
            // The guild shop shows an empty-list message; otherwise, the hint goes under the
            // navigation row only when there are rows.
            if (list.isEmpty() && onlyOwned) GuiDraw.fit(g, font,
                    Component.translatable("screen.zalvoro.guild_shop.nothing_to_sell"),
                    left, y0 + 6, PANEL_W, 0xFF909090);
            else if (!list.isEmpty())
                GuiDraw.fit(g, font, Component.translatable(onlyOwned
                                ? "screen.zalvoro.guild_shop.sell_hint"
                                : "screen.zalvoro.shop.sell_hint"),
                        left, y0 + PER_PAGE * ROW_H + 30, PANEL_W, 0xFF909090);
        } else {
        List<Integer> visible = visibleOffers();
        for (int r = start; r < Math.min(visible.size(), start + PER_PAGE); r++) {
            int index = visible.get(r);
            // Looked up by offer index, matching how previews was filled.
            ItemStack stack = previews.get(index);
            int y = y0 + (r - start) * ROW_H;
            // The same gold check as the buy button's, so rows for offers the buyer cannot pay for
            // are tinted red.
            boolean affordable = gold >= offers.get(index).price();
            g.fill(left, y, left + PANEL_W - 114, y + 20, affordable ? 0x60000000 : 0x60300000);
            g.renderItem(stack, left + 2, y + 2);
            g.renderItemDecorations(font, stack, left + 2, y + 2);
            GuiDraw.fit(g, font, stack.getHoverName(), left + 22, y + 6, PANEL_W - 138,
                    affordable ? -1 : 0xFF999999);
            if (mouseX >= left && mouseX < left + PANEL_W - 114
                    && mouseY >= y && mouseY < y + 20) hovered = stack;
        }
        }
        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps single-player worlds running while the shop is open.
        return false;
    }
}
