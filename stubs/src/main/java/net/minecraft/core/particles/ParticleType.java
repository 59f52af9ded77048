// Stand-in for Minecraft's ParticleType (the game can't be had here): a kind of particle, kept plain.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    // The flag only matters to particle rendering, which does not happen here.
    protected ParticleType(boolean overrideLimiter) {
    }
}
