/*
 * Draws a vanilla chest menu of any row count with the mod's own panel, a plate behind the
 * container rows and a frame under each slot, sizing the panel from the menu's row count.
 */
package com.zalvoro.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

/** Chest-style screen for a vanilla chest menu, drawn with the mod's own panel and slot art. */
public class CabinetScreen extends AbstractContainerScreen<ChestMenu> {
    private final int rows;

    public CabinetScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.rows = menu.getRowCount();
        this.imageWidth = 176;
        // Height grows 18 pixels per row: 3 rows give 168 and 6 rows give 222, and the inventory
        // label always lands 94 pixels above the bottom.
        this.imageHeight = 114 + this.rows * 18;
        this.inventoryLabelY = this.imageHeight - 94;
        this.titleLabelY = 6;
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        GuiDraw.fit(graphics, this.font, this.title, this.titleLabelX, this.titleLabelY,
                this.imageWidth - this.titleLabelX - 8, -1522854, false);
        GuiDraw.fit(graphics, this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                this.imageWidth - this.inventoryLabelX - 8, -1522854, false);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        GuiDraw.panel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        // The plate height follows the row count, rows times 18 plus 6, so 3 rows give 60 pixels.
        GuiDraw.plate(graphics, this.leftPos + 5, this.topPos + 15, 166, this.rows * 18 + 6);
        for (Slot slot : this.menu.slots) {
            // A frame goes under every slot in the menu, player inventory included, drawn one
            // pixel up and left of the slot's item position.
            GuiDraw.slot(graphics, this.leftPos + slot.x - 1, this.topPos + slot.y - 1);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after everything else so hovered item tooltips stay on top.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}
