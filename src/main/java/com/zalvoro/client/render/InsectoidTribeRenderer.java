/*
 * Draws Insectoid tribe mobs with InsectoidPlayerModel, picks a skin texture from the entity's
 * skin index and draws the model below its default size. The constructor stacks four armor layers,
 * each built on baked vanilla armor models. The last, ExtraArms, reads the extra-arm segments from
 * the parent model at render time and draws armor on each right and left pair.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.rpg.RaceSkins;
import com.zalvoro.tribe.TribeMember;

import java.util.List;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Renders Insectoid tribe members with the Insectoid body, its armor layers
 * and armor on the extra arms.
 */
public class InsectoidTribeRenderer<T extends Mob & TribeMember>
        extends HumanoidMobRenderer<T, InsectoidPlayerModel<T>> {

    public InsectoidTribeRenderer(EntityRendererProvider.Context ctx) {
        // The 0.9 is the shadow radius passed to HumanoidMobRenderer.
        super(ctx, new InsectoidPlayerModel<>(ctx.bakeLayer(ModModelLayers.INSECTOID_PLAYER)), 0.9f);
        addLayer(new FittedArmorLayer<>(this,
            new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
            new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), ctx.getModelManager()));
        addLayer(new ArmorShellLayer<>(this,
            new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new MobArmorGlowLayer<>(this,
            new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        // Armor on the extra arms (see ExtraArmArmor).
        addLayer(new ExtraArms<>(this,
            new HumanoidArmorModel(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // floorMod keeps any index in range, negatives included: with n skins, an index of -1
        // picks the last one and n picks the first.
        return MonsterRenderers.Insectoid.texture(
            RaceSkins.INSECTOID[Math.floorMod(entity.skinIndex(), RaceSkins.INSECTOID.length)]);
    }

    @Override
    protected void scale(T entity, PoseStack pose, float partialTickTime) {
        // 20/22 of the default scale.
        float f = 20.0f / 22.0f;
        pose.scale(f, f, f);
    }

    /**
     * Render layer that dresses the parent model's extra arms, using one outer-armor model for
     * every segment.
     */
    private static class ExtraArms<T extends Mob & TribeMember> extends RenderLayer<T, InsectoidPlayerModel<T>> {
        private final HumanoidModel<LivingEntity> defaultArmor;

        ExtraArms(InsectoidTribeRenderer<T> parent, HumanoidModel<LivingEntity> defaultArmor) {
            super(parent);
            this.defaultArmor = defaultArmor;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            InsectoidPlayerModel<T> m = getParentModel();
            List<ExtraArmArmor.Arm> right = m.extraArmSegments(-1);
            List<ExtraArmArmor.Arm> left = m.extraArmSegments(1);
            // Skips drawing when the model has no segments, when the sides differ in count so
            // pairing by index would fail, or when the entity is invisible.
            if (right.isEmpty() || right.size() != left.size() || entity.isInvisible()) return;

            // Push and pop keep the body transform from leaking into later layers.
            pose.pushPose();
            // The extra arms are children of the body, so dress them in its frame.
            m.body.translateAndRotate(pose);
            // Each pass dresses the right and left segment at the same index, so the upper arms go
            // first, then the forearms.
            for (int i = 0; i < right.size(); i++) {
                ExtraArmArmor.dress(pose, buffers, light,
                    entity, defaultArmor, right.get(i), left.get(i));
            }
            pose.popPose();
        }
    }
}
