package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.SpellProjectile;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws a flying spell bolt with its own small rig: a spinning core inside a translucent shell,
 * trailing a tapered tail, all full-bright and coloured per {@link SpellProjectile.Kind}. The
 * bolt faces along its flight (the entity sets its yaw and pitch from its motion).
 */
public class SpellProjectileRenderer extends EntityRenderer<SpellProjectile> {

    /**
     * This layer must be registered with createLayer, because the constructor bakes it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ZalvoRo.id("spell_projectile"), "main");

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/spell/projectile.png");
    private static final int FULLBRIGHT = 0x00F000F0;

    /** The tint of each kind, as ARGB. */
    private static final Map<SpellProjectile.Kind, Integer> COLORS = new EnumMap<>(SpellProjectile.Kind.class);
    static {
        // Only the RGB of these reaches the tail and shell, which get their own alpha. A bug
        // bullet's core uses the full value.
        COLORS.put(SpellProjectile.Kind.MAGIC_ARROW, 0xFF8FB8FF);
        COLORS.put(SpellProjectile.Kind.FIREBALL, 0xFFFF7A1F);
        COLORS.put(SpellProjectile.Kind.NEGATIVE, 0xFF5A2A7A);
        COLORS.put(SpellProjectile.Kind.HOLY, 0xFFFFF2A8);
        COLORS.put(SpellProjectile.Kind.SWAMP, 0xFF5E8C2E);
        COLORS.put(SpellProjectile.Kind.FROST, 0xFFAEE8FF);
        COLORS.put(SpellProjectile.Kind.WEB, 0xFFEDEDED);
        COLORS.put(SpellProjectile.Kind.BUG_BULLET, 0xFF2E2438);
        COLORS.put(SpellProjectile.Kind.LIGHTNING_BIRD, 0xFF8CD9FF);
        COLORS.put(SpellProjectile.Kind.TALISMAN, 0xFFF5E6C4);
    }

    private final ModelPart core;
    private final ModelPart shell;
    private final ModelPart tail;

    public SpellProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // These three parts are shared by every projectile this renderer draws. Any state set on
        // them has to be set again on each render.
        ModelPart root = ctx.bakeLayer(LAYER);
        this.core = root.getChild("core");
        this.shell = root.getChild("shell");
        this.tail = root.getChild("tail");
    }

    /** The bolt rig, 32×32 texture: a 4-pixel core, a 6-pixel shell and an 8-pixel tail behind. */
    public static LayerDefinition createLayer() {
        // All three parts pivot at the origin, the bolt's centre. The core spins about it and the
        // shell scales about it.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("core", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.0f, -2.0f, -2.0f, 4, 4, 4), PartPose.ZERO);
        root.addOrReplaceChild("shell", CubeListBuilder.create()
                .texOffs(0, 8).addBox(-3.0f, -3.0f, -3.0f, 6, 6, 6, new CubeDeformation(0.0f)), PartPose.ZERO);
        // The tail runs back along -Z from the shell.
        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(16, 0).addBox(-1.0f, -1.0f, -11.0f, 2, 2, 8)
                .texOffs(16, 20).addBox(-0.5f, -0.5f, -15.0f, 1, 1, 4), PartPose.ZERO);
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void render(SpellProjectile e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = e.tickCount + pt;
        // A kind without an entry falls back to opaque white.
        int color = COLORS.getOrDefault(e.getKind(), 0xFFFFFFFF);
        // A bug bullet is a plain small pellet; every other kind is a glowing bolt.
        boolean bolt = e.getKind() != SpellProjectile.Kind.BUG_BULLET;

        // Popped at the end, so the heading turn never reaches super.render.
        pose.pushPose();
        // The entity's yaw and pitch come from its motion: yaw turns local +Z onto the heading,
        // and a positive pitch tips it upward.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(pt, e.yRotO, e.getYRot())));
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(pt, e.xRotO, e.getXRot())));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE));
        // Set on every render because the part is shared. It is hidden for a bug bullet and shown
        // again for the next bolt.
        tail.visible = bolt;
        // The tail keeps the kind's RGB at alpha 0x99, 153 of 255.
        tail.render(pose, vc, FULLBRIGHT, OverlayTexture.NO_OVERLAY, (color & 0x00FFFFFF) | 0x99000000);
        if (bolt) {
            // The shell pulses around the core.
            float pulse = 1.0f + 0.12f * Mth.sin(age * 0.6f);
            // Pushed so the scale reaches the shell only. The pulse swings between 0.88 and 1.12,
            // about every 10.5 ticks (2π / 0.6).
            pose.pushPose();
            pose.scale(pulse, pulse, pulse);
            // Alpha 0x66, 102 of 255, makes the shell fainter than the tail.
            shell.render(pose, vc, FULLBRIGHT, OverlayTexture.NO_OVERLAY, (color & 0x00FFFFFF) | 0x66000000);
            pose.popPose();
        }
        // The core spins about the flight axis.
        core.zRot = age * 0.35f;
        // The spin set above turns 0.35 rad, about 20 degrees, per tick. Like tail.visible, it is
        // reset on every render. A bolt's core is white. A pellet has no tail or shell, so it
        // shows its core alone, opaque in the kind's colour.
        core.render(pose, vc, FULLBRIGHT, OverlayTexture.NO_OVERLAY, bolt ? 0xFFFFFFFF : color);
        pose.popPose();
        super.render(e, yaw, pt, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(SpellProjectile e) {
        return TEXTURE;
    }
}
