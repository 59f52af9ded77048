// Stand-in for Minecraft's EntityDataAccessor (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
