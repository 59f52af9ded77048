// Stand-in for Minecraft's SkinManager (the game can't be had here): only what this mod calls, kept plain; no download, the default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import java.util.function.Supplier;

public class SkinManager {
    public Supplier<PlayerSkin> lookupInsecure(GameProfile profile) {
        PlayerSkin skin = DefaultPlayerSkin.get(profile.getId());
        return () -> skin;
    }
}
