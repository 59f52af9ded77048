package com.zalvoro.client;

import com.zalvoro.ZalvoRo;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.client.screen.OrnateButton;
import com.zalvoro.network.payload.OpenArsenalPayload;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Button on the inventory screen that opens the Arsenal, drawn in the ornate style and kept at a
 * fixed offset from the screen's corner. Server side: {@code OpenArsenalPayload}. While an item is
 * held on the cursor the button is inactive and does nothing.
 */
public class ArsenalInventoryButton extends OrnateButton {

    private static final ResourceLocation ICON = ZalvoRo.id("textures/gui/arsenal_button.png");

    public static final int REL_X = 150;
    public static final int REL_Y = 61;
    public static final int W = 20;
    public static final int H = 18;

    private final InventoryScreen screen;

    public ArsenalInventoryButton(InventoryScreen screen) {
        super(screen.getGuiLeft() + REL_X, screen.getGuiTop() + REL_Y, W, H, Component.empty(),
                btn -> open(screen));
        this.screen = screen;
        setTooltip(Tooltip.create(Component.translatable("screen.zalvoro.arsenal.open",
                Keybinds.ARSENAL.getTranslatedKeyMessage())));
    }

    private static void open(InventoryScreen screen) {
        if (!screen.getMenu().getCarried().isEmpty()) return; // ignored while an item is held
        PacketDistributor.sendToServer(OpenArsenalPayload.INSTANCE);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Position is recomputed every frame because the screen's left edge can move after init.
        setX(screen.getGuiLeft() + REL_X);
        setY(screen.getGuiTop() + REL_Y);
        active = screen.getMenu().getCarried().isEmpty();
        super.renderWidget(g, mouseX, mouseY, partialTick);
        // 16x16 icon drawn 2 right and 1 down inside the 20x18 button.
        g.blit(ICON, getX() + 2, getY() + 1, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof InventoryScreen inv) {
            event.addListener(new ArsenalInventoryButton(inv));
        }
    }

    /** Redraws the inventory title in the ornate colour. */
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen inv)) return;
        GuiGraphics g = event.getGuiGraphics();
        Font font = inv.getMinecraft().font;
        g.pose().pushPose();
        // drawn above the screen's other contents
        g.pose().translate(0.0F, 0.0F, 300.0F);
        // Title drawn at 97,6 from the screen corner, fitted into 71 pixels.
        GuiDraw.fit(g, font, inv.getTitle(), inv.getGuiLeft() + 97, inv.getGuiTop() + 6, 71,
                GuiDraw.GOLD, false);
        g.pose().popPose();
    }
}
