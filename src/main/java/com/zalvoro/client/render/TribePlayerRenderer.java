package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.tribe.Tribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * The full replacement bodies drawn for players whose race wears one ({@link RaceAppearance#bodyOf}):
 * the tribe bodies, the insectoid, doppelganger, goblin, ogre, troll and talpian bodies, and the
 * overlord, greater lich and greater revenant. The model is swapped per player before drawing, each
 * posed from a vanilla player model and skinned with the player's coloris, with worn armour, held
 * items and accessories. The player counterpart of {@link TribesmanRenderer} and
 * {@link InsectoidTribeRenderer}.
 */
public class TribePlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {

    /** One model per body id. */
    private final Map<String, RaceBodyModel<AbstractClientPlayer>> bodies = new HashMap<>();

    public TribePlayerRenderer(EntityRendererProvider.Context ctx) {
        // This vanilla model stands only until render swaps in a body. 0.5 is the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
        for (Tribe tribe : Tribe.values()) {
            // The insectoid gets its own player model below rather than a tribesman one.
            if (tribe != Tribe.INSECTOID) {
                // Keys are the body ids that getTextureLocation switches on. A body id with no
                // entry here is not drawn.
                bodies.put(tribe.id, new TribesmanModel<>(ctx.bakeLayer(ModModelLayers.TRIBES.get(tribe)), tribe));
            }
        }
        bodies.put("insectoid", new InsectoidPlayerModel<>(ctx.bakeLayer(ModModelLayers.INSECTOID_PLAYER)));
        bodies.put("doppelganger", new DoppelgangerPlayerModel<>(ctx.bakeLayer(ModModelLayers.DOPPELGANGER_PLAYER)));
        bodies.put("goblin", new GoblinPlayerModel<>(ctx.bakeLayer(ModModelLayers.GOBLIN_PLAYER)));
        bodies.put("ogre", new OgrePlayerModel<>(ctx.bakeLayer(ModModelLayers.OGRE_PLAYER)));
        bodies.put("troll", new TrollPlayerModel<>(ctx.bakeLayer(ModModelLayers.TROLL_PLAYER)));
        // The overlord and greater lich share one baked layer and differ only by kind.
        bodies.put("overlord", new UndeadPlayerModel<>(ctx.bakeLayer(ModModelLayers.UNDEAD_PLAYER), UndeadPlayerModel.Kind.OVERLORD));
        bodies.put("greater_lich", new UndeadPlayerModel<>(ctx.bakeLayer(ModModelLayers.UNDEAD_PLAYER), UndeadPlayerModel.Kind.LICH));
        bodies.put("greater_revenant", new RevenantPlayerModel<>(ctx.bakeLayer(ModModelLayers.REVENANT_PLAYER)));
        bodies.put("talpian", new TalpianModel<>(ctx.bakeLayer(ModModelLayers.TALPIAN)));
        // Every body copies the vanilla player pose; one source serves all, as they draw one at a time.
        PlayerModel<AbstractClientPlayer> vanilla = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false);
        for (RaceBodyModel<AbstractClientPlayer> body : bodies.values()) body.setPoseSource(vanilla);

        // Layers draw in the order added, after the body: armour, shell, glow, extra arms, held
        // items, then accessories.
        addLayer(new FittedArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
        addLayer(new ArmorShellLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new MobArmorGlowLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new ExtraArms(this, new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        addLayer(new LizardPlayerRenderer.HeldItems<>(this, ctx.getItemInHandRenderer()));
        addLayer(new CurioLayer<>(this));
    }

    /** Whether this renderer draws the player: they wear a full body it has a model for. */
    public boolean draws(AbstractClientPlayer player) {
        return body(player) != null;
    }

    @Nullable
    private RaceBodyModel<AbstractClientPlayer> body(AbstractClientPlayer player) {
        String id = RaceAppearance.bodyOf(player);
        // An id without a model gives null, the same as having no body.
        return id == null ? null : bodies.get(id);
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        RaceBodyModel<AbstractClientPlayer> body = body(player);
        // Without a body nothing is drawn here, not even the vanilla model.
        if (body == null) return;
        // The shared model field is swapped before each render, so the layers draw on this body.
        model = body;
        // Called after the swap, so the arms posed are this body's.
        LizardPlayerRenderer.poseArms(model, player);
        super.render(player, yaw, partialTick, pose, buffers, light);
    }

    /** Draws the first-person arm of the player's body, with its arm accessories. */
    public void renderArm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                          HumanoidArm arm) {
        RaceBodyModel<AbstractClientPlayer> body = body(player);
        if (body == null) return;
        // Uses the same texture as the full body, so the arm matches it.
        LizardPlayerRenderer.drawArm(body, getTextureLocation(player), pose, buffers, light, player, arm);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        String body = RaceAppearance.bodyOf(player);
        String coloris = RaceAppearance.colorisOf(player);
        // Not drawn by this renderer without a body; the player's own skin stands in.
        if (body == null) return player.getSkin().texture();
        // For example, goblin with coloris "green" gives textures/entity/goblin/green.png. Talpian
        // with "quagoa_brown" gives textures/entity/talpian/brown.png. A talpian coloris without
        // the prefix is used as it is.
        return switch (body) {
            case "insectoid" -> MonsterRenderers.Insectoid.texture(coloris);
            case "doppelganger" -> DoppelgangerRenderer.texture(coloris);
            case "goblin", "ogre", "troll" -> TexCache.id("textures/entity/" + body + "/" + coloris + ".png");
            // Talpian coloris are "quagoa_<coat>", the mob's coat textures.
            case "talpian" -> TexCache.id("textures/entity/talpian/"
                    + (coloris.startsWith("quagoa_") ? coloris.substring("quagoa_".length()) : coloris) + ".png");
            // The three undead bodies share one folder, told apart by coloris alone.
            case "overlord", "greater_lich", "greater_revenant" ->
                    TexCache.id("textures/entity/undead/player/" + coloris + ".png");
            // Tribe bodies wear the tribe's skins, named <tribe>_<token> as the tribesmen's are.
            default -> TexCache.id("textures/entity/tribe/" + body + "_" + coloris + ".png");
        };
    }

    @Override
    protected void scale(AbstractClientPlayer player, PoseStack pose, float partialTick) {
        // The vanilla player scale; the insectoid body is drawn at 20/22, as its tribesmen are.
        float s = LizardPlayerRenderer.PLAYER_SCALE * ("insectoid".equals(RaceAppearance.bodyOf(player)) ? 20.0F / 22.0F : 1.0F);
        // For the insectoid this is PLAYER_SCALE * 20/22, about 0.91 of the player size.
        pose.scale(s, s, s);
    }

    /** Dresses a body's extra arms, where it has them, in its chest armour. */
    private static class ExtraArms extends RenderLayer<AbstractClientPlayer, HumanoidModel<AbstractClientPlayer>> {
        private final HumanoidModel<LivingEntity> defaultArmor;

        ExtraArms(TribePlayerRenderer parent, HumanoidModel<LivingEntity> defaultArmor) {
            super(parent);
            this.defaultArmor = defaultArmor;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float limbSwing, float limbSwingAmount, float partialTick,
                           float ageInTicks, float netHeadYaw, float headPitch) {
            // Does nothing while the parent model is not a body, and for invisible players.
            if (!(getParentModel() instanceof RaceBodyModel<AbstractClientPlayer> m) || player.isInvisible()) return;
            // -1 asks for the right side and 1 for the left.
            List<ExtraArmArmor.Arm> right = m.extraArmSegments(-1);
            List<ExtraArmArmor.Arm> left = m.extraArmSegments(1);
            // The two sides are dressed in pairs, so they must match one for one.
            if (right.isEmpty() || right.size() != left.size()) return;
            // Pushed so the body's transform stays inside this layer.
            pose.pushPose();
            // The extra arms hang from the body, so they are dressed in its frame.
            m.body.translateAndRotate(pose);
            // Segment i on the right is dressed together with segment i on the left.
            for (int i = 0; i < right.size(); i++) {
                ExtraArmArmor.dress(pose, buffers, light, player, defaultArmor, right.get(i), left.get(i));
            }
            pose.popPose();
        }
    }
}
