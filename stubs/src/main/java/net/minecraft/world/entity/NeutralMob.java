// Stand-in for Minecraft's NeutralMob (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;


import java.util.UUID;
import javax.annotation.Nullable;

public interface NeutralMob {
    void startPersistentAngerTimer();

    void setPersistentAngerTarget(@Nullable UUID target);
}
