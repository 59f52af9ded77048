/*
 * A bony humanoid body shared by two undead variants, chosen by Kind in the constructor, which
 * decides once whether the crown and gem orbit are drawn. createLayer builds the mesh with a
 * UvPacker keyed "undead" on a 128x64 texture. Arms and legs come from one loop that mirrors the
 * left side. setupAnim runs the inherited pose steps first and then drives the jaw, the orbit's
 * spin and bob, and the loincloth swing from ageInTicks and attackTime.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Humanoid base for the Overlord and Lich — the player body, but bony:
 *  a hinged jaw, and a loincloth. The Lich additionally gets a crown and an
 *  orbiting ring of gems. */
public class UndeadPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

    /**
     * Looked up by name, so createLayer must keep defining "jaw" under head and "orbit" under
     * body.
     */
    private final ModelPart jaw   = head.getChild("jaw");
    private final ModelPart orbit = body.getChild("orbit");

    /** which variant this model is; decides whether the crown and orbit are drawn. */
    public enum Kind { OVERLORD, LICH }

    public UndeadPlayerModel(ModelPart root, Kind kind) {
        super(root);
        // skipDraw hides only the crown's own boxes, whereas visible = false on the orbit hides it
        // together with any children.
        head.getChild("h_crown").skipDraw = kind != Kind.LICH;
        orbit.visible = kind == Kind.LICH;
    }

    /**
     * Uses the same "undead" key as the packer in createLayer.
     */
    public static Map<String, int[]> layout() { return UvPacker.layout("undead"); }

    public static LayerDefinition createLayer() {
        // The 128x64 size here matches the size passed to LayerDefinition.create at the end, so
        // the packed UVs line up with the texture.
        UvPacker uv = new UvPacker("undead", 128, 64);
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        CubeListBuilder head = CubeListBuilder.create();
        uv.box(head, "bone.skull", -4, -8, -4, 8, 6, 8);
        uv.box(head, "bone.maxilla", -3, -2, -4, 6, 2, 6);
        PartDefinition head$ = root.addOrReplaceChild("head", head, PartPose.ZERO);
        // An empty "hat" part, so any lookup of that standard humanoid name succeeds while drawing
        // nothing.
        root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
        // hinged jaw — opens slightly with the attack
        head$.addOrReplaceChild("jaw",
            uv.box(CubeListBuilder.create(), "bone.jaw", -3, 0, -3, 6, 1.5f, 4.5f),
            PartPose.offset(0, 0, -1));
        // crown — only drawn for the Lich (Kind flag)
        CubeListBuilder crown = CubeListBuilder.create();
        uv.box(crown, "crown.band", -4.4f, -7.4f, -4.4f, 8.8f, 1, 8.8f);
        uv.box(crown, "crown.spike", -0.5f, -10.4f, -4.9f, 1, 3, 1);
        uv.box(crown, "crown.spike_side", -3.4f, -9.4f, -4.9f, 1, 2, 1);
        // Mirroring flips the UVs of the right-hand spike only, and it is turned off straight
        // after so that later crown boxes are not mirrored.
        crown.mirror(); uv.box(crown, "crown.spike_side", 2.4f, -9.4f, -4.9f, 1, 2, 1); crown.mirror(false);
        uv.box(crown, "crown.spike_back", -0.5f, -9.9f, 3.9f, 1, 2.5f, 1);
        uv.box(crown, "crown.gem", -0.75f, -8.9f, -5.2f, 1.5f, 1.5f, 0.6f);
        head$.addOrReplaceChild("h_crown", crown, PartPose.ZERO);

        CubeListBuilder body = CubeListBuilder.create();
        uv.box(body, "bone.spine", -1, 0, 0.4f, 2, 12, 1.4f);
        uv.box(body, "bone.ribs", -4.5f, 0.5f, -2.2f, 9, 7.5f, 4);
        uv.box(body, "bone.pelvis", -3.5f, 9, -1.6f, 7, 3, 3.2f);
        PartDefinition body$ = root.addOrReplaceChild("body", body, PartPose.ZERO);
        body$.addOrReplaceChild("orb",
            uv.box(CubeListBuilder.create(), "orb.core", -1.2f, 4.8f, -1.5f, 2.4f, 2.4f, 2.4f),
            PartPose.ZERO);
        // the Lich's orbiting gems — attached anyway, only drawn for the Lich
        CubeListBuilder gems = CubeListBuilder.create();
        // Three gems sit roughly 8 px from the orbit pivot in different directions, so rotating
        // the orbit about Y carries them around the body.
        uv.box(gems, "orbit.gem", 7.5f, -1, -0.5f, 1.5f, 1.5f, 1);
        uv.box(gems, "orbit.gem", -4.5f, 1.5f, 6.5f, 1.5f, 1.5f, 1);
        uv.box(gems, "orbit.gem", -4.5f, -3, -7.5f, 1.5f, 1.5f, 1);
        body$.addOrReplaceChild("orbit", gems, PartPose.offset(0, 5, 0));
        // loincloth — swung in setupAnim
        PartDefinition loin = body$.addOrReplaceChild("p_loin",
            uv.box(CubeListBuilder.create(), "cloth.belt", -4.3f, 9, -2.1f, 8.6f, 1.2f, 4.2f),
            PartPose.ZERO);
        // Front and back flaps hang from a pivot 10 px down at z of -2.2 and +2.2, so any rotation
        // swings them from the belt line.
        loin.addOrReplaceChild("front",
            uv.thin(CubeListBuilder.create(), "cloth.front", -2.5f, 0, 0, 5, 7.5f, 0.01f),
            PartPose.offset(0, 10, -2.2f));
        loin.addOrReplaceChild("back",
            uv.thin(CubeListBuilder.create(), "cloth.back", -2.5f, 0, 0, 5, 7.5f, 0.01f),
            PartPose.offset(0, 10, 2.2f));

        // The side value -1 builds the right arm at x = -5 and the right leg at x = -2; the value
        // +1 builds the mirrored left arm and leg at +5 and +2.
        for (int side : new int[]{-1, 1}) {
            // arms — bare bone: shoulder, elbow knuckle, long fingers
            CubeListBuilder arm = CubeListBuilder.create();
            if (side > 0) arm.mirror();
            uv.box(arm, "bone.arm", -1, -2, -1, 2, 12, 2);
            uv.box(arm, "bone.shoulder", -1.6f, -2.6f, -1.6f, 3.2f, 2.4f, 3.2f);
            uv.box(arm, "bone.elbow", -1.3f, 4.2f, -1.3f, 2.6f, 1.3f, 2.6f);
            uv.box(arm, "bone.hand", -1.3f, 9.6f, -1.6f, 2.6f, 1.6f, 3.2f);
            // On the left side each finger's x span [fx, fx+0.6] is reflected to [-fx-0.6, -fx];
            // for example, fx = -1 spans -1 to -0.4 on the right and 0.4 to 1.0 on the left.
            for (float fx : new float[]{-1, -0.2f, 0.6f})
                uv.box(arm, "bone.finger", side < 0 ? fx : -fx - 0.6f, 11.2f, -1.5f, 0.6f, 2.2f, 0.6f);
            root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
                PartPose.offset(5 * side, 2, 0));
            // legs — bone with a knee knuckle
            CubeListBuilder leg = CubeListBuilder.create();
            if (side > 0) leg.mirror();
            uv.box(leg, "bone.leg", -1, 0, -1, 2, 12, 2);
            uv.box(leg, "bone.knee", -1.3f, 5, -1.3f, 2.6f, 1.3f, 2.6f);
            uv.box(leg, "bone.foot", -1.3f, 11, -3.2f, 2.6f, 1, 4.2f);
            root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg, PartPose.offset(2 * side, 12, 0));
        }
        return LayerDefinition.create(mesh, 128, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        this.copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, false);
        this.dress(entity);
        // Idle breathing opens the jaw by up to 0.08 rad during half of a cycle of about 126 ticks
        // and keeps it shut for the other half; attackTime adds up to 0.45 rad, giving 0.53 at its
        // peak.
        jaw.xRot = Math.max(0, Mth.sin(ageInTicks * 0.05f)) * 0.08f + attackTime * 0.45f;
        // The orbit makes one full turn roughly every 126 ticks (2π / 0.05). Its height bobs ±0.6
        // px around the pivot's 5 px every 90 ticks or so, and this replaces the offset given in
        // createLayer.
        orbit.yRot = ageInTicks * 0.05f;
        orbit.y = 5 + Mth.sin(ageInTicks * 0.07f) * 0.6f;
        swingLoincloth();
    }
}
