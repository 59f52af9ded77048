// Stand-in for the Simple Voice Chat API's VoicechatPlugin (the add-on can't be had here): only what this mod calls, kept plain.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public interface VoicechatPlugin {
    String getPluginId();

    default void registerEvents(EventRegistration registration) {
    }
}
