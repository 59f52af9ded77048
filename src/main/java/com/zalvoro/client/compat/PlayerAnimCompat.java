package com.zalvoro.client.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * Accès optionnel à l'état de PlayerAnimator (l'animation en cours et les bras laissés visibles
 * en première personne). Tout passe par de la réflexion :
 * si PlayerAnimator est absent, l'animation n'est simplement pas détectée et le joueur reste
 * sur le rendu vanilla — aucune erreur, aucune dépendance dure.
 */
public final class PlayerAnimCompat {

    /**
     * Set before any lookup, so the reflective lookups run once and a failed lookup is never
     * retried.
     */
    private static boolean init;
    /** IAnimatedPlayer.playerAnimator_getAnimation() */
    private static Method getAnimation;
    /** AnimationProcessor.isActive() */
    private static Method isActive;
    /** FirstPersonMode.isFirstPersonPass() */
    private static Method isFirstPersonPass;
    /** AnimationApplier.getFirstPersonConfiguration(), et ses accesseurs isShowRightArm/isShowLeftArm */
    private static Method getFirstPersonConfig;
    private static Method showRightArm;
    private static Method showLeftArm;

    private PlayerAnimCompat() {}

    private static void init() {
        if (init) {
            return;
        }
        init = true;
        try {
            Class<?> animated = Class.forName("dev.kosmx.playerAnim.impl.IAnimatedPlayer");
            getAnimation = animated.getMethod("playerAnimator_getAnimation");
            isActive = Class.forName("dev.kosmx.playerAnim.core.impl.AnimationProcessor").getMethod("isActive");
        } catch (Throwable ignored) {
            getAnimation = null;
            isActive = null;
        }
        try {
            isFirstPersonPass =
                    Class.forName("dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode").getMethod("isFirstPersonPass");
        } catch (Throwable ignored) {
            isFirstPersonPass = null;
        }
        try {
            Class<?> applier = Class.forName("dev.kosmx.playerAnim.impl.animation.AnimationApplier");
            getFirstPersonConfig = applier.getMethod("getFirstPersonConfiguration");
            // The configuration type comes from the getter's return type, so only the applier
            // class is looked up by name.
            Class<?> config = getFirstPersonConfig.getReturnType();
            showRightArm = config.getMethod("isShowRightArm");
            showLeftArm = config.getMethod("isShowLeftArm");
        } catch (Throwable ignored) {
            // Only this handle is cleared; if an arm accessor was left null, the invoke in
            // firstPersonArms throws inside its try and falls back to both arms visible.
            getFirstPersonConfig = null;
        }
    }

    /** Le processeur d'animation du joueur, ou null si PlayerAnimator est absent. */
    private static Object animation(Player player) {
        init();
        // Skips players whose class does not implement the animated-player interface, instead of
        // letting invoke throw.
        if (getAnimation == null || !getAnimation.getDeclaringClass().isInstance(player)) {
            return null;
        }
        try {
            return getAnimation.invoke(player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Le joueur a une animation PlayerAnimator en cours. */
    public static boolean isAnimating(Player player) {
        Object anim = animation(player);
        if (anim == null || isActive == null) {
            return false;
        }
        try {
            return (boolean) isActive.invoke(anim);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Le rendu courant est la passe première personne de PlayerAnimator. */
    public static boolean isFirstPersonPass() {
        init();
        if (isFirstPersonPass == null) {
            return false;
        }
        try {
            // Static method, so it is invoked with a null receiver.
            return (boolean) isFirstPersonPass.invoke(null);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Quels bras l'animation du joueur laisse visibles en première personne : {droit, gauche}.
     * Vrais par défaut (rendu vanilla) si PlayerAnimator est absent ou en cas d'erreur.
     */
    public static boolean[] firstPersonArms(Player player) {
        Object anim = animation(player);
        if (anim == null || getFirstPersonConfig == null) {
            // Both arms shown is the vanilla result when nothing can be read.
            return new boolean[] {true, true};
        }
        try {
            Object config = getFirstPersonConfig.invoke(anim);
            return new boolean[] {(boolean) showRightArm.invoke(config), (boolean) showLeftArm.invoke(config)};
        } catch (Throwable ignored) {
            return new boolean[] {true, true};
        }
    }
}
