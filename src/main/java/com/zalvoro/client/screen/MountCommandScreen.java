/*
 * Shows three order buttons for an entity. Each click sends the button's index, 0 to 2, with the
 * entity's network id in a MountCommandPayload and closes the screen. The highlighted order is
 * allyOrder when one is given; otherwise it is read from the entity if it implements
 * MountCommands. tick closes the screen once the entity dies, the local player is gone, or the
 * entity is more than 20 blocks away.
 */
package com.zalvoro.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Compact order picker for a mount or an ally — follow / stay / wander (the
 * ally variant labels the third order patrol). Closes when the entity dies or
 * moves out of range.
 */
public class MountCommandScreen extends Screen {

    private static final int W = 180;
    private static final int H = 118;
    /**
     * The array index is the order id sent to the server.
     */
    private static final String[] KEYS = {"follow", "stay", "wander"};

    private final Entity entity;
    private final int allyOrder; // -1 = mount screen
    private int left;
    private int top;

    /**
     * A mount screen passes -1, so the current order is read from the entity.
     */
    public MountCommandScreen(Entity entity) {
        this(entity, -1);
    }

    public MountCommandScreen(Entity entity, int allyOrder) {
        super(Component.translatable("screen.zalvoro.mount.title"));
        this.entity = entity;
        this.allyOrder = allyOrder;
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;
        // Stays -1 when there is no ally order and the entity is not a MountCommands, so no button
        // is highlighted.
        int current = allyOrder >= 0 ? allyOrder
                : entity instanceof com.zalvoro.entity.MountCommands mc ? mc.getMountCommand() : -1;
        for (int i = 0; i < KEYS.length; i++) {
            // A copy of i is needed because the lambda can only capture effectively final
            // variables.
            int cmd = i;
            // The ally screen's third option is patrol — same order id, re-worded.
            Component label = Component.translatable(allyOrder >= 0 && i == 2
                            ? "screen.zalvoro.ally.patrol" : "screen.zalvoro.mount." + KEYS[i]);
            if (cmd == current) label = label.copy().withStyle(net.minecraft.ChatFormatting.GREEN);
            addRenderableWidget(OrnateButton.builder(label, btn -> {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new com.zalvoro.network.payload.MountCommandPayload(
                                        entity.getId(), cmd));
                        onClose();
                    }).bounds(left + 15, top + 26 + i * 24, W - 30, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The entity's display name serves as the heading.
        GuiDraw.fitCentered(g, font, entity.getDisplayName(), width / 2, top + 10, W - 20, 0xFFE8C860);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        GuiDraw.panel(g, left, top, W, H);
    }

    @Override
    public void tick() {
        // 400 is the squared distance, i.e. 20 blocks.
        if (!entity.isAlive() || minecraft.player == null
                || minecraft.player.distanceToSqr(entity) > 400) onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
