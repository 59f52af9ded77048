/*
 * Shows the guild's teleporters as a paged list built from an NBT compound sent by the server, and
 * sends GuildTeleportActionPayload packets to travel to one or rename one. read copies the
 * compound into fields, init builds the buttons for the current page, and render draws the rows
 * and header around them. The cooldown is counted down locally from openedAt, which every read
 * resets, and tick rebuilds the widgets once it reaches zero so GO becomes usable. Renames and
 * travel are only sent; the server answers by calling update, which re-reads the data and rebuilds
 * the widgets.
 */
package com.zalvoro.client.screen;

import com.zalvoro.network.payload.GuildTeleportActionPayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The guild teleporter — one screen, two postures.
 * <p>
 * TRAVEL: pick a destination from the list. MANAGE: rename the guild's teleporters.
 * <p>
 * This screen mirrors list + mana + cooldown clock so the buttons can disable themselves.
 */
public class GuildTeleportScreen extends Screen {

    private static final int W = 300;
    private static final int ROWS = 7;
    private static final int ROW_H = 24;

    /**
     * Row data for one teleporter; label falls back to a numbered default translation when the
     * name is empty.
     */
    private record Entry(int id, String name, String dim, int x, int y, int z) {
        Component label() {
            return name.isEmpty()
                    ? Component.translatable("guild.zalvoro.teleporter_default", id)
                    : Component.literal(name);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private String guild = "";
    private boolean manager;
    private boolean travel;
    private float mana;
    private int cost;
    private int cooldown;
    /**
     * Holds the id of the entry being renamed, not its list index; -1 means no rename is in
     * progress.
     */
    private int renaming = -1;
    private @Nullable Component message;
    /**
     * Kept across rebuilds so paging survives updates; init clamps it when the list shrinks.
     */
    private int page;

    private int left;
    private int top;
    /**
     * Time of the last read, used as the zero point for the cooldown countdown.
     */
    private long openedAt;
    /**
     * Non-null only while the renamed entry is on the current page, which lets keyPressed submit
     * from it.
     */
    private @Nullable EditBox nameBox;

    public GuildTeleportScreen(CompoundTag data) {
        super(Component.translatable("screen.zalvoro.teleports.title"));
        read(data);
    }

    /** A list refresh arriving while the screen is already open. */
    public void update(CompoundTag data) {
        // Rebuilding is needed because init decides button state and edit rows from the fields
        // read here.
        read(data);
        rebuildWidgets();
    }

    private void read(CompoundTag data) {
        guild = data.getString("guild");
        manager = data.getBoolean("manager");
        travel = data.getBoolean("travel");
        mana = data.getFloat("mana");
        cost = data.getInt("cost");
        cooldown = data.getInt("cooldown");
        openedAt = System.currentTimeMillis();
        // The focus id only applies to managers; other players never enter rename mode from server
        // data.
        renaming = manager ? data.getInt("focus") : -1;
        message = null;
        ClientLevel level = Minecraft.getInstance().level;
        // Parsing needs the level's registry access, so the message is dropped when no level is
        // loaded.
        if (data.contains("message") && level != null) {
            message = Component.Serializer.fromJson(data.getString("message"), level.registryAccess());
        }
        entries.clear();
        ListTag list = data.getList("list", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            entries.add(new Entry(c.getInt("id"), c.getString("name"),
                    c.getString("dim"), c.getInt("x"), c.getInt("y"), c.getInt("z")));
        }
        // Jumps to the page holding the focused entry, e.g. a match at index 9 gives page 9 / 7 =
        // 1.
        if (renaming >= 0) { // show the teleporter being renamed
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id() == renaming) page = i / ROWS;
            }
        }
    }

    /**
     * Prefixes every key with this screen's namespace so call sites pass only the suffix.
     */
    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.teleports." + key, args);
    }

    private int cooldownLeft() {
        // Converts milliseconds to game ticks (50 ms each); with cooldown 100 and 2000 ms elapsed,
        // 40 ticks have passed and 60 remain, never going below 0.
        long elapsed = (System.currentTimeMillis() - openedAt) / 50;
        return (int) Math.max(0, cooldown - elapsed);
    }

    /**
     * Maps the three vanilla dimension ids to translated names and shows any other id as-is.
     */
    private static String dimName(String dim) {
        return switch (dim) {
            case "minecraft:overworld" -> Component.translatable("screen.zalvoro.teleports.dim.overworld").getString();
            case "minecraft:the_nether" -> Component.translatable("screen.zalvoro.teleports.dim.nether").getString();
            case "minecraft:the_end" -> Component.translatable("screen.zalvoro.teleports.dim.end").getString();
            default -> dim;
        };
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = Math.max(8, (height - 268) / 2);
        nameBox = null;

        // Rounds up and keeps at least one page, so 15 entries give (15 + 6) / 7 = 3 pages and an
        // empty list gives 1.
        int pages = Math.max(1, (entries.size() + ROWS - 1) / ROWS);
        page = Math.min(page, pages - 1);
        int start = page * ROWS;
        // Computed once per build, so mana or cost changes show only after an update rebuilds the
        // screen.
        boolean canGo = travel && cooldownLeft() == 0 && mana >= cost;

        for (int i = start; i < Math.min(entries.size(), start + ROWS); i++) {
            Entry e = entries.get(i);
            // Rows start 40 pixels below the top and sit ROW_H apart, matching the bands drawn in
            // render.
            int y = top + 40 + (i - start) * ROW_H;
            if (e.id() == renaming) {
                EditBox box = new EditBox(font, left + 4, y + 2, W - 96, 18, t("name"));
                box.setMaxLength(GuildTeleportActionPayload.MAX_NAME);
                box.setValue(e.name());
                addRenderableWidget(box);
                setInitialFocus(box);
                nameBox = box;
                // The screen waits for the server's refreshed list rather than updating the entry
                // locally.
                addRenderableWidget(OrnateButton.builder(t("save"),
                        b -> {
                            PacketDistributor.sendToServer(new GuildTeleportActionPayload(
                                    GuildTeleportActionPayload.RENAME, e.id(), box.getValue()));
                            // Clears rename mode locally; the edit row stays until the next
                            // rebuild.
                            renaming = -1;
                        })
                        .bounds(left + W - 88, y + 2, 84, 18).build());
                // The row being renamed gets only the box and save button, no GO or rename
                // buttons.
                continue;
            }
            if (travel) {
                // The screen closes immediately instead of waiting for confirmation.
                Button go = addRenderableWidget(OrnateButton.builder(t("go"),
                        b -> {
                            PacketDistributor.sendToServer(new GuildTeleportActionPayload(
                                    GuildTeleportActionPayload.TRAVEL, e.id(), ""));
                            onClose();
                        })
                        .bounds(left + W - 64, y + 2, 60, 18).build());
                go.active = canGo;
                if (!canGo) {
                    // A running cooldown takes precedence in the tooltip; the mana message shows
                    // only when cooldown is zero.
                    go.setTooltip(Tooltip.create(cooldownLeft() > 0 ? t("cooling") : t("no_mana", cost)));
                }
            }
            if (manager) {
                Button rn = addRenderableWidget(OrnateButton.builder(Component.literal("✎"),
                        b -> { renaming = e.id(); rebuildWidgets(); })
                        .bounds(left + W - (travel ? 86 : 26), y + 2, 20, 18).build());
                rn.setTooltip(Tooltip.create(t("rename")));
            }
        }

        // pager + close
        int footer = top + 40 + ROWS * ROW_H + 6;
        Button prev = addRenderableWidget(OrnateButton.builder(Component.literal("<"),
                b -> { page = Math.max(0, page - 1); rebuildWidgets(); })
                .bounds(left, footer, 24, 20).build());
        prev.active = page > 0;
        Button next = addRenderableWidget(OrnateButton.builder(Component.literal(">"),
                b -> { page++; rebuildWidgets(); })
                .bounds(left + 28, footer, 24, 20).build());
        next.active = page < pages - 1;
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + W - 90, footer, 90, 20).build());
    }

    /**
     * Starts at -1 so the first tick only records the current second without rebuilding.
     */
    private int lastSecond = -1;

    @Override
    public void tick() {
        super.tick();
        // Compares whole seconds, rounded up, so the check changes state at most once a second
        // and reaches 0 only when the cooldown is over.
        int s = (cooldownLeft() + 19) / 20;
        if (travel && s != lastSecond) {
            // Rebuilding only on a drop from a positive second to zero means a screen opened with
            // no cooldown never rebuilds here.
            boolean wasCooling = lastSecond > 0;
            lastSecond = s;
            if (wasCooling && s == 0) rebuildWidgets(); // cooldown ended → enable GO
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Either of these two key codes submits the rename while the box has focus, and the key is
        // consumed so the screen does not also handle it.
        if (nameBox != null && nameBox.isFocused() && (key == 257 || key == 335)) {
            PacketDistributor.sendToServer(new GuildTeleportActionPayload(
                    GuildTeleportActionPayload.RENAME, renaming, nameBox.getValue()));
            renaming = -1;
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Drawn in the background pass so the panel stays behind the widgets added in init.
        GuiDraw.panel(g, left - 12, top - 10, W + 24, 278);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fit(g, font, t("header", guild), left, top, W, 0xFFFFD27F);
        if (travel) {
            int cd = cooldownLeft();
            // Uses the same round-up as tick, so 1500 ticks left gives 75 seconds, shown as 1
            // minute and "15".
            Component info = cd > 0
                    ? t("cooldown", (cd + 19) / 20 / 60, String.format("%02d", (cd + 19) / 20 % 60))
                    : t("cost", cost, (int) mana);
            GuiDraw.fit(g, font, info, left, top + 12, W,
                    cd > 0 ? 0xFFFF8080 : (mana >= cost ? 0xFF80C0FF : 0xFFFF8080));
        } else {
            GuiDraw.fit(g, font, t("manage"), left, top + 12, W, 0xFFB0B0B0);
        }

        if (entries.isEmpty()) {
            GuiDraw.fit(g, font, t("empty"), left, top + 44, W, 0xFF909090);
        }
        int start = page * ROWS;
        for (int i = start; i < Math.min(entries.size(), start + ROWS); i++) {
            Entry e = entries.get(i);
            int y = top + 40 + (i - start) * ROW_H;
            g.fill(left, y, left + W, y + ROW_H - 2, 0x80000000);
            // Only the dark band is drawn here; the edit box covers the rest of the row.
            if (e.id() == renaming) continue; // the edit box owns this band
            // Narrows the text so it stops before the row's buttons, leaving 96 pixels for GO plus
            // rename, or 34 for rename alone.
            int textW = W - (travel ? 96 : 34);
            GuiDraw.fit(g, font, e.label(), left + 4, y + 3, textW, 0xFFFFFFFF);
            String where = dimName(e.dim()) + " · " + e.x() + " " + e.y() + " " + e.z();
            GuiDraw.fit(g, font, Component.literal(where), left + 4, y + 13, textW, 0xFF9090A0);
        }

        if (message != null) {
            // Drawn between the info line and the list, after the rows so it is not covered by
            // them.
            GuiDraw.fit(g, font, message, left, top + 26, W, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen.
        return false;
    }
}
