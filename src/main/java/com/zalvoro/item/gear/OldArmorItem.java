/*
 * Builds an armor piece for one Old Armor kind and slot, with its material, level requirement and
 * stack limit of one fixed at construction. The attribute modifiers are computed lazily on first
 * request and then reused: kinds without a speed value keep the material's modifiers, while others
 * get a copy with a movement-speed modifier for the piece's slot.
 */
package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.registry.ModArmorMaterials;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Old Armor piece: a thin {@link ArmorItem} over {@link ModArmorMaterials#old}.
 *
 * Level is enforced like other mod gear (see {@link LeveledItem}).
 * Kinds with a non-zero {@link OldArmorKind#speed} add a movement speed
 * modifier to each piece.
 */
public class OldArmorItem extends ArmorItem implements LeveledItem {
    private final OldArmorKind kind;
    /**
     * Filled on the first call to getDefaultAttributeModifiers and reused for every later call.
     */
    private ItemAttributeModifiers cached;

    public OldArmorItem(OldArmorKind kind, ArmorItem.Type type, Properties properties) {
        // Durability is the vanilla per-slot value for this armor type scaled by 9.
        super(ModArmorMaterials.old(kind), type, properties.stacksTo(1).durability(type.getDurability(9)));
        this.kind = kind;
    }

    public OldArmorKind getKind() { return kind; }

    @Override
    public int requiredLevel() { return kind.level; }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (cached == null) {
            ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
            // LEATHER and CHAINMAIL have speed 0.0, so they reuse the base modifiers unchanged.
            if (kind.speed == 0.0) {
                cached = base; // no speed modifier for this kind - no need to rebuild
            } else {
                ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
                // Copies every base entry, keeping each attribute, modifier and slot, before the
                // speed modifier is appended.
                for (ItemAttributeModifiers.Entry e : base.modifiers()) {
                    b.add(e.attribute(), e.modifier(), e.slot());
                }
                // The id combines kind and piece, such as old_plate with chestplate, so each
                // piece's modifier is distinct and four PLATE pieces at -0.02 stack to -8% of base
                // speed.
                b.add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(ZalvoRo.id(kind.id + "_" + getType().getName() + ".speed"),
                                kind.speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                        EquipmentSlotGroup.bySlot(getType().getSlot()));
                cached = b.build();
            }
        }
        return cached;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip key comes from the kind id, so all four pieces of one kind share one line.
        tooltip.add(Component.translatable("oldarmor.zalvoro." + kind.id).withStyle(ChatFormatting.GRAY));
    }
}
