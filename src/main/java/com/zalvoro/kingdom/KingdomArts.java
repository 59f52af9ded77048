/*
 * Carries out the two sets of named arts and the dodge and sure-hit rules that go with them. A
 * caller passes an art id to perform, which picks a target with aim and then sends it to a strike
 * routine or a self-buff. The strike routines share one static flag, unerring, which strikes sets
 * for the length of its damage loop so that unerring(source, target) reports true for those hits.
 * defend and unerring are the two queries damage handling can call, and fits tells NPC AI when
 * each art is worth using.
 */
package com.zalvoro.kingdom;

import com.zalvoro.combat.Evasion;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Talent;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Climb arts:
 * <ul>
 *   <li>{@code slash} — a single sure strike</li>
 *   <li>{@code evasion} — a spell of dodging</li>
 *   <li>{@code high_vertical_strike} — leap and slam, slowing the target</li>
 *   <li>{@code strengthen_perception} — sidestep ranged and frontal attacks</li>
 *   <li>{@code limit_breaker_mind} — a buff, paid in HP</li>
 * </ul>
 *
 * The Brain's arts:
 * <ul>
 *   <li>{@code god_flash} — a single sure strike with longer reach</li>
 *   <li>{@code pan_flute} — a massive hit that executes the weakened</li>
 *   <li>{@code nail_clipper} — 4 rapid sure slashes</li>
 *   <li>{@code true_nail_clipper} — 6 sure slashes that grow stronger the
 *       lower the user's level, at a terrible cost</li>
 * </ul>
 */
public final class KingdomArts {

    private KingdomArts() {
    }

    // --- ids ---------------------------------------------------------------

    public static final String SLASH = "slash";
    /**
     * Ids are compared by string equality in perform and fits, so each value must stay unique.
     */
    public static final String EVASION = "evasion";
    public static final String HIGH_VERTICAL_STRIKE = "high_vertical_strike";
    public static final String STRENGTHEN_PERCEPTION = "strengthen_perception";
    public static final String LIMIT_BREAKER_MIND = "limit_breaker_mind";
    public static final String GOD_FLASH = "god_flash";
    public static final String PAN_FLUTE = "pan_flute";
    public static final String NAIL_CLIPPER = "nail_clipper";
    public static final String TRUE_NAIL_CLIPPER = "true_nail_clipper";

    /**
     * isArt reads these two lists, so a new id must also be added here to count as an art.
     */
    public static final List<String> CLIMB = List.of(SLASH, EVASION,
            HIGH_VERTICAL_STRIKE, STRENGTHEN_PERCEPTION, LIMIT_BREAKER_MIND);
    public static final List<String> BRAIN = List.of(GOD_FLASH, PAN_FLUTE,
            NAIL_CLIPPER, TRUE_NAIL_CLIPPER);

    // --- tuning ------------------------------------------------------------

    public static final float SLASH_MULT = 2.2f;
    public static final float VERTICAL_MULT = 2.5f;
    public static final float GOD_FLASH_MULT = 2.4f;
    public static final float PAN_FLUTE_MULT = 3.5f;
    public static final float NAIL_MULT = 1.3f;          // per slash
    public static final float TRUE_NAIL_MULT = 1.6f;     // per slash, topped up by the hero factor

    public static final float EVASION_CHANCE = 0.35f;
    public static final float PERCEPTION_CHANCE = 0.25f; // vs ranged / front attacks

    public static final float DECAPITATE_SHARE = 0.25f;  // "HP under 25%"

    public static final float LIMIT_SELF_DAMAGE = 0.30f;
    public static final float TRUE_NAIL_SELF_DAMAGE = 0.40f;

    /**
     * Durations are in ticks at 20 per second: 160, 600 and 300 ticks are 8, 30 and 15 seconds.
     */
    public static final int EVASION_TICKS = 8 * 20;
    public static final int PERCEPTION_TICKS = 30 * 20;
    public static final int LIMIT_TICKS = 15 * 20;

    public static final int HERO_LEVEL = 40; // True Nail Clipper's level floor

    // reach
    public static final double REACH = 4.5;
    public static final double FLASH_REACH = 5.5;
    public static final double VERTICAL_REACH = 6.0;

    /**
     * The field radius is measured to the target's centre and padded by half its width: a 0.6-wide
     * mob is covered out to 3.3 blocks.
     */
    public static final double FIELD_RADIUS = 3.0;
    public static final float FIELD_MELEE_DODGE = 0.15f;
    public static final float FIELD_ARROW_DODGE = 0.30f;

    // --- queries -----------------------------------------------------------

    public static boolean isArt(String id) {
        // Returns false for null or unknown ids, because List.contains compares with equals.
        return CLIMB.contains(id) || BRAIN.contains(id);
    }

    /** Performs an art; {@code false} on a whiff (no target, out of range). */
    public static boolean perform(LivingEntity user, String id) {
        // Never pins a target, so aim always falls back to the gaze lookup.
        return perform(user, id, null);
    }

    /** As above, but striking a chosen mark when it still stands in reach;
     *  falls back to the gaze otherwise. */
    public static boolean perform(LivingEntity user, String id, @Nullable LivingEntity target) {
        // Unknown ids fall through to false, the same result a whiff gives, so callers cannot tell
        // the two apart.
        return switch (id) {
            case SLASH -> strikes(user, aim(user, target, REACH), SLASH_MULT, 1, true, false);
            case GOD_FLASH -> strikes(user, aim(user, target, FLASH_REACH), GOD_FLASH_MULT, 1, true, true);
            case PAN_FLUTE -> panFlute(user, aim(user, target, REACH));
            case NAIL_CLIPPER -> strikes(user, aim(user, target, REACH), NAIL_MULT, 4, true, true);
            case TRUE_NAIL_CLIPPER -> trueNailClipper(user, aim(user, target, REACH));
            case HIGH_VERTICAL_STRIKE -> verticalStrike(user, aim(user, target, VERTICAL_REACH));
            case EVASION -> buff(user, ModEffects.EVASION, EVASION_TICKS,
                    ParticleTypes.CLOUD, SoundEvents.PHANTOM_FLAP, 1.8f);
            case STRENGTHEN_PERCEPTION -> buff(user, ModEffects.STRENGTHEN_PERCEPTION, PERCEPTION_TICKS,
                    ParticleTypes.END_ROD, SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f);
            case LIMIT_BREAKER_MIND -> limitBreaker(user);
            default -> false;
        };
    }

    @Nullable
    private static LivingEntity aim(LivingEntity user, @Nullable LivingEntity pinned, double reach) {
        // The pinned mark's full bounding width is added to the reach, so with REACH 4.5 a
        // 0.6-wide target still counts at 5.1 blocks.
        if (pinned != null && pinned.isAlive()
                && user.distanceTo(pinned) <= reach + pinned.getBbWidth()) {
            return pinned;
        }
        return SpellHelper.lookTarget(user, reach, true);
    }

    private static boolean buff(LivingEntity user, Holder<MobEffect> effect, int ticks,
                                SimpleParticleType particle, SoundEvent sound, float pitch) {
        // Amplifier 0, not ambient, with visible particles and an icon; a new cast re-applies the
        // effect for the full duration.
        user.addEffect(new MobEffectInstance(effect, ticks, 0, false, true, true));
        if (user.level() instanceof ServerLevel server) {
            server.sendParticles(particle, user.getX(), user.getY() + 1.0, user.getZ(),
                    14, 0.4, 0.6, 0.4, 0.05);
        }
        // A null player means every nearby client hears the sound, the caster included.
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                sound, SoundSource.PLAYERS, 1.0f, pitch);
        SpellFx.castPose(user, 1, 10);
        return true;
    }

    private static boolean strikes(LivingEntity user, @Nullable LivingEntity target, float mult,
                                   int count, boolean sure, boolean flash) {
        // Only this null or dead check makes a whiff; once a target is found the art always
        // reports success.
        if (target == null || !target.isAlive()) {
            return false;
        }
        // Power is fixed once from the attack-damage attribute, so every hit of a multi-hit art
        // deals the same amount: 10 attack damage times NAIL_MULT gives 13 on each of four hits.
        float power = (float) user.getAttributeValue(Attributes.ATTACK_DAMAGE) * mult;
        boolean before = unerring;
        // The previous value is saved and put back in the finally block, so a nested call or a
        // thrown exception cannot leave sure hits switched on.
        unerring = sure;
        try {
            // The loop stops early once the target dies, so no more damage or particles land on a
            // corpse.
            for (int i = 0; i < count && target.isAlive(); i++) {
                SpellHelper.physicalDamage(user, target, power);
                if (target.level() instanceof ServerLevel server) {
                    // The height rises with each hit: the fourth slash (i = 3) shows at 0.85 of
                    // the target's height.
                    server.sendParticles(flash ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.SWEEP_ATTACK,
                            target.getX(), target.getY() + target.getBbHeight() * (0.4 + 0.15 * i),
                            target.getZ(), flash ? 8 : 1, 0.3, 0.3, 0.3, 0.05);
                }
            }
        } finally {
            unerring = before;
        }
        user.swing(InteractionHand.MAIN_HAND, true);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(),
                flash ? SoundEvents.TRIDENT_RIPTIDE_1.value() : SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 1.0f, flash ? 1.8f : 1.2f);
        return true;
    }

    private static boolean verticalStrike(LivingEntity user, @Nullable LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }
        LivingEntity self = GreatTombMagic.actor(user);
        // Only the horizontal offset is kept; the vertical hop is fixed below.
        Vec3 to = target.position().subtract(self.position()).multiply(1.0, 0.0, 1.0);
        // The length check avoids normalizing a near-zero vector when the target stands right on
        // top of the user.
        if (to.lengthSqr() > 1.0E-4) {
            // Horizontal speed is a quarter of the distance, capped at 0.9: 2 blocks give 0.5,
            // while 5 blocks give 1.25, which is capped to 0.9.
            Vec3 d = to.normalize().scale(Math.min(0.9, to.length() * 0.25));
            self.setDeltaMovement(d.x, 0.42, d.z);
            // Marks the new velocity so the server sends it to clients.
            self.hurtMarked = true;
        }
        // The only art that is not sure, so this hit can still be dodged; the slow and effects
        // below apply even if it misses.
        strikes(user, target, VERTICAL_MULT, 1, false, false);
        // Slowness II for 50 ticks, credited to the acting entity.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1), self);
        target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7f, 0.8f);
        if (target.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(),
                    14, 0.4, 0.6, 0.4, 0.2);
        }
        return true;
    }

    private static boolean panFlute(LivingEntity user, @Nullable LivingEntity target) {
        // On success the target is known to be non-null, which the checks below rely on.
        if (!strikes(user, target, PAN_FLUTE_MULT, 1, true, true)) {
            return false;
        }
        // Execute — never a player, never a boss.
        if (!target.isAlive() || target instanceof Player || boss(target)) {
            return true;
        }
        // A 40 HP mob is executed at 10 HP or less.
        if (target.getHealth() <= target.getMaxHealth() * DECAPITATE_SHARE) {
            LivingEntity self = GreatTombMagic.actor(user);
            // Clears the hurt cooldown left by the strike just dealt, so the execution damage is
            // not swallowed.
            target.invulnerableTime = 0;
            target.hurt(self instanceof Player p ? self.damageSources().playerAttack(p)
                    : self.damageSources().mobAttack(self), Float.MAX_VALUE);
            if (target.level() instanceof ServerLevel server) {
                server.sendParticles(new DustParticleOptions(new Vector3f(0.75f, 0.05f, 0.05f), 1.6f),
                        target.getX(), target.getY() + target.getBbHeight(), target.getZ(),
                        24, 0.2, 0.6, 0.2, 0.1);
            }
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
        return true;
    }

    private static boolean trueNailClipper(LivingEntity user, @Nullable LivingEntity target) {
        LivingEntity self = GreatTombMagic.actor(user);
        // Players use their RPG level; mobs use their assigned level, or HERO_LEVEL when none is
        // set, which gives a factor of exactly 1.
        int level = self instanceof Player p
                ? p.getData(ModAttachments.PLAYER_DATA).getLevel()
                : self.getData(ModAttachments.MOB_DATA).isAssigned()
                    ? self.getData(ModAttachments.MOB_DATA).getLevel() : HERO_LEVEL;
        // Grows stronger the further the user's level sits below the floor.
        float hero = 1.0f + 0.025f * Math.max(0, HERO_LEVEL - level);
        if (!strikes(user, target, TRUE_NAIL_MULT * hero, 6, true, true)) {
            return false;
        }
        // The HP cost and the Weakness II and Slowness II debuffs are paid only when the slashes
        // were actually thrown, not on a whiff.
        hurtSelf(self, TRUE_NAIL_SELF_DAMAGE);
        self.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 1));
        self.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1));
        return true;
    }

    private static boolean limitBreaker(LivingEntity user) {
        LivingEntity self = GreatTombMagic.actor(user);
        // The buff goes through user, while the HP cost is taken from the acting entity.
        buff(user, ModEffects.LIMIT_BREAKER_MIND, LIMIT_TICKS,
                ParticleTypes.ANGRY_VILLAGER, SoundEvents.WARDEN_HEARTBEAT, 1.2f);
        hurtSelf(self, LIMIT_SELF_DAMAGE);
        return true;
    }

    private static void hurtSelf(LivingEntity self, float share) {
        // The loss is capped so that at least 1 HP is left: with 20 max HP and 20 HP, 30% takes 6,
        // leaving 14; at 3 HP only 2 is taken.
        float loss = Math.min(self.getMaxHealth() * share, self.getHealth() - 1.0F);
        if (loss > 0.0F) {
            // Sets health directly instead of dealing damage, so armour, resistances and damage
            // events play no part.
            self.setHealth(self.getHealth() - loss);
        }
        if (self.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, self.getX(), self.getY() + 1.2,
                    self.getZ(), 6, 0.3, 0.4, 0.3, 0.1);
        }
    }

    /** Weakens and slows the entity for a while. */
    public static void exhaust(LivingEntity e) {
        // Weakness II and Slowness I, both for 200 ticks.
        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 0));
    }

    private static boolean boss(LivingEntity e) {
        // Besides the named boss types, any entity with 150 or more max HP counts as a boss and is
        // spared from execution.
        return e instanceof TombGuardian || e instanceof WitherBoss || e instanceof EnderDragon
                || e.getMaxHealth() >= 150.0F;
    }

    // --- the field ---------------------------------------------------------

    /** True when the entity projects the Brain's field: the Brain itself,
     *  and any Field-trained pilot. */
    public static boolean hasField(@Nullable Entity e) {
        // A null entity fails both instanceof checks and returns false.
        if (e instanceof BrainEntity) {
            return true;
        }
        return e instanceof Player p
                && p.getData(ModAttachments.PLAYER_DATA).getTalent() == Talent.FIELD;
    }

    /** Set while a sure strike lands: those hits cannot miss. */
    private static boolean unerring;

    /** True when the field (or a sure strike in progress) guarantees this striker's hit. */
    public static boolean unerring(DamageSource source, @Nullable LivingEntity target) {
        // While the flag is set, every hit counts as sure, whatever its source.
        if (unerring) {
            return true;
        }
        Entity attacker = source.getEntity();
        // Otherwise the hit is sure only when the attacker projects the field and stands within
        // FIELD_RADIUS of the target.
        return target != null && hasField(attacker)
                && attacker.distanceTo(target) <= FIELD_RADIUS + target.getBbWidth() / 2.0F;
    }

    /** Rolls the dodges granted by Evasion, Strengthen Perception and the field. */
    public static boolean defend(LivingEntity target, DamageSource source) {
        // Self-inflicted damage and anything Evasion rules undodgeable never trigger a dodge.
        if (source.getEntity() == target || !Evasion.dodgeable(source, target)) {
            return false;
        }
        // A single roll is checked against the best chance from all sources; the chances do not
        // add, so Evasion and Perception together still give 0.35.
        float r = target.getRandom().nextFloat();
        boolean arrow = source.is(DamageTypeTags.IS_PROJECTILE);
        float chance = 0.0F;
        if (target.hasEffect(ModEffects.EVASION)) {
            chance = Math.max(chance, EVASION_CHANCE);
        }
        if (target.hasEffect(ModEffects.STRENGTHEN_PERCEPTION)
                && (arrow || facing(target, source.getEntity()))) {
            chance = Math.max(chance, PERCEPTION_CHANCE);
        }
        if (hasField(target)) {
            // The distance is taken from the direct entity, such as a projectile, when there is
            // one, and from the attacker otherwise.
            Entity src = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
            if (arrow) {
                chance = Math.max(chance, FIELD_ARROW_DODGE);
            } else if (src != null && src.distanceTo(target) <= 4.0) {
                chance = Math.max(chance, FIELD_MELEE_DODGE);
            }
        }
        if (chance > 0.0F && r < chance) {
            Evasion.fx(target);
            return true;
        }
        return false;
    }

    private static boolean facing(LivingEntity target, @Nullable Entity attacker) {
        if (attacker == null) {
            return false;
        }
        // Both vectors are flattened to the horizontal plane, so height differences do not change
        // the result.
        Vec3 look = target.getViewVector(1.0F).multiply(1.0, 0.0, 1.0).normalize();
        Vec3 to = attacker.position().subtract(target.position()).multiply(1.0, 0.0, 1.0).normalize();
        // A dot product above 0.2 puts the attacker within roughly 78 degrees of the target's
        // horizontal facing.
        return look.dot(to) > 0.2;
    }

    // --- AI gateways -------------------------------------------------------

    public static boolean fits(CustomNpcEntity npc, String id, LivingEntity t, double dist, boolean sees) {
        // Distances must match the reaches perform uses, or the AI will cast arts that then whiff.
        return switch (id) {
            case SLASH, PAN_FLUTE, NAIL_CLIPPER -> dist <= REACH && sees;
            // Needs more than 60% HP, since the art then removes up to 40% of max HP.
            case TRUE_NAIL_CLIPPER -> dist <= REACH && sees
                    && npc.getHealth() > npc.getMaxHealth() * 0.6F;
            case GOD_FLASH -> dist <= FLASH_REACH && sees;
            // The minimum of 2 blocks keeps the leap for targets that are not already adjacent.
            case HIGH_VERTICAL_STRIKE -> dist <= VERTICAL_REACH && dist > 2.0 && sees;
            case EVASION -> (dist < 6 || npc.hurtTime > 0) && !npc.hasEffect(ModEffects.EVASION);
            case STRENGTHEN_PERCEPTION -> dist < 12 && !npc.hasEffect(ModEffects.STRENGTHEN_PERCEPTION);
            // Needs more than 70% HP, because the buff costs 30% of max HP.
            case LIMIT_BREAKER_MIND -> dist < 6 && npc.getHealth() > npc.getMaxHealth() * 0.7F
                    && !npc.hasEffect(ModEffects.LIMIT_BREAKER_MIND);
            default -> false;
        };
    }
}
