/*
 * Runs one use of the necromancy staff on the server. raise checks the item level and magic
 * access, decides whether the cast is free, checks mana, then asks ClassSummons for skeleton
 * warriors and revenants. Every failing step returns fail before mana or cooldown is touched.
 * Mana, effects and the cooldown follow only once at least one summon succeeds.
 */
package com.zalvoro.combat;

import com.zalvoro.entity.ClassSummons;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.Talent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

/**
 * The necromancy staff: spends {@link #MANA} to raise skeleton warriors and revenants through
 * {@link ClassSummons}. Free in creative mode or with the Artifact Affinity talent.
 */
public final class NecromancyStaff {

    public static final int MANA = 40;
    public static final int COOLDOWN = 300;            // 15 s
    /**
     * Base summon time in ticks, handed with the player to NecroGear.summonDuration, whose result
     * both summon calls use.
     */
    public static final int DURATION = 20 * 60;        // one minute
    public static final int MAX_EACH = 3;

    private NecromancyStaff() {}

    public static InteractionResultHolder<ItemStack> raise(ServerPlayer player, ItemStack staff) {
        if (!ItemLevels.meetsRequirement(player, staff)) {
            // The required level is read from the item's definition, so this path expects the
            // staff's item to be an RpgWeaponItem.
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.item_level_too_high",
                    ((RpgWeaponItem) staff.getItem()).getDef().level).withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(staff);
        }
        if (SpellCaster.refuseMagicless(player)) return InteractionResultHolder.fail(staff);
        PlayerRpgData rpg = player.getData(ModAttachments.PLAYER_DATA);
        boolean free = player.getAbilities().instabuild || rpg.getTalent() == Talent.ARTIFACT_AFFINITY;

        // With 39 mana against a cost of 40 the raise fails here; at exactly 40 it goes on and
        // later leaves 0.
        if (!free && rpg.getMana() < MANA) {
            player.displayClientMessage(Component.translatable("message.zalvoro.no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(staff);
        }

        int duration = NecroGear.summonDuration(player, DURATION);
        boolean warriors = ClassSummons.summon(player, ModEntities.SKELETON_WARRIOR.get(), 1, MAX_EACH, duration, true);
        boolean revenants = ClassSummons.summon(player, ModEntities.REVENANT.get(), 1, MAX_EACH, duration, true);
        // One successful creature kind is enough to count as a cast; only when both calls return
        // false is nothing charged.
        if (!warriors && !revenants) return InteractionResultHolder.fail(staff);

        if (!free) {
            // Mana is taken only after summoning succeeded, then synced so the client sees the new
            // value.
            rpg.setMana(rpg.getMana() - MANA);
            RpgSync.syncMana(player);
        }
        player.serverLevel().sendParticles(ModParticles.NECROTIC_WISP.get(), player.getX(), player.getY() + 0.5,
                player.getZ(), 20, 1.5, 0.4, 1.5, 0.02);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.0F, 0.8F);
        SpellFx.castPose(player, 1, 16);
        // The cooldown is set last and only on success, so a failed raise can be retried at once.
        player.getCooldowns().addCooldown(staff.getItem(), COOLDOWN);
        return InteractionResultHolder.consume(staff);
    }
}
