package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.entity.FloatingWeaponsBearer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws the weapons a {@link FloatingWeaponsBearer} hovers about itself, in its formation, through
 * {@link FloatingSwordsRenderer#renderFor}. Mobs that are not bearers, or carry no weapons, draw nothing.
 */
public class FloatingWeaponsLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    public FloatingWeaponsLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible mobs show no weapons.
        if (entity.isInvisible()) return;
        // Non-bearers and empty bearers return before the formation is looked up.
        if (!(entity instanceof FloatingWeaponsBearer bearer) || bearer.floatingWeapons().isEmpty()) return;
        // The formation is fetched from the entity every frame, so a change shows at once.
        FloatingSwordsRenderer.renderFor(entity, FloatingSwordsRenderer.formationFor(entity),
                pose, buffers, light, partialTick);
    }
}
