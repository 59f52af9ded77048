package com.zalvoro.client;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.SubRace;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.PlayerSkin;

/**
 * A client-side {@link RemotePlayer} wearing another player's appearance —
 * profile name and skin textures — plus that character's race, sub-race and
 * skin colour, all parsed from a shown identity string.
 *
 * <p>The skin is looked up through the client's own skin manager from the
 * profile's textures property.
 */
public final class MimicPlayer extends RemotePlayer {

    private final Supplier<PlayerSkin> skin;
    /** The carried character's race, or null when none was given or known. */
    @Nullable
    private final Race race;
    /** The carried sub-race; null unless it belongs to {@link #race}. */
    @Nullable
    private final SubRace subRace;
    /** The carried character's skin colour (-1 when none was given). */
    private final int skinColor;

    private MimicPlayer(ClientLevel level, GameProfile profile, @Nullable Race race,
                        @Nullable SubRace subRace, int skinColor) {
        // Fetched once here; the supplier may resolve the textures later, and getSkin reads it on
        // demand.
        super(level, profile);
        this.skin = Minecraft.getInstance().getSkinManager().lookupInsecure(profile);
        this.race = race;
        // a sub-race is only kept when it belongs to the carried race
        this.subRace = subRace != null && subRace.race == race ? subRace : null;
        this.skinColor = skinColor;
        // every skin layer on, cape and hat included
        getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, (byte) 0x7F);
    }

    /** Build the mimic body from an identity string of the form
     *  {@code player|uuid|name|textures|signature[|race[|subrace[|color]]]},
     *  or null when the string is not a valid player identity. */
    @Nullable
    public static MimicPlayer of(ClientLevel level, String shown) {
        // The limit of -1 keeps trailing empty fields, so "player|id|name||" still has five parts.
        String[] parts = shown.split("\\|", -1);
        // Five fields are required even when the textures are empty, because the signature index
        // is read whenever textures exist.
        if (parts.length < 5 || !parts[0].equals("player")) return null;
        UUID id;
        try {
            id = UUID.fromString(parts[1]);
        } catch (IllegalArgumentException bad) {
            return null;
        }
        // An empty name becomes "?", and the name is cut to 16 characters, the profile name limit.
        String name = parts[2].isEmpty() ? "?" : parts[2];
        GameProfile profile = new GameProfile(id, name.length() > 16 ? name.substring(0, 16) : name);
        if (!parts[3].isEmpty()) {
            profile.getProperties().put("textures",
                    new Property("textures", parts[3], parts[4].isEmpty() ? null : parts[4]));
        }
        // The race and sub-race are optional trailing fields; unknown ids resolve however byId
        // handles them.
        Race race = parts.length > 5 ? Race.byId(parts[5]) : null;
        SubRace sub = parts.length > 6 ? SubRace.byId(parts[6]) : null;
        int color = -1;
        if (parts.length > 7) {
            try {
                // Colour is a signed decimal int; a malformed value falls back to -1.
                color = Integer.parseInt(parts[7]);
            } catch (NumberFormatException ignored) {
                // malformed colour: keep the default.
            }
        }
        return new MimicPlayer(level, profile, race, sub, color);
    }

    public PlayerSkin getSkin() {
        return skin.get();
    }

    @Nullable
    public Race race() {
        return race;
    }

    @Nullable
    public SubRace subRace() {
        return subRace;
    }

    public int skinColor() {
        return skinColor;
    }
}
