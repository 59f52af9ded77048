// Stand-in for the Simple Voice Chat API's JoinGroupEvent (the add-on can't be had here): a player is about to join a group.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface JoinGroupEvent extends Event {
    Group getGroup();

    VoicechatConnection getConnection();
}
