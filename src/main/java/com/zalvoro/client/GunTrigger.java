package com.zalvoro.client;

/** Gun trigger handling:
 *  - Holding attack with a gun in the main hand is sent to the server as a fire hold,
 *    one packet per change of state.
 *  - Main-hand attack and use interactions with a gun are cancelled without a swing;
 *    use while sneaking falls through. */
public final class GunTrigger {
    private static boolean sent;

    private GunTrigger() {}

    /**
     * Attack does not count while a screen is open or when spectating.
     */
    private static boolean wanted(net.minecraft.client.Minecraft mc) {
        return mc.player != null && mc.screen == null && mc.options.keyAttack.isDown()
                && !mc.player.isSpectator()
                && com.zalvoro.item.GunFiring.isGun(mc.player.getMainHandItem());
    }

    public static void tick(net.minecraft.client.Minecraft mc) {
        boolean want = wanted(mc);
        // Only a change of state is sent; with no connection, sent keeps its old value so the
        // change goes out once one exists.
        if (want == sent || mc.getConnection() == null) return;
        sent = want;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.zalvoro.network.payload.GunTriggerPayload(want));
    }

    public static void onInteraction(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND || mc.player == null
                || !com.zalvoro.item.GunFiring.isGun(mc.player.getMainHandItem())) return;
        // Sneaking with use falls through so normal item use stays possible with a gun held.
        if (event.isAttack() || (event.isUseItem() && !mc.player.isShiftKeyDown())) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Without this, a hold left over from an earlier session would suppress the next press's
     * packet.
     */
    public static void reset() {
        sent = false;
    }
}
