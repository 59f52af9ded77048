package com.zalvoro.entity;

import com.zalvoro.Config;
import com.zalvoro.network.payload.OpenScreenPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Raised allies: owner tag, orders, target filtering, persistence, ticker. */
public final class RaisedAllies {
    private RaisedAllies() {}

    public static final String OWNER = "ogr_raised_owner";
    public static final String ORDER = "ogr_raised_order";
    public static final String ANCHOR = "ogr_raised_anchor";

    /** 0 = Follow, 1 = Stay (hold anchor), 2 = Patrol (roam anchor). */
    public static int order(Mob mob) {
        // A missing tag reads as 0, so an unset order means Follow.
        return mob.getPersistentData().getInt(ORDER);
    }

    public static void setOrder(Mob mob, int order) {
        var d = mob.getPersistentData();
        // Clamped to 0..2; out-of-range input becomes the nearest valid order.
        d.putInt(ORDER, Math.max(0, Math.min(2, order)));
        // Every order change moves the anchor to the mob's current block, so Stay and Patrol
        // centre on where it stood when ordered.
        d.putLong(ANCHOR, mob.blockPosition().asLong()); // re-home where ordered
        mob.getNavigation().stop();
    }

    public static boolean raised(@Nullable Entity e) {
        return e != null && e.getPersistentData().hasUUID(OWNER);
    }

    @Nullable
    public static UUID ownerOf(@Nullable Entity e) {
        return raised(e) ? e.getPersistentData().getUUID(OWNER) : null;
    }

    /** Living allies of this owner in the tracked set. */
    public static int count(ServerPlayer owner) {
        int n = 0;
        for (Mob m : ACTIVE) {
            if (m.isAlive() && owner.getUUID().equals(ownerOf(m))) n++;
        }
        return n;
    }

    /** Bind an ally to its owner; makes it persistent so it survives unloading. */
    public static void bind(Mob mob, ServerPlayer owner) {
        CompoundTag d = mob.getPersistentData();
        d.putUUID(OWNER, owner.getUUID());
        d.putInt(ORDER, 0);                              // follow by default
        d.putLong(ANCHOR, mob.blockPosition().asLong()); // where Stay/Patrol hold them
        // Without this, a raised mob could despawn like a normal one and lose its binding.
        mob.setPersistenceRequired();
        mob.setTarget(null);
        mob.getNavigation().stop(); // drop any current path
        ACTIVE.add(mob);
    }

    /** Shift + right-click your own raised ally -> its orders. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isShiftKeyDown()) return;
        if (!(event.getTarget() instanceof Mob mob)) return;
        if (mob instanceof MountCommands) return; // not for mounts
        if (!player.getUUID().equals(ownerOf(mob))) return;
        // Packs the entity id and order into one int: id shifted left two bits, order in the low
        // two bits (0..2 fits). Example: id 37, order 2 gives 150.
        PacketDistributor.sendToPlayer(player,
                new OpenScreenPayload(OpenScreenPayload.ALLY_ORDERS,
                        mob.getId() << 2 | order(mob)));
        // Cancelling stops the vanilla interaction, such as trading or taming, from also running
        // on the ally.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    public static Component orderMessage(Entity e, int order) {
        String key = switch (order) {
            case 1 -> "message.zalvoro.mount_order.stay";
            case 2 -> "message.zalvoro.ally_order.patrol";
            default -> "message.zalvoro.mount_order.follow";
        };
        return Component.translatable(key, e.getDisplayName());
    }

    /** Cancels target changes that aren't fair for a raised ally. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only raised mobs are filtered; an absent owner player still gets the owner-UUID checks
        // in fair.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        UUID owner = ownerOf(mob);
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (owner == null || target == null) return;
        Player p = mob.level().getPlayerByUUID(owner);
        if (!fair(mob, owner, p, target)) event.setCanceled(true);
    }

    /**
     * Friendly-fire veto: never the ally itself, the owner, the owner's minions
     * or the owner's allies. Hostile non-player mobs are always fair; anything
     * else only if it hurt this ally or fought the owner.
     */
    private static boolean fair(Mob mob, UUID owner, @Nullable Player p, LivingEntity target) {
        // These checks come before the Enemy test, so a hostile that is an ally or owned minion is
        // still refused.
        if (target == mob || owner.equals(target.getUUID())) return false;
        if (owner.equals(AllyUtil.controllerId(target))) return false; // owned minion
        if (p != null && AllyUtil.isAlly(p, target)) return false;
        // Players are excluded here even if they implement Enemy; they are fair only through the
        // hurt/fought rules below.
        if (target instanceof Enemy
                && !(target instanceof Player)) return true; // real threat: turn freely
        return target == mob.getLastHurtByMob()
                || (p != null && (target == p.getLastHurtByMob() || target == p.getLastHurtMob()));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity e = event.getEntity();
        if (e instanceof Mob mob && raised(mob)) ACTIVE.add(mob);
        // Items and xp spawning within 4 blocks of a raised ally's death in the
        // same tick are its drops: cancel them.
        if ((e instanceof ItemEntity || e instanceof ExperienceOrb)
                && !DEATHS.isEmpty() && e.level() instanceof ServerLevel level) {
            long now = level.getGameTime();
            for (var d : DEATHS) {
                if (d.level == level && d.time == now && d.pos.distanceToSqr(e.position()) < 16.0) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    // ---- ticker: engage -> follow / stay / patrol, on a cheap sweep set ----

    private static final Set<Mob> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // prune recent-death markers
        if (!DEATHS.isEmpty() && event.getServer().getTickCount() % 20 == 0) DEATHS.clear();
        // Allies think every 10 ticks (twice a second).
        if (ACTIVE.isEmpty() || event.getServer().getTickCount() % 10 != 0) return;
        for (Mob mob : ACTIVE.toArray(new Mob[0])) {
            // Also drops mobs whose owner tag was removed since they were tracked.
            if (!mob.isAlive() || mob.isRemoved() || !raised(mob)) { ACTIVE.remove(mob); continue; }
            tick(mob);
        }
    }

    private static void tick(Mob mob) {
        UUID owner = ownerOf(mob);
        Player p = mob.level().getPlayerByUUID(owner);
        LivingEntity cur = mob.getTarget();
        // Re-checks an existing target each sweep, so one that became an ally or stopped
        // qualifying is dropped.
        if (cur != null && (!cur.isAlive() || !fair(mob, owner, p, cur))) {
            mob.setTarget(null);
            cur = null;
        }
        // Combat takes priority; orders only apply while idle.
        if (cur == null) cur = pickTarget(mob, owner, p);
        if (cur != null) {
            mob.setTarget(cur); // engage
            return;
        }
        // idle: follow / stay at the anchor / patrol around it (order)
        int order = order(mob);
        BlockPos anchor = BlockPos.of(mob.getPersistentData().getLong(ANCHOR));
        Vec3 home =
                Vec3.atBottomCenterOf(anchor);
        // 1024 is 32 blocks squared: beyond it the ally teleports to the owner. 25 is 5 blocks
        // squared: inside that it stands still.
        if (order == 0 && p != null && p.isAlive()) {
            double d = mob.distanceToSqr(p);
            if (d > 1024.0) {
                mob.teleportTo(p.getX(), p.getY(), p.getZ()); // left behind -> catch up
                mob.getNavigation().stop();
            } else if (d > 25.0) {
                mob.getNavigation().moveTo(p, 1.15);
            }
        } else if (order == 1 || order == 0) {
            // stay (or a follow-order owner that is absent): hold the anchor
            if (order == 1 && mob.position().distanceToSqr(home) > 4.0) {
                mob.getNavigation().moveTo(home.x, home.y, home.z, 1.0);
            } else {
                mob.getNavigation().stop();
            }
        } else { // patrol the anchor's region, wandering a new spot now and then
            // 144 is 12 blocks squared, which sits beyond the 3–9 block wander ring below, so
            // normal wandering never triggers the return.
            if (mob.position().distanceToSqr(home) > 144.0) {
                mob.getNavigation().moveTo(home.x, home.y, home.z, 1.0); // strayed -> head home
            } else if (mob.getNavigation().isDone() && mob.getRandom().nextInt(6) == 0) {
                double a = mob.getRandom().nextDouble() * Math.PI * 2;
                double r = 3 + mob.getRandom().nextDouble() * 6; // wander 3-9 blocks out
                mob.getNavigation().moveTo(home.x + Math.cos(a) * r, home.y, home.z + Math.sin(a) * r, 0.8);
            }
        }
    }

    @Nullable
    private static LivingEntity pickTarget(Mob mob, UUID owner, @Nullable Player p) {
        // priorities: what the owner was hit by / attacking, then nearby hostiles
        if (p != null && p.isAlive() && p.level() == mob.level()) {
            for (LivingEntity t : new LivingEntity[]{p.getLastHurtByMob(), p.getLastHurtMob()}) {
                if (t != null && t.isAlive() && t.distanceToSqr(mob) < 24 * 24
                        && fair(mob, owner, p, t)) return t;
            }
        }
        LivingEntity best = null;
        // Starts at the search radius squared, so only candidates strictly closer than 16 blocks
        // can win.
        double bestD = 256.0; // 16 blocks
        for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(16),
                candidate -> candidate != mob && candidate.isAlive()
                        && candidate instanceof Enemy
                        && !(candidate instanceof Player)
                        && fair(mob, owner, p, candidate))) {
            double dd = e.distanceToSqr(mob);
            if (dd < bestD) {
                bestD = dd;
                best = e;
            }
        }
        return best;
    }

    /** Recent raised-ally deaths, used to cancel their drops. */
    private record Death(ServerLevel level,
                         Vec3 pos, long time) {}
    private static final List<Death> DEATHS = new ArrayList<>();

    /** Records where and when a raised ally died, so its drops can be cancelled. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRaisedDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)
                || !raised(event.getEntity())) return;
        DEATHS.add(new Death(level, event.getEntity().position(), level.getGameTime()));
    }

    /** The "too many allies" refusal message. */
    public static void tellTooMany(ServerPlayer p) {
        p.displayClientMessage(Component.translatable(
                "message.zalvoro.resurrection.too_many_allies",
                Config.MAX_RAISED_ALLIES.get())
                .withStyle(ChatFormatting.RED), true);
    }

    /**
     * Clears all tracking; allies still present are only re-added when they rejoin a level.
     */
    public static void clear() {
        ACTIVE.clear();
        DEATHS.clear();
    }
}
