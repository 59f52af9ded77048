// Stand-in for Minecraft's LootContextParamSets (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet("chest");
}
