/*
 * Keeps a per-item daily use counter in the stack's custom data and fires a frost blast around a
 * player. burst checks the item level requirement, reads the count through remaining, records a
 * use with spend, runs blast, then sets a 30-tick item cooldown and reports what is left.
 * remaining and spend share the FrostDay and FrostUses keys. A stored day that differs from the
 * current in-game day counts as zero uses, so the budget refills without any reset step. blast
 * accepts any living entity and does nothing off the server, and tooltip reads the same counter.
 */
package com.zalvoro.combat;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Frost burst: a limited number of uses per in-game day. Each use blasts a radius around the wielder,
 * dealing frost damage plus a slowdown and freeze ticks on every enemy in range; the wielder is chilled too.
 */
public final class FrostPain {

    /** Uses per in-game day. */
    public static final int BURSTS_PER_DAY = 3;
    public static final float BURST_DAMAGE = 8.0F;
    public static final double BURST_RADIUS = 5.0;
    private FrostPain() {}

    /**
     * Whole in-game days elapsed, one day being 24000 ticks of day time; for example, a day time
     * of 50000 gives day 2.
     */
    private static long day(Level level) { return level.getDayTime() / 24000L; }

    /** Uses remaining today (resets on a new in-game day). */
    public static int remaining(ItemStack stack, Level level) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing tag reads as 0 uses either way. A matching day with FrostUses 2 leaves 3 - 2 =
        // 1. Math.max keeps the result from going negative if the stored count exceeds the budget.
        int used = tag.getLong("FrostDay") == day(level) ? tag.getInt("FrostUses") : 0;
        return Math.max(0, BURSTS_PER_DAY - used);
    }

    /** Execute the burst: freezing blast around the wielder, charge one use, short cooldown. */
    public static InteractionResultHolder<ItemStack> burst(ServerPlayer player, ItemStack stack) {
        // The level gate runs before anything is charged, so a refused use costs nothing and sets
        // no cooldown.
        if (!ItemLevels.meetsRequirement(player, stack)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        ServerLevel level = player.serverLevel();
        int left = remaining(stack, level);
        if (left <= 0) {
            player.displayClientMessage(Component.translatable("message.zalvoro.frost_burst_empty")
                    .withStyle(ChatFormatting.AQUA), true);
            return InteractionResultHolder.fail(stack);
        }
        // The use is recorded before the blast, so the message below shows the count after this
        // use.
        spend(stack, level);
        blast(player);
        player.getCooldowns().addCooldown(stack.getItem(), 30);
        player.displayClientMessage(Component.translatable("message.zalvoro.frost_burst", remaining(stack, level),
                BURSTS_PER_DAY).withStyle(ChatFormatting.AQUA), true);
        return InteractionResultHolder.consume(stack);
    }

    public static void spend(ItemStack stack, Level level) {
        final long today = day(level);
        // Today's count after this use: 3 remaining gives 1 used, and 1 remaining gives 3 used.
        // Writing today's day number replaces any count left over from an earlier day. burst only
        // calls this when at least one use is left.
        final int used = BURSTS_PER_DAY - remaining(stack, level) + 1;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong("FrostDay", today);
            tag.putInt("FrostUses", used);
        });
    }

    /** The freezing blast — frost damage + slowdown + freeze ticks per enemy, then chills the wielder. */
    public static void blast(LivingEntity user) {
        if (!(user.level() instanceof ServerLevel level)) return;
        // The inflated bounding box is a cube. The squared-distance test trims it to a 5-block
        // sphere, and AllyUtil decides who counts as an enemy.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                user.getBoundingBox().inflate(BURST_RADIUS), e -> e != user && e.isAlive()
                        && e.distanceToSqr(user) <= BURST_RADIUS * BURST_RADIUS
                        && AllyUtil.isAreaEnemy(user, e))) {
            // Slowness II for 100 ticks and the freeze ticks apply only when the hit lands and the
            // target survives it.
            if (ElementalDamage.deal(user, e, BURST_DAMAGE, Element.FROST) && e.isAlive()) {
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), user);
                // Math.max keeps a longer freeze that is already on the target.
                e.setTicksFrozen(Math.max(e.getTicksFrozen(), 130));
            }
        }
        // The wielder takes the same frost damage with no attacker set, and is frozen only if that
        // hit lands.
        if (ElementalDamage.deal(null, user, BURST_DAMAGE, Element.FROST)) {
            user.setTicksFrozen(Math.max(user.getTicksFrozen(), 100));
        }
        // Freezing VFX: expanding snow rings out to the blast radius.
        for (int ring = 1; ring <= (int) BURST_RADIUS; ring++) {
            // Each ring gets more points as its circumference grows: ring 1 has 16 and ring 5 has
            // 40. (int) 5.0 gives five rings.
            int n = 10 + ring * 6;
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2 * i / n;
                level.sendParticles(ParticleTypes.SNOWFLAKE, user.getX() + Math.cos(a) * ring, user.getY() + 0.3,
                        user.getZ() + Math.sin(a) * ring, 1, 0, 0.15, 0, 0.02);
            }
        }
        // Sixty snowball particles spread over 40% of the radius give a burst at chest height.
        level.sendParticles(ParticleTypes.ITEM_SNOWBALL, user.getX(), user.getY() + 1.0, user.getZ(),
                60, BURST_RADIUS * 0.4, 0.8, BURST_RADIUS * 0.4, 0.1);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.2F, 0.6F);
        level.playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.POWDER_SNOW_BREAK, SoundSource.PLAYERS, 1.5F, 0.8F);
        user.swing(InteractionHand.MAIN_HAND, true);
    }

    /** Tooltip line showing the uses remaining today. */
    public static Component tooltip(ItemStack stack, Player viewer) {
        // The viewer's level supplies the current day, so the tooltip shows the same count that
        // burst would check.
        return Component.translatable("tooltip.zalvoro.frost_burst",
                remaining(stack, viewer.level()), BURSTS_PER_DAY).withStyle(ChatFormatting.AQUA);
    }
}
