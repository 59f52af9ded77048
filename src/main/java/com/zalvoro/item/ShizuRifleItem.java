/*
 * Runs the level-46 rifle, whose magazine count and fire mode live in the stack's CUSTOM_DATA
 * component under the keys "Rounds" and "Mode". use toggles the mode on Shift+right-click.
 * reloadByKey and emptyClick refill the magazine through GunMagazines.load and then start a
 * 40-tick item cooldown. fire spends a round and spawns a heavy BulletEntity. interval gives the
 * tick spacing for the current mode. The durability bar and the tooltip both read the round count,
 * so the magazine drains visibly.
 */
package com.zalvoro.item;

import com.zalvoro.entity.BulletEntity;
import com.zalvoro.registry.ModItems;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Shizu's rifle — level 46. A heavy rifle with a 30-round magazine.
 *
 * <p>Full-auto by default; Shift+RMB toggles between full-auto and single shots. The
 * magazine is refilled from ammunition via the reload key or by pulling the trigger
 * on an empty magazine.
 */
public class ShizuRifleItem extends Item implements LeveledItem {
    public static final int REQUIRED_LEVEL = 46;
    /**
     * This is both the refill amount and the "full" threshold used by reloadByKey and the bar.
     */
    public static final int MAGAZINE_ROUNDS = 30;
    public static final float BULLET_DAMAGE = 16f;
    public static final float BULLET_SPEED = 5.0F;
    /** Reload cooldown, in ticks. */
    public static final int RELOAD_TICKS = 40;
    /** Ticks between shots in single mode. */
    public static final int SHOT_COOLDOWN = 14;
    /** ~4 rounds/sec in full-auto. */
    public static final int AUTO_INTERVAL = 5;

    /**
     * These are NBT keys inside the stack's custom data. Renaming either one makes existing stacks
     * read as empty or as full-auto.
     */
    private static final String ROUNDS = "Rounds";
    private static final String MODE = "Mode";

    public ShizuRifleItem(Properties properties) {
        super(properties.stacksTo(1).rarity(net.minecraft.world.item.Rarity.EPIC));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    public static int rounds(ItemStack stack) {
        // Reads from a copy of the tag. A stack that has never been loaded has no "Rounds" entry,
        // and getInt then returns 0, so a new rifle starts empty.
        return stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag().getInt(ROUNDS);
    }

    private static void setRounds(ItemStack stack, int rounds) {
        // Writes through CustomData.update, which stores a modified tag back onto the stack.
        net.minecraft.world.item.component.CustomData.update(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putInt(ROUNDS, rounds));
    }

    /** Fire mode — defaults to full-auto if no mode was ever set. */
    public static MachineGunItem.Mode mode(ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.getOrDefault(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        // The mode is stored as the enum ordinal. A missing entry or any value other than SINGLE's
        // ordinal reads as FULL.
        return tag.contains(MODE) && tag.getInt(MODE) == MachineGunItem.Mode.SINGLE.ordinal()
                ? MachineGunItem.Mode.SINGLE : MachineGunItem.Mode.FULL;
    }

    public static int interval(ItemStack stack) {
        // FULL returns 5 ticks, which gives 20 / 5 = 4 shots per second. SINGLE returns 14 ticks.
        return mode(stack) == MachineGunItem.Mode.FULL ? AUTO_INTERVAL : SHOT_COOLDOWN;
    }

    /** True if ammunition was loaded; fills the magazine to 30. */
    private static boolean reload(Player player, ItemStack gun) {
        // If GunMagazines.load reports no ammunition, the magazine is left untouched.
        if (!GunMagazines.load(player, gun)) return false;
        // This sets the count to 30 rather than adding to it, so a reload at 12 rounds also ends
        // at 30.
        setRounds(gun, MAGAZINE_ROUNDS);
        return true;
    }

    /** Reload key: refills the magazine unless it is full or the gun is cooling down. */
    public static boolean reloadByKey(Player player, ItemStack gun) {
        Level level = player.level();
        // The full check comes first, so a full rifle shows "full" even while cooling down.
        if (rounds(gun) >= MAGAZINE_ROUNDS) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.zalvoro.gun_full")
                            .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return false;
        }
        // A cooldown blocks the reload without any message or sound.
        if (player.getCooldowns().isOnCooldown(gun.getItem())) return false;
        if (!reload(player, gun)) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.zalvoro.gun_empty")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.2F);
            return false;
        }
        // Stops any in-progress use before the cooldown starts.
        player.stopUsingItem();
        // The cooldown is keyed by item type, so it covers every rifle of this type for this
        // player.
        player.getCooldowns().addCooldown(gun.getItem(), RELOAD_TICKS);
        player.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("message.zalvoro.gun_reload")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_END.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.1F);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        // Without Shift, the click is passed on untouched.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(gun);
        // The client reports consume without writing the mode; the toggle happens only on the
        // server.
        if (level.isClientSide) return InteractionResultHolder.consume(gun);
        if (!com.zalvoro.item.ItemLevels.meetsRequirement(player, gun))
            return InteractionResultHolder.fail(gun);
        // This flips between the two modes, and a stack with no stored mode goes from FULL to
        // SINGLE.
        MachineGunItem.Mode next = mode(gun) == MachineGunItem.Mode.FULL
                ? MachineGunItem.Mode.SINGLE : MachineGunItem.Mode.FULL;
        net.minecraft.world.item.component.CustomData.update(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA, gun,
                tag -> tag.putInt(MODE, next.ordinal()));
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "message.zalvoro.gun_mode", next.displayName())
                .withStyle(net.minecraft.ChatFormatting.AQUA), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.5F, 1.8F);
        return InteractionResultHolder.success(gun);
    }

    /** A trigger pull on an empty magazine — tries to reload. */
    public static void emptyClick(Player player, ItemStack gun) {
        Level level = player.level();
        // Unlike reloadByKey, this path checks neither the cooldown nor a full magazine, and it
        // does not call stopUsingItem.
        if (reload(player, gun)) {
            player.getCooldowns().addCooldown(gun.getItem(), RELOAD_TICKS);
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.zalvoro.gun_reload")
                            .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    net.minecraft.sounds.SoundEvents.CROSSBOW_LOADING_END.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.1F);
        } else {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("message.zalvoro.gun_empty")
                            .withStyle(net.minecraft.ChatFormatting.RED), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.2F);
        }
    }

    /** Fires one round and uses up one magazine slot. */
    public static void fire(Player player, ItemStack gun) {
        Level level = player.level();
        // Decrements the stored count by one with no lower bound.
        setRounds(gun, rounds(gun) - 1);
        Vec3 look = player.getLookAngle();
        BulletEntity bullet = new BulletEntity(level, player);
        // The item only gives the bullet its look; damage and speed come from the rifle.
        bullet.setItem(new ItemStack(ModItems.BULLET.get()));
        bullet.setDamage(BULLET_DAMAGE);
        bullet.setHeavy(true);
        bullet.setPiercing(GunMagazines.piercing(gun));
        // Spawns the bullet 0.6 blocks ahead of the eye along the look vector.
        bullet.setPos(player.getEyePosition().add(look.scale(0.6)));
        // An inaccuracy of 0 sends the bullet exactly along the look direction at speed 5.
        bullet.shoot(look.x, look.y, look.z, BULLET_SPEED, 0F);
        level.addFreshEntity(bullet);
        BulletEntity.muzzle(level, player, true);
    }

    // Rounds drain *visibly*.
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // A full magazine hides the bar.
        return rounds(stack) < MAGAZINE_ROUNDS;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The 13-pixel bar scales with rounds. For example, 15 rounds gives 13 × 15 / 30 = 6.5,
        // which rounds to 7.
        return Math.round(13f * rounds(stack) / MAGAZINE_ROUNDS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // The bar turns red only at exactly 0 rounds.
        return rounds(stack) == 0 ? 0xD03030 : 0x9AC8E8;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        tooltip.add(net.minecraft.network.chat.Component.translatable(getDescriptionId() + ".desc")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(net.minecraft.network.chat.Component.translatable(getDescriptionId() + ".ammo",
                        rounds(stack), MAGAZINE_ROUNDS, mode(stack).displayName())
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
        // The piercing note appears only while rounds remain and GunMagazines.piercing reports
        // true for this stack.
        if (rounds(stack) > 0 && GunMagazines.piercing(stack)) {
            tooltip.add(net.minecraft.network.chat.Component.translatable(
                            "tooltip.zalvoro.piercing_rounds")
                    .withStyle(net.minecraft.ChatFormatting.GOLD));
        }
        tooltip.add(net.minecraft.network.chat.Component.translatable(getDescriptionId() + ".steady")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
