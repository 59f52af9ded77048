/*
 * Poses a humanoid body for one tribe, adding tribe-specific parts that are looked up once at
 * construction and left null when the baked layer lacks them. Each frame, setupAnim runs the base
 * animation, copies the pose source and dresses the entity, then sets accessory visibility from
 * the member's look, applies the tribe's offsets and moves each part that is present. A layer may
 * carry any mix of tails, wings, extra arms or a spider head, and only the spider head starts the
 * arachnoid pass. The flight pose reads the arm poses that prepareMobModel sets, so that call must
 * come first.
 */
package com.zalvoro.client.render;

import com.zalvoro.client.RaceAppearance;
import com.zalvoro.item.gear.SlingshotItem;
import com.zalvoro.rpg.ArchangelFlight;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.tribe.Tribe;
import com.zalvoro.tribe.TribeMember;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TribesmanModel<T extends LivingEntity> extends RaceBodyModel<T> {
    /**
     * Model px subtracted from the Elytrian head, body and arm y offsets; model y grows downward,
     * so this raises the upper body.
     */
    public static final float ELYTRIAN_LIFT = 4F;

    private final Tribe tribe;
    @Nullable private final ModelPart headdress;
    @Nullable private final ModelPart circlet;
    @Nullable private final ModelPart cape;
    @Nullable private final ModelPart pack;
    @Nullable private final ModelPart jaw;
    @Nullable private final ModelPart tail1;
    @Nullable private final ModelPart tail2;
    @Nullable private final ModelPart tail3;
    @Nullable private final ModelPart larva;
    @Nullable private final ModelPart ltail1;
    @Nullable private final ModelPart shell;
    @Nullable private final ModelPart wingR;
    @Nullable private final ModelPart wingL;
    @Nullable private final ModelPart arm2R;
    @Nullable private final ModelPart arm2L;
    @Nullable private final ModelPart earR;
    @Nullable private final ModelPart earL;
    @Nullable private final ModelPart spiderHead;
    @Nullable private final ModelPart dome;
    @Nullable private final ModelPart mask;
    @Nullable private final ModelPart fangR;
    @Nullable private final ModelPart fangL;
    /**
     * Each back leg and its "_1" knee share an index, and the two pose arrays hold their rest
     * poses at that same index.
     */
    private final ModelPart[] backLegs;
    private final ModelPart[] backKnees;
    private final PartPose[] backLegPose;
    private final PartPose[] backKneePose;

    public TribesmanModel(ModelPart root, Tribe tribe) {
        super(root);
        this.tribe = tribe;
        // find returning null marks a part as absent, and chained parts such as tail2 are only
        // looked up under a parent that was found.
        this.headdress = find(head, "headdress");
        this.circlet = find(head, "circlet");
        this.cape = find(body, "cape");
        this.pack = find(body, "pack");
        this.jaw = find(head, "jaw");
        this.earR = find(head, "ear_r");
        this.earL = find(head, "ear_l");
        this.tail1 = find(body, "tail1");
        this.tail2 = tail1 == null ? null : find(tail1, "tail2");
        this.tail3 = tail2 == null ? null : find(tail2, "tail3");
        this.larva = find(body, "larva");
        this.ltail1 = larva == null ? null : find(larva, "ltail1");
        ModelPart ltail2 = ltail1 == null ? null : find(ltail1, "ltail2");
        this.shell = ltail2 == null ? null : find(ltail2, "shell");
        this.wingR = find(rightArm, "wing_r");
        this.wingL = find(leftArm, "wing_l");
        this.arm2R = find(body, "arm2_r");
        this.arm2L = find(body, "arm2_l");
        this.spiderHead = find(head, "spider_head");
        this.dome = find(head, "h_dome");
        this.mask = find(head, "mask");
        this.fangR = spiderHead == null ? null : find(spiderHead, "fang_r");
        this.fangL = spiderHead == null ? null : find(spiderHead, "fang_l");
        List<ModelPart> legs = new ArrayList<>();
        List<ModelPart> knees = new ArrayList<>();
        // Only back legs present in the layer are collected, so the arrays can be shorter than
        // BACK_LEGS and the indexes then shift onto the legs that were found.
        for (String n : ArachnoidModelDefs.BACK_LEGS) {
            ModelPart leg = find(body, n);
            if (leg != null) {
                legs.add(leg);
                // ModelPart.getChild throws when the named child is missing, so each found leg
                // must have its "_1" child.
                knees.add(leg.getChild(n + "_1"));
            }
        }
        this.backLegs = legs.toArray(new ModelPart[0]);
        this.backKnees = knees.toArray(new ModelPart[0]);
        this.backLegPose = new PartPose[backLegs.length];
        this.backKneePose = new PartPose[backLegs.length];
        // The rest poses are stored once so that arachnoid can restore them every frame; without
        // this its += offsets would pile up from one frame to the next.
        for (int i = 0; i < backLegs.length; i++) {
            backLegPose[i] = backLegs[i].storePose();
            backKneePose[i] = backKnees[i].storePose();
        }
    }

    public Tribe tribe() { return tribe; }

    @Override
    public float[] snout() {
        return ArmorShellLayer.snout(tribe);
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // Only mobs have their arm poses reset here; other entities keep the arm poses they
        // already had.
        if (entity instanceof Mob mob) {
            rightArmPose = HumanoidModel.ArmPose.EMPTY;
            leftArmPose = HumanoidModel.ArmPose.EMPTY;
            if (mob.isAggressive() && mob.getMainHandItem().getItem() instanceof SlingshotItem) {
                if (mob.getMainArm() == HumanoidArm.RIGHT) {
                    rightArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                } else {
                    leftArmPose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                }
            }
        }
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    /** Players fly by their ability flag, other entities by having no gravity; either way only while airborne. */
    private static boolean flying(LivingEntity entity) {
        if (entity instanceof Player player) {
            return player.getAbilities().flying && !player.onGround();
        }
        return entity.isNoGravity() && !entity.onGround();
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyPoseSource(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, false);
        dress(entity);
        // Entities that are not tribe members get Look.NONE, which hides the headdress, circlet
        // and cape.
        TribeMember.Look look = entity instanceof TribeMember member
                ? member.look() : TribeMember.Look.NONE;
        if (headdress != null) headdress.visible = look == TribeMember.Look.DRUID;
        if (circlet != null) circlet.visible = look == TribeMember.Look.MAGE;
        if (cape != null) {
            cape.visible = look == TribeMember.Look.CHIEF;
            // The cape swings out with the stride: 0.08 rad at rest and 0.58 rad at
            // limbSwingAmount 1.
            cape.xRot = 0.08F + limbSwingAmount * 0.5F;
        }
        if (pack != null) pack.visible = false;

        // walk stays between -limbSwingAmount and +limbSwingAmount, and idle is a slow wave in
        // [-1, 1] driven by the entity's age.
        float walk = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
        // The Ferrat branch sets head.z to -2.5, so it is reset here and a crouching frame starts
        // from 0.
        head.z = 0F;
        float idle = Mth.sin(ageInTicks * 0.07F);

        if (tribe == Tribe.FERRAT && !crouching) {
            body.xRot += 0.5F;
            body.y = 1F;
            head.y = 2F;
            head.z = -2.5F;
            rightArm.y = 3F; leftArm.y = 3F;
            rightArm.z = 0F; leftArm.z = 0F;
            rightLeg.z = 4.5F; leftLeg.z = 4.5F;
            hat.copyFrom(head);
        }

        if (tribe == Tribe.ELYTRIAN) {
            float lift = ELYTRIAN_LIFT;
            // With a lift of 4, head y is -4 standing and 0.2 crouching, body y is -4 and -0.8,
            // and arm y is -2 and 1.2.
            head.y = (crouching ? 4.2F : 0F) - lift;
            body.y = (crouching ? 3.2F : 0F) - lift;
            rightArm.y = (crouching ? 5.2F : 2F) - lift;
            leftArm.y = rightArm.y;
            hat.copyFrom(head);
        }

        if (tail1 != null) {
            // Each tail segment inherits its parent's turn and adds more of its own, so the curl
            // grows down the chain; with idle 1 and no walk the turns are 0.12, 0.144 and 0.168
            // rad.
            tail1.yRot = idle * 0.12F + walk * 0.35F;
            if (tail2 != null) tail2.yRot = tail1.yRot * 1.2F;
            if (tail3 != null) tail3.yRot = tail1.yRot * 1.4F;
        }
        if (larva != null) {
            larva.yRot = walk * 0.12F;
            if (ltail1 != null) ltail1.yRot = -walk * 0.35F + idle * 0.08F;
            if (shell != null) shell.xRot = 0.55F + Mth.sin(ageInTicks * 0.05F) * 0.08F;
        }
        if (jaw != null) {
            // Negative sine is clamped to zero, so the jaw stays shut for half of each cycle and
            // opens at most 0.1 rad; an attack adds up to 0.6 rad more.
            jaw.xRot = Math.max(0F, Mth.sin(ageInTicks * 0.04F)) * 0.1F + this.attackTime * 0.6F;
        }
        if (earR != null && earL != null) {
            earR.zRot = -0.7F - Math.max(0F, idle) * 0.08F;
            earL.zRot = 0.7F + Math.max(0F, idle) * 0.08F;
        }
        if (wingR != null && wingL != null) {
            // When wingedCuirass is true for the entity the wings are hidden, and the flight pose
            // is skipped as well.
            boolean shown = !ArchangelFlight.wingedCuirass(entity);
            wingR.visible = shown;
            wingL.visible = shown;
            // Each wing follows its arm as the arm lifts outward: a right arm zRot of -1 gives
            // wingR.zRot = -0.1 + 0.3 = 0.2.
            wingR.zRot = -0.1F + Math.max(0F, -rightArm.zRot) * 0.3F;
            wingL.zRot = 0.1F - Math.max(0F, leftArm.zRot) * 0.3F;

            if (shown && flying(entity)) {
                // flap swings between 0.8 and 1.7 rad, which holds the free arms out like wings.
                float flap = 1.25F + Mth.sin(ageInTicks * 0.8F) * 0.45F;
                // An arm counts as busy when it has a non-empty pose, such as the slingshot pose,
                // or when it is the main arm during an attack; a busy arm keeps its pose and its
                // wing keeps following it.
                boolean rightBusy = rightArmPose != HumanoidModel.ArmPose.EMPTY
                        || (this.attackTime > 0F && entity.getMainArm() == HumanoidArm.RIGHT);
                boolean leftBusy = leftArmPose != HumanoidModel.ArmPose.EMPTY
                        || (this.attackTime > 0F && entity.getMainArm() == HumanoidArm.LEFT);
                if (!rightBusy) {
                    rightArm.xRot = 0F; rightArm.yRot = 0F; rightArm.zRot = flap;
                    wingR.zRot = 0F;
                }
                if (!leftBusy) {
                    leftArm.xRot = 0F; leftArm.yRot = 0F; leftArm.zRot = -flap;
                    wingL.zRot = 0F;
                }
                rightLeg.xRot = 0.35F; leftLeg.xRot = 0.35F;
            }
        }
        if (arm2R != null && arm2L != null) {
            // The extra arms swing opposite each other at about 0.1 ± 0.6 rad, and both move by
            // -1.2 rad per unit of attackTime.
            arm2R.xRot = 0.1F - walk * 0.6F - this.attackTime * 1.2F;
            arm2L.xRot = 0.1F + walk * 0.6F - this.attackTime * 1.2F;
            arm2R.zRot = 0.6F + idle * 0.05F;
            arm2L.zRot = -0.6F - idle * 0.05F;
        }

        if (spiderHead != null) {
            arachnoid(entity, limbSwing, limbSwingAmount, ageInTicks);
        }

        swingLoincloth();
    }

    private void arachnoid(T entity, float limbSwing, float limbSwingAmount, float ageInTicks) {
        // Only a player whose racial form is MASK counts as masked, so a mob always shows its
        // spider head.
        boolean masked = entity instanceof Player p
                && RaceAppearance.formOf(p) == RacialForm.MASK;
        spiderHead.visible = !masked;
        // The dome keeps whatever visibility it already had, and this line can only turn it off.
        if (dome != null) dome.visible = dome.visible && !masked;
        if (mask != null) mask.visible = masked;

        float twitch = Math.max(0F, Mth.sin(ageInTicks * 0.17F)) * 0.12F + this.attackTime * 0.45F;
        if (fangR != null) fangR.zRot = -0.12F - twitch;
        if (fangL != null) fangL.zRot = 0.12F + twitch;

        float stride = Mth.cos(limbSwing * 0.6662F) * limbSwingAmount;
        for (int i = 0; i < backLegs.length; i++) {
            // The rest pose is restored first so that the += offsets below start fresh every
            // frame.
            backLegs[i].loadPose(backLegPose[i]);
            backKnees[i].loadPose(backKneePose[i]);
            // Legs 0 and 3 move together, against legs 1 and 2, and the i * 1.3 term puts each
            // leg's idle sway out of step with the others.
            float phase = (i == 0 || i == 3) ? 1F : -1F;
            float sway = Mth.sin(ageInTicks * 0.09F + i * 1.3F) * 0.05F;
            backLegs[i].xRot += sway + stride * 0.18F * phase;
            backLegs[i].yRot += stride * 0.22F * phase;
            backKnees[i].xRot += Mth.sin(ageInTicks * 0.11F + i) * 0.04F
                    - stride * 0.12F * phase;
            // Only the first two knees bend during an attack, by up to 0.7 rad.
            if (i < 2) backKnees[i].xRot += this.attackTime * 0.7F;
        }
    }

    @Override
    @Nullable public ModelPart extraArmRight() { return arm2R; }

    @Override
    @Nullable public ModelPart extraArmLeft() { return arm2L; }
}
