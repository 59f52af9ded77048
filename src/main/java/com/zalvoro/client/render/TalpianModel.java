package com.zalvoro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hunched talpian body: the torso leans forward, and head and arms are placed
 * along the leaning torso. Jaw, ears, tail and loincloth get their own motion.
 */
public class TalpianModel<T extends LivingEntity> extends RaceBodyModel<T> {

    /** Radians the torso folds forward. */
    public static final float HUNCH = 0.28f;

    private static final Vector3f NECK     = new Vector3f(0f, -12.4f, -1.2f);

    private static final Vector3f SHOULDER = new Vector3f(6f, -10.6f, 0.2f);

    /** Snout bounds returned by {@link #snout()}. */
    public static final float[] SNOUT = {-2.3f, -4.3f, -10.7f, 2.3f, 1.0f, -3.8f};

    private final ModelPart jaw      = head.getChild("jaw");
    private final ModelPart earRight = head.getChild("ear_r");
    private final ModelPart earLeft  = head.getChild("ear_l");
    private final ModelPart tail     = body.getChild("tail");
    private final ModelPart loincloth = body.getChild("l_loin");
    private final ModelPart clothFront = loincloth.getChild("front");
    private final ModelPart clothBack  = loincloth.getChild("back");

    public TalpianModel(ModelPart root) {
        super(root);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The extra parts are adjusted relative to their pose, so start from the
        // default pose each call to keep the changes from piling up.
        for (ModelPart part : new ModelPart[] {
                jaw, earRight, earLeft, tail, loincloth, clothFront, clothBack }) {
            part.resetPose();
        }
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyPoseSource(entity, limbSwing, limbSwingAmount,
                ageInTicks, netHeadYaw, headPitch, true);
        // pose() adds onto body, head and arm rotations with +=, so it has to run after the
        // superclass has written them for this frame.
        pose(limbSwing, limbSwingAmount, ageInTicks);
        dress(entity);

        if (this.attackTime > 0f) {
            // While attacking, the arm opposite the swinging one lifts and the jaw opens.
            HumanoidArm mainArm = entity.getMainArm();
            HumanoidArm swung = entity.swingingArm == InteractionHand.OFF_HAND
                    ? mainArm.getOpposite() : mainArm;
            ModelPart arm = this.getArm(swung.getOpposite());
            // Worked numbers: attackTime * 1.5 is capped at 1, so the lift peaks at 1.2 rad when
            // attackTime is 1/3 and falls back to 0 at 2/3 and after.
            arm.xRot -= 1.2f * Mth.sin(Math.min(1f, attackTime * 1.5f) * (float) Math.PI);
            // This overwrites the idle jaw value set in pose(), so it must stay after pose().
            jaw.xRot = 0.55f;
        }
    }

    @Override
    public float[] snout() {
        // This returns the shared array itself, so callers must not write into it.
        return SNOUT;
    }

    public void pose(float limbSwing, float limbSwingAmount, float ageInTicks) {
        // Walk cycle: the body bobs and sways with the stride.
        float phase = limbSwing * 0.6662f;
        float speed = Math.min(1f, limbSwingAmount);
        // Taking abs gives two bobs per stride cycle. At full speed with phase 0, bob is 0.6.
        float bob = Math.abs(Mth.cos(phase)) * 0.6f * speed;
        body.setPos(0f, 13f + bob + (crouching ? 1.5f : 0f), 0.8f);
        body.xRot += HUNCH;
        body.zRot += Mth.cos(phase) * 0.05f * speed;

        // Head and arms are placed along the body's rotation, so they follow the lean.
        Quaternionf bodyRot = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
        // JOML's transform writes into its argument, so the constant is copied first; transforming
        // NECK directly would change it for every later call.
        Vector3f neck = bodyRot.transform(new Vector3f(NECK));
        head.setPos(body.x + neck.x, body.y + neck.y, body.z + neck.z);
        head.yRot += Mth.sin(ageInTicks * 0.31f) * 0.03f;
        hat.copyFrom(head);

        // Arms hang from the chest, along the rotated torso axes.
        for (int side : new int[] {-1, 1}) {
            Vector3f shoulder = bodyRot.transform(new Vector3f(side * SHOULDER.x, SHOULDER.y, SHOULDER.z));
            ModelPart arm = side < 0 ? rightArm : leftArm;
            arm.setPos(body.x + shoulder.x, body.y + shoulder.y, body.z + shoulder.z);
            arm.zRot -= side * 0.08f;  // arms splayed slightly outward
        }
        // Legs at the hips, lowered and set back when crouching.
        for (int side : new int[] {-1, 1}) {
            ModelPart leg = side < 0 ? rightLeg : leftLeg;
            leg.setPos(side * 2.9f, 13f + (crouching ? 1.2f : 0f), crouching ? 3.0f : 0.8f);
        }

        // Idle motion: out-of-phase ear twitches, tail swish, slight jaw movement.
        earLeft.zRot += Math.max(0f, Mth.sin(ageInTicks * 0.13f + 1.3f)) * 0.12f;
        earRight.zRot -= Math.max(0f, Mth.sin(ageInTicks * 0.13f)) * 0.12f;
        tail.yRot += Mth.sin(ageInTicks * 0.20f) * 0.20f;
        jaw.xRot = 0.05f + Math.max(0f, Mth.sin(ageInTicks * 0.07f)) * 0.08f;

        // The loincloth cancels the body's lean and its panels follow the legs.
        loincloth.xRot = -body.xRot;
        // The front panel follows only a negative leg xRot, at 90%, and the back panel follows
        // only a positive one, at 70%.
        clothFront.xRot = Math.min(0f, Math.min(rightLeg.xRot, leftLeg.xRot)) * 0.9f;
        clothBack.xRot = Math.max(0f, Math.max(rightLeg.xRot, leftLeg.xRot)) * 0.7f;
    }
}
