package com.zalvoro.client.render;

import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

/**
 * A brood spider: a cephalothorax with head and fangs, an abdomen, and eight legs with knees.
 * Gait follows limb swing; fangs twitch and snap on attack.
 * The stored base poses keep the procedural offsets from compounding between frames.
 */
public class BroodSpiderModel extends HierarchicalModel<RacialMinionEntity> {

    private final ModelPart root, head, abdomen, fangR, fangL;
    private final ModelPart[] legs = new ModelPart[8];
    private final ModelPart[] knees = new ModelPart[8];
    /**
     * Base poses are captured once at construction, and each frame rebuilds from them instead of
     * adding onto the last frame.
     */
    private final PartPose[] legPose = new PartPose[legs.length];
    private final PartPose[] kneePose = new PartPose[legs.length];
    private final PartPose abdomenPose;

    public BroodSpiderModel(ModelPart root) {
        this.root = root;
        ModelPart cephalo = root.getChild("cephalo");
        this.head = cephalo.getChild("head");
        this.abdomen = cephalo.getChild("abdomen");
        this.fangR = head.getChild("fang_r");
        this.fangL = head.getChild("fang_l");
        this.abdomenPose = abdomen.storePose();
        for (int side = 0; side < 2; side++)
            for (int i = 0; i < 4; i++) {
                String n = "leg_" + (side == 0 ? "r" : "l") + i;
                // Indices 0-3 are the right legs r0..r3 and 4-7 the left legs l0..l3; setupAnim
                // relies on this split to choose the side.
                int k = side * 4 + i;
                legs[k] = cephalo.getChild(n);
                knees[k] = legs[k].getChild(n + "_1");
                legPose[k] = legs[k].storePose();
                kneePose[k] = knees[k].storePose();
            }
    }

    @Override public ModelPart root() { return root; }

    @Override
    public void setupAnim(RacialMinionEntity e, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD * 0.6f;
        head.xRot = headPitch * Mth.DEG_TO_RAD * 0.5f;
        // Fangs twitch idly, snapping harder when it bites.
        float bite = attackTime > 0 ? Mth.sin(attackTime * (float) Math.PI) : 0f;
        // Only the positive half of the idle sine is kept, so fangs twitch in pulses and stay at
        // rest between them.
        float twitch = Math.max(0f, Mth.sin(ageInTicks * 0.2f)) * 0.12f + bite * 0.5f;
        fangR.zRot = -0.15f - twitch;
        fangL.zRot = 0.15f + twitch;
        // Abdomen breathes from its base pose, so the offsets never compound.
        abdomen.loadPose(abdomenPose);
        abdomen.xRot += Mth.sin(ageInTicks * 0.08f) * 0.04f;
        float walk = limbSwing * 1.3f;
        // The 1.4 boost is capped at 1, so fast walking never overswings: limbSwingAmount 0.5
        // gives 0.7, and 0.8 gives 1.
        float amount = Math.min(1f, limbSwingAmount * 1.4f);
        for (int k = 0; k < legs.length; k++) {
            int side = k < 4 ? -1 : 1;
            int i = k % 4;
            // Neighbouring legs and opposite sides are each half a cycle apart, giving an
            // alternating gait: r0 has phase 0, r1 π, l0 π.
            float phase = (i % 2 == 0 ? 0f : (float) Math.PI) + (side > 0 ? (float) Math.PI : 0f);
            float swing = Mth.cos(walk + phase) * 0.35f * amount;
            float lift = Math.max(0f, Mth.sin(walk + phase)) * 0.35f * amount;
            legs[k].loadPose(legPose[k]);
            knees[k].loadPose(kneePose[k]);
            legs[k].yRot += swing * side;
            legs[k].zRot += -lift * side;       // legs lift outward on their own side
            // Adding k offsets each knee's idle sway so the legs do not tremble in unison.
            knees[k].xRot += lift * 0.4f + Mth.sin(ageInTicks * 0.05f + k) * 0.015f;
        }
    }
}
