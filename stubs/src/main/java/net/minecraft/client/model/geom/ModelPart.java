// Stand-in for Minecraft's ModelPart (the game can't be had here): only what this mod calls, kept plain; it keeps its pose, cubes and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        this.x = pose.x;
        this.y = pose.y;
        this.z = pose.z;
        this.xRot = pose.xRot;
        this.yRot = pose.yRot;
        this.zRot = pose.zRot;
        this.xScale = 1.0F;
        this.yScale = 1.0F;
        this.zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        this.xScale = other.xScale;
        this.yScale = other.yScale;
        this.zScale = other.zScale;
        this.xRot = other.xRot;
        this.yRot = other.yRot;
        this.zRot = other.zRot;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
    }

    /** This part and all its descendants, depth first. */
    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    /** Feeds the cubes' vertices to the buffer (the buffer decides whether anything is drawn). */
    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) {
                cube.compile(poseStack.last(), buffer, light, overlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            child.render(poseStack, buffer, light, overlay, color);
        }
        poseStack.popPose();
    }

    /** Visits every cube of this part (path "") and of its descendants (path "a/b"). */
    public void visit(PoseStack poseStack, Visitor visitor) {
        visit(poseStack, visitor, "");
    }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        for (int i = 0; i < cubes.size(); i++) {
            visitor.visit(pose, path, i, cubes.get(i));
        }
        // Children of the root get paths like "head" and "head/nose" here. Minecraft's ModelPart
        // always appends "/" to the parent path, so the same parts are "/head" and "/head/nose"
        // there, which matters to visitors that match on the path.
        String prefix = path.isEmpty() ? "" : path + "/";
        children.forEach((name, child) -> child.visit(poseStack, visitor, prefix + name));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static class Cube {
        public final float minX;
        public final float minY;
        public final float minZ;
        public final float maxX;
        public final float maxY;
        public final float maxZ;
        private final float[][] faces; // per face: normal xyz, then 4 vertices of x,y,z,u,v

        /**
         * Always builds all six faces. Minecraft's Cube also takes a set of visible faces and
         * builds a polygon only for each face in that set.
         */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight) {
            this.minX = x;
            this.minY = y;
            this.minZ = z;
            this.maxX = x + w;
            this.maxY = y + h;
            this.maxZ = z + d;
            float x0 = x - growX;
            float y0 = y - growY;
            float z0 = z - growZ;
            float x1 = maxX + growX;
            float y1 = maxY + growY;
            float z1 = maxZ + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            // Box texture layout: the faces' uv rects around (texU, texV).
            float u0 = texU;
            float u1 = texU + d;
            float u2 = texU + d + w;
            float u3 = texU + d + w + w;
            float u4 = texU + d + w + d;
            float u5 = texU + d + w + d + w;
            float v0 = texV;
            float v1 = texV + d;
            float v2 = texV + d + h;
            float sx = mirror ? -1.0F : 1.0F;
            float[][] out = new float[6][];
            out[0] = face(0, -1, 0, u1, v0, u2, v1, texWidth, texHeight, mirror,
                    x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0);
            out[1] = face(0, 1, 0, u2, v1, u3, v0, texWidth, texHeight, mirror,
                    x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1);
            out[2] = face(-sx, 0, 0, u0, v1, u1, v2, texWidth, texHeight, mirror,
                    x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
            out[3] = face(0, 0, -1, u1, v1, u2, v2, texWidth, texHeight, mirror,
                    x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
            out[4] = face(sx, 0, 0, u2, v1, u4, v2, texWidth, texHeight, mirror,
                    x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
            out[5] = face(0, 0, 1, u4, v1, u5, v2, texWidth, texHeight, mirror,
                    x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
            this.faces = out;
        }

        private static float[] face(float nx, float ny, float nz, float ua, float va, float ub, float vb,
                                    float texWidth, float texHeight, boolean mirror, float... corners) {
            float[] f = new float[3 + 4 * 5];
            f[0] = nx;
            f[1] = ny;
            f[2] = nz;
            float[][] uv = {{ub, va}, {ua, va}, {ua, vb}, {ub, vb}};
            for (int i = 0; i < 4; i++) {
                int k = mirror ? 3 - i : i;
                f[3 + i * 5] = corners[k * 3];
                f[4 + i * 5] = corners[k * 3 + 1];
                f[5 + i * 5] = corners[k * 3 + 2];
                f[6 + i * 5] = uv[i][0] / texWidth;
                f[7 + i * 5] = uv[i][1] / texHeight;
            }
            return f;
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Matrix3f normalMatrix = pose.normal();
            Vector3f n = new Vector3f();
            Vector3f p = new Vector3f();
            for (float[] f : faces) {
                normalMatrix.transform(f[0], f[1], f[2], n);
                for (int i = 0; i < 4; i++) {
                    int o = 3 + i * 5;
                    matrix.transformPosition(f[o] / 16.0F, f[o + 1] / 16.0F, f[o + 2] / 16.0F, p);
                    buffer.addVertex(p.x(), p.y(), p.z(), color, f[o + 3], f[o + 4], overlay, light, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
