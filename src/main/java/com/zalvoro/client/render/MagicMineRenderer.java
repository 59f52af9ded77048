/*
 * Draws a planted mine as two stacked, counter-rotating translucent quads that grow and fade in
 * over the mine's first 8 ticks and then pulse in alpha. Visibility is decided by visible(), which
 * both shouldRender and render consult, so a hidden mine is neither submitted nor drawn. The ring
 * colour depends on whether the local player owns the mine. quad() emits one flat, full-bright
 * square per ring, tinted with that colour.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.MineDetection;
import com.zalvoro.entity.MagicMineEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Planted mines read as a shimmering circle: an outer ring spinning
 *  one way over a faster inner ring spinning back, both alpha-pulsing. The
 *  planter sees a blue halo, everyone else (while detecting) a red one. */
public class MagicMineRenderer extends EntityRenderer<MagicMineEntity> {
    private static final ResourceLocation OUTER =
        ZalvoRo.id("textures/entity/spell/circle_outer.png");
    private static final ResourceLocation INNER =
        ZalvoRo.id("textures/entity/spell/circle_inner.png");
    public static final int OWN_COLOR = 0x6FA8FF;
    public static final int DETECTED_COLOR = 0xFF4A4A;

    public MagicMineRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    /**
     * True for the local player's own mines, and for every mine while MineDetection.active()
     * reports true.
     */
    public static boolean visible(MagicMineEntity e) {
        return e.isOwnedBy(Minecraft.getInstance().player)
            || MineDetection.active();
    }

    @Override
    public boolean shouldRender(MagicMineEntity e, Frustum frustum,
                                double x, double y, double z) {
        // The visibility check runs before the frustum test, so mines the viewer may not see skip
        // culling entirely.
        return visible(e) && super.shouldRender(e, frustum, x, y, z);
    }

    @Override
    public void render(MagicMineEntity e, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (!visible(e)) return;
        // Adding partialTicks to the tick count gives smooth motion between ticks.
        float age = e.tickCount + partialTicks;
        // For example, at age 4 fadeIn is 0.5, and from age 8 onward it stays at 1.
        float fadeIn = Mth.clamp(age / 8.0F, 0.0F, 1.0F);   // quick materialise
        // The pulse swings between 0.5 and 1.0, so once fully faded in the outer alpha ranges from
        // 110 to 220.
        float pulse = 0.75F + 0.25F * Mth.sin(age * 0.15F); // alpha pulse
        int color = e.isOwnedBy(Minecraft.getInstance().player) ? OWN_COLOR : DETECTED_COLOR;
        // This splits 0xRRGGBB into channels; OWN_COLOR 0x6FA8FF gives 111, 168, 255.
        int cr = (color >> 16) & 0xFF, cg = (color >> 8) & 0xFF, cb = color & 0xFF;

        // The radius grows from 0.42 at age 0 to 0.7 once fadeIn reaches 1.
        float r = 0.7F * (0.6F + 0.4F * fadeIn);

        // Outer ring: slow, one direction
        pose.pushPose();
        // Lifting the quad off the ground keeps it from z-fighting with the block surface below.
        pose.translate(0, 0.03, 0); // just off the ground plane
        // The outer ring turns 1.5 degrees per tick around the vertical axis.
        pose.mulPose(Axis.YP.rotationDegrees(age * 1.5F));
        quad(buffers.getBuffer(RenderType.entityTranslucentEmissive(OUTER)), pose.last(),
            r, cr, cg, cb, (int) (fadeIn * pulse * 220));

        // Inner ring: faster, counter-rotation
        pose.mulPose(Axis.YP.rotationDegrees(-age * 4.0F));
        // The inner rotation is composed on top of the outer one, so the inner ring turns at a net
        // -2.5 degrees per tick. This lift puts it 0.04 up, above the outer ring.
        pose.translate(0, 0.01, 0);
        quad(buffers.getBuffer(RenderType.entityTranslucentEmissive(INNER)), pose.last(),
            r * 0.7F, cr, cg, cb, (int) (fadeIn * pulse * 190));
        // Popping the pose keeps the ring transforms out of super.render.
        pose.popPose();

        super.render(e, yaw, partialTicks, pose, buffers, light);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p, float r,
                             int cr, int cg, int cb, int a) {
        // This packed value is maximum block and sky light, so the rings glow regardless of world
        // lighting.
        int light = 0xF000F0;
        // Four corners in the local XZ plane with upward normals map the whole texture onto a 2r
        // square.
        vc.addVertex(p, -r, 0, -r).setColor(cr, cg, cb, a).setUv(0, 0)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, -r, 0, r).setColor(cr, cg, cb, a).setUv(0, 1)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, r, 0, r).setColor(cr, cg, cb, a).setUv(1, 1)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(p, 0, 1, 0);
        vc.addVertex(p, r, 0, -r).setColor(cr, cg, cb, a).setUv(1, 0)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(p, 0, 1, 0);
    }

    /**
     * Only OUTER is reported here; the inner texture is bound directly in render.
     */
    @Override
    public ResourceLocation getTextureLocation(MagicMineEntity e) { return OUTER; }
}
