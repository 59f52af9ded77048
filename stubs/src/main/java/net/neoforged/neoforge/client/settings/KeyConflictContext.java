// Stand-in for NeoForge's KeyConflictContext (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/**
 * NeoForge also has UNIVERSAL and GUI.
 */
public enum KeyConflictContext implements IKeyConflictContext {
    // Active while no screen is open.
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().screen == null;
        }

        @Override
        public boolean conflicts(IKeyConflictContext other) {
            return this == other;
        }
    }
}
