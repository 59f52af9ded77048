/*
 * Shows an NPC's container menu with the player's inventory below it. renderBg draws the panel, a
 * frame under every menu slot and a plate holding the NPC model that turns toward the mouse;
 * renderLabels draws the NPC's name and level, the satchel heading and the player inventory
 * heading. When the menu has no NPC, the title replaces the name and both the level and the model
 * are skipped.
 */
package com.zalvoro.client.screen;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.menu.NpcInventoryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class NpcInventoryScreen extends AbstractContainerScreen<NpcInventoryMenu> {

    public NpcInventoryScreen(NpcInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 194;
        // The 232 px height leaves room for the satchel rows above the player's inventory.
        this.imageHeight = 232;
        // The player's inventory sits below the NPC's satchel rows.
        this.inventoryLabelX = 16;
        this.inventoryLabelY = 137;
        this.titleLabelY = 6;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        CustomNpcEntity npc = this.menu.npc();
        // Use the NPC's display name when the NPC is known.
        Component name = npc != null ? npc.getDisplayName() : this.title;
        // The level sits right edge so a long custom name clips against it
        // instead of painting underneath it.
        int levelW = 0;
        // Reserves the level text's width plus a 4 px gap, so the name is clipped short of it.
        if (npc != null) {
            Component level = Component.translatable("screen.zalvoro.npc_inventory.level",
                    npc.getNpcLevel());
            levelW = this.font.width(level) + 4;
            // Right-aligned 8 px in from the panel edge.
            g.drawString(this.font, level, this.imageWidth - 8 - this.font.width(level),
                    this.titleLabelY, GuiDraw.TEXT_DIM, false);
        }
        GuiDraw.fit(g, this.font, name, this.titleLabelX, this.titleLabelY,
                this.imageWidth - this.titleLabelX - 8 - levelW, GuiDraw.GOLD, false);
        // Label the satchel rows above them.
        GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.npc_inventory.bag"),
                16, 109, this.imageWidth - 16 - 8, GuiDraw.GOLD, false);
        GuiDraw.fit(g, this.font, this.playerInventoryTitle, this.inventoryLabelX,
                this.inventoryLabelY, this.imageWidth - this.inventoryLabelX - 8, GuiDraw.GOLD, false);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        GuiDraw.panel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);

        // Every slot gets its frame.
        for (Slot slot : this.menu.slots)
            GuiDraw.slot(g, this.leftPos + slot.x - 1, this.topPos + slot.y - 1);

        // Backing plate with the NPC model following the mouse.
        int x0 = this.leftPos + 30;
        // The plate is 46 by 70 px, and the model is drawn 2 px inside it.
        int y0 = this.topPos + 18 - 2;
        int x1 = this.leftPos + 76;
        int y1 = this.topPos + 18 + 68;
        GuiDraw.plate(g, x0, y0, x1 - x0, y1 - y0);
        CustomNpcEntity npc = this.menu.npc();
        if (npc != null)
            InventoryScreen.renderEntityInInventoryFollowsMouse(g, x0 + 2, y0 + 2, x1 - 2, y1 - 2,
                    28, 0.0625F, mouseX, mouseY, npc);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Drawn after super.render so the hovered item's tooltip sits on top of the slots.
        this.renderTooltip(g, mouseX, mouseY);
    }
}
