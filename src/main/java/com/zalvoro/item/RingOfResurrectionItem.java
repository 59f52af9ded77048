package com.zalvoro.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Worn as a curio, the ring cancels a death when it is off cooldown, leaving the wearer at
 * one health point with a few protective effects. It then recharges for {@link #COOLDOWN}
 * game ticks.
 */
public class RingOfResurrectionItem extends Item implements ICurioItem {
    /** Cooldown length in game ticks (one in-game day). */
    public static final long COOLDOWN = 24000L;
    private static final String READY_AT = "ResurrectionReadyAt";

    public RingOfResurrectionItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    // ---- state --------------------------------------------------------------

    /** The worn ring, or {@code null}. */
    @Nullable
    public static ItemStack worn(LivingEntity e) {
        // Only the first matching curio counts; with two rings worn, only that first one is used
        // and spends its cooldown.
        return CuriosApi.getCuriosInventory(e)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof RingOfResurrectionItem))
                .map(SlotResult::stack).orElse(null);
    }

    private static long readyAt(ItemStack stack) {
        // A ring that has never triggered reads 0, so it is ready at once.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLong(READY_AT);
    }

    /**
     * Ticks until the ring is ready again; {@code 0} = ready.
     */
    public static long waiting(ItemStack stack, Level level) {
        // Clamped so a past ready time gives 0 rather than a negative wait.
        return Math.max(0L, readyAt(stack) - level.getGameTime());
    }

    // ---- death refusal ------------------------------------------------------

    /**
     * Runs at HIGH priority so the death is cancelled before normal-priority death handlers see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        // A death already cancelled by another handler is left alone, so the ring is not spent on
        // it.
        if (!(e.level() instanceof ServerLevel level) || event.isCanceled()) return;
        ItemStack ring = worn(e);
        if (ring == null || waiting(ring, level) > 0) return; // let the death fire normally
        event.setCanceled(true);
        // The ready time is stored on the stack, so the cooldown follows the ring to any wearer.
        CustomData.update(DataComponents.CUSTOM_DATA, ring,
                tag -> tag.putLong(READY_AT, level.getGameTime() + COOLDOWN));
        // Effects are cleared before the new ones are added, so the buffs below are not lost and
        // harmful effects don't carry over.
        e.setHealth(1.0F);
        e.removeAllEffects();
        // 900 ticks (45 s) of Regeneration II; Absorption II lasts 100 ticks, Fire Resistance 800.
        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 45, 1));
        e.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        e.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 40, 0));
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, e.getX(), e.getY() + 1.0, e.getZ(),
                60, 0.5, 0.9, 0.5, 0.4);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 1.0F, 1.1F);
        if (e instanceof ServerPlayer p) {
            p.displayClientMessage(Component.translatable(
                    "message.zalvoro.ring_of_resurrection.saved").withStyle(ChatFormatting.GOLD), true);
        }
    }

    // ---- tooltip ------------------------------------------------------------

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // Without a level there is no game time, so only the description shows.
        if (context.level() == null) return;
        long wait = waiting(stack, context.level());
        // Ceil-divide to whole minutes so any remainder still shows as at least one minute.
        tooltip.add(wait <= 0
                ? Component.translatable("tooltip.zalvoro.ring_of_resurrection.ready")
                        .withStyle(ChatFormatting.GREEN)
                : Component.translatable("tooltip.zalvoro.ring_of_resurrection.waiting",
                        (wait + 1199L) / 1200L).withStyle(ChatFormatting.DARK_GRAY));
    }
}
