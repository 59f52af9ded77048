// Stand-in for Minecraft's LootContextParamSet (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
    private final String name;

    public LootContextParamSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
