package com.zalvoro.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.item.GunFiring;
import com.zalvoro.item.ShizuRifleItem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Aiming down the sights with a gun: holding the use key in first person
 *  zooms in, slows the mouse, moves the gun to the centre and finally shows
 *  a scope overlay while hiding the hand and the crosshair.
 */
public final class GunAim {
    private GunAim() {}

    private static final ResourceLocation SCOPE =
            ZalvoRo.id("textures/gui/gun_scope.png");
    private static final int SCOPE_SIZE = 128;

    /** Progress per tick when aiming in and out. */
    private static final float IN = 0.25f, OUT = 0.34f;

    /** FOV multiplier at full aim. */
    private static final float ZOOM_GUN = 0.55f;
    /**
     * Rifle zoom is 1/3 of the FOV, roughly 3x.
     */
    private static final float ZOOM_RIFLE = 1f / 3f;    // 3x
    /** Progress from which the scope overlay fades in. */
    private static final float SCOPE_FROM = 0.6f;
    /** Progress from which the hand is no longer rendered. */
    private static final float HIDE_HAND_FROM = 0.8f;

    private static float progress, previous;

    /** Aiming: use key held in first person with a gun, no screen open,
     *  not sneaking, not spectating and not reloading. */
    private static boolean wanted(Minecraft mc) {
        LocalPlayer p = mc.player;
        return p != null && mc.screen == null && mc.options.keyUse.isDown()
                && !p.isShiftKeyDown()
                && !p.isSpectator()
                && mc.options.getCameraType().isFirstPerson()
                && GunFiring.isGun(p.getMainHandItem())
                && !GunReloadAnim.active(p);
    }

    /** Advances the aim progress once per client tick. */
    public static void tick(Minecraft mc) {
        previous = progress;
        // Aiming out is faster: full aim in 4 ticks, back out in 3.
        progress = Mth.clamp(progress + (wanted(mc) ? IN : -OUT), 0f, 1f);
    }

    public static void reset() {
        previous = progress = 0f;
    }

    /** Aim progress interpolated for the current frame. */
    private static float progress(float partialTick) {
        return Mth.lerp(partialTick, previous, progress);
    }

    /** Zoom factor: stronger for the rifle. */
    private static float zoom(Minecraft mc) {
        return mc.player != null
                && mc.player.getMainHandItem().getItem() instanceof ShizuRifleItem
                ? ZOOM_RIFLE : ZOOM_GUN;
    }

    /** Narrows the FOV while aiming. */
    public static void onFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Uses the tick value, not the interpolated one, so the zoom changes in tick steps.
        if (progress <= 0f || event.getPlayer() != mc.player) return;
        event.setNewFovModifier(event.getNewFovModifier() * Mth.lerp(progress, 1f, zoom(mc)));
    }

    /** Lowers mouse sensitivity in proportion to the zoom. */
    public static void onTurn(CalculatePlayerTurnEvent event) {
        if (progress <= 0f) return;
        // Scaled by the same factor as the FOV so turning feels alike at any zoom.
        event.setMouseSensitivity(event.getMouseSensitivity()
                * Mth.lerp(progress, 1f, zoom(Minecraft.getInstance())));
    }

    /** Hides the hand near full aim, when the scope covers the view. */
    public static void onRenderHand(RenderHandEvent event) {
        if (progress(event.getPartialTick()) >= HIDE_HAND_FROM) {
            event.setCanceled(true);
        }
    }

    /** Hides the vanilla crosshair while aiming. */
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Fixed threshold, separate from the scope and hand thresholds.
        if (progress > 0.2f && VanillaGuiLayers.CROSSHAIR.equals(event.getName())) {
            event.setCanceled(true);
        }
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS,
                ZalvoRo.id("gun_scope"), GunAim::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        float p = progress(delta.getGameTimeDeltaPartialTick(false));
        if (p <= SCOPE_FROM) return;
        // Fade the scope in between SCOPE_FROM and full aim.
        float a = Mth.clamp((p - SCOPE_FROM) / (1f - SCOPE_FROM), 0f, 1f);
        int w = g.guiWidth(), h = g.guiHeight();
        // The scope is a square as tall as the screen, centred horizontally.
        int size = h;
        int x = (w - size) / 2;

        RenderSystem.enableBlend();
        // Colour reset straight after the draw so later GUI drawing is not tinted.
        g.setColor(1f, 1f, 1f, a);
        g.blit(SCOPE, x, 0, size, size, 0, 0, SCOPE_SIZE, SCOPE_SIZE, SCOPE_SIZE, SCOPE_SIZE);
        g.setColor(1f, 1f, 1f, 1f);

        // Dark bars to the sides of the square scope, ARGB with the same alpha.
        int black = (Math.round(a * 255f) << 24) | 0x080808;
        g.fill(0, 0, x, h, black);
        g.fill(x + size, 0, w, h, black);
        RenderSystem.disableBlend();
    }

    /** First person gun offsets {x, y, z} at rest and fully aimed. */
    private static final float[] REST = {0.56f, -0.52f, -0.72f};
    private static final float[] AIMED = {0.12f, -0.25f, -0.66f};

    private static float eased(float partialTick) {
        float p = progress(partialTick);
        return p * p * (3f - 2f * p);       // smoothstep(p)
    }

    /** Positions the gun in first person between the rest and aimed offsets, then applies recoil. */
    public static boolean firstPerson(PoseStack pose, HumanoidArm arm,
                                      float partialTick, float equipProcess) {
        float k = eased(partialTick);
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // The equip animation lowers the gun.
        pose.translate(side * Mth.lerp(k, REST[0], AIMED[0]),
                Mth.lerp(k, REST[1], AIMED[1]) - equipProcess * 0.6f,
                Mth.lerp(k, REST[2], AIMED[2]));
        GunRecoil.firstPerson(pose, arm);
        return true;
    }

    /** Offset from the rest position to the current aim position. */
    public static float[] aimShift(float partialTick) {
        // Uses the same easing as firstPerson, so the shift matches the drawn gun.
        float k = eased(partialTick);
        return new float[]{
                (AIMED[0] - REST[0]) * k,
                (AIMED[1] - REST[1]) * k,
                (AIMED[2] - REST[2]) * k};
    }
}
