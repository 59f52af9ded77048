// Stand-in for Minecraft's Tier (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

public interface Tier {
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
    int getEnchantmentValue();
}
