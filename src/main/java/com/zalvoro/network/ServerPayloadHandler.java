/*
 * Applies client requests to the sending player's server-side state. Each public handler takes a
 * decoded payload and its context and resolves the sender through player(ctx). It then re-checks
 * the request against data the server holds: the player's RPG attachment, entity ownership and
 * distance, inventory contents, guild membership and gold. Only then does it change anything, and
 * many handlers finish with RpgSync.sync so the client sees the new values. Guild, mail,
 * spell-casting, wing and summon actions are handed whole to their own services. The class keeps
 * no state of its own; everything it reads or writes lives in attachments, entities, inventories
 * or saved data.
 */
package com.zalvoro.network;

import com.zalvoro.economy.Economy;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.MountCommands;
import com.zalvoro.entity.RaisedAllies;
import com.zalvoro.entity.SummonDismissal;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildTeleports;
import com.zalvoro.guild.quest.GuildQuests;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.item.MachineGunItem;
import com.zalvoro.item.NpcTomeItem;
import com.zalvoro.item.ShizuRifleItem;
import com.zalvoro.lizard.quest.QuestGiver;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellCaster;
import com.zalvoro.magic.Spells;
import com.zalvoro.mail.MailService;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.Selling;
import com.zalvoro.merchant.ShopOffers;
import com.zalvoro.network.payload.BuyOfferPayload;
import com.zalvoro.network.payload.CastSpellPayload;
import com.zalvoro.network.payload.ChooseRaceClassPayload;
import com.zalvoro.network.payload.CreateNpcPayload;
import com.zalvoro.network.payload.DismissSummonsPayload;
import com.zalvoro.network.payload.GuildActionPayload;
import com.zalvoro.network.payload.GuildBoardActionPayload;
import com.zalvoro.network.payload.GuildEmblemPayload;
import com.zalvoro.network.payload.GuildShopBuyPayload;
import com.zalvoro.network.payload.GuildTeleportActionPayload;
import com.zalvoro.network.payload.MailboxActionPayload;
import com.zalvoro.network.payload.MountCommandPayload;
import com.zalvoro.network.payload.NpcOrderPayload;
import com.zalvoro.network.payload.QuestActionPayload;
import com.zalvoro.network.payload.QuickSlotPayload;
import com.zalvoro.network.payload.ReloadGunPayload;
import com.zalvoro.network.payload.SelectSpellPayload;
import com.zalvoro.network.payload.SellItemPayload;
import com.zalvoro.network.payload.SendMessagePayload;
import com.zalvoro.network.payload.SetRaceSkinPayload;
import com.zalvoro.network.payload.SpendSkillPayload;
import com.zalvoro.network.payload.ToggleWingsPayload;
import com.zalvoro.network.payload.UseSkillCrystalPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.NpcRegistry;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RaceSkins;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.Skill;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.Talent;
import com.zalvoro.rpg.ValkyrieTraits;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-side handlers for client-to-server payloads. */
public final class ServerPayloadHandler {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private ServerPayloadHandler() {}

    /**
     * Every handler obtains its player through this cast, which relies on the context's player
     * being the server-side ServerPlayer.
     */
    private static ServerPlayer player(IPayloadContext ctx) {
        return (ServerPlayer) ctx.player();
    }

    /**
     * The index must fall inside the colour list for the player's current race and sub-race. For
     * example, with four colours, 0 to 3 are accepted and -1 or 4 are dropped silently; an empty
     * list rejects every index.
     */
    public static void setRaceSkin(SetRaceSkinPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        String[] coloris = RaceSkins.coloris(data.getRace(), data.getSubRace());
        if (coloris.length == 0 || payload.index() < 0 || payload.index() >= coloris.length) {
            return;
        }
        data.setSkinColor(payload.index());
        RpgSync.sync(player);
    }

    /**
     * Three cases are handled in this order: a player who has chosen a race but still needs a
     * class sets only the class; a player who has chosen but has no sub-race may add one; anyone
     * else makes the full first-time choice of race, sub-race, class and talent.
     */
    public static void chooseRaceClass(ChooseRaceClassPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        SubRace sub = SubRace.byId(payload.subRace());

        if (data.hasChosen() && data.needsClass()) {
            RpgClass cls = RpgClass.byId(payload.rpgClass());
            // The class must exist and be allowed for the race and sub-race the player already
            // has; the payload's race and sub-race are ignored in this case.
            if (cls == null || !cls.allowedFor(data.getRace(), data.getSubRace())) return;
            data.setRpgClass(cls);
            // The branch is kept only for greaterValkyrie classes and is set to null otherwise, so
            // no branch is left over from a class that does not use one.
            data.setValkyrieBranch(cls.greaterValkyrie()
                    ? ValkyrieTraits.Branch.byId(payload.valkyrieBranch()) : null);
            List<Spell> unlocked = Spells.unlocked(player, data);
            // An existing selection is kept; the first unlocked spell is filled in only when
            // nothing is selected yet.
            if (data.getSelectedSpell().isEmpty() && !unlocked.isEmpty()) {
                data.setSelectedSpell(unlocked.get(0).id());
            }
            StatsManager.refresh(player);
            GuildManager.refreshPlayer(player.server, player.getUUID());
            player.sendSystemMessage(Component.translatable("message.zalvoro.class_chosen",
                    cls.displayName()).withStyle(net.minecraft.ChatFormatting.GOLD));
            RpgSync.sync(player);
            return;
        }
        // This covers a player who has already chosen. A sub-race is accepted only if none is set
        // and the requested one belongs to the player's race. If a class is set, it must still be
        // allowed with the new sub-race. Every other request returns with no change, so race
        // cannot be chosen again here.
        if (data.hasChosen()) {
            if (data.getSubRace() == null && sub != null && sub.race == data.getRace()) {
                if (data.getRpgClass() != null && !data.getRpgClass().allowedFor(data.getRace(), sub)) return;
                RacialEvents.applySubRace(player, data, sub, Talent.byId(payload.talent()));
                player.sendSystemMessage(Component.translatable("message.zalvoro.subrace_chosen",
                        sub.displayName()).withStyle(net.minecraft.ChatFormatting.GOLD));
            }
            return;
        }
        Race race = Race.byId(payload.race());
        RpgClass cls = RpgClass.byId(payload.rpgClass());
        // The sub-race must belong to the requested race, so mismatched pairs are rejected before
        // any field is written.
        if (race == null || sub == null || sub.race != race) return;
        if (cls == null || !cls.allowedFor(race, sub)) return;
        data.setRace(race);
        data.setRpgClass(cls);
        data.setValkyrieBranch(cls.greaterValkyrie()
                ? ValkyrieTraits.Branch.byId(payload.valkyrieBranch()) : null);
        // The talent is cleared first, so no earlier talent is present when applySubRace runs with
        // the payload's talent.
        data.setTalent(null);
        RacialEvents.applySubRace(player, data, sub, Talent.byId(payload.talent()));
        // Skill points scale with level.
        int level = data.getLevel();
        // Points equal the level-and-race total, plus crystal points, minus ranks already spent,
        // floored at zero. For example, 30 + 5 - 12 gives 23; if spent ranks exceed the sum, the
        // result is 0.
        data.setSkillPoints(Math.max(0,
                Leveling.totalSkillPoints(level, race) + data.getCrystalPoints() - data.totalSkillRanks()));

        // Auto-select the first unlocked spell so casting works immediately.
        List<Spell> unlocked = Spells.unlocked(player, data);
        // Unlike the class-only case, this always overwrites the selection, using an empty id when
        // no spell is unlocked.
        data.setSelectedSpell(unlocked.isEmpty() ? "" : unlocked.get(0).id());
        // Stats are refreshed before health and mana are filled, so getMaxHealth and maxMana
        // already reflect the new race and class.
        StatsManager.refresh(player);
        player.setHealth(player.getMaxHealth());
        data.setMana((float) StatsManager.maxMana(player));
        GuildManager.refreshPlayer(player.server, player.getUUID());

        player.sendSystemMessage(cls == null
                ? Component.translatable("message.zalvoro.chosen_classless", sub.displayName())
                        .withStyle(net.minecraft.ChatFormatting.GOLD)
                : Component.translatable("message.zalvoro.chosen", sub.displayName(), cls.displayName())
                        .withStyle(net.minecraft.ChatFormatting.GOLD));
    }

    public static void guildAction(GuildActionPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        // A null player ends the request before it reaches GuildManager.
        if (player == null) return;
        GuildManager.handleAction(player, payload);
    }

    /** Sets the guild emblem and sends back the refreshed guild view. */
    public static void guildEmblem(GuildEmblemPayload payload, IPayloadContext ctx) {
        // The guild value returned by setEmblem is passed straight to sendView, so the client gets
        // the updated view in the same call.
        ServerPlayer player = player(ctx);
        if (player == null) return;
        GuildManager.sendView(player,
                GuildManager.setEmblem(player, payload.pixels(), payload.background()));
    }

    public static void sendMessage(SendMessagePayload payload, IPayloadContext ctx) {
        ServerPlayer sender = player(ctx);
        // All checks on the message are left to MailService; this only drops requests that have no
        // player.
        if (sender != null) MailService.send(sender, payload);
    }

    public static void mailboxAction(MailboxActionPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        // Mailbox actions are delegated whole to MailService.
        if (player != null) MailService.handleAction(player, payload);
    }

    /** Guild board actions. */
    public static void guildBoardAction(GuildBoardActionPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        if (player == null) return;
        // Board actions are validated and applied by GuildQuests.handle.
        GuildQuests.handle(player, payload);
    }

    /** Guild teleporter actions. */
    public static void guildTeleportAction(GuildTeleportActionPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        if (player == null) return;
        // Teleporter actions are validated and applied by GuildTeleports.handle.
        GuildTeleports.handle(player, payload);
    }

    public static void spendSkill(SpendSkillPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        Skill skill = Skill.byId(payload.skill());
        // Nothing happens for an unknown skill or when the player has no unspent points.
        if (skill == null || data.getSkillPoints() <= 0) return;
        // Room is how many ranks remain before the skill's maximum; a skill already at its maximum
        // is rejected.
        int room = skill.maxRank() - data.getSkill(skill);
        if (room <= 0) return;
        // Once the earlier checks pass, the inner minimum is at least 1, so Math.max only lifts
        // zero or negative requests to 1. For example, with 3 points, rank 4 of 5 and a request
        // for 10, min(min(10, 3), 1) gives 1.
        int amount = Math.max(1, Math.min(Math.min(payload.amount(), data.getSkillPoints()), room));
        data.setSkill(skill, data.getSkill(skill) + amount);
        // The same amount is taken from the unspent points, so ranks plus points stays unchanged.
        data.setSkillPoints(data.getSkillPoints() - amount);
        StatsManager.refresh(player);
        com.zalvoro.rpg.RpgSync.sync(player);
    }

    public static void useSkillCrystals(UseSkillCrystalPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // The level gate is checked before any inventory is touched; the refusal message includes
        // the required level.
        if (!com.zalvoro.rpg.Leveling.canUseSkillCrystals(data.getLevel())) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.skill_crystal_level",
                    com.zalvoro.rpg.Leveling.skillCrystalLevel())
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Requests of zero or less still ask for one crystal.
        int wanted = Math.max(1, payload.amount());
        int used = 0;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Slots are scanned in inventory order, and crystals are taken from each matching stack
        // until the wanted count is reached. For example, wanting 5 from stacks of 3 and 4 takes
        // 3, then 2.
        for (int i = 0; i < inv.getContainerSize() && used < wanted; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.is(com.zalvoro.registry.ModItems.SKILL_CRYSTAL.get())) continue;
            int take = Math.min(stack.getCount(), wanted - used);
            stack.shrink(take);
            used += take;
        }
        // If no crystals were found, the request ends silently with nothing changed.
        if (used <= 0) return;
        data.setSkillPoints(data.getSkillPoints() + used);
        // Crystal points are tracked separately because chooseRaceClass adds them back when it
        // recomputes skill points, so crystal-granted points survive that recompute.
        data.setCrystalPoints(data.getCrystalPoints() + used);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
        player.displayClientMessage(Component.translatable("message.zalvoro.skill_crystal_used", used)
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        com.zalvoro.rpg.RpgSync.sync(player);
    }

    public static void castSpell(CastSpellPayload payload, IPayloadContext ctx) {
        // The spell id is passed unchecked; SpellCaster.tryCast decides whether the cast happens.
        SpellCaster.tryCast(player(ctx), payload.spell(), false);
    }

    public static void selectSpell(SelectSpellPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        Spell spell = Spells.get(payload.spell());
        // Only a spell that exists and that the player knows can be selected.
        if (spell == null || !Spells.knows(data, spell)) return;
        data.setSelectedSpell(spell.id());
        RpgSync.sync(player);
    }

    public static void quickSlot(QuickSlotPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        String id = payload.spell();
        // An empty id clears the slot and skips the known-spell check; a non-empty id must name a
        // known spell.
        if (!id.isEmpty()) {
            Spell spell = Spells.get(id);
            if (spell == null || !Spells.knows(data, spell)) return;
        }
        // The slot index is passed to setQuickSlot as received.
        data.setQuickSlot(payload.slot(), id);
        RpgSync.sync(player);
    }

    public static void mountCommand(MountCommandPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        net.minecraft.world.entity.Entity entity = player.level().getEntity(payload.entityId());
        // A squared distance below 400 means within 20 blocks. An entity that implements
        // MountCommands but refuses this player falls through to the raised-ally check.
        if (entity instanceof MountCommands mount
                && mount.acceptsOrdersFrom(player) && entity.distanceToSqr(player) < 400.0) {
            mount.setMountCommand(payload.command());
            // The message names the command as stored (clamped to 0..2): 1 is stay, 2 is wander,
            // 0 is follow.
            String key = switch (mount.getMountCommand()) {
                case 1 -> "stay";
                case 2 -> "wander";
                default -> "follow";
            };
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.mount_order." + key, entity.getDisplayName()), true);
        } else if (entity instanceof net.minecraft.world.entity.Mob raised
                && player.getUUID().equals(RaisedAllies.ownerOf(raised))
                && entity.distanceToSqr(player) < 400.0) {
            // A raised ally takes orders over the same payload.
            RaisedAllies.setOrder(raised, payload.command());
            // The reply text comes from RaisedAllies for the order that was sent.
            player.displayClientMessage(RaisedAllies.orderMessage(raised, payload.command()), true);
        }
    }

    /** NPC commands; only the owner nearby may give them. */
    public static void npcOrder(NpcOrderPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        net.minecraft.world.entity.Entity entity = player.level().getEntity(payload.entityId());
        // The request is refused unless the entity is a CustomNpcEntity owned by the sender and
        // closer than 20 blocks (squared distance 400).
        if (!(entity instanceof CustomNpcEntity npc)
                || !player.getUUID().equals(npc.getOwnerUUID())
                || entity.distanceToSqr(player) >= 400.0) return;
        switch (payload.kind()) {
            case NpcOrderPayload.ORDER -> {
                // Any value other than 1 becomes 0, so only modes 0 and 1 reach the NPC and its
                // translation key.
                int mode = payload.value() == 1 ? 1 : 0;
                npc.setOrder(mode);
                player.displayClientMessage(Component.translatable("message.zalvoro.npc_mode",
                        npc.getDisplayName(),
                        Component.translatable("npc_mode.zalvoro." + mode)), true);
            }
            case NpcOrderPayload.STANCE -> {
                // Stance is narrowed to 0 or 1 the same way as the mode.
                int stance = payload.value() == 1 ? 1 : 0;
                npc.setStance(stance);
                player.displayClientMessage(Component.translatable("message.zalvoro.npc_stance",
                        npc.getDisplayName(),
                        Component.translatable("npc_stance.zalvoro." + stance)), true);
            }
            case NpcOrderPayload.UNEQUIP -> npc.returnEquipment(player);
            // The message and its colour depend on whether mountNearestBeast reports success.
            case NpcOrderPayload.MOUNT -> { // ride the nearest beast
                boolean ok = npc.mountNearestBeast();
                player.displayClientMessage(Component.translatable(ok
                                ? "message.zalvoro.npc_mounted" : "message.zalvoro.npc_no_mount",
                        npc.getDisplayName())
                        .withStyle(ok ? net.minecraft.ChatFormatting.GREEN
                                : net.minecraft.ChatFormatting.RED), true);
            }
            case NpcOrderPayload.DISMOUNT -> {
                npc.stopRiding();
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.npc_dismounted", npc.getDisplayName()), true);
            }
            // The buffer is written by the server and sent with the open-menu packet. It carries
            // the NPC's entity id followed by its slot layout from NpcInventoryMenu.layout.
            case NpcOrderPayload.INVENTORY ->
                player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                                (id, inv, p) -> new com.zalvoro.menu.NpcInventoryMenu(id, inv, npc),
                                npc.getDisplayName()),
                        buf -> {
                            buf.writeVarInt(npc.getId());
                            com.zalvoro.menu.NpcInventoryMenu.writeLayout(buf,
                                    com.zalvoro.menu.NpcInventoryMenu.layout(npc));
                        });
            case NpcOrderPayload.FOLLOW_DISTANCE -> {
                // The raw value is handed to the NPC; the message then reads getFollowDistance
                // back, so its key matches whatever the NPC stored.
                npc.setFollowDistance(payload.value());
                player.displayClientMessage(Component.translatable(
                        "message.zalvoro.npc_follow_distance", npc.getDisplayName(),
                        Component.translatable("npc_follow.zalvoro." + npc.getFollowDistance())), true);
            }
            // Unknown order kinds are ignored.
            default -> {}
        }
    }

    public static void createNpc(CreateNpcPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        InteractionHand usedHand = null;
        // A tome must be held; the main hand is checked first, and the hand found is kept so one
        // tome can be used up from it at the end.
        if (player.getMainHandItem().getItem() instanceof NpcTomeItem) usedHand = InteractionHand.MAIN_HAND;
        else if (player.getOffhandItem().getItem() instanceof NpcTomeItem) usedHand = InteractionHand.OFF_HAND;
        if (usedHand == null) return;

        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // This is null when the id names a creature lineage instead of a sub-race.
        SubRace sub = SubRace.byId(payload.subRace());
        // The subRace id may instead name a creature body lineage.
        CustomNpcEntity.Body body = CustomNpcEntity.Body.byLineageId(payload.subRace());
        if (body == null) body = CustomNpcEntity.Body.NONE;
        RpgClass cls = RpgClass.byId(payload.rpgClass());
        // Victims are always priests, whatever the payload asks for.
        if (body == CustomNpcEntity.Body.VICTIM) cls = RpgClass.PRIEST;
        String name = payload.name().strip();
        String title = payload.title().strip();
        // Rejects the request when any of these holds: neither a sub-race nor a body was resolved;
        // the class is unknown or not allowed (checked with a null race); the stripped name is
        // empty or over 24 characters; the title is too long; or the skin is outside -2 up to
        // SKINS plus MOD_SKINS. For example, 10 and 5 skins allow -2 through 14.
        if ((sub == null && body == CustomNpcEntity.Body.NONE) || cls == null || !cls.allowedFor(null, sub)
                || name.isEmpty() || name.length() > 24 || title.length() > CustomNpcEntity.MAX_TITLE_LENGTH
                || payload.skin() < -2 || payload.skin() >= CustomNpcEntity.SKINS.length
                + CustomNpcEntity.MOD_SKINS.length) return;

        // Client-supplied pixel skin: size and PNG signature are checked here.
        byte[] png = payload.skinPng().length == 0 ? null : payload.skinPng();
        if (png != null && (png.length > CustomNpcEntity.MAX_SKIN_BYTES || !isPng(png))) return;

        // Skill weights: exactly one entry per skill, each a small non-negative ratio.
        if (payload.skillWeights().length != Skill.values().length) return;
        for (int w : payload.skillWeights()) if (w < 0 || w > 10_000) return;

        // Per-master cap on owned NPCs.
        if (NpcRegistry.get(player.server).count(player.getUUID())
                >= com.zalvoro.Config.MAX_NPCS.get()) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.too_many_npcs", com.zalvoro.Config.MAX_NPCS.get())
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Master level gate.
        if (!CustomNpcEntity.canMaster(player)) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.npc_master_level", 80)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // The level is clamped to between 1 and the smallest of the request, the master's level
        // and 100. For example, a request for 150 by a level-60 master gives 60, and a request for
        // 0 gives 1.
        int level = Math.max(1, Math.min(Math.min(payload.level(), data.getLevel()), 100));
        // A victim is capped at level 35, or the master's level if lower.
        if (body == CustomNpcEntity.Body.VICTIM) {
            // For a victim, the requested level is replaced rather than clamped.
            level = Math.min(35, data.getLevel());
        }

        // The NPC's level is paid from the guild's level budget; guildless
        // masters cannot create NPCs.
        Integer left = NpcRegistry.guildLevelsLeft(player.server, player.getUUID());
        // A null result is taken to mean the master has no guild.
        if (left == null) {
            player.displayClientMessage(Component.translatable("message.zalvoro.npc_need_guild")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // The refusal shows the levels left, the full budget and the level asked for.
        if (level > left) {
            player.displayClientMessage(Component.translatable("message.zalvoro.npc_budget",
                    left, CustomNpcEntity.GUILD_LEVEL_BUDGET, level)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        // Multiplying in long keeps large levels or rates from overflowing int. For example, level
        // 60 at 250 gold per level costs 15000.
        long cost = level * (long) com.zalvoro.Config.NPC_GOLD_PER_LEVEL.get();
        // Creative-mode players (instabuild) skip both the payment and the use of a tome.
        if (!player.getAbilities().instabuild && !Economy.spend(player, cost)) {
            player.displayClientMessage(Component.translatable("message.zalvoro.not_enough_gold",
                    Economy.format(cost)).withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        if (!player.getAbilities().instabuild) {
            // The tome is taken from the hand found at the start, not from whichever hand holds it
            // now.
            player.getItemInHand(usedHand).shrink(1);
        }
        CustomNpcEntity.spawn(player, name, title, sub, body, cls, level, payload.skin(),
                payload.slim(), png, payload.skillWeights());
        player.sendSystemMessage(Component.translatable("message.zalvoro.npc_created", name, level)
                .withStyle(net.minecraft.ChatFormatting.GREEN));
    }

    /**
     * Requires more than 8 bytes and compares only the first four against the start of the PNG
     * signature (0x89 then P, N, G).
     */
    private static boolean isPng(byte[] b) {
        return b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    public static void toggleWings(ToggleWingsPayload payload, IPayloadContext ctx) {
        // Whether wings can be toggled is decided by RacialEvents.
        RacialEvents.toggleWings(player(ctx));
    }

    public static void dismissSummons(DismissSummonsPayload payload, IPayloadContext ctx) {
        // The payload's near flag is passed on to SummonDismissal along with the player.
        SummonDismissal.dismiss(player(ctx), payload.near());
    }

    public static void reloadGun(ReloadGunPayload payload, IPayloadContext ctx) {
        ServerPlayer p = player(ctx);
        // Hands are checked main hand first, then off hand; only the first gun found is reloaded.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack gun = p.getItemInHand(hand);
            if (gun.getItem() instanceof MachineGunItem) {
                MachineGunItem.reloadByKey(p, gun);
                return;
            }
            if (gun.getItem() instanceof ShizuRifleItem) {
                ShizuRifleItem.reloadByKey(p, gun);
                return;
            }
        }
    }

    public static void questAction(QuestActionPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        net.minecraft.world.entity.Entity entity = player.level().getEntity(payload.entityId());
        // A squared distance below 100 means within 10 blocks; the quest index is passed to the
        // entity unchecked.
        if (entity instanceof QuestGiver chief && chief.distanceToSqr(player) < 100) {
            chief.handleQuestAction(player, payload.index());
        }
        if (entity instanceof HumanLordEntity lord && lord.distanceToSqr(player) < 100) {
            lord.handleQuestAction(player, payload.index());
        }
    }

    /** Server-validated shop purchase. */
    public static void buyOffer(BuyOfferPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        net.minecraft.world.entity.Entity entity = player.level().getEntity(payload.entityId());
        // The merchant must be within 8 blocks (squared distance 64).
        if (!(entity instanceof MerchantEntity merchant)
                || merchant.distanceToSqr(player) > 64) return;
        // Offers are looked up on the server from the merchant's type, so the client sends only an
        // index, which is range-checked next.
        java.util.List<ShopOffers.Offer> offers = ShopOffers.get(merchant.getMerchantType());
        if (payload.offerIndex() < 0 || payload.offerIndex() >= offers.size()) return;
        ShopOffers.Offer offer = offers.get(payload.offerIndex());
        // Payment happens before the item is made; if spending fails, the player gets nothing.
        if (!Economy.spend(player, offer.price())) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.not_enough_gold",
                    Economy.format(offer.price()))
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        net.minecraft.world.item.ItemStack stack = offer.create();
        // When the inventory cannot take the stack, it is dropped at the player's position.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        merchant.playSound(net.minecraft.sounds.SoundEvents.VILLAGER_YES, 1f, 1f);
    }

    /** The guild shop: members only; some offers are for managers, the remote
     *  mirror and the conquest decree for the guild master. */
    public static void guildShopBuy(GuildShopBuyPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        com.zalvoro.guild.Guild guild =
                com.zalvoro.guild.GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        if (guild == null) {
            player.displayClientMessage(Component.translatable("message.zalvoro.guild_shop.no_guild")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        java.util.List<ShopOffers.Offer> offers = com.zalvoro.guild.GuildShop.offers();
        if (payload.offerIndex() < 0 || payload.offerIndex() >= offers.size()) return;
        // Managers-only offers are identified by index through GuildShop.managersOnly.
        if (com.zalvoro.guild.GuildShop.managersOnly(payload.offerIndex())
                && !guild.isManager(player.getUUID())) {
            player.displayClientMessage(Component.translatable("message.zalvoro.guild_shop.managers_only")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        ShopOffers.Offer offer = offers.get(payload.offerIndex());
        // This stack is made only to test the item type before payment; the stack actually given
        // is made again after the gold is spent.
        net.minecraft.world.item.ItemStack probe = offer.create();
        if ((probe.is(com.zalvoro.registry.ModFurniture.REMOTE_MIRROR_ITEM.get())
                || probe.is(com.zalvoro.registry.ModItems.CONQUEST_DECREE.get()))
                && guild.getRank(player.getUUID()) != com.zalvoro.guild.Guild.Rank.MASTER) {
            player.displayClientMessage(Component.translatable("message.zalvoro.guild_shop.leader_only")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Gold is spent only after the membership, manager and rank checks have passed.
        if (!Economy.spend(player, offer.price())) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.not_enough_gold",
                    Economy.format(offer.price()))
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        net.minecraft.world.item.ItemStack stack = offer.create();
        // Binding happens before the mirror enters the inventory or is dropped, so the buyer never
        // holds an unbound mirror.
        if (stack.is(com.zalvoro.registry.ModFurniture.REMOTE_MIRROR_ITEM.get())) {
            // The mirror is bound to its buyer.
            com.zalvoro.furniture.RemoteMirrorItem.bind(stack, player);
        }
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    /** Sells items back to a nearby merchant, or to the guild when the entity id
     *  is -1. The server re-derives everything; the client only asks. */
    public static void sellItem(SellItemPayload payload, IPayloadContext ctx) {
        ServerPlayer player = player(ctx);
        MerchantEntity merchant = null; // null = selling to the guild
        java.util.List<ShopOffers.Buyback> buybacks;
        // An entity id of -1 selects the guild as buyer; its buyback list does not depend on any
        // entity or distance.
        if (payload.entityId() == -1) {
            // Selling to the guild requires being in one.
            if (com.zalvoro.guild.GuildSavedData.get(player.server)
                    .getGuildOf(player.getUUID()) == null) {
                player.displayClientMessage(Component.translatable("message.zalvoro.guild_shop.no_guild")
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return;
            }
            buybacks = com.zalvoro.guild.GuildShop.buybacks();
        } else {
            net.minecraft.world.entity.Entity entity = player.level().getEntity(payload.entityId());
            // A merchant buyer must be within 8 blocks, the same range as buying.
            if (!(entity instanceof MerchantEntity m) || m.distanceToSqr(player) > 64) return;
            merchant = m;
            buybacks = ShopOffers.buybacks(m.getMerchantType());
        }
        // The index is checked against whichever buyback list was chosen.
        if (payload.buybackIndex() < 0 || payload.buybackIndex() >= buybacks.size()) return;
        ShopOffers.Buyback buyback = buybacks.get(payload.buybackIndex());
        // Selling.sell works on the player's inventory and returns how many items were sold, the
        // gold earned and a sample stack; the payload's all flag is passed to it.
        Selling.Result result = Selling.sell(player.getInventory(), buyback, payload.all());
        // If nothing matched, the message names the buyback's display item, since there is no
        // sample stack.
        if (result.sold() <= 0) {
            player.displayClientMessage(Component.translatable(
                    "message.zalvoro.nothing_to_sell",
                    buyback.display().get().getHoverName())
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Gold is credited only after items were actually sold.
        Economy.addGold(player, result.gold(), true);
        player.displayClientMessage(Component.translatable("message.zalvoro.sold",
                result.sold(), result.sample().getHoverName(), Economy.format(result.gold()))
                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        // A merchant answers with its own villager sound, while a guild sale plays a sound at the
        // player.
        if (merchant != null) {
            merchant.playSound(net.minecraft.sounds.SoundEvents.VILLAGER_YES, 1f, 1.1f);
        } else {
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.9f);
        }
    }
}
