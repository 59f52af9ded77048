/*
 * Implements the Arachnoid racial spells and the Insect Tamer class spells as static methods that
 * take the casting server player and a power multiplier and return whether the cast went through.
 * Each spell finds its victims with a SpellHelper query: the looked-at target, a line, a cone or a
 * radius. It applies damage scaled by power, often also by the caster's attack attribute, then
 * adds effects and sends particles and sounds through the server level. Private helpers share the
 * sound, buff, attack, level and mouth-position lookups. registerClass binds the ten Insect Tamer
 * methods to their string ids through Spells.reg.
 */
package com.zalvoro.magic;

import com.zalvoro.entity.RacialSummons;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.rpg.ArachnoidTraits;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

/**
 * Arachnoid racial spells and the Insect Tamer class spells: webs, bug
 * summons, talismans and lightning birds.
 */
public final class ArachnoidSpells {

    /**
     * Holds only static spells and constants, so it is never instantiated.
     */
    private ArachnoidSpells() {}

    // ----- Racial ------------------------------------------------------------
    public static final String MASK_BUG = "mask_bug";

    // ----- Webs & breath -----------------------------------------------------
    public static final String SPIDERWEB = "spiderweb";
    /**
     * The string ids below are the keys that name each spell; the Insect Tamer ones are handed to
     * Spells.reg in registerClass, so renaming a value changes the registered id.
     */
    public static final String BROOD = "call_of_the_brood";
    public static final String SLASHING_WEB = "slashing_spiderweb";
    public static final String BREATH_OF_FLY = "breath_of_fly";

    // ----- Insect Tamer: bug summons -----------------------------------------
    public static final String BLADE_BUG = "blade_bug";

    public static final String HARD_ARMOR_BUG = "hard_armor_bug";

    public static final String CUTTING_TALISMAN = "sharp_cutting_talisman";

    // ----- Insect Tamer: bullets, birds, self-enhancement --------------------
    public static final String BULLET_BUG = "bullet_bug";

    public static final String LIGHTNING_BIRD = "lightning_bird";

    public static final String STRENGTHEN_SELF = "strengthen_self";

    // ----- Insect Tamer: lash and heavy talisman -----------------------------
    public static final String THOUSAND_LASH = "thousand_lash_bug";

    public static final String EXPLOSIVE_TALISMAN = "explosive_talisman";

    // ----- Insect Tamer: silence ---------------------------------------------
    public static final String LIP_BUG = "lip_bug";

    // ----- Insect Tamer: swarm -----------------------------------------------
    public static final String LIGHTNING_SWARM = "lightning_bird_swarm";

    // ----- Tuning ------------------------------------------------------------
    public static final double BREATH_RANGE = 8.0;
    /**
     * Half-angle in degrees of the fly breath cone, passed to enemiesInCone and reused to size the
     * particle spread in breathOfFly.
     */
    public static final double BREATH_HALF_ANGLE = 35.0;
    /**
     * Converted at 20 ticks per second, 160 ticks gives the 8 seconds.
     */
    public static final int LARVAE_TICKS = 160;          // 8 s of infestation
    public static final double SLASHING_RANGE = 14.0;
    /**
     * Also matches the seven particle steps drawn by thousandLash, one per block.
     */
    public static final double LASH_REACH = 7.0;
    public static final double SWARM_RANGE = 24.0;
    /**
     * Birds per lightningSwarm cast; with the 20-degree step there, six birds fan from -50 to +50
     * degrees.
     */
    public static final int SWARM_BIRDS = 6;

    // ============================= shared helpers =============================
    private static final net.minecraft.core.particles.ItemParticleOption STRING =
            new net.minecraft.core.particles.ItemParticleOption(
                    net.minecraft.core.particles.ParticleTypes.ITEM, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.STRING));
    /**
     * Item particle options are built once as static fields and shared by every cast instead of
     * being recreated per call.
     */
    private static final net.minecraft.core.particles.ItemParticleOption PAPER =
            new net.minecraft.core.particles.ItemParticleOption(
                    net.minecraft.core.particles.ParticleTypes.ITEM, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PAPER));
    /**
     * Dust particle colour and size for the fly breath; the CHITIN dust below is used by maskBug
     * and lipBug.
     */
    private static final net.minecraft.core.particles.DustParticleOptions FLIES =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.12f, 0.14f, 0.08f), 0.9f);
    private static final net.minecraft.core.particles.DustParticleOptions CHITIN =
            new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.45f, 0.32f, 0.55f), 1.2f);

    /**
     * Shorthand for the caster's server level, which is needed for sendParticles.
     */
    private static net.minecraft.server.level.ServerLevel lvl(net.minecraft.server.level.ServerPlayer p) {
        return p.serverLevel();
    }

    private static void sound(net.minecraft.server.level.ServerPlayer p,
                              net.minecraft.sounds.SoundEvent s, float vol, float pitch) {
        // Passing null as the excluded player makes the sound play for everyone in range, the
        // caster included, at the caster's feet.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), s,
                net.minecraft.sounds.SoundSource.PLAYERS, vol, pitch);
    }

    private static void buff(net.minecraft.world.entity.LivingEntity e,
                             net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect,
                             int ticks, int amp) {
        // The flags are ambient false, particles visible and icon shown, so these buffs show like
        // normal potion effects.
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, ticks, amp, false, true, true));
    }

    private static float attack(net.minecraft.server.level.ServerPlayer p) {
        // The attribute value already includes modifiers such as the held weapon's damage, so the
        // melee-style spells scale with the equipped weapon.
        return (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
    }

    private static int level(net.minecraft.server.level.ServerPlayer p) {
        // Reads the player's RPG level from the PLAYER_DATA attachment; several spells use it as a
        // threshold for stronger versions.
        return p.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA).getLevel();
    }

    private static void noTarget(net.minecraft.server.level.ServerPlayer p) {
        // The true argument sends the message to the action bar instead of chat.
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.no_target"), true);
    }

    /** Breath/web origin: in front of the eyes, at mouth height. */
    private static net.minecraft.world.phys.Vec3 mouth(net.minecraft.server.level.ServerPlayer p) {
        // Starts 0.4 blocks ahead along the look vector and drops 0.25 blocks below the eyes; both
        // spiderweb and slashingWeb start their visuals here.
        return p.getEyePosition().add(p.getLookAngle().scale(0.4))
                .add(0, -0.25, 0);
    }

    // ============================= 1. Mask Bug ===============================

    /** Puts the caster into the mask form with no time limit. */
    public static boolean maskBug(ServerPlayer p, float power) {
        // Integer.MAX_VALUE is used as the duration, so the form has no timer of its own.
        com.zalvoro.rpg.RacialEvents.setForm(p, com.zalvoro.rpg.RacialForm.MASK, Integer.MAX_VALUE);
        lvl(p).sendParticles(CHITIN, p.getX(), p.getEyeY(), p.getZ(), 14, 0.3, 0.3, 0.3, 0.0);
        sound(p, SoundEvents.SILVERFISH_STEP, 1.0f, 0.8f);
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.zalvoro.mask_bug_on"), true);
        return true;
    }

    // ============================== 2. Spiderweb =============================

    /** Shoots a web from the mouth, aimed at the looked-at target if there is one. */
    public static boolean spiderweb(ServerPlayer p, float power) {
        // Looks up to 20 blocks for a target; the result may be null, in which case the web flies
        // along the plain look vector.
        LivingEntity t = SpellHelper.lookTarget(p, 20.0, true);
        net.minecraft.world.phys.Vec3 dir = t != null
                ? t.getBoundingBox().getCenter().subtract(mouth(p)) : p.getLookAngle();
        // The aim direction runs from the mouth to the centre of the target's bounding box, so the
        // projectile is moved to the mouth next to make its start match that direction.
        SpellProjectile web = SpellProjectile.shoot(p, SpellProjectile.Kind.WEB, 3.0f * power, dir, 1.4f, t);
        net.minecraft.world.phys.Vec3 m = mouth(p);
        web.setPos(m.x, m.y, m.z);
        lvl(p).sendParticles(STRING, m.x, m.y, m.z, 6, 0.1, 0.1, 0.1, 0.05);
        sound(p, SoundEvents.SPIDER_AMBIENT, 0.8f, 1.5f);
        return true;
    }

    // ======================== 3. Call of the Brood ===========================

    /** Summons brood spiders; more of them from level 40. */
    public static boolean brood(ServerPlayer p, float power) {
        // The count is 3 at level 40 or more and 2 below that, so a level 39 caster gets 2. The
        // lifetime 20 * 90 is 1800 ticks, or 90 seconds.
        boolean ok = RacialSummons.summon(p, com.zalvoro.registry.ModEntities.BROOD_SPIDER.get(),
                level(p) >= 40 ? 3 : 2, 3, 20 * 90, Spell.School.SWAMP);
        // Sound plays only when RacialSummons reports success, and that same result is returned so
        // a failed summon can be told apart by the caller.
        if (ok) sound(p, SoundEvents.SPIDER_AMBIENT, 1.2f, 0.6f);
        return ok;
    }

    // ===================== 4. Slashing Spiderweb (sword) =====================

    /**
     * A web slash along the look line: every enemy on the line loses its
     * barriers, takes physical damage and starts bleeding.
     */
    public static boolean slashingWeb(ServerPlayer p, float power) {
        // Example: with 10 attack and power 1, the damage is (10 * 1.2 + 6) * 1 = 18 for each
        // enemy on the line.
        float dmg = (attack(p) * 1.2f + 6.0f) * power;
        net.minecraft.world.phys.Vec3 from = mouth(p);
        net.minecraft.world.phys.Vec3 end = SpellHelper.lookEnd(p, SLASHING_RANGE);
        int cut = 0;
        // Barriers are cut before the damage is dealt, so wards and absorption are gone by the
        // time the hit lands.
        for (LivingEntity e : SpellHelper.enemiesInLine(p, SLASHING_RANGE, 0.9)) {
            cut += cutBarriers(e);
            SpellHelper.physicalDamage(p, e, dmg);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    com.zalvoro.registry.ModEffects.BLEEDING, 20 * 4, 0), p);
        }
        // Particles are drawn every time, even when the line hit no one; the second line uses a
        // wider spacing for the larger sweep sprite.
        SpellHelper.particleLine(lvl(p), STRING, from, end, 0.35);
        SpellHelper.particleLine(lvl(p), ParticleTypes.SWEEP_ATTACK, from, end, 2.0);
        sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 1.7f);
        sound(p, SoundEvents.SPIDER_STEP, 1.0f, 0.5f);
        // The cut-count message appears only when at least one barrier was removed over all the
        // enemies hit.
        if (cut > 0) {
            p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.slashing_web_cut", cut)
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        }
        return true;
    }

    /**
     * Strips barrier effects and vanilla Absorption from the entity.
     * Returns how many barriers were cut.
     */
    public static int cutBarriers(LivingEntity e) {
        // Counts barrier effects removed; the loop checks hasEffect first so that only effects
        // actually present are counted.
        int n = 0;
        for (net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> barrier : java.util.List.of(
                com.zalvoro.registry.ModEffects.MANA_BARRIER,
                com.zalvoro.registry.ModEffects.ENERGY_SHIELD,
                com.zalvoro.registry.ModEffects.MAGIC_WARD,
                com.zalvoro.registry.ModEffects.PHYSICAL_WARD,
                net.minecraft.world.effect.MobEffects.ABSORPTION)) {
            if (e.hasEffect(barrier)) {
                e.removeEffect(barrier);
                n++;
            }
        }
        // Absorption hearts can remain after the effect is gone, or exist without it. Clearing
        // them counts as one cut only when nothing was counted yet, so an entity with a mana
        // barrier plus leftover absorption still yields 1, not 2.
        if (e.getAbsorptionAmount() > 0f) {
            e.setAbsorptionAmount(0f);
            n = n == 0 ? 1 : n;
        }
        // The shatter feedback needs a server level and is skipped when nothing was cut.
        if (n > 0 && e.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
                    e.getX(), e.getY(0.6), e.getZ(), 16, 0.4, 0.5, 0.4, 0.2);
            sl.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.GLASS_BREAK,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.4f);
        }
        return n;
    }

    // ====================== 5. Breath of Fly (spear) =========================

    /**
     * Breathes flies forward in a cone, using up one of the limited breaths.
     * Every enemy in the cone takes magic damage and, if still alive, is
     * infested for LARVAE_TICKS.
     */
    public static boolean breathOfFly(ServerPlayer p, float power) {
        // The false call only checks for a breath and comes before any effect, so a spent caster
        // gets the red message and the cast fails with nothing done.
        if (!ArachnoidTraits.breathLeft(p, false)) {
            p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zalvoro.breath_of_fly_spent")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        java.util.List<LivingEntity> hit = SpellHelper.enemiesInCone(p, BREATH_RANGE, BREATH_HALF_ANGLE);
        // An empty cone returns before the later call with true, so a miss does not reach the step
        // that spends the breath.
        if (hit.isEmpty()) {
            noTarget(p);
            return false;
        }
        for (LivingEntity e : hit) {
            SpellHelper.magicDamage(p, null, e, 3.0f * power, false);
            // Only survivors are infested. The amplifier is 1 from level 70 and 0 below, so a
            // level 69 caster gets 0.
            if (e.isAlive()) ArachnoidTraits.infest(p, e, LARVAE_TICKS, level(p) >= 70 ? 1 : 0, power);
        }
        // Called with true only after every target was handled, which keeps the breath count tied
        // to casts that actually hit.
        ArachnoidTraits.breathLeft(p, true);
        net.minecraft.world.phys.Vec3 eye = mouth(p);
        net.minecraft.world.phys.Vec3 look = p.getLookAngle().normalize();
        // Steps 0.6 blocks from 0.5 out to the range, giving about 13 particle puffs along the
        // cone.
        for (double d = 0.5; d <= BREATH_RANGE; d += 0.6) {
            // The spread grows with distance to follow the cone. At d = 8, 8 * tan(35 degrees) *
            // 0.6 comes to about 3.4 blocks sideways, with vertical spread 0.6 of that.
            double spread = d * Math.tan(Math.toRadians(BREATH_HALF_ANGLE)) * 0.6;
            net.minecraft.world.phys.Vec3 c = eye.add(look.scale(d));
            lvl(p).sendParticles(FLIES, c.x, c.y, c.z, 6, spread, spread * 0.6, spread, 0.0);
        }
        sound(p, SoundEvents.BEEHIVE_WORK, 1.2f, 1.3f);
        sound(p, SoundEvents.BEE_LOOP_AGGRESSIVE, 1.0f, 1.6f);
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "message.zalvoro.breath_of_fly_left", ArachnoidTraits.breathsLeft(p)), true);
        return true;
    }

    // ======================= Insect Tamer class spells =======================

    /** A slash with bleeding on everything in a short cone. */
    static boolean bladeBug(ServerPlayer p, float power) {
        // Example: 10 attack and power 1 gives (10 * 1.4 + 3) = 17 per enemy in the 4-block cone.
        float dmg = (attack(p) * 1.4f + 3.0f) * power;
        for (LivingEntity e : SpellHelper.enemiesInCone(p, 4.0, 60)) {
            SpellHelper.physicalDamage(p, e, dmg);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    com.zalvoro.registry.ModEffects.BLEEDING, 20 * 3, 0), p); }
        // cutting sweep in front of the caster
        net.minecraft.world.phys.Vec3 look = p.getLookAngle().multiply(1, 0, 1).normalize();
        // The look vector is flattened to horizontal, then rotated from -60 to +60 degrees in
        // 20-degree steps. That places seven sweep sprites 2.2 blocks out at chest height.
        for (int a = -60; a <= 60; a += 20) { net.minecraft.world.phys.Vec3 d = look.yRot((float) Math.toRadians(a)).scale(2.2);
            lvl(p).sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                    p.getX() + d.x, p.getY() + 1.1, p.getZ() + d.z, 1, 0, 0, 0, 0); }
        sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.8f);
        sound(p, SoundEvents.SILVERFISH_HURT, 0.6f, 0.6f);
        return true;
    }

    /** A shell of resistance + absorption around the caster. */
    static boolean hardArmorBug(ServerPlayer p, float power) {
        buff(p, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 20 * 8, 1);
        buff(p, net.minecraft.world.effect.MobEffects.ABSORPTION, 20 * 8, 0);
        lvl(p).sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON, p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.6, 0.4, 0);
        sound(p, SoundEvents.ARMOR_EQUIP_TURTLE.value(), 1.0f, 0.8f);
        return true;
    }

    /** Paper talismans that fly as cutting blades in a line. */
    static boolean cuttingTalisman(ServerPlayer p, float power) {
        // The line starts 0.3 below the eyes rather than at mouth(), and reaches 16 blocks like
        // the damage query.
        net.minecraft.world.phys.Vec3 from = p.getEyePosition().add(0, -0.3, 0);
        net.minecraft.world.phys.Vec3 end = SpellHelper.lookEnd(p, 16.0);
        for (LivingEntity e : SpellHelper.enemiesInLine(p, 16.0, 0.8)) {
            // Magic damage here is fixed at 9 per power and does not use the attack attribute,
            // unlike the martial spells.
            SpellHelper.magicDamage(p, null, e, 9.0f * power, false);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    com.zalvoro.registry.ModEffects.BLEEDING, 20 * 2, 0), p); }
        lvl(p).sendParticles(PAPER, from.x, from.y, from.z, 8, 0.15, 0.15, 0.15, 0.08);
        SpellHelper.particleLine(lvl(p), net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK, from, end, 1.5);
        sound(p, SoundEvents.BOOK_PAGE_TURN, 1.0f, 1.4f);
        sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8f, 1.8f);
        return true;
    }

    /** Five bullet bugs sprayed forward; turns the caster toward the looked-at target. */
    static boolean bulletBug(ServerPlayer p, float power) {
        LivingEntity t = SpellHelper.lookTarget(p, 32.0, true);
        net.minecraft.world.phys.Vec3 look = p.getLookAngle();
        // Each bullet carries (attack * 0.5 + 2) * power, so 10 attack and power 1 gives 7 per
        // bullet.
        float dmg = (attack(p) * 0.5f + 2.0f) * power;
        // Each pair is a sideways and vertical offset added to the look vector: one straight
        // bullet, two slightly high and two slightly low. The sideways offset is also applied at
        // half strength to z.
        double[][] spread = {{0, 0}, {-0.05, 0.02}, {0.05, 0.02}, {-0.025, -0.03}, {0.025, -0.03}};
        for (double[] s : spread) {
            net.minecraft.world.phys.Vec3 dir = look.add(s[0], s[1], s[0] * 0.5);
            // Bullets are shot with no homing target, so they fly along their offset directions.
            SpellProjectile.shoot(p, SpellProjectile.Kind.BUG_BULLET, dmg, dir, 2.4f, null); }
        // The caster is turned after the bullets are fired, so the turn does not change this
        // volley's directions.
        if (t != null) p.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, t.getEyePosition());
        sound(p, SoundEvents.SILVERFISH_AMBIENT, 1.0f, 1.6f);
        sound(p, SoundEvents.ARROW_SHOOT, 0.8f, 1.8f);
        return true;
    }

    /** A lightning bird sent toward the looked-at target. */
    static boolean lightningBird(ServerPlayer p, float power) {
        LivingEntity t = SpellHelper.lookTarget(p, 32.0, true);
        // The target may be null when nothing is looked at within 32 blocks; the bird is still
        // fired along the look vector.
        SpellProjectile.shoot(p, SpellProjectile.Kind.LIGHTNING_BIRD, 10.0f * power, p.getLookAngle(), 0.9f, t);
        lvl(p).sendParticles(PAPER, p.getX(), p.getEyeY() - 0.3, p.getZ(), 6, 0.2, 0.1, 0.2, 0.05);
        sound(p, SoundEvents.PARROT_FLY, 1.0f, 1.6f);
        sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.3f, 2.0f);
        return true;
    }

    /** Enhance oneself — power, speed, toughness. */
    static boolean strengthenSelf(ServerPlayer p, float power) {
        buff(p, net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 20 * 30, level(p) >= 50 ? 1 : 0);
        buff(p, net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 20 * 30, 0);
        buff(p, net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 20 * 30, 0);
        lvl(p).sendParticles(PAPER, p.getX(), p.getY() + 1, p.getZ(), 16, 0.35, 0.6, 0.35, 0.02);
        lvl(p).sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT, p.getX(), p.getY() + 1, p.getZ(), 20, 0.4, 0.6, 0.4, 0.3);
        sound(p, SoundEvents.BOOK_PAGE_TURN, 1.0f, 0.8f);
        sound(p, SoundEvents.BEACON_POWER_SELECT, 0.6f, 1.6f);
        return true;
    }

    /** Lashes every enemy in front within reach: damage, bleeding and knockback. */
    static boolean thousandLash(ServerPlayer p, float power) {
        // Example: 10 attack and power 1 gives (10 * 1.5 + 6) = 21 per lashed enemy.
        float dmg = (attack(p) * 1.5f + 6.0f) * power;
        net.minecraft.world.phys.Vec3 look = p.getLookAngle().multiply(1, 0, 1).normalize();
        for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), LASH_REACH)) {
            net.minecraft.world.phys.Vec3 to = e.position().subtract(p.position()).multiply(1, 0, 1);
            // An enemy standing on the caster's horizontal spot has no direction to test or push
            // along, so it is skipped before normalizing.
            if (to.lengthSqr() < 1e-4) continue;
            // A dot product of at least 0.3 accepts enemies within roughly 72 degrees of the
            // flattened look direction, on either side.
            if (to.normalize().dot(look) < 0.3) continue;                 // only targets in front
            SpellHelper.physicalDamage(p, e, dmg);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    com.zalvoro.registry.ModEffects.BLEEDING, 20 * 4, 0), p);
            net.minecraft.world.phys.Vec3 push = to.normalize().scale(1.2);
            // The push is 1.2 horizontally with 0.4 upward. Setting hurtMarked makes the server
            // send the new velocity to clients, so the knockback shows up.
            e.push(push.x, 0.4, push.z); e.hurtMarked = true;
        }
        for (int i = 1; i <= 7; i++) {                                     // the lashing arc
            net.minecraft.world.phys.Vec3 at = p.position().add(look.scale(i)).add(0, 1, 0);
            lvl(p).sendParticles(net.minecraft.core.particles.ParticleTypes.CRIMSON_SPORE, at.x, at.y, at.z, 6, 0.4, 0.3, 0.4, 0.02);
        }
        sound(p, SoundEvents.SPIDER_AMBIENT, 1.2f, 0.6f);
        return true;
    }

    /** Throws an explosive talisman forward. */
    static boolean explosiveTalisman(ServerPlayer p, float power) {
        SpellProjectile.shoot(p, SpellProjectile.Kind.TALISMAN, 14.0f * power, p.getLookAngle(), 1.1f, null);
        sound(p, SoundEvents.BOOK_PAGE_TURN, 1.0f, 1.0f);
        sound(p, SoundEvents.FIRECHARGE_USE, 0.6f, 1.4f);
        return true;
    }

    /** Sew a foe's mouth shut — Arcane Silence plus bleeding. */
    static boolean lipBug(ServerPlayer p, float power) {
        LivingEntity t = SpellHelper.lookTarget(p, 12.0, true);
        // Needs a target within 12 blocks; without one the cast fails and nothing is applied.
        if (t == null) { noTarget(p); return false; }
        t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                com.zalvoro.registry.ModEffects.ARCANE_SILENCE, 20 * 15, 0), p);
        t.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                com.zalvoro.registry.ModEffects.BLEEDING, 20 * 5, 0), p);     // a stitched wound
        lvl(p).sendParticles(CHITIN, t.getX(), t.getEyeY() - 0.2, t.getZ(), 12, 0.2, 0.15, 0.2, 0);
        // Unlike the sound helper, this plays at the target's position so the effect is heard
        // where the foe stands.
        p.level().playSound(null, t.getX(), t.getY(), t.getZ(), SoundEvents.SILVERFISH_HURT, net.minecraft.sounds.SoundSource.PLAYERS, 1, 0.5f);
        p.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                "message.zalvoro.lip_bug", t.getDisplayName()).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /** A fan of lightning birds spread over nearby enemies, the looked-at one first. */
    static boolean lightningSwarm(ServerPlayer p, float power) {
        java.util.List<LivingEntity> foes = SpellHelper.enemiesAround(p, p.position(), SWARM_RANGE);
        // Sorting nearest first, then the remove and insert below, changes the returned list in
        // place.
        foes.sort(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(p)));
        LivingEntity aimed = SpellHelper.lookTarget(p, 32.0, true);
        // Removing first stops the aimed foe from appearing twice when it was already in the
        // radius list.
        if (aimed != null) { foes.remove(aimed); foes.add(0, aimed); }     // targeted foe leads
        net.minecraft.world.phys.Vec3 look = p.getLookAngle();
        for (int i = 0; i < SWARM_BIRDS; i++) {
            // Birds cycle through the foes by index modulo the list size. With two foes, the birds
            // go A, B, A, B, A, B; with no foes, every bird gets a null target.
            LivingEntity t = foes.isEmpty() ? null : foes.get(i % foes.size());
            // Angles run -50, -30, -10, 10, 30, 50 degrees for the six birds, and each gets a
            // small upward tilt of 0.15.
            double a = Math.toRadians(-50 + i * 20);
            net.minecraft.world.phys.Vec3 dir = look.yRot((float) a).add(0, 0.15, 0);
            SpellProjectile.shoot(p, SpellProjectile.Kind.LIGHTNING_BIRD, 8.0f * power, dir, 0.85f, t);
        }
        lvl(p).sendParticles(PAPER, p.getX(), p.getEyeY() - 0.3, p.getZ(), 14, 0.4, 0.2, 0.4, 0.08);
        sound(p, SoundEvents.PARROT_FLY, 1.2f, 1.2f);
        sound(p, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.5f, 1.8f);
        return true;
    }

    /** Registers the Insect Tamer class spells. */
    static void registerClass() {
        // One EnumSet is shared by all ten registrations, so each class spell is tied to
        // INSECT_TAMER alone.
        java.util.EnumSet<com.zalvoro.rpg.RpgClass> M = java.util.EnumSet.of(com.zalvoro.rpg.RpgClass.INSECT_TAMER);
        // Each call pairs a spell id with its school, its numeric settings and the method
        // reference that carries it out.
        Spells.reg(BLADE_BUG, 1, Spell.School.MARTIAL, 100, M, ArachnoidSpells::bladeBug);
        Spells.reg(HARD_ARMOR_BUG, 2, Spell.School.MARTIAL, 600, M, ArachnoidSpells::hardArmorBug);
        Spells.reg(CUTTING_TALISMAN, 2, Spell.School.ARCANE, 60, M, ArachnoidSpells::cuttingTalisman);
        Spells.reg(BULLET_BUG, 3, Spell.School.MARTIAL, 120, M, ArachnoidSpells::bulletBug);
        Spells.reg(LIGHTNING_BIRD, 3, Spell.School.ARCANE, 50, M, ArachnoidSpells::lightningBird);
        Spells.reg(STRENGTHEN_SELF, 3, Spell.School.ARCANE, 1200, M, ArachnoidSpells::strengthenSelf);
        Spells.reg(THOUSAND_LASH, 4, Spell.School.MARTIAL, 200, M, ArachnoidSpells::thousandLash);
        Spells.reg(EXPLOSIVE_TALISMAN, 4, Spell.School.ARCANE, 120, M, ArachnoidSpells::explosiveTalisman);
        Spells.reg(LIP_BUG, 5, Spell.School.MARTIAL, 900, M, ArachnoidSpells::lipBug);
        Spells.reg(LIGHTNING_SWARM, 6, Spell.School.ARCANE, 400, M, ArachnoidSpells::lightningSwarm);
    }
}
