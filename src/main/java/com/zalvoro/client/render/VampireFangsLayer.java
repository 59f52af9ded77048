/*
 * Draws a fang model on a humanoid entity so that it follows the entity's head. The constructor
 * bakes the fang part once and stores the two offsets and the visibility test. Each render call
 * skips the entity if it is invisible or if the predicate rejects it. Otherwise it copies the
 * parent head's transform onto the pose stack, shifts by up and back, and draws the fangs with the
 * vampire texture in a cutout, no-cull render type.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Calque des crocs du vampire : le modèle {@link ModModelLayers#VAMPIRE_FANGS}, attaché à la tête
 * du modèle parent puis décalé de {@code up} et {@code back}. Rendu seulement si l'entité est
 * visible et que {@code shown} l'accepte.
 */
public class VampireFangsLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    private final ModelPart fangs;
    private final float back;
    private final float up;
    private final Predicate<T> shown;

    public VampireFangsLayer(RenderLayerParent<T, M> parent, EntityModelSet models, float back,
            float up, Predicate<T> shown) {
        super(parent);
        // The part is baked once, at construction, and the same part is reused for every frame and
        // every entity.
        this.fangs = models.bakeLayer(ModModelLayers.VAMPIRE_FANGS);
        this.back = back;
        this.up = up;
        this.shown = shown;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Invisibility is tested first, so the predicate is never called for an invisible entity.
        if (entity.isInvisible() || !shown.test(entity)) {
            return;
        }
        pose.pushPose();
        // Applying the head's translation and rotation first puts the next translate into head
        // space, so up and back move with head yaw and pitch instead of staying fixed to the body.
        this.getParentModel().head.translateAndRotate(pose);
        pose.translate(0.0F, up, back);
        // A second argument of 0 to getOverlayCoords adds no white flash, so only the entity's own
        // hurt tint reaches the overlay.
        this.fangs.render(pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(RacialFeaturesLayer.VAMPIRE)), light,
                LivingEntityRenderer.getOverlayCoords(entity, 0.0F));
        // Popping restores the stack pushed above, so the head transform and offsets do not carry
        // into later layers.
        pose.popPose();
    }
}
