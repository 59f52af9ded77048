// Stand-in for Minecraft's Attributes (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", "attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("generic.follow_range", "attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", "attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", "attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FLYING_SPEED = register("generic.flying_speed", "attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", "attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("generic.attack_knockback", "attribute.name.generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", "attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> ARMOR = register("generic.armor", "attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", "attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> LUCK = register("generic.luck", "attribute.name.generic.luck", 0.0, -1024.0, 1024.0);
    public static final Holder<Attribute> JUMP_STRENGTH = register("generic.jump_strength", "attribute.name.generic.jump_strength", 0.42, 0.0, 32.0);
    public static final Holder<Attribute> GRAVITY = register("generic.gravity", "attribute.name.generic.gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = register("generic.safe_fall_distance", "attribute.name.generic.safe_fall_distance", 3.0, -1024.0, 1024.0);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = register("generic.fall_damage_multiplier", "attribute.name.generic.fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final Holder<Attribute> SCALE = register("generic.scale", "attribute.name.generic.scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("generic.step_height", "attribute.name.generic.step_height", 0.6, 0.0, 10.0);
    /**
     * This entry and those for entity interaction range, mining efficiency and sneaking speed are
     * registered under generic ids here; Minecraft registers these four under player ids, such as
     * player.block_break_speed.
     */
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = register("generic.block_break_speed", "attribute.name.generic.block_break_speed", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("generic.entity_interaction_range", "attribute.name.generic.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final Holder<Attribute> BURNING_TIME = register("generic.burning_time", "attribute.name.generic.burning_time", 1.0, 0.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_EFFICIENCY = register("generic.movement_efficiency", "attribute.name.generic.movement_efficiency", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> OXYGEN_BONUS = register("generic.oxygen_bonus", "attribute.name.generic.oxygen_bonus", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> WATER_MOVEMENT_EFFICIENCY = register("generic.water_movement_efficiency", "attribute.name.generic.water_movement_efficiency", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> MINING_EFFICIENCY = register("generic.mining_efficiency", "attribute.name.generic.mining_efficiency", 0.0, 0.0, 1024.0);
    public static final Holder<Attribute> SNEAKING_SPEED = register("generic.sneaking_speed", "attribute.name.generic.sneaking_speed", 0.3, 0.0, 1.0);

    private static Holder<Attribute> register(String id, String descriptionId, double def, double min, double max) {
        Attribute attribute = new RangedAttribute(descriptionId, def, min, max).setSyncable(true);
        return BuiltInRegistries.ATTRIBUTE.registerEntry(
                ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id)), attribute);
    }
}
