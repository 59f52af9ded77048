// Stand-in for Minecraft's AdvancementHolder (the game can't be had here): an advancement known by its id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
