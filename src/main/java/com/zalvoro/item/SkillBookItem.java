package com.zalvoro.item;

import com.zalvoro.item.gear.GearClientBridge;
import com.zalvoro.magic.Resurrection;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.magic.WishUponAStar;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A spell tome. Right-click to inscribe its spell into your grimoire; the spell becomes usable
 * once you reach its required level.
 */
public class SkillBookItem extends Item {

    public SkillBookItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.RARE));
    }

    public static ItemStack of(String spellId) {
        ItemStack stack = new ItemStack(ModItems.SKILL_BOOK.get());
        stack.set(ModDataComponents.SPELL.get(), spellId);
        return stack;
    }

    @Nullable
    public static Spell spellOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.SPELL.get());
        return id == null ? null : Spells.get(id);
    }

    /**
     * Whether a player of the given class may inscribe the spell from a book. Spells the class can
     * already cast, and spells that never come as books, are excluded.
     */
    public static boolean canLearn(RpgClass cls, Spell spell) {
        // A null class can learn nothing; neither can a spell the class already casts, or one that
        // never appears as a book.
        if (cls == null || spell.usableBy(cls) || Spells.noBook(spell)) return false;
        // Resurrection spells follow their own learner rule before any of the general rules below.
        if (Resurrection.SPELLS.contains(spell.id())) return Resurrection.bookLearner(cls);
        if (Spells.bookOnly(spell)) return true;
        // Wish spells are readable by any class.
        if (WishUponAStar.isWish(spell)) return true;
        boolean mage = Spells.mageClass(cls);
        // Melee books are open only to melee and mage classes, and this check comes before the
        // blanket mage allowance.
        if (Spells.meleeBook(spell)) return Spells.melee(cls) || mage;
        if (mage) return true;
        // Spells cast only by the caster classes stay closed to other classes.
        boolean casterOnly = true;
        for (RpgClass c : spell.classes())
            if (c != RpgClass.MAGE && c != RpgClass.NECROMANCER && c != RpgClass.ILLUSIONIST) casterOnly = false;
        return !casterOnly;
    }

    /**
     * The catalogue of spells a book can hold for the given tier band: every spell whose tier sits
     * between {@code minTier} and {@code maxTier} inclusive. Spells with no class are excluded unless
     * they are book-only, and spells that never come as books are excluded.
     */
    public static List<Spell> candidates(int minTier, int maxTier) {
        List<Spell> out = new ArrayList<>();
        for (Spell s : Spells.all())
            if (s.tier() >= minTier && s.tier() <= maxTier
                    && (!s.classes().isEmpty() || Spells.bookOnly(s)) && !Spells.noBook(s)) out.add(s);
        return out;
    }

    /**
     * A uniformly random {@link #candidates tier-band} book, or {@link ItemStack#EMPTY} if the band is
     * empty. Order of {@code minTier}/{@code maxTier} doesn't matter.
     */
    public static ItemStack random(RandomSource random, int minTier, int maxTier) {
        // Bounds are sorted first, so random(r, 5, 2) draws from tiers 2 to 5 the same as
        // random(r, 2, 5).
        List<Spell> list = candidates(Math.min(minTier, maxTier), Math.max(minTier, maxTier));
        // Empty band gives EMPTY instead of calling nextInt(0), which would throw.
        if (list.isEmpty()) return ItemStack.EMPTY;
        return of(list.get(random.nextInt(list.size())).id());
    }

    @Override
    public Component getName(ItemStack stack) {
        Spell spell = spellOf(stack);
        if (spell == null) return super.getName(stack);
        return Component.translatable("item.zalvoro.skill_book.named", spell.displayName());
    }

    // Every tome has the enchantment glint, regardless of tier.
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Spell spell = spellOf(stack);
        if (spell == null) return InteractionResultHolder.pass(stack);
        // Learning happens only on the server; the client returns success for the swing without
        // touching player data.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);

        // The gates run in the order of their messages: class chosen, own class, race, hidden for
        // race, class rule, already known.
        PlayerRpgData data = sp.getData(ModAttachments.PLAYER_DATA);
        if (!data.hasChosen()) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.choose_first").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // A spell your class can already cast needs no book.
        if (spell.usableBy(data.getRpgClass())) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.skill_book.own_class",
                    spell.displayName()).withStyle(ChatFormatting.YELLOW), true);
            return InteractionResultHolder.fail(stack);
        }
        // Race gate.
        if (!Spells.allowedForRace(data.getRace(), spell)) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.no_magic_race")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // Spells hidden for the player's race can't be learned.
        if (Spells.hiddenForRace(data, spell)) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.skill_book.winged",
                    spell.displayName()).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (!canLearn(data.getRpgClass(), spell)) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.skill_book.class_forbidden",
                    spell.displayName()).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        // learn() returning false means the spell was already known; the book is then kept.
        if (!data.learn(spell.id())) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.skill_book.known",
                    spell.displayName()).withStyle(ChatFormatting.YELLOW), true);
            return InteractionResultHolder.fail(stack);
        }

        // Sync runs right after learning so the client sees the new spell before the book is
        // consumed.
        RpgSync.sync(sp);
        // Creative players keep the book after learning.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0F, 0.9F);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.4f);
        sp.serverLevel().sendParticles(ParticleTypes.ENCHANT, sp.getX(), sp.getY() + 1.2, sp.getZ(), 40, 0.5, 0.7, 0.5, 0.6);

        // Learning does not need the level; the message only says whether the spell can be used
        // now or needs spell.requiredLevel() first.
        Component msg = Spells.magicLevel(sp, data) >= spell.requiredLevel()
                ? Component.translatable("message.zalvoro.skill_book.learned", spell.displayName())
                : Component.translatable("message.zalvoro.skill_book.learned_later", spell.displayName(), spell.requiredLevel());
        sp.sendSystemMessage(msg.copy().withStyle(ChatFormatting.AQUA));
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Spell spell = spellOf(stack);
        if (spell == null) return;
        MutableComponent classes = Component.empty();
        if (Spells.bookOnly(spell))
            classes.append(Component.translatable("item.zalvoro.skill_book.any_class"));
        if (Spells.meleeBook(spell))
            classes.append(Component.translatable("item.zalvoro.skill_book.boss_buff_classes"));
        // Classes are listed in RpgClass declaration order, comma-separated, after any any-class
        // or melee-book labels.
        boolean first = true;
        for (RpgClass c : RpgClass.values()) {
            if (!spell.classes().contains(c)) continue;
            if (!first) classes.append(", ");
            classes.append(c.displayName());
            first = false;
        }
        tooltip.add(Component.translatable("item.zalvoro.skill_book.classes", classes).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.skill_book.tier", spell.tier(), spell.requiredLevel()).withStyle(ChatFormatting.GRAY));
        tooltip.add(spell.description().copy().withStyle(ChatFormatting.DARK_AQUA));

        // The local player can be null, and one with no class chosen gets only the generic use
        // hint.
        Player p = GearClientBridge.localPlayer();
        if (p != null && p.getData(ModAttachments.PLAYER_DATA).hasChosen()) {
            PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
            // Mirror the gates in use() so the tooltip never promises what the book won't deliver.
            if (spell.usableBy(d.getRpgClass()))
                tooltip.add(Component.translatable("item.zalvoro.skill_book.own_class").withStyle(ChatFormatting.YELLOW));
            else if (!Spells.allowedForRace(d.getRace(), spell))
                tooltip.add(Component.translatable("message.zalvoro.no_magic_race").withStyle(ChatFormatting.RED));
            else if (Spells.hiddenForRace(d, spell))
                tooltip.add(Component.translatable("message.zalvoro.skill_book.winged", spell.displayName()).withStyle(ChatFormatting.RED));
            else if (!canLearn(d.getRpgClass(), spell))
                tooltip.add(Component.translatable("item.zalvoro.skill_book.class_forbidden").withStyle(ChatFormatting.RED));
            else {
                // Mages get a note on damaging techniques.
                if (Spells.mageClass(d.getRpgClass()) && Spells.damagingTechnique(spell))
                    tooltip.add(Component.translatable("item.zalvoro.skill_book.mage_half")
                            .withStyle(ChatFormatting.GOLD));
                // Checked last so the class and race messages take priority over the known marker.
                if (d.hasLearned(spell.id()))
                    tooltip.add(Component.translatable("item.zalvoro.skill_book.known").withStyle(ChatFormatting.YELLOW));
                else
                    tooltip.add(Component.translatable("item.zalvoro.skill_book.use").withStyle(ChatFormatting.GOLD));
            }
        } else {
            tooltip.add(Component.translatable("item.zalvoro.skill_book.use").withStyle(ChatFormatting.GOLD));
        }
    }
}
