/*
 * Draws the clock with no model. Each frame it derives one alpha from the entity's age and
 * lifetime, turns the pose to the entity's yaw, and emits the dial as back-to-back quads. It then
 * emits the hand, rotated in the same frame. All vertices go through translucent emissive render
 * types with a fixed full-bright light value, so world lighting does not change them.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DeathClockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the Death Clock as a two-sided emissive dial card with a hand on top.
 *
 * The hand advances one hour mark per second, up to twelve.
 */
public class DeathClockRenderer extends EntityRenderer<DeathClockEntity> {

    private static final ResourceLocation DIAL = ZalvoRo.id("textures/entity/spell/death_clock.png");
    private static final ResourceLocation HAND = ZalvoRo.id("textures/entity/spell/death_clock_hand.png");

    /**
     * This is a half-width, so the dial spans -SIZE to SIZE, 4 blocks across.
     */
    private static final float SIZE = 2.0F;

    public DeathClockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(DeathClockEntity e, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = e.tickCount + partialTicks;
        // fade in, fade out
        float in = Mth.clamp(age / 10.0F, 0.0F, 1.0F);
        // The fade-out starts at the lifetime and lasts 10 ticks. At age == lifetime, out is 1; at
        // lifetime + 5 it is 0.5; at lifetime + 10 it is 0. Likewise, the fade-in is 0.5 at age 5.
        float out = Mth.clamp((e.getLifetime() + 10 - age) / 10.0F, 0.0F, 1.0F);
        float alpha = in * out;
        // Near-invisible frames return before anything is pushed or drawn, and this also skips
        // super.render.
        if (alpha <= 0.01F) {
            return;
        }
        // Alpha peaks at 235 rather than 255, so the card never becomes fully opaque.
        int a = (int) (alpha * 235.0F);

        // This outer push keeps the yaw rotation off the caller's stack and is balanced by the pop
        // after the hand is drawn.
        pose.pushPose();
        // face the entity's yaw
        pose.mulPose(Axis.YP.rotationDegrees(-e.getYRot()));

        VertexConsumer dialConsumer = buffers.getBuffer(RenderType.entityTranslucentEmissive(DIAL));
        dial(dialConsumer, pose.last(), a);

        // the hand steps 30 degrees every 20 ticks, twelve steps at most
        int step = Math.min(12, (int) (age / 20.0F));
        // The inner push confines the hand's rotation to the hand. For example, at age 65, step is
        // 3, so the hand turns -90 degrees about Z.
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotationDegrees(-30.0F * step));
        hand(buffers.getBuffer(RenderType.entityTranslucentEmissive(HAND)), pose.last(), a);
        pose.popPose();

        pose.popPose();
        // super.render is called after both pops, so anything it draws uses the caller's unrotated
        // pose.
        super.render(e, yaw, partialTicks, pose, buffers, light);
    }

    private static void dial(VertexConsumer vc, PoseStack.Pose p, int a) {
        // two-sided
        quad(vc, p, -SIZE, -SIZE, SIZE, SIZE, -0.01F, a, 0, 0, 1, 1, 1);
        // Swapping x0 and x1 reverses the winding and the normal points to -Z, so this face shows
        // from behind. It sits 0.02 behind the front face so the two faces do not overlap.
        quad(vc, p, SIZE, -SIZE, -SIZE, SIZE, -0.03F, a, 0, 0, 1, 1, -1);
    }

    private static void hand(VertexConsumer vc, PoseStack.Pose p, int a) {
        // rotated about the clock's centre
        float w = 0.25F;
        // The hand runs from 0.3 below the centre up to 1.7, and is 0.5 wide.
        float len = SIZE * 0.85F;
        quad(vc, p, -w, -0.3F, w, len, 0.02F, a, 0, 0, 1, 1, 1);
        // The hand's faces sit outside the dial's faces on both sides: the front at 0.02 is ahead
        // of -0.01, and the back at -0.06 is behind -0.03. This keeps the hand visible from either
        // side.
        quad(vc, p, w, -0.3F, -w, len, -0.06F, a, 0, 0, 1, 1, -1);
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose p, float x0, float y0, float x1, float y1,
                             float z, int a, float u0, float v0, float u1, float v1, float nz) {
        // 0xF000F0 packs the maximum block and sky light values, which keeps the quad full-bright
        // whatever light value render was given.
        int light = 0xF000F0;
        // The two low-y corners take v1 and the two high-y corners take v0, so the texture's top
        // row is drawn at the top of the quad.
        vc.addVertex(p, x0, y0, z).setColor(255, 255, 255, a).setUv(u0, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, nz);
        vc.addVertex(p, x1, y0, z).setColor(255, 255, 255, a).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, nz);
        vc.addVertex(p, x1, y1, z).setColor(255, 255, 255, a).setUv(u1, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, nz);
        vc.addVertex(p, x0, y1, z).setColor(255, 255, 255, a).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(p, 0, 0, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(DeathClockEntity entity) {
        // This only reports the dial texture; render binds both textures itself.
        return DIAL;
    }
}
