package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.SpellBeamEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a spell beam from the entity to its end point ({@code position + getDelta()}): crossed
 * full-bright translucent quads in the beam's colour, with a brighter core, fading over its lifetime.
 */
public class SpellBeamRenderer extends EntityRenderer<SpellBeamEntity> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/spell/beam.png");
    /**
     * Packed light with block and sky both at 15, so the beam shows the same in any world light.
     */
    private static final int FULLBRIGHT = 0x00F000F0;

    public SpellBeamRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SpellBeamEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        // A copy, because it is normalised in place below and the entity's own vector must stay as
        // it is.
        Vector3f delta = new Vector3f(e.getDelta());
        float length = delta.length();
        // A zero-length beam has no direction to turn toward, and the division below would be by
        // zero.
        if (length < 1.0e-4f) return;
        float age = e.tickCount + pt;
        // At least 1, so a lifetime of 0 cannot divide by zero.
        float life = Math.max(1, e.getLifetime());
        // Full strength at first, fading out linearly over the lifetime.
        float alpha = Mth.clamp(1f - age / life, 0f, 1f);
        // With life 20 at age 10, alpha is 0.5. Below 0.01 nothing visible is left to draw.
        if (alpha <= 0.01f) return;

        int color = e.getColor();
        // Only the RGB bytes are read. Any alpha in the colour is ignored.
        int cr = (color >> 16) & 0xFF, cg = (color >> 8) & 0xFF, cb = color & 0xFF;
        // The beam narrows a little as it fades.
        float half = e.getWidth() * 0.5f * (0.6f + 0.4f * alpha);

        // Width example: a width of 1 at alpha 0.5 gives half = 0.5 * 0.8 = 0.4. At alpha 0 the
        // beam keeps 60% of its width.
        pose.pushPose();
        // Turn local +Y onto the beam's direction, so the quads run from y 0 to y length.
        delta.div(length);
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, delta.x, delta.y, delta.z));
        // A slow spin about the beam keeps the crossed planes from reading as flat.
        pose.mulPose(Axis.YP.rotationDegrees(age * 8f));
        // The texture scrolls along the beam by 0.05 of a repeat each tick.
        float scroll = -age * 0.05f;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        for (int plane = 0; plane < 2; plane++) {
            // Outer glow in the beam's colour, then a whitened core at a third of the width.
            quad(vc, pose.last(), half, length, scroll, cr, cg, cb, (int) (alpha * 150));
            // The core's colour is halfway to white: a red of 64 becomes (64 + 255) / 2 = 159. The
            // glow peaks at alpha 150, the core at 230.
            quad(vc, pose.last(), half / 3f, length, scroll,
                    (cr + 255) / 2, (cg + 255) / 2, (cb + 255) / 2, (int) (alpha * 230));
            // The second pass draws the same pair a quarter turn round. popPose undoes this turn
            // with the rest.
            pose.mulPose(Axis.YP.rotationDegrees(90f));
        }
        pose.popPose();
        // Called after popPose, so super works in the entity's own frame.
        super.render(e, yaw, pt, pose, buffers, light);
    }

    /** One vertical quad in the XY plane, x from -w to w and y from 0 to len, drawn on both sides. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, float w, float len, float v0,
                             int r, int g, int b, int a) {
        // v spans the whole length, so the texture repeats once per block of beam instead of
        // stretching.
        float v1 = v0 + len;
        vertex(vc, p, -w, 0, 0, v0, r, g, b, a, 1);
        vertex(vc, p, w, 0, 1, v0, r, g, b, a, 1);
        vertex(vc, p, w, len, 1, v1, r, g, b, a, 1);
        vertex(vc, p, -w, len, 0, v1, r, g, b, a, 1);
        // The back face, wound the other way.
        vertex(vc, p, w, 0, 1, v0, r, g, b, a, -1);
        vertex(vc, p, -w, 0, 0, v0, r, g, b, a, -1);
        vertex(vc, p, -w, len, 0, v1, r, g, b, a, -1);
        vertex(vc, p, w, len, 1, v1, r, g, b, a, -1);
    }

    /** One full-bright vertex of a quad in the XY plane, facing {@code nz} along z. */
    static void vertex(VertexConsumer vc, PoseStack.Pose p, float x, float y,
                       float u, float v, int r, int g, int b, int a, float nz) {
        vc.addVertex(p, x, y, 0f)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULLBRIGHT)
                .setNormal(p, 0f, 0f, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(SpellBeamEntity e) {
        return TEXTURE;
    }
}
