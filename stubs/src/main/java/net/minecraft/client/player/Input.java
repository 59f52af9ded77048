// Stand-in for Minecraft's Input (the game can't be had here): only what this mod calls, kept plain; the movement keys held this tick.
package net.minecraft.client.player;

public class Input {
    public float forwardImpulse;
    public boolean jumping;
}
