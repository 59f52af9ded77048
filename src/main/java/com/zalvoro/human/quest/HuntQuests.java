/*
 * Runs timed hunt quests given out by a lord. start picks a spot near the lord, spawns tagged,
 * persistent mobs there (plus a captive for RESCUE), stores a State in ACTIVE and shows the
 * participants a boss bar. onServerTick runs once every 20 ticks: it recounts the living targets,
 * moves the objective, and ends each hunt with a reward or a failure. onInteract lets a
 * participant free the captive once no target is left. A completion is written onto the lord if he
 * is loaded, or queued in PENDING for takePending; dropParticipant and clear remove players or all
 * hunts.
 */
package com.zalvoro.human.quest;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.Team;
import com.zalvoro.guild.TeamManager;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.lizard.quest.QuestOffer;
import com.zalvoro.monster.GoblinEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.Leveling;
import com.zalvoro.rpg.MobLevelBounds;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The Hunt quests.
 *
 * <p>One class covers all five kinds: HUNT_GOBLINS, HUNT_OGRES, HUNT_TROLL,
 * HUNT_UNDEAD and RESCUE.</p>
 *
 * <ul>
 *   <li>a random spot is picked in a ring around the lord (45–75 blocks out,
 *       surface found by heightmap, not in fluid) and the group spawns
 *       there as tagged, persistent entities;</li>
 *   <li>a boss bar names the kind and tracks how many targets are left;</li>
 *   <li>kill the last tagged one → reward. Running out of time, leaving the
 *       dimension unloaded or having nobody online fails the hunt.</li>
 * </ul>
 *
 * <p><b>RESCUE</b> additionally spawns a glowing, invulnerable captive without
 * AI at the spot. He is tagged {@code zalvoro_village_captive} and carries
 * the hunt's id in NBT, so the right hunt is found even if several rescue jobs
 * run at once. Right-clicking him once all targets are dead frees him and
 * completes the hunt.</p>
 */
public final class HuntQuests {
  public static final String HUNT_TAG = "zalvoro_hunt";
  /**
   * Measured in game ticks, so one in-game day. It sets both the hunt deadline and the length of
   * the captive's glow.
   */
  private static final int TIME_LIMIT = 24000;

  private HuntQuests() {}

  /**
   * One running hunt. players is the team taken at start, and dropParticipant shrinks it. targets
   * keeps the mob UUIDs in spawn order, and spot is moved by the tick to follow the fight.
   */
  private static final class State {
    final List<UUID> players = new ArrayList<>();
    UUID lord;
    ResourceKey<Level> dimension;
    BlockPos spot;
    QuestOffer offer;
    /**
     * Number of mobs asked for, scaled by team size. The bar shows it as the total even if fewer
     * mobs actually spawned.
     */
    int count;
    /**
     * Requested mob level before MobLevelBounds clamps it per entity type.
     */
    int level;
    int teamSize = 1;
    /**
     * Day stamp handed to the lord's markCompleted, or stored in PENDING, when the hunt succeeds.
     */
    long day;
    /**
     * Game time in the hunt's dimension after which the tick fails the hunt.
     */
    long deadline;
    final List<UUID> targets = new ArrayList<>();
    /** Last seen block position of each target. */
    final Map<UUID, BlockPos> lastPos = new HashMap<>();
    ServerBossEvent bar;
    /**
     * Key in ACTIVE, also written into the captive's NBT so onInteract can find its hunt.
     */
    int id;
    /** The captive commoner for RESCUE quests — spawned without AI and invulnerable. */
    @Nullable UUID captive;
    /**
     * Set by onInteract. It lets the next tick take the success branch instead of waiting on the
     * captive.
     */
    boolean freed;
    /**
     * Keeps the free_now message to one send per hunt.
     */
    boolean toldFree;
  }

  /**
   * Hunt id → state. It is iterated and changed by the tick, dropParticipant and clear.
   */
  private static final Map<Integer, State> ACTIVE = new HashMap<>();
  /**
   * Starts at 1 and is never reset. A captive without the NBT key reads back as id 0, which
   * therefore never matches a hunt.
   */
  private static int nextId = 1;

  /** lord → (player → pending completion stamps). Filled when a hunt ends while the lord is unloaded. */
  private static final Map<UUID, Map<UUID, List<long[]>>> PENDING = new HashMap<>();

  /**
   * Linear scan over all hunts. start refuses busy players, so a player sits in at most one hunt
   * and the first match is the only one.
   */
  private static @Nullable State stateOf(UUID player) {
    for (State s : ACTIVE.values()) if (s.players.contains(player)) return s;
    return null;
  }

  public static boolean isActive(UUID player) {
    return stateOf(player) != null;
  }

  /** The current objective position of {@code player}'s active hunt. */
  public static @Nullable Map.Entry<ResourceKey<Level>, BlockPos> objective(UUID player) {
    State s = stateOf(player);
    // The spot moves during the hunt, so callers get its current value and not the starting point.
    return s == null || s.spot == null ? null : Map.entry(s.dimension, s.spot);
  }

  /** The living targets of the player's hunt, if the player is in the hunt's dimension. */
  public static List<Entity> targets(ServerPlayer player) {
    State s = stateOf(player.getUUID());
    // Empty when the player has no hunt or stands in another dimension, because entity lookups
    // only work in the hunt's own level.
    if (s == null || player.level().dimension() != s.dimension) return List.of();
    List<Entity> out = new ArrayList<>();
    for (UUID id : s.targets) {
      Entity e = ((ServerLevel) player.level()).getEntity(id);
      if (e != null && e.isAlive()) out.add(e);
    }
    return out;
  }

  /**
   * Entries are removed as they are taken, so each stored completion is handed out only once. Each
   * long[] is {day, quest type ordinal}.
   */
  public static List<long[]> takePending(UUID lord, UUID player) {
    Map<UUID, List<long[]>> m = PENDING.get(lord);
    if (m == null) return List.of();
    List<long[]> l = m.remove(player);
    return l == null ? List.of() : l;
  }

  /**
   * Returns null on success, or a red message saying why nothing was started. Every busy check
   * runs before anything is spawned.
   */
  public static @Nullable Component start(
      ServerPlayer player, HumanLordEntity lord, QuestOffer offer, long day) {
    if (isActive(player.getUUID()))
      return Component.translatable("quest.zalvoro.hunt.busy").withStyle(ChatFormatting.RED);
    Team team = TeamManager.teamOf(player);
    Component denied = TeamManager.leaderCheck(player, team);
    if (denied != null) return denied;
    List<UUID> participants = TeamManager.participants(player, team, 96.0);
    // Every participant is checked so nobody ends up in two hunts. The message names the first
    // busy one found.
    for (UUID id : participants)
      if (isActive(id))
        return Component.translatable("quest.zalvoro.team_member_busy",
                nameOf(player.server, id))
            .withStyle(ChatFormatting.RED);
    ServerLevel level = player.serverLevel();
    RandomSource rnd = level.random;

    // A ring around the lord, surface-found, dry land, not in the water
    BlockPos center = lord.hasRestriction() ? lord.getRestrictCenter() : lord.blockPosition();
    BlockPos spot = null;
    // Up to 8 tries at a random angle and a distance of 45 to 75 blocks. For example, angle 0 and
    // dist 60 gives x+60, z+0 at surface height. A try is kept only if the surface block and the
    // one below hold no fluid.
    for (int attempt = 0; attempt < 8 && spot == null; attempt++) {
      double angle = rnd.nextDouble() * Math.PI * 2.0;
      double dist = 45 + rnd.nextDouble() * 30;
      int x = center.getX() + (int) Math.round(Math.cos(angle) * dist);
      int z = center.getZ() + (int) Math.round(Math.sin(angle) * dist);
      int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
      BlockPos p = new BlockPos(x, y, z);
      if (level.getFluidState(p.below()).isEmpty() && level.getFluidState(p).isEmpty()) spot = p;
    }
    // This fallback, 50 blocks east at surface height, is not checked for fluid.
    if (spot == null) // no dry spot found — settle for due east
      spot = center.offset(50, 0, 0).atY(
          level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX() + 50, center.getZ()));

    State s = new State();
    s.players.addAll(participants);
    s.lord = lord.getUUID();
    s.dimension = level.dimension();
    s.spot = spot;
    s.offer = offer;
    s.teamSize = participants.size();
    s.count = TeamManager.scaledCount(offer.count(), s.teamSize);
    int own = player.getData(ModAttachments.PLAYER_DATA).getLevel();
    // In a team, the level moves by the gap between the reference level and the leader's own. For
    // example, waveSize 10, own 12 and reference 15 give 13; alone, it is just waveSize.
    s.level = s.teamSize > 1
        ? offer.waveSize() + (TeamManager.referenceLevel(player.server, participants, own) - own)
        : offer.waveSize();
    s.day = day;
    s.deadline = level.getGameTime() + TIME_LIMIT;
    // The id is taken before spawning because spawnCaptive writes it into the captive. A failed
    // start still uses up an id.
    s.id = nextId++;
    spawnTargets(level, s, rnd);
    // Reached only when no mob could be created. Nothing is stored in ACTIVE then.
    if (s.targets.isEmpty())
      return Component.translatable("quest.zalvoro.hunt.busy").withStyle(ChatFormatting.RED);

    if (offer.type() == QuestOffer.Type.RESCUE) spawnCaptive(level, s, rnd);

    s.bar = new ServerBossEvent(
        barName(s, s.targets.size(), player), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    for (ServerPlayer p : TeamManager.online(player.server, s.players)) s.bar.addPlayer(p);
    // Registered only after the mobs and the bar exist, so the tick never sees a half-built hunt.
    ACTIVE.put(s.id, s);

    // Announce with range and bearing
    int dx = spot.getX() - player.getBlockX();
    int dz = spot.getZ() - player.getBlockZ();
    // Horizontal distance from the starting player. For example, dx 30 and dz −40 give 50 blocks,
    // bearing north_east.
    int dist = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    Component msg = Component.translatable("quest.zalvoro.hunt.start." + offer.type().name().toLowerCase(),
        lord.getDisplayName(), s.count, dist, direction(dx, dz), spot.getX(), spot.getZ())
        .withStyle(ChatFormatting.GOLD);
    for (ServerPlayer p : TeamManager.online(player.server, s.players)) p.sendSystemMessage(msg);
    // Team hunts get an extra line showing the team size, count factor and level bonus.
    if (s.teamSize > 1) {
      Component news = Component.translatable("quest.zalvoro.team_hunt", player.getDisplayName(), s.teamSize,
          TeamManager.countFactor(s.teamSize), TeamManager.levelBonus(s.teamSize))
          .withStyle(ChatFormatting.GOLD);
      for (ServerPlayer p : TeamManager.online(player.server, s.players)) p.sendSystemMessage(news);
    }
    level.playSound(null, lord.getX(), lord.getY(), lord.getZ(), SoundEvents.RAID_HORN.value(),
        SoundSource.NEUTRAL, 1.5f, 1.2f);
    return null;
  }

  private static String nameOf(MinecraftServer server, UUID id) {
    ServerPlayer p = server.getPlayerList().getPlayer(id);
    // Offline players appear as "?".
    return p == null ? "?" : p.getGameProfile().getName();
  }

  // ------------------------------------------------------------------------
  // Spawning — tagged and persistent
  // ------------------------------------------------------------------------

  private static void spawnTargets(ServerLevel level, State s, RandomSource rnd) {
    QuestOffer offer = s.offer;
    // Spawns s.count mobs, each scattered up to 3 blocks from the spot's centre on X and Z.
    for (int i = 0; i < s.count; i++) {
      EntityType<? extends Mob> type = switch (offer.type()) {
        case HUNT_OGRES -> ModEntities.OGRE.get();
        case HUNT_TROLL -> ModEntities.TROLL.get();
        // Undead alternate: even indexes are skeleton warriors and odd ones revenants, so the
        // leader (index 0) is a skeleton warrior.
        case HUNT_UNDEAD -> i % 2 == 0 ? ModEntities.SKELETON_WARRIOR.get() : ModEntities.REVENANT.get();
        default -> ModEntities.GOBLIN.get();
      };
      Mob mob = type.create(level);
      // A failed create is skipped, so targets can end up shorter than count.
      if (mob == null) continue;
      double ox = s.spot.getX() + 0.5 + (rnd.nextDouble() - 0.5) * 6;
      double oz = s.spot.getZ() + 0.5 + (rnd.nextDouble() - 0.5) * 6;
      // Height is taken at each mob's own column, so scattered mobs land on the surface rather
      // than at the spot's Y.
      int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(ox), Mth.floor(oz));
      mob.moveTo(ox, y, oz, rnd.nextFloat() * 360, 0);
      boolean leader = i == 0; // the first mob leads the band
      if (mob instanceof GoblinEntity goblin) goblin.equipGang(rnd, leader);
      // Regular spawn finalization (equipment and the like) for the local difficulty
      EventHooks.finalizeMobSpawn(
          mob, level, level.getCurrentDifficultyAt(s.spot), MobSpawnType.EVENT, null);
      int lvl = MobLevelBounds.clamp(type, s.level);
      // Goblin leader → RARE. Every troll, and the undead leader → UNCOMMON. Everything else,
      // including all ogres → COMMON.
      MobRarity rarity = (leader && offer.type() == QuestOffer.Type.HUNT_GOBLINS) ? MobRarity.RARE
          : (offer.type() == QuestOffer.Type.HUNT_TROLL || (leader && offer.type() == QuestOffer.Type.HUNT_UNDEAD))
              ? MobRarity.UNCOMMON : MobRarity.COMMON;
      MobLevelEvents.assign(mob, lvl, rarity);
      // Marks the mob as a hunt target.
      mob.addTag(HUNT_TAG);
      // setPersistenceRequired keeps a hunt target from despawning when no player is near.
      mob.setPersistenceRequired(); // out of player range must not despawn a hunt target
      level.addFreshEntity(mob);
      s.targets.add(mob.getUUID());
      // Seeds the last position, so the tick can tell an unloaded chunk from a dead target even
      // before the first update.
      s.lastPos.put(mob.getUUID(), mob.blockPosition());
    }
    level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
        s.spot.getX() + 0.5, s.spot.getY() + 1, s.spot.getZ() + 0.5, 6, 1.0, 0.5, 1.0, 0.01);
  }

  /** Cardinal bearing for the chat line. */
  private static Component direction(int dx, int dz) {
    // atan2(dx, −dz) gives degrees clockwise from north, where −Z is north. floorMod folds rounded
    // eighths into 0–7. For example, dx −10, dz 0 gives −90°, then −2, then 6, which is west.
    double a = Math.toDegrees(Math.atan2(dx, -dz));
    int i = Math.floorMod((int) Math.round(a / 45.0), 8);
    String[] keys = {"north", "north_east", "east", "south_east", "south", "south_west", "west", "north_west"};
    return Component.translatable("direction.zalvoro." + keys[i]);
  }

  // ------------------------------------------------------------------------
  // RESCUE — the captive
  // ------------------------------------------------------------------------

  private static void spawnCaptive(ServerLevel level, State s, RandomSource rnd) {
    // If the commoner cannot be created, the hunt runs with no captive and s.captive stays null.
    Mob captive = ModEntities.HUMAN_COMMONER.get().create(level);
    if (captive == null) return;
    captive.moveTo(s.spot.getX() + 0.5, s.spot.getY(), s.spot.getZ() + 0.5, rnd.nextFloat() * 360, 0);
    EventHooks.finalizeMobSpawn(captive, level, level.getCurrentDifficultyAt(s.spot), MobSpawnType.EVENT, null);
    captive.addTag(CAPTIVE_TAG);
    captive.getPersistentData().putInt("oh_rescue", s.id); // WHICH hunt owns him
    captive.setNoAi(true);
    captive.setInvulnerable(true);
    captive.setPersistenceRequired();
    // Lasts as long as the hunt itself. The ambient and visible flags are false, so no particles
    // or icon show.
    captive.addEffect(new MobEffectInstance(MobEffects.GLOWING, TIME_LIMIT, 0, false, false)); // seen through terrain
    level.addFreshEntity(captive);
    s.captive = captive.getUUID();
  }

  public static final String CAPTIVE_TAG = "zalvoro_village_captive";

  @SubscribeEvent
  public static void onInteract(PlayerInteractEvent.EntityInteract event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    if (!event.getTarget().getTags().contains(CAPTIVE_TAG)) return;
    event.setCanceled(true);
    event.setCancellationResult(InteractionResult.CONSUME);
    Entity captive = event.getTarget();
    State s = ACTIVE.get(captive.getPersistentData().getInt("oh_rescue"));
    // No matching hunt, or a hunt whose captive is a different entity, means this commoner was
    // left behind, so it is removed.
    if (s == null || s.captive == null || !s.captive.equals(captive.getUUID())) {
      captive.discard(); // an orphan from an ended hunt
      return;
    }
    if (!s.players.contains(player.getUUID())) {
      player.displayClientMessage(
          Component.translatable("quest.zalvoro.rescue.not_yours").withStyle(ChatFormatting.RED), true);
      return;
    }
    ServerLevel level = player.serverLevel();
    // Only loaded, living targets count here. Unlike the tick, targets in unloaded chunks are not
    // assumed alive.
    int alive = 0;
    for (UUID id : s.targets) {
      Entity e = level.getEntity(id);
      if (e != null && e.isAlive()) alive++;
    }
    if (alive > 0) {
      player.displayClientMessage(
          Component.translatable("quest.zalvoro.rescue.wait", alive).withStyle(ChatFormatting.RED), true);
      return;
    }
    // The hunt is not ended here. The next tick that counts zero targets sees freed and takes the
    // success branch.
    s.freed = true;
    level.sendParticles(ParticleTypes.HEART, captive.getX(), captive.getY() + 1.8, captive.getZ(), 12, 0.5, 0.5, 0.5, 0.1);
    level.playSound(null, captive.getX(), captive.getY(), captive.getZ(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1f, 1f);
    captive.discard();
    for (ServerPlayer p : TeamManager.online(player.server, s.players))
      p.sendSystemMessage(Component.translatable("quest.zalvoro.rescue.freed").withStyle(ChatFormatting.GREEN));
  }

  private static Component barName(State s, int alive, @Nullable ServerPlayer player) {
    // Horizontal distance from the player to the spot. The player's own Y is used, so height does
    // not count; with no player it shows 0.
    int dist = player == null ? 0
        : (int) Math.round(Math.sqrt(player.distanceToSqr(s.spot.getX(), player.getY(), s.spot.getZ())));
    return Component.translatable("quest.zalvoro.hunt.bar." + s.offer.type().name().toLowerCase(),
        alive, s.count, dist);
  }

  // ------------------------------------------------------------------------
  // Tick — progress, completion, failure
  // ------------------------------------------------------------------------

  private static @Nullable ServerPlayer closest(MinecraftServer server, ServerLevel level, State s) {
    // Online participants in this level only. Returns null when none of them is here.
    ServerPlayer best = null;
    double bestD = Double.MAX_VALUE;
    for (ServerPlayer p : TeamManager.online(server, s.players)) {
      if (p.level() != level) continue;
      double d = p.distanceToSqr(s.spot.getX(), p.getY(), s.spot.getZ());
      if (d < bestD) { bestD = d; best = p; }
    }
    return best;
  }

  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post event) {
    MinecraftServer server = event.getServer();
    // Work is done once per 20 server ticks and skipped entirely with no hunts.
    if (server.getTickCount() % 20 != 0 || ACTIVE.isEmpty()) return;

    Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
    while (it.hasNext()) {
      State s = it.next().getValue();
      ServerLevel level = server.getLevel(s.dimension);
      List<ServerPlayer> online = TeamManager.online(server, s.players);
      // A hunt fails when its dimension is gone, no participant is online, or the deadline has
      // passed. The iterator removes it so the loop can go on.
      if (level == null || online.isEmpty()
          || level.getGameTime() > s.deadline) {
        if (level != null) cleanup(level, s);
        end(server, s, false);
        it.remove();
        continue;
      }
      // Can be null when every online member is in another dimension. Then every distance is 0, so
      // the first living target becomes nearest.
      ServerPlayer player = closest(server, level, s);
      int alive = 0;
      BlockPos nearest = null;
      double best = Double.MAX_VALUE;
      for (UUID id : s.targets) {
        Entity e = level.getEntity(id);
        if (e != null && e.isAlive()) {
          alive++;
          s.lastPos.put(id, e.blockPosition());
          double d = player == null ? 0 : e.distanceToSqr(player);
          if (d < best) { best = d; nearest = e.blockPosition(); }
        } else if (e == null && !level.areEntitiesLoaded(ChunkPos.asLong(s.lastPos.getOrDefault(id, s.spot)))) {
          alive++; // chunks asleep — assume the herd is out there, not dead
        }
      }
      // The objective follows the living target nearest to the closest player
      if (nearest != null) s.spot = nearest;
      // Math.max guards the division in case targets is ever empty.
      s.bar.setProgress((float) alive / Math.max(1, s.targets.size()));
      s.bar.setName(barName(s, alive, player));
      // Adds members who logged back in, or who were offline at start, to the bar.
      for (ServerPlayer p : online)
        if (!s.bar.getPlayers().contains(p)) s.bar.addPlayer(p);
      // In RESCUE, zero targets is not yet success: the hunt waits for onInteract to set freed,
      // and the objective moves onto the captive meanwhile.
      if (alive == 0 && s.offer.type() == QuestOffer.Type.RESCUE && !s.freed) {
        // All targets down — the captive becomes the objective
        Entity c = s.captive == null ? null : level.getEntity(s.captive);
        if (c != null && c.isAlive()) s.spot = c.blockPosition();
        if (!s.toldFree) {
          s.toldFree = true;
          for (ServerPlayer p : online)
            p.sendSystemMessage(Component.translatable("quest.zalvoro.rescue.free_now").withStyle(ChatFormatting.GOLD));
        }
      } else if (alive == 0) {
        // Rewards are paid first, then each online member's completion is recorded. The lord must
        // be loaded in the hunt's level, or the stamp goes to PENDING.
        end(server, s, true);
        it.remove();
        Entity lord = level.getEntity(s.lord);
        for (ServerPlayer p : online) {
          if (lord instanceof HumanLordEntity l) l.markCompleted(p.getUUID(), s.offer.type(), s.day);
          else PENDING.computeIfAbsent(s.lord, k -> new HashMap<>())
              .computeIfAbsent(p.getUUID(), k -> new ArrayList<>())
              .add(new long[] {s.day, s.offer.type().ordinal()});
        }
      }
    }
  }

  private static void cleanup(ServerLevel level, State s) {
    // A copy is made so the captive can be added without changing targets.
    List<UUID> all = new ArrayList<>(s.targets);
    if (s.captive != null) all.add(s.captive);
    // Leftover targets and the captive vanish with a poof.
    for (UUID id : all) {
      // Only loaded, living entities can be discarded. Entities in unloaded chunks are left in
      // place.
      Entity e = level.getEntity(id);
      if (e != null && e.isAlive()) {
        level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 1, e.getZ(), 10, 0.4, 0.6, 0.4, 0.02);
        e.discard();
      }
    }
  }

  private static void end(MinecraftServer server, State s, boolean success) {
    // Both results pay or notify only the members who are online.
    if (s.bar != null) s.bar.removeAllPlayers();
    for (ServerPlayer player : TeamManager.online(server, s.players)) {
      if (success) {
        // The amount paid can differ from offer.gold(), so the message shows what payQuestGold
        // returned.
        long received = GuildManager.payQuestGold(player, s.offer.gold());
        Leveling.addXp(player, s.offer.xp(), true);
        player.sendSystemMessage(Component.translatable("quest.zalvoro.hunt.success",
            Economy.format(received), s.offer.xp()).withStyle(ChatFormatting.GREEN));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);
      } else {
        player.sendSystemMessage(
            Component.translatable("quest.zalvoro.hunt.failed").withStyle(ChatFormatting.RED));
      }
    }
  }

  /**
   * Removes the player from every hunt that contains them. The rest of the team carries on.
   */
  public static void dropParticipant(MinecraftServer server, UUID player) {
    Iterator<Map.Entry<Integer, State>> it = ACTIVE.entrySet().iterator();
    while (it.hasNext()) {
      State s = it.next().getValue();
      if (!s.players.remove(player)) continue;
      ServerPlayer p = server.getPlayerList().getPlayer(player);
      if (p != null) {
        if (s.bar != null) s.bar.removePlayer(p);
        p.sendSystemMessage(Component.translatable("quest.zalvoro.hunt.failed").withStyle(ChatFormatting.RED));
      }
      // With nobody left, the hunt is cleaned up and removed without calling end, so no one gets a
      // failure message from end.
      if (s.players.isEmpty()) {
        ServerLevel level = server.getLevel(s.dimension);
        if (level != null) cleanup(level, s);
        if (s.bar != null) s.bar.removeAllPlayers();
        it.remove();
      }
    }
  }

  /**
   * Hides all bars and forgets every hunt and pending completion. Spawned mobs and captives stay
   * in the world, and nextId keeps counting.
   */
  public static void clear() {
    for (State s : ACTIVE.values()) if (s.bar != null) s.bar.removeAllPlayers();
    ACTIVE.clear();
    PENDING.clear();
  }
}
