// Stand-in for Minecraft's Abilities (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
