package com.zalvoro.client.render;

import com.zalvoro.entity.HanzoEntity;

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

/**
 * Hanzo's model: a hooded humanoid with mask, horns, back scarf and gold trim.
 * Every cube is UV-packed by {@link UvPacker}.
 */
public class HanzoModel<T extends LivingEntity> extends HumanoidModel<T> {

    /** The back scarf's rest tilt. */
    public static final float SCARF_BACK = 0.1f;
    /**
     * The scarf tip's rest tilt; the tip hangs from the scarf, so its own angle is this less
     * {@link #SCARF_BACK}.
     */
    public static final float SCARF_FALL = 0.04f;

    /**
     * Looked up by name in the constructor, so createLayer must keep the names "scarf_right",
     * "scarf_left" and "armband" under these parents.
     */
    private final ModelPart scarfRight, scarfLeft, armband;

    public HanzoModel(ModelPart root) {
        super(root);
        this.scarfRight = body.getChild("scarf_right");
        this.scarfLeft = body.getChild("scarf_left");
        this.armband = leftArm.getChild("armband");
    }

    /** UV layout of the packed parts, by name. */
    public static Map<String, int[]> layout() {
        return UvPacker.layout("hanzo");
    }

    public static LayerDefinition createLayer() {
        // The packer's 128x128 sheet has to match the texture size passed to
        // LayerDefinition.create at the end.
        UvPacker uv = new UvPacker("hanzo", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head: hood, a mask plate, and the gold crest on the hood.
        CubeListBuilder hb = CubeListBuilder.create();
        uv.fit(hb, "hood.head", -4, -8, -4, 8, 8, 8);
        uv.fit(hb, "mask.plate", -3.5f, -6, -4.7f, 7, 5.8f, 1.1f);
        uv.fit(hb, "gold.crest", -1.5f, -9.2f, -4.7f, 3, 1.4f, 0.9f);
        // The hat part is left empty because the hood covers the head; the HumanoidModel
        // constructor still needs a "hat" child.
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // HumanoidModel needs a hat part; left empty.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Horns and the tie-band ends, one of each per side.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder horn = CubeListBuilder.create();
            // Left-side pieces are mirrored so one texture region serves both sides.
            if (side > 0) horn.mirror();
            uv.fit(horn, "gold.horn", -0.5f, -2.2f, -0.5f, 1, 2.2f, 1);
            head.addOrReplaceChild(side < 0 ? "horn_right" : "horn_left", horn,
                    PartPose.offsetAndRotation(side * 1.7f, -8, -4.2f, -0.2f, 0, side * 0.45f));

            CubeListBuilder tie = CubeListBuilder.create();
            if (side > 0) tie.mirror();
            // uv.thin with a depth of 0.01 makes a near-flat card for the tie ends; the scarf uses
            // the same approach.
            uv.thin(tie, "cloth.tie", -1, 0, 0, 2, 6, 0.01f);
            head.addOrReplaceChild(side < 0 ? "tie_right" : "tie_left", tie,
                    PartPose.offsetAndRotation(side * 1.0f, -6, 4.1f, 0.35f, 0, side * 0.18f));
        }

        // Torso: garb, chest wrap, gold emblem, hip sash and apron.
        CubeListBuilder bb = CubeListBuilder.create();
        uv.fit(bb, "garb.torso", -4, 0, -2, 8, 12, 4);
        uv.fit(bb, "cloth.wrap", -3.6f, -1.4f, -2.6f, 7.2f, 2.4f, 5.2f);
        uv.fit(bb, "gold.emblem", -1.6f, 3.4f, -2.95f, 3.2f, 3.2f, 0.7f);
        uv.fit(bb, "cloth.sash", -4.3f, 9.0f, -2.3f, 8.6f, 2.4f, 4.6f);
        uv.fit(bb, "cloth.apron", -2.5f, 11, -2.7f, 5, 5.5f, 0.6f);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        for (int side : new int[]{-1, 1}) {
            // Gold straps across the chest, angled in opposite directions.
            CubeListBuilder strap = CubeListBuilder.create();
            if (side > 0) strap.mirror();
            // The strap is centred on its pivot, so the z-rotation below turns it about its
            // middle; the right and left straps cross in an X.
            uv.fit(strap, "gold.strap", -0.75f, -5.5f, -0.25f, 1.5f, 11, 0.5f);
            body.addOrReplaceChild(side < 0 ? "strap_right" : "strap_left", strap,
                    PartPose.offsetAndRotation(0, 5, side < 0 ? -2.35f : -2.45f, 0, 0,
                            side * -0.55f));

            // Scarf tails hanging down the back, each with a tip that bends on its own.
            CubeListBuilder scarf = CubeListBuilder.create();
            if (side > 0) scarf.mirror();
            uv.thin(scarf, "cloth.scarf", -1.5f, 0, 0, 3, 12, 0.01f);
            PartDefinition scarfPart = body.addOrReplaceChild(side < 0 ? "scarf_right" : "scarf_left", scarf,
                    PartPose.offsetAndRotation(side * 1.4f, 0.2f, 2.8f, 0, 0, side * 0.06f));
            CubeListBuilder tip = CubeListBuilder.create();
            if (side > 0) tip.mirror();
            uv.thin(tip, "cloth.scarf_tip", -1.5f, 0, 0, 3, 11, 0.01f);
            // The tip pivots at 11.8 px, just above the scarf's 12 px bottom edge, so the two
            // overlap slightly and no seam opens when the tip bends.
            scarfPart.addOrReplaceChild("tip", tip, PartPose.offset(0, 11.8f, 0));
        }

        // Arms: sleeve, gold bracer and hand; the left armband is a separate
        // part shown only for a leader.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            // mx keeps each arm part at the same distance from the body on both sides.
            uv.fit(a, "garb.sleeve", mx(side, -2.2f, 3), -2, -1.5f, 3, 7, 3);
            uv.fit(a, "gold.bracer", mx(side, -2.5f, 3.4f), 4.6f, -1.8f, 3.4f, 4.4f, 3.6f);
            uv.fit(a, "garb.hand", mx(side, -2, 2.6f), 8.8f, -1.3f, 2.6f, 3.2f, 2.6f);
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5, 2, 0));
            // Only the left arm gets an armband; the constructor reads it from leftArm.
            if (side > 0) {
                arm.addOrReplaceChild("armband",
                        uv.fit(CubeListBuilder.create().mirror(), "cloth.armband",
                                mx(side, -2.6f, 3.8f), 2, -1.9f, 3.8f, 1.6f, 3.8f),
                        PartPose.ZERO);
            }

            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            // Legs: thigh, shin, gold knee guard and boot.
            uv.fit(l, "garb.thigh", -2.2f, -0.5f, -2.2f, 4.4f, 7, 4.4f);
            uv.fit(l, "garb.shin", -2, 6.2f, -2, 4, 4, 4);
            uv.fit(l, "gold.knee", -1.7f, 5.2f, -2.8f, 3.4f, 2.6f, 1);
            uv.fit(l, "gold.boot", -2.1f, 9.8f, -2.7f, 4.2f, 2.2f, 4.8f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 1.9f, 12, 0));
        }

        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Mirror-symmetric parts: right at negative x, left mirrored. */
    private static float mx(int side, float x0, float w) {
        // Reflects a box across x=0. With x0=-2.2 and w=3, the right box spans -2.2..0.8 and the
        // left spans -0.8..2.2.
        return side < 0 ? x0 : -(x0 + w);
    }

    /**
     * Lean and flutter on top of vanilla animation: the back scarf rides the
     * body lean and flutters while Hanzo walks; the armband shows only for a
     * leader.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // limbSwingAmount is capped at 1, so fast movement cannot swing the scarf past its full
        // flutter angle.
        float flutter = Math.min(1, limbSwingAmount);
        for (int i = 0; i < 2; i++) {
            ModelPart scarf = i == 0 ? scarfRight : scarfLeft;
            // The phase offset of 1.3 and the smaller gains for i=1 keep the two tails out of
            // step.
            float sway = Mth.sin(ageInTicks * 0.12f + i * 1.3f) * 0.05f;
            // Subtracting body.xRot cancels the body's lean, so the scarf keeps hanging roughly
            // level with the world rather than tilting with the torso.
            scarf.xRot = SCARF_BACK - body.xRot
                    + flutter * (0.35f - i * 0.04f) + sway;
            scarf.getChild("tip").xRot = SCARF_FALL - SCARF_BACK
                    + flutter * (0.7f - i * 0.07f) + sway;
        }
        // Re-evaluated every frame; an entity that is not a HanzoEntity never shows the armband.
        armband.visible = entity instanceof HanzoEntity hanzo && hanzo.isLeader();
    }
}
