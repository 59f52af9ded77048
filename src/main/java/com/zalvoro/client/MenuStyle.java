package com.zalvoro.client;

import com.zalvoro.Config;
import com.zalvoro.client.screen.GuiDraw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.EditServerScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Restyles the vanilla menu screens (title, pause, world and server screens)
 * with the mod's button sprites, label colours and a framed panel behind the
 * buttons. Turned off entirely via the {@code STYLED_MENUS} config toggle.
 */
public final class MenuStyle {

    /** Frame padding around the button block. */
    private static final int MARGIN = 10;

    private MenuStyle() {}

    /**
     * The restyle gate for one screen: the title, pause, world and server
     * screens, behind the config toggle. Anything else is left as vanilla.
     */
    public static boolean styled(Screen screen) {
        // Only these vanilla screen types are restyled; subclasses match too, because this is an
        // instanceof test.
        boolean menu = screen instanceof TitleScreen
                || screen instanceof PauseScreen
                || screen instanceof SelectWorldScreen
                || screen instanceof CreateWorldScreen
                || screen instanceof EditWorldScreen
                || screen instanceof JoinMultiplayerScreen
                || screen instanceof EditServerScreen
                || screen instanceof DirectJoinServerScreen;
        // The screen type is checked first, so the config is only read for menu screens.
        return menu && enabled();
    }

    /**
     * The title screen can render before the config has loaded; reading the value then throws, and
     * styling stays off until it loads.
     */
    private static boolean enabled() {
        try {
            return Config.STYLED_MENUS.get();
        } catch (IllegalStateException notLoadedYet) {
            return false;
        }
    }

    /** Convenience: the styling gate for the current client screen. */
    public static boolean active() {
        // Null while no screen is open, and no instanceof test matches null, so this is false in
        // game.
        return styled(Minecraft.getInstance().screen);
    }

    /** The button sprite: hovered, idle or disabled. */
    public static ResourceLocation buttonSprite(boolean active, boolean hovered) {
        return active && hovered ? GuiDraw.BUTTON_HOVER
                : active ? GuiDraw.BUTTON : GuiDraw.BUTTON_DISABLED;
    }

    /**
     * Label colour over the button sprite: hovered, idle or disabled. The
     * original alpha bits are kept so fades stay correct.
     */
    public static int buttonText(int original, boolean active, boolean hovered) {
        // Gold when idle, pale gold when hovered, greyish when disabled.
        int color = active && hovered ? GuiDraw.GOLD_PALE : active ? GuiDraw.GOLD : GuiDraw.TEXT_FAINT;
        // Takes the RGB from the palette and the alpha from the caller, e.g. original 0x80FFFFFF
        // idle gives 0x80E8C35A.
        return color & 0x00FFFFFF | original & 0xFF000000;
    }

    /**
     * A translucent dark panel and the mod's frame around the visible buttons,
     * scaled by the given alpha.
     */
    private static void buttonPanel(Screen screen, GuiGraphics g, float alpha) {
        // Start with an inverted box so that any visible button widens it; if none is found the
        // box stays inverted (x0 > x1).
        int x0 = Integer.MAX_VALUE;
        int y0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        for (GuiEventListener child : screen.children()) {
            // Plain text buttons such as link labels are left out so the panel only frames real
            // buttons.
            if (child instanceof AbstractButton b && !(child instanceof PlainTextButton)
                    && b.visible) {
                x0 = Math.min(x0, b.getX());
                y0 = Math.min(y0, b.getY());
                x1 = Math.max(x1, b.getRight());
                y1 = Math.max(y1, b.getBottom());
            }
        }
        // No visible buttons, or a nearly faded panel: draw nothing.
        if (x0 > x1 || alpha <= 0.02F) return;
        int x = x0 - MARGIN;
        int y = y0 - MARGIN;
        int w = x1 - x0 + MARGIN * 2;
        int h = y1 - y0 + MARGIN * 2;
        // At most 180 of 255 alpha, scaled by the fade, e.g. alpha 0.5 gives 90.
        int glassAlpha = Mth.ceil(180 * alpha);
        // Inset by 3px so the dark glass sits inside the frame border rather than under its edge.
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, glassAlpha << 24 | 0x0A080E);
        // The shader colour tint fades the frame sprite; it is reset afterwards so later draws are
        // not left translucent.
        g.setColor(1F, 1F, 1F, alpha);
        g.blitSprite(GuiDraw.FRAME, x, y, w, h);
        g.setColor(1F, 1F, 1F, 1F);
    }

    /**
     * World-selection / multiplayer lists: draws a two-tone border line above
     * and below each selection list.
     */
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof SelectWorldScreen) && !(screen instanceof JoinMultiplayerScreen)
                || !styled(screen)) return;
        GuiGraphics g = event.getGuiGraphics();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractSelectionList<?> list) {
                int left = list.getX();
                int right = list.getRight();
                // Two 1px lines, light outside and dark inside, directly above the list, mirrored
                // below it.
                g.fill(left, list.getY() - 2, right, list.getY() - 1, GuiDraw.GOLD_DIM);
                g.fill(left, list.getY() - 1, right, list.getY(), GuiDraw.GOLD_DARK);
                g.fill(left, list.getBottom(), right, list.getBottom() + 1, GuiDraw.GOLD_DARK);
                g.fill(left, list.getBottom() + 1, right, list.getBottom() + 2, GuiDraw.GOLD_DIM);
            }
        }
    }

    /** Title screen: the panel behind the buttons, at the given fade. */
    public static void titlePanel(TitleScreen screen, GuiGraphics g, float fade) {
        if (styled(screen)) buttonPanel(screen, g, fade);
    }

    /** Pause menu: the panel behind the buttons, drawn on the background event. */
    public static void onBackground(ScreenEvent.BackgroundRendered event) {
        if (event.getScreen() instanceof PauseScreen pause && styled(pause)) {
            buttonPanel(pause, event.getGuiGraphics(), 1F);
        }
    }

}
