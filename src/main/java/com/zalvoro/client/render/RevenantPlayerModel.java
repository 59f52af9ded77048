/*
 * Builds and animates a humanoid body on a 64 by 64 texture, with each box's texture area looked
 * up in a UvPacker by the "revenant_player" name and a per-box label. createLayer defines the part
 * tree, including a jaw under the head and a belt with two thin rags under the body. The
 * constructor then fetches the jaw by the same name, so the two must agree. Each frame, setupAnim
 * runs the inherited posing and the RaceBodyModel helpers, then sets the jaw angle and calls
 * swingLoincloth.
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

/**
 * A gaunt revenant player body: cracked flesh, a hinged jaw that never quite closes, and rags
 * hanging from a belt.
 */
public class RevenantPlayerModel<T extends LivingEntity> extends RaceBodyModel<T> {

	/**
	 * The jaw is a child of the head, so it already turns with the head's yaw and pitch and only
	 * adds its own xRot.
	 */
	private final ModelPart jaw;

	public RevenantPlayerModel(ModelPart root) {
		super(root);
		// This throws if the baked layer has no "jaw" under "head", so the names here and in
		// createLayer must match.
		this.jaw = this.head.getChild("jaw");
	}

	public static Map<String, int[]> layout() {
		return UvPacker.layout("revenant_player");
	}

	public static LayerDefinition createLayer() {
		UvPacker uv = new UvPacker("revenant_player", 64, 64);
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		PartDefinition head = root.addOrReplaceChild("head", uv.box(CubeListBuilder.create(), "flesh.head",
				-4, -8, -4, 8, 7, 8), PartPose.ZERO);
		// The inherited humanoid constructor looks up a "hat" child, so an empty one is kept even
		// though it draws nothing.
		root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
		// Jaw hinged just below the head box.
		head.addOrReplaceChild("jaw", uv.box(CubeListBuilder.create(), "flesh.jaw",
				-3.5F, 0, -4, 7, 1.5F, 6), PartPose.offset(0, -1, 0));

		PartDefinition body = root.addOrReplaceChild("body", uv.box(CubeListBuilder.create(), "flesh.torso",
				-4, 0, -2, 8, 12, 4), PartPose.ZERO);
		// Rag belt with two hanging tatters, front and back.
		PartDefinition loin = body.addOrReplaceChild("p_loin", uv.box(CubeListBuilder.create(), "rag.belt",
				-4.3F, 9.4F, -2.3F, 8.6F, 1.2F, 4.6F), PartPose.ZERO);
		// A depth of 0.01 makes each rag a near-flat sheet. Their pivots at z -2.4 and 2.4 sit
		// just outside the belt's faces at -2.3 and 2.3, so the sheets hang clear of it.
		loin.addOrReplaceChild("front", uv.thin(CubeListBuilder.create(), "rag.front",
				-2.5F, 0, 0.0F, 5, 7, 0.01F), PartPose.offset(0, 10.4F, -2.4F));
		loin.addOrReplaceChild("back", uv.thin(CubeListBuilder.create(), "rag.back",
				-2.5F, 0, 0.0F, 5, 7, 0.01F), PartPose.offset(0, 10.4F, 2.4F));

		// s = -1 builds the right limbs and s = 1 the mirrored left ones. For the right arm, the
		// box from x -3 spans -3..1 and the pivot at -5 places it at -8..-4; for the left arm,
		// -1..3 at pivot 5 lands at 4..8.
		for (int s : new int[]{-1, 1}) {
			CubeListBuilder arm = CubeListBuilder.create();
			if (s > 0) arm.mirror();
			uv.box(arm, "flesh.arm", s < 0 ? -3 : -1, -2, -2, 4, 12, 4);
			root.addOrReplaceChild(s < 0 ? "right_arm" : "left_arm", arm, PartPose.offset(5 * s, 2, 0));

			CubeListBuilder leg = CubeListBuilder.create();
			if (s > 0) leg.mirror();
			uv.box(leg, "flesh.leg", -2, 0, -2, 4, 12, 4);
			root.addOrReplaceChild(s < 0 ? "right_leg" : "left_leg", leg, PartPose.offset(1.9F * s, 12, 0));
		}
		return LayerDefinition.create(mesh, 64, 64);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		// The jaw angle and swingLoincloth come after these inherited calls, so theirs are the
		// last values written this frame.
		copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, false);
		dress(entity);
		// Idle mandible chatter; snaps wide during a swing.
		jaw.xRot = 0.08F + Math.max(0, Mth.sin(ageInTicks * 0.04F)) * 0.08F + this.attackTime * 0.4F;
		swingLoincloth();
	}
}
