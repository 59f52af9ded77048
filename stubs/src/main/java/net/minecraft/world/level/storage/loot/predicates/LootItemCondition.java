// Stand-in for Minecraft's LootItemCondition (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {}
