// Stand-in for Minecraft's I18n (the game can't be had here): only what this mod calls, kept plain; no translations are loaded, so a key stands for itself.
package net.minecraft.client.resources.language;

import java.util.Map;

public class I18n {
    private static final Map<String, String> TRANSLATIONS = Map.of();

    public static String get(String key, Object... args) {
        String pattern = TRANSLATIONS.get(key);
        if (pattern == null) {
            return key;
        }
        return args.length == 0 ? pattern : String.format(pattern, args);
    }

    public static boolean exists(String key) {
        return TRANSLATIONS.containsKey(key);
    }
}
