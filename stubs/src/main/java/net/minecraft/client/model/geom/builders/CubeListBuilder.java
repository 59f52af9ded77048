// Stand-in for Minecraft's CubeListBuilder (the game can't be had here): only what this mod calls, kept plain; it keeps the boxes it is given.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return add(x, y, z, w, h, d, CubeDeformation.NONE, mirror);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        return add(x, y, z, w, h, d, grow, mirror);
    }

    private CubeListBuilder add(float x, float y, float z, float w, float h, float d, CubeDeformation grow, boolean mirror) {
        boxes.add(new Box(texU, texV, x, y, z, w, h, d, grow, mirror));
        return this;
    }

    public List<Box> getCubes() {
        return List.copyOf(boxes);
    }

    /** One box as given to the builder. */
    public record Box(int u, int v, float x, float y, float z, float w, float h, float d,
                      CubeDeformation grow, boolean mirror) {
        /**
         * Bakes with the layer's texture size as given. Minecraft's CubeDefinition also multiplies
         * that size by a per-cube texture scale and passes on its visible faces.
         */
        ModelPart.Cube bake(int texWidth, int texHeight) {
            return new ModelPart.Cube(u, v, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ,
                    mirror, texWidth, texHeight);
        }
    }
}
