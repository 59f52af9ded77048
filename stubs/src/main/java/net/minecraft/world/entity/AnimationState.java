// Stand-in for Minecraft's AnimationState (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public class AnimationState {
    /**
     * Only the start tick is kept; Minecraft also accumulates elapsed animation time.
     */
    private long startTick = Long.MAX_VALUE;

    public void start(int tickCount) {
        this.startTick = tickCount;
    }

    public void startIfStopped(int tickCount) {
        if (!isStarted()) start(tickCount);
    }

    public void stop() {
        this.startTick = Long.MAX_VALUE;
    }

    public boolean isStarted() {
        return startTick != Long.MAX_VALUE;
    }
}
