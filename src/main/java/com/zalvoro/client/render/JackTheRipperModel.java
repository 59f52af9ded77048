package com.zalvoro.client.render;

import com.zalvoro.entity.JackTheRipperEntity;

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
 * Jack the Ripper on the vanilla biped rig: masked head with ears and flame
 * cards for hair, a collared suit, gloved hands with scalpel claws, a strap
 * hanging from each arm, and booted legs. During a flurry attack the arms
 * slash in turn.
 */
public class JackTheRipperModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final ModelPart strapRight;
    private final ModelPart strapLeft;

    public JackTheRipperModel(ModelPart root) {
        super(root);
        // Each arm's strap is looked up by the child name "strap" that createLayer gives it, so
        // the two names must stay the same.
        this.strapRight = rightArm.getChild("strap");
        this.strapLeft  = leftArm.getChild("strap");
    }

    /** Per-part UV rectangles — see {@link UvPacker#layout(String)}. */
    public static Map<String, int[]> layout() {
        return UvPacker.layout("jack_the_ripper");
    }

    public static LayerDefinition createLayer() {
        final UvPacker uv = new UvPacker("jack_the_ripper", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ===== HEAD =====
        CubeListBuilder headCubes = CubeListBuilder.create();
        uv.fit(headCubes, "mask.head", -3.5F, -8.0F, -3.5F, 7.0F, 7.0F, 7.0F);
        uv.fit(headCubes, "mask.chin", -2.5F, -1.3F, -3.3F, 5.0F, 1.6F, 4.6F);
        uv.fit(headCubes, "hair.crown", -3.8F, -9.2F, -2.6F, 7.6F, 2.4F, 6.6F);
        PartDefinition head = root.addOrReplaceChild("head", headCubes, PartPose.ZERO);
        // The biped rig expects a "hat" part, so an empty one is added to fill it.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // The EARS: a flat card on each side, mirrored for the left one.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder ear = CubeListBuilder.create();
            if (side > 0) ear.mirror();
            uv.thin(ear, "mask.ear",
                side < 0 ? -1.0F : 0.0F, -4.0F, -1.0F, 1.0F, 4.0F, 0.01F);
            head.addOrReplaceChild(side < 0 ? "ear_right" : "ear_left", ear,
                PartPose.offsetAndRotation(
                    side * 3.5F, -3.8F, 0.6F,
                    0.15F,           // tip a touch forward
                    side * -0.5F,
                    side * 0.45F));
        }

        // The FLAME CROWN: three flat cards staggered front to back over the
        // crown, each tilted by its own amount.
        float[][] crown = {{-1.6F, 0.05F}, {0.4F, -0.12F}, {2.2F, -0.3F}};
        for (int i = 0; i < crown.length; i++) {
            head.addOrReplaceChild("flame_" + i,
                uv.thin(CubeListBuilder.create(),
                    "hair.flame_" + i, -4.5F, -9.0F, 0.0F, 9.0F, 9.0F, 0.01F),
                PartPose.offsetAndRotation(0.0F, -7.6F, crown[i][0],
                    crown[i][1] - 0.15F,
                    0.0F, 0.0F));
        }
        // A second card turned 90° so the flames also read from the side.
        head.addOrReplaceChild("flame_side",
            uv.thin(CubeListBuilder.create(),
                "hair.flame_side", -3.5F, -8.0F, 0.0F, 7.0F, 8.0F, 0.01F),
            PartPose.offsetAndRotation(0.0F, -7.6F, 0.6F, 0.0F, (float) Math.PI / 2F, 0.0F));

        // ===== THE SUIT =====
        CubeListBuilder bodyCubes = CubeListBuilder.create();
        uv.fit(bodyCubes, "suit.torso", -3.5F, 0.0F, -2.0F, 7.0F, 9.0F, 4.0F);
        // the high back collar
        uv.fit(bodyCubes, "suit.collar_back", -4.4F, -4.4F, 2.4F, 8.8F, 4.8F, 1.6F);
        // the side collar panels, the left one mirrored
        uv.fit(bodyCubes, "suit.collar_side", -4.3F, -4.0F, -3.4F, 1.0F, 4.6F, 6.2F);
        // The mirror flag stays set on the builder, so only cubes added after this line, here the
        // left collar panel, are mirrored.
        bodyCubes.mirror();
        uv.fit(bodyCubes, "suit.collar_side", 3.3F, -4.0F, -3.4F, 1.0F, 4.6F, 6.2F);
        root.addOrReplaceChild("body", bodyCubes, PartPose.ZERO);

        // ===== ARMS =====
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder armCubes = CubeListBuilder.create();
            if (side > 0) armCubes.mirror();
            uv.fit(armCubes, "suit.sleeve", -1.8F, -2.4F, -1.8F, 3.6F, 6.4F, 3.6F);
            uv.fit(armCubes, "suit.forearm", -1.3F, 3.8F, -1.3F, 2.6F, 4.6F, 2.6F);
            // the cuff band, sized with margin over the forearm so the two
            // boxes don't Z-fight
            uv.fit(armCubes, "suit.cuff", -2.1F, 7.0F, -2.1F, 4.2F, 2.6F, 4.2F);
            uv.fit(armCubes, "glove.hand", -1.2F, 9.4F, -1.4F, 2.4F, 2.4F, 2.8F);
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm",
                armCubes, PartPose.offset(side * 5.0F, 2.0F, 0.0F));
            // The CLAWS: four fingers per hand, each a finger block, a ring
            // and a scalpel blade.
            float[] fx = {-0.98F, -0.33F, 0.33F, 0.98F};
            for (int i = 0; i < 4; i++) {
                CubeListBuilder c = CubeListBuilder.create();
                if (side > 0) c.mirror();
                uv.fit(c, "glove.finger", -0.2F, 0.0F, -0.2F, 0.4F, 1.4F, 0.4F);
                uv.fit(c, "blade.ring", -0.275F, 1.1F, -0.275F, 0.55F, 0.5F, 0.55F);
                uv.fit(c, "blade.scalpel", -0.15F, 1.5F, -0.15F, 0.3F, 5.6F, 0.3F);
                // mirrored across the hand; outer claws tilt further out
                float x = side < 0 ? fx[i] : -fx[i];
                arm.addOrReplaceChild("claw_" + i, c,
                    PartPose.offsetAndRotation(x, 11.6F, -0.8F, -0.4F, 0.0F, x * 0.12F));
            }
            CubeListBuilder strapCubes = CubeListBuilder.create();
            if (side > 0) strapCubes.mirror();
            uv.thin(strapCubes, "strap.hang", -0.5F, 0.0F, 0.0F, 1.0F, 7.0F, 0.01F);
            uv.fit(strapCubes, "strap.buckle", -0.7F, 4.0F, -0.3F, 1.4F, 1.2F, 0.6F);
            arm.addOrReplaceChild("strap", strapCubes,
                PartPose.offsetAndRotation(side * 1.6F, 8.0F, 1.2F, 0.1F, 0.0F, 0.0F));

            // ===== LEGS =====
            CubeListBuilder leg = CubeListBuilder.create();
            if (side > 0) leg.mirror();
            uv.fit(leg, "suit.leg", -1.2F, -3.4F, -1.3F, 2.4F, 11.8F, 2.6F);
            // the flared trouser hem
            uv.fit(leg, "suit.hem", -1.8F, 7.6F, -2.0F, 3.6F, 2.8F, 4.0F);
            uv.fit(leg, "boot.upper", -1.5F, 9.4F, -2.6F, 3.0F, 1.4F, 4.2F);
            uv.fit(leg, "boot.sole", -1.7F, 10.6F, -2.9F, 3.4F, 1.4F, 4.8F);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg,
                PartPose.offset(side * 1.9F, 12.0F, 0.0F));
        }
        // The texture size must match the 128×128 sheet the UvPacker above packs into.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Smoothstep: clamps to 0..1 and eases in and out, so 0 maps to 0, 0.5 to 0.5 and 1 to 1, with
     * zero slope at both ends.
     */
    private static float smooth(float k) {
        k = Mth.clamp(k, 0.0F, 1.0F);
        return k * k * (3.0F - 2.0F * k);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The base pose is set first; every later line adjusts or overrides what it leaves in the
        // arm and body parts.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Arms held slightly out from the body
        rightArm.zRot += 0.12F;
        leftArm.zRot  -= 0.12F;
        // Strap hangs, swaying a touch with the arm
        strapRight.xRot = 0.1F - rightArm.xRot * 0.8F + Mth.sin(ageInTicks * 0.1F) * 0.08F;
        strapLeft.xRot  = 0.1F - leftArm.xRot * 0.8F + Mth.sin(ageInTicks * 0.1F + 1.0F) * 0.08F;

        if (entity instanceof JackTheRipperEntity jack) {
            // The fraction of a tick past the last whole tick, ageInTicks minus tickCount, is
            // passed so the flurry is read between ticks.
            float flurry = jack.getFlurryProgress(ageInTicks - entity.tickCount);
            if (flurry > 0f) {
                // The flurry runs 0..1 across three cuts; scaling by 3 gives the cut index in the
                // integer part and its progress in the fraction, e.g. 0.5 becomes 1.5, the second
                // cut, half done.
                float k = flurry * 3f;
                // Clamped to 2 so a progress of exactly 1.0 stays on the last cut with t = 1
                // rather than starting a fourth.
                int cut = Math.min(2, (int) k);
                float t = smooth(k - cut);
                // Slashes alternate hands; the off-arm is held forward
                ModelPart arm = (cut % 2 == 0) ? rightArm : leftArm;
                ModelPart off = (cut % 2 == 0) ? leftArm : rightArm;
                // Mirrors the yaw and roll of the slash, so the right arm sweeps one way and the
                // left arm the other.
                float side = (cut % 2 == 0) ? 1f : -1f;
                arm.xRot = Mth.lerp(t, -2.2f, -0.3f);                     // up → down
                arm.yRot = Mth.lerp(t, 0.5f * side, -0.6f * side);        // across the body
                arm.zRot = Mth.lerp(t, 0.4f * side, -0.2f * side);
                off.xRot = -0.9f;                                         // guard stance
                // The body twist overrides any body yaw left by the base animation, and only while
                // a flurry is playing.
                body.yRot = Mth.lerp(t, 0.25f * side, -0.25f * side);     // whole-body twist
            }
        }
    }
}
