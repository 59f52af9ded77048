package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the held items in the wielder's fists. Each hand is positioned via
 * {@link ArmedModel#translateToHand}, then moved to the grip point with {@link #toGrip}, scaled by the
 * wielder's scale relative to the model scale.
 */
public class FistWeaponLayer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends RenderLayer<T, M> {

    // Grip height of the player model, in pixels.
    private static final float PLAYER_GRIP = 8.5f;

    private final ItemInHandRenderer items;
    // Fist centre height, in pixels.
    private final float fistCenter;
    /** The model's own scale; the wielder's scale is divided by it. */
    private final float modelScale;

    public FistWeaponLayer(final RenderLayerParent<T, M> parent, final ItemInHandRenderer items,
                           final float fistCenter, final float modelScale) {
        super(parent);
        this.items = items;
        this.fistCenter = fistCenter;
        this.modelScale = modelScale;
    }

    @Override
    public void render(final PoseStack pose, final MultiBufferSource buffers, final int light,
                       final T entity, final float limbSwing, final float limbSwingAmount,
                       final float partialTick, final float ageInTicks, final float netHeadYaw, final float headPitch) {
        // Main and off hand are mapped to physical right and left so a left-handed wielder holds
        // its main item in the left fist.
        final boolean leftHanded = entity.getMainArm() == HumanoidArm.LEFT;
        final ItemStack right = leftHanded ? entity.getOffhandItem() : entity.getMainHandItem();
        final ItemStack left = leftHanded ? entity.getMainHandItem() : entity.getOffhandItem();

        // Dividing by modelScale cancels the renderer's own scale already on the pose; for example
        // wielder 2.7 over model 1.35 gives k = 2.
        final float k = TrollWeaponLayer.wielderScale(entity) / this.modelScale;
        this.renderHand(pose, buffers, light, entity, right, HumanoidArm.RIGHT, k);
        this.renderHand(pose, buffers, light, entity, left, HumanoidArm.LEFT, k);
    }

    /** Holds {@code stack} in one hand; an empty hand simply draws nothing. */
    private void renderHand(final PoseStack pose, final MultiBufferSource buffers, final int light,
                            final T entity, final ItemStack stack, final HumanoidArm arm, final float k) {
        // Returning before pushPose keeps the pose stack balanced.
        if (stack.isEmpty()) return;
        final boolean left = arm == HumanoidArm.LEFT;
        pose.pushPose();

        ((ArmedModel) this.getParentModel()).translateToHand(arm, pose);

        toGrip(pose, left, this.fistCenter, k);

        this.items.renderItem(entity, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, pose, buffers, light);
        pose.popPose();
    }

    /**
     * Moves the pose from the hand to the grip point: offsets sideways and to the fist centre, rotates the
     * item upright, applies the scale {@code k}, and adds the final hand-relative offset.
     */
    public static void toGrip(final PoseStack pose, final boolean left, final float fistCenter, final float k) {
        // The vertical shift moves from the fist centre to where a scaled player grip would be;
        // with fistCenter 10 and k 1 it is (10 − 8.5)/16 blocks.
        pose.translate(
                (left ? -k : k) / 16F,
                (fistCenter - PLAYER_GRIP * k) / 16F,
                0F
        );

        // These two rotations turn the item from hand space into the upright third-person holding
        // orientation.
        pose.mulPose(Axis.XP.rotationDegrees(-90F));
        pose.mulPose(Axis.YP.rotationDegrees(180F));
        // Scaling after the rotations and before the last translate makes that final offset grow
        // with k.
        pose.scale(k, k, k);
        pose.translate((left ? -1F : 1F) / 16.0F, 0.125F, -0.625F);
    }
}
