// Stand-in for Minecraft's Packet (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.network.protocol;

public interface Packet<T> {}
