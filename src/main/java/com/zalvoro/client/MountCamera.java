package com.zalvoro.client;

import com.zalvoro.entity.BeastEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;

/**
 * Caméra en troisième personne pendant la monture : restaurée au réglage du
 * joueur une fois descendu. La distance de la caméra est allongée selon la
 * taille de la monture.
 */
public final class MountCamera {
    private static boolean mounted;
    /**
     * The player's camera type from when they mounted. It is read only at dismount.
     */
    private static CameraType before = CameraType.FIRST_PERSON;

    private MountCamera() {}

    public static void tick(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        boolean onBeast = mc.player.getVehicle() instanceof BeastEntity;
        // This runs on the first tick on a beast only, so the player's choice is recorded once per
        // ride.
        if (onBeast && !mounted) {
            mounted = true;
            before = mc.options.getCameraType();
            // Third-person choices already made by the player are kept as they are.
            if (before == CameraType.FIRST_PERSON) {
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
        } else if (!onBeast && mounted) {
            mounted = false;
            // Ne touche qu'à sa propre bascule : un passage F5 volontaire
            // pendant la monture doit survivre à la descente.
            if (before == CameraType.FIRST_PERSON && mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK) {
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }
        }
    }

    public static void onCameraDistance(CalculateDetachedCameraDistanceEvent event) {
        if (event.getCamera().getEntity() != null
                && event.getCamera().getEntity().getVehicle() instanceof BeastEntity beast) {
            // Recul proportionnel à la hauteur de la monture, jamais plus court que la distance prévue.
            event.setDistance(Math.max(event.getDistance(), beast.getBbHeight() * 2.2f + 3.0f));
        }
    }
}
