package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model definitions for the celestial prince (bipedal player proportions) and the
 * Observation-Sphere shield.
 *
 * All boxes go through {@link UvPacker}, which assigns their texture regions.
 */
public final class CelestialModelDefs {
    /** Radius of the Observation-Sphere shield disk. */
    public static final float OBS_SHIELD_RADIUS = 7f;

    private CelestialModelDefs() {}

    /** Pixel-region layout of a model (delegates to the shared UV allocation). */
    public static Map<String, int[]> layout(String model) {
        return UvPacker.layout(model);
    }

    /** Box x origin given for the right side; mirrored to the other side of x=0 when side > 0. */
    private static float mx(int side, float x0, float w) {
        // Worked example: mx(-1, -12, 12) = -12 gives box -12..0, and mx(1, -12, 12) = 0 gives box
        // 0..12. The box is reflected across x=0, not moved.
        return side < 0 ? x0 : -(x0 + w);
    }

    private static CubeListBuilder cube(int side) {
        CubeListBuilder b = CubeListBuilder.create();
        // mirror() flips texture mapping for every box added to this builder, so all left-side
        // boxes are mirrored.
        return side > 0 ? b.mirror() : b;
    }

    /** Celestial Prince — gilded plate armour, plume wings and a glowing halo ring. */
    public static LayerDefinition prince() {
        // Sheet size should stay equal to the size passed to LayerDefinition.create below.
        UvPacker uv = new UvPacker("prince", 256, 128);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Helm with a crest along the top and a pair of cheek guards.
        CubeListBuilder hb = CubeListBuilder.create();
        uv.box(hb, "plate.helm", -4, -8, -4, 8, 8, 8);
        uv.box(hb, "gold.crest", -0.6F, -11, -3.4F, 1.2F, 3.6F, 7.0F);
        uv.box(hb, "gold.cheek", -4.6F, -5.2F, -3.6F, 1.0F, 4.4F, 5.0F);
        // Only the second cheek guard gets mirrored mapping.
        hb.mirror();
        uv.box(hb, "gold.cheek", 3.6F, -5.2F, -3.6F, 1.0F, 4.4F, 5.0F);
        PartDefinition head = root.addOrReplaceChild("head", hb, PartPose.ZERO);
        // Hat layer left empty.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Halo behind the head: twelve segments of radius 6, each rotated 30 degrees further around the ring.
        PartDefinition halo = head.addOrReplaceChild("halo", CubeListBuilder.create(),
                PartPose.offset(0, -7, 5));
        float r = 6f;
        // 0.2617993877991494 is π/12 (15°). A 12-gon with sides at distance r has side
        // 2r·tan(π/12), here 12 × 0.268 ≈ 3.22, so neighbouring segments meet end to end.
        float seg = 2f * r * (float) Math.tan(0.2617993877991494);
        for (int k = 0; k < 12; k++) {
            // Names must differ per segment because addOrReplaceChild replaces a same-named child.
            // Each segment is centered on radius r and turned k·30°.
            halo.addOrReplaceChild("halo" + k, uv.box(CubeListBuilder.create(), "glow.halo",
                    -seg / 2f, -r - 0.5F, -0.5F, seg, 1, 1),
                    PartPose.rotation(0, 0, k * (float) Math.PI / 6f));
        }

        // Body: gorget, chest plate, abdomen plate, belt and a plate skirt.
        CubeListBuilder bb = CubeListBuilder.create();
        uv.box(bb, "gold.gorget", -3.6F, -1.4F, -2.6F, 7.2F, 1.6F, 5.2F);   // at the collar
        uv.box(bb, "plate.chest", -4.6F, -0.2F, -2.8F, 9.2F, 6.2F, 5.6F);
        uv.box(bb, "plate.abs", -3.8F, 6.0F, -2.4F, 7.6F, 4.4F, 4.8F);
        uv.box(bb, "gold.belt", -4.4F, 10.0F, -2.7F, 8.8F, 1.6F, 5.4F);
        PartDefinition body = root.addOrReplaceChild("body", bb, PartPose.ZERO);
        body.addOrReplaceChild("skirt", uv.box(CubeListBuilder.create(), "plate.skirt",
                -4.8F, 11.4F, -3.0F, 9.6F, 7.0F, 6.0F), PartPose.ZERO);

        // Wings: a gold arm carrying the inner plume, angled out and back from the upper back, and a
        // tip section carrying the outer plume, hinged at the arm's outer end.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = cube(side);
            uv.box(a, "gold.wing_arm", mx(side, -12, 12), -0.8F, -0.8F, 12, 1.6F, 1.6F);
            uv.thin(a, "plume.wing_inner", mx(side, -12, 12), 0.6F, -0.1F, 12, 11, 0.2F);
            PartDefinition wing = body.addOrReplaceChild(side < 0 ? "wing_right" : "wing_left", a,
                    PartPose.offsetAndRotation(side * 1.6F, 1.5F, 3.0F, 0, -side * 0.85F, -side * 0.55F));
            CubeListBuilder f = cube(side);
            uv.box(f, "gold.wing_fore", mx(side, -13, 13), -0.6F, -0.6F, 13, 1.2F, 1.2F);
            uv.thin(f, "plume.wing_outer", mx(side, -13, 13), 0.4F, -0.1F, 13, 15, 0.2F);
            // The arm spans 12 out from its pivot, so the hinge at side × 11.6 sits 0.4 inside its
            // outer end.
            wing.addOrReplaceChild("wing_tip", f,
                    PartPose.offsetAndRotation(side * 11.6F, 0, 0, 0, 0, side * 0.5F));
        }

        // Arms: plate sleeve with a pauldron, its gold rim, and a gold bracer.
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder a = cube(side);
            // Every sleeve box goes through mx. For example, the pauldron spans -4.6..1.6 on the
            // right and -1.6..4.6 on the left.
            uv.box(a, "plate.arm", mx(side, -3.2F, 4.6F), -2.0F, -2.3F, 4.6F, 12, 4.6F);
            uv.box(a, "plate.pauldron", mx(side, -4.6F, 6.2F), -3.6F, -3.2F, 6.2F, 4.6F, 6.4F);
            uv.box(a, "gold.pauldron_rim", mx(side, -4.8F, 6.6F), 0.8F, -3.4F, 6.6F, 1.0F, 6.8F);
            uv.box(a, "gold.bracer", mx(side, -3.6F, 5.4F), 5.5F, -2.7F, 5.4F, 3.0F, 5.4F);
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", a,
                    PartPose.offset(side * 5, 2, 0));
        }
        for (int side : new int[]{-1, 1}) {
            CubeListBuilder l = cube(side);
            // Leg boxes are symmetric about x=0, so they need no mx. Pivot y=12 plus 12 puts the
            // sole at y=24.
            uv.box(l, "plate.leg", -2.3F, 0, -2.3F, 4.6F, 12, 4.6F);
            uv.box(l, "gold.knee", -1.9F, 3.6F, -2.9F, 3.8F, 2.6F, 1.0F);
            uv.box(l, "plate.boot", -2.5F, 9.6F, -3.3F, 5.0F, 2.4F, 5.8F);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", l,
                    PartPose.offset(side * 1.9F, 12, 0));
        }

        return LayerDefinition.create(mesh, 256, 128);
    }

    /** Observation-Sphere shield — a round disk built from 14 one-pixel rows, a center boss and a
     *  handle behind it. */
    public static LayerDefinition observationShield() {
        UvPacker uv = new UvPacker("obs_shield", 64, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Each row is as wide as the circle at its midline, rounded to half a pixel.
        CubeListBuilder disk = CubeListBuilder.create();
        // rows covers the diameter (2 × 7), and the 49 below is the radius squared. Both have to
        // follow OBS_SHIELD_RADIUS.
        int rows = 14;
        for (int i = 0; i < rows; i++) {
            float y = -OBS_SHIELD_RADIUS + i;                       // row spans [y, y+1]
            float mid = y + 0.5f;
            // Example: row 0 has mid=-6.5, sqrt(49 - 42.25) = 2.60, doubled 5.20, rounded 5, so
            // hw=2.5 (5 wide). Row 6 has mid=-0.5 and gives hw=7 (14 wide).
            float hw = Math.round((float) Math.sqrt(49 - mid * mid) * 2f) / 2f;
            // Each row has its own region name, so the packer allots it separately. The plate
            // spans z -2..-1.
            uv.box(disk, "disk.r" + i, -hw, y, -2f, hw * 2, 1, 1);
        }
        uv.box(disk, "disk.boss", -1.5f, -1.5f, -2.7f, 3, 3, 0.7f);   // center boss, raised from the face
        root.addOrReplaceChild("plate", disk, PartPose.ZERO);

        // The handle spans z -1..5, starting at the plate's back face.
        root.addOrReplaceChild("handle",
                uv.box(CubeListBuilder.create(), "leather.handle", -1, -3, -1, 2, 6, 6),
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
