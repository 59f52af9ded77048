// Stand-in for Minecraft's ClientLevel (the game can't be had here): only what this mod calls, kept plain; the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    // Entities are not synced here: one the client has no copy of is the integrated server's (same id, as in singleplayer).
    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (own != null || server == null || server.getLevel(dimension()) == null) return own;
        return server.getLevel(dimension()).getEntity(id);
    }
}
