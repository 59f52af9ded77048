package com.zalvoro.client.render;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * The lich: a hooded skeleton whose robe sways as it hovers, arms raised to cast while aggressive,
 * with a ring of gems orbiting its chest (the "orbit" part, which a renderer may hide). Layer in
 * {@link LichModelDefs#lich()}.
 */
public class LichModel<T extends LivingEntity> extends HierarchicalModel<T> {

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart robe;
    private final ModelPart tatters;
    private final ModelPart orbit;
    /**
     * The size comes from LichModelDefs.GEMS, and the layer must define gem_0 up to that count
     * minus one.
     */
    private final ModelPart[] gems = new ModelPart[LichModelDefs.GEMS];

    public LichModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        this.robe = root.getChild("robe");
        this.tatters = robe.getChild("tatters");
        this.orbit = root.getChild("orbit");
        for (int i = 0; i < gems.length; i++) gems[i] = orbit.getChild("gem_" + i);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Rotations and gem heights are set fresh each frame from the rest pose.
        root.getAllParts().forEach(ModelPart::resetPose);

        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        // The jaw chatters slowly.
        jaw.xRot = Math.max(0.0f, Mth.sin(ageInTicks * 0.15f)) * 0.15f;

        // It glides rather than walks: the body leans a little into its motion and the robe trails.
        float drift = Math.min(1.0f, limbSwingAmount);
        body.xRot = 0.1f * drift + Mth.sin(ageInTicks * 0.05f) * 0.02f;
        robe.xRot = 0.25f * drift + Mth.sin(ageInTicks * 0.07f) * 0.04f;
        tatters.xRot = 0.2f * drift + Mth.sin(ageInTicks * 0.11f + 1.0f) * 0.08f;

        // Aggression counts as casting. Entities that are not mobs never raise their arms.
        boolean casting = entity instanceof Mob mob && mob.isAggressive();
        if (casting) {
            // Both arms raised forward, hands trembling over the spell.
            rightArm.xRot = -1.9f + Mth.sin(ageInTicks * 0.6f) * 0.06f;
            leftArm.xRot = -1.9f + Mth.cos(ageInTicks * 0.6f) * 0.06f;
            rightArm.zRot = 0.25f;
            leftArm.zRot = -0.25f;
        } else {
            rightArm.xRot = Mth.sin(ageInTicks * 0.06f) * 0.08f + 0.2f * drift;
            leftArm.xRot = -Mth.sin(ageInTicks * 0.06f) * 0.08f + 0.2f * drift;
            rightArm.zRot = 0.08f;
            leftArm.zRot = -0.08f;
        }
        // A melee swing sweeps the right arm down.
        if (attackTime > 0.0f) {
            float k = Mth.sin(attackTime * Mth.PI);
            // The arm blends toward -2.3 by sin(attackTime·π). It reaches fully at mid-swing,
            // starting from either the casting or the idle pose.
            rightArm.xRot = Mth.lerp(k, rightArm.xRot, -2.3f);
        }

        // The gems circle the chest, each bobbing out of step with the others.
        orbit.yRot = ageInTicks * 0.05f;
        for (int i = 0; i < gems.length; i++) {
            // y is assigned, not added, so any rest height of a gem is replaced. The 1.57 step
            // puts neighbouring gems a quarter cycle apart, each bobbing ±1.5 pixels.
            gems[i].y = Mth.sin(ageInTicks * 0.12f + i * 1.57f) * 1.5f;
            gems[i].yRot = ageInTicks * 0.2f;
        }
    }
}
