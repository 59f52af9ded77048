package com.zalvoro.rpg;

import com.zalvoro.registry.ModAttachments;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Adventurer rank by quests done, from copper to adamantite. Each rank
 * unlocks harder quests and scales rewards and counts.
 */
public enum AdventurerRank {
    /**
     * Thresholds must rise in declaration order; of(int) keeps the last rank whose threshold is
     * met, so an out-of-order entry would shadow the ones before it.
     */
    COPPER("copper", 0, 0xC27A3C),
    IRON("iron", 5, 0xB0B4BA),
    SILVER("silver", 15, 0xDCE0E8),
    GOLD("gold", 30, 0xFFD24A),
    PLATINUM("platinum", 50, 0xECF4F8),
    MITHRIL("mithril", 80, 0x8FD8FF),
    ORICHALCUM("orichalcum", 120, 0xFF9A4A),
    ADAMANTITE("adamantite", 180, 0xC08CFF);

    public final String id;
    public final int quests;
    public final int color;

    AdventurerRank(String id, int quests, int color) {
        this.id = id;
        this.quests = quests;
        this.color = color;
    }

    /** The highest rank reached with this many quests done. */
    public static AdventurerRank of(int questsDone) {
        // Starts at COPPER so a negative count still yields a rank. Example: 40 quests passes GOLD
        // at 30 but not PLATINUM at 50, giving GOLD.
        AdventurerRank r = COPPER;
        for (AdventurerRank k : values())
            if (questsDone >= k.quests) r = k;
        return r;
    }

    @Nullable
    public AdventurerRank next() {
        // Null only for ADAMANTITE, the last constant.
        return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
    }

    public static AdventurerRank of(Player player) {
        return of(player.getData(ModAttachments.PLAYER_DATA).getQuestsDone());
    }

    /** The highest quest difficulty this rank may take. */
    public int maxDifficulty() {
        // Every constant is listed, so adding a rank forces this switch to be updated before it
        // compiles.
        return switch (this) {
            case COPPER -> 1;
            case IRON -> 2;
            case SILVER, GOLD -> 3;
            case PLATINUM -> 4;
            case MITHRIL, ORICHALCUM, ADAMANTITE -> 5;
        };
    }

    /** The lowest rank allowed to take quests of the given difficulty. */
    public static AdventurerRank requiredFor(int difficulty) {
        // Returns the first rank in declaration order whose cap reaches the difficulty;
        // difficulties above 5 fall through to ADAMANTITE.
        for (AdventurerRank r : values())
            if (r.maxDifficulty() >= difficulty) return r;
        return ADAMANTITE;
    }

    /** Reward multiplier: +15% per rank. */
    public double rewardFactor() {
        // Linear in ordinal, so reordering or inserting ranks shifts every factor. Example: GOLD
        // is ordinal 3, giving 1.45.
        return 1.0 + 0.15 * ordinal();
    }

    /** Count multiplier: +25% per rank. */
    public double countFactor() {
        return 1.0 + 0.25 * ordinal();
    }

    /** Scale a base count by the rank (at least 1). */
    public int scaled(int base) {
        // Example: base 3 at SILVER (factor 1.5) rounds 4.5 to 5. A base of 0 or less still
        // returns 1.
        return Math.max(1, (int) Math.round(base * countFactor()));
    }

    public Component displayName() {
        return Component.translatable("adventurer_rank.zalvoro." + id);
    }

    public Component description() {
        return Component.translatable("adventurer_rank.zalvoro." + id + ".desc");
    }

    /**
     * Called when a player completes a quest: counts it, announces a new
     * rank, updates the quest advancements and syncs the data.
     */
    public static void onQuestDone(ServerPlayer player) {
        PlayerRpgData d = player.getData(ModAttachments.PLAYER_DATA);
        // The rank is read before and after counting so that exactly the quest crossing a
        // threshold triggers the announcement.
        AdventurerRank before = of(d.getQuestsDone());
        d.addQuestDone();
        AdventurerRank after = of(d.getQuestsDone());
        if (after != before) {
            player.sendSystemMessage(Component
                    .translatable("message.zalvoro.adventurer_rank_up", after.displayName().copy().withColor(after.color))
                    .withStyle(ChatFormatting.GOLD));
            // A null player argument makes the sound audible to this player as well as to those
            // nearby.
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        // Advancements and sync run on every quest, not only on a rank change, so quest-count
        // criteria stay current.
        ModAdvancements.onQuests(player, d.getQuestsDone());
        RpgSync.sync(player);
    }
}
