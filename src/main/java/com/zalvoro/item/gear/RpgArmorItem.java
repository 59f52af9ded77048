package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.registry.ModArmorMaterials;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * One piece of an {@link ArmorSet}. Defense, toughness and knockback resistance come from the
 * set's material; each piece adds the set's per-piece stats and its own {@link PieceTrait}. The
 * full-set bonuses are applied by {@link GearEvents}.
 */
public class RpgArmorItem extends ArmorItem implements LeveledItem {

    /**
     * The four armor slots, in the order fullSet checks them. Hands are never counted.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final ArmorSet set;
    /**
     * Built on the first call and kept for the item's lifetime. Later changes to the set's stats
     * are not picked up.
     */
    private ItemAttributeModifiers cached;

    /**
     * The level is halved with integer division, so levels 40 and 41 last equally long. A level-1
     * chestplate gets 16 × 13 = 208.
     */
    public RpgArmorItem(ArmorSet set, ArmorItem.Type type, Item.Properties props) {
        // Durability grows with the set level: a level-40 chestplate lasts as long as a diamond
        // one (16 × 33 = 528).
        super(ModArmorMaterials.get(set), type,
                props.stacksTo(1).durability(type.getDurability(13 + set.level / 2)));
        this.set = set;
    }

    public ArmorSet getSet() {
        return set;
    }

    /** The trait of this piece: the set's trait for this slot. */
    public PieceTrait getTrait() {
        return set.trait(getType());
    }

    @Override
    public int requiredLevel() {
        return set.level;
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (cached == null) {
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
            // The material's armor modifiers come first; the piece stats are added to them.
            for (ItemAttributeModifiers.Entry e : super.getDefaultAttributeModifiers().modifiers())
                b.add(e.attribute(), e.modifier(), e.slot());
            // Piece stats and the trait apply only while the piece is worn in its own slot.
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(getType().getSlot());
            // The set id plus the piece name, so each piece of a set gets different modifier ids.
            String base = set.id + "_" + getType().getName();
            // This index follows pieceStats order, so reordering the stats renames the modifier
            // ids.
            int i = 0;
            // Ids carry the piece, so the pieces of one set stack instead of replacing each other.
            for (ArmorSet.PieceStat stat : set.pieceStats()) {
                b.add(stat.attribute().get(), new AttributeModifier(
                        ZalvoRo.id("armor." + base + "." + i++), stat.amount(), stat.op()), group);
            }
            PieceTrait.Stat trait = getTrait().stat();
            // A trait without a stat adds no modifier.
            if (trait != null) {
                b.add(trait.attribute().get(), new AttributeModifier(
                        ZalvoRo.id("trait." + base), trait.amount(), trait.op()), group);
            }
            cached = b.build();
        }
        return cached;
    }

    /** How many pieces of {@code set} the entity wears. */
    public static int countPieces(LivingEntity e, ArmorSet set) {
        int n = 0;
        for (EquipmentSlot s : ARMOR)
            if (e.getItemBySlot(s).getItem() instanceof RpgArmorItem a && a.set == set) n++;
        return n;
    }

    /** The set worn in full (as many pieces as the body needs), or null. */
    @Nullable
    public static ArmorSet fullSet(LivingEntity e) {
        // Slots are checked head down, and the first one whose set is worn in enough pieces wins.
        // The count needed comes from requiredPieces and may depend on the entity.
        for (EquipmentSlot s : ARMOR) {
            if (e.getItemBySlot(s).getItem() instanceof RpgArmorItem a
                    && countPieces(e, a.set) >= a.set.requiredPieces(e)) {
                return a.set;
            }
        }
        return null;
    }

    /** Whether any worn piece carries the trait. */
    public static boolean hasTrait(LivingEntity e, PieceTrait t) {
        for (EquipmentSlot s : ARMOR)
            if (e.getItemBySlot(s).getItem() instanceof RpgArmorItem a && a.getTrait() == t) return true;
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("armorset.zalvoro." + set.id).withStyle(ChatFormatting.GOLD));
        PieceTrait trait = getTrait();
        // The trait is read without a null check, so every set must define a trait for every slot.
        tooltip.add(Component.literal("+ ").append(trait.displayName()).withStyle(ChatFormatting.AQUA));
        tooltip.add(trait.description().copy().withStyle(ChatFormatting.GRAY));
    }
}
