// Stand-in for the Simple Voice Chat API's Event (the add-on can't be had here): only what this mod calls, kept plain.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean isCancellable();

    // Does nothing on an event that can't be cancelled.
    void cancel();

    boolean isCancelled();
}
