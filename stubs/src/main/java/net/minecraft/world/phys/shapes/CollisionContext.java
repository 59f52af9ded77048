// Stand-in for Minecraft's CollisionContext (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }
}
