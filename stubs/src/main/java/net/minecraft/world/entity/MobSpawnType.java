// Stand-in for Minecraft's MobSpawnType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    STRUCTURE,
    MOB_SUMMONED,
    SPAWN_EGG,
    COMMAND,
    PATROL,
    EVENT
}
