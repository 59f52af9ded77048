package com.zalvoro.item;

import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Invisibility Cloak (lvl 20). Curio. While worn the wearer stays invisible;
 * attacking another entity reveals them for a while.
 */
public class InvisibilityCloakItem extends Item implements ICurioItem, LeveledItem {

    public static final int LEVEL = 20;
    /** Damage-reveal: ticks the wearer stays visible after hitting another entity. */
    public static final int REVEAL_TICKS = 100; // 5s

    /** Invisibility refresh duration; must exceed the 10-tick applier interval. */
    private static final int REFRESH_TICKS = 60; // 3s

    private static final String REVEALED_UNTIL = "zalvoro.cloak_revealed_until";

    public InvisibilityCloakItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override public int requiredLevel() { return LEVEL; }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return ItemLevels.meetsRequirement(slotContext.entity(), stack);
    }

    /** Keeps the short invisibility refreshed unless the wearer was recently revealed. */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity e = slotContext.entity();
        // Runs server-side every 10 ticks; REFRESH_TICKS must stay above this interval or
        // invisibility would lapse between checks.
        if (e.level().isClientSide || e.tickCount % 10 != 0) {
            return;
        }
        // Damage-reveal pause: stay visible until the timer runs out (no immediate refresh).
        if (e.level().getGameTime() < e.getPersistentData().getLong(REVEALED_UNTIL)) {
            return;
        }
        MobEffectInstance cur = e.getEffect(MobEffects.INVISIBILITY);
        // Refreshes once 40 ticks or fewer remain; with a 60-tick refresh and 10-tick checks the
        // effect never runs out while worn.
        if (cur == null || cur.getDuration() <= 40) {
            // Ambient, no particles, icon shown.
            e.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, REFRESH_TICKS, 0,
                    true, false, true));
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // Only drop the refresh-applied invisibility if not re-equipping this cloak in the same move.
        if (!newStack.is(this)) {
            dropCloakInvisibility(slotContext.entity());
        }
    }

    /** Removes invisibility only if it is the cloak's refresh (short), not a genuine potion. */
    private static void dropCloakInvisibility(LivingEntity e) {
        MobEffectInstance cur = e.getEffect(MobEffects.INVISIBILITY);
        // A duration above REFRESH_TICKS cannot have come from the cloak, so a longer potion
        // effect survives unequip and reveal.
        if (cur != null && cur.getDuration() <= REFRESH_TICKS && !e.level().isClientSide) {
            e.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    public static boolean wearing(LivingEntity e) {
        return CuriosApi.getCuriosInventory(e)
                .map(inv -> inv.isEquipped(ModItems.INVISIBILITY_CLOAK.get()))
                .orElse(false);
    }

    /** Damage-reveal: a cloaked wearer striking another entity becomes visible for 5s. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Self-damage, non-living sources and wearers without the cloak are ignored; only the
        // server records the reveal.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == event.getEntity() || attacker.level().isClientSide
                || !wearing(attacker)) {
            return;
        }
        long now = attacker.level().getGameTime();
        // Computed before the timer is pushed forward, so effects play only on the hit that first
        // reveals, not on every hit during the pause.
        boolean wasHidden = now >= attacker.getPersistentData().getLong(REVEALED_UNTIL);
        // Each hit restarts the full 100-tick pause, so repeated attacks keep the wearer visible.
        attacker.getPersistentData().putLong(REVEALED_UNTIL, now + REVEAL_TICKS);
        dropCloakInvisibility(attacker);

        if (wasHidden && attacker.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.WITCH, attacker.getX(), attacker.getY(0.6),
                    attacker.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
            level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                    SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // Expects translation keys effect1 to effect3 under this item's description id.
        for (int i = 1; i <= 3; i++) {
            tooltip.add(Component.translatable(getDescriptionId() + ".effect" + i).withStyle(ChatFormatting.AQUA));
        }
    }
}
