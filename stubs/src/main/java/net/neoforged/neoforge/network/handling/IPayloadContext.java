// Stand-in for NeoForge's IPayloadContext (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The server player for server-bound payloads, the client's local player for client-bound ones.
    Player player();
}
