package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.BackpackEvents;

import javax.annotation.Nullable;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Cosmetic backpack drawn on this mod's living entities while {@link BackpackEvents#wears} holds.
 * The whole layer gates on {@link #fitFor}: models with no fit get no backpack at all.
 */
public class BackpackLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * Texture shared by both meshes; a model using this layer must be baked against its layout.
     */
    private static final ResourceLocation TEXTURE =
        ZalvoRo.id("textures/entity/curio/backpack.png");

    private final ModelPart bag;
    private final ModelPart bagOver;

    /** Backpack placement: {@code top} and {@code back} are Y and Z offsets in pixels, {@code scale} multiplies size. */
    public record Fit(float top, float back, float scale) {
        static final Fit HUMANOID = new Fit(0f, 2f, 1f);
    }

    public BackpackLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
        super(parent);
        // Both meshes are baked once here, so every render only picks one and never rebakes.
        this.bag = models.bakeLayer(ModModelLayers.CURIO_BACKPACK).getChild("body");
        this.bagOver = models.bakeLayer(ModModelLayers.CURIO_BACKPACK_OVER).getChild("body");
    }

    /**
     * The placement fit for this model, or null when it has no credible anchor and must wear no backpack.
     * Every backpack-wearing model has an explicit authored Fit; anything that doesn't never gets baggage painted on.
     */
    @Nullable
    public static Fit fitFor(EntityModel<?> model) {
        // Checked before the Talpian case, so a model that is also humanoid always gets the
        // humanoid fit.
        if (model instanceof HumanoidModel) return Fit.HUMANOID; // all humanoid models
        // Negative top lifts the bag 12px (0.75 blocks); back 3.5px puts it 3.5/16 of a block
        // behind the body pivot.
        if (model instanceof TalpianModel) return new Fit(-12f, 3.5f, 1.1f);
        return null; // no fit → no backpack
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Wearing is checked every frame, so taking the backpack off hides it with no layer
        // removal.
        if (entity.isInvisible() || !BackpackEvents.wears(entity)) return;
        EntityModel<?> model = getParentModel();
        // No fit → the backpack doesn't draw at all.
        Fit fit = fitFor(model);
        // Models without a fit never get this layer added, so this return only runs for a parent
        // whose model changed after registration.
        if (fit == null) return;
        poseStack.pushPose();
        // Follow the body bone (humanoids) or the root and body parts (hierarchical models) so the bag
        // moves with the model. A worn chest item switches to the over-armor mesh.
        boolean over = false;
        // Only humanoids switch to the over-armor mesh; hierarchical models always draw the plain
        // bag.
        if (model instanceof HumanoidModel<?> h) {
            h.body.translateAndRotate(poseStack);
            over = !entity.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
        } else if (model instanceof HierarchicalModel<?> hm) {
            hm.root().translateAndRotate(poseStack);
            // Throws if a hierarchical model's root has no "body" child, so such models need a fit
            // only once they have that part.
            hm.root().getChild("body").translateAndRotate(poseStack);
        }
        // Offsets are in pixels; dividing by 16 turns them into block units, e.g. back 2 becomes
        // 0.125.
        poseStack.translate(0f, fit.top() / 16f, fit.back() / 16f);
        poseStack.scale(fit.scale(), fit.scale(), fit.scale());
        // Applied after scaling, so this pull-back of 2px is also scaled: 0.125 times 1.1 for
        // Talpian.
        poseStack.translate(0f, 0f, -0.125f); // 2px along -Z
        (over ? bagOver : bag).render(poseStack,
            buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
            packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0f));
        // Matches the push above; without it the bag's transforms would leak into later layers.
        poseStack.popPose();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Only this mod's entity types get the layer; vanilla and other mods' renderers are
            // left alone.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("zalvoro")) continue;
            EntityRenderer<?> renderer = event.getRenderer(type);
            // Raw instanceof is needed because the renderer's generic types are unknown here,
            // which the suppressed warnings cover.
            if (renderer instanceof LivingEntityRenderer lr && fitFor(lr.getModel()) != null) {
                lr.addLayer(new BackpackLayer<>(lr, event.getEntityModels()));
            }
        }
    }
}
