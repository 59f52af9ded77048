package com.zalvoro.rpg;

import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.PlayerRacePayload;
import com.zalvoro.network.payload.SyncManaPayload;
import com.zalvoro.network.payload.SyncPlayerDataPayload;
import com.zalvoro.registry.ModAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Central place for keeping client and server RPG data in step. */
public final class RpgSync {

    private RpgSync() {}

    /** Sends a player their full RPG state. */
    public static void sync(ServerPlayer player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // About to ship state to the client - mark the HUD as caught up.
        data.setLastSentMana(data.getMana());
        CompoundTag tag = data.save();
        // Skin images of Doppelganger forms are not sent to the client.
        ListTag forms = tag.getList("doppelForms", Tag.TAG_COMPOUND);
        for (int i = 0; i < forms.size(); i++) {
            // Only the skin and its signature are dropped from each form entry in the sent tag;
            // the rest of the entry is kept.
            forms.getCompound(i).remove("skin");
            forms.getCompound(i).remove("skinSig");
        }
        // Fold the guild in (kept out of PlayerRpgData - separate system).
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (guild != null) {
            // Written only for guild members; otherwise the keys are absent.
            tag.putString("guildName", guild.getName());
            tag.putString("guildRank", guild.getRank(player.getUUID()).id);
        }
        PacketDistributor.sendToPlayer(player, new SyncPlayerDataPayload(tag));
        // Also refresh what the player and those tracking them see.
        broadcastAppearance(player);
    }

    /**
     * Last appearance key sent per player; cleared by forget on logout so the next login sends
     * again.
     */
    private static final Map<UUID, String> SENT_RACE = new HashMap<>();

    /** The real look of a player, as they see themselves. Raceless players ship empty strings. */
    private static PlayerRacePayload appearance(ServerPlayer player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        SubRace sub = data.getSubRace();
        return new PlayerRacePayload(player.getUUID(),
                data.getRace() == null ? "" : data.getRace().id,
                sub == null ? "" : sub.id, RacialEvents.form(player).id,
                RacialEvents.wingsOut(player), mimic(player), data.getSkinColor(),
                // disguise armor is only sent when no slime mimicry is shown
                SlimeMimicry.shown(player).isEmpty()
                        ? DoppelgangerForms.shownArmor(player) : List.of(),
                // fur variant only applies to Talpians
                data.getRace() == Race.TALPIAN
                        ? TalpianTraits.Fur.of(data.getMetalDiet()).ordinal() : 0);
    }

    /** The current disguise (slime mimicry first, then a Doppelganger form), empty if none. */
    private static String mimic(ServerPlayer player) {
        String slime = SlimeMimicry.shown(player);
        // Slime mimicry wins over a Doppelganger form when both are shown.
        return slime.isEmpty() ? DoppelgangerForms.shown(player) : slime;
    }

    /** The look other players get of a target: a Doppelganger shows as a plain human
     *  wearing its disguise. Self-views are never translated. */
    private static PlayerRacePayload shownToOthers(ServerPlayer player, PlayerRacePayload look) {
        if (Race.DOPPELGANGER.id.equals(look.race())) {
            return new PlayerRacePayload(player.getUUID(), Race.HUMAN.id, "",
                    RacialForm.NONE.id, false, look.mimic(), 0, look.mimicArmor(), 0);
        }
        return look;
    }

    /** Sends a player's race/form to themselves and their trackers when it changes (cheap de-dupe). */
    public static void broadcastAppearance(ServerPlayer player) {
        PlayerRacePayload look = appearance(player);
        PlayerRacePayload shown = shownToOthers(player, look);
        StringBuilder armor = new StringBuilder();
        for (ItemStack piece : look.mimicArmor()) {
            // Item plus component hash per piece, so a change in components on the same item still
            // counts as a new look.
            armor.append(piece.isEmpty() ? "-" : piece.getItem().toString())
                    .append(ItemStack.hashItemAndComponents(piece)).append(',');
        }
        // shown != look is an identity test: shownToOthers returns the same instance unless the
        // player is a Doppelganger, so the key changes when that translation switches on or off.
        String key = look.race() + ";" + look.subRace() + ";" + look.form() + ";" + look.wings()
                + ";" + look.mimic() + ";" + look.skin()
                + ";" + look.fur()
                + ";" + (shown != look) + ";" + armor;
        if (key.equals(SENT_RACE.get(player.getUUID()))) return; // unchanged since the last send
        SENT_RACE.put(player.getUUID(), key);
        // The owner always sees their true self; viewers see the disguise applied.
        PacketDistributor.sendToPlayer(player, look);
        PacketDistributor.sendToPlayersTrackingEntity(player, shown);
    }

    /** Sends one target's appearance to a viewer. */
    public static void sendRaceTo(ServerPlayer viewer, ServerPlayer target) {
        PlayerRacePayload look = appearance(target);
        // No de-dupe here: a new viewer always gets the look, translated unless viewing
        // themselves.
        PacketDistributor.sendToPlayer(viewer, viewer == target ? look : shownToOthers(target, look));
    }

    public static void forget(UUID player) {
        SENT_RACE.remove(player);
    }

    /** Sends only the mana value - cheap, called often. */
    public static void syncMana(ServerPlayer player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        data.setLastSentMana(data.getMana());
        // Recorded before sending, matching sync, so the tick check compares against this value.
        PacketDistributor.sendToPlayer(player, new SyncManaPayload(data.getMana()));
    }
}
