package com.zalvoro.client.render;

import com.zalvoro.entity.ElementalSkullEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Posable elemental skull — an enlarged skull with ember side plates, a fire eye and a frost eye,
 * and a jaw that drops with live rotation. Head tracking, sway and jaw chatter are animated here;
 * the float bob is in the renderer.
 *
 * 128×128 UV space.
 */
public class ElementalSkullModel extends HierarchicalModel<ElementalSkullEntity> {

    private final ModelPart root;
    private final ModelPart skull;
    private final ModelPart jaw;

    public ElementalSkullModel(ModelPart root) {
        this.root = root;
        this.skull = root.getChild("skull");
        this.jaw = skull.getChild("jaw");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Eyes and jaw are children of the skull, so they follow its tracking and sway rotations.
        PartDefinition skull = root.addOrReplaceChild("skull", CubeListBuilder.create()
                // ── skull base (20×14×18) ──
                .texOffs(0, 0).addBox(-10.0f, -12.0f, -8.0f, 20.0f, 14.0f, 18.0f)
                // ── stepped dome on top ──
                .texOffs(0, 32).addBox(-9.0f, -13.5f, -7.0f, 18.0f, 1.5f, 16.0f)
                .texOffs(68, 32).addBox(-7.5f, -14.8f, -5.5f, 15.0f, 1.3f, 13.0f)
                .texOffs(0, 82).addBox(-5.5f, -15.8f, -3.5f, 11.0f, 1.0f, 9.0f)
                // ── back plates ──
                .texOffs(78, 50).addBox(-8.0f, -9.0f, 10.0f, 16.0f, 9.0f, 1.5f)
                .texOffs(78, 62).addBox(-5.5f, -7.5f, 11.5f, 11.0f, 6.0f, 1.0f)
                // ember cracks y -10 → -1
                .texOffs(0, 94).addBox(-10.8f, -10.0f, -5.0f, 0.8f, 9.0f, 12.0f)
                .texOffs(0, 94).mirror().addBox(10.0f, -10.0f, -5.0f, 0.8f, 9.0f, 12.0f)
                // ── front face ──
                .texOffs(76, 0).addBox(-10.0f, -12.0f, -10.0f, 20.0f, 7.0f, 2.0f)   // red fire band
                .texOffs(76, 9).addBox(-10.0f, -5.5f, -11.0f, 20.0f, 2.0f, 2.0f)    // bone bar
                .texOffs(76, 14).addBox(-10.0f, -4.0f, -10.0f, 2.0f, 6.0f, 2.0f)    // red tine L
                .texOffs(76, 14).addBox(8.0f, -4.0f, -10.0f, 2.0f, 6.0f, 2.0f)      // red tine R
                .texOffs(86, 14).addBox(-1.5f, -4.0f, -10.0f, 3.0f, 5.0f, 2.0f)     // ice spire
                .texOffs(0, 50).addBox(-10.0f, 2.0f, -9.0f, 4.0f, 3.0f, 6.0f)       // bone hook L
                .texOffs(0, 50).mirror().addBox(6.0f, 2.0f, -9.0f, 4.0f, 3.0f, 6.0f)  // bone hook R
                .texOffs(20, 50).addBox(-6.0f, 2.0f, -10.0f, 12.0f, 5.0f, 6.0f)       // upper teeth block
                .texOffs(56, 50).addBox(-5.0f, 6.0f, -10.3f, 10.0f, 2.5f, 1.0f),      // dark chin trim
                PartPose.offset(0.0f, 10.0f, 0.0f));

        // Emissive eyes — overlay quads in front of the eye sockets.
        skull.addOrReplaceChild("eye_fire", CubeListBuilder.create()
                .texOffs(96, 14).addBox(-8.0f, -4.0f, -8.5f, 6.5f, 6.0f, 0.5f), PartPose.ZERO);
        skull.addOrReplaceChild("eye_frost", CubeListBuilder.create()
                .texOffs(96, 22).addBox(1.5f, -4.0f, -8.5f, 6.5f, 6.0f, 0.5f), PartPose.ZERO);

        // Jaw pivots from the hinge (y 7 local), resting slightly open.
        skull.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(0, 62).addBox(-6.0f, 0.0f, -8.0f, 12.0f, 4.0f, 9.0f)
                .texOffs(42, 62).addBox(-5.0f, -1.0f, -8.3f, 10.0f, 1.5f, 1.0f)
                .texOffs(64, 62).addBox(-6.5f, -5.0f, -1.0f, 1.5f, 6.0f, 3.0f)
                .texOffs(64, 62).mirror().addBox(5.0f, -5.0f, -1.0f, 1.5f, 6.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 7.0f, -1.0f, 0.12f, 0.0f, 0.0f));

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(ElementalSkullEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Live head tracking.
        skull.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        // Pitch is damped to 60% so the large skull nods less than the look direction.
        skull.xRot = headPitch * Mth.DEG_TO_RAD * 0.6f;
        // Sway is about ±0.06 rad with a period of 2π/0.05 ≈ 126 ticks.
        skull.zRot = Mth.sin(ageInTicks * 0.05f) * 0.06f;  // slow sway

        // Jaw: gentle chatter; snaps wider when aggressive.
        float chatter = Math.max(0.0f, Mth.sin(ageInTicks * 0.35f)) * 0.12f;
        // Totals range from 0.12 rad resting to 0.42 rad when aggressive at the chatter peak.
        jaw.xRot = 0.12f + chatter + (entity.isAggressive() ? 0.18f : 0.0f);
    }
}
