/*
 * Builds the baked part trees for three creature models and pairs each with a hand-written list of
 * part paths. Each factory method creates a fresh MeshDefinition and adds cubes through
 * addOrReplaceChild. Each child's pose is relative to its parent's pivot, so rotating a part
 * carries its whole subtree with it. The method then wraps the mesh in a LayerDefinition with a
 * fixed texture size. The path arrays are not derived from the meshes. Adding, renaming or
 * reparenting a part means editing the matching array by hand so that each declared part keeps its
 * slash-joined path.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the beast models. Each layer is paired with a path list
 * naming every part it declares, parent and child joined by '/'.
 */
public final class BeastModelDefs {

    /**
     * The private constructor blocks instances; the class holds only static factories and
     * constants.
     */
    private BeastModelDefs() {}

    /**
     * Venerable Bear — a bear walking upright.
     *
     * {@code body} holds the torso and parents the head (with cheeks and ears), the
     * arms and the 8-segment tail chain; the two legs hang off the root.
     */
    public static LayerDefinition venerable() {
        // A new mesh is built on every call, so each returned LayerDefinition has its own part
        // tree.
        MeshDefinition mesh = new MeshDefinition();
        // Parts added straight to root, here the legs, are placed in model space. The body's
        // children are offset from the body pivot at y=24. For example, the head's y offset of -21
        // puts its pivot at model y 3, and its box (y -17..0) spans model y -14..3, right on top
        // of the torso at model y 3..20.
        PartDefinition root = mesh.getRoot();

        // Torso, grounded at Y=24.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).mirror(false).addBox(-16.0F, -21.0F, -14.0F, 32.0F, 17.0F, 28.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Head with its cheeks and ears
        body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(120, 0).mirror(false).addBox(-14.0F, -17.0F, -12.0F, 28.0F, 17.0F, 24.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -21.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The name must match the "head" string above, or the cheeks and ears would attach
        // elsewhere or fail.
        PartDefinition head = body.getChild("head");
        // The x offset of -14 is the head box's right face. The cheek box runs x -3..1 from that
        // pivot, so most of it sticks out past the face.
        head.addOrReplaceChild("cheek_r", CubeListBuilder.create()
                        .texOffs(224, 0).mirror(false).addBox(-3.0F, -5.0F, -5.0F, 4.0F, 8.0F, 10.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-14.0F, -4.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The left cheek's box (x -1..3) and pivot (+14) mirror the right cheek's about x=0.
        // mirror(true) flips the shared UVs at texOffs 224,0 so the texture reads the same way on
        // both sides.
        head.addOrReplaceChild("cheek_l", CubeListBuilder.create()
                        .texOffs(224, 0).mirror(true).addBox(-1.0F, -5.0F, -5.0F, 4.0F, 8.0F, 10.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(14.0F, -4.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The y offset of -17 is the head box's top. The ear box spans y -5..0, so it sits on the
        // crown, and the -0.25 rad Z roll tilts it sideways.
        head.addOrReplaceChild("ear_r", CubeListBuilder.create()
                        .texOffs(0, 45).mirror(false).addBox(-3.0F, -5.0F, -1.0F, 6.0F, 5.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-9.0F, -17.0F, -2.0F, 0.0F, 0.0F, -0.25F));
        // The opposite roll sign (+0.25) and x offset keep the pair symmetric.
        head.addOrReplaceChild("ear_l", CubeListBuilder.create()
                        .texOffs(0, 45).mirror(true).addBox(-3.0F, -5.0F, -1.0F, 6.0F, 5.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(9.0F, -17.0F, -2.0F, 0.0F, 0.0F, 0.25F));

        // Arms at the front of the torso, near its top.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(18, 45).mirror(false).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 7.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(36, 45).mirror(false).addBox(-2.5F, 5.0F, -4.0F, 5.0F, 3.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-8.0F, -19.0F, -14.0F, 0.0F, 0.0F, 0.0F));
        // The cube coordinates match arm_r exactly. Only the pivot's x sign and the UV mirroring
        // differ, which works because both boxes are centred on x=0.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(18, 45).mirror(true).addBox(-2.5F, 0.0F, -3.0F, 5.0F, 7.0F, 4.0F, CubeDeformation.NONE)
                        .texOffs(36, 45).mirror(true).addBox(-2.5F, 5.0F, -4.0F, 5.0F, 3.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(8.0F, -19.0F, -14.0F, 0.0F, 0.0F, 0.0F));

        // Legs
        root.addOrReplaceChild("leg_r", CubeListBuilder.create()
                        .texOffs(52, 45).mirror(false).addBox(-4.0F, 0.0F, -8.0F, 8.0F, 4.0F, 12.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-9.0F, 20.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // This is the mirror of leg_r through the x offset and mirror(true), with identical boxes.
        root.addOrReplaceChild("leg_l", CubeListBuilder.create()
                        .texOffs(52, 45).mirror(true).addBox(-4.0F, 0.0F, -8.0F, 8.0F, 4.0F, 12.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(9.0F, 20.0F, -4.0F, 0.0F, 0.0F, 0.0F));

        // Tail chain 1..8, each segment parented to the previous one.
        PartDefinition p1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(92, 45).mirror(false).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 8.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -8.0F, 13.0F, -1.15F, 0.0F, 0.0F));
        // Each offset of -7.5 stops half a unit short of the parent's 8-unit top, so neighbouring
        // segments overlap by 0.5 and no gap opens at the joints. Because every segment rotates
        // only about X, the angles add: the eight values sum to -0.5 rad for tail8 relative to the
        // body.
        PartDefinition p2 = p1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(116, 45).mirror(false).addBox(-2.5F, -8.0F, -2.5F, 5.0F, 8.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.35F, 0.0F, 0.0F));
        // This segment shares tail2's box and UVs (texOffs 116,45) and repeats the same 0.35 rad
        // bend.
        PartDefinition p3 = p2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(116, 45).mirror(false).addBox(-2.5F, -8.0F, -2.5F, 5.0F, 8.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.35F, 0.0F, 0.0F));
        // The segment narrows to 4 wide here and the per-joint bend starts shrinking (0.30, then
        // 0.25, 0.15).
        PartDefinition p4 = p3.addOrReplaceChild("tail4", CubeListBuilder.create()
                        .texOffs(136, 45).mirror(false).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 8.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.30F, 0.0F, 0.0F));
        PartDefinition p5 = p4.addOrReplaceChild("tail5", CubeListBuilder.create()
                        .texOffs(136, 45).mirror(false).addBox(-2.0F, -8.0F, -2.0F, 4.0F, 8.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.25F, 0.0F, 0.0F));
        // This is a 7-unit box, so the next offset drops to -6.5 to keep the 0.5 overlap.
        PartDefinition p6 = p5.addOrReplaceChild("tail6", CubeListBuilder.create()
                        .texOffs(152, 45).mirror(false).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 7.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -7.5F, 0.0F, 0.15F, 0.0F, 0.0F));
        // This offset follows tail6's 7-unit height. The sign flip to -0.3 rad starts curling the
        // tip back the other way.
        PartDefinition p7 = p6.addOrReplaceChild("tail7", CubeListBuilder.create()
                        .texOffs(164, 45).mirror(false).addBox(-1.5F, -6.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -6.5F, 0.0F, -0.3F, 0.0F, 0.0F));
        // The offset of -5.5 matches tail7's 6-unit height, and -0.45 rad continues the reverse
        // curl.
        p7.addOrReplaceChild("tail8", CubeListBuilder.create()
                        .texOffs(176, 45).mirror(false).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 5.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -5.5F, 0.0F, -0.45F, 0.0F, 0.0F));

        // The UV layout packs to this 256x128 size. The torso's sheet is 2*(28+32)=120 wide, so
        // the head starts at u=120. The head's is 2*(24+28)=104, ending at 224 where the cheeks
        // start. The torso's height band, 28+17=45, sets v=45 for the second row.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Part paths the Venerable layer declares. */
    public static final String[] VENERABLE_PATHS = {
            "body", "body/head", "body/head/cheek_r", "body/head/cheek_l",
            "body/head/ear_r", "body/head/ear_l", "body/arm_r", "body/arm_l",
            "leg_r", "leg_l", "body/tail1", "body/tail1/tail2",
            "body/tail1/tail2/tail3", "body/tail1/tail2/tail3/tail4",
            "body/tail1/tail2/tail3/tail4/tail5",
            "body/tail1/tail2/tail3/tail4/tail5/tail6",
            "body/tail1/tail2/tail3/tail4/tail5/tail6/tail7",
            "body/tail1/tail2/tail3/tail4/tail5/tail6/tail7/tail8"};

    /**
     * Griffin — winged quadruped.
     *
     * {@code body} holds the torso and parents the head, both wings (each with a
     * folded tip) and the 3-segment tail; the four legs hang off the root.
     */
    public static LayerDefinition griffin() {
        // A separate mesh means no part names clash with the other factories.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The second box is a chest plate spanning z -16..-13. It overlaps the torso (z -14..14)
        // by one unit and juts two units forward.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).mirror(false).addBox(-7.0F, -8.0F, -14.0F, 14.0F, 15.0F, 28.0F, CubeDeformation.NONE)
                        .texOffs(84, 0).mirror(false).addBox(-6.0F, -6.0F, -16.0F, 12.0F, 12.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The lookup must use the same "body" name given to addOrReplaceChild just above.
        PartDefinition body = root.getChild("body");
        // All four head cubes belong to one part, so the 0.15 rad X tilt and any later head
        // rotation move them together. The pivot sits at the torso's front-top edge (y -6, z -14).
        body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(114, 0).mirror(false).addBox(-4.5F, -9.0F, -4.0F, 9.0F, 10.0F, 8.0F, CubeDeformation.NONE)
                        .texOffs(148, 0).mirror(false).addBox(-5.0F, -15.0F, -9.0F, 10.0F, 8.0F, 10.0F, CubeDeformation.NONE)
                        .texOffs(188, 0).mirror(false).addBox(-2.0F, -12.0F, -14.0F, 4.0F, 4.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(206, 0).mirror(false).addBox(-1.5F, -9.0F, -14.0F, 3.0F, 2.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -6.0F, -14.0F, 0.15F, 0.0F, 0.0F));

        // With the pivot at y 10 and the foot box reaching y 14, each leg ends at model y 24. The
        // top at y 9 tucks under the torso's bottom at 4+7=11. Front legs stack thigh (y -1..6),
        // shin (6..12) and a foot reaching forward to z -4.5.
        root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                        .texOffs(216, 0).mirror(false).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 7.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(236, 0).mirror(false).addBox(-1.5F, 6.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(0, 43).mirror(false).addBox(-2.5F, 12.0F, -4.5F, 5.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-4.5F, 10.0F, -10.0F, 0.0F, 0.0F, 0.0F));
        // This matches leg_fr with a positive x offset and mirrored UVs.
        root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                        .texOffs(216, 0).mirror(true).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 7.0F, 5.0F, CubeDeformation.NONE)
                        .texOffs(236, 0).mirror(true).addBox(-1.5F, 6.0F, -1.5F, 3.0F, 6.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(0, 43).mirror(true).addBox(-2.5F, 12.0F, -4.5F, 5.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.5F, 10.0F, -10.0F, 0.0F, 0.0F, 0.0F));
        // Hind legs use two boxes: a 13-tall limb from y -1 to 12 and a 2-tall foot. Their z
        // offset of +10 mirrors the front pair's -10.
        root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                        .texOffs(22, 43).mirror(false).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 13.0F, 6.0F, CubeDeformation.NONE)
                        .texOffs(44, 43).mirror(false).addBox(-3.0F, 12.0F, -3.5F, 6.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-4.5F, 10.0F, 10.0F, 0.0F, 0.0F, 0.0F));
        // This matches leg_br with a positive x offset and mirrored UVs.
        root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                        .texOffs(22, 43).mirror(true).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 13.0F, 6.0F, CubeDeformation.NONE)
                        .texOffs(44, 43).mirror(true).addBox(-3.0F, 12.0F, -3.5F, 6.0F, 2.0F, 6.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(4.5F, 10.0F, 10.0F, 0.0F, 0.0F, 0.0F));

        // wings hinge at the top of the torso; each tip is flipped over at the wing's outer edge.
        PartDefinition wingr = body.addOrReplaceChild("wing_r",
                CubeListBuilder.create().texOffs(68, 43).mirror(false).addBox(-16.0F, -0.5F, 0.0F, 16.0F, 1.0F, 16.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-6.5F, -7.0F, -8.0F, 0.0F, 1.45F, 1.75F));
        // The pivot at x -16 is the wing's outer edge. The Z rotation of about π maps the tip's
        // box x -15..0 to 0..15, which is x -16..-1 back over the wing. Its y span of -0.5..0.5
        // around the offset of 1 becomes 0.5..1.5, resting exactly on the wing's upper face at
        // 0.5.
        wingr.addOrReplaceChild("wing_r_tip",
                CubeListBuilder.create().texOffs(132, 43).mirror(false).addBox(-15.0F, -0.5F, 1.0F, 15.0F, 1.0F, 14.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-16.0F, 1.0F, 0.0F, 0.0F, 0.0F, 3.142F));
        // Both rotation angles are negated and the box runs x 0..16, mirroring wing_r across x=0.
        PartDefinition wingl = body.addOrReplaceChild("wing_l",
                CubeListBuilder.create().texOffs(68, 43).mirror(true).addBox(0.0F, -0.5F, 0.0F, 16.0F, 1.0F, 16.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(6.5F, -7.0F, -8.0F, 0.0F, -1.45F, -1.75F));
        // The angle is not negated here because rotating by π either way gives the same flip. The
        // tip's z span of 1..15 stays one unit inside the wing's 0..16 on each edge.
        wingl.addOrReplaceChild("wing_l_tip",
                CubeListBuilder.create().texOffs(132, 43).mirror(true).addBox(0.0F, -0.5F, 1.0F, 15.0F, 1.0F, 14.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(16.0F, 1.0F, 0.0F, 0.0F, 0.0F, 3.142F));

        // tail: three-segment chain from the rump, ending in a thicker tuft.
        PartDefinition t1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(190, 43).mirror(false).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -6.0F, 14.0F, 0.9F, 0.0F, 0.0F));
        // An offset of 7.5 against tail1's 8-unit box again leaves a 0.5 overlap, with a positive
        // sign because this chain grows downward.
        PartDefinition t2 = t1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(190, 43).mirror(false).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.3F, 0.0F, 0.0F));
        // The offset of 6.5 follows tail2's 7-unit height. The wider 4x5x4 box, tilted back by
        // -0.4 rad, forms the tuft.
        t2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(198, 43).mirror(false).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 5.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, -0.4F, 0.0F, 0.0F));

        // This uses the same 256x128 sheet size as the bear model.
        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Part paths the Griffin layer declares. */
    public static final String[] GRIFFIN_PATHS = {
            "body", "body/head",
            "leg_fr", "leg_fl", "leg_br", "leg_bl",
            "body/wing_r", "body/wing_r/wing_r_tip",
            "body/wing_l", "body/wing_l/wing_l_tip",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3"};

    /**
     * Naga — upright torso that is a snake from the waist down. No legs.
     *
     * {@code body} holds the upper torso and parents the head, the arms and the
     * 8-segment tail chain tail1 -> ... -> tail8.
     */
    public static LayerDefinition naga() {
        // Each call builds a new, independent mesh.
        MeshDefinition mesh = new MeshDefinition();
        // Only body is attached to root, so moving the body moves the whole naga.
        PartDefinition root = mesh.getRoot();

        // The pivot at y 6 is the waist. The box spans y -12..0 from there, so the torso fills
        // model y -6..6 and the tail hangs from its bottom face.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).mirror(false).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Upper torso + head sit above the waist; the tail (lower torso) hangs under it.
        body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(24, 0).mirror(false).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, CubeDeformation.NONE)
                        .texOffs(56, 0).mirror(false).addBox(-5.0F, -9.0F, 0.0F, 10.0F, 10.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Arms mounted at the shoulders.
        body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                        .texOffs(86, 0).mirror(false).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(98, 0).mirror(false).addBox(-1.5F, 11.0F, -2.0F, 3.0F, 2.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(-5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The pivot at x ±5 and y -10 sits just outside the torso's ±4 sides, two units below its
        // top. The hand box (y 11..13) overlaps the 12-unit upper arm by one unit.
        body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                        .texOffs(86, 0).mirror(true).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 12.0F, 3.0F, CubeDeformation.NONE)
                        .texOffs(98, 0).mirror(true).addBox(-1.5F, 11.0F, -2.0F, 3.0F, 2.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(5.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // 8-segment tail anchored at the waist; each segment carries a rest rotation
        // (zero = straight) that coils the snake.
        PartDefinition t1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(0, 16).mirror(false).addBox(-4.0F, 0.0F, -2.5F, 8.0F, 9.0F, 5.0F, CubeDeformation.NONE),
                PartPose.ZERO);
        // tail1 uses PartPose.ZERO, so it hangs straight from the waist pivot. This offset of 8.5
        // is half a unit inside tail1's 9-unit box, keeping the 0.5 overlap the later 8-unit and
        // 7-unit segments also use.
        PartDefinition t2 = t1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(26, 16).mirror(false).addBox(-4.0F, 0.0F, -2.5F, 8.0F, 8.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.75F, 0.0F, 0.0F));
        // Together with tail2's 0.75, this adds a second 0.75 rad about X, for 1.5 rad of forward
        // bend in total.
        PartDefinition t3 = t2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(52, 16).mirror(false).addBox(-3.5F, 0.0F, -2.5F, 7.0F, 8.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.75F, 0.0F, 0.0F));
        // A zero rotation makes tail4 continue straight along the bent tail3.
        PartDefinition t4 = t3.addOrReplaceChild("tail4", CubeListBuilder.create()
                        .texOffs(76, 16).mirror(false).addBox(-3.5F, 0.0F, -2.5F, 7.0F, 8.0F, 5.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // From here the bend switches to the Z axis. Because tail5 to tail8 rotate only about Z,
        // their rolls add up (0.6+0.7+0.8+0.8 = 2.9 rad) inside the frame already pitched 1.5 rad.
        PartDefinition t5 = t4.addOrReplaceChild("tail5", CubeListBuilder.create()
                        .texOffs(100, 16).mirror(false).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 8.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 0.6F));
        // The segment narrows to 5 wide and 7 tall, so tail7's offset shrinks to 6.5.
        PartDefinition t6 = t5.addOrReplaceChild("tail6", CubeListBuilder.create()
                        .texOffs(0, 30).mirror(false).addBox(-2.5F, 0.0F, -2.0F, 5.0F, 7.0F, 4.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 0.7F));
        // The offset of 6.5 matches tail6's 7-unit height.
        PartDefinition t7 = t6.addOrReplaceChild("tail7", CubeListBuilder.create()
                        .texOffs(18, 30).mirror(false).addBox(-2.0F, 0.0F, -1.5F, 4.0F, 7.0F, 3.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 0.8F));
        // The offset of 6.5 matches tail7's 7-unit height, and the 0.8 rad roll repeats tail7's.
        t7.addOrReplaceChild("tail8", CubeListBuilder.create()
                        .texOffs(32, 30).mirror(false).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, CubeDeformation.NONE),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 0.8F));

        // The UVs fit a 128x128 sheet. The head cube at u=24 spans 2*(8+8)=32 to 56, where the
        // hood box starts, and that box's 2*(5+10)=30 ends at the arms' u=86. tail1's band, 5+9=14
        // from v=16, ends at the v=30 row used by tail6.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** Part paths the Naga layer declares. */
    public static final String[] NAGA_PATHS = {
            "body", "body/head", "body/arm_r", "body/arm_l",
            "body/tail1", "body/tail1/tail2", "body/tail1/tail2/tail3",
            "body/tail1/tail2/tail3/tail4", "body/tail1/tail2/tail3/tail4/tail5",
            "body/tail1/tail2/tail3/tail4/tail5/tail6",
            "body/tail1/tail2/tail3/tail4/tail5/tail6/tail7",
            "body/tail1/tail2/tail3/tail4/tail5/tail6/tail7/tail8"};
}
