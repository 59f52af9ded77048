// Stand-in for the Curios API's ICurio (the host can't be had here): a stack's curio behaviour.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;

public interface ICurio {
    ItemStack getStack();
}
