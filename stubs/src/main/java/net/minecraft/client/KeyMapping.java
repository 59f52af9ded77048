// Stand-in for Minecraft's KeyMapping (the game can't be had here): only what this mod calls, kept plain; it knows its key and counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    @Nullable
    private final IKeyConflictContext context;
    private final InputConstants.Key key;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, @Nullable IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, null, type, keyCode, category);
    }

    /** The host's input: pressing counts one click; releasing clears isDown. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** Held, and its context active (an in-game key is not down while a screen is open). */
    public boolean isDown() {
        return down && (context == null || context.isActive());
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        // The scan code is ignored, so a scancode-bound key never matches here; Minecraft matches
        // it by scan code when keyCode is -1.
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() != -1 && key.getValue() == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(key));
    }

    private static String keyName(InputConstants.Key key) {
        int code = key.getValue();
        if (code == -1) {
            return "Not Bound";
        }
        if (key.getType() == InputConstants.Type.MOUSE) {
            return "Button " + (code + 1);
        }
        if (code >= 32 && code <= 96) {
            return String.valueOf((char) code);
        }
        return "Key " + code;
    }
}
