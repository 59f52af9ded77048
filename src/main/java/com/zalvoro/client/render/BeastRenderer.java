/*
 * Draws every beast kind with one mob renderer, choosing model part paths, shadow radius, render
 * scale and texture from the kind. The short constructor uses the kind's id as the skin name and a
 * growth factor of 1. The long one multiplies both the shadow radius and the render scale by the
 * growth factor. Certain kinds also get a glow layer whose texture is the skin name plus "_glow".
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.BeastEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** All {@link BeastEntity} kinds share this renderer; texture and model chosen per kind. */
public class BeastRenderer extends MobRenderer<BeastEntity, BeastModel> {

    private final ResourceLocation texture;
    private final float scale;

    /**
     * Skin defaults to the kind's id and growth to 1, so the scale and shadow are exactly the
     * per-kind table values.
     */
    public BeastRenderer(EntityRendererProvider.Context ctx, BeastEntity.Kind kind) {
        this(ctx, kind, kind.id, 1f);
    }

    /**
     * grow scales both the shadow and the render size; for example, a basilisk with grow 1.5 gets
     * shadow 2.0 × 1.5 = 3.0 and scale 2 × 1.5 = 3.
     */
    public BeastRenderer(EntityRendererProvider.Context ctx, BeastEntity.Kind kind, String skin, float grow) {
        super(ctx, new BeastModel(ctx.bakeLayer(ModModelLayers.beast(kind)), paths(kind), kind),
                shadow(kind) * grow);
        // Built once per renderer, so every entity drawn by this instance returns the same
        // texture.
        this.texture = ZalvoRo.id("textures/entity/beast/" + skin + ".png");
        this.scale = scale(kind) * grow;
        // Apex beasts carry an emissive overlay drawn over the base texture.
        if (kind == BeastEntity.Kind.BASILISK || kind.dragon()
                || kind == BeastEntity.Kind.BICORN || kind == BeastEntity.Kind.FENRIR
                || kind == BeastEntity.Kind.ITZAMNA || kind == BeastEntity.Kind.HYDRA
                || kind == BeastEntity.Kind.SOUL_EATER) {
            // Captured by the lambda, so the glow layer ignores the entity and always uses this
            // one location.
            ResourceLocation glow = ZalvoRo.id("textures/entity/beast/" + skin + "_glow.png");
            this.addLayer(new GlowLayer<>(this, e -> glow));
        }
    }

    /**
     * The switch has no default, so it must cover every Kind; a new kind needs a case here, in
     * shadow and in paths.
     */
    public static float scale(BeastEntity.Kind kind) {
        return switch (kind) {
            case VENERABLE -> 1.2f;
            case GRIFFIN -> 1.15f;
            case NAGA -> 1f;
            case BASILISK -> 2f;
            case ICE_DRAGON, SKELETON_DRAGON -> 2f;
            case BICORN -> 1.1f;
            case FENRIR -> 2f;
            case ITZAMNA -> 2f;
            case HYDRA -> 2f;
            case SOUL_EATER -> 1.15f;
        };
    }

    /** Shadow radius per kind, before the growth factor. */
    private static float shadow(BeastEntity.Kind kind) {
        return switch (kind) {
            case VENERABLE -> 1.4f;
            case GRIFFIN -> 1.1f;
            case NAGA -> 0.6f;
            case BASILISK -> 2.0f;
            case ICE_DRAGON -> 2.6f;
            case SKELETON_DRAGON -> 1.6f;
            case BICORN -> 0.9f;
            case FENRIR -> 2.0f;
            case ITZAMNA -> 1.8f;
            case HYDRA -> 2.4f;
            case SOUL_EATER -> 0.9f;
        };
    }

    /**
     * These paths go to BeastModel together with the layer baked for the same kind.
     */
    public static String[] paths(BeastEntity.Kind kind) {
        return switch (kind) {
            case VENERABLE -> BeastModelDefs.VENERABLE_PATHS;
            case GRIFFIN -> BeastModelDefs.GRIFFIN_PATHS;
            case NAGA -> BeastModelDefs.NAGA_PATHS;
            case BASILISK -> BasiliskModelDefs.BASILISK_PATHS;
            case ICE_DRAGON -> DragonModelDefs.ICE_DRAGON_PATHS;
            case SKELETON_DRAGON -> DragonModelDefs.SKELETON_DRAGON_PATHS;
            case BICORN -> MountModelDefs.BICORN_PATHS;
            case FENRIR -> MountModelDefs.FENRIR_PATHS;
            case ITZAMNA -> MountModelDefs.ITZAMNA_PATHS;
            case HYDRA -> HydraModelDefs.HYDRA_PATHS;
            case SOUL_EATER -> SoulEaterModelDefs.SOUL_EATER_PATHS;
        };
    }

    @Override
    protected void scale(BeastEntity entity, PoseStack pose, float partialTick) {
        // Applies the same factor on all three axes; the factor already includes the growth
        // multiplier.
        pose.scale(scale, scale, scale);
    }

    @Override public ResourceLocation getTextureLocation(BeastEntity entity) { return texture; }
}
