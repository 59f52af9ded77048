package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.combat.Rune;
import com.zalvoro.combat.Runes;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.menu.DwarvenAnvilMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The Dwarven Anvil menu, drawn from hard-coded geometry that mirrors {@link DwarvenAnvilMenu}.
 *
 * <p>Two modes. With a rune tablet in the tablet slot the panel shows fusion: one button fuses the
 * tablet's rune into the equipment. Otherwise the panel shows leveling with +1 and +5 buttons, priced by
 * {@link DwarvenAnvilMenu#cost}.
 */
public class DwarvenAnvilScreen extends AbstractContainerScreen<DwarvenAnvilMenu> {

	private static final int BTN_X = 104;
	private static final int BTN_W = 64;
	private static final int BTN_H = 16;
	/** Leveling's +1 and +5 buttons. */
	private static final int[] BTN_Y = {40, 58};

	public DwarvenAnvilScreen(DwarvenAnvilMenu menu, Inventory inv, Component title) {
		super(menu, inv, title);
		this.imageWidth = 176;
		this.imageHeight = 166;
		this.inventoryLabelY = imageHeight - 94;
	}

	/** Levels a press is worth: one for the first button, five for the second. */
	private static int wanted(int button) { return button == 1 ? 5 : 1; }

	/** True if a rune tablet is in the tablet slot. */
	private boolean runeMode() { return menu.tablet() != null; }

	/** Why fusing the tablet into the equipment would be refused; NONE when there is no tablet. */
	private Runes.Refusal refusal() {
		Rune tablet = menu.tablet();
		return tablet == null ? Runes.Refusal.NONE : Runes.refusal(menu.equipment(), tablet);
	}

	/** Fusion is one button; levelling is +1 and +5. */
	private int buttons() { return runeMode() ? 1 : 2; }

	/** Whether button {@code b} could be pressed and do something. */
	private boolean enabled(int b) { return runeMode() ? refusal() == Runes.Refusal.NONE : steps(b) > 0; }

	/** Levels button {@code b} would actually buy, given the level cap and the crystals at hand. */
	private int steps(int b) {
		ItemStack equipment = menu.equipment();
		if (!DwarvenAnvilMenu.upgradable(equipment)) return 0;
		// Returns 0 for anything that cannot be upgraded, so both leveling buttons render disabled
		// and clicks on them are ignored.
		return DwarvenAnvilMenu.affordableSteps(ItemLevels.getLevel(equipment), menu.crystals(), wanted(b), menu.maxLevel());
	}

	/**
	 * Hit test against a button's rectangle, left and top edges inclusive, right and bottom
	 * exclusive. It does not check whether button b is currently shown.
	 */
	private boolean over(int b, double mx, double my) {
		int x = leftPos + BTN_X;
		int y = topPos + BTN_Y[b];
		return mx >= x && mx < x + BTN_W && my >= y && my < y + BTN_H;
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		// Leaves 8 pixels on the right so a long title is fitted inside the panel edge instead of
		// running past it.
		int textWidth = imageWidth - titleLabelX - 8;
		GuiDraw.fit(g, font, this.title, titleLabelX, titleLabelY + 2, textWidth, -1522854, false);
		GuiDraw.fit(g, font, this.playerInventoryTitle, inventoryLabelX, inventoryLabelY, imageWidth - inventoryLabelX - 8,
				-1522854, false);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		GuiDraw.panel(g, leftPos, topPos, imageWidth, imageHeight);
		// The anvil's two slot frames.
		GuiDraw.slot(g, leftPos + 26, topPos + 46);
		GuiDraw.slot(g, leftPos + 75, topPos + 46);
		// Arrow between the two slots.
		g.fill(leftPos + 48, topPos + 54, leftPos + 48 + 22, topPos + 54 + 2, -3566034);
		// A short vertical bar at the arrow's right end, crossing the horizontal shaft drawn just
		// above.
		g.fill(leftPos + 66, topPos + 51, leftPos + 66 + 2, topPos + 51 + 8, -3566034);
		GuiDraw.playerInventory(g, leftPos, topPos);

		for (int b = 0; b < buttons(); b++) {
			int x = leftPos + BTN_X;
			int y = topPos + BTN_Y[b];
			// Drawn as disabled whenever a press would do nothing, so the sprite matches what
			// mouseClicked will accept.
			boolean lit = enabled(b);
			g.blitSprite(!lit ? GuiDraw.BUTTON_DISABLED : over(b, mouseX, mouseY) ? GuiDraw.BUTTON_HOVER : GuiDraw.BUTTON,
					x, y, BTN_W, BTN_H);
			Component label = runeMode()
					? Component.translatable("screen.zalvoro.dwarven_anvil.fuse")
					: Component.translatable("screen.zalvoro.dwarven_anvil.button", wanted(b));
			GuiDraw.fitCentered(g, font, label, x + BTN_W / 2, y + 4, BTN_W - 4, lit ? -1522854 : -8357786);
		}

		// Status line: the rune and its verdict when there is a tablet, otherwise the item's level and cost.
		ItemStack equipment = menu.equipment();
		if (runeMode()) {
			// Not null here, because runeMode() has just checked for a tablet.
			Rune tablet = menu.tablet();
			GuiDraw.fit(g, font,
					Component.literal(tablet.glyph + " ").append(Component.translatable(tablet.nameKey())),
					leftPos + 8, topPos + 18, imageWidth - 16, tablet.color | 0xff000000, false);

			Runes.Refusal why = refusal();
			Component status;
			int color;
			if (equipment.isEmpty()) {
				status = Component.translatable("screen.zalvoro.dwarven_anvil.rune_hint");
				color = -4673892;
			} else if (why == Runes.Refusal.NONE || why == Runes.Refusal.FULL) {
				// A full item shows its rune count rather than a refusal line.
				status = Component.translatable("screen.zalvoro.dwarven_anvil.runes", Runes.of(equipment).size(), 4);
				// NONE is drawn in the normal status colour and FULL in the warning colour, so a
				// full item reads as blocked without its own refusal text.
				color = why == Runes.Refusal.NONE ? -989486 : -34198;
			} else {
				// Each refusal maps to a translation key from its enum name, lower-cased under
				// Locale.ROOT so the key never depends on the player's locale.
				status = Component.translatable("screen.zalvoro.dwarven_anvil.rune_" + why.name().toLowerCase(java.util.Locale.ROOT));
				color = -34198;
			}
			GuiDraw.fit(g, font, status, leftPos + 8, topPos + 28, imageWidth - 16, color, false);
		} else if (DwarvenAnvilMenu.upgradable(equipment)) {
			int level = ItemLevels.getLevel(equipment);
			GuiDraw.fit(g, font,
					Component.translatable("screen.zalvoro.dwarven_anvil.level", level),
					leftPos + 8, topPos + 18, imageWidth - 16, -989486, false);
			int next = DwarvenAnvilMenu.cost(level);
			GuiDraw.fit(g, font,
					Component.translatable("screen.zalvoro.dwarven_anvil.cost", next),
					leftPos + 8, topPos + 28, imageWidth - 16, -3632897, false);
		} else {
			GuiDraw.fit(g, font,
					Component.translatable("screen.zalvoro.dwarven_anvil.hint"),
					leftPos + 8, topPos + 22, imageWidth - 16, -4673892, false);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		ItemStack equipment = menu.equipment();

		// Fusion has one button, so only index 0 is hit-tested in rune mode.
		if (runeMode() && over(0, mouseX, mouseY)) {
			Rune tablet = menu.tablet();
			List<Component> tip = new ArrayList<>();
			Runes.Refusal why = refusal();

			if (equipment.isEmpty()) {
				// Nothing to inscribe into yet.
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.rune_hint").withStyle(ChatFormatting.YELLOW));
			} else if (why != Runes.Refusal.NONE) {
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.rune_" + why.name().toLowerCase(java.util.Locale.ROOT))
						.withStyle(ChatFormatting.RED));
			} else {
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.fuse_result",
						tablet.glyph, Component.translatable(tablet.nameKey()))
						.withStyle(ChatFormatting.AQUA));

				// What it would actually do. The last argument tells whether an Ansuz tablet would join
				// only other Ansuz runes on a weapon.
				Component effect = Runes.effect(
						tablet,
						1,
						1.0f,
						tablet == Rune.ANSUZ
								&& Runes.isWeapon(equipment)
								&& Runes.of(equipment).stream().allMatch(other -> other == Rune.ANSUZ));
				tip.add(effect.copy().withStyle(ChatFormatting.GRAY));

				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.fuse_warning")
						.withStyle(ChatFormatting.DARK_GRAY));
			}
			g.renderComponentTooltip(font, tip, mouseX, mouseY);
		}

		// Both leveling buttons exist only outside rune mode, so in rune mode the loop stops
		// before its first pass.
		for (int b = 0; b < 2 && !runeMode(); b++) {
			if (!over(b, mouseX, mouseY) || !DwarvenAnvilMenu.upgradable(equipment)) continue;

			int level = ItemLevels.getLevel(equipment);
			int steps = steps(b);
			List<Component> tip = new ArrayList<>();
			if (steps <= 0) {
				// Zero steps means either the level cap or too few crystals, and the cap is
				// checked first.
				boolean atCap = level >= menu.maxLevel();
				tip.add(Component.translatable(atCap ? "screen.zalvoro.dwarven_anvil.max" : "screen.zalvoro.dwarven_anvil.not_enough")
						.withStyle(ChatFormatting.RED));
			} else {
				// For example, level 7 with 3 affordable steps from the +5 button gives a result
				// of 10.
				int result = level + steps;
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.result", level, result)
						.withStyle(ChatFormatting.GOLD));
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.spend", DwarvenAnvilMenu.cost(level, steps))
						.withStyle(ChatFormatting.LIGHT_PURPLE));
				// The player level the result needs; green when the player has it or is in creative.
				boolean met = ClientData.PLAYER.getLevel() >= result
						|| (minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild);
				tip.add(Component.translatable("screen.zalvoro.dwarven_anvil.requires", result)
						.withStyle(met ? ChatFormatting.DARK_GREEN : ChatFormatting.RED));
			}
			g.renderComponentTooltip(font, tip, mouseX, mouseY);
		}

		// Drawn after the custom tooltips, so the vanilla slot tooltip still appears when the
		// mouse is over a slot.
		renderTooltip(g, mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		// Only sends the button click when the pressed button is enabled.
		for (int b = 0; b < buttons(); b++) {
			if (over(b, mx, my) && enabled(b) && minecraft != null && minecraft.gameMode != null) {
				minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
						runeMode() ? 2 : b);
				return true;
			}
		}
		return super.mouseClicked(mx, my, button);
	}
}
