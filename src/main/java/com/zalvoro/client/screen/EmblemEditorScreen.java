/*
 * Lets the player paint a 16×16 emblem, one byte per pixel, on a working copy of the client's
 * guild emblem, and sends that copy with a background dye index to the server. init derives every
 * layout origin from the centred panel, and render and mouseClicked repeat the same swatch
 * arithmetic, so a layout change must be made in both. Clicks and drags on the grid go through
 * paint, which maps the cursor to a cell and writes either 0 or the current brush. Only Save sends
 * anything; Clear edits the local copy and Cancel just returns to the parent screen.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientGuild;
import com.zalvoro.client.GuildEmblems;
import com.zalvoro.network.payload.GuildEmblemPayload;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pixel editor for the guild emblem. Paint onto a 16×16 grid with the dye colours, erase, and pick a
 * background. The result goes up in {@link GuildEmblemPayload}.
 */
public class EmblemEditorScreen extends Screen {

	/** Screen pixels per emblem pixel. */
	private static final int CELL = 10;
	/**
	 * Sixteen cells of CELL pixels each, so 160; paint's bounds check and cell division rely on
	 * GRID being exactly 16 × CELL.
	 */
	private static final int GRID = 160;
	private static final int SWATCH = 16;

	/**
	 * Background swatches are smaller so eight in a row take 8 × (10 + 2) = 96 pixels and stay
	 * clear of the preview drawn at paletteX + 100.
	 */
	private static final int BG_SWATCH = 10;

	/**
	 * init centres a panel of this size; renderBackground draws the frame 10 pixels larger on
	 * every side.
	 */
	private static final int PANEL_W = 352;
	private static final int PANEL_H = 214;

	@Nullable
	private final Screen parent;
	/**
	 * Row-major, indexed y * 16 + x; each entry holds a brush value, so 0 for erased or a dye id
	 * plus one.
	 */
	private final byte[] pixels;
	/**
	 * Dye index 0 to 15, chosen by the background swatches.
	 */
	private int background;
	/** Current brush: 0 is the eraser, otherwise a dye id plus one. */
	private int brush = 1;

	/**
	 * Recomputed in init from the current screen size, so every hit test and draw call uses the
	 * same origins after a resize.
	 */
	private int left;
	private int top;
	private int gridX;
	private int gridY;
	private int paletteX;
	private int paletteY;
	private int bgY;

	public EmblemEditorScreen(@Nullable Screen parent) {
		super(Component.translatable("screen.zalvoro.emblem.title"));
		this.parent = parent;
		// Edit a copy, so nothing changes until the design is saved.
		this.pixels = ClientGuild.emblem().clone();
		this.background = ClientGuild.emblemBackground();
	}

	private static Component t(String key, Object... args) {
		return Component.translatable("screen.zalvoro.emblem." + key, args);
	}

	@Override
	protected void init() {
		left = (width - PANEL_W) / 2;
		top = (height - PANEL_H) / 2;
		gridX = left + 12;
		gridY = top + 26;
		paletteX = left + 190;
		paletteY = top + 40;
		// Leaves room under the two palette rows (2 × 18 = 36) for the eraser row and the
		// background label; with paletteY = top + 40 this gives top + 102.
		bgY = paletteY + SWATCH * 2 + 30;

		// Buttons stacked under the palette.
		int bx = paletteX;
		// With PANEL_H 214 the buttons start at top + 132, and the third one ends at top + 188,
		// above the hint line.
		int by = top + PANEL_H - 24 - 58;
		// Clears only the local copy; the stored emblem changes only when Save sends the payload.
		Button clear = addRenderableWidget(OrnateButton.builder(t("clear"), b -> Arrays.fill(pixels, (byte) 0))
				.bounds(bx, by, 148, 16).build());
		clear.setTooltip(Tooltip.create(t("clear_tip")));
		Button save = addRenderableWidget(OrnateButton.builder(t("save"), b -> {
			// Sends a separate copy, so the payload does not share the editor's array.
			PacketDistributor.sendToServer(new GuildEmblemPayload(pixels.clone(), background));
			onClose();
		}).bounds(bx, by + 20, 148, 16).build());
		save.setTooltip(Tooltip.create(t("save_tip")));
		addRenderableWidget(OrnateButton.builder(Component.translatable("gui.cancel"), b -> onClose())
				.bounds(bx, by + 40, 148, 16).build());
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		// Panel with a 10 pixel margin around the content.
		GuiDraw.panel(g, left - 10, top - 10,
				PANEL_W + 10 * 2, PANEL_H + 10 * 2);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		GuiDraw.heading(g, font, t("title_of", ClientGuild.name()), left, top + 4, PANEL_W);

		// Frame around the grid, then each cell in its colour.
		g.fill(gridX - 1, gridY - 1, gridX + GRID + 1, gridY + GRID + 1, -7709160);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				int px = gridX + x * CELL;
				int py = gridY + y * CELL;
				// Same row-major index as paint, so the cell drawn at column x, row y is the one
				// that column and row edit.
				g.fill(px, py, px + CELL, py + CELL, GuiEmblem.opaque(GuildEmblems.color(pixels[y * 16 + x], background)));
				g.fill(px + CELL - 1, py, px + CELL, py + CELL, 0x30000000); // Pixel seams, so nobody mistakes two colours for one.
				g.fill(px, py + CELL - 1, px + CELL, py + CELL, 0x30000000);
			}
		}

		GuiDraw.fit(g, font, t("palette"), paletteX, paletteY - 12, left + PANEL_W - paletteX, -1522854);

		for (int i = 0; i < 16; i++) {
			// Sixteen dyes in two rows of eight; for example i = 10 gives column 2, row 1, at
			// paletteX + 36, paletteY + 18.
			int sx = paletteX + (i % 8) * (SWATCH + 2);
			int sy = paletteY + (i / 8) * (SWATCH + 2);
			g.fill(sx, sy, sx + SWATCH, sy + SWATCH, GuiEmblem.opaque(GuildEmblems.dye(i)));
			// The brush holds dye id plus one, so the highlighted swatch is the one where brush
			// equals i + 1.
			if (brush == i + 1) g.renderOutline(sx - 1, sy - 1, SWATCH + 2, SWATCH + 2, -5722);
			if (mouseX >= sx && mouseX < sx + SWATCH && mouseY >= sy && mouseY < sy + SWATCH) {
				g.renderTooltip(font, Component.translatable("color.minecraft." + DyeColor.byId(i).getName()), mouseX, mouseY);
			}
		}

		// Eraser swatch below the palette, drawn in the background colour.
		int ex = paletteX;
		// Two swatch rows take 36 pixels, plus a 2 pixel gap; mouseClicked repeats this offset for
		// the hit test.
		int ey = paletteY + 36 + 2;
		g.fill(ex, ey, ex + SWATCH, ey + SWATCH, GuiEmblem.opaque(GuildEmblems.dye(background)));
		// The mark's colour is the RGB inverse of the background dye with alpha forced opaque, so
		// it contrasts with the swatch it sits on.
		g.drawString(font, "✕", ex + 4, ey + 4, 0xff000000 | 0xffffff ^ GuildEmblems.dye(background) & 0xffffff);
		GuiDraw.fit(g, font, t("eraser"), ex + SWATCH + 4, ey + 4, left + PANEL_W - (ex + SWATCH + 4), -4673892);
		if (brush == 0) g.renderOutline(ex - 1, ey - 1, SWATCH + 2, SWATCH + 2, -5722);

		// Background colour swatches.
		GuiDraw.fit(g, font, t("background"), paletteX, bgY - 11, left + PANEL_W - paletteX, -1522854);
		for (int i = 0; i < 16; i++) {
			int sx = paletteX + (i % 8) * (BG_SWATCH + 2);
			int sy = bgY + (i / 8) * (BG_SWATCH + 2);
			g.fill(sx, sy, sx + BG_SWATCH, sy + BG_SWATCH, GuiEmblem.opaque(GuildEmblems.dye(i)));
			if (background == i) g.renderOutline(sx - 1, sy - 1, BG_SWATCH + 2, BG_SWATCH + 2, -5722);
		}

		// Preview of the design on its background.
		int pvx = paletteX + 100;
		int pvy = bgY - 2;
		GuiDraw.fit(g, font, t("preview"), pvx, pvy - 11, left + PANEL_W - pvx, -1522854);
		GuiEmblem.draw(g, GuildEmblems.PREVIEW, pixels, background, pvx, pvy, 32);

		GuiDraw.fit(g, font, t("hint"), left, gridY + GRID + 4, PANEL_W, -8357786);
	}

	/** Paints the cell under the cursor; button 1 erases, any other button paints with the brush. */
	private boolean paint(double mouseX, double mouseY, int button) {
		// Right and bottom edges are excluded, so the cell coordinates below stay within 0 to 15.
		if (mouseX < gridX || mouseY < gridY || mouseX >= gridX + GRID || mouseY >= gridY + GRID) return false;
		// For example, a cursor 57 pixels right of gridX falls in column 5.
		int x = (int) ((mouseX - gridX) / CELL);
		int y = (int) ((mouseY - gridY) / CELL);
		// Button 1 always erases whatever the brush is; every other button paints with the brush.
		pixels[y * 16 + x] = (byte) (button == 1 ? 0 : brush);
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Widgets get the click first, and painting comes before swatch hits.
		if (super.mouseClicked(mouseX, mouseY, button)) return true;
		if (paint(mouseX, mouseY, button)) return true;
		// One loop tests both the palette swatch and the background swatch for the same index.
		for (int i = 0; i < 16; i++) {
			int sx = paletteX + (i % 8) * (SWATCH + 2);
			int sy = paletteY + (i / 8) * (SWATCH + 2);
			if (mouseX >= sx && mouseX < sx + SWATCH && mouseY >= sy && mouseY < sy + SWATCH) {
				brush = i + 1;
				return true;
			}
			int bx = paletteX + (i % 8) * (BG_SWATCH + 2);
			int by = bgY + (i / 8) * (BG_SWATCH + 2);
			if (mouseX >= bx && mouseX < bx + BG_SWATCH && mouseY >= by && mouseY < by + BG_SWATCH) {
				background = i;
				return true;
			}
		}
		int ex = paletteX;
		int ey = paletteY + 36 + 2;
		// The hit area reaches 60 pixels past the swatch so clicking the eraser label also selects
		// it.
		if (mouseX >= ex && mouseX < ex + SWATCH + 60 && mouseY >= ey && mouseY < ey + SWATCH) {
			brush = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Only left and right drags paint; other buttons fall through to the default handling.
		if ((button == 0 || button == 1) && paint(mouseX, mouseY, button)) return true;
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public void onClose() {
		// With a null parent this closes the screen and returns to the game.
		minecraft.setScreen(parent);
	}

	/** Keeps the game running while the editor is open. */
	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
