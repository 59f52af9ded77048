// Stand-in for Minecraft's ServerLevelAccessor (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    // In the stand-in the level handed to world generation and spawning is the server level itself.
    default ServerLevel getLevel() {
        return (ServerLevel) this;
    }

    void addFreshEntityWithPassengers(Entity entity);
}
