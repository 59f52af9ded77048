// Stand-in for Minecraft's LerpingBossEvent (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Progress is set once as given, without the smoothing Minecraft's bossbar applies over time.
 */
public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        setProgress(progress);
    }
}
