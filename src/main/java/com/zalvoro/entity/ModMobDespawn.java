package com.zalvoro.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Despawn and natural spawn rules based on player sight: a mob is never
 * removed while a player sees it or while it chases a nearby player, and
 * natural spawns fail where a player can see them.
 */
public final class ModMobDespawn {
    private ModMobDespawn() {}

    /** cosine of the half-angle of a player's view cone */
    public static final double VIEW_COS = Math.cos(Math.toRadians(60));

    /** how far a player can see a mob */
    public static final double SIGHT = 128;

    /** how close a targeted player must be for the mob to count as chasing */
    public static final double CHASE = 64;

    /**
     * Replaces the default despawn decision: within the category's despawn
     * range, a mob idle for long enough is removed at random, unless it is
     * seen or chasing a player; otherwise despawn is denied.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDespawn(MobDespawnEvent event) {
        // Runs at lowest priority and only when no other handler has decided, so an explicit
        // result from elsewhere wins.
        if (event.getResult() != MobDespawnEvent.Result.DEFAULT
                || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Mob mob = event.getEntity();
        // These cases return with DEFAULT left in place, leaving the decision to vanilla logic.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || mob.isPersistenceRequired()
                || mob.requiresCustomPersistence()) {
            return;
        }

        // -1 means no distance limit for the nearest player.
        Player nearest = level.getNearestPlayer(mob, -1);
        if (nearest == null) {
            return;
        }
        double d2 = nearest.distanceToSqr(mob);
        int far = mob.getType().getCategory().getDespawnDistance();
        int near = mob.getType().getCategory().getNoDespawnDistance();
        // Outside the despawn distance or inside the no-despawn distance the default result is
        // kept; only the band between is handled here.
        if (d2 > (double) far * far || d2 < (double) near * near) {
            return;
        }

        // Needs over 600 ticks without action and then a 1 in 800 roll, and the mob must agree to
        // be removed at that distance.
        boolean removable = mob.getNoActionTime() > 600
                && mob.getRandom().nextInt(800) == 0
                && mob.removeWhenFarAway(d2);
        if (removable && (seen(level, mob) || chasing(mob))) {
            removable = false;
        }
        // In the band, anything not removable is denied, so the vanilla random despawn there never
        // applies.
        event.setResult(removable
                ? MobDespawnEvent.Result.ALLOW
                : MobDespawnEvent.Result.DENY);
    }

    /** whether the mob targets a living player within chase range */
    private static boolean chasing(Mob mob) {
        return mob.getTarget() instanceof Player target
                && target.isAlive()
                && target.distanceToSqr(mob) < CHASE * CHASE;
    }

    /** Fails a natural spawn at a position a player can see. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpawnCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural spawns are checked; spawner, command and other spawn types are never
        // blocked by sight.
        if (event.getSpawnType() == MobSpawnType.NATURAL
                && event.getResult() != MobSpawnEvent.PositionCheck.Result.FAIL
                && event.getLevel().getLevel() instanceof ServerLevel level
                && seen(level, event.getEntity())) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /** whether any non-spectator player in range sees the mob's center or eyes */
    public static boolean seen(Level level, Mob mob) {
        Vec3 center = mob.getBoundingBox().getCenter();
        Vec3 eye = mob.getEyePosition();
        for (Player p : level.players()) {
            if (p.isSpectator() || p.distanceToSqr(center) > SIGHT * SIGHT) {
                continue;
            }
            if (sees(level, p, center) || sees(level, p, eye)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sees(Level level, Player p, Vec3 at) {
        Vec3 from = p.getEyePosition();
        Vec3 to = at.subtract(from);
        double len = to.length();
        // Within one block the mob counts as seen, which also avoids dividing by a length near
        // zero.
        if (len < 1) {
            return true;
        }
        // VIEW_COS is cos 60° = 0.5, so the view cone is 120° wide; outside it the mob is unseen
        // without a ray cast.
        if (to.dot(p.getLookAngle()) / len < VIEW_COS) {
            return false;
        }
        // Visual block shapes with fluids ignored: water does not hide a mob, but glass-like
        // shapes are traced by their visual outline.
        ClipContext ctx = new ClipContext(from, at, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, p);
        return level.clip(ctx).getType() == HitResult.Type.MISS;
    }
}
