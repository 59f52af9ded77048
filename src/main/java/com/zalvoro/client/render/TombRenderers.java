/*
 * Client renderers for the Great Tomb mobs. Each renderer builds its model from a baked layer,
 * loads textures from one shared folder through tex, and may add armour, racial, glow or fang
 * layers and its own scale. Human reads a Racial record's functions each time its overlay asks, so
 * a mob's form follows its current state. Actor keeps one renderer per known form, keyed by
 * entity-type registry id, and hands each frame to the one matching the actor's form id, falling
 * back to its own model when none matches.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.ShizuRifleItem;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.ArchitectEntity;
import com.zalvoro.tomb.EntomaEntity;
import com.zalvoro.tomb.JaldabaothEntity;
import com.zalvoro.tomb.LupusreginaEntity;
import com.zalvoro.tomb.SakaarsActorEntity;
import com.zalvoro.tomb.SebastianEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Renderers for the Great Tomb roster. */
public final class TombRenderers {

    /**
     * Not instantiable; only the static helper and the nested renderer classes are used.
     */
    private TombRenderers() {}

    /** Shared texture lookup for the tomb roster (folder + ".png"), resolved through {@link TexCache}. */
    static ResourceLocation tex(String name) {
        // For example, tex("saktear") asks TexCache for "textures/entity/great_tomb/saktear.png";
        // the name must match a file in that folder.
        return TexCache.id("textures/entity/great_tomb/" + name + ".png");
    }

    /** A mob's racial identity plus how its form is read each frame as it transforms. */
    record Racial<T extends LivingEntity>(Race race, SubRace sub, Function<T, RacialForm> form, Function<T, Boolean> wings) {
        /**
         * The three-argument form makes wings a function that returns false for every entity, so
         * only jaldabaoth, which passes its own function, asks for wings.
         */
        Racial(Race race, SubRace sub, Function<T, RacialForm> form) { this(race, sub, form, e -> false); }
    }

    // ---- Human — player-model body with a per-mob texture and optional racial overlay ----------
    public static class Human<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {
        /**
         * Resolved once in the constructor and shared by getTextureLocation and the racial
         * overlay's skin, so body and overlay always use the same image.
         */
        private final ResourceLocation texture;
        /**
         * Multiplies the vanilla player scale in scale(), and is also applied to the shadow radius
         * passed to super.
         */
        private final float scale;

        /** @param slim {@code true} for the slim-armed model. */
        public Human(EntityRendererProvider.Context ctx, String name, boolean slim, float scale,
                     @Nullable Racial<T> racial) { this(ctx, name, slim, scale, racial, false); }

        /**
         * @param armored adds the armour layer for the mob's worn armour.
         */
        public Human(EntityRendererProvider.Context ctx, String name, boolean slim, float scale,
                     @Nullable Racial<T> racial, boolean armored) {
            // Slim bodies use ElfRenderer.ElfModel on the slim player layer. The shadow radius
            // follows the scale: 0.5 * 0.7 = 0.35 for the twins.
            super(ctx,
                  slim ? new ElfRenderer.ElfModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM))
                       : new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false),
                  0.5f * scale);
            this.texture = tex(name);
            this.scale = scale;
            // Inner and outer armour models follow the same slim or wide choice as the body, so
            // armour lines up with the arms.
            if (armored) {
                addLayer(new HumanoidArmorLayer<>(this,
                        new HumanoidArmorModel<>(ctx.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_INNER_ARMOR : ModelLayers.PLAYER_INNER_ARMOR)),
                        new HumanoidArmorModel<>(ctx.bakeLayer(slim ? ModelLayers.PLAYER_SLIM_OUTER_ARMOR : ModelLayers.PLAYER_OUTER_ARMOR)),
                        ctx.getModelManager()));
            }
            // With no Racial the overlay layer is never added, as for the Pleiades. In the Source,
            // race and sub-race are fixed per renderer, while form and wings are recomputed from
            // the entity on every call; flying is always false.
            if (racial != null) {
                addLayer(new RacialFeaturesLayer<>(this, ctx.getModelSet(), slim, new RacialFeaturesLayer.Source<T>() {
                    @Override public Race race(T e) { return racial.race(); }
                    @Override public SubRace subRace(T e) { return racial.sub(); }
                    @Override public RacialForm form(T e) { return racial.form().apply(e); }
                    @Override public ResourceLocation skin(T e) { return texture; }
                    @Override public boolean flying(T e) { return false; }
                    @Override public boolean wings(T e) { return racial.wings().apply(e); }
                }));
            }
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return texture;
        }

        @Override
        public void render(T entity, float yaw, float partialTicks, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // Holding the Shizu rifle or a machine gun: both arms in the crossbow-hold pose.
            boolean gun = entity.getMainHandItem().getItem() instanceof ShizuRifleItem
                          || entity.getMainHandItem().getItem() instanceof MachineGunItem;
            // The model is shared by every mob this renderer draws, so the poses are set on every
            // frame: crossbow hold when a gun is held, the empty pose when it is not.
            if (gun) {
                getModel().rightArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
                getModel().leftArmPose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
            } else {
                getModel().rightArmPose = HumanoidModel.ArmPose.EMPTY;
                getModel().leftArmPose = HumanoidModel.ArmPose.EMPTY;
            }
            // The arm poses must be set before super.render, which draws the model with them.
            super.render(entity, yaw, partialTicks, pose, buffers, light);
        }

        @Override
        protected void scale(T entity, PoseStack pose, float partialTick) {
            // Vanilla player scale (0.9375) times this body's own scale.
            float base = 0.9375F * scale;
            // For the twins: 0.9375 * 0.7 = 0.65625 on each axis.
            pose.scale(base, base, base);
        }

        /** Sebastian — human form, dragonoid overlay in dragon form. */
        public static <T extends Mob> Human<T> sebastian(EntityRendererProvider.Context ctx) {
            // Only a SebastianEntity whose isDragon() is true gets DRAGON; any other mob drawn by
            // this renderer gets NONE.
            return new Human<>(ctx, "sebastian", false, 1.0f, new Racial<>(Race.DRAGONOID,
                    SubRace.CRIMSON_DRAGONOID,
                    s -> s instanceof SebastianEntity seb && seb.isDragon() ? RacialForm.DRAGON : RacialForm.NONE));
        }
        /** Architect — demon form while its claws are out (or, for other mobs, while aggressive). */
        public static <T extends Mob> Human<T> architect(EntityRendererProvider.Context ctx) {
            // Non-Architect mobs drawn with this renderer, such as an actor cued as the Architect,
            // fall back to isAggressive(), so they show the demon form while aggressive.
            return new Human<>(ctx, "architect", false, 1.0f, new Racial<>(Race.DEMON,
                    SubRace.ARCHDEMON,
                    e -> (e instanceof ArchitectEntity a ? a.clawsOut() : e.isAggressive()) ? RacialForm.DEMON : RacialForm.NONE));
        }
        /** Jaldabaoth — demon form while clawed; wings always shown. */
        public static <T extends Mob> Human<T> jaldabaoth(EntityRendererProvider.Context ctx) {
            // The fourth function returns true for every entity, so wings show in both forms.
            return new Human<>(ctx, "jaldabaoth", false, 1.0f, new Racial<>(Race.DEMON,
                    SubRace.ARCHDEMON,
                    e -> (e instanceof JaldabaothEntity j ? j.clawsOut() : e.isAggressive()) ? RacialForm.DEMON : RacialForm.NONE,
                    e -> true));
        }
        /** Aurella/Marello — slim dark elves at 0.7 scale. */
        public static <T extends Mob> Human<T> twin(EntityRendererProvider.Context ctx, String name) {
            // The form function always returns NONE, so the twins' racial overlay never changes
            // with state.
            return new Human<>(ctx, name, true, 0.7F, new Racial<>(Race.ELF,
                    SubRace.DARK_ELF, e -> RacialForm.NONE));
        }
        /** Pleiades — slim figures with the armour layer and no racial overlay. */
        public static <T extends Mob> Human<T> pleiade(EntityRendererProvider.Context ctx, String name) {
            // Passes null for the racial data and true for armour, giving armour but no overlay.
            return new Human<>(ctx, name, true, 1.0f, null, true);
        }
        /** Entoma — arachnoid with the spider form overlay and the armour layer. */
        public static <T extends Mob> Human<T> entoma(EntityRendererProvider.Context ctx) {
            // Only an EntomaEntity whose isSpider() is true gets SPIDER; other mobs stay at NONE.
            return new Human<>(ctx, "entoma", true, 1.0f, new Racial<>(Race.ARACHNOID,
                    SubRace.WEAVER_ARACHNOID,
                    e -> e instanceof EntomaEntity ent && ent.isSpider() ? RacialForm.SPIDER : RacialForm.NONE), true);
        }
        /** Lupusregina — grey werewolf, wolf form when transformed, with the armour layer. */
        public static <T extends Mob> Human<T> lupusregina(EntityRendererProvider.Context ctx) {
            // Only a LupusreginaEntity whose isWolf() is true gets WOLF.
            return new Human<>(ctx, "lupusregina", true, 1.0f, new Racial<>(Race.LYCANTHROPE,
                    SubRace.GREY_WEREWOLF, e -> e instanceof LupusreginaEntity l && l.isWolf() ? RacialForm.WOLF : RacialForm.NONE), true);
        }
    }

    // ---- Saktear — own model, glow layer and vampire fangs ---------------------------------------
    public static class Saktear<T extends Mob> extends HumanoidMobRenderer<T, SaktearModel<T>> {
        /**
         * Applied uniformly in scale(); the shadow radius passed to super stays at 0.5 and is not
         * scaled.
         */
        public static final float SCALE = 0.95f;

        // Fang offsets for the shared VampireFangsLayer.
        public static final float FANGS_BACK = 0.065625F;
        /**
         * Two sixty-fourths, -0.03125.
         */
        public static final float FANGS_UP = -2f / 64f;

        public Saktear(EntityRendererProvider.Context ctx) {
            super(ctx, new SaktearModel<>(ctx.bakeLayer(ModModelLayers.SAKTEAR)), 0.5f);
            // The glow texture is the same for every entity; the function ignores its argument.
            addLayer(new GlowLayer<>(this, e -> tex("saktear_glow")));
            // The last argument returns true for every entity, so the fangs layer gets a true
            // answer for every mob this renderer draws.
            addLayer(new VampireFangsLayer<>(this, ctx.getModelSet(), FANGS_BACK, FANGS_UP, e -> true));
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return tex("saktear");
        }

        @Override
        @Nullable
        protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // While the body is visible it is drawn cutout with culling off using the main
            // texture; otherwise the choice is left to the base renderer.
            return bodyVisible ? RenderType.entityCutoutNoCull(tex("saktear")) : super.getRenderType(entity, bodyVisible, translucent, glowing);
        }

        @Override
        protected void scale(T entity, PoseStack pose, float partialTick) {
            pose.scale(SCALE, SCALE, SCALE);
        }
    }

    // ---- Reflectance — own model with a glow layer -----------------------------------------------
    public static class Reflectance<T extends Mob> extends HumanoidMobRenderer<T, ReflectanceModel<T>> {
        public static final float SCALE = 1.0f;

        public Reflectance(EntityRendererProvider.Context ctx) {
            super(ctx, new ReflectanceModel<>(ctx.bakeLayer(ModModelLayers.REFLECTANCE)), 0.5f);
            // The glow texture is fixed and ignores the entity.
            addLayer(new GlowLayer<>(this, e -> tex("reflectance_glow")));
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return tex("reflectance");
        }

        @Override
        @Nullable
        protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // Same rule as Saktear: cutout, no culling, while visible; the base renderer decides
            // otherwise.
            return bodyVisible ? RenderType.entityCutoutNoCull(tex("reflectance")) : super.getRenderType(entity, bodyVisible, translucent, glowing);
        }
    }

    // ---- Cocotus — insectoid player model ---------------------------------------------------------
    public static class Cocotus<T extends Mob> extends HumanoidMobRenderer<T, InsectoidPlayerModel<T>> {
        /**
         * About 0.909 per axis. The shadow radius of 0.9 is set separately in the constructor.
         */
        public static final float SCALE = 10f / 11f;

        public Cocotus(EntityRendererProvider.Context ctx) {
            // The insectoid player model is baked from its own layer, so its geometry can differ
            // from the vanilla player.
            super(ctx, new InsectoidPlayerModel<>(ctx.bakeLayer(ModModelLayers.INSECTOID_PLAYER)), 0.9f);
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return tex("cocotus");
        }

        @Override
        protected void scale(T entity, PoseStack pose, float partialTick) {
            pose.scale(SCALE, SCALE, SCALE);
        }
    }

    // ---- Scapegoat — reuses VictimAngelRenderer's model, texture and glow -------------------------
    public static class Scapegoat<T extends Mob> extends MobRenderer<T, VictimAngelModel<T>> {
        public Scapegoat(EntityRendererProvider.Context ctx) {
            super(ctx, new VictimAngelModel<>(ctx.bakeLayer(ModModelLayers.VICTIM_ANGEL)), 0.4f);
            // Texture and glow come from VictimAngelRenderer's constants, so changing those also
            // changes Scapegoat.
            addLayer(new GlowLayer<>(this, e -> VictimAngelRenderer.GLOW));
        }

        @Override
        public ResourceLocation getTextureLocation(T entity) {
            return VictimAngelRenderer.TEXTURE;
        }

        @Override
        protected void scale(T entity, PoseStack pose, float partialTick) {
            // A fixed 0.75 on each axis, with a 0.4 shadow radius set in the constructor.
            pose.scale(0.75f, 0.75f, 0.75f);
        }
    }

    // ---- the actor — renders as whichever repertory form it is cued as ---------------------------
    /**
     * Renders as the form named by the actor's form id (Sebastian, Saktear, Cocotus, the twins or
     * the Architect), or with its own model when no form matches.
     */
    public static class Actor extends HumanoidMobRenderer<SakaarsActorEntity, SakaarsActorModel<SakaarsActorEntity>> {
        /**
         * Keys are registry ids as strings ("namespace:path"), so formId() must return the same
         * text for a lookup to hit.
         */
        private final Map<String, EntityRenderer<? extends Mob>> forms = new HashMap<>();

        public Actor(EntityRendererProvider.Context ctx) {
            super(ctx, new SakaarsActorModel<>(ctx.bakeLayer(ModModelLayers.SAKAARS_ACTOR)), 0.5f);
            // Every form renderer is built here with the same context. These instances belong to
            // this Actor alone and are separate from those drawing the real mobs.
            put(ModEntities.SEBASTIAN.get(), Human.sebastian(ctx));
            put(ModEntities.SAKTEAR.get(), new Saktear<>(ctx));
            put(ModEntities.COCOTUS.get(), new Cocotus<>(ctx));
            put(ModEntities.AURELLA.get(), Human.twin(ctx, "aurella"));
            put(ModEntities.MARELLO.get(), Human.twin(ctx, "marello"));
            put(ModEntities.ARCHITECT.get(), Human.architect(ctx));
        }

        private void put(EntityType<?> type, EntityRenderer<? extends Mob> renderer) {
            // toString() on the registry key gives the "namespace:path" form used for lookups in
            // render.
            forms.put(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(), renderer);
        }

        @Override
        public void render(SakaarsActorEntity entity, float yaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int light) {
            // An unknown or unmatched form id returns null and leads to the actor's own model.
            EntityRenderer<? extends Mob> form = forms.get(entity.formId());
            if (form != null) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                EntityRenderer<SakaarsActorEntity> any = (EntityRenderer) form;
                any.render(entity, yaw, partialTick, pose, buffers, light);
                // Returning here keeps the actor's own model from also being drawn over the form.
                return;
            }
            super.render(entity, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation getTextureLocation(SakaarsActorEntity entity) {
            return tex("sakaars_actor");
        }

        @Override
        @Nullable
        protected RenderType getRenderType(SakaarsActorEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // Same visibility rule as Saktear and Reflectance, using the actor's own texture.
            return bodyVisible ? RenderType.entityCutoutNoCull(tex("sakaars_actor")) : super.getRenderType(entity, bodyVisible, translucent, glowing);
        }
    }
}
