package com.zalvoro.client.render;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/** Géométrie du chef de village. */
public final class VillageChiefModelDefs {

    private VillageChiefModelDefs() {}

    /** Le modèle de villageois vanilla, avec une moustache ajoutée à la tête. */
    public static LayerDefinition chief() {
        // Starts from the vanilla villager mesh, so the moustache must fit the 64×64 villager
        // texture layout.
        MeshDefinition mesh = VillagerModel.createBodyModel();
        // Moustache : une barre et une pointe tombante de chaque côté, le second côté en miroir.
        mesh.getRoot().getChild("head").addOrReplaceChild("moustache",
                CubeListBuilder.create()
                        .texOffs(0, 18).addBox(0.5F, -1.5F, -5.5F, 2, 1, 1)
                        .texOffs(8, 18).addBox(1.5F, -0.5F, -5.5F, 1, 3, 1)
                        .texOffs(0, 18).mirror().addBox(-2.5F, -1.5F, -5.5F, 2, 1, 1)
                        .texOffs(8, 18).mirror().addBox(-2.5F, -0.5F, -5.5F, 1, 3, 1),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
