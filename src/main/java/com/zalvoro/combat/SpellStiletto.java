/*
 * Item behaviour for a stiletto that holds one of three spells, kept as an integer index in a data
 * component on the stack. `use` is the entry point. Sneaking advances the index and saves it.
 * Otherwise it checks the level requirement, casts the stored spell and, only if the cast
 * succeeds, puts the whole item type on cooldown. `stored` decodes the index for both `use` and
 * `tooltip`, so the tooltip always names the spell that `use` will cast.
 */
package com.zalvoro.combat;

import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.MindControl;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModDataComponents;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Stiletto that stores one spell. Sneak-use cycles the stored spell; use casts it through
 * {@link SpellCaster}, except Charm, which is handled here through {@link MindControl}.
 */
public final class SpellStiletto {
    private SpellStiletto() {}

    public static final int COOLDOWN = 300; // 15s
    public static final int CHARM_TICKS = 160; // 8s
    /**
     * Reach of the line search in `charm`, which is paired with a width of 1.5.
     */
    public static final double CHARM_RANGE = 16.0;

    /** The spells the stiletto can hold. */
    public enum Stored {
        FIREBALL("fireball"),
        LIGHTNING("lightning"),
        CHARM("charm");

        /**
         * Serves both as the spell id passed to `SpellCaster.tryCast` and as the suffix of the
         * translation key.
         */
        public final String id;
        Stored(String id) { this.id = id; }
        public Component displayName() {
            return Component.translatable("stiletto_spell.zalvoro." + id);
        }
    }

    public static Stored stored(ItemStack stack) {
        // A stack without the component reads as 0, which is FIREBALL.
        int i = stack.getOrDefault(ModDataComponents.STORED_SPELL.get(), 0);
        Stored[] all = Stored.values();
        // `floorMod` maps any stored integer into 0..2, so out-of-range or negative values still
        // decode: 5 gives CHARM and -1 gives CHARM.
        return all[Math.floorMod(i, all.length)];
    }

    public static InteractionResultHolder<ItemStack> use(ServerPlayer player, ItemStack stack) {
        if (player.isShiftKeyDown()) {
            // Cycle the stored spell — no mana, no cooldown.
            Stored next = Stored.values()[(stored(stack).ordinal() + 1) % Stored.values().length];
            // The ordinal is what gets saved, so reordering the enum constants changes which spell
            // existing stacks hold.
            stack.set(ModDataComponents.STORED_SPELL.get(), next.ordinal());
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.stiletto.stored", next.displayName())
                    .withStyle(ChatFormatting.GOLD), true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.4f);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        // The cast below to `RpgWeaponItem` assumes this stack's item is one, which it needs to
        // read the required level.
        if (!ItemLevels.meetsRequirement(player, stack)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) stack.getItem()).getDef().level)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        Stored spell = stored(stack);
        // Charm skips `SpellCaster` and uses the local targeting and `MindControl`, while the
        // other spells go through `SpellCaster` by id.
        boolean cast = spell == Stored.CHARM
                ? charm(player) : SpellCaster.tryCast(player, spell.id, true);
        // A failed cast returns without adding a cooldown, so the player can try again at once.
        if (!cast) return InteractionResultHolder.fail(stack);
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private static boolean charm(ServerPlayer player) {
        // Checked before any targeting, so a refused player gets no target search and no "no
        // target" message.
        if (SpellCaster.refuseMagicless(player)) return false;
        // Among enemies along the look line, only those `MindControl` can control are kept, and
        // the nearest by squared distance is chosen; if none remain the result is null.
        LivingEntity target = SpellHelper
                .enemiesInLine(player, CHARM_RANGE, 1.5).stream()
                .filter(MindControl::canControl)
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        MindControl.Outcome result = target == null
                ? MindControl.Outcome.FAILED
                : MindControl.subdue(player, target,
                        MindControl.Mode.CHARM, CHARM_TICKS);
        // An empty search and a FAILED subdue both show the same "no target" message.
        if (result == MindControl.Outcome.FAILED) {
            player.displayClientMessage(Component.translatable(
                            "message.zalvoro.stiletto.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        if (result == MindControl.Outcome.RESISTED) return true; // cast counts, no effects
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT, target.getX(),
                target.getY(0.8), target.getZ(), 20, 0.3, 0.4, 0.3, 0.5);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.8f, 1.3f);
        return true;
    }

    /** Tooltip line naming the stored spell. */
    public static Component tooltip(ItemStack stack) {
        return Component.translatable("tooltip.zalvoro.stiletto.stored",
                stored(stack).displayName()).withStyle(ChatFormatting.GOLD);
    }
}
