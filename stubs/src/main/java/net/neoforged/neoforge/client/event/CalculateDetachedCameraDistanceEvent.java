// Stand-in for NeoForge's CalculateDetachedCameraDistanceEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class CalculateDetachedCameraDistanceEvent extends Event {
    private final Camera camera;
    private double distance;

    public CalculateDetachedCameraDistanceEvent(Camera camera, double distance) {
        this.camera = camera;
        this.distance = distance;
    }

    public Camera getCamera() {
        return camera;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
