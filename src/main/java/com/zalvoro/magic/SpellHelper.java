package com.zalvoro.magic;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SacredArmor;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Shared plumbing the individual spells lean on. */
public final class SpellHelper {
    private SpellHelper() {}

    // ---- spell power ----

    /** Caster's spell-power factor (1.0 = baseline). */
    public static float power(LivingEntity caster) {
        AttributeInstance inst = caster.getAttribute(ModAttributes.SPELL_POWER);
        return inst == null ? 1f : (float) inst.getValue();
    }

    /** Caster's special-power factor — scales racial innates and physical skills. */
    public static float specialPower(LivingEntity caster) {
        AttributeInstance inst = caster.getAttribute(ModAttributes.SPECIAL_POWER);
        return inst == null ? 1f : (float) inst.getValue();
    }

    /** The stat that scales {@code spell}: physical/racial ride special power, every
     *  other tome rides spell power. */
    public static float power(LivingEntity caster, Spell spell) {
        return Spells.isRacial(spell) || Spells.isPhysical(spell)
                ? specialPower(caster) : power(caster);
    }

    // ---- targeting / damage ----

    /** Undead-like: inverted heal/harm or an undead-like passive race. */
    public static boolean isUndead(LivingEntity e) {
        if (e.isInvertedHealAndHarm()) return true;
        if (e instanceof Player p) {
            Race race = p.getData(ModAttachments.PLAYER_DATA).passiveRace();
            return race != null && race.isUndeadLike();
        }
        return false;
    }

    /** Demons: imps, shadow demons, the evil lords, blazes, ghasts and vexes. */
    public static boolean isDemon(LivingEntity e) {
        if (e instanceof RacialMinionEntity m)
            return m.kind() == RacialMinionEntity.Kind.IMP
                    || m.kind() == RacialMinionEntity.Kind.SHADOW_DEMON;
        return e instanceof EvilLordEntity
                || e instanceof net.minecraft.world.entity.monster.Blaze
                || e instanceof net.minecraft.world.entity.monster.Ghast
                || e instanceof net.minecraft.world.entity.monster.Vex;
    }

    /** Weak to holy: demons, inverted-heal flesh, players of a holy-weak race and
     *  necromancers. The Doom Lord never is. */
    public static boolean weakToHoly(LivingEntity e) {
        // The Doom Lord check runs first so that it wins even if the Doom Lord also matches the
        // demon or inverted-heal checks.
        if (e instanceof com.zalvoro.entity.DoomLordEntity) return false;
        if (e.isInvertedHealAndHarm() || isDemon(e)) return true;
        if (e instanceof Player p) {
            var data = p.getData(ModAttachments.PLAYER_DATA);
            Race race = data.passiveRace();
            return (race != null && race.weakToHoly())
                    || data.passiveClass() == RpgClass.NECROMANCER;
        }
        return false;
    }

    /** Holy-damage multiplier for a target. */
    public static float holyMultiplier(LivingEntity target) {
        if (immuneToHoly(target)) return 0f;
        if (target instanceof com.zalvoro.entity.DoomLordEntity) return 0.25f;
        // The doom-set halving multiplies every branch below except the Doom Lord's fixed 0.25 and
        // the immune 0. For example, a holy-weak mob wearing the set takes 3.0 * 0.5 = 1.5 times
        // damage.
        float doom = SacredArmor.doomSet(target) ? 0.5f : 1.0f; // full doom set halves holy damage
        if (target instanceof com.zalvoro.entity.EvilLordEntity lord)
            return lord.holyMultiplier() * doom;
        if (weakToHoly(target))
            return (target instanceof Player ? 2.0f : 3.0f) * doom;
        // Targets that are not weak to holy still take half damage.
        return 0.5f * doom;
    }

    /** Warded against despair: Overlord blood, the Lionheart effect, the star pendant. */
    public static boolean despairWarded(LivingEntity e) {
        return e.hasEffect(ModEffects.LIONHEART)
                || com.zalvoro.rpg.RpgEvents.hasCurio(e, ModItems.STAR_PENDANT.get())
                || com.zalvoro.rpg.RacialEvents.subRace(e)
                        == com.zalvoro.rpg.SubRace.OVERLORD;
    }

    /** Without a mind to break: undead, golems, Platinum Armors, slimes and Overlord blood. */
    public static boolean mindless(LivingEntity e) {
        return isUndead(e) || e instanceof net.minecraft.world.entity.animal.AbstractGolem
                || e instanceof com.zalvoro.platinum.PlatinumArmorEntity
                || com.zalvoro.combat.CreatureRace.of(e)
                        == com.zalvoro.rpg.Race.SLIME
                || com.zalvoro.rpg.RacialEvents.subRace(e)
                        == com.zalvoro.rpg.SubRace.OVERLORD;
    }

    /** No back to sink a knife into: monks and Overlord blood. */
    public static boolean guardedBack(LivingEntity e) {
        if (com.zalvoro.rpg.RacialEvents.subRace(e)
                == com.zalvoro.rpg.SubRace.OVERLORD) return true;
        return (e instanceof Player p && p.getData(ModAttachments.PLAYER_DATA).passiveClass()
                == RpgClass.MONK)
                || (e instanceof com.zalvoro.entity.CustomNpcEntity npc
                        && npc.getRpgClass() == RpgClass.MONK)
                || (e instanceof com.zalvoro.tomb.TombGuardian g
                        && g.rpgClass() == RpgClass.MONK);
    }

    /** Clears the despair debuffs: weakness, slowness and mining fatigue. */
    public static void shakeOffDespair(LivingEntity e) {
        e.removeEffect(MobEffects.WEAKNESS);
        e.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        e.removeEffect(MobEffects.DIG_SLOWDOWN);
    }

    /** Nothing to burn: godkin blood, the angels, the scapegoat and victim NPCs. */
    public static boolean immuneToHoly(LivingEntity e) {
        if (e instanceof Player p)
            return p.getData(ModAttachments.PLAYER_DATA).passiveSubRace()
                    == com.zalvoro.rpg.SubRace.GODKIN;
        return e instanceof com.zalvoro.entity.ArchangelFlameEntity
                || e instanceof com.zalvoro.entity.DominionAuthorityEntity
                || e instanceof com.zalvoro.entity.PrinceObservationEntity
                || e instanceof com.zalvoro.entity.VictimAngelEntity
                || e instanceof com.zalvoro.tomb.ScapegoatEntity
                || (e instanceof com.zalvoro.entity.CustomNpcEntity npc && npc.isVictim())
                || (e instanceof com.zalvoro.entity.HasLineage h
                        && h.getLineage() == com.zalvoro.rpg.SubRace.GODKIN);
    }

    /** Proof against instant death: players, bosses, golems, undead, death knights and
     *  full Ultimate Necro armor. */
    public static boolean immuneToInstantDeath(LivingEntity e) {
        return e instanceof Player || e.getType().is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES)
                || e instanceof net.minecraft.world.entity.animal.AbstractGolem
                || isUndead(e) || e instanceof com.zalvoro.entity.DeathKnightEntity
                || com.zalvoro.tomb.UltimateNecroArmorItem.fullSet(e);
    }

    // ---- magic damage ----

    /** The school of the spell being resolved. */
    private static final ThreadLocal<Spell.School> CASTING = new ThreadLocal<>();
    /** The resolving spell's particle color.
     *  {@code null} = the damage was not tome magic. */
    private static final ThreadLocal<Integer> CASTING_COLOR = new ThreadLocal<>();
    /** The tier of the spell being cast. */
    private static final ThreadLocal<Integer> CASTING_TIER = new ThreadLocal<>();
    /** Physical power a mage loses when using another class's damaging technique. */
    public static final double MAGE_TECHNIQUE_LOSS = 0.5;

    /**
     * These ThreadLocals are per thread and are never cleared here, so every beginCast needs a
     * matching endCast, ideally in a finally block. Otherwise a later non-spell hit on the same
     * thread would still read as tome magic.
     */
    public static void beginCast(Spell spell) {
        CASTING.set(spell.school());
        CASTING_COLOR.set(SpellColors.of(spell));
        CASTING_TIER.set(spell.tier());
    }

    /** The casting tier; 0 outside a cast. */
    public static int castingTier() {
        Integer t = CASTING_TIER.get();
        return t == null ? 0 : t;
    }

    /** Re-pins the casting tier; ignored unless positive. */
    public static void beginTier(int tier) {
        // Zero or negative tiers are ignored, so the previous tier stays pinned.
        if (tier > 0) CASTING_TIER.set(tier);
    }

    /**
     * This removes only the tier. The school and color set by beginCast stay until endCast.
     */
    public static void endTier() {
        CASTING_TIER.remove();
    }

    /** The resolving spell's color, or {@code null} when not casting tome magic. */
    @Nullable
    public static Integer castingColor() {
        return CASTING_COLOR.get();
    }

    public static void endCast() {
        CASTING.remove();
        CASTING_COLOR.remove();
        CASTING_TIER.remove();
    }

    @Nullable
    public static Spell.School castingSchool() {
        return CASTING.get();
    }

    /** Indirect magic damage credited to the caster; set {@code holy} for the
     *  light-aspected spells, which apply the holy immunity and multiplier. */
    public static boolean magicDamage(LivingEntity caster, @Nullable Entity direct, LivingEntity target,
                                      float amount, boolean holy) {
        // Damage is credited to whatever GreatTombMagic.actor resolves the caster to, so kills and
        // aggro go to that entity rather than the raw caster.
        caster = GreatTombMagic.actor(caster);
        // Immune targets return false before any damage source is built, so callers can tell that
        // nothing landed.
        if (holy && immuneToHoly(target)) return false;
        // A holy multiplier of 0 still calls hurt with 0 damage here; only the immunity check
        // above skips the hit entirely.
        if (holy) amount *= holyMultiplier(target);
        DamageSource src = caster.damageSources().indirectMagic(direct != null ? direct : caster, caster);
        // Clearing the hurt cooldown lets several hits in the same tick all land, for example a
        // beam striking a target that was just hit by something else.
        target.invulnerableTime = 0;
        return target.hurt(src, amount);
    }

    /** A damage factor scoped to one caster's strikes. */
    private record Technique(Entity caster, float factor) {}
    private static final ThreadLocal<Technique> TECHNIQUE = new ThreadLocal<>();

    /**
     * Damage factor in [0, 1] for a mage-class player using a damaging technique their
     * class cannot use: {@link #MAGE_TECHNIQUE_LOSS} is taken off their physical power.
     * Returns 1.0 in every other case.
     */
    public static float mageTechniqueFactor(net.minecraft.world.entity.player.Player p, Spell spell) {
        var cls = p.getData(ModAttachments.PLAYER_DATA).getRpgClass();
        // Only a mage-class player who uses a damaging technique outside their own class is
        // penalised; every other case keeps full damage.
        if (!Spells.mageClass(cls) || spell.usableBy(cls) || !Spells.damagingTechnique(spell)) return 1f;
        double power = p.getAttribute(ModAttributes.PHYSICAL_POWER) == null ? 1.0
                : p.getAttribute(ModAttributes.PHYSICAL_POWER).getValue();
        // A zero or negative power would divide by zero or flip the sign below, so it maps
        // straight to no damage.
        if (power <= 0) return 0f;
        // Worked example: physical power 2.0 keeps (2.0 - 0.5) / 2.0 = 0.75 of the damage, power
        // 1.0 keeps 0.5, and power 0.5 or below keeps 0. The max clamps the result so it never
        // goes below zero.
        return (float) Math.max(0, (power - MAGE_TECHNIQUE_LOSS) / power);
    }

    /** Scope {@code factor} to the damage the caster's strikes deal. */
    public static void beginTechnique(Entity caster, float factor) {
        // A factor of exactly 1.0 stores nothing, so techniqueFactor then falls back to 1 through
        // the null check.
        if (factor != 1.0f) TECHNIQUE.set(new Technique(caster, factor));
    }

    public static void endTechnique() {
        TECHNIQUE.remove();
    }

    public static float techniqueFactor(@Nullable Entity attacker) {
        Technique t = TECHNIQUE.get();
        // The factor applies only to hits whose attacker is the very entity that began the
        // technique, compared by identity, so other attackers on the same thread are unaffected.
        return t != null && attacker != null && t.caster() == attacker ? t.factor() : 1f;
    }

    /** Physical damage credited to the caster. */
    public static boolean physicalDamage(LivingEntity caster, LivingEntity target, float amount) {
        caster = GreatTombMagic.actor(caster);
        var src = caster instanceof Player p ? caster.damageSources().playerAttack(p)
                : caster.damageSources().mobAttack(caster);
        target.invulnerableTime = 0;
        return target.hurt(src, amount);
    }

    // ---- healing / cleansing ----

    /** Heal a target; undead receive half. */
    public static void heal(LivingEntity target, float amount) {
        target = GreatTombMagic.actor(target);
        // The halving runs after actor resolution, so it tests the resolved entity rather than the
        // one passed in. For example, 10 points of healing on undead restores 5.
        if (isUndead(target)) amount *= 0.5f;
        target.heal(amount);
    }

    /** Strip all harmful effects. */
    public static void cleanseNegative(LivingEntity target) {
        // Effects are collected first and removed afterwards, because removing them while
        // iterating the active-effect collection could fail mid-loop.
        List<MobEffectInstance> toRemove = new ArrayList<>();
        for (MobEffectInstance inst : target.getActiveEffects()) {
            if (inst.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) toRemove.add(inst);
        }
        for (MobEffectInstance inst : toRemove) target.removeEffect(inst.getEffect());
    }

    // ---- targeting geometry ----

    /** First solid block along the caster's look ray, or a MISS result (block-clip range only). */
    public static BlockHitResult lookBlock(LivingEntity caster, double range) {
        Vec3 start = caster.getEyePosition();
        Vec3 end = start.add(caster.getLookAngle().scale(range));
        return caster.level().clip(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
    }

    /** The point the look ray stops at: the first solid block, or {@code range} blocks out
     *  if nothing is in the way. */
    public static Vec3 lookEnd(LivingEntity caster, double range) {
        BlockHitResult hit = lookBlock(caster, range);
        // A block hit stops at its face; a miss falls back to the full-range point along the look
        // direction.
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) return hit.getLocation();
        return caster.getEyePosition().add(caster.getLookAngle().scale(range));
    }

    /** The living entity the caster's look ray lands on, or null. Blocks clip the ray: an
     *  entity behind a wall is not a valid look-at target. */
    @Nullable
    public static LivingEntity lookTarget(LivingEntity caster, double range, boolean enemiesOnly) {
        Vec3 start = caster.getEyePosition();
        Vec3 end = lookEnd(caster, range);
        // The broad-phase box is inflated by 1, which covers the 0.4 hitbox padding used below, so
        // entities that only graze the ray are still found.
        AABB box = new AABB(start, end).inflate(1.0);

        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : caster.level().getEntities(caster, box)) {
            if (!(e instanceof LivingEntity le) || !le.isAlive()) continue;
            if (enemiesOnly && !AllyUtil.isEnemy(caster, le)) continue;
            // Each hitbox is padded by 0.4 so that near misses still count. The nearest entry
            // point along the ray wins, not the nearest entity centre.
            java.util.Optional<Vec3> clip = le.getBoundingBox().inflate(0.4).clip(start, end);
            if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < bestDist) { bestDist = d; best = le; }
            }
        }
        return best;
    }

    /** Enemies within a beam from the eyes out to the look end, {@code width} blocks
     *  either side (blocks clip the beam), nearest first. */
    public static List<LivingEntity> enemiesInLine(LivingEntity caster, double range, double width) {
        Vec3 start = caster.getEyePosition();
        Vec3 end = lookEnd(caster, range);
        // The query box is widened by width + 1 so that it holds every entity whose width-inflated
        // hitbox could touch the beam.
        AABB box = new AABB(start, end).inflate(width + 1.0);
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : caster.level().getEntities(caster, box)) {
            if (!AllyUtil.isAreaEnemy(caster, e)) continue;
            // This cast relies on isAreaEnemy accepting only living entities.
            LivingEntity le = (LivingEntity) e;
            if (le.getBoundingBox().inflate(width).clip(start, end).isPresent()) out.add(le);
        }
        // Sorting is by distance to the caster's feet position, not by where each entity meets the
        // beam.
        out.sort(Comparator.comparingDouble(e -> e.distanceToSqr(caster)));
        return out;
    }

    /** Enemies within {@code radius} blocks of a point. */
    public static List<LivingEntity> enemiesAround(LivingEntity caster, Vec3 center, double radius) {
        AABB box = new AABB(center, center).inflate(radius);
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : caster.level().getEntities(caster, box)) {
            // The box query is square, so this second check trims the result to a true sphere,
            // measured from the nearest point of each hitbox.
            if (AllyUtil.isAreaEnemy(caster, e) && e.getBoundingBox().distanceToSqr(center) <= radius * radius)
                out.add((LivingEntity) e);
        }
        return out;
    }

    /** Enemies near a point, minus those matched by {@link AllyUtil#ownerStrikes}. */
    public static List<LivingEntity> foesAround(LivingEntity caster, Vec3 center, double radius) {
        List<LivingEntity> out = enemiesAround(caster, center, radius);
        out.removeIf(e -> AllyUtil.ownerStrikes(caster, e));
        return out;
    }

    /** Allies near the caster, always including the caster. */
    public static List<LivingEntity> alliesAround(LivingEntity caster, double radius) {
        AABB box = caster.getBoundingBox().inflate(radius);
        List<LivingEntity> out = new ArrayList<>();
        // The caster is added up front because getEntities excludes the caster itself.
        out.add(caster);
        for (Entity e : caster.level().getEntities(caster, box)) {
            if (e instanceof LivingEntity le && le.isAlive() && AllyUtil.isAlly(caster, le)) out.add(le);
        }
        return out;
    }

    /** Enemies within {@code range} blocks and a cone of {@code halfAngleDegrees} of the look. */
    public static List<LivingEntity> enemiesInCone(LivingEntity caster, double range, double halfAngleDegrees) {
        Vec3 look = caster.getLookAngle().normalize();
        double cos = Math.cos(Math.toRadians(halfAngleDegrees));
        List<LivingEntity> out = new ArrayList<>();
        // Candidates are first cut to a sphere around the caster's feet. The angle is then
        // measured from the eyes to each body's mid-height.
        for (LivingEntity e : enemiesAround(caster, caster.position(), range)) {
            Vec3 to = e.position().add(0, e.getBbHeight() / 2.0, 0).subtract(caster.getEyePosition()).normalize();
            // Comparing the dot product of unit vectors against the cosine avoids calling acos.
            // For example, a 30-degree half-angle needs a dot product of at least about 0.866.
            if (to.dot(look) >= cos) out.add(e);
        }
        return out;
    }

    // ---- particles ----

    /** Points spaced {@code step} apart starting at {@code from}, stopping before {@code to}. */
    public static void particleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, double step) {
        Vec3 diff = to.subtract(from);
        double len = diff.length();
        // Very short lines are skipped, since normalizing a near-zero vector is unstable. A step
        // of zero or less would never end this loop.
        if (len < 0.01) return;
        Vec3 dir = diff.normalize();
        for (double d = 0; d < len; d += step) {
            Vec3 p = from.add(dir.scale(d));
            level.sendParticles(particle, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
    }

    /** A horizontal ring of particles. */
    public static void particleRing(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly by angle. With points set to 0 the loop does not run, so
            // the division by zero is never reached.
            double a = Math.PI * 2 * i / points;
            level.sendParticles(particle, center.x + Math.cos(a) * radius, center.y + 0.2,
                    center.z + Math.sin(a) * radius, 1, 0, 0.05, 0, 0);
        }
    }
}
