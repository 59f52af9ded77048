/*
 * Renders every elf mob on the slim player body, adding armor and racial-feature layers. The
 * constructor takes a function that picks a skin name for each entity. getTextureLocation joins
 * the lineage folder and that skin name into one texture path. The racial layer reads that same
 * path back through its Source, so the body and the overlay always use the same texture. ElfModel
 * then sets the arm poses from the mob's actual hand items.
 */
package com.zalvoro.client.render;

import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.HasLineage;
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

/**
 * Body + armor + racial overlay renderer for the elven sub-races on the slim player body
 * (see {@link ElfModel}); shared by every elf mob. Per-type variation is the skin texture, taken
 * from the lineage's folder, and the sub-race overlay pieces.
 */
public class ElfRenderer<T extends Mob & HasLineage> extends HumanoidMobRenderer<T, PlayerModel<T>> {

    private final Function<T, String> skin;

    public ElfRenderer(EntityRendererProvider.Context context,
                       Function<T, String> skin) {
        // The model is baked from the slim player layer. The final 0.5 is the shadow radius.
        super(context, new ElfModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM)), 0.5f);
        this.skin = skin;
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
        // The Source reports the race as always ELF and the form as always NONE, and flying and
        // wings as always false. Only the sub-race and the skin change from one entity to the
        // next.
        addLayer(new RacialFeaturesLayer<T>(this, context.getModelSet(), true, new RacialFeaturesLayer.Source<T>() {
            @Override public Race race(T e) { return Race.ELF; }
            @Override public SubRace subRace(T e) {
                // A null lineage falls back to WOOD_ELF, so the layer always gets a sub-race.
                return e.getLineage() == null ? SubRace.WOOD_ELF : e.getLineage();
            }
            @Override public RacialForm form(T e) { return RacialForm.NONE; }
            @Override public net.minecraft.resources.ResourceLocation skin(T e) { return getTextureLocation(e); }
            @Override public boolean flying(T e) { return false; }
            @Override public boolean wings(T e) { return false; }
        }));
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // The texture path is built as "textures/entity/elf/" + the lineage folder + the skin
        // function's result + ".png". Because of this, two elves with the same skin name but
        // different lineages get different files.
        return TexCache.id("textures/entity/elf/" + ElfEntity.folder(entity.getLineage())
                + skin.apply(entity) + ".png");
    }

    /**
     * PlayerModel whose arm poses follow the actual equipment: a mob must not hold a phantom bow
     * until it has one.
     */
    public static class ElfModel<T extends Mob> extends PlayerModel<T> {
        public ElfModel(ModelPart root) { super(root, true); }

        @Override
        public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
            super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            // Both poses are reset to EMPTY on every call. One model instance serves every entity
            // this renderer draws, so without the reset one mob's pose would carry over to the
            // next mob.
            this.rightArmPose = HumanoidModel.ArmPose.EMPTY;
            this.leftArmPose = HumanoidModel.ArmPose.EMPTY;
            if (!entity.getMainHandItem().isEmpty()) this.rightArmPose = HumanoidModel.ArmPose.ITEM;
            if (!entity.getOffhandItem().isEmpty()) this.leftArmPose = HumanoidModel.ArmPose.ITEM;
            // The bow pose is used only when the mob is aggressive and holds a BowItem in its main
            // hand. It replaces the ITEM pose on the main arm. If the main arm is left, the left
            // arm draws the bow.
            if (entity.isAggressive() && entity.getMainHandItem().getItem() instanceof BowItem) {
                if (entity.getMainArm() == HumanoidArm.RIGHT) {
                    this.rightArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                } else {
                    this.leftArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                }
            }
        }
    }
}
