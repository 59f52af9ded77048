package com.zalvoro.menu;

import com.zalvoro.combat.Rune;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModMenus;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Rune Table logic: a blank tablet goes in the slot, and pressing a rune (button id =
 * {@link Rune#ordinal()}) inscribes one tablet with it for the rune's mana cost.
 */
public class RuneTableMenu extends AbstractContainerMenu {

	/** The single slot holds BLANK tablets; the inscribed tablet is given straight to the player. */
	private final Container input = new SimpleContainer(1);
	private final ContainerLevelAccess access;

	public RuneTableMenu(int id, Inventory inventory) {
		this(id, inventory, ContainerLevelAccess.NULL);
	}

	public RuneTableMenu(int id, Inventory inventory, ContainerLevelAccess access) {
		super(ModMenus.RUNE_TABLE.get(), id);
		this.access = access;
		addSlot(new Slot(input, 0, 25, 61) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.is(ModItems.BLANK_TABLET.get());
			}
		});
		// The player inventory sits right of the tablet column, under the rune board.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory 9-35 become menu slots 1-27, then the hotbar 28-36.
				addSlot(new Slot(inventory, col + row * 9 + 9, 57 + col * 18, 146 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 57 + col * 18, 204));
	}

	/** True while a blank tablet sits in the slot. */
	public boolean hasTablet() {
		ItemStack stack = input.getItem(0);
		return !stack.isEmpty() && stack.is(ModItems.BLANK_TABLET.get());
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Button ids arrive from the client, so the index and the tablet are checked again here.
		Rune[] runes = Rune.values();
		if (id < 0 || id >= runes.length || !hasTablet()) return false;
		Rune rune = runes[id];
		// The client only predicts success. Mana and items change only for a ServerPlayer.
		if (!(player instanceof ServerPlayer sp)) return true;
		PlayerRpgData data = sp.getData(ModAttachments.PLAYER_DATA);
		boolean creative = sp.getAbilities().instabuild;
		// Mana is checked before anything is spent. A creative player skips both the check and the
		// cost.
		if (!creative && data.getMana() < rune.manaCost) return false;
		// Nothing happens through ContainerLevelAccess.NULL, yet the click still reports true.
		access.execute((level, pos) -> {
			if (!creative) data.setMana(data.getMana() - rune.manaCost);
			ItemStack blank = input.getItem(0);
			blank.shrink(1);
			// Setting the shrunk stack back marks the container changed, and an empty stack clears
			// the slot.
			input.setItem(0, blank);
			ItemStack tablet = new ItemStack(ModItems.RUNE_TABLETS.get(rune).get());
			// With a full inventory the tablet drops at the player's feet.
			if (!sp.getInventory().add(tablet)) sp.drop(tablet, false);
			level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1f,
					0.8f + level.random.nextFloat() * 0.2f);
			// Mana lives in player data, outside the menu's sync, so it is sent separately.
			RpgSync.syncMana(sp);
			broadcastChanges();
		});
		return true;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// A tablet left in the slot goes back to the player when the menu closes.
		access.execute((level, pos) -> clearContainer(player, input));
	}

	@Override
	public boolean stillValid(Player player) {
		return stillValid(access, player, ModBlocks.RUNE_TABLE.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return result;
		ItemStack stack = slot.getItem();
		result = stack.copy();
		if (index == 0) {
			// The tablet slot empties into the inventory from the hotbar end.
			if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
		} else if (stack.is(ModItems.BLANK_TABLET.get())) {
			if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		} else if (index < 28) {
			// Slots 1 to 27 are the main grid and 28 to 36 the hotbar.
			if (!moveItemStackTo(stack, 28, 37, false)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 1, 28, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// EMPTY when nothing moved ends the repeated shift-click loop.
		if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack);
		return result;
	}
}
