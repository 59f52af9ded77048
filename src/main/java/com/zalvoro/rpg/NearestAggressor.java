package com.zalvoro.rpg;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.Noncombatant;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Переключение мобов на ближайшего нападающего: моб сменит цель, только
 * если новый враг ближе текущей цели хотя бы на {@link #MARGIN} блоков.
 */
public final class NearestAggressor {

    private NearestAggressor() {}

    /** Период проверки в тиках. */
    private static final int PERIOD = 10;

    /** Сколько тиков помнить последнего обидчика. */
    private static final int HURT_MEMORY = 100;

    /** Насколько ближе должен быть новый враг, чтобы сменить цель. */
    public static final double MARGIN = 2.0;

    /** Радиус поиска. */
    private static final double RANGE = 16.0;

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Server only, once every PERIOD ticks.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.getGameTime() % PERIOD != 0) return;

        // Один проход по миру: кто на кого нацелен и кто может сменить цель.
        Map<LivingEntity, List<LivingEntity>> aiming = new IdentityHashMap<>();
        List<Mob> fighters = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (!(e instanceof Mob m) || !m.isAlive()) continue;
            LivingEntity t = m.getTarget();
            if (t != null && t.isAlive()) {
                // Builds the reverse index from target to the mobs aiming at it, so each fighter's
                // attackers are looked up without a second scan.
                aiming.computeIfAbsent(t, k -> new ArrayList<>()).add(m);
            }
            if (fighter(m)) fighters.add(m);
        }

        for (Mob m : fighters) {
            LivingEntity best = nearest(m, aiming.get(m));
            // A null result keeps the current target.
            if (best != null) m.setTarget(best);
        }
    }

    /** Может ли моб менять цель: с ИИ, боевой, не мирный и не босс. */
    private static boolean fighter(Mob m) {
        // Mobs with no target goals would ignore setTarget in practice, so they are skipped.
        if (m.isNoAi() || m.targetSelector.getAvailableGoals().isEmpty()) return false;
        // Needs either a melee damage attribute or a ranged attack to count as a fighter.
        if (m.getAttribute(Attributes.ATTACK_DAMAGE) == null
                && !(m instanceof RangedAttackMob)) {
            return false;
        }
        if (m instanceof Noncombatant n && n.noncombatant()) return false;
        if (m instanceof TribesmanEntity t && t.noncombatant()) return false;
        // Боссы и мини-боссы цель не меняют.
        return !MobLevelEvents.isBoss(m) && !MobLevelEvents.isMiniBoss(m);
    }

    /**
     * Выбор цели. Кандидаты: все, кто нацелен на моба, плюс недавний обидчик.
     */
    @Nullable
    private static LivingEntity nearest(Mob m, @Nullable List<LivingEntity> aimingAtIt) {
        LivingEntity current = m.getTarget();
        if (current != null && !current.isAlive()) current = null;

        // Не дальше радиуса поиска и ближе текущей цели хотя бы на MARGIN.
        double limit = current == null ? RANGE
                : Math.min(RANGE, Math.sqrt(m.distanceToSqr(current)) - MARGIN);
        // Covers a target closer than MARGIN, where switching could never gain 2 blocks.
        if (limit <= 0) return null;   // текущая цель уже рядом - не переключаемся

        LivingEntity best = null;
        // Squared distances throughout avoid a square root for each candidate.
        double bestD = limit * limit;
        // Copies the list so adding the attacker does not change the shared map entry.
        List<LivingEntity> candidates = aimingAtIt == null ? new ArrayList<>()
                : new ArrayList<>(aimingAtIt);

        LivingEntity hurt = m.getLastHurtByMob();
        // The attacker only counts for HURT_MEMORY ticks after the hit.
        if (hurt != null && m.tickCount - m.getLastHurtByMobTimestamp() < HURT_MEMORY) {
            candidates.add(hurt);
        }

        for (LivingEntity other : candidates) {
            // The current target is skipped because it is already the baseline distance.
            if (other == m || other == current || !other.isAlive()) continue;
            double d = m.distanceToSqr(other);
            // Cheap distance test first; the line-of-sight check only runs for closer candidates.
            if (d < bestD && valid(m, other)) {
                best = other;
                bestD = d;
            }
        }
        return best;
    }

    /** Не союзник, атаковать можно и виден напрямую. */
    private static boolean valid(Mob m, LivingEntity target) {
        // Players in creative or spectator mode are never chosen.
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (AllyUtil.isAlly(m, target)
                || m.isAlliedTo(target)) return false;
        if (!m.canAttack(target)) return false;
        return m.getSensing().hasLineOfSight(target);
    }

    /** Нацелен ли {@code other} на моба или недавно его ударил. */
    private static boolean aggressive(Mob m, LivingEntity other) {
        if (other instanceof Mob am && am.getTarget() == m) return true;   // сам кинулся
        return m.getLastHurtByMob() == other
                && m.tickCount - m.getLastHurtByMobTimestamp() < HURT_MEMORY;
    }

    /**
     * Занят ли моб нападающим, который ближе приказанной цели хотя бы на
     * {@link #MARGIN} блоков.
     */
    public static boolean engagedCloser(Mob m, LivingEntity order) {
        LivingEntity t = m.getTarget();
        if (t == null || t == order || !t.isAlive()) return false;
        // Only a target that attacked the mob, or is attacking it, can outrank an order.
        if (!aggressive(m, t)) return false;
        // Same MARGIN rule as nearest(): the attacker must be more than 2 blocks closer than the
        // ordered target.
        return Math.sqrt(m.distanceToSqr(t)) + MARGIN
                < Math.sqrt(m.distanceToSqr(order));
    }
}
