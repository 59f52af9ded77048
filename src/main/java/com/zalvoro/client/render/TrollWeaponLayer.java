package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the troll's main-hand item. Placed from the right shoulder down
 *  to the fist, then rotated so the item points out along the arm.
 *
 *  <p>The item is scaled by {@link #wielderScale}, so smaller trolls hold a
 *  correspondingly smaller weapon. */
public class TrollWeaponLayer<T extends LivingEntity> extends RenderLayer<T, TrollModel<T>> {

    /** Bottom of the troll's fist below the shoulder pivot, in model pixels. */
    private static final float FIST_BOTTOM  = 31f;
    /** Hand offset of the player model, in pixels, scaled with the wielder. */
    private static final float PLAYER_HAND  = 10f;
    /**
     * Height of a player hitbox in blocks; wielderScale divides the troll's hitbox height by it,
     * so a 3.6-block troll gets scale 2.
     */
    private static final float PLAYER_HEIGHT = 1.8f;

    private final ItemInHandRenderer items;

    public TrollWeaponLayer(RenderLayerParent<T, TrollModel<T>> parent, ItemInHandRenderer items) {
        super(parent);
        this.items = items;
    }

    /** The troll's height relative to a player's. */
    public static float wielderScale(LivingEntity troll) {
        // A zero-height hitbox yields scale 0, which collapses the item to nothing rather than
        // failing.
        return troll.getBbHeight() / PLAYER_HEIGHT;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T troll,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        ItemStack stack = troll.getMainHandItem();
        if (stack.isEmpty()) return;

        // Worked example: scale 2 moves the item (31 - 10*2)/16 = 0.6875 blocks below the
        // shoulder; scale 1 gives 21/16 = 1.3125.
        float scale = wielderScale(troll);

        // Every transform below must stay between this push and the pop, or the offsets leak into
        // later layers.
        pose.pushPose();
        ((TrollModel<?>) getParentModel()).translateToRightShoulder(pose);

        // move from the shoulder down to the fist, accounting for the scaled hand offset
        pose.translate(0, (FIST_BOTTOM - PLAYER_HAND * scale) / 16f, 0);

        // turn the item to point out along the arm
        pose.mulPose(Axis.XP.rotationDegrees(-90));
        // Rotations are applied before the scale so the grip nudge below is measured in the item's
        // rotated, scaled frame.
        pose.mulPose(Axis.YP.rotationDegrees(180));
        // size up, then nudge the grip into the hand
        pose.scale(scale, scale, scale);
        // Applied after scaling, so this grip offset grows with the wielder along with the item.
        pose.translate(0.0625f, 0.125f, -0.625f);

        items.renderItem(troll, stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false,
                pose, buffers, light);
        pose.popPose();
    }
}
