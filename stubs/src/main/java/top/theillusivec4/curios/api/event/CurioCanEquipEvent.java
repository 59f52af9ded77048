// Stand-in for the Curios API's CurioCanEquipEvent (the host can't be had here): asked before a stack goes into a curio slot.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.SlotContext;

public class CurioCanEquipEvent extends LivingEvent {
    private final SlotContext slotContext;
    private final ItemStack stack;
    private TriState equipResult = TriState.DEFAULT;

    public CurioCanEquipEvent(ItemStack stack, SlotContext slotContext) {
        super(slotContext.entity());
        this.slotContext = slotContext;
        this.stack = stack;
    }

    public SlotContext getSlotContext() {
        return slotContext;
    }

    public TriState getEquipResult() {
        return equipResult;
    }

    public void setEquipResult(TriState equip) {
        this.equipResult = equip;
    }
}
