/*
 * Builds the Messages tab of the character screen, drawn only once ClientMailbox reports its data
 * as loaded. init lays out one button per visible conversation plus the write and refresh buttons
 * through the owning screen, render draws the selected conversation's transcript, and
 * mouseScrolled moves either the list or the transcript. The selection, both scroll offsets and
 * the transcript fingerprint are static, so they survive rebuilds and new instances of the tab.
 * Picking a conversation calls select and then asks the screen to rebuild, so the list buttons
 * show the new selection. opened() asks the mailbox for fresh data.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientMailbox;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Character panel — Messages tab: conversation list on the left, the selected
 *  transcript on the right. */
public class MessagesTab {

    /**
     * Conversation list geometry: at most 9 buttons are visible at once, each 15 px tall inside a
     * 17 px row, which leaves a 2 px gap.
     */
    private static final int LIST_W = 140;
    private static final int LIST_ROWS = 9;
    private static final int ROW_H = 17;

    /**
     * Transcript area: it starts 150 px right of the tab's left edge, text wraps at 290 px, and 15
     * lines of 10 px each are visible.
     */
    private static final int TEXT_X = 150;
    private static final int TEXT_W = 290;
    private static final int TEXT_TOP = 32;
    private static final int TEXT_LINES = 15;
    private static final int LINE_H = 10;

    /**
     * Timestamps are formatted in the system's default time zone as day/month hour:minute.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd/MM HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Peer id of the open conversation; null means nothing has been chosen yet.
     */
    @Nullable private static UUID selected;
    private static int listScroll;
    /**
     * Integer.MAX_VALUE is a sentinel meaning "stick to the bottom": render clamps it to the last
     * page of lines.
     */
    private static int textScroll = Integer.MAX_VALUE;
    /**
     * Fingerprint of the transcript last drawn, used by render to detect a new conversation or new
     * mail.
     */
    private static long shownKey;

    private final CharacterScreen screen;
    private final Font font;
    private int left;
    private int top;

    public MessagesTab(CharacterScreen screen, Font font) {
        this.screen = screen;
        this.font = font;
    }

    private static MutableComponent t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.messages." + key, args);
    }

    /**
     * Widgets are registered through the screen's addTabWidget rather than added directly, so the
     * screen owns their lifecycle.
     */
    private Button button(Component text, int x, int y, int w, int h, Button.OnPress press) {
        return screen.addTabWidget(
                OrnateButton.builder(text, press).bounds(x, y, w, h).build());
    }

    /**
     * Returns null when nothing is selected; otherwise it returns whatever ClientMailbox holds for
     * that peer.
     */
    @Nullable
    private ClientMailbox.Conversation current() {
        return selected == null ? null : ClientMailbox.conversation(selected);
    }

    public void init(int left, int top) {
        this.left = left;
        this.top = top;
        // Until the mailbox has loaded, no buttons are created, and render shows only the loading
        // text.
        if (!ClientMailbox.loaded()) return;

        List<ClientMailbox.Conversation> convs = ClientMailbox.conversations();
        // Auto-selects the first conversation only when nothing is selected yet, which also marks
        // it read; mail arriving in the open conversation is read as it is shown.
        ClientMailbox.Conversation open = current();
        if (selected == null && !convs.isEmpty()) select(convs.get(0));
        else if (open != null && open.unread() > 0) ClientMailbox.markRead(open.peer());
        // Clamps the list scroll, e.g. 12 conversations allow at most 3; with 9 or fewer the bound
        // goes negative and is clamped to 0.
        listScroll = Math.max(0, Math.min(listScroll, convs.size() - LIST_ROWS));

        for (int i = 0; i < LIST_ROWS && listScroll + i < convs.size(); i++) {
            ClientMailbox.Conversation c = convs.get(listScroll + i);
            // Guild conversations get a flag prefix, and any unread count is appended in green,
            // e.g. "Name (2)".
            MutableComponent label = Component.literal(c.guild() ? "⚑ " : "").append(c.name());
            if (c.unread() > 0) {
                label.append(Component.literal(" (" + c.unread() + ")").withStyle(ChatFormatting.GREEN));
            }
            OrnateButton b = (OrnateButton) button(label, left, top + 30 + i * ROW_H, LIST_W, ROW_H - 2,
                    btn -> {
                        select(c);
                        screen.rebuild();
                    });
            // The open conversation's button is shown as selected and disabled, so it cannot be
            // clicked again.
            b.selected = c.peer().equals(selected);
            b.active = !b.selected;
        }

        // Opens the compose screen with the current screen as its parent; it is only enabled while
        // the player is in a guild, and the tooltip says why.
        Button write = button(t("write_guild"), left + TEXT_X, top + 186, 160, 16, btn ->
                Minecraft.getInstance().setScreen(new ComposeMessageScreen(Minecraft.getInstance().screen)));
        write.active = ClientMailbox.inGuild();
        write.setTooltip(Tooltip.create(ClientMailbox.inGuild() ? t("write_tip") : t("need_guild")));
        // Right-aligned with the transcript's right edge, which sits at TEXT_X + TEXT_W.
        button(t("refresh"), left + TEXT_X + TEXT_W - 80, top + 186, 80, 16,
                btn -> ClientMailbox.request());
    }

    /**
     * Does not rebuild widgets itself; the click handler calls screen.rebuild() afterwards.
     * Resetting textScroll makes a newly opened transcript start at its newest lines.
     */
    private void select(ClientMailbox.Conversation c) {
        selected = c.peer();
        if (c.unread() > 0) ClientMailbox.markRead(c.peer());
        textScroll = Integer.MAX_VALUE;
    }

    /** Builds the wrapped transcript lines, recording in {@code headers} which
     *  lines are message headers. */
    private List<FormattedCharSequence> lines(ClientMailbox.Conversation c, List<Boolean> headers) {
        // headers grows in step with out, one entry per line, so index i in both refers to the
        // same line; render relies on this to colour headers.
        List<FormattedCharSequence> out = new ArrayList<>();
        for (ClientMailbox.Message m : c.messages()) {
            // The header reads either the translated "me" label in gold or the sender's name in
            // aqua, followed by the dark-gray timestamp.
            MutableComponent head = Component.literal(m.mine() ? t("me").getString() : m.from())
                    .withStyle(m.mine() ? ChatFormatting.GOLD : ChatFormatting.AQUA)
                    .append(Component.literal("  " + DATE.format(Instant.ofEpochMilli(m.time())))
                            .withStyle(ChatFormatting.DARK_GRAY));
            out.add(head.getVisualOrderText());
            headers.add(true);
            // The body is wrapped to the transcript width, so one message can take several lines.
            for (FormattedCharSequence line : font.split(Component.literal(m.text()), TEXT_W)) {
                out.add(line);
                headers.add(false);
            }
        }
        return out;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!ClientMailbox.loaded()) {
            GuiDraw.fitCentered(g, font, t("loading"), left + 220, top + 90, 440, 0xFFAAAAAA);
            return;
        }

        GuiDraw.heading(g, font, t("conversations"), left, top + 16, LIST_W);
        // With no conversations, a wrapped hint is drawn under the list heading.
        if (ClientMailbox.conversations().isEmpty()) {
            int y = top + 34;
            for (FormattedCharSequence line : font.split(t("none"), LIST_W)) {
                g.drawString(font, line, left, y, GuiDraw.TEXT_DIM);
                y += LINE_H;
            }
        }

        ClientMailbox.Conversation c = current();
        int x = left + TEXT_X;
        // With nothing selected, the right side shows an explanation that includes the key bound
        // to the character screen.
        if (c == null) {
            GuiDraw.heading(g, font, t("title"), x, top + 16, TEXT_W);
            int y = top + TEXT_TOP;
            for (FormattedCharSequence line : font.split(
                    t("explain", Component.keybind("key.zalvoro.character")), TEXT_W)) {
                g.drawString(font, line, x, y, GuiDraw.TEXT_DIM);
                y += LINE_H;
            }
            return;
        }

        GuiDraw.heading(g, font, c.guild() ? t("with_guild", c.name()) : t("with", c.name()),
                x, top + 16, TEXT_W);

        List<Boolean> headers = new ArrayList<>();
        List<FormattedCharSequence> lines = lines(c, headers);
        // New conversation/new message → follow the bottom (usual chat feel).
        long key = c.peer().getLeastSignificantBits() ^ c.lastTime() ^ ((long) lines.size() << 40);
        if (key != shownKey) {
            shownKey = key;
            textScroll = Integer.MAX_VALUE;
        }
        int max = Math.max(0, lines.size() - TEXT_LINES);
        textScroll = Math.max(0, Math.min(textScroll, max));

        int y = top + TEXT_TOP;
        for (int i = textScroll; i < lines.size() && i < textScroll + TEXT_LINES; i++) {
            // Header lines are drawn white, body lines in the standard text colour.
            g.drawString(font, lines.get(i), x, y, headers.get(i) ? 0xFFFFFF : GuiDraw.TEXT);
            y += LINE_H;
        }
        if (lines.size() > TEXT_LINES) {
            // Position indicator, e.g. scroll 25 of 40 lines reads "26-40/40"; it is right-aligned
            // on the heading row.
            String pos = (textScroll + 1) + "-" + Math.min(lines.size(), textScroll + TEXT_LINES)
                    + "/" + lines.size();
            g.drawString(font, pos, x + TEXT_W - font.width(pos), top + 16, 0x888888);
        }

        Component notice = ClientMailbox.notice();
        if (notice != null) {
            // Drawn centered across the tab, 30 px above the button row.
            GuiDraw.fitCentered(g, font, notice, left + 220, top + 206 - 30, 440, 0xFFFFFFFF);
        }
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!ClientMailbox.loaded()) return false;
        // Scrolling up (positive scrollY) moves toward earlier rows.
        int step = scrollY > 0 ? -1 : 1;
        // Within the list column (plus 4 px), the list only moves when it has more than 9 entries,
        // and the screen must rebuild because the list rows are buttons.
        if (mouseX < left + LIST_W + 4) {
            if (ClientMailbox.conversations().size() > LIST_ROWS) {
                listScroll = Math.max(0, Math.min(ClientMailbox.conversations().size() - LIST_ROWS,
                        listScroll + step));
                screen.rebuild();
                return true;
            }
            return false;
        }
        // The transcript moves 3 lines per notch. The sentinel is handled separately because
        // adding to Integer.MAX_VALUE would overflow to a negative number, and Math.max would then
        // jump the view to the top; render clamps the result either way.
        textScroll = Math.max(0, (textScroll == Integer.MAX_VALUE) ? Integer.MAX_VALUE - 1 + step
                : textScroll + step * 3);
        return true;
    }

    /** Refresh when the tab or screen opens. */
    public static void opened() {
        ClientMailbox.request();
    }
}
