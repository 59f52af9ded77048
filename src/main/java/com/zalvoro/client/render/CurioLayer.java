/*
 * Draws curios on a living entity: for each slot of each curio type, it takes the cosmetic stack
 * if one is set, otherwise the equipped stack when that slot's render flag is on. The chosen stack
 * goes to the renderer registered for its item, inside its own push and pop of the pose stack.
 * Entities without a curios inventory draw nothing.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Renders each equipped curio that has a registered renderer. */
public class CurioLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Kept so each curio renderer receives the parent renderer and can reach its model.
     */
    private final RenderLayerParent<T, M> parent;

    public CurioLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch) {
        CuriosApi.getCuriosInventory(entity).ifPresent(inv -> {
            inv.getCurios().forEach((id, handler) -> {
                // A cosmetic stack is always shown; otherwise the equipped stack,
                // if its slot is set to render.
                IDynamicStackHandler stacks = handler.getStacks();
                IDynamicStackHandler cosmetics = handler.getCosmeticStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    // A slot past the end of the render flags list counts as rendered, so a short
                    // list never hides items.
                    boolean rendered = i >= handler.getRenders().size() || handler.getRenders().get(i);
                    // The cosmetic handler may have fewer slots than the equipped one; missing
                    // slots count as empty.
                    ItemStack cosmetic = i < cosmetics.getSlots() ? cosmetics.getStackInSlot(i) : ItemStack.EMPTY;
                    boolean visual = !cosmetic.isEmpty();
                    if (!visual && !rendered) continue;
                    ItemStack stack = visual ? cosmetic : stacks.getStackInSlot(i);
                    if (stack.isEmpty()) continue;
                    // An effectively final copy of the stack, so the lambda below can use it.
                    final var curio = stack;
                    var slot = new SlotContext(id, entity, i, visual, rendered);
                    CuriosRendererRegistry.getRenderer(curio.getItem()).ifPresent(renderer -> {
                        // Pushing and popping keeps one renderer's transforms from shifting the
                        // next curio.
                        poseStack.pushPose();
                        renderer.render(curio, slot, poseStack, parent, buffer, light,
                                limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
                        poseStack.popPose();
                    });
                }
            });
        });
    }
}
