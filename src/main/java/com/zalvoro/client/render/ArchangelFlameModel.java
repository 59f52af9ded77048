package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Archangel Flame: a helmeted figure with a cross crest, a halo ring above the head, flame wings
 * from the shoulder blades, spaulders, leg armor with toe caps and small inlaid gems.
 *
 * Wings and the halo are animated in {@link #setupAnim} (a slow flap + halo spin); while airborne the
 * legs and arms hold a hovering pose.
 */
public class ArchangelFlameModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final ModelPart wingRight;
    private final ModelPart wingLeft;
    private final ModelPart halo;

    /** Settle angle of the wings (radians, about Z). */
    private static final float WING_LIFT = 0.42f;
    /** Sweep of the wings (radians, about Y). */
    private static final float WING_SWEEP = 0.35f;

    public ArchangelFlameModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        this.wingRight = body.getChild("wing_right");
        this.wingLeft = body.getChild("wing_left");
        // These names must match the parts created in createLayer; getChild on a missing name
        // fails at construction.
        this.halo = root.getChild("head").getChild("halo");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation none = CubeDeformation.NONE;

        // Helmet with an upright crest and side brows.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3f, -8f, -3.5f, 6f, 8f, 7f)
                        .texOffs(48, 52).addBox(-0.5f, -10.5f, -4.5f, 1f, 9f, 6f)      // upright crest
                        .texOffs(62, 52).addBox(-3.6f, -5f, -3.8f, 1f, 5f, 4f)         // brows
                        .texOffs(62, 52).mirror().addBox(2.6f, -5f, -3.8f, 1f, 5f, 4f),
                PartPose.ZERO);
        head.addOrReplaceChild("visor",
                CubeListBuilder.create().texOffs(72, 52)
                        .addBox(-0.4f, -6f, -3.6f, 0.8f, 4f, 0f),                      // flat visor slit
                PartPose.ZERO);
        // The halo: a pivot node above the crest holding eight thin bars in a ring; spun in setupAnim.
        PartDefinition halo = head.addOrReplaceChild("halo", CubeListBuilder.create(),
                // Slight forward pitch; the ring spins about this node's Y.
                PartPose.offsetAndRotation(0f, -11.5f, 0.5f, -0.22f, 0f, 0f));
        // Bars sit at z = r - 0.4, so the 0.8-thick middle of each bar lies on this radius.
        float r = 4.6f;        // ring radius
        // Bar length = 2*r*tan(pi/8) so the eight bars meet edge to edge.
        float seg = 2f * r * (float) Math.tan(Math.PI / 8);
        for (int k = 0; k < 8; k++) {
            halo.addOrReplaceChild("halo" + k,
                    CubeListBuilder.create().texOffs(96, 10).addBox(-seg / 2f, -0.4f, r - 0.4f, seg, 0.8f, 0.8f),
                    PartPose.rotation(0f, k * (float) Math.PI / 4f, 0f));
        }
        // HumanoidModel looks up a "hat" child, so an empty one must exist even though nothing is
        // drawn there.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // Body: collar, chest, waist and belt.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(74, 0).addBox(-3.5f, -1f, -2f, 7f, 1.5f, 4f)   // collar
                        .texOffs(26, 0).addBox(-4.5f, 0f, -2.5f, 9f, 7f, 5f)    // chest
                        .texOffs(54, 0).addBox(-3f, 7f, -2f, 6f, 5f, 4f)
                        .texOffs(96, 0).addBox(-4f, 10.5f, -2.3f, 8f, 2f, 4.6f), // belt
                PartPose.ZERO);
        body.addOrReplaceChild("gem_chest",
                CubeListBuilder.create().texOffs(96, 7).addBox(0.5f, 3f, -2.75f, 3f, 1.5f, 0.3f),
                PartPose.ZERO);

        // Flame wings from the shoulder blades; the left one is the mirrored copy.
        wing(body, "wing_right", -1);
        wing(body, "wing_left", 1);

        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create()
                        .texOffs(96, 32).addBox(-2f, -2f, -1.5f, 3f, 12f, 3f)
                        .texOffs(108, 32).addBox(-2.5f, 4f, -2f, 4f, 5f, 4f)
                        .texOffs(96, 48).addBox(-2f, 9f, -1.5f, 3f, 2.5f, 3f),
                PartPose.offset(-5f, 2f, 0f));
        // Spaulder, rolled outward off the shoulder.
        rightArm.addOrReplaceChild("pauldron",
                CubeListBuilder.create().texOffs(94, 16)
                        .addBox(-4f, -4f, -3.5f, 6f, 5f, 7f),
                PartPose.rotation(0f, 0f, 0.22f));
        rightArm.addOrReplaceChild("gem_arm",
                CubeListBuilder.create().texOffs(106, 10).addBox(-2.6f, 5.5f, -0.75f, 0f, 1.5f, 1.5f),
                PartPose.ZERO);
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create()
                        .texOffs(96, 32).mirror().addBox(-1f, -2f, -1.5f, 3f, 12f, 3f)
                        .texOffs(108, 32).mirror().addBox(-1.5f, 4f, -2f, 4f, 5f, 4f)
                        .texOffs(96, 48).mirror().addBox(-1f, 9f, -1.5f, 3f, 2.5f, 3f),
                PartPose.offset(5f, 2f, 0f));
        leftArm.addOrReplaceChild("pauldron",
                CubeListBuilder.create().texOffs(94, 16).mirror()
                        .addBox(-2f, -4f, -3.5f, 6f, 5f, 7f),
                PartPose.rotation(0f, 0f, -0.22f));
        leftArm.addOrReplaceChild("gem_arm",
                CubeListBuilder.create().texOffs(106, 10).addBox(2.6f, 5.5f, -0.75f, 0f, 1.5f, 1.5f),
                PartPose.ZERO);

        // Legs with greaves and toe caps.
        for (int side : new int[]{-1, 1}) {
            String name = side < 0 ? "right_leg" : "left_leg";
            CubeListBuilder leg = CubeListBuilder.create();
            if (side > 0) leg.mirror();
            leg.texOffs(0, 52).addBox(-1.5f, 0f, -1.5f, 3f, 6f, 3f)
                    .texOffs(12, 52).addBox(-2f, 4.5f, -2.3f, 4f, 2.5f, 1f)
                    .texOffs(22, 52).addBox(-2f, 6f, -2f, 4f, 6f, 4f)
                    .texOffs(38, 52).addBox(-1f, 10f, -4f, 2f, 2f, 2f);   // toe cap
            // Legs pivot at the hip, 2 units either side of centre and 12 units down, which is
            // where the walk swing from super rotates them.
            PartDefinition l = root.addOrReplaceChild(name, leg, PartPose.offset(side * 2f, 12f, 0f));
            l.addOrReplaceChild("gem_shin",
                    CubeListBuilder.create().texOffs(110, 10).addBox(-0.75f, 7.5f, -2.05f, 1.5f, 1.5f, 0f),
                    PartPose.ZERO);
        }

        // The 128x128 atlas must match archangel_flame.png so the texOffs regions line up.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** A wing: plates hinged off the shoulder blade (pivot at x=±2.5), angled up and swept back. */
    private static void wing(PartDefinition body, String name, int side) {
        // Right wing (side=-1) extends toward -X (character's right); the left wing mirrors the cubes to +X.
        CubeListBuilder feathers = CubeListBuilder.create();
        // mirror() is set before the cubes are added, so only the left wing's cubes use the
        // flipped texture.
        if (side > 0) feathers.mirror();
        // Float copy of side, used to flip the sweep and lift signs for each wing.
        float s = side;
        feathers
                .texOffs(0, 16).addBox(side < 0 ? -24f : 0f, -4f, 0f, 24f, 7f, 1.5f)          // main plate
                .texOffs(52, 24).addBox(side < 0 ? -27f : 22f, -8f, 0.15f, 5f, 5f, 1.2f)   // tip cap
                .texOffs(52, 16).addBox(side < 0 ? -18f : 2f, 3f, 0.15f, 16f, 5f, 1.2f);   // secondary plate
        // The rest rotation set here is overwritten every frame by setupAnim, which rebuilds it
        // from WING_LIFT and WING_SWEEP.
        PartDefinition wing = body.addOrReplaceChild(name, feathers,
                PartPose.offsetAndRotation(side * 2.5f, 2f, 2.5f, 0f, -s * WING_SWEEP, -s * WING_LIFT));
        // Flat flame overlay below the plates.
        wing.addOrReplaceChild("flame",
                CubeListBuilder.create().texOffs(0, 32).addBox(side < 0 ? -28f : 0f, 2f, 0.75f, 28f, 14f, 0f),
                PartPose.ZERO);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // super runs first so the walk pose is set; the lines after it overwrite wings, halo, legs
        // and arms.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // 0.12 rad per tick gives one flap cycle in about 2π/0.12 ≈ 52 ticks.
        float t = ageInTicks * 0.12f;
        float flap = Mth.sin(t) * 0.10f;       // slow flap
        // The two wings flap in opposite sign so they open and close together as mirror images;
        // the sign here is reversed from the rest pose built in wing().
        wingRight.zRot = WING_LIFT + flap;
        wingLeft.zRot = -WING_LIFT - flap;
        wingRight.yRot = WING_SWEEP + flap * 0.5f;
        wingLeft.yRot = -WING_SWEEP - flap * 0.5f;
        // ageInTicks grows without bound, so this angle keeps rising; it is only used as a
        // rotation, so wrapping is not needed.
        halo.yRot = ageInTicks * 0.03f;        // the halo turns slowly
        // While airborne, hold a hovering pose instead of the walk swing; arms only when not attacking.
        if (!entity.onGround()) {
            // Legs use 0.7 of the flap rate and opposite phases, so they drift out of step with
            // the wings.
            this.rightLeg.xRot = 0.18f + Mth.sin(t * 0.7f) * 0.06f;
            this.leftLeg.xRot = 0.06f - Mth.sin(t * 0.7f) * 0.06f;
            this.leftLeg.yRot = 0f;
            this.rightLeg.yRot = 0f;
            // Arms are only overridden when no attack swing is running, so the attack animation
            // from super still shows.
            if (this.attackTime <= 0f) {
                this.rightArm.xRot = -0.25f + Mth.sin(t) * 0.04f;
                this.leftArm.xRot = 0.05f + Mth.sin(t) * 0.04f;
            }
        }
    }
}
