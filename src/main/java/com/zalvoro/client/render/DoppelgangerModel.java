package com.zalvoro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Doppelganger's own shape, drawn when it wears no disguise: the featureless tall-headed body of
 * {@link DoppelgangerPlayerModel} (same mesh, so the mob and the player race share their skins),
 * with a slow, unsettling sway of the head and arms on top of the humanoid walk.
 */
public class DoppelgangerModel<T extends LivingEntity> extends HumanoidModel<T> {

    public DoppelgangerModel(ModelPart root) {
        super(root);
    }

    /** The Doppelganger body mesh (64x64), shared with the player body. */
    public static LayerDefinition createLayer() {
        // Returns the player body's own mesh, so a change there changes this mob too.
        return DoppelgangerPlayerModel.createLayer();
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // A slight head tilt and arm drift that never quite settles.
        head.zRot = Mth.sin(ageInTicks * 0.05f) * 0.08f;
        rightArm.zRot += 0.05f + Mth.cos(ageInTicks * 0.07f) * 0.04f;
        leftArm.zRot -= 0.05f + Mth.cos(ageInTicks * 0.07f) * 0.04f;
        // Copied last so the hat follows the tilted head.
        hat.copyFrom(head);
    }
}
