/*
 * Frightens weaker creatures around the wearer of this level-40 curio. Every tenth server tick,
 * curioTick scans a 12-block sphere around the wearer. Qualifying mobs lose the wearer as their
 * target, and pathfinding ones are sent to a point away from the wearer. Other players below level
 * 30 get a short Weakness. The static onChangeTarget handler stops the same mobs from picking the
 * wearer as a new target in between scans. Both paths share the frightened() test and the RADIUS
 * and FEAR_LEVEL constants.
 */
package com.zalvoro.item;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.Passives;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Ripper's Mask — level 40.
 *
 * <p>Out to 12 blocks, mobs under level 30 (not bosses, mini-bosses or allies of the
 * wearer) drop the wearer as their target, and pathfinding mobs are sent running away.
 * Other players under level 30 in range get a short Weakness. While worn, those mobs
 * also can't pick the wearer as a target within range.
 */
public class RipperMaskItem extends Item implements ICurioItem, LeveledItem {
    public static final int REQUIRED_LEVEL = 40;
    /**
     * This is a strict upper bound: a level-29 mob or player is affected, while one at exactly
     * level 30 is not.
     */
    public static final int FEAR_LEVEL = 30;
    /**
     * Used first to inflate the search box and then as a true distance limit, compared squared
     * (144) against distanceToSqr.
     */
    public static final double RADIUS = 12.0;

    public RipperMaskItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    public static boolean worn(LivingEntity e) {
        // An entity without a Curios inventory reads as not wearing the mask.
        return CuriosApi.getCuriosInventory(e).map(inv -> inv.isEquipped(ModItems.RIPPER_MASK.get())).orElse(false);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-player entities can always equip the mask; players must pass
        // ItemLevels.meetsRequirement for this stack.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Swapping a mask for another of the same item stays silent, and CurioFeedback.announce is
        // consulted only after both earlier checks pass.
        if (slotContext.entity() instanceof ServerPlayer sp && !ItemStack.isSameItem(prevStack, stack)
                && CurioFeedback.announce(sp)) {
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.WITCH_CELEBRATE, SoundSource.PLAYERS, 0.8F, 0.6F);
        }
    }

    /** A living, sub-fear-level mob the mask frightens (not a boss, not an ally). */
    private static boolean frightened(Mob mob, LivingEntity wearer) {
        // Bosses, mini-bosses and the wearer's allies are excluded whatever their level. The level
        // check comes last.
        return mob.isAlive()
                && !MobLevelEvents.isBoss(mob)
                && !MobLevelEvents.isMiniBoss(mob)
                && !AllyUtil.isAlly(wearer, mob)
                && Passives.level(mob) < FEAR_LEVEL;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity wearer = slotContext.entity();
        // Runs the scan on every tenth tick only, and never on the client, so the effects below
        // are refreshed twice a second.
        if (wearer.level().isClientSide || wearer.tickCount % 10 != 0 || wearer.isSpectator()) return;

        AABB box = wearer.getBoundingBox().inflate(RADIUS);
        // Mobs flee.
        for (Mob mob : wearer.level().getEntitiesOfClass(Mob.class, box,
                m -> frightened(m, wearer))) {
            // The inflated box is a cube, so its corners reach past 12 blocks. A mob offset by
            // (10, 0, 10) has distance squared 200 > 144 and is skipped.
            if (mob.distanceToSqr(wearer) > RADIUS * RADIUS) continue;
            // Drop its nerve to fight.
            if (mob.getTarget() == wearer) mob.setTarget(null);
            // Pathfinding mobs run away from the wearer.
            if (mob instanceof PathfinderMob runner) {
                // Asks for a point up to 16 blocks horizontally and 7 vertically away from the
                // wearer. Navigation at 1.4 speed is re-issued on each scan while the mob stays in
                // range.
                Vec3 away = DefaultRandomPos.getPosAway(
                        runner, 16, 7, wearer.position());
                if (away != null) runner.getNavigation().moveTo(away.x, away.y, away.z, 1.4);
            }
        }
        // Low-level players feel the dread too.
        for (Player other : wearer.level().getEntitiesOfClass(Player.class, box)) {
            // Creative and spectator players, and the wearer, are never weakened.
            if (other == wearer || other.isCreative() || other.isSpectator()
                    || other.distanceToSqr(wearer) > RADIUS * RADIUS) continue;
            if (Passives.level(other) >= FEAR_LEVEL) continue;
            var cur = other.getEffect(MobEffects.WEAKNESS);
            // Refreshing only below 30 ticks keeps Weakness running while in range without
            // resetting it every scan. After leaving range it lapses within 60 ticks.
            if (cur == null || cur.getDuration() < 30) {
                // The wearer is passed as the source of the effect.
                other.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0), wearer);
            }
        }
    }

    // --- Frightened mobs in range won't target a wearer of the mask ------
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // The handled entity is the mob whose target is about to change; client-side events and
        // non-mobs are ignored.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        LivingEntity target = event.getNewAboutToBeSetTarget();
        // The cheap distance check runs before the Curios lookup. Clearing a target to null is
        // never blocked.
        if (target == null || target.distanceToSqr(mob) > RADIUS * RADIUS) return;
        if (!frightened(mob, target) || !worn(target)) return;
        // Cancelling keeps the mob's previous target instead of the wearer.
        event.setCanceled(true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // The radius is cast to int, so the tooltip shows 12 rather than 12.0.
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1", FEAR_LEVEL, (int) RADIUS)
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2", FEAR_LEVEL)
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
