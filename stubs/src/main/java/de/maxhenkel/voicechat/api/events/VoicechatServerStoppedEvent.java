// Stand-in for the Simple Voice Chat API's VoicechatServerStoppedEvent (the add-on can't be had here): only what this mod calls.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStoppedEvent extends Event {
}
