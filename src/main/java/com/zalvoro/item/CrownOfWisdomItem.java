/*
 * Defines a wearable curio item that adds four caster attributes while worn, with wearing gated by
 * player level. The Curios API consults canEquip, which lets non-player wearers through and checks
 * players with ItemLevels. getAttributeModifiers turns the shared bonus constants into additive
 * modifiers keyed off the slot-supplied id, and onEquip adds server-side particles and a sound.
 * The same constants feed the tooltip numbers, so changing a bonus updates both the effect and its
 * description. The static worn check lets other code ask whether an entity has the crown equipped
 * anywhere.
 */
package com.zalvoro.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.RpgEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Crown of Wisdom — an epic equippable Curio for casters. Worn, it grants
 * {@code +0.5 spell power}, {@code +200 max mana}, {@code +3 mana regen},
 * and {@code +0.2 cooldown reduction}.
 *
 * <p>Players can only equip it once they reach
 * level&nbsp;{@value REQUIRED_LEVEL} (relic tier).</p>
 */
public class CrownOfWisdomItem extends Item implements ICurioItem, LeveledItem {

    // --- documented magnitudes -------------------------------------------
    /** Level required to wear the crown (relic tier). */
    public static final int REQUIRED_LEVEL = 60;
    /** Bonus levels listed in the tooltip. */
    public static final int LEVEL_BONUS = 10;
    /** Flat spell-power added. */
    public static final double SPELL_POWER_BONUS = 0.50;
    /** Flat max-mana added. */
    public static final double MANA_BONUS = 200.0;
    /** Flat mana regeneration added. */
    public static final double REGEN_BONUS = 3.0;
    /** Flat cooldown-reduction fraction (+20%). */
    public static final double COOLDOWN_BONUS = 0.20;

    public CrownOfWisdomItem(Properties properties) {
        // These chained settings are applied after the caller's properties, so the crown is always
        // single-stack, epic rarity and fire-resistant whatever was passed in.
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    /** True if {@code entity} wears the Crown of Wisdom somewhere. */
    public static boolean worn(LivingEntity entity) {
        // A null entity yields false rather than reaching the curio lookup.
        return entity != null && RpgEvents.hasCurio(entity, ModItems.CROWN_OF_WISDOM.get());
    }

    // --- styling -----------------------------------------------------------

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        // The name is gold for every stack, whatever the stack holds.
        return net.minecraft.network.chat.Component.translatable(this.getDescriptionId(stack))
                .withStyle(ChatFormatting.GOLD);
    }

    /**
     * Forces the enchantment glint on every stack, enchanted or not.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true; // crowns glitter
    }

    // --- level gate ----------------------------------------------------------

    @Override
    public int requiredLevel() {
        // Exposes the gate of 60 through the LeveledItem contract.
        return REQUIRED_LEVEL;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        if (!(slotContext.entity() instanceof Player player)) {
            // Only players are level-checked; any other living wearer may always equip it.
            return true;
        }
        return ItemLevels.meetsRequirement(player, stack);
    }

    // --- passive modifiers --------------------------------------------------

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext,
                                                                                ResourceLocation id,
                                                                                ItemStack stack) {
        // LinkedHashMultimap keeps the four entries in insertion order.
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        map.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, SPELL_POWER_BONUS,
                AttributeModifier.Operation.ADD_VALUE));
        // Suffixes give each later modifier an id distinct from the bare slot id used for spell
        // power, while keeping all four tied to the same slot.
        map.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), MANA_BONUS,
                AttributeModifier.Operation.ADD_VALUE));
        map.put(ModAttributes.MANA_REGEN, new AttributeModifier(id.withSuffix("_regen"), REGEN_BONUS,
                AttributeModifier.Operation.ADD_VALUE));
        // ADD_VALUE adds the fraction as-is, so an attribute at 0.0 reads 0.2 while the crown is
        // worn.
        map.put(ModAttributes.COOLDOWN_REDUCTION, new AttributeModifier(id.withSuffix("_cdr"), COOLDOWN_BONUS,
                AttributeModifier.Operation.ADD_VALUE));
        return map;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // The effect fires only on the server and only when the previous slot content is a
        // different item (including empty), so replacing one crown stack with another stays
        // silent.
        if (slotContext.entity() instanceof ServerPlayer sp && !ItemStack.isSameItem(prevStack, stack)) {
            // A burst of arcane light when the crown is put on.
            sp.serverLevel().sendParticles(ParticleTypes.ENCHANT,
                    sp.getX(), sp.getEyeY() + 0.3, sp.getZ(), 30, 0.3, 0.2, 0.3, 0.5);
            // Passing null as the player sends the sound to every nearby client, the wearer
            // included.
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6f, 1.5f);
        }
    }

    // --- flavor tooltip ------------------------------------------------------

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.relic")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.translatable(this.getDescriptionId() + ".desc")
                .withStyle(ChatFormatting.GRAY));
        // The five arguments fill the translation's placeholders in order. For example, 0.50·100
        // rounds to 50, 200.0 and 3.0 truncate to 200 and 3, 0.20·100 rounds to 20, and the level
        // bonus is 10.
        tooltip.add(Component.translatable(this.getDescriptionId() + ".desc2",
                        Math.round(SPELL_POWER_BONUS * 100.0), (int) MANA_BONUS, (int) REGEN_BONUS,
                        Math.round(COOLDOWN_BONUS * 100.0), LEVEL_BONUS)
                .withStyle(ChatFormatting.AQUA));
    }
}
