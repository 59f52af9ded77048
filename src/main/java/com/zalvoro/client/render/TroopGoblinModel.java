/*
 * A goblin body model extending the base goblin model with seven pieces of role gear on the head
 * and body, switched on or off by showRole. The model is shared by every entity it draws, so
 * showRole has to be called before each draw. The gear therefore follows the entity being rendered
 * rather than whichever one was drawn last. setupAnim adds a walking lift to the cape after the
 * inherited animation.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.entity.TroopGoblinEntity.Role;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Goblin body with role-specific gear (hood, hat tip, crown, quiver, cape,
 *  helm, mask) shown or hidden per role. */
public class TroopGoblinModel<T extends LivingEntity> extends GoblinModel<T> {

    /**
     * Field initializers run after super(root), so head and body are already assigned here.
     * ModelPart.getChild throws if the baked layer lacks any of these names.
     */
    private final ModelPart hood     = head.getChild("hood");
    private final ModelPart hatTip   = head.getChild("hat_tip");
    private final ModelPart crown    = head.getChild("crown");
    private final ModelPart quiver   = body.getChild("quiver");
    private final ModelPart cape     = body.getChild("cape");
    private final ModelPart helm     = head.getChild("helm");
    private final ModelPart mask     = head.getChild("mask");

    public TroopGoblinModel(ModelPart root) { super(root); }

    /** Show the gear for this role. */
    public void showRole(TroopGoblinEntity.Role role) {
        // The hood is shared by four roles, while the crown and cape both mark the chief; a role
        // matched by none of these checks shows no gear at all.
        hood.visible      = role == Role.ARCHER || role == Role.MAGE
                         || role == Role.CLERIC || role == Role.ASSASSIN;
        hatTip.visible    = role == Role.MAGE;
        quiver.visible    = role == Role.ARCHER;
        crown.visible     = role == Role.CHIEF;
        cape.visible      = role == Role.CHIEF;
        helm.visible      = role == Role.PALADIN;
        mask.visible      = role == Role.ASSASSIN;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // The cape angle below is 0.12 rad at rest plus 0.8 per unit of limb swing, capped at 0.72
        // total; a swing amount of 0.5 gives 0.12 + 0.4 = 0.52.
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // cape lifts with the walking swing
        cape.xRot = 0.12f + Math.min(0.6f, limbSwingAmount * 0.8f);
    }
}
