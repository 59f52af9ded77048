/*
 * Draws a paged storage container and turns each navigation input into a numbered button click
 * sent to the server through press. The side buttons send ids 0 to 4, the mouse wheel over the
 * storage area sends 1 or 2, and the arrow, page, home and end keys send 0 to 3. The page index
 * and used count in the labels are read from the menu. The Arsenal keybinding closes the screen,
 * and hovering the top strip of the panel shows a help tooltip.
 */
package com.zalvoro.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.zalvoro.ZalvoRo;
import com.zalvoro.arsenal.ArsenalMenu;
import com.zalvoro.client.Keybinds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/** Paged storage screen. The page buttons, mouse scrolling and paging keys all go through the
 *  vanilla inventory button click, so the server decides what each page holds. */
public class ArsenalScreen extends AbstractContainerScreen<ArsenalMenu> {
    private static final ResourceLocation BACKGROUND = ZalvoRo.id("textures/gui/arsenal.png");

    public ArsenalScreen(ArsenalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        // With the 222-pixel panel this puts the inventory label at y 128, 94 pixels above the
        // bottom edge.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.arsenal." + key, args);
    }

    /**
     * The click goes out only when a client and game mode exist; otherwise the input is dropped
     * with no feedback. The container id lets the server match the click to this open menu.
     */
    private void press(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    @Override
    protected void init() {
        super.init();
        // The buttons form a column 4 pixels right of the panel, starting 18 pixels below its top.
        int bx = this.leftPos + this.imageWidth + 4;
        int by = this.topPos + 18;
        String[] glyphs = {"\u00AB", "\u2039", "\u203A", "\u00BB", "+"};
        String[] tips = {"first", "previous", "next", "last", "room"};
        // Button ids: 0 first, 1 previous, 2 next, 3 last, 4 add room
        int[] ids = {0, 1, 2, 3, 4};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Button button = this.addRenderableWidget(OrnateButton
                    .builder(Component.literal(glyphs[i]), b -> this.press(id))
                    .bounds(bx, by + i * 22 + (i == 4 ? 6 : 0), 20, 20)
                    .build());
            button.setTooltip(Tooltip.create(t(tips[i])));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, this.imageWidth, this.imageHeight);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // The page is shown counting from 1 against a fixed total of 100, and the used count
        // against a fixed 5400; neither total is read from the menu.
        String pageLabel = t("page", this.menu.getPage() + 1, 100).getString();
        String capLabel = t("used", this.menu.getUsed(), 5400).getString();
        // Each left label gets a width ending at imageWidth minus 12 minus the counter's width,
        // which is 4 pixels before where its right-aligned counter starts.
        GuiDraw.fit(graphics, this.font, this.title, this.titleLabelX, this.titleLabelY,
                this.imageWidth - this.titleLabelX - 12 - this.font.width(pageLabel), -1522854, false);
        GuiDraw.fit(graphics, this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                this.imageWidth - this.inventoryLabelX - 12 - this.font.width(capLabel), -1522854, false);
        graphics.drawString(this.font, pageLabel, this.imageWidth - 8 - this.font.width(pageLabel), this.titleLabelY, -4673892, false);
        graphics.drawString(this.font, capLabel, this.imageWidth - 8 - this.font.width(capLabel), this.inventoryLabelY, -4673892, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        // The help tooltip appears over the top 16 pixels of the panel, and only while the cursor
        // carries no stack.
        if (mouseX >= this.leftPos && mouseX < this.leftPos + this.imageWidth
                && mouseY >= this.topPos && mouseY < this.topPos + 16 && this.menu.getCarried().isEmpty()) {
            graphics.renderComponentTooltip(this.font,
                    List.of(this.title.copy().withStyle(ChatFormatting.GOLD),
                            t("rules").copy().withStyle(ChatFormatting.GRAY),
                            t("keys").copy().withStyle(ChatFormatting.DARK_GRAY)),
                    mouseX, mouseY);
        }
    }

    private boolean overStorage(double mouseX, double mouseY) {
        // Scroll hit area in screen coordinates: 162 by 108 pixels, starting 7 right of and 17
        // below the panel's top-left corner.
        return mouseX >= this.leftPos + 7 && mouseX < this.leftPos + 7 + 162
                && mouseY >= this.topPos + 17 && mouseY < this.topPos + 17 + 108;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling over the storage grid pages through the rooms.
        if (scrollY != 0.0 && this.overStorage(mouseX, mouseY)) {
            // Scrolling up (positive) goes to the previous page and scrolling down to the next; a
            // zero vertical scroll falls through to the default handling.
            this.press(scrollY > 0 ? 1 : 2);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The paging keys are checked first and consume the event, so the default handler never
        // sees them, and if the Arsenal keybinding is bound to one of these keys it pages instead
        // of closing.
        switch (keyCode) {
            case InputConstants.KEY_RIGHT, InputConstants.KEY_PAGEDOWN -> {
                this.press(2);
                return true;
            }
            case InputConstants.KEY_LEFT, InputConstants.KEY_PAGEUP -> {
                this.press(1);
                return true;
            }
            case InputConstants.KEY_HOME -> {
                this.press(0);
                return true;
            }
            case InputConstants.KEY_END -> {
                this.press(3);
                return true;
            }
            default -> {
            }
        }
        // Every key not handled here, Escape included, goes on to the parent handler.
        if (Keybinds.ARSENAL.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
