/*
 * Builds and animates a many-limbed creature model. createLayer lays out a core with eleven heads,
 * ten seven-segment crown tentacles, four five-segment flank tentacles and five three-part legs,
 * all packed onto one 256 by 128 texture. The constructor then looks up those parts by the names
 * createLayer gave them, so the two must agree. Tentacle segments are nested so each hangs off the
 * one before. setupAnim sets each joint relative to its parent every frame and adds a lash, driven
 * by the entity's sweep counter, on top of the idle waves.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.entity.DarkYoungEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Dark Young: a fleshy core topped by a crown of ten tentacles, four
 * flank tentacles, eleven heads (three with tongues) and five jointed legs.
 */
public class DarkYoungModel extends EntityModel<DarkYoungEntity> {

    /**
     * These counts size both the part arrays and the layout loops in createLayer, so changing one
     * changes how many parts are built and looked up.
     */
    public static final int LEGS = 5;
    public static final int CROWN = 10;
    public static final int FLANK = 4;
    public static final int SEGMENTS = 7;
    public static final int FLANK_SEGMENTS = 5;
    public static final int HEADS = 11;
    public static final int TONGUES = 3;

    /** Rest curl of each crown segment; some arms mirror it via crownSign. */
    private static final float[] CROWN_CURVE = {0.42F, 0.1F, -0.12F, -0.18F, -0.05F, 0.35F, 0.7F};
    /**
     * Rest curl per flank segment; the first value is the large bend at the root joint, and only
     * that one takes the lash.
     */
    private static final float[] FLANK_CURVE = {1.35F, -0.35F, -0.35F, -0.3F, 0.45F};

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart[] thighs = new ModelPart[LEGS];
    private final ModelPart[] heads = new ModelPart[HEADS];
    private final ModelPart[] tongues = new ModelPart[TONGUES];
    private final ModelPart[][] crown = new ModelPart[CROWN][SEGMENTS];
    private final ModelPart[][] flank = new ModelPart[FLANK][FLANK_SEGMENTS];
    /**
     * Filled in the constructor: arms 1, 4 and 7 (i % 3 == 1) get -1 and curl their outer segments
     * the other way, while the rest get 1.
     */
    private final float[] crownSign = new float[CROWN];

    public DarkYoungModel(final ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        for (int i = 0; i < LEGS; i++) {
            // Legs hang off root rather than body, so the body's bob and sway in setupAnim leave
            // them in place.
            thighs[i] = root.getChild("leg" + i).getChild("thigh");
        }
        for (int i = 0; i < HEADS; i++) {
            heads[i] = body.getChild("head" + i);
        }
        for (int i = 0; i < TONGUES; i++) {
            // Heads 0, 2 and 4 are the ring heads built with tongues, so i * 2 for i from 0 to 2
            // must match the tongue choice in createLayer.
            tongues[i] = heads[i * 2].getChild("tongue");
        }
        for (int i = 0; i < CROWN; i++) {
            crownSign[i] = (i % 3 == 1) ? -1.0F : 1.0F;
            ModelPart p = body;
            for (int k = 0; k < SEGMENTS; k++) {
                // The root segment is named crown<i>_0 and each later one seg_<k>, nested under
                // the one before; each seg_<k> has a different parent, so the repeated names do
                // not collide.
                p = p.getChild((k == 0 ? "crown" + i : "seg") + "_" + k);
                crown[i][k] = p;
            }
        }
        for (int i = 0; i < FLANK; i++) {
            ModelPart p = body;
            for (int k = 0; k < FLANK_SEGMENTS; k++) {
                p = p.getChild((k == 0 ? "flank" + i : "seg") + "_" + k);
                flank[i][k] = p;
            }
        }
    }

    /**
     * Adds one head box, centered in x and y and reaching d units forward, placed at the given
     * angle and radius around the core, with yaw -(angle + π/2) taken from the same angle.
     */
    private static void head(final UvPacker uv, final PartDefinition body, final int i,
                             final String key, final float w, final float h, final float d, final float angle,
                             final float radius, final float y, final float tilt, final boolean tongue) {
        final PartDefinition head = body.addOrReplaceChild("head" + i,
                uv.box(CubeListBuilder.create(), key, -w / 2.0F, -h / 2.0F, -d, w, h, d),
                PartPose.offsetAndRotation(Mth.cos(angle) * radius, y, Mth.sin(angle) * radius,
                        tilt, -(angle + Mth.HALF_PI), 0.0F));
        if (tongue) {
            final CubeListBuilder t = CubeListBuilder.create();
            uv.box(t, "tongue", -1.0F, 0.0F, -0.6F, 2.0F, 5.0F, 1.2F);
            uv.box(t, "tongue_tip", -0.7F, 4.6F, -0.3F, 1.4F, 2.4F, 1.0F);
            head.addOrReplaceChild("tongue", t,
                    PartPose.offsetAndRotation(0.0F, h / 2.0F - 2.2F, -d - 0.2F, 0.35F, 0.0F, 0.0F));
        } else {
            // Heads without a tongue still get an empty tongue child, so every head has the same
            // children.
            head.addOrReplaceChild("tongue", CubeListBuilder.create(), PartPose.ZERO);
        }
    }

    public static LayerDefinition createLayer() {
        // The 256 by 128 size here must match LayerDefinition.create at the end of this method.
        final UvPacker uv = new UvPacker("dark_young", 256, 128);
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The fleshy core.
        final PartDefinition body = root.addOrReplaceChild("body",
                uv.box(CubeListBuilder.create(), "flesh.core", -10.0F, -13.0F, -10.0F, 20.0F, 13.0F, 20.0F),
                PartPose.offset(0.0F, 13.0F, 0.0F));

        // Six heads ringed around the core (every other one with a tongue),
        // four higher up, and one on top.
        final float pi = Mth.PI;
        for (int i = 0; i < 6; i++) {
            // Ring heads are 60 degrees apart, starting at 30: head 0 sits at π/6 and head 3 at
            // 7π/6, each 7 units out, and odd heads are shifted 0.8 along y.
            final float a = i * 2 * pi / 6.0F + pi / 6.0F;
            head(uv, body, i, "head.a", 14.0F, 12.0F, 8.0F, a, 7.0F, -5.5F + i % 2 * 0.8F, 0.08F,
                    i == 0 || i == 2 || i == 4);
        }
        for (int i = 0; i < 4; i++) {
            final float a = i * pi / 2.0F;
            head(uv, body, 6 + i, "head.b", 11.0F, 10.0F, 8.0F, a, 5.0F, -12.0F, -0.55F, false);
        }
        // Radius 0 puts the last head on the core's axis, at y -13.5 and with the steepest tilt.
        head(uv, body, 10, "head.c", 11.0F, 10.0F, 8.0F, 0.0F, 0.0F, -13.5F, -1.5F, false);

        // The crown: ten tentacles on alternating radii, tapering 6.2 -> 1.6.
        final float[] tw = {6.2F, 5.4F, 4.6F, 3.8F, 3.0F, 2.3F, 1.6F};
        for (int i = 0; i < CROWN; i++) {
            // Odd arms get an extra 0.15 radians and sit on the inner 4.0 radius, while even arms
            // sit on the outer 7.5, giving two staggered rings.
            final float a = i * 2 * pi / CROWN + (i % 2) * 0.15F;
            final float r = i % 2 == 0 ? 7.5F : 4.0F;
            PartDefinition p = body;
            for (int k = 0; k < SEGMENTS; k++) {
                final CubeListBuilder c = uv.box(CubeListBuilder.create(), "tentacle.t" + k,
                        -tw[k] / 2.0F, -5.5F, -tw[k] / 2.0F, tw[k], 5.5F, tw[k]);
                // Each segment starts 4.8 units up its parent while its box is 5.5 tall, so
                // neighbouring segments overlap by 0.7 and the joint shows no gap.
                p = p.addOrReplaceChild((k == 0 ? "crown" + i : "seg") + "_" + k, c,
                        k == 0 ? PartPose.offsetAndRotation(Mth.cos(a) * r, -13.0F, Mth.sin(a) * r,
                                0.0F, -a, CROWN_CURVE[0])
                                : PartPose.offsetAndRotation(0.0F, -4.8F, 0.0F, 0.0F, 0.0F, CROWN_CURVE[k]));
            }
        }

        // The flank: four jointed tentacles around the core.
        final float[] fw = {4.6F, 3.8F, 3.0F, 2.3F, 1.6F};
        for (int i = 0; i < FLANK; i++) {
            // Flank tentacles sit at 45, 135, 225 and 315 degrees, 9 units out; their segments
            // step 4.3 on boxes 5.0 tall, again a 0.7 overlap.
            final float a = i * pi / 2.0F + pi / 4.0F;
            PartDefinition p = body;
            for (int k = 0; k < FLANK_SEGMENTS; k++) {
                final CubeListBuilder c = uv.box(CubeListBuilder.create(), "tentacle.s" + k,
                        -fw[k] / 2.0F, -5.0F, -fw[k] / 2.0F, fw[k], 5.0F, fw[k]);
                p = p.addOrReplaceChild((k == 0 ? "flank" + i : "seg") + "_" + k, c,
                        k == 0 ? PartPose.offsetAndRotation(Mth.cos(a) * 9.0F, -4.0F, Mth.sin(a) * 9.0F,
                                0.0F, -a, FLANK_CURVE[0])
                                : PartPose.offsetAndRotation(0.0F, -4.3F, 0.0F, 0.0F, 0.0F, FLANK_CURVE[k]));
            }
        }

        // The five jointed legs: thigh, shin, hoofed foot.
        for (int i = 0; i < LEGS; i++) {
            // Legs start at π/2, so leg 0 sits at x 0, z 8, and the rest follow every 72 degrees.
            final float a = i * 2 * pi / LEGS + pi / 2.0F;
            final PartDefinition leg = root.addOrReplaceChild("leg" + i, CubeListBuilder.create(),
                    PartPose.offsetAndRotation(Mth.cos(a) * 8.0F, 13.0F, Mth.sin(a) * 8.0F, 0.0F, -a, 0.0F));
            final PartDefinition thigh = leg.addOrReplaceChild("thigh",
                    uv.box(CubeListBuilder.create(), "flesh.thigh", -2.7F, -0.5F, -2.7F, 5.4F, 6.5F, 5.4F),
                    PartPose.rotation(0.0F, 0.0F, -0.5F));
            final PartDefinition shin = thigh.addOrReplaceChild("shin",
                    uv.box(CubeListBuilder.create(), "flesh.shin", -1.9F, 0.0F, -1.9F, 3.8F, 4.6F, 3.8F),
                    PartPose.offsetAndRotation(0.0F, 5.8F, 0.0F, 0.0F, 0.0F, 0.65F));
            final CubeListBuilder foot = CubeListBuilder.create();
            uv.box(foot, "flesh.ankle", -2.2F, -0.4F, -2.2F, 4.4F, 1.6F, 4.4F);
            uv.box(foot, "hoof", -2.4F, 0.9F, -2.4F, 4.8F, 1.8F, 4.8F);
            shin.addOrReplaceChild("foot", foot, PartPose.offsetAndRotation(0.0F, 4.2F, 0.0F, 0.0F, 0.0F, -0.15F));
        }
        return LayerDefinition.create(mesh, 256, 128);
    }

    @Override
    public void setupAnim(final DarkYoungEntity entity, final float limbSwing, final float limbSwingAmount,
                          final float ageInTicks, final float netHeadYaw, final float headPitch) {
        for (int i = 0; i < LEGS; i++) {
            // The phase step 1.2566371 equals 2π/5, which spreads the five legs evenly through one
            // gait cycle; swing scales with limbSwingAmount, so a still entity has straight legs.
            thighs[i].xRot = Mth.sin(limbSwing * 0.4F + i * 1.2566371F) * 0.45F * limbSwingAmount;
        }
        // The 13.0 baseline matches the body offset in createLayer, so the core bobs 0.3 either
        // side of its rest height.
        body.y = 13.0F + Mth.sin(ageInTicks * 0.09F) * 0.3F;
        body.zRot = Mth.sin(ageInTicks * 0.04F) * 0.03F;
        for (int i = 0; i < HEADS; i++) { // the heads pulse: wider while flatter, narrower while taller
            final float pant = 1.0F + Mth.sin(ageInTicks * 0.14F + i * 1.3F) * 0.05F;
            // pant ranges from 0.95 to 1.05 and yScale takes 2 - pant, so at pant 1.05 the head is
            // 1.05 wide and 0.95 tall.
            heads[i].xScale = pant;
            heads[i].yScale = 2.0F - pant;
        }
        for (int i = 0; i < TONGUES; i++) {
            tongues[i].xRot = 0.35F + Mth.sin(ageInTicks * 0.18F + i * 2.1F) * 0.18F;
        }
        // A null entity gives no lash. A sweep counter of 10 gives sweep 0.5 and lash 1, so the
        // crown root curl reaches 0.42 + 0.8 = 1.22 while outer segments drop to half their rest
        // curl.
        final float sweep = entity == null ? 0.0F : entity.sweepTicks() / 20.0F;
        final float lash = Mth.sin(sweep * Mth.PI); // peaks mid-sweep
        for (int i = 0; i < CROWN; i++) {
            for (int k = 0; k < SEGMENTS; k++) {
                final float wave = Mth.sin(ageInTicks * 0.07F + i * 0.9F + k * 0.55F) * (0.1F + k * 0.02F);
                final float curve = k == 0 ? CROWN_CURVE[0] + lash * 0.8F
                        : CROWN_CURVE[k] * crownSign[i] * (1.0F - lash * 0.5F);
                // zRot and xRot are set outright every frame, so no change builds up across
                // frames.
                crown[i][k].zRot = curve + wave;
                crown[i][k].xRot = Mth.cos(ageInTicks * 0.05F + i * 1.7F + k * 0.4F) * 0.1F;
            }
        }
        for (int i = 0; i < FLANK; i++) {
            for (int k = 0; k < FLANK_SEGMENTS; k++) {
                final float wave = Mth.sin(ageInTicks * 0.09F + i * 1.5F + k * 0.6F) * 0.12F;
                // Only the flank root joint takes the lash, at a weaker 0.3 factor.
                flank[i][k].zRot = (k == 0 ? FLANK_CURVE[0] + lash * 0.3F : FLANK_CURVE[k]) + wave;
            }
        }
    }

    @Override
    public void renderToBuffer(final PoseStack pose, final VertexConsumer buffer, final int light,
                               final int overlay, final int color) {
        // Rendering root draws the body, with all heads and tentacles, and the legs, since all of
        // them descend from it.
        root.render(pose, buffer, light, overlay, color);
    }
}
