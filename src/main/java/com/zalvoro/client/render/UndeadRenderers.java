/*
 * Groups the renderers for four undead entity types as nested classes, plus the texture and glow
 * locations they look up. Each renderer binds a baked model layer to a base texture and adds a
 * glow layer. The skeleton warrior additionally wears armor and picks one of three texture pairs
 * by the entity's variant index. The three larger types scale their model uniformly in scale().
 * Two of them pass their scale and a fist offset to a weapon layer, and the Lich lifts itself off
 * the ground with a time-based bob.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DeathKnightEntity;
import com.zalvoro.entity.DeathWarriorEntity;
import com.zalvoro.entity.LichEntity;
import com.zalvoro.entity.SkeletonServantEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** The undead renderers. Skeleton Warriors come in three texture variants
 *  (rusted / bronze / black iron) and wear armor; every undead type has a
 *  glow layer. */
public final class UndeadRenderers {

    private UndeadRenderers() {}

    private static final String[] WARRIORS = {"rusted", "bronze", "blackiron"};
    /**
     * This array and the glow array run in parallel with WARRIORS and are indexed by the entity
     * variant, which has to lie in 0..2 or the lookup throws.
     */
    private static final ResourceLocation[] WARRIOR_TEX = new ResourceLocation[3];
    private static final ResourceLocation[] WARRIOR_GLOW = new ResourceLocation[3];
    static {
        for (int i = 0; i < 3; i++) {
            WARRIOR_TEX[i] = ZalvoRo.id("textures/entity/undead/skeleton_warrior_" + WARRIORS[i] + ".png");
            WARRIOR_GLOW[i] = ZalvoRo.id("textures/entity/undead/skeleton_warrior_" + WARRIORS[i] + "_glow.png");
        }
    }
    private static final ResourceLocation DK_TEX = ZalvoRo.id("textures/entity/undead/death_knight.png");
    private static final ResourceLocation DK_GLOW = ZalvoRo.id("textures/entity/undead/death_knight_glow.png");
    private static final ResourceLocation LICH_TEX = ZalvoRo.id("textures/entity/undead/lich.png");
    private static final ResourceLocation LICH_GLOW = ZalvoRo.id("textures/entity/undead/lich_glow.png");
    private static final ResourceLocation DW_TEX = ZalvoRo.id("textures/entity/undead/death_warrior.png");
    private static final ResourceLocation DW_GLOW = ZalvoRo.id("textures/entity/undead/death_warrior_glow.png");

    // -- Skeleton Warrior ------------------------------------------------------------------------

    public static class SkeletonWarrior
            extends HumanoidMobRenderer<SkeletonServantEntity, SkeletonWarriorModel> {
        public SkeletonWarrior(EntityRendererProvider.Context ctx) {
            // The 0.5f argument is the shadow radius.
            super(ctx, new SkeletonWarriorModel(ctx.bakeLayer(ModModelLayers.SKELETON_WARRIOR)), 0.5f);
            // armor over the bones
            addLayer(new HumanoidArmorLayer<>(this,
                    new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.SKELETON_INNER_ARMOR)),
                    new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.SKELETON_OUTER_ARMOR)),
                    ctx.getModelManager()));
            // The glow texture follows the same variant index as the base texture, so the glow
            // always matches the warrior's material.
            addLayer(new GlowLayer<>(this, e -> WARRIOR_GLOW[e.getVariant()]));
        }
        @Override public ResourceLocation getTextureLocation(SkeletonServantEntity e) {
            return WARRIOR_TEX[e.getVariant()];
        }
    }

    // -- Death Knight ----------------------------------------------------------------------------

    public static class DeathKnight extends MobRenderer<DeathKnightEntity, DeathKnightModel> {
        public static final float SCALE = 1.25f;
        /** fist offset passed to the weapon layer. */
        public static final float FIST = 15f;
        public DeathKnight(EntityRendererProvider.Context ctx) {
            // A shadow radius of 1f suits the model, which is drawn at 1.25 scale.
            super(ctx, new DeathKnightModel(ctx.bakeLayer(ModModelLayers.DEATH_KNIGHT)), 1f);
            addLayer(new GlowLayer<>(this, e -> DK_GLOW));
            // The same SCALE applied in scale() goes to the weapon layer together with the fist
            // offset.
            addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
        }
        /**
         * Uniformly enlarges the model by 25% for this entity.
         */
        @Override protected void scale(DeathKnightEntity e, PoseStack ps, float pt) {
            ps.scale(SCALE, SCALE, SCALE);
        }
        @Override public ResourceLocation getTextureLocation(DeathKnightEntity e) { return DK_TEX; }
    }

    // -- Lich ------------------------------------------------------------------------------------

    public static class Lich extends MobRenderer<LichEntity, LichModel<LichEntity>> {
        public static final float SCALE = 1.1f;
        public Lich(EntityRendererProvider.Context ctx) {
            super(ctx, new LichModel<>(ctx.bakeLayer(ModModelLayers.LICH)), 0.6f);
            addLayer(new GlowLayer<>(this, e -> LICH_GLOW));
        }
        @Override protected void scale(LichEntity e, PoseStack ps, float pt) {
            ps.scale(SCALE, SCALE, SCALE);
        }
        /** hovers above the ground with a slow bob. */
        @Override public Vec3 getRenderOffset(LichEntity e, float pt) {
            // Adding the partial tick to tickCount smooths the bob between ticks.
            float t = e.tickCount + pt;
            // The lift ranges from 0.24 to 0.36 blocks with a period of about 63 ticks; at t ≈
            // 15.7, sin(1.57) ≈ 1 gives the top height of 0.36.
            return new Vec3(0, 0.3 + Mth.sin(t * 0.1f) * 0.06, 0);
        }
        @Override public ResourceLocation getTextureLocation(LichEntity e) { return LICH_TEX; }
    }

    // -- Death Warrior ---------------------------------------------------------------------------

    public static class DeathWarrior extends MobRenderer<DeathWarriorEntity, DeathWarriorModel> {
        public static final float SCALE = 1.2f;
        /** fist offset passed to the weapon layer. */
        public static final float FIST = 14f;
        public DeathWarrior(EntityRendererProvider.Context ctx) {
            // The 0.9f shadow radius accompanies the 1.2 model scale.
            super(ctx, new DeathWarriorModel(ctx.bakeLayer(ModModelLayers.DEATH_WARRIOR)), 0.9f);
            addLayer(new GlowLayer<>(this, e -> DW_GLOW));
            // As with the Death Knight, the weapon layer gets this class's scale and its own fist
            // offset.
            addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
        }
        @Override protected void scale(DeathWarriorEntity e, PoseStack ps, float pt) {
            ps.scale(SCALE, SCALE, SCALE);
        }
        @Override public ResourceLocation getTextureLocation(DeathWarriorEntity e) { return DW_TEX; }
    }
}
