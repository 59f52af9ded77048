package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The backpack mesh. BackpackLayer draws only the "body" part, in body space, and AccessoryRenderer
 * bakes the same layer into a HumanoidModel, so the mesh holds all seven humanoid parts with the
 * bag on the body. The "over" build sits one unit further back to clear a worn chestplate and
 * shares the base texture (64x32).
 */
public final class BackpackModelDefs {

    private BackpackModelDefs() {}

    public static LayerDefinition backpack(boolean over) {
        MeshDefinition mesh = CurioModelDefs.humanoid(false);
        PartDefinition body = mesh.getRoot().getChild("body");
        // One unit back clears a worn chestplate. Every bag cube moves with it; the straps do not.
        float push = over ? 1f : 0f;
        // Shoulder straps run down the chest, in front of the chestplate when one is worn.
        float strapZ = over ? -3.5f : -2.4f;
        // The pocket starts at z 6 + push, the bag's own back face (2 + push + 4), so it sits on
        // the bag. The second strap mirrors the first one's texture.
        CubeListBuilder b = CubeListBuilder.create()
                // the bag against the back (the body's back face is at z 2)
                .texOffs(0, 0).addBox(-4f, 0.5f, 2f + push, 8f, 10f, 4f)
                // the lid folded over the top
                .texOffs(0, 14).addBox(-4f, 0f, 2f + push, 8f, 3f, 4f, new CubeDeformation(0.25f))
                // an outer pocket
                .texOffs(24, 14).addBox(-3f, 5.5f, 6f + push, 6f, 4f, 1.5f)
                // a bedroll strapped across the top
                .texOffs(0, 22).addBox(-4.5f, -1.5f, 2.5f + push, 9f, 2f, 2.5f)
                .texOffs(40, 0).addBox(-3f, 0f, strapZ, 1.2f, 9f, 0.4f)
                .texOffs(40, 0).mirror().addBox(1.8f, 0f, strapZ, 1.2f, 9f, 0.4f);
        // Only the body part gets cubes; the other parts stay empty for the HumanoidModel bake.
        body.addOrReplaceChild("bag", b, PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }
}
