// Stand-in for Minecraft's FlyingAnimal (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
