/*
 * Serves a guild's teleporter network to a player's screen and carries out ring travel between
 * guild teleporters. open and openFromRing build a tag through view and send it to the client, and
 * handle takes the client's action back, either renaming a teleporter for a manager or passing to
 * travel. travel checks the held ring, its level requirement, the cooldown, mana and the
 * destination in that order, then moves the player and following troop goblins, takes the mana and
 * stamps the time. The cooldown lives as an overworld game-time stamp in the player's persistent
 * data, read by cooldownLeft for both the screen and the ring's item cooldown.
 */
package com.zalvoro.guild;

import com.zalvoro.Config;
import com.zalvoro.block.GuildTeleporterBlock;
import com.zalvoro.entity.TroopGoblinEntity;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.network.payload.GuildTeleportActionPayload;
import com.zalvoro.network.payload.OpenGuildTeleportsPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Guild mana-teleporter GUI plumbing: building the synced view, opening from the ring,
 * and travel (cost, cooldown, placement, group pull).
 */
public final class GuildTeleports {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private GuildTeleports() {}

    /** The mana cost of one teleport — a slice of the rider's max mana. */
    public static int manaCost(ServerPlayer player) {
        // Dividing by 100.0 keeps fractions so Math.ceil can round them up: max mana 250 at 8
        // percent costs 20, at 7 percent 17.5 becomes 18.
        return (int) Math.ceil(StatsManager.maxMana(player) * Config.GUILD_TELEPORT_MANA_PERCENT.get() / 100.0);
    }

    public static int cooldownTicks() {
        // The config value is in seconds; 20 ticks per second turns 30 seconds into 600 ticks.
        return Config.GUILD_TELEPORT_COOLDOWN.get() * 20;
    }

    /**
     * Persistent-data key for the overworld game time of the last successful travel, written only
     * by travel.
     */
    private static final String LAST_USE = "zalvoro.guildTeleportAt";

    /** Ticks left on a player's guild-teleport cooldown (0 = ready). A saved time ahead of
     *  the current game time counts as no cooldown. */
    public static int cooldownLeft(ServerPlayer player) {
        if (!player.getPersistentData().contains(LAST_USE)) {
            return 0;
        }
        // Both this read and the stamp in travel use the overworld clock, so the comparison holds
        // whichever dimension the player is in.
        long elapsed = player.server.overworld().getGameTime() - player.getPersistentData().getLong(LAST_USE);
        if (elapsed < 0) {
            return 0;
        }
        // With a 600-tick cooldown stamped at 1000, time 1450 leaves 150 ticks; at 1700 the result
        // clamps to 0.
        return (int) Math.max(0, cooldownTicks() - elapsed);
    }

    /** Is the player carrying the guild ring (the teleport focus and its token)? */
    private static boolean holdsRing(ServerPlayer player) {
        return ringStack(player) != null;
    }

    @Nullable
    private static ItemStack ringStack(ServerPlayer player) {
        // The main hand is checked first, so with a ring in each hand the main-hand stack is the
        // one travel checks for its level.
        return player.getMainHandItem().is(ModItems.GUILD_RING.get()) ? player.getMainHandItem()
                : player.getOffhandItem().is(ModItems.GUILD_RING.get()) ? player.getOffhandItem() : null;
    }

    /** Sends the guild's teleporter network to the rider, either with a chosen focus or as
     *  the ring's travel screen. */
    public static void open(ServerPlayer player, boolean travel, int focus, @Nullable Component message) {
        // A player outside any guild gets the error on the action bar and no screen is sent.
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (g == null) {
            player.displayClientMessage(GuildManager.error("not_in_guild"), true);
            return;
        }
        PacketDistributor.sendToPlayer(player,
                new OpenGuildTeleportsPayload(view(player, g, travel, focus, message)));
    }

    /** The renaming/travel screen payload for a player. */
    public static CompoundTag view(
            ServerPlayer player, Guild g, boolean travel, int focus, @Nullable Component message) {
        // Mana, cost and cooldown are snapshots taken now; handle calls open again after a rename
        // so the screen reflects the new state.
        CompoundTag tag = new CompoundTag();
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        tag.putString("guild", g.getName());
        tag.putBoolean("manager", g.isManager(player.getUUID()));
        tag.putBoolean("travel", travel);
        tag.putInt("focus", focus);
        tag.putFloat("mana", data.getMana());
        tag.putInt("cost", manaCost(player));
        tag.putInt("cooldown", cooldownLeft(player));
        if (message != null) {
            // Serialised with the player's registry access so the client can rebuild the component
            // from JSON.
            tag.putString("message", Component.Serializer.toJson(message, player.registryAccess()));
        }
        ListTag list = new ListTag();
        // One entry per teleporter; id is the number that identifies a destination, and handle
        // looks teleporters up by the number in the payload.
        for (Guild.Teleporter t : g.getTeleporters()) {
            CompoundTag c = new CompoundTag();
            c.putInt("id", t.id);
            c.putString("name", t.getName());
            c.putString("dim", t.dimension.location().toString());
            c.putInt("x", t.pos.getX());
            c.putInt("y", t.pos.getY());
            c.putInt("z", t.pos.getZ());
            list.add(c);
        }
        tag.put("list", list);
        return tag;
    }

    /** Opens the travel screen from the guild ring, once the guild has teleporters. */
    public static void openFromRing(ServerPlayer player, ItemStack ring) {
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (g == null) {
            player.displayClientMessage(GuildManager.error("not_in_guild"), true);
            return;
        }
        if (g.getTeleporters().isEmpty()) {
            player.displayClientMessage(GuildManager.error("no_teleporters"), true);
            return;
        }
        // sync the ring's item cooldown to the real cooldown state
        int left = cooldownLeft(player);
        if (left > 0) {
            // Only a running cooldown is applied, so a ready ring is not put on cooldown by
            // opening the screen.
            player.getCooldowns().addCooldown(ring.getItem(), left);
        }
        // Focus -1 selects no destination; travel mode is on because the ring opened it.
        open(player, true, -1, null);
    }

    /** A rider's screen action: travel to a destination, or rename one as a manager. */
    public static void handle(ServerPlayer player, GuildTeleportActionPayload payload) {
        Guild g = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (g == null) {
            return;
        }
        Guild.Teleporter t = g.getTeleporter(payload.teleporter());
        if (t == null) {
            // The screen reopens with the error and stays in travel mode only if the failed action
            // was a travel.
            open(player, payload.action() == GuildTeleportActionPayload.TRAVEL, -1, GuildManager.error("teleporter_gone"));
            return;
        }
        if (payload.action() == GuildTeleportActionPayload.RENAME) {
            // rename is the manager's job
            if (!g.isManager(player.getUUID())) {
                return;
            }
            // Surrounding whitespace is removed before the length cap, so a name of only spaces is
            // stored empty.
            String name = payload.name().strip();
            if (name.length() > GuildTeleportActionPayload.MAX_NAME) {
                name = name.substring(0, GuildTeleportActionPayload.MAX_NAME);
            }
            t.setName(name);
            // Marks the saved data dirty so the new name is written out with the guild.
            GuildSavedData.get(player.server).setDirty();
            // Travel mode is kept only while the player still holds a ring.
            open(player, holdsRing(player), -1, GuildManager.info("teleporter_renamed", GuildManager.teleporterLabel(t)));
            return;
        }
        // Action codes other than TRAVEL and RENAME are ignored.
        if (payload.action() != GuildTeleportActionPayload.TRAVEL) {
            return;
        }
        travel(player, t);
    }

    /** Travel to a guild teleporter with the ring in hand: level requirement, cooldown and
     *  mana cost are checked, then the player and their following troop goblins are moved. */
    private static void travel(ServerPlayer player, Guild.Teleporter t) {
        ItemStack ring = ringStack(player);
        // The ring must be in hand at travel time, not just when the screen opened; otherwise the
        // request is dropped without a message.
        if (ring == null) {
            return;
        }
        if (!ItemLevels.meetsRequirement(player, ring)) {
            // Items that are not a LeveledItem report a required level of 0.
            int req = ring.getItem() instanceof LeveledItem l ? l.requiredLevel() : 0;
            player.displayClientMessage(Component.translatable(
                            "message.zalvoro.item_level_too_high", req)
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        int left = cooldownLeft(player);
        if (left > 0) {
            player.displayClientMessage(GuildManager.error("teleport_cooldown", time(left)), true);
            return;
        }
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        if (SpellCaster.refuseMagicless(player)) {
            return;
        }
        int cost = manaCost(player);
        // Mana is a float compared against the whole-number cost, so 17.9 mana falls short of a
        // cost of 18.
        if (data.getMana() < cost) {
            player.displayClientMessage(GuildManager.error("teleport_mana", cost), true);
            return;
        }
        ServerLevel target = player.server.getLevel(t.dimension);
        // A null level means the dimension key resolves to no loaded level on this server.
        if (target == null || !GuildTeleporterBlock.canReceive(target, t.pos)) {
            player.displayClientMessage(GuildManager.error("teleporter_blocked", GuildManager.teleporterLabel(t)), true);
            return;
        }
        BlockPos dest = t.pos.above();
        // Lands on the block above the teleporter, centred: a teleporter at (10, 64, -3) gives
        // (10.5, 65.05, -2.5).
        Vec3 at = new Vec3(dest.getX() + 0.5, dest.getY() + 0.05, dest.getZ() + 0.5);

        ServerLevel from = player.serverLevel();
        from.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.8F);
        from.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(),
                50, 0.4, 0.8, 0.4, 0.5);
        // troop goblins following the player come along
        List<TroopGoblinEntity> followers = TroopGoblinEntity.followersOf(player);
        player.teleportTo(target, at.x, at.y, at.z, player.getYRot(), player.getXRot());
        TroopGoblinEntity.bringFollowers(followers, player, target, at);

        // Mana is taken only after the move, then synced so the client shows the new value.
        data.setMana(data.getMana() - cost);
        RpgSync.syncMana(player);
        // The stamp feeds cooldownLeft; the item cooldown applies to the ring item type, covering
        // every ring the player carries.
        player.getPersistentData().putLong(LAST_USE, player.server.overworld().getGameTime());
        player.getCooldowns().addCooldown(ModItems.GUILD_RING.get(), cooldownTicks());

        target.playSound(null, dest, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.1F);
        target.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 0.8, at.z, 30, 0.3, 0.7, 0.3, 0.03);
        player.displayClientMessage(Component.translatable(
                "message.zalvoro.guild_ring_teleporter", GuildManager.teleporterLabel(t), cost)
                .withStyle(ChatFormatting.GOLD), true);
    }

    /** Formatted mm:ss. */
    public static Component time(int ticks) {
        // Adding 19 rounds up to whole seconds: 21 ticks is 2 s, 20 ticks 1 s, 0 stays 0; 125 s
        // shows as 2 and 05.
        int s = (ticks + 19) / 20;
        return Component.translatable("guild.zalvoro.time", s / 60, String.format("%02d", s % 60));
    }

}
