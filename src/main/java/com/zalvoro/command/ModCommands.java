/*
 * Registers the mod's chat commands with Brigadier when the RegisterCommandsEvent fires: /dismiss,
 * /guild, /purse with its pay subcommand, and the /zalvoro admin tree. Every command body that
 * goes through reply returns 1, and failure paths send a failure message and return 0, so
 * Brigadier's result count reflects whether the command did anything. Admin subcommands change a
 * player's attached RPG data, then refresh derived stats and resync where the code calls for it.
 * The village locator reads only the command source's level and position, so it also runs from a
 * console or command block.
 */
package com.zalvoro.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.zalvoro.economy.Economy;
import com.zalvoro.entity.SummonDismissal;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.human.village.FactionVillages;
import com.zalvoro.lizard.LizardTraderEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.NpcRegistry;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.Arrays;
import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /guild, /purse, /dismiss and the /zalvoro admin tree (permission level 2). */
public final class ModCommands {

    /**
     * Holds only static registration helpers and is never instantiated.
     */
    private ModCommands() {}

    /**
     * Each helper registers a differently named root literal on the same dispatcher, so the order
     * of these four calls does not change which commands exist.
     */
    public static void register(RegisterCommandsEvent event) {
        var d = event.getDispatcher();
        registerGuild(d);
        registerPurse(d);
        registerDismiss(d);
        registerAdmin(d);
    }

    /**
     * Bare /dismiss passes false and /dismiss near passes true, and SummonDismissal's return value
     * becomes the command result; getPlayerOrException makes both forms fail for a non-player
     * source.
     */
    private static void registerDismiss(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("dismiss")
                .executes(ctx -> SummonDismissal.dismiss(ctx.getSource().getPlayerOrException(), false))
                .then(Commands.literal("near").executes(
                        ctx -> SummonDismissal.dismiss(ctx.getSource().getPlayerOrException(), true))));
    }

    /**
     * The false flag keeps the message from being echoed to other operators; returning 1 marks the
     * command as successful for callers that read the result.
     */
    private static int reply(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().sendSuccess(() -> message, false);
        return 1;
    }

    /**
     * Prefixes every key with the mod's command namespace, e.g. t("level", 5, 2) becomes the
     * translatable key command.zalvoro.level with arguments 5 and 2.
     */
    private static Component t(String key, Object... args) {
        return Component.translatable("command.zalvoro." + key, args);
    }

    private static void registerGuild(CommandDispatcher<CommandSourceStack> d) {
        // The keybind component is rendered on the client as whatever key that player has bound,
        // so the hint stays right after rebinding.
        d.register(Commands.literal("guild").executes(ctx -> reply(ctx,
                GuildManager.info("use_tab", Component.keybind("key.zalvoro.character")))));
    }

    private static void registerPurse(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("purse")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // Shows the caller's own balance only; there is no argument to look up another
                    // player.
                    return reply(ctx, Component.translatable("message.zalvoro.purse",
                            Economy.format(Economy.getGold(p))).withStyle(ChatFormatting.GOLD));
                })
                .then(Commands.literal("pay")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", LongArgumentType.longArg(1)).executes(ctx -> {
                                    ServerPlayer from = ctx.getSource().getPlayerOrException();
                                    ServerPlayer to = EntityArgument.getPlayer(ctx, "player");
                                    // longArg(1) rejects zero and negative amounts before this
                                    // body runs, so a payment can never move gold backwards.
                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                    // Paying yourself is refused with result 0 and no message.
                                    if (from == to) return 0;
                                    // The sender is debited first and the recipient is credited
                                    // only after spend succeeds, so a failed payment leaves both
                                    // balances untouched.
                                    if (!Economy.spend(from, amount)) {
                                        ctx.getSource().sendFailure(GuildManager.error("not_enough_gold", Economy.format(amount)));
                                        return 0;
                                    }
                                    Economy.addGold(to, amount, true);
                                    to.sendSystemMessage(Component.translatable("message.zalvoro.paid_by",
                                            from.getDisplayName(), Economy.format(amount)).withStyle(ChatFormatting.GOLD));
                                    return reply(ctx, Component.translatable("message.zalvoro.paid_to",
                                            to.getDisplayName(), Economy.format(amount)).withStyle(ChatFormatting.GOLD));
                                })))));
    }

    private static void registerAdmin(CommandDispatcher<CommandSourceStack> d) {
        // Every subcommand under /zalvoro needs permission level 2; /guild, /purse and
        // /dismiss have no permission check.
        d.register(Commands.literal("zalvoro").requires(s -> s.hasPermission(2))

                .then(Commands.literal("level")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("level", IntegerArgumentType.integer(1)).executes(ctx -> {
                                    // integer(1) means level 0 or below is rejected by the parser.
                                    int lvl = IntegerArgumentType.getInteger(ctx, "level");
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                    for (ServerPlayer p : targets) Leveling.setLevel(p, lvl);
                                    // The reply reports the level and how many players were
                                    // targeted, e.g. setting level 10 on three players passes 10
                                    // and 3.
                                    return reply(ctx, t("level", lvl, targets.size()));
                                }))))

                .then(Commands.literal("xp")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", LongArgumentType.longArg(1)).executes(ctx -> {
                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                    // Unlike the level command, the reply carries only the amount,
                                    // not the number of targets.
                                    for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) Leveling.addXp(p, amount, true);
                                    return reply(ctx, t("xp", amount));
                                }))))

                .then(Commands.literal("gold")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", LongArgumentType.longArg(1)).executes(ctx -> {
                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                    // Gold is credited to each target separately, so three targets
                                    // with amount 100 add 300 in total.
                                    for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) Economy.addGold(p, amount, true);
                                    return reply(ctx, t("gold", Economy.format(amount)));
                                }))))

                .then(Commands.literal("points")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(ctx -> {
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) {
                                        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
                                        // Points are added on top of the current unspent total
                                        // rather than replacing it, and each target is synced
                                        // right after its own change.
                                        data.setSkillPoints(data.getSkillPoints() + amount);
                                        RpgSync.sync(p);
                                    }
                                    return reply(ctx, t("points", amount));
                                }))))

                .then(Commands.literal("respec")
                        .then(Commands.argument("targets", EntityArgument.players()).executes(ctx -> {
                            for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) {
                                // Stats are refunded in the data first so that the following
                                // refresh recomputes derived stats from the refunded values, and
                                // the sync comes last so it carries the refreshed state.
                                Leveling.refundStats(p.getData(ModAttachments.PLAYER_DATA));
                                StatsManager.refresh(p);
                                RpgSync.sync(p);
                            }
                            return reply(ctx, t("respec"));
                        })))

                // Full wipe back to a fresh character: no race, no class, skills and cooldowns cleared, level 1.
                .then(Commands.literal("reset")
                        .then(Commands.argument("targets", EntityArgument.players()).executes(ctx -> {
                            for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets")) {
                                PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
                                data.setRace(null);
                                data.setRpgClass(null);
                                data.resetSkills();
                                data.clearCooldowns();
                                // The level is set after race, class, skills and cooldowns are
                                // cleared, and refresh then sync run last so they see the fully
                                // wiped character.
                                Leveling.setLevel(p, 1);
                                StatsManager.refresh(p);
                                RpgSync.sync(p);
                            }
                            return reply(ctx, t("reset"));
                        })))

                // Spawns a merchant of the given type at your position.
                .then(Commands.literal("merchant")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(MerchantType.values()).map(m -> m.id).toList(), b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    String typeId = StringArgumentType.getString(ctx, "type");
                                    // Matches the typed word against each merchant id in turn; if
                                    // two types shared an id the last one would win, and an
                                    // unmatched word leaves type null.
                                    MerchantType type = null;
                                    for (MerchantType m : MerchantType.values())
                                        if (m.id.equals(typeId)) type = m;
                                    if (type == null) {
                                        ctx.getSource().sendFailure(t("merchant_unknown", typeId));
                                        return 0;
                                    }
                                    // Lords and tribal traders have their own spawn methods; every
                                    // other type goes through the generic MerchantEntity spawn.
                                    if (type == MerchantType.LORD) {
                                        HumanLordEntity.spawn(
                                                p.serverLevel(), p.blockPosition(), p.getYRot() + 180f);
                                    } else if (type == MerchantType.TRIBAL) {
                                        LizardTraderEntity.spawn(
                                                p.serverLevel(), p.blockPosition());
                                    } else {
                                        MerchantEntity.spawn(p.serverLevel(),
                                                p.blockPosition(), type);
                                    }
                                    return reply(ctx, t("merchant"));
                                })))

                // On-demand village locator: answers with click-to-tp coordinates.
                .then(Commands.literal("village")
                        .then(Commands.argument("faction", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(Faction.values()).map(f -> f.id).toList(), b))
                                .executes(ctx -> locateVillage(ctx, StringArgumentType.getString(ctx, "faction")))))

                .then(Commands.literal("npc_reset")
                        .then(Commands.argument("targets", EntityArgument.players()).executes(ctx -> {
                            // Only the targeted players' UUIDs are cleared from the server-wide
                            // NPC registry; other players' entries stay.
                            for (ServerPlayer p : EntityArgument.getPlayers(ctx, "targets"))
                                NpcRegistry.get(p.server).clear(p.getUUID());
                            return reply(ctx, t("npc_reset"));
                        }))));
    }

    /**
     * Resolves the faction by id, finds the nearest village of that faction around the source, and
     * replies with the distance and a clickable coordinate; an unknown faction or no village found
     * returns 0 with a failure message.
     */
    private static int locateVillage(CommandContext<CommandSourceStack> ctx, String id) {
        Faction faction = null;
        for (Faction f : Faction.values()) if (f.id.equals(id)) faction = f;
        CommandSourceStack src = ctx.getSource();
        if (faction == null) {
            src.sendFailure(t("village_unknown", id));
            return 0;
        }
        // containing floors the source's exact position to the block it stands in, so the origin
        // works for non-player sources too.
        BlockPos origin = BlockPos.containing(src.getPosition());
        BlockPos at = FactionVillages.nearest(src.getLevel(), origin, faction);
        Component name = t("village." + faction.id);
        // A null result from FactionVillages.nearest means no village of that faction was found
        // and is reported as a failure.
        if (at == null) {
            src.sendFailure(t("village_none", name));
            return 0;
        }
        // Distance is horizontal only, ignoring height, and floored: a village at x 30, z 40 from
        // an origin at 0, 0 gives hypot 50.0 and so 50.
        int dist = (int) Math.floor(Math.hypot(at.getX() - origin.getX(), at.getZ() - origin.getZ()));
        // A green bracketed coordinate that suggests a teleport command on click.
        Component coords = ComponentUtils.wrapInSquareBrackets(
                Component.translatable("chat.coordinates", at.getX(), "~", at.getZ()))
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + at.getX() + " ~ " + at.getZ()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.coordinates.tooltip"))));
        return reply(ctx, t("village_found", name, coords, dist));
    }
}
