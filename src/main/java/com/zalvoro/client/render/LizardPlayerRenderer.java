package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.client.RaceAppearance;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

/**
 * The lizardman body drawn for players of the lizardman race, in place of the vanilla player: the
 * {@link LizardmanModel} posed from a vanilla player model, skinned with the player's coloris, with
 * worn armour, held items and accessories, and its own first-person arm. The player counterpart of
 * {@link LizardRenderer}.
 */
public class LizardPlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, LizardmanModel<AbstractClientPlayer>> {

    /** The vanilla player scale. */
    static final float PLAYER_SCALE = 0.9375F;

    public LizardPlayerRenderer(EntityRendererProvider.Context ctx) {
        // 0.5F is the shadow radius.
        super(ctx, new LizardmanModel<>(ctx.bakeLayer(ModModelLayers.LIZARDMAN)), 0.5F);
        // The vanilla player pose (swimming, crouching, arm poses...) is copied onto the lizard body.
        model.setPoseSource(new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false));
        // Layers draw in the order they are added. The fitted armour goes first, then the outer
        // shell, then the glow sheet over both, then held items and accessories.
        addLayer(new FittedArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        addLayer(new ArmorShellLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new MobArmorGlowLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new HeldItems<>(this, ctx.getItemInHandRenderer()));
        addLayer(new CurioLayer<>(this));
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Arm poses and crouching must be set before the base render poses the model from them.
        poseArms(model, player);
        super.render(player, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        // The player coloris names one of the lizardman mob skins.
        return TexCache.id("textures/entity/lizardman/" + RaceAppearance.colorisOf(player) + ".png");
    }

    @Override
    protected void scale(AbstractClientPlayer player, PoseStack pose, float partialTick) {
        // 0.9375 is 15/16. Without it, a lizard player would draw larger than a vanilla player.
        pose.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }

    /** Draws the first-person arm of the lizard body, with its arm accessories. */
    public void renderArm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                          HumanoidArm arm) {
        // This shares the third-person model. drawArm overwrites its attack time, crouch and swim
        // amount, and the next render call sets crouching again through poseArms.
        drawArm(model, getTextureLocation(player), pose, buffers, light, player, arm);
    }

    /** Sets each arm's pose from what its hand holds or uses, and the crouch, as the vanilla player renderer does. */
    static void poseArms(HumanoidModel<AbstractClientPlayer> m, AbstractClientPlayer p) {
        HumanoidModel.ArmPose main = armPose(p, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose off = armPose(p, InteractionHand.OFF_HAND);
        // For a left-handed player the main hand is the left arm, so the two poses swap sides.
        boolean rightHanded = p.getMainArm() == HumanoidArm.RIGHT;
        m.rightArmPose = rightHanded ? main : off;
        m.leftArmPose = rightHanded ? off : main;
        m.crouching = p.isCrouching();
    }

    private static HumanoidModel.ArmPose armPose(AbstractClientPlayer p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        // An empty hand rests, whether or not it is in use.
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // BLOCK and BOW_AND_ARROW apply only to the hand currently in use. Every other use
        // animation, and any item held but not in use, gets ITEM.
        if (p.isUsingItem() && p.getUsedItemHand() == hand) {
            UseAnim anim = stack.getUseAnimation();
            if (anim == UseAnim.BLOCK) return HumanoidModel.ArmPose.BLOCK;
            if (anim == UseAnim.BOW) return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    /**
     * Draws one arm of a body model at rest, as the vanilla first-person hand: the model is posed
     * still, the arm held straight, then its accessories are added.
     */
    static void drawArm(HumanoidModel<AbstractClientPlayer> m, ResourceLocation skin, PoseStack pose,
                        MultiBufferSource buffers, int light, AbstractClientPlayer player, HumanoidArm arm) {
        // Clear swing, crouch and swim state left by the last world render. Otherwise the
        // first-person arm would appear mid-swing or crouched.
        m.attackTime = 0.0F;
        m.crouching = false;
        m.swimAmount = 0.0F;
        // Zero limb swing, age and head angles give the rest pose.
        m.setupAnim(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        ModelPart part = arm == HumanoidArm.RIGHT ? m.rightArm : m.leftArm;
        // setupAnim can still pitch the arm, so it is straightened after the call, not before.
        part.xRot = 0.0F;
        part.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(skin)), light, OverlayTexture.NO_OVERLAY);
        // Accessories are drawn after the arm, against the same part.
        AccessoryRenderer.renderFirstPerson(player, arm, part, pose, buffers, light);
    }

    /** Draws the items in both hands at the model's hands, as the vanilla held-item layer does. */
    static final class HeldItems<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
        private final ItemInHandRenderer items;

        HeldItems(RenderLayerParent<T, M> parent, ItemInHandRenderer items) {
            super(parent);
            this.items = items;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            for (HumanoidArm arm : HumanoidArm.values()) {
                // The main arm takes the main-hand item and the other arm the offhand item, so
                // left-handed players hold them mirrored.
                ItemStack stack = arm == entity.getMainArm() ? entity.getMainHandItem() : entity.getOffhandItem();
                if (stack.isEmpty()) continue;
                boolean left = arm == HumanoidArm.LEFT;
                // Each arm gets its own push and pop, so one hand's transform never carries into
                // the other.
                pose.pushPose();
                getParentModel().translateToHand(arm, pose);
                // From the hand pivot, turn the item to point out of the fist.
                pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
                pose.mulPose(Axis.YP.rotationDegrees(180.0F));
                // The offsets are in model pixels: ±1/16 sideways (mirrored per side), 2/16 down
                // and 10/16 forward.
                pose.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
                // The left/right display context and flag choose the item's per-hand transform.
                items.renderItem(entity, stack, left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, left, pose, buffers, light);
                pose.popPose();
            }
        }
    }
}
