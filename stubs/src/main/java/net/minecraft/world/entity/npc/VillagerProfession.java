// Stand-in for Minecraft's VillagerProfession (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession ARMORER = new VillagerProfession("armorer");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession WEAPONSMITH = new VillagerProfession("weaponsmith");

    @Override
    public String toString() {
        return name;
    }
}
