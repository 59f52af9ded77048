// Stand-in for Minecraft's HumanoidArm (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
