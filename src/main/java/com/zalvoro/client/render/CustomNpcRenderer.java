/*
 * Renders custom NPCs by picking a drawing path on every frame. Goblin, ogre, troll and victim
 * bodies go to their own nested renderers. Lizardman-race NPCs go to a lizard renderer. Every
 * other NPC is drawn by this renderer after it swaps its player model between wide and slim arms.
 * skinOf finds the skin texture by trying, in order, a custom upload, the owner's live skin, a mod
 * skin and a cached vanilla player skin. Each nested renderer except the lizard one sends name
 * tags back through this renderer, so each body shows the name plus an optional gold title line.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a configurable NPC, swapping in a body model per entity body type.
 */
public class CustomNpcRenderer extends HumanoidMobRenderer<CustomNpcEntity, PlayerModel<CustomNpcEntity>> {

    /** The default wide-arm player model passed to the superclass. */
    private final PlayerModel<CustomNpcEntity> wideModel = model;
    /** Swapped in for slim-arm NPCs before drawing. */
    private final PlayerModel<CustomNpcEntity> slimModel;
    /**
     * Built once in the constructor and reused for every lizardman-race NPC whose body type
     * matches none of the four switch cases in render.
     */
    private final LizardRenderer<CustomNpcEntity> lizard;
    /**
     * The goblin, ogre, troll and victim renderers are anonymous subclasses, so each can add its
     * own layers and texture rules while still sharing this renderer's name-tag drawing.
     */
    private final HumanoidMobRenderer<CustomNpcEntity, GoblinModel<CustomNpcEntity>> goblin;
    private final MobRenderer<CustomNpcEntity, OgreModel<CustomNpcEntity>> ogre;
    private final MobRenderer<CustomNpcEntity, TrollModel<CustomNpcEntity>> troll;
    private final MobRenderer<CustomNpcEntity, VictimAngelModel<CustomNpcEntity>> victim;

    /** Texture variants picked per NPC (by UUID hash) for the shared lizardman body. */
    private static final String[] LIZARD_SKINS = {"warrior_green", "warrior_dark", "hunter_brown", "shaman_teal"};

    /** Cached vanilla player skin textures, keyed by wide|slim and skin name. */
    private static final Map<String, ResourceLocation> VANILLA_SKINS = new HashMap<>();

    /** Reads the NPC's race/lineage/form for the shared racial-feature layer. */
    private static final RacialFeaturesLayer.Source<CustomNpcEntity> NPC_SOURCE = new RacialFeaturesLayer.Source<>() {
        // Each accessor reads the NPC on every call, so racial features follow race, lineage or
        // form changes without the layer being rebuilt.
        @Override public Race race(CustomNpcEntity npc) { return npc.getRace(); }
        @Override public SubRace subRace(CustomNpcEntity npc) { return npc.getLineage(); }
        @Override public RacialForm form(CustomNpcEntity npc) { return npc.form(); }
        // Uses the same skin resolution as the main body, including the owner-skin and custom-skin
        // cases, so features match the NPC's current texture.
        @Override public net.minecraft.resources.ResourceLocation skin(CustomNpcEntity npc) {
            return CustomNpcRenderer.skinOf(npc);
        }
        // Any NPC that is not on the ground counts as flying, including one that is falling or
        // jumping.
        @Override public boolean flying(CustomNpcEntity npc) { return !npc.onGround(); }
        // Only the ARCHDEMON lineage gets wings; every other lineage returns false.
        @Override public boolean wings(CustomNpcEntity npc) { return npc.getLineage() == SubRace.ARCHDEMON; }
    };

    /**
     * Bakes the wide and slim player models, registers this renderer's layers, then builds one
     * nested renderer per special body; each nested renderer bakes its own models from the same
     * context.
     */
    public CustomNpcRenderer(EntityRendererProvider.Context context) {
        // The wide-arm model goes to the superclass as the starting model, and the last argument
        // is the shadow radius of 0.5.
        super(context,
                new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false),
                0.5F);
        // The slim model is baked from the slim player layer and held until render swaps it in.
        this.slimModel = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);

        // Worn armor.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
        // Racial features, then the armor glow outlines.
        this.addLayer(new RacialFeaturesLayer<>(this, context.getModelSet(), false, NPC_SOURCE));
        // The glow layer gets its own outer-armor model bake rather than sharing the one inside
        // the armor layer above.
        this.addLayer(new MobArmorGlowLayer<>(this,
                new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        this.addLayer(new CurioLayer<>(this)); // visible-slot curios on NPCs

        // Goblin body with shadow radius 0.3; its instance initializer adds armor and curio layers
        // after the nested renderer's constructor has run.
        this.goblin = new HumanoidMobRenderer<CustomNpcEntity, GoblinModel<CustomNpcEntity>>(
                context, new GoblinModel<>(context.bakeLayer(ModModelLayers.GOBLIN)), 0.3F) {
            { // gear on the goblin body too
                addLayer(new HumanoidArmorLayer<>(this,
                        new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                        new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                        context.getModelManager()));
                addLayer(new CurioLayer<>(this)); // goblin bodies show curios too
            }

            @Override
            public ResourceLocation getTextureLocation(CustomNpcEntity npc) {
                // The file name comes from the body type's skinName for the NPC's skin index, so
                // goblin textures live under textures/entity/goblin/.
                return TexCache.id("textures/entity/goblin/" + npc.getBody().skinName(npc.getSkin()) + ".png");
            }

            @Override
            protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                         PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
                // Hands off to this renderer so the goblin body gets the same name and title lines
                // as player-shaped NPCs.
                CustomNpcRenderer.this.nameTags(entity, displayName, poseStack, buffer, packedLight, partialTick);
            }
        };
        // Ogre body with shadow radius 1.1 and no extra layers, so it shows no armor or curios.
        this.ogre = new MobRenderer<CustomNpcEntity, OgreModel<CustomNpcEntity>>(
                context, new OgreModel<>(context.bakeLayer(ModModelLayers.OGRE)), 1.1F) {
            @Override
            public ResourceLocation getTextureLocation(CustomNpcEntity npc) {
                return TexCache.id("textures/entity/ogre/" + npc.getBody().skinName(npc.getSkin()) + ".png");
            }

            @Override
            protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                         PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
                CustomNpcRenderer.this.nameTags(entity, displayName, poseStack, buffer, packedLight, partialTick);
            }
        };
        // Troll body with shadow radius 1.3; its only extra layer draws the carried weapon through
        // the item-in-hand renderer.
        this.troll = new MobRenderer<CustomNpcEntity, TrollModel<CustomNpcEntity>>(
                context, new TrollModel<>(context.bakeLayer(ModModelLayers.TROLL)), 1.3F) {
            { // carried weapon on the troll body
                addLayer(new TrollWeaponLayer<>(this, context.getItemInHandRenderer()));
            }

            @Override
            public ResourceLocation getTextureLocation(CustomNpcEntity npc) {
                return TexCache.id("textures/entity/troll/" + npc.getBody().skinName(npc.getSkin()) + ".png");
            }

            @Override
            protected void scale(CustomNpcEntity entity, PoseStack poseStack, float partialTick) {
                // Enlarges the troll by 5 percent on every axis before the model is drawn.
                poseStack.scale(1.05F, 1.05F, 1.05F);
            }

            @Override
            protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                         PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
                CustomNpcRenderer.this.nameTags(entity, displayName, poseStack, buffer, packedLight, partialTick);
            }
        };
        // The victim body always uses the victim angel renderer's fixed texture and glow texture,
        // ignoring the NPC's skin index.
        this.victim = new MobRenderer<CustomNpcEntity, VictimAngelModel<CustomNpcEntity>>(
                context, new VictimAngelModel<>(context.bakeLayer(ModModelLayers.VICTIM_ANGEL)), 0.4F) {
            { // full-bright glow on the angel body
                addLayer(new GlowLayer<>(this,
                        e -> VictimAngelRenderer.GLOW));
            }

            @Override
            public ResourceLocation getTextureLocation(CustomNpcEntity npc) {
                return VictimAngelRenderer.TEXTURE;
            }

            @Override
            protected void scale(CustomNpcEntity entity, PoseStack poseStack, float partialTick) {
                // Shrinks the angel body to three quarters size.
                poseStack.scale(0.75F, 0.75F, 0.75F);
            }

            @Override
            protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                         PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
                CustomNpcRenderer.this.nameTags(entity, displayName, poseStack, buffer, packedLight, partialTick);
            }
        };
        // floorMod keeps negative hashes in range: a hash of -7 gives floorMod(-7, 4) = 1, which
        // is warrior_dark. The UUID does not change, so each NPC keeps the same variant across
        // frames.
        this.lizard = new LizardRenderer<>(context, ModModelLayers.LIZARDMAN,
                npc -> LIZARD_SKINS[Math.floorMod(npc.getUUID().hashCode(), LIZARD_SKINS.length)],
                npc -> 1.0) {
            { // visible-slot curios on the reptilian body
                addLayer(new CurioLayer<>(this));
            }

            @Override
            protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                         PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
                // Repeats this renderer's two-line name-tag layout through the lizard renderer's
                // own superclass, because this path does not go through nameTags.
                super.renderNameTag(entity, tagLine(entity, displayName), poseStack, buffer, packedLight, partialTick);
                if (entity.getTitle().isEmpty()) {
                    return;
                }
                poseStack.pushPose();
                poseStack.translate(0.0F, 0.28F, 0.0F);
                super.renderNameTag(entity, titleLine(entity), poseStack, buffer, packedLight, partialTick);
                poseStack.popPose();
            }
        };
    }

    /** Draws a sub-renderer's name tag through this renderer's name-tag logic. */
    private void nameTags(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                          PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
        // Calls the override below, so the nested renderers get the gold title line above the name
        // as well.
        renderNameTag(entity, displayName, poseStack, buffer, packedLight, partialTick);
    }

    // Name-tag text shared by the per-body renderers and the humanoid default
    // below: the display name as-is, plus a gold title line.
    static net.minecraft.network.chat.Component tagLine(CustomNpcEntity entity,
                                                        net.minecraft.network.chat.Component displayName) {
        // Returns the name unchanged; both name-tag paths pass their text through here, so a
        // change here affects every body.
        return displayName;
    }

    static net.minecraft.network.chat.Component titleLine(CustomNpcEntity entity) {
        // The title is a separate gold component, drawn one line above the name.
        return net.minecraft.network.chat.Component.literal(entity.getTitle())
                .withStyle(net.minecraft.ChatFormatting.GOLD);
    }

    /** True when the active skin's arms should be slim (thin-armed model). */
    public static boolean useSlim(CustomNpcEntity npc) {
        // A skin index of -1 means the owner's own skin, so the arm shape follows the owner's skin
        // model when the client knows the owner.
        if (npc.getSkin() == -1) {
            PlayerInfo info = ownerInfo(npc);
            if (info != null) {
                return info.getSkin().model() == PlayerSkin.Model.SLIM;
            }
        }
        // Falls back to the NPC's stored slim flag for every other skin index, and for -1 when the
        // owner is not loaded.
        return npc.isSlim();
    }

    /** Resolves the owner's live player info if it is loaded on the client. */
    private static PlayerInfo ownerInfo(CustomNpcEntity npc) {
        // Gives null when the NPC has no owner, when the client has no connection, or when the
        // owner is not in the connection's player list.
        UUID owner = npc.getOwnerUUID();
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (owner == null || connection == null) {
            return null;
        }
        return connection.getPlayerInfo(owner);
    }

    @Override
    public void render(CustomNpcEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Body type is checked before race, so a lizardman-race NPC with a goblin, ogre, troll or
        // victim body draws that body rather than the lizard one.
        switch (entity.getBody()) {
            case GOBLIN -> {
                goblin.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }
            case OGRE -> {
                ogre.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }
            case TROLL -> {
                troll.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }
            case VICTIM -> {
                victim.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
                return;
            }
            default -> { }
        }
        // Lizardman NPCs use the shared LizardRenderer.
        if (entity.getRace() == com.zalvoro.rpg.Race.LIZARDMAN) {
            lizard.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }
        // Every NPC this renderer draws shares the model field, so it is set on each call;
        // otherwise a slim NPC would leave the slim model in place for the next wide one.
        // wideModel holds the model handed to the superclass. Layers registered against this
        // renderer read the parent model, so they follow the swap.
        model = useSlim(entity) ? slimModel : wideModel;
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void renderNameTag(CustomNpcEntity entity, net.minecraft.network.chat.Component displayName,
                                 PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, float partialTick) {
        // Base name tag, then the gold title line raised above it
        // (pushPose/popPose around the title so the base tag is unaffected).
        super.renderNameTag(entity, tagLine(entity, displayName), poseStack, buffer, packedLight, partialTick);
        // An empty title skips the second line entirely.
        if (entity.getTitle().isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Raises the title 0.28 units above the name before drawing it.
        poseStack.translate(0.0F, 0.28F, 0.0F);
        super.renderNameTag(entity, titleLine(entity), poseStack, buffer, packedLight, partialTick);
        poseStack.popPose();
    }

    /** Resolves the skin texture; vanilla player skins are cached. */
    public static ResourceLocation skinOf(CustomNpcEntity entity) {
        // Index -2 is a custom texture, -1 the owner's skin, 0 up to SKINS.length - 1 a vanilla
        // player skin, and anything higher a mod skin.
        int skin = entity.getSkin();
        // -2: a custom player-supplied texture.
        if (skin == -2) {
            ResourceLocation custom = com.zalvoro.client.NpcSkins.get(entity.getUUID());
            if (custom != null) {
                return custom;
            }
            // Once skin is 0, the -1 branch below no longer matches, so an unloaded custom skin
            // goes straight to the first vanilla skin.
            skin = 0; // not loaded: fall back to the first generic skin
        }
        if (skin == -1) {
            PlayerInfo info = ownerInfo(entity);
            if (info != null) {
                return info.getSkin().texture();
            }
            skin = 0; // owner not loaded: fall back to the first generic skin
        }
        if (skin >= CustomNpcEntity.SKINS.length) {
            // Indexes past the vanilla list map into MOD_SKINS and clamp to its last entry: with
            // SKINS.length 10 and three mod skins, index 11 gives 1 and index 20 gives 2.
            int i = Math.min(CustomNpcEntity.MOD_SKINS.length - 1, skin - CustomNpcEntity.SKINS.length);
            return TexCache.id("textures/entity/" + CustomNpcEntity.MOD_SKINS[i] + ".png");
        }
        // Clamps any remaining index, such as -5, into the vanilla range, so -5 resolves to
        // SKINS[0].
        String name = CustomNpcEntity.SKINS[Math.max(0, Math.min(CustomNpcEntity.SKINS.length - 1, skin))];
        String variant = entity.isSlim() ? "slim" : "wide"; // match the fitted model
        // The key is also the path tail, so "slim/" plus a name becomes
        // textures/entity/player/slim/<name>.png; computeIfAbsent builds each location once per
        // variant and name.
        return VANILLA_SKINS.computeIfAbsent(variant + "/" + name,
                k -> ResourceLocation.withDefaultNamespace("textures/entity/player/" + k + ".png"));
    }

    @Override
    public ResourceLocation getTextureLocation(CustomNpcEntity entity) {
        // The superclass calls this for the player-shaped body; the nested renderers use their own
        // overrides.
        return skinOf(entity);
    }
}
