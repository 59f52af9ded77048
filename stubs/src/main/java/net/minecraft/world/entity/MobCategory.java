// Stand-in for Minecraft's MobCategory (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC;

    public int getDespawnDistance() {
        return 128;
    }

    public int getNoDespawnDistance() {
        return 32;
    }
}
