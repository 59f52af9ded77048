package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The cloak mesh: a mantle around the shoulders and a "cape" part hinged at the top of the back,
 * which AccessoryRenderer swings back each frame (its xRot). Baked into a HumanoidModel, so it
 * holds all seven humanoid parts. The "over" build clears a worn chestplate and shares the base
 * texture (64x32).
 */
public final class CloakModelDefs {

    private CloakModelDefs() {}

    public static LayerDefinition cloak(boolean over) {
        MeshDefinition mesh = CurioModelDefs.humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        // The cape hinges at z 2.1 + push, just behind the body's back face at z 2, and push adds
        // a unit to clear a chestplate. Its cubes start at z 0 in cape space, so xRot swings them
        // about the top edge.
        float push = over ? 1f : 0f;
        body.addOrReplaceChild("mantle", CubeListBuilder.create()
                .texOffs(0, 18).addBox(-4.5f, -0.5f, -2.5f, 9f, 2f, 5f, new CubeDeformation(over ? 1.1f : 0.35f)),
                PartPose.ZERO);
        // The cape hangs from its hinge at the top of the back; the folded-down hood rides on it.
        body.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5f, 0f, 0f, 10f, 16f, 1f)
                .texOffs(24, 0).addBox(-3.5f, 0f, 1f, 7f, 3f, 1.5f),
                PartPose.offset(0f, 0f, 2.1f + push));
        return LayerDefinition.create(mesh, 64, 32);
    }
}
