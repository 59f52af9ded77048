// Stand-in for Minecraft's DamageType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.0F);
    }
}
