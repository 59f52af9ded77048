/*
 * Lets the player step through the skin names offered for their race and sub-race, showing each
 * one on their own model, and sends the chosen index to the server only when Apply is pressed. The
 * constructor looks up the list and the starting index and starts the preview at once, before init
 * runs. The index field is shared by the arrow buttons, the render code and the Apply button. Both
 * removed and onClose reset the preview with -1, so it is cleared whether the screen is closed by
 * a button or replaced by another screen.
 */
package com.zalvoro.client.screen;

import com.zalvoro.client.ClientData;
import com.zalvoro.client.RaceAppearance;
import com.zalvoro.network.payload.SetRaceSkinPayload;
import com.zalvoro.rpg.RaceSkins;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The colori picker: browses the skins available for the player's race and sub-race.
 *
 * <p>The chosen colori is previewed on the player model as soon as it is shown and
 * only sent to the server when applied; closing the screen clears the preview. If
 * the race has no coloris the screen closes straight away.</p>
 */
public class RaceSkinScreen extends Screen {

    /**
     * Panel size in pixels; init centres it on screen with left and top.
     */
    private static final int W = 220;
    private static final int H = 200;

    @Nullable
    private final Screen parent;
    /** The skins offered for the player's race and sub-race. */
    private final String[] coloris;
    /**
     * Position in coloris of the skin being previewed; shift keeps it inside 0..length-1.
     */
    private int index;
    private int left;
    private int top;

    public RaceSkinScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.zalvoro.coloris.title"));
        this.parent = parent;

        this.coloris = RaceSkins.coloris(ClientData.PLAYER.getRace(), ClientData.PLAYER.getSubRace());
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player the lineup starts at 0; otherwise RaceSkins.index works out the
        // starting position from the stored skin colour and the player's UUID.
        this.index = player == null
                ? 0
                : RaceSkins.index(coloris, ClientData.PLAYER.getSkinColor(), player.getUUID());

        // The preview starts here rather than in init, so the model already shows the current skin
        // when the screen first renders. If the list is empty, the onClose call in init clears the
        // preview again.
        RaceAppearance.previewSkin(index);
    }

    @Override
    protected void init() {
        // Centring example: a 480-wide window gives left = (480 - 220) / 2 = 130.
        left = (width - W) / 2;
        top = (height - H) / 2;
        // This check must come before the arrows are added, because Math.floorMod in shift throws
        // ArithmeticException when coloris.length is 0.
        if (coloris.length == 0) {
            onClose(); // nothing to pick
            return;
        }

        addRenderableWidget(OrnateButton.builder(Component.literal("◀"), b -> shift(-1))
                .bounds(left + 8, top + 88, 20, 20).build());
        addRenderableWidget(OrnateButton.builder(Component.literal("▶"), b -> shift(1))
                .bounds(left + W - 28, top + 88, 20, 20).build());

        addRenderableWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.coloris_apply"), b -> {
            // The server gets only the index. The client copy is then set without waiting for a
            // reply, so the new value shows at once.
            PacketDistributor.sendToServer(new SetRaceSkinPayload(index));
            ClientData.PLAYER.setSkinColor(index); // optimistic
            onClose();
        }).bounds(left + 10, top + H - 28, 96, 20).build());

        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(left + W - 96 - 10, top + H - 28, 96, 20).build());
    }

    /** Steps one skin along the lineup, wrapping at both ends, and previews it. */
    private void shift(int step) {
        // floorMod wraps in both directions: with 5 skins, index 0 and step -1 gives 4, and index
        // 4 and step +1 gives 0.
        index = Math.floorMod(index + step, coloris.length);
        RaceAppearance.previewSkin(index);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        GuiDraw.panel(g, left, top, W, H);
        GuiDraw.plate(g, left + 40, top + 24, W - 80, 124); // backdrop behind the player model
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // When there is no list or no player, only the widgets and background are drawn.
        if (coloris.length == 0 || minecraft == null || minecraft.player == null) return;

        GuiDraw.heading(g, font, Component.translatable("screen.zalvoro.coloris.title"),
                left + 10, top + 10, W - 20);

        int modelRight = left + W - 42;
        // The player model fills the box from left+42 to left+W-42 and from top+26 to top+H-54, at
        // scale 48, and turns to follow the mouse.
        InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                left + 42, top + 26, modelRight, top + H - 54, 48, 0.0625F,
                mouseX, mouseY, minecraft.player);

        // The skin name's translation key is built from the colori string at the current index.
        Component name = Component.translatable("screen.zalvoro.coloris." + coloris[index]);
        String count = (index + 1) + " / " + coloris.length;
        int countW = font.width(count) + 6;
        // The name is capped so that the count and the name together fit in W-20. If count is 30
        // wide and the name 250, nameW = min(250, 170) = 170 and x = left + (220 - 170 - 30) / 2 =
        // left + 10.
        int nameW = Math.min(font.width(name), W - 20 - countW);
        int y = top + H - 44;
        int x = left + (W - nameW - countW) / 2;
        g.drawString(font, count, x, y, GuiDraw.TEXT_DIM, false);
        GuiDraw.fit(g, font, name, x + countW, y, W - 20 - countW, GuiDraw.GOLD, false);
    }

    @Override
    public void removed() {
        // removed runs when another screen replaces this one without onClose, so the preview is
        // cleared here as well.
        RaceAppearance.previewSkin(-1);
        super.removed();
    }

    @Override
    public void onClose() {
        RaceAppearance.previewSkin(-1);
        // Returns to the screen that opened this one, or to no screen if parent is null.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
