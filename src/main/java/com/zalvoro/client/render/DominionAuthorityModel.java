package com.zalvoro.client.render;

import com.zalvoro.entity.DominionAuthorityEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/// The Dominion Authority: a robed humanoid with three tiers of wings on its
/// body, a halo of ring segments and rays behind its head, and a tablet held
/// in the left hand that is hidden once the entity no longer has it.
public class DominionAuthorityModel<T extends LivingEntity> extends HumanoidModel<T> {

    /// Resting lift (z roll) and sweep (y yaw) in radians for the
    /// upper / middle / lower wing tiers; negated on the left side.
    private static final float[] LIFT = {  0.75f,  0.12f,  -0.62f };
    /**
     * The three arrays and wingsRight/wingsLeft are all indexed by tier, so they must keep the
     * same length and order.
     */
    private static final float[] SWEEP = { 0.32f,  0.42f,   0.28f };
    private static final String[] TIERS = { "upper", "middle", "lower" };

    private final ModelPart[] wingsRight = new ModelPart[3];
    private final ModelPart[] wingsLeft = new ModelPart[3];
    private final ModelPart tablet;

    public DominionAuthorityModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        for (int i = 0; i < 3; i++) {
            // The names have to match those made by wing() exactly, otherwise getChild fails here
            // when the model is baked.
            wingsRight[i] = body.getChild("wing_" + TIERS[i] + "_right");
            wingsLeft[i] = body.getChild("wing_" + TIERS[i] + "_left");
        }
        // The tablet is looked up through left_arm, so it moves with that arm and is hidden along
        // with it.
        tablet = root.getChild("left_arm").getChild("tablet");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ---- HEAD: head block, crest and side pieces, brow gem, halo ----
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-3.0f, -7.0f, -3.5f, 6.0f, 7.0f, 7.0f)
                // central crest and the two side pieces, the left mirrored
                .texOffs(28, 0).addBox(-0.5f, -14.0f, -3.0f, 1.0f, 8.0f, 6.0f)
                .texOffs(44, 0).addBox(-3.6f, -5.0f, -3.4f, 1.0f, 4.0f, 4.0f)
                .texOffs(44, 0).mirror().addBox(2.6f, -5.0f, -3.4f, 1.0f, 4.0f, 4.0f),
                PartPose.ZERO);
        // gem on the brow, just in front of the face
        head.addOrReplaceChild("gem_brow", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-1.0f, -5.5f, -3.9f, 2.0f, 2.0f, 0.5f),
                PartPose.ZERO);
        // empty pivot behind the head that the halo pieces hang from
        PartDefinition halo = head.addOrReplaceChild("halo",
                CubeListBuilder.create(), PartPose.offset(0.0f, -6.0f, 5.5f));
        // The halo ring: 12 segments, each its own bone rotated by 30°; the
        // segment length is the side of a 12-gon around the given radius.
        float plateCenter = 5.5f;
        int ringSize = 12;
        // Side of a regular 12-gon around radius 5.5: 2 x 5.5 x tan(15°) is about 2.95, so the
        // segments touch end to end.
        float bead = plateCenter * 2.0f * (float) Math.tan(Math.PI / ringSize);
        for (int k = 0; k < ringSize; k++) {
            // Each segment's box starts at -radius, and its own rotation of k x 30° swings it
            // round the pivot; k x pi / 6 equals k x 2pi / 12.
            halo.addOrReplaceChild("halo_ring" + k, CubeListBuilder.create()
                    .texOffs(64, 0).addBox(-bead / 2.0f, -plateCenter - 0.4f, -0.4f,
                            bead, 0.8f, 0.8f),
                    PartPose.rotation(0.0f, 0.0f, k * (float) Math.PI / (ringSize / 2.0f)));
        }
        // 8 rays outside the ring, every 45°, alternating long and short.
        for (int k = 0; k < 8; k++) {
            // Rays start 0.6 past the ring's inner edge and grow outward, so a long ray reaches
            // radius 5.5 + 0.6 + 7 = 13.1.
            boolean longRay = k % 2 == 0;
            float rayLength = longRay ? 7.0f : 4.0f;
            halo.addOrReplaceChild("halo_ray" + k, CubeListBuilder.create()
                    .texOffs(longRay ? 72 : 76, 0)
                    .addBox(-0.4f, -plateCenter - 0.6f - rayLength, -0.3f, 0.8f, rayLength, 0.6f),
                    PartPose.rotation(0.0f, 0.0f, k * (float) Math.PI / 4.0f));
        }

        // ---- HAT: empty ----
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

        // ---- BODY: robes + the three wing tiers ----
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.0f, 0.0f, -2.5f, 8.0f, 7.0f, 5.0f)    // torso
                .texOffs(28, 16).addBox(-3.0f, 7.0f, -2.0f, 6.0f, 4.0f, 4.0f)   // under-robe
                // collar band
                .texOffs(50, 16).addBox(-3.5f, -1.0f, -2.25f, 7.0f, 1.5f, 4.5f),
                PartPose.ZERO);
        // gem on the chest
        body.addOrReplaceChild("gem_chest", CubeListBuilder.create()
                .texOffs(80, 16).addBox(-1.0f, 2.5f, -2.8f, 2.0f, 2.0f, 0.3f),
                PartPose.ZERO);
        // three widening skirt layers in place of legs
        body.addOrReplaceChild("skirt", CubeListBuilder.create()
                .texOffs(0, 32).addBox(-4.5f, 9.0f, -3.0f, 9.0f, 7.0f, 6.0f)     // waist
                .texOffs(32, 32).addBox(-5.5f, 13.0f, -3.8f, 11.0f, 7.0f, 7.6f)   // middle
                .texOffs(72, 32).addBox(-6.5f, 17.0f, -4.6f, 13.0f, 7.5f, 9.2f),  // hem
                PartPose.ZERO);
        // Right (-1) and left (+1) are made for every tier; the constructor expects all six.
        for (int i = 0; i < 3; i++) {
            wing(body, i, -1);
            wing(body, i, 1);
        }

        // arms, the left mirrored texel-wise
        PartDefinition rightArm = root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(0, 52).addBox(-2.0f, -2.0f, -1.5f, 3.0f, 11.0f, 3.0f)     // plain arm
                // wrist wrap
                .texOffs(16, 52).addBox(-2.3f, 5.0f, -1.8f, 3.6f, 4.0f, 3.6f),
                PartPose.offset(-5.0f, 2.0f, 0.0f));
        // shoulder pauldron, tilted outward
        rightArm.addOrReplaceChild("pauldron", CubeListBuilder.create()
                .texOffs(32, 52).addBox(-3.5f, -3.5f, -3.0f, 5.0f, 4.0f, 6.0f),
                PartPose.rotation(0.0f, 0.0f, 0.25f));
        PartDefinition leftArm = root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 52).mirror().addBox(-1.0f, -2.0f, -1.5f, 3.0f, 11.0f, 3.0f)
                .texOffs(16, 52).mirror().addBox(-1.3f, 5.0f, -1.8f, 3.6f, 4.0f, 3.6f),
                PartPose.offset(5.0f, 2.0f, 0.0f));
        leftArm.addOrReplaceChild("pauldron", CubeListBuilder.create()
                .texOffs(32, 52).mirror().addBox(-1.5f, -3.5f, -3.0f, 5.0f, 4.0f, 6.0f),
                PartPose.rotation(0.0f, 0.0f, -0.25f));
        // the tablet at the left hand
        PartDefinition tablet = leftArm.addOrReplaceChild("tablet", CubeListBuilder.create()
                .texOffs(56, 52).addBox(-2.5f, 0.0f, -3.0f, 5.0f, 0.6f, 6.0f),
                PartPose.offset(0.5f, 10.0f, 0.0f));
        // flat glyph plane just off the tablet's face so the two don't z-fight
        tablet.addOrReplaceChild("glyph", CubeListBuilder.create()
                .texOffs(80, 52).addBox(-2.0f, 0.65f, -2.5f, 4.0f, 0.0f, 5.0f),
                PartPose.ZERO);

        // HumanoidModel needs leg parts; they carry no cubes because the skirt on the body stands
        // in for them, and setupAnim keeps them still.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create(), PartPose.offset(-2.0f, 12.0f, 0.0f));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create(), PartPose.offset(2.0f, 12.0f, 0.0f));
        // 256x128 has to cover the widest u used, the upper coverts at 48 plus the wing's unwrap.
        return LayerDefinition.create(mesh, 256, 128);
    }

    // Per tier (upper / middle / lower): bone length, feather depth, covert depth
    // (0 = no coverts).
    private static final float[] HALF_SPAN = { 22.0f, 15.0f, 12.0f };
    /**
     * Zero turns off the covert plane for that tier; wing() tests it with > 0.
     */
    private static final float[] COVERT = { 6.0f, 5.0f, 0.0f };
    private static final float[] FEATHER = { 12.0f, 9.0f, 10.0f };

    /// One wing: a bone with a feather plane and, where the tier has them,
    /// a covert plane beneath it; the upper tier also carries an orb.
    /// Side {@literal <}0 is the right wing, side {@literal >}0 the left,
    /// mirrored texel-wise.
    private static void wing(PartDefinition body, int tier, int side) {
        int[][] art = { // bone u/v, feathers u/v, coverts u/v
            { 0, 96, 0, 100, 48, 96 },
            { 100, 96, 100, 100, 160, 96 },
            { 184, 96, 134, 100, 0, 0 }
        };
        float[][] pivot = { { 2.5f, 1.5f, 2.5f }, { 3.0f, 6.0f, 2.2f }, { 3.5f, 12.0f, 3.0f } };
        float halfSpan = HALF_SPAN[tier];
        // On the right, the box spans -halfSpan..0 and on the left 0..halfSpan, so both wings grow
        // outward from their pivot.
        float x0 = side < 0 ? -halfSpan : 0.0f;    // grows away from the body either way
        CubeListBuilder quill = CubeListBuilder.create();
        if (side > 0) { quill.mirror(); }
        quill.texOffs(art[tier][0], art[tier][1])
                .addBox(x0, -1.0f, 0.0f, halfSpan, tier == 0 ? 2.0f : 1.5f, 1.2f);
        PartDefinition wing = body.addOrReplaceChild("wing_" + TIERS[tier] + (side < 0 ? "_right" : "_left"),
                quill, PartPose.offsetAndRotation(side * pivot[tier][0], pivot[tier][1], pivot[tier][2],
                        0.0f, -side * SWEEP[tier], -side * LIFT[tier]));
        CubeListBuilder feather = CubeListBuilder.create();
        if (side > 0) { feather.mirror(); }
        wing.addOrReplaceChild("feathers", feather.texOffs(art[tier][2], art[tier][3])
                .addBox(x0, 0.5f, 0.6f, halfSpan, FEATHER[tier], 0.0f), PartPose.ZERO);
        if (COVERT[tier] > 0.0f) {
            CubeListBuilder shadow = CubeListBuilder.create();
            if (side > 0) { shadow.mirror(); }
            wing.addOrReplaceChild("coverts", shadow.texOffs(art[tier][4], art[tier][5])
                    .addBox(side < 0 ? -halfSpan * 0.7f : 0.0f, 0.3f, 1.0f, halfSpan * 0.7f, COVERT[tier], 0.0f),
                    PartPose.ZERO);
        }
        // With side x 14 the orb sits 14 units out along the bone, on the same side as the wing.
        if (tier == 0) {
            // orb above the upper wing bone
            wing.addOrReplaceChild("orb", CubeListBuilder.create()
                    .texOffs(84, 96).addBox(side * 14.0f - 1.5f, -4.0f, -0.9f, 3.0f, 3.0f, 3.0f),
                    PartPose.ZERO);
        }
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // At 0.09 per tick one full flap takes about 2pi / 0.09, about 70 ticks.
        float t = ageInTicks * 0.09f;
        // slow flap, each lower tier a little behind the one above it;
        // the upper tier swings widest
        for (int i = 0; i < 3; i++) {
            // The phase lag is 0.7 radians per tier; the amplitude is 0.14 on the upper tier and
            // 0.08 below it.
            float flap = Mth.sin(t - i * 0.7f) * (i == 0 ? 0.14f : 0.08f);
            wingsRight[i].zRot = LIFT[i] + flap;
            wingsLeft[i].zRot = -LIFT[i] - flap;
            wingsRight[i].yRot = SWEEP[i] + flap * 0.4f;
            wingsLeft[i].yRot = -SWEEP[i] - flap * 0.4f;
        }
        // Entities of other types always show the tablet; only a DominionAuthorityEntity without
        // it hides it.
        boolean tabletWhole = !(entity instanceof DominionAuthorityEntity d) || d.hasTablet();
        tablet.visible = tabletWhole;

        // right arm held forward unless an attack swing is animating it
        if (attackTime <= 0.0f) {
            rightArm.xRot = -0.55f + Mth.sin(t) * 0.04f;
            rightArm.yRot = -0.1f;
            rightArm.zRot = 0.08f;
        }
        // left arm raised to present the tablet, lowered once it is gone
        leftArm.xRot = tabletWhole ? -1.05f + Mth.sin(t + 1.0f) * 0.03f : -0.2f + Mth.sin(t + 1.0f) * 0.04f;
        leftArm.yRot = tabletWhole ? 0.25f : 0.0f;
        leftArm.zRot = -0.08f;
        // super.setupAnim gives the legs a walking swing; zeroing it keeps the empty leg pivots
        // still.
        leftLeg.xRot = 0.0f;
        rightLeg.xRot = 0.0f;
    }
}
