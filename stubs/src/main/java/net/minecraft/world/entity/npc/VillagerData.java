// Stand-in for Minecraft's VillagerData (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerType getType() { return type; }
    public int getLevel() { return level; }

    public VillagerData setType(VillagerType type) { return new VillagerData(type, profession, level); }

    @Override
    public boolean equals(Object o) {
        return o instanceof VillagerData d && d.type == type && d.profession == profession && d.level == level;
    }

    @Override
    public int hashCode() {
        return (type.hashCode() * 31 + profession.hashCode()) * 31 + level;
    }
}
