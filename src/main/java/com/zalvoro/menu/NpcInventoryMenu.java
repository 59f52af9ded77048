package com.zalvoro.menu;

import com.mojang.datafixers.util.Pair;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.registry.ModMenus;
import com.zalvoro.rpg.VermianBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Owner view of a single NPC's inventory: six equipment slots, its curio slots,
 * its backpack and the owner's own inventory below.
 *
 * Equipment slots read and write the entity through {@code getItemBySlot}/{@code setItemSlot}.
 */
public class NpcInventoryMenu extends AbstractContainerMenu {

	/** Paper-doll order of the equipment slots. */
	public static final EquipmentSlot[] EQUIPMENT = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
			EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
	};

	/** Panel-local origins of the armor column and the two hand slots. */
	public static final int EQUIP_X = 8, EQUIP_Y = 18;
	public static final int HANDS_X = 35, HANDS_Y = 90;

	/** Empty-slot icon for the main hand. */
	public static final ResourceLocation EMPTY_SLOT_SWORD = ZalvoRo.id("item/empty_slot_sword");

	/** Curio column origin (right of equipment) and grid width. */
	public static final int CURIO_X = 116, CURIO_Y = 18, CURIO_COLS = 4;
	/** Maximum number of curio slots laid out and read from the packet. */
	public static final int MAX_CURIOS = 20;

	/** Backpack origin (panel-local), one row of nine slots. */
	public static final int BAG_X = 16, BAG_Y = 120;
	/** Player inventory origin (panel-local). */
	public static final int PLAYER_X = 16, PLAYER_Y = 148;

	/** One curio slot: which slot type and which index within it. */
	public record CurioRef(String id, int index) {}

	public static final int WIDTH = 194, HEIGHT = 232;

	@Nullable private final CustomNpcEntity npc;
	private final Container equipment;

	/** Slot-index boundaries of the backpack and player sections. */
	public final int bagStart, playerStart, slotCount;

	public NpcInventoryMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
		// Reads the entity id and then the curio layout; this order must match what the opening
		// side writes, the id first and then writeLayout. A missing entity or one of another type
		// gives a null NPC, and the menu still builds its slots.
		this(id, inventory, inventory.player.level().getEntity(data.readVarInt()) instanceof CustomNpcEntity n ? n : null, readLayout(data));
	}

	/** Direct open; the curio layout is computed from the NPC. */
	public NpcInventoryMenu(int id, Inventory inventory, @Nullable CustomNpcEntity npc) {
		// Server-side open. The same layout list has to be sent with writeLayout so that client
		// and server build identical slot indices.
		this(id, inventory, npc, layout(npc));
	}

	private NpcInventoryMenu(int id, Inventory inventory, @Nullable CustomNpcEntity npc, List<CurioRef> curios) {
		super(ModMenus.NPC_INVENTORY.get(), id);
		this.npc = npc;
		// With a null NPC the equipment and the backpack fall back to throwaway storage, so the
		// slot count stays the same and the client's indices still line up.
		this.equipment = new EquipmentContainer(npc);
		Container bag = npc != null ? npc.getBag() : new SimpleContainer(9);

		for (int i = 0; i < EQUIPMENT.length; i++) {
			EquipmentSlot es = EQUIPMENT[i];
			// Slots 0 to 3 form the armor column stepping down 18 pixels; slots 4 and 5 are the
			// hands, side by side at HANDS_Y, so the offhand sits at x 53.
			int x = i < 4 ? EQUIP_X : HANDS_X + (i - 4) * 18;
			int y = i < 4 ? EQUIP_Y + i * 18 : HANDS_Y;
			addSlot(new Slot(equipment, i, x, y) {
				@Override public boolean mayPlace(ItemStack stack) {
					// The victim check only applies when an NPC exists. The VermianBody checks
					// receive the NPC even when it is null.
					return CustomNpcEntity.fitsSlot(stack, es) && !VermianBody.refuses(npc, es, stack) && !VermianBody.refusesItem(npc, stack) && (npc == null || !npc.isVictim());
				}

				@Override public int getMaxStackSize() {
					// Only one item per equipment slot, including the hands, so a whole stack can
					// never be put into a weapon slot.
					return 1;
				}

				@Override public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
					ResourceLocation atlas = InventoryMenu.BLOCK_ATLAS;
					ResourceLocation slotIcon = switch (es) {
						case HEAD -> InventoryMenu.EMPTY_ARMOR_SLOT_HELMET;
						case CHEST -> InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE;
						case LEGS -> InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS;
						case FEET -> InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS;
						case OFFHAND -> InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD;
						// MAINHAND
						default -> EMPTY_SLOT_SWORD;
					};
					return Pair.of(atlas, slotIcon);
				}
			});
		}

		// Curios, 4 columns to the right of equipment.
		Container curioContainer = new CurioContainer(npc, curios);
		for (int i = 0; i < curios.size(); i++) {
			CurioRef ref = curios.get(i);
			// Four per row. For example, curio 5 goes to column 1, row 1, at (134, 36); the
			// MAX_CURIOS limit of 20 allows at most five rows.
			int x = CURIO_X + (i % CURIO_COLS) * 18, y = CURIO_Y + (i / CURIO_COLS) * 18;
			addSlot(new Slot(curioContainer, i, x, y) {
				@Override public boolean mayPlace(ItemStack stack) {
					if (npc == null) return false;
					// The context is built from the layout reference, so validity is checked
					// against the exact slot type and index the item would occupy.
					SlotContext ctx = new SlotContext(ref.id(), npc, ref.index(), false, true);
					if (!CuriosApi.isStackValid(ctx, stack)) return false;
					// Items without the curio capability only need to pass the stack-validity
					// check.
					return !(stack.getItem() instanceof ICurioItem curio) || curio.canEquip(ctx, stack);
				}

				@Override public int getMaxStackSize() {
					return 1;
				}

				@Override public Pair<ResourceLocation, ResourceLocation> getNoItemIcon() {
					return Pair.of(InventoryMenu.BLOCK_ATLAS, CuriosApi.getSlotIcon(ref.id()));
				}
			});
		}

		// bagStart is the index right after the last curio slot, so it moves with the layout size.
		// quickMoveStack depends on these boundaries and does not use fixed numbers.
		this.bagStart = slots.size();
		for (int i = 0; i < 9; i++) {
			addSlot(new Slot(bag, i, BAG_X + i * 18, BAG_Y));
		}

		this.playerStart = slots.size();
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Player slots 9 to 35 form the main grid. The hotbar (slots 0 to 8) is added
				// afterwards, 58 pixels below the top row, which leaves a 4-pixel gap.
				addSlot(new Slot(inventory, col + row * 9 + 9, PLAYER_X + col * 18, PLAYER_Y + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, PLAYER_X + col * 18, PLAYER_Y + 58));
		}
		this.slotCount = slots.size();
	}

	/**
	 * Curio slots in display order: slot types sorted by {@code ISlotType} order (unknown types
	 * at 1000), then by id, each type's slots by index. Empty without an NPC; capped at {@link #MAX_CURIOS}.
	 */
	public static List<CurioRef> layout(@Nullable CustomNpcEntity npc) {
		List<CurioRef> out = new ArrayList<>();
		if (npc == null) return out;
		CuriosApi.getCuriosInventory(npc).ifPresent(inv -> {
			List<Map.Entry<String, ICurioStacksHandler>> entries = new ArrayList<>(inv.getCurios().entrySet());
			// Types are sorted by ISlotType order, with 1000 used when the slot type is not known
			// in this level. The key is the tiebreaker so the order stays stable across the map's
			// iteration order.
			entries.sort(Comparator.<Map.Entry<String, ICurioStacksHandler>>comparingInt(e -> CuriosApi.getSlot(e.getKey(), npc.level()).map(ISlotType::getOrder).orElse(1000)).thenComparing(Map.Entry::getKey));
			for (var e : entries) {
				// The cap is checked inside the inner loop, so the last type may be cut off
				// partway. Once the cap is hit, later types add nothing.
				for (int i = 0; i < e.getValue().getSlots() && out.size() < MAX_CURIOS; i++) {
					out.add(new CurioRef(e.getKey(), i));
				}
			}
		});
		return out;
	}

	/** Wire form: count, then (id, index) pairs. */
	public static void writeLayout(RegistryFriendlyByteBuf buf, List<CurioRef> refs) {
		buf.writeVarInt(refs.size());
		for (CurioRef ref : refs) {
			buf.writeUtf(ref.id());
			buf.writeVarInt(ref.index());
		}
	}

	private static List<CurioRef> readLayout(RegistryFriendlyByteBuf buf) {
		// Oversized counts are clamped to MAX_CURIOS. If the count was bigger, the extra pairs
		// stay unread in the buffer.
		int count = Math.min(MAX_CURIOS, buf.readVarInt());
		List<CurioRef> out = new ArrayList<>(count);
		for (int i = 0; i < count; i++) out.add(new CurioRef(buf.readUtf(), buf.readVarInt()));
		return out;
	}

	@Nullable public CustomNpcEntity npc() {
		return npc;
	}

	@Override
	public boolean stillValid(Player player) {
		// Only the owner, standing within 8 blocks (64 is the squared distance), can keep the menu
		// open. A null or dead NPC closes it.
		return npc != null && npc.isAlive() && player.getUUID().equals(npc.getOwnerUUID()) && npc.distanceToSqr(player) < 64;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return result;
		ItemStack stack = slot.getItem();
		result = stack.copy();

		if (index < playerStart) {
			// Anything above the player section goes into the player inventory, filling from the
			// end so the hotbar is tried first.
			if (!moveItemStackTo(stack, playerStart, slotCount, true)) return ItemStack.EMPTY;
		} else {
			boolean placed = false;
			// First the first empty equipment or curio slot that accepts the stack.
			for (int i = 0; i < bagStart && !placed; i++) {
				if (!slots.get(i).hasItem() && slots.get(i).mayPlace(stack)) {
					placed = moveItemStackTo(stack, i, i + 1, false);
				}
			}
			// Otherwise the backpack.
			if (!placed && !moveItemStackTo(stack, bagStart, playerStart, false)) return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		// If nothing moved, EMPTY is returned so the caller stops repeating the quick move.
		if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack);
		return result;
	}

	/** A living NPC's real equipment. Without an NPC it holds throwaway stacks. */
	private static final class EquipmentContainer implements Container {
		@Nullable private final CustomNpcEntity npc;
		private final ItemStack[] offline = new ItemStack[EQUIPMENT.length];

		EquipmentContainer(@Nullable CustomNpcEntity npc) {
			this.npc = npc;
			Arrays.fill(offline, ItemStack.EMPTY);
		}

		@Override
		public int getContainerSize() {
			return EQUIPMENT.length;
		}

		@Override
		public boolean isEmpty() {
			for (int i = 0; i < EQUIPMENT.length; i++)
				if (!getItem(i).isEmpty()) return false;
			return true;
		}

		@Override
		public ItemStack getItem(int i) {
			// Reads the entity directly, so changes made elsewhere appear without any copying.
			return npc != null ? npc.getItemBySlot(EQUIPMENT[i]) : offline[i];
		}

		@Override
		public ItemStack removeItem(int i, int count) {
			ItemStack stack = getItem(i);
			ItemStack taken = stack.split(count);
			setItem(i, stack);
			return taken;
		}

		@Override
		public ItemStack removeItemNoUpdate(int i) {
			ItemStack stack = getItem(i);
			setItem(i, ItemStack.EMPTY);
			return stack;
		}

		@Override
		public void setItem(int i, ItemStack stack) {
			if (npc != null) {
				npc.setItemSlot(EQUIPMENT[i], stack);
				// A drop chance above 1 makes the stack always drop.
				npc.setDropChance(EQUIPMENT[i], 2f);
			} else {
				offline[i] = stack;
			}
		}

		@Override
		public void setChanged() {
		}

		@Override
		public boolean stillValid(Player player) {
			return npc != null && npc.isAlive();
		}

		@Override
		public void clearContent() {
			for (int i = 0; i < EQUIPMENT.length; i++) setItem(i, ItemStack.EMPTY);
		}
	}

	/**
	 * Curio slots as a flat {@link Container} indexed by layout position. Each access re-resolves
	 * the handler; without an NPC or a matching handler it falls back to throwaway stacks.
	 */
	private static final class CurioContainer implements Container {
		@Nullable private final CustomNpcEntity npc;
		private final List<CurioRef> refs;
		private final ItemStack[] offline;

		CurioContainer(@Nullable CustomNpcEntity npc, List<CurioRef> refs) {
			this.npc = npc;
			this.refs = refs;
			this.offline = new ItemStack[refs.size()];
			Arrays.fill(offline, ItemStack.EMPTY);
		}

		private Optional<IDynamicStackHandler> stacks(int i) {
			if (npc == null || i < 0 || i >= refs.size()) return Optional.empty();
			CurioRef ref = refs.get(i);
			// The handler is looked up again on every access. If the slot type has shrunk below
			// ref.index, the lookup gives nothing and the offline stack is used.
			return CuriosApi.getCuriosInventory(npc).flatMap(inv -> inv.getStacksHandler(ref.id())).map(ICurioStacksHandler::getStacks).filter(s -> ref.index() < s.getSlots());
		}

		@Override
		public int getContainerSize() {
			return refs.size();
		}

		@Override
		public boolean isEmpty() {
			for (int i = 0; i < refs.size(); i++)
				if (!getItem(i).isEmpty()) return false;
			return true;
		}

		@Override
		public ItemStack getItem(int i) {
			Optional<IDynamicStackHandler> s = stacks(i);
			// Falls back to offline[i] whenever the handler is missing, which covers both a null
			// NPC and a changed slot type.
			return s.isPresent() ? s.get().getStackInSlot(refs.get(i).index()) : offline[i];
		}

		@Override
		public ItemStack removeItem(int i, int count) {
			// Mutate a copy: dynamic handlers may hand out their internal stack.
			ItemStack stack = getItem(i).copy();
			ItemStack taken = stack.split(count);
			setItem(i, stack);
			return taken;
		}

		@Override
		public ItemStack removeItemNoUpdate(int i) {
			ItemStack stack = getItem(i);
			setItem(i, ItemStack.EMPTY);
			return stack;
		}

		@Override
		public void setItem(int i, ItemStack stack) {
			Optional<IDynamicStackHandler> s = stacks(i);
			if (s.isPresent()) s.get().setStackInSlot(refs.get(i).index(), stack);
			else if (i >= 0 && i < offline.length) offline[i] = stack;
		}

		@Override
		public void setChanged() {
		}

		@Override
		public boolean stillValid(Player player) {
			return npc != null && npc.isAlive();
		}

		@Override
		public void clearContent() {
			for (int i = 0; i < refs.size(); i++) setItem(i, ItemStack.EMPTY);
		}
	}
}
