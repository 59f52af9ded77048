// Stand-in for the Simple Voice Chat API's EventRegistration (the add-on can't be had here): only what this mod calls, kept plain.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
