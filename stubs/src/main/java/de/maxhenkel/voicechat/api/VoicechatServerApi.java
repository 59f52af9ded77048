// Stand-in for the Simple Voice Chat API's VoicechatServerApi (the add-on can't be had here): only what this mod calls, kept plain.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi {
    // null when that player has no voice chat connection.
    VoicechatConnection getConnectionOf(UUID playerUuid);
}
