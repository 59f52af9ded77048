// Stand-in for the Simple Voice Chat API's VoicechatServerStartedEvent (the add-on can't be had here): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public interface VoicechatServerStartedEvent extends Event {
    VoicechatServerApi getVoicechat();
}
