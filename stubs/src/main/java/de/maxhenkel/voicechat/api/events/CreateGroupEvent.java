// Stand-in for the Simple Voice Chat API's CreateGroupEvent (the add-on can't be had here): a player is about to create a group.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface CreateGroupEvent extends Event {
    Group getGroup();

    VoicechatConnection getConnection();
}
