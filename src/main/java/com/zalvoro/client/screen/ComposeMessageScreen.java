/*
 * Lets the player type one message of up to 256 characters and send it to the server as a
 * SendMessagePayload, then returns to the screen it was opened from. The typed text lives in a
 * field that outlasts re-initialisation, and a responder on the edit box keeps that field and the
 * send button's state in step. Enter in the box and the send button both go through send, which
 * checks the same rule the button shows.
 */
package com.zalvoro.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.zalvoro.client.ClientMailbox;
import com.zalvoro.network.payload.SendMessagePayload;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Screen for writing a message to the player's guild; sending needs non-blank text and a guild. */
public class ComposeMessageScreen extends Screen {
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 170;

    @Nullable
    private final Screen parent;
    /**
     * Held outside the widget because init rebuilds the edit box, for example after a window
     * resize, and restores its value from here.
     */
    private String text = "";
    private int left;
    private int top;
    private EditBox box;
    private Button sendButton;

    public ComposeMessageScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.zalvoro.compose.title_guild"));
        this.parent = parent;
    }

    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.compose." + key, args);
    }

    @Override
    protected void init() {
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - PANEL_H) / 2;
        this.box = new EditBox(this.font, this.left, this.top + 50, PANEL_W, 16, t("text_hint"));
        // This 256 must match the limit used for the length counter in render.
        this.box.setMaxLength(256);
        this.box.setValue(this.text);
        this.box.setHint(t("text_hint").copy().withStyle(ChatFormatting.DARK_GRAY));
        this.box.setResponder(s -> {
            this.text = s;
            // The button is created after the box, hence the null check. Guild membership is read
            // only here and in init, so send checks it again.
            if (this.sendButton != null) this.sendButton.active = this.canSend();
        });
        this.addRenderableWidget(this.box);
        this.setInitialFocus(this.box);
        this.sendButton = this.addRenderableWidget(OrnateButton
                .builder(t("send"), b -> this.send())
                .bounds(this.left, this.top + PANEL_H - 26, 170, 16)
                .build());
        this.sendButton.active = this.canSend();
        this.addRenderableWidget(OrnateButton
                .builder(Component.translatable("gui.cancel"), b -> this.onClose())
                .bounds(this.left + PANEL_W - 98, this.top + PANEL_H - 26, 98, 16)
                .build());
    }

    private boolean canSend() {
        return !this.text.isBlank() && ClientMailbox.inGuild();
    }

    private void send() {
        // Checked again because Enter reaches send without going through the button.
        if (!this.canSend()) return;
        // The payload carries the text with outer whitespace stripped, so "  hi " is sent as "hi".
        PacketDistributor.sendToServer(new SendMessagePayload(this.text.strip()));
        this.text = "";
        this.onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter sends only while the box has focus; other keys, Escape included, go to the parent
        // handling, which ends in onClose.
        if (this.box != null && this.box.isFocused() && (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER)) {
            this.send();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        GuiDraw.panel(graphics, this.left - 10, this.top - 10, PANEL_W + 20, PANEL_H + 20);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        GuiDraw.heading(graphics, this.font, t("title_guild"), this.left, this.top + 4, PANEL_W);
        GuiDraw.fit(graphics, this.font, t("to_guild", ClientMailbox.guildName()), this.left, this.top + 26, PANEL_W, -1522854);
        // The counter switches to the warning colour once the text reaches the 256-character
        // limit.
        int over = this.text.length() >= 256 ? -34198 : -8357786;
        GuiDraw.fit(graphics, this.font,
                t("length", this.text.length(), 256), this.left, this.top + 72, PANEL_W, over);
        if (!ClientMailbox.inGuild()) {
            GuiDraw.fit(graphics, this.font, t("no_guild"), this.left, this.top + 96, PANEL_W, -34198);
        }
        GuiDraw.fit(graphics, this.font, t("hint"), this.left, this.top + 120, PANEL_W, -8357786);
    }

    @Override
    public void onClose() {
        // A null parent closes the screen and returns to the game.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player game running while the screen is open.
        return false;
    }
}
