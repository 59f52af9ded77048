// Stand-in for the Curios API's SlotResult (the host can't be had here): only what this mod calls, kept plain.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
