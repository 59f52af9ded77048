/*
 * Implements a level-gated bow that needs no arrows: holding use draws it, and releasing on the
 * server spends mana and launches a SkyBoltEntity. The bolt's target is the living entity found by
 * a 64-block ray test along the look direction. Damage is interpolated between the base and full
 * values by draw power, then multiplied by the player's spell power.
 */
package com.zalvoro.item.gear;

import com.zalvoro.entity.SkyBoltEntity;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sky Splitter: a unique bow. Releasing a draw spends mana and fires a sky
 * bolt at whatever is in the aim line; damage grows with draw time and is
 * scaled by spell power. It always shines like an enchanted item.
 */
public class SkySplitterItem extends BowItem implements LeveledItem {
    public static final int REQUIRED_LEVEL = 50;
    /** mana per shot */
    public static final float MANA_COST = 12f;
    public static final float BASE_DAMAGE = 6f;
    /** damage at full draw, before spell power scaling */
    public static final float FULL_DAMAGE = 14f;

    public SkySplitterItem(Item.Properties props) {
        super(props.durability(1200).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Drawing starts with no ammo check, unlike the vanilla bow, because shots cost mana
        // instead of arrows.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        // Releases on the client and releases by non-player shooters do nothing.
        if (!(shooter instanceof Player player) || level.isClientSide) return;

        // Uses the vanilla bow curve over ticks held: 20 or more give 1.0 and 10 give about 0.42.
        // Fewer than 3 ticks stay below 0.1, so nothing is fired and no mana is spent.
        float power = getPowerForTime(getUseDuration(stack, shooter) - timeLeft);
        if (power < 0.1f) return;

        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // Creative players shoot for free and skip the sync.
        if (!player.getAbilities().instabuild) {
            if (data.getMana() < MANA_COST) {
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.sky_splitter_no_mana", (int) MANA_COST)
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            data.setMana(data.getMana() - MANA_COST);
            // Syncs right after the deduction so the client's mana display matches.
            if (player instanceof ServerPlayer sp) RpgSync.sync(sp);
        }

        // At full draw and spell power 1 this is 14; a 10-tick draw gives 6 + 8 × 0.42, about 9.3.
        float damage = (BASE_DAMAGE + (FULL_DAMAGE - BASE_DAMAGE) * power) * SpellHelper.power(player);
        // The target passed on is null when nothing living is in line.
        SkyBoltEntity.shoot(player, player.getLookAngle(), damage, aimed(player));
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    /** The first living entity along the aim line within 64 blocks, or null. */
    @Nullable
    public static LivingEntity aimed(LivingEntity shooter) {
        Vec3 eye = shooter.getEyePosition();
        Vec3 dir = shooter.getLookAngle();
        // The search box is the shooter's box swept 64 blocks along the look and grown by 1.5, so
        // entities slightly off the line are candidates; the shooter and dead entities are
        // filtered out.
        Vec3 end = eye.add(dir.scale(64));
        EntityHitResult hit =
                ProjectileUtil.getEntityHitResult(
                        shooter.level(), shooter, eye, end,
                        shooter.getBoundingBox().expandTowards(dir.scale(64)).inflate(1.5),
                        e -> e instanceof LivingEntity && e != shooter && e.isAlive());
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The name always shows in aqua.
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.AQUA);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        return repair.is(Items.IRON_INGOT);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.sky_splitter.desc")
                .withStyle(ChatFormatting.GRAY));
        // All three effect lines get the 12-mana cost as their argument.
        tooltip.add(Component.translatable("item.zalvoro.sky_splitter.effect1", (int) MANA_COST)
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.zalvoro.sky_splitter.effect2", (int) MANA_COST)
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("item.zalvoro.sky_splitter.effect3", (int) MANA_COST)
                .withStyle(ChatFormatting.AQUA));
    }
}
