// Stand-in for Minecraft's ClientInformation (the game can't be had here): the settings a player's client reported.
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 8);
    }
}
