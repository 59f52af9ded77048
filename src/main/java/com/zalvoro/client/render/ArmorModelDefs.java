/*
 * Builds cube part trees for inflated shell models that layer over a humanoid body, with the
 * body's proportions chosen by a Fit. mesh lays down the shared base parts (head, hat, body, two
 * arms, two legs), and baseMesh and leggings call it with fixed inflation values. Each named set
 * method starts from baseMesh and looks up the base parts by name. It hangs decorative x_ cubes
 * off them, using pick to choose per-fit coordinates, adds a snout for LIZARD and wraps the mesh
 * in a 128x64 layer. Every call builds a new MeshDefinition, so calls share no state.
 */
package com.zalvoro.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Holds only static builders. Each public method returns a newly built definition, so callers can
 * invoke them repeatedly, once per fit, without one call affecting another.
 */
public final class ArmorModelDefs {

    /**
     * Blocks instantiation; every member is static.
     */
    private ArmorModelDefs() {}

    /**
     * Body shapes the builders handle. Only THIN and SLIM change arm geometry in mesh, and only
     * THIN changes the legs. VILLAGER and DOPPELGANGER raise the head, and DOPPELGANGER also gets
     * a dome. LIZARD keeps wide proportions but gains a snout in every method that decorates
     * baseMesh. Adding a constant forces a new case in pick.
     */
    public enum Fit { WIDE, SLIM, VILLAGER, THIN, LIZARD, DOPPELGANGER }

    /**
     * True for the two fits whose head box starts at y -10 instead of -8 in mesh. pick gives the
     * same two fits the villager column, so head decorations placed through pick move with the
     * head. Changing one without the other leaves those decorations 2 units off the head.
     */
    static boolean tallHead(Fit f) { return f == Fit.VILLAGER || f == Fit.DOPPELGANGER; }

    // Picks the value matching the fit's body shape; LIZARD uses the wide value, DOPPELGANGER the villager one.
    static float pick(Fit f, float wN, float sl, float vil, float th) {
        // The switch expression names every constant and has no default, so adding a Fit without a
        // case here is a compile error rather than a silent fallback. Example: pick(LIZARD,
        // -10.7f, -10.7f, -12.7f, -10.7f) returns -10.7, while DOPPELGANGER with the same
        // arguments returns -12.7.
        return switch (f) {
            case WIDE, LIZARD -> wN;
            case SLIM         -> sl;
            case VILLAGER, DOPPELGANGER -> vil;
            case THIN         -> th;
        };
    }

    // Short form of pick for the per-set defs files (wide, slim, villager, thin order).
    static float p(Fit f, float wN, float sl, float vil, float th) {
        // Passes its arguments straight through, so both names give the same value for the same
        // fit.
        return pick(f, wN, sl, vil, th);
    }

    /**
     * Sets the inflation of the full shell: the head grows 0.7 on each side, the body 0.6, the
     * arms 0.6 (before the extra y and z growth in mesh) and the legs 0.5. Every set method starts
     * from this mesh, while its decoration coordinates are fixed constants, so changing a number
     * here moves the base surface under every decoration.
     */
    public static MeshDefinition baseMesh(Fit f) {
        return mesh(f, 0.7f, 0.6f, 0.6f, 0.5f);
    }

    /**
     * Builds a lower-inflation shell at 0.35 for every region, wrapped at a 64x32 texture size
     * instead of the 128x64 used by the decorated sets. It adds no decorations and no snout. It
     * still carries the DOPPELGANGER dome, because mesh adds it.
     */
    public static LayerDefinition leggings(Fit f) {
        return LayerDefinition.create(mesh(f, 0.35f, 0.35f, 0.35f, 0.35f), 64, 32);
    }

    /**
     * Creates the seven base parts under a new root with fixed names: head, hat, body, right_arm,
     * left_arm, right_leg, left_leg. The set methods fetch parts by those exact names, so renaming
     * one here breaks every getChild call that uses it. Each float parameter is the
     * CubeDeformation growth for that region, applied on every side, so 0.7 makes the 8-wide head
     * 9.4 wide.
     */
    private static MeshDefinition mesh(Fit f, float head, float body, float arm, float leg) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Model y grows downward, so -10 places the 8-high head box two units higher than -8: it
        // spans -10..-2 instead of -8..0. Both head and hat use this value.
        float hy = tallHead(f) ? -10f : -8f;

        // The handle is kept because the DOPPELGANGER dome is added as a child of this part, just
        // as every set method's head decorations are; children follow their parent's pose.
        PartDefinition helm = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4f, hy, -4f, 8, 8, 8, new CubeDeformation(head)), PartPose.ZERO);
        // Two flattened slabs stack over the raised head, since a negative growth shrinks each
        // side. The first box spans y -15..-7; shrinking 3.4 at top and bottom gives -11.6..-10.4,
        // and x -4..4 shrunk by 0.4 gives -3.6..3.6. The second box gives y -12.6..-11.4 and x
        // -2.6..2.6, a narrower tier sitting 1.2 above the first.
        if (f == Fit.DOPPELGANGER) {
            helm.addOrReplaceChild("x_dome", CubeListBuilder.create().texOffs(0, 0)
                    .addBox(-4f, -15f, -4f, 8, 8, 8, new CubeDeformation(-0.4f, -3.4f, -0.4f))
                    .addBox(-4f, -16f, -4f, 8, 8, 8, new CubeDeformation(-1.4f, -3.4f, -1.4f)), PartPose.ZERO);
        }
        // The hat is a root child, not a head child, so head decorations never attach to it. It
        // repeats the head box a quarter unit larger: with baseMesh's 0.7 the hat grows 0.95, and
        // with leggings' 0.35 it grows 0.6.
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4f, hy, -4f, 8, 8, 8, new CubeDeformation(head + 0.25f)), PartPose.ZERO);
        // The body pivot stays at the origin, so body decorations in the set methods use
        // whole-model coordinates. The torso box runs y 0..12, x -4..4 and z -2..2 before
        // inflation; with baseMesh its faces sit at x ±4.6 and z ±2.6.
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4f, 0f, -2f, 8, 12, 4, new CubeDeformation(body)), PartPose.ZERO);

        // Arms grow more in y and z than in x: with baseMesh's 0.6 this is (0.6, 0.7, 0.75), and
        // with leggings' 0.35 it is (0.35, 0.45, 0.5). All arm variants below share this one
        // deformation.
        CubeDeformation ad = new CubeDeformation(arm, arm + 0.1f, arm + 0.15f);
        // Right leg growth: z gets 0.05 less than x and y, so with baseMesh's 0.5 the z growth is
        // 0.45.
        CubeDeformation lg = new CubeDeformation(leg, leg, leg - 0.05f);
        // Left leg growth: z gets 0.1 less than x and y, so the two legs differ in depth by 0.05
        // per side. With baseMesh the left leg grows 0.4 in z and the right 0.45.
        CubeDeformation lg2 = new CubeDeformation(leg, leg, leg - 0.1f);
        // Chooses the right arm shape. THIN also adds its left arm here, which is why the next
        // switch does nothing for THIN.
        switch (f) {
            case THIN -> {
                // THIN arms are 2x12x2 boxes centred on their pivot (x -1..1), with pivots at x
                // ±5, y 2. Both arms share texture offset 40,16.
                root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                                .addBox(-1f, -2f, -1f, 2, 12, 2, ad), PartPose.offset(-5f, 2f, 0f));
                // mirror() flips the texture mapping across x, so the same texture block serves
                // the left arm.
                root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                                .addBox(-1f, -2f, -1f, 2, 12, 2, ad), PartPose.offset(5f, 2f, 0f));
            }
            // The SLIM right arm is 3 wide (x -2..1 around a pivot at -5, 2.5) and reads its
            // texture from 48,48. Its pivot is half a unit lower than the other fits' pivot at y
            // 2.
            case SLIM ->
                root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(48, 48)
                                .addBox(-2f, -2f, -2f, 3, 12, 4, ad), PartPose.offset(-5f, 2.5f, 0f));
            // WIDE, VILLAGER, LIZARD and DOPPELGANGER all take the 4-wide arm, spanning x -3..1
            // around the pivot at -5, 2.
            default -> {
                root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                                .addBox(-3f, -2f, -2f, 4, 12, 4, ad), PartPose.offset(-5f, 2f, 0f));
            }
        }
        // Adds the left arm for every fit except THIN. Each box mirrors the right arm's x span
        // about its pivot: the wide right arm's -3..1 becomes -1..3 on the left, and the slim
        // -2..1 becomes -1..2.
        switch (f) {
            case SLIM -> {
                root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(48, 48).mirror()
                                .addBox(-1f, -2f, -2f, 3, 12, 4, ad), PartPose.offset(5f, 2.5f, 0f));
            }
            // This case must stay empty. THIN's left arm already exists, and addOrReplaceChild
            // under the same name replaces the existing child, so letting THIN reach the default
            // case would swap in a 4-wide arm.
            case THIN -> {}
            default -> {
                root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                                .addBox(-1f, -2f, -2f, 4, 12, 4, ad), PartPose.offset(5f, 2f, 0f));
            }
        }

        // THIN legs are 2x2 in cross-section with pivots at x ±2; the other fits use 4x4 legs at
        // ±1.9. Both kinds run y 0..12 below a pivot at y 12. As a result, leg decorations in the
        // set methods keep one y for every fit, and only their front-facing z is picked per fit.
        if (f == Fit.THIN) {
            root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                    .addBox(-1f, 0f, -1f, 2, 12, 2, lg), PartPose.offset(-2f, 12f, 0f));
            root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                    .addBox(-1f, 0f, -1f, 2, 12, 2, lg2), PartPose.offset(2f, 12f, 0f));
        } else {
            root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                    .addBox(-2f, 0f, -2f, 4, 12, 4, lg), PartPose.offset(-1.9f, 12f, 0f));
            root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                    .addBox(-2f, 0f, -2f, 4, 12, 4, lg2), PartPose.offset(1.9f, 12f, 0f));
        }
        // The mesh is returned without a texture size, and callers wrap it: the set methods at
        // 128x64 and leggings at 64x32.
        return mesh;
    }

    /**
     * Decorates baseMesh with a two-step hood, a collar, front and back tabards, shoulder mantles
     * and shoe caps. Head pieces use pick so they rise 2 units for tall-head fits; for example,
     * the hood peak starts at y -10.7 normally and at -12.7 for VILLAGER. Each 7-wide mantle is
     * centred on its arm: the wide right mantle spans -4.5..2.5 around the arm centre -1, and the
     * thin one spans -3.5..3.5 around 0.
     */
    public static LayerDefinition archmage(Fit f) {
        // baseMesh creates all seven base parts for every fit, so the getChild lookups below
        // always find their names. The mesh is new on each call, so decorating it changes no other
        // layer.
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        // Each lookup uses a name created in mesh. The handles are used only to attach children;
        // the base parts themselves are left as mesh built them.
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Hood
        h.addOrReplaceChild("x_hood_peak", CubeListBuilder.create().texOffs(0,32)
            .addBox(-2f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -0.12f, 4, 3, 4,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // The hood tip sits above and behind the peak. It starts 2 units higher (y -12.7 against
        // -10.7 on normal heads) and 1.94 further back in z, and its villager value is again 2
        // units higher.
        h.addOrReplaceChild("x_hood_tip", CubeListBuilder.create().texOffs(16,32)
            .addBox(-1f, pick(f,-12.7f,-12.7f,-14.7f,-12.7f), 1.82f, 2, 2, 2,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_collar", CubeListBuilder.create().texOffs(24,32)
            .addBox(-4f, -1.6f, -3.5f, 8, 2, 7,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // Body children use whole-model coordinates. The front tabard hangs from y 8.629 to
        // 15.629, past the torso bottom at 12. Its z range -3.35..-2.35 straddles the inflated
        // front face at -2.6.
        b.addOrReplaceChild("x_tabard_front", CubeListBuilder.create().texOffs(0,41)
            .addBox(-3f, 8.629f, -3.35f, 6, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back tabard mirrors the front in z: -3.35 becomes 2.35, so the 1-deep panel spans
        // 2.35..3.35.
        b.addOrReplaceChild("x_tabard_back", CubeListBuilder.create().texOffs(14,41)
            .addBox(-3f, 8.629f, 2.35f, 6, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_mantle_r", CubeListBuilder.create().texOffs(0,49)
            .addBox(pick(f,-4.5f,-4.0f,-4.5f,-3.5f), -3.129f, -3.5f, 7, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The left mantle's x is the right value mirrored, using left min = -(right min + width).
        // With width 7, -4.5 gives -2.5, -4.0 gives -3.0 and -3.5 gives -3.5. Keep this rule
        // whenever either side is edited; it holds for every left/right arm pair in these
        // builders.
        la.addOrReplaceChild("x_mantle_l", CubeListBuilder.create().texOffs(0,49).mirror()
            .addBox(pick(f,-2.5f,-3.0f,-2.5f,-3.5f), -3.129f, -3.5f, 7, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_shoe_r", CubeListBuilder.create().texOffs(28,49)
            .addBox(-2, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // Shoe caps pick z only for THIN. Its legs have their front face 1 unit further back (z
        // -1..1), so -4.1 becomes -3.1 and the cap keeps the same 2.1 distance ahead of the leg's
        // front face.
        ll.addOrReplaceChild("x_shoe_l", CubeListBuilder.create().texOffs(28,49).mirror()
            .addBox(-2, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        // The snout is added only for LIZARD, whose head is never raised, so its fixed y range
        // -6..-3 needs no pick. It reads its texture from u 64..88, which fits only because the
        // set layers are 128 wide.
        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        // In the 128x64 texture the base parts sit in the upper-left area. Decorations here read
        // from v 32 downward, and the snout reads from u 64.
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds three stepped horns on each side of the head, pauldrons topped by spikes, front and
     * back faulds and toe caps. Horn y values follow the tall-head rule, 2 units higher for
     * VILLAGER and DOPPELGANGER. Right and left horns mirror in x: the lowest right horn spans
     * -6.2..-4.2 and the lowest left horn 4.2..6.2.
     */
    public static LayerDefinition darkKnight(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Horns
        h.addOrReplaceChild("x_horn_r1", CubeListBuilder.create().texOffs(0,32)
            .addBox(-6.2f, pick(f,-7.82f,-7.82f,-9.82f,-7.82f), -1f, 2, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_horn_r2", CubeListBuilder.create().texOffs(8,32)
            .addBox(-7.2f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The third horn steps back inward, at x -6.7 against -7.2 for the second. Each is 1x2x1,
        // and each step sits higher: -7.82, then -9.7, then -11.7 on normal heads.
        h.addOrReplaceChild("x_horn_r3", CubeListBuilder.create().texOffs(12,32)
            .addBox(-6.7f, pick(f,-11.7f,-11.7f,-13.7f,-11.7f), -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_horn_l1", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(4.2f, pick(f,-7.82f,-7.82f,-9.82f,-7.82f), -1f, 2, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_horn_l2", CubeListBuilder.create().texOffs(8,32).mirror()
            .addBox(6.2f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_horn_l3", CubeListBuilder.create().texOffs(12,32).mirror()
            .addBox(5.7f, pick(f,-11.7f,-11.7f,-13.7f,-11.7f), -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_pauldron_r", CubeListBuilder.create().texOffs(16,32)
            .addBox(pick(f,-4.867f,-4.2f,-4.867f,-3.533f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The 6-wide pauldron is not centred on the arm. The wide right pauldron spans
        // -4.867..1.133, centre -1.867, which is 0.867 outward of the arm centre -1; slim and thin
        // push it out by 0.7 and 0.533. The spike's x moves 0.75 per fit step (-2.8, -2.05, -1.3),
        // while the pauldron's moves 0.667.
        ra.addOrReplaceChild("x_spike_r", CubeListBuilder.create().texOffs(42,32)
            .addBox(pick(f,-2.8f,-2.05f,-2.8f,-1.3f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_pauldron_l", CubeListBuilder.create().texOffs(16,32).mirror()
            .addBox(pick(f,-1.133f,-1.8f,-1.133f,-2.467f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The spike follows the mirror rule -(right min + 1): -2.8 gives 1.8, -2.05 gives 1.05 and
        // -1.3 gives 0.3.
        la.addOrReplaceChild("x_spike_l", CubeListBuilder.create().texOffs(42,32).mirror()
            .addBox(pick(f,1.8f,1.05f,1.8f,0.3f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_fauld_front", CubeListBuilder.create().texOffs(46,32)
            .addBox(-4f, 9.657f, -3.2f, 8, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back fauld sits at z 2.2..3.2, mirroring the front's -3.2..-2.2 about the torso's
        // centre plane. Both span y 9.657..13.657.
        b.addOrReplaceChild("x_fauld_back", CubeListBuilder.create().texOffs(46,32).mirror()
            .addBox(-4f, 9.657f, 2.2f, 8, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_toe_r", CubeListBuilder.create().texOffs(0,43)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_toe_l", CubeListBuilder.create().texOffs(0,43).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        // Any head child added earlier under the name x_snout would be replaced here, because
        // addOrReplaceChild keeps only one child per name.
        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds stacked wing plates on both sides of the head, low pauldrons, and front and back
     * tabards. No leg parts are fetched, so the legs keep only the base shell. The upper wing sits
     * 1 unit further out, 1.41 further back and 2.82 higher than the lower wing, and both rise 2
     * units for tall-head fits.
     */
    public static LayerDefinition holy(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ra = p.getChild("right_arm");

        // Head wings
        h.addOrReplaceChild("x_wing_r1", CubeListBuilder.create().texOffs(0,32)
            .addBox(-5.7f, pick(f,-7.88f,-7.88f,-9.88f,-7.88f), -0.59f, 1, 4, 4,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_wing_r2", CubeListBuilder.create().texOffs(10,32)
            .addBox(-6.7f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), 0.82f, 1, 4, 4,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_wing_l1", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(4.7f, pick(f,-7.88f,-7.88f,-9.88f,-7.88f), -0.59f, 1, 4, 4,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_wing_l2", CubeListBuilder.create().texOffs(10,32).mirror()
            .addBox(5.7f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), 0.82f, 1, 4, 4,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_pauldron_r", CubeListBuilder.create().texOffs(20,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The left pauldron reuses the right's texture block, mirrored. Its x values follow the
        // mirror rule; for wide arms, -(-4.433 + 6) = -1.567.
        la.addOrReplaceChild("x_pauldron_l", CubeListBuilder.create().texOffs(20,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_tabard_front", CubeListBuilder.create().texOffs(46,32)
            .addBox(-3f, 7.657f, -3.35f, 6, 8, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back tabard reads the same 6x8x1 texture block as the front, mirrored, and sits at z
        // 2.35..3.35 against the front's -3.35..-2.35.
        b.addOrReplaceChild("x_tabard_back", CubeListBuilder.create().texOffs(46,32).mirror()
            .addBox(-3f, 7.657f, 2.35f, 6, 8, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a hood peak, a scarf with a tail down the back, a shoulder piece on the left arm only,
     * a belt with a pouch, and knee plates. The right arm is not fetched, so it keeps just the
     * base shell.
     */
    public static LayerDefinition shadow(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition rl = p.getChild("right_leg");

        // Hood
        h.addOrReplaceChild("x_hood_peak", CubeListBuilder.create().texOffs(0,32)
            .addBox(-2f, pick(f,-10.2f,-10.2f,-12.2f,-10.2f), -1.09f, 4, 2, 5,
                new CubeDeformation(0.25f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_scarf", CubeListBuilder.create().texOffs(18,32)
            .addBox(-4f, -1.129f, -3.5f, 8, 2, 7,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // The tail hangs from y 0.057 to 10.057 at z 2.6..3.6, starting exactly at the torso's
        // inflated back face at 2.6.
        b.addOrReplaceChild("x_scarf_tail", CubeListBuilder.create().texOffs(48,32)
            .addBox(-1f, 0.057f, 2.6f, 2, 10, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Left arm
        la.addOrReplaceChild("x_shoulder_l", CubeListBuilder.create().texOffs(0,43)
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -3.157f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_sh_belt", CubeListBuilder.create().texOffs(0,53)
            .addBox(-4.5f, 7.829f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The pouch sits off centre at x 1.72..4.72. Its z range -2.927..-1.927 overlaps the
        // belt's inflated front face at -2.65 (-2.5 minus 0.15).
        b.addOrReplaceChild("x_sh_pouch", CubeListBuilder.create().texOffs(28,53)
            .addBox(1.72f, 9.214f, -2.927f, 3, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_sh_knee_r", CubeListBuilder.create().texOffs(36,53)
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // Knee plates pick z per fit: -2.483 for 4-deep legs and -1.69 for THIN's 2-deep legs.
        // Both span y 4.529..6.529, partway down the 12-unit leg.
        ll.addOrReplaceChild("x_sh_knee_l", CubeListBuilder.create().texOffs(36,53).mirror()
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a head crest, arm plates, claw caps, a belt with two fangs and knee plates. The claws
     * start at y 10.681 and are 1 high, so they end at 11.681. That places them lower than the
     * 2-high toe caps other sets put at 9.71..11.71.
     */
    public static LayerDefinition lizardScale(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Head crest
        h.addOrReplaceChild("x_crest", CubeListBuilder.create().texOffs(0,32)
            .addBox(-0.5f, pick(f,-11.7f,-11.7f,-13.7f,-11.7f), -4.03f, 1, 3, 9,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_plate_r", CubeListBuilder.create().texOffs(20,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.657f, -3.5f, 6, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The plates are 2 high with no growth, where the pauldrons in most sets grow 0.1. Their x
        // still follows the mirror rule: the slim left value -2.15 comes from -(-3.85 + 6).
        la.addOrReplaceChild("x_plate_l", CubeListBuilder.create().texOffs(20,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.657f, -3.5f, 6, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_claw_r", CubeListBuilder.create().texOffs(46,32)
            .addBox(-2f, 10.681f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 1, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_claw_l", CubeListBuilder.create().texOffs(46,32).mirror()
            .addBox(-2f, 10.681f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 1, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_ls_belt", CubeListBuilder.create().texOffs(0,44)
            .addBox(-4.5f, 8.3f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        b.addOrReplaceChild("x_ls_fang", CubeListBuilder.create().texOffs(28,44)
            .addBox(-1.88f, 9.243f, -2.927f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The two fangs are 1 wide, at -1.88..-0.88 and 0.88..1.88, symmetric about the centre
        // line and both hanging from y 9.243.
        b.addOrReplaceChild("x_ls_fang2", CubeListBuilder.create().texOffs(32,44)
            .addBox(0.88f, 9.243f, -2.927f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs knees
        rl.addOrReplaceChild("x_ls_knee_r", CubeListBuilder.create().texOffs(36,44)
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_ls_knee_l", CubeListBuilder.create().texOffs(36,44).mirror()
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds three feathers behind the head, bone shoulder pieces with fangs, and a front loin
     * panel; the legs are not fetched. The centre feather sits 1 unit higher and 0.47 further back
     * than the side feathers, and all three rise 2 units for tall-head fits.
     */
    public static LayerDefinition tribalBone(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ra = p.getChild("right_arm");

        // Head feathers
        h.addOrReplaceChild("x_feather_1", CubeListBuilder.create().texOffs(0,32)
            .addBox(-2.85f, pick(f,-13.7f,-13.7f,-15.7f,-13.7f), 1.85f, 1, 5, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_feather_2", CubeListBuilder.create().texOffs(4,32)
            .addBox(-0.5f, pick(f,-14.7f,-14.7f,-16.7f,-14.7f), 2.32f, 1, 6, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The positive-x feather mirrors the first one: it spans 1.85..2.85 against -2.85..-1.85
        // and uses the same texture block, mirrored.
        h.addOrReplaceChild("x_feather_3", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(1.85f, pick(f,-13.7f,-13.7f,-15.7f,-13.7f), 1.85f, 1, 5, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_skull_r", CubeListBuilder.create().texOffs(8,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -3.157f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The fang's x is picked from arm width like the skull's. For wide arms the 5-wide skull
        // spans -4.367..0.633 and the fang -3.667..-2.667; the thin values are -3.033 and -1.833.
        ra.addOrReplaceChild("x_fang_r", CubeListBuilder.create().texOffs(30,32)
            .addBox(pick(f,-3.667f,-2.75f,-3.667f,-1.833f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_skull_l", CubeListBuilder.create().texOffs(8,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -3.157f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_fang_l", CubeListBuilder.create().texOffs(30,32).mirror()
            .addBox(pick(f,2.667f,1.75f,2.667f,0.833f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_loin_front", CubeListBuilder.create().texOffs(34,32)
            .addBox(-2.5f, 9.6f, -3.2f, 5, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a crest base with a plume, pauldrons, front and back tabards, and toe caps. The plume
     * is 3 units higher than the base (-12.7 against -9.7 on normal heads). It is 6 deep and
     * starts at z -1.59, behind the base's front at -2.
     */
    public static LayerDefinition royalGuard(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Head crest
        h.addOrReplaceChild("x_crest_base", CubeListBuilder.create().texOffs(0,32)
            .addBox(-0.5f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -2f, 1, 1, 4,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_plume", CubeListBuilder.create().texOffs(10,32)
            .addBox(-0.5f, pick(f,-12.7f,-12.7f,-14.7f,-12.7f), -1.59f, 1, 3, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms
        ra.addOrReplaceChild("x_pauldron_r", CubeListBuilder.create().texOffs(24,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_pauldron_l", CubeListBuilder.create().texOffs(24,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso tabard
        b.addOrReplaceChild("x_tabard_front", CubeListBuilder.create().texOffs(50,32)
            .addBox(-3f, 8.629f, -3.35f, 6, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_tabard_back", CubeListBuilder.create().texOffs(50,32).mirror()
            .addBox(-3f, 8.629f, 2.35f, 6, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_toe_r", CubeListBuilder.create().texOffs(0,42)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_toe_l", CubeListBuilder.create().texOffs(0,42).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds one head spike, a scrap pauldron on the left arm only, a pouch, toe caps, a belt with a
     * tooth, and a knee guard on the right leg only. The right arm is not fetched, so it keeps
     * just the base shell.
     */
    public static LayerDefinition goblin(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition rl = p.getChild("right_leg");

        // Head
        h.addOrReplaceChild("x_spike", CubeListBuilder.create().texOffs(0,32)
            .addBox(0.44f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -0.97f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Left arm scrap pauldron
        la.addOrReplaceChild("x_scrap_pauldron", CubeListBuilder.create().texOffs(4,32)
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -3.157f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso
        b.addOrReplaceChild("x_pouch", CubeListBuilder.create().texOffs(30,32)
            .addBox(1.76f, 8.771f, -3.2f, 2, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_toecap_r", CubeListBuilder.create().texOffs(36,32)
            .addBox(-2f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // The left toecap mirrors the right's texture and uses the same picked z, since both legs
        // share one depth for a given fit.
        ll.addOrReplaceChild("x_toecap_l", CubeListBuilder.create().texOffs(36,32).mirror()
            .addBox(-2f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // The belt is 9 wide and grows 0.15, so it spans x -4.65..4.65, just outside the torso's
        // inflated sides at ±4.6. It covers y 8.3..10.3.
        b.addOrReplaceChild("x_gob_belt", CubeListBuilder.create().texOffs(0,42)
            .addBox(-4.5f, 8.3f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The tooth hangs centred from y 9.714. Its z -3.013 puts it ahead of the belt's inflated
        // front face at -2.65.
        b.addOrReplaceChild("x_gob_tooth", CubeListBuilder.create().texOffs(28,42)
            .addBox(-0.5f, 9.714f, -3.013f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Right knee guard
        rl.addOrReplaceChild("x_gob_knee_r", CubeListBuilder.create().texOffs(32,42)
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a raised collar with two spikes, a hood peak, a skull charm on the forehead, long front
     * and back robe panels, sleeves over the lower arms, a skull on the right shoulder, and shoe
     * caps.
     */
    public static LayerDefinition necromancer(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Collar
        b.addOrReplaceChild("x_collar", CubeListBuilder.create().texOffs(0,32)
            .addBox(-4.5f, -2.6f, -3.5f, 9, 2, 7,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        // Hood
        h.addOrReplaceChild("x_hood_peak", CubeListBuilder.create().texOffs(32,32)
            .addBox(-2.5f, pick(f,-10.2f,-10.2f,-12.2f,-10.2f), -1.59f, 5, 2, 6,
                    new CubeDeformation(0.2f)), PartPose.ZERO);
        // The skull charm sits on the head's front: its z range -5.4..-4.4 lies partly ahead of
        // the inflated face at -4.7. Its y start -8.414 becomes -10.414 for tall-head fits.
        h.addOrReplaceChild("x_skull_charm", CubeListBuilder.create().texOffs(54,32)
            .addBox(-1.5f, pick(f,-8.414f,-8.414f,-10.414f,-8.414f), -5.4f, 3, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Torso robe panels
        b.addOrReplaceChild("x_robe_front", CubeListBuilder.create().texOffs(0,41)
            .addBox(-4f, 10.6f, -3.013f, 8, 9, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The robe panels start at y 10.6 and are 9 tall, reaching 19.6, well below the torso box
        // that ends at 12. The back panel at z 2.013 mirrors the front's -3.013.
        b.addOrReplaceChild("x_robe_back", CubeListBuilder.create().texOffs(0,41).mirror()
            .addBox(-4f, 10.6f, 2.013f, 8, 9, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms sleeves
        ra.addOrReplaceChild("x_sleeve_r", CubeListBuilder.create().texOffs(18,41)
            .addBox(pick(f,-4.5f,-4.0f,-4.5f,-3.5f), 6.743f, -3.5f, 7, 3, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The sleeves use the same x values as the archmage mantles (-4.5, -4.0, -3.5 on the
        // right), so they are centred on the arm. Their y range 6.743..9.743 covers the lower part
        // of the arm, which runs -2..10.
        la.addOrReplaceChild("x_sleeve_l", CubeListBuilder.create().texOffs(18,41).mirror()
            .addBox(pick(f,-2.5f,-3.0f,-2.5f,-3.5f), 6.743f, -3.5f, 7, 3, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder skull
        ra.addOrReplaceChild("x_shoulder_skull", CubeListBuilder.create().texOffs(46,41)
            .addBox(pick(f,-3.367f,-2.7f,-3.367f,-2.033f), -5.6f, -1.5f, 3, 3, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_shoe_r", CubeListBuilder.create().texOffs(0,51)
            .addBox(-2, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_shoe_l", CubeListBuilder.create().texOffs(0,51).mirror()
            .addBox(-2, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        // The collar spikes rise from the collar's top at y -2.6 to -4.6. The right spike spans x
        // -4.18..-3.18 and the left 3.18..4.18.
        b.addOrReplaceChild("x_collar_spike_r", CubeListBuilder.create().texOffs(12,51)
            .addBox(-4.18f, -4.6f, -0.933f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_collar_spike_l", CubeListBuilder.create().texOffs(12,51).mirror()
            .addBox(3.18f, -4.6f, -0.933f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a back cape, pauldrons with two spikes each, a head crest with three stepped horns per
     * side, a front fauld and toe caps. These horns sit lower and are deeper than the dark
     * knight's: the first right horn is 2x2x3 at y -6.88 on normal heads.
     */
    public static LayerDefinition deathKnight(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Body cape
        b.addOrReplaceChild("x_dk_cape", CubeListBuilder.create().texOffs(0,32)
            .addBox(-4f, -0.471f, 2.6f, 8, 12, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arms pauldrons
        ra.addOrReplaceChild("x_dk_pauldron_r", CubeListBuilder.create().texOffs(18,32)
            .addBox(pick(f,-4.867f,-4.2f,-4.867f,-3.533f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Head crest and horns
        h.addOrReplaceChild("x_crest", CubeListBuilder.create().texOffs(44,32)
            .addBox(-0.5f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -3f, 1, 2, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_r1", CubeListBuilder.create().texOffs(0,45)
            .addBox(-6.2f, pick(f,-6.88f,-6.88f,-8.88f,-6.88f), -1.5f, 2, 2, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_r2", CubeListBuilder.create().texOffs(10,45)
            .addBox(-7.2f, pick(f,-8.76f,-8.76f,-10.76f,-8.76f), -1f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_r3", CubeListBuilder.create().texOffs(16,45)
            .addBox(-7.2f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -1.44f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_l1", CubeListBuilder.create().texOffs(0,45).mirror()
            .addBox(4.2f, pick(f,-6.88f,-6.88f,-8.88f,-6.88f), -1.5f, 2, 2, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_l2", CubeListBuilder.create().texOffs(10,45).mirror()
            .addBox(6.2f, pick(f,-8.76f,-8.76f,-10.76f,-8.76f), -1f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dk_horn_l3", CubeListBuilder.create().texOffs(16,45).mirror()
            .addBox(6.2f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -1.44f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arm spikes
        ra.addOrReplaceChild("x_dk_spike_r1", CubeListBuilder.create().texOffs(20,45)
            .addBox(pick(f,-3.667f,-2.75f,-3.667f,-1.833f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The second spike picks both x and z. Thin arms are only 2 deep (z -1..1), so z moves
        // from -2.233 to -1.567 while x moves from -1.933 to -0.767.
        ra.addOrReplaceChild("x_dk_spike_r2", CubeListBuilder.create().texOffs(24,45)
            .addBox(pick(f,-1.933f,-1.35f,-1.933f,-0.767f), -5.1f, pick(f,-2.233f,-2.233f,-2.233f,-1.567f), 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_dk_pauldron_l", CubeListBuilder.create().texOffs(18,32).mirror()
            .addBox(pick(f,-1.133f,-1.8f,-1.133f,-2.467f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_dk_spike_l1", CubeListBuilder.create().texOffs(20,45).mirror()
            .addBox(pick(f,2.667f,1.75f,2.667f,0.833f), -5.1f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The mirror rule gives a negative left x for THIN: -(-0.767 + 1) = -0.233, so the thin
        // left spike spans -0.233..0.767 across the pivot line.
        la.addOrReplaceChild("x_dk_spike_l2", CubeListBuilder.create().texOffs(24,45).mirror()
            .addBox(pick(f,0.933f,0.35f,0.933f,-0.233f), -5.1f, pick(f,-2.233f,-2.233f,-2.233f,-1.567f), 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Front fauld
        b.addOrReplaceChild("x_dk_fauld", CubeListBuilder.create().texOffs(28,45)
            .addBox(-4f, 9.657f, -3.2f, 8, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs toe caps
        rl.addOrReplaceChild("x_dk_toe_r", CubeListBuilder.create().texOffs(0,50)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_dk_toe_l", CubeListBuilder.create().texOffs(0,50).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds two-tier pauldrons, a head spike on a base, cheek guards, vertical arm spikes, a
     * loincloth and toe caps. The spike column is 6 tall from y -15.7 and ends at -9.7, exactly on
     * top of the 2-high base; both rise 2 units for tall-head fits.
     */
    public static LayerDefinition deathWarrior(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Arms pauldrons
        ra.addOrReplaceChild("x_dw_pauldron_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-5.8f,-5.05f,-5.8f,-4.3f), -4.129f, -4.0f, 7, 4, 8,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The top tier is 5 wide against the lower tier's 7 and shares its centre (-2.3 for wide
        // arms). Its y range -6.1..-4.1 overlaps the lower tier's top at -4.129 by 0.029.
        ra.addOrReplaceChild("x_dw_pauldron_top_r", CubeListBuilder.create().texOffs(30,32)
            .addBox(pick(f,-4.8f,-4.05f,-4.8f,-3.3f), -6.1f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Head spike and cheek guards
        h.addOrReplaceChild("x_dw_spike_base", CubeListBuilder.create().texOffs(52,32)
            .addBox(-1f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -1f, 2, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dw_spike", CubeListBuilder.create().texOffs(60,32)
            .addBox(-0.5f, pick(f,-15.7f,-15.7f,-17.7f,-15.7f), -0.5f, 1, 6, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The cheek guards hang at the sides of the head from y -5.06. The right guard spans x
        // -4.73..-3.73, straddling the inflated side face at -4.7, and the left mirrors it at
        // 3.73..4.73.
        h.addOrReplaceChild("x_dw_cheek_r", CubeListBuilder.create().texOffs(0,44)
            .addBox(-4.73f, pick(f,-5.06f,-5.06f,-7.06f,-5.06f), -2.91f, 1, 4, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_dw_cheek_l", CubeListBuilder.create().texOffs(0,44).mirror()
            .addBox(3.73f, pick(f,-5.06f,-5.06f,-7.06f,-5.06f), -2.91f, 1, 4, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Arm spikes and left pauldrons
        ra.addOrReplaceChild("x_dw_vspike_r", CubeListBuilder.create().texOffs(8,44)
            .addBox(pick(f,-3.667f,-2.75f,-3.667f,-1.833f), 2.529f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The left pauldron follows the mirror rule with width 7: -(-5.8 + 7) = -1.2, -(-5.05 + 7)
        // = -1.95 and -(-4.3 + 7) = -2.7.
        la.addOrReplaceChild("x_dw_pauldron_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.2f,-1.95f,-1.2f,-2.7f), -4.129f, -4.0f, 7, 4, 8,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_dw_pauldron_top_l", CubeListBuilder.create().texOffs(30,32).mirror()
            .addBox(pick(f,-0.2f,-0.95f,-0.2f,-1.7f), -6.1f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The vertical spikes sit at y 2.529..4.529, partway down the arm rather than on the
        // shoulder.
        la.addOrReplaceChild("x_dw_vspike_l", CubeListBuilder.create().texOffs(8,44).mirror()
            .addBox(pick(f,2.667f,1.75f,2.667f,0.833f), 2.529f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Torso loincloth
        b.addOrReplaceChild("x_dw_loin", CubeListBuilder.create().texOffs(12,44)
            .addBox(-3.5f, 9.657f, -3.013f, 7, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Legs toe caps
        rl.addOrReplaceChild("x_dw_toe_r", CubeListBuilder.create().texOffs(28,44)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_dw_toe_l", CubeListBuilder.create().texOffs(28,44).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds heavy pauldrons that grow 0.15, a ridge over the helmet, a wide brim, a front fauld and
     * boot toes. The pauldrons use the -4.433 x column with width 6, placing them 0.433 outward of
     * the wide arm centre.
     */
    public static LayerDefinition dwarvenPlate(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Heavy shoulder pauldrons
        ra.addOrReplaceChild("x_dw_pauldron_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        la.addOrReplaceChild("x_dw_pauldron_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        // Head ridge and brim
        h.addOrReplaceChild("x_dw_ridge", CubeListBuilder.create().texOffs(26,32)
            .addBox(-0.5f, pick(f,-9.3f,-9.3f,-11.3f,-9.3f), -4.5f, 1, 1, 9,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The brim is 11x1x11 starting at -5.5, wider than the 9.4-wide inflated head, so it
        // projects 0.8 beyond each side. Its y -6.474 becomes -8.474 for tall-head fits.
        h.addOrReplaceChild("x_dw_brim", CubeListBuilder.create().texOffs(0,43)
            .addBox(-5.5f, pick(f,-6.474f,-6.474f,-8.474f,-6.474f), -5.5f, 11, 1, 11,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Front fauld
        b.addOrReplaceChild("x_dw_fauld", CubeListBuilder.create().texOffs(44,43)
            .addBox(-4f, 9.686f, -3.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Heavy boots
        rl.addOrReplaceChild("x_dw_toe_r", CubeListBuilder.create().texOffs(0,55)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_dw_toe_l", CubeListBuilder.create().texOffs(0,55).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a helmet lamp with a flame, a pad on the right shoulder only, toe caps, a belt, a pouch
     * and knee plates. The left arm is not fetched.
     */
    public static LayerDefinition dwarvenMiner(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Helmet lamp
        h.addOrReplaceChild("x_mn_lamp", CubeListBuilder.create().texOffs(0,32)
            .addBox(-1.5f, pick(f,-8.32f,-8.32f,-10.32f,-8.32f), -5.324f, 3, 3, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The flame overlaps the lamp's front: the lamp spans z -5.324..-3.324 and the flame
        // -5.8..-4.8, so the flame projects 0.476 ahead. In y the flame spans -7.82..-5.82 inside
        // the lamp's -8.32..-5.32.
        h.addOrReplaceChild("x_mn_flame", CubeListBuilder.create().texOffs(10,32)
            .addBox(-0.5f, pick(f,-7.82f,-7.82f,-9.82f,-7.82f), -5.8f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder pad
        ra.addOrReplaceChild("x_mn_pad", CubeListBuilder.create().texOffs(14,32)
            .addBox(pick(f,-3.933f,-3.35f,-3.933f,-2.767f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_mn_cap_r", CubeListBuilder.create().texOffs(36,32)
            .addBox(-2f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_mn_cap_l", CubeListBuilder.create().texOffs(36,32).mirror()
            .addBox(-2f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 4, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        b.addOrReplaceChild("x_mn_belt", CubeListBuilder.create().texOffs(0,41)
            .addBox(-4.5f, 7.829f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        b.addOrReplaceChild("x_mn_pouch", CubeListBuilder.create().texOffs(28,41)
            .addBox(1.72f, 9.214f, -2.927f, 3, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        rl.addOrReplaceChild("x_mn_knee_r", CubeListBuilder.create().texOffs(36,41)
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_mn_knee_l", CubeListBuilder.create().texOffs(36,41).mirror()
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a belt with a central buckle, shoulder straps and knee plates. The head gets nothing
     * except the LIZARD snout.
     */
    public static LayerDefinition oldLeather(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Belt
        b.addOrReplaceChild("x_ol_belt", CubeListBuilder.create().texOffs(0,32)
            .addBox(-4.5f, 7.829f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The buckle shares the belt's top at y 7.829. It sits at z -3.013, ahead of the belt's
        // inflated front face at -2.65.
        b.addOrReplaceChild("x_ol_buckle", CubeListBuilder.create().texOffs(28,32)
            .addBox(-1f, 7.829f, -3.013f, 2, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder straps
        ra.addOrReplaceChild("x_ol_shoulder_r", CubeListBuilder.create().texOffs(34,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -2.186f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The left strap follows the mirror rule with width 5: -(-4.367 + 5) = -0.633, -(-3.7 + 5)
        // = -1.3 and -(-3.033 + 5) = -1.967.
        la.addOrReplaceChild("x_ol_shoulder_l", CubeListBuilder.create().texOffs(34,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -2.186f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Leg guards
        rl.addOrReplaceChild("x_ol_knee_r", CubeListBuilder.create().texOffs(0,40)
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_ol_knee_l", CubeListBuilder.create().texOffs(0,40).mirror()
            .addBox(-2f, 4.529f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 2, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds flat shoulder pieces, a belt, a collar and 3-high knee guards. The head gets only the
     * LIZARD snout.
     */
    public static LayerDefinition oldChainmail(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Maille on shoulders and arms
        ra.addOrReplaceChild("x_om_pauldron_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.657f, -3.5f, 6, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_om_pauldron_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.657f, -3.5f, 6, 2, 7,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Belt and collar
        b.addOrReplaceChild("x_om_belt", CubeListBuilder.create().texOffs(26,32)
            .addBox(-4.5f, 7.829f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The collar has the belt's 9x5 footprint but sits at the torso top, y -1.129..0.871, with
        // 0.2 growth.
        b.addOrReplaceChild("x_om_collar", CubeListBuilder.create().texOffs(0,41)
            .addBox(-4.5f, -1.129f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.2f)), PartPose.ZERO);

        // Leg chain knee guards
        rl.addOrReplaceChild("x_om_knee_r", CubeListBuilder.create().texOffs(28,41)
            .addBox(-2f, 4.5f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 3, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The knee guards start at y 4.5 and are 3 high, one more than the 2-high knee plates the
        // other sets place at 4.529.
        ll.addOrReplaceChild("x_om_knee_l", CubeListBuilder.create().texOffs(28,41).mirror()
            .addBox(-2f, 4.5f, pick(f,-2.483f,-2.483f,-2.483f,-1.69f), 4, 3, 1,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds pauldrons, front and back tassets and toe caps, with nothing on the head except the
     * LIZARD snout.
     */
    public static LayerDefinition oldPlate(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Full plate shoulder guards
        ra.addOrReplaceChild("x_op_pauldron_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_op_pauldron_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Tasset plates on torso front/back
        b.addOrReplaceChild("x_op_tasset_f", CubeListBuilder.create().texOffs(26,32)
            .addBox(-4f, 9.686f, -3.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back tasset mirrors the front at z 2.2..3.2 and shares its texture block.
        b.addOrReplaceChild("x_op_tasset_b", CubeListBuilder.create().texOffs(26,32).mirror()
            .addBox(-4f, 9.686f, 2.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Toe caps
        rl.addOrReplaceChild("x_op_toe_r", CubeListBuilder.create().texOffs(44,32)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_op_toe_l", CubeListBuilder.create().texOffs(44,32).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds pauldrons with side spikes, a head crest with three stepped horns per side, front and
     * back tassets, three spines down the back, and toe caps.
     */
    public static LayerDefinition frostDragon(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Right pauldron and spike
        ra.addOrReplaceChild("x_fd_pauldron_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-4.867f,-4.2f,-4.867f,-3.533f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The spike is 1 wide and 2 deep at x -4.1 for wide arms. Slim and thin move it 1 unit
        // inward per step (-3.1, -2.1), where the pauldron moves 0.667 per step.
        ra.addOrReplaceChild("x_fd_spike_r", CubeListBuilder.create().texOffs(26,32)
            .addBox(pick(f,-4.1f,-3.1f,-4.1f,-2.1f), -5.1f, -1f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Head crest and horns
        h.addOrReplaceChild("x_fd_crest", CubeListBuilder.create().texOffs(32,32)
            .addBox(-0.5f, pick(f,-10.2f,-10.2f,-12.2f,-10.2f), -3f, 1, 2, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fd_horn_r1", CubeListBuilder.create().texOffs(46,32)
            .addBox(-6.2f, pick(f,-7.35f,-7.35f,-9.35f,-7.35f), -1.5f, 2, 2, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fd_horn_r2", CubeListBuilder.create().texOffs(56,32)
            .addBox(-7.2f, pick(f,-9.23f,-9.23f,-11.23f,-9.23f), -0.53f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fd_horn_r3", CubeListBuilder.create().texOffs(0,43)
            .addBox(-7.2f, pick(f,-11.2f,-11.2f,-13.2f,-11.2f), 0.44f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        h.addOrReplaceChild("x_fd_horn_l1", CubeListBuilder.create().texOffs(46,32).mirror()
            .addBox(4.2f, pick(f,-7.35f,-7.35f,-9.35f,-7.35f), -1.5f, 2, 2, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fd_horn_l2", CubeListBuilder.create().texOffs(56,32).mirror()
            .addBox(6.2f, pick(f,-9.23f,-9.23f,-11.23f,-9.23f), -0.53f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fd_horn_l3", CubeListBuilder.create().texOffs(0,43).mirror()
            .addBox(6.2f, pick(f,-11.2f,-11.2f,-13.2f,-11.2f), 0.44f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        la.addOrReplaceChild("x_fd_pauldron_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.133f,-1.8f,-1.133f,-2.467f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The mirror rule with width 1: -(-4.1 + 1) = 3.1, -(-3.1 + 1) = 2.1 and -(-2.1 + 1) =
        // 1.1.
        la.addOrReplaceChild("x_fd_spike_l", CubeListBuilder.create().texOffs(26,32).mirror()
            .addBox(pick(f,3.1f,2.1f,3.1f,1.1f), -5.1f, -1f, 1, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Tassets and back spines
        b.addOrReplaceChild("x_fd_tasset_f", CubeListBuilder.create().texOffs(4,43)
            .addBox(-4f, 9.686f, -3.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_fd_tasset_b", CubeListBuilder.create().texOffs(4,43).mirror()
            .addBox(-4f, 9.686f, 2.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The spines run down the back at y 1.7, 4.529 and 7.357, about 2.83 apart. Each spans z
        // 2.2..3.2, starting inside the torso's inflated back face at 2.6.
        b.addOrReplaceChild("x_fd_spine0", CubeListBuilder.create().texOffs(22,43)
            .addBox(-0.5f, 1.7f, 2.2f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_fd_spine1", CubeListBuilder.create().texOffs(26,43)
            .addBox(-0.5f, 4.529f, 2.2f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_fd_spine2", CubeListBuilder.create().texOffs(30,43)
            .addBox(-0.5f, 7.357f, 2.2f, 1, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        rl.addOrReplaceChild("x_fd_toe_r", CubeListBuilder.create().texOffs(34,43)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_fd_toe_l", CubeListBuilder.create().texOffs(34,43).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds mantle guards, a thin belt with a buckle, front and back skirt plates and toe caps.
     */
    public static LayerDefinition scaleMail(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Arm scale guards
        ra.addOrReplaceChild("x_sm_mantle_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(pick(f,-4.433f,-3.85f,-4.433f,-3.267f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_sm_mantle_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(pick(f,-1.567f,-2.15f,-1.567f,-2.733f), -2.686f, -3.5f, 6, 3, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Torso belt
        b.addOrReplaceChild("x_sm_belt", CubeListBuilder.create().texOffs(26,32)
            .addBox(-4.5f, 8.329f, -2.5f, 9, 1, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The buckle is 2 high from y 7.829, so it rises 0.5 above the 1-high belt that starts at
        // 8.329.
        b.addOrReplaceChild("x_sm_buckle", CubeListBuilder.create().texOffs(54,32)
            .addBox(-1f, 7.829f, -2.927f, 2, 2, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_sm_skirt_f", CubeListBuilder.create().texOffs(0,42)
            .addBox(-4f, 9.186f, -3.013f, 8, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back skirt at z 2.013..3.013 mirrors the front's -3.013..-2.013.
        b.addOrReplaceChild("x_sm_skirt_b", CubeListBuilder.create().texOffs(0,42).mirror()
            .addBox(-4f, 9.186f, 2.013f, 8, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Lower leg boots
        rl.addOrReplaceChild("x_sm_toe_r", CubeListBuilder.create().texOffs(18,42)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_sm_toe_l", CubeListBuilder.create().texOffs(18,42).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a chest plackart, front and back tassets, heavy pauldrons that grow 0.15, and toe caps.
     */
    public static LayerDefinition bulwarkPlate(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Chest plackart
        b.addOrReplaceChild("x_bp_plackart", CubeListBuilder.create().texOffs(0,32)
            .addBox(-3f, 2.057f, -2.667f, 6, 6, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Heavy tassets
        b.addOrReplaceChild("x_bp_tasset_f", CubeListBuilder.create().texOffs(14,32)
            .addBox(-4f, 9.686f, -3.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_bp_tasset_b", CubeListBuilder.create().texOffs(14,32).mirror()
            .addBox(-4f, 9.686f, 2.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder guards
        ra.addOrReplaceChild("x_bp_pauldron_r", CubeListBuilder.create().texOffs(32,32)
            .addBox(pick(f,-4.867f,-4.2f,-4.867f,-3.533f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // Uses the same x values as the dark knight pauldrons, which place the box further out
        // than the -4.433 column, and follows the mirror rule: -(-4.867 + 6) = -1.133.
        la.addOrReplaceChild("x_bp_pauldron_l", CubeListBuilder.create().texOffs(32,32).mirror()
            .addBox(pick(f,-1.133f,-1.8f,-1.133f,-2.467f), -3.186f, -3.5f, 6, 4, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_bp_toe_r", CubeListBuilder.create().texOffs(0,43)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_bp_toe_l", CubeListBuilder.create().texOffs(0,43).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds only body pieces, a collar and front and back skirt panels, so the arms and legs keep
     * the base shell.
     */
    public static LayerDefinition gambeson(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");

        // Collar and skirt panels
        b.addOrReplaceChild("x_gb_collar", CubeListBuilder.create().texOffs(0,32)
            .addBox(-4.5f, -1.129f, -2.5f, 9, 2, 5,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        b.addOrReplaceChild("x_gb_skirt_f", CubeListBuilder.create().texOffs(28,32)
            .addBox(-4f, 9.629f, -2.84f, 8, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The skirt panels span z -2.84..-1.84 and 1.84..2.84, partly inside the torso's inflated
        // faces at ±2.6.
        b.addOrReplaceChild("x_gb_skirt_b", CubeListBuilder.create().texOffs(28,32).mirror()
            .addBox(-4f, 9.629f, 1.84f, 8, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a hood tip, a mantle over the top of the torso, front and back tabards and a thin belt.
     * The arms and legs are not fetched.
     */
    public static LayerDefinition wardingRobe(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");

        // Hood tip and mantle
        h.addOrReplaceChild("x_wr_hood_tip", CubeListBuilder.create().texOffs(0,32)
            .addBox(-1.5f, pick(f,-10.2f,-10.2f,-12.2f,-10.2f), 0.85f, 3, 2, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The mantle is a body child covering y -0.214..2.786 and x -4.5..4.5, plus 0.1 growth on
        // each side.
        b.addOrReplaceChild("x_wr_mantle", CubeListBuilder.create().texOffs(12,32)
            .addBox(-4.5f, -0.214f, -3f, 9, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Tabards and belt
        b.addOrReplaceChild("x_wr_tabard_f", CubeListBuilder.create().texOffs(42,32)
            .addBox(-2.5f, 8.629f, -3.2f, 5, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back tabard at z 2.2..3.2 mirrors the front's -3.2..-2.2 and uses the same texture
        // block, mirrored.
        b.addOrReplaceChild("x_wr_tabard_b", CubeListBuilder.create().texOffs(42,32).mirror()
            .addBox(-2.5f, 8.629f, 2.2f, 5, 7, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The thin belt is 1 high at y 8.329, crossing the tops of both tabards, which start at
        // 8.629.
        b.addOrReplaceChild("x_wr_belt", CubeListBuilder.create().texOffs(0,41)
            .addBox(-4.5f, 8.329f, -2.5f, 9, 1, 5,
                    new CubeDeformation(0.15f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Faceless plate variant with the cape pivot at z 2.2.
     */
    public static LayerDefinition facelessPlate(Fit f) {
        return facelessPlate(f, 2.2f);
    }

    /**
     * Same geometry as facelessPlate except that the cape pivot sits at z 3.6, 1.4 further back.
     */
    public static LayerDefinition squire(Fit f) {
        return facelessPlate(f, 3.6f);
    }

    /**
     * Shared builder for the two public variants; only the cape's z pivot differs between them.
     * Adds a chest plackart, a front fauld, a tilted cape, large 7x5x7 pauldrons, toe caps, and a
     * head crest that reads its texture from 96,0.
     */
    private static LayerDefinition facelessPlate(Fit f, float capeZ) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Full plate body
        b.addOrReplaceChild("x_fp_plackart", CubeListBuilder.create().texOffs(0,32)
            .addBox(-3f, 2.086f, -2.667f, 6, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_fp_fauld_f", CubeListBuilder.create().texOffs(14,32)
            .addBox(-4f, 9.686f, -3.2f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The cape box runs y 0..15 below its own pivot, so the 0.15 radian x rotation turns it
        // about its top edge at y -0.086. capeZ moves that edge forward or back without changing
        // the tilt.
        b.addOrReplaceChild("x_fp_cape", CubeListBuilder.create().texOffs(32,32)
            .addBox(-4.5f, 0f, 0f, 9, 15, 1, new CubeDeformation(0.0f)),
            PartPose.offsetAndRotation(0f, -0.086f, capeZ, 0.15f, 0f, 0f));

        // Fully armoured arms
        ra.addOrReplaceChild("x_fp_pauldron_r", CubeListBuilder.create().texOffs(0,48)
            .addBox(pick(f,-5.367f,-4.7f,-5.367f,-4.033f), -3.214f, -3.5f, 7, 5, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The mirror rule with width 7: -(-5.367 + 7) = -1.633, -(-4.7 + 7) = -2.3 and -(-4.033 +
        // 7) = -2.967.
        la.addOrReplaceChild("x_fp_pauldron_l", CubeListBuilder.create().texOffs(0,48).mirror()
            .addBox(pick(f,-1.633f,-2.3f,-1.633f,-2.967f), -3.214f, -3.5f, 7, 5, 7,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Toe caps
        rl.addOrReplaceChild("x_fp_toe_r", CubeListBuilder.create().texOffs(28,48)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_fp_toe_l", CubeListBuilder.create().texOffs(28,48).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        // Head crest
        h.addOrReplaceChild("x_fp_crest", CubeListBuilder.create().texOffs(96,0)
            .addBox(-0.5f, pick(f,-11.2f,-11.2f,-13.2f,-11.2f), -3f, 1, 3, 5,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds tusks at the front of the head, a crest, pauldrons with spikes and toe caps. The body
     * is not fetched.
     */
    public static LayerDefinition orcHorde(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Tusked head guard
        h.addOrReplaceChild("x_oh_tusk_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(-3.32f, pick(f,-4.09f,-4.09f,-6.09f,-4.09f), -5.2f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The tusks stand ahead of the face at z -5.2..-4.2 and y -4.09..-1.09 on normal heads, 2
        // units higher for tall-head fits. They sit at x -3.32 and 2.32, mirrored about the
        // centre.
        h.addOrReplaceChild("x_oh_tusk_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(2.32f, pick(f,-4.09f,-4.09f,-6.09f,-4.09f), -5.2f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_oh_crest", CubeListBuilder.create().texOffs(4,32)
            .addBox(-1f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -3f, 2, 2, 6,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Pauldrons and spikes
        ra.addOrReplaceChild("x_oh_pauldron_r", CubeListBuilder.create().texOffs(20,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The spike spans y -4.6..-2.6 on the 3-high pauldron whose top is at -2.686, so it rises
        // 1.914 above the pauldron.
        ra.addOrReplaceChild("x_oh_spike_r", CubeListBuilder.create().texOffs(42,32)
            .addBox(pick(f,-2.8f,-2.05f,-2.8f,-1.3f), -4.6f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_oh_pauldron_l", CubeListBuilder.create().texOffs(20,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_oh_spike_l", CubeListBuilder.create().texOffs(42,32).mirror()
            .addBox(pick(f,1.8f,1.05f,1.8f,0.3f), -4.6f, -0.5f, 1, 2, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Toe caps
        rl.addOrReplaceChild("x_oh_toe_r", CubeListBuilder.create().texOffs(46,32)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_oh_toe_l", CubeListBuilder.create().texOffs(46,32).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds three shells on the front of the head, flat pauldrons and a front skirt.
     */
    public static LayerDefinition vermianNacre(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ra = p.getChild("right_arm");

        // Shells on head
        h.addOrReplaceChild("x_vn_shell_c", CubeListBuilder.create().texOffs(0,32)
            .addBox(-1.5f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -4.384f, 3, 3, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The side shells sit 1 unit lower and 1.034 further back than the 3x3x2 centre shell.
        // Their x positions, -4.29 and 2.29, mirror each other for width 2.
        h.addOrReplaceChild("x_vn_shell_r", CubeListBuilder.create().texOffs(10,32)
            .addBox(-4.29f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -3.35f, 2, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_vn_shell_l", CubeListBuilder.create().texOffs(10,32).mirror()
            .addBox(2.29f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -3.35f, 2, 2, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder pauldrons
        ra.addOrReplaceChild("x_vn_pauldron_r", CubeListBuilder.create().texOffs(18,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -2.657f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_vn_pauldron_l", CubeListBuilder.create().texOffs(18,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -2.657f, -3.0f, 5, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Front skirt panel
        b.addOrReplaceChild("x_vn_skirt_f", CubeListBuilder.create().texOffs(40,32)
            .addBox(-4f, 9.629f, -2.84f, 8, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds two ears and a fur mantle over the top of the torso.
     */
    public static LayerDefinition simianFur(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");

        // Ears
        h.addOrReplaceChild("x_sf_ear_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(-4.76f, pick(f,-9.73f,-9.73f,-11.73f,-9.73f), -1f, 2, 3, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The ears span x -4.76..-2.76 and 2.76..4.76, and y -9.73..-6.73 on normal heads, 2 units
        // higher for tall-head fits.
        h.addOrReplaceChild("x_sf_ear_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(2.76f, pick(f,-9.73f,-9.73f,-11.73f,-9.73f), -1f, 2, 3, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Mantle
        b.addOrReplaceChild("x_sf_mantle", CubeListBuilder.create().texOffs(8,32)
            .addBox(-5f, -1.186f, -3f, 10, 4, 6,
                    new CubeDeformation(0.2f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds three head quills in a diagonal, three back quills, pauldrons with quill spikes and toe
     * caps.
     */
    public static LayerDefinition ferratQuillplate(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Quill cluster on head
        h.addOrReplaceChild("x_fq_spike0", CubeListBuilder.create().texOffs(0,32)
            .addBox(-2.38f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -0.97f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The quills step diagonally: x -2.38, -0.5, 1.38 (1.88 apart) and z -0.97, -0.03, 0.91
        // (0.94 apart), all at the same y.
        h.addOrReplaceChild("x_fq_spike1", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(-0.5f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), -0.03f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_fq_spike2", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(1.38f, pick(f,-10.7f,-10.7f,-12.7f,-10.7f), 0.91f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Back quills
        b.addOrReplaceChild("x_fq_back1", CubeListBuilder.create().texOffs(4,32)
            .addBox(-2.34f, 1.257f, 1.8f, 1, 1, 3, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The back quills point 3 units backward from z 1.8. Two sit side by side at y 1.257, and
        // the third sits centred lower at 5.029.
        b.addOrReplaceChild("x_fq_back2", CubeListBuilder.create().texOffs(4,32).mirror()
            .addBox(1.34f, 1.257f, 1.8f, 1, 1, 3, new CubeDeformation(0.0f)), PartPose.ZERO);
        b.addOrReplaceChild("x_fq_back3", CubeListBuilder.create().texOffs(4,32).mirror()
            .addBox(-0.5f, 5.029f, 1.8f, 1, 1, 3, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder quill pauldrons
        ra.addOrReplaceChild("x_fq_pauldron_r", CubeListBuilder.create().texOffs(12,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        // The spike reuses the back-quill texture block at 4,32, mirrored. It is 3 high here,
        // spanning y -5.1..-2.1 above the pauldron top at -2.686.
        ra.addOrReplaceChild("x_fq_pspike_r", CubeListBuilder.create().texOffs(4,32).mirror()
            .addBox(pick(f,-2.8f,-2.05f,-2.8f,-1.3f), -5.1f, -0.5f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        la.addOrReplaceChild("x_fq_pauldron_l", CubeListBuilder.create().texOffs(12,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_fq_pspike_l", CubeListBuilder.create().texOffs(4,32).mirror()
            .addBox(pick(f,1.8f,1.05f,1.8f,0.3f), -5.1f, -0.5f, 1, 3, 1,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Toe caps
        rl.addOrReplaceChild("x_fq_toe_r", CubeListBuilder.create().texOffs(34,32)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_fq_toe_l", CubeListBuilder.create().texOffs(34,32).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2,
                    new CubeDeformation(0.25f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a tilted head crest and a front kilt panel.
     */
    public static LayerDefinition pterianWind(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");

        // Tall-head fits are raised through the pose y (0.3 becomes -1.7) rather than the box y.
        // The crest turns 0.3 radians about x around that pivot, so moving the pivot shifts the
        // whole rotated box up 2 units without changing its shape. Moving the box instead would
        // also shift it in z once rotated.
        h.addOrReplaceChild("x_pw_crest", CubeListBuilder.create().texOffs(0,32)
            .addBox(-1f, -11f, -1f, 2, 3, 7, new CubeDeformation(0.0f)),
            PartPose.offsetAndRotation(0f, pick(f,0.3f,0.3f,-1.7f,0.3f), -0.15f, 0.3f, 0f, 0f));

        // Front kilt panel
        b.addOrReplaceChild("x_pw_kilt_f", CubeListBuilder.create().texOffs(18,32)
            .addBox(-3f, 9.629f, -2.667f, 6, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a central horn, two angled side horns and pauldrons.
     */
    public static LayerDefinition elytrianGlyph(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ra = p.getChild("right_arm");

        // Head horns
        h.addOrReplaceChild("x_eg_horn_c", CubeListBuilder.create().texOffs(0,32)
            .addBox(-1f, pick(f,-12.7f,-12.7f,-14.7f,-12.7f), -1f, 2, 5, 2,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        // The side horns tilt 0.4 radians about z in opposite directions. As with the crest
        // elsewhere, tall-head fits move the pivot y (0.3 to -1.7) so each rotated horn rises 2
        // units intact. The pivot x values ±0.21 and the box x ranges (-4.5..-2.5, 2.5..4.5)
        // mirror between the two sides.
        h.addOrReplaceChild("x_eg_horn_r", CubeListBuilder.create().texOffs(8,32)
            .addBox(-4.5f, -11f, -0.5f, 2, 3, 1, new CubeDeformation(0.0f)),
            PartPose.offsetAndRotation(0.21f, pick(f,0.3f,0.3f,-1.7f,0.3f), 0f, 0f, 0f, -0.4f));
        h.addOrReplaceChild("x_eg_horn_l", CubeListBuilder.create().texOffs(8,32).mirror()
            .addBox(2.5f, -11f, -0.5f, 2, 3, 1, new CubeDeformation(0.0f)),
            PartPose.offsetAndRotation(-0.21f, pick(f,0.3f,0.3f,-1.7f,0.3f), 0f, 0f, 0f, 0.4f));

        // Shoulder pauldrons
        ra.addOrReplaceChild("x_eg_pauldron_r", CubeListBuilder.create().texOffs(14,32)
            .addBox(pick(f,-4.367f,-3.7f,-4.367f,-3.033f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_eg_pauldron_l", CubeListBuilder.create().texOffs(14,32).mirror()
            .addBox(pick(f,-0.633f,-1.3f,-0.633f,-1.967f), -2.686f, -3.0f, 5, 3, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds two hood flaps at the sides of the head and a front kilt overlay.
     */
    public static LayerDefinition ophidianHarness(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");

        // The flaps are 2x7x3 at -5.7..-3.7 and 3.7..5.7, straddling the inflated head sides at
        // ±4.7. On normal heads they hang from y -7.97 down to -0.97.
        h.addOrReplaceChild("x_oph_hood_r", CubeListBuilder.create().texOffs(0,32)
            .addBox(-5.7f, pick(f,-7.97f,-7.97f,-9.97f,-7.97f), -1.03f, 2, 7, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);
        h.addOrReplaceChild("x_oph_hood_l", CubeListBuilder.create().texOffs(0,32).mirror()
            .addBox(3.7f, pick(f,-7.97f,-7.97f,-9.97f,-7.97f), -1.03f, 2, 7, 3,
                    new CubeDeformation(0.0f)), PartPose.ZERO);

        // Kilt overlay
        b.addOrReplaceChild("x_oph_kilt_f", CubeListBuilder.create().texOffs(10,32)
            .addBox(-3.5f, 9.629f, -2.667f, 7, 5, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }

    /**
     * Adds a long crest, a nasal plate, a gorget, a front fauld, 7-wide pauldrons each with a
     * 6-wide lame beneath, and toe caps.
     */
    public static LayerDefinition gildedTroll(Fit f) {
        MeshDefinition m = baseMesh(f);
        PartDefinition p = m.getRoot();
        PartDefinition b  = p.getChild("body");
        PartDefinition h  = p.getChild("head");
        PartDefinition la = p.getChild("left_arm");
        PartDefinition ll = p.getChild("left_leg");
        PartDefinition ra = p.getChild("right_arm");
        PartDefinition rl = p.getChild("right_leg");

        // Elongated crest and nasal plate
        h.addOrReplaceChild("x_gt_crest", CubeListBuilder.create().texOffs(0,32)
            .addBox(-0.5f, pick(f,-9.7f,-9.7f,-11.7f,-9.7f), -3.03f, 1, 2, 7, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The nasal plate hangs 4 high from y -6.0 at z -5.3..-4.3, ahead of the inflated face at
        // -4.7.
        h.addOrReplaceChild("x_gt_nasal", CubeListBuilder.create().texOffs(16,32)
            .addBox(-0.5f, pick(f,-6.0f,-6.0f,-8.0f,-6.0f), -5.3f, 1, 4, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Wide gorget
        b.addOrReplaceChild("x_gt_gorget", CubeListBuilder.create().texOffs(20,32)
            .addBox(-4.5f, -0.657f, -2.587f, 9, 2, 5, new CubeDeformation(0.15f)), PartPose.ZERO);
        b.addOrReplaceChild("x_gt_fauld", CubeListBuilder.create().texOffs(0,41)
            .addBox(-4f, 9.686f, -3.013f, 8, 3, 1, new CubeDeformation(0.0f)), PartPose.ZERO);

        // Shoulder pauldrons and lames
        ra.addOrReplaceChild("x_gt_pauldron_r", CubeListBuilder.create().texOffs(18,41)
            .addBox(pick(f,-5.367f,-4.7f,-5.367f,-4.033f), -3.157f, -3.5f, 7, 3, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The lame starts at y -0.3, overlapping the pauldron's bottom at -0.157 by 0.143. It
        // shares the pauldron's centre, -1.867 for wide arms, because its x column is offset by
        // half the 1-unit width difference.
        ra.addOrReplaceChild("x_gt_lame_r", CubeListBuilder.create().texOffs(0,51)
            .addBox(pick(f,-4.867f,-4.2f,-4.867f,-3.533f), -0.3f, -3.0f, 6, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);
        la.addOrReplaceChild("x_gt_pauldron_l", CubeListBuilder.create().texOffs(18,41).mirror()
            .addBox(pick(f,-1.633f,-2.3f,-1.633f,-2.967f), -3.157f, -3.5f, 7, 3, 7,
                    new CubeDeformation(0.15f)), PartPose.ZERO);
        // The mirror rule with width 6: -(-4.867 + 6) = -1.133, and likewise -1.8 and -2.467 for
        // slim and thin.
        la.addOrReplaceChild("x_gt_lame_l", CubeListBuilder.create().texOffs(0,51).mirror()
            .addBox(pick(f,-1.133f,-1.8f,-1.133f,-2.467f), -0.3f, -3.0f, 6, 2, 6,
                    new CubeDeformation(0.1f)), PartPose.ZERO);

        // Legs
        rl.addOrReplaceChild("x_gt_toe_r", CubeListBuilder.create().texOffs(24,51)
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2, new CubeDeformation(0.25f)), PartPose.ZERO);
        ll.addOrReplaceChild("x_gt_toe_l", CubeListBuilder.create().texOffs(24,51).mirror()
            .addBox(-2.5f, 9.71f, pick(f,-4.1f,-4.1f,-4.1f,-3.1f), 5, 2, 2, new CubeDeformation(0.25f)), PartPose.ZERO);
        if (f == Fit.LIZARD) {
            h.addOrReplaceChild("x_snout", CubeListBuilder.create().texOffs(64,0)
                .addBox(-3f, -6f, -10f, 6, 3, 6, new CubeDeformation(0.6f)), PartPose.ZERO);
        }
        return LayerDefinition.create(m, 128, 64);
    }
}
