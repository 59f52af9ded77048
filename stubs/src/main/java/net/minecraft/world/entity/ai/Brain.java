// Stand-in for Minecraft's Brain (the game can't be had here): the memories a mob keeps, with their expiry.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Memory> memories = new HashMap<>();

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Memory m = memories.get(type);
        return m == null ? Optional.empty() : Optional.of((U) m.value);
    }

    /**
     * Any memory type is stored here, while Minecraft's Brain keeps only the memory types
     * registered for it and ignores the rest.
     */
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        if (value == null) memories.remove(type);
        else memories.put(type, new Memory(value, ticks));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        memories.remove(type);
    }

    // Counts the expiring memories down by one tick.
    public void tick(E entity) {
        memories.entrySet().removeIf(e -> e.getValue().ttl != Long.MAX_VALUE && --e.getValue().ttl <= 0);
    }

    private static final class Memory {
        final Object value;
        long ttl;

        Memory(Object value, long ttl) {
            this.value = value;
            this.ttl = ttl;
        }
    }
}
