// Stand-in for Minecraft's CombatRules (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class CombatRules {
    // Armor reduction as the game does it (without enchantment armor effectiveness).
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float effectiveArmor = Math.max(armor - damage / toughnessFactor, armor * 0.2F);
        effectiveArmor = Math.min(effectiveArmor, 20.0F);
        return damage * (1.0F - effectiveArmor / 25.0F);
    }
}
