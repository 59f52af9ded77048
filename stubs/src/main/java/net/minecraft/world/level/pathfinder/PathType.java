// Stand-in for Minecraft's PathType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WALKABLE(0.0F),
    WATER(8.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
