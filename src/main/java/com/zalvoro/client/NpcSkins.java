/*
 * Keeps one dynamic texture per NPC UUID, decoded from PNG bytes, and lists and checks local skin
 * files under the game directory. put replaces an NPC's texture and releases the previous one, get
 * returns the id or null, and clear releases every texture before emptying the unsynchronized
 * static map.
 */
package com.zalvoro.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Skin personnalisé d'un PNJ : octets PNG enregistrés comme texture
 * dynamique, indexés par l'UUID du PNJ.
 */
public final class NpcSkins {
    private NpcSkins() {}

    private static final Map<UUID, ResourceLocation> TEXTURES = new HashMap<>();

    public static void put(UUID npc, byte[] png) {
        try {
            // If decoding throws, the map is left untouched, so the NPC keeps its previous skin.
            NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
            // The id depends only on the UUID, so a new skin for the same NPC reuses the same id
            // and old equals id here.
            ResourceLocation id = ZalvoRo.id("npc_skin/" + npc.toString().replace('-', '_'));
            ResourceLocation old = TEXTURES.put(npc, id);
            if (old != null) {
                // Libère l'ancienne DynamicTexture (NativeImage hors tas) avant
                // d'enregistrer la nouvelle.
                Minecraft.getInstance().getTextureManager().release(old);
            }
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
        } catch (Exception e) {
            // Any failure, from decoding or registration, is logged and swallowed.
            ZalvoRo.LOGGER.warn("Skin de PNJ illisible : {}", e.toString());
        }
    }

    @Nullable
    public static ResourceLocation get(UUID npc) {
        return TEXTURES.get(npc);
    }

    public static void clear() {
        // Libère les NativeImage (mémoire hors-tas) et vide le cache.
        for (ResourceLocation id : TEXTURES.values()) {
            // Release runs before the map is cleared, since the ids come from the map.
            Minecraft.getInstance().getTextureManager().release(id);
        }
        TEXTURES.clear();
    }

    // ---- Fichiers locaux -------

    /** `<gameDirectory>/zalvoro/skins`, créé au besoin. */
    public static File folder() {
        File dir = new File(Minecraft.getInstance().gameDirectory, "zalvoro/skins");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Fichiers PNG présents, triés, déjà bornés en taille (65536 octets). */
    public static List<File> files() {
        List<File> out = new ArrayList<>();
        File[] list = folder().listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        // listFiles returns null when the folder could not be created or read, which yields an
        // empty list.
        if (list != null) {
            for (File f : list) {
                // A file of exactly MAX_SKIN_BYTES is kept; only larger ones are dropped.
                if (f.length() <= CustomNpcEntity.MAX_SKIN_BYTES) {
                    out.add(f);
                }
            }
        }
        // The case-insensitive name sort keeps the listing order stable across calls.
        out.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return out;
    }

    /** Octets du PNG s'il est un skin valide (lisible, 64×64 ou 64×32), sinon null. */
    @Nullable
    public static byte[] read(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            try (NativeImage image = NativeImage.read(new ByteArrayInputStream(bytes))) {
                // Width must be 64, so 64×32 passes but 32×64 is rejected.
                if (image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32)) {
                    return null;
                }
            }
            // The decoded image was only used for checking and is already closed; only the raw
            // bytes are returned.
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }
}
