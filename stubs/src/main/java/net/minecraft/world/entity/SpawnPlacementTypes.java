// Stand-in for Minecraft's SpawnPlacementTypes (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
        @Override
        public String toString() {
            return "on_ground";
        }
    };
}
