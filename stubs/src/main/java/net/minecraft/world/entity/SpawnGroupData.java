// Stand-in for Minecraft's SpawnGroupData (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public interface SpawnGroupData {}
