/*
 * Replaces the standard button look with GuiDraw sprites and colors while keeping Button's click
 * and narration handling. The nested Builder makes the usual builder chain produce this class, and
 * renderWidget picks the sprite and text color from the selected, active and hover or focus state.
 */
package com.zalvoro.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Medieval-styled button drawn with the panel sprites. */
public class OrnateButton extends Button {

    /**
     * When true, the button is drawn lit whether or not it is hovered or active.
     */
    public boolean selected;

    protected OrnateButton(Button.Builder builder) {
        super(builder);
    }

    public OrnateButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    /**
     * Typed as Button.Builder so callers keep the standard chain (bounds, build); build then
     * returns an OrnateButton.
     */
    public static Button.Builder builder(Component message, Button.OnPress onPress) {
        return new OrnateButton.Builder(message, onPress);
    }

    public static class Builder extends Button.Builder {
        public Builder(Component message, Button.OnPress onPress) {
            super(message, onPress);
        }

        @Override
        public Button build() {
            return this.build(OrnateButton::new);
        }
    }

    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean lit = selected || (this.active && this.isHoveredOrFocused());
        ResourceLocation sprite = lit ? GuiDraw.BUTTON_HOVER : (this.active ? GuiDraw.BUTTON : GuiDraw.BUTTON_DISABLED);
        g.blitSprite(sprite, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        int color = lit ? GuiDraw.GOLD_PALE : (this.active ? GuiDraw.GOLD : GuiDraw.TEXT_FAINT);
        // Keeps the color's RGB and replaces its top byte with the widget alpha, so an alpha of
        // 1.0 gives ceil(255.0) = 255, which is 0xFF.
        this.renderString(g, Minecraft.getInstance().font, color & 0xFFFFFF | Mth.ceil(this.alpha * 255.0F) << 24);
    }
}
