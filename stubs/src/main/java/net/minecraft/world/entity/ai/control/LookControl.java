// Stand-in for Minecraft's LookControl (the game can't be had here): turns the mob's head to what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    private boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    /**
     * The limits are ignored, and tick snaps the head yaw without pitch, whereas Minecraft turns
     * the head and pitch gradually within them.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    public void tick() {
        if (lookAtCooldown) {
            lookAtCooldown = false;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dz * dz > 1.0E-7) {
                mob.setYHeadRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
            }
        }
    }
}
