// Stand-in for Minecraft's EntityAnchorArgument (the game can't be had here): the anchor an entity looks from.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES
    }
}
