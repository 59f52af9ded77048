// Stand-in for Minecraft's EntityModel (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    public float attackTime;

    protected EntityModel() {}

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {}

    /**
     * Minecraft also copies the riding and young flags.
     */
    public void copyPropertiesTo(EntityModel<T> other) {
        other.attackTime = this.attackTime;
    }
}
