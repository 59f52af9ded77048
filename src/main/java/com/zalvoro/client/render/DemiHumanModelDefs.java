/*
 * Builds the part trees for nine demi-human kinds, one static factory per kind, and each factory
 * returns a 128x128 LayerDefinition. Each factory creates its own UvPacker keyed by the kind name.
 * It adds solid cuboids through uv.box and flat panels through uv.thin to CubeListBuilders, then
 * hangs each builder on the mesh root or on another part with addOrReplaceChild. Left and right
 * parts come from loops over -1 and +1: -1 yields the right_* part at negative X, and +1 yields
 * the left_* part with mirror() set. Every factory then calls roleParts, and five also call
 * playerLoincloth, passing the same UvPacker so the shared props come after the kind's own
 * cuboids. layout looks up the packed origins by kind name.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hand-built mesh definitions for the demi-human kinds.
 *
 * Each builder lays out the standard humanoid parts (head, hat, body,
 * right_arm / left_arm, right_leg / left_leg) plus extra named parts (jaw,
 * ears, tails, wings, ...) for the kind's own silhouette.
 *
 * UVs are not written by hand: {@link UvPacker} takes a named cuboid and packs
 * its faces onto the kind's 128x128 texture, in the order the cuboids are added.
 */
public final class DemiHumanModelDefs {

    /**
     * Private constructor: the class holds only static factories and helpers, so it is never
     * instantiated.
     */
    private DemiHumanModelDefs() {}

    /**
     * The cuboid name -> {@code [u, v]} origin map packed for {@code model}'s texture.
     */
    public static Map<String, int[]> layout(String model) {
        // Delegates to UvPacker's static lookup with a model key such as "ferrat", the same string
        // each factory below passes to its UvPacker constructor, so the key should match one of
        // those.
        return UvPacker.layout(model);
    }

    // ---- ferrat ---------------------------------------------------------------

    public static LayerDefinition ferrat() {
        // The kind key and the 128x128 size here go with LayerDefinition.create at the end of the
        // method. The texture size decides where UVs land, so changing one size without the other
        // would misalign every face.
        final UvPacker uv = new UvPacker("ferrat", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        // Root of the part tree. Named parts hang off it or off each other, and each child's pose
        // is relative to its parent's pivot.
        PartDefinition root = mesh.getRoot();

        // head — muzzle juts out toward -Z
        CubeListBuilder hb = CubeListBuilder.create();
        // Model space has +Y pointing down and -Z at the front. The skull spans Y -7..0 above the
        // neck pivot, and the snout at Z -9.5..-3.5 butts against the skull's front face at -3.5.
        uv.box(hb, "fur.skull", -3.5F, -7F, -3.5F, 7, 7, 7);
        uv.box(hb, "fur.snout", -2F, -5F, -9.5F, 4, 3, 6);
        uv.box(hb, "skin.nose", -1.5F, -5F, -10.5F, 3, 2, 1);
        uv.box(hb, "skin.mouth", -1.5F, -2F, -9F, 3, 1, 5.5F);
        // The right incisor is added before mirror(). CubeListBuilder's mirror flag stays on for
        // every box added after it, so only the second incisor is mirrored.
        uv.box(hb, "bone.incisor", -1.3F, -2.6F, -10F, 1, 3.5F, 1);
        hb.mirror();
        // Same cuboid name and size as the first incisor, now mirrored: X -1.3..-0.3 and 0.3..1.3
        // sit symmetric about X 0.
        uv.box(hb, "bone.incisor", 0.3F, -2.6F, -10F, 1, 3.5F, 1);
        // addOrReplaceChild returns the new PartDefinition. The mane panels below use it as their
        // parent, so they turn with the head.
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // An empty hat part keeps the standard humanoid part set complete while drawing nothing;
        // every factory in this class adds one.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // uv.thin builds a flat panel whose one size is 0.01. This one is 8 wide and 11 deep, with
        // its pivot just above the skull top at Y -7.1 and a pitch of -0.3 rad.
        head.addOrReplaceChild("h_mane0", uv.thin(CubeListBuilder.create(), "quill.mane_top",
                -4, 0F, 0F, 8, 0.01F, 11), PartPose.offsetAndRotation(0F, -7.1F, -3.0F, -0.3F, 0F, 0F));
        head.addOrReplaceChild("h_mane1", uv.thin(CubeListBuilder.create(), "quill.mane_mid",
                -4.5F, 0F, 0F, 9, 0.01F, 10), PartPose.offsetAndRotation(0F, -5.6F, -1.5F, -0.08F, 0F, 0F));
        // Side loop: s = -1 builds the right-hand panel at negative X, and s = +1 builds the
        // left-hand one with mirror() set. Every side loop in this class follows the same -1/+1
        // convention.
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder m = CubeListBuilder.create();
            if (s > 0) m.mirror();
            // The panel origin flips with the side so the panel always grows away from its pivot:
            // the right panel covers X -5..0 and the left covers 0..5, pivoting at X -3.4 and
            // +3.4.
            uv.thin(m, "quill.mane_side", s < 0 ? -5F : 0F, 0F, 0F, 5, 0.01F, 9);
            // The Y and Z rotations are multiplied by s so the two panels splay mirror-wise. With
            // s = -1 the right panel gets yaw -0.35 and roll -0.95 rad; the left gets +0.35 and
            // +0.95.
            head.addOrReplaceChild(s < 0 ? "h_mane2_r" : "h_mane2_l", m,
                    PartPose.offsetAndRotation(s * 3.4F, -6.0F, -2.5F, -0.05F, s * 0.35F, s * 0.95F));
        }
        head.addOrReplaceChild("h_mane3", uv.thin(CubeListBuilder.create(), "quill.nape",
                -4, 0F, 0F, 8, 0.01F, 7), PartPose.offsetAndRotation(0F, -3.0F, 2.0F, 0.35F, 0F, 0F));
        head.addOrReplaceChild("h_crest", uv.thin(CubeListBuilder.create(), "quill.crest",
                0F, -3.5F, 0F, 0.01F, 3.5F, 9), PartPose.offsetAndRotation(0F, -7.0F, -2.5F, -0.35F, 0F, 0F));

        // body + back quill panels + tail cone running down the seat
        CubeListBuilder bb = CubeListBuilder.create();
        // Standard 8x12x4 torso spanning X -4..4, Y 0..12 and Z -2..2. The back panels below pivot
        // at Z 2, its rear face.
        uv.box(bb, "fur.torso", -4F, 0F, -2F, 8, 12, 4);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);

        // four quill panels stepping down the back, centred on the spine
        float[][] rows = {{-1F, 0.38F}, {2.5F, 0.35F}, {6F, 0.32F}, {9.5F, 0.30F}};
        for (int i = 0; i < rows.length; i++) {
            // Names c_bq0..c_bq3 are built from the index so each panel gets its own child.
            // Reusing a name under the same parent would replace the earlier panel.
            body.addOrReplaceChild("c_bq" + i, uv.thin(CubeListBuilder.create(), "quill.back",
                    -5.5F, 0F, 0F, 11, 7, 0.01F),
                    PartPose.offsetAndRotation(0F, rows[i][0], 2F, rows[i][1], 0F, 0F));
        }
        // hump panel over the top of the body
        body.addOrReplaceChild("c_hump", uv.thin(CubeListBuilder.create(), "quill.hump",
                -5.5F, 0F, 0F, 11, 0.01F, 8), PartPose.offsetAndRotation(0F, -0.8F, -1.5F, -0.45F, 0F, 0F));
        // chest panel on the front plus a flank panel on each side
        body.addOrReplaceChild("c_collar", uv.thin(CubeListBuilder.create(), "quill.chest",
                -5F, 0F, 0F, 10, 6, 0.01F), PartPose.offsetAndRotation(0F, 0F, -2.05F, -0.28F, 0F, 0F));
        // Flank panels stand in the YZ plane, 0.01 thick in X. They pivot at X -4.05 and +4.05,
        // 0.05 outside the torso's side faces, with roll -s*0.2 mirrored between the sides.
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder fl = CubeListBuilder.create();
            if (s > 0) fl.mirror();
            uv.thin(fl, "quill.flank", 0F, 0F, -2.5F, 0.01F, 8, 5);
            body.addOrReplaceChild(s < 0 ? "c_flank_r" : "c_flank_l", fl,
                    PartPose.offsetAndRotation(s * 4.05F, 3.5F, 0F, 0F, 0F, -s * 0.2F));
        }
        // tail1 hangs off the body, tail2 off tail1 and tail3 off tail2, so rotations accumulate.
        // Pitches -0.9, 0.5 and 0.6 leave the tip about 0.2 rad from the body's frame. Each child
        // sits at Z 5.5 along its parent's 6-long segment, overlapping it by 0.5.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "skin.tail", -1.5F, -1.5F, 0F, 3, 3, 6),
                PartPose.offsetAndRotation(0F, 10.5F, 1.5F, -0.9F, 0F, 0F));
        CubeListBuilder t2 = CubeListBuilder.create();
        uv.box(t2, "fur.tail", -1.25F, -1.25F, 0F, 2.5F, 2.5F, 6);
        // top fin plus a flat side ridge each way
        uv.thin(t2, "quill.tail_top", 0F, -4F, 0F, 0.01F, 3, 6);
        // The right ridge covers X -4..-1, 1 clear of the 2.5-wide tail box. The following
        // mirror() applies to the left copy at 1..4 and stays on for the rest of this builder.
        uv.thin(t2, "quill.tail_r", -4F, 0F, 0F, 3, 0.01F, 6);
        t2.mirror();
        uv.thin(t2, "quill.tail_r", 1F, 0F, 0F, 3, 0.01F, 6);
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", t2,
                PartPose.offsetAndRotation(0F, 0F, 5.5F, 0.5F, 0F, 0F));
        CubeListBuilder t3 = CubeListBuilder.create();
        uv.box(t3, "fur.tail_end", -1F, -1F, 0F, 2, 2, 6);
        uv.thin(t3, "quill.tail_top", 0F, -4F, 0F, 0.01F, 3, 6);
        // The tip nub starts at Z 5.5, inside the 6-long end segment, and runs to 8.5.
        uv.box(t3, "skin.tail_tip", -0.5F, -0.5F, 5.5F, 1, 1, 3);
        tail2.addOrReplaceChild("tail3", t3, PartPose.offsetAndRotation(0F, 0F, 5.5F, 0.6F, 0F, 0F));

        // arms — furred upper arm + a bare-skin forearm, with clawed fingers along the bottom
        for (int side = -1; side <= 1; side += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            // a0 is the arm box's lowest X: the right arm spans -3..1 and the left -1..3. With the
            // shoulder pivot at X -5 or +5, each arm covers 4..8 from the centre and meets the
            // torso's side at 4.
            float a0 = side < 0 ? -3F : -1F;
            // Arm parts stack down Y without gaps: fur arm -2..4.5, forearm 4.5..10, fingers
            // 10..12, claws 12..14.
            uv.box(a, "fur.arm", a0, -2F, -2F, 4, 6.5F, 4);
            uv.box(a, "skin.forearm", a0 + 0.25F, 4.5F, -1.75F, 3.5F, 5.5F, 3.5F);
            for (float p : new float[]{0.1F, 1.25F, 2.4F}) {
                // Fingers are placed inward from the arm's outer edge on both sides. With p = 0.1,
                // the right finger starts at X -2.9 (outer edge -3), and the left covers 1.9..2.9
                // (outer edge 3).
                float fx = side < 0 ? (a0 + p) : (a0 + 3F - p);
                uv.box(a, "skin.finger", fx, 10F, -1.6F, 1, 2, 1);
                uv.box(a, "bone.claw", fx, 12F, -1.9F, 1, 2, 1);
            }
            // The pivot at X ±5, Y 2 matches the humanoid shoulder. The returned part parents the
            // quill panels below, so they swing with the arm.
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0F, 2.0F, 0F));
            // quill panel along the outer side of the arm
            CubeListBuilder aq = CubeListBuilder.create();
            if (side > 0) aq.mirror();
            uv.thin(aq, "quill.arm", 0F, 0F, -3F, 0.01F, 8, 6);
            arm.addOrReplaceChild(side < 0 ? "c_aq_r" : "c_aq_l", aq,
                    PartPose.offsetAndRotation(side * 3.1F, -2.3F, 0F, 0F, 0F, -side * 0.3F));
            // shoulder fan: a shorter cap of quills spreading flat across the top of each
            // arm, angled up/out
            CubeListBuilder sq = CubeListBuilder.create();
            if (side > 0) sq.mirror();
            // Like the mane sides, the origin flips so the fan grows outward from its pivot: right
            // X -5..0, left 0..5.
            uv.thin(sq, "quill.shoulder", side < 0 ? -5F : 0F, 0F, -3F, 5, 0.01F, 6);
            arm.addOrReplaceChild(side < 0 ? "c_sq_r" : "c_sq_l", sq,
                    PartPose.offsetAndRotation(side * 2.0F, -2.3F, 0F, 0F, 0F, side * 0.45F));

            // legs — furred thigh + short skin shin/foot, with toes poking out at the front
            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            // Leg boxes stack to exactly Y 12 at the sole (thigh 0..6, shin 6..11, foot 11..12).
            // With the hip pivot at Y 12, the foot rests at Y 24.
            uv.box(l, "fur.thigh", -2F, 0F, -2F, 4, 6, 4);
            uv.box(l, "skin.shin", -1.5F, 6F, -1.5F, 3, 5, 3);
            uv.box(l, "skin.foot", -2F, 11F, -3.5F, 4, 1, 5);
            // Toes get their own builder, added as child f_toes. A child name only has to be
            // unique under its parent, so each leg can use f_toes.
            CubeListBuilder f = CubeListBuilder.create();
            if (side > 0) f.mirror();
            for (float off : new float[]{-1.8F, -0.4F, 1.0F}) {
                // Toes span Z -5..-3.5 and end flush with the foot's front face at Z -3.5.
                uv.box(f, "bone.toe", off, 11.2F, -5F, 0.8F, 0.8F, 1.5F);
            }
            PartDefinition leg = root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 1.9F, 12.0F, 0F));
            leg.addOrReplaceChild("f_toes", f, PartPose.ZERO);
            // quill panel on the outer side of the thigh
            CubeListBuilder lq = CubeListBuilder.create();
            if (side > 0) lq.mirror();
            uv.thin(lq, "quill.thigh", 0F, 0F, -3F, 0.01F, 6.5F, 6);
            leg.addOrReplaceChild(side < 0 ? "l_lq_r" : "l_lq_l", lq,
                    PartPose.offsetAndRotation(side * 2.1F, -0.2F, 0F, 0F, 0F, -side * 0.2F));
        }
        // Shared props are added after this kind's cuboids and before the loincloth, all through
        // the same UvPacker. Reordering these calls changes the sequence of boxes the packer
        // receives.
        roleParts(uv, head, body);
        // NaN for backZ makes playerLoincloth skip the back flap, so the ferrat gets only a belt
        // and a front flap. waistY 10.4 puts the belt at Y 10.4..11.6 on the torso.
        playerLoincloth(uv, body, 10.4F, 4.0F, 2.0F, -3.6F, Float.NaN, 7.0F);
        // This size must stay equal to the UvPacker's 128x128 above.
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- simian ---------------------------------------------------------------

    public static LayerDefinition simian() {
        final UvPacker uv = new UvPacker("simian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head with a brow ridge and a flat muzzle
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4F, -8F, -4F, 8, 8, 8);
        // The brow spans X -4.2..4.2 and juts to Z -4.6: 0.2 past each side and 0.6 ahead of the
        // 8-wide head.
        uv.box(hb, "skin.brow", -4.2F, -6.3F, -4.6F, 8.4F, 1.2F, 1.2F);
        uv.box(hb, "skin.muzzle", -3F, -3.4F, -5F, 6, 3.2F, 1.2F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        CubeListBuilder mane = CubeListBuilder.create();
        // The mane uses its own builder and is attached as h_mane under the head, rather than
        // going into the head builder.
        uv.box(mane, "fur.mane_top", -4.5F, -9F, -3.5F, 9, 3, 8.5F);
        uv.box(mane, "fur.mane_back", -4.6F, -6.5F, 3F, 9.2F, 7, 2);
        head.addOrReplaceChild("h_mane", mane, PartPose.ZERO);
        head.addOrReplaceChild("h_shag", uv.thin(CubeListBuilder.create(), "shag.head",
                -4.6F, 0F, 0F, 9.2F, 5, 0.01F), PartPose.offsetAndRotation(0F, 0.4F, 4.6F, 0.15F, 0F, 0F));
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder e = CubeListBuilder.create();
            if (s > 0) e.mirror();
            // The ear base (Y -3.5..0) and tip (Y -5.5..-3.5) stack upward from the pivot. Roll
            // s*0.7 tips the two ears apart mirror-wise.
            uv.box(e, "skin.ear", -0.75F, -3.5F, -0.5F, 1.5F, 3.5F, 1);
            uv.box(e, "skin.ear_tip", -0.5F, -5.5F, -0.5F, 1, 2, 1);
            head.addOrReplaceChild(s < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(s * 4.0F, -4.5F, 0.5F, 0F, 0F, s * 0.7F));
        }

        // body: torso under a broad fur mantle + front and back shag
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "skin.torso", -4F, 0F, -2F, 8, 12, 4);
        CubeListBuilder mantle = CubeListBuilder.create();
        // The mantle spans X -5.5..5.5, 1.5 wider than the torso on each side, and Y -1..3, so it
        // also covers the shoulder line.
        uv.box(mantle, "fur.mantle", -5.5F, -1F, -3F, 11, 4, 6);
        uv.box(mantle, "fur.back", -4.6F, 3F, 1.6F, 9.2F, 6, 1.5F);
        CubeListBuilder loin = CubeListBuilder.create();
        // The belt ring, 8.6 x 4.6, is 0.3 wider and deeper than the torso on each side. The front
        // flap hangs from Y 10.5 to 17.5, past the torso bottom at 12.
        uv.box(loin, "cloth.belt", -4.3F, 9.5F, -2.3F, 8.6F, 1.5F, 4.6F);
        uv.box(loin, "cloth.loin_front", -3.2F, 10.5F, -2.6F, 6.4F, 7, 1);
        uv.box(loin, "cloth.loin_back", -3.2F, 10.5F, 1.6F, 6.4F, 6, 1);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        body.addOrReplaceChild("c_mantle", mantle, PartPose.ZERO);
        body.addOrReplaceChild("l_loin", loin, PartPose.ZERO);
        // long thin wisps of fur hanging off the chest and back rather than flat panels
        body.addOrReplaceChild("c_shag_front", uv.thin(CubeListBuilder.create(), "shag.front",
                -5.5F, 0F, 0F, 11, 3, 0.01F), PartPose.offsetAndRotation(0F, 3.0F, -3.05F, -0.1F, 0F, 0F));
        body.addOrReplaceChild("c_shag_back", uv.thin(CubeListBuilder.create(), "shag.back",
                -5F, 0F, 0F, 10, 4, 0.01F), PartPose.offsetAndRotation(0F, 8.8F, 3.1F, 0.12F, 0F, 0F));
        for (int side = -1; side <= 1; side += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (side > 0) a.mirror();
            float a0 = side < 0 ? -3F : -1F;
            // full-length bare-skin arm
            uv.box(a, "skin.arm", a0, -2F, -2F, 4, 12, 4);
            // a separate shaggy chunk, added as a child part of the arm
            CubeListBuilder shoulder = CubeListBuilder.create();
            if (side > 0) shoulder.mirror();
            // The shoulder chunk is 4.5 wide and shifted so only its outer edge overhangs the arm,
            // by 0.5: right -3.5..1, left -1..3.5.
            uv.box(shoulder, "fur.shoulder", side < 0 ? a0 - 0.5F : a0, -2.6F, -2.5F, 4.5F, 4, 5);
            for (float p : new float[]{0.2F, 1.6F, 3.0F}) {
                // Claws are 0.8 wide. With p = 0.2 they span -3.2..-2.4 on the right and 2.4..3.2
                // on the left, each reaching 0.2 past the arm's outer face.
                uv.box(a, "bone.claw", side < 0 ? (a0 + p - 0.4F) : (a0 + 4F - p - 0.4F),
                        9.8F, -2.4F, 0.8F, 1.6F, 0.8F);
            }
            PartDefinition arm = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5.0F, 2.0F, 0F));
            // The shoulder is attached only after the arm part exists, because it needs the arm's
            // PartDefinition as its parent.
            arm.addOrReplaceChild("c_shoulder", shoulder, PartPose.ZERO);
            // thin brown wisps hanging off the arm below the shoulder chunk
            CubeListBuilder sh = CubeListBuilder.create();
            if (side > 0) sh.mirror();
            uv.thin(sh, "shag.arm", 0F, 0F, -2.5F, 0.01F, 3.5F, 5);
            arm.addOrReplaceChild(side < 0 ? "c_shag_r" : "c_shag_l", sh,
                    PartPose.offsetAndRotation(side * 3.55F, 1.3F, 0F, 0F, 0F, -side * 0.12F));

            CubeListBuilder l = CubeListBuilder.create();
            if (side > 0) l.mirror();
            uv.box(l, "skin.leg", -2F, 0F, -2F, 4, 12, 4);
            CubeListBuilder wrap = CubeListBuilder.create();
            if (side > 0) wrap.mirror();
            // The wrap ring sits 0.3 outside the leg on every side, over Y 6..9.5.
            uv.box(wrap, "cloth.wrap", -2.3F, 6F, -2.3F, 4.6F, 3.5F, 4.6F);
            CubeListBuilder f = CubeListBuilder.create();
            if (side > 0) f.mirror();
            for (float off : new float[]{-1.8F, -0.4F, 1.0F}) {
                // Toes span Z -2.9..-1.9, poking 0.9 in front of the leg's front face at -2.
                uv.box(f, "bone.toe", off, 11.2F, -2.9F, 0.8F, 0.8F, 1.0F);
            }
            PartDefinition leg = root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 1.9F, 12.0F, 0F));
            leg.addOrReplaceChild("l_wrap", wrap, PartPose.ZERO);
            leg.addOrReplaceChild("f_toes", f, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- bafolk ---------------------------------------------------------------

    public static LayerDefinition bafolk() {
        final UvPacker uv = new UvPacker("bafolk", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head: furred muzzle sticking out the front, with a bare nose at its tip
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "fur.head", -4F, -8F, -4F, 8, 8, 8);
        uv.box(hb, "fur.brow", -4.2F, -7.6F, -4.6F, 8.4F, 1.2F, 1.2F);
        // The muzzle spans Z -8.5..-4, flush with the head's front face at -4. The nose at Z
        // -9..-8 caps its tip.
        uv.box(hb, "fur.muzzle", -2.5F, -5F, -8.5F, 5, 4, 4.5F);
        uv.box(hb, "skin.nose", -1.5F, -5.3F, -9F, 3, 1.6F, 1F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // jaw with a short beard tuft in the same part, so the tuft follows the jaw
        CubeListBuilder jb = CubeListBuilder.create();
        // The jaw pivots at Y -1, Z -4 under the front of the head, and its boxes reach forward
        // from there. Turning the jaw part swings the jaw and the beard together.
        uv.box(jb, "fur.jaw", -2F, 0F, -4.4F, 4, 1.2F, 4.4F);
        uv.box(jb, "fur.beard", -1F, 1F, -3.9F, 2, 3, 2);
        head.addOrReplaceChild("jaw", jb, PartPose.offset(0F, -1.0F, -4.0F));

        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder e = CubeListBuilder.create();
            if (s > 0) e.mirror();
            // The ear origin flips with the side so each ear grows away from the head: right X
            // -4..0, left 0..4.
            uv.box(e, "fur.ear", s < 0 ? -4F : 0F, -1F, -0.5F, 4, 2.2F, 1);
            head.addOrReplaceChild(s < 0 ? "ear_r" : "ear_l", e,
                    PartPose.offsetAndRotation(s * 4.0F, -5.2F, 0.5F, 0F, 0F, s * 0.7F));

            // horns: root -> shaft -> tip, each segment bending further back
            CubeListBuilder h0 = CubeListBuilder.create();
            if (s > 0) h0.mirror();
            uv.box(h0, "bone.horn_root", -1F, -2F, -1F, 2, 2, 2);
            // The horn root pivots at X ±2.6 on top of the head, pitched -0.5 and rolled s*-0.4,
            // mirror-wise per side.
            PartDefinition horn = head.addOrReplaceChild(s < 0 ? "horn_r" : "horn_l", h0,
                    PartPose.offsetAndRotation(s * 2.6F, -7.6F, -0.5F, -0.5F, 0F, s * -0.4F));
            CubeListBuilder h1 = CubeListBuilder.create();
            if (s > 0) h1.mirror();
            uv.box(h1, "bone.horn", -0.75F, -4F, -0.75F, 1.5F, 4, 1.5F);
            // Each horn segment is offset to the top end of its parent (local Y -2 for the shaft,
            // -4 for the tip) and pitched further. Pitches -0.5, -0.6 and -0.7 add up to -1.8 rad
            // at the tip.
            PartDefinition shaft = horn.addOrReplaceChild("shaft", h1,
                    PartPose.offsetAndRotation(0F, -2F, 0F, -0.6F, 0F, 0F));
            CubeListBuilder h2 = CubeListBuilder.create();
            if (s > 0) h2.mirror();
            uv.box(h2, "bone.horn_tip", -0.5F, -3F, -0.5F, 1, 3, 1);
            shaft.addOrReplaceChild("tip", h2, PartPose.offsetAndRotation(0F, -4F, 0F, -0.7F, 0F, 0F));
        }

        // body
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "fur.torso", -4F, 0F, -2F, 8, 12, 4);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        // fur ruff around the neck and shoulders
        body.addOrReplaceChild("c_ruff", uv.box(CubeListBuilder.create(), "fur.ruff",
                -4.6F, -0.6F, -2.8F, 9.2F, 3.6F, 5.6F), PartPose.ZERO);
        // shaggy mane hanging down the back
        body.addOrReplaceChild("c_mane", uv.thin(CubeListBuilder.create(), "shag.mane",
                -3.5F, 0F, 0F, 7, 5, 0.01F), PartPose.offsetAndRotation(0F, 2.8F, 2.3F, 0.12F, 0F, 0F));

        // tail
        body.addOrReplaceChild("tail1", uv.box(CubeListBuilder.create(), "fur.tail",
                -1F, -3.5F, -0.6F, 2, 4, 1.4F), PartPose.offsetAndRotation(0F, 10.8F, 2.0F, 0.45F, 0F, 0F));

        // loincloth: a broad belt band slung just below the waist, front/back flaps, no apron/sides
        CubeListBuilder loin = CubeListBuilder.create();
        // The belt band, 8.8 x 4.8, is 0.4 proud of the torso on every side. The flaps start at Y
        // 10.6, inside the belt's Y 9.4..11.0.
        uv.box(loin, "cloth.belt", -4.4F, 9.4F, -2.4F, 8.8F, 1.6F, 4.8F);
        uv.box(loin, "cloth.loin_front", -3.2F, 10.6F, -2.7F, 6.4F, 7, 1);
        uv.box(loin, "cloth.loin_back", -3.2F, 10.6F, 1.7F, 6.4F, 6, 1);
        body.addOrReplaceChild("l_loin", loin, PartPose.ZERO);

        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            // furred arm, a fur cuff at the wrist, bare hand below it
            uv.box(a, "fur.arm", a0, -2F, -2F, 4, 8, 4);
            // The cuff spans Y 5.6..7.2, overlapping both the fur arm (which ends at 6) and the
            // hand (which starts at 7). It stands 0.2 proud of the arm on each side.
            uv.box(a, "fur.cuff", a0 - 0.2F, 5.6F, -2.2F, 4.4F, 1.6F, 4.4F);
            uv.box(a, "skin.hand", a0 + 0.3F, 7F, -1.7F, 3.4F, 5, 3.4F);
            // shoulder fur, added as a child part of the arm
            CubeListBuilder sh = CubeListBuilder.create();
            if (s > 0) sh.mirror();
            uv.box(sh, "fur.shoulder", s < 0 ? a0 - 0.6F : a0, -2.7F, -2.6F, 4.6F, 3.2F, 5.2F);
            PartDefinition arm = root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(s * 5.0F, 2.0F, 0F));
            arm.addOrReplaceChild("c_shoulder", sh, PartPose.ZERO);

            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "fur.thigh", -2.2F, 0F, -2.2F, 4.4F, 6.5F, 4.4F);
            uv.box(l, "fur.shank", -1.5F, 6F, -1.2F, 3F, 4.5F, 3F);
            // fetlock band above a split hoof
            uv.box(l, "fur.fetlock", -1.9F, 9.6F, -1.9F, 3.8F, 1.4F, 3.8F);
            // The two hoof halves, X -2..-0.2 and 0.2..2, leave a 0.4 gap between them. Their
            // bottom is at Y 12, matching the other legs.
            uv.box(l, "bone.hoof", -2F, 10.6F, -2.4F, 1.8F, 1.4F, 4.0F);
            uv.box(l, "bone.hoof", 0.2F, 10.6F, -2.4F, 1.8F, 1.4F, 4.0F);
            // Legs here have no child parts, so the returned PartDefinition is not kept.
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(s * 1.9F, 12.0F, 0F));
        }
        roleParts(uv, head, body);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- vermian --------------------------------------------------------------

    public static LayerDefinition vermian() {
        final UvPacker uv = new UvPacker("vermian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head with long hair: back, sides and a split fringe
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4F, -8F, -4F, 8, 8, 8);
        // hair.top goes through the packer between the head box and the back hair. It is added to
        // its own builder and attached later as h_hairtop.
        CubeListBuilder hairTop = CubeListBuilder.create();
        uv.box(hairTop, "hair.top", -4.5F, -8.6F, -4.5F, 9, 3, 9);
        // The back hair hangs from Y -5.6 to 11.4, well below the head. The back strands panel
        // starts at Y 11.3, overlapping it by 0.1.
        uv.box(hb, "hair.back", -4.6F, -5.6F, 3.6F, 9.2F, 17, 1);
        uv.box(hb, "hair.side", -4.6F, -5.6F, -3.6F, 1, 12, 7.2F);
        uv.box(hb, "hair.fringe_r", -4.6F, -5.6F, -4.7F, 3.4F, 10, 1);
        uv.box(hb, "hair.fringe_l", 1.4F, -5.6F, -4.7F, 3.2F, 9, 1);
        // mirror() affects only the left hair.side added after it. Both fringes come before it, so
        // they are unmirrored, and they have different sizes (3.4x10 and 3.2x9).
        hb.mirror();
        uv.box(hb, "hair.side", 3.6F, -5.6F, -3.6F, 1, 12, 7.2F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        head.addOrReplaceChild("h_hairtop", hairTop, PartPose.ZERO);
        // loose strands hanging below the back hair
        head.addOrReplaceChild("strands_back", uv.thin(CubeListBuilder.create(), "shag.hair_back",
                -4.6F, 0F, 0F, 9.2F, 7, 0.01F), PartPose.offsetAndRotation(0F, 11.3F, 4.65F, 0.05F, 0F, 0F));
        // loose strands hanging below the right fringe
        head.addOrReplaceChild("strands_front", uv.thin(CubeListBuilder.create(), "shag.hair_front",
                -4.6F, 0F, 0F, 3.4F, 6, 0.01F), PartPose.offsetAndRotation(0F, 4.3F, -4.75F, -0.08F, 0F, 0F));

        // torso
        PartDefinition body = root.addOrReplaceChild("body",
                uv.box(CubeListBuilder.create(), "skin.torso", -4F, 0F, -2F, 8, 12, 4), PartPose.ZERO);

        // larva: a segmented mass parented to `body`, plus a two-part tail carrying a snail shell
        CubeListBuilder lv = CubeListBuilder.create();
        // Larva segments stack at Y 0..4, 4..8 and 8..12 below the body's bottom (offset 12). Each
        // step widens by 1 in X and Z, giving widths 9, 10 and 11.
        uv.box(lv, "larva.seg1", -4.5F, 0F, -2.5F, 9, 4, 6);
        uv.box(lv, "larva.seg2", -5F, 4F, -3F, 10, 4, 7);
        uv.box(lv, "larva.seg3", -5.5F, 8F, -3.5F, 11, 4, 8);
        // larva is a child of body, so it follows the torso. The leg parts made below carry no
        // boxes.
        PartDefinition larva = body.addOrReplaceChild("larva", lv, PartPose.offset(0F, 12F, 0F));
        // ltail1 trails behind from Y 10, Z 4.5, and ltail2 sits 6 further back. The shell hangs
        // off ltail2, so it inherits both offsets.
        PartDefinition lt1 = larva.addOrReplaceChild("ltail1",
                uv.box(CubeListBuilder.create(), "larva.tail1", -4F, -2F, 0F, 8, 4, 6), PartPose.offset(0F, 10F, 4.5F));
        PartDefinition lt2 = lt1.addOrReplaceChild("ltail2",
                uv.box(CubeListBuilder.create(), "larva.tail2", -3F, -1.5F, 0F, 6, 3, 5), PartPose.offset(0F, 0.5F, 6F));
        // shell built as progressively smaller chunks receding down the tail, ending in a tip nub
        CubeListBuilder sh = CubeListBuilder.create();
        // Shell chunks shrink and step back along Z, each overlapping the last. Widths are 5, 4,
        // 3, 2 and 1, spanning -0.5..2.5, 2..4.5, 4..6, 5.5..7.5 and 7..8.5.
        uv.box(sh, "shell.a", -2.5F, -2F, -0.5F, 5, 4, 3);
        uv.box(sh, "shell.b", -2F, -1.75F, 2F, 4, 3.5F, 2.5F);
        uv.box(sh, "shell.c", -1.5F, -1.5F, 4F, 3, 3, 2);
        uv.box(sh, "shell.d", -1F, -1F, 5.5F, 2, 2, 2);
        uv.box(sh, "shell.e", -0.5F, -0.5F, 7F, 1, 1, 1.5F);
        // The 0.55 rad pitch tilts all five chunks together, because they share one part.
        lt2.addOrReplaceChild("shell", sh, PartPose.offsetAndRotation(0F, 0F, 5F, 0.55F, 0F, 0F));

        // clawed arms + empty leg parts
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "skin.arm", a0, -2F, -2F, 4, 12, 4);
            for (float p : new float[]{0.2F, 1.6F, 3F}) {
                // Claws are 1 wide. With p = 0.2 they span -3.2..-2.2 on the right and 2.2..3.2 on
                // the left, each 0.2 past the arm's outer face.
                uv.box(a, "claw", s < 0 ? (a0 + p - 0.4F) : (a0 + 4F - p - 0.6F), 9.5F, -2.3F, 1, 3, 1);
            }
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a, PartPose.offset(s * 5F, 2F, 0F));
            // The legs keep the standard names and hip pivots but carry no boxes.
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", CubeListBuilder.create(),
                    PartPose.offset(s * 1.9F, 12F, 0F));
        }
        roleParts(uv, head, body);
        // Unlike the ferrat, backZ is a number here (3.8), so both flaps are built, each 4 long.
        playerLoincloth(uv, body, 10.4F, 4.0F, 2.0F, -2.8F, 3.8F, 4.0F);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- orc ------------------------------------------------------------------

    public static LayerDefinition orc() {
        final UvPacker uv = new UvPacker("orc", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head: flat blocky slab + tusks jutting from the lower face
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -4F, -8F, -4F, 8, 8, 8);
        uv.box(hb, "skin.brow", -4.2F, -6.6F, -4.5F, 8.4F, 1.4F, 1F);
        // The snout spans Z -7.6..-4, flush with the head's front face.
        uv.box(hb, "skin.snout", -3F, -4.8F, -7.6F, 6, 4, 3.6F);
        uv.box(hb, "skin.jaw", -3.5F, -1.4F, -5.3F, 7, 1.4F, 1.4F);
        // The right tusk sits at X -3.2..-2.2 and the mirrored left at 2.2..3.2. Each pokes 0.2
        // past the snout's side, within the snout's depth.
        uv.box(hb, "bone.tusk", -3.2F, -3.8F, -6.9F, 1, 2.6F, 1);
        hb.mirror();
        uv.box(hb, "bone.tusk", 2.2F, -3.8F, -6.9F, 1, 2.6F, 1);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        for (int s = -1; s <= 1; s += 2) {
            // drooping ears: an empty pivot part with the ear flap as its child
            PartDefinition ear = head.addOrReplaceChild(s < 0 ? "ear_r" : "ear_l", CubeListBuilder.create(),
                    PartPose.offsetAndRotation(s * 3.6F, -7.0F, 0F, 0F, 0F, s * 0.7F));
            // The flap becomes child flop of the empty ear pivot, so its own rotation applies
            // inside the pivot's roll of s*0.7.
            CubeListBuilder e = CubeListBuilder.create();
            if (s > 0) e.mirror();
            // The flap is 5 wide and 0.8 thick and grows away from the head: right X -5..0, left
            // 0..5.
            uv.box(e, "skin.ear", s < 0 ? -5F : 0F, -0.4F, -2.4F, 5, 0.8F, 4.6F);
            ear.addOrReplaceChild("flop", e, PartPose.offsetAndRotation(0F, 0F, 0F, 0.25F, -s * 0.2F, s * 0.55F));
        }

        // body
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "skin.torso", -4F, 0F, -2F, 8, 12, 4);
        CubeListBuilder loin = CubeListBuilder.create();
        uv.box(loin, "leather.belt", -4.3F, 9.4F, -2.3F, 8.6F, 1.6F, 4.6F);
        uv.box(loin, "leather.loin_front", -3F, 10.5F, -2.6F, 6, 7, 1);
        uv.box(loin, "leather.loin_back", -3F, 10.5F, 1.6F, 6, 6, 1);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        body.addOrReplaceChild("l_loin", loin, PartPose.ZERO);

        // plain bare arms with leather bracers strapped at the wrists
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "skin.arm", a0, -2F, -2F, 4, 12, 4);
            CubeListBuilder bracer = CubeListBuilder.create();
            if (s > 0) bracer.mirror();
            // The bracer, 4.5 wide, is 0.25 proud of the arm on each side over Y 6..9.
            uv.box(bracer, "leather.bracer", a0 - 0.25F, 6F, -2.25F, 4.5F, 3, 4.5F);
            // The chained call attaches c_bracer to the arm just returned, not to the root.
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a, PartPose.offset(s * 5F, 2F, 0F))
                    .addOrReplaceChild("c_bracer", bracer, PartPose.ZERO);

            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "skin.leg", -2F, 0F, -2F, 4, 12, 4);
            CubeListBuilder wrap = CubeListBuilder.create();
            if (s > 0) wrap.mirror();
            uv.box(wrap, "leather.wrap", -2.25F, 7.5F, -2.25F, 4.5F, 2.5F, 4.5F);
            // Here too, l_wrap becomes a child of the leg returned by the first call.
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l,
                         PartPose.offset(s * 1.9F, 12F, 0F))
                    .addOrReplaceChild("l_wrap", wrap, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- pterian: winged, beaked ------------------------------------------------

    public static LayerDefinition pterian() {
        final UvPacker uv = new UvPacker("pterian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head: the beak runs forward along -Z
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "skin.head", -3.5F, -7F, -3.5F, 7, 6.5F, 7);
        // The upper beak runs Z -12.5..-3.5, flush with the head's front at -3.5. The tip extends
        // it to -15.
        uv.box(hb, "beak.upper", -1.5F, -5.2F, -12.5F, 3, 2.2F, 9);
        uv.box(hb, "beak.tip", -1F, -5F, -15F, 2, 1.6F, 2.5F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // lower beak as a separate jaw part
        head.addOrReplaceChild("jaw", uv.box(CubeListBuilder.create(), "beak.lower",
                -1.2F, 0F, -8.5F, 2.4F, 1F, 8.5F), PartPose.offset(0F, -3.0F, -3.5F));
        // three-segment crest tapering back from the top of the head
        CubeListBuilder cr = CubeListBuilder.create();
        // Crest segments overlap by 0.5 as they taper: Z 0..5, 4.5..9.5 and 9..14.
        uv.box(cr, "skin.crest", -1F, -1.5F, 0F, 2, 3, 5);
        uv.box(cr, "skin.crest_mid", -0.75F, -1.25F, 4.5F, 1.5F, 2.5F, 5);
        uv.box(cr, "skin.crest_tip", -0.5F, -1F, 9F, 1, 2, 5);
        head.addOrReplaceChild("h_crest", cr, PartPose.offsetAndRotation(0F, -6.6F, 0.5F, 0.22F, 0F, 0F));

        // body
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "skin.torso", -4F, 0F, -2F, 8, 12, 4);
        CubeListBuilder neck = CubeListBuilder.create();
        uv.box(neck, "bone.collar", -4.3F, -0.4F, -2.3F, 8.6F, 1F, 4.6F);
        // Fang centres sit 1.3 apart from -2.6 to 2.6. Subtracting 0.3 centres each 0.6-wide fang
        // on its offset.
        for (float off : new float[]{-2.6F, -1.3F, 0F, 1.3F, 2.6F}) {
            uv.box(neck, "bone.fang", off - 0.3F, 0.6F, -2.7F, 0.6F, 1.4F, 0.6F);
        }
        CubeListBuilder loin = CubeListBuilder.create();
        uv.box(loin, "cloth.belt", -4.3F, 9F, -2.3F, 8.6F, 1.6F, 4.6F);
        uv.box(loin, "cloth.loin_front", -3F, 10.4F, -2.6F, 6, 7, 1);
        uv.box(loin, "cloth.loin_back", -3F, 10.4F, 1.6F, 6, 6, 1);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        body.addOrReplaceChild("c_necklace", neck, PartPose.ZERO);
        body.addOrReplaceChild("l_loin", loin, PartPose.ZERO);

        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "skin.arm", a0, -2F, -2F, 4, 12, 4);
            PartDefinition arm = root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(s * 5F, 2F, 0F));
            // wing anchored to the upper arm: one flat membrane plane plus a bone along its top edge
            CubeListBuilder w = CubeListBuilder.create();
            if (s > 0) w.mirror();
            // The membrane is a YZ-plane panel, 15 tall and 9 deep. The bone runs 10 along Z at
            // its top edge, starting 0.5 before the panel.
            uv.thin(w, "wing.membrane", 0F, 0F, 0F, 0.01F, 15, 9);
            uv.box(w, "wing.bone", -0.5F, -0.5F, -0.5F, 1, 1, 10);
            // The wing is a child of the arm, offset s*1 from the arm pivot, so it moves with
            // every arm rotation.
            arm.addOrReplaceChild(s < 0 ? "wing_r" : "wing_l", w, PartPose.offset(s * 1.0F, -1.5F, 1.5F));

            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "skin.leg", -2F, 0F, -2F, 4, 12, 4);
            CubeListBuilder f = CubeListBuilder.create();
            if (s > 0) f.mirror();
            for (float off : new float[]{-2F, -0.5F, 1F}) {
                // Talons span Z -4..-2 and end at the leg's front face.
                uv.box(f, "bone.talon", off, 11F, -4F, 1, 1, 2);
            }
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l, PartPose.offset(s * 1.9F, 12F, 0F))
                    .addOrReplaceChild("f_talons", f, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- ophidian: hooded serpent -----------------------------------------------

    public static LayerDefinition ophidian() {
        final UvPacker uv = new UvPacker("ophidian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "scale.head", -3.5F, -7F, -4F, 7, 6, 7);
        // The snout spans Z -8..-3.5 and overlaps the head box, which starts at Z -4, by 0.5.
        uv.box(hb, "scale.snout", -2.5F, -5.5F, -8F, 5, 3, 4.5F);
        uv.box(hb, "scale.jaw", -2.2F, -2.5F, -7.5F, 4.4F, 1.2F, 4F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // cobra hood fanned behind the head, with a side flap each way
        CubeListBuilder hood = CubeListBuilder.create();
        // The 14-wide fan stands at Z 0..1 from the hood pivot. The side flaps run forward from Z
        // -3, and mirror() is set only for the left one.
        uv.box(hood, "hood.fan", -7F, -8F, 0F, 14, 12, 1);
        uv.box(hood, "hood.flap", -8F, -7F, -3F, 1, 10, 3);
        hood.mirror();
        uv.box(hood, "hood.flap", 7F, -7F, -3F, 1, 10, 3);
        head.addOrReplaceChild("hood", hood, PartPose.offset(0F, -2F, 2.5F));

        // body with a four-segment tail, each segment thinner than the last
        PartDefinition body = root.addOrReplaceChild("body",
                uv.box(CubeListBuilder.create(), "scale.torso", -4F, 0F, -2F, 8, 12, 4), PartPose.ZERO);
        // Tail segments chain. Pitches -0.75, 0.45, 0.3 and -0.35 sum to -0.35 rad at the tip, and
        // each child sits at Z 6.5 along a 7-long parent.
        PartDefinition t1 = body.addOrReplaceChild("tail1",
                uv.box(CubeListBuilder.create(), "scale.tail1", -2.5F, -2.5F, 0F, 5, 5, 7),
                PartPose.offsetAndRotation(0F, 10.5F, 1.0F, -0.75F, 0F, 0F));
        PartDefinition t2 = t1.addOrReplaceChild("tail2",
                uv.box(CubeListBuilder.create(), "scale.tail2", -2F, -2F, 0F, 4, 4, 7),
                PartPose.offsetAndRotation(0F, 0.3F, 6.5F, 0.45F, 0F, 0F));
        PartDefinition t3 = t2.addOrReplaceChild("tail3",
                uv.box(CubeListBuilder.create(), "scale.tail3", -1.5F, -1.5F, 0F, 3, 3, 7),
                PartPose.offsetAndRotation(0F, 0.2F, 6.5F, 0.3F, 0F, 0F));
        t3.addOrReplaceChild("tail4",
                uv.box(CubeListBuilder.create(), "scale.tail4", -1F, -1F, 0F, 2, 2, 6),
                PartPose.offsetAndRotation(0F, 0F, 6.5F, -0.35F, 0F, 0F));

        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "scale.arm", a0, -2F, -2F, 4, 12, 4);
            for (float p : new float[]{0.2F, 1.6F, 3F}) {
                // Same claw placement as the vermian: -3.2..-2.2 on the right and 2.2..3.2 on the
                // left.
                uv.box(a, "bone.claw", s < 0 ? (a0 + p - 0.4F) : (a0 + 4F - p - 0.6F), 9.5F, -2.3F, 1, 3, 1);
            }
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a, PartPose.offset(s * 5F, 2F, 0F));

            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "scale.leg", -2F, 0F, -2F, 4, 12, 4);
            CubeListBuilder f = CubeListBuilder.create();
            if (s > 0) f.mirror();
            for (float off : new float[]{-2F, -0.5F, 1F}) {
                uv.box(f, "bone.toe", off, 11F, -4F, 1, 1, 2);
            }
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l, PartPose.offset(s * 1.9F, 12F, 0F))
                    .addOrReplaceChild("f_toes", f, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        // NaN backZ here too, so the ophidian gets no back flap.
        playerLoincloth(uv, body, 10.4F, 4F, 2F, -2.45F, Float.NaN, 7F);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- elytrian: four-armed chitin insectoid ---------------------------------

    public static LayerDefinition elytrian() {
        final UvPacker uv = new UvPacker("elytrian", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head, hat, body and arms are raised by this much; the legs are not
        final float LIFT = 4.0F;
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "chitin.head", -3.5F, -8F, -3.5F, 7, 8, 7);
        // Mandibles and glowing tendrils are placed on the right first, then mirror() flips the
        // left pair: mandibles at X -2.5 and 1.5, tendrils at -1.4 and 0.7.
        uv.box(hb, "chitin.mandible", -2.5F, -1.2F, -4.2F, 1, 2, 1);
        uv.box(hb, "glow.tendril", -1.4F, -3F, -3.9F, 0.7F, 7, 0.6F);
        hb.mirror();
        uv.box(hb, "chitin.mandible", 1.5F, -1.2F, -4.2F, 1, 2, 1);
        uv.box(hb, "glow.tendril", 0.7F, -3F, -3.9F, 0.7F, 7, 0.6F);
        // Negative Y raises parts in model space, so the head, hat and body pivots move from 0 to
        // -4.
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.offset(0F, -LIFT, 0F));
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.offset(0F, -LIFT, 0F));
        // crown: an upright stalk with a wide fan, tilted back
        CubeListBuilder crown = CubeListBuilder.create();
        uv.box(crown, "chitin.crown", -1F, -5F, -1F, 2, 5, 2);
        // The fan spans X -6.5..6.5, far wider than the 2-wide stalk, and lies in the XY plane at
        // the stalk's Z 0.
        uv.thin(crown, "crown.fan", -6.5F, -5.5F, 0F, 13, 5.5F, 0.01F);
        head.addOrReplaceChild("h_crown", crown,
                PartPose.offsetAndRotation(0F, -7.8F, 0.5F, -0.2F, 0F, 0F));

        // body — torso with a narrow waist below it, and a belted robe skirt
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "chitin.torso", -4F, 0F, -2F, 8, 12, 4);
        // The waist continues the torso down to Y 16, and the belt (14.6..15.8) and skirt (15..28)
        // hang from it. With the body lifted 4, the skirt ends at Y 24, level with the soles.
        uv.box(bb, "chitin.waist", -3F, 12F, -1.5F, 6, 4, 3);
        CubeListBuilder robe = CubeListBuilder.create();
        uv.box(robe, "gold.belt", -4.7F, 14.6F, -2.8F, 9.4F, 1.2F, 5.6F);
        uv.box(robe, "robe.skirt", -4.5F, 15F, -2.6F, 9F, 13, 5);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.offset(0F, -LIFT, 0F));
        body.addOrReplaceChild("l_robe", robe, PartPose.ZERO);

        for (int s = -1; s <= 1; s += 2) {
            // lower pair of arms, smaller than the main arms and parented to the body
            CubeListBuilder a2 = CubeListBuilder.create();
            if (s > 0) a2.mirror();
            // The lower arm spans right X -2.5..0.5 and left -0.5..2.5. It pivots at X ±3.5, Y
            // 12.5 on the lower body, rolled -s*0.35.
            uv.box(a2, "chitin.arm2", s < 0 ? -2.5F : -0.5F, -1F, -1.5F, 3, 9, 3);
            CubeListBuilder band2 = CubeListBuilder.create();
            if (s > 0) band2.mirror();
            uv.box(band2, "gold.band2", s < 0 ? -2.7F : -0.7F, 3F, -1.7F, 3.4F, 0.8F, 3.4F);
            // tiny fingers near the lower end, forward
            uv.box(a2, "chitin.finger2", s < 0 ? -2.2F : 1.2F, 7.5F, -1.8F, 1, 2.5F, 1);
            // The chain puts c_band2 under the lower arm. Because that arm is a child of the body,
            // it already inherits the lift.
            body.addOrReplaceChild(s < 0 ? "arm2_r" : "arm2_l", a2,
                    PartPose.offsetAndRotation(s * 3.5F, 12.5F, 0.5F, 0.1F, 0F, -s * 0.35F))
                    .addOrReplaceChild("c_band2", band2, PartPose.ZERO);
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "chitin.arm", a0, -2F, -2F, 4, 12, 4);
            CubeListBuilder band = CubeListBuilder.create();
            if (s > 0) band.mirror();
            uv.box(band, "gold.band", a0 - 0.2F, 3F, -2.2F, 4.4F, 0.8F, 4.4F);
            for (float p : new float[]{0.2F, 1.6F, 3F}) {
                uv.box(a, "chitin.finger", s < 0 ? (a0 + p - 0.4F) : (a0 + 4F - p - 0.6F), 9.5F, -2.3F, 1, 3, 1);
            }
            // Main arms are root children, so the lift is applied to them directly: Y 2 - 4 = -2.
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a,
                            PartPose.offset(s * 5F, 2F - LIFT, 0F))
                    .addOrReplaceChild("c_band", band, PartPose.ZERO);
            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            uv.box(l, "chitin.leg", -2F, 0F, -2F, 4, 12, 4);
            CubeListBuilder f = CubeListBuilder.create();
            if (s > 0) f.mirror();
            for (float off : new float[]{-1.6F, 0.6F}) {
                uv.box(f, "chitin.toe", off, 11F, -3.5F, 1, 1, 2);
            }
            // Legs keep Y 12 and are not lifted.
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l, PartPose.offset(s * 1.9F, 12F, 0F))
                    .addOrReplaceChild("f_toes", f, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        // waistY 14.2, halfW 3 and halfD 1.5 fit the narrow waist: the belt spans X -3.35..3.35
        // and Z -1.85..1.85 around the 6x3 waist box.
        playerLoincloth(uv, body, 14.2F, 3F, 1.5F, -2.35F, 2.35F, 7F);
        return LayerDefinition.create(mesh, 128, 128);
    }

    // ---- arachnoid --------------------------------------------------------------

    public static LayerDefinition arachnoid() {
        final UvPacker uv = new UvPacker("arachnoid", 128, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // head geometry comes from ArachnoidModelDefs, with a slightly inflated mask box over it
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        ArachnoidModelDefs.spiderHead(uv, head, 0F, "");
        head.addOrReplaceChild("mask", uv.box(CubeListBuilder.create(), "mask.face",
                -4F, -8F, -4F, 8, 8, 8, 0.05F), PartPose.ZERO);

        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "chitin.torso", -4F, 0F, -2F, 8, 12, 4);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        // The silk band stands 0.35 outside the torso on each side, over Y 2..4.6.
        body.addOrReplaceChild("c_band", uv.box(CubeListBuilder.create(), "silk.band",
                -4.35F, 2F, -2.35F, 8.7F, 2.6F, 4.7F), PartPose.ZERO);
        CubeListBuilder wrap = CubeListBuilder.create();
        uv.box(wrap, "silk.wrap", -4.35F, 9F, -2.35F, 8.7F, 3.4F, 4.7F);
        uv.box(wrap, "silk.flap", -2.6F, 12.2F, -2.7F, 5.2F, 5F, 0.6F);
        body.addOrReplaceChild("l_wrap", wrap, PartPose.ZERO);

        // backLegs receives the body part, so whatever it adds is parented to the body and shares
        // this UvPacker.
        ArachnoidModelDefs.backLegs(uv, body, "leg");
        for (int s = -1; s <= 1; s += 2) {
            CubeListBuilder a = CubeListBuilder.create();
            if (s > 0) a.mirror();
            float a0 = s < 0 ? -3F : -1F;
            uv.box(a, "chitin.arm", a0, -2F, -2F, 4, 7, 4);
            uv.box(a, "chitin.forearm", a0 + 0.2F, 5F, -1.8F, 3.6F, 7, 3.6F);
            for (float p : new float[]{0.4F, 1.6F, 2.8F}) {
                // Claws are 0.8 wide and sit 0.2 inside the outer face: p = 0.4 gives -2.8..-2.0
                // on the right and 2.0..2.8 on the left.
                uv.box(a, "bone.claw", s < 0 ? (a0 + p - 0.2F) : (a0 + 4F - p - 0.6F), 11.6F, -1.9F, 0.8F, 1.6F, 0.8F);
            }
            root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", a, PartPose.offset(s * 5F, 2F, 0F));

            CubeListBuilder l = CubeListBuilder.create();
            if (s > 0) l.mirror();
            // The thigh (0..6.5) and shin (6..12) overlap by 0.5 and end at Y 12 like the other
            // legs.
            uv.box(l, "chitin.thigh", -2F, 0F, -2F, 4, 6.5F, 4);
            uv.box(l, "chitin.shin", -1.8F, 6F, -1.8F, 3.6F, 6, 3.6F);
            CubeListBuilder f = CubeListBuilder.create();
            if (s > 0) f.mirror();
            for (float off : new float[]{-1.6F, 0.6F}) {
                uv.box(f, "bone.toe", off, 11F, -3.2F, 1, 1, 1.6F);
            }
            root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", l, PartPose.offset(s * 1.9F, 12F, 0F))
                    .addOrReplaceChild("f_toes", f, PartPose.ZERO);
        }
        roleParts(uv, head, body);
        // A back flap at 2.35 is built here, and both flaps are 6 long from Y 10.9.
        playerLoincloth(uv, body, 10F, 4F, 2F, -2.35F, 2.35F, 6F);
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Shared loincloth geometry: a belt ring around the waist at {@code waistY}, a front flap
     * at {@code frontZ} and, unless {@code backZ} is NaN, a back flap at {@code backZ}.
     */
    private static void playerLoincloth(UvPacker uv, PartDefinition body, float waistY, float halfW, float halfD,
                                        float frontZ, float backZ, float length) {
        // The belt ring is 0.35 larger than the given half-extents on every side and 1.2 tall from
        // waistY. With halfW 4 and halfD 2 it spans X -4.35..4.35 and Z -2.35..2.35.
        PartDefinition loin = body.addOrReplaceChild("p_loin", uv.box(CubeListBuilder.create(), "pagne.belt",
                -halfW - 0.35F, waistY, -halfD - 0.35F, 2F * halfW + 0.7F, 1.2F, 2F * halfD + 0.7F),
                PartPose.ZERO);
        // Flaps are 5-wide thin panels hanging from waistY + 0.9, inside the belt's 1.2 height, at
        // Z frontZ or backZ. Their parent belt part has pose ZERO, so these offsets read as body
        // coordinates.
        loin.addOrReplaceChild("front", uv.thin(CubeListBuilder.create(), "pagne.front",
                -2.5F, 0F, 0F, 5F, length, 0.01F), PartPose.offset(0F, waistY + 0.9F, frontZ));
        // NaN never equals itself, so Float.isNaN is what detects the no-back-flap case.
        if (!Float.isNaN(backZ)) {
            loin.addOrReplaceChild("back", uv.thin(CubeListBuilder.create(), "pagne.back",
                    -2.5F, 0F, 0F, 5F, length, 0.01F), PartPose.offset(0F, waistY + 0.9F, backZ));
        }
    }

    // ---- shared role parts ------------------------------------------------------

    /**
     * Optional props added to every kind: a headdress and a circlet on the head, a cape
     * and a pack on the body.
     */
    private static void roleParts(UvPacker uv, PartDefinition head, PartDefinition body) {
        CubeListBuilder hd = CubeListBuilder.create();   // headdress: a wreath ring, a front leaf and two twigs
        // The wreath ring, 9x9, sits 0.5 outside the 8-wide head at Y -8.6..-7.6, near the top of
        // the head.
        uv.box(hd, "role.wreath", -4.5F, -8.6F, -4.5F, 9, 1, 9, 0.2F);
        uv.box(hd, "role.leaf", -1.5F, -9.8F, -5F, 3, 2, 1);
        // The right twig (X -3.5..-2.5) carries a tip stepped one unit further out (-4.5..-3.5).
        // After mirror(), the left copies sit at 2.5..3.5 and 3.5..4.5.
        uv.box(hd, "role.twig", -3.5F, -12.6F, -0.5F, 1, 4, 1);
        uv.box(hd, "role.twig_tip", -4.5F, -13.6F, -0.5F, 1, 2, 1);
        hd.mirror();
        uv.box(hd, "role.twig", 2.5F, -12.6F, -0.5F, 1, 4, 1);
        uv.box(hd, "role.twig_tip", 3.5F, -13.6F, -0.5F, 1, 2, 1);
        // Every kind gets the same four parts, headdress, circlet, cape and pack, with this
        // geometry regardless of kind.
        head.addOrReplaceChild("headdress", hd, PartPose.ZERO);

        CubeListBuilder ci = CubeListBuilder.create();
        // The circlet ring sits at Y -6.9..-5.9, below the wreath, with the gem on its front at Z
        // -5.1.
        uv.box(ci, "role.circlet", -4.5F, -6.9F, -4.5F, 9, 1, 9, 0.25F);
        uv.box(ci, "role.gem", -1F, -7.6F, -5.1F, 2, 2, 1);
        head.addOrReplaceChild("circlet", ci, PartPose.ZERO);

        CubeListBuilder cape = CubeListBuilder.create();
        // The cape hangs 15 from Y -0.5 at the part's Z 0..1. The part pivots at Z 2.6, behind the
        // torso's rear face at 2, with a 0.08 rad pitch.
        uv.box(cape, "role.cape", -5F, -0.5F, 0F, 10, 15, 1);
        // small collar across the top of the cape
        uv.box(cape, "role.collar", -5.5F, -1.5F, -1F, 11, 2F, 2F);
        body.addOrReplaceChild("cape", cape, PartPose.offsetAndRotation(0F, 0F, 2.6F, 0.08F, 0F, 0F));

        CubeListBuilder pack = CubeListBuilder.create();
        // The bag spans Z 2.6..6.6 behind the back. The roll lies across its top at Y -1..1 and is
        // 2 wider than the bag.
        uv.box(pack, "role.bag", -3.5F, 1F, 2.6F, 7, 8, 4);
        uv.box(pack, "role.roll", -4.5F, -1F, 3.1F, 9, 2, 3);
        body.addOrReplaceChild("pack", pack, PartPose.ZERO);
    }
}
