/*
 * Renders mobs that carry a lineage as player-shaped bodies. The texture path is built from the
 * lineage's folder plus a caller-supplied skin name, and that same texture is handed to the racial
 * features layer. Vanilla player armor layers and a racial layer are stacked on the body. The race
 * is fixed as lycanthrope, the sub-race comes from the lineage, and the wolf form comes from
 * WolfShifter. The nested model resets arm poses from held items each frame.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.HasLineage;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.lycan.WolfShifter;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;

/** Lycanthrope renderer: a player-shaped body whose skin is picked from the lineage's folder and the skin function. */
public class LycanthropeRenderer<T extends Mob & HasLineage> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    private final Function<T, String> skin;

    public LycanthropeRenderer(EntityRendererProvider.Context ctx, Function<T, String> skin) {
        // Bakes the vanilla player layer so the body uses the player skeleton. The 0.5F is the
        // shadow radius.
        super(ctx, new LycanModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0.5F);
        this.skin = skin;
        // The vanilla player armor layers.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), ctx.getModelManager()));
        // Racial features; the form follows the {@link WolfShifter} wolf state.
        addLayer(new RacialFeaturesLayer<>(this, ctx.getModelSet(),
                false, new RacialFeaturesLayer.Source<T>() {
            @Override public Race race(T e) { return Race.LYCANTHROPE; }
            @Override public SubRace subRace(T e) {
                // A null lineage falls back to GREY_WEREWOLF so the layer always has a sub-race.
                return e.getLineage() == null ? SubRace.GREY_WEREWOLF : e.getLineage();
            }
            @Override public RacialForm form(T e) {
                // Only entities that implement WolfShifter and report isWolf get the WOLF form.
                // Everything else draws with NONE.
                return e instanceof WolfShifter ws && ws.isWolf()
                        ? RacialForm.WOLF : RacialForm.NONE;
            }
            // The features layer reuses the body texture, so both always resolve to the same file.
            @Override public ResourceLocation skin(T e) { return getTextureLocation(e); }
            @Override public boolean flying(T e) { return false; }
            @Override public boolean wings(T e) { return false; }
        }));
    }

    @Override
    public ResourceLocation getTextureLocation(T e) {
        // No separator is added between the folder and the skin name, so any path divider must
        // come from folder's result.
        return TexCache.id("textures/entity/lycanthrope/" + LycanthropeEntity.folder(e.getLineage()) + skin.apply(e) + ".png");
    }

    /**
     * The player model with each arm posed from the item held in that hand, and BOW_AND_ARROW on the
     * main arm when aggressive with a bow.
     */
    public static class LycanModel<T extends Mob> extends PlayerModel<T> {
        /**
         * The false argument selects the wide-arm player model rather than the slim one.
         */
        public LycanModel(ModelPart root) { super(root, false); }

        @Override
        public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
            super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            // Both poses are reset every frame because one model instance is shared by every
            // entity this renderer draws; without the reset, a pose would carry over from the
            // previous entity.
            this.rightArmPose = HumanoidModel.ArmPose.EMPTY;
            this.leftArmPose = HumanoidModel.ArmPose.EMPTY;
            // The main-hand item drives the right arm and the offhand the left, regardless of
            // which arm is the main one.
            if (!entity.getMainHandItem().isEmpty()) this.rightArmPose = HumanoidModel.ArmPose.ITEM;
            if (!entity.getOffhandItem().isEmpty()) this.leftArmPose = HumanoidModel.ArmPose.ITEM;
            // This check runs after the item poses so that BOW_AND_ARROW overrides ITEM. Unlike
            // those poses, it follows getMainArm.
            if (entity.isAggressive() && entity.getMainHandItem().getItem() instanceof BowItem) {
                if (entity.getMainArm() == HumanoidArm.RIGHT) this.rightArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                else this.leftArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
            }
        }
    }

}
