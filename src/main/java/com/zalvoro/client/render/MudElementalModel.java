/*
 * Animates the mud elemental as a swaying column of five chained parts with three whips of four
 * segments each, two on the first middle part and one on the second. The constructor walks the
 * part tree once and keeps every part, while setupAnim rewrites their rotations each frame from
 * age, walk motion and attack progress. The column sways with time and walking; the whips wave at
 * rest, and during an attack they swing outward while their outer segments stiffen. Only the base
 * is rendered, and every other part is drawn as its descendant.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class MudElementalModel extends EntityModel<RacialMinionEntity> {
    private final ModelPart base, mid1, mid2, top, tip;
    /**
     * Indexed by whip then segment: whip 0 right, 1 left, 2 back; segment 0 is attached to the
     * body and 3 is the outermost.
     */
    private final ModelPart[][] whips = new ModelPart[3][4];

    /**
     * Resting angles in radians: the side whips are splayed by ±1.1 around Z and the back whip is
     * tilted -1.1 around X.
     */
    private static final float[] REST_Z = { 1.1f, -1.1f, 0f };
    private static final float[] REST_X = { 0f, 0f, -1.1f };

    public MudElementalModel(ModelPart root) {
        this.base = root.getChild("base");
        this.mid1 = base.getChild("mid1");
        this.mid2 = mid1.getChild("mid2");
        this.top  = mid2.getChild("top");
        this.tip  = top.getChild("tip");

        String[] n = {"whip_r", "whip_l", "whip_b"};
        for (int f = 0; f < 3; f++) {
            ModelPart parent = (f == 2) ? mid2 : mid1;
            whips[f][0] = parent.getChild(n[f]);
            // Each segment is a child of the one before, named with a suffix from 2 to 4, such as
            // whip_r2 under whip_r.
            for (int k = 1; k < 4; k++)
                whips[f][k] = whips[f][k - 1].getChild(n[f] + (k + 1));
        }
    }

    @Override
    public void setupAnim(RacialMinionEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float t = ageInTicks * 0.1f;
        float step = Mth.cos(limbSwing * 0.5f) * limbSwingAmount;

        this.base.zRot = step * 0.06f;
        this.base.xRot = Mth.sin(t) * 0.03f;

        this.mid1.zRot = Mth.sin(t * 1.3f) * 0.06f + step * 0.08f;
        this.mid1.xRot = Mth.cos(t * 0.9f) * 0.05f;
        this.mid2.zRot = Mth.sin(t * 1.3f + 1f) * 0.08f + step * 0.10f;
        this.mid2.xRot = Mth.cos(t * 1.1f + 0.5f) * 0.06f;
        this.top.zRot  = Mth.sin(t * 1.5f + 2f) * 0.10f + step * 0.12f;
        this.top.xRot  = Mth.cos(t * 1.2f + 1f) * 0.08f;
        this.tip.zRot  = Mth.sin(t * 1.7f + 3f) * 0.14f;
        this.tip.xRot  = Mth.cos(t * 1.4f + 1.5f) * 0.10f;

        // Over one attack swing this rises from 0 to 1 at attackTime 0.5 and falls back to 0.
        float attack = Mth.sin(this.attackTime * 3.1415927f);
        for (int f = 0; f < 3; f++) {
            // A 2.1 radian offset per whip keeps the three out of step.
            float ph = f * 2.1f;
            float w1 = Mth.sin(t * 2.0f + ph);
            ModelPart[] w = whips[f];
            float reach = attack * 1.3f;
            if (f == 2) {
                w[0].xRot = REST_X[f] - w1 * 0.3f - reach;
                w[0].zRot = Mth.sin(t * 1.4f + ph) * 0.25f;
            } else {
                // The sign flips between the right and left whips so that both open outward
                // together.
                w[0].zRot = REST_Z[f] + (f == 0 ? 1 : -1) * (w1 * 0.3f + reach * 0.6f);
                w[0].xRot = Mth.sin(t * 1.4f + ph) * 0.3f - reach * 0.8f;
            }
            for (int k = 1; k < 4; k++) {
                float wk = Mth.sin(t * (2.2f + k * 0.4f) + ph + k * 0.9f);
                // Damps the segment wave from 1 at rest to 0.2 at the peak of an attack, holding
                // the whip straighter as it strikes.
                float n = 1f - attack * 0.8f;
                w[k].xRot = wk * 0.45f * n + ((f == 2) ? -attack * 0.4f : 0f);
                w[k].zRot = Mth.cos(t * (1.8f + k * 0.3f) + ph + k) * 0.35f * n
                        + ((f == 0) ? attack * 0.3f : (f == 1) ? -attack * 0.3f : 0f);
            }
        }
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        // Rendering base also draws every child part under it, whips included.
        base.render(pose, buffer, light, overlay, color);
    }
}
