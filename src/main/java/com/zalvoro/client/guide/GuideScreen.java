package com.zalvoro.client.guide;

import com.zalvoro.ZalvoRo;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.client.screen.MapTab;
import com.zalvoro.client.screen.OrnateButton;
import com.zalvoro.network.payload.MapMarksPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * The in-game guide book, a client-only screen. Pages are built from the data declared by
 * {@link GuideContent} (headings, paragraphs, icon entries, images and map lines) and word-wrapped
 * to the current page width.
 *
 * Navigation works like a browser: a chapter list with favorites on the left, tabs with their own
 * back / forward history, a search that lists and highlights matching entries, and links that jump
 * to the entry they point at.
 */
public class GuideScreen extends Screen {
    // The server-sent index the book is built from.
    private static CompoundTag index = new CompoundTag();

    // ============================================================
    // Content — built by GuideContent.
    // ============================================================

    /** The built content, null = to rebuild (a new index arrived). */
    private static GuideContent.Book book;
    /** The language it was last built for — rebuilt when the player switches it in-game. */
    private static String builtFor = "";

    // ============================================================
    // Tabs — one per topic you opened on the side, each with its own journey.
    // ============================================================

    /** A place in the book: the page, where you were scrolled to, and — during a search — the query. */
    private record Loc(int chapter, double scroll, String query, int anchor) {
        /** A top-of-page location. */
        static Loc chapter(int index) { return new Loc(index, 0, "", -1); }
    }

    private static final class Tab {
        Loc loc;
        final Deque<Loc> back = new ArrayDeque<>();
        final Deque<Loc> forward = new ArrayDeque<>();

        Tab(Loc loc) { this.loc = loc; }
    }

    /** The opened tabs — a static like {@link #index}, they survive the screen being reopened. */
    private static final List<Tab> TABS = new ArrayList<>();
    /** The tab currently on screen. */
    private static int active;
    private static final int MAX_TABS = 8;
    private static final int HISTORY = 64;

    // ============================================================
    // Favoris — fichier dans FMLPaths.CONFIGDIR, une ligne par favori :
    //   chapitre<TAB>clé de l'entrée (vide = le chapitre tout entier).
    // ============================================================

    private record Fav(String chapter, String key) {}

    private static final List<Fav> FAVS = new ArrayList<>();
    private static boolean favsLoaded;

    // ============================================================
    // Layout
    // ============================================================

    private static final int NAV_W = 124;
    private static final int LINE_H = 10;
    private static final int ICON = 18;
    private static final int TAB_H = 13;
    private static final int NAV_ITEM = 14;
    private static final int TAB_MAX_W = 96;
    /** Search-highlight marker: text whose style carries this insertion is drawn over a highlight box. */
    private static final String HIGHLIGHT = "zalvoro:guide_highlight";
    /** The highlight boxes — kept subtle, the text must stay readable through them. */
    private static final int HIGHLIGHT_BG = 0x90B8862A;
    /** Hover boxes under links and jump rows (a translucent white over the dark book). */
    private static final int LINK_HOVER_BG = 0x30FFFFFF;

    private int left, top, w, h;
    private int contentX, contentW, contentTop, contentBottom;
    /** Top of the tab strip (it sits just under the search row). */
    private int tabsY;
    private EditBox search;
    private Button backButton, forwardButton, favButton;
    /** Guard while we write into the search box ourselves (navigation), so the responder stays out of it. */
    private boolean quiet;
    /** Last rendered favorite state, to avoid resetting the star when nothing changed. */
    private boolean favShown;

    /** Current chapter (clamped) and scroll. */
    private int chapterIdx;
    private double scroll;
    private double navScroll;
    /** Section blink after a jump — chapter+block, and when it ends. */
    private int flashChapter = -1;
    private int flashBlock = -1;
    private long flashUntil;

    /**
     * One styled piece of a line, by pixels: {@code link} is a destination key (null = not a link),
     * {@code highlight} marks a search hit.
     */
    private record Span(int x0, int x1, String link, boolean highlight) {}

    /**
     * A rendered line: either a piece of text (possibly the empty line = a blank vertical),
     * an item-icon entry line, or an image line (the texture is blitted there).
     */
    private static final class Line {
        final FormattedCharSequence text;
        final int x, color;
        final int height;
        /** The item icon drawn at the line's start (EMPTY for none). */
        final ItemStack icon;
        /** Image line: texture to blit (null = none) and its drawn width/height. */
        ResourceLocation image;
        int imageW, imageH;
        /** Clicking this line (a map-dependent entry) runs it instead of opening a destination. */
        Runnable action;
        /** Clickable / highlighted pieces, by pixels — computed lazily (see {@link #spans}). */
        List<Span> spans;
        /** The section this line belongs to (-1 when none). */
        final int chapter, block;

        Line(FormattedCharSequence text, int x, int color, ItemStack icon, int height,
                int chapter, int block) {
            this.text = text;
            this.x = x;
            this.color = color;
            this.icon = icon;
            this.height = height;
            this.chapter = chapter;
            this.block = block;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private int contentHeight;
    /** Section the lines being laid out belong to (-1 for none). */
    private int curChapter = -1, curBlock = -1;

    /** Opens the guide with the index sent by the server. */
    public static void open(CompoundTag serverIndex) {
        // This checks for a different tag instance, not a different content. Opening again with
        // the same instance keeps the built book.
        if (serverIndex != index) {
            // New index — the book is rebuilt from it.
            book = null;
        }
        index = serverIndex;
        // Asks for the map catalogue of the current dimension, so map lines can point to known places.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            // The request is sent before the screen opens. Map lines are worked out during layout
            // from ClientMap.places, so they show whatever has arrived by then.
            ClientMap.request(mc.level.dimension().location().toString(), List.of(), 0, 0, true);
        }
        mc.setScreen(new GuideScreen());
    }

    public GuideScreen() {
        super(Component.translatable("guide.zalvoro.title"));
    }

    /** The book, built from {@link #index} and rebuilt when invalidated or when the language changes. */
    private static GuideContent.Book book() {
        // Built in the player's language, and rebuilt when they switch it — the content is text.
        String lang = Minecraft.getInstance().getLanguageManager().getSelected();
        // Rebuilds when the index was replaced or the selected language is not the one the book
        // was built for.
        if (book == null || !lang.equals(builtFor)) {
            book = GuideContent.build(index);
            builtFor = lang;
        }
        return book;
    }

    private static List<GuideContent.Chapter> chapters() {
        return book().chapters();
    }

    /** The tab on screen (created on first use). */
    private static Tab tab() {
        if (TABS.isEmpty()) {
            TABS.add(new Tab(Loc.chapter(0)));
        }
        // active is clamped on every read, so a stale index left by a closed tab can never go out
        // of bounds.
        active = Mth.clamp(active, 0, TABS.size() - 1);
        return TABS.get(active);
    }

    @Override
    protected void init() {
        loadFavs();
        w = Math.min(width - 16, 470);
        h = Math.min(height - 16, 300);
        left = (width - w) / 2;
        top = (height - h) / 2;
        contentX = left + NAV_W + 10;
        contentW = w - NAV_W - 22;
        // The tab strip sits between the button row and the content.
        tabsY = top + 29;
        contentTop = tabsY + TAB_H + 5;
        contentBottom = top + h - 30;

        int bx = contentX;
        backButton = addRenderableWidget(OrnateButton.builder(Component.literal("◀"),
                b -> back()).bounds(bx, top + 12, 16, 15).build());
        backButton.setTooltip(Tooltip.create(Component.translatable("guide.zalvoro.back")));
        forwardButton = addRenderableWidget(OrnateButton.builder(Component.literal("▶"),
                b -> forward()).bounds(bx + 18, top + 12, 16, 15).build());
        forwardButton.setTooltip(Tooltip.create(Component.translatable("guide.zalvoro.forward")));
        // The favorite star: add/remove the page being read (disabled on search results).
        favButton = addRenderableWidget(OrnateButton.builder(Component.literal("☆"),
                b -> toggleFav()).bounds(contentX + contentW - 16, top + 12, 16, 15).build());
        favButton.setTooltip(Tooltip.create(Component.translatable("guide.zalvoro.fav_add")));
        favShown = false;

        search = addRenderableWidget(new EditBox(font, bx + 38, top + 13,
                contentW - 38 - 20, 13, Component.translatable("guide.zalvoro.search")));
        search.setHint(Component.translatable("guide.zalvoro.search_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        search.setMaxLength(40);
        search.setResponder(this::searchChanged);

        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"),
                b -> onClose()).bounds(left + w - 80, top + h - 24, 72, 18).build());

        show(tab().loc);
    }

    // ============================================================
    // Tabs, history and search
    // ============================================================

    private void show(Loc loc) {
        List<GuideContent.Chapter> all = chapters();
        // Clamping with an empty chapter list would give index -1, so at least one chapter is
        // assumed to exist.
        chapterIdx = Mth.clamp(loc.chapter(), 0, all.size() - 1);
        // quiet stops the responder from treating this programmatic setValue as typing. Otherwise
        // it would push history and reset the scroll in the middle of navigation.
        quiet = true;
        search.setValue(loc.query());
        quiet = false;
        layout();
        // An anchored location scrolls so the block's first line sits 2 pixels below the top. This
        // has to come after layout(), because blockY reads the new lines.
        scroll = loc.anchor() >= 0 ? blockY(chapterIdx, loc.anchor()) - 2 : loc.scroll();
        clampScroll();
        if (loc.anchor() >= 0) {
            flashChapter = chapterIdx;
            flashBlock = loc.anchor();
            flashUntil = System.currentTimeMillis() + 1_400;
        }
        // Keeps the selected tab's journey in step (tab switches re-enter through here).
        tab().loc = here();
    }

    private Loc here() {
        return new Loc(chapterIdx, scroll, search == null ? "" : search.getValue(), -1);
    }

    /** Navigates within the current tab, recording where it came from. */
    private void go(Loc to) {
        Tab t = tab();
        // History is capped at HISTORY entries. The oldest entries are dropped from the far end,
        // and forward history is cleared like a browser's.
        t.back.push(here());
        while (t.back.size() > HISTORY) {
            t.back.removeLast();
        }
        t.forward.clear();
        show(to);
        pageSound();
    }

    private void back() {
        Tab t = tab();
        if (t.back.isEmpty()) {
            return;
        }
        t.forward.push(here());
        show(t.back.pop());
        pageSound();
    }

    private void forward() {
        Tab t = tab();
        if (t.forward.isEmpty()) {
            return;
        }
        t.back.push(here());
        show(t.forward.pop());
        pageSound();
    }

    /** Opens a new tab next to the current one (or navigates in place when the tab limit is hit). */
    private void openTab(Loc loc) {
        if (TABS.size() >= MAX_TABS) {
            go(loc);
            return;
        }
        tab().loc = here();
        // The new tab goes right after the current one but is not switched to. The current tab
        // stays on screen, and Ctrl+T selects the new tab itself afterwards.
        TABS.add(active + 1, new Tab(loc));
        pageSound();
    }

    private void selectTab(int i) {
        if (i == active || i < 0 || i >= TABS.size()) {
            return;
        }
        tab().loc = here();
        active = i;
        show(tab().loc);
        pageSound();
    }

    private void closeTab(int i) {
        if (TABS.size() <= 1 || i < 0 || i >= TABS.size()) {
            return;
        }
        // The current view is saved before any removal, so if another tab closes, the active one
        // keeps its scroll and query.
        tab().loc = here();
        TABS.remove(i);
        // Closing a tab before the active one shifts the active index down to follow it. Closing
        // the last tab while it is active also steps back one, so the index stays in range.
        if (active > i || active >= TABS.size()) {
            active = Math.max(0, active - 1);
        }
        show(tab().loc);
    }

    /** A page-turn click. */
    private static void pageSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
    }

    /** Leaving the index for a search remembers the index, so clearing the query walks back. */
    private void searchChanged(String value) {
        if (quiet) {
            return;
        }
        Loc before = tab().loc;
        // History gets an entry only when going from no query to a query. Later keystrokes refine
        // the same search without stacking entries, and Back then returns to the page that was
        // open before the search.
        if (before.query().isBlank() && !value.isBlank()) {
            Tab t = tab();
            t.back.push(new Loc(chapterIdx, scroll, "", -1));
            while (t.back.size() > HISTORY) {
                t.back.removeLast();
            }
            t.forward.clear();
        }
        scroll = 0;
        layout();
        tab().loc = here();
    }

    private String query() {
        return search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
    }

    // ============================================================
    // Layout — every line is wrapped to the page width and positioned once.
    // ============================================================

    private void layout() {
        lines.clear();
        List<GuideContent.Chapter> all = chapters();
        chapterIdx = Mth.clamp(chapterIdx, 0, all.size() - 1);
        String q = query();

        if (q.isEmpty()) {
            GuideContent.Chapter ch = all.get(chapterIdx);
            curChapter = chapterIdx;
            curBlock = -1;
            addHeading(ch.title(), GuiDraw.GOLD, true);
            for (int i = 0; i < ch.blocks().size(); i++) {
                curBlock = i;
                add(ch.blocks().get(i), "");
            }
        } else {
            curChapter = -1;
            curBlock = -1;
            // Search results are laid out with no section (-1) for headings and the no-result
            // line. Only matching blocks carry their chapter and block, which is what makes them
            // clickable.
            addHeading(Component.translatable("guide.zalvoro.results", search.getValue().trim()), GuiDraw.GOLD, true);
            int found = 0;
            for (int c = 0; c < all.size(); c++) {
                GuideContent.Chapter ch = all.get(c);
                boolean shown = false;
                for (int i = 0; i < ch.blocks().size(); i++) {
                    GuideContent.Block b = ch.blocks().get(i);
                    // Only paragraphs and entries can match. Headings, images and map lines never
                    // show up in results.
                    if ((b.kind() == GuideContent.Kind.PARAGRAPH || b.kind() == GuideContent.Kind.ENTRY)
                            && b.search().contains(q)) {
                        if (!shown) {
                            curChapter = -1;
                            curBlock = -1;
                            addHeading(ch.title(), GuiDraw.GOLD_DIM, false);
                            shown = true;
                        }
                        curChapter = c;
                        curBlock = i;
                        add(b, q);
                        found++;
                    }
                }
            }
            curChapter = -1;
            curBlock = -1;
            if (found == 0) {
                add(new GuideContent.Block(GuideContent.Kind.PARAGRAPH,
                        Component.translatable("guide.zalvoro.no_result"), ItemStack.EMPTY, List.of(), 0xFF909090, ""), "");
            }
        }

        contentHeight = 0;
        for (Line l : lines) {
            contentHeight += l.height;
        }
        clampScroll();
    }

    /** One rendered line in the current section, anchored to it for the summary and the flash. */
    private Line line(FormattedCharSequence text, int x, int color, ItemStack icon, int height) {
        Line l = new Line(text, x, color, icon, height, curChapter, curBlock);
        lines.add(l);
        return l;
    }

    /** A blank vertical gap. */
    private void gap(int height) {
        line(FormattedCharSequence.EMPTY, 0, 0, ItemStack.EMPTY, height);
    }

    private void addHeading(Component text, int color, boolean big) {
        List<FormattedCharSequence> wrapped = font.split(text.copy().withStyle(ChatFormatting.BOLD), contentW);
        for (int i = 0; i < wrapped.size(); i++) {
            // Only the last wrapped line of a heading gets extra spacing below: 6 pixels for a big
            // heading, 4 otherwise.
            line(wrapped.get(i), 0, color, ItemStack.EMPTY, LINE_H + (i == wrapped.size() - 1 ? big ? 6 : 4 : 0));
        }
    }

    private void add(GuideContent.Block b, String q) {
        switch (b.kind()) {
            case HEADING -> {
                gap(4);
                addHeading(b.text(), b.color(), false);
            }
            case SUBHEADING -> addHeading(b.text(), b.color(), false);
            case PARAGRAPH -> {
                for (FormattedCharSequence s : font.split(highlight(b.text(), q), contentW)) {
                    line(s, 0, b.color(), ItemStack.EMPTY, LINE_H);
                }
                gap(4);
            }
            case ENTRY -> {
                // Heading then body, indented after the icon — and the block is grown to the
                // icon's height so entries stack without their icons colliding.
                boolean icon = !b.icon().isEmpty();
                int indent = icon ? ICON + 2 : 6;
                int textW = contentW - indent;
                int before = lines.size();
                List<FormattedCharSequence> title = font.split(
                        highlight(b.text().copy().withStyle(ChatFormatting.BOLD), q), textW);
                for (int i = 0; i < title.size(); i++) {
                    line(title.get(i), indent, b.color(), i == 0 ? b.icon() : ItemStack.EMPTY, LINE_H);
                }
                for (Component l : b.lines()) {
                    for (FormattedCharSequence s : font.split(highlight(l, q), textW)) {
                        line(s, indent, 0xFFD8CFBF, ItemStack.EMPTY, LINE_H);
                    }
                }
                int total = 0;
                for (int i = before; i < lines.size(); i++) {
                    total += lines.get(i).height;
                }
                // Pads an entry shorter than its icon up to the icon's height, then a spacing gap.
                gap((icon && total < ICON ? ICON - total : 0) + 5);
            }
            case MAP -> mapLine(b.extra());
            case IMAGE -> {
                // "texture|width|height" — scaled down to the page width when wider.
                String[] p = b.extra().split("\\|");
                if (p.length < 3) {
                    return;
                }
                // A non-numeric width or height throws here, because only the part count is
                // checked.
                int iw = Integer.parseInt(p[1]), ih = Integer.parseInt(p[2]);
                int dw = Math.min(contentW, iw);
                // The height is scaled in proportion to the width. A 400×200 image on a 300-pixel
                // page draws at 300×150. Both values are kept at least 1 so nothing divides by
                // zero.
                int dh = Math.max(1, ih * dw / Math.max(1, iw));
                // The line is 6 pixels taller than the image, so the blit at y + 2 and its outline
                // have room.
                Line l = line(FormattedCharSequence.EMPTY, (contentW - dw) / 2, 0, ItemStack.EMPTY, dh + 6);
                l.image = ResourceLocation.parse(p[0]);
                l.imageW = dw;
                l.imageH = dh;
            }
            default -> { }
        }
    }

    /**
     * A map line for a structure block: the distance to the nearest known instance in the player's
     * dimension, clickable to open the map focused on it. When none is known nearby, it says whether
     * one is known elsewhere or not at all.
     *
     * @param structures comma-separated catalogue ids to match
     */
    private void mapLine(String structures) {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        String dim = mc.level == null ? "" : mc.level.dimension().location().toString();
        List<String> ids = List.of(structures.split(","));
        MapMarksPayload.Place best = null;
        double bestD = Double.MAX_VALUE;
        int count = 0;
        for (MapMarksPayload.Place pl : ClientMap.places) {
            if (!ids.contains(pl.id())) {
                continue;
            }
            count++;
            // count includes matching places in any dimension, but distance is measured only
            // within the player's own dimension. That is what separates the "elsewhere" text from
            // the "unknown" text.
            if (pl.dim().equals(dim) && p != null) {
                // The squared distance is enough to compare places. The square root is taken once,
                // for the nearest place only.
                double d = Mth.square(pl.x() - p.getX()) + Mth.square(pl.z() - p.getZ());
                if (d < bestD) {
                    bestD = d;
                    best = pl;
                }
            }
        }
        Runnable action = null;
        Component text;
        int color;
        if (best != null) {
            MapMarksPayload.Place target = best;
            long dist = Math.round(Math.sqrt(bestD));
            text = Component.translatable("guide.zalvoro.place.map_seen",
                    dist >= 1000 ? String.format(java.util.Locale.ROOT, "%.1f km", dist / 1000.0) : dist + " m",
                    target.x(), target.z(), count);
            color = 0xFF8FC7FF; // link blue
            action = () -> {
                // The +0.5 centres the focus on the block instead of its corner.
                MapTab.focus(target.x() + 0.5, target.z() + 0.5);
                Minecraft.getInstance().setScreen(CharacterScreen.map());
            };
        } else {
            text = Component.translatable(count > 0
                    ? "guide.zalvoro.place.map_elsewhere"
                    : "guide.zalvoro.place.map_unknown");
            color = GuiDraw.TEXT_FAINT;
        }
        // Every wrapped line runs the same action.
        List<FormattedCharSequence> wrapped = font.split(text, contentW);
        for (FormattedCharSequence s : wrapped) {
            line(s, 0, color, ItemStack.EMPTY, LINE_H).action = action;
        }
        gap(6);
    }

    /** Marks every occurrence of the query with the {@link #HIGHLIGHT} insertion, keeping the original styles. */
    private static Component highlight(Component text, String q) {
        // Returns the input untouched when there is nothing to mark, so plain pages don't pay for
        // rebuilding their components.
        if (q.isEmpty() || !text.getString().toLowerCase(Locale.ROOT).contains(q)) {
            return text;
        }
        MutableComponent out = Component.empty();
        text.visit((style, s) -> {
            String low = s.toLowerCase(Locale.ROOT);
            int from = 0, at;
            // Matching runs on a lower-cased copy, but the substrings are cut from the original,
            // so case is kept on screen. It assumes lower-casing keeps the length, as it does for
            // most text under Locale.ROOT. A match that spans two differently styled runs is not
            // marked, because each run is searched alone.
            while ((at = low.indexOf(q, from)) >= 0) {
                // The text before the hit keeps the run's original style. The hit itself gets the
                // same style plus the HIGHLIGHT insertion, so colors and links survive the split.
                if (at > from) {
                    out.append(Component.literal(s.substring(from, at)).withStyle(style));
                }
                out.append(Component.literal(s.substring(at, at + q.length()))
                        .withStyle(style.withInsertion(HIGHLIGHT)));
                from = at + q.length();
            }
            if (from < s.length()) {
                out.append(Component.literal(s.substring(from)).withStyle(style));
            }
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** The line's clickable / highlighted pixel spans, computed once from its text's styles. */
    private List<Span> spans(Line l) {
        if (l.spans != null) {
            return l.spans;
        }
        List<Span> out = new ArrayList<>();
        float[] x = {0, 0};
        String[] link = {null};
        boolean[] hl = {false};
        l.text.accept((idx, style, cp) -> {
            String k = GuideContent.linkOf(style);
            boolean hi = HIGHLIGHT.equals(style.getInsertion());
            // A span closes whenever the link key or the highlight flag changes between code
            // points. A link that is also highlighted therefore splits into separate spans at each
            // edge of the hit. x[1] holds the start pixel of the open span and x[0] the running
            // pen position.
            if (!Objects.equals(k, link[0]) || hi != hl[0]) {
                // Plain runs, with no link and no highlight, are never stored. Only the clickable
                // or highlighted pieces become spans.
                if (link[0] != null || hl[0]) {
                    out.add(new Span(Math.round(x[1]), Math.round(x[0]), link[0], hl[0]));
                }
                link[0] = k;
                hl[0] = hi;
                x[1] = x[0];
            }
            // Each code point is measured in its own style, so bold parts advance by their wider
            // glyphs and spans line up with the drawn text.
            x[0] += font.width(FormattedCharSequence.codepoint(cp, style));
            return true;
        });
        // Closes the span that is still open at the end of the line. Without this, a link or hit
        // that ends the line would get no span.
        if (link[0] != null || hl[0]) {
            out.add(new Span(Math.round(x[1]), Math.round(x[0]), link[0], hl[0]));
        }
        l.spans = out;
        return out;
    }

    /** Pixel Y of a block's first line (0 when not found). */
    private int blockY(int chapter, int block) {
        int y = 0;
        for (Line l : lines) {
            if (l.chapter == chapter && l.block == block) {
                return y;
            }
            y += l.height;
        }
        return 0;
    }

    private void clampScroll() {
        int view = contentBottom - contentTop;
        scroll = Mth.clamp(scroll, 0, Math.max(0, contentHeight - view));
    }

    // ============================================================
    // Favorites — entries missing from the current book stay in the file, they are only
    // left out of the list.
    // ============================================================

    private static Path favFile() {
        return FMLPaths.CONFIGDIR.get().resolve("zalvoro-guide-favorites.txt");
    }

    private static void loadFavs() {
        if (favsLoaded) {
            return;
        }
        // The flag is set before reading, so a read failure is logged once and not retried on
        // every init.
        favsLoaded = true;
        try {
            Path f = favFile();
            if (!Files.exists(f)) {
                return;
            }
            for (String s : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                String[] p = s.split("\t", -1);
                // The -1 limit keeps a trailing empty field, so "chapter<TAB>" loads as a
                // whole-chapter favorite with an empty key. Lines without a tab or with a blank
                // chapter are skipped.
                if (p.length >= 2 && !p[0].isBlank()) {
                    FAVS.add(new Fav(p[0], p[1]));
                }
            }
        } catch (Exception e) {
            ZalvoRo.LOGGER.warn("Livre-guide : favoris illisibles", e);
        }
    }

    private static void saveFavs() {
        try {
            List<String> out = new ArrayList<>();
            for (Fav f : FAVS) {
                out.add(f.chapter() + "\t" + f.key());
            }
            Files.write(favFile(), out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ZalvoRo.LOGGER.warn("Livre-guide : favoris non enregistrés", e);
        }
    }

    /**
     * The favorite for what is on screen: none for search results, the whole chapter near its top,
     * otherwise the last keyed block starting at or just below the top of the view.
     */
    private Fav currentFav() {
        if (!query().isEmpty()) {
            return null;
        }
        GuideContent.Chapter ch = chapters().get(chapterIdx);
        String key = "";
        int y = 0;
        int lastBlock = -1;
        for (Line l : lines) {
            // Only lines starting up to 12 pixels below the top of the view are considered. The
            // last keyed block among them becomes the favorite.
            if (y > scroll + 12) {
                break;
            }
            if (l.block != lastBlock && l.block >= 0) {
                lastBlock = l.block;
                String k = ch.blocks().get(l.block).key();
                if (!k.isEmpty()) {
                    key = k;
                }
            }
            y += l.height;
        }
        // Within 4 pixels of the top, the favorite is the whole chapter, not its first entry.
        if (scroll < 4) {
            key = "";
        }
        return new Fav(ch.id(), key);
    }

    private void toggleFav() {
        Fav f = currentFav();
        if (f == null) {
            return;
        }
        // Fav is a record, so remove compares chapter and key by value. One click adds the
        // favorite and the next removes it.
        if (!FAVS.remove(f)) {
            FAVS.add(f);
        }
        saveFavs();
    }

    /** Where a favorite points now — null when its chapter was removed. */
    private Loc locOf(Fav f) {
        List<GuideContent.Chapter> all = chapters();
        for (int c = 0; c < all.size(); c++) {
            if (!all.get(c).id().equals(f.chapter())) {
                continue;
            }
            if (f.key().isEmpty()) {
                return Loc.chapter(c);
            }
            List<GuideContent.Block> blocks = all.get(c).blocks();
            for (int b = 0; b < blocks.size(); b++) {
                if (blocks.get(b).key().equals(f.key())) {
                    // The favorite opens anchored at its block, so it scrolls there and flashes.
                    return new Loc(c, 0, "", b);
                }
            }
            return Loc.chapter(c); // the page still exists, just not that entry
        }
        return null;
    }

    /** Label the favorite in the « Favoris » list: its own title, else the page's. */
    private Component favLabel(Fav f) {
        for (GuideContent.Chapter ch : chapters()) {
            if (!ch.id().equals(f.chapter())) {
                continue;
            }
            if (!f.key().isEmpty()) {
                for (GuideContent.Block b : ch.blocks()) {
                    if (b.key().equals(f.key())) {
                        return b.text();
                    }
                }
            }
            return ch.title();
        }
        return Component.literal(f.chapter());
    }

    /** Item icon for the favorite: its own entry icon, else the page's. */
    private ItemStack favIcon(Fav f) {
        for (GuideContent.Chapter ch : chapters()) {
            if (!ch.id().equals(f.chapter())) {
                continue;
            }
            if (!f.key().isEmpty()) {
                for (GuideContent.Block b : ch.blocks()) {
                    if (b.key().equals(f.key()) && !b.icon().isEmpty()) {
                        return b.icon();
                    }
                }
            }
            return ch.icon();
        }
        return ItemStack.EMPTY;
    }

    // ============================================================
    // Navigation rail
    // ============================================================

    private record NavItem(Component label, ItemStack icon, Fav fav, int chapter) {}

    /** « Favoris » group (if any) then the table of contents, as one scrollable list. */
    private List<NavItem> navItems() {
        List<NavItem> out = new ArrayList<>();
        List<GuideContent.Chapter> all = chapters();
        if (!FAVS.isEmpty()) {
            out.add(new NavItem(Component.translatable("guide.zalvoro.favorites"), ItemStack.EMPTY, null, -1));
            for (Fav f : FAVS) {
                if (locOf(f) != null) {
                    out.add(new NavItem(favLabel(f), favIcon(f), f, -1));
                }
            }
            out.add(new NavItem(Component.translatable("guide.zalvoro.chapters"), ItemStack.EMPTY, null, -1));
        }
        for (int i = 0; i < all.size(); i++) {
            out.add(new NavItem(all.get(i).title(), all.get(i).icon(), null, i));
        }
        return out;
    }

    private int navTop() {
        return top + 22;
    }

    private int navBottom() {
        return top + h - 8;
    }

    // ============================================================
    // Tab geometry — shared between rendering, hit-testing and hovering.
    // ============================================================

    /** Equal width per tab, capped so a tab reads as a tab — the « + » follows right after. */
    private int tabWidth() {
        int avail = contentW - 16; // leaves room for the « + » at the end
        // Each tab gets an equal share of the width minus room for the « + ». The width is clamped
        // between 24 and TAB_MAX_W. With contentW 300 and 3 tabs, each is 96 pixels wide.
        return Math.max(24, Math.min(TAB_MAX_W, avail / Math.max(1, TABS.size())));
    }

    /** A tab's label: its topic title for an index tab, the query for a search tab. */
    private Component tabLabel(Tab t) {
        if (!t.loc.query().isBlank()) {
            return Component.translatable("guide.zalvoro.tab_search", t.loc.query().trim());
        }
        List<GuideContent.Chapter> all = chapters();
        return all.get(Mth.clamp(t.loc.chapter(), 0, all.size() - 1)).title();
    }

    /** The tab slot under the cursor: its index, -2 for the « + », -1 for none. */
    private int tabAt(double mx, double my) {
        if (my < tabsY || my >= tabsY + TAB_H) {
            return -1;
        }
        int tw = tabWidth();
        for (int i = 0; i < TABS.size(); i++) {
            int x = contentX + i * tw;
            // The last pixel of each slot is a gap between tabs and belongs to no tab.
            if (mx >= x && mx < x + tw - 1) {
                return i;
            }
        }
        int plus = contentX + TABS.size() * tw + 2;
        return TABS.size() < MAX_TABS && mx >= plus && mx < plus + 12 ? -2 : -1;
    }

    private boolean onTabClose(double mx, double my) {
        if (TABS.size() <= 1 || my < tabsY || my >= tabsY + TAB_H) {
            return false;
        }
        // The × is hit-tested only on the active tab, matching renderTabs, which draws it there
        // only.
        int x1 = contentX + (active + 1) * tabWidth() - 1;
        return mx >= x1 - 9 && mx < x1 - 1;
    }

    /** The drawn line under the cursor (and its top Y) — for links, jumps and custom actions. */
    private Line lineAt(double mx, double my, int[] lineY) {
        if (mx < contentX - 2 || mx >= contentX + contentW + 2
                || my < contentTop || my >= contentBottom) {
            return null;
        }
        // Lines are walked from the scrolled top. This must stay the same as the y arithmetic in
        // renderPage, or clicks miss the drawn lines.
        int y = contentTop - (int) scroll;
        for (Line l : lines) {
            if (my >= y && my < y + l.height) {
                if (lineY != null) {
                    lineY[0] = y;
                }
                return l;
            }
            y += l.height;
        }
        return null;
    }

    private String linkAt(double mx, double my) {
        Line l = lineAt(mx, my, null);
        // Identity check against the shared EMPTY sequence that marks gaps and image lines, which
        // have no text to hit.
        if (l == null || l.text == FormattedCharSequence.EMPTY) {
            return null;
        }
        double rx = mx - contentX - l.x;
        for (Span s : spans(l)) {
            if (s.link() != null && rx >= s.x0() && rx < s.x1()) {
                return s.link();
            }
        }
        return null;
    }

    /** Where a link key points: its target chapter and block. */
    private Loc linkLoc(String key) {
        int[] t = book().targets().get(key);
        return t == null ? null : new Loc(t[0], 0, "", t[1]);
    }

    // ============================================================
    // Input
    // ============================================================

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Side buttons: back / forward, like any browser. A middle click or Ctrl+click on a link or
        // a table-of-contents entry opens it in a new tab; a middle click on a tab closes it.
        if (button == 3) {
            back();
            return true;
        }
        if (button == 4) {
            forward();
            return true;
        }
        // A middle click, or Ctrl with a left click, means "open in a new tab". This is the same
        // flag for the table of contents, links and search hits.
        boolean newTab = button == 2 || (button == 0 && hasControlDown());

        int ti = tabAt(mx, my);
        if (ti != -1) {
            if (ti == -2) {
                if (button == 0) {
                    openTab(here());
                }
            } else if (button == 2 || (button == 0 && ti == active && onTabClose(mx, my))) {
                closeTab(ti);
            } else if (button == 0) {
                selectTab(ti);
            }
            return true;
        }
        if (mx >= left + 6 && mx < left + NAV_W && my >= navTop() && my < navBottom()) {
            // Row index from the cursor. navScroll is added back so a click hits the same row that
            // renderNav drew at that height.
            int i = (int) ((my - navTop() + navScroll) / NAV_ITEM);
            List<NavItem> items = navItems();
            if (i >= 0 && i < items.size()) {
                NavItem it = items.get(i);
                Loc to = it.fav() != null ? locOf(it.fav())
                        : it.chapter() >= 0 ? Loc.chapter(it.chapter()) : null;
                // Handled before the to != null check, so a right click can remove a favorite
                // whose target has vanished. In practice such favorites are not listed, since
                // navItems leaves them out.
                if (it.fav() != null && button == 1) { // clic droit : retire des favoris
                    FAVS.remove(it.fav());
                    saveFavs();
                    return true;
                }
                if (to != null) {
                    if (newTab) {
                        openTab(to);
                    } else if (button == 0) {
                        go(to);
                    }
                    return true;
                }
            }
        }
        if (button == 0 || button == 2) {
            String link = linkAt(mx, my);
            if (link != null) {
                Loc to = linkLoc(link);
                if (to != null) {
                    if (newTab) {
                        openTab(to);
                    } else {
                        go(to);
                    }
                    return true;
                }
            }
            // A map-dependent line runs its action (opens the map there).
            Line l = lineAt(mx, my, null);
            // tab().loc is saved before the action runs because the action swaps screens.
            // Reopening the guide then returns to this exact spot.
            if (l != null && l.action != null && button == 0) {
                tab().loc = here();
                l.action.run();
                return true;
            }
            // During a search, clicking a hit opens that entry in its chapter.
            if (l != null && !query().isEmpty() && l.chapter >= 0 && l.block >= 0) {
                Loc to = new Loc(l.chapter, 0, "", l.block);
                if (newTab) {
                    openTab(to);
                } else {
                    go(to);
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (mx < left + NAV_W) {
            // The maximum scroll is the list height beyond the visible rail, never below 0.
            int max = Math.max(0, navItems().size() * NAV_ITEM - (navBottom() - navTop()));
            navScroll = Mth.clamp(navScroll - dy * NAV_ITEM, 0, max);
            return true;
        }
        scroll -= dy * LINE_H * 3;
        clampScroll();
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The usual shortcuts: Alt+←/→ — back / forward, Ctrl+T — new tab, Ctrl+W — close this
        // one; Ctrl+Tab / Ctrl+Shift+Tab — next / previous. Scrolling and Backspace (back) only
        // apply while not typing the query.
        boolean alt = (mods & GLFW.GLFW_MOD_ALT) != 0;
        boolean ctrl = (mods & GLFW.GLFW_MOD_CONTROL) != 0;
        if (alt && key == GLFW.GLFW_KEY_LEFT) {
            back();
            return true;
        }
        if (alt && key == GLFW.GLFW_KEY_RIGHT) {
            forward();
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_T) {
            int before = TABS.size();
            // openTab quietly falls back to navigating in place once the tab limit is hit. The
            // size check makes sure the new tab is selected only when one was really added.
            openTab(here());
            if (TABS.size() > before) {
                selectTab(active + 1);
            }
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_W) {
            closeTab(active);
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_TAB) {
            // Adding size - 1 and taking the modulo steps back one place without going negative.
            // With 3 tabs and active 0, Shift gives (0 + 2) % 3 = 2. selectTab ignores the call
            // when there is only one tab, since the result is the current tab.
            selectTab((active + ((mods & GLFW.GLFW_MOD_SHIFT) != 0 ? TABS.size() - 1 : 1)) % TABS.size());
            return true;
        }
        // While the query is being typed, arrows, Page Up/Down and Backspace go to the edit box.
        // Escape still falls through, so the screen can close.
        if (search != null && search.isFocused() && key != GLFW.GLFW_KEY_ESCAPE) {
            return super.keyPressed(key, scan, mods);
        }
        int page = contentBottom - contentTop - 20;
        switch (key) {
            case GLFW.GLFW_KEY_DOWN -> scroll += LINE_H * 3;
            case GLFW.GLFW_KEY_UP -> scroll -= LINE_H * 3;
            case GLFW.GLFW_KEY_PAGE_DOWN -> scroll += page;
            case GLFW.GLFW_KEY_PAGE_UP -> scroll -= page;
            case GLFW.GLFW_KEY_BACKSPACE -> back();
            default -> {
                return super.keyPressed(key, scan, mods);
            }
        }
        clampScroll();
        return true;
    }

    @Override
    public void onClose() {
        tab().loc = here(); // remembers where the player was, for the next opening
        super.onClose();
    }

    // ============================================================
    // Rendering
    // ============================================================

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // The book panel around the whole screen.
        GuiDraw.panel(g, left, top, w, h);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Tab t = tab();
        backButton.active = !t.back.isEmpty();
        forwardButton.active = !t.forward.isEmpty();
        // The star reflects the page on screen (it moves with the scroll and the back/forward history).
        Fav cur = currentFav();
        favButton.active = cur != null;
        boolean faved = cur != null && FAVS.contains(cur);
        // The button is updated only when the state changes, not every frame.
        if (faved != favShown) {
            favShown = faved;
            favButton.setMessage(Component.literal(faved ? "★" : "☆"));
            favButton.setTooltip(Tooltip.create(Component.translatable(
                    faved ? "guide.zalvoro.fav_remove" : "guide.zalvoro.fav_add")));
        }
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fit(g, font, title, left + 8, top + 8, NAV_W - 8, GuiDraw.GOLD);
        renderNav(g, mouseX, mouseY);
        renderTabs(g, mouseX, mouseY);
        // Spine divider between rail and page.
        g.fill(left + NAV_W + 3, navTop(), left + NAV_W + 4, navBottom(), 0x80C9962E);
        String hoveredLink = renderPage(g, mouseX, mouseY);
        GuiDraw.fit(g, font, Component.translatable("guide.zalvoro.footer"),
                contentX, top + h - 19, contentW - 90, GuiDraw.TEXT_FAINT);
        if (hoveredLink != null) {
            renderSummary(g, hoveredLink, mouseX, mouseY);
        }
    }

    private void renderNav(GuiGraphics g, int mouseX, int mouseY) {
        int navTop = navTop(), navBottom = navBottom();
        g.enableScissor(left + 4, navTop, left + NAV_W, navBottom);
        List<NavItem> items = navItems();
        boolean searching = !query().isEmpty();
        Fav hoveredFav = null;
        for (int i = 0; i < items.size(); i++) {
            NavItem it = items.get(i);
            int y = navTop + i * NAV_ITEM - (int) navScroll;
            if (y + NAV_ITEM < navTop || y > navBottom) {
                continue;
            }
            if (it.fav() == null && it.chapter() < 0) { // group header
                GuiDraw.fit(g, font, it.label().copy().withStyle(ChatFormatting.BOLD),
                        left + 8, y + 3, NAV_W - 12, GuiDraw.GOLD_DIM);
                g.fill(left + 8, y + NAV_ITEM - 2, left + NAV_W - 4, y + NAV_ITEM - 1, 0x60C9962E);
                continue;
            }
            boolean sel = it.chapter() >= 0 && it.chapter() == chapterIdx && !searching;
            boolean hover = mouseX >= left + 6 && mouseX < left + NAV_W
                    && mouseY >= y && mouseY < y + NAV_ITEM
                    && mouseY >= navTop && mouseY < navBottom;
            if (hover && it.fav() != null) {
                hoveredFav = it.fav();
            }
            if (sel) {
                g.fill(left + 6, y, left + NAV_W - 2, y + NAV_ITEM - 1, 0x60D8A830);
            } else if (hover) {
                g.fill(left + 6, y, left + NAV_W - 2, y + NAV_ITEM - 1, LINK_HOVER_BG);
            }
            // Item icon at 0.75 scale, the label beside it.
            g.pose().pushPose();
            g.pose().translate(left + 8, y + 1, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            if (!it.icon().isEmpty()) {
                g.renderItem(it.icon(), 0, 0);
            }
            g.pose().popPose();
            // Selected chapter brightest, favorites in gold, other chapters muted.
            int color = sel ? GuiDraw.GOLD_PALE : it.fav() != null ? GuiDraw.GOLD : GuiDraw.TEXT_DIM;
            GuiDraw.fit(g, font, it.label(), left + 22, y + 3, NAV_W - 26, color);
        }
        g.disableScissor();
        if (hoveredFav != null) {
            g.renderTooltip(font, List.of(favLabel(hoveredFav).getVisualOrderText(),
                    Component.translatable("guide.zalvoro.fav_hint")
                            .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText()), mouseX, mouseY);
        }
    }

    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        int tw = tabWidth();
        int hoverTab = tabAt(mouseX, mouseY);
        for (int i = 0; i < TABS.size(); i++) {
            int x = contentX + i * tw;
            int x1 = x + tw - 1;
            boolean sel = i == active;
            g.fill(x, tabsY, x1, tabsY + TAB_H, sel ? 0xC02A2216 : hoverTab == i ? 0x60302618 : 0x50000000);
            // The active tab's underline opens onto the page below — it lives with its page.
            g.fill(x, tabsY + TAB_H - 1, x1, tabsY + TAB_H, sel ? GuiDraw.GOLD : 0x60C9962E);
            boolean closable = sel && TABS.size() > 1;
            int textW = tw - 6 - (closable ? 9 : 0);
            // The active tab wears the label being read right now.
            Tab t = i == active ? null : TABS.get(i);
            // The active tab is labelled from the live query and chapter, because its saved loc
            // may be behind what is being read.
            Component label = t == null
                    ? (query().isEmpty() ? chapters().get(chapterIdx).title()
                            : Component.translatable("guide.zalvoro.tab_search", search.getValue().trim()))
                    : tabLabel(t);
            GuiDraw.fit(g, font, label, x + 3, tabsY + 3, textW, sel ? GuiDraw.GOLD_PALE : GuiDraw.TEXT_DIM);
            if (closable) {
                boolean hx = onTabClose(mouseX, mouseY);
                g.drawString(font, "×", x1 - 8, tabsY + 2, hx ? GuiDraw.BAD : GuiDraw.TEXT_FAINT, false);
            }
        }
        if (TABS.size() < MAX_TABS) {
            int plus = contentX + TABS.size() * tw + 2;
            boolean hp = hoverTab == -2;
            g.fill(plus, tabsY, plus + 12, tabsY + TAB_H, hp ? 0x60302618 : 0x40000000);
            g.drawString(font, "+", plus + 3, tabsY + 3, hp ? GuiDraw.GOLD_PALE : GuiDraw.GOLD_DIM, false);
            if (hp) {
                g.renderTooltip(font, Component.translatable("guide.zalvoro.new_tab"), mouseX, mouseY);
            }
        }
    }

    /** Renders the page; returns the link key under the cursor (for the deferred summary tooltip). */
    private String renderPage(GuiGraphics g, int mouseX, int mouseY) {
        g.enableScissor(contentX - 2, contentTop, contentX + contentW + 2, contentBottom);
        int y = contentTop - (int) scroll;
        ItemStack hovered = ItemStack.EMPTY;
        String hoveredLink = null;
        boolean inPage = mouseX >= contentX - 2 && mouseX < contentX + contentW + 2
                && mouseY >= contentTop && mouseY < contentBottom;
        // The flash is shown only on the plain page it targets, never over search results.
        boolean flash = System.currentTimeMillis() < flashUntil && query().isEmpty()
                && flashChapter == chapterIdx;
        boolean searching = !query().isEmpty();
        // The line under the cursor: its section is tinted during a search, its action row lit up.
        Line under = inPage ? lineAt(mouseX, mouseY, null) : null;
        for (Line l : lines) {
            // Lines fully outside the view are skipped, but y still moves forward so the lines
            // below keep their place.
            if (y + l.height < contentTop || y > contentBottom) {
                y += l.height;
                continue;
            }
            if (flash && l.block == flashBlock && l.chapter == chapterIdx) {
                g.fill(contentX - 2, y - 1, contentX + contentW + 2, y + l.height - 1, 0x28E8C35A);
            }
            // During a search, the result section under the cursor gets a light tint (it is clickable).
            if (searching && under != null && under.block >= 0
                    && l.block == under.block && l.chapter == under.chapter) {
                g.fill(contentX - 2, y - 1, contentX + contentW + 2, y + l.height - 1, 0x18FFFFFF);
            }
            if (l.image != null) {
                // An image line: blitted at the line's spot, with a thin frame around it.
                g.blit(l.image, contentX + l.x, y + 2, l.imageW, l.imageH,
                        0, 0, l.imageW, l.imageH, l.imageW, l.imageH);
                g.renderOutline(contentX + l.x - 1, y + 1, l.imageW + 2, l.imageH + 2, 0xA0C9962E);
            }
            if (!l.icon.isEmpty()) {
                g.renderItem(l.icon, contentX, y - 1);
                if (inPage && mouseX >= contentX && mouseX < contentX + 16
                        && mouseY >= y - 1 && mouseY < y + 15) {
                    hovered = l.icon;
                }
            }
            if (l.text != FormattedCharSequence.EMPTY) {
                int tx = contentX + l.x;
                // Highlights and link-hover boxes first, then the text drawn over them.
                for (Span s : spans(l)) {
                    if (s.highlight()) {
                        g.fill(tx + s.x0() - 1, y - 1, tx + s.x1() + 1, y + 9, HIGHLIGHT_BG);
                    }
                    if (s.link() != null && inPage && mouseY >= y && mouseY < y + LINE_H
                            && mouseX >= tx + s.x0() && mouseX < tx + s.x1()) {
                        g.fill(tx + s.x0() - 1, y - 1, tx + s.x1() + 1, y + 9, LINK_HOVER_BG);
                        hoveredLink = s.link();
                    }
                }
                // A map-dependent line lights up entirely — it is all one click.
                if (l.action != null && under == l) {
                    g.fill(tx - 1, y - 1, tx + font.width(l.text) + 1, y + 9, LINK_HOVER_BG);
                }
                g.drawString(font, l.text, tx, y, l.color, false);
            }
            y += l.height;
        }
        g.disableScissor();
        // Slim scrollbar on the page edge.
        int view = contentBottom - contentTop;
        if (contentHeight > view) {
            int barH = Math.max(16, view * view / contentHeight);
            // The thumb size matches the view's share of the content, with a minimum of 16. Its
            // position follows scroll as a fraction of the scrollable range, and that range is
            // above 0 inside this branch.
            int barY = contentTop + (int) ((view - barH) * (scroll / (contentHeight - view)));
            g.fill(left + w - 8, contentTop, left + w - 6, contentBottom, 0x40FFFFFF);
            g.fill(left + w - 8, barY, left + w - 6, barY + barH, 0xC0E8C35A);
        }
        // A link tooltip wins over an item tooltip when both are under the cursor.
        if (!hovered.isEmpty() && hoveredLink == null) {
            g.renderTooltip(font, hovered, mouseX, mouseY);
        }
        return hoveredLink;
    }

    /** Link preview tooltip: the target's heading, then the first lines of the entry. */
    private void renderSummary(GuiGraphics g, String key, int mouseX, int mouseY) {
        GuideContent.Book b = book();
        int[] t = b.targets().get(key);
        if (t == null) {
            return;
        }
        GuideContent.Chapter ch = b.chapters().get(t[0]);
        GuideContent.Block target = ch.blocks().get(t[1]);
        int width = Math.min(220, this.width / 2);
        List<FormattedCharSequence> out = new ArrayList<>();
        out.addAll(font.split(Component.empty().append(target.text()).withStyle(Style.EMPTY
                .withBold(true).withColor(target.color() & 0xFFFFFF)), width));
        out.add(Component.literal("").getVisualOrderText());
        List<Component> body = new ArrayList<>(target.lines());
        // Borrows paragraph text only when the target has no lines of its own, and looks at most
        // three blocks ahead. For a target at block 5, that means blocks 6, 7 and 8, and the loop
        // stops as soon as one paragraph has been added.
        for (int i = t[1] + 1; body.isEmpty() && i < ch.blocks().size() && i <= t[1] + 3; i++) {
            if (ch.blocks().get(i).kind() == GuideContent.Kind.PARAGRAPH) {
                body.add(ch.blocks().get(i).text());
            }
        }
        int max = 7;
        for (Component c : body) {
            for (FormattedCharSequence s : font.split(Component.empty().append(c)
                    .withStyle(ChatFormatting.GRAY), width)) {
                // At most 7 body lines are kept, but the counter keeps going down for every extra
                // line. So max ends below zero exactly when something was cut, and the check after
                // the loop adds an ellipsis only then.
                if (max-- > 0) {
                    out.add(s);
                }
            }
        }
        // max is -1 or less only if at least one wrapped line was skipped. Exactly seven lines
        // leaves it at 0, so no ellipsis is added.
        if (max < 0) {
            out.add(Component.literal("…").withStyle(ChatFormatting.GRAY).getVisualOrderText());
        }
        out.add(Component.translatable("guide.zalvoro.link_hint", ch.title())
                .withStyle(ChatFormatting.DARK_GRAY).getVisualOrderText());
        g.renderTooltip(font, out, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
