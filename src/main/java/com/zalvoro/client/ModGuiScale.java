package com.zalvoro.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Plafond d'échelle d'interface : clampe l'échelle pendant les écrans du mod,
 * et rend les couches HUD sous une échelle plafonnée compensée par la pose.
 */
public final class ModGuiScale {
    /** Échelle max tolérée par les HUD du mod. */
    public static final double MAX = 2.0;
    /**
     * Scale the mod set itself, or 0.0 when it set none. A restore happens only while the window
     * still shows this value.
     */
    private static double applied;

    private ModGuiScale() {}

    public static boolean ours(Screen screen) {
        return screen != null && screen.getClass().getName().startsWith("com.zalvoro.");
    }

    private static double gameScale(Minecraft mc) {
        return mc.getWindow().calculateScale(mc.options.guiScale().get(), mc.options.forceUnicodeFont().get());
    }

    public static void onOpening(ScreenEvent.Opening event) {
        set(Minecraft.getInstance(), ours(event.getNewScreen()), false);
    }

    public static void onFrame(RenderFrameEvent.Pre event) {
        // Réapplique le clamp à chaque frame selon l'écran ouvert.
        Minecraft mc = Minecraft.getInstance();
        set(mc, ours(mc.screen), true);
    }

    /**
     * Plafonne l'échelle pendant un écran du mod, et ne restaure que
     * l'échelle que le mod a posée lui-même : si le joueur a changé le réglage
     * entre-temps, son choix est conservé.
     */
    private static void set(Minecraft mc, boolean shrink, boolean adjustOpen) {
        Window window = mc.getWindow();
        double now = window.getGuiScale();
        double game = gameScale(mc);
        double want;
        // The cap applies only while the window is at the player's own scale. With a setting of
        // 4.0 on a mod screen, the window goes to 2.0 and applied becomes 2.0.
        if (shrink && now == game && game > MAX) {
            want = MAX;
        } else if (shrink || applied == 0.0 || now != applied || game == applied) {
            // Rien à restaurer : si l'échelle est déjà celle du réglage,
            // la référence est oubliée.
            if (now == game) {
                applied = 0.0;
            }
            return;
        } else {
            want = game;
        }
        window.setGuiScale(want);
        // Going back to the game scale clears the reference, so a later restore has nothing left
        // to undo.
        applied = want == game ? 0.0 : want;
        // Only the per-frame path resizes the open screen. On Opening, the new screen is sized
        // after this call.
        if (adjustOpen && mc.screen != null) {
            mc.screen.resize(mc, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // ---- HUD : rendu en coordonnées de jeu dans une échelle plafonnée --------
    public static LayeredDraw.Layer layer(LayeredDraw.Layer inner) {
        return (g, delta) -> {
            Window window = Minecraft.getInstance().getWindow();
            double game = window.getGuiScale();
            // A nonzero layerGame means another wrapped layer is already rendering under the cap.
            // Capping again would shrink twice.
            if (game <= MAX || layerGame != 0.0) {
                inner.render(g, delta);
                return;
            }
            // For a game scale of 4.0 the factor is 0.5. Content laid out at scale 2.0 is scaled
            // back to cover the same pixels.
            float factor = (float) (MAX / game);
            // The game-scale sizes are read before setGuiScale changes them, so
            // gameWidth/gameHeight can still report them during the layer.
            layerWidth = window.getGuiScaledWidth();
            layerHeight = window.getGuiScaledHeight();
            layerGame = game;
            g.pose().pushPose();
            g.pose().scale(factor, factor, 1f);
            window.setGuiScale(MAX);
            // The finally block restores the window scale and the pose even if the inner layer
            // throws. Otherwise the next frame keeps the capped scale.
            try {
                inner.render(g, delta);
            } finally {
                window.setGuiScale(game);
                g.pose().popPose();
                layerGame = 0.0;
            }
        };
    }

    private static double layerGame;
    private static int layerWidth;
    private static int layerHeight;

    /** Facteur de réduction appliqué par la couche (ou qu'elle appliquerait). */
    public static float layerFactor() {
        if (layerGame != 0.0) {
            return (float) (MAX / layerGame);
        }
        // Hors couche : même conversion à partir de l'échelle courante.
        double game = Minecraft.getInstance().getWindow().getGuiScale();
        return game <= MAX ? 1f : (float) (MAX / game);
    }

    /** Coordonnée taillée à une échelle de jeu → coordonnée de la couche. */
    public static int fromGame(double value) {
        // Inside a layer at game scale 4.0, a value of 10 becomes floor(10 * 4 / 2) = 20.
        return layerGame == 0.0 ? (int) value : (int) Math.floor(value * layerGame / MAX);
    }

    /** guiWidth()/guiHeight() dans les unités de jeu, même sous échelle plafonnée. */
    public static int gameWidth(GuiGraphics g) {
        return layerGame == 0.0 ? g.guiWidth() : layerWidth;
    }

    public static int gameHeight(GuiGraphics g) {
        return layerGame == 0.0 ? g.guiHeight() : layerHeight;
    }
}
