/*
 * Lets the player choose race, sub-race, class and, where needed, a Commoner talent or Valkyrie
 * branch, then sends the choice to the server in one payload. Selection lives in fields, and every
 * button click changes a field and calls rebuildWidgets(), so init() re-runs and rebuilds every
 * widget from that state. Scroll offsets and the row count also survive rebuilds, so the columns
 * keep their position. The focused entry drives the description panel, which render() draws
 * through focusBlocks() and renderFocus(). The two re-pick modes hide the race column or the
 * lineage columns and start from the player's current data in ClientData.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.Talent;
import com.zalvoro.rpg.ValkyrieTraits;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The race / sub-race / class picker. Classes the chosen lineage forbids are shown
 * in dark red with strikethrough and cannot be selected.
 */
public class RaceClassScreen extends Screen {

    /**
     * Each of these stays null until picked in the full picker; re-pick modes fill some of them
     * from the player in the constructor.
     */
    private Race race;
    private @Nullable SubRace sub;
    private RpgClass cls;
    private @Nullable Talent talent;
    private @Nullable ValkyrieTraits.Branch branch;
    /** Re-pick mode: change lineage (race/sub-race/talent) only — class is kept. */
    private final boolean lineageOnly;
    /** Re-pick mode: change class (and Valkyrie branch) only — lineage is kept. */
    private final boolean classOnly;
    /**
     * Whatever was clicked last; focusBlocks() tests its runtime type to decide what the
     * description panel shows.
     */
    private Object focus; // Race | SubRace | Talent | RpgClass | ValkyrieTraits.Branch
    private Button confirm;
    private int left;
    private int top;
    private int panelX;
    private int panelW;
    /**
     * Visible rows per scrolling column, recomputed from the screen height in each init().
     */
    private int rows = MAX_ROWS;
    /**
     * Index of the first visible race or class row; always kept inside 0..count-rows by
     * clampScroll().
     */
    private int raceScroll;
    private int classScroll;

    /**
     * Row pitch is ROW (20) while buttons are BUTTON (18) tall, leaving a 2 px gap; BAR is the
     * scrollbar width.
     */
    private static final int MAX_ROWS = 11;
    private static final int MIN_ROWS = 5;
    private static final int ROW = 20;
    private static final int BUTTON = 18;
    private static final int BAR = 3;

    public RaceClassScreen() {
        this(false, false);
    }

    /**
     * Both flags are never true together: only the three factories below call this.
     */
    private RaceClassScreen(boolean lineageOnly, boolean classOnly) {
        super(Component.translatable(lineageOnly ? "screen.zalvoro.choose.lineage_title"
                : classOnly ? "screen.zalvoro.choose.class_title" : "screen.zalvoro.choose.title"));
        this.lineageOnly = lineageOnly;
        this.classOnly = classOnly;
        // Re-pick modes start from the current lineage/class instead of blank.
        if (lineageOnly || classOnly) {
            this.race = ClientData.PLAYER.getRace();
            this.focus = this.race;
        }
        if (lineageOnly) this.cls = ClientData.PLAYER.getRpgClass();
        // Class-only needs a sub-race for allowedFor() and ready(); if the player has none, the
        // race's first sub-race is used, and it stays null when the race has no sub-races.
        if (classOnly && this.race != null) {
            this.sub = ClientData.PLAYER.getSubRace();
            if (this.sub == null && !SubRace.of(this.race).isEmpty()) this.sub = SubRace.of(this.race).get(0);
        }
    }

    /** Open to change only the race/sub-race (and Commoner talent), keeping the class. */
    public static RaceClassScreen lineageOnly() { return new RaceClassScreen(true, false); }
    /** Open to change only the class (and Valkyrie branch), keeping race/sub-race. */
    public static RaceClassScreen classOnly() { return new RaceClassScreen(false, true); }

    /** Only the full picker can be closed with Esc, and only once a character has been chosen. */
    public boolean shouldCloseOnEsc() {
        // Re-pick screens can only be left through Confirm.
        return !lineageOnly && !classOnly && ClientData.PLAYER.hasChosen();
    }

    /**
     * Class-only puts the class list at the left edge and makes it wider; in the full picker it
     * sits right of race (88) and sub-race (112) plus gaps.
     */
    private int classX() { return classOnly ? left : left + 208; }
    private int classW() { return classOnly ? 112 : 92; }

    @Override
    protected void init() {
        // Frame width is the screen width minus 16, capped at 560.
        int w = Math.min(this.width - 16, 560);
        this.left = (this.width - w) / 2;
        // Fit as many rows as the height leaves after title, header, confirm bar and margins.
        this.rows = Math.max(MIN_ROWS, Math.min(MAX_ROWS, (this.height - 20 - 22 - 30 - 12) / ROW));
        // Re-clamped because a resize can change rows and leave an old offset past the end.
        this.raceScroll = clampScroll(this.raceScroll, Race.values().length);
        this.classScroll = clampScroll(this.classScroll, RpgClass.values().length);
        this.top = Math.max(10, (this.height - frameHeight()) / 2);
        // The description panel starts right of the selector columns.
        this.panelX = this.left + (this.lineageOnly || this.classOnly ? 120 : 304);
        this.panelW = this.left + w - this.panelX;
        // Row columns scroll; rows outside the scrolled viewport are hidden.
        int y = this.top + 22;
        // All race buttons are built, but those scrolled out of the viewport are made invisible so
        // they neither draw nor take clicks.
        if (!this.lineageOnly && !this.classOnly) for (int i = 0; i < Race.values().length; i++) {
            Race r = Race.values()[i];
            int row = i - this.raceScroll;
            Button b = addRenderableWidget(OrnateButton.builder(r.displayName(), btn -> {
                // Switching race drops the sub-race, since sub-races belong to one race; the
                // current race's button is inactive, so this only runs on a real change.
                if (this.race != r) this.sub = null;
                this.race = r; this.focus = r; checkClass(); rebuildWidgets();
            }).bounds(this.left, y + row * ROW, 88, BUTTON).build());
            // The selected entry shows as an inactive button.
            b.active = this.race != r;
            b.visible = row >= 0 && row < this.rows;
        }
        // Lineage-only has no race column, so sub-races take the left edge.
        int sx = this.lineageOnly ? this.left : this.left + 92;
        y = this.top + 22;
        // Sub-races are not scrolled; y advances past them so the talent and branch controls land
        // below the list.
        for (SubRace sub : this.classOnly ? List.<SubRace>of() : SubRace.of(this.race)) {
            Button b = addRenderableWidget(OrnateButton.builder(sub.displayName(), btn -> {
                this.sub = sub; this.focus = sub; checkClass(); rebuildWidgets();
            }).bounds(sx, y, 112, BUTTON).build());
            b.active = this.sub != sub;
            y += ROW;
        }
        // Commoners pick a talent.
        if (needsTalent()) {
            // Remembered so render() can draw the talent label above the arrows.
            this.talentY = y + 4;
            Talent[] talents = Talent.values();
            addRenderableWidget(OrnateButton.builder(Component.literal("<"), btn -> {
                // Steps back with wrap-around; from no talent it jumps to the last. With four
                // talents, ordinal 0 gives (0 + 3) % 4 = 3.
                this.talent = talents[(this.talent == null ? talents.length - 1
                        : (this.talent.ordinal() + talents.length - 1) % talents.length)];
                this.focus = this.talent; rebuildWidgets();
            }).bounds(sx, this.talentY + 10, BUTTON, BUTTON).build());
            addRenderableWidget(OrnateButton.builder(this.talent == null
                    ? Component.translatable("screen.zalvoro.choose_talent") : this.talent.displayName(), btn -> {
                // The middle button picks the first talent when none is set, otherwise it only
                // refocuses the current one.
                if (this.talent == null) this.talent = talents[0];
                this.focus = this.talent; rebuildWidgets();
            }).bounds(sx + 20, this.talentY + 10, 72, BUTTON).build());
            addRenderableWidget(OrnateButton.builder(Component.literal(">"), btn -> {
                // Steps forward modulo the talent count, starting at ordinal 0 from no talent.
                this.talent = talents[this.talent == null ? 0
                        : (this.talent.ordinal() + 1) % talents.length];
                this.focus = this.talent; rebuildWidgets();
            }).bounds(sx + 94, this.talentY + 10, BUTTON, BUTTON).build());
        }
        // Greater Valkyrie classes pick a branch.
        this.branchY = -1;
        if (needsBranch()) {
            ValkyrieTraits.Branch[] branches = ValkyrieTraits.Branch.values();
            int bx = this.classOnly ? this.left : sx;
            // In class-only mode the branch row sits below the scrolled class list, at the same
            // height as Confirm; otherwise it goes under the sub-race or talent controls.
            int by = this.classOnly ? this.top + 22 + this.rows * ROW + 6 : y + 14;
            // branchY is left at -1 in class-only mode, so render() draws no branch label there.
            if (!this.classOnly) this.branchY = y + 4;
            addRenderableWidget(OrnateButton.builder(Component.literal("<"), btn -> {
                // Same wrap-around stepping as the talent arrows, over the branch enum.
                this.branch = branches[(this.branch == null ? branches.length - 1
                        : (this.branch.ordinal() + branches.length - 1) % branches.length)];
                this.focus = this.branch; rebuildWidgets();
            }).bounds(bx, by, BUTTON, BUTTON).build());
            addRenderableWidget(OrnateButton.builder(this.branch == null
                    ? Component.translatable("screen.zalvoro.choose_talent") : this.branch.displayName(), btn -> {
                if (this.branch == null) this.branch = branches[0];
                this.focus = this.branch; rebuildWidgets();
            }).bounds(bx + 20, by, 72, BUTTON).build());
            addRenderableWidget(OrnateButton.builder(Component.literal(">"), btn -> {
                this.branch = branches[this.branch == null ? 0
                        : (this.branch.ordinal() + 1) % branches.length];
                this.focus = this.branch; rebuildWidgets();
            }).bounds(bx + 94, by, BUTTON, BUTTON).build());
        }
        if (!this.lineageOnly && !classless()) {
            y = this.top + 22;
            for (int i = 0; i < RpgClass.values().length; i++) {
                RpgClass c = RpgClass.values()[i];
                int row = i - this.classScroll;
                // A forbidden class still gets a button so its description can be read; it is
                // struck through in dark red.
                boolean allowed = c.allowedFor(this.race, this.sub);
                Component label = allowed ? c.displayName()
                        : c.displayName().copy().withStyle(ChatFormatting.DARK_RED, ChatFormatting.STRIKETHROUGH);
                Button b = addRenderableWidget(OrnateButton.builder(label, btn -> {
                    // Clicking a forbidden class only moves focus, so cls can never hold a class
                    // disallowed for the current lineage by this path.
                    if (allowed) this.cls = c;
                    this.focus = c; rebuildWidgets();
                }).bounds(classX(), y + row * ROW, classW(), BUTTON).build());
                b.active = this.cls != c;
                b.visible = row >= 0 && row < this.rows;
            }
        }
        this.confirm = addRenderableWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.confirm"), b -> {
            // The button is inactive unless ready() holds, and the check repeats here before the
            // send. Absent class, talent or branch are sent as empty strings.
            if (ready()) {
                // ready() has checked race, sub-race, class and any needed talent or branch for
                // null, so the id reads here are covered.
                PacketDistributor.sendToServer(new ChooseRaceClassPayload(
                        this.race.id, this.sub.id, classless() ? "" : this.cls.id,
                        needsTalent() ? this.talent.id : "", needsBranch() ? this.branch.id : ""));
                onClose();
            }
        }).bounds(this.panelX, this.top + 22 + this.rows * ROW + 6, this.panelW, 20).build());
        this.confirm.active = ready();
    }

    /** Commoners (and only them) must pick a talent to finish choosing. In the
     *  lineage re-pick it only shows while no talent has been chosen yet. */
    private boolean needsTalent() {
        // In lineage-only mode a player who already has a talent keeps it and is not offered the
        // talent controls.
        return this.sub == com.zalvoro.rpg.SubRace.COMMONER
                && (!this.lineageOnly || com.zalvoro.client.ClientData.PLAYER.getTalent() == null);
    }

    /** Greater Valkyrie classes must pick a branch; hidden in the lineage re-pick. */
    private boolean needsBranch() {
        // Needs cls set, so choosing a non-Valkyrie class, or clearing cls in checkClass(), hides
        // the branch controls again.
        return !this.lineageOnly && this.cls != null && this.cls.greaterValkyrie();
    }

    /** Always false: every character takes a class. */
    private boolean classless() {
        return false;
    }

    /**
     * The class must also pass allowedFor() for the current race and sub-race. Talent and branch
     * count only when their controls are shown.
     */
    private boolean ready() {
        return this.race != null && this.sub != null
                && (classless() || (this.cls != null && this.cls.allowedFor(this.race, this.sub)))
                && (!needsTalent() || this.talent != null)
                && (!needsBranch() || this.branch != null);
    }

    private void checkClass() {
        // Keeps the selection valid after a lineage change. This is why ready() fails until an
        // allowed class is chosen. The lineage re-pick has no class column, so it starts again
        // from the kept class each time.
        if (this.lineageOnly) this.cls = ClientData.PLAYER.getRpgClass();
        if (this.cls != null && !this.cls.allowedFor(this.race, this.sub)) this.cls = null;
    }

    /**
     * Header 22, the rows, then 30 for the confirm bar; 11 rows gives 272.
     */
    private int frameHeight() { return 22 + this.rows * ROW + 30; }

    private int clampScroll(int scroll, int count) {
        // The outer max catches lists shorter than the viewport: 4 entries with 11 rows gives
        // min(s, -7), raised to 0. With 14 entries and 11 rows the offset ranges 0..3.
        return Math.max(0, Math.min(scroll, count - this.rows));
    }

    /** 0 = races, 1 = classes, -1 = neither. Lineage-only re-pick never shows the race
     *  column; class-only shows just the classes. Bounds include the scrollbar track. */
    private int columnAt(double mouseX, double mouseY) {
        if (this.lineageOnly || (mouseY < this.top + 22 || mouseY >= this.top + 22 + this.rows * ROW)) return -1;
        // The hit area includes the gap and the 3 px scrollbar right of the buttons, so wheel and
        // drag work on the bar.
        if (mouseX >= classX() && mouseX < classX() + classW() + BAR + 1) return 1;
        if (!this.classOnly && mouseX >= this.left && mouseX < this.left + 88 + BAR + 1) return 0;
        return -1;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The description panel takes the wheel first, and only while its text still overflows
        // after scaling.
        if (this.descOverflow > 0 && scrollY != 0 && mouseX >= this.panelX && mouseX < this.panelX + this.panelW
                && mouseY >= this.top + 22 && mouseY < this.top + 22 + this.rows * ROW) {
            // Moves 10 px per notch; scrolling up (positive scrollY) lowers the offset toward the
            // top, clamped to 0..descOverflow.
            this.descScroll = Math.max(0, Math.min(this.descOverflow,
                    this.descScroll - (int) Math.signum(scrollY) * 10));
            return true;
        }
        int col = columnAt(mouseX, mouseY);
        if (col >= 0 && scrollY != 0) {
            // The wheel moves one row per notch, up for positive scrollY.
            int step = scrollY > 0 ? -1 : 1;
            if (col == 0) this.raceScroll = clampScroll(this.raceScroll + step, Race.values().length);
            else this.classScroll = clampScroll(this.classScroll + step, RpgClass.values().length);
            // Rebuilding re-runs init(), which re-evaluates button visibility for the new offset.
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private boolean dragBar(double mouseX, double mouseY) {
        int col = columnAt(mouseX, mouseY);
        // Race bar sits 1 px right of the 88-wide race buttons; the class bar 1 px right of the
        // class buttons, matching where scrollBar() draws them.
        int barX = col == 0 ? this.left + 89 : classX() + classW() + 1;
        if (col < 0 || mouseX < barX || mouseX >= barX + BAR) return false;
        int count = col == 0 ? Race.values().length : RpgClass.values().length;
        // No bar is drawn for lists that fit, so clicks there fall through.
        if (count <= this.rows) return false;
        // t is the cursor's fraction down the column. With 14 entries and 11 rows, t = 0.5 gives
        // round(1.5) = 2.
        double t = (mouseY - (this.top + 22)) / (this.rows * ROW);
        int scroll = clampScroll((int) Math.round(t * (count - this.rows)), count);
        if (col == 0) this.raceScroll = scroll; else this.classScroll = scroll;
        rebuildWidgets();
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button, so other buttons reach the widgets normally.
        if (button == 0 && dragBar(mouseX, mouseY)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging along the bar scrolls the list to the cursor position.
        if (button == 0 && dragBar(mouseX, mouseY)) return true;
        // Drags that start elsewhere go to the default handling.
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /** Scrollable-list thumb, shown only when rows are hidden. */
    private void scrollBar(GuiGraphics g, int x, int count, int scroll) {
        // Nothing is drawn for a list that fits, which also keeps count - rows above zero for the
        // division below.
        if (count <= this.rows) return;
        int y0 = this.top + 22;
        int h = this.rows * ROW - 2;
        // Thumb length is proportional to the visible share, at least 12 px; 11 rows of 14 gives h
        // = 218 and thumb = 171.
        int thumb = Math.max(12, h * this.rows / count);
        // Top offset scales the free track by scroll / max scroll: with the numbers above, scroll
        // 3 puts the thumb at y0 + 47, the bottom.
        int ty = y0 + (h - thumb) * scroll / (count - this.rows);
        g.fill(x, y0, x + BAR, y0 + h, 0x80000000);
        g.fill(x, ty, x + BAR, ty + thumb, GuiDraw.GOLD_DIM);
        g.fill(x, ty, x + BAR - 1, ty + thumb - 1, GuiDraw.GOLD);
    }

    /**
     * Set in init() and read by render(); -1 means the label is not drawn.
     */
    private int talentY = -1;
    private int branchY = -1;

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick); // dark overlay behind
        int w = Math.min(this.width - 16, 560);
        // The frame reaches 10 px past the content on each side and 8 px above, and is drawn here
        // so widgets land on top of it.
        GuiDraw.panel(g, this.left - 10, this.top - 8, w + 20, frameHeight() + 12);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Renders the overlay + every widget; the panel above sits beneath them.
        super.render(g, mouseX, mouseY, partialTick);
        // Rendered after the buttons so they read over their fills.
        int w = Math.min(this.width - 16, 560);
        // Title is scaled or clipped to the frame width and centred.
        GuiDraw.fitCentered(g, this.font, this.title, this.width / 2, this.top, w, 0xFFFFD27F);
        if (this.classOnly) GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.class"),
                this.left, this.top + 11, 112, 0xFFAAAAAA);
        else if (!this.lineageOnly) {
            GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.race"),
                    this.left, this.top + 11, 88, 0xFFAAAAAA);
            GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.subrace"),
                    this.left + 92, this.top + 11, 112, 0xFFAAAAAA);
            GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.class"),
                    this.left + 208, this.top + 11, 94, 0xFFAAAAAA);
        } else if (this.race != null) {
            // Lineage re-pick keeps the race — show its name as the header.
            GuiDraw.fit(g, this.font, this.race.displayName(),
                    this.left, this.top + 11, this.panelX - this.left - 4, 0xFF000000 | this.race.color);
        }
        // Scroll bars: class-only has just the class list; the full picker gets one
        // for the races and one for the classes.
        if (this.classOnly) {
            scrollBar(g, classX() + classW() + 1, RpgClass.values().length, this.classScroll);
        } else if (!this.lineageOnly) {
            scrollBar(g, this.left + 89, Race.values().length, this.raceScroll);
            // The class scrollbar sits right of the 92-wide class column, at the same x dragBar()
            // uses.
            if (!classless()) scrollBar(g, this.left + 301, RpgClass.values().length, this.classScroll);
            else wrap(g, Component.translatable("screen.zalvoro.doppel_classless"),
                    this.top + 24, 92, 0xC9B8FF, this.top + 22 + this.rows * ROW, this.left + 208);
        }
        int py = this.top + 22;
        // Panel spans the rows plus 2, and its last 13 px are kept for the pick summary.
        int ph = this.rows * ROW + 2;
        if (needsTalent() && this.talentY >= 0) {
            GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.talent"),
                    this.lineageOnly ? this.left : this.left + 92, this.talentY, 112, 0xFFAAAAAA);
        }
        if (needsBranch() && this.branchY >= 0) {
            GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.valkyrie_branch"),
                    this.left + 92, this.branchY, 112, 0xFFAAAAAA);
        }
        g.fill(this.panelX, py, this.panelX + this.panelW, py + ph, 0x90000000);
        int tw = this.panelW - 8;
        // The text wraps 8 px narrower than the panel to leave room for the panel's own scrollbar.
        renderFocus(g, focusBlocks(), py + 4, py + ph - 13, tw);
        // Running summary of the current pick along the panel's bottom line.
        MutableComponent pick = Component.empty();
        // The sub-race name stands in for the race once one is picked, since it already names the
        // lineage.
        if (this.sub != null) pick.append(this.sub.displayName().copy().withColor(this.sub.color));
        else if (this.race != null) pick.append(this.race.displayName().copy().withColor(this.race.color));
        if (this.cls != null) pick.append(Component.literal(" · "))
                .append(this.cls.displayName().copy().withColor(this.cls.color));
        if (needsTalent() && this.talent != null) pick.append(Component.literal(" · "))
                .append(this.talent.displayName().copy().withStyle(net.minecraft.ChatFormatting.GOLD));
        if (needsBranch() && this.branch != null) pick.append(Component.literal(" · "))
                .append(this.branch.displayName().copy().withColor(this.cls.color));
        GuiDraw.fit(g, this.font, pick, this.panelX + 4, py + ph - 10, tw, 0xFFFFFFFF);
    }

    /** Focus-panel state: when auto-scaling cannot fit a long description, the panel
     *  scrolls with the wheel instead. */
    private int descScroll;
    /**
     * Pixels the scaled text exceeds the viewport by; 0 means no wheel scrolling and no panel bar.
     */
    private int descOverflow;
    /**
     * Last focus seen by renderFocus(); compared by identity to spot a focus change.
     */
    private Object descFocus;

    /**
     * gap is pixels added above the block; a title is one fitted 10 px line, other text wraps at
     * 10 px per line.
     */
    private record Block(Component text, int color, int gap, boolean title) {}

    /** Draws the blocks into the panel viewport: scale-to-fit first (floor 0.7),
     *  wheel-scroll with a mini-bar when still too tall. */
    private void renderFocus(GuiGraphics g, java.util.List<Block> blocks, int top0, int bottom, int tw) {
        // A new focus starts its description from the top.
        if (this.descFocus != this.focus) { this.descFocus = this.focus; this.descScroll = 0; }
        int avail = bottom - top0;
        float scale = 1f;
        int wrapW = tw;
        int h = blocksHeight(blocks, wrapW);
        // Shrinks 0.05 per pass down to 0.7; the 0.701 bound stops the loop once the float steps
        // reach 0.7 despite rounding.
        while (h * scale > avail && scale > 0.701f) {
            scale = Math.max(0.7f, scale - 0.05f);
            // Wrapping at tw / scale keeps the on-screen width at tw: tw 200 at scale 0.8 wraps at
            // 250.
            wrapW = (int) (tw / scale);
            h = blocksHeight(blocks, wrapW);
        }
        // E.g. h 180 at scale 0.7 is 126 px; in a 100 px viewport that leaves 26 px to scroll.
        this.descOverflow = Math.max(0, Math.round(h * scale) - avail);
        // Clamped because a resize or shorter text can shrink the overflow below the old offset.
        this.descScroll = Math.min(this.descScroll, this.descOverflow);
        // Scissor clips scrolled text to the viewport, 2 px above the first line down to the
        // summary line.
        g.enableScissor(this.panelX, top0 - 2, this.panelX + this.panelW, bottom);
        g.pose().pushPose();
        // The scroll offset is applied before scaling, so it counts in screen pixels like
        // descOverflow.
        g.pose().translate(this.panelX + 4, top0 - this.descScroll, 0);
        g.pose().scale(scale, scale, 1f);
        int y = 0;
        for (Block b : blocks) {
            y += b.gap();
            if (b.title()) { GuiDraw.fit(g, this.font, b.text(), 0, y, wrapW, b.color()); y += 10; }
            else for (FormattedCharSequence line : this.font.split(b.text(), wrapW)) {
                g.drawString(this.font, line, 0, y, b.color()); y += 10;
            }
        }
        // Pose is popped and the scissor disabled before drawing the bar, so the bar itself is
        // neither scaled nor clipped.
        g.pose().popPose();
        g.disableScissor();
        if (this.descOverflow > 0) {
            // Thumb length is the visible share of the total: avail 100, overflow 26 gives
            // 10000/126 = 79.
            int barH = Math.max(10, avail * avail / (avail + this.descOverflow));
            int barY = top0 + (avail - barH) * this.descScroll / this.descOverflow;
            g.fill(this.panelX + this.panelW - 3, top0, this.panelX + this.panelW - 1, bottom, 0x60000000);
            g.fill(this.panelX + this.panelW - 3, barY, this.panelX + this.panelW - 1, barY + barH, GuiDraw.GOLD_DIM);
        }
    }

    /**
     * Must mirror renderFocus()'s layout step for step, or the fit scale and overflow will not
     * match what is drawn.
     */
    private int blocksHeight(java.util.List<Block> blocks, int width) {
        int h = 0;
        for (Block b : blocks) {
            h += b.gap() + (b.title() ? 10 : this.font.split(b.text(), width).size() * 10);
        }
        return h;
    }

    /** The focused entry: name, description, and passive/flaw/spell callouts. */
    private java.util.List<Block> focusBlocks() {
     java.util.List<Block> out = new java.util.ArrayList<>();
        // Each branch builds title, description, then callout blocks; gap values separate them by
        // 1, 3 or 4 px.
        if (this.focus instanceof Race r) {
            out.add(new Block(r.displayName(), 0xFF000000 | r.color, 0, true));
            out.add(new Block(r.description(), 0xFFDDDDDD, 1, false));
            out.add(new Block(Component.translatable("screen.zalvoro.race_points",
                    r.statPointsPerLevel()), 0xFFFFD27F, 3, false));
            if (this.lineageOnly) out.add(new Block(Component.translatable("screen.zalvoro.choose.lineage_hint"), 0xFFFFD27F, 4, false));
            if (this.classOnly) out.add(new Block(Component.translatable("screen.zalvoro.choose.class_hint"), 0xFFFFD27F, 4, false));
        } else if (this.focus instanceof SubRace s) {
            out.add(new Block(s.displayName(), 0xFF000000 | s.color, 0, true));
            out.add(new Block(s.description(), 0xFFDDDDDD, 1, false));
            out.add(new Block(Component.translatable("screen.zalvoro.subrace_passives")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.literal(" ").append(s.passives()).withStyle(ChatFormatting.GRAY)), 0xFFFFFFFF, 3, false));
            // Racial abilities with their level, tagged with the class they require.
            MutableComponent abilities = Component.translatable("screen.zalvoro.subrace_abilities")
                    .withStyle(ChatFormatting.AQUA);
            boolean first = true;
            // Ability ids without a registered spell are skipped.
            for (String id : com.zalvoro.magic.RacialAbilities.of(s)) {
                com.zalvoro.magic.Spell sp = com.zalvoro.magic.Spells.get(id);
                if (sp == null) continue;
                abilities.append(Component.literal(first ? " " : ", ").withStyle(ChatFormatting.GRAY))
                        .append(sp.displayName().copy().withStyle(ChatFormatting.WHITE))
                        .append(Component.literal(" (" + sp.requiredLevel() + ")").withStyle(ChatFormatting.DARK_GRAY));
                // A required class tag wins; the mage-only tag is shown only for abilities with no
                // required class.
                com.zalvoro.rpg.RpgClass need = com.zalvoro.magic.RacialAbilities.requiredClass(id);
                if (need != null) abilities.append(Component.literal(" [").append(need.displayName()).append("]")
                        .withStyle(ChatFormatting.DARK_PURPLE));
                else if (com.zalvoro.magic.RacialAbilities.mageOnly(id))
                    abilities.append(Component.literal(" [").append(Component.translatable("screen.zalvoro.mage_classes")).append("]")
                            .withStyle(ChatFormatting.DARK_PURPLE));
                first = false;
            }
            // first is still true when no ability resolved, and then the abilities block is left
            // out.
            if (!first) out.add(new Block(abilities, 0xFFFFFFFF, 3, false));
        } else if (this.focus instanceof Talent t) {
            out.add(new Block(t.displayName(), 0xFFFFD27F, 0, true));
            out.add(new Block(t.description(), 0xFFDDDDDD, 1, false));
            out.add(new Block(Component.translatable("screen.zalvoro.talent_hint"), 0xFF999999, 4, false));
        } else if (this.focus instanceof ValkyrieTraits.Branch b) {
            out.add(new Block(b.displayName(), 0xFF000000 | RpgClass.VALKYRIE.color, 0, true));
            out.add(new Block(b.description(), 0xFFDDDDDD, 1, false));
            out.add(new Block(Component.translatable("screen.zalvoro.valkyrie_branch_hint"), 0xFF999999, 4, false));
        } else if (this.focus instanceof RpgClass c) {
            out.add(new Block(c.displayName(), 0xFF000000 | c.color, 0, true));
            boolean forbidden = !c.allowedFor(this.race, this.sub);
            // With the forbidden note present the description gets no extra gap, since the note
            // already sits below the title.
            if (forbidden) out.add(new Block(Component.translatable("screen.zalvoro.class_forbidden"), 0xFFFF5555, 1, false));
            out.add(new Block(c.description(), 0xFFDDDDDD, forbidden ? 0 : 1, false));
            out.add(new Block(Component.translatable("screen.zalvoro.class_passives")
                    .withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(" ").append(c.passives()).withStyle(ChatFormatting.GRAY)), 0xFFFFFFFF, 3, false));
            out.add(new Block(Component.translatable("screen.zalvoro.class_flaws")
                    .withStyle(ChatFormatting.RED)
                    .append(Component.literal(" ").append(c.flaws()).withStyle(ChatFormatting.GRAY)), 0xFFFFFFFF, 3, false));
            MutableComponent spells = Component.translatable("screen.zalvoro.class_techniques")
                    .withStyle(ChatFormatting.AQUA);
            boolean first = true;
            for (com.zalvoro.magic.Spell s : com.zalvoro.magic.Spells.forClass(c)) {
                // Techniques the current race cannot use are listed but struck through in dark
                // grey.
                boolean usable = com.zalvoro.magic.Spells.allowedForRace(this.race, s);
                spells.append(Component.literal(first ? " " : ", ").withStyle(ChatFormatting.GRAY))
                        .append(usable ? s.displayName().copy().withStyle(ChatFormatting.WHITE)
                                : s.displayName().copy().withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH));
                first = false;
            }
            if (!first) out.add(new Block(spells, 0xFFFFFFFF, 3, false));
        } else {
            // Nothing focused yet: the panel shows only a general hint.
            out.add(new Block(Component.translatable("screen.zalvoro.choose.hint"), 0xFFBBBBBB, 0, false));
        }
     return out;
    }

    /**
     * Draws the text wrapped at w, 10 px per line, and returns the y below the last line.
     */
    private int wrap(GuiGraphics g, Component text, int y, int w, int color, int maxY, int x) {
        for (FormattedCharSequence line : this.font.split(text, w)) {
            g.drawString(this.font, line, x, y, color);
            y += 10;
        }
        return y;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
