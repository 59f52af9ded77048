package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * The cemetery's cult bosses (Khajiit, Clementine): a player-model body, slim or wide, with a
 * texture named after the boss and the armour layer for the cult armour they wear.
 */
public class CultBossRenderer<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    /**
     * Fixed per renderer, so every entity it draws shares one skin.
     */
    private final ResourceLocation texture;

    /** @param slim {@code true} for the slim-armed body. */
    public CultBossRenderer(EntityRendererProvider.Context ctx, String name, boolean slim) {
        // The last argument, 0.5, is the shadow radius.
        super(ctx,
              slim ? new ElfRenderer.ElfModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM))
                   : new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false),
              0.5f);
        // Resolves textures/entity/cemetery/<name>.png once, at construction.
        this.texture = TexCache.id("textures/entity/cemetery/" + name + ".png");
        // The armour models follow the body, so slim arms get the slim armour layers.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }

    /**
     * 0.9375 is 15/16, the shrink applied to players. The boss uses the player mesh, so this keeps
     * it at a player's size.
     */
    @Override
    protected void scale(T entity, PoseStack pose, float partialTick) {
        // The vanilla player scale.
        pose.scale(0.9375F, 0.9375F, 0.9375F);
    }
}
