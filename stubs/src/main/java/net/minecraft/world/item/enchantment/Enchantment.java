// Stand-in for Minecraft's Enchantment (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {}
