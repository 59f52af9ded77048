/*
 * Draws revenant entities with a zombie-shaped model baked from the REVENANT layer, plus an armour
 * layer using zombie armour models and a glow layer. The entity's variant index picks both the
 * base and the glow texture from two three-entry arrays. Those arrays are filled once at class
 * load from VARIANT_NAMES.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.RevenantEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class RevenantRenderer extends HumanoidMobRenderer<RevenantEntity, RevenantRenderer.Model> {

	/**
	 * Both arrays are indexed by getVariant(), so it must return 0, 1 or 2; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final ResourceLocation[] TEX = new ResourceLocation[3];
	private static final ResourceLocation[] GLOW = new ResourceLocation[3];
	static {
		for (int v = 0; v < 3; v++) {
			TEX[v] = ZalvoRo.id("textures/entity/undead/" + RevenantEntity.VARIANT_NAMES[v] + ".png");
			GLOW[v] = ZalvoRo.id("textures/entity/undead/" + RevenantEntity.VARIANT_NAMES[v] + "_glow.png");
		}
	}

	/** Carries the humanoid type param so the inherited armour layer accepts this model. */
	public static class Model extends ZombieModel<RevenantEntity> {
		public Model(ModelPart root) {
			super(root);
		}
	}

	public RevenantRenderer(EntityRendererProvider.Context ctx) {
		// 0.5F is the shadow radius.
		super(ctx, new Model(ctx.bakeLayer(ModModelLayers.REVENANT)), 0.5F);
		this.addLayer(new HumanoidArmorLayer<>(this,
				new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
				new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
				ctx.getModelManager()));
		// The glow texture is chosen per entity by the same variant index as the base texture, so
		// the two layers always pair up.
		this.addLayer(new GlowLayer<>(this, e -> GLOW[e.getVariant()]));
	}

	@Override
	public ResourceLocation getTextureLocation(RevenantEntity entity) {
		return TEX[entity.getVariant()];
	}
}
