package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/**
 * Dwarf body proportions: relative to the humanoid base model (1.0) the legs are slightly
 * broader yet short, the torso is squat and broad (1.25× wide, 1.35× deep), the arms slightly
 * short and thick, and the head broad (1.05×). Built as a subclass that scales the base
 * {@link HumanoidModel} parts so it stays compatible with every humanoid layer and animation; the
 * vanilla walk/attack/swing animations still apply, only the geometry between bones is rescaled.
 */
public class DwarfModel<T extends LivingEntity> extends HumanoidModel<T> {

    // part scale factors relative to the base model
    private static final float LEG_W = 1.15f;          // legs slightly broader
    /**
     * Height scale of 0.60 pairs with the hip height set in setupAnim, so changing one without the
     * other lifts the feet off the ground or sinks them into it.
     */
    private static final float LEG_Y = 0.60f;          // short legs
    private static final float BODY_W = 1.25f;         // broad shoulders
    private static final float BODY_Y = 0.85f;         // squat torso
    private static final float BODY_D = 1.35f;
    private static final float ARM_W = 1.15f;          // slightly thicker
    private static final float ARM_Y = 0.80f;          // slightly short arms
    private static final float HEAD = 1.05f;           // broader head

    /** Top of the lowered torso, where the head and body pivot. */
    private static final float BODY_TOP = 6.5999985f;

    public DwarfModel(net.minecraft.client.model.geom.ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Limb swing is fed in 1.25 times faster so the short legs take quicker strides for the
        // same ground speed.
        super.setupAnim(entity, limbSwing * 1.25f, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Legs: drop so the hip meets the shortened torso (hip y 16.8, 7.2 tall → feet on ground).
        float hipY = 16.8f;
        // A crouch offset of 3.2 is added to the torso, head and shoulder heights, while the legs
        // only drop by 0.2.
        float crouch = crouching ? 3.2f : 0.0f;
        this.rightLeg.y = hipY + (crouching ? 0.2f : 0.0f);
        this.leftLeg.y = hipY + (crouching ? 0.2f : 0.0f);
        // Hips sit fixed at plus and minus 2.3 to match the broader legs, replacing whatever x the
        // base animation set.
        this.rightLeg.x = -2.3f; this.leftLeg.x = 2.3f;

        // Torso + head: keep the neck attached at the lowered torso top.
        this.body.y = BODY_TOP + crouch;
        this.head.y = BODY_TOP + crouch;

        // Arms: re-anchor at the lowered shoulder line, keeping their swing rotations.
        float armY = BODY_TOP + 1.6f + crouch;
        // The base animation's arm height is kept relative to its own shoulder line (2.0 standing,
        // 5.2 crouching). With an unchanged base height of 2.0 standing, the arm ends up at 6.6 +
        // 1.6 = 8.2.
        this.rightArm.y = armY + (this.rightArm.y - (crouching ? 5.2f : 2.0f));
        this.leftArm.y = armY + (this.leftArm.y - (crouching ? 5.2f : 2.0f));
        // Shoulders sit wider apart so the broad torso doesn't touch the arms.
        this.rightArm.x *= 1.25f; this.leftArm.x *= 1.25f;
        // Scaling multiplies whatever the base animation left in x and z, so any swing offsets
        // grow along with the rest position.
        this.rightArm.z *= 1.25f; this.leftArm.z *= 1.25f;

        // Member proportions (dwarf-specific scale, applied on top of any animation rotation).
        setScale(this.rightLeg, LEG_W, LEG_Y, LEG_W);
        setScale(this.leftLeg, LEG_W, LEG_Y, LEG_W);
        setScale(this.body, BODY_W, BODY_Y, BODY_D);
        setScale(this.rightArm, ARM_W, ARM_Y, ARM_W);
        setScale(this.leftArm, ARM_W, ARM_Y, ARM_W);
        setScale(this.head, HEAD, HEAD, HEAD);
        // The hat has to copy the head after the head is scaled, or it keeps the base size and
        // position.
        this.hat.copyFrom(this.head);
    }

    private static void setScale(net.minecraft.client.model.geom.ModelPart part, float x, float y, float z) {
        part.xScale = x; part.yScale = y; part.zScale = z;
    }
}
