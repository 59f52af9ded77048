package com.zalvoro.item;

import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModDataComponents;
import com.zalvoro.rpg.ClassTraits;
import com.zalvoro.rpg.Talent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

/**
 * Single source of truth for the item-level system: natural level heuristic,
 * requirement check, and item info access.
 */
public final class ItemLevels {

    private ItemLevels() {}

    /**
     * Concurrent map, since levels may be queried from several threads; the natural level of an
     * item never changes after first lookup.
     */
    private static final Map<Item, Integer> CACHE = new ConcurrentHashMap<>();

    /** Makes every damageable item unbreakable, without the tooltip line. */
    public static void onModifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        // Unbreakable(false) hides the tooltip line.
        event.modifyMatching(item -> item.components().has(DataComponents.MAX_DAMAGE),
                builder -> builder.set(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    // ---- access ----

    /** Whether the item is registered under the mod's namespace. */
    public static boolean inLevelSystem(Item item) {
        return "zalvoro".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace());
    }

    /** Item level of a stack: info component, otherwise the natural level. */
    public static int getLevel(ItemStack stack) {
        // Items outside the mod namespace always have level 0 and therefore always pass the
        // requirement.
        if (stack.isEmpty() || !inLevelSystem(stack.getItem())) return 0;
        ItemInfo info = stack.get(ModDataComponents.ITEM_INFO.get());
        return info != null ? info.level() : baseLevel(stack.getItem());
    }

    public static ItemGrade getGrade(ItemStack stack) {
        if (stack.isEmpty() || !inLevelSystem(stack.getItem())) return ItemGrade.LOW;
        ItemInfo info = stack.get(ModDataComponents.ITEM_INFO.get());
        return info == null ? ItemGrade.LOW : info.gradeEnum();
    }

    /**
     * Requirement check: players need the required level, lowered by the artifact
     * talent and, for weapons, by the class bonus; creative mode is exempt.
     */
    public static boolean meetsRequirement(Player player, ItemStack stack) {
        int required = getLevel(stack);
        // Levels 0 and 1 are open to everyone.
        if (required <= 1 || player.getAbilities().instabuild) return true;
        if (player.getData(ModAttachments.PLAYER_DATA).getTalent() == Talent.ARTIFACT_AFFINITY) {
            // Required levels may drop to zero or below here, which any player level meets.
            required -= 10;
        }
        if (isWeapon(stack)) {
            required -= ClassTraits.weaponLevelBonus(player.getData(ModAttachments.PLAYER_DATA).passiveClass());
        }
        return player.getData(ModAttachments.PLAYER_DATA).getLevel() >= required;
    }

    /** Requirement check for any wearer: players as above, custom NPCs by NPC level, others always pass. */
    public static boolean meetsRequirement(LivingEntity wearer, ItemStack stack) {
        if (wearer instanceof Player player) return meetsRequirement(player, stack);
        // NPCs get no talent or class reductions.
        if (wearer instanceof CustomNpcEntity npc) return npc.getNpcLevel() >= getLevel(stack);
        return true;
    }

    /** Writes the item info component onto a stack. */
    public static ItemStack withInfo(ItemStack stack, int level, ItemGrade grade) {
        stack.set(ModDataComponents.ITEM_INFO.get(), new ItemInfo(level, grade.ordinal()));
        return stack;
    }

    /** A weapon for the level/damage-scaling system: tool tier, trident, mace, or anything with base attack damage. */
    public static boolean isWeapon(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof TieredItem || item instanceof TridentItem || item instanceof MaceItem) {
            return true;
        }
        // Any item whose default modifiers add attack damage counts, even without a tool tier.
        return weaponDamage(item) > 0;
    }

    // ---- natural item level (0-100) ----

    /**
     * A mod item's natural level: the LeveledItem contract if present, otherwise
     * fixed values for a few items and heuristics from armor material, tool tier
     * or attack damage. Cached per item.
     */
    public static int baseLevel(Item item) {
        if (!inLevelSystem(item)) return 0;
        // Results are cached per item, so changes to the heuristics apply only after restart.
        return CACHE.computeIfAbsent(item, ItemLevels::computeBaseLevel);
    }

    private static int computeBaseLevel(Item item) {
        // LeveledItem is checked first, so an explicit level overrides every heuristic below.
        if (item instanceof LeveledItem leveled) return leveled.requiredLevel();
        if (item == Items.TRIDENT) return 25;
        if (item == Items.MACE) return 30;
        if (item == Items.CROSSBOW) return 5;
        if (item == Items.BOW || item == Items.SHIELD) return 1;
        if (item instanceof ArmorItem armor) return armorLevel(armor);
        if (item instanceof TieredItem tiered) return tierLevel(tiered.getTier());
        double damage = weaponDamage(item);
        // Example: 6 attack damage gives (6 − 2) × 4 = 16.
        if (damage > 0) return clamp((int) Math.round((damage - 2.0) * 4.0));
        return 0;
    }

    private static int armorLevel(ArmorItem armor) {
        var key = armor.getMaterial().unwrapKey();
        // Vanilla materials use fixed levels; anything else, including unknown vanilla paths,
        // falls through to the score.
        if (key.isPresent() && key.get().location().getNamespace().equals("minecraft")) {
            switch (key.get().location().getPath()) {
                case "leather": return 1;
                case "gold", "chainmail": return 5;
                case "iron", "armadillo": return 10;
                case "turtle": return 15;
                case "diamond": return 20;
                case "netherite": return 35;
                default: break; // modded material -> heuristic
            }
        }
        ArmorMaterial material = armor.getMaterial().value();
        int def = 0;
        for (int value : material.defense().values()) def += value;
        // Example: defense total 20, toughness 2, no knockback resistance gives score 28 and level
        // round(21 × 1.1) = 23.
        double score = def + 4.0 * material.toughness() + 40.0 * material.knockbackResistance();
        return clamp((int) Math.round((score - 7) * 1.1));
    }

    private static int tierLevel(Tier tier) {
        if (tier == Tiers.WOOD) return 1;
        if (tier == Tiers.STONE) return 5;
        if (tier == Tiers.GOLD) return 5;
        if (tier == Tiers.IRON) return 10;
        if (tier == Tiers.DIAMOND) return 20;
        if (tier == Tiers.NETHERITE) return 35;
        // Modded tiers: the added damage gives a rough estimate.
        return clamp(Math.round(tier.getAttackDamageBonus() * 9) + 1);
    }

    // ---- weapon base damage ----

    /** Base damage for the grade percentage: attack damage modifier + 1, at least 7. */
    public static double weaponBaseDamage(Item item) {
        // The floor of 7 keeps weak weapons' grade bonus from becoming tiny; 3 damage still scales
        // from 7.
        return Math.max(7.0, weaponDamage(item) + 1.0);
    }

    private static double weaponDamage(Item item) {
        ItemAttributeModifiers mods = item.components().get(DataComponents.ATTRIBUTE_MODIFIERS);
        // Weapons that build their modifiers in code (RpgWeaponItem) leave the component empty.
        if (mods == null || mods.modifiers().isEmpty()) mods = item.getDefaultAttributeModifiers(new ItemStack(item));
        double total = 0;
        for (var entry : mods.modifiers()) {
            // Only flat ADD_VALUE attack damage is summed; multiplier operations are ignored.
            if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                    && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                total += entry.modifier().amount();
            }
        }
        return total;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
