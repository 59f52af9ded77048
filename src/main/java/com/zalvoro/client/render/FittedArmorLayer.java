package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The vanilla worn-armour layer, with {@link QuagoaArmorFit} applied to the default armour model before it is
 * rendered.
 */
public class FittedArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends HumanoidArmorLayer<T, M, A> {

    public FittedArmorLayer(final RenderLayerParent<T, M> renderer, final A innerModel, final A outerModel,
                            final ModelManager modelManager) {
        super(renderer, innerModel, outerModel, modelManager);
    }

    @Override
    protected Model getArmorModelHook(final T entity, final ItemStack stack, final EquipmentSlot slot, final A model) {
        // The hook may return an item-supplied model instead of the default one passed in.
        final Model chosen = super.getArmorModelHook(entity, stack, slot, model);
        // Only the default armour model is fitted; custom item models are left as they are.
        if (chosen == model) QuagoaArmorFit.fitTo(entity, model);
        return chosen;
    }
}
