// Stand-in for the Curios API's ICurioStacksHandler (the host can't be had here): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

import java.util.List;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    // Per slot: whether the worn stack is drawn.
    List<Boolean> getRenders();

    int getSlots();

    boolean hasCosmetic();

    String getIdentifier();
}
