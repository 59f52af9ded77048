package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.item.MachineGunItem;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;

/**
 * Shared renderer for the Kingdom's champions.
 *
 * Renders as a full player model with a per-skin texture. A layer paints
 * ARMOR from the mob's own equipment, and the player model HOLDS whatever is
 * in the hands — using the crossbow pose for the machine gun and the bow-draw
 * pose for a bow while aggressive. Further layers add floating weapons
 * (see {@link FloatingWeaponsLayer}) and archer gear (see {@link ArcherGearLayer}).
 */
public class KingdomChampionRenderer<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    private final ResourceLocation texture;
    // Uniform model scale, also applied to the shadow radius.
    private final float scale;

    /** Champion at normal size. */
    public KingdomChampionRenderer(EntityRendererProvider.Context context, String skin) {
        this(context, skin, 1.0f);
    }

    /** @param scale uniform model scale */
    public KingdomChampionRenderer(EntityRendererProvider.Context context, String skin, float scale) {
        // The shadow grows with the scale, e.g. 0.5 × 2 gives a radius of 1.0.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f * scale);
        // The texture path comes from the skin name, so each skin needs a matching PNG under
        // textures/entity/kingdom.
        this.texture = ZalvoRo.id("textures/entity/kingdom/" + skin + ".png");
        this.scale = scale;
        addLayer(new HumanoidArmorLayer<>(this,
            new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
            new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
            context.getModelManager()));
        addLayer(new FloatingWeaponsLayer<>(this));
        addLayer(new ArcherGearLayer<>(this, context));
    }

    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        // The machine gun is held two-handed in the crossbow pose
        boolean gun = entity.getMainHandItem().getItem() instanceof MachineGunItem;
        // A bow is drawn only while the mob is aggressive
        boolean bow = entity.getMainHandItem().getItem() instanceof BowItem
            && entity.isAggressive();
        // The gun wins over the bow and puts both arms in the crossbow hold; otherwise each arm's
        // pose follows the item in its own hand.
        getModel().rightArmPose = gun ? HumanoidModel.ArmPose.CROSSBOW_HOLD
            : (bow ? HumanoidModel.ArmPose.BOW_AND_ARROW
                : (entity.getMainHandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY
                    : HumanoidModel.ArmPose.ITEM));
        // The bow check reads only the main hand, yet when it is true it puts the left arm in the
        // draw pose too.
        getModel().leftArmPose = gun ? HumanoidModel.ArmPose.CROSSBOW_HOLD
            : (bow ? HumanoidModel.ArmPose.BOW_AND_ARROW
                : (entity.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM));
        // The arm poses must be set before the base render, which poses the model from them.
        super.render(entity, entityYaw, partialTicks, pose, buffers, light);
    }

    @Override
    protected void scale(T entity, PoseStack pose, float partialTick) {
        // Skip the no-op scale in the common (scale 1) case.
        if (scale != 1.0f) {
            pose.scale(scale, scale, scale);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
