// Stand-in for Minecraft's ClientGamePacketListener (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
