// Stand-in for NeoForge's LivingSwapItemsEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingSwapItemsEvent extends LivingEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    // The swap-hands key: main and off hand trade their stacks.
    public static class Hands extends LivingSwapItemsEvent implements ICancellableEvent {
        private final ItemStack toMainHand;

        public Hands(LivingEntity entity) {
            super(entity);
            this.toMainHand = entity.getOffhandItem();
        }

        public ItemStack getItemSwappedToMainHand() {
            return toMainHand;
        }
    }
}
