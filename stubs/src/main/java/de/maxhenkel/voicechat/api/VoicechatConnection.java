// Stand-in for the Simple Voice Chat API's VoicechatConnection (the add-on can't be had here): only what this mod calls, kept plain.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    Group getGroup();

    boolean isInGroup();

    // null leaves the current group.
    void setGroup(Group group);

    ServerPlayer getPlayer();
}
