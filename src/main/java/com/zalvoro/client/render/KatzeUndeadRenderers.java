/*
 * Supplies the renderers for three undead mobs; each binds a baked model layer, a fixed texture
 * and a shadow radius to a HumanoidMobRenderer. Jack and Hanzo add a GlowLayer that always returns
 * one glow texture, while Hanzo and the Collector resize their model through a scale override.
 * Hanzo's render draws the normal model and then redraws the same model at six stored past
 * positions as fading violet copies, using the entity's trail, trailAge and trailYaw arrays. Each
 * texture location is built once as a static field.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CorpseCollectorEntity;
import com.zalvoro.entity.HanzoEntity;
import com.zalvoro.entity.JackTheRipperEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renderers for the undead: JACK the Ripper, HANZO (with an afterimage
 * trail) and the Corpse COLLECTOR.
 */
public final class KatzeUndeadRenderers {

    private KatzeUndeadRenderers() {}

    // ===== JACK the Ripper =====

    private static final ResourceLocation JACK_TEX =
        ZalvoRo.id("textures/entity/undead/jack_the_ripper.png");
    private static final ResourceLocation JACK_GLOW =
        ZalvoRo.id("textures/entity/undead/jack_the_ripper_glow.png");

    public static class Jack
            extends HumanoidMobRenderer<JackTheRipperEntity, JackTheRipperModel<JackTheRipperEntity>> {
        public Jack(EntityRendererProvider.Context ctx) {
            // The trailing 0.45f is the shadow radius.
            super(ctx, new JackTheRipperModel<>(
                ctx.bakeLayer(ModModelLayers.JACK_THE_RIPPER)), 0.45f);
            addLayer(new GlowLayer<>(this,
                (JackTheRipperEntity e) -> JACK_GLOW));
        }

        @Override
        public ResourceLocation getTextureLocation(JackTheRipperEntity entity) {
            return JACK_TEX;
        }
    }

    // ===== HANZO =====

    private static final ResourceLocation HANZO_TEX =
        ZalvoRo.id("textures/entity/undead/hanzo.png");
    private static final ResourceLocation HANZO_GLOW =
        ZalvoRo.id("textures/entity/undead/hanzo_glow.png");

    public static class Hanzo
            extends HumanoidMobRenderer<HanzoEntity, HanzoModel<HanzoEntity>> {
        /**
         * 15/16 size, applied by scale() both to the main model and to every afterimage.
         */
        public static final float SCALE = 0.9375f;

        public Hanzo(EntityRendererProvider.Context ctx) {
            super(ctx, new HanzoModel<>(ctx.bakeLayer(ModModelLayers.HANZO)), 0.5f);
            addLayer(new GlowLayer<>(this,
                (HanzoEntity e) -> HANZO_GLOW));
        }

        @Override
        protected void scale(HanzoEntity entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(SCALE, SCALE, SCALE);
        }

        @Override
        public ResourceLocation getTextureLocation(HanzoEntity entity) {
            return HANZO_TEX;
        }

        // ===== THE AFTERIMAGES =====
        //
        // The entity keeps six recorded past positions; each is re-drawn as a
        // translucent tinted copy of the model that fades out over ten ticks.
        private static final int GHOST_RGB = 0x8C64D2; // violet

        @Override
        public void render(HanzoEntity entity, float yaw, float partialTick,
                           PoseStack poseStack, MultiBufferSource buffers, int light) {
            // The main model is drawn first; the ghosts are extra draws on top of it.
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
            // No afterimages while invisible
            if (entity.isInvisible()) return;

            // The pose stack sits at the entity's interpolated position, so trail points must be
            // made relative to that same interpolated position.
            double ex = Mth.lerp(partialTick, entity.xo, entity.getX());
            double ey = Mth.lerp(partialTick, entity.yo, entity.getY());
            double ez = Mth.lerp(partialTick, entity.zo, entity.getZ());
            // One translucent buffer with the normal texture serves all six ghosts.
            VertexConsumer ghost = buffers.getBuffer(RenderType.entityTranslucent(HANZO_TEX));

            for (int i = 0; i < 6; i++) {
                // For example, trailAge 4 at partialTick 0.5 gives age 4.5 and alpha 0.45 × 0.55 ≈
                // 0.2475, which becomes an alpha byte of 63.
                float age = entity.trailAge[i] + partialTick;
                // Skipping ages of 10 or more keeps alpha above zero.
                if (age >= 10f) continue;
                float alpha = 0.45f * (1f - age / 10f); // fade with age
                poseStack.pushPose();
                poseStack.translate(
                    entity.trail[i][0] - ex,
                    entity.trail[i][1] - ey,
                    entity.trail[i][2] - ez);
                // Into model space: face the recorded heading, flip, scale,
                // and drop to the model origin
                poseStack.mulPose(Axis.YP.rotationDegrees(180f - entity.trailYaw[i]));
                // These steps follow the vanilla living-entity transform order, so a ghost lines
                // up with how the main model is placed.
                poseStack.scale(-1f, -1f, 1f);
                // Reusing scale() keeps each ghost at the same 15/16 size as the body.
                scale(entity, poseStack, partialTick);
                poseStack.translate(0f, -1.501f, 0f);
                model.renderToBuffer(poseStack, ghost, light, OverlayTexture.NO_OVERLAY,
                    ((int) (alpha * 255f)) << 24 | GHOST_RGB);
                // Popping restores the entity-origin pose, so the next ghost's translate starts
                // from the same base.
                poseStack.popPose();
            }
        }
    }

    // ===== COLLECTOR =====

    private static final ResourceLocation COLLECTOR_TEX =
        ZalvoRo.id("textures/entity/undead/corpse_collector.png");

    public static class Collector
            extends HumanoidMobRenderer<CorpseCollectorEntity, CorpseCollectorModel<CorpseCollectorEntity>> {
        /**
         * Nearly double size; the 1.3f shadow radius is set separately and does not follow SCALE.
         */
        public static final float SCALE = 1.9f;

        public Collector(EntityRendererProvider.Context ctx) {
            super(ctx, new CorpseCollectorModel<>(
                ctx.bakeLayer(ModModelLayers.CORPSE_COLLECTOR)), 1.3f);
        }

        @Override
        protected void scale(CorpseCollectorEntity entity, PoseStack poseStack,
                             float partialTick) {
            poseStack.scale(SCALE, SCALE, SCALE);
        }

        @Override
        public ResourceLocation getTextureLocation(CorpseCollectorEntity entity) {
            return COLLECTOR_TEX;
        }
    }
}
