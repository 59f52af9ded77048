// Stand-in for Minecraft's ZombieVillagerModel (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieVillagerModel<T extends Zombie> extends HumanoidModel<T> {
    public ZombieVillagerModel(ModelPart root) {
        super(root);
    }
}
