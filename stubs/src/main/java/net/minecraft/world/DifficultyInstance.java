// Stand-in for Minecraft's DifficultyInstance (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    /**
     * Ignores the last three arguments, which the game uses for effective difficulty.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() { return base; }
}
