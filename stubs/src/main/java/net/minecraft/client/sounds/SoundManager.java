// Stand-in for Minecraft's SoundManager (the game can't be had here): only what this mod calls, kept plain; no sound plays.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    public void play(SimpleSoundInstance sound) {}
}
