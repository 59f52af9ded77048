// Stand-in for Minecraft's ParticleOptions (the game can't be had here): what a particle to show is.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
