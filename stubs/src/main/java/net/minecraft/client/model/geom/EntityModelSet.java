// Stand-in for Minecraft's EntityModelSet (the game can't be had here): only what this mod calls, kept plain; it holds the layer definitions.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Starts with the game's own layers the mod bakes. */
    public EntityModelSet() {
        // Only these eleven game layers are present before mod layers are registered. Minecraft's
        // set is filled on resource reload with every vanilla layer, so baking any other vanilla
        // layer throws here but works in the game.
        LayerDefinition inner = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
        LayerDefinition outer = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
        register(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        register(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        register(ModelLayers.PLAYER_INNER_ARMOR, inner);
        register(ModelLayers.PLAYER_OUTER_ARMOR, outer);
        register(ModelLayers.PLAYER_SLIM_INNER_ARMOR, inner);
        register(ModelLayers.PLAYER_SLIM_OUTER_ARMOR, outer);
        register(ModelLayers.SKELETON_INNER_ARMOR, inner);
        register(ModelLayers.SKELETON_OUTER_ARMOR, outer);
        register(ModelLayers.ZOMBIE_INNER_ARMOR, inner);
        register(ModelLayers.ZOMBIE_OUTER_ARMOR, outer);
        register(ModelLayers.VILLAGER, LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64));
    }

    /** Where the host puts the layers registered through RegisterLayerDefinitions. */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
