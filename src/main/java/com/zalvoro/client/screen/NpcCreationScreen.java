/*
 * Lets a player design an NPC and sends the result to the server. init builds every widget from
 * the screen's fields, and most buttons change a field and then call rebuildWidgets so init runs
 * again and labels, enabled states and the skin row match the new choice. Typed name and title
 * text is copied into savedName and savedTitle as it changes, so a rebuild restores it. render
 * recomputes the budget line, each skill's rank and the gold cost every frame from the same
 * fields. create reads a custom skin file when one is picked, sends one CreateNpcPayload and
 * closes.
 */
package com.zalvoro.client.screen;

import com.zalvoro.Config;
import com.zalvoro.client.ClientData;
import com.zalvoro.client.NpcSkins;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.network.payload.CreateNpcPayload;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.SubRace;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * NPC creation screen. The summoner picks a name, title, lineage or creature
 * body, class, level, skin and skill weights, then sends it all in a
 * {@link CreateNpcPayload}.
 */
public class NpcCreationScreen extends Screen {

    /**
     * Panel width in pixels; layout centres this width with left, and it is also the wrap width
     * for the rule text.
     */
    private static final int W = 420;

    /** The playable, non-brute sub-races a summoner can pick. */
    private static final SubRace[] LINEAGES = Arrays.stream(SubRace.values())
            .filter(s -> !s.race.isBrute() && s.playable()).toArray(SubRace[]::new);

    /** Creature bodies offered after the lineages. */
    private static final CustomNpcEntity.Body[] BODIES = {
            CustomNpcEntity.Body.GOBLIN, CustomNpcEntity.Body.OGRE,
            CustomNpcEntity.Body.TROLL, CustomNpcEntity.Body.VICTIM};

    /**
     * Size of the combined index space for lineageIndex: the lineages come first, then the bodies,
     * so with 6 lineages index 6 is GOBLIN and index 9 is VICTIM.
     */
    private static final int OPTIONS = LINEAGES.length + BODIES.length;

    /**
     * Rebuilt on every init; its text is restored from savedName.
     */
    private EditBox nameBox;
    private EditBox titleBox;
    /**
     * Index into LINEAGES, or past it into BODIES; always kept in 0..OPTIONS-1 by the arrow
     * buttons' modulo.
     */
    private int lineageIndex = 0;
    /**
     * Ordinal into RpgClass.values(); fixClass moves it to a class the current lineage allows.
     */
    private int classIndex = 0;
    /**
     * Slider choice, clamped to 1..maxLevel() on each init; victims ignore it through
     * effectiveLevel.
     */
    private int level = 1;
    /** -1 = "Owner" (mirror the caster live), 0.. = fixed skin index. */
    private int skin = -1;
    /**
     * Arm-model toggle, offered only for non-creature skins.
     */
    private boolean slim = false;
    /**
     * One weight per skill, indexed by Skill ordinal and kept in 0..999 by the +/- buttons.
     */
    private final int[] weights = new int[Skill.values().length];

    /** Every skin PNG found on disk when the screen opened. Cycled in-screen. */
    private List<File> files = List.of();

    /**
     * Top-left corner of the panel content, recomputed on every init from the screen size.
     */
    private int left, top;
    /** Survive a rebuild (the skill +/- buttons call rebuildWidgets). */
    private String savedName = "", savedTitle = "";

    /** Levels left in the summoner's budget; caps the level slider. */
    private final int budgetLeft;

    /**
     * budgetLeft is fixed for the screen's lifetime; the level slider and budget line read it.
     */
    public NpcCreationScreen(int budgetLeft) {
        super(Component.translatable("screen.zalvoro.npc.title"));
        this.budgetLeft = budgetLeft;
    }

    /**
     * The player's level clamped to 1..100, so level 0 gives 1 and level 150 gives 100.
     */
    private int levelCap() {
        return Math.max(1, Math.min(100, ClientData.PLAYER.getLevel()));
    }

    /**
     * At least 1 even when the budget is zero or negative; a level-40 player with 25 budget left
     * gets 25.
     */
    private int maxLevel() {
        return Math.max(1, Math.min(levelCap(), budgetLeft));
    }

    /**
     * Null whenever a creature body is selected.
     */
    @Nullable private SubRace lineage() {
        return lineageIndex < LINEAGES.length ? LINEAGES[lineageIndex] : null;
    }

    private CustomNpcEntity.Body body() {
        // Lineages map to NONE; any later index is offset into BODIES.
        return lineageIndex < LINEAGES.length ? CustomNpcEntity.Body.NONE : BODIES[lineageIndex - LINEAGES.length];
    }

    /** The victim body: no class choice, fixed level. */
    private boolean victim() {
        // Also pins the class to PRIEST through fixClass and disables the class button.
        return body() == CustomNpcEntity.Body.VICTIM;
    }

    /** A victim can't be raised past its cap, no matter the slider. */
    private int effectiveLevel() {
        // A level-20 player gets a level-20 victim, a level-60 player a level-35 one; the slider
        // value is ignored.
        return victim() ? Math.min(35, levelCap()) : level;
    }

    /** Points to spread for the lineage being shown. */
    private int totalPoints() {
        SubRace s = lineage();
        // Bodies have no sub-race, so their points are counted as if the race were HUMAN, with the
        // body passed alongside.
        return CustomNpcEntity.totalSkillPoints(effectiveLevel(),
                s != null ? s.race : Race.HUMAN, body());
    }

    /** Skill grid: rows per column and column width. */
    private static final int STAT_ROWS = 3;
    /**
     * Each column plus a 10 px gap takes 143 px.
     */
    private static final int STAT_COL = 133;

    private int statX(int i) {
        // Skills fill columns top to bottom, three per column: skill 4 lands in column 1 at left +
        // 143.
        return left + (i / STAT_ROWS) * (STAT_COL + 10);
    }

    private int weightSum() {
        int s = 0;
        for (int w : weights) s += w;
        return s;
    }

    /** This skill's share of the points by weight, capped at its max rank. */
    private int rankOf(Skill skill) {
        int sum = weightSum();
        if (sum <= 0) return 0;
        // Integer division rounds down: with 30 points and weights 2 and 1, the first skill gets
        // 30*2/3 = 20, before the max-rank cap. All-zero weights give every skill 0, so the shown
        // ranks can add up to less than totalPoints.
        return Math.min(skill.creatureMaxRank(), totalPoints() * weights[skill.ordinal()] / sum);
    }

    /** Extra height taken by the rule text when it wraps past one line. */
    private int extra;

    /**
     * Runs on first open, on resize and after every rebuildWidgets, so any state that must persist
     * is held in fields.
     */
    @Override
    protected void init() {
        // Re-reads the skin folder on every rebuild, so the file part of the skin range follows
        // what is on disk.
        files = NpcSkins.files();

        // Make room for the wrapped rule text at the bottom.
        int n = Math.max(0, this.font.split(Component.translatable("screen.zalvoro.npc.rule"), W).size() - 1);
        // Ten pixels per line beyond the first: a rule that wraps onto 3 lines adds 20.
        extra = n * 10;
        left = (this.width - W) / 2;
        // Centres a 250 px tall block plus the rule's extra height vertically, never closer than 5
        // px to the top.
        top = Math.max(5, (this.height - 250 - extra) / 2);
        // Clamps again in case the budget or the player's level shrank since the slider set the
        // value.
        level = Mth.clamp(level, 1, maxLevel());

        // What the NPC *is*: name and epithet.
        int half = (W - 10) / 2;
        // Two equal columns with a 10 px gap; half is 205 for W = 420.
        nameBox = new EditBox(this.font, left, top + 20, half, 18,
                Component.translatable("screen.zalvoro.npc.name"));
        nameBox.setMaxLength(24);
        nameBox.setValue(savedName);
        nameBox.setHint(Component.translatable("screen.zalvoro.npc.name_hint"));
        nameBox.setResponder(s -> savedName = s);
        addRenderableWidget(nameBox);
        titleBox = new EditBox(this.font, left + half + 10, top + 20, half, 18,
                Component.translatable("screen.zalvoro.npc.npc_title"));
        titleBox.setMaxLength(CustomNpcEntity.MAX_TITLE_LENGTH);
        titleBox.setValue(savedTitle);
        titleBox.setHint(Component.translatable("screen.zalvoro.npc.title_hint"));
        titleBox.setResponder(s -> savedTitle = s);
        addRenderableWidget(titleBox);

        // The lineage row: < label > with hover details.
        net.minecraft.client.gui.components.Button lineage = OrnateButton.builder(lineageLabel(), b -> {}).bounds(left + 20, top + 44, half - 40, 20)
                .build();
        // Inactive, so it only shows the current lineage and its passives tooltip.
        lineage.active = false;
        addRenderableWidget(OrnateButton.builder(Component.literal("<"),
                b -> {
                    // Adds OPTIONS-1 rather than subtracting 1 so the modulo never goes negative:
                    // from 0 it wraps to the last body.
                    lineageIndex = (lineageIndex + OPTIONS - 1) % OPTIONS;
                    // Land on a usable skin instead of the owner sentinel a
                    // body blanks out.
                    if (body() != CustomNpcEntity.Body.NONE && skin < 0) skin = 0;
                    // Keep the class valid for the new lineage.
                    fixClass();
                    // Rebuild so the label, tooltip, class button state and skin row follow the
                    // new lineage or body.
                    rebuildWidgets();
                }).bounds(left, top + 44, 18, 20).build());
        addRenderableWidget(OrnateButton.builder(Component.literal(">"),
                b -> {
                    // Wraps from the last body back to the first lineage.
                    lineageIndex = (lineageIndex + 1) % OPTIONS;
                    if (body() != CustomNpcEntity.Body.NONE && skin < 0) skin = 0;
                    fixClass();
                    rebuildWidgets();
                }).bounds(left + half - 18, top + 44, 18, 20).build());
        lineage.setTooltip(Tooltip.create(
                lineage() != null ? lineage().passives() : body().passives()));
        addRenderableWidget(lineage);

        // Cycle to the next class the lineage allows.
        Button classButton = addRenderableWidget(OrnateButton.builder(classLabel(), b -> {
            // The do-while always moves at least one step, then skips classes not allowed for the
            // lineage; with a body selected lineage() is null.
            do classIndex = (classIndex + 1) % RpgClass.values().length;
            while (!RpgClass.values()[classIndex].allowedFor(null, lineage()));
            b.setMessage(classLabel());
        }).bounds(left + half + 10, top + 44, half, 20).build());
        // Victims keep the PRIEST class that fixClass sets.
        classButton.active = !victim();

        // Victims have a fixed level; others pick one up to the budget.
        double initial = maxLevel() <= 1 ? 0 : (double) (level - 1) / (maxLevel() - 1);
        if (victim()) addRenderableWidget(OrnateButton.builder(levelLabel(), b -> {}).bounds(left, top + 68, half, 20).build()).active = false;
        else addRenderableWidget(new AbstractSliderButton(left, top + 68, half, 20, levelLabel(), initial) {
            @Override protected void updateMessage() { setMessage(levelLabel()); }
            @Override protected void applyValue() {
                // Inverse mapping: 0.5 with a maximum of 21 gives 1 + round(10) = 11.
                level = 1 + (int) Math.round(this.value * (maxLevel() - 1));
            }
        });

        // The skin row: < preview > cycles owner, human presets, mod skins, custom files.
        // A body has no owner skin, so it opens on its first outfit.
        boolean creature = body() != CustomNpcEntity.Body.NONE;
        // A creature cycles 0..skins-1; a humanoid cycles -1 (owner), then the presets, then the
        // mod skins, then the files on disk.
        int skinCount = creature ? body().skins
                : CustomNpcEntity.SKINS.length + CustomNpcEntity.MOD_SKINS.length + files.size();
        int skinMin = creature ? 0 : -1;
        // Switching between bodies can leave an index past the new body's outfits, so it restarts
        // at 0.
        if (creature && skin >= skinCount) skin = 0;
        // Stepping below skinMin wraps to the last skin.
        addRenderableWidget(OrnateButton.builder(Component.literal("<"),
                b -> { if (--skin < skinMin) skin = skinCount - 1; rebuildWidgets(); })
                .bounds(left + half + 10, top + 68, 18, 20).build());
        net.minecraft.client.gui.components.Button skinButton = OrnateButton.builder(skinLabel(), b -> {}).bounds(left + half + 30, top + 68, half - 40, 20)
                .build();
        // Display only; its tooltip shows the folder custom skins are read from.
        skinButton.active = false;
        skinButton.setTooltip(Tooltip.create(Component.translatable(
                "screen.zalvoro.npc.skin_folder", NpcSkins.folder().getPath())));
        addRenderableWidget(skinButton);
        addRenderableWidget(OrnateButton.builder(Component.literal(">"),
                b -> { if (++skin >= skinCount) skin = skinMin; rebuildWidgets(); })
                .bounds(left + W - 18, top + 68, 18, 20).build());
        // Only humanoid skins have a slim or wide arm model.
        if (!creature) addRenderableWidget(OrnateButton.builder(slimLabel(),
                b -> { slim = !slim; b.setMessage(slimLabel()); }).bounds(left + half + 10, top + 92, half, 20).build());

        // The stat grid. Shift-click steps by five.
        var skills = Skill.values();
        for (int i = 0; i < skills.length; i++) {
            int idx = i, x = statX(i), y = top + 118 + (i % STAT_ROWS) * 16;
            Button minus = addRenderableWidget(OrnateButton.builder(Component.literal("-"), b -> {
                // Shift steps by 5, never below 0.
                weights[idx] = Math.max(0, weights[idx] - (Screen.hasShiftDown() ? 5 : 1));
                rebuildWidgets();
            }).bounds(x + STAT_COL - 32, y, 14, 14).build());
            Button plus = addRenderableWidget(OrnateButton.builder(Component.literal("+"), b -> {
                // Shift steps by 5, never above 999.
                weights[idx] = Math.min(999, weights[idx] + (Screen.hasShiftDown() ? 5 : 1));
                rebuildWidgets();
            }).bounds(x + STAT_COL - 16, y, 14, 14).build());
            minus.setTooltip(Tooltip.create(skills[i].description()));
            plus.setTooltip(Tooltip.create(skills[i].description()));
        }

        // Buttons follow the stat rows.
        addRenderableWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.npc.create"), b -> create())
                .bounds(left, top + 226 + extra, half, 20).build());
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + half + 10, top + 226 + extra, half, 20).build());
    }

    private void create() {
        String name = nameBox.getValue().strip();
        // An empty or whitespace-only name does nothing and leaves the screen open.
        if (name.isEmpty()) return;
        byte[] png = new byte[0];
        int sent = skin;
        // A humanoid skin past the presets and mod skins becomes a file index; with 4 presets and
        // 3 mod skins, skin 8 is file 1. Owner, preset and mod skins go negative, and bodies use
        // -1.
        int fileIndex = body() != CustomNpcEntity.Body.NONE
                ? -1
                : skin - CustomNpcEntity.SKINS.length - CustomNpcEntity.MOD_SKINS.length;
        if (fileIndex >= 0) {
            // An index past the file list falls through, and the plain skin index is sent with no
            // bytes.
            if (fileIndex < files.size()) {
                byte[] read = NpcSkins.read(files.get(fileIndex));
                // An unreadable file shows a red chat message and returns before sending, so the
                // player can pick another skin.
                if (read == null) {
                    if (this.minecraft != null && this.minecraft.player != null)
                        this.minecraft.player.displayClientMessage(
                                Component.translatable("message.zalvoro.npc_skin_invalid").withStyle(ChatFormatting.RED), false);
                    return;
                }
                png = read;
                // -2 marks a skin sent as PNG bytes.
                sent = -2;
            }
        }
        // Bodies supply their own lineage id in place of a sub-race id.
        String lineageId = lineage() != null ? lineage().id : body().lineageId();
        // The weights are cloned so the payload holds its own array, unaffected by later clicks.
        PacketDistributor.sendToServer(new CreateNpcPayload(name, titleBox.getValue().strip(),
                lineageId, RpgClass.values()[classIndex].id, effectiveLevel(),
                sent, slim, png, weights.clone()));
        onClose();
    }

    private Component lineageLabel() {
        SubRace s = lineage();
        if (s == null) return Component.translatable("screen.zalvoro.npc.creature")
                .append(" : ").append(body().displayName().copy().withStyle(ChatFormatting.GREEN));
        // Race name, then the sub-race name in the sub-race's colour.
        return s.race.displayName().copy().append(" : ").append(s.displayName().copy().withColor(s.color));
    }

    private void fixClass() {
        if (victim()) {
            // Victims always use PRIEST, whatever was picked before.
            classIndex = RpgClass.PRIEST.ordinal();
            return;
        }
        // Step to the next class the lineage allows.
        while (!RpgClass.values()[classIndex].allowedFor(null, lineage()))
            classIndex = (classIndex + 1) % RpgClass.values().length;
    }

    private Component classLabel() {
        RpgClass c = RpgClass.values()[classIndex];
        return Component.translatable("screen.zalvoro.class").append(" : ")
                .append(c.displayName().copy().withColor(c.color));
    }

    private Component levelLabel() {
        // The second number is the upper bound; a victim shows its fixed level in both places.
        return Component.translatable("screen.zalvoro.npc.level", effectiveLevel(),
                victim() ? effectiveLevel() : maxLevel());
    }

    private Component skinLabel() {
        // Creatures name their outfit in plain words.
        if (body() != CustomNpcEntity.Body.NONE) {
            // Body outfits show their name with underscores as spaces.
            return Component.translatable("screen.zalvoro.npc.skin_mod",
                    body().skinName(skin).replace('_', ' '));
        }
        if (skin == -1) return Component.translatable("screen.zalvoro.npc.skin_owner");
        if (skin < CustomNpcEntity.SKINS.length)
            return Component.translatable("screen.zalvoro.npc.skin", CustomNpcEntity.SKINS[skin]);
        int mod = skin - CustomNpcEntity.SKINS.length;
        if (mod < CustomNpcEntity.MOD_SKINS.length) {
            // Drops the leading "human/" and turns the remaining path separators into spaces.
            String id = CustomNpcEntity.MOD_SKINS[mod]
                    .substring("human/".length()).replace('/', ' ');
            return Component.translatable("screen.zalvoro.npc.skin_mod", id);
        }
        int file = mod - CustomNpcEntity.MOD_SKINS.length;
        // Shows "?" if the index is past the file list.
        String n = file < files.size() ? files.get(file).getName() : "?";
        // Names longer than 18 characters are cut to 16 plus an ellipsis, so a 20-character name
        // shows its first 16.
        return Component.translatable("screen.zalvoro.npc.skin_file", n.length() > 18 ? n.substring(0, 16) + "…" : n);
    }

    private Component slimLabel() {
        return Component.translatable(slim ? "screen.zalvoro.npc.slim" : "screen.zalvoro.npc.wide");
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Draws the frame 10 px outside the content, 262 px tall plus the rule's extra height.
        GuiDraw.panel(g, left - 10, top - 8, W + 20, 250 + 12 + extra);
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the screen is open.
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fitCentered(g, this.font, this.title, this.width / 2, top + 4, W, 0xFFFFD27F);
        // The budget line turns red when the effective level exceeds the levels left.
        GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.npc.budget",
                budgetLeft, CustomNpcEntity.GUILD_LEVEL_BUDGET), left, top + 98, (W - 10) / 2,
                effectiveLevel() <= budgetLeft ? 0xFFFFD700 : 0xFFFF6060);

        // Section header, underlined.
        GuiDraw.fit(g, this.font,
                Component.translatable("screen.zalvoro.npc.skills",
                        totalPoints()).withStyle(ChatFormatting.UNDERLINE),
                left, top + 106, W, 0xFFFFFFFF);
        var skills = Skill.values();
        for (int i = 0; i < skills.length; i++) {
            int x = statX(i), y = top + 121 + (i % STAT_ROWS) * 16;
            // Shows the rank and its weight, e.g. "20 (2)", right-aligned next to the +/- buttons;
            // the skill name is clipped to the width left over.
            String rank = rankOf(skills[i]) + " (" + weights[i] + ")";
            GuiDraw.fit(g, this.font, skills[i].displayName(), x, y,
                    STAT_COL - 40 - this.font.width(rank), 0xFFE0E0E0);
            g.drawString(this.font, rank, x + STAT_COL - 36 - this.font.width(rank), y, 0xFFD27F);
        }
        GuiDraw.fit(g, this.font, Component.translatable("screen.zalvoro.npc.skills_hint"), left, top + 186, W, 0xFF888888);
        // Widened to long before multiplying so a large per-level price can't overflow int; level
        // 20 at 50 gold per level costs 1000.
        long cost = (long) effectiveLevel() * Config.NPC_GOLD_PER_LEVEL.get();
        // The cost line turns red when the player's gold is below the cost.
        GuiDraw.fitCentered(g, this.font, Component.translatable("screen.zalvoro.npc.cost", Economy.format(cost), Economy.format(ClientData.PLAYER.getGold())), this.width / 2, top + 200, W, cost <= ClientData.PLAYER.getGold() ? 0xFFFFD700 : 0xFFFF6060);
        GuiDraw.wrapCentered(g, this.font, Component.translatable("screen.zalvoro.npc.rule"),
                this.width / 2, top + 212, W, 0xFFAAAAAA);
    }
}
