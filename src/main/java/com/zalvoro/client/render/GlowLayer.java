/*
 * Each frame, the layer asks its texture function for the entity's emissive texture and redraws
 * the parent model's current pose into an eyes buffer with that texture; it draws nothing for an
 * invisible entity or a null texture.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws the parent model a second time with an emissive texture chosen per entity (the
 * vanilla eyes technique), full-bright so the glow ignores world lighting.
 */
public class GlowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * Called on every render of every entity; returning null turns the glow off for that entity.
     */
    private final Function<T, ResourceLocation> texture;

    public GlowLayer(RenderLayerParent<T, M> parent, Function<T, ResourceLocation> texture) {
        super(parent);
        this.texture = texture;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.isInvisible()) return;
        ResourceLocation tex = texture.apply(entity);
        // A null texture means no glow this frame.
        if (tex == null) return;
        // The incoming light is ignored and replaced by this constant.
        getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.eyes(tex)),
                15728640, OverlayTexture.NO_OVERLAY);
    }
}
