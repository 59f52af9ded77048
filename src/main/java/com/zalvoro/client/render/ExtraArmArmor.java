package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Renders the equipped chestplate's sleeves onto a pair of extra arms.
 *
 * <p>Uses the chestplate's armor texture ({@link ClientHooks#getArmorTexture}), its per-layer tint
 * ({@link IClientItemExtensions#getArmorLayerTintColor}) and the enchantment-glint overlay. The armor model's
 * right/left arm cuboids are borrowed and drawn on the given right/left extra arms. No chestplate equipped ⇒ no-op.
 */
public final class ExtraArmArmor {

    private ExtraArmArmor() {}

    /** One extra arm's dressable geometry; {@code via} is an optional parent part whose transform is applied first. */
    public record Arm(ModelPart part, float centerX, float centerY, float length, @Nullable ModelPart via) {
        public Arm(ModelPart part, float centerX, float centerY, float length) {
            this(part, centerX, centerY, length, null);
        }
    }

    /**
     * Draws {@code entity}'s equipped chestplate onto its {@code right}/{@code left} extra arms, if it wears
     * chest armor; the borrowed armor arm parts are restored afterwards.
     */
    public static void dress(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
                             HumanoidModel<?> defaultArmor, Arm right, Arm left) {
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);
        // Only items that are armor and declare the CHEST slot are dressed; anything else in that
        // slot leaves the arms bare.
        if (!(chest.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != EquipmentSlot.CHEST) return;

        Model sleeveModel = ArmorClientExtensions.sleeveModel(entity, chest, defaultArmor);
        // A custom item model that is not humanoid has no arm cuboids to borrow, so nothing is
        // drawn.
        if (!(sleeveModel instanceof HumanoidModel<?> armorModel)) return;

        ArmorMaterial material = armor.getMaterial().value();
        IClientItemExtensions ext = IClientItemExtensions.of(chest);
        int fallback = ext.getDefaultDyeColor(chest);

        // Each material layer is a separate texture pass drawn in order, so overlays land on top
        // of the base layer.
        for (int i = 0; i < material.layers().size(); i++) {
            ArmorMaterial.Layer layer = material.layers().get(i);
            int color = ext.getArmorLayerTintColor(chest, entity, layer, i, fallback);   // dye, per layer
            // A tint of zero means the layer is not drawn at all.
            if (color == 0) continue;                                          // layer not drawn
            ResourceLocation texture = ClientHooks.getArmorTexture(entity, chest, layer, false, EquipmentSlot.CHEST);
            VertexConsumer vc = buffers.getBuffer(RenderType.armorCutoutNoCull(texture));
            // Side -1 for the right arm and 1 for the left mirrors the sideways offset applied in
            // sleeve.
            sleeve(pose, vc, light, color, armorModel.rightArm, right, -1);
            sleeve(pose, vc, light, color, armorModel.leftArm, left, 1);
        }
        if (chest.hasFoil()) {
            VertexConsumer glint = buffers.getBuffer(RenderType.armorEntityGlint());
            // A colour of -1 leaves the glint untinted; it reuses the same geometry so the shimmer
            // matches the sleeves.
            sleeve(pose, glint, light, -1, armorModel.rightArm, right, -1);
            sleeve(pose, glint, light, -1, armorModel.leftArm, left, 1);
        }
    }

    /**
     * Draws one sleeve: borrows the armor model's arm cuboid, places it on the extra arm, renders it, then
     * restores the cuboid's pose, scale and visibility. Skipped when the arm (or its {@code via} part) is hidden.
     */
    private static void sleeve(PoseStack pose, VertexConsumer vc, int light, int color, ModelPart armorArm,
                               Arm arm, int side) {
        // A hidden arm, or a hidden parent part, means the sleeve must not float in the air.
        if (arm.part() == null || !arm.part().visible) return;
        if (arm.via() != null && !arm.via().visible) return;

        // The armor arm is shared with the normal armor pass, so its pose, scale and visibility
        // are saved here and restored below.
        PartPose saved = armorArm.storePose();
        boolean visible = armorArm.visible;
        float sx = armorArm.xScale, sy = armorArm.yScale, sz = armorArm.zScale;
        pose.pushPose();
        if (arm.via() != null) {
            // The parent transform must be applied before the arm's own, matching the model
            // hierarchy.
            arm.via().translateAndRotate(pose);
        }
        arm.part().translateAndRotate(pose);
        // Centre on the arm, stretch the cuboid to the arm's length, then offset it sideways and down.
        pose.translate(arm.centerX() / 16f, arm.centerY() / 16f, 0f);
        // A vanilla arm cuboid is 12 pixels long, so an arm of length 18 stretches it by 1.5; 0.75
        // narrows width and depth.
        pose.scale(0.75f, arm.length() / 12f, 0.75f);
        pose.translate(-side / 16f, -0.25f, 0f);
        // Zeroing the borrowed part's own pose makes the PoseStack above the only placement.
        armorArm.setPos(0, 0, 0);
        armorArm.setRotation(0, 0, 0);
        armorArm.zScale = armorArm.yScale = armorArm.xScale = 1f; armorArm.visible = true;
        armorArm.render(pose, vc, light, OverlayTexture.NO_OVERLAY, color);
        // Restoring before popPose leaves the vanilla armor arm exactly as it was for later
        // renders.
        armorArm.loadPose(saved);
        armorArm.xScale = sx; armorArm.yScale = sy; armorArm.zScale = sz; armorArm.visible = visible;
        pose.popPose();
    }
}
