/*
 * Each static method takes one decoded server payload and turns it into client-side state or UI.
 * Some copy fields into shared static stores such as ClientData, ClientMap, NpcSkins and the
 * mailbox, market and guild views. Others open or refresh a screen through Minecraft's single
 * current screen, or start a timed effect on an entity found by its network id in the loaded
 * level. The entity handlers return without action when no level is loaded or the id doesn't
 * resolve to a LivingEntity. The guild board, teleport and shop handlers check the current screen
 * first, so a repeat packet can update or keep an open screen instead of replacing it.
 */
package com.zalvoro.client;

import com.zalvoro.client.guide.GuideScreen;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.render.FloatingSwordsRenderer;
import com.zalvoro.client.screen.CharacterScreen;
import com.zalvoro.client.screen.EmblemEditorScreen;
import com.zalvoro.client.screen.GateScreen;
import com.zalvoro.client.screen.GuildBoardScreen;
import com.zalvoro.client.screen.GuildTeleportScreen;
import com.zalvoro.client.screen.MirrorTargetScreen;
import com.zalvoro.client.screen.MountCommandScreen;
import com.zalvoro.client.screen.NpcCreationScreen;
import com.zalvoro.client.screen.QuestScreen;
import com.zalvoro.client.screen.RaceClassScreen;
import com.zalvoro.client.screen.RequestPostScreen;
import com.zalvoro.client.screen.ShopScreen;
import com.zalvoro.economy.Economy;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.network.payload.AfflictionPayload;
import com.zalvoro.network.payload.AppraisalPayload;
import com.zalvoro.network.payload.CastAnimPayload;
import com.zalvoro.network.payload.FloatingSwordsStrikePayload;
import com.zalvoro.network.payload.GateDestinationsPayload;
import com.zalvoro.network.payload.GuildMarketSyncPayload;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.GuildSyncPayload;
import com.zalvoro.network.payload.MailboxPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.MapRegionPayload;
import com.zalvoro.network.payload.MineDetectionPayload;
import com.zalvoro.network.payload.MobInfoPayload;
import com.zalvoro.network.payload.NpcSkinPayload;
import com.zalvoro.network.payload.OpenGuidePayload;
import com.zalvoro.network.payload.OpenGuildBoardPayload;
import com.zalvoro.network.payload.OpenGuildTeleportsPayload;
import com.zalvoro.network.payload.OpenMirrorPayload;
import com.zalvoro.network.payload.OpenQuestsPayload;
import com.zalvoro.network.payload.OpenScreenPayload;
import com.zalvoro.network.payload.OpenShopPayload;
import com.zalvoro.network.payload.PlayerRacePayload;
import com.zalvoro.network.payload.QuestTargetsPayload;
import com.zalvoro.network.payload.RewardPopupPayload;
import com.zalvoro.network.payload.SyncManaPayload;
import com.zalvoro.network.payload.SyncPlayerDataPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Applies server packets on the client. */
public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    public static void syncData(SyncPlayerDataPayload payload) {
        ClientData.applyData(payload.data());
    }

    public static void syncMana(SyncManaPayload payload) {
        ClientData.setMana(payload.mana());
    }

    public static void rewardPopup(RewardPopupPayload payload) {
        // Zero or negative amounts add no popup, so a payload carrying only gold shows a single
        // line. Each amount is formatted by Economy.format and resolved to text in the current
        // language when it arrives, green for xp and gold for gold.
        if (payload.xp() > 0) {
            ClientData.addPopup(Component.translatable("hud.zalvoro.popup_xp", Economy.format(payload.xp())).getString(), 0x7cfc00);
        }
        if (payload.gold() > 0) {
            ClientData.addPopup(Component.translatable("hud.zalvoro.popup_gold", Economy.format(payload.gold())).getString(), 0xffd700);
        }
    }

    public static void questTargets(QuestTargetsPayload payload) {
        // List.copyOf takes an immutable snapshot and swaps the whole field, so code iterating the
        // old list, such as the compass strip, keeps a stable list; copyOf throws if the list or
        // any element is null.
        ClientData.QUEST_TARGETS = List.copyOf(payload.targets());
    }

    public static void npcSkin(NpcSkinPayload payload) {
        NpcSkins.put(payload.npc(), payload.png());
    }

    public static void openMirror(OpenMirrorPayload payload) {
        // The mirror's position arrives packed into a long and is unpacked by BlockPos.of.
        Minecraft.getInstance().setScreen(new MirrorTargetScreen(BlockPos.of(payload.mirror())));
    }

    public static void mobInfo(MobInfoPayload payload) {
        // Keyed by the entity's network id, with level, rarity and summon flag held together as
        // one record.
        ClientData.MOBS.put(payload.entityId(),
                new ClientData.MobInfo(payload.level(), payload.rarity(), payload.summon()));
    }

    /** Opens a server-requested screen. */
    public static void openScreen(OpenScreenPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Unknown screen codes reach the default branch and are ignored.
        switch (payload.screen()) {
            case OpenScreenPayload.RACE_SELECTION -> mc.setScreen(new RaceClassScreen());
            case OpenScreenPayload.CHARACTER -> mc.setScreen(new CharacterScreen());
            case OpenScreenPayload.NPC_CREATION -> mc.setScreen(new NpcCreationScreen(payload.arg()));
            // mc.screen is read before setScreen replaces it, so the editor receives the screen
            // that was open as its parent.
            case OpenScreenPayload.EMBLEM_EDITOR -> mc.setScreen(new EmblemEditorScreen(mc.screen));
            case OpenScreenPayload.ALLY_ORDERS -> {
                // arg packs the entity id above the low two bits, which carry the command mode.
                Entity ally =
                        mc.level == null ? null : mc.level.getEntity(payload.arg() >> 2);
                // For example, arg 4102 gives entity id 1025 (4102 >> 2) and mode 2 (4102 & 3); if
                // that entity isn't loaded on this client, no screen opens.
                if (ally != null) mc.setScreen(new MountCommandScreen(ally, payload.arg() & 3));
            }
            // Starts the corpse countdown for the given time.
            case OpenScreenPayload.CORPSE_TIMER -> CorpseTimer.start(payload.arg());
            default -> {}
        }
    }

    /** Starts a casting pose on an entity in view. */
    public static void castAnim(CastAnimPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // getEntity yields null for ids not loaded here, and instanceof is false both for null and
        // for non-living entities, so those packets are dropped.
        if (mc.level.getEntity(payload.entityId()) instanceof LivingEntity living) {
            CastAnimations.start(living, payload.pose(), payload.duration());
        }
    }

    /** Plays a floating-swords strike from the owner at the targets. */
    public static void floatingSwordsStrike(FloatingSwordsStrikePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Only the owner is resolved here; the target ids are passed on unresolved for the
        // renderer to handle.
        if (mc.level.getEntity(payload.ownerId()) instanceof LivingEntity owner) {
            FloatingSwordsRenderer.strike(owner, payload.targetIds());
        }
    }

    /** Stores an appraisal reading together with the game time it arrived. */
    public static void appraisal(AppraisalPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientData.appraisal = payload;
        // The arrival tick lets readers tell how long ago the reading came; with no level loaded
        // it records 0.
        ClientData.appraisalTime = mc.level != null ? mc.level.getGameTime() : 0;
    }

    /** Starts the mine detection effect. */
    public static void mineDetection(MineDetectionPayload payload) {
        MineDetection.start(payload.duration());
    }

    /** Opens the gate screen with the sent destinations. */
    public static void gateDestinations(GateDestinationsPayload payload) {
        // Always replaces whatever screen is open, unlike the guild board and teleport handlers,
        // which can refresh in place.
        Minecraft.getInstance().setScreen(new GateScreen(payload.destinations()));
    }

    /** Starts affliction flames on an entity in view. */
    public static void affliction(AfflictionPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (mc.level.getEntity(payload.entityId()) instanceof LivingEntity living) {
            AfflictionFlames.start(living, payload.element(), payload.duration());
        }
    }

    /** Bulk map tile data for a region. */
    public static void mapRegion(MapRegionPayload payload) {
        ClientMap.acceptRegion(payload);
    }

    /** Waypoints and objectives for the map and compass. */
    public static void mapMarks(MapMarksPayload payload) {
        ClientMap.acceptMarks(payload);
    }

    /** Guild-mate positions for the map. */
    public static void guildMates(GuildMatesPayload payload) {
        // The list is overwritten with no merging, so a mate missing from a packet drops off the
        // map.
        ClientMap.mates = payload.mates();
    }

    /** Updates the client's mailbox view. */
    public static void mailbox(MailboxPayload payload) {
        // The optional notice is unwrapped to null, so the mailbox code handles one nullable
        // value.
        com.zalvoro.client.ClientMailbox.apply(payload.view(),
                payload.notice().orElse(null), payload.arrived());
    }

    /** Updates the client's guild market view. */
    public static void guildMarket(GuildMarketSyncPayload payload) {
        com.zalvoro.client.ClientMarket.apply(payload.view(), payload.message().orElse(null));
    }

    /** Updates the client's guild view. */
    public static void guildSync(GuildSyncPayload payload) {
        com.zalvoro.client.ClientGuild.apply(payload.view(), payload.message().orElse(null));
    }

    /** Opens the guild board screen for a block the server confirmed, or refreshes it in place. */
    public static void openGuildBoard(OpenGuildBoardPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // If the board for this same position is already open, it is updated in place with the new
        // data and message instead of being rebuilt.
        if (mc.screen instanceof GuildBoardScreen board
                && board.getPos().equals(payload.pos())) {
            board.update(payload.data(), payload.message().orElse(null));
        } else if (mc.screen instanceof RequestPostScreen post
                && post.getPos().equals(payload.pos())) {
            // A request post screen for this board is open: a refresh-only packet updates the
            // board behind it without leaving the post, and otherwise a new board screen opens
            // with the extra argument 1.
            if (payload.refreshOnly()) {
                // The message is dropped on this path; only the data reaches the parent board.
                post.parent().update(payload.data(), null);
            } else {
                mc.setScreen(new GuildBoardScreen(
                        payload.pos(), payload.data(), payload.message().orElse(null),
                        1));
            }
        } else if (!payload.refreshOnly()) {
            // Nothing related is open: a refresh-only packet does nothing, so a background refresh
            // never pops up a screen.
            mc.setScreen(new GuildBoardScreen(
                    payload.pos(), payload.data(), payload.message().orElse(null)));
        }
    }

    /** Opens the guide at the given page. */
    public static void openGuide(OpenGuidePayload payload) {
        GuideScreen.open(payload.index());
    }

    public static void openGuildTeleports(OpenGuildTeleportsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // An open teleport screen is updated in place so it stays on screen; any other screen is
        // replaced.
        if (mc.screen instanceof GuildTeleportScreen screen) {
            screen.update(payload.data());
        } else {
            mc.setScreen(new GuildTeleportScreen(payload.data()));
        }
    }

    /** Applies a player's race update. */
    public static void playerRace(PlayerRacePayload payload) {
        RaceAppearance.onRacePayload(payload);
    }

    /** Opens the quest browser for an entity. */
    public static void openQuests(OpenQuestsPayload payload) {
        Minecraft.getInstance().setScreen(new QuestScreen(payload.entityId(), payload.data()));
    }

    public static void openShop(OpenShopPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The merchant type is decoded from its ordinal before the check, even when no new screen
        // ends up opening.
        var type = MerchantType.byOrdinal(payload.merchantType());
        // Only open when this merchant's shop isn't already showing.
        if (!(mc.screen instanceof ShopScreen shop)
                || shop.getEntityId() != payload.entityId()) {
            // A shop for a different entity, or any other screen, is replaced by a new shop
            // screen.
            mc.setScreen(new ShopScreen(payload.entityId(), type));
        }
    }
}
