package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.client.ClientMarket;
import com.zalvoro.economy.Economy;
import com.zalvoro.network.payload.GuildMarketActionPayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Guild market: list the held stack at the price in the field, browse the guild's paged board,
 *  buy other players' offers, and cancel your own. */
public class GuildMarketScreen extends Screen {

    private static final int PER_PAGE = 8;
    private static final int ROW_H = 22;
    private static final int BASE_W = 340;

    /** The panel widens when the tax or empty-state line is longer than {@link #BASE_W}, rather
     *  than overflowing the centred panel on both sides; every row's width derives from this. */
        private int PANEL_W = BASE_W;

    // Survive reopening: a half-written price and the chosen tab are kept for the session only,
    // never persisted.
    private static String priceText = "";
    private static boolean mineOnly = false;

    @Nullable private final Screen parent;
    private int left, top, page;
    private EditBox priceBox;
    /** The held stack at the last init — the widgets are rebuilt when it changes. */
    private ItemStack lastHand = ItemStack.EMPTY;
    /** The gold at the last init — the widgets are rebuilt when it changes, so Buy buttons
     *  re-evaluate affordability. */
    private long lastGold = -1;
    /** Kept so its state can re-evaluate as the hand and price change. */
    private Button sell;

    public GuildMarketScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.zalvoro.market.title"));
        this.parent = parent;
        // Request a fresh listing snapshot.
        PacketDistributor.sendToServer(new GuildMarketActionPayload(GuildMarketActionPayload.REFRESH, 0, 0));
    }

    /** The server sent a fresh snapshot — re-init so the rows match it. */
    public void refresh() {
        rebuildWidgets();
    }

    private static long price() {
        // Empty or unparseable text counts as price 0, which keeps Sell disabled.
        try { return priceText.isEmpty() ? 0L : Long.parseLong(priceText); }
        catch (NumberFormatException e) { return 0L; }
    }

    private ItemStack hand() {
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getMainHandItem() : ItemStack.EMPTY;
    }

    /** The rows for the current tab: the whole board, or only this player's offerings. */
    private List<ClientMarket.Listing> visible() {
        List<ClientMarket.Listing> out = new ArrayList<>();
        for (ClientMarket.Listing l : ClientMarket.listings()) if (!mineOnly || l.mine()) out.add(l);
        return out;
    }

    private int mine() {
        int n = 0;
        for (ClientMarket.Listing l : ClientMarket.listings()) if (l.mine()) n++;
        return n;
    }

    private int pages() {
        return Math.max(1, (visible().size() + PER_PAGE - 1) / PER_PAGE);
    }

    /**
     * Layout (relative to {@link #left},{@link #top}):
     * <pre>
     *   title                                 purse
     *   tax
     *   [hand preview ] [ price field ] [ Sell ]
     *   [ All ] [ Mine ]                [Refresh]
     *   [item] name / seller and price  [Buy / Cancel]
     *   ...
     *   [<] [>] page                    [ Back ]
     * </pre>
     */
    @Override
    protected void init() {
        // Widen to fit the longest line at its real width, so the tax note and the empty-state
        // message centre cleanly instead of overflowing the panel.
        PANEL_W = Math.max(BASE_W, Math.min(width - 40,
                Math.max(font.width(taxLine()),
                        font.width(Component.translatable("screen.zalvoro.market.none_mine")))));
        left = (width - PANEL_W) / 2;
        top = Math.max(8, (height - 288) / 2);
        // Clamps the page after a snapshot or tab change shrinks the list, so the view never lands
        // past the last page.
        page = Math.min(page, pages() - 1);
        // A copy is kept so tick compares against the stack as it was, not the live stack that
        // changes in hand.
        lastHand = hand().copy();
        lastGold = ClientData.PLAYER.getGold();
        long gold = lastGold;

        priceBox = new EditBox(font, left + PANEL_W - 190, top + 26, 88, 16,
                Component.translatable("screen.zalvoro.market.price"));
        // Thirteen digits stay below Long.MAX_VALUE, so parsing in price() cannot overflow.
        priceBox.setMaxLength(13);
        priceBox.setFilter(s -> s.matches("\\d{0,13}"));
        priceBox.setValue(priceText);
        priceBox.setHint(Component.translatable("screen.zalvoro.market.price")
                .withStyle(ChatFormatting.DARK_GRAY));
        priceBox.setResponder(s -> {
            priceText = s;
            rebuildSellButton(); // price change personaliza o tooltip e habilita/desabilita o Sell
        });
        addRenderableWidget(priceBox);

        // List the held stack at the entered price.
        sell = addRenderableWidget(OrnateButton.builder(
                Component.translatable("screen.zalvoro.market.sell"),
                b -> PacketDistributor.sendToServer(
                        new GuildMarketActionPayload(GuildMarketActionPayload.LIST, 0, price())))
                .bounds(left + PANEL_W - 98, top + 25, 98, 18).build());
        rebuildSellButton();

        // The tab switch: the active tab's button is disabled.
        Button all = addRenderableWidget(OrnateButton.builder(
                Component.translatable("screen.zalvoro.market.all"),
                b -> { mineOnly = false; page = 0; rebuildWidgets(); })
                .bounds(left, top + 48, 120, 16).build());
        // Only the inactive tab is clickable, so pressing the current tab is impossible.
        all.active = mineOnly;
        Button mineTab = addRenderableWidget(OrnateButton.builder(
                Component.translatable("screen.zalvoro.market.mine", mine(), ClientMarket.max()),
                b -> { mineOnly = true; page = 0; rebuildWidgets(); })
                .bounds(left + 124, top + 48, 120, 16).build());
        mineTab.active = !mineOnly;
        addRenderableWidget(OrnateButton.builder(
                Component.translatable("screen.zalvoro.market.refresh"),
                b -> PacketDistributor.sendToServer(
                        new GuildMarketActionPayload(GuildMarketActionPayload.REFRESH, 0, 0)))
                .bounds(left + PANEL_W - 80, top + 48, 80, 16).build());

        // The list fills the panel; Back lives at the panel's footer.
        List<ClientMarket.Listing> list = visible();
        int y0 = listTop();
        int start = page * PER_PAGE;
        for (int r = start; r < Math.min(list.size(), start + PER_PAGE); r++) {
            ClientMarket.Listing l = list.get(r);
            int y = y0 + (r - start) * ROW_H;
            if (l.mine()) {
                // Cancel own listing.
                addRenderableWidget(OrnateButton.builder(
                        Component.translatable("screen.zalvoro.market.cancel"),
                        b -> PacketDistributor.sendToServer(
                                new GuildMarketActionPayload(GuildMarketActionPayload.CANCEL, l.id(), 0)))
                        .bounds(left + PANEL_W - 110, y, 110, 20).build());
            } else {
                // Buy the listing.
                Button buy = addRenderableWidget(OrnateButton.builder(
                        Component.translatable("screen.zalvoro.shop.buy", Economy.format(l.price())),
                        b -> PacketDistributor.sendToServer(
                                new GuildMarketActionPayload(GuildMarketActionPayload.BUY, l.id(), 0)))
                        .bounds(left + PANEL_W - 110, y, 110, 20).build());
                // Gold is read once per init; tick rebuilds when gold changes so this stays
                // current.
                buy.active = gold >= l.price();
            }
        }

        // The footer sits below a full page of rows even when the page is short, so it does not
        // move between pages.
        int by = y0 + PER_PAGE * ROW_H + 6;
        Button prev = addRenderableWidget(OrnateButton.builder(Component.literal("<"),
                b -> { page = Math.max(0, page - 1); rebuildWidgets(); })
                .bounds(left, by, 30, 20).build());
        prev.active = page > 0;
        Button next = addRenderableWidget(OrnateButton.builder(Component.literal(">"),
                b -> { page = Math.min(pages() - 1, page + 1); rebuildWidgets(); })
                .bounds(left + 34, by, 30, 20).build());
        // pages() is never below 1, so an empty list leaves both arrows disabled.
        next.active = page < pages() - 1;
        addRenderableWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.market.back"),
                b -> onClose())
                .bounds(left + PANEL_W - 140, by, 140, 20).build());
    }

    /** The market tax line, shown before anyone puts an offer up.
     *  Rounded to a whole percent. */
    private static Component taxLine() {
        return Component.translatable("screen.zalvoro.market.tax", Math.round(ClientMarket.tax() * 100.0));
    }

    /**
     * Keeps the Sell button honest: it is disabled until there's something in hand, a price and a
     * free listing slot, and its tooltip shows either the hint or the net after tax and the tax itself.
     */
    private void rebuildSellButton() {
        if (sell == null) return;
        // Selling needs a held item, a positive price and a free listing slot under the server's
        // maximum.
        boolean ok = !hand().isEmpty() && price() > 0 && mine() < ClientMarket.max();
        sell.active = ok;
        long p = price();
        sell.setTooltip(Tooltip.create(p > 0
                ? Component.translatable("screen.zalvoro.market.sell_tip",
                        Economy.format(p - Math.round(p * ClientMarket.tax())),
                        Economy.format(Math.round(p * ClientMarket.tax())))
                : Component.translatable("screen.zalvoro.market.sell_hint")));
    }

    /** A purchase or a swapped hand changes which buttons are usable, so rebuild on either. */
    @Override
    public void tick() {
        super.tick();
        // ItemStack.matches compares item, count and components, so a count change in hand also
        // triggers a rebuild.
        if (ClientData.PLAYER.getGold() != lastGold || !ItemStack.matches(hand(), lastHand)) rebuildWidgets();
    }

    /** Escape returns to the parent screen when there is one. */
    @Override
    public void onClose() {
        if (minecraft != null && parent != null) minecraft.setScreen(parent);
        else super.onClose();
    }

    /** The framed panel around the whole browser. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        GuiDraw.panel(g, left - 12, top - 10, PANEL_W + 24, 300);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fit(g, font, title, left, top, 194, 0xFFFFD27F);
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.shop.purse",
                Economy.format(ClientData.PLAYER.getGold())), left + 200, top, PANEL_W - 200, 0xFFFFD700);
        GuiDraw.fit(g, font, taxLine(), left, top + 12, PANEL_W, 0xFF909090);

        // sell row: what you'd list, or the instruction in words
        ItemStack hand = hand();
        ItemStack hovered = ItemStack.EMPTY;
        // The 194px taken is the 190px from the right edge to the price field plus the 4px gap.
        int handW = PANEL_W - 194; // leaves a 4px gap before the price field
        g.fill(left, top + 24, left + handW, top + 44, 0x60000000);
        if (hand.isEmpty()) {
            // One line draws as-is; a longer hint is left to fit, which shrinks or wraps it.
            List<FormattedCharSequence> lines = font.split(Component.translatable("screen.zalvoro.market.empty_hand"), handW - 8);
            if (lines.size() == 1) {
                g.drawString(font, lines.get(0), left + 4, top + 30, 0xFF909090);
            } else {
                GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.market.empty_hand"),
                        left + 4, top + 30, handW - 8, 0xFF909090);
            }
        } else {
            g.renderItem(hand, left + 2, top + 26);
            g.renderItemDecorations(font, hand, left + 2, top + 26);
            GuiDraw.fit(g, font, hand.getHoverName(), left + 22, top + 30, handW - 24, 0xFFFFFFFF);
            if (mouseX >= left && mouseX < left + handW && mouseY >= top + 24 && mouseY < top + 44) hovered = hand;
        }

        // the paged board
        List<ClientMarket.Listing> list = visible();
        int y0 = listTop();
        int start = page * PER_PAGE;
        for (int r = start; r < Math.min(list.size(), start + PER_PAGE); r++) {
            ClientMarket.Listing l = list.get(r);
            int y = y0 + (r - start) * ROW_H;
            // The row leaves a gap beside the Cancel/Buy button so the two don't touch.
            int rowW = PANEL_W - 114; // 110-wide button + 4 gap
            g.fill(left, y, left + rowW, y + 20, l.mine() ? 0x60002840 : 0x60000000);
            g.renderItem(l.stack(), left + 2, y + 2);
            g.renderItemDecorations(font, l.stack(), left + 2, y + 2);
            GuiDraw.fit(g, font, l.stack().getHoverName(), left + 22, y + 2, rowW - 26, 0xFFFFFFFF);
            GuiDraw.fit(g, font, Component.translatable(l.mine()
                            ? "screen.zalvoro.market.your_offer" : "screen.zalvoro.market.by",
                    l.seller(), Economy.format(l.price())), left + 22, y + 11, rowW - 26,
                    l.mine() ? 0xFF7FD0FF : 0xFFAAAAAA);
            // Only one tooltip is shown; a hovered row replaces the hand preview because rows are
            // checked later.
            if (mouseX >= left && mouseX < left + rowW && mouseY >= y && mouseY < y + 20) hovered = l.stack();
        }

        if (list.isEmpty()) {
            GuiDraw.fit(g, font, Component.translatable(
                            mineOnly ? "screen.zalvoro.market.none_mine" : "screen.zalvoro.market.none"),
                    left, y0 + 6, PANEL_W, 0xFF909090);
        }

        g.drawString(font, Component.literal((page + 1) + "/" + pages()),
                left + 70, y0 + PER_PAGE * ROW_H + 12, 0xAAAAAA);

        Component msg = ClientMarket.message();
        if (msg != null) {
            GuiDraw.fitCentered(g, font, msg, left + PANEL_W / 2, y0 + PER_PAGE * ROW_H + 32, PANEL_W, 0xFFFFFFFF);
        }
        // The tooltip is drawn last so it sits over the rows and message.
        if (!hovered.isEmpty()) g.renderTooltip(font, hovered, mouseX, mouseY);
    }

    /** The market doesn't pause the game. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The first list row's top edge. */
    private int listTop() {
        return top + 68;
    }
}
