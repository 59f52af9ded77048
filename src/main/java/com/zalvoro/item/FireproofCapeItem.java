/*
 * A wearable Curios cape that makes its wearer immune to fire while equipped, with all effects
 * applied only on the server side. Each curio tick puts out any burning on the wearer. The onHurt
 * handler cancels any incoming damage whose source carries the vanilla fire damage-type tag or
 * that ElementalDamage.isFire reports as fire, but only when wearing() finds the cape in the
 * entity's Curios inventory. Equipping is gated by the level returned from requiredLevel.
 */
package com.zalvoro.item;

import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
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
 * Cudeleszőnyeg – fireproof.
 */
public class FireproofCapeItem extends Item implements ICurioItem, LeveledItem {

    /**
     * Level threshold that requiredLevel reports to ItemLevels.meetsRequirement, which canEquip
     * uses to decide whether the cape can be equipped.
     */
    public static final int LEVEL = 24;

    public FireproofCapeItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return LEVEL;
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return ItemLevels.meetsRequirement(slotContext.entity(), stack);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity e = slotContext.entity();
        // Runs every tick while equipped, so burning ends on the same server tick it starts.
        if (!e.level().isClientSide && e.isOnFire()) e.clearFire();
    }

    /** Igaz, ha az entitás viseli a köpenyt. */
    public static boolean wearing(LivingEntity e) {
        // An entity without a Curios inventory yields an empty Optional and counts as not wearing.
        return CuriosApi.getCuriosInventory(e)
                .map(inv -> inv.isEquipped(ModItems.FIREPROOF_CAPE.get()))
                .orElse(false);
    }

    /** Tűzkár törlése viselőnél, mindenféle sebzésforráson. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide) return;
        if (!event.getSource().is(DamageTypeTags.IS_FIRE)
                && !ElementalDamage.isFire(event.getSource())) return;
        if (!wearing(e)) return;
        // Cancelling drops the hit entirely; clearFire also stops further burn ticks from the same
        // fire.
        event.setCanceled(true);
        e.clearFire();
        // Smoke is throttled to ticks whose count is a multiple of 10, so a hit at tick 40 shows
        // smoke and one at tick 41 does not.
        if (e.level() instanceof ServerLevel sl && e.tickCount % 10 == 0) {
            sl.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY(0.6), e.getZ(), 6, 0.3, 0.4, 0.3, 0.01);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(this.getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // Adds two effect lines, using the keys ".effect1" and ".effect2".
        for (int i = 1; i <= 2; i++)
            tooltip.add(Component.translatable(this.getDescriptionId() + ".effect" + i).withStyle(ChatFormatting.AQUA));
    }
}
