package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.BulletEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a bullet as a full-bright laser bolt stretched along its motion: crossed glowing quads
 * trailing behind the bullet, longer and wider for heavy shots, with a muzzle flash on its first frame.
 */
public class LaserBoltRenderer extends EntityRenderer<BulletEntity> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/spell/laser_bolt.png");

    public LaserBoltRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(BulletEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        boolean heavy = e.isHeavy();
        // The first frame a bullet is drawn shows its muzzle flash, once.
        if (e.takeFlash()) {
            e.level().addParticle(ParticleTypes.FLASH, e.getX(), e.getY(), e.getZ(), 0, 0, 0);
        }
        Vec3 motion = e.getDeltaMovement();
        // Below a speed of 0.001 per tick there is no direction to stretch along. Nothing is drawn
        // then, not even the base render.
        if (motion.lengthSqr() < 1.0e-6) return;
        Vector3f dir = new Vector3f((float) motion.x, (float) motion.y, (float) motion.z).normalize();
        // Heavy shots are longer and thicker; piercing ones a little longer still.
        float length = (heavy ? 1.6f : 1.0f) * (e.isPiercing() ? 1.25f : 1.0f);
        float half = heavy ? 0.09f : 0.05f;
        // Heavy shots burn orange, normal ones red.
        int r = 255, g = heavy ? 150 : 60, b = heavy ? 40 : 60;

        pose.pushPose();
        // Local +Y turned onto the flight direction; the bolt trails behind the bullet.
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, dir.x, dir.y, dir.z));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Two planes 90 degrees apart form a cross, so the bolt has width seen from any side.
        for (int plane = 0; plane < 2; plane++) {
            // The negative length draws along local -Y, behind the bullet.
            quad(vc, pose.last(), half, -length, r, g, b, 170);
            // A white-hot core at half the width.
            quad(vc, pose.last(), half * 0.45f, -length, 255, 240, 230, 240);
            // This rotation builds up inside the push; the popPose below undoes it.
            pose.mulPose(Axis.YP.rotationDegrees(90f));
        }
        pose.popPose();
        super.render(e, yaw, pt, pose, buffers, light);
    }

    /** One quad in the XY plane from y 0 to {@code y1}, drawn on both sides. */
    private static void quad(VertexConsumer vc, PoseStack.Pose p, float w, float y1, int r, int g, int b, int a) {
        SpellBeamRenderer.vertex(vc, p, -w, 0, 0, 0, r, g, b, a, 1);
        SpellBeamRenderer.vertex(vc, p, -w, y1, 0, 1, r, g, b, a, 1);
        SpellBeamRenderer.vertex(vc, p, w, y1, 1, 1, r, g, b, a, 1);
        SpellBeamRenderer.vertex(vc, p, w, 0, 1, 0, r, g, b, a, 1);
        // The back face, wound the other way.
        SpellBeamRenderer.vertex(vc, p, w, 0, 1, 0, r, g, b, a, -1);
        SpellBeamRenderer.vertex(vc, p, w, y1, 1, 1, r, g, b, a, -1);
        SpellBeamRenderer.vertex(vc, p, -w, y1, 0, 1, r, g, b, a, -1);
        SpellBeamRenderer.vertex(vc, p, -w, 0, 0, 0, r, g, b, a, -1);
    }

    @Override
    public ResourceLocation getTextureLocation(BulletEntity e) {
        return TEXTURE;
    }
}
