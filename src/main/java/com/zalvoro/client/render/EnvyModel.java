package com.zalvoro.client.render;

import com.zalvoro.entity.EvilLordEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Envy: humanoid model with wings on the body, fringes on both arms and a four-segment tail.
 * Adds a hover pose while flying, an occasional head tilt and a swaying tail.
 */
public class EnvyModel<T extends LivingEntity> extends HumanoidModel<T> {

    private final LordWings wings;
    private final ModelPart fringeRight;
    private final ModelPart fringeLeft;
    private final ModelPart[] tail = new ModelPart[EvilLordModelDefs.ENVY_TAIL];

    public EnvyModel(ModelPart root) {
        super(root);
        // The wings attach to the body, so they follow its rotation.
        wings = new LordWings(body);
        fringeRight = rightArm.getChild("fringe");
        fringeLeft = leftArm.getChild("fringe");
        // tail segments are nested: tail0 on the body, each next one on the previous
        ModelPart t = body;
        for (int i = 0; i < tail.length; i++) {
            t = t.getChild("tail" + i);
            tail[i] = t;
        }
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Only an EvilLordEntity can fly; any other entity is never posed as flying.
        boolean flying = entity instanceof EvilLordEntity lord && lord.isFlying();
        wings.pose(flying, ageInTicks, 0.5f);
        if (flying) {
            // Hover pose: legs trailed slightly back, pointing straight.
            rightLeg.xRot = 0.30f;
            leftLeg.xRot = 0.15f;
            // Leg yaw is cleared only while flying. Otherwise the base animation's values stay.
            leftLeg.yRot = rightLeg.yRot = 0.0f;
        }
        // occasional cocking tilt
        float cock = Mth.sin(ageInTicks * 0.05f);
        // The tilt fires only near sine peaks above 0.85, about 18% of each 126-tick cycle on each
        // side.
        head.zRot = cock > 0.85f ? 0.2f : cock < -0.85f ? -0.15f : 0.0f;
        // fringes lift as the arms rise, and more while flying
        fringeRight.xRot = Math.max(0.0f, -rightArm.xRot) * 0.4f + (flying ? 0.3f : 0.0f);
        fringeLeft.xRot = Math.max(0.0f, -leftArm.xRot) * 0.4f + (flying ? 0.3f : 0.0f);
        // tail sway, lagging and widening towards the tip
        for (int i = 0; i < tail.length; i++) {
            // Each segment lags 0.7 rad behind the last, and the amplitude grows from 0.15 to 0.27
            // rad at the tip.
            tail[i].yRot = Mth.sin(ageInTicks * 0.12f - i * 0.7f) * (0.15f + i * 0.04f);
        }
    }
}
