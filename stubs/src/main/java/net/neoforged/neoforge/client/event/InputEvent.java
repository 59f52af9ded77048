// Stand-in for NeoForge's InputEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    // Attack or use pressed; cancelling stops the vanilla action.
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final InteractionHand hand;
        private final boolean attack, useItem;
        private boolean handSwing = true;

        public InteractionKeyMappingTriggered(InteractionHand hand, boolean attack, boolean useItem) {
            this.hand = hand;
            this.attack = attack;
            this.useItem = useItem;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public void setSwingHand(boolean value) {
            // Nothing reads handSwing, so unlike NeoForge this changes no swing.
            handSwing = value;
        }

        public InteractionHand getHand() {
            return hand;
        }
    }
}
