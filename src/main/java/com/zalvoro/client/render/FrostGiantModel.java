package com.zalvoro.client.render;

import com.zalvoro.monster.FrostGiantEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Frost giant model: a damped walk cycle, idle breathing and jaw movement, and ground-slam and roar overlays.
 */
public class FrostGiantModel extends HierarchicalModel<FrostGiantEntity> {

    // Slam animation targets in radians.
    private static final float RAISE_RX = -0.50f, RAISE_RZ = 2.30f;                 // right arm raised overhead
    /**
     * The ground values are shared by the drive, hold and recovery phases, so changing one keeps
     * those phases continuous.
     */
    private static final float GROUND_RX = -0.60f, GROUND_RZ = -0.25f;              // right arm drives down
    private static final float GROUND_LX = -0.50f, GROUND_LZ = 0.15f;               // planted arm braces
    private static final float GROUND_BX = 0.35f;                                   // body rocks with the drive
    private static final float CROUCH_DROP = 3.0f;                                  // trunk y drop at the bottom

    private final ModelPart root, trunk, crown, jaw, rightLimb, leftLimb, rightPillar, leftPillar;

    public FrostGiantModel(ModelPart root) {
        this.root = root;
        this.trunk = root.getChild("trunk");
        this.crown = trunk.getChild("crown");
        this.jaw = crown.getChild("jaw");
        this.rightLimb = trunk.getChild("right_limb");
        this.leftLimb = trunk.getChild("left_limb");
        this.rightPillar = root.getChild("right_pillar");
        this.leftPillar = root.getChild("left_pillar");
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(FrostGiantEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Parts are reset every frame because the code below adds onto trunk.y and crown.xRot with
        // += and -=.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Turn the head with the view, clamped and damped.
        crown.yRot = Mth.clamp(netHeadYaw, -35f, 35f) * Mth.DEG_TO_RAD;
        crown.xRot = headPitch * Mth.DEG_TO_RAD * 0.4f - 0.08f;

        // Stride only while moving: counter-swinging pillars and short arm arcs, damped for the scale.
        float swing = limbSwing * 0.28f;
        // Reaches full stride at a limbSwingAmount of about 0.71; standing still gives 0, which
        // zeroes every swing term.
        float moving = Math.min(1f, limbSwingAmount * 1.4f);
        rightPillar.xRot = Mth.cos(swing) * 0.55f * moving;
        leftPillar.xRot = Mth.cos(swing + Mth.PI) * 0.55f * moving;
        rightLimb.xRot = -0.28f + Mth.cos(swing + Mth.PI) * 0.35f * moving;
        leftLimb.xRot = -0.28f + Mth.cos(swing) * 0.35f * moving;
        rightLimb.zRot = 0.12f;
        leftLimb.zRot = -0.12f;
        // Math.abs gives two bounces per swing cycle, one for each planted foot.
        trunk.y += Math.abs(Mth.cos(swing)) * 1.2f * moving; // a small plant bounce with each step
        trunk.zRot = Mth.cos(swing) * 0.04f * moving;

        // Idle life: a slow breathing rise and the occasional movement of the jaw.
        float breathe = Mth.sin(ageInTicks * 0.04f);
        trunk.xRot = 0.10f + breathe * 0.015f;
        jaw.xRot = 0.15f + Math.max(0f, Mth.sin(ageInTicks * 0.03f)) * 0.10f;

        // Ground-slam overrides arms and body.
        float slam = entity.slamProgress(ageInTicks - entity.tickCount);
        // Runs after the walk and idle poses, which it snapshots as its rest pose.
        if (slam > 0f) poseSlam(slam);

        // Roar: throw the head back, open the mouth wide and spread the arms.
        float roar = entity.roarProgress();
        if (roar > 0f) {
            // The sine makes the roar rise from 0 and fall back to 0 as progress runs from 0 to 1.
            float lift = Mth.sin(roar * Mth.PI);
            crown.xRot -= 0.55f * lift;
            jaw.xRot = 0.15f + 0.60f * lift;
            rightLimb.xRot = -0.28f - 0.70f * lift;
            leftLimb.xRot = -0.28f - 0.70f * lift;
            rightLimb.zRot = 0.12f + 0.60f * lift;
            leftLimb.zRot = -0.12f - 0.60f * lift;
            trunk.xRot -= 0.12f * lift;
        }
    }

    /**
     * Raise (0→0.42) / slam + sink (0.42→0.6) / hold at the bottom (0.6→0.8) / recovery (0.8→1.0).
     * The pillars brace during the drive and return on the way up so the cycle ends at rest.
     */
    public void poseSlam(float slam) {
        // Snapshot of the current pose the lerps start from.
        float restRx = rightLimb.xRot, restRz = rightLimb.zRot;
        float restLx = leftLimb.xRot, restLz = leftLimb.zRot;
        float restBx = trunk.xRot, restHx = crown.xRot;
        if (slam < 0.42f) {                       // raise the right arm and lean back to load
            float t = ease(slam / 0.42f);
            slamPose(t, restRx, RAISE_RX, restRz, RAISE_RZ, restLx, -0.70f, restLz, restLz,
                    restBx, restBx - 0.15f, restHx, restHx - 0.20f, 0f);
        } else if (slam < 0.60f) {                // the drive: smash the right arm down, sink with it
            // Maps 0.42..0.60 onto 0..1; squaring it keeps the early drive slow, with t at 0.25
            // midway.
            float t = (slam - 0.42f) / 0.18f;
            t = t * t;                            // gathered, then launched
            // Each start value equals the end of the raise phase, so the pose is continuous at
            // 0.42.
            slamPose(t, RAISE_RX, GROUND_RX, RAISE_RZ, GROUND_RZ, -0.70f, GROUND_LX, restLz, GROUND_LZ,
                    restBx - 0.15f, GROUND_BX, restHx - 0.20f, restHx - 0.35f + restBx, t);
        } else if (slam < 0.80f) {                // hold the ground pose, fully sunk
            // With t and crouch both 1, the start values are unused, so zeros are passed.
            slamPose(1f, 0f, GROUND_RX, 0f, GROUND_RZ, 0f, GROUND_LX, 0f, GROUND_LZ,
                    0f, GROUND_BX, 0f, restHx - 0.35f + restBx, 1f);
        } else {                                  // recovery back to rest, rising out of the sink
            float t = ease((slam - 0.80f) / 0.20f);
            // Ends on the snapshot rest pose with no crouch, so the cycle finishes exactly at the
            // idle pose.
            slamPose(t, GROUND_RX, restRx, GROUND_RZ, restRz, GROUND_LX, restLx, GROUND_LZ, restLz,
                    GROUND_BX, restBx, restHx - 0.35f + restBx, restHx, 1f - t);
        }
    }

    /** Blend the four arm channels, body, and head between two poses by {@code t}, and add the sink by {@code crouch}. */
    private void slamPose(float t, float rx0, float rx1, float rz0, float rz1, float lx0, float lx1, float lz0, float lz1,
                          float bx0, float bx1, float hx0, float hx1, float crouch) {
        rightLimb.xRot = Mth.lerp(t, rx0, rx1);
        rightLimb.zRot = Mth.lerp(t, rz0, rz1);
        leftLimb.xRot = Mth.lerp(t, lx0, lx1);
        leftLimb.zRot = Mth.lerp(t, lz0, lz1);
        trunk.xRot = Mth.lerp(t, bx0, bx1);
        crown.xRot = Mth.lerp(t, hx0, hx1);
        // Additive, so it stacks on the walk bounce; crouch 1 adds the full 3.0 drop.
        trunk.y += CROUCH_DROP * crouch;
        // Brace the pillars into a split stance as the body sinks.
        rightPillar.xRot = Mth.lerp(crouch, rightPillar.xRot, -0.25f);
        leftPillar.xRot = Mth.lerp(crouch, leftPillar.xRot, 0.20f);
    }

    private static float ease(float t) {
        return t * t * (3f - 2f * t);
    }
}
