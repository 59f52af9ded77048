/*
 * Casts a fixed spell when used on the server. It spends one talisman and starts a one-second
 * cooldown only when SpellCaster.tryCast reports success. The tooltip reads the spell's name and
 * description from Spells.
 */
package com.zalvoro.item;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.Spells;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * One of Entoma's talismans: a single-use charm that casts its spell the way a scroll does, and
 * is used up when the cast succeeds.
 */
public class TalismanItem extends Item {

    /**
     * Looked up in Spells for the tooltip and passed to SpellCaster on use.
     */
    private final String spellId;

    public TalismanItem(Properties properties, String spellId) {
        super(properties);
        this.spellId = spellId;
    }

    public String spellId() {
        return spellId;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only returns; casting happens only on the server.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // Same path as a scroll: the talisman is only spent on a successful cast.
            if (SpellCaster.tryCast(sp, spellId, true)) {
                if (!sp.getAbilities().instabuild) stack.shrink(1);
                // The cooldown is set on the item, so every stack of this talisman waits 20 ticks,
                // even in creative.
                sp.getCooldowns().addCooldown(this, 20);
            }
        }
        // Reported as success on the client and as consume on the server, whether or not the cast
        // worked.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Spell spell = Spells.get(spellId);
        // An id that Spells does not know leaves only the generic line.
        if (spell != null) {
            tooltip.add(spell.displayName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(spell.description().copy().withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("item.zalvoro.talisman.desc").withStyle(ChatFormatting.DARK_GRAY));
    }
}
