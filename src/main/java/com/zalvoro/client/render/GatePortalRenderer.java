package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.GatePortalEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Renders a {@link GatePortalEntity} as a vertical gate that opens outward from its centre line.
 *
 *  <p>Layers, all fullbright and drawn on the side facing the camera:
 *  <ul>
 *  <li><b>Swirl</b> — {@code gate_swirl.png}, UV-scrolled with time.</li>
 *  <li><b>Second swirl</b> — the same texture, tinted, half alpha, scrolling the other way.</li>
 *  <li><b>Glow</b> — {@code gate_glow.png} as an {@code energySwirl} pass.</li>
 *  <li><b>Core</b> — two {@code gate_core.png} discs spinning in opposite directions.</li>
 *  </ul></p> */
public class GatePortalRenderer extends EntityRenderer<GatePortalEntity> {

    private static final ResourceLocation SWIRL = ZalvoRo.id("textures/entity/spell/gate_swirl.png");
    private static final ResourceLocation GLOW  = ZalvoRo.id("textures/entity/spell/gate_glow.png");
    private static final ResourceLocation CORE  = ZalvoRo.id("textures/entity/spell/gate_core.png");
    private static final int FULLBRIGHT = 0x00F000F0;

    public GatePortalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(GatePortalEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float op = entity.openness(partial);
        // Near-zero openness draws nothing, which also keeps the later sizes from collapsing to
        // zero.
        if (op <= 0.01f) return;                              // closed — nothing visible
        // Ease-out of the openness.
        float e = 1f - (1f - op) * (1f - op);
        float t = (entity.tickCount + partial);
        final float halfW = 1.5f;                            // gate opening half-width
        final float h = 4.0f;                                // gate opening height
        final float centre = h / 2f;
        // The 0.03 floor keeps a thin sliver visible right after opening starts.
        final float arm = Math.max(0.03f, centre * e);       // half-height of the surface, growing from the centre
        final float y0 = centre - arm, y1 = centre + arm;
        // The V range shrinks toward the middle of the texture while the gate is only partly open.
        final float cv = (1f - e) * 0.5f;
        // The camera is on the gate's front side when dot(normal, toCamera) >= 0.
        Vec3 normal = new Vec3(-Mth.sin(entity.getYRot() * Mth.DEG_TO_RAD), 0, Mth.cos(entity.getYRot() * Mth.DEG_TO_RAD));
        // Picks the face toward the camera; each layer below is drawn on that side only.
        boolean viewingFront = entityRenderDispatcher.camera.getPosition().subtract(entity.position()).dot(normal) >= 0;

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));

        // ── 1. SWIRL — UV-scrolled, alpha ramping with the openness ──
        int poolA = (int)(235 * Math.min(1f, op * 1.5f));
        float wu = t * 0.0035f, wv = t * 0.006f;
        quad(buffers.getBuffer(RenderType.entityTranslucentEmissive(SWIRL)), pose.last(),
                -halfW, y0, halfW, y1, 0f,  wu, wv + 1.33f * cv, wu + 1f, wv + 1.33f * (1 - cv),
                255, 255, 255, poolA, viewingFront);
        // ── 2. SECOND SWIRL — same texture, scrolling the other way, tinted and half alpha ──
        float fu = -t * 0.005f, fv = t * 0.0025f;
        quad(buffers.getBuffer(RenderType.entityTranslucentEmissive(SWIRL)), pose.last(),
                -halfW, y0, halfW, y1, viewingFront ? 0.010f : -0.010f, fu, fv + 0.8f * cv, fu + 0.6f, fv + 0.8f * (1 - cv),
                255, 220, 255, poolA / 2, viewingFront);
        // ── 3. GLOW — energySwirl pass, its UV offset scrolling with time ──
        float gv = -t * 0.007f, gu = t * 0.009f;
        // Offsets are taken mod 1 so they stay in [0,1) as t grows.
        quad(buffers.getBuffer(RenderType.energySwirl(GLOW, gu % 1f, gv % 1f)), pose.last(),
                -halfW, y0, halfW, y1, viewingFront ? 0.020f : -0.020f, 0f, 1.07f * cv, 0.8f, 1.07f * (1 - cv),
                (int)(170 * op), (int)(120 * op), (int)(190 * op), 255, viewingFront);
        // ── 4. CORE — a pulsing disc and a smaller twin spinning the other way, faster ──
        float s = 1.15f * (1f + 0.12f * Mth.sin(t * 0.25f)) * e;
        for (int rail = 0; rail < 2; rail++) {
            pose.pushPose();
            // The core rises from the centre (y = 2) toward 0.62·h = 2.48 as the gate opens; each
            // rail sits 0.01 further out.
            pose.translate(0f, centre + (h * 0.62f - centre) * e, viewingFront ? 0.030f + 0.010f * rail : -0.030f - 0.010f * rail);
            // Rail 1 spins 1.6× as fast as rail 0, in the opposite direction.
            pose.mulPose(Axis.ZP.rotationDegrees((rail == 0 ? 1f : -1.6f) * t * 1.5f));
            float rs = rail == 0 ? s : s * 0.7f;
            int ca = (int)(255 * op);
            quad(buffers.getBuffer(RenderType.energySwirl(CORE, 0f, 0f)), pose.last(),
                    -rs, -rs, rs, rs, 0f, 0f, 0f, 1f, 1f, ca, ca, ca, 255, viewingFront);
            pose.popPose();
        }

        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, packedLight);
    }

    /** One quad in a vertical plane at local z, facing +z when {@code front}, otherwise −z with the U range flipped. */
    private static void quad(VertexConsumer vc, PoseStack.Pose last,
                             float x0, float y0, float x1, float y1, float z,
                             float u0, float v0, float u1, float v1,
                             int r, int g, int b, int a, boolean front) {
        float nz = front ? 1f : -1f;
        // The winding follows the side being drawn so the quad faces the camera.
        if (front) {
            vertex(vc, last, x0, y0, z, u0, v1, r, g, b, a, nz);
            vertex(vc, last, x1, y0, z, u1, v1, r, g, b, a, nz);
            vertex(vc, last, x1, y1, z, u1, v0, r, g, b, a, nz);
            vertex(vc, last, x0, y1, z, u0, v0, r, g, b, a, nz);
        } else {
            // The x order is swapped for the back face, so the winding is reversed while the U
            // range stays attached to the same screen side.
            vertex(vc, last, x1, y0, z, u0, v1, r, g, b, a, nz);
            vertex(vc, last, x0, y0, z, u1, v1, r, g, b, a, nz);
            vertex(vc, last, x0, y1, z, u1, v0, r, g, b, a, nz);
            vertex(vc, last, x1, y1, z, u0, v0, r, g, b, a, nz);
        }
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose last, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a, float nz) {
        vc.addVertex(last, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULLBRIGHT)
                .setNormal(last, 0f, 0f, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(GatePortalEntity entity) {
        return SWIRL;
    }

    @Override
    public boolean shouldRender(GatePortalEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always draws, even when the frustum test would cull it.
        return true;   // always rendered, regardless of the frustum
    }
}
