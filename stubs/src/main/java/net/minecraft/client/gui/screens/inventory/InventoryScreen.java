// Stand-in for Minecraft's InventoryScreen (the game can't be had here): only what this mod calls, kept plain; nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(InventoryMenu menu, Inventory playerInventory) {
        super(menu, playerInventory, Component.translatable("container.crafting"));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x0, int y0, int x1, int y1,
                                                           int scale, float yOffset, float mouseX, float mouseY,
                                                           LivingEntity entity) {}
}
