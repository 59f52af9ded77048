package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.rpg.ArchangelFlight;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.SubRace;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;

/**
 * The racial model "features" drawn over the player model: horns, ears,
 * claws, wings, tails, extra arms and the full-body covers of the racial
 * forms, each chosen by the wearer's race, sub-race and form.
 */
public class RacialFeaturesLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>>
{

    public static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/racial/features.png");
    public static final ResourceLocation VERMIAN = ZalvoRo.id("textures/entity/racial/vermian.png");
    public static final ResourceLocation PTERIAN = ZalvoRo.id("textures/entity/racial/pterian.png");
    public static final ResourceLocation ORC = ZalvoRo.id("textures/entity/racial/orc.png");
    public static final ResourceLocation FERRAT = ZalvoRo.id("textures/entity/racial/ferrat.png");
    public static final ResourceLocation TALPIAN = ZalvoRo.id("textures/entity/racial/talpian.png");
    public static final ResourceLocation OPHIDIAN = ZalvoRo.id("textures/entity/racial/ophidian.png");
    /** Vampire identity accent, worn over any outfit. */
    public static final ResourceLocation VAMPIRE = ZalvoRo.id("textures/entity/racial/vampire.png");
    /** Automaton identity accent, worn over any outfit. */
    public static final ResourceLocation AUTOMATON = ZalvoRo.id("textures/entity/racial/automaton.png");
    /** Insectoid tail texture. */
    public static final ResourceLocation INSECTOID = ZalvoRo.id("textures/entity/insectoid.png");
    /** Dragon form textures: the horns, wings, tail and claws, and the scale
     *  covering drawn over the whole body. */
    public static final ResourceLocation DRAGONOID = ZalvoRo.id("textures/entity/racial/dragonoid.png");
    public static final ResourceLocation DRAGONOID_SCALES = ZalvoRo.id("textures/entity/racial/dragonoid_scales.png");
    /** Arachnoid spider form: the creature texture, and its glow layer drawn
     *  with an {@code eyes} render type. */
    public static final ResourceLocation ARACHNOID_ENTOMA = ZalvoRo.id("textures/entity/racial/arachnoid_entoma.png");
    public static final ResourceLocation ARACHNOID_ENTOMA_GLOW = ZalvoRo.id("textures/entity/racial/arachnoid_entoma_glow.png");

    /**
     * Where this layer reads a wearer's race, form and wings from.
     */
    public interface Source<T extends LivingEntity>
    {
        /** The wearer's race, or {@code null} to render no racial forms. */
        @Nullable
        Race race(T player);

        /** The wearer's sub-race, or {@code null}. */
        @Nullable
        SubRace subRace(T player);

        /** The transformation form currently taken. */
        RacialForm form(T player);

        /** The skin texture. */
        ResourceLocation skin(T player);

        /** Whether the wearer is flying — drives the wings' flap. */
        boolean flying(T player);

        /** Whether the wearer has the racial wings. */
        boolean wings(T player);
    }

    /** Reads the racial data of client players. */
    public static final Source<AbstractClientPlayer> PLAYERS = new Source<>()
    {
        @Override public Race race(AbstractClientPlayer p) { return RaceAppearance.raceOf(p); }
        @Override public SubRace subRace(AbstractClientPlayer p) { return RaceAppearance.subRaceOf(p); }
        @Override public RacialForm form(AbstractClientPlayer p) { return RaceAppearance.formOf(p); }
        @Override public ResourceLocation skin(AbstractClientPlayer p) { return p.getSkin().texture(); }
        @Override public boolean flying(AbstractClientPlayer p)
        {
            // Counts as flying whenever the player is off the ground, so jumping and falling also
            // spread and flap the wings, not only creative flight or elytra gliding.
            return p.getAbilities().flying || p.isFallFlying() || !p.onGround();
        }
        @Override public boolean wings(AbstractClientPlayer p) { return RaceAppearance.wingsOf(p); }
    };

    /** What this layer draws its racial attributes from (see {@link Source}). */
    private final Source<T> source;
    private final boolean slim;

    // Demon and elf pieces.
    private final net.minecraft.client.model.geom.ModelPart horns, clawsRight, clawsLeft,
            earLeft, earRight, wingRight, wingLeft, wingRightTip, wingLeftTip;
    private final net.minecraft.client.model.geom.ModelPart[] tail;
    private final net.minecraft.client.model.geom.ModelPart vermianLarva;
    private final net.minecraft.client.model.geom.ModelPart pterianWingRight, pterianWingLeft;
    private final net.minecraft.client.model.geom.ModelPart orcSnout, ferratTeeth;
    private final net.minecraft.client.model.geom.ModelPart talpianClawsRight, talpianClawsLeft;
    private final net.minecraft.client.model.geom.ModelPart[] larvaTail;
    private final net.minecraft.client.model.geom.ModelPart elytrianArmRight, elytrianArmLeft;
    private final net.minecraft.client.model.geom.ModelPart ophidianTail, vampireFangs, insectTailRoot, automatonEye;
    private final PartPose arm2RightPose, arm2LeftPose;
    private final PlayerModel<T> dragonScales;
    private final net.minecraft.client.model.geom.ModelPart dragonHornRight, dragonHornLeft,
            dragonWingRight, dragonWingLeft, dragonWingRightTip, dragonWingLeftTip,
            dragonTail, dragonClawsRight, dragonClawsLeft;
    private final net.minecraft.client.model.geom.ModelPart[] dragonTailSegments;
    private final PartPose dragonWingRightPose, dragonWingLeftPose,
            dragonWingRightTipPose, dragonWingLeftTipPose;
    private final net.minecraft.client.model.geom.ModelPart wolfMuzzle, wolfEarRight, wolfEarLeft, wolfRuff,
            wolfTail, wolfClawsRight, wolfClawsLeft;
    private final net.minecraft.client.model.geom.ModelPart[] wolfTailSegments;

    /** Cached werewolf textures keyed by fur sub-race — body, fur outer coat. */
    private static final Map<SubRace, ResourceLocation[]> WEREWOLF = new EnumMap<>(SubRace.class);

    /** Wolf form's texture layers, falling back to grey fur for any
     *  non-werewolf sub-race. */
    static ResourceLocation[] werewolf(@Nullable SubRace sub)
    {
        // Any null or non-werewolf sub-race shares the grey entry, so the map never holds more
        // than one entry per werewolf sub-race plus grey.
        SubRace s = sub != null && sub.isWerewolf() ? sub : SubRace.GREY_WEREWOLF;
        // Entries are built once per sub-race and the same array is returned on every later call.
        // Callers must only read it: index 0 is the body texture and index 1 is the fur coat.
        return WEREWOLF.computeIfAbsent(s, k -> new ResourceLocation[]{
                ZalvoRo.id("textures/entity/racial/" + k.id + ".png"),
                ZalvoRo.id("textures/entity/racial/" + k.id + "_fur.png") });
    }

    // ENTOMA_FEATURES (spider form).
    private final net.minecraft.client.model.geom.ModelPart spiderHead;
    private final net.minecraft.client.model.geom.ModelPart spiderLegs;
    private final net.minecraft.client.model.geom.ModelPart[] spiderLegParts;
    private final PartPose[] spiderLegPoses;

    /**
     * The vanilla outer armour model, used to draw real worn armour over the
     * racial parts.
     */
    private final HumanoidModel<LivingEntity> outerArmor;

    private final net.minecraft.client.model.geom.ModelPart[] snakeTail, insectTail;
    private final PartPose[] tailPose;
    private final PartPose wingRightPose, wingLeftPose, wingRightTipPose, wingLeftTipPose;

    /** Uniform scale about the head joint that lets head-anchored parts
     *  (horns, ears) clear a worn helmet. */
    private static final float OVER_HELMET = 1.25F;


    public RacialFeaturesLayer(RenderLayerParent<T, PlayerModel<T>> parent, EntityModelSet models,
        boolean slim, Source<T> source)
    {
        super(parent);
        this.slim = slim;
        this.source = source;

        var root = models.bakeLayer(ModModelLayers.RACIAL_FEATURES);
        var ears = models.bakeLayer(ModModelLayers.ELF_EARS);
        vermianLarva = models.bakeLayer(ModModelLayers.VERMIAN_LARVA);
        var l1 = vermianLarva.getChild("tail1");
        var l2 = l1.getChild("tail2");
        var l3 = l2.getChild("tail3");
        larvaTail = new net.minecraft.client.model.geom.ModelPart[]{ l1, l2, l3 };
        var wings = models.bakeLayer(ModModelLayers.PTERIAN_WINGS);
        pterianWingRight = wings.getChild("wing_right");
        pterianWingLeft = wings.getChild("wing_left");
        orcSnout = models.bakeLayer(ModModelLayers.ORC_SNOUT);
        ferratTeeth = models.bakeLayer(ModModelLayers.FERRAT_TEETH);
        var talpianClaws = models.bakeLayer(ModModelLayers.TALPIAN_CLAWS);
        talpianClawsRight = talpianClaws.getChild("claws_right");
        talpianClawsLeft = talpianClaws.getChild("claws_left");
        var arms2 = models.bakeLayer(ModModelLayers.ELYTRIAN_ARMS);
        elytrianArmRight = arms2.getChild("arm2_right");
        elytrianArmLeft = arms2.getChild("arm2_left");
        // Rest poses, restored every frame before the arms are animated.
        arm2RightPose = elytrianArmRight.storePose();
        arm2LeftPose = elytrianArmLeft.storePose();
        ophidianTail = models.bakeLayer(ModModelLayers.OPHIDIAN_TAIL);
        vampireFangs = models.bakeLayer(ModModelLayers.VAMPIRE_FANGS);
        automatonEye = models.bakeLayer(ModModelLayers.AUTOMATON_EYE);
        outerArmor = new HumanoidArmorModel<>(models.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
        dragonScales = new PlayerModel<>(models.bakeLayer(
                slim ? ModModelLayers.DRAGONOID_SCALES_SLIM : ModModelLayers.DRAGONOID_SCALES), slim);
        var dragon = models.bakeLayer(ModModelLayers.DRAGONOID_FEATURES);
        dragonHornRight = dragon.getChild("horn_right");
        dragonHornLeft = dragon.getChild("horn_left");
        dragonWingRight = dragon.getChild("wing_right");
        dragonWingLeft = dragon.getChild("wing_left");
        dragonWingRightTip = dragonWingRight.getChild("wing_right_tip");
        dragonWingLeftTip = dragonWingLeft.getChild("wing_left_tip");
        dragonTail = dragon.getChild("tail1");
        var d2 = dragonTail.getChild("tail2");
        var d3 = d2.getChild("tail3");
        var d4 = d3.getChild("tail4");
        dragonTailSegments = new net.minecraft.client.model.geom.ModelPart[]{ dragonTail, d2, d3, d4 };
        dragonClawsRight = dragon.getChild("claws_right");
        dragonClawsLeft = dragon.getChild("claws_left");
        // Rest poses, restored every frame before the wings are animated.
        dragonWingRightPose = dragonWingRight.storePose();
        dragonWingLeftPose = dragonWingLeft.storePose();
        dragonWingRightTipPose = dragonWingRightTip.storePose();
        dragonWingLeftTipPose = dragonWingLeftTip.storePose();

        var spider = models.bakeLayer(ModModelLayers.ENTOMA_FEATURES);
        spiderHead = spider.getChild("head");
        spiderLegs = spider.getChild("body");
        // There is one part and one stored rest pose per name in BACK_LEGS, so both arrays always
        // have the same length.
        spiderLegParts = new net.minecraft.client.model.geom.ModelPart[ArachnoidModelDefs.BACK_LEGS.length];
        spiderLegPoses = new PartPose[spiderLegParts.length];
        for (int i = 0; i < spiderLegParts.length; ++i) {
            spiderLegParts[i] = spiderLegs.getChild(ArachnoidModelDefs.BACK_LEGS[i]);
            spiderLegPoses[i] = spiderLegParts[i].storePose();
        }

        var wolf = models.bakeLayer(ModModelLayers.WEREWOLF_FEATURES);
        wolfMuzzle = wolf.getChild("muzzle");
        wolfEarRight = wolf.getChild("ear_right");
        wolfEarLeft = wolf.getChild("ear_left");
        wolfRuff = wolf.getChild("ruff");
        wolfTail = wolf.getChild("tail1");
        var w2 = wolfTail.getChild("tail2");
        var w3 = w2.getChild("tail3");
        // The tip is included as its own segment, so it also gets the largest sway multiplier
        // (2.2).
        wolfTailSegments = new net.minecraft.client.model.geom.ModelPart[]{ wolfTail, w2, w3, w3.getChild("tail_tip") };
        wolfClawsRight = wolf.getChild("claws_right");
        wolfClawsLeft = wolf.getChild("claws_left");
        var s1 = ophidianTail.getChild("tail1");
        var s2 = s1.getChild("tail2");
        var s3 = s2.getChild("tail3");
        snakeTail = new net.minecraft.client.model.geom.ModelPart[]{ s1, s2, s3 };
        insectTailRoot = models.bakeLayer(ModModelLayers.INSECTOID_TAIL);
        var i1 = insectTailRoot.getChild("tail1");
        var i2 = i1.getChild("tail2");
        var i3 = i2.getChild("tail3");
        insectTail = new net.minecraft.client.model.geom.ModelPart[]{ i1, i2, i3, i3.getChild("tail_tip") };

        horns = root.getChild("horns");
        clawsRight = root.getChild("claws_right");
        clawsLeft = root.getChild("claws_left");
        wingRight = root.getChild("wing_right");
        wingLeft = root.getChild("wing_left");
        wingRightTip = wingRight.getChild("wing_right_tip");
        wingLeftTip = wingLeft.getChild("wing_left_tip");
        earLeft = ears.getChild("ear_left");
        earRight = ears.getChild("ear_right");

        var t1 = root.getChild("tail1");
        var t2 = t1.getChild("tail2");
        var t3 = t2.getChild("tail3");
        var t4 = t3.getChild("tail4");
        var t5 = t4.getChild("tail5");
        // Six entries, the tip included, each with a rest pose stored below. animateTail restores
        // from these every frame.
        tail = new net.minecraft.client.model.geom.ModelPart[]{ t1, t2, t3, t4, t5, t5.getChild("tail_tip") };
        tailPose = new PartPose[tail.length];
        for (int i = 0; i < tail.length; ++i) {
            tailPose[i] = tail[i].storePose();
        }
        wingRightPose = wingRight.storePose();
        wingLeftPose = wingLeft.storePose();
        wingRightTipPose = wingRightTip.storePose();
        wingLeftTipPose = wingLeftTip.storePose();
    }


    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, T player,
        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
        float netHeadYaw, float headPitch)
    {
        // Invisible and spectating wearers draw no racial parts at all, whichever form they are
        // in.
        if (player.isInvisible() || (player instanceof Player p && p.isSpectator())) {
            return;
        }
        // Nothing is drawn for the camera entity during the first-person pass.
        if (player == Minecraft.getInstance().getCameraEntity()
                && com.zalvoro.client.compat.PlayerAnimCompat.isFirstPersonPass()) {
            return;
        }
        // A null race ends the render here, so no branch below needs its own null check.
        Race race = source.race(player);
        if (race == null) {
            return;
        }
        SubRace sub = source.subRace(player);

        PlayerModel<T> model = getParentModel();
        // A white-flash value of 0 still lets the hurt tint from the entity show through.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);

        // Vermian: parasite larvae on the back, swaying with movement and
        // tinted per wearer from the UUID.
        if (race == Race.VERMIAN) {
            // floorMod keeps the index in range even when the UUID hash is negative, and the same
            // UUID always picks the same colour. For example, a hash of -7 with 5 colours gives
            // index 3.
            int color = VermianModelDefs.COLORS[Math.floorMod(player.getUUID().hashCode(),
                    VermianModelDefs.COLORS.length)];
            float sway = Mth.sin(ageInTicks * 0.09F) * 0.12F
                    + Mth.cos(limbSwing * 0.6662F) * 0.3F * limbSwingAmount;
            for (int i = 0; i < larvaTail.length; ++i) {
                // The rotation is assigned rather than added, so no rest pose has to be restored
                // first. Segment i swings by sway times 1.0, 1.4 and 1.8, which makes the tip move
                // furthest.
                larvaTail[i].yRot = sway * (1.0F + 0.4F * i);
            }
            pose.pushPose();
            model.body.translateAndRotate(pose);
            vermianLarva.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(VERMIAN)),
                    light, overlay, lighten(color));
            pose.popPose();
            return;
        }

        // Dragonoid: features are drawn only in dragon form.
        if (race == Race.DRAGONOID) {
            // Any other form draws nothing for Dragonoids. The method returns either way, so
            // Dragonoids never reach the branches below.
            if (source.form(player) == RacialForm.DRAGON) {
                renderDragonForm(pose, buffers, light, overlay, player,
                        limbSwing, limbSwingAmount, ageInTicks);
            }
            return;
        }

        // Arachnoid: features are drawn only in spider form.
        if (race == Race.ARACHNOID) {
            if (source.form(player) == RacialForm.SPIDER) {
                renderSpiderForm(pose, buffers, light, overlay, model,
                        ageInTicks, limbSwing, limbSwingAmount);
            }
            return;
        }

        // Lycanthrope: features are drawn only in wolf form.
        if (race == Race.LYCANTHROPE) {
            if (source.form(player) == RacialForm.WOLF) {
                renderWolfForm(pose, buffers, light, overlay, player, sub,
                        limbSwing, limbSwingAmount, ageInTicks);
            }
            return;
        }

        // Orc / Ferrat: snout or teeth on the head, covered by a worn helmet.
        if (race == Race.ORC || race == Race.FERRAT) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            if (race == Race.ORC) {
                orcSnout.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ORC)), light, overlay);
                ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, orcSnout, outerArmor, true);
                AccessoryRenderer.sheathUnderMask(player, pose, buffers, light, orcSnout);
            } else {
                ferratTeeth.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(FERRAT)), light, overlay);
                ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, ferratTeeth, outerArmor, true);
                AccessoryRenderer.sheathUnderMask(player, pose, buffers, light, ferratTeeth);
            }
            pose.popPose();
            return;
        }

        // Pterian: wings along both arms, unless the winged cuirass is worn.
        if (race == Race.PTERIAN) {
            // While the winged cuirass is worn, no Pterian wings are drawn at all.
            if (ArchangelFlight.wingedCuirass(player)) {
                return;
            }
            VertexConsumer vcw = buffers.getBuffer(RenderType.entityCutoutNoCull(PTERIAN));
            // Push the wings out past a worn chestplate.
            float sleeve = player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ArmorItem
                    ? 0.0625F : 0.0F;
            pose.pushPose();
            model.rightArm.translateAndRotate(pose);
            pose.translate(0.0F, 0.0F, sleeve);
            pterianWingRight.render(pose, vcw, light, overlay);
            pose.popPose();
            pose.pushPose();
            model.leftArm.translateAndRotate(pose);
            pose.translate(0.0F, 0.0F, sleeve);
            pterianWingLeft.render(pose, vcw, light, overlay);
            pose.popPose();
            return;
        }

        // Talpian: claws on both arms.
        if (race == Race.TALPIAN) {
            VertexConsumer vct = buffers.getBuffer(RenderType.entityCutoutNoCull(TALPIAN));
            claws(pose, vct, light, overlay, model.rightArm, talpianClawsRight, 1);
            claws(pose, vct, light, overlay, model.leftArm, talpianClawsLeft, -1);
            return;
        }

        // Elytrian / Insectoid: a second pair of arms on the body, swinging
        // with each step; Insectoids also get a tail.
        if (race == Race.ELYTRIAN || race == Race.INSECTOID) {
            float swing = Mth.cos(limbSwing * 0.6662F) * 0.5F * limbSwingAmount;
            // Restore the rest pose before applying this frame's rotations.
            elytrianArmRight.loadPose(arm2RightPose);
            elytrianArmLeft.loadPose(arm2LeftPose);
            if (race == Race.INSECTOID) {
                // The second pair is held lower and angled back.
                elytrianArmRight.setPos(-1.8F, 7.0F, -0.5F);
                elytrianArmRight.setRotation(-0.7F, 0.0F, 0.05F);
                elytrianArmLeft.setPos(1.8F, 7.0F, -0.5F);
                elytrianArmLeft.setRotation(-0.7F, 0.0F, -0.05F);
            }
            // Opposite swing per side, raised along with the attack swing.
            elytrianArmRight.xRot += swing - model.attackTime * 0.8F;
            elytrianArmLeft.xRot -= swing + model.attackTime * 0.8F;

            // The extra arms use the wearer's own skin texture, so they match the player's arms.
            VertexConsumer skin = buffers.getBuffer(
                    RenderType.entityCutoutNoCull(source.skin(player)));
            pose.pushPose();
            model.body.translateAndRotate(pose);
            elytrianArmRight.render(pose, skin, light, overlay);
            elytrianArmLeft.render(pose, skin, light, overlay);
            // Worn chest armour is drawn over the second arms too.
            ExtraArmArmor.dress(pose, buffers, light, player, outerArmor,
                    new ExtraArmArmor.Arm(elytrianArmRight, -0.5F, 4.0F, 10.0F),
                    new ExtraArmArmor.Arm(elytrianArmLeft, 0.5F, 4.0F, 10.0F));
            if (race == Race.INSECTOID) {
                float sway = Mth.sin(ageInTicks * 0.08F) * 0.12F
                        + Mth.cos(limbSwing * 0.6662F) * 0.25F * limbSwingAmount;
                for (int i = 0; i < insectTail.length; ++i) {
                    insectTail[i].yRot = sway * (1.0F + 0.4F * i);
                }
                // Only the root's pitch is set. The child segments keep their baked pitch and
                // inherit this one, so crouching lifts the whole tail by 0.35 radians.
                insectTail[0].xRot = player.isCrouching() ? -0.4F : -0.75F;
                insectTailRoot.render(pose,
                        buffers.getBuffer(RenderType.entityCutoutNoCull(INSECTOID)),
                        light, overlay);
                ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.LEGS, insectTailRoot, outerArmor, false);
            }
            pose.popPose();
            return;
        }

        // Ophidian: a swaying snake tail on the body.
        if (race == Race.OPHIDIAN) {
            float sway = Mth.sin(ageInTicks * 0.08F) * 0.12F
                    + Mth.cos(limbSwing * 0.6662F) * 0.3F * limbSwingAmount;
            for (int i = 0; i < snakeTail.length; ++i) {
                snakeTail[i].yRot = sway * (1.0F + 0.5F * i);
            }
            pose.pushPose();
            model.body.translateAndRotate(pose);
            ophidianTail.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(OPHIDIAN)),
                    light, overlay);
            // Worn leggings are drawn over the tail.
            ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.LEGS, ophidianTail, outerArmor, false);
            pose.popPose();
            return;
        }

        // Vampire: a pair of fangs over the mouth, in any outfit.
        if (race == Race.VAMPIRE) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            vampireFangs.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(VAMPIRE)),
                    light, overlay);
            pose.popPose();
            return;
        }

        // Automaton: the optic eye on the head, so it follows crouch and pitch.
        if (race == Race.AUTOMATON) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            automatonEye.render(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(AUTOMATON)),
                    light, overlay);
            // A worn helmet is drawn over the eye.
            ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, automatonEye, outerArmor, true);
            AccessoryRenderer.sheathUnderMask(player, pose, buffers, light, automatonEye);
            pose.popPose();
            return;
        }

        // Elf / Half-Elf: ears on each side of the head, drawn in the player's
        // skin, smaller for Half-Elves.
        if (race == Race.ELF) {
            RenderType skin = RenderType.entityCutoutNoCull(source.skin(player));
            float s = sub == SubRace.HALF_ELF ? 0.7F : 1.0F;
            pose.pushPose();
            model.head.translateAndRotate(pose);
            overHelmet(pose, player);
            // The ear parts are shared with the Archdemon branch, which stretches them. The scale
            // must be written on every render, or one race's scale would leak into the next wearer
            // drawn.
            for (var ear : new net.minecraft.client.model.geom.ModelPart[]{ earLeft, earRight }) {
                ear.xScale = s;
                ear.yScale = s;
                ear.zScale = s;
                ear.render(pose, buffers.getBuffer(skin), light, overlay);
                // A worn helmet is drawn over the ear.
                ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, ear, outerArmor, false);
            }
            pose.popPose();
            return;
        }

        // From here on only the demonic sub-races (succubus/archdemon) draw.
        if (sub != SubRace.SUCCUBUS && sub != SubRace.ARCHDEMON) {
            return;
        }

        RenderType demon = RenderType.entityCutoutNoCull(TEXTURE);

        // Succubus: horns on the head.
        if (sub == SubRace.SUCCUBUS) {
            pose.pushPose();
            model.head.translateAndRotate(pose);
            overHelmet(pose, player);
            horns.render(pose, buffers.getBuffer(demon), light, overlay);
            ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, horns, outerArmor, false);
            pose.popPose();
            return;
        } else {
            // Archdemon: the ears stretched long, drawn in the player's skin.
            RenderType skin = RenderType.entityCutoutNoCull(source.skin(player));
            pose.pushPose();
            model.head.translateAndRotate(pose);
            overHelmet(pose, player);
            for (var ear : new net.minecraft.client.model.geom.ModelPart[]{ earLeft, earRight }) {
                // All three scales are written again here, because the Elf branch may have left
                // the shared ears at 0.7.
                ear.xScale = 1.0F;
                ear.yScale = 1.45F;
                ear.zScale = 1.25F;
                ear.render(pose, buffers.getBuffer(skin), light, overlay);
                ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, ear, outerArmor, false);
            }
            pose.popPose();
        }

        // Tail on the body, plus the wings when unlocked and not replaced by
        // the winged cuirass.
        animateTail(ageInTicks, limbSwingAmount, player.isCrouching());
        pose.pushPose();
        model.body.translateAndRotate(pose);
        // The tip and every middle segment are children of tail[0], so this single call draws the
        // whole chain, using the poses set by animateTail.
        tail[0].render(pose, buffers.getBuffer(demon), light, overlay); // renders the whole segment chain
        if (source.wings(player) && !ArchangelFlight.wingedCuirass(player)) {
            // Wings are animated only when they will be drawn. Their stored rest poses are
            // reloaded inside animateWings, so skipped frames leave nothing stale behind.
            animateWings(ageInTicks, source.flying(player));
            wingRight.render(pose, buffers.getBuffer(demon), light, overlay);
            wingLeft.render(pose, buffers.getBuffer(demon), light, overlay);
        }
        pose.popPose();

        // Demon form adds claws on both arms.
        if (source.form(player) == RacialForm.DEMON) {
            claws(pose, buffers.getBuffer(demon), light, overlay, model.rightArm, clawsRight, 1);
            claws(pose, buffers.getBuffer(demon), light, overlay, model.leftArm, clawsLeft, -1);
        }
    }

    /**
     * Any item in the head slot counts, not only armour helmets.
     */
    private static boolean helmeted(LivingEntity e)
    {
        return !e.getItemBySlot(EquipmentSlot.HEAD).isEmpty();
    }

    /**
     * Scale a helmet-level cosmetic about the head joint so the base clears
     * the gear shell — applied inside the head pushPose, before the part's
     * own render pose.
     */
    private static void overHelmet(PoseStack pose, LivingEntity e)
    {
        if (!helmeted(e)) {
            return;
        }
        // Together with the lines below, this scales about the point a quarter block above the
        // head origin rather than about the origin itself. For example, a point at y = -0.5 ends
        // at -0.25 + (-0.25 × 1.25) = -0.5625, pushing it up and out past the helmet.
        pose.translate(0.0F, -0.25F, 0.0F);
        pose.scale(OVER_HELMET, OVER_HELMET, OVER_HELMET);
        pose.translate(0.0F, 0.25F, 0.0F);
    }

    /**
     * Dragon form: the whole body re-skinned in the scale mesh (a
     * {@link PlayerModel} sharing the player's pose), then the horns, the
     * swaying tail, the wings — spread and flapping while flying — and claws.
     */
    private void renderDragonForm(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
        T player, float limbSwing, float limbSwingAmount, float ageInTicks)
    {
        PlayerModel<T> model = getParentModel();
        // The scale model is only ever drawn with the parent's current pose copied in, so it
        // tracks the player's animation. The wolf form reuses the same model for its fur.
        model.copyPropertiesTo(dragonScales);
        VertexConsumer sc = buffers.getBuffer(
                RenderType.entityCutoutNoCull(DRAGONOID_SCALES));
        for (var part : new net.minecraft.client.model.geom.ModelPart[]{
                dragonScales.head, dragonScales.body, dragonScales.rightArm,
                dragonScales.leftArm, dragonScales.rightLeg, dragonScales.leftLeg }) {
            part.render(pose, sc, light, overlay);
        }

        RenderType dragon = RenderType.entityCutoutNoCull(DRAGONOID);
        pose.pushPose();
        model.head.translateAndRotate(pose);
        overHelmet(pose, player);
        dragonHornRight.render(pose, buffers.getBuffer(dragon), light, overlay);
        dragonHornLeft.render(pose, buffers.getBuffer(dragon), light, overlay);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, dragonHornRight, outerArmor, false);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, dragonHornLeft, outerArmor, false);
        pose.popPose();

        boolean flying = source.flying(player);
        // Restore the rest pose before animating; both wings move mirrored.
        dragonWingRight.loadPose(dragonWingRightPose);
        dragonWingLeft.loadPose(dragonWingLeftPose);
        dragonWingRightTip.loadPose(dragonWingRightTipPose);
        dragonWingLeftTip.loadPose(dragonWingLeftTipPose);
        if (flying) {
            // Flap runs from -1 to 1. For example, the right wing's yaw swings between -0.35 and
            // 0.65 around a 0.15 offset, and the left wing mirrors it.
            float flap = Mth.sin(ageInTicks * 0.4F);
            dragonWingRight.yRot = 0.15F + flap * 0.5F;
            dragonWingLeft.yRot = -0.15F - flap * 0.5F;
            dragonWingRight.zRot = 0.15F + flap * 0.2F;
            dragonWingLeft.zRot = -0.15F - flap * 0.2F;
            dragonWingRightTip.yRot = 0.1F + flap * 0.3F;
            dragonWingLeftTip.yRot = -0.1F - flap * 0.3F;
        } else {
            // A slow breathing sway on the ground.
            float breath = Mth.sin(ageInTicks * 0.07F) * 0.04F;
            dragonWingRight.yRot += breath;
            dragonWingLeft.yRot -= breath;
        }

        float sway = Mth.sin(ageInTicks * 0.08F) * 0.1F
                + Mth.cos(limbSwing * 0.6662F) * 0.25F * limbSwingAmount;
        for (int i = 0; i < dragonTailSegments.length; ++i) {
            dragonTailSegments[i].yRot = sway * (1.0F + 0.4F * i);
        }
        // Only the root's pitch is set. The tail's yaw is assigned outright above, so no rest pose
        // is needed for it.
        dragonTail.xRot = player.isCrouching() ? -0.35F : -0.7F;

        pose.pushPose();
        model.body.translateAndRotate(pose);
        // The winged cuirass replaces the dragon wings.
        if (!ArchangelFlight.wingedCuirass(player)) {
            dragonWingRight.render(pose, buffers.getBuffer(dragon), light, overlay);
            dragonWingLeft.render(pose, buffers.getBuffer(dragon), light, overlay);
        }
        dragonTail.render(pose, buffers.getBuffer(dragon), light, overlay);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.LEGS, dragonTail, outerArmor, false);
        pose.popPose();

        claws(pose, buffers.getBuffer(dragon), light, overlay, model.rightArm, dragonClawsRight, 1);
        claws(pose, buffers.getBuffer(dragon), light, overlay, model.leftArm, dragonClawsLeft, -1);
    }

    /**
     * Wolf form: the body under the fur covering, plus the muzzle, ears, ruff,
     * tail and claws, each followed by the worn armour's shell. The muzzle
     * takes a mask, the ears rise with a helmet.
     */
    private void renderWolfForm(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
        T player, @Nullable SubRace sub, float limbSwing, float limbSwingAmount, float ageInTicks)
    {
        PlayerModel<T> model = getParentModel();
        ResourceLocation[] tex = werewolf(sub);

        // The fur covering over the whole body.
        model.copyPropertiesTo(dragonScales);
        // The fur coat (index 1) goes on the full-body mesh, while the body texture (index 0) is
        // used for the muzzle, ears, ruff, tail and claws.
        VertexConsumer fur = buffers.getBuffer(RenderType.entityCutoutNoCull(tex[1]));
        for (var part : new net.minecraft.client.model.geom.ModelPart[]{
                dragonScales.head, dragonScales.body, dragonScales.rightArm,
                dragonScales.leftArm, dragonScales.rightLeg, dragonScales.leftLeg }) {
            part.render(pose, fur, light, overlay);
        }

        RenderType wolf = RenderType.entityCutoutNoCull(tex[0]);

        // The head pieces: the muzzle under whatever mask is worn, the ears
        // raised by a helmet.
        pose.pushPose();
        model.head.translateAndRotate(pose);
        wolfMuzzle.render(pose, buffers.getBuffer(wolf), light, overlay);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, wolfMuzzle, outerArmor, true);
        AccessoryRenderer.sheathUnderMask(player, pose, buffers, light, wolfMuzzle);
        // This comes after the muzzle is drawn, so only the ears are enlarged by a helmet and the
        // muzzle stays at its normal size under a mask.
        overHelmet(pose, player);
        wolfEarRight.render(pose, buffers.getBuffer(wolf), light, overlay);
        wolfEarLeft.render(pose, buffers.getBuffer(wolf), light, overlay);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, wolfEarRight, outerArmor, false);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.HEAD, wolfEarLeft, outerArmor, false);
        pose.popPose();

        // The tail sways with movement; crouching lowers it. The ruff rides
        // the body, so it bobs with the torso.
        float sway = Mth.sin(ageInTicks * 0.09F) * 0.12F
                + Mth.cos(limbSwing * 0.6662F) * 0.3F * limbSwingAmount;
        for (int i = 0; i < wolfTailSegments.length; ++i) {
            wolfTailSegments[i].yRot = sway * (1.0F + 0.4F * i);
        }
        wolfTail.xRot = player.isCrouching() ? -0.35F : -0.7F;

        pose.pushPose();
        model.body.translateAndRotate(pose);
        // The ruff is hidden under anything worn in the chest slot.
        if (player.getItemBySlot(EquipmentSlot.CHEST).isEmpty()) {
            wolfRuff.render(pose, buffers.getBuffer(wolf), light, overlay);
        }
        wolfTail.render(pose, buffers.getBuffer(wolf), light, overlay);
        ArmorShell.cover(pose, buffers, light, player, EquipmentSlot.LEGS, wolfTail, outerArmor, false);
        pose.popPose();

        claws(pose, buffers.getBuffer(wolf), light, overlay, model.rightArm, wolfClawsRight, 1);
        claws(pose, buffers.getBuffer(wolf), light, overlay, model.leftArm, wolfClawsLeft, -1);
    }

    /**
     * Restores every tail segment to its stored pose and re-applies the sway,
     * growing livelier while walking.
     */
    private void animateTail(float age, float walk, boolean crouching)
    {
        // Each segment is reloaded before its offsets are added, which keeps the += below from
        // accumulating across frames.
        for (int i = 0; i < tail.length; ++i) {
            tail[i].loadPose(tailPose[i]);
            // Each segment lags the one before it by 0.7 radians of phase, which sends a wave down
            // the tail. The amplitude grows from 0.1 standing to 0.22 at full walk speed.
            tail[i].yRot += Mth.sin(age * 0.09F - i * 0.7F) * (0.1F + walk * 0.12F);
            tail[i].xRot += Mth.sin(age * 0.06F - i * 0.5F) * 0.04F;
        }
        if (crouching) {
            // This is applied to the root only, after the per-segment sway, so the whole tail
            // tilts while crouching.
            tail[0].xRot += 0.35F;
        }
    }

    /** Wings flap while flying; held folded, gently breathing, otherwise. */
    private void animateWings(float age, boolean flying)
    {
        // Rest poses are reloaded first because every rotation below is added to them.
        wingRight.loadPose(wingRightPose);
        wingLeft.loadPose(wingLeftPose);
        wingRightTip.loadPose(wingRightTipPose);
        wingLeftTip.loadPose(wingLeftTipPose);
        if (flying) {
            // At a rate of 0.45 per tick, one full flap takes about 14 ticks (2π / 0.45).
            float flap = Mth.sin(age * 0.45F);
            wingRight.yRot += flap * 0.55F;
            wingLeft.yRot -= flap * 0.55F;
            wingRight.zRot += flap * 0.25F;
            wingLeft.zRot -= flap * 0.25F;
            wingRightTip.yRot += flap * 0.35F;
            wingLeftTip.yRot -= flap * 0.35F;
        } else {
            float breath = Mth.sin(age * 0.08F) * 0.05F; // folded, gently breathing
            // When not flying, the wings fold 0.45 radians inward and the tips a further 0.5, plus
            // a breathing term of at most 0.05.
            wingRight.yRot += 0.45F + breath;
            wingLeft.yRot -= 0.45F + breath;
            wingRightTip.yRot += 0.5F;
            wingLeftTip.yRot -= 0.5F;
        }
    }

    /** Claws worn at an arm's end (anchored to the arm so they follow swings). */
    private void claws(PoseStack pose, VertexConsumer vc, int light, int overlay,
        net.minecraft.client.model.geom.ModelPart arm, net.minecraft.client.model.geom.ModelPart claws,
        int side)
    {
        pose.pushPose();
        arm.translateAndRotate(pose);
        // The slim flag is fixed when the layer is built, so each layer uses one claw width
        // throughout.
        if (slim) {
            // Slim arms are narrower: shift the claws and narrow them to fit.
            pose.translate(0.01875F * side, 0.0F, 0.0F);
            claws.xScale = 0.8F;
        } else {
            claws.xScale = 1.0F;
        }
        claws.render(pose, vc, light, overlay);
        pose.popPose();
    }

    /** Blend each colour channel halfway toward white, fully opaque. */
    private static int lighten(int argb)
    {
        // This keeps the midpoint with 255 for each channel and always drops the source alpha. For
        // example, a channel of 0x80 becomes (128 + 255) / 2 = 191.
        int r = ((argb >> 16 & 0xFF) + 255) / 2;
        int g = ((argb >> 8 & 0xFF) + 255) / 2;
        int b = ((argb & 0xFF) + 255) / 2;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Arachnoid spider form: the spider head and legs on the player's head and
     * body, with the legs animated over their rest poses. Drawn twice from one
     * pose: the creature texture, then the glow layer at full brightness.
     */
    private void renderSpiderForm(PoseStack pose, MultiBufferSource buffers, int light,
        int overlay, PlayerModel<T> model, float ageInTicks, float limbSwing, float limbSwingAmount)
    {
        // Alternating leg pairs driven by the walk cycle, with a slight idle stir.
        float stride = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
        for (int i = 0; i < spiderLegParts.length; ++i) {
            // This reload is required because the rotations below are added to the stored rest
            // pose.
            spiderLegParts[i].loadPose(spiderLegPoses[i]);
            // Legs 0 and 3 move in one phase and all other legs in the opposite phase, which
            // depends on the order of ArachnoidModelDefs.BACK_LEGS.
            float phase = (i == 0 || i == 3) ? 1.0F : -1.0F; // alternating diagonal pairs
            spiderLegParts[i].xRot += Mth.sin(ageInTicks * 0.09F + i * 1.3F) * 0.05F
                    + stride * 0.18F * phase;
            spiderLegParts[i].yRot += stride * 0.22F * phase;
        }

        drawSpider(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(ARACHNOID_ENTOMA)),
                light, overlay, model);
        // The glow layer, drawn at full brightness.
        drawSpider(pose, buffers.getBuffer(RenderType.eyes(ARACHNOID_ENTOMA_GLOW)),
                15728640, overlay, model);
    }

    /** Head in the player head's frame, legs in the player body's frame. */
    private void drawSpider(PoseStack pose, VertexConsumer vc, int light, int overlay,
        PlayerModel<T> model)
    {
        // The head and legs are pushed separately so that each one follows only its own joint.
        pose.pushPose();
        model.head.translateAndRotate(pose);
        spiderHead.render(pose, vc, light, overlay);
        pose.popPose();
        pose.pushPose();
        model.body.translateAndRotate(pose);
        spiderLegs.render(pose, vc, light, overlay);
        pose.popPose();
    }
}
