/*
 * A worn ring that requires level 95, adds spell power and maximum mana, and when right-clicked
 * casts WishUponAStar for free up to three times per in-game day. The charges live in the stack's
 * custom data as a day number plus a use count: remaining reads that pair and spend writes it. use
 * checks the level, then the charges, then the cast itself, and only after all three pass does it
 * spend a charge and start a cooldown. The tooltip shows the same remaining count whenever a level
 * is available.
 */
package com.zalvoro.item;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.zalvoro.magic.WishUponAStar;
import com.zalvoro.registry.ModAttributes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class ShootingStarRingItem extends Item implements ICurioItem, LeveledItem {

    public static final int REQUIRED_LEVEL = 95;
    public static final int CHARGES_PER_DAY = 3;

    public ShootingStarRingItem(Properties properties) {
        // Single-item stacks, so each charge record belongs to exactly one ring.
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    private static long day(Level level) {
        // Whole in-game days from day time, e.g. a day time of 50000 gives day 2, and the count
        // rolls over at every multiple of 24000.
        return level.getDayTime() / 24000L;
    }

    /** Wishes left today (the charge pool resets at the start of each in-game day). */
    public static int remaining(ItemStack stack, Level level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A stored day other than today counts as zero uses, so the pool refills without any reset
        // step. For example, StarDay 5 with StarUses 2 leaves 1 charge on day 5 and 3 charges on
        // day 6. Math.max keeps the result from going below 0.
        int used = tag.getLong("StarDay") == day(level) ? tag.getInt("StarUses") : 0;
        return Math.max(0, CHARGES_PER_DAY - used);
    }

    public static void spend(ItemStack stack, Level level) {
        long today = day(level);
        // The use count is derived from remaining, so a stale day starts again at 1: a fresh day
        // with 3 left gives 1, and the same day with 1 left gives 3. Callers check that remaining
        // is above 0 first, as use does.
        int used = CHARGES_PER_DAY - remaining(stack, level) + 1;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong("StarDay", today);
            tag.putInt("StarUses", used);
        });
    }

    /** The worn Shooting Star, if any. */
    @Nullable
    public static ItemStack worn(LivingEntity e) {
        // Searches only the Curios slots, ignores the level requirement, and returns null when
        // there is no Curios inventory or no ring.
        return CuriosApi.getCuriosInventory(e)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof ShootingStarRingItem))
                .map(SlotResult::stack).orElse(null);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server checks and spends charges. The client falls through to sidedSuccess.
        if (player instanceof ServerPlayer sp) {
            if (!ItemLevels.meetsRequirement(sp, stack)) {
                sp.displayClientMessage(
                        Component.translatable("message.zalvoro.item_level_too_high", REQUIRED_LEVEL)
                                .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            if (remaining(stack, level) <= 0) {
                sp.displayClientMessage(Component.translatable("message.zalvoro.shooting_star_empty")
                        .withStyle(ChatFormatting.AQUA), true);
                return InteractionResultHolder.fail(stack);
            }
            // A failed cast returns before spend, so it costs no charge and starts no cooldown.
            if (!WishUponAStar.castFree(sp)) {
                return InteractionResultHolder.fail(stack);
            }
            spend(stack, level);
            // 40 ticks, i.e. two seconds.
            sp.getCooldowns().addCooldown(this, 40);
            // remaining is read after spend, so the message already counts the charge just used.
            sp.displayClientMessage(Component.translatable("message.zalvoro.shooting_star_cast",
                    remaining(stack, level), CHARGES_PER_DAY).withStyle(ChatFormatting.AQUA), true);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        // The two modifiers use different ids (id and id_mana) so both apply together.
        map.put(ModAttributes.SPELL_POWER, new AttributeModifier(id, 0.1, AttributeModifier.Operation.ADD_VALUE));
        map.put(ModAttributes.MAX_MANA, new AttributeModifier(id.withSuffix("_mana"), 50.0, AttributeModifier.Operation.ADD_VALUE));
        return map;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-player entities may always equip it. Players must meet the level requirement.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // With no level, the charge line is left out, because remaining needs a day time.
        if (context.level() != null) {
            tooltip.add(Component.translatable("tooltip.zalvoro.shooting_star.charges",
                    remaining(stack, context.level()), CHARGES_PER_DAY).withStyle(ChatFormatting.AQUA));
        }
    }
}
