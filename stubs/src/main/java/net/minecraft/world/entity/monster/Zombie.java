// Stand-in for Minecraft's Zombie (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The game's zombie also has a reinforcements-chance attribute, which is missing here.
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0);
    }

    // The undead: healing harms them and harming heals them.
    @Override
    public boolean isInvertedHealAndHarm() {
        return true;
    }

    // Burning in daylight and drowning into another mob are the world's work, which the stand-in does not do.
    protected boolean isSunSensitive() {
        return true;
    }

    protected boolean convertsInWater() {
        return true;
    }

    // The group data a zombie's spawn setup is handed (baby, chicken jockey); the stand-in's zombie rolls neither.
    public static class ZombieGroupData implements SpawnGroupData {
        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) {
        }
    }
}
