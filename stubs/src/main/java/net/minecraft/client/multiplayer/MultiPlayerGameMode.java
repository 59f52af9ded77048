// Stand-in for Minecraft's MultiPlayerGameMode (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    private final BiConsumer<Integer, Integer> buttonClickToServer;
    private final boolean survival;

    /** buttonClickToServer takes (containerId, buttonId), as the server's menu gets it. */
    public MultiPlayerGameMode(BiConsumer<Integer, Integer> buttonClickToServer, boolean survival) {
        this.buttonClickToServer = buttonClickToServer;
        this.survival = survival;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClickToServer.accept(containerId, buttonId);
    }

    public boolean canHurtPlayer() {
        return survival;
    }
}
