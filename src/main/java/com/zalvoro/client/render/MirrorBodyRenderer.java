package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.entity.MirrorBodyEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * The mirror body renders with its owner's player model and skin, picking
 * the slim or wide model from the owner's profile entry. When the owner
 * isn't listed, the default skin for the owner's UUID is used.
 */
public class MirrorBodyRenderer extends HumanoidMobRenderer<MirrorBodyEntity, PlayerModel<MirrorBodyEntity>> {
    /**
     * Initialised from the wide model the superclass constructor passed in.
     */
    private final PlayerModel<MirrorBodyEntity> wide = getModel();
    private final PlayerModel<MirrorBodyEntity> slim;

    public MirrorBodyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        // Raw casts fit the armour models to the layer's generic type, which is tied to
        // PlayerModel.
        addLayer(new HumanoidArmorLayer<>(this,
            (HumanoidModel) new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
            (HumanoidModel) new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
            ctx.getModelManager()));
    }

    /** The owner's profile entry when they're tab-listed here, or null. */
    private static @Nullable PlayerInfo info(MirrorBodyEntity e) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        // Returns null with no connection or no owner, so callers fall back to the wide model and
        // default skin.
        return conn == null || e.owner().isEmpty()
            ? null : conn.getPlayerInfo(e.owner().get());
    }

    @Override
    public void render(MirrorBodyEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        PlayerInfo info = info(entity);
        // The model is swapped before each render; only a listed owner with a slim skin gets the
        // slim model.
        this.model = info != null && info.getSkin().model() == PlayerSkin.Model.SLIM ? slim : wide;
        super.render(entity, entityYaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(MirrorBodyEntity entity) {
        PlayerInfo info = info(entity);
        if (info != null) return info.getSkin().texture();
        // Owner not listed: default skin for the owner's UUID.
        return DefaultPlayerSkin.get(entity.owner().orElse(Util.NIL_UUID)).texture();
    }
}
