package com.zalvoro.guild.quest;

import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The rescue objective: a motionless, invulnerable captive waits at the quest spot while the hunt's
 * targets are dealt with. Talking to it once the hunt is complete frees it and completes the quest;
 * if the captive dies anyway, the rescue fails and the quest is retired.
 */
public final class GuildRescues {
    /** Tag that identifies a rescue captive so interaction/death hooks can find it. */
    public static final String CAPTIVE_TAG = "zalvoro_captive";

    private GuildRescues() {
    }

    /** Spawns the captive for a rescue quest; an unknown or non-mob entity id spawns no one. */
    static void spawnCaptive(ServerLevel level, BlockPos spot, Guild g, GuildQuest q, ServerPlayer player) {
        String id = GuildQuestCatalog.captive(q.template());
        if (id == null) {
            return;
        }
        // tryParse gives null on a malformed id; getOptional then finds nothing and the spawn is
        // skipped.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id)).orElse(null);
        if (type == null) {
            return;
        }
        Entity e = type.create(level);
        if (e instanceof Mob captive) {
            // Centres the captive on the block with a random yaw.
            captive.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, level.random.nextFloat() * 360.0F,
                    0.0F);
            // Finalize runs before marking and tagging, so the captive carries the guild and quest
            // data before it is added to the world.
            EventHooks.finalizeMobSpawn(captive, level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
            GuildHunts.mark(captive, g, q, player.getUUID());
            captive.addTag(CAPTIVE_TAG);
            // No AI keeps it at the quest spot and invulnerability shields it from ordinary
            // damage; onCaptiveDeath still covers the case where it dies.
            captive.setNoAi(true);
            captive.setInvulnerable(true);
            level.addFreshEntity(captive);
            level.sendParticles(ParticleTypes.SMOKE, spot.getX() + 0.5, spot.getY() + 1.0, spot.getZ() + 0.5,
                    12, 0.5, 0.6, 0.5, 0.02);
            return;
        }
        // A created entity that is not a Mob is discarded, since it was never added to the level.
        if (e != null) {
            e.discard();
        }
    }

    /** @return true for a rescue captive. */
    public static boolean isCaptive(Entity e) {
        return e.getTags().contains(CAPTIVE_TAG);
    }

    /** Talking to the captive with the rescue quest taken and fully cleared pays out; early talks nudge. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only server-side players talking to a tagged captive go further; everything else keeps
        // its normal interaction.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof Mob captive)
                || !isCaptive(captive)) {
            return;
        }
        // Cancelled and consumed for every captive, so vanilla handling such as trading never
        // opens on it.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
        CompoundTag d = captive.getPersistentData();
        GuildSavedData data = GuildSavedData.get(player.server);
        Guild g = d.hasUUID("ogh_guild") ? data.getGuild(d.getUUID("ogh_guild")) : null;
        GuildQuest q = g == null ? null : g.getQuest(d.getInt("ogh_quest"));
        // Covers a missing guild tag, a dissolved guild or a quest that is already gone.
        if (q == null) {
            // The quest no longer exists; remove the stray captive.
            captive.discard();
            return;
        }
        if (!q.isTakenBy(player.getUUID())) {
            player.displayClientMessage(GuildManager.error("board_rescue_not_yours"), true);
            return;
        }
        if (!q.huntComplete()) {
            int left = 0;
            // Sums only the unmet part of each goal, so an objective that is over its goal does
            // not lower the total.
            for (int i = 0; i < q.getProgress().length; i++) {
                left += Math.max(0, q.goal(i) - q.getProgress()[i]);
            }
            player.displayClientMessage(GuildManager.error("board_rescue_wait", left), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.HEART, captive.getX(), captive.getY() + captive.getBbHeight(),
                captive.getZ(), 12, 0.5, 0.5, 0.5, 0.1);
        level.playSound(null, captive.getX(), captive.getY(), captive.getZ(), SoundEvents.VILLAGER_YES,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        // Discarded before completion, so the captive cannot be talked to again for a second
        // payout.
        captive.discard();
        GuildQuests.complete(player, g, q);
        GuildManager.refreshMembers(player.server, g);
        data.setDirty();
    }

    /** A killed captive fails the rescue and retires the quest. Returns true if the entity was a captive. */
    static boolean onCaptiveDeath(LivingDeathEvent event) {
        // The return value tells the caller that the entity was a captive, even when nothing is
        // left to settle.
        if (!isCaptive(event.getEntity()) || event.getEntity().level().isClientSide) {
            return false;
        }
        CompoundTag d = event.getEntity().getPersistentData();
        MinecraftServer server = event.getEntity().getServer();
        if (server == null || !d.hasUUID("ogh_guild")) {
            return true;
        }
        GuildSavedData data = GuildSavedData.get(server);
        Guild g = data.getGuild(d.getUUID("ogh_guild"));
        GuildQuest q = g == null ? null : g.getQuest(d.getInt("ogh_quest"));
        if (q == null) {
            return true;
        }
        // The quest leaves the guild before the remaining hunt entities despawn.
        g.getQuests().remove(q);
        GuildHunts.despawn(server, g, q);
        data.setDirty();
        // Falls back to the raw template id when the template no longer resolves.
        Component title = q.template() != null ? q.template().title() : Component.literal(q.getTemplateId());
        // Team quests notify every participant; a solo quest notifies the player stored on the
        // captive.
        for (UUID uuid : q.isTeam() ? q.getParticipants() : List.of(d.getUUID("ogh_player"))) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            if (p != null) {
                p.sendSystemMessage(GuildManager.error("board_rescue_failed", title));
            }
        }
        GuildManager.refreshMembers(server, g);
        return true;
    }
}
