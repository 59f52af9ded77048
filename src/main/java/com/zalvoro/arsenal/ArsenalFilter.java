package com.zalvoro.arsenal;

import com.zalvoro.item.ArmageddonEvilItem;
import com.zalvoro.item.ArtifactItem;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.item.DrinkableItem;
import com.zalvoro.item.FireballWandItem;
import com.zalvoro.item.GuildStaffItem;
import com.zalvoro.item.ManaFocus;
import com.zalvoro.item.MistHornItem;
import com.zalvoro.item.NpcTomeItem;
import com.zalvoro.item.ResurrectionWandItem;
import com.zalvoro.item.RuneTabletItem;
import com.zalvoro.item.SkillBookItem;
import com.zalvoro.item.SpellScrollItem;
import com.zalvoro.item.TrophyItem;
import com.zalvoro.item.gear.GinnungagapItem;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModTags;

import javax.annotation.Nullable;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.neoforge.common.Tags;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * What may go into the {@link Arsenal}: arms, armour, artifacts, magic,
 * scrolls, potions and loot. Everything else is refused.
 */
public final class ArsenalFilter {

    private ArsenalFilter() {}

    /** Reasons an item earns its place in the arsenal. */
    public enum Category { WEAPON, ARMOR, ARTIFACT, MAGIC, SCROLL, POTION, LOOT }

    /** Whether {@code stack} may be stored. */
    public static boolean allowed(ItemStack stack) {
        // Admission is exactly "has a category", so the filter and the categories cannot disagree.
        return category(stack) != null;
    }

    /**
     * The category that admits {@code stack}, or {@code null} when it is refused.
     * Order matters a little: a spell scroll is a scroll before it is magic.
     */
    public static @Nullable Category category(ItemStack stack) {
        // Empty stacks are refused even though they would fit no category anyway, which skips the
        // curio lookup.
        if (stack.isEmpty()) return null;
        // Checks run in order and the first match wins, so an item matching several groups takes
        // the earliest one.
        Item item = stack.getItem();
        // 1. scrolls
        if (item instanceof SpellScrollItem || item == ModItems.BLANK_SCROLL.get())
            return Category.SCROLL;
        // 2. things to drink or throw
        if (item instanceof PotionItem || item instanceof DrinkableItem) return Category.POTION;
        // 3. artifacts and curios
        if (item instanceof ArtifactItem || item instanceof ICurioItem || curio(stack)
                || item instanceof DeathOrbItem || item instanceof ArmageddonEvilItem
                || item instanceof GinnungagapItem) return Category.ARTIFACT;
        // 4. weapons
        if (item instanceof SwordItem || item instanceof AxeItem || item instanceof ProjectileWeaponItem
                || item instanceof TridentItem || item instanceof MaceItem
                || stack.is(Tags.Items.MELEE_WEAPON_TOOLS) || stack.is(Tags.Items.RANGED_WEAPON_TOOLS)
                || stack.is(Tags.Items.TOOLS_BOW) || stack.is(Tags.Items.TOOLS_CROSSBOW)
                || stack.is(Tags.Items.TOOLS_SPEAR) || stack.is(Tags.Items.TOOLS_MACE)) return Category.WEAPON;
        // 5. things to wear
        if (item instanceof ArmorItem || item instanceof ShieldItem
                || stack.is(Tags.Items.ARMORS) || stack.is(Tags.Items.TOOLS_SHIELD)) return Category.ARMOR;
        // 6. things to cast with
        if (item instanceof ManaFocus || item instanceof FireballWandItem
                || item instanceof GuildStaffItem
                || item instanceof NpcTomeItem
                || item instanceof MistHornItem
                || item instanceof SkillBookItem
                || item instanceof RuneTabletItem
                || item == ModItems.BLANK_TABLET.get()
                || item instanceof ResurrectionWandItem
                || item == Items.TOTEM_OF_UNDYING || item == Items.ENCHANTED_BOOK) return Category.MAGIC;
        // 7. trophies and mob loot
        if (item instanceof TrophyItem || stack.is(ModTags.MOB_LOOT)) return Category.LOOT;
        return null;
    }

    /** A Curios item that did not announce itself by interface. */
    private static boolean curio(ItemStack stack) {
        // any tag in the curios namespace counts; otherwise ask the Curios API,
        // treating a failing lookup as "not a curio"
        if (stack.getTags().anyMatch(t -> t.location().getNamespace().equals("curios"))) return true;
        // The Curios API lookups are guarded, so an exception here makes the item not a curio
        // instead of failing the whole filter.
        try {
            return CuriosApi.getCurio(stack).isPresent()
                    || !CuriosApi.getItemStackSlots(stack).isEmpty();
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
