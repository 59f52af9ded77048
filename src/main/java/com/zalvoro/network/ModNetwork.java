/*
 * Registers every custom network payload of the mod with NeoForge when the payload-registration
 * event fires. Each entry pairs a payload's TYPE and STREAM_CODEC with the code that runs when it
 * arrives. Client-bound entries hand only the payload to a static method on ClientPayloadHandler.
 * Server-bound entries either pass payload and context straight to a method reference, mostly on
 * ServerPayloadHandler, or take the sending player from the context and call into a feature class
 * with selected payload fields. The class holds no state, so its only job is to run register once
 * while the event is live.
 */
package com.zalvoro.network;

import com.zalvoro.arsenal.ArsenalService;
import com.zalvoro.client.ClientPayloadHandler;
import com.zalvoro.furniture.MirrorViewing;
import com.zalvoro.guild.GuildMarket;
import com.zalvoro.item.BackpackItem;
import com.zalvoro.item.GunFiring;
import com.zalvoro.magic.GateTravel;
import com.zalvoro.map.MapService;
import com.zalvoro.network.payload.AfflictionPayload;
import com.zalvoro.network.payload.AppraisalPayload;
import com.zalvoro.network.payload.BuyOfferPayload;
import com.zalvoro.network.payload.CastAnimPayload;
import com.zalvoro.network.payload.CastSpellPayload;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.CreateNpcPayload;
import com.zalvoro.network.payload.DismissSummonsPayload;
import com.zalvoro.network.payload.FloatingSwordsStrikePayload;
import com.zalvoro.network.payload.GateChoicePayload;
import com.zalvoro.network.payload.GateDestinationsPayload;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.GuildBoardActionPayload;
import com.zalvoro.network.payload.GuildEmblemPayload;
import com.zalvoro.network.payload.GuildMarketActionPayload;
import com.zalvoro.network.payload.GuildMarketSyncPayload;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.GuildShopBuyPayload;
import com.zalvoro.network.payload.GuildSyncPayload;
import com.zalvoro.network.payload.GuildTeleportActionPayload;
import com.zalvoro.network.payload.GunTriggerPayload;
import com.zalvoro.network.payload.MailboxActionPayload;
import com.zalvoro.network.payload.MailboxPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.MapRegionPayload;
import com.zalvoro.network.payload.MapRequestPayload;
import com.zalvoro.network.payload.MineDetectionPayload;
import com.zalvoro.network.payload.MirrorViewPayload;
import com.zalvoro.network.payload.MobInfoPayload;
import com.zalvoro.network.payload.MountCommandPayload;
import com.zalvoro.network.payload.NpcOrderPayload;
import com.zalvoro.network.payload.NpcSkinPayload;
import com.zalvoro.network.payload.OpenArsenalPayload;
import com.zalvoro.network.payload.OpenBackpackPayload;
import com.zalvoro.network.payload.OpenGuidePayload;
import com.zalvoro.network.payload.OpenGuildBoardPayload;
import com.zalvoro.network.payload.OpenGuildTeleportsPayload;
import com.zalvoro.network.payload.OpenMirrorPayload;
import com.zalvoro.network.payload.OpenQuestsPayload;
import com.zalvoro.network.payload.OpenScreenPayload;
import com.zalvoro.network.payload.OpenShopPayload;
import com.zalvoro.network.payload.PlayerRacePayload;
import com.zalvoro.network.payload.QuestActionPayload;
import com.zalvoro.network.payload.QuestTargetsPayload;
import com.zalvoro.network.payload.QuickSlotPayload;
import com.zalvoro.network.payload.ReloadGunPayload;
import com.zalvoro.network.payload.RewardPopupPayload;
import com.zalvoro.network.payload.SelectSpellPayload;
import com.zalvoro.network.payload.SellItemPayload;
import com.zalvoro.network.payload.SendMessagePayload;
import com.zalvoro.network.payload.SetMimicFormPayload;
import com.zalvoro.network.payload.SetRaceSkinPayload;
import com.zalvoro.network.payload.SpendSkillPayload;
import com.zalvoro.network.payload.SyncManaPayload;
import com.zalvoro.network.payload.SyncPlayerDataPayload;
import com.zalvoro.network.payload.ToggleWingsPayload;
import com.zalvoro.network.payload.UseSkillCrystalPayload;
import com.zalvoro.network.payload.WaypointActionPayload;
import com.zalvoro.rpg.DoppelgangerForms;
import com.zalvoro.rpg.SlimeMimicry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Wires every packet to the handler matching its direction. */
public final class ModNetwork {

    /**
     * Private and empty so the class cannot be instantiated; every use goes through the static
     * register method.
     */
    private ModNetwork() {}

    /**
     * Meant to be subscribed to RegisterPayloadHandlersEvent; payloads not registered here have no
     * type or codec on the channel, so they cannot be sent or received. Each TYPE is registered
     * once, and registration order has no effect on dispatch.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads below share this registrar and its version string "1"; a peer that
        // registers the same payloads under a different version string is treated as incompatible,
        // so bump it when any codec or payload layout changes.
        PayloadRegistrar r = event.registrar("1");

        // Client-bound handlers ignore the context and forward just the decoded payload, keeping
        // client-only logic inside ClientPayloadHandler rather than in this class.
        r.playToClient(SyncPlayerDataPayload.TYPE, SyncPlayerDataPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.syncData(p));
        r.playToClient(SyncManaPayload.TYPE, SyncManaPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.syncMana(p));
        r.playToClient(RewardPopupPayload.TYPE, RewardPopupPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.rewardPopup(p));
        r.playToClient(MobInfoPayload.TYPE, MobInfoPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.mobInfo(p));
        r.playToClient(OpenScreenPayload.TYPE, OpenScreenPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openScreen(p));
        r.playToClient(OpenShopPayload.TYPE, OpenShopPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openShop(p));
        r.playToClient(CastAnimPayload.TYPE, CastAnimPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.castAnim(p));
        r.playToClient(FloatingSwordsStrikePayload.TYPE, FloatingSwordsStrikePayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.floatingSwordsStrike(p));
        r.playToClient(AppraisalPayload.TYPE, AppraisalPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.appraisal(p));
        r.playToClient(MineDetectionPayload.TYPE, MineDetectionPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.mineDetection(p));
        r.playToClient(GateDestinationsPayload.TYPE, GateDestinationsPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.gateDestinations(p));
        // One of two server-bound registrations placed among the client-bound ones; the direction
        // comes from playToServer, not from position in the list. The context's player is cast to
        // ServerPlayer, which holds because server-bound packets are handled on the logical
        // server, and only the payload's key() is passed on.
        r.playToServer(GateChoicePayload.TYPE, GateChoicePayload.STREAM_CODEC,
                (p, ctx) -> GateTravel.choose((ServerPlayer) ctx.player(), p.key()));
        // Forwards the payload's down() flag, so GunFiring.trigger receives a single boolean per
        // packet rather than the whole payload.
        r.playToServer(GunTriggerPayload.TYPE, GunTriggerPayload.STREAM_CODEC,
                (p, ctx) -> GunFiring.trigger((ServerPlayer) ctx.player(), p.down()));
        // Back to client-bound registrations; each forwards the payload unchanged to the
        // same-purpose static method on ClientPayloadHandler.
        r.playToClient(OpenQuestsPayload.TYPE, OpenQuestsPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openQuests(p));
        r.playToClient(PlayerRacePayload.TYPE, PlayerRacePayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.playerRace(p));
        r.playToClient(GuildSyncPayload.TYPE, GuildSyncPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.guildSync(p));
        r.playToClient(OpenGuildBoardPayload.TYPE, OpenGuildBoardPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openGuildBoard(p));
        r.playToClient(OpenGuildTeleportsPayload.TYPE, OpenGuildTeleportsPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openGuildTeleports(p));
        r.playToClient(AfflictionPayload.TYPE, AfflictionPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.affliction(p));
        r.playToClient(QuestTargetsPayload.TYPE, QuestTargetsPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.questTargets(p));
        r.playToClient(MapRegionPayload.TYPE, MapRegionPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.mapRegion(p));
        r.playToClient(NpcSkinPayload.TYPE, NpcSkinPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.npcSkin(p));
        r.playToClient(MapMarksPayload.TYPE, MapMarksPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.mapMarks(p));
        r.playToClient(GuildMatesPayload.TYPE, GuildMatesPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.guildMates(p));
        r.playToClient(MailboxPayload.TYPE, MailboxPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.mailbox(p));
        // The client method is named guildMarket, not guildMarketSync, so searches by payload name
        // will not find it directly.
        r.playToClient(GuildMarketSyncPayload.TYPE, GuildMarketSyncPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.guildMarket(p));
        r.playToClient(OpenMirrorPayload.TYPE, OpenMirrorPayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openMirror(p));
        r.playToClient(OpenGuidePayload.TYPE, OpenGuidePayload.STREAM_CODEC,
                (p, ctx) -> ClientPayloadHandler.openGuide(p));

        // From here on, server-bound payloads whose handlers take (payload, context) are bound by
        // method reference, so each ServerPayloadHandler method must match that two-argument shape
        // and resolves the player itself.
        r.playToServer(ChooseRaceClassPayload.TYPE, ChooseRaceClassPayload.STREAM_CODEC,
                ServerPayloadHandler::chooseRaceClass);
        r.playToServer(SetRaceSkinPayload.TYPE, SetRaceSkinPayload.STREAM_CODEC,
                ServerPayloadHandler::setRaceSkin);
        r.playToServer(SpendSkillPayload.TYPE, SpendSkillPayload.STREAM_CODEC,
                ServerPayloadHandler::spendSkill);
        r.playToServer(CastSpellPayload.TYPE, CastSpellPayload.STREAM_CODEC,
                ServerPayloadHandler::castSpell);
        r.playToServer(ToggleWingsPayload.TYPE, ToggleWingsPayload.STREAM_CODEC,
                ServerPayloadHandler::toggleWings);
        r.playToServer(DismissSummonsPayload.TYPE, DismissSummonsPayload.STREAM_CODEC,
                ServerPayloadHandler::dismissSummons);
        r.playToServer(ReloadGunPayload.TYPE, ReloadGunPayload.STREAM_CODEC,
                ServerPayloadHandler::reloadGun);
        r.playToServer(SelectSpellPayload.TYPE, SelectSpellPayload.STREAM_CODEC,
                ServerPayloadHandler::selectSpell);
        r.playToServer(CreateNpcPayload.TYPE, CreateNpcPayload.STREAM_CODEC,
                ServerPayloadHandler::createNpc);
        r.playToServer(BuyOfferPayload.TYPE, BuyOfferPayload.STREAM_CODEC,
                ServerPayloadHandler::buyOffer);
        r.playToServer(SellItemPayload.TYPE, SellItemPayload.STREAM_CODEC,
                ServerPayloadHandler::sellItem);
        r.playToServer(QuestActionPayload.TYPE, QuestActionPayload.STREAM_CODEC,
                ServerPayloadHandler::questAction);
        r.playToServer(GuildActionPayload.TYPE, GuildActionPayload.STREAM_CODEC,
                ServerPayloadHandler::guildAction);
        r.playToServer(GuildBoardActionPayload.TYPE, GuildBoardActionPayload.STREAM_CODEC,
                ServerPayloadHandler::guildBoardAction);
        r.playToServer(GuildEmblemPayload.TYPE, GuildEmblemPayload.STREAM_CODEC,
                ServerPayloadHandler::guildEmblem);
        r.playToServer(SendMessagePayload.TYPE, SendMessagePayload.STREAM_CODEC,
                ServerPayloadHandler::sendMessage);
        r.playToServer(MailboxActionPayload.TYPE, MailboxActionPayload.STREAM_CODEC,
                ServerPayloadHandler::mailboxAction);
        r.playToServer(GuildShopBuyPayload.TYPE, GuildShopBuyPayload.STREAM_CODEC,
                ServerPayloadHandler::guildShopBuy);
        // Unlike its neighbours, this one skips ServerPayloadHandler and passes the sending player
        // together with the whole payload to GuildMarket.handle.
        r.playToServer(GuildMarketActionPayload.TYPE, GuildMarketActionPayload.STREAM_CODEC,
                (p, ctx) -> GuildMarket.handle((ServerPlayer) ctx.player(), p));
        r.playToServer(GuildTeleportActionPayload.TYPE, GuildTeleportActionPayload.STREAM_CODEC,
                ServerPayloadHandler::guildTeleportAction);
        r.playToServer(QuickSlotPayload.TYPE, QuickSlotPayload.STREAM_CODEC,
                ServerPayloadHandler::quickSlot);
        r.playToServer(MountCommandPayload.TYPE, MountCommandPayload.STREAM_CODEC,
                ServerPayloadHandler::mountCommand);
        r.playToServer(NpcOrderPayload.TYPE, NpcOrderPayload.STREAM_CODEC,
                ServerPayloadHandler::npcOrder);
        // The payload is named UseSkillCrystal but the handler is useSkillCrystals, plural.
        r.playToServer(UseSkillCrystalPayload.TYPE, UseSkillCrystalPayload.STREAM_CODEC,
                ServerPayloadHandler::useSkillCrystals);
        // The payload's fields are not read; only the sender is needed, so receiving the packet at
        // all is the request.
        r.playToServer(OpenArsenalPayload.TYPE, OpenArsenalPayload.STREAM_CODEC,
                (p, ctx) -> ArsenalService.open((ServerPlayer) ctx.player()));
        // A block lambda is used because one payload drives two handlers.
        r.playToServer(SetMimicFormPayload.TYPE, SetMimicFormPayload.STREAM_CODEC,
                (p, ctx) -> {
                    // SlimeMimicry.choose always runs first with the payload's form().
                    SlimeMimicry.choose((ServerPlayer) ctx.player(), p.form());
                    // DoppelgangerForms.choose then always runs with the same form, so both
                    // handlers see every form choice; any decision about which one applies to the
                    // player has to be made inside them.
                    DoppelgangerForms.choose((ServerPlayer) ctx.player(), p.form());
                });
        // Like the arsenal entry, only the sending player is passed on; the payload content is
        // ignored.
        r.playToServer(OpenBackpackPayload.TYPE, OpenBackpackPayload.STREAM_CODEC,
                (p, ctx) -> BackpackItem.openWorn((ServerPlayer) ctx.player()));
        // The mirror position travels as a packed long and is unpacked with BlockPos.of before
        // use, so the codec and this call must agree on that long encoding.
        r.playToServer(MirrorViewPayload.TYPE, MirrorViewPayload.STREAM_CODEC,
                (p, ctx) -> MirrorViewing.start((ServerPlayer) ctx.player(),
                        BlockPos.of(p.mirror()), p.target()));
        // MapService takes (payload, context) directly, so map requests bypass
        // ServerPayloadHandler; its method signature must keep matching the handler interface.
        r.playToServer(MapRequestPayload.TYPE, MapRequestPayload.STREAM_CODEC,
                MapService::handleRequest);
        // Waypoint actions go to the same service as map requests, keeping map state handling in
        // MapService.
        r.playToServer(WaypointActionPayload.TYPE, WaypointActionPayload.STREAM_CODEC,
                MapService::handleWaypoint);
    }
}
