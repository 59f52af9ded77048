package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.LeveledItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * A shield driven by a {@link ShieldDef}: its armor and knockback resistance apply in the offhand,
 * and it can only be used from the def's level on.
 */
public class RpgShieldItem extends ShieldItem implements LeveledItem {

    private final ShieldDef def;

    public RpgShieldItem(ShieldDef def, Rarity rarity) {
        // Properties come from a static helper because they must exist before super runs.
        super(properties(def, rarity));
        this.def = def;
    }

    /** Properties built from the def: durability by level, offhand armor and knockback resistance. */
    private static Item.Properties properties(ShieldDef def, Rarity rarity) {
        // Durability grows with level: a level-10 shield gets 336 + 80 = 416 uses.
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder();
        // Armor counts only with the shield in the offhand. Ids come from def.id, so each def
        // needs its own id.
        b.add(Attributes.ARMOR, new AttributeModifier(ZalvoRo.id(def.id + ".armor"),
                def.armor, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
        // No knockback modifier at all when the def gives none.
        if (def.knockbackResistance > 0) {
            b.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(ZalvoRo.id(def.id + ".knockback"),
                    def.knockbackResistance, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND);
        }
        // A vanilla shield lasts 336 uses; a level-40 shield lasts twice that.
        return new Item.Properties().durability(336 + def.level * 8).rarity(rarity).attributes(b.build());
    }

    public ShieldDef getDef() {
        return def;
    }

    @Override
    public int requiredLevel() {
        return def.level;
    }

    @Override
    public String getDescriptionId(ItemStack stack) {
        // The item's own key, whatever banner data the stack carries.
        return getDescriptionId();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Only a shield that belongs to an armor set names it.
        if (def.set != null) {
            tooltip.add(Component.translatable("armorset.zalvoro." + def.set.id).withStyle(ChatFormatting.GOLD));
        }
        if (def.spiked) {
            tooltip.add(Component.translatable("tooltip.zalvoro.shield_spiked").withStyle(ChatFormatting.RED));
        }
    }
}
