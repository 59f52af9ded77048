/*
 * Draws the godkin bounty with the KingdomChampionRenderer base plus a CurioLayer, picking its
 * texture from a fixed set of four skins.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;
import com.zalvoro.theocracy.GodkinBountyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Renders a {@link GodkinBountyEntity} with one of four skins chosen by the entity. */
public class GodkinBountyRenderer extends KingdomChampionRenderer<GodkinBountyEntity> {
    /**
     * The textures are built once, when the class loads: godkin_bounty_0.png through
     * godkin_bounty_3.png.
     */
    private static final ResourceLocation[] SKINS = new ResourceLocation[4];

    static {
        for (int i = 0; i < SKINS.length; i++) {
            SKINS[i] = ZalvoRo.id("textures/entity/kingdom/godkin_bounty_" + i + ".png");
        }
    }

    public GodkinBountyRenderer(EntityRendererProvider.Context context) {
        super(context, "godkin_bounty_0");
        addLayer(new CurioLayer<>(this));
    }

    @Override public ResourceLocation getTextureLocation(GodkinBountyEntity entity) {
        // skin() must return 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return SKINS[entity.skin()];
    }
}
