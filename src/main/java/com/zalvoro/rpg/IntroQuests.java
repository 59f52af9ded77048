package com.zalvoro.rpg;

import com.zalvoro.economy.Economy;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The chained introduction: six objectives triggered by gameplay, each granting gold and XP,
 * some of them also a few items.
 */
public final class IntroQuests {
    private IntroQuests() {
    }

    public static final int DONE = 6; // steps 0..5; DONE = finished, negative = not started yet

    /**
     * Indexed by the completed step (0..5), so each array needs exactly DONE entries; step 5 pays
     * 300 gold and 400 XP.
     */
    private static final long[] GOLD = {30, 50, 80, 120, 150, 300};
    private static final long[] XP = {40, 80, 120, 160, 200, 400};

    // Discovery categories that count as a settlement for the explore objective.
    private static final Set<String> SETTLEMENTS = Set.of(
            "village", "castle", "lizard_village",
            "dwarf_hold", "elf_city", "lycan_village",
            "tribe_camp");

    /** The translatable objective text for a step. */
    public static Component objective(int step) {
        return Component.translatable("intro.zalvoro.step." + step);
    }

    private static PlayerRpgData data(ServerPlayer player) {
        return player.getData(ModAttachments.PLAYER_DATA);
    }

    /** Periodic step checks (every 40 ticks; only inspects state conditions). */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        // Runs on every fifth of the players' ticks only in the sense of one check per 40 ticks;
        // event-driven steps 2 and 4 are not polled here.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0) {
            return;
        }
        PlayerRpgData data = data(player);
        if (!data.hasChosen()) {
            return;
        }
        int step = data.getIntroStep();
        // A character already at level 10 or above goes straight to DONE with no rewards, since
        // step 5 would complete on the next check anyway.
        if (step < 0) { // chain not started yet — start it, or skip it for characters already at level 10
            data.setIntroStep(data.getLevel() >= 10 ? DONE : 0);
            if (data.getIntroStep() == 0) {
                announce(player, 0);
            }
            RpgSync.sync(player);
            return;
        }
        boolean done = false;
        // Steps 2 and 4 fall through to default because only onDiscover and onCast can complete
        // them.
        switch (step) {
            case 0 -> done = data.getLevel() >= 2;                 // reach level 2
            case 1 -> done = placedPoints(data) > 0;               // spend a skill point
            case 3 -> done = data.getQuestsDone() >= 1;            // complete a quest
            case 5 -> done = data.getLevel() >= 10;                // reach level 10
            default -> { }
        }
        if (done) {
            advance(player, data);
        }
    }

    /** Step 2: discover a settlement. */
    public static void onDiscover(ServerPlayer player, String category) {
        PlayerRpgData data = data(player);
        // The category must match one of the SETTLEMENTS names exactly; any other discovery leaves
        // step 2 pending.
        if (data.getIntroStep() == 2 && SETTLEMENTS.contains(category)) {
            advance(player, data);
        }
    }

    /** Step 4: cast a spell. */
    public static void onCast(ServerPlayer player) {
        PlayerRpgData data = data(player);
        if (data.getIntroStep() == 4) {
            advance(player, data);
        }
    }

    /** Re-announce the current objective on login so a reconnecting player knows what to do. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerRpgData data = data(player);
        int step = data.getIntroStep();
        // Step must lie in 0..5; negative (not started) and DONE send nothing.
        if (data.hasChosen() && step >= 0 && step < DONE) {
            player.sendSystemMessage(Component.translatable("message.zalvoro.intro_current",
                    objective(step)).withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Counts allocated ranks, not unspent points, so holding points unspent never completes step
     * 1.
     */
    private static int placedPoints(PlayerRpgData data) {
        int n = 0;
        for (Skill s : Skill.values()) {
            n += data.getSkill(s);
        }
        return n;
    }

    private static void advance(ServerPlayer player, PlayerRpgData data) {
        int step = data.getIntroStep();
        // Guards the GOLD and XP lookups below from going out of bounds when called on a finished
        // or unstarted chain.
        if (step < 0 || step >= DONE) {
            return;
        }
        // The step is bumped before rewards are paid, so a level gained from this XP is judged
        // against the new step on the next tick rather than completing the same step twice.
        data.setIntroStep(step + 1);
        player.sendSystemMessage(Component.translatable("message.zalvoro.intro_done",
                objective(step)).withStyle(ChatFormatting.GREEN));
        Economy.addGold(player, GOLD[step], true);
        Leveling.addXp(player, XP[step], true);
        // item gifts; dropped at the player's feet when the inventory is full
        for (ItemStack gift : gifts(step)) {
            // A stack the inventory could not fully take is dropped, so full inventories lose no
            // gifts.
            if (!player.getInventory().add(gift)) {
                player.drop(gift, false);
            }
        }
        player.sendSystemMessage(Component.translatable("message.zalvoro.intro_reward",
                Economy.format(GOLD[step]), XP[step]).withStyle(ChatFormatting.YELLOW));
        // After step 5 the next value is DONE, which has no objective text, so the finish message
        // is sent instead.
        if (step + 1 < DONE) {
            announce(player, step + 1);
        } else {
            player.sendSystemMessage(Component.translatable("message.zalvoro.intro_finished")
                    .withStyle(ChatFormatting.GOLD));
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7F, 1.3F);
        RpgSync.sync(player);
    }

    private static void announce(ServerPlayer player, int step) {
        player.sendSystemMessage(Component.translatable("message.zalvoro.intro_next",
                objective(step)).withStyle(ChatFormatting.GOLD));
    }

    /** Items granted for completing a step (none for some steps). */
    private static List<ItemStack> gifts(int step) {
        // Steps 1 and 4 give no items.
        return switch (step) {
            case 0 -> List.of(potion(Potions.HEALING), potion(Potions.HEALING));
            case 2 -> List.of(new ItemStack(Items.BREAD, 8));
            case 3 -> List.of(new ItemStack((ItemLike) ModItems.MANA_POTION.get(), 3));
            case 5 -> List.of(potion(Potions.REGENERATION), potion(Potions.REGENERATION));
            default -> List.of();
        };
    }

    private static ItemStack potion(Holder<Potion> type) {
        return PotionContents.createItemStack(Items.POTION, type);
    }
}
