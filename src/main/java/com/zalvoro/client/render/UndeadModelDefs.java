/*
 * Builds the baked mesh layouts for a skeleton warrior, a death knight, the death knight's shield
 * on its own, and a death warrior. Each static factory starts from an empty MeshDefinition and
 * attaches named parts, either to the root or to a PartDefinition returned by an earlier call.
 * Each part is filled with boxes whose texture corner is set by texOffs and whose mirroring is set
 * explicitly before every box. The mesh is then wrapped in a LayerDefinition sized for the texture
 * its UV offsets were packed into. The methods share no state and can run in any order, and every
 * call builds a new tree.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Bone/cube definitions for the undead mobs.
 */
public final class UndeadModelDefs {

    /**
     * Private so the class is reached only through its static factories; it holds no fields.
     */
    private UndeadModelDefs() {}

    /**
     * Skeleton warrior: humanoid layout with a thin torso, spine, hip band,
     * rib plates and stick-thin limbs. Includes an empty "hat" part.
     * 128×64 texture.
     */
    public static LayerDefinition skeletonWarrior() {
        // A new mesh per call, so each returned LayerDefinition has its own part tree.
        MeshDefinition mesh = new MeshDefinition();
        // In this model every part hangs directly off the root, so each pivots on its own and none
        // inherits another's rotation; the armoured models below instead make the head and arms
        // children of the body.
        PartDefinition root = mesh.getRoot();

        // Box UV layout takes a strip 2*(depth+width) wide and depth+height tall from the texOffs
        // corner: this 8×8×8 head uses u 0–32, v 0–16, which is why the torso starts at u 32.
        // Model y grows downward, so a box from y -8 to 0 sits above the origin pivot.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false)
                .addBox(-4, -8, -4, 8, 8, 8, CubeDeformation.NONE),
                PartPose.ZERO);
        // A named part with no cubes: it draws nothing but still exists in the tree, so a lookup
        // of "hat" by name finds it.
        root.addOrReplaceChild("hat", CubeListBuilder.create(),
                PartPose.ZERO); // empty placeholder part

        // The body strips are packed along row 0: torso 24 wide (32–56), spine 6 (56–62), hip band
        // 24 (62–86) and each rib plate 14 (86–100, 100–114), leaving u 114 for the arms, so
        // resizing one box shifts every strip after it. The hip band shares the torso's x and z
        // extents; its 0.4 deformation grows it 0.4 on every side to 8.8×2.8×4.8, so its faces lie
        // outside the torso's rather than on them, while its texture strip stays sized for 8×2×4.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                // torso
                .texOffs(32, 0).mirror(false)
                .addBox(-4, 0, -2, 8, 12, 4, CubeDeformation.NONE)
                // spine
                .texOffs(56, 0).mirror(false)
                .addBox(-1, 0, -0.5f, 2, 12, 1, CubeDeformation.NONE)
                // hip band
                .texOffs(62, 0).mirror(false)
                .addBox(-4, 8, -2, 8, 2, 4, new CubeDeformation(0.4f))
                // rib plates, front and back
                .texOffs(86, 0).mirror(false)
                .addBox(-3, 1, -2.6f, 6, 6, 1, CubeDeformation.NONE)
                .texOffs(100, 0).mirror(false)
                .addBox(-3, 1, 1.6f, 6, 6, 1, CubeDeformation.NONE),
                PartPose.ZERO);

        // The pivot at x -5, y 2 is the shoulder, and the box runs from y -2 to 10 relative to it,
        // so the arm covers model y 0–12 and x -6 to -4, just outside the torso's x -4 to 4. Any
        // rotation set on this part turns it about that point.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(114, 0).mirror(false)
                .addBox(-1, -2, -1, 2, 12, 2, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-5f, 2f, 0f, 0f, 0f, 0f));

        // Same box and same u 114 strip as the right arm; mirror(true) flips the texture so one
        // painted strip serves both sides. The box is symmetric about x 0, so only the pivot's
        // sign differs.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(114, 0).mirror(true)
                .addBox(-1, -2, -1, 2, 12, 2, CubeDeformation.NONE),
                PartPose.offsetAndRotation(5f, 2f, 0f, 0f, 0f, 0f));

        // Legs pivot at the hip, y 12, and reach 12 down to y 24, the model's foot line; the
        // 2×12×2 box uses an 8×14 strip at v 16, just below the head's 16 rows.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 16).mirror(false)
                .addBox(-1, 0, -1, 2, 12, 2, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-2f, 12f, 0f, 0f, 0f, 0f));

        // A mirrored twin of the right leg that shares its strip; only the pivot's x changes sign.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 16).mirror(true)
                .addBox(-1, 0, -1, 2, 12, 2, CubeDeformation.NONE),
                PartPose.offsetAndRotation(2f, 12f, 0f, 0f, 0f, 0f));

        // UV offsets are divided by these sizes, so they must agree with the packing above; the
        // widest row ends at u 122 (arm strip 114 + 8), inside the 128 width.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * Death knight: armoured legs, a body carrying cape, horned head and both
     * arms; the right arm holds a sword and the left arm a shield.
     * 128×128 texture.
     */
    public static LayerDefinition deathKnight() {
        MeshDefinition mesh = new MeshDefinition();
        // Only the legs go on the root; the body part becomes the parent of the cape, head and
        // arms, and the arms in turn carry the sword and shield. Child poses are measured from the
        // parent's pivot, so these all follow the body's rotation while the legs do not. The body
        // pivots at model y 6, so its chest box at body y -18 to -11 sits at model y -12 to -5.
        // The cape's z 3.6 puts it 0.1 behind the chest's back face at 3.5, and its 0.08 radian
        // tilt is about 4.6 degrees.
        PartDefinition root = mesh.getRoot();

        // Legs: thigh, knee, knee guard, shin and boot.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false)
                .addBox(-2.5f, 0, -2.5f, 5, 7, 5, CubeDeformation.NONE)
                .texOffs(20, 0).mirror(false)
                .addBox(-1, 7, -1, 2, 2, 2, CubeDeformation.NONE)
                .texOffs(28, 0).mirror(false)
                .addBox(-2, 6, -3.5f, 4, 3, 1, CubeDeformation.NONE)
                .texOffs(38, 0).mirror(false)
                .addBox(-2.5f, 9, -2.5f, 5, 7, 5, CubeDeformation.NONE)
                .texOffs(58, 0).mirror(false)
                .addBox(-3, 16, -4.5f, 6, 2, 7, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-3.5f, 6f, 0f, 0f, 0f, 0f));

        // Every leg box is symmetric about x 0 (for example -2.5 to 2.5, or -3 to 3 for the boot),
        // so the left leg repeats the right's geometry. mirror(true) flips the shared strips, and
        // the pivot at x 3.5 places the leg. The pivot's y of 6 plus the boot's bottom at 18 puts
        // the feet at model y 24.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 0).mirror(true)
                .addBox(-2.5f, 0, -2.5f, 5, 7, 5, CubeDeformation.NONE)
                .texOffs(20, 0).mirror(true)
                .addBox(-1, 7, -1, 2, 2, 2, CubeDeformation.NONE)
                .texOffs(28, 0).mirror(true)
                .addBox(-2, 6, -3.5f, 4, 3, 1, CubeDeformation.NONE)
                .texOffs(38, 0).mirror(true)
                .addBox(-2.5f, 9, -2.5f, 5, 7, 5, CubeDeformation.NONE)
                .texOffs(58, 0).mirror(true)
                .addBox(-3, 16, -4.5f, 6, 2, 7, CubeDeformation.NONE),
                PartPose.offsetAndRotation(3.5f, 6f, 0f, 0f, 0f, 0f));

        // Hips, front plate, side plates, belt, waist, spine, chest and neck.
        PartDefinition bodyP = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(84, 0).mirror(false)
                .addBox(-5, -3, -3, 10, 4, 6, CubeDeformation.NONE)
                .texOffs(0, 12).mirror(false)
                .addBox(-4, 1, -3.6f, 8, 6, 1, CubeDeformation.NONE)
                .texOffs(18, 12).mirror(false)
                .addBox(-5.6f, 0, -2.5f, 1, 6, 5, CubeDeformation.NONE)
                .texOffs(18, 12).mirror(true)
                .addBox(4.6f, 0, -2.5f, 1, 6, 5, CubeDeformation.NONE)
                .texOffs(30, 12).mirror(false)
                .addBox(-5, -4, -3, 10, 2, 6, new CubeDeformation(0.2f))
                .texOffs(62, 12).mirror(false)
                .addBox(-4.5f, -11, -2.5f, 9, 7, 5, CubeDeformation.NONE)
                .texOffs(90, 12).mirror(false)
                .addBox(-1, -11, 0, 2, 8, 2, CubeDeformation.NONE)
                .texOffs(0, 24).mirror(false)
                .addBox(-5.5f, -18, -3.5f, 11, 8, 7, CubeDeformation.NONE)
                .texOffs(36, 24).mirror(false)
                .addBox(-3.5f, -19.5f, -3, 7, 2, 6, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 6f, 0f, 0f, 0f, 0f));

        // Cape hanging from the shoulders, tilted slightly back.
        bodyP.addOrReplaceChild("cape", CubeListBuilder.create()
                .texOffs(62, 24).mirror(false)
                .addBox(-6, 0, 0, 12, 24, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, -18f, 3.6f, 0.08f, 0f, 0f));

        // Head inside a helm with a crest ridge and two small crest spikes.
        PartDefinition headP = bodyP.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(88, 24).mirror(false)
                .addBox(-3.5f, -8, -3.5f, 7, 8, 7, CubeDeformation.NONE)
                .texOffs(0, 49).mirror(false)
                .addBox(-4.5f, -9, -4.5f, 9, 9, 9, CubeDeformation.NONE)
                .texOffs(36, 49).mirror(false)
                .addBox(-0.5f, -11, -4.5f, 1, 2, 9, CubeDeformation.NONE)
                .texOffs(56, 49).mirror(false)
                .addBox(-0.5f, -12.5f, -2, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(56, 49).mirror(false)
                .addBox(-0.5f, -12, 1.5f, 1, 1, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, -19f, -0.5f, 0f, 0f, 0f));

        // The horn's parent is the head, which pivots at body y -19 (model y -13); this part
        // pivots 4.5 out and 6.5 up from there. Its boxes step outward while rising, from x -3..0
        // to -5..-3 to -6..-4, then back in to -5.5..-4.5 and -5..-4 at the top, giving the curve.
        headP.addOrReplaceChild("horn_r", CubeListBuilder.create()
                .texOffs(60, 49).mirror(false)
                .addBox(-3, -1.5f, -1.5f, 3, 3, 3, CubeDeformation.NONE)
                .texOffs(72, 49).mirror(false)
                .addBox(-5, -4, -1, 2, 3, 2, CubeDeformation.NONE)
                .texOffs(80, 49).mirror(false)
                .addBox(-6, -6.5f, -1, 2, 3, 2, CubeDeformation.NONE)
                .texOffs(88, 49).mirror(false)
                .addBox(-5.5f, -8.5f, -1.5f, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(92, 49).mirror(false)
                .addBox(-5, -9.5f, -2.5f, 1, 1, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-4.5f, -6.5f, 0f, 0f, 0f, 0f));
        // Each left-horn box reflects the matching right-horn box in x: a box from a to a+w
        // becomes -(a+w) to -a, so -5..-3 becomes 3..5. The pivots differ only in sign, and
        // mirror(true) lets the right horn's strips serve this one.
        headP.addOrReplaceChild("horn_l", CubeListBuilder.create()
                .texOffs(60, 49).mirror(true)
                .addBox(0, -1.5f, -1.5f, 3, 3, 3, CubeDeformation.NONE)
                .texOffs(72, 49).mirror(true)
                .addBox(3, -4, -1, 2, 3, 2, CubeDeformation.NONE)
                .texOffs(80, 49).mirror(true)
                .addBox(4, -6.5f, -1, 2, 3, 2, CubeDeformation.NONE)
                .texOffs(88, 49).mirror(true)
                .addBox(4.5f, -8.5f, -1.5f, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(92, 49).mirror(true)
                .addBox(4, -9.5f, -2.5f, 1, 1, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.5f, -6.5f, 0f, 0f, 0f, 0f));

        // Arms: pauldron with spikes, upper arm, vambrace and gauntlet.
        PartDefinition rightarmP = bodyP.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(96, 49).mirror(false)
                .addBox(-4.5f, -3.5f, -3.5f, 6, 5, 7, CubeDeformation.NONE)
                .texOffs(122, 49).mirror(false)
                .addBox(-3.5f, -6.5f, -0.5f, 1, 3, 1, CubeDeformation.NONE)
                .texOffs(0, 67).mirror(false)
                .addBox(-1.5f, -5.5f, -2, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(4, 67).mirror(false)
                .addBox(-1, 1.5f, -1, 2, 5, 2, CubeDeformation.NONE)
                .texOffs(12, 67).mirror(false)
                .addBox(-2, 6, -2, 4, 8, 4, CubeDeformation.NONE)
                .texOffs(28, 67).mirror(false)
                .addBox(-2, 14, -2, 4, 2, 4, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-7.5f, -15f, 0f, -0.25f, 0f, 0.05f));

        // The left arm's boxes reflect the right arm's in x where they are off-centre (pauldron
        // -4.5..1.5 becomes -1.5..4.5, spike -3.5..-2.5 becomes 2.5..3.5), while the forearm
        // boxes, centred on x 0, repeat unchanged. The pose is only partly mirrored: the z
        // rotation flips sign (0.05 against -0.05), but the x rotation is -0.35 against the right
        // arm's -0.25.
        PartDefinition leftarmP = bodyP.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(96, 49).mirror(true)
                .addBox(-1.5f, -3.5f, -3.5f, 6, 5, 7, CubeDeformation.NONE)
                .texOffs(122, 49).mirror(true)
                .addBox(2.5f, -6.5f, -0.5f, 1, 3, 1, CubeDeformation.NONE)
                .texOffs(0, 67).mirror(true)
                .addBox(0.5f, -5.5f, -2, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(4, 67).mirror(true)
                .addBox(-1, 1.5f, -1, 2, 5, 2, CubeDeformation.NONE)
                .texOffs(12, 67).mirror(true)
                .addBox(-2, 6, -2, 4, 8, 4, CubeDeformation.NONE)
                .texOffs(28, 67).mirror(true)
                .addBox(-2, 14, -2, 4, 2, 4, CubeDeformation.NONE),
                PartPose.offsetAndRotation(7.5f, -15f, 0f, -0.35f, 0f, -0.05f));

        // Sword in the right hand: grip, pommel, crossguard, blade segments and tip.
        rightarmP.addOrReplaceChild("sword", CubeListBuilder.create()
                .texOffs(44, 67).mirror(false)
                .addBox(-1, -3, -1, 2, 7, 2, CubeDeformation.NONE)
                .texOffs(52, 67).mirror(false)
                .addBox(-1.5f, 4, -1.5f, 3, 2, 3, CubeDeformation.NONE)
                .texOffs(64, 67).mirror(false)
                .addBox(-1, -4, -5, 2, 1, 10, CubeDeformation.NONE)
                .texOffs(88, 67).mirror(false)
                .addBox(-1, -6, -5, 2, 2, 1, CubeDeformation.NONE)
                .texOffs(88, 67).mirror(false)
                .addBox(-1, -6, 4, 2, 2, 1, CubeDeformation.NONE)
                .texOffs(94, 67).mirror(false)
                .addBox(-0.5f, -7, -1, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -10, -1.5f, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -13, -1, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -16, -1.5f, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -19, -2, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -22, -1.5f, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -25, -1, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -28, -1.5f, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -31, -2, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(100, 67).mirror(false)
                .addBox(-0.5f, -34, -1.5f, 1, 3, 3, CubeDeformation.NONE)
                .texOffs(108, 67).mirror(false)
                .addBox(-0.5f, -36, -1, 1, 2, 2, CubeDeformation.NONE)
                .texOffs(114, 67).mirror(false)
                .addBox(-0.5f, -37, -0.5f, 1, 1, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 15f, -0.5f, 2.18f, 0f, 0f));

        // Shield on the left arm: plate, frame, centre boss and top spike.
        leftarmP.addOrReplaceChild("shield", CubeListBuilder.create()
                // plate
                .texOffs(0, 79).mirror(false)
                .addBox(-6, -11, -1.5f, 12, 20, 1, CubeDeformation.NONE)
                // frame
                .texOffs(26, 79).mirror(false)
                .addBox(-6.5f, -11.5f, -2, 13, 1, 2, CubeDeformation.NONE)
                .texOffs(26, 79).mirror(false)
                .addBox(-6.5f, 8.5f, -2, 13, 1, 2, CubeDeformation.NONE)
                .texOffs(56, 79).mirror(false)
                .addBox(-6.5f, -10.5f, -2, 1, 19, 2, CubeDeformation.NONE)
                .texOffs(56, 79).mirror(true)
                .addBox(5.5f, -10.5f, -2, 1, 19, 2, CubeDeformation.NONE)
                // centre boss
                .texOffs(62, 79).mirror(false)
                .addBox(-1.5f, -3.5f, -2.5f, 3, 3, 1, CubeDeformation.NONE)
                // top spike
                .texOffs(70, 79).mirror(false)
                .addBox(-0.5f, -13.5f, -1.5f, 1, 2, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(1f, 10f, -3f, 0.35f, 0.25f, 0f));

        // The lowest strip is the shield plate's, 21 rows from v 79 to v 100, which exceeds a
        // 64-tall texture, so this layout is declared as 128×128.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Standalone death knight shield: plate, handle and frame decorations.
     * 64×64 texture.
     */
    public static LayerDefinition deathKnightShield() {
        // A separate mesh with its own 64×64 UV layout; it shares no boxes or offsets with the
        // shield built inside deathKnight.
        MeshDefinition mesh = new MeshDefinition();
        // All three parts sit on the root at PartPose.ZERO, so their box coordinates share one
        // origin and compare directly.
        PartDefinition root = mesh.getRoot();

        // The plate spans z -2 to -1; its 12×22×1 box takes a 26×23 strip, which lets the
        // decoration row start at v 24.
        root.addOrReplaceChild("plate", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false)
                .addBox(-6, -11, -2, 12, 22, 1, CubeDeformation.NONE),
                PartPose.ZERO);

        // The handle spans z -1 to 5, behind the plate's back face at z -1; its strip runs from u
        // 26 to 42, beside the plate's.
        root.addOrReplaceChild("handle", CubeListBuilder.create()
                .texOffs(26, 0).mirror(false)
                .addBox(-1, -3, -1, 2, 6, 6, CubeDeformation.NONE),
                PartPose.ZERO);

        // The decoration sits at z -2.5 to -0.5, overlapping the plate's depth. The boss lies at z
        // -3 to -2, in front of the plate's face at -2, and the spike at y -13.5 to -11.5 rises
        // above the plate's top edge at -11. The strips pack from u 0 on row 24: rails 30 wide,
        // stiles 6, boss 8, spike from 44. The right stile reuses the left one's strip mirrored.
        root.addOrReplaceChild("deco", CubeListBuilder.create()
                // frame top / bottom rails
                .texOffs(0, 24).mirror(false)
                .addBox(-6.5f, -11.5f, -2.5f, 13, 1, 2, CubeDeformation.NONE)
                .texOffs(0, 24).mirror(false)
                .addBox(-6.5f, 10.5f, -2.5f, 13, 1, 2, CubeDeformation.NONE)
                // frame stiles (left + mirrored right)
                .texOffs(30, 24).mirror(false)
                .addBox(-6.5f, -10.5f, -2.5f, 1, 21, 2, CubeDeformation.NONE)
                .texOffs(30, 24).mirror(true)
                .addBox(5.5f, -10.5f, -2.5f, 1, 21, 2, CubeDeformation.NONE)
                // centre boss
                .texOffs(36, 24).mirror(false)
                .addBox(-1.5f, -3.5f, -3, 3, 3, 1, CubeDeformation.NONE)
                // top spike
                .texOffs(44, 24).mirror(false)
                .addBox(-0.5f, -13.5f, -2, 1, 2, 1, CubeDeformation.NONE),
                PartPose.ZERO);

        // This layout reaches u 48 (spike 44 + 4) and, for the stiles' 23-row strip, v 47, both
        // inside 64.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Death warrior: armoured legs, a body carrying chest straps, a crested
     * head and both arms, each holding a saber. 128×128 texture.
     */
    public static LayerDefinition deathWarrior() {
        MeshDefinition mesh = new MeshDefinition();
        // As in deathKnight, the legs sit on the root and everything else hangs from the body,
        // which pivots at model y 6.
        PartDefinition root = mesh.getRoot();

        // Legs: thigh, knee, knee guard, shin and boot.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(0, 0).mirror(false)
                .addBox(-2, 0, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(16, 0).mirror(false)
                .addBox(-1, 7, -1, 2, 2, 2, CubeDeformation.NONE)
                .texOffs(24, 0).mirror(false)
                .addBox(-1.5f, 6, -3, 3, 2, 1, CubeDeformation.NONE)
                .texOffs(32, 0).mirror(false)
                .addBox(-2, 9, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(48, 0).mirror(false)
                .addBox(-2.5f, 16, -4, 5, 2, 6, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-3f, 6f, 0f, 0f, 0f, 0f));

        // The left leg repeats the right's boxes, which are all symmetric about x 0, with its
        // pivot at x 3 instead of -3. With 4-wide thighs the legs cover x -5..-1 and 1..5, and the
        // boot bottom at 18 again lands the feet on model y 24.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(0, 0).mirror(true)
                .addBox(-2, 0, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(16, 0).mirror(true)
                .addBox(-1, 7, -1, 2, 2, 2, CubeDeformation.NONE)
                .texOffs(24, 0).mirror(true)
                .addBox(-1.5f, 6, -3, 3, 2, 1, CubeDeformation.NONE)
                .texOffs(32, 0).mirror(true)
                .addBox(-2, 9, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(48, 0).mirror(true)
                .addBox(-2.5f, 16, -4, 5, 2, 6, CubeDeformation.NONE),
                PartPose.offsetAndRotation(3f, 6f, 0f, 0f, 0f, 0f));

        // Hips, front plate, belt, waist, spine, chest and a small neck piece.
        PartDefinition bodyP = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(70, 0).mirror(false)
                .addBox(-4.5f, -2, -2.5f, 9, 3, 5, CubeDeformation.NONE)
                .texOffs(98, 0).mirror(false)
                .addBox(-4, 1, -3.3f, 8, 7, 1, CubeDeformation.NONE)
                .texOffs(0, 11).mirror(false)
                .addBox(-4.5f, -3, -2.5f, 9, 2, 5, new CubeDeformation(0.2f))
                .texOffs(28, 11).mirror(false)
                .addBox(-5, -12, -2.5f, 10, 9, 5, CubeDeformation.NONE)
                .texOffs(58, 11).mirror(false)
                .addBox(-1, -12, 0, 2, 10, 2, CubeDeformation.NONE)
                .texOffs(66, 11).mirror(false)
                .addBox(-6, -19.5f, -3.5f, 12, 3, 7, CubeDeformation.NONE)
                .texOffs(104, 11).mirror(false)
                .addBox(-1, -18.5f, -4, 2, 2, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 6f, 0f, 0f, 0f, 0f));

        // Crossed straps across the chest.
        bodyP.addOrReplaceChild("strap_r", CubeListBuilder.create()
                .texOffs(110, 11).mirror(false)
                .addBox(-1, 0, 0, 2, 11, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-4.5f, -17f, -3.2f, 0f, 0f, -0.5f));
        // The straps pivot at x ±4.5 and hang 11 units. Their z rotations of +0.5 and -0.5 radians
        // (about 29 degrees) tilt the two by equal and opposite angles. The left strap reuses the
        // right's strip mirrored.
        bodyP.addOrReplaceChild("strap_l", CubeListBuilder.create()
                .texOffs(110, 11).mirror(true)
                .addBox(-1, 0, 0, 2, 11, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.5f, -17f, -3.2f, 0f, 0f, 0.5f));

        // Head inside a helm with a visor bar, cheek guards and a tall crest spike.
        bodyP.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 25).mirror(false)
                .addBox(-3.5f, -8, -3.5f, 7, 8, 7, CubeDeformation.NONE)
                .texOffs(28, 25).mirror(false)
                .addBox(-4.5f, -9, -4.5f, 9, 9, 9, CubeDeformation.NONE)
                .texOffs(64, 25).mirror(false)
                .addBox(-4, -7, -5, 8, 1, 1, CubeDeformation.NONE)
                // cheek guards
                .texOffs(82, 25).mirror(false)
                .addBox(-5.5f, -5, -3.5f, 1, 5, 4, CubeDeformation.NONE)
                .texOffs(82, 25).mirror(true)
                .addBox(4.5f, -5, -3.5f, 1, 5, 4, CubeDeformation.NONE)
                .texOffs(92, 25).mirror(false)
                .addBox(-1, -11, -1.5f, 2, 2, 2, CubeDeformation.NONE)
                .texOffs(100, 25).mirror(false)
                .addBox(-0.5f, -18, -1, 1, 7, 1, CubeDeformation.NONE)
                .texOffs(104, 25).mirror(false)
                .addBox(-0.5f, -19, -1, 1, 1, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, -19f, -0.5f, 0f, 0f, 0f));

        // Arms: layered pauldron with a spike, upper arm, vambrace with a
        // small fin and gauntlet.
        PartDefinition rightarmP = bodyP.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(0, 43).mirror(false)
                .addBox(-6, -4, -4.5f, 8, 4, 9, CubeDeformation.NONE)
                .texOffs(34, 43).mirror(false)
                .addBox(-5, -6, -3.5f, 6, 2, 7, CubeDeformation.NONE)
                .texOffs(60, 43).mirror(false)
                .addBox(-6.5f, 0, -5, 9, 1, 10, CubeDeformation.NONE)
                .texOffs(98, 43).mirror(false)
                .addBox(-4.5f, -8.5f, -0.5f, 1, 3, 1, CubeDeformation.NONE)
                .texOffs(102, 43).mirror(false)
                .addBox(-1, 1, -1, 2, 5, 2, CubeDeformation.NONE)
                .texOffs(110, 43).mirror(false)
                .addBox(-2, 6, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(0, 56).mirror(false)
                .addBox(-3, 7, -0.5f, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(4, 56).mirror(false)
                .addBox(-2, 13, -2, 4, 2, 4, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-7.5f, -16f, 0f, -0.2f, 0f, 0.4f));

        // The left arm's boxes reflect the right arm's in x (pauldron -6..2 becomes -2..6, fin
        // -3..-2 becomes 2..3). Here the pose mirrors too: the z rotation is -0.4 against 0.4 and
        // both arms take -0.2 about x, so this pair is symmetric, unlike the death knight's. The
        // arms pivot at body y -16, model y -10.
        PartDefinition leftarmP = bodyP.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 43).mirror(true)
                .addBox(-2, -4, -4.5f, 8, 4, 9, CubeDeformation.NONE)
                .texOffs(34, 43).mirror(true)
                .addBox(-1, -6, -3.5f, 6, 2, 7, CubeDeformation.NONE)
                .texOffs(60, 43).mirror(true)
                .addBox(-2.5f, 0, -5, 9, 1, 10, CubeDeformation.NONE)
                .texOffs(98, 43).mirror(true)
                .addBox(3.5f, -8.5f, -0.5f, 1, 3, 1, CubeDeformation.NONE)
                .texOffs(102, 43).mirror(true)
                .addBox(-1, 1, -1, 2, 5, 2, CubeDeformation.NONE)
                .texOffs(110, 43).mirror(true)
                .addBox(-2, 6, -2, 4, 7, 4, CubeDeformation.NONE)
                .texOffs(0, 56).mirror(true)
                .addBox(2, 7, -0.5f, 1, 2, 1, CubeDeformation.NONE)
                .texOffs(4, 56).mirror(true)
                .addBox(-2, 13, -2, 4, 2, 4, CubeDeformation.NONE),
                PartPose.offsetAndRotation(7.5f, -16f, 0f, -0.2f, 0f, -0.4f));

        // Curved sabers: grip, pommel, guard and blade segments stepping
        // backwards along the curve.
        rightarmP.addOrReplaceChild("saber_r", CubeListBuilder.create()
                .texOffs(20, 56).mirror(false)
                .addBox(-1, -2, -1, 2, 6, 2, CubeDeformation.NONE)
                .texOffs(28, 56).mirror(false)
                .addBox(-1, 4, -1, 2, 1, 2, CubeDeformation.NONE)
                .texOffs(36, 56).mirror(false)
                .addBox(-2, -3, -2, 4, 1, 4, CubeDeformation.NONE)
                .texOffs(52, 56).mirror(false)
                .addBox(-0.5f, -5, -1, 1, 2, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -8, -1, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -11, -1, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -14, -0.75f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -17, -0.4f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -20, 0, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -23, 0.5f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -26, 1.1f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(false)
                .addBox(-0.5f, -29, 1.8f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(64, 56).mirror(false)
                .addBox(-0.5f, -32, 2.3f, 1, 2, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 14f, -0.5f, 2.55f, 0f, -0.3f));
        // The left saber copies the right with mirror(true) on every box and its z rotation
        // negated (0.3 against -0.3); the boxes are centred on x 0, so their coordinates need no
        // reflection. The blade segments start at z -1, -1, -0.75, -0.4, 0, 0.5, 1.1 and 1.8, then
        // the tip at 2.3, so each 3-unit step shifts further back and bends the blade. The grip
        // pivots at arm y 14, inside the gauntlet's 13–15, and the 2.55 radian x rotation is about
        // 146 degrees.
        leftarmP.addOrReplaceChild("saber_l", CubeListBuilder.create()
                .texOffs(20, 56).mirror(true)
                .addBox(-1, -2, -1, 2, 6, 2, CubeDeformation.NONE)
                .texOffs(28, 56).mirror(true)
                .addBox(-1, 4, -1, 2, 1, 2, CubeDeformation.NONE)
                .texOffs(36, 56).mirror(true)
                .addBox(-2, -3, -2, 4, 1, 4, CubeDeformation.NONE)
                .texOffs(52, 56).mirror(true)
                .addBox(-0.5f, -5, -1, 1, 2, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -8, -1, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -11, -1, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -14, -0.75f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -17, -0.4f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -20, 0, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -23, 0.5f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -26, 1.1f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(58, 56).mirror(true)
                .addBox(-0.5f, -29, 1.8f, 1, 3, 2, CubeDeformation.NONE)
                .texOffs(64, 56).mirror(true)
                .addBox(-0.5f, -32, 2.3f, 1, 2, 1, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0f, 14f, -0.5f, 2.55f, 0f, 0.3f));

        // The lowest strip here is the saber grip's, 8 rows from v 56 to 64, and the widest ends
        // at u 112 (the 110 strip, 2 wide plus 0 depth... 110 + 2*(1+2) for the straps ends at
        // 116), all within the declared 128×128.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
