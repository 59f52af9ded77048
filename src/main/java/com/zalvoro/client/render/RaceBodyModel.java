package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared plumbing for the race body models: armor hiding, clothing parts that are hidden
 * on players, the loincloth and its walk swing, hand placement for held items, and
 * optional pose copying from another model.
 */
public abstract class RaceBodyModel<T extends LivingEntity> extends HumanoidModel<T> {

    private static final String[] CLOTHES = {"c_bracer", "l_wrap", "c_necklace", "l_robe", "c_band", "c_band2"};
    private static final String LOINCLOTH = "p_loin";

    protected final ArmorHiding armorHiding;
    private final List<ModelPart> clothes    = new ArrayList<>();
    private final List<ModelPart> loincloth  = new ArrayList<>();
    /** Sideways shift of the arm pivot used when placing held items in the hand. */
    private final float handInset;
    /** Another model to copy the pose from before this model animates; may be null. */
    @Nullable protected HumanoidModel<T> poseSource;

    protected RaceBodyModel(ModelPart root) {
        super(root);
        this.armorHiding = new ArmorHiding(this);
        // Clothing parts are searched under every main part and all their descendants; a part
        // found more than once is added only once.
        for (ModelPart base : new ModelPart[]{head, body, rightArm, leftArm, rightLeg, leftLeg}) {
            for (String n : CLOTHES) collect(base, n, clothes);
            collect(base, LOINCLOTH, loincloth);
        }
        // Worked only from the right arm; the left side uses the same inset negated in
        // translateToHand.
        this.handInset = handInset(rightArm);
    }

    /** Center x of the arm's largest direct cube plus one, clamped to [0, 1.5]. */
    private static float handInset(ModelPart arm) {
        // Held in an array so the visitor lambda can update it; a centre of -1 when no direct cube
        // exists gives an inset of 0.
        float[] best = {0f, -1f}; // {volume, center x}
        arm.visit(new PoseStack(), (pose, path, idx, cube) -> {
            if (!path.isEmpty()) return; // direct cubes only, skip child parts
            float v = (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
            if (v > best[0]) { best[0] = v; best[1] = (cube.minX + cube.maxX) / 2f; }
        });
        // Example: a largest cube spanning x -3 to 1 has centre -1, giving an inset of 0; one
        // spanning -1 to 3 gives 2, clamped to 1.5.
        return Math.max(0f, Math.min(1.5f, best[1] + 1f));
    }

    /** Moves the pose to the hand, shifting the arm pivot sideways by the hand inset. */
    public void translateToHand(HumanoidArm side, PoseStack pose) {
        ModelPart arm = getArm(side);
        float f = side == HumanoidArm.RIGHT ? handInset : -handInset;
        // The pivot is shifted only for this transform and restored right after, so later
        // rendering sees the arm's own x.
        arm.x += f;
        arm.translateAndRotate(pose);
        arm.x -= f;
    }

    private static void collect(ModelPart parent, String name, List<ModelPart> out) {
        parent.getAllParts().forEach(p -> {
            // Checks every descendant except the parent itself, which the line below handles.
            if (p != parent && p.hasChild(name) && !out.contains(p.getChild(name))) out.add(p.getChild(name));
        });
        if (parent.hasChild(name) && !out.contains(parent.getChild(name))) out.add(parent.getChild(name));
    }

    @Nullable
    protected static ModelPart find(ModelPart parent, String name) {
        return parent.hasChild(name) ? parent.getChild(name) : null;
    }

    public void setPoseSource(@Nullable HumanoidModel<T> source) {
        this.poseSource = source;
    }

    /** Snout dimensions for races that have one; null by default. */
    @Nullable
    public float[] snout() {
        return null;
    }

    /** Optional extra right arm for multi-armed bodies; null by default. */
    @Nullable
    public net.minecraft.client.model.geom.ModelPart extraArmRight() { return null; }

    /** Optional extra left arm for multi-armed bodies; null by default. */
    @Nullable
    public net.minecraft.client.model.geom.ModelPart extraArmLeft() { return null; }

    /**
     * The extra arm on one side (-1 right, +1 left) with its offsets for
     * {@link com.zalvoro.client.render.ExtraArmArmor}, or null where that side has none.
     */
    @Nullable
    public com.zalvoro.client.render.ExtraArmArmor.Arm extraArm(int side) {
        var part = side < 0 ? extraArmRight() : extraArmLeft();
        // The x offset is the side as a float (-1 or +1); 3.5 and 9 are passed to ExtraArmArmor
        // unchanged.
        return part == null ? null : new com.zalvoro.client.render.ExtraArmArmor.Arm(part, side * 1f, 3.5f, 9f);
    }

    /** All extra-arm segments on a side; by default just {@link #extraArm}, or empty. */
    public java.util.List<com.zalvoro.client.render.ExtraArmArmor.Arm> extraArmSegments(int side) {
        var a = extraArm(side);
        return a == null ? java.util.List.of() : java.util.List.of(a);
    }

    /**
     * Animates {@link #poseSource} (if any) and copies its pose onto this model's parts.
     * With {@code rotationsOnly} only the rotations are copied, not the pivot positions.
     */
    protected void copyPoseSource(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                  float netHeadYaw, float headPitch, boolean rotationsOnly) {
        if (poseSource == null) return;
        // Copies the shared state such as attack time and crouching onto the source before it
        // animates, so both models pose from the same inputs.
        copyPropertiesTo(poseSource);
        poseSource.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        ModelPart[] mine   = {head, hat, body, rightArm, leftArm, rightLeg, leftLeg};
        // Head is listed twice so the hat follows the source's head.
        ModelPart[] theirs = {poseSource.head, poseSource.head, poseSource.body,
                poseSource.rightArm, poseSource.leftArm, poseSource.rightLeg, poseSource.leftLeg};
        for (int i = 0; i < mine.length; i++) {
            // Only the rotation is copied, so this model keeps its own pivot positions.
            if (rotationsOnly) mine[i].setRotation(theirs[i].xRot, theirs[i].yRot, theirs[i].zRot);
            else mine[i].copyFrom(theirs[i]);
        }
    }

    /** Applies armor hiding, hides the clothing parts on players and shows the loincloth only on players without leggings. */
    protected void dress(T entity) {
        armorHiding.apply(entity);
        boolean player = entity instanceof Player;
        // Clothes are only hidden here and never shown again, so any non-player caller must set
        // them visible itself.
        if (player)
            for (ModelPart p : clothes) p.visible = false;

        boolean legsFree = entity.getItemBySlot(EquipmentSlot.LEGS).isEmpty();
        // Visible only on a player with an empty leggings slot; on mobs the loincloth is always
        // hidden.
        for (ModelPart p : loincloth) p.visible = player && legsFree;
    }

    /**
     * Swings the loincloth's front strip with the leg swung forward and its back strip with
     * the leg swung back, cancelling the body's tilt.
     */
    protected void swingLoincloth() {
        // most negative and most positive leg rotations, damped
        float forward  = Math.min(0f, Math.min(rightLeg.xRot, leftLeg.xRot)) * 0.8f;
        // Forward is zero or negative, backward zero or positive; example: legs at -0.5 and 0.4
        // give -0.4 and 0.32.
        float backward = Math.max(0f, Math.max(rightLeg.xRot, leftLeg.xRot)) * 0.8f;
        for (ModelPart p : loincloth) {
            // Subtracting the body's tilt keeps the strips hanging down however the body leans.
            if (p.hasChild("front")) p.getChild("front").xRot = -body.xRot + forward;
            if (p.hasChild("back"))  p.getChild("back").xRot  = -body.xRot + backward;
        }
    }
}
