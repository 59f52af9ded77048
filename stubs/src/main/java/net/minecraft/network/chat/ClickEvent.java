// Stand-in for Minecraft's ClickEvent (the game can't be had here): what clicking a text does, kept plain.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && c.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    /**
     * Minecraft also has OPEN_URL, RUN_COMMAND and other actions.
     */
    public enum Action {
        SUGGEST_COMMAND,
        CHANGE_PAGE
    }
}
