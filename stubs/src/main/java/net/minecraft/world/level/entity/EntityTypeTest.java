// Stand-in for Minecraft's EntityTypeTest (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.entity;

/**
 * Empty here; Minecraft's has tryCast and getBaseClass.
 */
public interface EntityTypeTest<B, T extends B> {}
