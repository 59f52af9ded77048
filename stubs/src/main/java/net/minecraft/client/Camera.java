// Stand-in for Minecraft's Camera (the game can't be had here): only what this mod calls, kept plain; it follows the client's camera entity.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    @Nullable
    public Entity getEntity() {
        return Minecraft.getInstance().getCameraEntity();
    }

    /** At the eyes of the entity it follows. */
    public Vec3 getPosition() {
        Entity entity = getEntity();
        // Always the eyes, even in third person, unlike Minecraft's camera.
        return entity == null ? Vec3.ZERO : entity.getEyePosition();
    }
}
