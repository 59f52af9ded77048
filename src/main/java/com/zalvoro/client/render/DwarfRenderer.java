package com.zalvoro.client.render;

import com.zalvoro.entity.HasLineage;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** The stocky dwarf body ({@link DwarfModel}) with armour, textured per mob from the lineage's folder. */
public class DwarfRenderer<T extends Mob & HasLineage> extends HumanoidMobRenderer<T, DwarfModel<T>> {

    /**
     * Chooses the texture stem for each mob, so one renderer serves every skin variant.
     */
    private final Function<T, String> skin;

    /** @param skin maps a mob to the filename stem of its texture. */
    public DwarfRenderer(EntityRendererProvider.Context ctx, Function<T, String> skin) {
        // The 0.5 is the shadow radius, in blocks.
        super(ctx, new DwarfModel<>(ctx.bakeLayer(ModModelLayers.DWARF)), 0.5f);
        this.skin = skin;
        // Armour is drawn with the vanilla player inner and outer armour meshes, fitted over this
        // renderer's model.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The lineage folder ends in a separator (or is empty), so the skin stem follows directly.
        return TexCache.id("textures/entity/dwarf/" + HasLineage.folder(entity.getLineage())
                + skin.apply(entity) + ".png");
    }
}
