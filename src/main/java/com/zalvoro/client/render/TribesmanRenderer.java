/*
 * Draws tribe member mobs with one baked model per tribe and hands Insectoid members whole to a
 * separate renderer. The constructor bakes a model for each tribe it is given and adds the armour,
 * shell, glow, tattoo and extra-arm layers. render swaps the shared model field to the entity's
 * tribe before the base render. The layers reach the model through getParentModel, so they pose
 * and draw that same model. The texture path is built from the entity's skin name.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribeMember;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Renders each tribe with its own model layer and skin; {@link Tribe#INSECTOID} is handed to its own renderer. */
public class TribesmanRenderer<T extends Mob & TribeMember> extends HumanoidMobRenderer<T, TribesmanModel<T>> {
    private final Map<Tribe, TribesmanModel<T>> models = new EnumMap<>(Tribe.class);
    private final InsectoidTribeRenderer<T> insectoid;

    public TribesmanRenderer(EntityRendererProvider.Context ctx, Tribe... tribes) {
        // At least one tribe must be passed, because tribes[0] supplies the default model and an
        // empty array throws here; 0.5 is the shadow radius.
        super(ctx, new TribesmanModel<>(ctx.bakeLayer(ModModelLayers.TRIBES.get(tribes[0])), tribes[0]), 0.5F);
        this.insectoid = new InsectoidTribeRenderer<>(ctx);
        for (Tribe t : tribes) {
            // The first tribe reuses the model already handed to the base class instead of baking
            // its layer twice, and a tribe listed twice keeps the last model put.
            models.put(t, t == tribes[0] ? model
                    : new TribesmanModel<>(ctx.bakeLayer(ModModelLayers.TRIBES.get(t)), t));
        }
        // Layers run in the order they are added, so the tattoos and the extra-arm armour are
        // drawn after the armour and shell layers.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        this.addLayer(new ArmorShellLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        this.addLayer(new MobArmorGlowLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        // Emissive skin layer for tribes that glow.
        this.addLayer(new Tattoos<>(this));
        this.addLayer(new ExtraArms<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Insectoid members skip the model swap and every layer added here.
        if (entity.tribe() == Tribe.INSECTOID) {
            insectoid.render(entity, yaw, partialTick, pose, buffers, light);
            return;
        }
        TribesmanModel<T> m = models.get(entity.tribe());
        // A tribe that was not passed to the constructor has no entry, so the model left by the
        // previous render is used.
        if (m != null) model = m;
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // A skin name of "scout", for example, resolves to textures/entity/tribe/scout.png.
        return TexCache.id("textures/entity/tribe/" + entity.skinName() + ".png");
    }

    /** Dresses a tribesman's second pair of arms, if the model has one, in armour. */
    private static class ExtraArms<T extends Mob & TribeMember> extends RenderLayer<T, TribesmanModel<T>> {
        private final HumanoidModel<LivingEntity> defaultArmor;

        ExtraArms(TribesmanRenderer<T> parent, HumanoidModel<LivingEntity> defaultArmor) {
            super(parent);
            this.defaultArmor = defaultArmor;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            TribesmanModel<T> m = getParentModel();
            // Nothing is drawn unless the model has both extra arms, or when the entity is
            // invisible.
            if (m.extraArmRight() == null || m.extraArmLeft() == null || entity.isInvisible()) return;
            pose.pushPose();
            // The body transform is applied between a push and a pop, so the arm armour follows
            // the torso and the stack is restored for the layers after this one.
            m.body.translateAndRotate(pose);
            // The two Arm entries differ only in their model part and in the sign of their first
            // value.
            ExtraArmArmor.dress(pose, buffers, light, entity, defaultArmor,
                    new ExtraArmArmor.Arm(m.extraArmRight(), -1F, 3.5F, 9F),
                    new ExtraArmArmor.Arm(m.extraArmLeft(), 1F, 3.5F, 9F));
            pose.popPose();
        }
    }

    /** Draws the tribe's "_glow" skin texture with the eyes render type when the tribe glows. */
    private static class Tattoos<T extends Mob & TribeMember> extends RenderLayer<T, TribesmanModel<T>> {
        Tattoos(TribesmanRenderer<T> parent) { super(parent); }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Tribes whose glows() is false get no glow pass, and neither do invisible entities.
            if (!entity.tribe().glows() || entity.isInvisible()) return;
            // The glow texture sits beside the skin with a "_glow" suffix, and the parent model is
            // drawn again with it in its current pose using the eyes render type.
            ResourceLocation tex = TexCache.id("textures/entity/tribe/" + entity.skinName() + "_glow.png");
            getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.eyes(tex)),
                    15728640, OverlayTexture.NO_OVERLAY);
        }
    }
}
