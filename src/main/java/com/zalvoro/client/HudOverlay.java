package com.zalvoro.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.network.payload.AppraisalPayload;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.IntroQuests;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.SubRace;

import java.util.Iterator;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** The in-game HUD: stats panel, quick-slot grid, objective box and mob sheet. */
public final class HudOverlay {

    public static final int PANEL_X = 4;
    public static final int PANEL_Y = 4;
    public static final int PANEL_W = 140;
    public static final int PANEL_H = 100;

    /** The quest strip sits in its own box under the panel and scales down. */
    static final float OBJECTIVE_SCALE = 0.8f;

    static final int OBJECTIVE_PAD_X = 9;
    static final int OBJECTIVE_PAD_Y = 8;
    static final int OBJECTIVE_MIN_H = 28;

    /** Ticks the mob sheet keeps showing after the last appraisal arrived. */
    private static final long SHEET_TIMEOUT = 10;
    private static final float SHEET_ALPHA = 0.8f;

    private HudOverlay() {
    }

    public static void register(RegisterGuiLayersEvent event) {
        // Vanilla hearts are suppressed only when the config asks for it and a character exists;
        // before a choice the panel shows just a hint, so the vanilla bar stays.
        event.wrapLayer(VanillaGuiLayers.PLAYER_HEALTH, original -> (graphics, delta) -> {
            if (!Config.REPLACE_HEALTH_HUD.get() || !ClientData.PLAYER.hasChosen()) {
                original.render(graphics, delta);
            }
        });
        // The vanilla bar still draws whenever the passive race needs food; the check runs every
        // frame, so a race change takes effect at once.
        event.wrapLayer(VanillaGuiLayers.FOOD_LEVEL, original -> (graphics, delta) -> {
            if (!hungerFree()) {
                original.render(graphics, delta);
            }
        });
        event.wrapLayer(VanillaGuiLayers.AIR_LEVEL, original -> (graphics, delta) -> {
            if (!airFree()) {
                original.render(graphics, delta);
            }
        });
        // The panel and the mob sheet draw on the mod's scaled canvas (see ModGuiScale).
        event.registerAboveAll(ZalvoRo.id("rpg_panel"), ModGuiScale.layer(HudOverlay::renderPanel));
        // Not on the scaled canvas: the grid is laid out against the hotbar, whose positions come
        // from ModGuiScale.gameWidth.
        event.registerAbove(VanillaGuiLayers.HOTBAR, ZalvoRo.id("quick_slots"),
                HudOverlay::renderQuickSlots);
        event.registerAboveAll(ZalvoRo.id("mob_sheet"), ModGuiScale.layer(HudOverlay::renderMobSheet));
    }

    /**
     * The appraised creature's sheet: name, level, race, class and skills, shown
     * while the Appraisal effect lasts and the answer is fresh.
     */
    private static void renderMobSheet(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!visible(mc) || mc.screen != null || mc.gui.getDebugOverlay().showDebugScreen()
                || mc.level == null) {
            return;
        }
        AppraisalPayload sheet = ClientData.appraisal;
        // Every condition must hold: a sheet exists, the effect is active, the answer is at most
        // SHEET_TIMEOUT ticks old, and the entity id still resolves to a living target in this
        // level.
        if (sheet == null
                || !mc.player.hasEffect(com.zalvoro.registry.ModEffects.APPRAISAL)
                || mc.level.getGameTime() - ClientData.appraisalTime > SHEET_TIMEOUT
                || !(mc.level.getEntity(sheet.entityId()) instanceof LivingEntity target)
                || !target.isAlive()) {
            return;
        }

        // The width fits the longest line.
        net.minecraft.client.gui.Font font = mc.font;
        Skill[] skills = Skill.values();
        // Room reserved for a three-digit skill value beside the longest label.
        int value = font.width("000");
        int labels = 0;
        for (Skill skill : skills) {
            labels = Math.max(labels, font.width(skill.displayName()));
        }
        // Width is the larger of label+value+padding and the longest of race, class and name plus
        // 14px margins (7 each side).
        int w = Math.max(labels + value + 14 + 8, Math.max(font.width(sheet.race()), Math.max(
                font.width(sheet.cls()), font.width(target.getDisplayName()))) + 14);
        // Clamp between a minimum width and half the screen.
        w = Math.max(112, Math.min(w, g.guiWidth() / 2 - 22));
        // 50px header (four text rows and a rule), 10px per skill, 17px for the total row.
        int h = 50 + skills.length * 10 + 17;
        int x = g.guiWidth() - w;
        // Vertically centred, but never above y=4 when the sheet is taller than the screen.
        int y = Math.max(4, g.guiHeight() / 2 - h / 2);
        RenderSystem.enableBlend();
        // The sheet is drawn translucent.
        g.setColor(1f, 1f, 1f, SHEET_ALPHA);
        GuiDraw.panel(g, x, y, w, h, GuiDraw.GLASS_HUD);

        int inner = w - 14;
        GuiDraw.fit(g, font, target.getDisplayName(), x + 7, y + 7, inner, GuiDraw.GOLD);
        GuiDraw.fit(g, font, net.minecraft.network.chat.Component.translatable(
                "hud.zalvoro.level_short", sheet.level()), x + 7, y + 17, inner, GuiDraw.GOLD_PALE);
        GuiDraw.fit(g, font, sheet.race(), x + 7, y + 27, inner, GuiDraw.TEXT);
        GuiDraw.fit(g, font, sheet.cls(), x + 7, y + 37, inner, GuiDraw.TEXT);
        g.fill(x + 7, y + 47, x + w - 7, y + 48, GuiDraw.GOLD_DARK);
        int ty = y + 51;
        int total = 0;
        for (Skill skill : skills) {
            // A stats list shorter than the skill enum shows 0 for the missing skills instead of
            // throwing.
            int stat = skill.ordinal() < sheet.stats().size() ? sheet.stats().get(skill.ordinal()) : 0;
            total += stat;
            String v = String.valueOf(stat);
            // The label is clipped to leave the value's width plus a 4px gap on the right.
            GuiDraw.fit(g, font, skill.displayName(), x + 7, ty,
                    inner - font.width(v) - 4, GuiDraw.TEXT);
            g.drawString(font, v, x + w - 7 - font.width(v), ty, 0xFFFFD27F);
            ty += 10;
        }
        // The sum of the skills, under a rule.
        g.fill(x + 7, ty, x + w - 7, ty + 1, GuiDraw.GOLD_DARK);
        String sum = String.valueOf(total);
        GuiDraw.fit(g, font, net.minecraft.network.chat.Component.translatable("stat.zalvoro.total"),
                x + 7, ty + 3, inner - font.width(sum) - 4, GuiDraw.GOLD);
        g.drawString(font, sum, x + w - 7 - font.width(sum), ty + 3, GuiDraw.GOLD_PALE);
        // Restore full opacity and blending so later layers draw normally.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    /** Whether the food bar is hidden: the race needs no food. */
    public static boolean hungerFree() {
        return RacialEvents.noHunger(ClientData.PLAYER.passiveRace());
    }

    /** Whether the air bubbles are hidden: the race is breathless or the air is full. */
    public static boolean airFree() {
        // Player may be null; a breathless race still hides the bubbles without it.
        LocalPlayer p = Minecraft.getInstance().player;
        if (RacialEvents.breathless(ClientData.PLAYER.passiveRace())) {
            return true;
        }
        // With no player the bubbles are not reported hidden.
        return p != null && p.getAirSupply() >= p.getMaxAirSupply();
    }

    static boolean visible(Minecraft mc) {
        return mc.player != null && !mc.options.hideGui && !mc.player.isSpectator();
    }

    /** Where the quick-slot strip ends on the right, or -1 when it will not be drawn. */
    static int quickSlotsRight(Minecraft mc, GuiGraphics g) {
        PlayerRpgData data = ClientData.PLAYER;
        if (mc.gameMode == null || !mc.gameMode.canHurtPlayer() || !data.hasChosen()) {
            return -1;
        }
        boolean any = false;
        for (int i = 0; i < 6; i++) {
            any |= !data.getQuickSlot(i).isEmpty();
        }
        if (!any) {
            return -1;
        }
        // Each slot is 22px wide, so the right edge is left + columns × 22.
        return quickSlotsLeft(mc, g) + quickColumns(mc, g) * 22;
    }

    /** How many columns the quick-slot grid uses in this window. */
    static int quickColumns(Minecraft mc, GuiGraphics g) {
        return fitsOneRow(quickSlotsLeft(mc, g), ModGuiScale.gameWidth(g)) ? 6 : 3;
    }

    /** Whether six slots starting at {@code left} fit before the window's right edge. */
    public static boolean fitsOneRow(int left, int guiWidth) {
        // 132 is six 22px slots; 2px is kept clear of the right edge.
        return left + 132 <= guiWidth - 2;
    }

    /** How many rows the quick-slot grid has. */
    static int quickRows(Minecraft mc, GuiGraphics g) {
        int cols = quickColumns(mc, g);
        // Ceiling division: 6 columns give 1 row, 3 give 2.
        return (6 + cols - 1) / cols;
    }

    /**
     * The hotbar's right edge, past the offhand slot and the attack indicator when
     * they sit on the right.
     */
    static int hotbarRight(Minecraft mc, GuiGraphics g) {
        // Half the vanilla hotbar's 182px width right of centre.
        int x = ModGuiScale.gameWidth(g) / 2 + 91;
        // The offhand slot sits right of the hotbar only for left-handed players, and only when it
        // holds an item.
        if (mc.player.getMainArm() == HumanoidArm.LEFT && !mc.player.getOffhandItem().isEmpty()) {
            x += 29;
        }
        // The hotbar-mode attack indicator adds its own width on the right.
        if (mc.options.attackIndicator().get() == net.minecraft.client.AttackIndicatorStatus.HOTBAR) {
            x += 24;
        }
        return x;
    }

    /** The quick-slot grid's left edge. */
    private static int quickSlotsLeft(Minecraft mc, GuiGraphics g) {
        return hotbarRight(mc, g) + 6;
    }
    // ---- The stats panel ------------------------------------------

    private static void renderPanel(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!visible(mc) || mc.gui.getDebugOverlay().showDebugScreen()) {
            return;
        }
        Font font = mc.font;
        LocalPlayer p = mc.player;
        PlayerRpgData data = ClientData.PLAYER;

        int x = PANEL_X;
        int y = PANEL_Y;
        int w = PANEL_W;

        // Before a choice, the panel is replaced by a single-line hint; popups still draw below
        // it.
        if (!data.hasChosen()) {
            // Before a character is chosen, only a hint how to open the character screen.
            Component hint = Component.translatable("hud.zalvoro.choose_hint",
                    Keybinds.CHARACTER.getTranslatedKeyMessage());
            // Hint box is text plus 9px padding each side, capped to the screen width minus 8.
            int hw = Math.min(font.width(hint) + 18, g.guiWidth() - 8);
            GuiDraw.panel(g, x, y, hw, 28, GuiDraw.GLASS_HUD);
            GuiDraw.fit(g, font, hint, x + 9, y + 10, hw - 18, GuiDraw.GOLD);
            renderPopups(g, font, x + 4, y + 28 + 6);
            return;
        }

        MutableComponent who = whoLine(data);
        Spell spell = com.zalvoro.magic.Spells.get(data.getSelectedSpell());

        // The panel widens to fit the who-line and the spell line, but never
        // past the compass band or the middle of the screen.
        int textNeed = font.width(who);
        if (spell != null) {
            // The cooldown line is measured with 999 seconds so the panel does not jump in width
            // as the countdown shortens.
            textNeed = Math.max(textNeed, Math.max(font.width(spellLine(spell)),
                    font.width(cooldownLine(spell, 999))));
        }
        // Available width stops 6px short of the compass band's left edge when it is shown,
        // otherwise at mid-screen.
        int room = CompassHud.shown()
                ? g.guiWidth() / 2 - (CompassHud.bandWidth(g) / 2) - 6 - x
                : g.guiWidth() / 2 - x;
        // PANEL_W is a floor, so on narrow screens the panel can overlap the compass or the
        // middle.
        w = Math.max(PANEL_W, Math.min(textNeed + 14 + 0, room));

        GuiDraw.panel(g, x, y, w, PANEL_H, GuiDraw.GLASS_HUD);

        // The player's face inside the medallion.
        int mx = x + 6;
        int my = y + 6;
        // The face is drawn before the medallion frame so the frame covers its edges.
        PlayerFaceRenderer.draw(g, p.getSkin(), mx + 8, my + 8, 28);
        GuiDraw.medallion(g, mx, my);

        // Text starts right of the medallion column.
        int tx = x + 54;
        // The text column runs to 7px from the panel's right edge.
        int tw = x + w - 7 - tx;

        // Row 1: name + level + (banked points).
        String name = p.getName().getString();
        g.drawString(font, font.plainSubstrByWidth(name, tw), tx, y + 7, GuiDraw.GOLD);
        g.drawString(font, net.minecraft.network.chat.Component.translatable(
                "hud.zalvoro.level_short", data.getLevel()), tx, y + 17, GuiDraw.GOLD_PALE);
        if (data.getSkillPoints() > 0) {
            Component pts = Component.translatable("hud.zalvoro.points", data.getSkillPoints());
            g.drawString(font, pts, x + w - 7 - font.width(pts), y + 17, GuiDraw.GOOD);
        }

        // Row 2: HP bar, recoloured for poison, wither and freezing.
        float hp = p.getHealth();
        float maxHp = p.getMaxHealth();
        float absorb = p.getAbsorptionAmount();
        int fill = 0xFFFF7A70;
        int shade = 0xFFC62828;
        int deep = 0xFF7A1414;
        if (p.hasEffect(MobEffects.POISON)) {
            fill = 0xFF9BD46A;
            shade = 0xFF5E9E2F;
            deep = 0xFF365C1A;
        } else if (p.hasEffect(MobEffects.WITHER)) {
            fill = 0xFF6A6A6A;
            shade = 0xFF3A3A3A;
            deep = 0xFF1A1A1A;
        } else if (p.isFullyFrozen()) {
            fill = 0xFFC8EEFF;
            shade = 0xFF7EC8E3;
            deep = 0xFF3F8AA8;
        }
        // Values are rounded up so a sliver of health never reads as 0; e.g. 7.2 HP, 3.5
        // absorption, 20 max gives "8+4 / 20".
        String hpText = (int) Math.ceil(hp) + (absorb > 0 ? "+" + (int) Math.ceil(absorb) : "")
                + " / " + (int) Math.ceil(maxHp);
        // Max health is floored at 1 to avoid dividing by zero.
        GuiDraw.bar(g, font, tx, y + 27, tw, 11, hp / Math.max(1f, maxHp),
                fill, shade, deep, hpText, 0xFFFFFFFF);
        // Absorption as a thin strip across the top of the HP bar.
        if (absorb > 0) {
            // The strip runs inside the bar's 2px border; absorption above max health caps at a
            // full strip.
            int abs = Math.round((tw - 4) * Math.min(1f, absorb / Math.max(1f, maxHp)));
            g.fill(tx + 2, y + 29, tx + 2 + abs, y + 31, 0xFFFFD54F);
        }

        // Row 3: mana bar, or a grey note for races that cannot use magic.
        double maxMana = p.getAttributeValue(ModAttributes.MAX_MANA);
        float mana = data.getMana();
        // Only a known race that cannot use magic gets the grey bar; a null race shows the normal
        // mana bar.
        boolean magicless = data.passiveRace() != null && !data.passiveRace().canUseMagic();
        if (magicless) {
            GuiDraw.bar(g, font, tx, y + 40, tw, 11, 0f,
                    0xFF606060, 0xFF505050, 0xFF404040,
                    Component.translatable("hud.zalvoro.no_magic").getString(), GuiDraw.TEXT_FAINT);
        } else {
            GuiDraw.bar(g, font, tx, y + 40, tw, 11, (float) (mana / Math.max(1.0, maxMana)),
                    0xFF7FB0FF, 0xFF2F6FE4, 0xFF1F4FB0,
                    (int) mana + " / " + (int) maxMana, GuiDraw.MANA_TEXT);
        }

        // Row 4: the who-line, spanning the panel's own width.
        int cx = x + 7;
        int cw = w - 14;
        GuiDraw.fit(g, font, who, cx, y + 55, cw, GuiDraw.TEXT_DIM);

        // Thin XP strip across the panel; full at the maximum level.
        long need = Leveling.xpToNext(data.getLevel());
        // At max level the strip is full regardless of xp, so xpToNext there is never divided by.
        float ratio = data.getLevel() >= Leveling.maxLevel()
                ? 1f : (float) Math.min(1.0, data.getXp() / (double) need);
        GuiDraw.thinBar(g, cx, y + 66, cw, ratio, GuiDraw.GOLD_PALE, GuiDraw.GOLD_DIM);

        // Row 5: gold on the left, the guild tag on the right when it fits.
        Component gold = Component.translatable(
                "hud.zalvoro.gold", com.zalvoro.economy.Economy.format(data.getGold()));
        GuiDraw.fit(g, font, gold, cx, y + 73, cw, GuiDraw.GOLD);
        if (!data.clientGuildName.isEmpty()) {
            // The guild tag gets the space left after the gold text and a 6px gap, and is dropped
            // if 20px or less remain.
            int guildRoom = cw - GuiDraw.fitWidth(font, gold, cw) - 6;
            Component guild = net.minecraft.network.chat.Component.literal("[" + data.clientGuildName + "]");
            if (guildRoom > 20) {
                GuiDraw.fitRight(g, font, guild, x + w - 7, y + 73, guildRoom, GuiDraw.TEXT_DIM);
            }
        }

        // Row 6: the selected spell in its school colour.
        if (spell != null) {
            long now = mc.level == null ? 0 : mc.level.getGameTime();
            long cdEnd = data.getCooldownEnd(spell.id());
            Component line = spellLine(spell);
            int color = 0xFF000000 | spell.school().color;
            if (cdEnd > now) {
                // Remaining ticks rounded up to whole seconds: 21 ticks show 2, 20 show 1.
                line = cooldownLine(spell, (cdEnd - now + 19) / 20);
                color = GuiDraw.BAD; // cooling down
            } else if (data.getMana() < com.zalvoro.magic.Spells.manaCost(spell)) {
                color = GuiDraw.TEXT_FAINT; // not enough mana
            }
            GuiDraw.fit(g, font, line, cx, y + 83, cw, color);
        } else {
            GuiDraw.fit(g, font, Component.translatable("hud.zalvoro.no_spell"),
                    cx, y + 83, cw, GuiDraw.TEXT_FAINT);
        }

        // The intro objective sits in its own box right beneath, scaled down
        // and wrapped over several lines.
        int below = y + PANEL_H + 4;
        int step = data.getIntroStep();
        // Objectives exist only for intro steps 0-5; other values draw no box.
        if (step >= 0 && step < 6) {
            Component objective = Component.translatable(
                    "hud.zalvoro.objective", IntroQuests.objective(step));
            float s = OBJECTIVE_SCALE;
            java.util.List<net.minecraft.util.FormattedCharSequence> lines =
                    font.split(objective, (int) ((w - 2 * OBJECTIVE_PAD_X) / s));
            float lineH = 10 * s;
            int oh = Math.max(OBJECTIVE_MIN_H,
                    Math.round(lines.size() * lineH) + 2 * OBJECTIVE_PAD_Y - 1);
            GuiDraw.panel(g, x, below, w, oh, GuiDraw.GLASS_HUD);
            // Centres the text block vertically; the -1 drops the blank pixel row below the last
            // line.
            float ty = below + (oh - (lines.size() * lineH - 1)) / 2f;
            for (int i = 0; i < lines.size(); i++) {
                g.pose().pushPose();
                g.pose().translate(x + OBJECTIVE_PAD_X, ty + i * lineH, 0);
                g.pose().scale(s, s, 1f);
                g.drawString(font, lines.get(i), 0, 0,
                        i == 0 ? GuiDraw.GOLD : GuiDraw.GOLD_PALE);
                g.pose().popPose();
            }
            // Popups move down past the objective box.
            below += oh + 4;
        }

        renderPopups(g, font, x + 4, below);
    }

    /** @return the who-line: subrace or race, then the class. */
    private static MutableComponent whoLine(PlayerRpgData data) {
        Race race = data.getRace();
        RpgClass cls = data.getRpgClass();
        SubRace sub = data.getSubRace();
        MutableComponent who = sub != null ? sub.displayName().copy()
                : race != null ? race.displayName().copy()
                : Component.empty();
        // A missing class shows the classless label, so the separator always has a right side.
        return who.append(" · ").append(cls != null ? cls.displayName()
                : Component.translatable("screen.zalvoro.classless"));
    }

    /**
     * The selected spell's line: physical techniques show name and cast key,
     * other spells also their mana cost.
     */
    private static Component spellLine(Spell spell) {
        return Spells.isPhysical(spell)
                ? Component.translatable("hud.zalvoro.technique",
                        spell.displayName(), Keybinds.CAST.getTranslatedKeyMessage())
                : Component.translatable("hud.zalvoro.spell", spell.displayName(),
                        Spells.manaCost(spell), Keybinds.CAST.getTranslatedKeyMessage());
    }

    private static Component cooldownLine(Spell spell, long seconds) {
        return Component.translatable("hud.zalvoro.spell_cooldown",
                spell.displayName(), seconds);
    }

    // ---- Quick-slot hotbar -----------------------------------------

    private static void renderQuickSlots(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden in modes where the player cannot be hurt, such as creative.
        if (!visible(mc) || mc.gameMode == null || !mc.gameMode.canHurtPlayer()) {
            return;
        }
        PlayerRpgData data = ClientData.PLAYER;
        if (!data.hasChosen()) {
            return;
        }
        boolean any = false;
        for (int i = 0; i < 6; i++) {
            any |= !data.getQuickSlot(i).isEmpty();
        }
        if (!any) {
            return;
        }
        Font font = mc.font;
        int x = quickSlotsLeft(mc, g);
        // Two rows of three when six slots do not fit beside the hotbar;
        // slots 0-2 on the top row.
        int cols = quickColumns(mc, g);
        int rows = quickRows(mc, g);
        long now = mc.level == null ? 0 : mc.level.getGameTime();

        for (int i = 0; i < 6; i++) {
            int bx = x + (i % cols) * 22;
            // Rows stack upward from the bottom; with two rows slots 0-2 sit on the upper row.
            int y = g.guiHeight() - 22 - (rows - 1 - i / cols) * 22;
            GuiDraw.slot(g, bx, y, 20);
            Spell spell = com.zalvoro.magic.Spells.get(data.getQuickSlot(i));
            if (spell != null) {
                // School-coloured frame around a darkened centre with the tier
                // numeral; a shade shrinks toward the bottom as the cooldown
                // runs, and a tint covers the slot while mana is short.
                g.fill(bx + 3, y + 3, bx + 17, y + 17, 0xFF000000 | spell.school().color);
                g.fill(bx + 4, y + 4, bx + 16, y + 16, 0x50000000);
                String tier = String.valueOf(spell.tier());
                g.drawString(font, tier, bx + 10 - font.width(tier) / 2, y + 6, 0xFFFFFF);
                long end = data.getCooldownEnd(spell.id());
                if (end > now) {
                    // Fraction of the cooldown left; cooldownTicks is floored at 1, and a longer
                    // remaining time caps at a full shade.
                    float left = Math.min(1f, (end - now)
                            / (float) Math.max(1, spell.cooldownTicks()));
                    int h = Math.round(14 * left);
                    g.fill(bx + 3, y + 17 - h, bx + 17, y + 17, 0xB0000000);
                } else if (data.getMana() < com.zalvoro.magic.Spells.manaCost(spell)) {
                    g.fill(bx + 3, y + 3, bx + 17, y + 17, 0x902030A0);
                }
            }
            // The slot's key in the bottom-right corner, drawn above the slot contents.
            String key = Keybinds.QUICK[i].getTranslatedKeyMessage().getString();
            // Key labels are cut to two characters to fit the corner.
            if (key.length() > 2) {
                key = key.substring(0, 2);
            }
            g.pose().pushPose();
            // Raised z so the label draws over item and tint fills.
            g.pose().translate(0, 0, 200);
            g.drawString(font, key, bx + 19 - font.width(key), y + 12, GuiDraw.GOLD_PALE);
            g.pose().popPose();
        }
    }

    // ---- Combat popups ---------------------------------------------

    private static void renderPopups(GuiGraphics g, Font font, int x, int y) {
        long now = System.currentTimeMillis();
        Iterator<ClientData.Popup> it = ClientData.POPUPS.iterator();
        while (it.hasNext()) {
            ClientData.Popup p = it.next();
            // Age is measured in wall-clock milliseconds, not game ticks, so popups expire even
            // while the game is paused.
            long age = now - p.createdAt();
            if (age > 2500) {
                // Expired popups are removed from the shared list while drawing.
                it.remove();
                continue;
            }
            // Fade out over the last 800 ms.
            int alpha = (int) (255 * Math.min(1.0, (2500 - age) / 800.0));
            // Nearly transparent popups are skipped and take no row.
            if (alpha < 8) {
                continue;
            }
            g.drawString(font, p.text(), x, y, (alpha << 24) | (p.color() & 0xFFFFFF));
            y += 10;
        }
    }
}
