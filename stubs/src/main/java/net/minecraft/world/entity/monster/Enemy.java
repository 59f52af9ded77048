// Stand-in for Minecraft's Enemy (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
