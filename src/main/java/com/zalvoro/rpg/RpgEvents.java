package com.zalvoro.rpg;

import com.zalvoro.Config;
import com.zalvoro.combat.RazorEdge;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.VillageFolk;
import com.zalvoro.furniture.MirrorViewing;
import com.zalvoro.furniture.RemoteMirrorItem;
import com.zalvoro.guide.GuideBookItem;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.network.payload.NpcSkinPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;

/** Event handlers for player RPG data, races and related behaviour. */
public final class RpgEvents {

    private RpgEvents() {}

    private static PlayerRpgData data(Player player) {
        return player.getData(ModAttachments.PLAYER_DATA);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players; client-side events are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerRpgData rpg = data(player);
        MirrorViewing.onLogin(player);
        // One-time stat refund for characters saved before stats version 2: invested
        // stats are turned back into skill points to re-spend.
        if (rpg.getStatsVersion() < 2) {
            // Runs before StatsManager.refresh so the refreshed stats already reflect the refund.
            Leveling.refundStats(rpg);
            if (rpg.hasChosen()) {
                player.sendSystemMessage(Component.translatable(
                        "message.zalvoro.stats_refunded", rpg.getSkillPoints())
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        StatsManager.refresh(player);
        // Backfill any skill points the character is owed for its level and crystals.
        // No-op once in sync.
        if (rpg.hasChosen()) {
            // Example: 10 points for level and race plus 2 crystal points, minus 7 spent ranks and
            // 3 unspent, leaves 2 owed, so unspent becomes 5. A negative balance is ignored;
            // points are never taken away here.
            int owed = Leveling.totalSkillPoints(rpg.getLevel(), rpg.getRace())
                    + rpg.getCrystalPoints() - rpg.totalSkillRanks() - rpg.getSkillPoints();
            if (owed > 0) rpg.setSkillPoints(rpg.getSkillPoints() + owed);
        }
        ClassEvents.cleanSlots(rpg);
        if (!rpg.isWelcomed()) {
            // A brand new character: start at full mana.
            rpg.setWelcomed(true);
            // Uses the max mana from the refresh above; filling before it would use stale stats.
            rpg.setMana((float) StatsManager.maxMana(player));
        }
        // Sent after every change above so the client gets the final state in one payload.
        RpgSync.sync(player);
        GuildManager.deliverPending(player);
        GuildManager.sendView(player, null); // the client's guild view (mates' name tags)
        ModAdvancements.onLogin(player);
        GuideBookItem.giveOnce(player);
        if (!rpg.hasChosen()) {
            player.sendSystemMessage(Component.translatable(
                    "message.zalvoro.welcome",
                    Component.keybind("key.zalvoro.character")).withStyle(ChatFormatting.GOLD));
        }
    }

    @SubscribeEvent
    public static void onStartTrackingPlayer(PlayerEvent.StartTracking event) {
        // Sent on tracking start because broadcastAppearance skips unchanged looks and would not
        // resend to a new viewer.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer target) {
            RpgSync.sendRaceTo(viewer, target);
        }
        // Send the viewer a custom NPC's stored skin as soon as it comes into view.
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof CustomNpcEntity npc && npc.getSkinPng() != null) {
            PacketDistributor.sendToPlayer(viewer,
                    new NpcSkinPayload(npc.getUUID(), npc.getSkinPng()));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RpgSync.forget(event.getEntity().getUUID()); // next login re-broadcasts the appearance
        CHOICE_LOCK.remove(event.getEntity().getUUID()); // a raceless player is held where he next logs in
        if (event.getEntity() instanceof ServerPlayer player) MirrorViewing.onLogout(player);
    }

    // ---- Keeping the Remote Mirror through death.
    // Mirrors are stashed when the player dies and restored onto the new player instance
    // after the death clone.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathKeepMirror(LivingDeathEvent event) {
        // At LOWEST priority this runs after other listeners; a death cancelled earlier never
        // reaches it, so nothing is stashed.
        if (event.getEntity() instanceof ServerPlayer player) {
            RemoteMirrorItem.stashOnDeath(player);
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (event.isWasDeath() && event.getEntity() instanceof ServerPlayer fresh) {
            // Only deaths; other clones carry the inventory over and need no restore.
            RemoteMirrorItem.restoreAfterDeath(event.getOriginal(), fresh);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Refreshed first so max health and max mana below use this player's current stats.
        StatsManager.refresh(player);
        player.setHealth(player.getMaxHealth());
        PlayerRpgData rpg = data(player);
        rpg.setMana((float) StatsManager.maxMana(player));
        rpg.setFlyUntil(0L); // flight does not survive death
        // Cooldowns reset on an ordinary respawn, but not when returning from The End.
        if (!event.isEndConquered()) {
            rpg.clearCooldowns();
        }
        player.getPersistentData().remove("zalvoro.form");  // forms are lost
        player.getPersistentData().remove("zalvoro.formUntil");
        RpgSync.sync(player);
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StatsManager.refresh(player);
            RpgSync.sync(player);
        }
    }

    // ---- Character-creation lock.
    // While no race is chosen the player is frozen in place (teleported back if they drift)
    // and kept invulnerable.

    /** Where each player was when the creation lock first held them. */
    private static final Map<UUID, Vec3> CHOICE_LOCK = new HashMap<>();
    private static final String CHOICE_LOCK_TAG = "zalvoro_choice_lock";

    /**
     * Freezes a raceless player and keeps them invulnerable while they build their character.
     * @return {@code true} while the player must remain locked (movement is pinned).
     */
    private static boolean holdUntilChosen(ServerPlayer player, PlayerRpgData rpg) {
        if (!rpg.hasChosen()) {
            // The first position seen becomes the anchor; logout drops it, so the next login
            // anchors wherever the player appears.
            Vec3 spot = CHOICE_LOCK.computeIfAbsent(player.getUUID(), id -> player.position());
            // Squared distance, so the player may drift up to 0.1 blocks before being pulled back.
            if (player.position().distanceToSqr(spot) > 0.01D) {
                player.teleportTo(spot.x, spot.y, spot.z);
            }
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0F;
            // Invulnerability lasts only as long as they're locked; it is undone on choice.
            // The flag keeps setInvulnerable() from being called every tick.
            if (!player.getPersistentData().getBoolean(CHOICE_LOCK_TAG)) {
                player.getPersistentData().putBoolean(CHOICE_LOCK_TAG, true);
                player.setInvulnerable(true);
            }
            return true;
        }
        // Choice made (or never had one): release the anchor and lift the lock.
        CHOICE_LOCK.remove(player.getUUID());
        if (player.getPersistentData().getBoolean(CHOICE_LOCK_TAG)) {
            player.getPersistentData().remove(CHOICE_LOCK_TAG);
            player.setInvulnerable(false);
        }
        return false;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive()) return;
        PlayerRpgData rpg = data(player);
        // While locked, nothing else in this tick runs: no mana regen or sync, no flight, form or
        // racial ticks.
        if (holdUntilChosen(player, rpg)) return;
        long now = player.level().getGameTime();
        double maxMana = StatsManager.maxMana(player);
        float mana = rpg.getMana();
        if (mana < maxMana) {
            // Flight drains mana instead of regenerating, so skip regen while it is active.
            if (!Flight.drainsMana(player, rpg)) {
                // Per-second regen spread over 20 ticks: a regen of 4 adds 0.2 mana per tick,
                // capped at the maximum.
                rpg.setMana((float) Math.min(maxMana, mana + StatsManager.manaRegen(player) / 20.0));
            }
        } else if (mana > maxMana) {
            // A pool above a lowered maximum is clamped down at once.
            rpg.setMana((float) maxMana);
        }
        // Push mana changes to the client.
        if (shouldSyncMana(rpg.getMana(), maxMana, rpg.getLastSentMana(), player.tickCount)) {
            RpgSync.syncMana(player);
        }
        if (RacialEvents.wingsOut(player)) RacialEvents.tickWings(player, rpg);
        ArchangelFlight.tick(player, rpg);
        // Flight granted by an ability expires.
        if (rpg.getFlyUntil() > 0L && now >= rpg.getFlyUntil()) {
            rpg.setFlyUntil(0L);
            if (Flight.survival(player) && !Flight.hasSource(player, rpg)) {
                player.displayClientMessage(Component.translatable("message.zalvoro.fly_end"), true);
            }
        }
        Flight.tick(player, rpg);
        RacialEvents.tickForm(player, now);
        // Racial passives, roughly once per two seconds.
        if (player.tickCount % 40 == 0) racePassives(player, rpg);
    }

    /** Whether to push the refreshed mana pool to the client this tick. */
    public static boolean shouldSyncMana(float mana, double max, float lastSent, int tickCount) {
        // Otherwise at most every 10 ticks, and only when the value has moved by more than 0.01
        // since the last send.
        boolean justFilled = mana >= (float) max && lastSent < mana;   // sync as soon as the pool fills
        return justFilled || (tickCount % 10 == 0 && Math.abs(mana - lastSent) > 0.01f);
    }

    private static void racePassives(ServerPlayer player, PlayerRpgData rpg) {
        RacialEvents.tick(player, rpg);
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        // Only poison and wither are vetoed; every other effect passes untouched.
        if (!(effect.equals(MobEffects.POISON) || effect.equals(MobEffects.WITHER))) return;
        PlayerRpgData rpg = data(player);
        // Undead and wearers of the Amulet of Warding are immune to poison and wither.
        Race passive = rpg.passiveRace();
        boolean immune = passive == Race.UNDEAD
                || hasCurio(player, ModItems.AMULET_OF_WARDING.get());
        if (immune) {
            // Vetoes the effect entirely instead of shortening it.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        Entity attacker = event.getSource().getEntity();
        // Damage tagged to bypass invulnerability skips every ally check below, as does any hit
        // for which AllyUtil.ownerStrikes holds; self-damage also falls through.
        if (attacker != null && attacker != victim
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !AllyUtil.ownerStrikes(attacker, victim)) {
            // A null controller never counts as kin, so entities without one are only checked as
            // allies and village folk.
            boolean kin = AllyUtil.controllerId(attacker) != null
                    && AllyUtil.controllerId(attacker).equals(AllyUtil.controllerId(victim));
            // Entities under the same controller don't hurt each other, unless both are players.
            if (kin && (!(attacker instanceof Player) || !(victim instanceof Player))) {
                event.setCanceled(true);
                return;
            }
            // Allies don't hurt each other unless guild friendly fire is enabled.
            if (!kin && AllyUtil.isAlly(attacker, victim)
                    && !Config.GUILD_FRIENDLY_FIRE.get()) {
                event.setCanceled(true);
                return;
            }
            // Village folk don't hurt their own kin.
            if (VillageFolk.kin(attacker, victim)) {
                event.setCanceled(true);
                return;
            }
        }
        // Undo the witch's magic resistance, which later scales this damage by 0.15;
        // self-inflicted damage is left alone.
        if (victim instanceof Witch
                && event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)
                && event.getSource().getEntity() != victim) {
            // With the later 0.15 scaling this restores the full hit: 6 becomes 40 here and 6
            // again after the witch's own resistance.
            event.setAmount(event.getAmount() / 0.15f);
        }
        // Amulet of Warding defense and the Demon's fire immunity apply to players only.
        if (!(victim instanceof Player player)) return;
        Race passive = data(player).passiveRace();
        // Razor Edge damage ignores these protections.
        boolean razored = RazorEdge.pierces(event.getSource());
        // Fire damage is cancelled outright rather than reduced.
        if (passive == Race.DEMON && event.getSource().is(DamageTypeTags.IS_FIRE) && !razored) {
            event.setCanceled(true);
            return;
        }
        if (hasCurio(player, ModItems.AMULET_OF_WARDING.get())
                && event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO) && !razored) {
            // Keeps 85% of magic-type damage: 10 becomes 8.5.
            event.setAmount(event.getAmount() * 0.85f); // Amulet of Warding
        }
    }

    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        float dealt = event.getNewDamage();
        // getNewDamage is the amount after reductions; fully absorbed hits heal nothing and apply
        // no venom.
        if (dealt <= 0.0f) return;
        PlayerRpgData rpg = data(player);
        // A Vampire also heals from the arrows they land.
        if (rpg.passiveRace() == Race.VAMPIRE
                && event.getSource().getDirectEntity() instanceof AbstractArrow) {
            player.heal(dealt * RacialEvents.lifeSteal(player));
        }
        // Arrow hits end here, since the arrow rather than the player is the direct entity; the
        // arrow heal above and the melee heal below never both apply to one hit.
        if (event.getSource().getDirectEntity() != player) return;
        if (rpg.passiveRace() == Race.VAMPIRE) {
            player.heal(dealt * RacialEvents.lifeSteal(player)); // vampires heal from their own blows
        }
        if (rpg.getVenomUntil() > player.level().getGameTime()) {
            // Poison II for 100 ticks (five seconds), only on the player's own direct hits while
            // venom time remains.
            event.getEntity().addEffect(
                    new MobEffectInstance(MobEffects.POISON, 100, 1), player);
        }
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        // Outside a guild the display name is left as it was.
        if (guild == null) return;
        event.setDisplayname(Component.literal("[" + guild.getName() + "] ")
                .withStyle(ChatFormatting.GOLD).append(event.getDisplayname()));
    }

    @SubscribeEvent
    public static void onTabName(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Guild guild = GuildSavedData.get(player.server).getGuildOf(player.getUUID());
        PlayerRpgData rpg = data(player);
        // The level tag is always shown; the guild tag is appended only for guild members.
        Component prefix = Component.literal("[Nv " + rpg.getLevel() + "] ")
                .withStyle(ChatFormatting.GRAY);
        if (guild != null) {
            prefix = prefix.copy().append(Component.literal("[" + guild.getName() + "] ")
                    .withStyle(ChatFormatting.GOLD));
        }
        event.setDisplayName(prefix.copy().append(player.getName()));
    }

    public static boolean hasCurio(LivingEntity entity, Item item) {
        // Entities without a Curios inventory count as not wearing the item.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.isEquipped(item)).orElse(false);
    }
}
