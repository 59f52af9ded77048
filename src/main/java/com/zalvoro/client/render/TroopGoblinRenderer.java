/*
 * Renders role-based goblin troops. Before each frame, render pushes the entity's role into the
 * model's gear visibility and chooses left and right arm poses from the held items. Only then does
 * it hand off to the standard humanoid renderer, which animates and draws the model. The settings
 * must come first because one model instance serves every troop. Armor is drawn as an extra layer
 * with the player armor models, and every troop uses the shared goblin texture.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.entity.TroopGoblinEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;

/** Drives the troop model's gear visibility from the entity role, and sets
 *  arm poses from the held items (bow pose while aggressive). */
public class TroopGoblinRenderer extends HumanoidMobRenderer<TroopGoblinEntity, TroopGoblinModel<TroopGoblinEntity>> {

    public TroopGoblinRenderer(EntityRendererProvider.Context ctx) {
        // The 0.3f argument is the shadow radius.
        super(ctx, new TroopGoblinModel<>(ctx.bakeLayer(ModModelLayers.TROOP_GOBLIN)), 0.3f);

        // worn armor, using the player armor models
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(TroopGoblinEntity entity) {
        return MonsterRenderers.GOBLIN_TEXTURE;
    }

    @Override
    public void render(TroopGoblinEntity entity, float yaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        TroopGoblinModel<TroopGoblinEntity> model = getModel();
        // The model is reused across entities, so gear visibility is reset from this entity's role
        // on every frame before drawing.
        model.showRole(entity.getRole());

        ItemStack main = entity.getMainHandItem();
        // A bow only gets the drawn-bow pose while the goblin is aggressive; any other non-empty
        // main-hand item, including an idle bow, gets the generic ITEM pose.
        HumanoidModel.ArmPose mainPose = main.isEmpty() ? HumanoidModel.ArmPose.EMPTY
                : main.getItem() instanceof BowItem && entity.isAggressive()
                ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.ITEM;
        HumanoidModel.ArmPose offPose = entity.getOffhandItem().isEmpty()
                ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        // Left-handed goblins carry the main-hand item in the left arm, so the two poses swap
        // sides.
        if (entity.getMainArm() == HumanoidArm.RIGHT) {
            model.rightArmPose = mainPose;
            model.leftArmPose  = offPose;
        } else {
            model.leftArmPose  = mainPose;
            model.rightArmPose = offPose;
        }

        // Called last so the arm poses and gear set above are in place when the model is animated
        // and drawn.
        super.render(entity, yaw, partialTicks, pose, buffers, light);
    }
}
