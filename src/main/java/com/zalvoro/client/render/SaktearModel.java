/*
 * Builds a winged, plate-armoured humanoid on a 128 by 128 texture, with boxes labelled for a
 * UvPacker under "saktear". Head, body, arms and legs use the standard humanoid names. Helm
 * spikes, hair, two-segment wings and spiked pauldrons are children of those parts, so they follow
 * their parent's pose. The constructor fetches the wings, their tips and the hair by the names
 * createLayer gives them. setupAnim first runs the humanoid pose, then overwrites the wing yaw
 * every frame and tilts the hair against the body's lean.
 */
package com.zalvoro.client.render;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * A plate-armoured figure with a crested, spiked helm, a tiered cloth skirt, two-segment feathered
 * wings on the back, spiked pauldrons and clawed gauntlets. The wings beat and the hair follows
 * the stride.
 */
public class SaktearModel<T extends LivingEntity> extends HumanoidModel<T> {

	/**
	 * setupAnim replaces this yRot every frame, so the yaw set in createLayer only matters before
	 * the first animation. The roll set there (zRot) is never touched and stays.
	 */
	private final ModelPart wingRight;
	private final ModelPart wingLeft;
	/**
	 * Each tip is a child of its wing, so the tip's yaw adds to the wing's and the two segments
	 * fold as one chain.
	 */
	private final ModelPart wingRightTip;
	private final ModelPart wingLeftTip;
	private final ModelPart hair;

	public SaktearModel(ModelPart root) {
		super(root);
		this.wingRight = body.getChild("wing_right");
		this.wingLeft = body.getChild("wing_left");
		this.wingRightTip = wingRight.getChild("tip");
		this.wingLeftTip = wingLeft.getChild("tip");
		this.hair = body.getChild("hair");
	}

	public static Map<String, int[]> layout() {
		return UvPacker.layout("saktear");
	}

	public static LayerDefinition createLayer() {
		UvPacker uv = new UvPacker("saktear", 128, 128);
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		CubeListBuilder head = CubeListBuilder.create();
		uv.box(head, "skin.face", -3.5f, -7.5f, -3.5f, 7.0f, 7.0f, 7.0f);
		// The helm is larger than the face box on every side, so it encloses the face.
		uv.box(head, "plate.helm", -4.2f, -8.6f, -4.2f, 8.4f, 8.4f, 8.4f); // great-helm
		uv.box(head, "plate.crest", -0.7f, -11.4f, -4.6f, 1.4f, 3.2f, 8.0f); // helm crest
		PartDefinition headP = root.addOrReplaceChild("head", head, PartPose.ZERO);
		root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);
		for (int side : new int[]{-1, 1}) { // helm spikes raked backwards
			CubeListBuilder sp = CubeListBuilder.create();
			if (side > 0) sp.mirror();
			uv.box(sp, "plate.helm_spike", -0.7f, -0.7f, 0.0f, 1.4f, 1.4f, 6.0f);
			headP.addOrReplaceChild(side < 0 ? "spike_right" : "spike_left", sp,
					PartPose.offsetAndRotation(3.6f * side, -7.6f, 2f, 0.55f, 0.35f * side, 0));
		}

		CubeListBuilder body = CubeListBuilder.create();
		uv.box(body, "plate.chest", -4.3f, -0.3f, -2.4f, 8.6f, 7.2f, 4.8f); // cuirass
		uv.box(body, "plate.waist", -3.6f, 6.8f, -2.1f, 7.2f, 3.0f, 4.2f); // waist
		uv.box(body, "cloth.skirt_top", -4.6f, 9.6f, -2.8f, 9.2f, 2.0f, 5.6f); // cloth belt tier
		uv.box(body, "cloth.skirt_mid", -6.0f, 11.4f, -4.4f, 12.0f, 3.2f, 8.8f); // mid flare
		uv.box(body, "cloth.skirt_low", -6.6f, 14.4f, -5.0f, 13.2f, 2.6f, 10.0f); // ground sweep
		PartDefinition bodyP = root.addOrReplaceChild("body", body, PartPose.ZERO);
		bodyP.addOrReplaceChild("hair", uv.box(CubeListBuilder.create(), "hair.back",
				-3.6f, 0, 0.0f, 7.2f, 13.0f, 1.2f), PartPose.offsetAndRotation(0, -1, 2.5f, 0.08f, 0, 0));

		// Feathered wings from the shoulder blades, each with a hinged tip segment.
		for (int side : new int[]{-1, 1}) {
			CubeListBuilder w = CubeListBuilder.create();
			if (side > 0) w.mirror();
			// On the right side the box spans x -12..0, so the wing extends outward from its
			// pivot; the mirrored left side spans 0..12.
			uv.box(w, "feather.wing", side < 0 ? -12 : 0, -4, -0.3f, 12, 9, 0.6f);
			PartDefinition wing = bodyP.addOrReplaceChild(side < 0 ? "wing_right" : "wing_left", w,
					PartPose.offsetAndRotation(1.6f * side, 1.5f, 2.6f, 0, -0.55f * side, -0.45f * side));
			CubeListBuilder t = CubeListBuilder.create();
			if (side > 0) t.mirror();
			uv.box(t, "feather.tip", side < 0 ? -10 : 0, -3.5f, -0.25f, 10, 11, 0.5f);
			wing.addOrReplaceChild("tip", t,
					PartPose.offsetAndRotation(11.5f * side, 0, 0, 0, -0.35f * side, -0.3f * side));
		}

		for (int side : new int[]{-1, 1}) {
			CubeListBuilder arm = CubeListBuilder.create();
			if (side > 0) arm.mirror();
			uv.box(arm, "plate.arm", -1.6f, -2.0f, -1.6f, 3.2f, 9.0f, 3.2f);
			uv.box(arm, "plate.gauntlet", -2f, 6.6f, -2f, 4f, 3.6f, 4f);
			for (float z : new float[]{-1.4f, -0.3f, 0.8f}) { // talons
				// The loop values are x starts for three claws 0.6 wide and 1.1 apart, together
				// spanning -1.4..1.4. That span is centred on the arm, so the same values serve
				// both sides.
				uv.box(arm, "plate.claw", z, 10.2f, -1.6f, 0.6f, 2.6f, 0.6f);
			}
			PartDefinition armP = root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
					PartPose.offset(5 * side, 2, 0));
			CubeListBuilder p = CubeListBuilder.create();
			if (side > 0) p.mirror();
			uv.box(p, "plate.pauldron", -3.4f, -3.4f, -3.0f, 6f, 4f, 6f);
			PartDefinition pau = armP.addOrReplaceChild("pauldron", p,
					PartPose.offsetAndRotation(0.6f * side, 0, 0, 0, 0, 0.2f * side));
			pau.addOrReplaceChild("spike", uv.box(CubeListBuilder.create(), "plate.pauldron_spike",
					-0.8f, -5f, -0.8f, 1.6f, 5f, 1.6f),
					PartPose.offsetAndRotation(1.2f * side, -3f, 0, -0.2f, 0, 0.6f * side));

			CubeListBuilder leg = CubeListBuilder.create();
			if (side > 0) leg.mirror();
			uv.box(leg, "plate.leg", -1.7f, 0, -1.7f, 3.4f, 10f, 3.4f);
			uv.box(leg, "plate.boot", -1.9f, 9.5f, -2.3f, 3.8f, 2.5f, 4.4f);
			uv.box(leg, "plate.toe", -0.8f, 11f, -4.3f, 1.6f, 1f, 2f);
			root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg,
					PartPose.offset(1.9f * side, 12, 0));
		}
		return LayerDefinition.create(mesh, 128, 128);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		// Wings hold open and beat slowly; the tips follow at a smaller amplitude.
		float twitch = Mth.sin(ageInTicks * 0.32f) * 0.35f;
		wingRight.yRot = 0.55f + twitch;
		// The left values are the negated right values, so both wings open and close together as
		// mirror images.
		wingLeft.yRot = -0.55f - twitch;
		wingRightTip.yRot = 0.35f + twitch * 0.6f;
		wingLeftTip.yRot = -0.35f - twitch * 0.6f;
		// Hair cancels the body lean and lifts with the stride.
		hair.xRot = 0.08f - body.xRot + limbSwingAmount * 0.2f;
	}
}
