/*
 * Builds the Great Tomb Lord's mesh and animates its jaw and cape. createLayer gets every named
 * box's texture coordinates from a UvPacker keyed "great_tomb_lord", and layout() reads the same
 * key back. A single loop over side -1 and 1 builds both arms and both legs; the +1 side is
 * mirrored. setupAnim lets HumanoidModel pose the limbs, then adds jaw and cape motion relative to
 * that pose.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Skeletal humanoid model with robes and gold trim. The jaw is a child of
 *  {@code head} and the cape a child of {@code body}; both are animated on top
 *  of the humanoid pose. */
public class GreatTombLordModel<T extends LivingEntity> extends HumanoidModel<T> {

    /**
     * Field initialisers run after super(root), so head and body are already set. The child names
     * must match those added in createLayer.
     */
    private final ModelPart jaw = this.head.getChild("jaw");
    private final ModelPart cape = this.body.getChild("cape");

    public GreatTombLordModel(ModelPart root) {
        super(root);
    }

    /** UV layout of the model's named boxes. */
    public static Map<String, int[]> layout() {
        return UvPacker.layout("great_tomb_lord");
    }

    public static LayerDefinition createLayer() {
        // This 128×128 texture size must match the size passed to LayerDefinition.create at the
        // end.
        UvPacker uv = new UvPacker("great_tomb_lord", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- Head: skull, jaw, hood and crown ----
        CubeListBuilder h = CubeListBuilder.create();
        uv.box(h, "bone.skull", -4f, -8f, -4f, 8f, 6f, 8f);
        uv.box(h, "bone.maxilla", -3f, -2f, -4f, 6f, 2f, 6f);
        PartDefinition head = root.addOrReplaceChild("head", h, PartPose.ZERO);
        // HumanoidModel expects a "hat" part, so one is added with no cubes.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("jaw", uv.box(CubeListBuilder.create(), "bone.jaw", -3f, 0f, -3f, 6f, 1.5f, 4.5f),
                PartPose.offset(0f, 0f, -1f));
        CubeListBuilder mn = CubeListBuilder.create();
        uv.box(mn, "robe.hood", -5f, -9.6f, -4.4f, 10f, 10f, 9.6f);
        uv.box(mn, "robe.hood_peak", -2f, -11.2f, -1f, 4f, 2f, 5f);
        uv.box(mn, "gold.circlet", -5.3f, -9f, -4.9f, 10.6f, 1.4f, 1.2f);
        uv.box(mn, "gold.crown_peak", -1f, -11.6f, -5f, 2f, 2.8f, 0.8f);
        uv.box(mn, "gold.crown_side", -4.2f, -10.6f, -5f, 1.2f, 1.8f, 0.8f);
        // mirror() affects only boxes added after it, so only the second crown side, on the +x
        // side, gets a flipped texture.
        mn.mirror();
        uv.box(mn, "gold.crown_side", 3f, -10.6f, -5f, 1.2f, 1.8f, 0.8f);
        head.addOrReplaceChild("hood", mn, PartPose.ZERO);

        // ---- Torso ----
        CubeListBuilder b = CubeListBuilder.create();
        uv.box(b, "bone.spine", -1f, 0f, 0.4f, 2f, 12f, 1.4f);
        uv.box(b, "bone.ribs", -4f, 0.5f, -2f, 8f, 7.5f, 3.8f);
        uv.box(b, "orb.core", -1.2f, 4.8f, -1.5f, 2.4f, 2.4f, 2.4f);
        uv.box(b, "robe.torso", -4.8f, -0.4f, -2.6f, 9.6f, 12.4f, 5.2f);
        uv.box(b, "gold.collar", -4.6f, -1.6f, -2.9f, 9.2f, 2.2f, 1.2f);
        uv.box(b, "gold.belt", -5f, 10.6f, -2.9f, 10f, 1.4f, 5.8f);
        PartDefinition body = root.addOrReplaceChild("body", b, PartPose.ZERO);
        body.addOrReplaceChild("skirt", uv.box(CubeListBuilder.create(), "robe.skirt", -5.4f, 0f, -3.2f, 10.8f, 12.4f, 6.4f),
                PartPose.offset(0f, 11.6f, 0f));
        // The cape is a near-flat sheet hung 3 units behind the body. Its 0.06 tilt is the same
        // base value that setupAnim writes each frame.
        body.addOrReplaceChild("cape", uv.thin(CubeListBuilder.create(), "robe.cape", -6.5f, 0f, 0f, 13f, 23.6f, 0.01f),
                PartPose.offsetAndRotation(0f, -0.6f, 3f, 0.06f, 0f, 0f));

        // ---- Arms: skeletal arm with fingers, sleeve, pauldron and horn ----
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            uv.box(a, "bone.arm", -1f, -2f, -1f, 2f, 12f, 2f);
            uv.box(a, "bone.hand", -1.3f, 9.6f, -1.6f, 2.6f, 1.6f, 3.2f);
            for (float fx : new float[]{-1f, -0.2f, 0.6f}) {
                // On side 1 each finger x becomes -fx - 0.6, which reflects the finger across x =
                // 0. The span [-1, -0.4] becomes [0.4, 1.0].
                uv.box(a, "bone.finger", side < 0 ? fx : -fx - 0.6f, 11.2f, -1.5f, 0.6f, 2.2f, 0.6f);
            }
            uv.box(a, "robe.sleeve", -2.6f, -2.4f, -2.6f, 5.2f, 9.4f, 5.2f);
            uv.box(a, "robe.cuff", -3.1f, 6f, -3.1f, 6.2f, 2f, 6.2f);
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5f, 2f, 0f));
            CubeListBuilder pd = CubeListBuilder.create();
            if (side > 0) pd.mirror();
            uv.box(pd, "plate.pauldron", -3.6f, -3.8f, -3.4f, 7.2f, 3.2f, 6.8f);
            uv.box(pd, "orb.shoulder", -2f, -6.6f, -2f, 4f, 3.2f, 4f);
            // The side-scaled roll of ±0.12 tilts each pauldron outward.
            arm.addOrReplaceChild("pauldron", pd, PartPose.offsetAndRotation(side * 0.8f, 0f, 0f, 0f, 0f, side * 0.12f));
            PartDefinition horn = arm.addOrReplaceChild("horn",
                    uv.box(CubeListBuilder.create(), "bone.horn_base", -0.8f, -4.6f, -0.8f, 1.6f, 4.6f, 1.6f),
                    PartPose.offsetAndRotation(side * 2.5f, -4.6f, 1f, -0.32f, 0f, side * 0.3f));
            // The tip is a child of the horn, so its -0.3 pitch and roll add to the horn's own
            // rotation and curve the horn further.
            horn.addOrReplaceChild("horn_tip",
                    uv.box(CubeListBuilder.create(), "bone.horn_tip", -0.45f, -4.6f, -0.45f, 0.9f, 4.6f, 0.9f),
                    PartPose.offsetAndRotation(0f, -4.3f, 0f, -0.3f, 0f, side * 0.3f));

            // ---- Legs: skeletal leg and foot ----
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "bone.leg", -1f, 0f, -1f, 2f, 12f, 2f);
            uv.box(l, "bone.foot", -1.3f, 11f, -3.2f, 2.6f, 1f, 4.2f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 2f, 12f, 0f));
        }

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(T mob, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(mob, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // skeletal jaw chatter + attack snap
        this.jaw.xRot = Math.max(0f, Mth.sin(ageInTicks * 0.05f)) * 0.08f + this.attackTime * 0.4f;
        // cape sways with movement speed + idle breath
        this.cape.xRot = 0.06f + limbSwingAmount * 0.6f + Mth.sin(ageInTicks * 0.06f) * 0.03f - this.body.xRot;
    }
}
