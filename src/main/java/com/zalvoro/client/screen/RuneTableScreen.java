/*
 * Draws the rune table container: a tablet slot, the player inventory, and a board with one cell
 * per entry of Rune.values(), filled column by column in columns of seven. A click on a usable
 * cell is sent to the server as an inventory button click whose id is that rune's index. The
 * helpers x, y and over turn an index into its cell, and renderBg, render and mouseClicked all use
 * them, so the layout lives in the constants below. Whether a cell is lit and clickable is worked
 * out again each frame from the menu's tablet state and the client's copy of the player's mana.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.combat.Rune;
import com.zalvoro.combat.Runes;
import com.zalvoro.menu.RuneTableMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Rune Table: every rune laid out in columns beside a tablet slot. Clicking a
 * usable rune sends its index to the server as a menu button click; a rune is
 * usable while a tablet sits in the slot and the player can pay its mana cost.
 */
public class RuneTableScreen extends AbstractContainerScreen<RuneTableMenu> {
    private static final int W = 274;
    private static final int H = 228;

    /**
     * Four columns of seven rows give cells for 28 runes.
     */
    private static final int[] COL_X = {46, 102, 158, 214}; // column left edges
    private static final int OPT_Y = 14;        // top of a column's first row
    private static final int OPT_W = 52;
    private static final int OPT_H = 17;
    private static final int ROWS = 7;          // rows per column

    public RuneTableScreen(RuneTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = W;
        this.imageHeight = H;
        this.inventoryLabelX = 57;
        // Puts the inventory label 94 pixels above the bottom, over the player inventory drawn in
        // renderBg.
        this.inventoryLabelY = imageHeight - 94;
    }

    /**
     * Column is i / ROWS and row is i % ROWS. For example, i = 9 gives column 1 (x 102) and row 2
     * (y 14 + 2 * 17 = 48).
     */
    private static int x(int i) { return COL_X[i / ROWS]; }
    private static int y(int i) { return OPT_Y + (i % ROWS) * OPT_H; }

    private boolean over(int i, double mx, double my) {
        int x = leftPos + x(i), y = topPos + y(i);
        return mx >= x && mx < x + OPT_W && my >= y && my < y + OPT_H;
    }

    /** Whether the player can pay the rune's mana cost; creative mode always can. */
    private boolean affordable(Rune rune) {
        // Uses the client's copy of mana, and creative instabuild skips the check. It only decides
        // how the screen looks and which clicks are sent.
        return minecraft != null && minecraft.player != null
                && (minecraft.player.getAbilities().instabuild
                || ClientData.PLAYER.getMana() >= rune.manaCost);
    }

    /** Forgeable this frame: a tablet in the slot and the mana to pay for the rune. */
    private boolean usable(Rune rune) {
        return menu.hasTablet() && affordable(rune);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Tooltip for the hovered rune: name, origin, kind, description, effect and cost.
        Rune[] runes = Rune.values();
        // Only the cell under the mouse adds a tooltip.
        for (int i = 0; i < runes.length; i++) {
            if (!over(i, mouseX, mouseY)) continue;
            Rune rune = runes[i];
            List<Component> tip = new ArrayList<>();
            tip.add(Component.literal(rune.glyph + " ").append(
                    Component.translatable(rune.nameKey())).withColor(rune.color));
            tip.add(Component.translatable(rune.authentic
                            ? "tooltip.zalvoro.rune_authentic" : "tooltip.zalvoro.rune_improvised")
                    .withStyle(ChatFormatting.DARK_AQUA));
            tip.add(Component.translatable(rune.kind.nameKey()).withStyle(ChatFormatting.GOLD));
            tip.add(Component.translatable(rune.nameKey() + ".desc").withStyle(ChatFormatting.GRAY));
            // Every rune gets one effect line; ANSUZ alone gets a second line, built with the last
            // argument false.
            tip.add(Runes.effect(rune, 1, 1f, true).copy().withStyle(ChatFormatting.GRAY));
            if (rune == Rune.ANSUZ)
                tip.add(Runes.effect(rune, 1, 1f, false).copy().withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable("screen.zalvoro.rune_table.cost", rune.manaCost)
                    .withStyle(affordable(rune) ? ChatFormatting.AQUA : ChatFormatting.RED));
            if (!menu.hasTablet())
                tip.add(Component.translatable("screen.zalvoro.rune_table.hint").withStyle(ChatFormatting.YELLOW));
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
        // Vanilla slot and item tooltips are drawn after the rune tooltip.
        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        GuiDraw.fit(g, font, this.title, this.titleLabelX, this.titleLabelY + 2,
                imageWidth - this.titleLabelX - 8, GuiDraw.GOLD, false);
        GuiDraw.fit(g, font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                imageWidth - this.inventoryLabelX - 8, GuiDraw.GOLD, false);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiDraw.panel(g, leftPos, topPos, imageWidth, imageHeight);

        // The tablet slot.
        int tx = leftPos + 25, ty = topPos + 61;
        // The slot frame sits one pixel outside the slot's item area.
        GuiDraw.slot(g, tx - 1, ty - 1);
        // Slot 0 is the tablet slot that hasTablet reflects.
        if (menu.getSlot(0).getItem().isEmpty())
            g.fill(tx + 4, ty + 2, tx + 12, ty + 14, 0x309AA0A8); // a faint mark while the slot is empty

        GuiDraw.playerInventory(g, leftPos + inventoryLabelX - 8, topPos + 62);

        // The rune board: four columns, each on a backing panel.
        Rune[] runes = Rune.values();
        int boardH = ROWS * OPT_H;
        // Each column gets a one-pixel GOLD_DARK border around a board ROWS * OPT_H = 119 pixels
        // tall.
        for (int col = 0; col < COL_X.length; col++)
            g.fill(leftPos + COL_X[col] - 1, topPos + OPT_Y - 1,
                    leftPos + COL_X[col] + OPT_W + 1, topPos + OPT_Y + boardH + 1, GuiDraw.GOLD_DARK);
        for (int i = 0; i < runes.length; i++) {
            Rune rune = runes[i];
            int cx = leftPos + x(i), cy = topPos + y(i);
            boolean live = usable(rune);
            // Three shades: usable and hovered, usable, and not usable.
            int body = live ? (over(i, mouseX, mouseY) ? 0xFF3E4656 : 0xFF2C323E) : 0xFF22242A;
            // Stops one pixel short of OPT_H so the backing shows a line between rows.
            g.fill(cx, cy, cx + OPT_W, cy + OPT_H - 1, body);
            g.fill(cx, cy, cx + OPT_W, cy + 1, 0x40FFE9A6);
            // the glyph's inset frame
            g.fill(cx + 1, cy + 2, cx + 13, cy + 16, 0xFF55585F);
            g.fill(cx + 2, cy + 3, cx + 12, cy + 15, 0xFF3A3C42);
            g.drawCenteredString(font, rune.glyph, cx + 7, cy + 5,
                    live ? (0xFF000000 | rune.color) : 0xFF6A6A70);
            GuiDraw.fit(g, font, Component.translatable(rune.nameKey()), cx + 15, cy + 1,
                    OPT_W - 17, live ? GuiDraw.TEXT : GuiDraw.TEXT_FAINT, false);
            String c = String.valueOf(rune.manaCost);
            // The cost is right-aligned and its colour depends only on affordability, not on
            // whether a tablet is present.
            g.drawString(font, c, cx + OPT_W - 2 - font.width(c), cy + 9,
                    affordable(rune) ? 0xFF7FB0FF : GuiDraw.BAD, false);
        }

        // Current mana.
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.spell_table.mana"),
                leftPos + 8, topPos + 20, 36, GuiDraw.TEXT_DIM, false);
        // Mana is truncated to a whole number for display.
        g.drawString(font, String.valueOf((int) ClientData.PLAYER.getMana()),
                leftPos + 8, topPos + 30, 0xFF7FB0FF, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Rune[] runes = Rune.values();
        for (int i = 0; i < runes.length; i++)
            if (over(i, mx, my) && usable(runes[i]) && minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
                return true;
            }

        return super.mouseClicked(mx, my, button);
    }
}
