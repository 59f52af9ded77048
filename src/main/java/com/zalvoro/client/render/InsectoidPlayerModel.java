/*
 * Builds the Insectoid mesh as a tree of named parts and animates it every frame on top of the
 * shared humanoid pose. createLayer defines the parts, and the field initializers and constructor
 * look up the moving ones by those same names, so a rename on one side must be made on the other.
 * setupAnim resets those parts, lets the superclass pose the model, shifts the standard limbs onto
 * this body's offsets, then drives mandibles, shins, forearms, extra arms and tail from walk, age
 * and attack values. The extra-arm methods and translateToHand expose the bones that armor and
 * held items attach to.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Insectoid body: a carapace torso with pelvis, loincloth and a jointed
 * tail, a head with mandibles, crest and spikes, jointed arms with forearms,
 * a pair of extra arms on the body, and legs with shins and feet.
 */
public class InsectoidPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

    /** Scale applied to the posed arm offsets to seat them on the wide torso. */
    private static final float ARM_SPREAD = 1.5F;
    /** Scale applied to the posed leg offsets to seat them under the pelvis. */
    private static final float LEG_SPREAD = 2.1052632F;

    /**
     * These initializers run after the superclass constructor, so they rely on it having set head,
     * body and the limbs; ModelPart.getChild throws if a name is not present in the baked layer.
     */
    private final ModelPart mandibleRight = head.getChild("mandible_right");
    private final ModelPart mandibleLeft = head.getChild("mandible_left");
    private final ModelPart rightForearm = rightArm.getChild("right_forearm");
    private final ModelPart leftForearm = leftArm.getChild("left_forearm");
    private final ModelPart rightArm2 = body.getChild("right_arm2");
    private final ModelPart leftArm2 = body.getChild("left_arm2");
    private final ModelPart rightForearm2 = rightArm2.getChild("right_forearm2");
    private final ModelPart leftForearm2 = leftArm2.getChild("left_forearm2");
    private final ModelPart rightShin = rightLeg.getChild("right_shin");
    private final ModelPart leftShin = leftLeg.getChild("left_shin");
    /**
     * Set in the constructor instead of inline because the chain starts at the pelvis, which is
     * looked up there and not kept as a field.
     */
    private final ModelPart tail1, tail2, tail3, tailTip;

    public InsectoidPlayerModel(ModelPart root) {
        super(root);
        ModelPart pelvis = body.getChild("pelvis");
        tail1 = pelvis.getChild("tail1");
        tail2 = tail1.getChild("tail2");
        tail3 = tail2.getChild("tail3");
        tailTip = tail3.getChild("tail_tip");
    }

    /**
     * Each child's offset is relative to its parent, so forearms, shins, feet and tail segments
     * move with the part above them; the 128 by 128 size must match the texture sheet the cube
     * texture offsets index into.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head with a snout box in front.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 20).addBox(-3.5f, -5.0f, -5.0f, 7, 5, 7)
                .texOffs(28, 20).addBox(-2.5f, -2.5f, -8.0f, 5, 3, 3),
            PartPose.offset(0.0f, -13f, -0.5f));
        head.addOrReplaceChild("crest", CubeListBuilder.create()
                .texOffs(64, 20).addBox(-1.0f, -7.0f, -3.0f, 2, 2, 7),
            PartPose.ZERO);
        // Has no cubes, so it draws nothing; it sits at the head offset, and setupAnim copies the
        // head pose into it every frame.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0, -13f, -0.5f));
        head.addOrReplaceChild("mandible_right", CubeListBuilder.create()
            .texOffs(44, 20).addBox(-1.0f, -1.0f, -4.0f, 1, 2, 4), PartPose.offset(-2.5f, -1.0f, -7.5f));
        head.addOrReplaceChild("mandible_left", CubeListBuilder.create()
            .texOffs(54, 20).addBox(0.0f, -1.0f, -4.0f, 1, 2, 4), PartPose.offset(2.5f, -1.0f, -7.5f));
        // Head spikes, swept back and splayed.
        head.addOrReplaceChild("spike_right", CubeListBuilder.create()
            .texOffs(82, 20).addBox(-0.5f, -0.5f, 0.0f, 1, 1, 5),
            PartPose.offsetAndRotation(-2.5f, -5.0f, 1.0f, 0.4f, -0.2f, 0.0f));
        head.addOrReplaceChild("spike_left", CubeListBuilder.create()
            .texOffs(94, 20).addBox(-0.5f, -0.5f, 0.0f, 1, 1, 5),
            PartPose.offsetAndRotation(2.5f, -5.0f, 1.0f, 0.4f, 0.2f, 0.0f));

        // Body: torso with a small ridge on the back.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6.0f, -12f, -3.5f, 12, 12, 7)
                .texOffs(64, 0).addBox(-1f, -12f, 3.5f, 2, 2, 3),
            PartPose.offset(0.0f, -1.0f, 0.0f));

        body.addOrReplaceChild("abdomen", CubeListBuilder.create()
            .texOffs(106, 0).addBox(-3f, -4f, -2f, 6, 4, 4), PartPose.offset(0.0f, 4f, 0.0f));

        // Pelvis carrying the three-segment tail and its tip.
        PartDefinition pelvis = body.addOrReplaceChild("pelvis", CubeListBuilder.create()
                .texOffs(76, 0).addBox(-4.5f, -4f, -3f, 9, 5, 6),
            PartPose.offset(0.0f, 8f, 0.0f));
        // The -0.9 pitch here is only the baked rest pose; setupAnim overwrites tail1.xRot every
        // frame.
        PartDefinition tail1 = pelvis.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(0, 76).addBox(-2f, -2f, 0f, 4, 4, 7)
                .texOffs(72, 76).addBox(-0.5f, -4f, 2f, 1, 2, 2),
            PartPose.offsetAndRotation(0.0f, -1f, 3f, -0.9f, 0.0f, 0.0f));
        // Offset 7 along z puts each joint at the far end of the previous 7-deep segment, so the
        // segments join end to end.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                .texOffs(22, 76).addBox(-1.5f, -1.5f, 0f, 3, 3, 7)
                .texOffs(78, 76).addBox(-0.5f, -3.5f, 2f, 1, 2, 2),
            PartPose.offsetAndRotation(0.0f, 0f, 7f, 0.0f, 0.0f, 0.0f));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                .texOffs(42, 76).addBox(-1f, -1f, 0f, 2, 2, 7)
                .texOffs(84, 76).addBox(-0.5f, -3f, 2f, 1, 2, 2),
            PartPose.offsetAndRotation(0.0f, 0f, 7f, 0.3f, 0.0f, 0.0f));
        tail3.addOrReplaceChild("tail_tip", CubeListBuilder.create()
            .texOffs(60, 76).addBox(-0.5f, -0.5f, 0f, 1, 1, 5),
            PartPose.offsetAndRotation(0.0f, 0f, 7f, 0.5f, 0.0f, 0.0f));

        // Loincloth: a waist belt with a flat front and back flap.
        PartDefinition loin = pelvis.addOrReplaceChild("p_loin", CubeListBuilder.create()
            .texOffs(0, 96).addBox(-5f, -1f, -3.5f, 10, 1, 7), PartPose.ZERO);
        loin.addOrReplaceChild("front", CubeListBuilder.create()
            .texOffs(0, 106).addBox(-3f, 0f, 0f, 6, 8, 0), PartPose.offset(0.0f, 0f, -3.6f));
        loin.addOrReplaceChild("back", CubeListBuilder.create()
            .texOffs(14, 106).addBox(-3f, 0f, 0f, 6, 8, 0), PartPose.offset(0.0f, 0f, 3.6f));

        // Extra arms on the body, angled forward with bent forearms.
        PartDefinition rightArm2 = body.addOrReplaceChild("right_arm2", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-1.5f, -1f, -1.5f, 3, 7, 3),
            PartPose.offsetAndRotation(-4.3f, -4.0f, -1.5f, -0.6f, 0.0f, 0.05f));
        // The upper box runs from y -1 to 6, so an offset of 6 seats the forearm joint at its
        // bottom; the -0.7 pitch is the rest bend that setupAnim adds to.
        rightArm2.addOrReplaceChild("right_forearm2", CubeListBuilder.create()
                .texOffs(24, 48).addBox(-1.5f, 0f, -1.5f, 3, 7, 3)
                .texOffs(48, 48).addBox(-1.5f, 7f, -2f, 3, 2, 1),
            PartPose.offsetAndRotation(0.0f, 6f, 0.0f, -0.7f, 0.0f, 0.0f));
        PartDefinition leftArm2 = body.addOrReplaceChild("left_arm2", CubeListBuilder.create()
                .texOffs(12, 48).addBox(-1.5f, -1f, -1.5f, 3, 7, 3),
            PartPose.offsetAndRotation(4.3f, -4.0f, -1.5f, -0.6f, 0.0f, -0.05f));
        leftArm2.addOrReplaceChild("left_forearm2", CubeListBuilder.create()
                .texOffs(36, 48).addBox(-1.5f, 0f, -1.5f, 3, 7, 3)
                .texOffs(48, 52).addBox(-1.5f, 7f, -2f, 3, 2, 1),
            PartPose.offsetAndRotation(0.0f, 6f, 0.0f, -0.7f, 0.0f, 0.0f));

        // Arms: upper arm with a shoulder plate and a forearm.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(56, 32).addBox(-2.5f, -1f, -2f, 4, 9, 4),
            PartPose.offset(-7.5f, -11f, 0.0f));
        // The shoulder plate has no motion of its own and rides on the upper arm; both sides reuse
        // the name, which is allowed because their parents differ.
        rightArm.addOrReplaceChild("c_shoulder", CubeListBuilder.create()
            .texOffs(0, 32).addBox(-5f, -3f, -3.5f, 7, 4, 7), PartPose.ZERO);
        // The upper arm box spans y -1 to 8, so the forearm hangs from its lower end.
        rightArm.addOrReplaceChild("right_forearm", CubeListBuilder.create()
                .texOffs(88, 32).addBox(-2f, 0f, -2f, 4, 8, 4)
                .texOffs(120, 32).addBox(-3f, 1f, -1f, 1, 4, 2)
                .texOffs(56, 48).addBox(-2f, 8f, -2.5f, 4, 2, 1),
            PartPose.offset(-0.5f, 8f, 0.0f));
        PartDefinition leftArm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(72, 32).addBox(-1.5f, -1f, -2f, 4, 9, 4),
            PartPose.offset(7.5f, -11f, 0.0f));
        leftArm.addOrReplaceChild("c_shoulder", CubeListBuilder.create()
            .texOffs(28, 32).addBox(-2f, -3f, -3.5f, 7, 4, 7), PartPose.ZERO);
        leftArm.addOrReplaceChild("left_forearm", CubeListBuilder.create()
                .texOffs(104, 32).addBox(-2f, 0f, -2f, 4, 8, 4)
                .texOffs(120, 40).addBox(2f, 1f, -1f, 1, 4, 2)
                .texOffs(56, 52).addBox(-2f, 8f, -2.5f, 4, 2, 1),
            PartPose.offset(0.5f, 8f, 0.0f));

        // Legs: thigh, shin and foot, each a child of the one above.
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg", CubeListBuilder.create()
            .texOffs(0, 60).addBox(-2.5f, 0f, -2.5f, 5, 8, 5),
            PartPose.offset(-4.0f, 7f, 0.0f));
        // Offset 8 is the bottom of the 8-tall thigh, and the foot below sits at 7, the bottom of
        // the 7-tall shin.
        PartDefinition rightShin = rightLeg.addOrReplaceChild("right_shin", CubeListBuilder.create()
                .texOffs(52, 60).addBox(-2f, 0f, -2f, 4, 7, 4)
                .texOffs(40, 60).addBox(-2f, -1f, -3f, 4, 3, 1),
            PartPose.offset(0.0f, 8f, 0.5f));
        rightShin.addOrReplaceChild("right_foot", CubeListBuilder.create()
            .texOffs(84, 60).addBox(-2.5f, 0f, -4.5f, 5, 2, 6),
            PartPose.offset(0.0f, 7f, 0.0f));
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg", CubeListBuilder.create()
            .texOffs(20, 60).addBox(-2.5f, 0f, -2.5f, 5, 8, 5),
            PartPose.offset(4.0f, 7f, 0.0f));
        PartDefinition leftShin = leftLeg.addOrReplaceChild("left_shin", CubeListBuilder.create()
                .texOffs(68, 60).addBox(-2f, 0f, -2f, 4, 7, 4)
                .texOffs(40, 64).addBox(-2f, -1f, -3f, 4, 3, 1),
            PartPose.offset(0.0f, 8f, 0.5f));
        leftShin.addOrReplaceChild("left_foot", CubeListBuilder.create()
            .texOffs(106, 60).addBox(-2.5f, 0f, -4.5f, 5, 2, 6),
            PartPose.offset(0.0f, 7f, 0.0f));

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Reset the parts animated below so their changes don't accumulate.
        for (ModelPart part : new ModelPart[] {
                mandibleRight, mandibleLeft, rightForearm, leftForearm,
                rightArm2, leftArm2, rightForearm2, leftForearm2,
                rightShin, leftShin, tail1, tail2, tail3, tailTip }) {
            part.resetPose();
        }
        // The reset runs first so the superclass starts from the baked rest pose. The position
        // edits below are relative (-=, *=), so they rely on head, body, arms and legs being set
        // afresh by these two calls each frame.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Re-apply the pose source, then move the parts from the player
        // layout onto this body's offsets.
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, true);
        // Moves the head from the player layout onto createLayer's offsets: a head y of 0 ends at
        // -13, z of 0 at -0.5.
        head.y -= 13f;
        head.z -= 0.5f;
        // Copied after the head shift so the hat lands at the same place.
        hat.copyFrom(head);
        body.y -= 1f;
        for (ModelPart arm : new ModelPart[] { rightArm, leftArm }) {
            // Scales the spread and pulls each arm 0.2 back toward the middle on its own side: x =
            // -5 becomes -5 * 1.5 + 0.2 = -7.3. An arm at x = 0 gets no pull, since signum(0) is
            // 0.
            arm.x = arm.x * ARM_SPREAD - Math.signum(arm.x) * 0.2f;
            arm.z *= ARM_SPREAD;
            arm.y -= 13f;
        }
        for (ModelPart leg : new ModelPart[] { rightLeg, leftLeg }) {
            // A leg at x = 1.9 lands at 1.9 * 2.1052632 = 4.0, the offset createLayer uses; a y of
            // 12 becomes 7.
            leg.x *= LEG_SPREAD;
            leg.y -= 5f;
        }
        dress(entity);

        // swing is zero when limbSwingAmount is zero (standing still) and stays within plus or
        // minus limbSwingAmount; drift is a slow wave between -1 and 1 driven only by age.
        float swing = Mth.cos(limbSwing * 0.6662f) * limbSwingAmount;
        float drift = Mth.sin(ageInTicks * 0.08f);
        // Clicking mandibles: open a touch at rest, wider with the attack swing.
        float snap = Math.max(0.0f, Mth.sin(ageInTicks * 0.25f)) * 0.12f + attackTime * 0.5f;
        mandibleRight.yRot = snap;
        mandibleLeft.yRot = -snap;
        // Shins bend further as the leg swings forward.
        rightShin.xRot = 0.1f + Math.max(0.0f, -rightLeg.xRot) * 0.6f;
        leftShin.xRot = 0.1f + Math.max(0.0f, -leftLeg.xRot) * 0.6f;
        // Forearms stay bent forward; the extra arms follow the walk and the
        // attack swing, their forearms quivering on their own.
        rightForearm.xRot = -0.3f;
        leftForearm.xRot = -0.3f;
        // These add to the pose left by the reset and superclass calls. Drift and swing carry
        // opposite signs per side so the two extra arms alternate, while attackTime raises both
        // together.
        rightArm2.xRot += -0.3f + drift * 0.08f + swing * 0.3f - attackTime * 0.9f;
        leftArm2.xRot += -0.3f - drift * 0.08f - swing * 0.3f - attackTime * 0.9f;
        rightForearm2.xRot += Mth.sin(ageInTicks * 0.11f) * 0.06f;
        leftForearm2.xRot -= Mth.sin(ageInTicks * 0.11f) * 0.06f;

        // Tail sway: each joint swings a little less than the one before.
        float sway = drift * 0.15f + swing * 0.25f;
        tail1.yRot = sway;
        tail2.yRot = sway * 0.9f;
        tail3.yRot = sway * 0.8f;
        tailTip.yRot = sway * 0.6f;
        // Cancel the body's pitch and lift the tail less while crouching.
        tail1.xRot = (crouching ? -0.5f : -0.9f) - body.xRot
            + Mth.sin(ageInTicks * 0.05f) * 0.05f;

        swingLoincloth();
    }

    // ── Extra-arm armor hookup ───────────────────

    @Override public ModelPart extraArmRight() { return rightArm2; }
    @Override public ModelPart extraArmLeft() { return leftArm2; }

    /** Upper bone of the extra arm on the given side. */
    @Override
    public ExtraArmArmor.Arm extraArm(int side) {
        // Any side below zero picks the right arm; zero or above picks the left.
        ModelPart bone = side < 0 ? rightArm2 : leftArm2;
        return new ExtraArmArmor.Arm(bone, 0f, 2.5f, 7f);
    }

    @Override
    public List<ExtraArmArmor.Arm> extraArmSegments(int side) {
        // Returns the upper segment first and the forearm second, the forearm naming its upper
        // bone as its last argument; ExtraArms in the renderer pairs right and left entries by
        // index.
        ModelPart bone = side < 0 ? rightArm2 : leftArm2;
        ModelPart forearm = side < 0 ? rightForearm2 : leftForearm2;
        // The forearm segment is attached to the upper bone.
        return List.of(
            extraArm(side),
            new ExtraArmArmor.Arm(forearm, 0f, 4.5f, 9f, bone));
    }

    // Held items sit in the forearm's hand.
    @Override
    public void translateToHand(HumanoidArm arm,
                                PoseStack pose) {
        // Applies the arm transform and then the forearm's, so a held item follows the forearm's
        // bend; the final translate is a fixed shift in the forearm's frame.
        getArm(arm).translateAndRotate(pose);
        (arm == HumanoidArm.RIGHT ? rightForearm : leftForearm)
            .translateAndRotate(pose);
        pose.translate(0.0f, -0.09375f, 0.0f);
    }
}
