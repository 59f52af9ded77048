package com.zalvoro.client.screen;

import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.network.payload.QuestActionPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lord / lizardman quest board. Each offer is a card with its full (wrapped) objective
 * text and a reward line; finished quests are tinted and their button is disabled.
 * The header comes from the lord key or the tribe id sent with the board data.
 */
public class QuestScreen extends Screen {

    private final int entityId;
    private final List<QuestOffer> offers = new ArrayList<>();
    /**
     * Kept in step with offers, so index i in both lists describes the same quest.
     */
    private final List<Boolean> done = new ArrayList<>();
    private final boolean defenseActive;
    private final boolean huntActive;  // a hunt is already running
    private final boolean lord;
    private final String tribe;          // tribe id for the header (non-lord boards)
    private final String headerKey;      // header translation key override
    private final String defenseDescKey; // defense description key override
    private final int lordName;          // index of the lord's name key (lord boards)
    private final String lordKey;        // lord-specific title key (lord boards)
    // The player's team and how many of its members are present.
    private final String teamName;
    private final int teamPresent;
    private final boolean teamLeader;
    private final String teamLeaderName;
    private int left;
    private int top;

    public QuestScreen(int entityId, CompoundTag data) {
        super(Component.translatable("screen.zalvoro.quests.title"));
        this.entityId = entityId;
        ListTag list = data.getList("offers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            offers.add(QuestOffer.load(t));
            // A missing "done" flag reads as false, so the offer stays open.
            done.add(t.getBoolean("done"));
        }
        this.defenseActive = data.getBoolean("defenseActive");
        this.huntActive = data.getBoolean("huntActive");
        this.lord = "lord".equals(data.getString("giver"));
        this.tribe = data.getString("tribe");
        this.headerKey = data.contains("header") ? data.getString("header")
                : "screen.zalvoro.quests.header";
        this.defenseDescKey = data.contains("defenseDesc") ? data.getString("defenseDesc")
                : "screen.zalvoro.quests.defense.desc";
        this.lordName = data.getInt("lordName");
        this.lordKey = data.contains("lordKey") ? data.getString("lordKey")
                : "entity.zalvoro.human_lord";
        this.teamName = data.getString("teamName");
        // Never below 1, so the team factors are never asked for zero present members.
        this.teamPresent = Math.max(1, data.getInt("teamPresent"));
        this.teamLeader = data.getBoolean("teamLeader");
        this.teamLeaderName = data.getString("teamLeaderName");
    }

    /** True when the player belongs to a team. */
    private boolean inTeam() {
        return !teamName.isEmpty();
    }

    /** Defense and hunt quests are live events rather than item deliveries. */
    private static boolean isLive(QuestOffer offer) {
        return offer.type().isDefense() || offer.type().isHunt();
    }

    private boolean liveBusy(QuestOffer offer) {
        // Hunt quests check only huntActive, defense quests only defenseActive, and deliveries are
        // never busy.
        return offer.type().isHunt() ? huntActive
                : (offer.type().isDefense() && defenseActive);
    }

    // Card height; grows in init() to fit the longest wrapped description.
    private int rowH = 52;

    private Component desc(QuestOffer o) {
        String key = "screen.zalvoro.quests." + o.type().name().toLowerCase();
        if (o.type() == QuestOffer.Type.DEFENSE) {
            // Plain defense takes its description key from the board data. Boss defense uses the
            // per-type key with the same argument order.
            return Component.translatable(this.defenseDescKey, o.waveSize(), o.count());
        }
        if (o.type().bossDefense()) {
            return Component.translatable(key + ".desc", o.waveSize(), o.count());
        }
        if (o.type().isHunt()) {
            // Hunt swaps the argument order, passing count first and waveSize second.
            return Component.translatable(key + ".desc", o.count(), o.waveSize());
        }
        return Component.translatable(key + ".desc", o.count(),
                new ItemStack(o.itemValue()).getHoverName());
    }

    /** Height of the team banner beneath the header. */
    private int extra() {
        return inTeam() ? 12 : 0;
    }

    @Override
    protected void init() {
        int panelW = 320;
        // Measure wrapped descriptions so long objective text is never clipped.
        int lines = 2;
        for (QuestOffer o : offers) {
            lines = Math.max(lines, font.split(desc(o), 188).size());
        }
        // 34 pixels for the title and reward line plus 9 per wrapped line. For example, 3 lines
        // give 34 + 27 = 61.
        this.rowH = 34 + 9 * lines;
        this.left = (this.width - panelW) / 2;
        // The panel is laid out for at least 3 cards, so short boards keep their size. The top is
        // kept at least 10 pixels from the edge, and tall boards may run off the bottom.
        this.top = Math.max(10, (this.height - (60 + extra() + Math.max(3, offers.size()) * rowH)) / 2);
        for (int i = 0; i < offers.size(); i++) {
            final QuestOffer offer = offers.get(i);
            // The index is captured as a final copy for the lambda and sent to the server to name
            // the offer.
            final int index = i;
            int y = top + 30 + extra() + i * rowH;
            boolean isDone = done.get(i);
            // In a team, live quests are accepted for the team -- the button says so.
            boolean teamLive = inTeam() && isLive(offer);
            Component label = isDone ? Component.translatable("screen.zalvoro.quests.done")
                    : isLive(offer)
                        ? Component.translatable(liveBusy(offer)
                                ? "screen.zalvoro.quests.ongoing"
                                : (teamLive ? "screen.zalvoro.quests.accept_team"
                                   : "screen.zalvoro.quests.accept"))
                        : Component.translatable("screen.zalvoro.quests.deliver");
            Button b = OrnateButton.builder(label, btn -> {
                PacketDistributor.sendToServer(new QuestActionPayload(entityId, index));
                // Live quests close the board after accepting. Deliveries keep it open, so the
                // have/need counts refresh on the next frame.
                if (isLive(offer)) this.onClose();
            }).bounds(left + 220, y + 14, 96, 20).build();
            // Only the team leader can accept a live quest for the team, so the button is
            // disabled for other members (and gets a tooltip naming the leader).
            b.active = !isDone && !liveBusy(offer) && (!teamLive || teamLeader);
            if (teamLive && !teamLeader && !isDone) {
                b.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                        Component.translatable("screen.zalvoro.quests.team_leader_only",
                                teamLeaderName)));
            } else if (teamLive && !isDone) {
                // The tooltip spells out the team-split math.
                b.setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                        Component.translatable("screen.zalvoro.quests.team_tip",
                                teamName, teamPresent,
                                com.zalvoro.guild.TeamManager.countFactor(teamPresent),
                                com.zalvoro.guild.TeamManager.levelBonus(teamPresent))));
            }
            addRenderableWidget(b);
        }
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 50, top + 30 + extra() + Math.max(3, offers.size()) * rowH + 4, 100, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // The panel extends 12 pixels left and 10 up from the content origin. Its width, 344, is
        // the 320-wide cards plus 12 on each side.
        GuiDraw.panel(graphics, left - 12, top - 10, 344,
                60 + extra() + Math.max(3, offers.size()) * rowH + 10);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        net.minecraft.network.chat.Component head;
        net.minecraft.network.chat.Component sub;
        if (lord) {
            head = net.minecraft.network.chat.Component.translatable(
                    lordKey + ".title", net.minecraft.network.chat.Component.translatable(lordKey + ".name." + lordName));
            sub = net.minecraft.network.chat.Component.translatable("screen.zalvoro.quests.lord_subtitle");
        } else {
            head = net.minecraft.network.chat.Component.translatable(
                    this.headerKey,
                    net.minecraft.network.chat.Component.translatable("tribe.zalvoro." + (tribe.isEmpty() ? "golden_mud" : tribe)));
            sub = net.minecraft.network.chat.Component.translatable("screen.zalvoro.quests.subtitle");
        }
        GuiDraw.fitCentered(g, font, head, this.width / 2, top, 320, 0xFFFFD27F);
        GuiDraw.fitCentered(g, font, sub, this.width / 2, top + 12, 320, 0xFFA0A0A0);
        // Team banner: one line under the subtitle.
        if (inTeam()) {
            net.minecraft.network.chat.Component team = net.minecraft.network.chat.Component.translatable(
                    "screen.zalvoro.quests.team_line", teamName,
                    teamPresent,
                    com.zalvoro.guild.TeamManager.countFactor(teamPresent),
                    com.zalvoro.guild.TeamManager.levelBonus(teamPresent));
            GuiDraw.fitCentered(g, font, team, this.width / 2, top + 24, 320, 0xFFE0C070);
        }
        for (int i = 0; i < offers.size(); i++) {
            QuestOffer o = offers.get(i);
            int y = top + 30 + extra() + i * rowH;
            boolean isDone = done.get(i);
            // rowH - 4 leaves a 4-pixel gap between cards. Finished cards get a green tint.
            g.fill(left, y, left + 320, y + rowH - 4,
                    isDone ? 0x70204020 : 0x80000000);
            ItemStack icon = o.type() == QuestOffer.Type.DEFENSE ? new ItemStack(net.minecraft.world.item.Items.IRON_SWORD)
                    : new ItemStack(o.itemValue());
            g.renderItem(icon, left + 6, y + 6);
            String key = "screen.zalvoro.quests." + o.type().name().toLowerCase();
            GuiDraw.fit(g, font, net.minecraft.network.chat.Component.translatable(key + ".title").withStyle(net.minecraft.ChatFormatting.BOLD),
                    left + 28, y + 5, 188, 0xFFFFFFFF);
            // The whole objective, wrapped.
            java.util.List<net.minecraft.util.FormattedCharSequence> lines = font.split(desc(o), 188);
            for (int l = 0; l < lines.size(); l++)
                g.drawString(font, lines.get(l), left + 28, y + 16 + l * 9, 0xD0D0D0);
            // Gold reward scaled by the player's adventurer rank.
            double factor = minecraft != null && minecraft.player != null
                    ? com.zalvoro.rpg.AdventurerRank.of(minecraft.player).rewardFactor() : 1.0;
            GuiDraw.fit(g, font, net.minecraft.network.chat.Component.translatable(
                            "screen.zalvoro.quests.reward",
                            com.zalvoro.economy.Economy.format(Math.round(o.gold() * factor)),
                            com.zalvoro.economy.Economy.format(o.xp())),
                    left + 28, y + rowH - 15, 158, 0xFFFFD700);
            // Items held vs. items needed for delivery quests.
            if (!isLive(o) && minecraft != null && minecraft.player != null && !isDone) {
                int have = minecraft.player.getInventory().countItem(o.itemValue());
                g.drawString(font, have + "/" + o.count(), left + 190, y + rowH - 15,
                        have >= o.count() ? 0x7CFC00 : 0xFF7070);
            }
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
