// Stand-in for Minecraft's ModelLayers (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Declares only eleven layers; Minecraft's ModelLayers has a constant for every vanilla model
 * layer.
 */
public class ModelLayers {
    public static final ModelLayerLocation PLAYER = layer("player", "main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = layer("player", "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = layer("player", "outer_armor");
    public static final ModelLayerLocation PLAYER_SLIM = layer("player_slim", "main");
    public static final ModelLayerLocation PLAYER_SLIM_INNER_ARMOR = layer("player_slim", "inner_armor");
    public static final ModelLayerLocation PLAYER_SLIM_OUTER_ARMOR = layer("player_slim", "outer_armor");
    public static final ModelLayerLocation SKELETON_INNER_ARMOR = layer("skeleton", "inner_armor");
    public static final ModelLayerLocation SKELETON_OUTER_ARMOR = layer("skeleton", "outer_armor");
    public static final ModelLayerLocation ZOMBIE_INNER_ARMOR = layer("zombie", "inner_armor");
    public static final ModelLayerLocation ZOMBIE_OUTER_ARMOR = layer("zombie", "outer_armor");
    public static final ModelLayerLocation VILLAGER = layer("villager", "main");

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
