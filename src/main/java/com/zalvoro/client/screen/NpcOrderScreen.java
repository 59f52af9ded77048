/*
 * Shows a centered order panel for one NPC and turns each button press into an NpcOrderPayload
 * sent to the server, carrying the NPC's entity id, an order kind and a value. init lays out the
 * buttons from the NPC's state at that moment, render draws headings and hints from the NPC's live
 * state, and renderBackground draws the frame at the same origin. Most buttons close the screen
 * after sending, and tick closes it once the NPC dies, the player leaves a 20-block radius or
 * stops being the owner.
 */
package com.zalvoro.client.screen;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.network.payload.NpcOrderPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Order panel for an owned NPC: stance, mode, follow distance, mount, inventory and unequip. */
public class NpcOrderScreen extends Screen {

    /**
     * Panel size in pixels: init centers with it and renderBackground draws the frame with it, so
     * the button offsets below assume this 220 by 232 box.
     */
    private static final int W = 220;
    private static final int H = 232;

    private final CustomNpcEntity npc;
    /**
     * Panel origin, recomputed on every init and read by render and renderBackground.
     */
    private int left;
    private int top;

    public NpcOrderScreen(CustomNpcEntity npc) {
        super(Component.translatable("screen.zalvoro.npc.title"));
        this.npc = npc;
    }

    @Override
    protected void init() {
        // For example, a 420-pixel-wide screen gives left = (420 - 220) / 2 = 100.
        left = (this.width - W) / 2;
        top = (this.height - H) / 2;
        int bw = 90;
        // Two 90-wide buttons at left+15 and left+115 end at left+205, leaving a 15-pixel margin
        // on each side of the 220 panel.
        toggle(left + 15, top + 32, bw, "stance.aggressive",
                NpcOrderPayload.STANCE, CustomNpcEntity.STANCE_AGGRESSIVE, npc.getStance());
        toggle(left + 25 + bw, top + 32, bw, "stance.neutral",
                NpcOrderPayload.STANCE, CustomNpcEntity.STANCE_NEUTRAL, npc.getStance());
        toggle(left + 15, top + 76, bw, "order.follow",
                NpcOrderPayload.ORDER, CustomNpcEntity.MODE_FOLLOW, npc.getMode());
        toggle(left + 25 + bw, top + 76, bw, "order.patrol",
                NpcOrderPayload.ORDER, CustomNpcEntity.MODE_PATROL, npc.getMode());
        // Three 60-wide buttons sit at left+15, left+80 and left+145, with 5-pixel gaps, ending at
        // left+205.
        int tw = 60;
        toggle(left + 15, top + 120, tw, "distance.close",
                NpcOrderPayload.FOLLOW_DISTANCE, CustomNpcEntity.FOLLOW_CLOSE, npc.getFollowDistance());
        toggle(left + 20 + tw, top + 120, tw, "distance.normal",
                NpcOrderPayload.FOLLOW_DISTANCE, CustomNpcEntity.FOLLOW_NORMAL, npc.getFollowDistance());
        toggle(left + 25 + 2 * tw, top + 120, tw, "distance.far",
                NpcOrderPayload.FOLLOW_DISTANCE, CustomNpcEntity.FOLLOW_FAR, npc.getFollowDistance());
        // Dismount while the NPC is riding, otherwise mount.
        addRenderableWidget(OrnateButton.builder(Component.translatable(npc.isPassenger()
                        ? "screen.zalvoro.npc.dismount" : "screen.zalvoro.npc.mount"), b -> {
                    // The label was chosen in init, but the order is chosen again at click time,
                    // so the payload follows the NPC's riding state when pressed.
                    PacketDistributor.sendToServer(
                            new NpcOrderPayload(npc.getId(), npc.isPassenger()
                                    ? NpcOrderPayload.DISMOUNT : NpcOrderPayload.MOUNT, 0));
                    onClose();
                }).bounds(left + 15, top + 156, 190, 20).build());
        // Unlike the other buttons, this one leaves the screen open after sending.
        addRenderableWidget(OrnateButton.builder(
                Component.translatable("screen.zalvoro.npc.inventory"),
                b -> PacketDistributor.sendToServer(
                        new NpcOrderPayload(npc.getId(), NpcOrderPayload.INVENTORY, 0)))
                .bounds(left + 15, top + 180, 190, 20).build());
        addRenderableWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.npc.unequip"),
                b -> {
                    PacketDistributor.sendToServer(
                            new NpcOrderPayload(npc.getId(), NpcOrderPayload.UNEQUIP, 0));
                    onClose();
                }).bounds(left + 15, top + 204, 190, 20).build());
    }

    /**
     * Adds one order button whose label turns green when its value equals the NPC's value read in
     * init; pressing it sends kind and value, then closes.
     */
    private void toggle(int x, int y, int w, String key, int kind, int value, int current) {
        Component label = Component.translatable("screen.zalvoro.npc." + key);
        // copy() is needed to get a mutable component that can take the style.
        if (value == current) label = label.copy().withStyle(ChatFormatting.GREEN);
        addRenderableWidget(OrnateButton.builder(label, b -> {
            PacketDistributor.sendToServer(new NpcOrderPayload(npc.getId(), kind, value));
            onClose();
        }).bounds(x, y, w, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        GuiDraw.fitCentered(g, font, npc.getDisplayName(), width / 2, top + 8, 200, 0xFFE8C860);
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.stance"), left + 15, top + 21, 190, 0xFFFFFFFF);
        // Any stance other than neutral shows the aggressive hint, and likewise any mode other
        // than patrol shows the follow hint below.
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.hint."
                + (npc.getStance() == CustomNpcEntity.STANCE_NEUTRAL ? "neutral" : "aggressive")),
                left + 15, top + 55, 190, 0xFFA0A0A0);
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.order"), left + 15, top + 65, 190, 0xFFFFFFFF);
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.hint."
                + (npc.getMode() == CustomNpcEntity.MODE_PATROL ? "patrol" : "follow")),
                left + 15, top + 99, 190, 0xFFA0A0A0);
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.distance"), left + 15, top + 109, 190, 0xFFFFFFFF);
        // Any other value gets the "normal" hint, so an out-of-range distance still has a label.
        String distance = switch (npc.getFollowDistance()) {
            case CustomNpcEntity.FOLLOW_CLOSE -> "close";
            case CustomNpcEntity.FOLLOW_FAR -> "far";
            default -> "normal";
        };
        GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.npc.hint.distance."
                + distance), left + 15, top + 143, 190, 0xFFA0A0A0);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Drawn after the default background so the frame sits beneath the widgets and text that
        // render adds.
        GuiDraw.panel(graphics, left, top, W, H);
    }

    @Override
    public void tick() {
        // 400 is a squared distance, so the limit is 20 blocks: at 21 blocks, 441 > 400 and the
        // screen closes. These checks run every tick, so a change of owner also closes it.
        if (!npc.isAlive() || minecraft.player == null
                || minecraft.player.distanceToSqr(npc) > 400
                || !minecraft.player.getUUID().equals(npc.getOwnerUUID())) {
            onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
