// Stand-in for Minecraft's PlayerAdvancements (the game can't be had here): which criteria a player has been awarded, kept plain.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    // True when the criterion was not yet awarded.
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Any criterion name is awarded, unlike the game, which refuses criteria the advancement
        // does not define.
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
}
