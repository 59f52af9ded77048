// Stand-in for NeoForge's ClientHooks (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ClientHooks {
    // The armor model the item's extensions give for this slot (the default one when it has none).
    public static Model getArmorModel(LivingEntity entity, ItemStack itemStack, EquipmentSlot slot, HumanoidModel<?> defaultModel) {
        return IClientItemExtensions.of(itemStack).getHumanoidArmorModel(entity, itemStack, slot, defaultModel);
    }

    public static ResourceLocation getArmorTexture(Entity entity, ItemStack armor, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot) {
        // Unlike NeoForge, the item cannot override this texture.
        return layer.texture(innerModel);
    }
}
