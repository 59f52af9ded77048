package com.zalvoro.client.render;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Re-expresses a model's animated pose around its own part hierarchy. The
 * pose written by the model's own animation is captured in
 * {@link #capture()}; any later changes to the parts before rendering are
 * treated as a borrowed pose and folded in by {@link #apply()}, with the
 * torso's x and z tilt scaled by {@link #TORSO_TILT}. Head and arm rotations
 * are converted into the frame of the new torso rotation, via quaternions.
 */
public final class PlayerPoseRetarget {

    /** Fraction of the borrowed torso x/z tilt that is applied. */
    public static final float TORSO_TILT = 0.5F;

    // Part indices.
    static final int BODY = 0, HEAD = 1, RIGHT_ARM = 2, LEFT_ARM = 3,
            RIGHT_LEG = 4, LEFT_LEG = 5;

    private final ModelPart[] parts;
    /**
     * onBody[BODY] stays false; only head, arms and legs are tested.
     */
    private final boolean[] onBody = new boolean[6];
    private final PartPose[] captured = new PartPose[6];
    private boolean pending;

    public PlayerPoseRetarget(ModelPart body, ModelPart head, ModelPart rightArm,
                              ModelPart leftArm, ModelPart rightLeg, ModelPart leftLeg) {
        this.parts = new ModelPart[] { body, head, rightArm, leftArm, rightLeg, leftLeg };
        // Which parts are descendants of the body, so their pose must be
        // expressed in the body's frame.
        for (int i = HEAD; i <= LEFT_LEG; i++) {
            ModelPart part = parts[i];
            // Identity match against the body and all its descendants.
            onBody[i] = body.getAllParts().anyMatch(p -> p == part);
        }
    }

    /** Capture the freshly animated pose. Call last in setupAnim. */
    public void capture() {
        for (int i = 0; i < parts.length; i++) captured[i] = parts[i].storePose();
        pending = true;
    }

    /**
     * Fold any pose changes made since {@link #capture()} into the parts,
     * then disarm, so a single capture serves exactly one following call.
     */
    public void apply() {
        // Without disarming, a second call would read this method's own output as a new borrowed
        // pose and scale the torso tilt again.
        if (!pending) return;
        pending = false;

        // Only parts whose pose differs from the captured one need work.
        boolean[] changed = new boolean[parts.length];
        boolean any = false;
        for (int i = 0; i < parts.length; i++) {
            // Exact float comparison, so only a value that actually differs counts as a change.
            changed[i] = !same(parts[i], captured[i]);
            any |= changed[i];
        }
        // When nothing changed, every part keeps its captured pose.
        if (!any) return;

        ModelPart body = parts[BODY];
        PartPose b0 = captured[BODY];

        // The captured torso rotation, and the same rotation with the
        // borrowed (tilt-scaled) rotation applied on top.
        Quaternionf bodyOurs = rotation(b0);
        Quaternionf bodyNew = new Quaternionf(bodyOurs);
        if (changed[BODY]) {
            // Borrowed x and z are halved and y is kept whole. A borrowed xRot of 0.4 adds 0.2.
            // The product applies the borrowed rotation in the torso's own frame.
            bodyNew.mul(rotation(body.xRot * TORSO_TILT, body.yRot, body.zRot * TORSO_TILT));
            // The borrowed torso position is discarded in favour of the captured pivot.
            body.setPos(b0.x, b0.y, b0.z);
            setRotation(body, bodyNew);
        }

        // The world-space torso turn, new × old⁻¹. It is the identity when the body is unchanged.
        Quaternionf delta = new Quaternionf(bodyNew).mul(new Quaternionf(bodyOurs).conjugate());
        // The conjugate of a unit quaternion is its inverse and maps world rotations into the new
        // torso frame.
        Quaternionf toBody = new Quaternionf(bodyNew).conjugate();
        Vector3f pivot = new Vector3f(b0.x, b0.y, b0.z);

        // Head and arms: compute the intended world rotation, then express it
        // in the part's parent frame.
        for (int i = HEAD; i <= LEFT_ARM; i++) {
            // A part with no change of its own still needs work when the torso turned under it.
            if (!changed[i] && !changed[BODY]) continue;
            ModelPart part = parts[i];
            PartPose ours = captured[i];
            Quaternionf oursInWorld = onBody[i] ? new Quaternionf(bodyOurs).mul(rotation(ours)) : rotation(ours);
            Quaternionf world;
            if (i == HEAD) {
                // A borrowed head rotation is discarded, even when the head changed.
                world = oursInWorld; // the head keeps its own world rotation
            } else if (changed[i]) {
                // The borrowed arm rotation is taken as the arm's world rotation.
                world = rotation(part.xRot, part.yRot, part.zRot); // borrowed arm rotation
            } else {
                world = new Quaternionf(delta).mul(oursInWorld); // follows the torso turn
            }
            if (onBody[i]) {
                // Child of the torso: restore the pivot, rotate into the new torso frame.
                part.setPos(ours.x, ours.y, ours.z);
                setRotation(part, new Quaternionf(toBody).mul(world));
            } else {
                // Sibling of the torso: carry the pivot around the torso pivot
                // by the torso turn and set the world rotation directly.
                Vector3f p = delta.transform(new Vector3f(ours.x, ours.y, ours.z).sub(pivot)).add(pivot);
                part.setPos(p.x, p.y, p.z);
                setRotation(part, world);
            }
        }

        // Legs keep the borrowed rotation; only their captured pivot is restored.
        for (int i = RIGHT_LEG; i <= LEFT_LEG; i++) {
            // Leg rotations are left as borrowed; only a changed leg needs its pivot restored.
            if (changed[i]) {
                parts[i].setPos(captured[i].x, captured[i].y, captured[i].z);
            }
        }
    }

    // ── Euler ⇄ quaternion, ModelPart draw order ──────────────

    static Quaternionf rotation(float x, float y, float z) {
        // Z·Y·X order, matching the order in which ModelPart applies zRot, yRot and xRot.
        return new Quaternionf().rotationZYX(z, y, x);
    }

    static Quaternionf rotation(PartPose pose) {
        return rotation(pose.xRot, pose.yRot, pose.zRot);
    }

    /**
     * Set a part's Euler rotation so it draws as {@code rotation}, the inverse
     * of {@link #rotation(float, float, float)}. At the gimbal pole
     * (cosY ≈ 0) the x rotation is folded into z.
     */
    static void setRotation(ModelPart part, Quaternionf rotation) {
        // Normalizing makes the matrix-element formulas below valid for the given quaternion.
        Quaternionf q = new Quaternionf(rotation).normalize();
        double w = q.w, x = q.x, y = q.y, z = q.z;
        double m00 = 1 - 2 * (y * y + z * z);
        double m10 = 2 * (x * y + w * z);
        double m20 = 2 * (x * z - w * y);
        // |cos ry| taken from the first column of the rotation matrix.
        double cosY = Math.sqrt(m00 * m00 + m10 * m10);
        double ry = Math.atan2(-m20, cosY);
        if (cosY < 1.0e-6) {          // pitch ±90°
            double m01 = 2 * (x * y - w * z);
            double m11 = 1 - 2 * (x * x + z * z);
            // At the pole, x and z turn about the same axis, so x is set to 0 and the whole roll
            // goes into z.
            part.setRotation(0.0F, (float) ry, (float) Math.atan2(-m01, m11));
        } else {
            double m21 = 2 * (y * z + w * x);
            double m22 = 1 - 2 * (x * x + y * y);
            part.setRotation((float) Math.atan2(m21, m22), (float) ry, (float) Math.atan2(m10, m00));
        }
    }

    /**
     * Exact equality on position and rotation; scale and visibility are not compared.
     */
    private static boolean same(ModelPart part, PartPose pose) {
        return part.x == pose.x && part.y == pose.y && part.z == pose.z
                && part.xRot == pose.xRot && part.yRot == pose.yRot && part.zRot == pose.zRot;
    }
}
