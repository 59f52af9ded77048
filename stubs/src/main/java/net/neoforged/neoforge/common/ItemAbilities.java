// Stand-in for NeoForge's ItemAbilities (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.common;

public class ItemAbilities {
    public static final ItemAbility AXE_DIG = ItemAbility.get("axe_dig");
    public static final ItemAbility SHIELD_BLOCK = ItemAbility.get("shield_block");
}
