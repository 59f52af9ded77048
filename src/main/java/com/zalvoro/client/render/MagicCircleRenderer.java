package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.MagicCircleEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the magic circle on the ground: two counter-rotating emissive quads on a flat plane.
 * No model at all — just a textured quad per layer, scaled by radius, alpha-faded by age.
 */
public class MagicCircleRenderer extends EntityRenderer<MagicCircleEntity> {

    private static final ResourceLocation OUTER = ZalvoRo.id("textures/entity/spell/circle_outer.png");
    private static final ResourceLocation INNER = ZalvoRo.id("textures/entity/spell/circle_inner.png");

    public MagicCircleRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void render(MagicCircleEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int lt) {
        float age = e.tickCount + pt;
        // Floored at 1, so a lifetime of zero or less still fades out by age instead of dividing
        // oddly.
        float life = Math.max(1, e.getLifetime());
        // The circle fades in over 5 ticks and out over the last 6. With a lifetime of 40 at age
        // 37, fadeOut is 0.5.
        float fadeIn = Mth.clamp(age / 5.0f, 0f, 1f);
        float fadeOut = Mth.clamp((life - age) / 6.0f, 0f, 1f);
        float alpha = Math.min(fadeIn, fadeOut);
        // Skips drawing once the circle is nearly invisible, including any age past its lifetime.
        if (alpha <= 0.01f) return;

        // The radius grows from 55% to full size as it fades in, so at age 2.5 it is 77.5% of
        // full.
        float r = e.getRadius() * (0.55f + 0.45f * fadeIn); // grow in
        int color = e.getColor();
        int cr = (color >> 16) & 0xFF, cg = (color >> 8) & 0xFF, cb = color & 0xFF;

        pose.pushPose();
        pose.translate(0, 0.03, 0); // just above the ground

        // outer ring
        pose.mulPose(Axis.YP.rotationDegrees(age * 2.5f));
        quad(buf.getBuffer(RenderType.entityTranslucentEmissive(OUTER)), pose.last(), r, cr, cg, cb, (int)(alpha * 230));

        // inner sigil, counter-rotating and a touch smaller
        pose.mulPose(Axis.YP.rotationDegrees(-age * 6.0f));
        // The extra 0.01 lift keeps the two quads from z-fighting.
        pose.translate(0, 0.01, 0);
        quad(buf.getBuffer(RenderType.entityTranslucentEmissive(INNER)), pose.last(), r * 0.72f, cr, cg, cb, (int)(alpha * 200));

        pose.popPose();
        super.render(e, yaw, pt, pose, buf, lt);
    }

    /** A flat horizontal (XZ-plane) quad with full UVs, tinted and faded. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, float r, int cr, int cg, int cb, int a) {
        // Packed light 0xF000F0 is the highest block and sky light level.
        int light = 0xF000F0; // full bright — it's a magic glow, not lit by the world
        vc.addVertex(p, -r, 0, -r).setColor(cr, cg, cb, a).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, -r, 0,  r).setColor(cr, cg, cb, a).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p,  r, 0,  r).setColor(cr, cg, cb, a).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p,  r, 0, -r).setColor(cr, cg, cb, a).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(MagicCircleEntity e) { return OUTER; }
}
