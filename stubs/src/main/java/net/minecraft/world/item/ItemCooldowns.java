// Stand-in for Minecraft's ItemCooldowns (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

// Cooldowns count in the owner's ticks: tick() is called once per player tick.
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    public void addCooldown(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
