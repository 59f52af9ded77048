// Stand-in for Minecraft's ModelManager (the game can't be had here): only what this mod calls, kept plain; no model files are loaded, so every lookup gets the missing model.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BakedModel missingModel = () -> false;

    public BakedModel getModel(ModelResourceLocation location) {
        return missingModel;
    }
}
