// Stand-in for Minecraft's EntityDataSerializer (the game can't be had here): names the value kind of a synched field.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
