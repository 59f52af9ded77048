package com.zalvoro.rpg;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * <b>Invisibility you can actually hide from</b>: an invisible, non-glowing target is
 * ignored by mobs unless the mob (or the player it belongs to) is detecting, the mob
 * senses it by nature, class, talent or race, or the mob casts a detection spell of
 * its own. Targets fooled by {@link SlimeForms} are ignored as well.
 */
public final class TrueInvisibility {

    /** Persistent-data key: the mob can perceive the truly invisible until this game time. */
    public static final String DETECTION_UNTIL = "zalvoro.detection_until";
    public static final String DETECTION_READY = "zalvoro.detection_ready";
    public static final int DETECTION_TICKS = 600;
    public static final int AURA_SIGHT_RADIUS = 24;

    private static final int RECHECK = 10;

    private TrueInvisibility() {}

    /** Lets {@code mob} perceive the truly invisible for {@code ticks} ticks. */
    public static void markDetection(LivingEntity mob, int ticks) {
        // Stored as an absolute game time, so detection survives reloads and needs no per-tick
        // countdown.
        mob.getPersistentData().putLong(DETECTION_UNTIL,
                mob.level().getGameTime() + ticks);
    }

    public static boolean detecting(@Nullable LivingEntity mob) {
        // A missing key reads as 0, which is never after the current game time, so untagged mobs
        // aren't detecting.
        return mob != null && mob.getPersistentData().getLong(DETECTION_UNTIL)
                > mob.level().getGameTime();
    }

    /** Does {@code mob} know {@code target} is there? Visible or glowing targets always
     *  count; otherwise the mob or its player must be detecting, or the mob senses it. */
    public static boolean perceives(Mob mob, LivingEntity target) {
        // Visible or glowing targets are always perceived, so the more costly checks below run
        // only for hidden ones.
        if (!target.isInvisible() || target.isCurrentlyGlowing()) return true;
        return detecting(mob)
                || detecting(com.zalvoro.entity.AllyUtil.resolvePlayer(mob))
                || senses(mob, target);
    }

    /** The standing abilities that sense the invisible. */
    private static boolean senses(Mob mob, LivingEntity target) {
        // A fenrir senses the unseen at any range.
        if (mob instanceof com.zalvoro.entity.BeastEntity beast
                && beast.kind() == com.zalvoro.entity.BeastEntity.Kind.FENRIR) return true;
        // Squared distance is compared against squared radii, e.g. 24 blocks as 576.
        double dist = mob.distanceToSqr(target);
        // Aura Sight talent: within 24 blocks.
        if (MobTalents.of(mob) == Talent.AURA_SIGHT && dist <= AURA_SIGHT_RADIUS * AURA_SIGHT_RADIUS) return true;
        RpgClass cls = Passives.cls(mob);
        if (cls == RpgClass.MONK && dist <= 24 * 24) return true;
        if (cls == RpgClass.COMMANDER && dist <= 48 * 48) {
            var biome = mob.level().getBiome(mob.blockPosition());
            if (biome.is(net.minecraft.tags.BiomeTags.IS_FOREST)
                    || biome.is(net.minecraft.tags.BiomeTags.IS_JUNGLE)
                    || biome.is(net.minecraft.tags.BiomeTags.IS_TAIGA)) return true;
        }
        // Natural senses: simians within 16 blocks, arachnoids within 20.
        Race race = com.zalvoro.combat.CreatureRace.of(mob);
        if (race == Race.SIMIAN && dist <= Passives.SIMIAN_SENSE_RADIUS * Passives.SIMIAN_SENSE_RADIUS) return true;
        if (race == Race.ARACHNOID && dist <= Passives.ARACHNOID_SENSE_RADIUS * Passives.ARACHNOID_SENSE_RADIUS) return true;
        // Ophidians within 20 blocks, but only where the light level is 7 or below.
        if (race == Race.OPHIDIAN && dist <= RaceTraits.HEAT_SENSE_RADIUS * RaceTraits.HEAT_SENSE_RADIUS
                && mob.level().getMaxLocalRawBrightness(mob.blockPosition()) <= RaceTraits.HEAT_SENSE_LIGHT) return true;
        return false;
    }

    public static boolean ignores(Mob mob, LivingEntity target) {
        return !perceives(mob, target) || SlimeForms.fools(mob, target);
    }

    /** Casts the mob's detection spell if it knows one and it's off cooldown.
     *  False if none is known or it is still cooling down. */
    private static boolean castDetection(Mob mob) {
        Spell spell = detectionOf(mob);
        if (spell == null) return false;
        CompoundTag pd = mob.getPersistentData();
        long now = mob.level().getGameTime();
        // A missing ready time reads as 0, so a mob's first cast is always allowed.
        if (pd.getLong(DETECTION_READY) > now) return false;
        markDetection(mob, DETECTION_TICKS);
        // The cooldown starts from the cast, independent of the 600-tick detection window.
        pd.putLong(DETECTION_READY, now + spell.cooldownTicks());
        if (mob.level() instanceof ServerLevel level) {
            com.zalvoro.magic.SpellFx.circle(level, mob.position(), spell.school(), 3F, 30);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.8F, 1.4F);
        }
        return true;
    }

    /** The mob's own detection spell, if its class and level allow one. */
    @Nullable
    private static Spell detectionOf(Mob mob) {
        RpgClass cls = Passives.cls(mob);
        int level = Passives.level(mob);
        // Checked in order; the first spell the mob's class and level can use wins.
        for (String id : new String[] {"mine_detection", "shadow_sight"}) {
            Spell s = Spells.get(id);
            if (s != null && s.usableBy(cls) && level >= s.requiredLevel()) return s;
        }
        return null;
    }

    // — Aggro: a mob claiming a target it cannot see first tries its detection spell,
    //   and is turned away if the target stays hidden or fools it. —

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Lowest priority so this veto sees the target other handlers settled on.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof LivingEntity t)) return;
        boolean blind = !perceives(mob, t);
        // Only a hidden target triggers a cast, so spell cooldowns aren't spent on visible ones.
        if (blind && castDetection(mob)) blind = false;
        if (!blind && !SlimeForms.fools(mob, t)) return;
        // Mob targets are cleared; other target changes are cancelled.
        if (event.getTargetType() == LivingChangeTargetEvent.LivingTargetType.MOB_TARGET) {
            event.setNewAboutToBeSetTarget(null);
        } else {
            event.setCanceled(true);
        }
    }

    /**
     * Every {@link #RECHECK} ticks a mob drops its current or remembered attack target
     * if it now ignores it — no per-tick cost.
     */
    @SubscribeEvent
    public static void onMobTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide) return;
        // Offsetting by entity id spreads mobs across the ten ticks instead of all rechecking
        // together.
        if ((mob.tickCount + mob.getId()) % RECHECK != 0) return;
        LivingEntity t = mob.getTarget();
        // An invisible target is kept only if a detection cast succeeds and it isn't fooled.
        if (t != null && ignores(mob, t) && !(t.isInvisible()
                && !SlimeForms.fools(mob, t) && castDetection(mob))) mob.setTarget(null);
        var brain = mob.getBrain();
        if (brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            LivingEntity attack = brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
            // The brain memory is cleared separately because brain-driven mobs can hunt from it
            // with no target set.
            if (attack != null && ignores(mob, attack)) brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }
}
