// Stand-in for Mojang's RenderSystem (the game can't be had here): only what this mod calls, kept plain; GL state does nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {}

    public static void disableBlend() {}
}
