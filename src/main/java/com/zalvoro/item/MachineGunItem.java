package com.zalvoro.item;

import com.zalvoro.entity.BulletEntity;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A magazine-fed gun that fires {@link BulletEntity} rounds. The loaded round count
 * and the fire mode are kept in the stack's custom data; magazines come from
 * {@link GunMagazines}. Shift + right-click cycles the fire mode.
 */
public class MachineGunItem extends Item implements LeveledItem {

    /** Player level needed to use the gun. */
    public static final int REQUIRED_LEVEL = 55;

    /**
     * Doubles as the target of every reload and as the "full" value for the durability bar.
     */
    public static final int MAGAZINE_ROUNDS = 30;
    /** Damage per round. */
    public static final float BULLET_DAMAGE = 10.0F;
    /** Muzzle velocity in blocks per tick. */
    public static final float BULLET_SPEED = 4.0F;
    /** Magazine-swap time, in ticks (1.5 s). */
    public static final int RELOAD_TICKS = 30;

    public static final int SINGLE_COOLDOWN = 6;
    /** Rounds per burst. */
    public static final int BURST_SHOTS = 3;

    /**
     * These are the keys stored in each gun's custom data. Renaming them makes existing guns read
     * as unloaded and reset to full-auto.
     */
    private static final String ROUNDS = "Rounds";
    private static final String MODE = "Mode";

    /** Fire modes; shift + right-click steps through them. */
    public enum Mode {
        /**
         * Modes are saved by ordinal, so reordering or inserting constants changes the mode of
         * guns already in the world.
         */
        SINGLE,
        BURST,
        FULL;

        public Component displayName() {
            return Component.translatable("gun_mode.zalvoro." + name().toLowerCase());
        }
    }

    public MachineGunItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    /** Rounds loaded in {@code stack} (0 when it has never been loaded). */
    public static int rounds(ItemStack stack) {
        // A missing key reads as 0, so a new gun starts empty.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getInt(ROUNDS);
    }

    /** The gun's current fire mode (full-auto until the wielder picks another). */
    public static Mode mode(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // An absent key means the wielder never cycled, so the default is FULL.
        if (!tag.contains(MODE)) return Mode.FULL;
        // A stored value out of range is clamped rather than thrown. For example 7 becomes index 2
        // (FULL) and -1 becomes SINGLE.
        return Mode.values()[Mth.clamp(tag.getInt(MODE), 0, Mode.values().length - 1)];
    }

    private static void setRounds(ItemStack stack, int rounds) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(ROUNDS, rounds));
    }

    /** Load a fresh magazine into the gun. False when no magazine could be loaded. */
    private static boolean reload(Player player, ItemStack gun) {
        if (!GunMagazines.load(player, gun)) return false;
        // Always sets the count to a full magazine. Rounds left from the previous magazine are
        // discarded, not added.
        setRounds(gun, MAGAZINE_ROUNDS);
        return true;
    }

    /**
     * Reload triggered by the reload key. {@code false} means nothing changed: the gun
     * is full, on cooldown, or no magazine could be loaded.
     */
    public static boolean reloadByKey(Player player, ItemStack gun) {
        Level level = player.level();
        // The full check runs before the cooldown and magazine checks, so a full gun never
        // consumes a magazine.
        if (rounds(gun) >= MAGAZINE_ROUNDS) {
            player.displayClientMessage(Component.translatable("message.zalvoro.gun_full")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // During the reload cooldown the key is ignored silently, with no message.
        if (player.getCooldowns().isOnCooldown(gun.getItem())) return false;
        if (!reload(player, gun)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.gun_empty")
                    .withStyle(ChatFormatting.RED), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.2F);
            return false;
        }
        // Ends any in-progress use so firing stops while the magazine is swapped.
        player.stopUsingItem();
        // The cooldown covers the reload time.
        player.getCooldowns().addCooldown(gun.getItem(), RELOAD_TICKS);
        player.displayClientMessage(Component.translatable("message.zalvoro.gun_reload")
                .withStyle(ChatFormatting.GRAY), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.8F, 0.9F);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            // Plain right-click passes; only shift + right-click changes the mode.
            return InteractionResultHolder.pass(gun);
        }
        // The client only consumes the click. The mode changes on the server, and the stack data
        // syncs from there.
        if (level.isClientSide) return InteractionResultHolder.consume(gun);
        if (!ItemLevels.meetsRequirement(player, gun)) return InteractionResultHolder.fail(gun);

        // Shift + RMB: step to the next fire mode and show which one was picked.
        Mode next = Mode.values()[(mode(gun).ordinal() + 1) % Mode.values().length];
        CustomData.update(DataComponents.CUSTOM_DATA, gun, tag -> tag.putInt(MODE, next.ordinal()));
        player.displayClientMessage(Component.translatable("message.zalvoro.gun_mode",
                        next.displayName()).withStyle(ChatFormatting.AQUA), true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.PLAYERS, 0.5F, 1.8F);
        return InteractionResultHolder.success(gun);
    }

    /** Firing with an empty magazine: load a fresh one, or report that none is left. */
    public static void emptyClick(Player player, ItemStack gun) {
        Level level = player.level();
        // This path does not check the cooldown itself; it relies on the caller.
        if (reload(player, gun)) {
            player.getCooldowns().addCooldown(gun.getItem(), RELOAD_TICKS);
            player.displayClientMessage(Component.translatable("message.zalvoro.gun_reload")
                    .withStyle(ChatFormatting.GRAY), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.8F, 0.9F);
        } else {
            player.displayClientMessage(Component.translatable("message.zalvoro.gun_empty")
                    .withStyle(ChatFormatting.RED), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6F, 1.2F);
        }
    }

    /**
     * Fires one round along the player's look direction, without spread. Assumes the
     * caller already verified a round is loaded.
     */
    public static void fire(Player player, ItemStack gun) {
        Level level = player.level();
        // The count drops before the bullet spawns, so the ammo display already shows the spent
        // round.
        setRounds(gun, rounds(gun) - 1);
        Vec3 look = player.getLookAngle();
        BulletEntity bullet = new BulletEntity(level, player);
        bullet.setItem(new ItemStack(ModItems.BULLET.get()));
        bullet.setDamage(BULLET_DAMAGE);
        // Piercing follows the loaded magazine.
        bullet.setPiercing(GunMagazines.piercing(gun));
        // Spawns the bullet 0.6 blocks ahead of the eyes so it does not start inside the shooter.
        bullet.setPos(player.getEyePosition().add(look.scale(0.6)));
        // No spread: the bullet flies where the crosshair points.
        bullet.shoot(look.x, look.y, look.z, BULLET_SPEED, 0.0F);
        level.addFreshEntity(bullet);
        BulletEntity.muzzle(level, player, false);
    }

    /**
     * Fires one round from {@code shooter}'s eye at {@code target}, with {@code inaccuracy}
     * spread and the given {@code damage}. Uses no ammo.
     */
    public static void fireFrom(Mob shooter, LivingEntity target, float damage, float inaccuracy) {
        Level level = shooter.level();
        Vec3 from = shooter.getEyePosition();
        // Aim a little below the target's eyes.
        Vec3 dir = target.getEyePosition().subtract(0, 0.4, 0).subtract(from);
        BulletEntity bullet = new BulletEntity(level, shooter);
        bullet.setItem(new ItemStack(ModItems.BULLET.get()));
        bullet.setDamage(damage);
        bullet.setPos(from.add(dir.normalize().scale(0.6)));
        bullet.shoot(dir.x, dir.y, dir.z, BULLET_SPEED, inaccuracy);
        level.addFreshEntity(bullet);
        BulletEntity.muzzle(level, shooter, false);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows whenever the magazine is not full, including at zero rounds.
        return rounds(stack) < MAGAZINE_ROUNDS;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide. For example 15 of 30 rounds gives round(6.5) = 7 pixels, and
        // 0 rounds gives 0.
        return Math.round(13.0F * rounds(stack) / MAGAZINE_ROUNDS);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Red when empty, amber otherwise.
        return rounds(stack) == 0 ? 0xD03030 : 0xE0B040;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".ammo", rounds(stack),
                MAGAZINE_ROUNDS, mode(stack).displayName()).withStyle(ChatFormatting.YELLOW));
        // Piercing rounds are loaded.
        if (rounds(stack) > 0 && GunMagazines.piercing(stack)) {
            tooltip.add(Component.translatable("tooltip.zalvoro.piercing_rounds")
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable(getDescriptionId() + ".suit").withStyle(ChatFormatting.DARK_GRAY));
    }
}
