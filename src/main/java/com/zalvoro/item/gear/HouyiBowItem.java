/*
 * A legendary level-95 bow with 4000 durability that fires a SolarRay instead of arrows and cannot
 * be repaired. use() starts drawing without any ammo check. On the server, releaseUsing converts
 * draw time to power, drops weak shots and fires the ray with damage, spread and reach derived
 * from power and class, then applies a cooldown. On the client, inventoryTick calls aura each tick
 * while the bow is in a hand to spawn hand particles, denser while drawing.
 */
package com.zalvoro.item.gear;

import com.zalvoro.combat.SolarRay;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A legendary level-95 bow that fires no arrows: releasing a sufficiently drawn
 * shot fires a {@link SolarRay} whose damage scales with draw power. Rangers get
 * a much longer reach ({@link #range}). It cannot be repaired.
 */
public class HouyiBowItem extends BowItem implements LeveledItem {

    public static final int REQUIRED_LEVEL = 95;
    /** Below this draw fraction nothing fires. */
    public static final float MIN_POWER = 0.3f;
    /** Ray damage at zero and full draw. */
    public static final float MIN_DAMAGE = 10f;
    public static final float MAX_DAMAGE = 30f;
    public static final int FIRE_SECONDS = 5;
    public static final int COOLDOWN = 10;
    /** Ray reach in blocks; {@link #ELITE_RANGE} for Rangers. */
    public static final double RANGE = 256.0;
    public static final double ELITE_RANGE = 2000.0;

    public HouyiBowItem(Properties properties) {
        super(properties.durability(4000).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always drawable; the shot itself happens in releaseUsing.
        player.startUsingItem(hand);
        // Returns consume without looking for arrows, so the bow can be drawn with an empty
        // inventory.
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Only players fire, and only on the server; the client's release does nothing, so the ray
        // is spawned once.
        if (!(entity instanceof Player player) || level.isClientSide) return;
        // Vanilla maps ticks drawn t to f=t/20, then (f*f+2f)/3 capped at 1. At 6 ticks that gives
        // 0.23, below MIN_POWER, while 8 ticks gives 0.32 and fires; 20 ticks reaches 1.0.
        float power = BowItem.getPowerForTime(getUseDuration(stack, entity) - timeLeft);
        if (power < MIN_POWER) return;
        // Linear interpolation: power 0.32 gives 10+20*0.32=16.4, and full draw gives 30.
        float damage = MIN_DAMAGE + (MAX_DAMAGE - MIN_DAMAGE) * power;
        // Deviation grows from 0.12 toward 0.24 at full draw.
        float deviation = 0.12f + 0.12f * power;
        SolarRay.fire(player, player.getLookAngle(), range(player), damage, FIRE_SECONDS, deviation);
        // The cooldown is applied only after a ray actually fired; a too-short draw leaves the bow
        // ready.
        player.getCooldowns().addCooldown(this, COOLDOWN);
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    /** The ray's reach: extended for players whose passive class is Ranger. */
    public static double range(Player player) {
        // Reads the player's attachment data, so a Ranger passive class reaches 2000 blocks
        // instead of 256.
        return player.getData(ModAttachments.PLAYER_DATA).passiveClass() == RpgClass.RANGER
            ? ELITE_RANGE : RANGE;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean held) {
        if (!level.isClientSide || !(entity instanceof LivingEntity living)) return;
        // Client-side particles only while the bow is in either hand.
        if (living.getMainHandItem() != stack && living.getOffhandItem() != stack) return;
        aura(level, living, living.getUseItem() == stack);
    }

    /** Particles around the holder's hand, denser while the bow is drawn. */
    public static void aura(Level level, LivingEntity living, boolean drawn) {
        RandomSource r = level.random;
        // nextInt(1) is always 0, so a drawn bow emits every tick, while an idle one emits on
        // about one tick in three.
        if (r.nextInt(drawn ? 1 : 3) != 0) return;
        // Converts body yaw from degrees to radians (pi/180).
        float yaw = living.yBodyRot * 0.017453292f;
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)).scale(0.35);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)).scale(0.3);
        // Places the emitter 0.35 blocks to the side and 0.3 forward of the body, at 55% of the
        // entity's height.
        Vec3 hand = living.position().add(right).add(forward)
            .add(0, living.getBbHeight() * 0.55, 0);
        // Vertical spread is ±35% of the entity's height around the hand point.
        double bright = living.getBbHeight() * 0.35;
        level.addParticle(ModParticles.HOLY_SPARK.get(),
            hand.x + (r.nextDouble() - 0.5) * 0.5,
            hand.y + (r.nextDouble() - 0.5) * bright * 2,
            hand.z + (r.nextDouble() - 0.5) * 0.5, 0, 0.01, 0);
        // The END_ROD spark accompanies every drawn emission but only one in four idle ones, about
        // one tick in twelve.
        if (drawn || r.nextInt(4) == 0) {
            level.addParticle(ParticleTypes.END_ROD,
                hand.x + (r.nextDouble() - 0.5) * 0.4,
                hand.y + (r.nextDouble() - 0.5) * bright * 2,
                hand.z + (r.nextDouble() - 0.5) * 0.4, 0, 0.015, 0);
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Always rejects repair material, so anvils cannot restore durability.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.legendary")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.translatable("item.zalvoro.houyi_bow.desc")
            .withStyle(ChatFormatting.GRAY));
        // Passes the damage range as whole numbers, 10 and 30, into the translated text.
        tooltip.add(Component.translatable("item.zalvoro.houyi_bow.effect1",
            (int) MIN_DAMAGE, (int) MAX_DAMAGE).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("item.zalvoro.houyi_bow.effect2")
            .withStyle(ChatFormatting.GOLD));
        // Passes both reaches, 256 and 2000, truncated to ints, for the translation to show.
        tooltip.add(Component.translatable("item.zalvoro.houyi_bow.effect3",
            (int) RANGE, (int) ELITE_RANGE).withStyle(ChatFormatting.GOLD));
    }
}
