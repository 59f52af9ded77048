/*
 * Shows the destinations the server sent as pages of buttons, seven rows by two columns, and sends
 * the chosen key back. init builds the current page's buttons from scratch, and turn changes the
 * page and rebuilds the widgets, which runs init again. Picking a destination sets chosen before
 * sending its key, and removed sends an empty key when the screen closes without a pick, so the
 * server gets a reply either way.
 */
package com.zalvoro.client.screen;

import com.zalvoro.network.payload.GateChoicePayload;
import com.zalvoro.network.payload.GateDestinationsPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Destination picker for a gate. Each destination is a button whose tooltip shows its coordinates, its
 * distance from the player and, if known, who set it.
 */
public class GateScreen extends Screen {

	private static final int W = 300;
	private static final int H = 236;
	/** Rows of destinations per column. */
	private static final int ROWS = 7;
	private static final int COLS = 2;
	/**
	 * Fourteen destinations per page.
	 */
	private static final int PER_PAGE = ROWS * COLS;

	private final List<GateDestinationsPayload.Destination> destinations;

	private int left;
	private int top;
	private int page;
	/** True once a destination was picked, so closing does not also send an empty choice. */
	private boolean chosen;

	public GateScreen(List<GateDestinationsPayload.Destination> destinations) {
		super(Component.translatable("screen.zalvoro.gate.title"));
		this.destinations = destinations;
	}

	/** The name as it is drawn on the button, in a lightened form of its ink colour. */
	private static Component name(GateDestinationsPayload.Destination d) {
		// The destination with key "anchor" shows a translated label instead of its own name.
		if (d.key().equals("anchor")) {
			return Component.translatable("screen.zalvoro.gate.anchor");
		}
		var c = Component.literal(d.name());
		// A negative colour means no ink, so the name keeps the default style.
		return d.color() >= 0
				? c.withColor(CompassHudInk.ink(d.color()))
				: c;
	}

	/** Horizontal distance from the player to the destination, or empty without a player. */
	private String distance(GateDestinationsPayload.Destination d) {
		if (minecraft == null || minecraft.player == null) {
			return "";
		}
		// Measures from the block centre (+0.5) and ignores height.
		double m = Math.sqrt(Mth.square(d.x() + 0.5 - minecraft.player.getX())
				+ Mth.square(d.z() + 0.5 - minecraft.player.getZ()));
		// For example, 1234.0 gives "1.2 km", while 999.6 stays below the threshold and rounds to
		// "1000 m".
		return m >= 1000 ? String.format(Locale.ROOT, "%.1f km", m / 1000) : Math.round(m) + " m";
	}

	@Override
	protected void init() {
		left = (width - W) / 2;
		top = (height - H) / 2;
		// Ceiling division with a floor of one page, so an empty list still shows a page; 15
		// destinations give 2 pages.
		int pages = Math.max(1, (destinations.size() + PER_PAGE - 1) / PER_PAGE);
		// The page survives init reruns, so it is clamped in case the page count is now smaller.
		page = Math.max(0, Math.min(page, pages - 1));

		for (int i = 0; i < PER_PAGE; i++) {
			int index = page * PER_PAGE + i;
			if (index >= destinations.size()) {
				break;
			}
			var d = destinations.get(index);
			int col = i % COLS;
			int row = i / COLS;
			// Columns step by 137: a 133 pixel button plus a 4 pixel gap.
			int x = left + 15 + col * 137;
			int y = top + 28 + row * 22;
			var tip = name(d).copy().withStyle(ChatFormatting.BOLD)
					.append(Component.literal("\nX " + d.x() + "  Y " + d.y() + "  Z " + d.z())
							.withStyle(ChatFormatting.GRAY))
					.append(Component.literal("\n")
							.append(Component.translatable("screen.zalvoro.gate.distance", distance(d)))
							.withStyle(ChatFormatting.GRAY));
			// The owner line is added only when the owner is known.
			if (!d.owner().isEmpty()) {
				tip.append(Component.literal("\n")
						.append(Component.translatable("screen.zalvoro.map.by", d.owner()))
						.withStyle(ChatFormatting.DARK_GRAY));
			}
			addRenderableWidget(OrnateButton.builder(name(d), b -> choose(d.key()))
					.bounds(x, y, 133, 20)
					.tooltip(Tooltip.create(tip))
					.build());
		}

		if (pages > 1) {
			addRenderableWidget(OrnateButton.builder(Component.literal("‹"), b -> turn(-1))
					.bounds(left + 15, top + H - 28, 24, 18)
					.build());
			addRenderableWidget(OrnateButton.builder(Component.literal("›"), b -> turn(1))
					.bounds(left + W - 15 - 24, top + H - 28, 24, 18)
					.build());
		}
		addRenderableWidget(OrnateButton.builder(Component.translatable("gui.cancel"), b -> onClose())
				.bounds(left + W / 2 - 40, top + H - 28, 80, 18)
				.build());
	}

	private void turn(int dir) {
		int pages = Math.max(1, (destinations.size() + PER_PAGE - 1) / PER_PAGE);
		// Wraps around in both directions; going back from page 0 of 3 lands on page 2.
		page = Math.floorMod(page + dir, pages);
		// Rebuilding reruns init, which lays out the buttons for the new page.
		rebuildWidgets();
	}

	private void choose(String key) {
		// Set before closing, because onClose leads to removed, which would otherwise also send an
		// empty choice.
		chosen = true;
		PacketDistributor.sendToServer(new GateChoicePayload(key));
		onClose();
	}

	@Override
	public void removed() {
		// Closing without a choice tells the server so with an empty key.
		if (!chosen) {
			PacketDistributor.sendToServer(new GateChoicePayload(""));
		}
		super.removed();
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		GuiDraw.fitCentered(g, font, title, width / 2, top + 9, W - 20, -1522854);
		int pages = Math.max(1, (destinations.size() + PER_PAGE - 1) / PER_PAGE);
		if (pages > 1) {
			GuiDraw.fitCentered(g, font,
					Component.translatable("screen.zalvoro.gate.page", page + 1, pages),
					width / 2, top + H - 42, W - 20, -4673892);
		}
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		GuiDraw.panel(g, left, top, W, H);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private static final class CompassHudInk {
		/** The map ink for {@code color}, blended halfway towards white. */
		static int ink(int color) {
			// floorMod maps any colour value, negatives included, to an entry of the ink table;
			// each channel then moves halfway to 255, so 100 becomes 177.
			int ink = MapTab.INKS[Math.floorMod(color, MapTab.INKS.length)];
			int r = ink >> 16 & 0xff;
			int g = ink >> 8 & 0xff;
			int b = ink & 0xff;
			return (r + 255) / 2 << 16 | (g + 255) / 2 << 8 | (b + 255) / 2;
		}
	}
}
