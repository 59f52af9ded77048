/*
 * Container screen for SpellTableMenu that shows three spell options whose spell ids and mana
 * costs come from the menu's spells and costs arrays. renderBg draws the option rows, the input
 * slot, mana and the shelf tier note; render adds a tooltip for the hovered option; mouseClicked
 * turns a click into a menu button press. The three methods share the OPT_* geometry and the over
 * hit test. An option counts as affordable in creative (instabuild) or when the client-side mana
 * is at least its cost, and only affordable options with a resolvable spell send the click.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.menu.SpellTableMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Spell Table: three offered spells, each costing mana, up to the tier the
 * bookshelves allow. Options the player cannot afford are greyed out.
 *
 * <p>Sends button clicks (spell index) to the server.
 */
public class SpellTableScreen extends AbstractContainerScreen<SpellTableMenu> {

    /**
     * Option box geometry: three rows OPT_H tall stacked from OPT_Y, each OPT_W wide.
     */
    private static final int OPT_X = 60;
    private static final int OPT_Y = 14;
    private static final int OPT_W = 108;
    private static final int OPT_H = 19;

    public SpellTableScreen(SpellTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Puts the inventory label at 166 - 94 = 72, above the player inventory grid.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // At most one option is under the cursor, so at most one spell tooltip is drawn; options
        // without a spell are skipped.
        for (int i = 0; i < 3; i++) {
            Spell spell = spell(i);
            if (spell == null || !over(i, mouseX, mouseY)) continue;
            List<Component> tip = new ArrayList<>();
            tip.add(spell.displayName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
            tip.add(spell.tierName().copy().withStyle(ChatFormatting.GRAY));
            tip.add(spell.description().copy().withStyle(ChatFormatting.GRAY));
            tip.add(Component.translatable("screen.zalvoro.spell_table.cost", menu.costs[i])
                    .withStyle(affordable(i) ? ChatFormatting.AQUA : ChatFormatting.RED));
            g.renderComponentTooltip(font, tip, mouseX, mouseY);
        }
        // The standard slot tooltip is still drawn for hovered items.
        renderTooltip(g, mouseX, mouseY);
    }

    private Spell spell(int i) {
        int id = menu.spells[i];
        List<Spell> all = Spells.all();
        // Ids outside Spells.all(), such as a negative id, resolve to null, which the callers
        // treat as an empty option.
        return id >= 0 && id < all.size() ? all.get(id) : null;
    }

    private boolean affordable(int i) {
        return minecraft != null && minecraft.player != null
                && (minecraft.player.getAbilities().instabuild || ClientData.PLAYER.getMana() >= menu.costs[i]);
    }

    private boolean over(int i, double mx, double my) {
        int x = leftPos + OPT_X;
        // Uses a literal 19, matching OPT_H, e.g. option 2 starts at topPos + 14 + 38.
        int y = topPos + OPT_Y + i * 19;
        return mx >= x && mx < x + OPT_W && my >= y && my < y + OPT_H;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        Component tier = Component.translatable("screen.zalvoro.spell_table.max_tier",
                SpellTableMenu.maxTier(menu.shelves()));
        // Keep the title clear of the tier note drawn in the top right.
        int tierW = Math.min(font.width(tier), imageWidth / 2 - 8);
        GuiDraw.fit(g, font, title, titleLabelX, titleLabelY + 2,
                imageWidth - titleLabelX - 8 - tierW - 4, GuiDraw.GOLD, false);
        GuiDraw.fit(g, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                imageWidth - inventoryLabelX - 8, GuiDraw.GOLD, false);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiDraw.panel(g, leftPos, topPos, imageWidth, imageHeight);
        GuiDraw.slot(g, leftPos + 24, topPos + 46);
        if (menu.getSlot(0).getItem().isEmpty()) {
            // A faint highlight inside the input slot while it is empty.
            g.fill(leftPos + 28, topPos + 50, leftPos + 38, topPos + 60, 0x30FFE9A6);
        }
        GuiDraw.playerInventory(g, leftPos, topPos);

        // Gold frame one pixel larger on every side than the three stacked rows.
        g.fill(leftPos + OPT_X - 1, topPos + OPT_Y - 1,
                leftPos + OPT_X + OPT_W + 1, topPos + OPT_Y + OPT_H * 3 + 1, GuiDraw.GOLD_DARK);
        for (int i = 0; i < 3; i++) {
            int x = leftPos + OPT_X, y = topPos + OPT_Y + i * OPT_H;
            Spell spell = spell(i);
            boolean ok = spell != null && affordable(i);
            // Empty options are darkest, unaffordable ones dim, and the hovered affordable option
            // brighter than the rest.
            int bg = spell == null ? 0xFF1A1420 : !ok ? 0xFF2A1E2E
                    : over(i, mouseX, mouseY) ? 0xFF4A3A5A : 0xFF2E2440;
            // Fills OPT_H - 1 so that a one-pixel gap separates the rows.
            g.fill(x, y, x + OPT_W, y + OPT_H - 1, bg);
            g.fill(x, y, x + OPT_W, y + 1, 0x40FFE9A6);
            if (spell != null) {
                // Tier badge in the spell's school color.
                g.fill(x + 2, y + 2, x + 16, y + 16, 0xFF000000 | spell.school().color);
                g.drawCenteredString(font, String.valueOf(spell.tier()), x + 9, y + 5, 0xFFFFFF);
                String cost = menu.costs[i] + " mana";
                GuiDraw.fit(g, font, spell.displayName(), x + 19, y + 2, OPT_W - 21,
                        ok ? GuiDraw.TEXT : GuiDraw.TEXT_FAINT, false);
                // Cost text is right-aligned inside the row and turns red when the player cannot
                // pay.
                g.drawString(font, cost, x + OPT_W - 2 - font.width(cost), y + 10,
                        ok ? 0xFF7FB0FF : GuiDraw.BAD, false);
            }
        }

        // Player mana.
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.spell_table.mana"),
                leftPos + 8, topPos + 20, 50, GuiDraw.TEXT_DIM, false);
        g.drawString(font, String.valueOf((int) ClientData.PLAYER.getMana()),
                leftPos + 8, topPos + 30, 0xFF7FB0FF, false);
        // Shelf ceiling, top right.
        Component tier = Component.translatable("screen.zalvoro.spell_table.max_tier",
                SpellTableMenu.maxTier(menu.shelves()));
        int tierW = Math.min(font.width(tier), imageWidth / 2 - 8);
        // Same width cap as in renderLabels, so the tier note and the shortened title do not
        // overlap.
        GuiDraw.fit(g, font, tier, leftPos + imageWidth - 8 - tierW, topPos + 8,
                imageWidth / 2 - 8, GuiDraw.TEXT_DIM, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        for (int i = 0; i < 3; i++) {
            if (over(i, mx, my) && spell(i) != null && affordable(i)
                    && minecraft != null && minecraft.gameMode != null) {
                // Sends only the option index; the server-side menu decides the outcome.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, i);
                return true;
            }
        }
        // Clicks outside the options fall through to normal slot handling.
        return super.mouseClicked(mx, my, button);
    }
}
