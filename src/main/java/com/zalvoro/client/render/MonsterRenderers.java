/*
 * Defines the renderers for the mod's monsters and merchants as nested classes, each pairing a
 * model baked from a registered layer with a shadow radius, a texture rule and sometimes a uniform
 * scale. Textures come either from a fixed location or from a path built per entity from its skin,
 * coat or skin index. Goblin and Talpian add armor layers that draw worn equipment, the fighting
 * trolls add a layer for the held weapon, and the merchant variants reuse the same models without
 * these layers. Several classes share the TROLL layer and differ only by texture, shadow and
 * scale.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.monster.GoblinEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.monster.OgreEntity;
import com.zalvoro.monster.PeRiyuroEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.monster.WarTrollEntity;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

/** Rendus des monstres du mod. */
public final class MonsterRenderers {

    /**
     * Only a holder for the nested renderer classes; never instantiated.
     */
    private MonsterRenderers() {}

    /**
     * Shared by Goblin and GoblinMerchant, so both always look the same.
     */
    public static final ResourceLocation GOBLIN_TEXTURE =
            ZalvoRo.id("textures/entity/goblin/goblin.png");

    // ── Gobelin : modèle humanoïde avec couche d'armure ───────────────────
    public static class Goblin extends HumanoidMobRenderer<GoblinEntity, GoblinModel<GoblinEntity>> {
        /**
         * The armor layer draws the goblin's equipped armor with models built from the vanilla
         * player inner and outer armor layers.
         */
        public Goblin(EntityRendererProvider.Context ctx) {
            super(ctx, new GoblinModel<>(ctx.bakeLayer(ModModelLayers.GOBLIN)), 0.3f);
            this.addLayer(new HumanoidArmorLayer<>(this,
                    new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                    new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                    ctx.getModelManager()));
        }

        @Override
        public ResourceLocation getTextureLocation(GoblinEntity e) {
            return GOBLIN_TEXTURE;
        }
    }

    // ── Ogre : texture selon son skin ─────────────────────────────────────
    public static class Ogre extends MobRenderer<OgreEntity, OgreModel<OgreEntity>> {
        public Ogre(EntityRendererProvider.Context ctx) {
            super(ctx, new OgreModel<>(ctx.bakeLayer(ModModelLayers.OGRE)), 1.1f);
        }

        @Override
        public ResourceLocation getTextureLocation(OgreEntity e) {
            // The path is rebuilt on every call from the entity's skin name, so an ogre whose skin
            // is <skin> uses textures/entity/ogre/<skin>.png.
            return TexCache.id("textures/entity/ogre/" + e.getSkinName() + ".png");
        }
    }

    // ── Troll / Guu / Gorvak : MobRenderer + TrollModel ───────────────────
    public static class Troll extends MobRenderer<TrollEntity, TrollModel<TrollEntity>> {
        private static final ResourceLocation TEXTURE =
                ZalvoRo.id("textures/entity/troll/troll.png");

        /**
         * The weapon layer draws the troll's held item with the client's item-in-hand renderer.
         */
        public Troll(EntityRendererProvider.Context ctx) {
            super(ctx, new TrollModel<>(ctx.bakeLayer(ModModelLayers.TROLL)), 1.3f);
            this.addLayer(new TrollWeaponLayer<>(this, ctx.getItemInHandRenderer()));
        }

        @Override
        public ResourceLocation getTextureLocation(TrollEntity e) { return TEXTURE; }

        @Override
        protected void scale(TrollEntity e, PoseStack ps, float pt) {
            // A uniform 1.05 scale enlarges the baked troll model; the shadow radius is passed
            // separately to the constructor.
            ps.scale(1.05f, 1.05f, 1.05f);
        }
    }

    /** Troll de guerre, texture selon son skin. */
    public static class WarTroll extends MobRenderer<WarTrollEntity, TrollModel<WarTrollEntity>> {
        public WarTroll(EntityRendererProvider.Context ctx) {
            // Same model layer and weapon layer as Troll, with a 1.4 shadow and a 1.11 scale to
            // draw it larger.
            super(ctx, new TrollModel<>(ctx.bakeLayer(ModModelLayers.TROLL)), 1.4f);
            this.addLayer(new TrollWeaponLayer<>(this, ctx.getItemInHandRenderer()));
        }

        @Override
        public ResourceLocation getTextureLocation(WarTrollEntity e) {
            // With skin name <skin> this gives textures/entity/troll/war_troll_<skin>.png.
            return TexCache.id("textures/entity/troll/war_troll_" + e.getSkinName() + ".png");
        }

        @Override
        protected void scale(WarTrollEntity e, PoseStack ps, float pt) {
            ps.scale(1.11f, 1.11f, 1.11f);
        }
    }

    // ═══ Marchands ═══

    /** Marchand gobelin : modèle et texture du gobelin. */
    public static class GoblinMerchant
            extends HumanoidMobRenderer<com.zalvoro.monster.BruteMerchantEntity, GoblinModel<com.zalvoro.monster.BruteMerchantEntity>> {
        public GoblinMerchant(EntityRendererProvider.Context ctx) {
            // Unlike Goblin, no armor layer is added, so this merchant's equipment is not drawn.
            super(ctx, new GoblinModel<>(ctx.bakeLayer(ModModelLayers.GOBLIN)), 0.3f);
        }

        @Override
        public ResourceLocation getTextureLocation(com.zalvoro.monster.BruteMerchantEntity e) {
            return GOBLIN_TEXTURE;
        }
    }

    /** Marchand ogre, à la texture d'ogre fauve. */
    public static class OgreMerchant
            extends MobRenderer<com.zalvoro.monster.BruteMerchantEntity, OgreModel<com.zalvoro.monster.BruteMerchantEntity>> {
        /**
         * A fixed texture, so every ogre merchant looks the same whatever its state.
         */
        private static final ResourceLocation TEXTURE =
                ZalvoRo.id("textures/entity/ogre/ogre_tan.png");

        public OgreMerchant(EntityRendererProvider.Context ctx) {
            super(ctx, new OgreModel<>(ctx.bakeLayer(ModModelLayers.OGRE)), 1.1f);
        }

        @Override
        public ResourceLocation getTextureLocation(com.zalvoro.monster.BruteMerchantEntity e) {
            return TEXTURE;
        }
    }

    /** Marchand troll : modèle et texture du troll. */
    public static class TrollMerchant
            extends MobRenderer<com.zalvoro.monster.BruteMerchantEntity, TrollModel<com.zalvoro.monster.BruteMerchantEntity>> {
        private static final ResourceLocation TEXTURE =
                ZalvoRo.id("textures/entity/troll/troll.png");

        /**
         * Matches Troll in model, texture, shadow and 1.05 scale, but adds no weapon layer, so
         * held items are not drawn.
         */
        public TrollMerchant(EntityRendererProvider.Context ctx) {
            super(ctx, new TrollModel<>(ctx.bakeLayer(ModModelLayers.TROLL)), 1.3f);
        }

        @Override
        public ResourceLocation getTextureLocation(com.zalvoro.monster.BruteMerchantEntity e) {
            return TEXTURE;
        }

        @Override
        protected void scale(com.zalvoro.monster.BruteMerchantEntity e, PoseStack ps, float pt) {
            ps.scale(1.05f, 1.05f, 1.05f);
        }
    }

    public static class Guu extends MobRenderer<GuuEntity, TrollModel<GuuEntity>> {
        private static final ResourceLocation TEXTURE =
                ZalvoRo.id("textures/entity/troll/guu.png");

        /**
         * Uses the troll layer with its own texture, a 1.4 shadow and a 1.12 scale, the largest of
         * the troll-based renderers.
         */
        public Guu(EntityRendererProvider.Context ctx) {
            super(ctx, new TrollModel<>(ctx.bakeLayer(ModModelLayers.TROLL)), 1.4f);
            this.addLayer(new TrollWeaponLayer<>(this, ctx.getItemInHandRenderer()));
        }

        @Override
        public ResourceLocation getTextureLocation(GuuEntity e) { return TEXTURE; }

        @Override
        protected void scale(GuuEntity e, PoseStack ps, float pt) {
            ps.scale(1.12f, 1.12f, 1.12f);
        }
    }

    /** Gorvak : modèle dédié, sur la base du troll. */
    public static class Gorvak extends MobRenderer<GorvakEntity, TrollModel<GorvakEntity>> {
        private static final ResourceLocation TEXTURE =
                ZalvoRo.id("textures/entity/gorvak.png");

        public Gorvak(EntityRendererProvider.Context ctx) {
            // GorvakModel is baked from its own GORVAK layer and passed where a
            // TrollModel<GorvakEntity> is expected, which lets it use the same weapon layer.
            super(ctx, new GorvakModel(ctx.bakeLayer(ModModelLayers.GORVAK)), 1.4f);
            this.addLayer(new TrollWeaponLayer<>(this, ctx.getItemInHandRenderer()));
        }

        @Override
        public ResourceLocation getTextureLocation(GorvakEntity e) { return TEXTURE; }

        @Override
        protected void scale(GorvakEntity e, PoseStack ps, float pt) {
            ps.scale(1.10f, 1.10f, 1.10f);
        }
    }

    // ── Insectoïde : MobRenderer + InsectoidModel ─────────────────────────
    public static class Insectoid extends MobRenderer<InsectoidEntity, InsectoidModel> {
        /**
         * Shadow radius 1.0, with the model drawn at 0.9 scale below.
         */
        public Insectoid(EntityRendererProvider.Context ctx) {
            super(ctx, new InsectoidModel(ctx.bakeLayer(ModModelLayers.INSECTOID)), 1.0f);
        }

        /** Texture d'un coloris ; le premier utilise la texture de base. */
        public static ResourceLocation texture(String coloris) {
            // Public and static, so a texture can be resolved from a color name alone; the first
            // entry of RaceSkins.INSECTOID maps to insectoid.png, any other name c maps to
            // insectoid_c.png.
            return TexCache.id(coloris.equals(com.zalvoro.rpg.RaceSkins.INSECTOID[0])
                    ? "textures/entity/insectoid.png"
                    : "textures/entity/insectoid_" + coloris + ".png");
        }

        /**
         * floorMod keeps the index in range for negative or too large skin indexes: with four
         * colors, -1 gives 3 and 5 gives 1.
         */
        @Override
        public ResourceLocation getTextureLocation(InsectoidEntity e) {
            // coloris choisi par l'index de skin de l'individu
            return texture(com.zalvoro.rpg.RaceSkins.INSECTOID[
                    Math.floorMod(e.skinIndex(), com.zalvoro.rpg.RaceSkins.INSECTOID.length)]);
        }

        @Override
        protected void scale(InsectoidEntity e, PoseStack ps, float pt) {
            ps.scale(0.9f, 0.9f, 0.9f);
        }
    }

    /** Talpian, et Pe Riyuro rendu plus grand. */
    public static class Talpian
            extends HumanoidMobRenderer<TalpianEntity, TalpianModel<TalpianEntity>> {

        /**
         * Each of the three layers gets its own HumanoidArmorModel from a separate bakeLayer call,
         * so no model instance is shared between layers.
         */
        public Talpian(EntityRendererProvider.Context ctx) {
            super(ctx, new TalpianModel<>(ctx.bakeLayer(ModModelLayers.TALPIAN)), 0.5f);
            var inner = ModelLayers.PLAYER_INNER_ARMOR;
            var outer = ModelLayers.PLAYER_OUTER_ARMOR;
            this.addLayer(new FittedArmorLayer<>(this,
                    new HumanoidArmorModel<>(ctx.bakeLayer(inner)),
                    new HumanoidArmorModel<>(ctx.bakeLayer(outer)),
                    ctx.getModelManager()));
            this.addLayer(new ArmorShellLayer<>(this,
                    new HumanoidArmorModel<>(ctx.bakeLayer(outer))));
            this.addLayer(new MobArmorGlowLayer<>(this,
                    new HumanoidArmorModel<>(ctx.bakeLayer(outer))));
        }

        @Override
        public ResourceLocation getTextureLocation(TalpianEntity e) {
            // The texture follows the entity's coat, at textures/entity/talpian/<coat id>.png.
            return TexCache.id("textures/entity/talpian/" + e.coat().id + ".png");
        }

        @Override
        protected void scale(TalpianEntity e, PoseStack ps, float pt) {
            // Pe Riyuro entities go through this renderer too and are chosen here per entity: 1.12
            // for them, 0.92 for every other Talpian, about a third larger.
            float s = (e instanceof PeRiyuroEntity) ? 1.12f : 0.92f;
            ps.scale(s, s, s);
        }
    }

}
