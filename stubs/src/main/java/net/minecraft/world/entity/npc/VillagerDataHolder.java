// Stand-in for Minecraft's VillagerDataHolder (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.npc;

public interface VillagerDataHolder {
    VillagerData getVillagerData();

    void setVillagerData(VillagerData data);
}
