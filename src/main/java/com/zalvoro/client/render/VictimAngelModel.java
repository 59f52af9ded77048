/*
 * Defines and animates a floating creature whose parts all hang from one body part, so any move or
 * rotation of body carries every other part with it. createLayer builds the geometry through a
 * single UvPacker, which hands out texture tiles by key. Boxes that share a key, such as both arms
 * or all halo segments, reuse one tile. The constructor looks up the animated parts by the names
 * createLayer gives them. setupAnim overwrites their pose values every frame from age, limb swing
 * and head angles.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Modèle de l'ange victime : corps flottant (tête, museau, torse, ventre), bras + patte,
 * jambes pendantes + pied, queue + bout, deux ailes en branches bourgeonnantes et une auréole
 * d'os tournant au-dessus de la tête. Les UV sont allouées par {@link UvPacker}.
 */
public class VictimAngelModel<T extends LivingEntity> extends EntityModel<T> {

    /**
     * createLayer and setupAnim both use this constant, so the bobbing motion always centres on
     * the height the body was built at.
     */
    private static final float BASE_Y = 8.5F; // hauteur de repos du corps
    /**
     * Segment k is placed at angle k·2π/HALO_SEGMENTS; with 8 segments that is one every π/4 rad.
     */
    private static final int HALO_SEGMENTS = 8; // segments de l'auréole

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart armL, armR, legL, legR, tail;
    private final ModelPart wingL, wingR; // ailes en branches partant du dos
    private final ModelPart halo;         // auréole tournante

    public VictimAngelModel(ModelPart root) {
        this.root = root;
        // These names must match the ones createLayer passes to addOrReplaceChild.
        this.body = root.getChild("body");
        // The limbs, tail, wings and halo were added under body, not root, so they are looked up
        // from body.
        this.armL = body.getChild("arm_l");
        this.armR = body.getChild("arm_r");
        this.legL = body.getChild("leg_l");
        this.legR = body.getChild("leg_r");
        this.tail = body.getChild("tail");
        this.wingL = body.getChild("wing_l");
        this.wingR = body.getChild("wing_r");
        this.halo = body.getChild("halo");
    }

    /**
     * Une aile = une branche principale portant des bourgeons, deux fourches et une brindille ;
     * {@code s} = +1/-1 selon le côté.
     */
    private static void wing(UvPacker uv, PartDefinition body, String name, float s) {
        // Branche principale et ses bourgeons.
        CubeListBuilder main = CubeListBuilder.create();
        // The branch box runs from y = 0 up to y = -12, so the branch grows upward from the pivot
        // it is given below.
        uv.box(main, "branch.main", -0.40F, -12.0F, -0.40F, 0.80F, 12.0F, 0.80F);
        uv.box(main, "bud", -0.45F, -12.80F, -0.45F, 0.90F, 0.90F, 0.90F);
        uv.box(main, "bud.small", 0.30F, -6.0F, -0.30F, 0.60F, 0.60F, 0.60F);
        // The three bud.small boxes share one key. computeIfAbsent allocates the tile only on
        // first use, so later calls reuse it, including those in forks, twigs and the second wing.
        uv.box(main, "bud.small", -0.90F, -9.6F, -0.30F, 0.60F, 0.60F, 0.60F);
        uv.box(main, "bud.small", 0.30F, -11.0F, -0.30F, 0.60F, 0.60F, 0.60F);
        // The sign s flips the X offset and the Y and Z rotations. The 0.30 X rotation is the same
        // on both sides, so both wings lean back by the same amount.
        PartDefinition w = body.addOrReplaceChild(name, main,
                PartPose.offsetAndRotation(s * 3.6F, -10.5F, 2.2F, 0.30F, s * 0.25F, s * 0.42F));

        // Deux fourches, vers l'extérieur et vers l'intérieur.
        CubeListBuilder fork = CubeListBuilder.create();
        uv.box(fork, "branch.fork", -0.3F, -5.0F, -0.3F, 0.6F, 5.0F, 0.6F);
        uv.box(fork, "bud", -0.45F, -5.80F, -0.45F, 0.90F, 0.90F, 0.90F);
        uv.box(fork, "bud.small", 0.25F, -3.0F, -0.30F, 0.6F, 0.6F, 0.6F);
        // One fork builder is attached twice, so both forks share geometry and texture. Only their
        // poses differ: heights -4.5 and -8.2 along the branch, and Z rotations s·0.70 and
        // -s·0.50, which lean in opposite directions.
        w.addOrReplaceChild("fork_out", fork,
                PartPose.offsetAndRotation(0.0F, -4.50F, 0.0F, 0.0F, 0.0F, s * 0.70F));
        w.addOrReplaceChild("fork_in", fork,
                PartPose.offsetAndRotation(0.0F, -8.20F, 0.0F, 0.15F, 0.0F, -s * 0.50F));

        // Brindille basse.
        CubeListBuilder twig = CubeListBuilder.create();
        uv.box(twig, "branch.twig", -0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F);
        uv.box(twig, "bud.small", -0.3F, -3.50F, -0.3F, 0.6F, 0.6F, 0.6F);
        // The twig is pinned low on the branch, at y = -1.8, and its Z rotation of s·1.0 rad is
        // the widest angle of the three offshoots.
        w.addOrReplaceChild("twig", twig,
                PartPose.offsetAndRotation(0.0F, -1.80F, 0.0F, -0.20F, 0.0F, s * 1.0F));
    }

    public static LayerDefinition createLayer() {
        // The packer's 128 by 64 must match the size given to LayerDefinition.create below. alloc
        // throws IllegalStateException if the tiles overflow that height.
        UvPacker uv = new UvPacker("victim_angel", 128, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder b = CubeListBuilder.create();
        // Tête : un bloc de base et trois sections croisées qui l'arrondissent.
        uv.box(b, "skin.head", -5.0F, -11.5F, -6.5F, 10.0F, 9.0F, 11.0F);
        // Each cross section reaches past the 10×9×11 base block along one axis and stays inside
        // it along the other two. For example, head_x is 11.4 wide, 6.6 tall and 8.6 deep, which
        // rounds off the block.
        uv.box(b, "skin.head_x", -5.7F, -10.3F, -5.3F, 11.4F, 6.6F, 8.6F);
        uv.box(b, "skin.head_y", -4.1F, -12.6F, -5.3F, 8.2F, 11.0F, 8.6F);
        uv.box(b, "skin.head_z", -4.1F, -10.3F, -7.7F, 8.2F, 6.6F, 13.4F);
        // Museau
        uv.box(b, "face.snout", -3.6F, -5.4F, -8.4F, 7.2F, 4.2F, 3.6F);
        uv.box(b, "skin.torso", -4.0F, -2.5F, -3.5F, 8.0F, 8.0F, 7.5F);
        // Ventre, en saillie devant le torse.
        uv.box(b, "skin.belly", -3.5F, 0.0F, -4.6F, 7.0F, 5.0F, 1.5F);
        // The 0.12 rad forward tilt set here is also the base that setupAnim uses for xRot.
        PartDefinition body = root.addOrReplaceChild("body", b,
                PartPose.offsetAndRotation(0.0F, BASE_Y, 0.0F, 0.12F, 0.0F, 0.0F));

        // With i = 0 the loop uses s = +1 and the name arm_l; with i = 1 it uses s = -1 and arm_r.
        // Both arms share the skin.arm key, so the second pass allocates no new tile.
        for (int i = 0; i < 2; i++) { // bras + patte, tendus vers l'avant
            float s = i == 0 ? 1F : -1F;
            PartDefinition arm = body.addOrReplaceChild(i == 0 ? "arm_l" : "arm_r",
                    uv.box(CubeListBuilder.create(), "skin.arm", -1.0F, 0.0F, -1.0F, 2.0F, 3.5F, 2.0F),
                    PartPose.offsetAndRotation(s * 2.4F, -1.2F, -4.0F, -0.7F, 0.0F, -s * 0.15F));
            // The paw's offset of 3.1 sits just inside the arm's 3.5 length, so the paw overlaps
            // the arm's end.
            arm.addOrReplaceChild("paw",
                    uv.box(CubeListBuilder.create(), "skin.paw", -1.2F, 0.0F, -1.6F, 2.4F, 1.4F, 2.6F),
                    PartPose.offsetAndRotation(0.0F, 3.1F, 0.0F, 0.5F, 0.0F, 0.0F));
        }
        for (int i = 0; i < 2; i++) { // jambes : cuisse + pied
            float s = i == 0 ? 1F : -1F;
            PartDefinition leg = body.addOrReplaceChild(i == 0 ? "leg_l" : "leg_r",
                    uv.box(CubeListBuilder.create(), "skin.thigh", -1.4F, 0.0F, -1.4F, 2.8F, 3.5F, 2.8F),
                    PartPose.offsetAndRotation(s * 2.0F, 5.0F, 0.5F, 0.1F, 0.0F, s * 0.08F));
            // As with the paw, the foot's offset of 3.2 sits inside the thigh's 3.5 length, so the
            // two pieces meet without a gap.
            leg.addOrReplaceChild("foot",
                    uv.box(CubeListBuilder.create(), "skin.foot", -1.3F, 0.0F, -2.2F, 2.6F, 1.2F, 3.2F),
                    PartPose.offset(0.0F, 3.2F, 0.0F));
        }

        // Queue + bout
        PartDefinition tail = body.addOrReplaceChild("tail",
                uv.box(CubeListBuilder.create(), "skin.tail", -0.75F, 0.0F, -0.75F, 1.5F, 4.0F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.8F, 3.2F, 0.55F, 0.0F, 0.0F));
        // The tip is placed at 3.6, inside the tail's 4.0 length, and bends a further 0.35 rad on
        // top of the tail's own rotation.
        tail.addOrReplaceChild("tip",
                uv.box(CubeListBuilder.create(), "skin.tail_tip", -0.5F, 0.0F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.6F, 0.0F, 0.35F, 0.0F, 0.0F));

        // Ailes symétriques, seul le signe s change.
        wing(uv, body, "wing_l", 1.0F);
        // The right wing uses the same keys as the left, so it takes no new texture space.
        wing(uv, body, "wing_r", -1.0F);

        // Auréole : anneau de segments disposés en cercle au-dessus de la tête, légèrement incliné.
        PartDefinition halo = body.addOrReplaceChild("halo", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -15.6F, -1.0F, 0.18F, 0.0F, 0.0F));
        // Segment k sits at (r·cos a, 0, r·sin a), and its yRot of -a + π/2 turns the bar so it is
        // tangent to the circle. For k = 2, a = π/2: the position is (0, 0, 3.8) and yRot is 0, so
        // the bar's long X axis follows the ring.
        float r = 3.8F;
        for (int k = 0; k < HALO_SEGMENTS; k++) {
            float a = k * (float) Math.PI * 2.0F / HALO_SEGMENTS;
            CubeListBuilder os = CubeListBuilder.create();
            // All eight segments share the halo key and so share one tile.
            uv.box(os, "halo", -1.6F, -0.35F, -0.4F, 3.2F, 0.7F, 0.8F);
            halo.addOrReplaceChild("seg" + k, os, PartPose.offsetAndRotation(
                    Mth.cos(a) * r, 0.0F, Mth.sin(a) * r, 0.0F, -a + (float) Math.PI / 2, 0.0F));
        }

        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * Sets pose values on each frame without building on the previous frame's values, so the
     * result depends only on the current arguments.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Flottement lent et orientation du corps selon le regard.
        body.y = BASE_Y + Mth.sin(ageInTicks * 0.08F) * 0.6F;
        // xRot is the 0.12 rest tilt, plus a wobble of ±0.04, plus 20% of headPitch converted from
        // degrees. For example, a headPitch of 30° adds 0.2 × 0.524 ≈ 0.105 rad.
        body.xRot = 0.12F + Mth.sin(ageInTicks * 0.05F) * 0.04F + headPitch * ((float) Math.PI / 180F) * 0.2F;
        // The body turns by only 30% of the head yaw.
        body.yRot = netHeadYaw * ((float) Math.PI / 180F) * 0.3F;
        body.zRot = Mth.sin(ageInTicks * 0.037F) * 0.05F; // roulis lent

        // Jambes pendantes : pédalent en déplacement, oscillent doucement au repos.
        float pedal = Mth.sin(limbSwing * 0.6F) * 0.35F * limbSwingAmount;
        // At rest the two legs' sine terms are π apart, so they swing in opposite directions.
        // pedal is added to one leg and subtracted from the other; it is zero when limbSwingAmount
        // is 0.
        legL.xRot = 0.1F + Mth.sin(ageInTicks * 0.1F) * 0.12F + pedal;
        legR.xRot = 0.1F + Mth.sin(ageInTicks * 0.1F + (float) Math.PI) * 0.12F - pedal;
        armL.xRot = -0.7F + Mth.sin(ageInTicks * 0.13F) * 0.08F;
        // A 1.7 rad phase offset keeps the two arms from moving in step.
        armR.xRot = -0.7F + Mth.sin(ageInTicks * 0.13F + 1.7F) * 0.08F;
        tail.yRot = Mth.sin(ageInTicks * 0.09F) * 0.3F;

        // Ailes : balancement lent ; l'auréole tourne sur elle-même.
        float sway = Mth.sin(ageInTicks * 0.06F) * 0.06F;
        // The ±0.42 bases repeat the s·0.42 rest rotation from createLayer. sway has the opposite
        // sign on each side, so the wings open and close as mirror images.
        wingL.zRot = 0.42F + sway;
        wingR.zRot = -0.42F - sway;
        // The angle keeps growing with age and is never wrapped. Because the segments are children
        // of halo, rotating halo turns the whole ring.
        this.halo.yRot = ageInTicks * 0.02F;
    }

    /**
     * Rendering root draws the whole part tree in one call, with the colour passed through as a
     * tint.
     */
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay,
            int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
