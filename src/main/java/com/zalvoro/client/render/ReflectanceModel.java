package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * The plate armor mesh. The skirt is a child part ({@code "skirt"}) of the body and
 * swings with the walk in {@link #setupAnim}.
 */
public class ReflectanceModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final ModelPart skirt;

    public ReflectanceModel(ModelPart root) {
        super(root);
        // The layer definition must have a "skirt" child under body, or construction fails.
        this.skirt = body.getChild("skirt");
    }

    /** The packed UV layout of this model's parts, from the UvPacker. */
    public static Map<String, int[]> layout() {
        // Reads the layout under the key "reflectance", the name createLayer gives its UvPacker.
        return UvPacker.layout("reflectance");
    }

    public static LayerDefinition createLayer() {
        // The packer's 128x128 size must match the texture size passed to LayerDefinition.create
        // below.
        UvPacker uv = new UvPacker("reflectance", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head: the helm with a ridge along the crown.
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "plate.helm",       -4f, -8.4f, -4f, 8f, 8.4f, 8f);
        uv.box(h, "plate.helm_ridge", -0.6f, -9.4f, -4.4f, 1.2f, 1.6f, 8.6f);
        PartDefinition head = root.addOrReplaceChild("head", h, PartPose.ZERO);
        // An empty hat part is kept because HumanoidModel expects a "hat" child.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // The horns: three tapering segments, each canted further than the one below.
        for (int s : new int[]{-1, 1}) {
            CubeListBuilder hr = CubeListBuilder.create();
            // The left side mirrors the texture so one "plate.horn" UV region serves both horns.
            if (s > 0) hr.mirror();
            uv.box(hr, "plate.horn", -0.9f, -4f, -0.9f, 1.8f, 4f, 1.8f);
            PartDefinition horn = head.addOrReplaceChild(s < 0 ? "horn_right" : "horn_left", hr,
                    PartPose.offsetAndRotation(s * 3.6f, -7.6f, -0.5f, -0.35f, 0f, s * 0.45f));
            CubeListBuilder tip = CubeListBuilder.create();
            if (s > 0) tip.mirror();
            uv.box(tip, "plate.horn_tip", -0.6f, -4f, -0.6f, 1.2f, 4f, 1.2f);
            PartDefinition tipPart = horn.addOrReplaceChild("tip", tip,
                    PartPose.offsetAndRotation(0f, -3.6f, 0f, -0.9f, 0f, s * -0.2f));
            tipPart.addOrReplaceChild("end", uv.box(CubeListBuilder.create(), "plate.horn_end",
                            -0.35f, -3f, -0.35f, 0.7f, 3f, 0.7f),
                    PartPose.offsetAndRotation(0f, -3.6f, 0f, -1.0f, 0f, 0f));
        }

        // Body: breastplate over the waist, with the skirt hung from the waist.
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "plate.chest", -4.4f, -0.4f, -2.5f, 8.8f, 7.4f, 5f);
        uv.box(b, "plate.waist", -3.6f, 6.8f, -2.1f, 7.2f, 4.2f, 4.2f);
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.ZERO);
        body.addOrReplaceChild("skirt", uv.box(CubeListBuilder.create(), "plate.skirt",
                        -4.8f, 0f, -3f, 9.6f, 12.6f, 6f),
                PartPose.offset(0f, 10.4f, 0f));

        // Limbs: plated arm, gauntlet and three fingers
        for (int s : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            uv.box(a, "plate.arm",      -1.7f, -2f, -1.7f, 3.4f, 9f, 3.4f);
            uv.box(a, "plate.gauntlet", -2f, 6.6f, -2f, 4f, 3.6f, 4f);
            for (float f : new float[]{-1.5f, -0.3f, 0.9f})
                uv.box(a, "plate.finger", f, 10.2f, -1.7f, 0.6f, 2.2f, 0.6f);
            PartDefinition arm = root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(s * 5f, 2f, 0f));
            // A pauldron on each shoulder, child of the arm so it follows the swing,
            // tilted outward.
            CubeListBuilder pd = CubeListBuilder.create();
            if (s > 0) pd.mirror();
            uv.box(pd, "plate.pauldron", -3.6f, -3.8f, -3.2f, 6.6f, 3.6f, 6.4f);
            // the lower rim under the pauldron cap
            uv.box(pd, "plate.pauldron_low", -3.4f, -0.4f, -3f, 6f, 2.2f, 6f);
            arm.addOrReplaceChild("pauldron", pd,
                    PartPose.offsetAndRotation(s * 0.6f, 0f, 0f, 0f, 0f, s * 0.18f));

            // Legs: plated leg, boot and a forward toe
            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "plate.leg",  -1.8f, 0f, -1.8f, 3.6f, 10f, 3.6f);
            uv.box(l, "plate.boot", -2f, 9.5f, -2.4f, 4f, 2.5f, 4.6f);
            uv.box(l, "plate.toe",  -0.8f, 11f, -4.4f, 1.6f, 1.0f, 2f);
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(s * 1.9f, 12f, 0f));
        }
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Example: limbSwingAmount 1 and no body tilt gives an xRot of 0.2 radians.
        skirt.xRot = -body.xRot + limbSwingAmount * 0.2f; // cancel body tilt, swing out with the walk
    }
}
