package com.zalvoro.item;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellColors;
import com.zalvoro.magic.Spells;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Held in either hand, the orb boosts spells: those of its attuned colours by {@link #ELEMENT_BOOST}, every other spell that is
 * neither racial nor physical by {@link #OTHER_BOOST}.
 */
public class AmplificationOrbItem extends Item implements LeveledItem {
    /** Level required to use the orb. */
    public static final int LEVEL = 24;

    /** Multiplier for spells of the attuned colours while the orb's held. */
    public static final float ELEMENT_BOOST = 1.30f;
    /** Multiplier for every other eligible spell. */
    public static final float OTHER_BOOST = 1.10f;

    public AmplificationOrbItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() { return LEVEL; }

    /** Is an amplification orb in either hand. */
    public static boolean held(LivingEntity caster) {
        // Only the item type matters; a second orb in the other hand doesn't stack the boost.
        return caster.getMainHandItem().getItem() instanceof AmplificationOrbItem
            || caster.getOffhandItem().getItem() instanceof AmplificationOrbItem;
    }

    /**
     * The power multiplier the orb grants {@code spell}: {@link #ELEMENT_BOOST} for a spell of an attuned colour, {@link #OTHER_BOOST}
     * for any other spell, and 1 when the orb isn't held or the spell is racial or physical.
     */
    public static float factor(LivingEntity caster, Spell spell) {
        // Racial and physical spells are never boosted, even with the orb held.
        if (!held(caster) || Spells.isRacial(spell) || Spells.isPhysical(spell)) return 1.0f;
        int element = SpellColors.of(spell);
        // the two attuned spell colours get the full boost
        if (element == 0xFF6A1A || element == 0xD8F4FF) return ELEMENT_BOOST;
        return OTHER_BOOST;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // Shows the boost as a percentage; 1.30f becomes 30 and 1.10f becomes 10. Rounding covers
        // float error such as 0.29999.
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1",
            Math.round((ELEMENT_BOOST - 1) * 100)).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2",
            Math.round((OTHER_BOOST - 1) * 100)).withStyle(ChatFormatting.AQUA));
    }
}
