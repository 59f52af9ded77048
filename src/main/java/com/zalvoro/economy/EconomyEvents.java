package com.zalvoro.economy;

import com.zalvoro.Config;
import com.zalvoro.combat.Runes;
import com.zalvoro.dragon.WhiteDragonKingEntity;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.entity.SummonOrigin;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.monster.PeRiyuroEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.MobLevelBounds;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.UndeadNeutrality;
import com.zalvoro.tomb.TombGuardian;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Grants XP/gold to players on monster deaths, and applies PvP rules.
 *
 * <ul>
 *   <li><b>PvE</b>: XP scales with the victim's base max HP (from
 *       {@link com.zalvoro.rpg.MobLevelData}) and the killer's level vs. the mob's; gold
 *       drops as coins.
 *   <li><b>PvP</b>: the victim drops {@code DEATH_GOLD_PERCENT} of their gold as coins. The
 *       killer gets XP at most once per {@code PVP_XP_COOLDOWN_MINUTES} per killer→victim pair.
 * </ul>
 */
public final class EconomyEvents {
    private EconomyEvents() {}

    /** attacker+victim pair → last XP-eligible kill time (game ticks), for the PvP cooldown. */
    private static final Map<String, Long> PVP_COOLDOWN = new HashMap<>();

    /** Lowest priority, so a death that a last stand or a resurrection turns away pays and costs nothing. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;

        // Resolve the credited player through ownership.
        var directKiller = event.getSource().getEntity();
        // The killer is resolved first through ownership; the commander path below applies only
        // when that finds no player.
        ServerPlayer killer = AllyUtil.resolvePlayer(directKiller);
        // Commander: a kill by a controlled ally credits the controlling commander.
        if (killer == null && directKiller != null && AllyUtil.controllerId(directKiller) != null
                && level.getPlayerByUUID(AllyUtil.controllerId(directKiller)) instanceof ServerPlayer master
                && master.getData(ModAttachments.PLAYER_DATA).passiveClass() == RpgClass.COMMANDER) {
            killer = master;
        }
        // Overlord: slaying a hostile summoned undead pays XP and gold.
        if (killer != null && victim instanceof Mob sum && hostileUndeadSummon(sum, killer)) {
            rewardSummonKill(level, sum, killer);
            return;
        }
        // Mobs summoned by players never pay out.
        if (SummonOrigin.byPlayer(victim)) return;

        if (victim instanceof ServerPlayer deadPlayer) {
            onPlayerDeath(level, deadPlayer, killer);
            return;
        }
        if (!(victim instanceof Mob mob)) return;
        // Non-levelable mobs and kills with no credited player pay nothing at all, gold included.
        if (!MobLevelEvents.isLevelable(mob) || killer == null) return;

        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        // An unassigned mob counts as level 1.
        int mobLevel = data.isAssigned() ? data.getLevel() : 1;
        PlayerRpgData pdata = killer.getData(ModAttachments.PLAYER_DATA);

        // ----- XP -----
        long xp = Leveling.mobXp(data.getBaseMaxHealth(), mobLevel, data.getRarity());
        // soften for over/under-levelled mobs
        xp = Math.round(xp * Leveling.levelDifferenceFactor(pdata.getLevel(), mobLevel));
        // Neutral towards this killer pays nothing.
        if (RacialEvents.neutralTowards(mob, killer)) xp = 0;
        // Overlord: +25% XP.
        else if (pdata.passiveSubRace() == SubRace.OVERLORD) xp = Math.round(xp * Leveling.OVERLORD_XP_BONUS);
        // Kills landed by summons pay half XP.
        if (directKiller != killer && summoned(directKiller)) xp = Math.round(xp * Leveling.SUMMON_XP_FACTOR);
        Leveling.addXp(killer, xp, true);

        // ----- Gold -----
        long gold = Leveling.mobGold(data.getBaseMaxHealth(), mobLevel, data.getRarity(),
                mob instanceof Enemy || mob instanceof BeastEntity,
                mob.getRandom());
        // Pe Riyuro and the White Dragon King drop their hoard instead.
        if (mob instanceof PeRiyuroEntity || mob instanceof WhiteDragonKingEntity) {
            // The hoard replaces the normal gold, and the later multipliers still scale it.
            gold = PeRiyuroEntity.hoardGold(mob.getRandom());
        }
        // Greed trait on the killer's main-hand weapon: +50% gold.
        if (directKiller instanceof LivingEntity holder
                && holder.getMainHandItem().getItem() instanceof RpgWeaponItem w
                && w.getDef().traits().contains(WeaponDef.Trait.GREED)) {
            gold = Math.round(gold * 1.5);
        }
        // Rune gold bonus of the killer.
        if (directKiller instanceof LivingEntity holder) {
            // Multipliers stack: 100 base with Greed and a 0.2 rune bonus gives 150, then 180.
            gold = Math.round(gold * (1 + Runes.goldBonus(holder)));
        }
        if (mob instanceof TombGuardian guardian) {
            gold = Math.round(gold * guardian.goldFactor());
        }
        CoinEntity.drop(level, mob.position(), gold);
    }

    /**
     * True for a summoned undead, not allied to the killer, slain by an Overlord.
     */
    private static boolean hostileUndeadSummon(Mob mob, ServerPlayer killer) {
        return killer.getData(ModAttachments.PLAYER_DATA).passiveSubRace()
                == SubRace.OVERLORD
                && mob.getType().is(EntityTypeTags.UNDEAD)
                && UndeadNeutrality.summoned(mob)
                && !AllyUtil.isAlly(killer, mob);
    }

    /**
     * Rewards an Overlord for a hostile summoned undead: common-rarity XP at +25% and
     * common-rarity gold.
     */
    private static void rewardSummonKill(ServerLevel level, Mob mob,
            ServerPlayer killer) {
        MobLevelData data = mob.getData(ModAttachments.MOB_DATA);
        // This path falls back to level bounds instead of 1 when no level is assigned, with a
        // floor of 1.
        int mobLevel = data.isAssigned() ? data.getLevel()
                : Math.max(1, MobLevelBounds.exact(mob));
        PlayerRpgData pdata = killer.getData(ModAttachments.PLAYER_DATA);
        // The live max health is used here, not the stored base value used for normal mobs.
        long xp = Leveling.mobXp(mob.getMaxHealth(), mobLevel,
                MobRarity.COMMON);
        xp = Math.round(xp * Leveling.levelDifferenceFactor(pdata.getLevel(), mobLevel) * Leveling.OVERLORD_XP_BONUS);
        Leveling.addXp(killer, xp, true);
        CoinEntity.drop(level, mob.position(),
                Leveling.mobGold(mob.getMaxHealth(), mobLevel,
                        MobRarity.COMMON, true, mob.getRandom()));
    }

    /** Class summons and owned minions, except custom NPCs and beasts. */
    private static boolean summoned(@Nullable Entity e) {
        // Players never count as summons; a null direct source means no halving.
        if (e == null || e instanceof Player) return false;
        if (ClassSummons.isSummoned(e)) return true;
        return e instanceof IOwnedMinion
                && !(e instanceof CustomNpcEntity)
                && !(e instanceof BeastEntity);
    }

    private static void onPlayerDeath(ServerLevel level, ServerPlayer victim, @Nullable ServerPlayer killer) {
        // Death toll: the fallen drops a share of their own purse as coins at the death site.
        PlayerRpgData vdata = victim.getData(ModAttachments.PLAYER_DATA);
        // Rounded down: 999 gold at 10% loses 99. The loss happens on any death, PvP or not.
        long lost = (long) Math.floor(vdata.getGold() * Config.DEATH_GOLD_PERCENT.get() / 100.0);
        if (lost > 0) {
            // Gold is set directly without a sync call, so the client value updates only on a
            // later sync.
            vdata.setGold(vdata.getGold() - lost);
            CoinEntity.drop(level, victim.position(), lost);
            victim.sendSystemMessage(Component.translatable("message.zalvoro.death_gold",
                    Economy.format(lost)).withStyle(ChatFormatting.RED));
        }

        // PvP XP, once per cooldown per killer/victim pair.
        if (killer != null && killer != victim) {
            long now = level.getGameTime();
            String key = killer.getUUID() + ":" + victim.getUUID();
            // Minutes converted to game ticks at 20 per second.
            long cooldown = Config.PVP_XP_COOLDOWN_MINUTES.get() * 60L * 20L;
            Long last = PVP_COOLDOWN.get(key);
            // Game time keeps counting in the saved world, so the comparison holds across restarts
            // while this map lives.
            if (last == null || now - last >= cooldown) {
                PVP_COOLDOWN.put(key, now);

                PlayerRpgData kdata = killer.getData(ModAttachments.PLAYER_DATA);
                long xp = Math.round(Leveling.pvpXp(vdata.getLevel())
                        * Leveling.levelDifferenceFactor(kdata.getLevel(), vdata.getLevel()));
                Leveling.addXp(killer, xp, true);
            }
        }

        cleanup(level.getGameTime());
    }

    /** Drop stale cooldown entries so the map doesn't grow forever. */
    private static void cleanup(long now) {
        // Pruning happens only above 2000 entries, and only on player deaths.
        if (PVP_COOLDOWN.size() > 2000) {
            long max = Config.PVP_XP_COOLDOWN_MINUTES.get() * 60L * 20L;
            PVP_COOLDOWN.values().removeIf(t -> now - t > max);
        }
    }
}
