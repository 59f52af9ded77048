/*
 * Declares the mod's client key mappings as shared static constants, each with a translation key,
 * a default GLFW key, the IN_GAME conflict context and one common category. The register method
 * hands all sixteen of them to the key-mapping registration event. DISMISS is the one mapping with
 * no default key.
 */
package com.zalvoro.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Client keymappings, registered under the mod's own category. */
public final class Keybinds {

    /**
     * Translation key passed as the category of every mapping below, so they all appear under one
     * heading in the controls screen.
     */
    public static final String CATEGORY = "key.categories.zalvoro";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private Keybinds() {}

    /**
     * IN_GAME means the mapping is only active, and only conflicts with other keys, while no GUI
     * screen is open; every mapping here uses it.
     */
    public static final KeyMapping CHARACTER = new KeyMapping(
            "key.zalvoro.character", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping CAST = new KeyMapping(
            "key.zalvoro.cast", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping NEXT_SPELL = new KeyMapping(
            "key.zalvoro.next_spell", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping PREVIOUS_SPELL = new KeyMapping(
            "key.zalvoro.prev_spell", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping BACKPACK = new KeyMapping(
            "key.zalvoro.backpack", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
    /**
     * The six quick-slot mappings in order, so index i holds quick_(i+1), with defaults Y, U, I,
     * O, H and N; code reading a slot by index depends on this order.
     */
    public static final KeyMapping[] QUICK = {
            new KeyMapping("key.zalvoro.quick_1", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, CATEGORY),
            new KeyMapping("key.zalvoro.quick_2", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, CATEGORY),
            new KeyMapping("key.zalvoro.quick_3", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, CATEGORY),
            new KeyMapping("key.zalvoro.quick_4", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY),
            new KeyMapping("key.zalvoro.quick_5", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY),
            new KeyMapping("key.zalvoro.quick_6", KeyConflictContext.IN_GAME,
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY)
    };
    public static final KeyMapping MAP = new KeyMapping(
            "key.zalvoro.map", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY);
    public static final KeyMapping ARSENAL = new KeyMapping(
            "key.zalvoro.arsenal", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);
    public static final KeyMapping WINGS = new KeyMapping(
            "key.zalvoro.wings", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping RELOAD = new KeyMapping(
            "key.zalvoro.reload", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    /** Unbound by default. */
    public static final KeyMapping DISMISS = new KeyMapping(
            "key.zalvoro.dismiss", KeyConflictContext.IN_GAME,
            InputConstants.UNKNOWN.getType(), InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * Call this from the RegisterKeyMappingsEvent; a mapping declared above but left out here is
     * never known to the client and cannot be rebound in the controls screen. The order differs
     * from the declaration order, but each mapping keeps its own default key.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(DISMISS);
        event.register(ARSENAL);
        event.register(WINGS);
        event.register(RELOAD);
        // The loop registers whatever the QUICK array holds, so adding or removing a slot there
        // needs no change here.
        for (KeyMapping key : QUICK) event.register(key);
        event.register(MAP);
        event.register(CHARACTER);
        event.register(CAST);
        event.register(NEXT_SPELL);
        event.register(PREVIOUS_SPELL);
        event.register(BACKPACK);
    }
}
