package com.zalvoro.client.render;

import com.zalvoro.client.RaceAppearance;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Rigs humanoid armor onto the insectoid body.
 *
 * <p>Each part is re-fitted per axis with a <b>box-to-box affine map</b>:
 * given the source part's local-coordinate box {@code [a0,a1]} and the target
 * box {@code [b0,b1]}, scale {@code s = (b1-b0)/(a1-a0)} and offset
 * {@code t = (b0+b1)/2 - s·(a0+a1)/2}. The offset is expressed in the parent's
 * space by applying the part's own rotation (ZYX order) to it.</p>
 */
public final class InsectoidArmorFit {
    private InsectoidArmorFit() {}

    /** Whether the entity is a client player with the insectoid body, whose armor needs re-fitting. */
    public static boolean wears(LivingEntity entity) {
        // Only client players are ever re-fitted; every other entity, minions included, returns
        // false.
        return entity instanceof AbstractClientPlayer p
                && "insectoid".equals(RaceAppearance.bodyOf(p));
    }


    // Source boxes: the humanoid parts' local boxes {minX,minY,minZ, maxX,maxY,maxZ},
    // origin at the joint. Target boxes: the matching insectoid parts.
    private static final float[] HEAD    = {-4f,-8f,-4f, 4f,0f,4f};
    private static final float[] BODY    = {-4f,0f,-2f, 4f,12f,2f};
    /**
     * Source boxes come from the humanoid layout: the right arm's joint sits near its inner edge,
     * so the box is offset, not centred.
     */
    private static final float[] ARM_R   = {-3f,-2f,-2f, 1f,10f,2f};   // right arm spans x∈[-3,1]
    private static final float[] ARM_L   = {-1f,-2f,-2f, 3f,10f,2f};   // left mirrors it
    private static final float[] LEG     = {-2f,0f,-2f, 2f,12f,2f};
    private static final float[] I_HEAD  = {-3.5f,-5f,-5f, 3.5f,0f,2f};
    private static final float[] I_BODY  = {-6f,-12f,-3.5f, 6f,2f,3.5f};
    /**
     * Arm length grows from 12 to 20, a y scale of 20/12 ≈ 1.67.
     */
    private static final float[] I_ARM_R = {-2.75f,-3f,-2.25f, 1.75f,17f,2.25f};
    private static final float[] I_ARM_L = {-1.75f,-3f,-2.25f, 2.75f,17f,2.25f};
    private static final float[] I_LEG   = {-2.5f,0f,-2.5f, 2.5f,17f,2.5f};
    // Snout box in the humanoid head's units, and its insectoid target.
    private static final float[] SNOUT    = {-3f,-6f,-10f, 3f,-3f,-4f};
    private static final float[] I_SNOUT  = {-2.5f,-2.5f,-8f, 2.5f,0.5f,-5f};

    /** Fits a humanoid model's parts onto the insectoid boxes; {@link #reset} restores the snout. */
    public static void apply(HumanoidModel<?> m) {
        fit(m.head, HEAD, I_HEAD);
        // Runs right after the head fit because it divides by the head's scale and offset, which
        // come from the same HEAD and I_HEAD boxes.
        muzzle(m.head);
        fit(m.hat, HEAD, I_HEAD);
        fit(m.body, BODY, I_BODY);
        // Pitch the arms slightly forward before fitting them.
        m.rightArm.xRot += -0.15f; m.leftArm.xRot += -0.15f;
        fit(m.rightArm, ARM_R, I_ARM_R);
        fit(m.leftArm, ARM_L, I_ARM_L);
        fit(m.rightLeg, LEG, I_LEG);
        fit(m.leftLeg, LEG, I_LEG);
    }

    /** Places the head's snout child so the snout box lands on the insectoid
     *  snout box, compensating for the scale and offset already applied to the head. */
    private static void muzzle(ModelPart head) {
        if (!head.hasChild("x_snout")) return;
        ModelPart p = head.getChild("x_snout");
        // the head's own per-axis scale and offset
        float[] sh = new float[3]; float[] th = new float[3];
        for (int c = 0; c < 3; c++) {
            sh[c] = (I_HEAD[c + 3] - I_HEAD[c]) / (HEAD[c + 3] - HEAD[c]);
            th[c] = (I_HEAD[c] + I_HEAD[c + 3]) / 2 - sh[c] * (HEAD[c] + HEAD[c + 3]) / 2;
        }
        // the snout's total map, expressed relative to the fitted head
        float[] sp = new float[3]; float[] ss = new float[3];
        for (int c = 0; c < 3; c++) {
            float s = (I_SNOUT[c + 3] - I_SNOUT[c]) / (SNOUT[c + 3] - SNOUT[c]);
            // The child inherits the head's scale, so dividing by sh leaves the combined scale
            // equal to s; e.g. in x s = 5/6, sh = 7/8, giving ss ≈ 0.952.
            ss[c] = s / sh[c];
            // Subtracts the head's own offset, then divides by its scale, turning the wanted
            // parent-space centre into the head's local coordinates.
            sp[c] = ((I_SNOUT[c] + I_SNOUT[c + 3]) / 2 - th[c] - s * (SNOUT[c] + SNOUT[c + 3]) / 2) / sh[c];
        }
        p.setPos(sp[0], sp[1], sp[2]);
        p.xScale = ss[0]; p.yScale = ss[1]; p.zScale = ss[2];
    }

    /** Restores the snout child's position and scale. */
    public static void reset(HumanoidModel<?> m) {
        if (!m.head.hasChild("x_snout")) return;
        ModelPart muzzle = m.head.getChild("x_snout");
        // Restores position and scale only; rotation is left as is because muzzle never changes
        // it.
        muzzle.setPos(0, 0, 0); muzzle.zScale = 1f; muzzle.yScale = 1f; muzzle.xScale = 1f;
    }

    /** Map one part (measured at its current pose) onto a target box:
     *  per-axis scale and re-centering offset, with the offset rotated into
     *  the parent's space. */
    static void fit(ModelPart part, float[] from, float[] to) {
        Vector3f t = new Vector3f();
        float[] s = new float[3];
        for (int c = 0; c < 3; c++) {                       // source extent -> target extent
            // A source box with zero extent on any axis divides by zero; the fixed boxes here
            // never have one.
            s[c] = (to[c + 3] - to[c]) / (from[c + 3] - from[c]);
            t.setComponent(c, (to[c] + to[c + 3]) / 2 - s[c] * (from[c] + from[c + 3]) / 2);
        }
        // Rotation about origin, maps the part-local translation into parent space
        // (ZYX matches how MC composes part rotations).
        new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot).transform(t);
        // Adds to the pose rather than setting it, so calling fit twice on the same frame doubles
        // the offset.
        part.x += t.x; part.y += t.y; part.z += t.z;
        part.xScale = s[0]; part.yScale = s[1]; part.zScale = s[2];
    }
}
