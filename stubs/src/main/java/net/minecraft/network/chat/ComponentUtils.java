// Stand-in for Minecraft's ComponentUtils (the game can't be had here): the helper this mod calls, kept plain.
package net.minecraft.network.chat;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static MutableComponent wrapInSquareBrackets(Component inner) {
        return Component.translatable("chat.square_brackets", inner);
    }
}
