/*
 * Renders a Mob with the wide-armed player model plus inner and outer armour layers, and picks its
 * texture per entity at draw time. getTextureLocation joins a fixed human texture root, the
 * entity's lineage folder and the stem returned by the skin function. It then resolves that path
 * through TexCache.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.HasLineage;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** The player model, textured per mob instance. */
public class HumanRenderer<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    /**
     * This function is applied on every texture lookup, so the stem it returns may change as the
     * mob's state changes.
     */
    private final Function<T, String> skin;

    /** @param skin maps a mob to the filename stem of its texture. */
    public HumanRenderer(EntityRendererProvider.Context context, Function<T, String> skin) {
        // Default (wide) arms, not slim.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        this.skin = skin;
        addLayer(new HumanoidArmorLayer<>(this,
                (HumanoidModel<T>) new HumanoidArmorModel<T>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                (HumanoidModel<T>) new HumanoidArmorModel<T>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // No separator is added between the lineage folder and the stem, so any slash must come
        // from folderOf.
        return TexCache.id("textures/entity/human/" + HasLineage.folderOf(entity) + skin.apply(entity) + ".png");
    }
}
