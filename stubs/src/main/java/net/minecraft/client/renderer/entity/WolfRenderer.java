// Stand-in for Minecraft's WolfRenderer (the game can't be had here): only what this mod calls, kept plain; nothing is drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class WolfRenderer extends EntityRenderer<Entity> {
    private static final ResourceLocation WOLF = ResourceLocation.withDefaultNamespace("textures/entity/wolf/wolf.png");

    public WolfRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * One fixed texture; Minecraft picks the texture by variant, tameness and anger.
     */
    @Override
    public ResourceLocation getTextureLocation(Entity entity) {
        return WOLF;
    }
}
