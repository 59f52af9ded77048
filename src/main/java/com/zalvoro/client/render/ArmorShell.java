package com.zalvoro.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.item.gear.RpgArmorItem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Draws the worn armor piece over extra model parts or boxes.
 * <p>
 * The largest cube of the vanilla armor model is stretched over each target
 * cube with {@link net.minecraft.client.model.geom.ModelPart.Cube#compile},
 * so the real armor texture, tint and glint are used. Leggings instead get a
 * box textured with a single swatch picked from the plate's front face.
 */
public final class ArmorShell {

    /** How far a covered cube is grown on every side, in pixels. */
    public static final float INFLATE = 0.4F;

    /** The smaller growth used for face parts such as the snout. */
    public static final float INFLATE_FACE = 0.15F;

    private ArmorShell() {}

    /** True when {@code slot} actually holds matching armor. */
    public static boolean worn(LivingEntity entity, EquipmentSlot slot) {
        // Only a piece whose own slot is this slot counts, so an armor item placed in a slot it
        // does not belong to is treated as not worn.
        return entity.getItemBySlot(slot).getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot;
    }

    /** Cover {@code feature} and all its children in the worn armor piece at {@code slot}. */
    public static void cover(PoseStack pose, MultiBufferSource buffers, int light,
                             LivingEntity entity, EquipmentSlot slot, ModelPart feature,
                             HumanoidModel<?> defaultArmor, boolean face) {
        // Cubes of child parts are covered as well.
        cover(pose, buffers, light, entity, slot, feature, defaultArmor, face, false);
    }

    /** Cover {@code feature} in the worn armor piece at {@code slot}.
     *  {@code face} picks the tighter inflation and the face rule for helmets;
     *  {@code ownOnly} skips the cubes of the feature's children. */
    public static void cover(PoseStack pose, MultiBufferSource buffers, int light,
                             LivingEntity entity, EquipmentSlot slot, ModelPart feature,
                             HumanoidModel<?> defaultArmor, boolean face, boolean ownOnly) {
        // A hidden feature and its children draw nothing; the visibility of its children is not
        // checked here.
        if (!feature.visible) {
            return;
        }
        float inflate = face ? INFLATE_FACE : INFLATE;
        dress(buffers, light, entity, slot, defaultArmor, face, (vc, tint, plate, texture) -> {
            // Only leggings use a flat swatch box; the other slots stretch the vanilla plate, so
            // they keep its full texture layout.
            float[] swatch = slot == EquipmentSlot.LEGS ? swatch(plate, texture) : null;
            feature.visit(pose, (p, path, index, cube) -> {
                // An empty path means the cube belongs to the feature itself.
                if (ownOnly && !path.isEmpty()) {
                    return;
                }
                if (swatch != null) {
                    sheath(p, vc, light, tint, swatch,
                            cube.minX, cube.minY, cube.minZ, cube.maxX, cube.maxY, cube.maxZ, inflate);
                } else {
                    shell(p, vc, light, tint, plate,
                            cube.minX, cube.minY, cube.minZ, cube.maxX, cube.maxY, cube.maxZ, inflate);
                }
            });
        });
    }

    /**
     * A uv rect {u0,v0,u1,v1} of one colour patch on the plate's front face,
     * or null when the plate has no front face. Without a texture the centre
     * of the front face is used.
     */
    @Nullable
    private static float[] swatch(ModelPart.Cube plate, @Nullable ResourceLocation texture) {
        float[] rect = frontRect(plate);
        if (rect == null) {
            return null;
        }
        if (texture == null) {
            return center(rect);
        }
        // Cached per texture and rect so the image is only decoded once.
        String key = texture + "@" + rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3];
        // A failed read is stored in the cache like a success, so the centre fallback stays for
        // that texture until the cache is emptied.
        return SWATCHES.computeIfAbsent(key, k -> readSwatch(texture, rect));
    }

    private static final Map<String, float[]> SWATCHES = new ConcurrentHashMap<>();

    private static float[] readSwatch(ResourceLocation texture, float[] rect) {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(texture);
             NativeImage img = NativeImage.read(in)) {
            return pickSwatch(rect, img.getWidth(), img.getHeight(), (x, y) -> {
                // ABGR to ARGB
                int p = img.getPixelRGBA(x, y);
                // This swaps the red and blue bytes and keeps alpha and green. For example,
                // 0xFF3366CC becomes 0xFFCC6633.
                return (p & 0xFF00FF00) | ((p & 0xFF) << 16) | ((p >> 16) & 0xFF);
            });
        } catch (Exception ex) {
            // An unreadable texture falls back to the centre of the rect.
            return center(rect);
        }
    }

    private static float[] center(float[] rect) {
        // The fallback keeps the middle half of the width and the middle 40% of the height. For
        // example, a rect from 0.0 to 0.4 in u gives u from 0.1 to 0.3.
        float du = (rect[2] - rect[0]) * 0.25F;
        float dv = (rect[3] - rect[1]) * 0.3F;
        return new float[]{rect[0] + du, rect[1] + dv, rect[2] - du, rect[3] - dv};
    }

    /**
     * Inside {@code rect}, the uv window (half the width, a third of the
     * height) whose pixels lie closest to the rect's dominant colour.
     */
    static float[] pickSwatch(float[] rect, int w, int h, IntBinaryOperator argb) {
        // The uv values are fractions of the texture, so they are scaled to pixels. For example, a
        // u of 0.25 on a 64-pixel-wide image gives pixel 16.
        int x0 = Math.round(rect[0] * w);
        int y0 = Math.round(rect[1] * h);
        int x1 = Math.round(rect[2] * w);
        int y1 = Math.round(rect[3] * h);
        // A rect narrower than one pixel cannot be sampled.
        if (x1 - x0 < 1 || y1 - y0 < 1) {
            return center(rect);
        }

        // Bucket opaque pixels by the top nibble of each channel.
        Map<Integer, int[]> buckets = new HashMap<>();
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = argb.applyAsInt(x, y);
                // Pixels with alpha below 128 are left out, so a see-through area cannot become
                // the dominant colour.
                if ((c >>> 24) < 128) {
                    continue;
                }
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                // The 12-bit key has 4 bits per channel. For example, r=0xAB, g=0x12, b=0xF0 gives
                // the key 0xA1F.
                int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                // count | rsum | gsum | bsum
                int[] s = buckets.computeIfAbsent(key, k -> new int[4]);
                s[0]++;
                s[1] += r;
                s[2] += g;
                s[3] += b;
            }
        }
        int[] top = null;
        for (int[] s : buckets.values()) {
            // When two buckets have the same count, the first one the map returns wins, and
            // HashMap order is not fixed.
            if (top == null || s[0] > top[0]) {
                top = s;
            }
        }
        if (top == null) {
            return center(rect);
        }
        // These are the mean colours inside the winning bucket, not the bucket's corner value.
        int dr = top[1] / top[0], dg = top[2] / top[0], db = top[3] / top[0];

        // Slide the window and keep the lowest distance to the dominant
        // colour; transparent pixels cost heavily.
        int ww = Math.max(1, Math.round((x1 - x0) * 0.5F));
        int wh = Math.max(1, Math.round((y1 - y0) / 3.0F));
        long best = Long.MAX_VALUE;
        int bx = x0;
        int by = y0;
        for (int y = y0; y + wh <= y1; y++) {
            for (int x = x0; x + ww <= x1; x++) {
                long score = 0;
                for (int j = 0; j < wh; j++) {
                    for (int i = 0; i < ww; i++) {
                        int c = argb.applyAsInt(x + i, y + j);
                        // A transparent pixel costs 10000, which is more than the largest colour
                        // distance of 765, so any opaque window beats one with holes.
                        score += (c >>> 24) < 128 ? 10000
                                : Math.abs(((c >> 16) & 0xFF) - dr)
                                + Math.abs(((c >> 8) & 0xFF) - dg)
                                + Math.abs((c & 0xFF) - db);
                    }
                }
                // The strict less-than keeps the first window, in top-left scan order, when two
                // scores tie.
                if (score < best) {
                    best = score;
                    bx = x;
                    by = y;
                }
            }
        }
        return new float[]{(float) bx / w, (float) by / h, (float) (bx + ww) / w, (float) (by + wh) / h};
    }

    /** UV rect {u0,v0,u1,v1} of the plate's front (-Z) face, or null if it has none. */
    @Nullable
    static float[] frontRect(ModelPart.Cube plate) {
        // The box starts inverted, at min 1 and max 0, so the first -Z vertex sets all four edges.
        float[] box = {1, 1, 0, 0};
        boolean[] found = {false};
        // The cube is compiled into a sink that only records uvs. setUv is called before setNormal
        // for each vertex, so the stored u and v belong to the vertex whose normal is being
        // checked.
        plate.compile(new PoseStack().last(), new VertexConsumer() {
            private float u;
            private float v;

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                this.u = u;
                this.v = v;
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer setNormal(float nx, float ny, float nz) {
                // Only vertices of the -Z face count.
                if (nz < -0.5F) {
                    // The face is found by its normal, not its position, so this does not depend
                    // on which vertex order compile uses.
                    found[0] = true;
                    box[0] = Math.min(box[0], u);
                    box[1] = Math.min(box[1], v);
                    box[2] = Math.max(box[2], u);
                    box[3] = Math.max(box[3], v);
                }
                return this;
            }
        }, 0, OverlayTexture.NO_OVERLAY, -1);
        return found[0] ? box : null;
    }

    /**
     * A closed box around the given pixel bounds, every face mapped to the
     * same swatch uv rect {u0,v0,u1,v1}.
     */
    private static void sheath(PoseStack.Pose pose, VertexConsumer vc, int light, int tint, float[] uv,
                               float x0, float y0, float z0, float x1, float y1, float z1, float inflate) {
        // The model works in pixels, 16 per block. The inflate value is added before the division
        // by 16.
        float ax = (x0 - inflate) / 16, ay = (y0 - inflate) / 16, az = (z0 - inflate) / 16;
        float bx = (x1 + inflate) / 16, by = (y1 + inflate) / 16, bz = (z1 + inflate) / 16;

        face(pose, vc, light, tint, uv,  0, -1,  0,  bx, ay, bz,  ax, ay, bz,  ax, ay, az,  bx, ay, az);
        face(pose, vc, light, tint, uv,  0,  1,  0,  bx, by, az,  ax, by, az,  ax, by, bz,  bx, by, bz);
        face(pose, vc, light, tint, uv, -1,  0,  0,  ax, ay, az,  ax, ay, bz,  ax, by, bz,  ax, by, az);
        face(pose, vc, light, tint, uv,  0,  0, -1,  bx, ay, az,  ax, ay, az,  ax, by, az,  bx, by, az);
        face(pose, vc, light, tint, uv,  1,  0,  0,  bx, ay, bz,  bx, ay, az,  bx, by, az,  bx, by, bz);
        face(pose, vc, light, tint, uv,  0,  0,  1,  ax, ay, bz,  bx, ay, bz,  bx, by, bz,  ax, by, bz);
    }

    private static void face(PoseStack.Pose pose, VertexConsumer vc, int light, int tint, float[] uv,
                             float nx, float ny, float nz, float... c) {
        // All six faces reuse the same swatch corners, so each side shows the same patch.
        float[][] tex = {{uv[2], uv[1]}, {uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(pose, c[i * 3], c[i * 3 + 1], c[i * 3 + 2])
                    .setColor(tint)
                    .setUv(tex[i][0], tex[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * Cover a box the model has no part for, such as a snout.
     * {@code box} is {minX,minY,minZ,maxX,maxY,maxZ} in pixels of the current pose.
     */
    public static void coverBox(PoseStack pose, MultiBufferSource buffers, int light,
                                LivingEntity entity, EquipmentSlot slot, float[] box,
                                HumanoidModel<?> defaultArmor, boolean face) {
        float inflate = face ? INFLATE_FACE : INFLATE;
        dress(buffers, light, entity, slot, defaultArmor, face, (vc, tint, plate, texture) -> {
            float[] swatch = slot == EquipmentSlot.LEGS ? swatch(plate, texture) : null;
            if (swatch != null) {
                sheath(pose.last(), vc, light, tint, swatch,
                        box[0], box[1], box[2], box[3], box[4], box[5], inflate);
            } else {
                shell(pose.last(), vc, light, tint, plate,
                        box[0], box[1], box[2], box[3], box[4], box[5], inflate);
            }
        });
    }

    /**
     * Resolve the worn piece into its armor model plate and textures, and hand
     * every tinted layer's buffer, plus the glint when the stack has foil, to
     * {@code painter}.
     */
    private static void dress(MultiBufferSource buffers, int light, LivingEntity entity,
                              EquipmentSlot slot, HumanoidModel<?> defaultArmor, boolean face,
                              Painter painter) {
        // This check also covers callers that reach this method without going through the layer's
        // own test.
        if (entity.isInvisible()) {
            return;
        }
        ItemStack stack = entity.getItemBySlot(slot);
        if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) {
            return;
        }
        // A helmet may cover the skull but not the face, or the other way round, so face and head
        // features are judged separately.
        if (slot == EquipmentSlot.HEAD && !covers(stack, face)) {
            return;
        }
        // The model may be a custom model from the item extensions. Models that are not humanoid
        // are skipped because the plate is taken from a humanoid limb.
        Model model = ArmorClientExtensions.armorModelFor(entity, stack, slot, defaultArmor);
        if (!(model instanceof HumanoidModel<?> humanoid)) {
            return;
        }
        // The leggings plate comes from the leg and other slots use the arm cube, whose uv layout
        // is stretched over the target.
        ModelPart.Cube plate = largest(slot == EquipmentSlot.LEGS
                ? humanoid.rightLeg
                : humanoid.rightArm);
        if (plate == null) {
            return;
        }
        ArmorMaterial material = armor.getMaterial().value();
        IClientItemExtensions ext = IClientItemExtensions.of(stack);
        int fallbackTint = ext.getDefaultDyeColor(stack);
        ResourceLocation first = null;
        for (int i = 0; i < material.layers().size(); i++) {
            ArmorMaterial.Layer layer = material.layers().get(i);
            int tint = ext.getArmorLayerTintColor(stack, entity, layer, i, fallbackTint);
            // A layer tint of 0 means the layer is not drawn.
            if (tint == 0) {
                continue;
            }
            ResourceLocation texture = ClientHooks.getArmorTexture(entity, stack, layer, slot == EquipmentSlot.LEGS, slot);
            // The glint reuses the first drawn texture for swatch lookup. It is null when no layer
            // was drawn.
            if (first == null) {
                first = texture;
            }
            painter.paint(buffers.getBuffer(RenderType.armorCutoutNoCull(texture)), tint, plate, texture);
        }

        if (stack.hasFoil()) {
            // The glint is drawn in opaque white so its own texture shows unchanged.
            painter.paint(buffers.getBuffer(RenderType.armorEntityGlint()), 0xFFFFFFFF, plate, first);
        }
    }

    private interface Painter {
        void paint(VertexConsumer vc, int tint, ModelPart.Cube plate,
                   @Nullable ResourceLocation texture);
    }

    /**
     * Whether this helmet covers the face ({@code face}) or the skull.
     * Mob armor looks answer from their definitions; other helmets cover
     * everything except faces of sets declared open-faced.
     */
    private static boolean covers(ItemStack helmet, boolean face) {
        MobArmorLook look = MobArmorLook.of(helmet.getItem());
        if (look == null) {
            // An unknown helmet covers the skull always. It covers the face unless it belongs to
            // an RpgArmorItem set marked open-faced.
            return !face || !(helmet.getItem() instanceof RpgArmorItem rpg) || !rpg.getSet().openFace();
        }
        MobArmorSource src = MobArmorDefs.cached(look);
        // A mob look without a helm covers nothing.
        return src.helm != null && (face ? src.closedFace : src.coversSkull);
    }

    /** The cube with the largest volume in {@code part} and its children. */
    @Nullable
    private static ModelPart.Cube largest(ModelPart part) {
        ModelPart.Cube[] best = {null};
        float[] volume = {0};
        part.visit(new PoseStack(), (pose, path, index, cube) -> {
            float v = (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
            // The strict greater-than means a cube with zero volume is never picked, and the first
            // of two equal cubes wins.
            if (v > volume[0]) {
                volume[0] = v;
                best[0] = cube;
            }
        });
        return best[0];
    }

    /** Draw {@code plate}'s quads, swollen by {@code inflate} and stretched over
     *  the pixel box, through the live pose. */
    static void shell(PoseStack.Pose pose, VertexConsumer vc, int light, int tint, ModelPart.Cube plate,
                      float x0, float y0, float z0, float x1, float y1, float z1, float inflate) {
        // Each size is clamped to 0.01 so that a flat plate does not cause a division by zero in
        // the scale.
        float px = Math.max(plate.maxX - plate.minX, 0.01F);
        float py = Math.max(plate.maxY - plate.minY, 0.01F);
        float pz = Math.max(plate.maxZ - plate.minZ, 0.01F);

        PoseStack ps = new PoseStack();
        // Copy both matrices so the normals follow the pose too.
        ps.last().pose().set(pose.pose());
        ps.last().normal().set(pose.normal());
        // The transforms run last-to-first on the plate. The plate's minimum corner goes to the
        // origin, is scaled to the inflated target size, and is then placed at the inflated target
        // minimum.
        ps.translate((x0 - inflate) / 16, (y0 - inflate) / 16, (z0 - inflate) / 16);
        ps.scale((x1 - x0 + 2 * inflate) / px, (y1 - y0 + 2 * inflate) / py, (z1 - z0 + 2 * inflate) / pz);
        ps.translate(-plate.minX / 16, -plate.minY / 16, -plate.minZ / 16);
        plate.compile(ps.last(), vc, light, OverlayTexture.NO_OVERLAY, tint);
    }
}
