/*
 * Client-side board screen for one block position. It decodes a server-sent CompoundTag into the
 * player's taken quests, other players' counts and the standing material requests. init builds the
 * tab bar, per-row action buttons and paging, and render draws the rows and hover tooltips. Both
 * slice the same row list at page * ROWS, so buttons and drawn rows line up. Buttons only send
 * GuildBoardActionPayload packets; the server's answer comes back through update, which re-reads
 * the tag and rebuilds the widgets. tick watches a hash of carried items so the deliver buttons
 * follow the inventory.
 */
package com.zalvoro.client.screen;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.guild.quest.GodkinBounty;
import com.zalvoro.guild.quest.GuildQuestCatalog;
import com.zalvoro.guild.quest.MaterialRequest;
import com.zalvoro.network.payload.GuildBoardActionPayload;
import com.zalvoro.rpg.AdventurerRank;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Adventurers' Board: the player's active quests, the hunt and boss quests on
 * offer, and the standing material requests any player posts and any player fills.
 */
public class GuildBoardScreen extends Screen {
    /**
     * Panel content width in pixels; row fills, text widths and the button column are all measured
     * from left and W.
     */
    private static final int W = 340;
    /**
     * Rows per page: page p shows list indices p * ROWS through p * ROWS + 3, so page 1 shows rows
     * 4 to 7.
     */
    private static final int ROWS = 4;
    /**
     * Vertical stride between rows; each row fill stops 2 pixels short to leave a gap, and the two
     * action buttons sit at y + 4 and y + 24 inside it.
     */
    private static final int ROW_H = 44;
    /**
     * Title colors indexed by level(t) - 1, so these five entries cover the clamped difficulties 1
     * to 5.
     */
    private static final int[] DIFF_COLOR = {0x7CFC00, 0xFFD700, 0xFF9030, 0xFF5050, 0xC070FF};

    /**
     * One taken quest. progress is indexed like the template's targets, team is empty for a solo
     * quest, and bounty, reward and xp at zero make the screen fall back to preview values.
     */
    private record Active(int id, GuildQuestCatalog.Template template, int[] progress,
            String team, int teamSize, boolean leader, int bounty, long reward, long xp) {
    }

    /** One standing request, flattened for the UI. {@code stored} is what of the
     *  poster's delivered stock is still waiting to be collected. */
    private record Request(int id, String name, boolean mine, Item item, int count,
            int delivered, long price, long paid, int stored) {
        /**
         * Clamped so an over-delivered request reads as full rather than negative.
         */
        int remaining() {
            return Math.max(0, count - delivered);
        }
    }

    /**
     * The board's position; every action payload and the request-posting screen carry it.
     */
    private final BlockPos pos;
    private String guild = "";
    /**
     * Overwritten by read, which clamps it to at least 1.
     */
    private int maxTaken = 2;
    /**
     * Shown through pct in the header hint only when above zero; no reward figure on this screen
     * subtracts it.
     */
    private double tax;
    private final List<Active> mine = new ArrayList<>();
    /**
     * Template id to a count shown as a status suffix on that quest's row when above zero.
     */
    private final Map<String, Integer> others = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    /**
     * Cap on this player's own postings; the post button is disabled once myRequests() reaches it.
     */
    private int requestMax = 5;
    /**
     * Bounty level used while no live bounty is taken, so the bounty row can still show level,
     * gold and xp.
     */
    private int bountyPreview;
    /**
     * Empty means not in a team; inTeam tests exactly this.
     */
    private String teamName = "";
    private int teamPresent;
    private boolean teamLeader;
    private String teamLeaderName = "";
    /**
     * Feedback text drawn under the panel; update replaces it only with a non-null value, so an
     * earlier message stays up.
     */
    @Nullable
    private Component message;

    /** Which view this is over: one of the {@code TAB_*} constants. */
    public static final int TAB_MINE = 0;
    /**
     * These values double as indices into the label array in init, where the loop index becomes
     * the tab, so their order must match that array.
     */
    public static final int TAB_REQUESTS = 1;
    public static final int TAB_HUNT = 2;
    public static final int TAB_BOSS = 3;
    private int tab;
    /**
     * Survives rebuilds so actions keep the player on the same page; init clamps it when the list
     * shrinks.
     */
    private int page = 0;
    private int left;
    private int top;
    private int lastInvHash; // so the request rows can live-update as you gather

    /**
     * Opens on the player's quests, or on the hunt tab when none are taken.
     */
    public GuildBoardScreen(BlockPos pos, CompoundTag data, @Nullable Component message) {
        // -1 asks the other constructor to choose the tab from the data.
        this(pos, data, message, -1);
    }

    public GuildBoardScreen(BlockPos pos, CompoundTag data, @Nullable Component message, int tab) {
        super(Component.translatable("screen.zalvoro.board.title"));
        this.pos = pos;
        // read runs first because the default tab depends on whether mine is empty.
        read(data);
        this.message = message;
        // With no taken quests the hunt tab opens, otherwise the player's quests.
        this.tab = tab >= 0 ? tab : mine.isEmpty() ? TAB_HUNT : TAB_MINE;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Fresh board state from the server after an action. */
    public void update(CompoundTag data, @Nullable Component message) {
        read(data);
        if (message != null) {
            this.message = message;
        }
        // Re-runs init so labels, enabled states and the page clamp follow the new data.
        rebuildWidgets();
    }

    private void read(CompoundTag data) {
        guild = data.getString("guild");
        // A missing key reads as 0, which would disable every accept button through the
        // mine.size() < maxTaken check.
        maxTaken = Math.max(1, data.getInt("maxTaken"));
        tax = data.getDouble("tax");

        // Each list is cleared first so an update replaces the board state instead of appending to
        // it.
        mine.clear();
        ListTag list = data.getList("quests", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            GuildQuestCatalog.Template template = GuildQuestCatalog.get(t.getString("template"));
            // An id the client catalog cannot resolve is dropped, so that quest neither shows nor
            // counts toward mine.size().
            if (template == null) {
                continue;
            }
            mine.add(new Active(t.getInt("id"), template, t.getIntArray("progress"),
                    t.getString("team"), t.getInt("teamSize"), t.getBoolean("leader"),
                    t.getInt("bounty"), t.getLong("reward"), t.getLong("xp")));
        }

        others.clear();
        CompoundTag o = data.getCompound("others");
        for (String k : o.getAllKeys()) {
            others.put(k, o.getInt(k));
        }

        requests.clear();
        ListTag reqs = data.getList("requests", Tag.TAG_COMPOUND);
        for (int i = 0; i < reqs.size(); i++) {
            CompoundTag r = reqs.getCompound(i);
            Item item = MaterialRequest.item(r.getString("item"));
            // Items that resolve to AIR are dropped and never become rows.
            if (item == Items.AIR) {
                continue;
            }
            requests.add(new Request(r.getInt("id"), r.getString("name"), r.getBoolean("mine"),
                    item, r.getInt("count"), r.getInt("delivered"),
                    r.getLong("price"), r.getLong("paid"), r.getInt("stored")));
        }
        // Same clamp as maxTaken: at 0 the post button could never be enabled.
        requestMax = Math.max(1, data.getInt("requestMax"));
        bountyPreview = data.getInt("bountyPreview");
        teamName = data.getString("teamName");
        teamPresent = data.getInt("teamPresent");
        teamLeader = data.getBoolean("teamLeader");
        teamLeaderName = data.getString("teamLeaderName");
    }

    private boolean inTeam() {
        return !teamName.isEmpty();
    }

    /** Translation under the board's key prefix. */
    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.board." + key, args);
    }

    @Nullable
    private Active activeOf(GuildQuestCatalog.Template tp) {
        // Compares by reference, so a row counts as taken only when the catalog hands back the
        // same Template object the taken quest was decoded to.
        for (Active a : mine) {
            if (a.template() == tp) {
                return a;
            }
        }
        return null;
    }

    /** The rows of the current tab, as (template, active-or-null). Requests has no
     *  templates and renders {@link #requests} instead. */
    private List<Map.Entry<GuildQuestCatalog.Template, Active>> rows() {
        // Requests yields no rows here, hunt yields non-boss HUNT templates followed by RESCUE
        // ones, boss yields boss HUNT templates, and each catalog row is paired with the player's
        // taken quest or null.
        List<Map.Entry<GuildQuestCatalog.Template, Active>> out = new ArrayList<>();
        if (tab == TAB_MINE) {
            for (Active a : mine) {
                out.add(new AbstractMap.SimpleEntry<>(a.template(), a));
            }
            return out;
        }
        if (tab == TAB_REQUESTS) {
            return out;
        }

        for (GuildQuestCatalog.Template tp : GuildQuestCatalog.of(GuildQuestCatalog.Kind.HUNT)) {
            // Skips a template whenever its boss flag differs from whether the boss tab is open,
            // so bosses appear only on the boss tab and other hunts only on the hunt tab.
            if (GuildQuestCatalog.boss(tp) != (tab == TAB_BOSS)) {
                continue;
            }
            out.add(new AbstractMap.SimpleEntry<>(tp, activeOf(tp)));
        }
        // Rescue quests appear only on the hunt tab, after the hunts.
        if (tab == TAB_HUNT) {
            for (GuildQuestCatalog.Template tp : GuildQuestCatalog.of(GuildQuestCatalog.Kind.RESCUE)) {
                out.add(new AbstractMap.SimpleEntry<>(tp, activeOf(tp)));
            }
        }
        return out;
    }

    private int rowCount() {
        // Paging counts requests on that tab and catalog rows elsewhere.
        return tab == TAB_REQUESTS ? requests.size() : rows().size();
    }

    /** Counts matching items without extra components in the player's inventory. */
    private int have(Item item) {
        // No player means no inventory, so every request reads as nothing carried.
        if (minecraft == null || minecraft.player == null) {
            return 0;
        }
        Inventory inv = minecraft.player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Only plain stacks count: with 40 plain iron and 24 iron carrying component changes,
            // this returns 40.
            if (!s.isEmpty() && s.getItem() == item && s.getComponentsPatch().isEmpty()) {
                n += s.getCount();
            }
        }
        return n;
    }

    /** Everything that changes the Requests tab: what you hold now. Checked each
     *  tick. */
    private int invHash() {
        // Folds the carried count for each other player's request in list order, for example
        // counts 3 then 5 give 3 * 31 + 5 = 98. Own requests are skipped because their rows show
        // no carried count.
        int h = 0;
        for (Request r : requests) {
            if (!r.mine()) {
                h = h * 31 + have(r.item());
            }
        }
        return h;
    }

    /**
     * Counts postings flagged as this player's, compared against requestMax.
     */
    private int myRequests() {
        int n = 0;
        for (Request r : requests) {
            if (r.mine()) {
                n++;
            }
        }
        return n;
    }

    private static int pages(int count) {
        // Ceiling division with a floor of 1: 9 rows give (9 + 3) / 4 = 3 pages, and 0 rows still
        // give one page, so the counter reads 1/1.
        return Math.max(1, (count + ROWS - 1) / ROWS);
    }

    @Override
    protected void init() {
        // Centers the panel horizontally and a 262-pixel-tall block vertically, never closer than
        // 6 pixels to the top.
        left = (this.width - W) / 2;
        top = Math.max(6, (this.height - 262) / 2);
        // Baseline for tick; since every rebuild passes here, a change triggers one rebuild rather
        // than one per tick.
        lastInvHash = invHash();

        // Order must match TAB_MINE, TAB_REQUESTS, TAB_HUNT, TAB_BOSS, since the index becomes the
        // tab.
        Component[] labels = {
                t("tab_mine", mine.size(), maxTaken),
                t("filter_requests", requests.size()),
                t("filter_hunt"),
                t("filter_boss")
        };
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so the lambda can capture it.
            int which = i;
            Button b = addRenderableWidget(OrnateButton.builder(labels[i], btn -> {
                tab = which;
                page = 0;
                rebuildWidgets();
            }).bounds(left + i * 86, top + 26, 84, 16).build());
            // The open tab's own button is disabled, which marks it as selected.
            b.active = tab != i;
        }

        int total = pages(rowCount());
        // Pulls a stale page back in range: page 2 with only 5 rows left gives total 2 and page 1.
        page = Math.min(page, total - 1);
        int start = page * ROWS;

        // Action buttons on the right of each row, built off what the row holds.
        int y0 = top + 46;
        // Right-hand button column, 84 pixels in from the panel's right edge.
        int bx = left + W - 84;
        if (tab == TAB_REQUESTS) {
            for (int i = start; i < Math.min(requests.size(), start + ROWS); i++) {
                requestButtons(requests.get(i), y0 + (i - start) * ROW_H, bx);
            }
        } else {
            // Built once here so the slice matches the one renderQuests computes each frame.
            List<Map.Entry<GuildQuestCatalog.Template, Active>> rows = rows();
            for (int i = start; i < Math.min(rows.size(), start + ROWS); i++) {
                questButtons(rows.get(i).getKey(), rows.get(i).getValue(), y0 + (i - start) * ROW_H, bx);
            }
        }

        // Bottom bar holding paging, the post button on the Requests tab, and Done.
        int by = top + 226;
        Button prev = addRenderableWidget(OrnateButton.builder(Component.literal("<"), btn -> {
            page = Math.max(0, page - 1);
            rebuildWidgets();
        }).bounds(left, by, 24, 20).build());
        prev.active = page > 0;

        Button next = addRenderableWidget(OrnateButton.builder(Component.literal(">"), btn -> {
            // total is captured at build time; a rebuild recomputes it, so it cannot go stale.
            page = Math.min(total - 1, page + 1);
            rebuildWidgets();
        }).bounds(left + 28, by, 24, 20).build());
        next.active = page < total - 1;

        if (tab == TAB_REQUESTS) {
            Button post = addRenderableWidget(OrnateButton.builder(t("request_new"), btn -> {
                if (minecraft != null) {
                    // Opens the posting screen with this board as parent.
                    minecraft.setScreen(new RequestPostScreen(this, pos));
                }
            }).bounds(left + 96, by, 140, 20).build());
            // The tooltip text follows the same test as the enabled flag.
            post.active = myRequests() < requestMax;
            post.setTooltip(Tooltip.create(myRequests() < requestMax
                    ? t("request_new_tip")
                    : t("request_too_many", requestMax)));
        }

        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), btn -> onClose())
                .bounds(left + W - 90, by, 90, 20).build());
    }

    /** The action column for one hunt/escort template row. */
    private void questButtons(GuildQuestCatalog.Template tp, @Nullable Active a, int y, int bx) {
        // No taken quest on this row: build an accept button.
        if (a == null) {
            boolean teamHunt = inTeam();
            // Bosses are never rank-locked; other templates lock when their clamped level exceeds
            // what the player's rank allows.
            boolean locked = !GuildQuestCatalog.boss(tp) && level(tp) > rank().maxDifficulty();

            Button b = addRenderableWidget(OrnateButton.builder(
                    locked ? t("locked")
                            : teamHunt ? t("accept_team")
                                    : t("accept"),
                    btn -> PacketDistributor.sendToServer(
                            new GuildBoardActionPayload(pos, GuildBoardActionPayload.ACCEPT, 0, tp.id())))
                    .bounds(bx, y + 4, 80, 18).build());
            // Enabled only when not locked, a slot is free and, for a team member, the player is
            // the leader.
            b.active = !locked && mine.size() < maxTaken
                    && (!teamHunt || teamLeader);
            // The tooltip gives the first reason that applies, in the order lock, slots,
            // leadership, team terms; a solo player with a free slot on an unlocked quest gets
            // none.
            if (locked) {
                b.setTooltip(Tooltip.create(t("rank_locked",
                        AdventurerRank.requiredFor(level(tp)).displayName(), rank().displayName())));
            } else if (mine.size() >= maxTaken) {
                b.setTooltip(Tooltip.create(t("too_many", maxTaken)));
            } else if (teamHunt && !teamLeader) {
                b.setTooltip(Tooltip.create(t("team_leader_only", teamLeaderName)));
            } else if (teamHunt) {
                b.setTooltip(Tooltip.create(t("team_accept_tip",
                        teamName, teamPresent, TeamManager.countFactor(teamPresent),
                        TeamManager.levelBonus(teamPresent))));
            }
            return;
        }

        // A taken quest shows a disabled label carrying the hint, plus abandon/withdraw.
        Button info = addRenderableWidget(OrnateButton.builder(t("hunting"), btn -> {
        }).bounds(bx, y + 4, 80, 18).build());
        // Disabled with an empty handler; it exists only to carry the hint tooltip.
        info.active = false;
        info.setTooltip(Tooltip.create(t(tp.kind() == GuildQuestCatalog.Kind.RESCUE
                ? "rescue_hint" : "hunt_hint")));

        // A non-leader on a team quest gets withdraw; a leader or a solo player gets abandon. Both
        // send the same ABANDON action with the quest id.
        boolean teamQuest = !a.team().isEmpty();
        Button abandon = addRenderableWidget(OrnateButton.builder(
                teamQuest && !a.leader() ? t("withdraw")
                        : t("abandon"),
                btn -> PacketDistributor.sendToServer(
                        GuildBoardActionPayload.of(pos, GuildBoardActionPayload.ABANDON, a.id())))
                .bounds(bx, y + 24, 80, 16).build());
        if (teamQuest) {
            abandon.setTooltip(Tooltip.create(a.leader() ? t("abandon_team_tip")
                    : t("withdraw_tip")));
        }
    }

    /** The action column for one standing material request row. */
    private void requestButtons(Request r, int y, int bx) {
        // The poster gets collect and cancel; everyone else gets deliver.
        if (r.mine()) {
            Button take = addRenderableWidget(OrnateButton.builder(
                    t("request_collect", r.stored()),
                    btn -> PacketDistributor.sendToServer(
                            GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_COLLECT, r.id())))
                    .bounds(bx, y + 4, 80, 18).build());
            // Collect is enabled only when delivered stock is waiting.
            take.active = r.stored() > 0;
            take.setTooltip(Tooltip.create(t("request_collect_tip")));

            Button cancel = addRenderableWidget(OrnateButton.builder(t("request_cancel"),
                    btn -> PacketDistributor.sendToServer(
                            GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_CANCEL, r.id())))
                    .bounds(bx, y + 24, 80, 16).build());
            // Cancel stays enabled while anything is still outstanding or waiting, so a fully
            // delivered and collected request cannot be cancelled.
            cancel.active = r.remaining() > 0 || r.stored() > 0;
            cancel.setTooltip(Tooltip.create(t("request_cancel_tip",
                    Economy.format(Math.max(0, r.price() - r.paid())))));
            return;
        }

        int have = have(r.item());
        // Deliverable amount: holding 50 of a request for 64 with 30 delivered gives remaining 34
        // and n = 34.
        int n = Math.min(have, r.remaining());
        Button deliver = addRenderableWidget(OrnateButton.builder(t("request_deliver"),
                btn -> PacketDistributor.sendToServer(
                        GuildBoardActionPayload.of(pos, GuildBoardActionPayload.REQUEST_DELIVER, r.id())))
                .bounds(bx, y + 4, 80, 18).build());
        deliver.active = n > 0;
        // Three tooltip cases: already full, deliverable with its pay preview, or none carried.
        deliver.setTooltip(Tooltip.create(r.remaining() <= 0 ? t("request_full")
                : n > 0 ? t("request_deliver_tip", n, r.item().getDescription(),
                        Economy.format(payFor(r, n)))
                : t("request_none_tip", r.item().getDescription())));
    }

    /** What will be paid for {@code n} more of {@code r}: the price is earned pro
     *  rata, the full price once the last item is in, minus what was already paid. */
    private static long payFor(Request r, int n) {
        // Capped at count so surplus items earn nothing. Integer division floors the pro-rata
        // share: price 1000, count 64, delivered 30, paid 468, n 10 gives after 40, owed 1000 * 40
        // / 64 = 625, pay 157. Reaching count owes the full price, so rounding leftovers land on
        // the last delivery. A count of 0 makes after 0, which takes the full-price branch.
        int after = Math.min(r.count(), r.delivered() + n);
        long owed = after >= r.count()
                ? r.price()
                : r.price() * after / Math.max(1, r.count());
        return Math.max(0, owed - r.paid());
    }

    @Override
    public void tick() {
        // The hash covers requests whatever tab is open, so a change rebuilds the current tab's
        // buttons, not only the Requests tab.
        super.tick();
        // The Requests tab is a live view of your own bag: rebuild when it changes,
        // or "you have 64" would sit there while you walked over with the ore in hand.
        int h = invHash();
        if (h != lastInvHash) {
            // The rebuild's init stores the new hash, so this fires once per change.
            rebuildWidgets();
        }
    }

    // ---- helpers --------------------------------------------------------

    private static int level(GuildQuestCatalog.Template t) {
        // Clamped to 1 through 5 so DIFF_COLOR and the difficulty keys stay in range: 7 becomes 5
        // and 0 becomes 1.
        return Math.max(1, Math.min(5, t.difficulty()));
    }

    private AdventurerRank rank() {
        // Without a player, the locks and reward factor use COPPER.
        return minecraft != null && minecraft.player != null
                ? AdventurerRank.of(minecraft.player)
                : AdventurerRank.COPPER;
    }

    // ---- drawing --------------------------------------------------------

    private static boolean bounty(GuildQuestCatalog.Template t) {
        // The one bounty template is recognized by its id.
        return "godkin_bounty".equals(t.id());
    }

    /** The open bounty's level, from whatever the server last shipped: the live one
     *  once taken, otherwise the preview riding along with every board sync. */
    private int bountyLevel(@Nullable Active a) {
        // The live level once a bounty is taken and the server has set it, otherwise the preview.
        return a != null && a.bounty() > 0 ? a.bounty() : bountyPreview;
    }

    /** Gold after this adventurer's rank factor (see {@link AdventurerRank}). */
    private long gold(GuildQuestCatalog.Template t, @Nullable Active a) {
        // A bounty uses the live reward when set, else the amount GodkinBounty derives from its
        // level. The result is then scaled by the rank factor and rounded: base 250 with factor
        // 1.2 gives 300.
        long base = bounty(t)
                ? (a != null && a.reward() > 0 ? a.reward() : GodkinBounty.reward(bountyLevel(a)))
                : t.reward();
        return Math.round(base * rank().rewardFactor());
    }

    private long xp(GuildQuestCatalog.Template t, @Nullable Active a) {
        // Unlike gold, xp is not scaled by rank.
        if (!bounty(t)) {
            return t.xp();
        }
        // Same fallback as gold: live xp when set, else derived from the bounty level.
        return a != null && a.xp() > 0 ? a.xp() : GodkinBounty.xp(bountyLevel(a));
    }

    private static int diffColor(GuildQuestCatalog.Template t) {
        return DIFF_COLOR[level(t) - 1];
    }

    private static Component difficulty(GuildQuestCatalog.Template t) {
        return t("difficulty." + level(t));
    }

    private static String pct(double v) {
        // Whole values print without a fraction: 5.0 gives "5", 2.5 gives "2.5".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Panel drawn behind the widgets, 12 pixels wider on each side than the content.
        GuiDraw.panel(g, left - 12, top - 10, W + 24, 276);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background and widgets are drawn first, so all text below sits on top of them.
        super.render(g, mouseX, mouseY, partialTick);

        // Dark strip behind the header and hint lines.
        g.fill(left - 6, top - 4, left + W + 6, top + 22, 0xA0201810);
        GuiDraw.fit(g, font, t("header", guild), left, top, W, 0xFFFFD27F);

        // Hint priority: the Requests explanation, then team terms, then the tax note, then the
        // plain rewards hint.
        Component hint = tab == TAB_REQUESTS ? t("requests_hint")
                : inTeam() ? t("team_hint",
                        teamName, teamPresent, TeamManager.countFactor(teamPresent),
                        TeamManager.levelBonus(teamPresent))
                : tax > 0 ? t("rewards_hint_tax", pct(tax))
                : t("rewards_hint");
        // Team terms get a brighter color than the other hints.
        GuiDraw.fit(g, font, hint, left, top + 11, W,
                inTeam() && tab != TAB_REQUESTS ? 0xFFE0C070 : 0xFFB8A060);

        // Only the active tab's renderer runs, and it returns the hovered row's tooltip or null.
        List<Component> tooltip = tab == TAB_REQUESTS
                ? renderRequests(g, mouseX, mouseY)
                : renderQuests(g, mouseX, mouseY);

        // One-based page counter next to the paging arrows.
        g.drawString(font, (page + 1) + "/" + pages(rowCount()),
                left + 58, top + 232, 0xAAAAAA);

        if (message != null) {
            // Wrapped to panel width, 10 pixels per line below the bottom bar.
            List<FormattedCharSequence> lines = font.split(message, W);
            for (int i = 0; i < lines.size(); i++) {
                g.drawString(font, lines.get(i), left, top + 250 + i * 10, 0xFFFFFF);
            }
        }

        // Drawn last so it covers rows and buttons.
        if (tooltip != null) {
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    /** The quest tabs: title, goals, reward and status per row. */
    @Nullable
    private List<Component> renderQuests(GuiGraphics g, int mouseX, int mouseY) {
        // Recomputed each frame in the same order init used, so the drawn rows sit next to their
        // buttons.
        List<Map.Entry<GuildQuestCatalog.Template, Active>> rows = rows();
        List<Component> tooltip = null;

        int y0 = top + 46;
        if (rows.isEmpty()) {
            GuiDraw.wrap(g, font, t("empty_mine"), left, y0 + 4, W, 0xFF909090);
        }

        int start = page * ROWS;
        for (int i = start; i < Math.min(rows.size(), start + ROWS); i++) {
            GuildQuestCatalog.Template tp = rows.get(i).getKey();
            Active a = rows.get(i).getValue();
            int y = y0 + (i - start) * ROW_H;
            // Taken rows get a green tint, open rows a dark fill.
            g.fill(left, y, left + W, y + ROW_H - 2, a != null ? 0x7020401A : 0x80000000);

            // Icons for the first target and, when present, the second, stacked in the left
            // margin.
            g.renderItem(GuildQuestCatalog.icon(tp.targets().get(0)), left + 4, y + 4);
            if (tp.targets().size() > 1) {
                g.renderItem(GuildQuestCatalog.icon(tp.targets().get(1)), left + 4, y + 22);
            }

            // Leaves 26 pixels for icons and 90 for the button column: 340 - 116 = 224.
            int textW = W - 116;

            // Title; a bounty also shows its level.
            MutableComponent title = tp.title().copy().withStyle(ChatFormatting.BOLD);
            if (bounty(tp)) {
                title.append(" ").append(t("bounty_level", bountyLevel(a)));
            }
            GuiDraw.fit(g, font, title, left + 26, y + 3, textW, 0xFF000000 | diffColor(tp));

            MutableComponent goals = Component.empty();
            for (int k = 0; k < tp.targets().size(); k++) {
                GuildQuestCatalog.Target target = tp.targets().get(k);
                if (k > 0) {
                    goals.append(" \u00b7 ");
                }
                if (a != null) {
                    // A progress array shorter than the target list counts the missing entries as
                    // 0.
                    int done = k < a.progress().length ? a.progress()[k] : 0;
                    // team quests scale the goal by team size, except for unique targets
                    int goal = !a.team().isEmpty() && !GuildQuestCatalog.unique(target)
                            ? TeamManager.scaledCount(target.count(), a.teamSize())
                            : target.count();
                    // Green once done reaches the goal, red before.
                    goals.append(Component.literal(done + "/" + goal + " ")
                            .withStyle(done >= goal ? ChatFormatting.GREEN : ChatFormatting.RED));
                } else {
                    // Untaken rows show the template's unscaled count instead of progress.
                    goals.append(target.count() + " \u00d7 ");
                }
                goals.append(GuildQuestCatalog.targetName(target));
            }
            MutableComponent kindLabel = t(bounty(tp) ? "kind_bounty"
                    : tp.kind() == GuildQuestCatalog.Kind.RESCUE ? "kind_rescue"
                    : "kind_hunt").copy();
            GuiDraw.fit(g, font, kindLabel.append(goals),
                    left + 26, y + 14, textW, 0xFFD0D1C0);

            // Reward after the rank factor; the guild tax is shown in the header.
            GuiDraw.fit(g, font,
                    t("reward", Economy.format(gold(tp, a)), xp(tp, a)),
                    left + 26, y + 24, textW, 0xFFFFD700);

            // Others holding this quest; 0 when the server sent no entry.
            int n = others.getOrDefault(tp.id(), 0);
            MutableComponent status = difficulty(tp).copy().append(" \u00b7 ")
                    .append(a != null ? t("status_mine") : t("status_open"));
            if (a != null && !a.team().isEmpty()) {
                status.append(" \u00b7 ").append(t("status_team",
                        a.team(), a.teamSize(), TeamManager.countFactor(a.teamSize())));
            }
            if (n > 0) {
                status.append(" \u00b7 ").append(t("status_others", n));
            }
            GuiDraw.fit(g, font, status, left + 26, y + 33, textW,
                    a != null ? 0xFF7CFC00 : 0xFFA0E0FF);

            // Hover stops 90 pixels short of the right edge so the button column keeps its own
            // tooltips; if several rows matched, the last one would win.
            if (mouseX >= left && mouseX < left + W - 90 && mouseY >= y && mouseY < y + ROW_H - 2) {
                tooltip = new ArrayList<>();
                tooltip.add(tp.title().copy().withStyle(ChatFormatting.GOLD));
                tooltip.add(difficulty(tp).copy().withColor(diffColor(tp)));
                for (GuildQuestCatalog.Target target : tp.targets()) {
                    MutableComponent line = Component.literal(" \u2022 " + target.count() + " \u00d7 ")
                            .append(GuildQuestCatalog.targetName(target));
                    if (bounty(tp)) {
                        // a bounty names its one exact level
                        line.append(" ").append(t("level_exact", bountyLevel(a)).copy()
                                .withStyle(ChatFormatting.AQUA));
                    } else {
                        // Shown only when the upper bound is finite; equal bounds print as one
                        // exact level.
                        int[] r = GuildQuestCatalog.levelRange(target);
                        if (r[1] < Integer.MAX_VALUE) {
                            line.append(" ").append((r[0] == r[1]
                                            ? t("level_exact", r[0])
                                            : t("level_range", r[0], r[1])).copy()
                                    .withStyle(ChatFormatting.AQUA));
                        }
                    }
                    tooltip.add(line);
                }
                tooltip.add(t("reward", Economy.format(gold(tp, a)), xp(tp, a)).copy()
                        .withStyle(ChatFormatting.YELLOW));
                if (bounty(tp)) {
                    tooltip.add(t("bounty_hint").copy().withStyle(ChatFormatting.GRAY));
                }
                tooltip.add(t(tp.kind() == GuildQuestCatalog.Kind.RESCUE
                        ? "rescue_hint" : "hunt_hint").copy().withStyle(ChatFormatting.GRAY));
                // Same lock test as the accept button, so the tooltip explains why it is disabled.
                if (!GuildQuestCatalog.boss(tp) && level(tp) > rank().maxDifficulty()) {
                    tooltip.add(t("rank_locked",
                            AdventurerRank.requiredFor(level(tp)).displayName(), rank().displayName())
                            .copy().withStyle(ChatFormatting.RED));
                }
                // Team terms for a taken team quest, or the current team's acceptance terms for an
                // untaken one.
                if (a != null && !a.team().isEmpty()) {
                    tooltip.add(t("team_quest_tip",
                            a.team(), a.teamSize(), TeamManager.countFactor(a.teamSize()),
                            TeamManager.levelBonus(a.teamSize())).copy().withStyle(ChatFormatting.AQUA));
                } else if (a == null && inTeam()) {
                    tooltip.add(t("team_accept_tip",
                            teamName, teamPresent, TeamManager.countFactor(teamPresent),
                            TeamManager.levelBonus(teamPresent)).copy().withStyle(ChatFormatting.AQUA));
                }
            }
        }
        return tooltip;
    }

    /**
     * The Requests tab: one row per standing request with the item, who posted it,
     * how far along it is, its price and a status line.
     */
    @Nullable
    private List<Component> renderRequests(GuiGraphics g, int mouseX, int mouseY) {
        List<Component> tooltip = null;
        int y0 = top + 46;
        if (requests.isEmpty()) {
            GuiDraw.wrap(g, font, t("requests_empty"), left, y0 + 4, W, 0xFF909090);
        }

        int start = page * ROWS;
        int textW = W - 116;
        for (int i = start; i < Math.min(requests.size(), start + ROWS); i++) {
            Request r = requests.get(i);
            int y = y0 + (i - start) * ROW_H;
            // Done once nothing remains; it colors the progress green and picks the poster's
            // status.
            boolean done = r.remaining() <= 0;

            // Own requests get the green tint, others a dark fill.
            g.fill(left, y, left + W, y + ROW_H - 2, r.mine() ? 0x7020401A : 0x80000000);
            // A fresh one-item stack just for the icon.
            g.renderItem(new ItemStack(r.item()), left + 4, y + 4);

            // What is wanted.
            MutableComponent what = Component.literal(r.count() + " \u00d7 ")
                    .append(r.item().getDescription());
            GuiDraw.fit(g, font, what.withStyle(ChatFormatting.BOLD),
                    left + 26, y + 3, textW, 0xFFFFE8A0);

            // Who wants it.
            Component who = r.mine() ? t("request_by_you") : t("request_by", r.name());
            GuiDraw.fit(g, font, who.copy().append(" \u00b7 ").append(
                            t("request_progress", r.delivered(), r.count()).copy()
                                    .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.WHITE)),
                    left + 26, y + 14, textW, 0xFFD0D1C0);

            // Full price and what is still unpaid.
            GuiDraw.fit(g, font, t("request_price",
                            Economy.format(r.price()), Economy.format(Math.max(0, r.price() - r.paid()))),
                    left + 26, y + 24, textW, 0xFFFFD700);

            // Your own request's state, or how many you carry for someone else's.
            Component status = r.mine()
                    ? r.stored() > 0 ? t("request_waiting", r.stored())
                    : done ? t("request_done") : t("request_open")
                    : t("request_have", have(r.item()));
            GuiDraw.fit(g, font, status, left + 26, y + 33, textW,
                    r.mine() ? 0xFF7CFC00 : 0xFFA0E0FF);

            if (mouseX >= left && mouseX < left + W - 90 && mouseY >= y && mouseY < y + ROW_H - 2) {
                tooltip = new ArrayList<>();
                tooltip.add(Component.literal(r.count() + " \u00d7 ")
                        .append(r.item().getDescription()).withStyle(ChatFormatting.GOLD));
                tooltip.add(who.copy().withStyle(ChatFormatting.GRAY));
                tooltip.add(t("request_price_tip",
                        Economy.format(r.price()), Economy.format(r.price() / Math.max(1, r.count())))
                        .copy().withStyle(ChatFormatting.YELLOW));
                tooltip.add(t(r.mine() ? "request_mine_tip" : "request_other_tip")
                        .copy().withStyle(ChatFormatting.GRAY));
                tooltip.add(t("request_plain_tip").copy().withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        return tooltip;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the board is open.
        return false;
    }
}
