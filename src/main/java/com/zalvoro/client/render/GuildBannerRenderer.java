/*
 * Draws a block-mounted banner in the block's local space. The pose is turned to face the block's
 * FACING and scaled so one unit is one sixteenth of a block. A tinted cloth slab of six faces is
 * then emitted. When the block entity has a guild id, an emblem texture is laid over both broad
 * faces. The helpers quad, side and top each push four vertices through vertex using the current
 * pose, so they must run between render's push and pop.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.GuildEmblems;
import com.zalvoro.furniture.GuildBannerBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;

/** Hanging guild banner: a dyed cloth panel with the guild's emblem drawn on
 *  both faces. */
public class GuildBannerRenderer implements BlockEntityRenderer<GuildBannerBlockEntity> {

    private static final ResourceLocation CLOTH = ZalvoRo.id("textures/block/furniture/cloth.png");

    /**
     * Scale factor that lets the constants below be written in pixels, sixteen per block.
     */
    private static final float PX = 1 / 16f;
    /**
     * The cloth spans 28 px across (2 to 30) and 40 px high (12 px below the block to 28 above),
     * so it overhangs the block on the +x side, below and above.
     */
    private static final float X0 = 2f, X1 = 30f, Y0 = -12f, Y1 = 28f;
    /**
     * The front sits at 9.1 px and the back at 8.6 px, so the cloth is half a pixel thick, just
     * past the block's middle in z.
     */
    private static final float Z0 = 9f - 0.4f, Z1 = 9f + 0.1f;
    /** Vertical extent of the emblem face, in model pixels. */
    private static final float E0 = -6f, E1 = 22f;

    public GuildBannerRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(GuildBannerBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Direction facing = be.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // Translating to the centre before the yaw and back after makes the turn pivot on the
        // block centre rather than on its corner.
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(-0.5, -0.5, -0.5);
        // Scaling last means every vertex below is given in pixels and converted to blocks by the
        // pose matrix.
        pose.scale(PX, PX, PX);

        int bg = GuildEmblems.dye(be.clothDye());
        // Unpacks a 0xRRGGBB int into 0..1 channels; for 0x3366CC this gives r 0.2, g 0.4, b 0.8,
        // which tint every cloth vertex.
        float r = ((bg >> 16) & 0xFF) / 255f, g = ((bg >> 8) & 0xFF) / 255f, b = (bg & 0xFF) / 255f;

        VertexConsumer cloth = buffers.getBuffer(RenderType.entityCutoutNoCull(CLOTH));
        // u1 0.875 and v1 about 0.833 map both broad faces onto that sub-rectangle of the cloth
        // texture.
        float u1 = 14f / 16f, v1 = 10f / 12f; // the inset rectangle, not the whole tinted strip
        // Front face, back face, and the four little banner sides.
        quad(pose, cloth, X0, Y0, Z1, X1, Y1, Z1, 0, 0, u1, v1, r, g, b, light, overlay,
                0, 0, 1);
        // The back face lists X1 before X0, so its corners run the other way round, and its normal
        // points along -z.
        quad(pose, cloth, X1, Y0, Z0, X0, Y1, Z0, 0, 0, u1, v1, r, g, b, light, overlay,
                0, 0, -1);
        // The edge strips sample only a 0.02-wide column of the texture, so they show a single
        // band of the tinted cloth.
        side(pose, cloth, X0, Y0, Z0, X0, Y1, Z1, r, g, b, light, overlay, -1);
        side(pose, cloth, X1, Y0, Z1, X1, Y1, Z0, r, g, b, light, overlay, 1);
        // The top and bottom strips sample a 0.9 by 0.02 sliver of the texture in the same way.
        top(pose, cloth, X0, Y1, Z0, X1, Z1, r, g, b, light, overlay, 1);
        top(pose, cloth, X0, Y0, Z1, X1, Z0, r, g, b, light, overlay, -1);

        // Without a guild only the plain cloth is drawn. The pose must still be popped before
        // returning, to keep the stack balanced.
        if (be.getGuildId() == null) {
            pose.popPose();
            return;
        }
        // The emblem texture is looked up from the guild id together with the block entity's pixel
        // data.
        ResourceLocation emblem = GuildEmblems.bannerTexture(be.getGuildId(), be.getPixels());
        VertexConsumer e = buffers.getBuffer(RenderType.entityCutoutNoCull(emblem));
        // Nudged 0.02 px off each face to win the depth fight.
        float eps = 0.02f;
        // The emblem spans the full 28 px width and 28 px of height, so it is square. White vertex
        // colour leaves its texture untinted.
        quad(pose, e, X0, E0, Z1 + eps, X1, E1, Z1 + eps, 0, 0, 1, 1, 1, 1, 1, light, overlay,
                0, 0, 1);
        quad(pose, e, X1, E0, Z0 - eps, X0, E1, Z0 - eps, 0, 0, 1, 1, 1, 1, 1, light, overlay,
                0, 0, -1);
        pose.popPose();
    }

    /** One flat textured panel with a single normal for all four corners. */
    private static void quad(PoseStack pose, VertexConsumer vc, float x0, float y0, float z0,
                             float x1, float y1, float z1, float u0, float v0, float u1, float v1,
                             float r, float g, float b, int light, int overlay,
                             float nx, float ny, float nz) {
        PoseStack.Pose p = pose.last();
        vertex(p, vc, x0, y1, z0, u0, v0, r, g, b, light, overlay, nx, ny, nz);
        vertex(p, vc, x0, y0, z0, u0, v1, r, g, b, light, overlay, nx, ny, nz);
        vertex(p, vc, x1, y0, z1, u1, v1, r, g, b, light, overlay, nx, ny, nz);
        vertex(p, vc, x1, y1, z1, u1, v0, r, g, b, light, overlay, nx, ny, nz);
    }

    private static void side(PoseStack pose, VertexConsumer vc, float x, float y0, float z0,
                             float x1, float y1, float z1, float r, float g, float b,
                             int light, int overlay, float nx) {
        PoseStack.Pose p = pose.last();
        vertex(p, vc, x, y1, z0, 0, 0, r, g, b, light, overlay, nx, 0, 0);
        vertex(p, vc, x, y0, z0, 0, 1, r, g, b, light, overlay, nx, 0, 0);
        vertex(p, vc, x, y0, z1, 0.02f, 1, r, g, b, light, overlay, nx, 0, 0);
        vertex(p, vc, x, y1, z1, 0.02f, 0, r, g, b, light, overlay, nx, 0, 0);
    }

    private static void top(PoseStack pose, VertexConsumer vc, float x0, float y, float z0,
                            float x1, float z1, float r, float g, float b,
                            int light, int overlay, float ny) {
        PoseStack.Pose p = pose.last();
        vertex(p, vc, x0, y, z0, 0, 0, r, g, b, light, overlay, 0, ny, 0);
        vertex(p, vc, x0, y, z1, 0, 0.02f, r, g, b, light, overlay, 0, ny, 0);
        vertex(p, vc, x1, y, z1, 0.9f, 0.02f, r, g, b, light, overlay, 0, ny, 0);
        vertex(p, vc, x1, y, z0, 0.9f, 0, r, g, b, light, overlay, 0, ny, 0);
    }

    private static void vertex(PoseStack.Pose p, VertexConsumer vc, float x, float y, float z,
                               float u, float v, float r, float g, float b,
                               int light, int overlay, float nx, float ny, float nz) {
        vc.addVertex(p, x, y, z).setColor(r, g, b, 1f).setUv(u, v)
                .setOverlay(overlay).setLight(light).setNormal(p, nx, ny, nz);
    }

    /**
     * Inflating by 1.5 blocks gives a 4-block cube. Even after rotation, the cloth reaches at most
     * about 0.875 blocks past the block's edge, so it stays inside.
     */
    @Override
    public AABB getRenderBoundingBox(GuildBannerBlockEntity be) {
        // The cloth extends past the block's own bounds.
        return new AABB(be.getBlockPos()).inflate(1.5, 1.5, 1.5);
    }
}
