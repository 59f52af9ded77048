/*
 * Runs a tribe chieftain that players click to open a quest panel and then act on the offers shown
 * there. Offers are regenerated on each request from the chieftain's id, the player's id, the
 * current day and the player's level. The offers are packed into a tag with per-player done flags
 * and sent to the client. Panel actions come back through handleQuestAction, which starts a
 * defense or pays out a delivery and then resends the panel. Completions are tracked per player
 * per day and kept in the entity's save data.
 */
package com.zalvoro.lizard;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.lizard.quest.QuestGenerator;
import com.zalvoro.lizard.quest.QuestGiver;
import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.network.payload.OpenQuestsPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.LivingHatred;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A tribe's chieftain: hands out daily delivery quests and defense calls through the quest panel.
 */
public class LizardChieftainEntity extends LizardmanEntity implements QuestGiver {

    /**
     * Translation key suffixes for tribe names; finalizeSpawn picks one at random, and index 0 is
     * the fallback when no tribe is set.
     */
    public static final String[] TRIBES = {
            "golden_mud", "whispering_reeds", "azure_scale", "black_lotus",
            "green_mist", "still_waters", "weeping_willow"
    };

    /**
     * Empty until finalizeSpawn or a save load sets it; tribeName and refreshName treat empty as
     * unassigned.
     */
    private String tribe = "";
    /** player -> (completion day << 3) | bitmask of completed quest types, one bit per type ordinal */
    private final Map<UUID, Long> completions = new HashMap<>();
    /** The lich defense: player -> completion day. */
    private final Map<UUID, Long> lichDefenses = new HashMap<>();

    public LizardChieftainEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // The chieftain drops no experience when killed.
        this.xpReward = 0;
    }

    public Component tribeName() {
        return Component.translatable("tribe.zalvoro."
                + (tribe.isEmpty() ? TRIBES[0] : tribe));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        setRole(Role.CHIEFTAIN);
        if (tribe.isEmpty()) {
            // Only chosen when empty, so a tribe already set, such as one read from save data, is
            // kept.
            tribe = TRIBES[level.getRandom().nextInt(TRIBES.length)];
        }
        refreshName();
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    private void refreshName() {
        setCustomName(Component.translatable("entity.zalvoro.lizardman_chieftain.title",
                tribeName()).withStyle(ChatFormatting.GOLD));
        setCustomNameVisible(true);
    }

    @Override
    protected void equipForRole(RandomSource rnd) {
        super.equipForRole(rnd);
    }

    private long today() {
        // One Minecraft day is 24000 ticks, so a day time of 50000 gives day 2; completions are
        // keyed to this number.
        return level().getDayTime() / 24000L;
    }

    private int doneMask(UUID player) {
        Long v = completions.get(player);
        // Entries from an earlier day are read as 0, so daily quests reset without clearing the
        // map. For example, stored 42 is day 5 with mask 2; on day 5 this returns 2, but on day 6
        // it returns 0.
        return (v != null && (v >> 3) == today()) ? (int) (v & 7) : 0;
    }

    public boolean isDone(UUID player, QuestOffer.Type type) {
        if (type == QuestOffer.Type.DEFENSE_LICH) {
            // Lich defense is tracked in its own map by day, separately from the three-bit mask.
            return Long.valueOf(today()).equals(lichDefenses.get(player));
        }
        // Only ordinals 0 to 2 fit in the mask bits kept by doneMask.
        return (doneMask(player) & (1 << type.ordinal())) != 0;
    }

    @Override
    public void markCompleted(ServerPlayer player, QuestOffer.Type type) {
        if (type == QuestOffer.Type.DEFENSE_LICH) {
            lichDefenses.put(player.getUUID(), today());
        } else {
            // Merges with today's mask, so a stale entry from an earlier day starts from 0 rather
            // than carrying old bits.
            int mask = doneMask(player.getUUID()) | (1 << type.ordinal());
            // For example, on day 5 a type with ordinal 1 gives (5 << 3) | 2 = 42.
            completions.put(player.getUUID(), (today() << 3) | mask);
        }
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 2, getZ(), 15, .5, .5, .5, .1);
        }
        playSound(SoundEvents.FROG_AMBIENT, 1f, .6f);
    }

    /** The quests -- generated on demand for this player, day and level. */
    public List<QuestOffer> offersFor(ServerPlayer player) {
        // The player's level feeds generation, so offers can change when the player levels up.
        int level = player.getData(ModAttachments.PLAYER_DATA).getLevel();
        return QuestGenerator.generate(getUUID(), player.getUUID(), today(), level);
    }

    /** Opens the quest panel with this player's offers packed in the tag. */
    public void openQuests(ServerPlayer player) {
        // Nothing is sent when refused, so the panel simply does not open.
        if (LivingHatred.refuses(this, player, true)) {
            return; // an aggrieved tribe will not hear you out
        }
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (QuestOffer offer : offersFor(player)) {
            net.minecraft.nbt.CompoundTag t = offer.save();
            // The done flag is computed now for this player, not stored in the offer.
            t.putBoolean("done", isDone(player.getUUID(), offer.type()));
            list.add(t);
        }
        data.put("offers", list);
        // Defense is active while the player runs one or this village is under attack
        data.putBoolean("defenseActive", DefenseQuests.isActive(player.getUUID())
                || DefenseQuests.isVillageUnderAttack(getUUID()));
        data.putString("tribe", tribe);
        // Team info for the panel
        com.zalvoro.guild.TeamManager.describeTeam(data, player);
        PacketDistributor.sendToPlayer(player,
                new OpenQuestsPayload(getId(), data));
    }

    @Override
    public void handleQuestAction(ServerPlayer player, int index) {
        // Offers are regenerated here rather than cached, so index refers to the list as rebuilt
        // now from the same chieftain, player, day and level.
        List<QuestOffer> offers = offersFor(player);
        if (index < 0 || index >= offers.size()) return;
        QuestOffer offer = offers.get(index);
        // Already-completed quests are ignored, which blocks claiming the same daily reward twice.
        if (isDone(player.getUUID(), offer.type())) return;

        switch (offer.type()) {
            case DEFENSE, DEFENSE_LICH -> {
                net.minecraft.network.chat.Component denied = DefenseQuests.start(player, this, offer);
                if (denied != null) {
                    player.displayClientMessage(denied, true);
                    // A denial leaves the switch and falls through to the panel refresh at the
                    // end.
                    break;
                }
                String key = offer.type() == QuestOffer.Type.DEFENSE_LICH
                        ? "quest.zalvoro.defense_lich.start" : "quest.zalvoro.defense.start";
                player.sendSystemMessage(Component.translatable(key, tribeName())
                        .withStyle(ChatFormatting.GOLD));
                // A started defense returns without refreshing the panel.
                return;
            }
            case MATERIALS, FOOD -> {
                net.minecraft.world.item.Item item = offer.itemValue();
                int have = player.getInventory().countItem(item);
                if (have < offer.count()) {
                    player.displayClientMessage(Component.translatable("quest.zalvoro.missing",
                            offer.count() - have, new net.minecraft.world.item.ItemStack(item).getHoverName())
                            .withStyle(ChatFormatting.RED), true);
                    // Nothing is removed or paid when short; the message shows how many are
                    // missing.
                    return;
                }
                // Items are removed before gold and XP are granted, and the count check above
                // ensures enough exist.
                removeItems(player, item, offer.count());
                // The amount actually received is what gets reported, which may differ from
                // offer.gold().
                long received = GuildManager.payQuestGold(player, offer.gold());
                Leveling.addXp(player, offer.xp(), true);
                markCompleted(player, offer.type());
                player.sendSystemMessage(Component.translatable("quest.zalvoro.delivered",
                        Economy.format(received), offer.xp())
                        .withStyle(ChatFormatting.GREEN));
            }
        }

        openQuests(player); // refresh the panel
    }

    private static void removeItems(ServerPlayer player, net.minecraft.world.item.Item item, int count) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Walks slots in order and stops once count reaches 0. For count 10 with stacks of 4 and
        // 8, it takes 4 and then 6, leaving 2.
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            net.minecraft.world.item.ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(count, s.getCount());
                s.shrink(take);
                count -= take;
            }
        }
        // Marks the inventory changed after stacks were shrunk in place.
        inv.setChanged();
    }

    /** Click opens the quest panel. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (level().isClientSide) {
            // The client only reports success; the panel is opened by the server.
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) {
            // Stops the chieftain walking and turns it toward the player while the panel opens.
            getNavigation().stop();
            getLookControl().setLookAt(player);
            playSound(SoundEvents.FROG_AMBIENT, 1f, 0.7f);
            openQuests(sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Tribe", tribe);
        net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
        // Player UUIDs become string keys, since compound tags key by string.
        completions.forEach((k, v) -> c.putLong(k.toString(), v));
        tag.put("Quests", c);
        net.minecraft.nbt.CompoundTag lich = new net.minecraft.nbt.CompoundTag();
        lichDefenses.forEach((k, v) -> lich.putLong(k.toString(), v));
        tag.put("LichDefenses", lich);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tribe = tag.getString("Tribe");
        // Cleared first so that loading replaces the state instead of merging into it.
        completions.clear();
        net.minecraft.nbt.CompoundTag c = tag.getCompound("Quests");
        for (String k : c.getAllKeys()) {
            // Keys that are not valid UUIDs are skipped rather than failing the whole load.
            try { completions.put(UUID.fromString(k), c.getLong(k)); } catch (IllegalArgumentException ignored) {}
        }
        lichDefenses.clear();
        net.minecraft.nbt.CompoundTag lich = tag.getCompound("LichDefenses");
        for (String k : lich.getAllKeys()) {
            try { lichDefenses.put(UUID.fromString(k), lich.getLong(k)); } catch (IllegalArgumentException ignored) {}
        }
        // A missing Tribe tag reads as empty, so the name is left alone and finalizeSpawn may
        // still pick a tribe.
        if (!tribe.isEmpty()) refreshName();
    }
}
