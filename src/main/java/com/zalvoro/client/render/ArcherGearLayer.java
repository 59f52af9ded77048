package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;
import com.zalvoro.holykingdom.NeiaEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** Renders the archer gear on Neia: a visor on the head, gauntlets on both arms and a cuirass over the
 *  body, each from its own baked model and texture. */
public class ArcherGearLayer<T extends Mob, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    private static final ResourceLocation VISOR = ZalvoRo.id("textures/entity/curio/mirror_visor.png");
    private static final ResourceLocation GAUNTLETS = ZalvoRo.id("textures/entity/curio/archer_gauntlets.png");
    private static final ResourceLocation CUIRASS = ZalvoRo.id("textures/entity/curio/carapace_cuirass.png");

    private final HumanoidModel<T> visor;
    private final HumanoidModel<T> gauntlets;
    private final HumanoidModel<T> cuirass;

    // X/Z scale that fits the cuirass to Neia's body.
    public static final float CUIRASS_FIT_X = 0.95454544f;
    public static final float CUIRASS_FIT_Z = 39f / 42f;

    public ArcherGearLayer(RenderLayerParent<T, M> parent, EntityRendererProvider.Context context) {
        super(parent);
        this.visor = new HumanoidModel<>(context.bakeLayer(ModModelLayers.CURIO_VISOR));
        this.gauntlets = new HumanoidModel<>(context.bakeLayer(ModModelLayers.CURIO_GAUNTLETS));
        this.cuirass = new HumanoidModel<>(context.bakeLayer(ModModelLayers.CURIO_CUIRASS_OVER));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
                       float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
                       float headPitch) {
        // Only Neia wears this gear, and nothing is drawn while she is invisible.
        if (!(entity instanceof NeiaEntity) || entity.isInvisible()) return;
        M parent = getParentModel();
        // Each gear model copies the parent's pose so its parts follow the animated head, arms and
        // body.
        parent.copyPropertiesTo(visor);
        parent.copyPropertiesTo(gauntlets);
        parent.copyPropertiesTo(cuirass);
        // Each piece gets its own buffer, because the texture is fixed by the RenderType.
        VertexConsumer vc = buffers.getBuffer(RenderType.armorCutoutNoCull(VISOR));
        visor.head.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        vc = buffers.getBuffer(RenderType.armorCutoutNoCull(GAUNTLETS));
        gauntlets.rightArm.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        gauntlets.leftArm.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        vc = buffers.getBuffer(RenderType.armorCutoutNoCull(CUIRASS));
        // Cuirass is narrowed on X/Z only; height stays unscaled.
        pose.pushPose();
        pose.scale(CUIRASS_FIT_X, 1f, CUIRASS_FIT_Z);
        cuirass.body.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
