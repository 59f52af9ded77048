/*
 * Builds a humanoid body on a 128 by 128 texture by stacking several labelled boxes per part for a
 * UvPacker under "sakaars_actor". The head carries cap pieces, the torso a coat and collar, each
 * arm a sleeve, cuff, hand and three fingers, and each leg a boot and toe. A coat skirt is a child
 * of the body, fetched by name in the constructor, and setupAnim tilts it after the standard
 * humanoid pose. mx reflects right-side x offsets so the left-side boxes land on the far side of
 * the limb pivot.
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
import net.minecraft.world.entity.LivingEntity;

/**
 * An egg-headed figure in a dress uniform — cap, coat, gloves — standing upright like a man.
 */
public class SakaarsActorModel<T extends LivingEntity> extends HumanoidModel<T> {

	/**
	 * This part pivots at the hip line, y 12 in body space, so rotating it swings the lower hem
	 * while the top stays at the waist.
	 */
	private final ModelPart coatSkirt;

	public SakaarsActorModel(ModelPart root) {
		super(root);
		this.coatSkirt = body.getChild("coat_skirt");
	}

	public static Map<String, int[]> layout() {
		return UvPacker.layout("sakaars_actor");
	}

	/** Body-left offsets are the right-side box mirrored across x = 0. */
	private static float mx(int side, float mirrorX, float w) {
		// The right side (-1) keeps mirrorX; the left returns -(mirrorX + w), which flips the
		// span. The sleeve at -3.2 with width 4.6 spans -3.2..1.4 on the right and -1.4..3.2 on
		// the left.
		return side < 0 ? mirrorX : -(mirrorX + w);
	}

	public static LayerDefinition createLayer() {
		UvPacker uv = new UvPacker("sakaars_actor", 128, 128);
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		CubeListBuilder head = CubeListBuilder.create();
		uv.box(head, "skin.egg", -3.8f, -8.4f, -3.8f, 7.6f, 8.4f, 7.6f);
		uv.box(head, "skin.egg_top", -3.0f, -9.2f, -3.0f, 6.0f, 0.8f, 6.0f);
		uv.box(head, "cap.band", -4.2f, -9.6f, -4.2f, 8.4f, 1.8f, 8.4f);
		uv.box(head, "cap.top", -4.8f, -11.2f, -4.8f, 9.6f, 1.6f, 9.6f);
		uv.box(head, "cap.brim", -4.2f, -8.2f, -6.6f, 8.4f, 0.6f, 2.6f);
		uv.box(head, "cap.badge", -0.8f, -11.0f, -5.0f, 1.6f, 1.4f, 0.4f);
		root.addOrReplaceChild("head", head, PartPose.ZERO);
		// The inherited humanoid constructor requires a "hat" child, so an empty one is added.
		root.addOrReplaceChild("hat", CubeListBuilder.create(), PartPose.ZERO);

		CubeListBuilder body = CubeListBuilder.create();
		uv.box(body, "uniform.torso", -4, 0, -2, 8, 12, 4);
		uv.box(body, "coat.body", -4.7f, -0.4f, -2.7f, 9.4f, 12.6f, 5.4f);
		uv.box(body, "coat.collar", -4.9f, -2.4f, -2.9f, 9.8f, 2.8f, 5.8f);
		PartDefinition bodyP = root.addOrReplaceChild("body", body, PartPose.ZERO);
		// Hangs from the hip line so it can swing with the stride.
		bodyP.addOrReplaceChild("coat_skirt", uv.box(CubeListBuilder.create(), "coat.skirt",
				-5.1f, 0, -3.0f, 10.2f, 10.5f, 6.0f), PartPose.offset(0, 12, 0));

		for (int side : new int[]{-1, 1}) {
			CubeListBuilder arm = CubeListBuilder.create();
			if (side > 0) arm.mirror();
			uv.box(arm, "coat.sleeve", mx(side, -3.2f, 4.6f), -2.3f, -2.3f, 4.6f, 10.6f, 4.6f);
			uv.box(arm, "coat.cuff", mx(side, -3.4f, 5.0f), 7.0f, -2.5f, 5.0f, 1.6f, 5.0f);
			uv.box(arm, "skin.hand", mx(side, -2.6f, 3.2f), 8.6f, -1.6f, 3.2f, 2.8f, 3.2f);
			for (float fz : new float[]{-2.3f, -1.2f, -0.1f}) {
				// The three values are x starts 1.1 apart for fingers 0.7 wide, leaving 0.4 gaps.
				// On the right side the fingers span -2.3..-1.6, -1.2..-0.5 and -0.1..0.6, and mx
				// mirrors them for the left.
				uv.box(arm, "skin.finger", mx(side, fz, 0.7f), 11.4f, -1.2f, 0.7f, 2.6f, 0.7f);
			}
			root.addOrReplaceChild(side < 0 ? "right_arm" : "left_arm", arm,
					PartPose.offset(5 * side, 2, 0));

			CubeListBuilder leg = CubeListBuilder.create();
			if (side > 0) leg.mirror();
			uv.box(leg, "uniform.leg", -2, 0, -2, 4, 7, 4);
			uv.box(leg, "boot.leg", -2.25f, 6.6f, -2.25f, 4.5f, 5.4f, 4.5f);
			// The toe spans z -3.4..-2.0 and so pokes forward of the boot, whose front face is at
			// -2.25.
			uv.box(leg, "boot.toe", -2, 10.8f, -3.4f, 4, 1.2f, 1.4f);
			root.addOrReplaceChild(side < 0 ? "right_leg" : "left_leg", leg,
					PartPose.offset(1.9f * side, 12, 0));
		}
		return LayerDefinition.create(mesh, 128, 128);
	}

	@Override
	public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch) {
		super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		// Cancel the body's lean on the skirt and let it flare out with the stride.
		coatSkirt.xRot = -body.xRot + limbSwingAmount * 0.35f;
	}
}
