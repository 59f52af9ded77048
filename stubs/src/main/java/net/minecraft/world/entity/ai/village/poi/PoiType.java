// Stand-in for Minecraft's PoiType (the game can't be had here): a kind of point of interest; the stand-in tracks none.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(int maxTickets, int validRange) {
}
