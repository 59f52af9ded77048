// Stand-in for Minecraft's BlockRenderDispatcher (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return modelRenderer;
    }
}
