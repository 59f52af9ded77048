package com.zalvoro.menu;

import com.zalvoro.combat.Rune;
import com.zalvoro.combat.Runes;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.RuneTabletItem;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Dwarven Anvil logic. The right slot holds a piece of mod equipment; the left slot may hold a
 * rune tablet. Without a tablet, buttons 0 and 1 raise the item's level by one or five, paid in
 * experience crystals from the player's inventory. With a tablet, button 2 fuses its rune into the
 * item and spends the tablet.
 */
public class DwarvenAnvilMenu extends AbstractContainerMenu {

	/** The highest item level the anvil can reach. */
	public static final int MAX_LEVEL = 100;
	public static final int EQUIPMENT_SLOT = 0;
	public static final int TABLET_SLOT = 1;

	/**
	 * Routing setChanged to slotsChanged lets the menu react to every edit of either input slot.
	 */
	private final Container input = new SimpleContainer(2) {
		@Override
		public void setChanged() {
			super.setChanged();
			DwarvenAnvilMenu.this.slotsChanged(this);
		}
	};
	private final ContainerLevelAccess access;
	private final Player player;
	/** Experience crystals the player carries, synced to the client. */
	private final DataSlot crystals = DataSlot.standalone();
	/**
	 * Synced so the screen can show the cap without knowing MAX_LEVEL itself.
	 */
	private final DataSlot maxLevel = DataSlot.standalone();

	public DwarvenAnvilMenu(int id, Inventory inventory) {
		this(id, inventory, ContainerLevelAccess.NULL);
	}

	public DwarvenAnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
		super(ModMenus.DWARVEN_ANVIL.get(), id);
		this.access = access;
		this.player = inventory.player;
		addSlot(new Slot(input, EQUIPMENT_SLOT, 76, 47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return equipment(stack);
			}

			@Override
			public int getMaxStackSize() {
				return 1;
			}
		});
		addSlot(new Slot(input, TABLET_SLOT, 27, 47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.getItem() instanceof RuneTabletItem;
			}
		});
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory 9-35 become menu slots 2-28. The hotbar loop below adds 29-37;
				// quickMoveStack relies on these ranges.
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		addDataSlot(crystals);
		addDataSlot(maxLevel);
		crystals.set(countCrystals(player));
		maxLevel.set(MAX_LEVEL);
	}

	// ---- what the screen reads ----

	/** The rune of the tablet in the tablet slot, or null without one. */
	@Nullable
	public Rune tablet() {
		return input.getItem(TABLET_SLOT).getItem() instanceof RuneTabletItem t ? t.rune() : null;
	}

	public ItemStack equipment() {
		return input.getItem(EQUIPMENT_SLOT);
	}

	public int crystals() {
		return crystals.get();
	}

	public int maxLevel() {
		return maxLevel.get();
	}

	// ---- pricing ----

	/** Mod equipment the anvil can level: weapons, armor, shields, bows and artifacts. */
	public static boolean upgradable(ItemStack stack) {
		if (stack.isEmpty() || !ItemLevels.inLevelSystem(stack.getItem())) return false;
		return ItemLevels.isWeapon(stack) || stack.getItem() instanceof ArmorItem
				|| stack.getItem() instanceof ShieldItem || stack.getItem() instanceof ProjectileWeaponItem
				|| artifact(stack);
	}

	/**
	 * What the equipment slot takes: anything the anvil can level, and any other single item
	 * (a vanilla sword, say) that a rune might be fused into.
	 */
	private static boolean equipment(ItemStack stack) {
		// && binds before ||, so the second case is any non-empty stack of max size one.
		return upgradable(stack) || !stack.isEmpty() && stack.getMaxStackSize() == 1;
	}

	/** Worn artifacts: curio items that are not placeable blocks. */
	public static boolean artifact(ItemStack stack) {
		return !stack.isEmpty() && stack.getItem() instanceof ICurioItem && !(stack.getItem() instanceof BlockItem);
	}

	/** Crystals for the level after {@code level}: one, plus one per full ten levels. */
	public static int cost(int level) {
		// Levels 0-9 cost 1, 10-19 cost 2, 25 costs 3. A negative level is priced as 0.
		return 1 + Math.max(0, level) / 10;
	}

	/** Crystals for {@code steps} levels from {@code level}. */
	public static int cost(int level, int steps) {
		int total = 0;
		// cost(8, 3) = 1 + 1 + 2 = 4, because the third step starts at level 10. Zero or negative
		// steps cost 0.
		for (int i = 0; i < steps; i++) total += cost(level + i);
		return total;
	}

	/** Levels that can be bought, up to {@code wanted}, within the crystals and below the cap. */
	public static int affordableSteps(int level, int crystals, int wanted, int maxLevel) {
		int steps = 0;
		int spent = 0;
		// Buys levels in order and stops at the first one that does not fit. With level 9, 3
		// crystals and 5 wanted, it pays 1 then 2 and stops at 2 steps. With level 98 and cap 100
		// it stops at 2 steps.
		while (steps < wanted && level + steps < maxLevel && spent + cost(level + steps) <= crystals) {
			spent += cost(level + steps);
			steps++;
		}
		return steps;
	}

	private static int countCrystals(Player player) {
		int n = 0;
		Inventory inv = player.getInventory();
		// Counts every inventory slot, armor and offhand included.
		for (int i = 0; i < inv.getContainerSize(); i++) {
			ItemStack s = inv.getItem(i);
			if (s.is(ModItems.EXPERIENCE_CRYSTAL.get())) n += s.getCount();
		}
		return n;
	}

	private static void takeCrystals(Player player, int amount) {
		Inventory inv = player.getInventory();
		// Takes from the lowest inventory index first and stops once paid. The caller has already
		// checked the count.
		for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
			ItemStack s = inv.getItem(i);
			if (!s.is(ModItems.EXPERIENCE_CRYSTAL.get())) continue;
			int take = Math.min(amount, s.getCount());
			s.shrink(take);
			amount -= take;
		}
		inv.setChanged();
	}

	// ---- actions ----

	@Override
	public boolean clickMenuButton(Player player, int id) {
		ItemStack equipment = equipment();
		if (equipment.isEmpty()) return false;
		if (id == 2) {
			Rune rune = tablet();
			if (rune == null || Runes.refusal(equipment, rune) != Runes.Refusal.NONE) return false;
			// The client runs the same checks but leaves the change to the server.
			if (player.level().isClientSide) return true;
			// If the rune cannot be added, the tablet is kept.
			if (!Runes.add(equipment, rune)) return false;
			input.getItem(TABLET_SLOT).shrink(1);
			input.setChanged();
			access.execute((level, pos) -> level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1f, 0.8f));
			return true;
		}
		if (id != 0 && id != 1) return false;
		// Levelling is off while a tablet is in, as the screen shows only fusion then.
		if (tablet() != null || !upgradable(equipment)) return false;
		if (player.level().isClientSide) return true;
		int level = ItemLevels.getLevel(equipment);
		// Creative players have unlimited crystals and pay nothing.
		int have = player.getAbilities().instabuild ? Integer.MAX_VALUE : countCrystals(player);
		int steps = affordableSteps(level, have, id == 1 ? 5 : 1, maxLevel());
		if (steps <= 0) return false;
		// Priced from the level before the upgrade, as affordableSteps counted it.
		if (!player.getAbilities().instabuild) takeCrystals(player, cost(level, steps));
		// Only the level moves; the grade is kept.
		ItemLevels.withInfo(equipment, level + steps, ItemLevels.getGrade(equipment));
		input.setChanged();
		access.execute((lvl, pos) -> lvl.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1f, 1.0f));
		// Sends the lowered crystal count at once instead of waiting for the next tick.
		broadcastChanges();
		return true;
	}

	@Override
	public void broadcastChanges() {
		// The crystal count follows the inventory on every sync.
		if (!player.level().isClientSide) crystals.set(countCrystals(player));
		super.broadcastChanges();
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// ContainerLevelAccess.NULL runs nothing. Left items go back only where the menu has a
		// real block.
		access.execute((level, pos) -> clearContainer(player, input));
	}

	@Override
	public boolean stillValid(Player player) {
		return stillValid(access, player, ModBlocks.DWARVEN_ANVIL.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return result;
		ItemStack stack = slot.getItem();
		result = stack.copy();
		// Input slots empty into the inventory, filling from the hotbar end.
		if (index < 2) {
			if (!moveItemStackTo(stack, 2, 38, true)) return ItemStack.EMPTY;
		} else if (stack.getItem() instanceof RuneTabletItem) {
			if (!moveItemStackTo(stack, TABLET_SLOT, TABLET_SLOT + 1, false)) return ItemStack.EMPTY;
		} else if (equipment(stack) && !slots.get(EQUIPMENT_SLOT).hasItem()) {
			if (!moveItemStackTo(stack, EQUIPMENT_SLOT, EQUIPMENT_SLOT + 1, false)) return ItemStack.EMPTY;
		} else if (index < 29) {
			// Slots 2 to 28 are the main grid and 29 to 37 the hotbar.
			if (!moveItemStackTo(stack, 29, 38, false)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 2, 29, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// Returning EMPTY when nothing moved ends the repeated shift-click loop.
		if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack);
		return result;
	}
}
