// Stand-in for Minecraft's AxeItem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        // Only AXE_DIG; NeoForge also allows stripping, scraping and wax-off.
        return ability == ItemAbilities.AXE_DIG;
    }
}
