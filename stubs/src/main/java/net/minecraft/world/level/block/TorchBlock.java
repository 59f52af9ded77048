// Stand-in for Minecraft's TorchBlock (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike the game's torch, survives without support.
 */
public class TorchBlock extends Block {
    protected final SimpleParticleType flameParticle;

    public TorchBlock(SimpleParticleType flame, BlockBehaviour.Properties properties) {
        super(properties);
        this.flameParticle = flame;
    }
}
