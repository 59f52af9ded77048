package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.item.gear.MobArmorLook;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the glow sheet of each worn mob-armour piece whose look has one: the piece's mob-armour
 * model is posed like the wearer and drawn again with the eyes render type at full brightness.
 */
public class MobArmorGlowLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

    /**
     * Only the four worn-armour slots are checked; hand items never glow.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /** Fallback armour model handed on when resolving the worn piece's model. */
    private final HumanoidModel<?> defaultArmor;

    public MobArmorGlowLayer(RenderLayerParent<T, M> parent, HumanoidModel<?> defaultArmor) {
        super(parent);
        this.defaultArmor = defaultArmor;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible wearers draw no glow at all.
        if (entity.isInvisible()) return;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            // The piece must be armour made for the slot it sits in. An armour item held in a
            // hand, or worn in the wrong slot, is skipped.
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) continue;
            MobArmorLook look = MobArmorLook.of(stack.getItem());
            // Pieces with no look, or a look without a glow texture, are skipped.
            if (look == null || look.glow == null) continue;
            Model model = ArmorClientExtensions.armorModelFor(entity, stack, slot, defaultArmor);
            // The pose copy below needs a HumanoidModel, so any other model type is skipped.
            if (!(model instanceof HumanoidModel<?> humanoid)) continue;
            // The armour follows the wearer's pose, as the vanilla armour layer does.
            getParentModel().copyPropertiesTo((HumanoidModel<T>) humanoid);
            // Mob-armour models add their own motion from limb swing and age on top of the copied
            // pose.
            if (humanoid instanceof MobArmorModel mob) mob.animate(limbSwingAmount, ageInTicks);
            // 15728640 is 0xF00000 as packed light: sky level 15 in the upper half, block level 0
            // in the lower.
            humanoid.renderToBuffer(pose, buffers.getBuffer(RenderType.eyes(look.glow)),
                    15728640, OverlayTexture.NO_OVERLAY);
        }
    }
}
