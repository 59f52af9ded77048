/*
 * Every fourth server tick, for each player under the appraisal effect, finds the living entity
 * they aim at and sends them a sheet payload describing it. The sheet's level, ability scores,
 * race line and class line each come from a different source depending on what the target is: a
 * doppelganger player's active form, the player's own data, an NPC's skill ranks, or mob stats for
 * everything else. The appraiser's detection, from TrueInvisibility.detecting, decides whether a
 * doppelganger's disguise holds. A player hidden by Disguise reads as human with no class.
 */
package com.zalvoro.rpg;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.network.payload.AppraisalPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tomb.TombGuardian;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Appraisal: while the effect is active, the living thing a player looks at
 * is sent to them as a sheet with its level, race, class and ability scores.
 */
public final class Appraisal {

    /** 60 seconds. */
    public static final int DURATION = 1200;
    /**
     * Reach in blocks along the view line; squared, it is also the largest distance squared the
     * entity search accepts.
     */
    public static final double RANGE = 24.0;
    private static final int PERIOD = 4; // refreshed 5x/s
    private Appraisal() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The cheap checks run first, so most ticks return before any ray work. When no target is
        // found, nothing is sent.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % PERIOD != 0
                || !p.hasEffect(ModEffects.APPRAISAL)) return;
        LivingEntity target = aimed(p);
        if (target == null) return;
        // The appraiser's own detection decides whether doppelganger disguises are seen through.
        PacketDistributor.sendToPlayer(p, sheet(target, TrueInvisibility.detecting(p)));
    }

    /** Best living thing straight ahead within range, unblocked. */
    @Nullable
    private static LivingEntity aimed(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getViewVector(1.0F).scale(RANGE));
        // Searches the player's box stretched toward the end point and inflated by one block, and
        // returns the closest entity whose hitbox the eye-to-end segment crosses. Dead, spectating
        // and invisible-to-viewer entities are filtered out.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end,
                p.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                e -> e instanceof LivingEntity l && l.isAlive() && !l.isSpectator() && !l.isInvisibleTo(p), RANGE * RANGE);
        if (hit == null || !(hit.getEntity() instanceof LivingEntity l)) return null;
        // The entity search ignores blocks, so a second ray from the eye to the hit point is
        // checked against block colliders, with fluids ignored; only a miss means nothing stands
        // in the way.
        HitResult wall = p.level().clip(new ClipContext(eye, hit.getLocation(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return wall.getType() == HitResult.Type.MISS ? l : null;
    }

    /**
     * The sheet for {@code e}; with {@code detection} a doppelganger's
     * disguise is seen through.
     */
    public static AppraisalPayload sheet(LivingEntity e, boolean detection) {
        // An undetected doppelganger player shows the sheet of its active form.
        CompoundTag form = !detection && e instanceof Player pl && DoppelgangerForms.isDoppelganger(pl)
                ? pl.getData(ModAttachments.PLAYER_DATA).activeDoppelForm() : null;
        // Detection unmasks doppelganger players and doppelganger mobs alike.
        boolean doppelUnmasked = detection
                && (e instanceof Player pl && DoppelgangerForms.isDoppelganger(pl)
                        || e instanceof DoppelgangerEntity);
        // Level priority: the active form's level, then a disguised doppelganger mob's disguise
        // level when undetected, else Passives.level. With detection on, both tag branches are
        // skipped.
        int level = form != null ? form.getInt("level")
                : !detection && e instanceof DoppelgangerEntity dg && dg.disguised()
                        ? dg.disguise().getInt("ogr_level") : Passives.level(e);
        List<Integer> stats = new ArrayList<>();
        if (form != null) {
            // One entry is added per Skill in enum order; a shorter stored array pads with zeros.
            // For example, three stored values and five skills give the three values plus two
            // zeros.
            int[] sheet = form.getIntArray("stats");
            for (Skill s : Skill.values())
                stats.add(s.ordinal() < sheet.length ? sheet[s.ordinal()] : 0);
        } else if (e instanceof Player pl) {
            PlayerRpgData data = pl.getData(ModAttachments.PLAYER_DATA);
            for (Skill s : Skill.values()) stats.add(StatsManager.visibleRank(data, s));
        } else if (e instanceof CustomNpcEntity npc) {
            for (Skill s : Skill.values()) stats.add(npc.skillRank(s));
        } else {
            // For an undetected disguised doppelganger mob, the level passed here is the
            // disguise's level, so the stats match the disguise.
            for (int v : MobStats.stats(e, level)) stats.add(v);
        }
        // Hiding changes only the race and class lines; level and stats are reported as computed
        // above.
        boolean hidden = e instanceof Player pl && Disguise.hides(pl);
        return new AppraisalPayload(e.getId(), level, raceLine(e, hidden, doppelUnmasked),
                classLine(e, hidden, doppelUnmasked), stats);
    }

    /** Race line, lineage-aware; a hidden player reads as human. */
    private static Component raceLine(LivingEntity e, boolean hidden, boolean doppelUnmasked) {
        // Every unmasked doppelganger reads as Greater Doppelganger, whatever its actual lineage.
        if (doppelUnmasked)
            return Race.DOPPELGANGER.displayName().copy().append(" — ").append(SubRace.GREATER_DOPPELGANGER.displayName());
        if (hidden) return Race.HUMAN.displayName();
        Race race = CreatureRace.of(e); // family fallback for creatures without a race
        // A creature with no race gets a family key built from its points-per-level number.
        if (race == null) return Component.translatable("appraisal.zalvoro.family." + MobStats.pointsPerLevel(e));
        MutableComponent line = race.displayName().copy();
        SubRace sub = lineage(e);
        if (sub != null) line.append(" — ").append(sub.displayName());
        return line;
    }

    /** Class line; a hidden player shows no class, a profile term stands in for classless mobs. */
    private static Component classLine(LivingEntity e, boolean hidden, boolean doppelUnmasked) {
        // An unmasked doppelganger player shows its own class.
        RpgClass cls = hidden ? null
                : doppelUnmasked && e instanceof Player pl ? pl.getData(ModAttachments.PLAYER_DATA).getOwnRpgClass()
                : Passives.cls(e);
        // Only non-players can have a talent; with a class it is appended after " · ".
        Talent talent = e instanceof Player ? null : MobTalents.of(e);
        if (cls != null)
            return talent == null ? cls.displayName() : cls.displayName().copy().append(" · ").append(talent.displayName());
        if (talent != null && !hidden) return talent.displayName();
        // Classless players and NPCs read as having no class; other mobs fall back to their stat
        // profile name, lowercased.
        if (hidden || e instanceof Player || e instanceof CustomNpcEntity)
            return Component.translatable("appraisal.zalvoro.no_class");
        return Component.translatable("appraisal.zalvoro.profile." + MobStats.profile(e).name().toLowerCase(Locale.ROOT));
    }

    /** Lineage: players and doppelgangers through RacialEvents.subRace, others by kind. */
    @Nullable
    private static SubRace lineage(LivingEntity e) {
        // Players and doppelganger mobs are checked first, so they always take their lineage from
        // RacialEvents.subRace.
        if (e instanceof Player || e instanceof DoppelgangerEntity)
            return RacialEvents.subRace(e);
        if (e instanceof TombGuardian tg) return tg.lineage();
        if (RacialEvents.warTroll(e)) return SubRace.WAR_TROLL;
        if (e instanceof CustomNpcEntity npc) return npc.getLineage();
        return null;
    }
}
