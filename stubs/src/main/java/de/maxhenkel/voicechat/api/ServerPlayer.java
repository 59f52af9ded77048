// Stand-in for the Simple Voice Chat API's ServerPlayer (the add-on can't be had here): wraps the game's server player.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    // The game's player object.
    Object getPlayer();
}
