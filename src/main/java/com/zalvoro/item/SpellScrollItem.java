package com.zalvoro.item;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A single-use {@link Spell} scroll, stacking up to 16. Each scroll names one
 * spell in the {@link ModDataComponents#SPELL} data component ({@link #of});
 * using it casts that spell and consumes the scroll unless in creative mode.
 */
public class SpellScrollItem extends Item {

    public SpellScrollItem(Properties properties) {
        // Overrides any stack size passed in properties, so every scroll stacks to 16 however it
        // was registered.
        super(properties.stacksTo(16));
    }

    /** A scroll holding the given spell id. */
    public static ItemStack of(String spellId) {
        // The spell id is stored as a data component, so two scrolls stack only when their ids
        // match.
        ItemStack stack = new ItemStack(ModItems.SPELL_SCROLL.get());
        stack.set(ModDataComponents.SPELL.get(), spellId);
        return stack;
    }

    /** The spell this scroll holds, or {@code null} if the stack has no spell id. */
    @Nullable
    public static Spell spellOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.SPELL.get());
        return id == null ? null : Spells.get(id);
    }

    @Override
    public Component getName(ItemStack stack) {
        Spell spell = spellOf(stack);
        return spell == null
            ? super.getName(stack)
            : Component.translatable("item.zalvoro.spell_scroll.named", spell.displayName());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Spell spell = spellOf(stack);
        // A scroll with no spell id does nothing and lets other interactions handle the click.
        if (spell == null) return InteractionResultHolder.pass(stack);

        // Book-only spells can't be cast from a scroll.
        if (Spells.bookOnly(spell)) {
            // The message is sent only from the server, so it appears once; both sides still
            // return fail so client and server agree.
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.zalvoro.book_only_spell",
                    spell.displayName()).withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // Physical arts can't be cast from a scroll either.
        if (Spells.physicalScrollBanned(spell)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.zalvoro.scroll.physical_art",
                    spell.displayName()).withStyle(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // The class checks and the cast run only on the server, where the player's attached RPG
        // data is read and the cast resolved.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            RpgClass cls = sp.getData(ModAttachments.PLAYER_DATA).getRpgClass();
            // Melee arts stay with melee classes; mage classes may only use
            // the physical buffs among them.
            if (Spells.meleeBook(spell) && !Spells.melee(cls)
                && !(Spells.mageClass(cls) && Spells.physicalBuff(spell))) {
                // Melee arts are refused unless the class is melee, or the class is a mage class
                // and the art is a physical buff.
                sp.displayClientMessage(Component.translatable("message.zalvoro.melee_art_only",
                    spell.displayName()).withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // The scroll is only used up when the cast succeeds.
            if (SpellCaster.tryCast(sp, spell.id(), true)) {
                // Creative players keep the scroll; everyone else loses one from the stack.
                if (!sp.getAbilities().instabuild) stack.shrink(1);
                // The 20-tick (one second) cooldown is added only after a successful cast, so a
                // failed cast can be retried at once.
                sp.getCooldowns().addCooldown(this, 20);
            }
        }
        // The client always reports success; the server does too unless a check above returned
        // fail.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        Spell spell = spellOf(stack);
        if (spell == null) return;
        tooltip.add(spell.tierName().copy().withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(spell.description().copy().withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.spell_scroll.desc")
            .withStyle(ChatFormatting.DARK_GRAY));
        if (Spells.meleeBook(spell)) {
            tooltip.add(Component.translatable(Spells.physicalBuff(spell)
                    ? "item.zalvoro.spell_scroll.boss_buff"
                    : "item.zalvoro.spell_scroll.melee_only")
                .withStyle(ChatFormatting.GOLD));
        }
        // Written as Boolean.TRUE.equals so a stack without the inscribed component counts as not
        // inscribed.
        if (Boolean.TRUE.equals(stack.get(ModDataComponents.INSCRIBED.get()))) {
            tooltip.add(Component.translatable("item.zalvoro.spell_scroll.inscribed")
                .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
