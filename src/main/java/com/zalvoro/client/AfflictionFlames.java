/*
 * Tracks timed elemental afflictions on the client and draws one camera-facing flame for each
 * afflicted entity. `start` records, per entity id and element ordinal, the game tick at which the
 * affliction ends. `onRenderLiving` runs after each living entity renders and reads that map to
 * pick one textured element to show. It also prunes entries once nothing is active or the entity
 * has died. `renderFlame` then stacks shrinking quads from that element's two atlas sprites.
 */
package com.zalvoro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.Element;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Quaternionf;

/**
 * Elemental afflictions drawn as coloured flames around living entities. Fire has no flame of its
 * own here; frost, holy and negative afflictions each use a two-frame flame texture. Invisible
 * entities and spectators show no flame.
 */
public final class AfflictionFlames {

    private AfflictionFlames() {}

    /** entity id -> per element ordinal, the game-time tick the affliction lasts until (a refresh keeps the later end). */
    private static final Map<Integer, long[]> ACTIVE = new HashMap<>();

    public static void start(LivingEntity entity, int elementOrdinal, int ticks) {
        // Out-of-range ordinals are ignored, so a bad element index cannot index past the
        // per-entity array.
        if (elementOrdinal < 0 || elementOrdinal >= Element.values().length) return;
        // A fresh array holds zeros, which read as already expired because any current game time
        // is later.
        long[] ends = ACTIVE.computeIfAbsent(entity.getId(), id -> new long[Element.values().length]);
        // A refresh never shortens an affliction: with an end of 120, a call at tick 100 with 10
        // ticks computes 110 and keeps 120.
        ends[elementOrdinal] = Math.max(ends[elementOrdinal], entity.level().getGameTime() + ticks);
    }

    public static void clear() { ACTIVE.clear(); }

    private static String texture(Element e) {
        return switch (e) {
            case FIRE -> null;
            case FROST -> "frost_flame";
            case HOLY -> "holy_flame";
            case NEGATIVE -> "shadow_flame";
        };
    }

    /**
     * Indexed by element ordinal; elements with no texture keep a null entry, and the two frame
     * names are looked up later in the block atlas.
     */
    private static final ResourceLocation[][] FRAMES = new ResourceLocation[Element.values().length][];
    static {
        for (Element e : Element.values()) {
            String name = texture(e);
            FRAMES[e.ordinal()] = name == null ? null : new ResourceLocation[]{
                    ZalvoRo.id("block/" + name + "_0"),
                    ZalvoRo.id("block/" + name + "_1")
            };
        }
    }

    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        long[] ends = ACTIVE.get(entity.getId());
        if (ends == null) return;
        long now = entity.level().getGameTime();
        // one flame per entity: the latest-expiring element with a texture wins; with no affliction
        // left (or the entity dead) the entity drops out of the map.
        Element shown = null;
        // Seeding with now means only ends strictly after now can win; the strict comparison gives
        // ties to the element declared first.
        long best = now;
        boolean any = false;
        for (Element e : Element.values()) {
            if (ends[e.ordinal()] > now) {
                any = true;
                if (texture(e) != null && ends[e.ordinal()] > best) {
                    best = ends[e.ordinal()];
                    shown = e;
                }
            }
        }
        // Pruning happens only here, so a stale entry lingers until that entity is rendered again.
        if (!any || !entity.isAlive()) { ACTIVE.remove(entity.getId()); return; }
        // An entity whose only active affliction is fire stays in the map but draws nothing.
        if (shown == null || entity.isInvisible() || entity.isSpectator()) return;

        Minecraft mc = Minecraft.getInstance();
        Function<ResourceLocation, TextureAtlasSprite> atlas = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        ResourceLocation[] frames = FRAMES[shown.ordinal()];
        TextureAtlasSprite s0 = atlas.apply(frames[0]);
        TextureAtlasSprite s1 = atlas.apply(frames[1]);
        // Keeps only the camera's turn about the vertical axis, so the flames face the viewer but
        // stay upright.
        Quaternionf facing = Mth.rotationAroundAxis(
                Mth.Y_AXIS, mc.getEntityRenderDispatcher().cameraOrientation(), new Quaternionf());
        renderFlame(event.getPoseStack(), event.getMultiBufferSource(), entity, facing, s0, s1);
    }

    // -- layered flame quads facing the camera, each layer narrower, higher and further back --

    private static void renderFlame(PoseStack poseStack, MultiBufferSource buffer, LivingEntity entity,
                                    Quaternionf quaternion, TextureAtlasSprite sprite0, TextureAtlasSprite sprite1) {
        poseStack.pushPose();
        // For a bounding box 0.6 wide and 1.8 tall, scale is 0.84 and height becomes about 2.14
        // local units.
        float scale = entity.getBbWidth() * 1.4F;
        poseStack.scale(scale, scale, scale);
        float halfWidth = 0.5F;
        float height = entity.getBbHeight() / scale;
        float yOffset = 0.0F;
        poseStack.mulPose(quaternion);
        // Taller flames sit nearer: 2.14 truncates to 2, giving a z shift of 0.3 - 0.04 = 0.26.
        poseStack.translate(0.0F, 0.0F, 0.3F - (float) ((int) height) * 0.02F);
        float z = 0.0F;
        int frame = 0;
        VertexConsumer consumer = buffer.getBuffer(Sheets.cutoutBlockSheet());
        PoseStack.Pose pose = poseStack.last();

        // One layer per 0.45 of height: 2.14 gives five layers. Each quad is 1.4 tall, rises 0.45
        // above the previous one, and is 10% narrower.
        while (height > 0.0F) {
            // Sprites alternate every layer; the U swap below mirrors layers 0, 1, 4, 5 and so on,
            // so the four combinations cycle.
            TextureAtlasSprite sprite = frame % 2 == 0 ? sprite0 : sprite1;
            float u0 = sprite.getU0();
            float v0 = sprite.getV0();
            float u1 = sprite.getU1();
            float v1 = sprite.getV1();
            if ((frame / 2) % 2 == 0) { float swap = u1; u1 = u0; u0 = swap; }

            vertex(pose, consumer, -halfWidth, 0.0F - yOffset, z, u1, v1);
            vertex(pose, consumer, halfWidth, 0.0F - yOffset, z, u0, v1);
            vertex(pose, consumer, halfWidth, 1.4F - yOffset, z, u0, v0);
            vertex(pose, consumer, -halfWidth, 1.4F - yOffset, z, u1, v0);
            height -= 0.45F;
            yOffset -= 0.45F;
            halfWidth *= 0.9F;
            z -= 0.03F;
            frame++;
        }
        poseStack.popPose();
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v) {
        // Each vertex is opaque white, uses full-bright light 240 so the flame ignores world
        // lighting, and has an upward normal.
        consumer.addVertex(pose, x, y, z)
                .setColor(-1)
                .setUv(u, v)
                .setUv1(0, 10)
                .setLight(240)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }
}
