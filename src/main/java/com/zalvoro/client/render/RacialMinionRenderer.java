/*
 * Draws racial minions, using one renderer per Kind with the baked model layer supplied by the
 * caller: imps get an ImpModel, and every other kind gets a plain HumanoidModel. Each renderer
 * adds a player-shaped armor layer and a glow layer, and minor vampires also get a fangs layer.
 * Texture paths come from kind.id. For minor vampires, both the texture and the glow are looked up
 * per entity from its vampire class. The kind's renderScale sets both the shadow size and the pose
 * scale.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/** One model per kind; minor vampires get a texture per vampire class. */
public class RacialMinionRenderer
        extends HumanoidMobRenderer<RacialMinionEntity, HumanoidModel<RacialMinionEntity>> {

    /**
     * Fixed at construction and returned for every kind except MINOR_VAMPIRE.
     */
    private final ResourceLocation texture;
    private final float scale;
    private final RacialMinionEntity.Kind kind;

    public RacialMinionRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation layer,
                                RacialMinionEntity.Kind kind) {
        // The shadow radius scales with the kind; with renderScale 2 it is 0.5 × 2 = 1.0.
        super(ctx, kind == RacialMinionEntity.Kind.IMP
                        ? new ImpModel(ctx.bakeLayer(layer))
                        : new HumanoidModel<>(ctx.bakeLayer(layer)), 0.5f * kind.renderScale);
        this.kind = kind;
        // Uses the player inner and outer armor layers, so armor is built for the standard
        // humanoid shape before the pose scale is applied.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        this.texture = ZalvoRo.id(
                "textures/entity/racial/" + kind.id + ".png");
        this.scale = kind.renderScale;

        // Every kind gets a glow layer; minor vampires use a glow texture per vampire class.
        var glow = ZalvoRo.id(
                "textures/entity/racial/" + kind.id + "_glow.png");
        // The function runs for each rendered entity: minor vampires build their glow path from
        // the current vampire class, and every other kind reuses the path built once above.
        this.addLayer(new GlowLayer<>(this, e -> kind == RacialMinionEntity.Kind.MINOR_VAMPIRE
                ? TexCache.id("textures/entity/racial/minor_vampire_" + e.vampireClass().id + "_glow.png")
                : glow));

        // Minor vampires always show fangs.
        if (kind == RacialMinionEntity.Kind.MINOR_VAMPIRE) {
            // The predicate always returns true, so the fangs layer is added for every minor
            // vampire.
            this.addLayer(new VampireFangsLayer<>(
                    this, ctx.getModelSet(), 0f, 0f, e -> true));
        }
    }

    @Override
    protected void scale(RacialMinionEntity entity, PoseStack pose, float partialTick) {
        // Uses the same renderScale that sized the shadow in the constructor.
        pose.scale(scale, scale, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(RacialMinionEntity entity) {
        if (kind == RacialMinionEntity.Kind.MINOR_VAMPIRE) {
            // The path is rebuilt on every call from the entity's current vampire class, so the
            // stored texture field is never used for this kind.
            return TexCache.id("textures/entity/racial/minor_vampire_" + entity.vampireClass().id + ".png");
        }
        return texture;
    }
}
