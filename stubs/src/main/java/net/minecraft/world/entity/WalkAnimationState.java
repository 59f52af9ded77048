// Stand-in for Minecraft's WalkAnimationState (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float target, float factor) {
        this.speedOld = speed;
        this.speed += (target - speed) * factor;
        this.position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
