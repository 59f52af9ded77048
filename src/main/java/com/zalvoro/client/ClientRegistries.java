package com.zalvoro.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;

/**
 * The client's synced registries, for common code that runs on a client without a server. Kept in
 * its own class so that a dedicated server never loads Minecraft.
 */
public final class ClientRegistries {
    private ClientRegistries() {}

    /** The registries the connected server synced, or null when no world is loaded. */
    @Nullable
    public static HolderLookup.Provider access() {
        Minecraft mc = Minecraft.getInstance();
        // Null whenever no level is loaded, as on the title screen; callers must treat null as
        // having no registries.
        return mc.level != null ? mc.level.registryAccess() : null;
    }
}
