package com.zalvoro.client;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Shows on the death screen how long is left before the corpse disappears. */
public final class CorpseTimer {
    private CorpseTimer() {}

    /** End time (Util clock) of the active countdown; {@code 0} hides the line. */
    private static long until;

    /** Starts a countdown of the given number of seconds. */
    public static void start(int seconds) {
        // The multiplication is done in long so large second counts cannot overflow int.
        until = Util.getMillis() + seconds * 1000L;
    }

    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof DeathScreen screen) || until == 0L) return;
        // Whole seconds, truncated: with 59.9 s left this gives 59, shown as 0:59.
        long left = (until - Util.getMillis()) / 1000L;
        // Countdown over: hide the line.
        if (left < 0) { until = 0L; return; }
        Component line = Component.translatable("screen.zalvoro.corpse_timer",
                left / 60, String.format("%02d", left % 60)).withStyle(ChatFormatting.GOLD);
        // Explanation below the timer, wrapped to the screen width.
        Component hint = Component.translatable("screen.zalvoro.corpse_timer.hint")
                .withStyle(ChatFormatting.GRAY);
        Font font = screen.getMinecraft().font;
        GuiGraphics g = event.getGuiGraphics();
        int w = screen.width;
        g.drawCenteredString(font, line, w / 2, 10, 0xFFFFFF);
        int y = 22;
        // Wrap width is the screen width minus 40, kept between 120 and 360.
        for (FormattedCharSequence part : font.split(hint, Math.max(120, Math.min(360, w - 40)))) {
            g.drawCenteredString(font, part, w / 2, y, 0xFFFFFF);
            y += 10;
        }
    }

    public static void onScreenClose(ScreenEvent.Closing event) {
        // Any close of the death screen, such as respawning, ends the countdown.
        if (event.getScreen() instanceof DeathScreen) until = 0L;
    }
}
