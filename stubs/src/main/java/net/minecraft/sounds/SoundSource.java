// Stand-in for Minecraft's SoundSource (the game can't be had here): the sound categories this mod names.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Ordinals differ from Minecraft's, which lists other categories first.
     */
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS;
}
