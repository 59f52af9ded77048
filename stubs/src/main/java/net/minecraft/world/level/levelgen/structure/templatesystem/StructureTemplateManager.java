// Stand-in for Minecraft's StructureTemplateManager (the host can't be had here): no templates are loaded here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
