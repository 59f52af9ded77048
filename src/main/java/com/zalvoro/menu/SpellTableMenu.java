package com.zalvoro.menu;

import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModBlocks;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModMenus;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EnchantingTableBlock;

/**
 * Spell Table logic: a blank scroll goes in the slot, three tiered options are
 * offered, and a button press inscribes one for mana and rerolls the seed.
 */
public class SpellTableMenu extends AbstractContainerMenu {

	/** Three options, as in the vanilla table. */
	public static final int OPTIONS = 3;
	/** Multiplier applied to a spell's mana cost. */
	public static final int MANA_FACTOR = 2;

	/** The single slot holds a BLANK scroll; the result scroll is never stored, it is given directly. */
	private final Container input = new SimpleContainer(1) {
		// Any change to the input, whether by the player or from setChanged in clickMenuButton,
		// reaches slotsChanged and rerolls the options.
		@Override
		public void setChanged() {
			super.setChanged();
			SpellTableMenu.this.slotsChanged(this);
		}
	};
	private final ContainerLevelAccess access;
	private final Player player;
	/** Spell index per option (index into {@code Spells.all()}), -1 when none. */
	public final int[] spells = {-1, -1, -1};
	/** Mana cost per option, 0 when none. */
	public final int[] costs = {0, 0, 0};
	/** Bookshelf power around the table, synced to the client. */
	private final DataSlot shelves = DataSlot.standalone();

	public SpellTableMenu(int id, Inventory inventory) {
		this(id, inventory, ContainerLevelAccess.NULL);
	}

	public SpellTableMenu(int id, Inventory inventory, ContainerLevelAccess access) {
		super(ModMenus.SPELL_TABLE.get(), id);
		this.access = access;
		this.player = inventory.player;
		// The single input slot.
		addSlot(new Slot(input, 0, 25, 47) {
			@Override
			public boolean mayPlace(ItemStack stack) {
				return stack.is(ModItems.BLANK_SCROLL.get());
			}
		});
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		for (int i = 0; i < OPTIONS; i++) {
			// The arrays are shared with the client through data slots. The client only sees the
			// spell indices and costs, never the seed.
			addDataSlot(DataSlot.shared(spells, i));
			addDataSlot(DataSlot.shared(costs, i));
		}
		addDataSlot(shelves);
	}

	public int shelves() {
		return shelves.get();
	}

	/** Max rollable tier for a bookshelf level: 0 shelves → tier 1, 15 shelves → tier 10. */
	public static int maxTier(int shelfPower) {
		// Integer division rounds down. For example, 7 shelves gives 1 + 63/15 = 5, and anything
		// above 15 is treated as 15.
		return 1 + Math.min(15, shelfPower) * 9 / 15;
	}

	@Override
	public void slotsChanged(Container container) {
		if (container != input) return;
		ItemStack stack = input.getItem(0);
		// No scroll → no options.
		if (stack.isEmpty()) {
			for (int i = 0; i < OPTIONS; i++) {
				spells[i] = -1;
				costs[i] = 0;
			}
			broadcastChanges();
			return;
		}
		// Reroll the options from the player's persisted seed.
		access.execute((level, pos) -> {
			int power = shelfPower(level, pos);
			shelves.set(power);
			// The same seed gives the same options, so taking the scroll out and putting it back
			// does not reroll them. The seed only changes after an inscription.
			roll(power, player.getData(ModAttachments.PLAYER_DATA).getSpellTableSeed());
			broadcastChanges();
		});
	}

	/** Summed enchanting power of the ring of bookshelves around the table, capped at 15. */
	private static int shelfPower(Level level, BlockPos pos) {
		float power = 0f;
		for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
			if (EnchantingTableBlock.isValidBookShelf(level, pos, offset)) {
				power += level.getBlockState(pos.offset(offset)).getEnchantPowerBonus(level, pos.offset(offset));
			}
		}
		return Math.min(15, Math.round(power));
	}

	/** Roll the options from the seed: each picks uniformly among eligible spells of its tier, falling back to lower tiers. */
	private void roll(int power, int seed) {
		RandomSource rnd = RandomSource.create(seed);
		List<Spell> all = Spells.all();
		int max = maxTier(power);
		// For example, with max 10 the tiers are 3, 7 and 10; with max 1 all three options are
		// tier 1.
		int[] tiers = {Math.max(1, Math.round(max / 3f)), Math.max(1, Math.round(max * 2 / 3f)), max};
		for (int i = 0; i < OPTIONS; i++) {
			List<Integer> pool = new ArrayList<>();
			// Goes down one tier at a time until a tier has at least one eligible spell. If no
			// tier has one, the option stays -1.
			for (int t = tiers[i]; t >= 1 && pool.isEmpty(); t--) {
				for (int s = 0; s < all.size(); s++) {
					if (all.get(s).tier() == t && Spells.scrollable(all.get(s)) && !Spells.meleeBook(all.get(s))) pool.add(s);
				}
			}
			int pick = pool.isEmpty() ? -1 : pool.get(rnd.nextInt(pool.size()));
			spells[i] = pick;
			costs[i] = pick < 0 ? 0 : all.get(pick).manaCost() * MANA_FACTOR;
		}
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// The index and the listed spell are checked again here because button ids arrive from the
		// client.
		if (id < 0 || id >= OPTIONS || spells[id] < 0) return false;
		ItemStack stack = input.getItem(0);
		if (stack.isEmpty() || !stack.is(ModItems.BLANK_SCROLL.get())) return false;
		Spell spell = Spells.all().get(spells[id]);
		int cost = costs[id];
		// The client only reports that the click was handled; mana, items and the seed change only
		// on the server.
		if (!(player instanceof ServerPlayer sp)) return true;
		PlayerRpgData data = sp.getData(ModAttachments.PLAYER_DATA);
		boolean creative = sp.getAbilities().instabuild;
		if (SpellCaster.refuseMagicless(sp)) return false;
		// The paywall: nothing is spent unless the mana in hand covers the listed cost.
		if (!creative && data.getMana() < cost) return false;
		access.execute((level, pos) -> {
			if (!creative) data.setMana(data.getMana() - cost);
			// The blank scroll is taken from the input stack, which is the same reference as the
			// one in the slot; input.setChanged later refreshes the options.
			stack.shrink(1);
			ItemStack scroll = SpellScrollItem.of(spell.id());
			scroll.set(ModDataComponents.INSCRIBED.get(), true);
			if (!sp.getInventory().add(scroll)) sp.drop(scroll, false);
			// Fresh seed for the next roll.
			data.setSpellTableSeed(sp.getRandom().nextInt());
			level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1f, 0.8f + level.random.nextFloat() * 0.2f);
			RpgSync.sync(sp);
			// Repopulates the options (roll() runs in the changed callback) and syncs.
			input.setChanged();
		});
		return true;
	}

	@Override
	public void removed(Player player) {
		super.removed(player);
		// Items left in the input go back to the player when the menu closes, and only where real
		// level access exists.
		access.execute((level, pos) -> clearContainer(player, input));
	}

	@Override
	public boolean stillValid(Player player) {
		return stillValid(access, player, ModBlocks.SPELL_TABLE.get());
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return result;
		ItemStack stack = slot.getItem();
		result = stack.copy();
		if (index == 0) {
			// Out of the input: into the inventory, preferring the hotbar (stock rule).
			if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;
		} else if (stack.is(ModItems.BLANK_SCROLL.get())) {
			// Blank scrolls from anywhere in the inventory go to the input first.
			if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		} else if (index < 28) {
			// Slots 1 to 27 are the main grid and 28 to 36 the hotbar; other items move between
			// these two sections.
			if (!moveItemStackTo(stack, 28, 37, false)) return ItemStack.EMPTY;
		} else if (!moveItemStackTo(stack, 1, 28, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack);
		return result;
	}
}
