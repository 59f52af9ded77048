// Stand-in for Minecraft's ServerboundClientCommandPacket (the game can't be had here): a client's request such as respawning.
package net.minecraft.network.protocol.game;

public class ServerboundClientCommandPacket {
    private final Action action;

    public ServerboundClientCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        /**
         * Minecraft also has REQUEST_STATS.
         */
        PERFORM_RESPAWN
    }
}
