package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * The lizardman body ({@link LizardmanModel}, baked from the given layer: the plain lizardman or the
 * chieftain build) with worn armour, a per-mob skin and a per-mob scale.
 */
public class LizardRenderer<T extends Mob> extends HumanoidMobRenderer<T, LizardmanModel<T>> {

    private final Function<T, String> skin;
    private final ToDoubleFunction<T> scale;

    /**
     * @param skin  maps a mob to its texture name under {@code textures/entity/lizardman/}
     * @param scale maps a mob to its uniform model scale
     */
    public LizardRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation layer,
                          Function<T, String> skin, ToDoubleFunction<T> scale) {
        // 0.5f is the shadow radius. The same renderer serves both builds; only the baked layer
        // differs.
        super(ctx, new LizardmanModel<>(ctx.bakeLayer(layer)), 0.5f);
        this.skin = skin;
        this.scale = scale;
        // Mobs use the stock armour layer. The player renderer uses FittedArmorLayer in this slot.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        // The helmet covers the jaw and head features, the leggings the tail.
        addLayer(new ArmorShellLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new MobArmorGlowLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The skin function's result is used directly as the file name, e.g. "green" gives
        // textures/entity/lizardman/green.png.
        return TexCache.id("textures/entity/lizardman/" + skin.apply(entity) + ".png");
    }

    @Override
    protected void scale(T entity, PoseStack pose, float partialTick) {
        // The double from the scale function is narrowed to float, so a mob's scale carries float
        // precision only.
        float s = (float) scale.applyAsDouble(entity);
        // Skip the no-op scale in the common (scale 1) case.
        if (s != 1.0f) {
            pose.scale(s, s, s);
        }
    }
}
