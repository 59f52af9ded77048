// Stand-in for Minecraft's ServerGamePacketListenerImpl (the game can't be had here): a player's connection in one process; what it is sent happens at once, kept plain.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (packet.getAction() == ServerboundClientCommandPacket.Action.PERFORM_RESPAWN) {
            // The game respawns only a dead player; here any player is respawned.
            player = player.server.getPlayerList().respawn(player, false);
        }
    }
}
