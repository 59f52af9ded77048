/*
 * Registers each sub-race ability as a racial spell and keeps three side tables next to the
 * registry: ability ids per sub-race, mana-cost overrides, and class limits (one required class,
 * or mage-only). register() fills all of them through reg(), which hands each action to
 * Spells.regRacial and then appends its id to the sub-race's list, so a second run of register()
 * would append every id again. The public queries only read these tables, and the three-argument
 * has() combines membership with both class rules. Each action lambda receives the casting
 * ServerPlayer and a power multiplier that scales most damage and healing. Each lambda returns
 * false on the paths where it finds no target or a precondition fails. Shared private helpers
 * apply effects, play sounds, compare levels, handle mind wards and write expiry stamps into the
 * player's persistent data.
 */
package com.zalvoro.magic;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.FrostPowers;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.entity.RacialSummons;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.item.gear.RpgWeaponItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.DoppelgangerForms;
import com.zalvoro.rpg.DragonoidTraits;
import com.zalvoro.rpg.LycanthropeTraits;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.RacialForm;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.rpg.TalpianTraits;
import com.zalvoro.rpg.UndeadNeutrality;
import com.zalvoro.tomb.GreatTombSceptreItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Sub-race abilities, registered into {@link Spells} and grouped by {@link SubRace}.
 * Some abilities additionally require a specific class or a mage class.
 */
public final class RacialAbilities {

    /**
     * Holds only static state and methods, so it is never instantiated.
     */
    private RacialAbilities() {
    }

    /**
     * Ability ids per sub-race, in registration order; only reg() writes it. A sub-race that
     * register() never passes to reg() has no entry here.
     */
    private static final Map<SubRace, List<String>> BY_SUBRACE = new EnumMap<>(SubRace.class);
    /**
     * Mana-cost overrides by spell id, read first by manaCost(). register() puts a single entry,
     * runecraft at 0; ids without an entry use the spell's own cost.
     */
    private static final Map<String, Integer> MANA = new HashMap<>();
    /** Spells usable only while the user follows a specific class. */
    private static final Map<String, RpgClass> REQUIRED_CLASS = new HashMap<>();
    /** Spells that need a mage class. */
    private static final Set<String> MAGE_ONLY = new HashSet<>();

    // Tuning:
    public static final float DRAGON_BREATH = 14.0F;     // Crimson Dragonoid breath, base
    /**
     * Self Repair heals max health times this share times min(power, 1.5): with 40 max health and
     * power 1.0 that is 10, and with power 2.0 the cap gives 40 x 0.25 x 1.5 = 15.
     */
    public static final float SELF_REPAIR_SHARE = 0.25F; // Automaton self-repair, fraction of max health
    /**
     * Like the two values below, multiplied by the cast power before it reaches FrostPowers: power
     * 1.2 turns this base into 6.
     */
    public static final float FROST_ICICLE = 5.0F;       // Frost insectoid, base
    /**
     * Passed to FrostPowers.breath as FROST_BREATH times power, with no target lookup and no
     * failure path in the lambda.
     */
    public static final float FROST_BREATH = 10.0F;      // Frost insectoid, base
    /**
     * Ice Pillar's base; the pillar is only tried when FrostPowers.aimed finds a target within 16
     * blocks.
     */
    public static final float FROST_PILLAR = 16.0F;      // Frost insectoid, base
    /** Id of the Half-Elf relic ability. */
    public static final String RELIC_HERITAGE = "relic_heritage";

    static {
        // Make sure Spells is initialized before this class.
        Spells.get("");
    }

    /**
     * Returns the stored list for the sub-race; a null sub-race, or one with no registered
     * abilities, yields an empty immutable list.
     */
    public static List<String> of(@javax.annotation.Nullable SubRace sub) {
        return sub == null ? List.of() : BY_SUBRACE.getOrDefault(sub, List.of());
    }

    /**
     * Pure membership test that ignores REQUIRED_CLASS and MAGE_ONLY, so it can be true for an
     * ability the player's current class may not use.
     */
    public static boolean has(@javax.annotation.Nullable SubRace sub, String id) {
        return of(sub).contains(id);
    }

    /** Active membership: the innate must be allowed under the player's CURRENT class, too. */
    public static boolean has(@javax.annotation.Nullable SubRace sub,
                              @javax.annotation.Nullable RpgClass cls, String id) {
        // All three conditions must hold. Example: goal_of_all_life for an OVERLORD is active only
        // when cls is NECROMANCER, and a null cls fails because need is set. For a mage-only id
        // such as vermin_bane, Spells.mageClass(cls) decides; ids with neither rule pass on
        // membership alone.
        var need = REQUIRED_CLASS.get(id);
        return has(sub, id) && (need == null || need == cls)
                && (!MAGE_ONLY.contains(id) || Spells.mageClass(cls));
    }

    /** True when the spell is only available to mage-class casters. */
    public static boolean mageOnly(String id) {
        // Reads the set that register() fills; vermin_bane is its only entry.
        return MAGE_ONLY.contains(id);
    }

    /** The single class required for this spell, or null when any class may use it. */
    @javax.annotation.Nullable
    public static RpgClass requiredClass(String id) {
        // register() sets goal_of_all_life as the only entry, so every other id returns null here.
        return REQUIRED_CLASS.get(id);
    }

    public static int manaCost(Spell spell) {
        Integer m = MANA.get(spell.id());
        // The boxed lookup tells a missing override apart from an override of 0, so runecraft
        // reports 0 instead of falling back to the spell's own cost.
        return m != null ? m : spell.manaCost();
    }

    /**
     * Registers the action first and only then records the id for the sub-race. Calling it twice
     * with the same sub-race and id leaves the id twice in that sub-race's list.
     */
    private static void reg(SubRace sub, String id, int tier, Spell.School school,
                            int cooldown, Spell.Action action) {
        Spells.regRacial(id, tier, school, cooldown, action);
        // The list is created with the sub-race's first ability, so of() returns the empty default
        // until then.
        BY_SUBRACE.computeIfAbsent(sub, k -> new ArrayList<>()).add(id);
    }

    private static ServerLevel lvl(ServerPlayer p) {
        // Casts run on the server with a ServerPlayer, so every particle call goes through this
        // server level.
        return p.serverLevel();
    }

    private static void sound(ServerPlayer p, net.minecraft.sounds.SoundEvent s, float vol, float pitch) {
        // A null player argument makes the sound reach every nearby listener, the caster included,
        // from the caster's position.
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), s, SoundSource.PLAYERS, vol, pitch);
    }

    private static void buff(LivingEntity e, Holder<MobEffect> effect, int ticks, int amp) {
        // Amplifier counts from 0, so amp 1 means level II; durations are in ticks at 20 per
        // second. The flags give a non-ambient effect with visible particles and an icon.
        e.addEffect(new MobEffectInstance(effect, ticks, amp, false, true, true));
    }

    private static int level(ServerPlayer p) {
        // The caster's RPG level from the player data attachment; weaker() measures target levels
        // against it.
        return p.getData(ModAttachments.PLAYER_DATA).getLevel();
    }

    /** The target's level: a player's level, or the mob's assigned RPG level (1 if unassigned). */
    public static int mobLevel(LivingEntity e) {
        // Players are measured by their own RPG level, not by mob data.
        if (e instanceof Player pl) return pl.getData(ModAttachments.PLAYER_DATA).getLevel();
        MobLevelData d = e.getData(ModAttachments.MOB_DATA);
        // An unassigned mob counts as level 1, so it passes weaker() for any caster whose level
        // minus margin is at least 1.
        return d.isAssigned() ? d.getLevel() : 1;
    }

    /** True when the target is no boss or mini-boss and at least {@code margin} levels below the caster. */
    private static boolean weaker(ServerPlayer p, LivingEntity e, int margin) {
        // Bosses and mini-bosses never qualify, whatever their level. Example: a level 30 caster
        // with margin 15 reaches targets up to level 15; margin 0 includes level 30; the -5 margin
        // used by Vampiric Charm reaches up to level 35.
        return !MobLevelEvents.isBoss(e) && !MobLevelEvents.isMiniBoss(e)
                && mobLevel(e) <= level(p) - margin;
    }

    private static void noTarget(ServerPlayer p) {
        // Shown on the action bar rather than in chat, because the overlay flag is true.
        p.displayClientMessage(Component.translatable("message.zalvoro.no_target"), true);
    }

    /** If the target is mind-warded, trigger the ward, tell the caster and return true. */
    private static boolean warded(ServerPlayer p, LivingEntity t) {
        // Unwarded targets return at once with no side effects, so callers can test the ward
        // before any level or charm check.
        if (!MindWard.isWarded(t)) return false;
        // The ward reacts before the caster is told, and every caller returns false right after,
        // ending the cast.
        MindWard.repel(t);
        p.displayClientMessage(Component.translatable("message.zalvoro.mind_warded",
                t.getDisplayName()).withStyle(net.minecraft.ChatFormatting.RED), true);
        return true;
    }

    private static void mark(ServerPlayer p, String key, int ticks) {
        // Stores an absolute expiry tick, current game time plus ticks: cast at game time 1000
        // with 400 ticks stores 1400. A later cast overwrites the key and restarts the window.
        p.getPersistentData().putLong(key, p.level().getGameTime() + ticks);
    }

    private static void healAllies(ServerPlayer p, double radius, float amount) {
        // Heals each ally by the same amount and puts three hearts just above its head, using its
        // bounding-box height so tall and short allies both show them.
        for (LivingEntity a : SpellHelper.alliesAround(p, radius)) {
            SpellHelper.heal(a, amount);
            lvl(p).sendParticles(ParticleTypes.HEART, a.getX(), a.getY() + a.getBbHeight() + 0.2,
                    a.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
        }
    }

    /**
     * Registers every racial ability in one pass, all through reg(); a second call would pass each
     * id to Spells.regRacial again and append it again to its sub-race list. The three werewolf
     * lineages share one loop, so each of their ids is registered once per lineage.
     */
    public static void register() {
        // Commoner.

        // COMMONER. Limit Breaker: pay a fifth of your current health for strength and speed.
        reg(SubRace.COMMONER, "limit_breaker", 2, Spell.School.MARTIAL, 1800, (p, power) -> {
            // The cost is a fifth of current, not max, health and never below 1: at 30 health it
            // costs 6, at 3 health it costs 1. It is paid before the buffs, and the cast reports
            // success either way.
            p.hurt(p.damageSources().magic(), Math.max(1.0F, p.getHealth() * 0.2F));
            // Strength II and Speed I, both for 400 ticks, 20 seconds.
            buff(p, MobEffects.DAMAGE_BOOST, 400, 1);
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.4, 0.6, 0.4, 0.3);
            sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 0.6F);
            return true;
        });
        // COMMONER. Vermin Bane, for mage classes only.
        reg(SubRace.COMMONER, "vermin_bane", 4, Spell.School.ARCANE, 200, VerminBane::cast);
        // Set right after registration; only the three-argument has() and mageOnly() read it, so
        // the plain has() still lists vermin_bane for commoners of any class.
        MAGE_ONLY.add("vermin_bane");
        // GODKIN. Divine Awakening: a pillar of light that strengthens, wards and hastens the caster.
        reg(SubRace.GODKIN, "divine_awakening", 4, Spell.School.DIVINE, 6000, (p, power) -> {
            // All four effects share the 400-tick duration, so they end together; Glowing outlines
            // the caster for others to see.
            buff(p, MobEffects.DAMAGE_BOOST, 400, 1);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 400, 1);
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 0);
            buff(p, MobEffects.GLOWING, 400, 0);
            // The beam starts 12 blocks above the caster and ends at the caster's feet, drawn as a
            // pillar of light.
            SpellFx.beam(lvl(p), p.position().add(0.0, 12.0, 0.0), p.position(),
                    Spell.School.DIVINE, 0.9F, 20);
            sound(p, SoundEvents.TOTEM_USE, 0.8F, 1.2F);
            return true;
        });

        // Half-Elf.

        // HALF-ELF. Keen Senses: reveal every living hostile mob within 32 blocks.
        reg(SubRace.HALF_ELF, "keen_senses", 1, Spell.School.ARCANE, 1200, (p, power) -> {
            // The inflated box is a cube, so reach is 32 blocks along each axis and more toward
            // the corners. The filter keeps living Enemy mobs only; passive and neutral creatures
            // stay unmarked.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(32.0),
                    e -> e instanceof Enemy && e.isAlive())) {
                // Passing the caster as the effect source ties the 400-tick outline to the caster.
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 400, 0), p);
            }
            sound(p, SoundEvents.AMETHYST_CLUSTER_STEP, 1.0F, 1.6F);
            return true;
        });

        // Wood Elf.

        // WOOD ELF. Entangling Roots: root and damage enemies around the caster.
        reg(SubRace.WOOD_ELF, "entangling_roots", 2, Spell.School.SWAMP, 400, (p, power) -> {
            // Enemies within 7 blocks, the same radius as the circle drawn afterwards.
            List<LivingEntity> list = SpellHelper.enemiesAround(p, p.position(), 7.0);
            for (LivingEntity e : list) {
                // Amplifier 6 is Slowness VII for 5 seconds, which all but stops movement and acts
                // as the root.
                buff(e, MobEffects.MOVEMENT_SLOWDOWN, 100, 6);
                // 4 damage per point of power: power 1.5 deals 6. The null second argument goes
                // straight to SpellHelper.magicDamage.
                SpellHelper.magicDamage(p, null, e, 4.0F * power, false);
                lvl(p).sendParticles(ParticleTypes.COMPOSTER, e.getX(), e.getY() + 0.2, e.getZ(), 15, 0.4, 0.3, 0.4, 0.02);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.SWAMP, 7.0F, 30);
            sound(p, SoundEvents.ROOTED_DIRT_BREAK, 1.0F, 0.7F);
            return true;
        });
        // WOOD ELF. Forest's Mend: heal and regenerate nearby allies.
        reg(SubRace.WOOD_ELF, "forest_mend", 3, Spell.School.SWAMP, 600, (p, power) -> {
            // Heals 8 times power (power 1.25 gives 10), then queries allies again within the same
            // 8 blocks to add 10 seconds of Regeneration I.
            healAllies(p, 8.0, 8.0F * power);
            for (LivingEntity a : SpellHelper.alliesAround(p, 8.0)) {
                buff(a, MobEffects.REGENERATION, 200, 0);
            }
            sound(p, SoundEvents.AZALEA_LEAVES_PLACE, 1.0F, 0.8F);
            return true;
        });

        // Dark Elf.

        // DARK ELF. Faerie Fire: outline and weaken nearby enemies.
        reg(SubRace.DARK_ELF, "faerie_fire", 1, Spell.School.SHADOW, 300, (p, power) -> {
            // Each enemy within 12 blocks gets 15 seconds of Glowing and Weakness I, both with the
            // caster as source.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 12.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 300, 0), p);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 300, 0), p);
                // The particles mark each affected enemy, not the caster.
                lvl(p).sendParticles(ParticleTypes.WITCH, e.getX(), e.getY() + 1.0, e.getZ(), 8, 0.3, 0.5, 0.3, 0.02);
            }
            sound(p, SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 1.4F);
            return true;
        });

        // DARK ELF. Veil of Darkness: blind nearby enemies, drop their targets and turn invisible.
        reg(SubRace.DARK_ELF, "veil_of_darkness", 3, Spell.School.SHADOW, 900, (p, power) -> {
            // Blindness and Darkness share the 120-tick length of the caster's Invisibility, so
            // all three end together.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 8.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0), p);
                e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0), p);
                // Only Mob instances have a target to clear; other living enemies keep just the
                // effects.
                if (e instanceof Mob m) m.setTarget(null);
            }
            buff(p, MobEffects.INVISIBILITY, 120, 0);
            lvl(p).sendParticles(ParticleTypes.SQUID_INK, p.getX(), p.getY() + 1.0, p.getZ(), 60, 3.0, 1.0, 3.0, 0.02);
            sound(p, SoundEvents.WARDEN_NEARBY_CLOSER, 0.6F, 1.6F);
            return true;
        });
        // DARK ELF. Fenrir's Call: summon Fenrir as a mount.
        reg(SubRace.DARK_ELF, "fenrir_call", 6, Spell.School.SHADOW, 1200, (p, power) ->
                ClassSummons.summonMount(p, ModEntities.FENRIR.get(), ClassSummons.MOUNT_DURATION));

        // MOUNTAIN DWARF. Runecraft: rune the held item for a minute.
        reg(SubRace.MOUNTAIN_DWARF, "runecraft", 2, Spell.School.ARCANE, 3600, (p, power) -> {
            // An empty main hand fails early: no stamp, no particles, and false returned.
            if (p.getMainHandItem().isEmpty()) {
                p.displayClientMessage(Component.translatable("message.zalvoro.rune_no_weapon"), true);
                return false;
            }
            // Opens the rune window for 1200 ticks, one minute, under the zalvoro.runeUntil key.
            mark(p, "zalvoro.runeUntil", 1200);
            lvl(p).sendParticles(ModParticles.RUNE.get(), p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
            sound(p, SoundEvents.SMITHING_TABLE_USE, 1.0F, 1.2F);
            return true;
        });
        // This override makes manaCost() return 0 for runecraft whatever cost the spell itself
        // carries.
        MANA.put("runecraft", 0); // costs no mana

        // DARK DWARF. War Forge: opens the war-forge window for 30 seconds.
        reg(SubRace.DARK_DWARF, "war_forge", 3, Spell.School.MARTIAL, 2400, (p, power) -> {
            // 600 ticks is the 30-second window; this cast has no failure path.
            mark(p, "zalvoro.warForgeUntil", 600);
            lvl(p).sendParticles(ParticleTypes.LAVA, p.getX(), p.getY() + 1.0, p.getZ(), 15, 0.4, 0.5, 0.4, 0.02);
            sound(p, SoundEvents.ANVIL_USE, 0.8F, 0.7F);
            return true;
        });

        // HILL DWARF. Provisions heal and feed nearby allies; Stone Bulwark trades speed for resistance.
        reg(SubRace.HILL_DWARF, "provisions", 2, Spell.School.DIVINE, 1200, (p, power) -> {
            // Heals 6 times power, then feeds only the players among the same allies; other allies
            // get just the healing.
            healAllies(p, 8.0, 6.0F * power);
            for (LivingEntity a : SpellHelper.alliesAround(p, 8.0)) {
                // Vanilla FoodData.eat with 4 nutrition and a 0.6 modifier restores 4 food points
                // and up to 4.8 saturation.
                if (a instanceof Player pl) pl.getFoodData().eat(4, 0.6F);
            }
            sound(p, SoundEvents.GENERIC_EAT, 1.0F, 0.9F);
            return true;
        });
        reg(SubRace.HILL_DWARF, "stone_bulwark", 4, Spell.School.MARTIAL, 1800, (p, power) -> {
            // Resistance II is paid for with Slowness I; both last 300 ticks, 15 seconds.
            buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 1);
            buff(p, MobEffects.MOVEMENT_SLOWDOWN, 300, 0);
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.2, p.getZ(), 20, 0.6, 0.1, 0.6, 0.02);
            sound(p, SoundEvents.STONE_PLACE, 1.0F, 0.6F);
            return true;
        });

        // GREEN CLAW. Cold Wave: frost damage and slow around the caster.
        reg(SubRace.GREEN_CLAW, "cold_wave", 3, Spell.School.SWAMP, 400, (p, power) -> {
            // Frost damage of 6 times power goes through ElementalDamage.deal, followed by
            // Slowness II for 5 seconds.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 6.0)) {
                ElementalDamage.deal(p, e, 6.0F * power, Element.FROST);
                buff(e, MobEffects.MOVEMENT_SLOWDOWN, 100, 1);
            }
            // The snowflake ring matches the 6-block radius, raised 0.3 above the feet.
            SpellHelper.particleRing(lvl(p), ParticleTypes.SNOWFLAKE, p.position().add(0, 0.3, 0), 6.0, 60);
            sound(p, SoundEvents.GLASS_BREAK, 1.0F, 0.6F);
            return true;
        });

        // RED EYE. Druid healing, a concealing swamp mist and a mud elemental.
        reg(SubRace.RED_EYE, "druid_healing", 1, Spell.School.SWAMP, 300, (p, power) -> {
            // Radius 10 for both the healing and the drawn circle; each ally is healed 8 times
            // power.
            healAllies(p, 10.0, 8.0F * power);
            SpellFx.circle(lvl(p), p.position(), Spell.School.SWAMP, 10.0F, 24);
            sound(p, SoundEvents.BIG_DRIPLEAF_TILT_UP, 1.0F, 1.0F);
            return true;
        });
        reg(SubRace.RED_EYE, "swamp_mist", 3, Spell.School.SWAMP, 900, (p, power) -> {
            // The blinding uses foesAround while the invisibility uses alliesAround, so one cast
            // both hides the group and blinds those hunting it.
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 10.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0), p);
                // Clearing the target makes the mob drop its pursuit; the blindness lasts 6
                // seconds.
                if (e instanceof Mob m) m.setTarget(null);
            }
            for (LivingEntity a : SpellHelper.alliesAround(p, 10.0)) {
                buff(a, MobEffects.INVISIBILITY, 120, 0);
            }
            lvl(p).sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, p.getX(), p.getY() + 1.0, p.getZ(),
                    80, 4.0, 1.0, 4.0, 0.01);
            sound(p, SoundEvents.FIRE_EXTINGUISH, 1.0F, 0.6F);
            return true;
        });
        // The cast succeeds or fails as RacialSummons.summon reports.
        reg(SubRace.RED_EYE, "mud_elemental", 5, Spell.School.SWAMP, 2400, (p, power) ->
                RacialSummons.summon(p, ModEntities.MUD_ELEMENTAL.get(), 1, 1, 1800,
                        Spell.School.SWAMP));

        // DRAGON FANG. Fang Fury: strength and resistance.
        reg(SubRace.DRAGON_FANG, "fang_fury", 2, Spell.School.MARTIAL, 1200, (p, power) -> {
            buff(p, MobEffects.DAMAGE_BOOST, 300, 1);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 0);
            sound(p, SoundEvents.RAVAGER_ROAR, 0.8F, 1.2F);
            return true;
        });

        // RAZOR TAIL. Tail Sweep: damage, push back and slow every enemy close by.
        reg(SubRace.RAZOR_TAIL, "tail_sweep", 2, Spell.School.MARTIAL, 200, (p, power) -> {
            // Enemies within 4 blocks; each takes physical damage of 5 times power.
            List<LivingEntity> list = SpellHelper.enemiesAround(p, p.position(), 4.0);
            for (LivingEntity e : list) {
                SpellHelper.physicalDamage(p, e, 5.0F * power);
                // The push points from the caster to the enemy at length 1.1 with a fixed 0.35
                // lift: an enemy due east gets (1.1, 0.35, 0). An enemy standing exactly on the
                // caster has a zero direction and gets only the lift.
                Vec3 push = e.position().subtract(p.position()).normalize().scale(1.1);
                e.push(push.x, 0.35, push.z);
                // Flagging the entity as hurt makes the server send the new velocity to clients,
                // so the push shows at once.
                e.hurtMarked = true;
                // Slowness III for 3 seconds after the push.
                buff(e, MobEffects.MOVEMENT_SLOWDOWN, 60, 2);
            }
            SpellHelper.particleRing(lvl(p), ParticleTypes.SWEEP_ATTACK, p.position().add(0, 0.5, 0), 3.0, 12);
            sound(p, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0F, 0.7F);
            return true;
        });

        // SMALL FANG. Tongue Flick: reveal nearby creatures and gain speed.
        reg(SubRace.SMALL_FANG, "tongue_flick", 1, Spell.School.MARTIAL, 400, (p, power) -> {
            // Any living entity except the caster within a 24-block box, allies and passive
            // creatures included, unlike Keen Senses which keeps only hostiles.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(24.0),
                    e -> e != p && e.isAlive())) {
                // The two false flags give a non-ambient outline with no particles and no icon,
                // unlike the buff() helper.
                e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false), p);
            }
            buff(p, MobEffects.MOVEMENT_SPEED, 200, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getEyeY(), p.getZ(), 10, 0.3, 0.1, 0.3, 0.05);
            sound(p, SoundEvents.FROG_TONGUE, 1.0F, 1.3F);
            return true;
        });
        // SMALL FANG. Reed Camouflage: turn invisible and shake off foes targeting the caster.
        reg(SubRace.SMALL_FANG, "reed_camouflage", 3, Spell.School.SHADOW, 1200, (p, power) -> {
            // Invisibility comes first; then only mobs whose current target is the caster drop it,
            // so mobs chasing someone else keep going.
            buff(p, MobEffects.INVISIBILITY, 300, 0);
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 16.0)) {
                if (e instanceof Mob m && m.getTarget() == p) m.setTarget(null);
            }
            lvl(p).sendParticles(ParticleTypes.COMPOSTER, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.5, 0.8, 0.5, 0.02);
            sound(p, SoundEvents.GRASS_BREAK, 1.0F, 0.8F);
            return true;
        });
        reg(SubRace.SMALL_FANG, "steel_reflexes", 4, Spell.School.MARTIAL, 1800, (p, power) -> {
            buff(p, ModEffects.AGILITY, 200, 2);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 200, 0);
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, 2.0F, 16);
            sound(p, SoundEvents.ANVIL_LAND, 0.6F, 1.6F);
            return true;
        });

        // Overlord.

        // OVERLORD. Command Undead: dominate weaker neutral undead nearby.
        reg(SubRace.OVERLORD, "command_undead", 3, Spell.School.DEATH, 1200, (p, power) -> {
            // Counts successful dominations; the circle and sound run only if at least one mob was
            // taken.
            int n = 0;
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(16.0),
                    e -> UndeadNeutrality.isNeutralUndead(e) && weaker(p, e, 0))) {
                // Each domination lasts 1200 ticks; apply's boolean result decides whether it
                // counts.
                if (MindControl.apply(p, e, MindControl.Mode.DOMINATE, 1200)) n++;
            }
            // With nothing dominated the cast reports no target and returns false.
            if (n == 0) { noTarget(p); return false; }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DEATH, 16.0F, 30);
            sound(p, SoundEvents.WITHER_AMBIENT, 0.6F, 1.4F);
            return true;
        });
        // OVERLORD. Aura of Despair: weaken nearby enemies; the Tomb Sceptre widens and deepens it.
        reg(SubRace.OVERLORD, "aura_of_despair", 5, Spell.School.DEATH, 1200, (p, power) -> {
            // With the Tomb Sceptre the radius grows from 10 to 15 and the amplifier from 1 to 2,
            // turning level II debuffs into level III.
            boolean sceptre = GreatTombSceptreItem.empowers(p);
            float radius = sceptre ? 15.0F : 10.0F;
            int amp = 1 + (sceptre ? 1 : 0);
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), radius)) {
                // Despair-warded enemies are skipped entirely: no execution and no debuffs.
                if (SpellHelper.despairWarded(e)) continue;
                // Hostile mobs at least 15 levels below the caster die outright.
                if (e instanceof Enemy && weaker(p, e, 15)) {
                    // Example: a level 40 caster executes a hostile mob of level 25 but only
                    // debuffs one of level 26; bosses, mini-bosses and non-Enemy targets always
                    // get the debuffs instead.
                    lvl(p).sendParticles(ParticleTypes.SOUL, e.getX(), e.getY() + 1, e.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                    // Float.MAX_VALUE exceeds any health value, so the indirect magic hit from the
                    // caster is a kill shot; continue skips the debuffs either way.
                    e.hurt(p.damageSources().indirectMagic(p, p), Float.MAX_VALUE);
                    continue;
                }
                // All three debuffs share 10 seconds and the same amplifier.
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, amp), p);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, amp), p);
                // Mining Fatigue completes the set with Weakness and Slowness.
                e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 200, amp), p);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DEATH, radius, 40);
            lvl(p).sendParticles(ParticleTypes.SCULK_SOUL, p.getX(), p.getY() + 1.0, p.getZ(), 40, 3.0, 0.8, 3.0, 0.02);
            sound(p, SoundEvents.WARDEN_ROAR, 0.6F, 0.6F);
            return true;
        });

        // OVERLORD. Crown of Ashes: a negative-energy blast with wither around the caster.
        reg(SubRace.OVERLORD, "crown_of_ashes", 11, Spell.School.DEATH, 24000, (p, power) -> {
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 14.0)) {
                // 60 times power negative-energy damage plus Wither II for 10 seconds to each
                // enemy within 14 blocks.
                ElementalDamage.deal(p, e, 60.0F * power, Element.NEGATIVE);
                e.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), p);
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.DEATH, 14.0F, 60);
            SpellHelper.particleRing(lvl(p), ParticleTypes.SOUL_FIRE_FLAME, p.position().add(0, 0.5, 0), 14.0, 120);
            // A single explosion-emitter particle is only visual; sendParticles causes no damage
            // or block changes.
            lvl(p).sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.getX(), p.getY() + 2.0, p.getZ(), 1, 0, 0, 0, 0);
            sound(p, SoundEvents.WITHER_SPAWN, 1.0F, 0.7F);
            return true;
        });

        // Greater Revenant.

        // REVENANT. Undying Challenge: taunt nearby hostile mobs onto the caster.
        reg(SubRace.GREATER_REVENANT, "undying_challenge", 1, Spell.School.MARTIAL, 400, (p, power) -> {
            // Only entities that are both a Mob and an Enemy are forced onto the caster; others
            // within 12 blocks are left alone.
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 12.0)) {
                if (e instanceof Mob m && e instanceof Enemy) m.setTarget(p);
            }
            buff(p, MobEffects.DAMAGE_RESISTANCE, 200, 0);
            lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 2.4, p.getZ(), 6, 0.5, 0.2, 0.5, 0.0);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 0.7F);
            return true;
        });

        // Greater Lich.

        // LICH. Soul Siphon: drain nearby enemies; heal half the damage dealt and gain twice it as mana.
        reg(SubRace.GREATER_LICH, "soul_siphon", 2, Spell.School.DEATH, 600, (p, power) -> {
            // Sums the health each enemy actually lost, not the nominal damage.
            float total = 0.0F;
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 7.0)) {
                float before = e.getHealth();
                ElementalDamage.deal(p, e, 8.0F * power, Element.NEGATIVE);
                // Health before minus after counts only real loss: a target with 3 health left
                // adds 3 even against 8 damage, and damage soaked by absorption adds nothing
                // because getHealth excludes it.
                total += Math.max(0.0F, before - e.getHealth());
                lvl(p).sendParticles(ParticleTypes.SOUL, e.getX(), e.getY() + 1.0, e.getZ(), 6, 0.2, 0.4, 0.2, 0.02);
            }
            // If nothing lost health, even with enemies nearby, the cast fails with the no-target
            // message and grants nothing.
            if (total <= 0.0F) { noTarget(p); return false; }
            // Example: two enemies each losing 8 give a total of 16, healing 8 and granting 32
            // mana up to the maximum.
            p.heal(total * 0.5F);
            PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
            // The new mana is clamped to StatsManager.maxMana(p) before syncMana runs on the next
            // line.
            d.setMana((float) Math.min(StatsManager.maxMana(p), d.getMana() + total * 2.0F));
            RpgSync.syncMana(p);
            SpellFx.circle(lvl(p), p.position(), Spell.School.DEATH, 7.0F, 30);
            sound(p, SoundEvents.SOUL_ESCAPE.value(), 1.0F, 0.6F);
            return true;
        });
        // LICH. Arcane Surge: arcane power and mana regeneration.
        reg(SubRace.GREATER_LICH, "arcane_surge", 5, Spell.School.ARCANE, 1800, (p, power) -> {
            // Both at amplifier 1 for 300 ticks; Elemental Mastery uses the same pair at amplifier
            // 0 for twice as long.
            buff(p, ModEffects.ARCANE_POWER, 300, 1);
            buff(p, ModEffects.MANA_REGENERATION, 300, 1);
            lvl(p).sendParticles(ParticleTypes.ENCHANT, p.getX(), p.getY() + 1.2, p.getZ(), 60, 0.5, 0.8, 0.5, 0.5);
            sound(p, SoundEvents.EVOKER_CAST_SPELL, 1.0F, 0.8F);
            return true;
        });

        // True Vampire.

        // VAMPIRE. Vampiric Charm: charm the creature the caster looks at.
        reg(SubRace.TRUE_VAMPIRE, "vampiric_charm", 2, Spell.School.SHADOW, 600, (p, power) -> {
            // The ward is checked before the level, so a warded target always fails the cast and
            // triggers its ward.
            LivingEntity t = SpellHelper.lookTarget(p, 12.0, true);
            if (t != null && warded(p, t)) return false;
            // The -5 margin lets the charm reach targets up to five levels above the caster; no
            // target, a boss, or a target too strong skip subdue and count as failed.
            var charm = (t == null || !weaker(p, t, -5)) ? MindControl.Outcome.FAILED
                    : MindControl.subdue(p, t, MindControl.Mode.CHARM, 400);
            if (charm == MindControl.Outcome.FAILED) { noTarget(p); return false; }
            // A resisted charm still counts as a cast, returning true without the sound.
            if (charm == MindControl.Outcome.RESISTED) return true;
            sound(p, SoundEvents.ALLAY_AMBIENT_WITH_ITEM, 1.0F, 0.6F);
            return true;
        });
        // VAMPIRE. Mist Form: brief invisibility, heavy resistance and speed; enemies lose track of the caster.
        reg(SubRace.TRUE_VAMPIRE, "mist_form", 3, Spell.School.SHADOW, 900, (p, power) -> {
            // Five seconds of Invisibility, Resistance V and Speed II; Resistance V (amplifier 4)
            // cancels ordinary damage in vanilla.
            buff(p, MobEffects.INVISIBILITY, 100, 0);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 100, 4);
            buff(p, MobEffects.MOVEMENT_SPEED, 100, 1);
            // Only mobs whose target is the caster drop it; the enemy search reaches 16 blocks.
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 16.0)) {
                if (e instanceof Mob m && m.getTarget() == p) m.setTarget(null);
            }
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 1.0, p.getZ(), 50, 0.6, 0.8, 0.6, 0.02);
            sound(p, SoundEvents.FIRE_EXTINGUISH, 1.0F, 1.4F);
            return true;
        });

        // VAMPIRE. Blood Frenzy: strength and speed at the cost of hunger and arcane silence.
        reg(SubRace.TRUE_VAMPIRE, "blood_frenzy", 4, Spell.School.MARTIAL, 2400, (p, power) -> {
            // Strength III and Speed II come with Hunger II, all for 400 ticks.
            buff(p, MobEffects.DAMAGE_BOOST, 400, 2);
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 1);
            buff(p, MobEffects.HUNGER, 400, 1);
            // Added directly instead of through buff(), but with the same three flags.
            p.addEffect(new MobEffectInstance(ModEffects.ARCANE_SILENCE, 400, 0, false, true, true));
            // The frenzy stamp runs the same 400 ticks as the effects, so both close together.
            mark(p, "zalvoro.frenzyUntil", 400);
            lvl(p).sendParticles(ParticleTypes.DAMAGE_INDICATOR, p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.5, 0.6, 0.5, 0.1);
            sound(p, SoundEvents.RAVAGER_ROAR, 0.7F, 1.6F);
            return true;
        });
        // VAMPIRE. Bat Form: take bat form and gain flight.
        reg(SubRace.TRUE_VAMPIRE, "bat_form", 5, Spell.School.SHADOW, 1800, (p, power) -> {
            // The form is set with Integer.MAX_VALUE as its length, so no end is given by this
            // cast.
            RacialEvents.setForm(p, RacialForm.BAT, Integer.MAX_VALUE);
            // Setting mayfly changes only the server copy; onUpdateAbilities sends the abilities
            // to the client so flight works there.
            p.getAbilities().mayfly = true;
            p.onUpdateAbilities();
            lvl(p).sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.5, 0.6, 0.5, 0.02);
            sound(p, SoundEvents.BAT_TAKEOFF, 1.0F, 0.6F);
            p.displayClientMessage(Component.translatable("message.zalvoro.fly_start"), true);
            return true;
        });
        // The arguments go straight to RacialSummons.summon, whose result decides the cast.
        reg(SubRace.TRUE_VAMPIRE, "minor_vampires", 6, Spell.School.DEATH, 2400, (p, power) ->
                RacialSummons.summon(p, ModEntities.MINOR_VAMPIRE.get(), 3, 3, 1800, Spell.School.DEATH));

        // Archdemon.

        // DEMON. Imp Swarm: summon imps for a minute, more from level 50.
        reg(SubRace.ARCHDEMON, "imp_swarm", 2, Spell.School.SHADOW, 1200, (p, power) ->
                RacialSummons.summon(p, ModEntities.IMP.get(), level(p) >= 50 ? 6 : 4, 6, 1200, Spell.School.SHADOW));
        // DEMON. Shadow Demons: summon shadow demons, more from level 50.
        reg(SubRace.ARCHDEMON, "shadow_demons", 3, Spell.School.SHADOW, 1800, (p, power) ->
                RacialSummons.summon(p, ModEntities.SHADOW_DEMON.get(), level(p) >= 50 ? 3 : 2, 3, 2400, Spell.School.SHADOW));
        // DEMON. Hellfire: fire in a cone before the caster.
        reg(SubRace.ARCHDEMON, "hellfire", 3, Spell.School.SHADOW, 200, (p, power) -> {
            // Each enemy in the cone, 8 long with 35 passed as its angle, takes fire damage of 10
            // times power and burns for 5 seconds.
            for (LivingEntity e : SpellHelper.enemiesInCone(p, 8.0, 35.0)) {
                ElementalDamage.deal(p, e, 10.0F * power, Element.FIRE);
                e.igniteForSeconds(5.0F);
            }
            Vec3 look = p.getLookAngle();
            // Eight particle puffs one block apart along the view; step i sends 6 + i flames
            // spread 0.15 times i, so the eighth sends 14 spread 1.2, widening like a cone.
            for (int i = 1; i <= 8; i++) {
                Vec3 at = p.getEyePosition().add(look.scale(i));
                lvl(p).sendParticles(ParticleTypes.FLAME, at.x, at.y - 0.3, at.z, 6 + i, 0.15 * i, 0.15 * i, 0.15 * i, 0.02);
                lvl(p).sendParticles(ParticleTypes.SOUL_FIRE_FLAME, at.x, at.y - 0.3, at.z, 2, 0.1 * i, 0.1 * i, 0.1 * i, 0.02);
            }
            sound(p, SoundEvents.BLAZE_SHOOT, 1.0F, 0.6F);
            return true;
        });
        // DEMON. Word of Submission: charm weaker mobs nearby and root those not resisting.
        reg(SubRace.ARCHDEMON, "word_of_submission", 4, Spell.School.SHADOW, 1200, (p, power) -> {
            int n = 0;
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 10.0)) {
                // Margin 1 means strictly below the caster's level: a level 20 caster reaches
                // level 19 and under.
                if (!weaker(p, e, 1)) continue;
                // Non-Mob enemies, players among them, are never charmed and count as failed.
                var word = e instanceof Mob ? MindControl.subdue(p, e, MindControl.Mode.CHARM, 120)
                        : MindControl.Outcome.FAILED;
                // n counts both charmed and resisted mobs, so a resisted word still lets the cast
                // succeed.
                if (word != MindControl.Outcome.FAILED) n++;
                // Resisting mobs skip the root. A failed or non-Mob target is not counted but
                // still falls through to the root, as does a charmed one.
                if (word == MindControl.Outcome.RESISTED) continue;
                // Slowness X and Weakness IV for 6 seconds, the same length as the charm.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 9), p);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 3), p);
            }
            // With nothing charmed or resisted the cast fails, even if failed targets were rooted
            // above.
            if (n == 0) { noTarget(p); return false; }
            SpellFx.circle(lvl(p), p.position(), Spell.School.SHADOW, 10.0F, 24);
            sound(p, SoundEvents.EVOKER_PREPARE_WOLOLO, 1.0F, 0.5F);
            return true;
        });
        // DEMON. Demonic Form: take demon form.
        reg(SubRace.ARCHDEMON, "demonic_form", 5, Spell.School.SHADOW, 2400, (p, power) -> {
            // The form starts with Integer.MAX_VALUE as its length; a 40-tick Strength II marks
            // the change.
            RacialEvents.setForm(p, RacialForm.DEMON, Integer.MAX_VALUE);
            buff(p, MobEffects.DAMAGE_BOOST, 40, 1);
            lvl(p).sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1.0, p.getZ(), 40, 0.6, 0.8, 0.6, 0.03);
            sound(p, SoundEvents.EVOKER_PREPARE_ATTACK, 1.0F, 0.7F);
            p.displayClientMessage(Component.translatable("message.zalvoro.claws_out"), true);
            return true;
        });
        // DEMON. The Evil Lords.
        reg(SubRace.ARCHDEMON, "evil_lord_envy", 8, Spell.School.SHADOW, 4800, (p, power) -> EvilLordEntity.summon(p, ModEntities.ENVY.get()));
        // Each Evil Lord cast succeeds or fails as EvilLordEntity.summon reports; the three differ
        // only in entity type, tier and id.
        reg(SubRace.ARCHDEMON, "evil_lord", 9, Spell.School.SHADOW, 4800, (p, power) -> EvilLordEntity.summon(p, ModEntities.WRATH.get()));
        reg(SubRace.ARCHDEMON, "evil_lord_greed", 9, Spell.School.SHADOW, 4800, (p, power) -> EvilLordEntity.summon(p, ModEntities.GREED.get()));

        // Succubus.

        // SUCCUBUS. Seductive Charm: a long charm on the creature the caster looks at.
        reg(SubRace.SUCCUBUS, "seductive_charm", 1, Spell.School.SHADOW, 600, (p, power) -> {
            // Same flow as Vampiric Charm, but the -10 margin reaches targets up to ten levels
            // above the caster, and the charm lasts 600 ticks.
            LivingEntity t = SpellHelper.lookTarget(p, 12.0, true);
            if (t != null && warded(p, t)) return false;
            var charm = (t == null || !weaker(p, t, -10)) ? MindControl.Outcome.FAILED
                    : MindControl.subdue(p, t, MindControl.Mode.CHARM, 600);
            if (charm == MindControl.Outcome.FAILED) { noTarget(p); return false; }
            if (charm == MindControl.Outcome.RESISTED) return true;
            sound(p, SoundEvents.ALLAY_AMBIENT_WITH_ITEM, 1.0F, 1.2F);
            return true;
        });
        // SUCCUBUS. Energy Drain: steal health and mana from the target.
        reg(SubRace.SUCCUBUS, "energy_drain", 2, Spell.School.SHADOW, 300, (p, power) -> {
            // Close range: the target must be within 5 blocks.
            LivingEntity t = SpellHelper.lookTarget(p, 5.0, true);
            if (t == null) { noTarget(p); return false; }
            float before = t.getHealth();
            SpellHelper.magicDamage(p, null, t, 8.0F * power, false);
            // The heal equals the health the target actually lost, never below zero.
            float dealt = Math.max(0.0F, before - t.getHealth());
            p.heal(dealt);
            PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
            // A non-player target yields a flat 25 mana and loses none. A player target yields
            // only what it has: one with 10 mana gives 10 and drops to 0.
            float mana = 25.0F;
            if (t instanceof Player tp) {
                PlayerRpgData td = tp.getData(ModAttachments.PLAYER_DATA);
                mana = Math.min(25.0F, td.getMana());
                td.setMana(td.getMana() - mana);
            }
            // The gained mana is clamped to the caster's maximum.
            d.setMana((float) Math.min(StatsManager.maxMana(p), d.getMana() + mana));
            // The beam runs from the target to the caster, showing the drain flowing inward.
            SpellFx.beam(lvl(p), t.getBoundingBox().getCenter(), p.getEyePosition().add(0, -0.3, 0),
                    Spell.School.SHADOW, 0.3F, 10);
            sound(p, SoundEvents.WARDEN_HEARTBEAT, 1.0F, 1.4F);
            return true;
        });
        // SUCCUBUS. Illusion: vanish; nearby foes lose their target and are briefly blinded.
        reg(SubRace.SUCCUBUS, "illusion", 3, Spell.School.SHADOW, 900, (p, power) -> {
            // Invisibility lasts 8 seconds, while the blindness on nearby enemies lasts only 2.
            buff(p, MobEffects.INVISIBILITY, 160, 0);
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 12.0)) {
                if (e instanceof Mob m) m.setTarget(null);
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), p);
            }
            for (int i = 0; i < 3; i++) { // a ring of decoys
                // Angles 0, 2π/3 and 4π/3 place three puffs evenly on a circle of radius 3 around
                // the caster.
                double a = Math.PI * 2 * i / 3;
                lvl(p).sendParticles(ParticleTypes.WITCH, p.getX() + Math.cos(a) * 3, p.getY() + 1,
                        p.getZ() + Math.sin(a) * 3, 25, 0.3, 0.8, 0.3, 0.02);
            }
            sound(p, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 1.0F);
            return true;
        });
        // SUCCUBUS. Mind Control: dominate the creature the caster looks at.
        reg(SubRace.SUCCUBUS, "mind_control", 6, Spell.School.SHADOW, 2400, (p, power) -> {
            // The longest reach of the charms, 16 blocks; margin 0 allows targets up to the
            // caster's own level.
            LivingEntity t = SpellHelper.lookTarget(p, 16.0, true);
            if (t != null && warded(p, t)) return false;
            // No target, a boss, or a target above the caster's level skip subdue and fail the
            // cast.
            var hold = (t == null || !weaker(p, t, 0)) ? MindControl.Outcome.FAILED
                    : MindControl.subdue(p, t, MindControl.Mode.DOMINATE, 600);
            if (hold == MindControl.Outcome.FAILED) { noTarget(p); return false; }
            // From here on t is non-null, because a null target always produced FAILED.
            if (hold == MindControl.Outcome.RESISTED) return true;
            SpellFx.beam(lvl(p), p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(),
                    Spell.School.SHADOW, 0.3F, 12);
            sound(p, SoundEvents.EVOKER_PREPARE_WOLOLO, 1.0F, 1.2F);
            return true;
        });

        // Acid Slime.

        // SLIME. Acid Spit: damage and corrode the target.
        reg(SubRace.ACID_SLIME, "acid_spit", 1, Spell.School.SWAMP, 100, (p, power) -> {
            // 12-block look target; without one the cast fails before any damage.
            LivingEntity t = SpellHelper.lookTarget(p, 12.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.magicDamage(p, null, t, 5.0F * power, false);
            // Corrosion II for 8 seconds on top of the damage.
            t.addEffect(new MobEffectInstance(ModEffects.CORROSION, 160, 1), p);
            SpellHelper.particleLine(lvl(p), ParticleTypes.ITEM_SLIME,
                    p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(), 0.4);
            lvl(p).sendParticles(ParticleTypes.SNEEZE, t.getX(), t.getY() + 1.0, t.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            sound(p, SoundEvents.SLIME_SQUISH, 1.0F, 0.7F);
            return true;
        });
        // SLIME. Engulf: damage and bind the target, healing half the damage dealt.
        reg(SubRace.ACID_SLIME, "engulf", 3, Spell.School.SWAMP, 600, (p, power) -> {
            // Close range of 4 blocks.
            LivingEntity t = SpellHelper.lookTarget(p, 4.0, true);
            if (t == null) { noTarget(p); return false; }
            float before = t.getHealth();
            SpellHelper.magicDamage(p, null, t, 10.0F * power, false);
            // Heals half the health actually lost: a target dropping from 20 to 10 heals the
            // caster 5.
            p.heal(Math.max(0.0F, before - t.getHealth()) * 0.5F);
            // Example: a boss is held 20 ticks and blinded 40, other targets are held 60 and
            // blinded 80; Corrosion lasts 200 ticks either way.
            int ticks = MobLevelEvents.isBoss(t) ? 20 : 60; // bosses are bound for a shorter time
            // Slowness X all but stops movement, acting as the bind.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 9), p);
            t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks + 20, 0), p);
            t.addEffect(new MobEffectInstance(ModEffects.CORROSION, 200, 1), p);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, t.getX(), t.getY() + 1.0, t.getZ(), 40, 0.4, 0.7, 0.4, 0.05);
            sound(p, SoundEvents.SLIME_ATTACK, 1.0F, 0.5F);
            return true;
        });
        // SLIME. Body Blade: opens the body-blade window for 20 seconds.
        reg(SubRace.ACID_SLIME, "body_blade", 2, Spell.School.MARTIAL, 400, (p, power) -> {
            // 400 ticks, 20 seconds; the message tells the caster the window is open.
            mark(p, "zalvoro.bodyBladeUntil", 400);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 1.2, p.getZ(), 20, 0.5, 0.3, 0.5, 0.05);
            sound(p, SoundEvents.SLIME_SQUISH, 1.0F, 0.6F);
            p.displayClientMessage(Component.translatable("message.zalvoro.body_blade_on"), true);
            return true;
        });
        // SLIME. Toxic Touch: opens the toxic-touch window for 15 seconds.
        reg(SubRace.ACID_SLIME, "toxic_touch", 2, Spell.School.SWAMP, 600, (p, power) -> {
            // 300 ticks, the 15-second toxic window.
            mark(p, "zalvoro.toxicUntil", 300);
            lvl(p).sendParticles(ParticleTypes.SNEEZE, p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
            sound(p, SoundEvents.SLIME_BLOCK_BREAK, 1.0F, 0.8F);
            return true;
        });
        // SLIME. Liquid Form: invisibility and speed.
        reg(SubRace.ACID_SLIME, "liquid_form", 4, Spell.School.SWAMP, 1200, (p, power) -> {
            buff(p, MobEffects.INVISIBILITY, 200, 0);
            buff(p, MobEffects.MOVEMENT_SPEED, 200, 0);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 0.5, p.getZ(), 40, 0.5, 0.3, 0.5, 0.05);
            sound(p, SoundEvents.SLIME_JUMP, 1.0F, 0.5F);
            return true;
        });
        // SLIME. Gel Bulwark: resistance and absorption.
        reg(SubRace.ACID_SLIME, "gel_bulwark", 4, Spell.School.SWAMP, 1800, (p, power) -> {
            // Resistance II and Absorption II for 20 seconds.
            buff(p, MobEffects.DAMAGE_RESISTANCE, 400, 1);
            buff(p, MobEffects.ABSORPTION, 400, 1);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 1.0, p.getZ(), 40, 0.5, 0.8, 0.5, 0.05);
            sound(p, SoundEvents.SLIME_BLOCK_PLACE, 1.0F, 0.6F);
            return true;
        });

        // Tusked Orc.

        // ORC. Boar Charge: dash forward; foes in the path take the hit.
        reg(SubRace.TUSKED_ORC, "boar_charge", 1, Spell.School.MARTIAL, 160, (p, power) -> {
            // Only the horizontal part of the view counts, so the charge never climbs or dives.
            Vec3 dir = p.getLookAngle().multiply(1, 0, 1);
            // Looking almost straight up or down leaves no horizontal direction, so the cast fails
            // before moving the caster.
            if (dir.lengthSqr() < 1.0E-4) return false;
            dir = dir.normalize();
            // Speed 1.6 along the ground with a 0.2 hop.
            p.setDeltaMovement(dir.scale(1.6).add(0, 0.2, 0));
            p.hurtMarked = true;
            // The caster has not moved yet, so hits are measured from where the charge begins.
            Vec3 from = p.position();
            // Damage is the caster's attack damage times 1.2, not scaled by power.
            float dmg = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.2F;
            // The search circle, 4 blocks around a point 3 ahead, covers the whole corridor tested
            // below.
            for (LivingEntity e : SpellHelper.foesAround(p, from.add(dir.scale(3.0)), 4.0)) {
                Vec3 rel = e.position().subtract(from);
                double along = rel.dot(dir);
                // A foe is hit only inside a corridor from 0.5 behind to 6.5 ahead and at most 1.6
                // to either side. Example: 5 ahead and 1 aside is hit; 7 ahead or 2 aside is
                // skipped.
                if (along < -0.5 || along > 6.5 || rel.subtract(dir.scale(along)).horizontalDistance() > 1.6) continue;
                SpellHelper.physicalDamage(p, e, dmg);
                // The reversed direction pushes the foe along the charge, since vanilla knockback
                // pushes away from the given vector.
                e.knockback(1.2, -dir.x, -dir.z);
            }
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.3, p.getZ(), 12, 0.4, 0.1, 0.4, 0.02);
            sound(p, SoundEvents.HOGLIN_ANGRY, 1.0F, 0.9F);
            return true;
        });
        // ORC. Horde Cry: buff nearby allies; stronger with three or more others around.
        reg(SubRace.TUSKED_ORC, "horde_cry", 3, Spell.School.MARTIAL, 1200, (p, power) -> {
            List<LivingEntity> allies = SpellHelper.alliesAround(p, 12.0);
            // amp 1, Strength II, only when the ally list holds at least four entries; with fewer,
            // Strength I.
            int amp = allies.size() - 1 >= 3 ? 1 : 0;
            for (LivingEntity a : allies) {
                buff(a, MobEffects.DAMAGE_BOOST, 400, amp);
                buff(a, MobEffects.MOVEMENT_SPEED, 400, 0);
            }
            lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 1.8, p.getZ(), 8, 0.6, 0.3, 0.6, 0.0);
            sound(p, SoundEvents.HOGLIN_ANGRY, 1.2F, 0.6F);
            return true;
        });
        // ORC. Brute Endurance: resistance, regeneration and absorption.
        reg(SubRace.TUSKED_ORC, "brute_endurance", 4, Spell.School.MARTIAL, 1800, (p, power) -> {
            buff(p, MobEffects.DAMAGE_RESISTANCE, 400, 0);
            buff(p, MobEffects.REGENERATION, 200, 0);
            buff(p, MobEffects.ABSORPTION, 400, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.4, 0.6, 0.4, 0.1);
            sound(p, SoundEvents.PIGLIN_BRUTE_ANGRY, 1.0F, 0.8F);
            return true;
        });

        // Mire Vermian.

        // WORM. Slime Spit: a slowing bolt.
        reg(SubRace.MIRE_VERMIAN, "slime_spit", 1, Spell.School.SWAMP, 120, (p, power) -> {
            // 12-block target; 5 times power damage and Slowness II for 6 seconds.
            LivingEntity t = SpellHelper.lookTarget(p, 12.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.magicDamage(p, null, t, 5.0F * power, false);
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 1), p);
            SpellHelper.particleLine(lvl(p), ParticleTypes.ITEM_SLIME,
                    p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(), 0.4);
            sound(p, SoundEvents.SLIME_SQUISH_SMALL, 1.0F, 0.6F);
            return true;
        });
        // WORM. Constrict: damage and bind the target.
        reg(SubRace.MIRE_VERMIAN, "constrict", 3, Spell.School.SWAMP, 600, (p, power) -> {
            // 4-block reach; damage is attack damage times 1.5, unscaled by power.
            LivingEntity t = SpellHelper.lookTarget(p, 4.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.physicalDamage(p, t,
                    (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.5F);
            // Slowness X binds bosses for 1 second and others for 3.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MobLevelEvents.isBoss(t) ? 20 : 60, 9), p);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, t.getX(), t.getY() + 1.0, t.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
            sound(p, SoundEvents.SLIME_ATTACK, 1.0F, 0.5F);
            return true;
        });
        // WORM. Molt: shed all harmful effects and regenerate.
        reg(SubRace.MIRE_VERMIAN, "molt", 4, Spell.School.SWAMP, 1800, (p, power) -> {
            // Iterates over a copy, because removing effects from the live collection while
            // iterating it would fail.
            for (net.minecraft.world.effect.MobEffectInstance inst : new ArrayList<>(p.getActiveEffects())) {
                // Only harmful effects go; beneficial and neutral ones stay.
                if (inst.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                    p.removeEffect(inst.getEffect());
                }
            }
            // Regeneration II for 10 seconds follows the cleanse.
            buff(p, MobEffects.REGENERATION, 200, 1);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.4, 0.8, 0.4, 0.05);
            sound(p, SoundEvents.HONEY_BLOCK_BREAK, 1.0F, 0.7F);
            return true;
        });

        // High Vermian.

        // HI-WORM. Elemental Bolt: a cheap, fast bolt that alternates fire and frost.
        reg(SubRace.HIGH_VERMIAN, "elemental_bolt", 1, Spell.School.ARCANE, 60, (p, power) -> {
            // 20-block reach; without a target the cast fails and the counter does not advance.
            LivingEntity t = SpellHelper.lookTarget(p, 20.0, true);
            if (t == null) { noTarget(p); return false; }
            // getInt returns 0 when the key is absent, so the first bolt is fire. The counter
            // advances before the damage: casts 1, 2, 3 deal fire, frost, fire.
            int n = p.getPersistentData().getInt("ogr_vermian_element");
            p.getPersistentData().putInt("ogr_vermian_element", n + 1);
            // After the counter wraps past the int maximum, odd negatives give -1 rather than 1
            // and still pick frost, so the alternation holds.
            Element element = n % 2 == 0 ? Element.FIRE : Element.FROST;
            ElementalDamage.deal(p, t, 6.0F * power, element);
            SpellHelper.particleLine(lvl(p),
                    element == Element.FIRE ? ParticleTypes.FLAME : ParticleTypes.SNOWFLAKE,
                    p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(), 0.4);
            sound(p, element == Element.FIRE ? SoundEvents.BLAZE_SHOOT : SoundEvents.PLAYER_HURT_FREEZE,
                    0.8F, 1.2F);
            return true;
        });
        // HI-WORM. Mire Storm: frost damage and slow around the target, or at the end of the caster's view.
        reg(SubRace.HIGH_VERMIAN, "mire_storm", 3, Spell.School.ARCANE, 600, (p, power) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 24.0, true);
            // Without a target the storm lands at the end of a 24-block view line, so this cast
            // has no failure path.
            Vec3 center = t != null ? t.position() : SpellHelper.lookEnd(p, 24.0);
            // Every foe within 6 blocks of that center takes 5 times power frost damage and 5
            // seconds of Slowness II.
            for (LivingEntity e : SpellHelper.foesAround(p, center, 6.0)) {
                ElementalDamage.deal(p, e, 5.0F * power, Element.FROST);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), p);
            }
            lvl(p).sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 1.0, center.z, 60, 3.0, 1.0, 3.0, 0.05);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, center.x, center.y + 0.5, center.z, 40, 3.0, 0.5, 3.0, 0.05);
            sound(p, SoundEvents.PLAYER_HURT_FREEZE, 1.0F, 0.6F);
            return true;
        });
        // HI-WORM. Elemental Mastery: arcane power and mana regeneration.
        reg(SubRace.HIGH_VERMIAN, "elemental_mastery", 5, Spell.School.ARCANE, 2400, (p, power) -> {
            buff(p, ModEffects.ARCANE_POWER, 600, 0);
            buff(p, ModEffects.MANA_REGENERATION, 600, 0);
            lvl(p).sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1.0, p.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
            lvl(p).sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 1.0, p.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
            sound(p, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 0.8F);
            return true;
        });

        // Snow Simian.

        // Leap forward and up, without fall damage.
        reg(SubRace.SNOW_SIMIAN, "simian_leap", 1, Spell.School.MARTIAL, 120, (p, power) -> {
            // Only the horizontal look counts; unlike the charges, a straight up or down look
            // still leaps, just vertically.
            Vec3 dir = p.getLookAngle().multiply(1, 0, 1);
            if (dir.lengthSqr() < 1.0E-4) dir = Vec3.ZERO; else dir = dir.normalize();
            // Horizontal speed 1.4 with a strong 0.9 lift.
            p.setDeltaMovement(dir.scale(1.4).add(0, 0.9, 0));
            p.hurtMarked = true;
            // Clears fall distance gathered before the leap; distance gathered on the way back
            // down is not cleared by this line.
            p.resetFallDistance();
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(), 10, 0.3, 0.1, 0.3, 0.02);
            sound(p, SoundEvents.GOAT_LONG_JUMP, 1.0F, 0.9F);
            return true;
        });
        // Primal Roar: weaken and slow nearby foes.
        reg(SubRace.SNOW_SIMIAN, "primal_roar", 3, Spell.School.MARTIAL, 600, (p, power) -> {
            // Counts affected foes so that an empty area fails the cast.
            int n = 0;
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 8.0)) {
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0), p);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 0), p);
                n++;
            }
            if (n == 0) { noTarget(p); return false; }
            SpellHelper.particleRing(lvl(p), ParticleTypes.SONIC_BOOM, p.position().add(0, 1, 0), 3.0, 8);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 1.4F);
            return true;
        });
        // Primal Frenzy: strength, haste and speed.
        reg(SubRace.SNOW_SIMIAN, "primal_frenzy", 4, Spell.School.MARTIAL, 1800, (p, power) -> {
            buff(p, MobEffects.DAMAGE_BOOST, 300, 0);
            buff(p, MobEffects.DIG_SPEED, 300, 1);
            buff(p, MobEffects.MOVEMENT_SPEED, 300, 0);
            lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 1.8, p.getZ(), 6, 0.5, 0.3, 0.5, 0.0);
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 1.0F);
            return true;
        });

        // Abelion Bafolk.

        // Ram Charge: dash forward and ram foes just ahead.
        reg(SubRace.ABELION_BAFOLK, "ram_charge", 1, Spell.School.MARTIAL, 200, (p, power) -> {
            // A zero horizontal look gives a zero direction, so the ram becomes a vertical hop and
            // strikes foes around the caster.
            Vec3 dir = p.getLookAngle().multiply(1, 0, 1);
            if (dir.lengthSqr() < 1.0E-4) dir = Vec3.ZERO; else dir = dir.normalize();
            p.setDeltaMovement(dir.scale(1.6).add(0, 0.25, 0));
            p.hurtMarked = true;
            // Attack damage times 1.5, not scaled by power.
            float dmg = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.5F;
            int n = 0;
            // Foes within 2.2 blocks of a point 2 ahead each take the blow, a knockback along the
            // dash and 2 seconds of Slowness II.
            for (LivingEntity e : SpellHelper.foesAround(p, p.position().add(dir.scale(2.0)), 2.2)) {
                SpellHelper.physicalDamage(p, e, dmg);
                e.knockback(1.2, -dir.x, -dir.z);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), p);
                n++;
            }
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(), 10, 0.3, 0.1, 0.3, 0.02);
            // The impact sound plays only if something was hit; the cast succeeds either way.
            sound(p, n > 0 ? SoundEvents.GOAT_RAM_IMPACT : SoundEvents.GOAT_PREPARE_RAM, 1.0F, 1.0F);
            return true;
        });
        // Mountain Stride: jump boost and speed.
        reg(SubRace.ABELION_BAFOLK, "mountain_stride", 2, Spell.School.MARTIAL, 600, (p, power) -> {
            buff(p, MobEffects.JUMP, 400, 1);
            buff(p, MobEffects.MOVEMENT_SPEED, 400, 0);
            // Fall distance gathered so far is cleared at cast time.
            p.resetFallDistance();
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(), 8, 0.3, 0.1, 0.3, 0.02);
            sound(p, SoundEvents.GOAT_LONG_JUMP, 1.0F, 1.1F);
            return true;
        });
        // Fleece Guard: opens the fleece window for 15 seconds, with resistance.
        reg(SubRace.ABELION_BAFOLK, "fleece_guard", 4, Spell.School.MARTIAL, 1200, (p, power) -> {
            // Same stamp pattern as mark(): game time plus 300 ticks, 15 seconds, under its own
            // key.
            p.getPersistentData().putLong("ogr_fleece_until", p.level().getGameTime() + 300L);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 0);
            lvl(p).sendParticles(ParticleTypes.WHITE_ASH, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.5, 0.7, 0.5, 0.02);
            sound(p, SoundEvents.GOAT_AMBIENT, 1.0F, 0.8F);
            return true;
        });

        // Burrow Ferrat.

        // Gnaw: a biting strike that breaks armor and causes bleeding.
        reg(SubRace.BURROW_FERRAT, "gnaw", 1, Spell.School.MARTIAL, 160, (p, power) -> {
            // 4-block reach; damage is attack damage times 1.2.
            LivingEntity t = SpellHelper.lookTarget(p, 4.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.physicalDamage(p, t,
                    (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.2F);
            t.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, 160, 0), p);
            t.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 0), p);
            lvl(p).sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1.0, t.getZ(), 12, 0.3, 0.4, 0.3, 0.2);
            sound(p, SoundEvents.FOX_BITE, 1.0F, 0.7F);
            return true;
        });
        // Bristle: opens the bristle window for 15 seconds, with resistance.
        reg(SubRace.BURROW_FERRAT, "bristle", 3, Spell.School.MARTIAL, 900, (p, power) -> {
            // Same expiry-stamp pattern as Fleece Guard, 300 ticks.
            p.getPersistentData().putLong("ogr_bristle_until", p.level().getGameTime() + 300L);
            buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1.0, p.getZ(), 30, 0.5, 0.7, 0.5, 0.2);
            sound(p, SoundEvents.ARMOR_EQUIP_IRON.value(), 1.0F, 0.6F);
            return true;
        });
        // Pack Rush: speed and strength for nearby allies.
        reg(SubRace.BURROW_FERRAT, "pack_rush", 4, Spell.School.MARTIAL, 1500, (p, power) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 12.0)) {
                buff(a, MobEffects.MOVEMENT_SPEED, 300, 1);
                buff(a, MobEffects.DAMAGE_BOOST, 300, 0);
            }
            lvl(p).sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 0.5, p.getZ(), 20, 1.0, 0.3, 1.0, 0.02);
            sound(p, SoundEvents.SILVERFISH_AMBIENT, 1.5F, 0.6F);
            return true;
        });

        // Cliff Pterian.

        // Wind Blade: a ranged cut that breaks armor.
        reg(SubRace.CLIFF_PTERIAN, "wind_blade", 1, Spell.School.ARCANE, 100, (p, power) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 16.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.physicalDamage(p, t, 5.0F * power);
            t.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, 120, 0), p);
            SpellHelper.particleLine(lvl(p), ParticleTypes.SWEEP_ATTACK,
                    p.getEyePosition().add(0, -0.3, 0), t.getBoundingBox().getCenter(), 1.2);
            sound(p, SoundEvents.BREEZE_SHOOT, 1.0F, 1.2F);
            return true;
        });
        // Shredding Gust: damage and knock back foes in front of the caster.
        reg(SubRace.CLIFF_PTERIAN, "shredding_gust", 3, Spell.School.ARCANE, 400, (p, power) -> {
            Vec3 look = p.getLookAngle();
            int n = 0;
            for (LivingEntity e : SpellHelper.foesAround(p, p.position(), 6.0)) {
                Vec3 to = e.position().subtract(p.position());
                // A dot product of at least 0.5 keeps foes within 60 degrees of the view: a foe
                // straight ahead scores 1, one directly to the side 0 and is skipped. The look
                // includes pitch, so aiming high narrows what counts as in front.
                if (to.lengthSqr() < 1.0E-4 || to.normalize().dot(look) < 0.5) continue;
                SpellHelper.physicalDamage(p, e, 4.0F * power);
                // The reversed look pushes foes away along the view.
                e.knockback(1.4, -look.x, -look.z);
                n++;
            }
            // If no foe was in front, the cast fails.
            if (n == 0) { noTarget(p); return false; }
            lvl(p).sendParticles(ParticleTypes.GUST, p.getX() + look.x * 3, p.getY() + 1, p.getZ() + look.z * 3,
                    6, 1.0, 0.5, 1.0, 0.0);
            sound(p, net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.0F, 0.8F);
            return true;
        });
        // Updraft: launch upward and fall slowly.
        reg(SubRace.CLIFF_PTERIAN, "updraft", 4, Spell.School.ARCANE, 600, (p, power) -> {
            // Only vertical speed is replaced, with 1.4; horizontal momentum is kept.
            p.setDeltaMovement(p.getDeltaMovement().x, 1.4, p.getDeltaMovement().z);
            p.hurtMarked = true;
            buff(p, MobEffects.SLOW_FALLING, 160, 0);
            lvl(p).sendParticles(ParticleTypes.GUST, p.getX(), p.getY(), p.getZ(), 4, 0.5, 0.2, 0.5, 0.0);
            sound(p, SoundEvents.BREEZE_JUMP, 1.0F, 1.0F);
            return true;
        });

        // Delver Talpian.

        // Burrow: dig up to six blocks ahead, or straight up or down when looking steeply.
        reg(SubRace.DELVER_TALPIAN, "burrow", 1, Spell.School.MARTIAL, 200, (p, power) -> {
            Vec3 look = p.getLookAngle();
            // A vertical look component above 0.75 digs straight up or down; otherwise the dig
            // follows the horizontal facing taken from the yaw.
            boolean vertical = Math.abs(look.y) > 0.75;
            net.minecraft.core.Direction dir = vertical
                    ? (look.y < 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP)
                    : net.minecraft.core.Direction.fromYRot(p.getYRot());
            net.minecraft.core.BlockPos start = p.blockPosition();
            int dug = 0;
            for (int i = 1; i <= 6; i++) {
                // Digging up starts two blocks above the feet block, past the caster's head, so
                // step 1 reaches start.above(2); down and sideways steps start at the adjacent
                // block.
                net.minecraft.core.BlockPos base = vertical ? start.relative(dir,
                        dir == net.minecraft.core.Direction.UP ? i + 1 : i) : start.relative(dir, i);
                // Sideways digs clear two blocks high per step, up to 12 blocks; vertical digs
                // clear one per step, up to 6.
                for (int h = 0; h < (vertical ? 1 : 2); h++) {
                    net.minecraft.core.BlockPos pos = base.above(h);
                    net.minecraft.world.level.block.state.BlockState st = p.level().getBlockState(pos);
                    float hard = st.getDestroySpeed(p.level(), pos);
                    // Skips air, unbreakable blocks with negative hardness, and anything harder
                    // than 50. A skipped block does not end the dig; later steps still run.
                    if (st.isAir() || hard < 0.0F || hard > 50.0F) continue;
                    // Blocks holding a block entity are never dug.
                    if (p.level().getBlockEntity(pos) != null) continue;
                    // Only blocks tagged as mineable with a pickaxe or a shovel qualify.
                    if (!st.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE)
                            && !st.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_SHOVEL)) continue;
                    // Breaking goes through the player's game mode, and a block counts only when
                    // that reports success.
                    if (p.gameMode.destroyBlock(pos)) dug++;
                }
            }
            // If nothing was broken the cast fails, with no particles or sound.
            if (dug == 0) return false;
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 1, p.getZ(), 10, 0.4, 0.4, 0.4, 0.02);
            sound(p, SoundEvents.GRAVEL_BREAK, 1.2F, 0.7F);
            return true;
        });
        // Metal Claws: a heavy strike, stronger with better fur, that breaks armor and causes bleeding.
        reg(SubRace.DELVER_TALPIAN, "metal_claws", 3, Spell.School.MARTIAL, 300, (p, power) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 4.0, true);
            if (t == null) { noTarget(p); return false; }
            // Flat bonus of 2 plus the fur's power: a fur power of 3 adds 5 on top of attack
            // damage times 1.5.
            float claws = 2.0F + 1.0F * TalpianTraits.fur(p).power;
            SpellHelper.physicalDamage(p, t,
                    (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                            * 1.5F + claws);
            t.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, 200, 0), p);
            t.addEffect(new MobEffectInstance(ModEffects.BLEEDING, 100, 1), p);
            lvl(p).sendParticles(ParticleTypes.CRIT, t.getX(), t.getY() + 1.0, t.getZ(), 14, 0.3, 0.4, 0.3, 0.2);
            sound(p, SoundEvents.IRON_GOLEM_ATTACK, 1.0F, 1.3F);
            return true;
        });
        // Iron Hide: resistance and absorption.
        reg(SubRace.DELVER_TALPIAN, "iron_hide", 5, Spell.School.MARTIAL, 900, (p, power) -> {
            // Resistance II and Absorption II for 15 seconds.
            buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 1);
            buff(p, MobEffects.ABSORPTION, 300, 1);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1, p.getZ(), 30, 0.5, 0.7, 0.5, 0.2);
            sound(p, SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1.0F, 0.7F);
            return true;
        });

        // Talpian Rider.

        // Tireless Sprint: speed and jump boost; the mount gets speed too.
        reg(SubRace.TALPIAN_RIDER, "tireless_sprint", 1, Spell.School.MARTIAL, 600, (p, power) -> {
            buff(p, MobEffects.MOVEMENT_SPEED, 600, 1);
            buff(p, MobEffects.JUMP, 600, 0);
            Entity vehicle = p.getVehicle();
            // Only a living vehicle is buffed; boats, minecarts or no vehicle at all are skipped.
            if (vehicle instanceof LivingEntity mount) {
                buff(mount, MobEffects.MOVEMENT_SPEED, 600, 1);
            }
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.2, p.getZ(), 12, 0.4, 0.1, 0.4, 0.02);
            sound(p, SoundEvents.HORSE_GALLOP, 1.0F, 1.2F);
            return true;
        });
        // Rush: dash forward, mounted or not; foes in the path take the hit.
        reg(SubRace.TALPIAN_RIDER, "rush", 3, Spell.School.MARTIAL, 200, (p, power) -> {
            Vec3 dir = p.getLookAngle().multiply(1, 0, 1);
            // Fails before moving when the view has no horizontal part.
            if (dir.lengthSqr() < 1.0E-4) return false;
            dir = dir.normalize();
            // When riding, the vehicle gets the push instead of the rider.
            Entity mover = p.getVehicle() != null ? p.getVehicle() : p;
            mover.setDeltaMovement(dir.scale(2.0).add(0, 0.2, 0));
            mover.hurtMarked = true;
            // Hit tests still measure from the rider's own position.
            Vec3 from = p.position();
            float dmg = (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.3F;
            // The 5-block circle around a point 4 ahead covers the corridor: 0.5 behind to 8.5
            // ahead, at most 1.8 to the side. Damage is attack damage times 1.3.
            for (LivingEntity e : SpellHelper.foesAround(p, from.add(dir.scale(4.0)), 5.0)) {
                Vec3 rel = e.position().subtract(from);
                double along = rel.dot(dir);
                if (along < -0.5 || along > 8.5 || rel.subtract(dir.scale(along)).horizontalDistance() > 1.8) continue;
                SpellHelper.physicalDamage(p, e, dmg);
                e.knockback(1.4, -dir.x, -dir.z);
            }
            lvl(p).sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.3, p.getZ(), 14, 0.5, 0.1, 0.5, 0.02);
            sound(p, SoundEvents.RAVAGER_STEP, 1.2F, 1.1F);
            return true;
        });
        // Stampede: buff nearby allies and their mounts.
        reg(SubRace.TALPIAN_RIDER, "stampede", 5, Spell.School.MARTIAL, 1200, (p, power) -> {
            for (LivingEntity a : SpellHelper.alliesAround(p, 12.0)) {
                buff(a, MobEffects.MOVEMENT_SPEED, 300, 1);
                buff(a, MobEffects.DIG_SPEED, 300, 0);
                buff(a, MobEffects.DAMAGE_BOOST, 300, 0);
                Entity vehicle = a.getVehicle();
                if (vehicle instanceof LivingEntity mount) {
                    buff(mount, MobEffects.MOVEMENT_SPEED, 300, 1);
                }
            }
            sound(p, SoundEvents.RAVAGER_ROAR, 1.0F, 1.2F);
            return true;
        });

        // Glyph Elytrian.

        // Glyph Bolt: a fireball at the target, or along the caster's view.
        reg(SubRace.GLYPH_ELYTRIAN, "glyph_bolt", 1, Spell.School.ARCANE, 100, (p, power) -> {
            LivingEntity t = SpellHelper.lookTarget(p, 24.0, true);
            // Aims at the target's center from the eye, or along the view when nothing is
            // targeted; the cast has no failure path.
            Vec3 dir = t != null ? t.getBoundingBox().getCenter().subtract(p.getEyePosition()) : p.getLookAngle();
            // The target, possibly null, goes on to SpellProjectile.shoot with 7 times power
            // damage.
            SpellProjectile.shoot(p,
                    SpellProjectile.Kind.FIREBALL, 7.0F * power, dir, 1.3F, t);
            sound(p, SoundEvents.BLAZE_SHOOT, 0.8F, 1.3F);
            return true;
        });
        // Carapace Ward: resistance and absorption.
        reg(SubRace.GLYPH_ELYTRIAN, "carapace_ward", 3, Spell.School.MARTIAL, 600, (p, power) -> {
            buff(p, MobEffects.DAMAGE_RESISTANCE, 160, 1);
            buff(p, MobEffects.ABSORPTION, 160, 0);
            lvl(p).sendParticles(ParticleTypes.CRIT, p.getX(), p.getY() + 1, p.getZ(), 20, 0.5, 0.7, 0.5, 0.1);
            sound(p, SoundEvents.ARMOR_EQUIP_TURTLE.value(), 1.0F, 0.8F);
            return true;
        });
        // Glyph Storm: three bolts, one per closest foe, thrown together.
        reg(SubRace.GLYPH_ELYTRIAN, "glyph_storm", 5, Spell.School.ARCANE, 1200, (p, power) -> {
            // Copied into a new list so it can be sorted.
            List<LivingEntity> foes = new ArrayList<>(SpellHelper.foesAround(p, p.position(), 16.0));
            // No foe within 16 blocks fails the cast.
            if (foes.isEmpty()) { noTarget(p); return false; }
            // Nearest first by squared distance, so the fireball goes to the closest foe, the
            // magic arrow to the second and the swamp bolt to the third.
            foes.sort(Comparator.comparingDouble(e -> e.distanceToSqr(p)));
            var kinds = new SpellProjectile.Kind[] {
                    SpellProjectile.Kind.FIREBALL,
                    SpellProjectile.Kind.MAGIC_ARROW,
                    SpellProjectile.Kind.SWAMP };
            // With fewer than three foes only that many bolts fly; a single foe gets just the
            // fireball, at 9 times power.
            for (int i = 0; i < Math.min(3, foes.size()); i++) {
                LivingEntity t = foes.get(i);
                SpellProjectile.shoot(p, kinds[i], 9.0F * power,
                        t.getBoundingBox().getCenter().subtract(p.getEyePosition()), 1.2F, t);
            }
            lvl(p).sendParticles(ParticleTypes.ENCHANT, p.getX(), p.getY() + 1.2, p.getZ(), 40, 0.6, 0.8, 0.6, 0.6);
            sound(p, SoundEvents.EVOKER_CAST_SPELL, 1.0F, 1.2F);
            return true;
        });

        // Cobra Ophidian.

        // Venom Fang: a poisoning bite.
        reg(SubRace.COBRA_OPHIDIAN, "venom_fang", 1, Spell.School.MARTIAL, 200, (p, power) -> {
            // 4-block bite for attack damage times 1.2, then Poison II for 6 seconds.
            LivingEntity t = SpellHelper.lookTarget(p, 4.0, true);
            if (t == null) { noTarget(p); return false; }
            SpellHelper.physicalDamage(p, t,
                    (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.2F);
            t.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 1), p);
            lvl(p).sendParticles(ParticleTypes.ITEM_SLIME, t.getX(), t.getY() + 1, t.getZ(), 10, 0.3, 0.4, 0.3, 0.05);
            sound(p, SoundEvents.CAT_HISS, 1.0F, 0.8F);
            return true;
        });
        // Cobra Hood: weakness and slowness for all foes around.
        reg(SubRace.COBRA_OPHIDIAN, "cobra_hood", 3, Spell.School.MARTIAL, 600, (p, power) -> {
            // All foes within 8 blocks, fetched once; an empty list fails the cast.
            List<LivingEntity> foes = SpellHelper.foesAround(p, p.position(), 8.0);
            if (foes.isEmpty()) { noTarget(p); return false; }
            for (LivingEntity e : foes) {
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0), p);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 0), p);
            }
            sound(p, SoundEvents.CAT_HISS, 1.4F, 0.6F);
            return true;
        });
        // Spear Lunge: lunge forward and poison the nearest foe in the path.
        reg(SubRace.COBRA_OPHIDIAN, "spear_lunge", 5, Spell.School.MARTIAL, 400, (p, power) -> {
            Vec3 dir = p.getLookAngle().multiply(1, 0, 1);
            // Fails before moving when looking straight up or down.
            if (dir.lengthSqr() < 1.0E-4) return false;
            dir = dir.normalize();
            p.setDeltaMovement(dir.scale(1.6).add(0, 0.15, 0));
            p.hurtMarked = true;
            Vec3 from = p.position();
            LivingEntity hit = null;
            double best = Double.MAX_VALUE;
            // The circle around a point 3.5 ahead with radius 4.5 covers the lane from 0 to 7
            // ahead and 1.5 to either side.
            for (LivingEntity e : SpellHelper.foesAround(p, from.add(dir.scale(3.5)), 4.5)) {
                Vec3 rel = e.position().subtract(from);
                double along = rel.dot(dir);
                // Unlike the charges, nothing behind the start point counts.
                if (along < 0 || along > 7.0 || rel.subtract(dir.scale(along)).horizontalDistance() > 1.5) continue;
                // Keeps the foe with the smallest distance along the lane, so only the first in
                // line is struck.
                if (along < best) { best = along; hit = e; }
            }
            // With no foe in the lane the lunge still moves the caster and succeeds.
            if (hit != null) {
                // Attack damage times 1.8 plus Poison II for 5 seconds, to that one foe only.
                SpellHelper.physicalDamage(p, hit,
                        (float) p.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) * 1.8F);
                hit.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1), p);
                lvl(p).sendParticles(ParticleTypes.SWEEP_ATTACK, hit.getX(), hit.getY() + 1, hit.getZ(), 1, 0, 0, 0, 0);
            }
            sound(p, net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(), 1.0F, 1.1F);
            return true;
        });

        // Frost Insectoid.

        // Piercing Icicles: icicles at the aimed target.
        reg(SubRace.FROST_INSECTOID, "piercing_icicles", 1, Spell.School.ARCANE, 100, (p, power) -> {
            // The aimed entity goes to icicles as returned; the cast reports success either way.
            FrostPowers.icicles(p, FrostPowers.aimed(p, 24.0), FROST_ICICLE * power);
            return true;
        });
        // Frost Breath.
        reg(SubRace.FROST_INSECTOID, "frost_breath", 3, Spell.School.ARCANE, 300, (p, power) -> {
            // No failure path; the damage passed is FROST_BREATH times power.
            FrostPowers.breath(p, FROST_BREATH * power);
            return true;
        });
        // Ice Pillar: raised under the aimed target.
        reg(SubRace.FROST_INSECTOID, "ice_pillar", 4, Spell.School.ARCANE, 400, (p, power) -> {
            LivingEntity t = FrostPowers.aimed(p, 16.0);
            if (t == null) { noTarget(p); return false; }
            // Whatever FrostPowers.pillar returns becomes the cast result.
            return FrostPowers.pillar(p, t, FROST_PILLAR * power);
        });

        // Crimson Dragonoid.

        // Draconic Form: take dragon form.
        reg(SubRace.CRIMSON_DRAGONOID, "draconic_form", 1, Spell.School.MARTIAL, 3600, (p, power) -> {
            // Set with Integer.MAX_VALUE as its length; dragon form then widens Dragon Roar and
            // strengthens Dragon Breath.
            RacialEvents.setForm(p, RacialForm.DRAGON, Integer.MAX_VALUE);
            lvl(p).sendParticles(ParticleTypes.FLAME, p.getX(), p.getY() + 1, p.getZ(), 50, 0.6, 1.0, 0.6, 0.04);
            lvl(p).sendParticles(ParticleTypes.LARGE_SMOKE, p.getX(), p.getY() + 1, p.getZ(), 20, 0.5, 0.8, 0.5, 0.02);
            sound(p, SoundEvents.ENDER_DRAGON_GROWL, 0.8F, 1.3F);
            p.displayClientMessage(Component.translatable("message.zalvoro.dragonoid_form"), true);
            return true;
        });
        // Dragon Roar: slow, weaken and pull in nearby enemies; wider and stronger in dragon form.
        reg(SubRace.CRIMSON_DRAGONOID, "dragon_roar", 3, Spell.School.MARTIAL, 600, (p, power) -> {
            boolean form = DragonoidTraits.dragonForm(p);
            double radius = form ? 14.0 : 10.0;
            for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), radius)) {
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), p);
                e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, form ? 1 : 0), p);
                // The vector from caster to enemy goes to vanilla knockback, which pushes away
                // from it, so enemies are drawn toward the caster.
                e.knockback(0.6, e.getX() - p.getX(), e.getZ() - p.getZ());
            }
            SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, (float) radius, 24);
            sound(p, SoundEvents.ENDER_DRAGON_GROWL, 1.5F, 0.8F);
            return true;
        });
        // Dragon Breath: a fire cone, stronger in dragon form.
        reg(SubRace.CRIMSON_DRAGONOID, "dragon_breath", 5, Spell.School.MARTIAL, 400, (p, power) -> {
            boolean form = DragonoidTraits.dragonForm(p);
            // Example: power 1.0 deals 14, or 21 in dragon form.
            float dmg = DRAGON_BREATH * power * (form ? 1.5F : 1.0F);
            for (LivingEntity e : SpellHelper.enemiesInCone(p, 9.0, 35.0)) {
                // When ElementalDamage.deal reports false the enemy is not set alight, and a
                // killed enemy is not ignited either.
                if (!ElementalDamage.deal(p, e, dmg, Element.FIRE)) continue;
                if (e.isAlive()) e.igniteForSeconds(5.0F);
            }
            Vec3 eye = p.getEyePosition().add(0, -0.2, 0);
            Vec3 look = p.getLookAngle().normalize();
            // Fourteen steps from 1.0 to 8.8. The spread grows as d times tan 35 degrees times
            // 0.5, about 0.35 per block, reaching about 3.1 at the far end.
            for (double d = 1.0; d <= 9.0; d += 0.6) {
                double spread = d * Math.tan(Math.toRadians(35)) * 0.5;
                Vec3 c = eye.add(look.scale(d));
                lvl(p).sendParticles(ParticleTypes.FLAME, c.x, c.y, c.z, 6, spread, spread * 0.5, spread, 0.02);
                // Lava bits appear where the step index d / 0.6 truncates to a multiple of 3, at d
                // = 2.2, 4.0, 5.8 and 7.6.
                if ((int) (d / 0.6) % 3 == 0)
                    lvl(p).sendParticles(ParticleTypes.LAVA, c.x, c.y, c.z, 1, spread, spread * 0.5, spread, 0.0);
            }
            sound(p, SoundEvents.ENDER_DRAGON_SHOOT, 1.0F, 0.9F);
            return true;
        });

        // Lycanthropes: the three werewolf lineages share the same abilities.
        for (SubRace wolf : new SubRace[] {
                SubRace.GREY_WEREWOLF, SubRace.BLACK_WEREWOLF, SubRace.RUSSET_WEREWOLF }) {
            // Feral Senses: night vision, and every enemy nearby is outlined.
            reg(wolf, "feral_senses", 1, Spell.School.MARTIAL, 600, (p, power) -> {
                // Night Vision lasts a minute; the outline on enemies lasts 10 seconds, without
                // particles or icon.
                buff(p, MobEffects.NIGHT_VISION, 1200, 0);
                int found = 0;
                for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), 24.0)) {
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false), p);
                    found++;
                }
                sound(p, SoundEvents.WOLF_PANT, 1.0F, 0.8F);
                // Reports how many enemies were outlined, zero included; the cast succeeds either
                // way.
                p.displayClientMessage(Component.translatable("message.zalvoro.feral_senses", found), true);
                return true;
            });
            // Howl: weaken and slow nearby foes, hasten allies; wider and stronger in wolf form.
            reg(wolf, "howl", 2, Spell.School.MARTIAL, 900, (p, power) -> {
                boolean form = LycanthropeTraits.wolfForm(p);
                double radius = form ? 14.0 : 10.0;
                for (LivingEntity e : SpellHelper.enemiesAround(p, p.position(), radius)) {
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, form ? 1 : 0), p);
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 160, 0), p);
                }
                for (LivingEntity a : SpellHelper.alliesAround(p, radius)) {
                    buff(a, MobEffects.MOVEMENT_SPEED, 200, 0);
                }
                SpellFx.circle(lvl(p), p.position(), Spell.School.MARTIAL, (float) radius, 24);
                sound(p, SoundEvents.WOLF_HOWL, 1.5F, form ? 0.6F : 0.8F);
                return true;
            });
            // Wolf Form: take wolf form.
            reg(wolf, "wolf_form", 3, Spell.School.MARTIAL, 2400, (p, power) -> {
                // Casting while already transformed fails without calling takeForm.
                if (LycanthropeTraits.wolfForm(p)) return false; // already in wolf form
                // The transformation's own result decides the cast.
                return LycanthropeTraits.takeForm(p);
            });
            // Moon Frenzy: requires wolf form.
            reg(wolf, "moon_frenzy", 5, Spell.School.MARTIAL, 1500, (p, power) -> {
                // Outside wolf form the caster is told and the cast fails with no buffs.
                if (!LycanthropeTraits.wolfForm(p)) {
                    p.displayClientMessage(Component.translatable("message.zalvoro.needs_wolf_form"), true);
                    return false;
                }
                buff(p, MobEffects.DAMAGE_BOOST, 300, 1);
                buff(p, MobEffects.MOVEMENT_SPEED, 300, 1);
                buff(p, MobEffects.DAMAGE_RESISTANCE, 300, 0);
                lvl(p).sendParticles(ParticleTypes.ANGRY_VILLAGER, p.getX(), p.getY() + 1.5, p.getZ(),
                        12, 0.5, 0.4, 0.5, 0.0);
                sound(p, SoundEvents.WOLF_GROWL, 1.5F, 0.6F);
                return true;
            });
        }

        // Greater Doppelganger.

        // Memorize Form.
        reg(SubRace.GREATER_DOPPELGANGER, "memorize_form", 1, Spell.School.ARCANE, 100,
                (p, power) -> DoppelgangerForms.memorize(p));
        // True Form: drop the borrowed form.
        reg(SubRace.GREATER_DOPPELGANGER, "true_form", 1, Spell.School.ARCANE, 40, (p, power) -> {
            // Only a transformed doppelganger can revert; otherwise the caster is told and the
            // cast fails.
            if (!DoppelgangerForms.transformed(p)) {
                p.displayClientMessage(Component.translatable("message.zalvoro.doppel_already_true"), true);
                return false;
            }
            // revert is called with true, and the cast then succeeds.
            DoppelgangerForms.revert(p, true);
            return true;
        });
        // Innate copies of regular spells.
        reg(SubRace.GREATER_DOPPELGANGER, "doppel_magic_arrow", 1, Spell.School.ARCANE, 20,
                (p, power) -> innate(p, power, "magic_arrow"));
        // Each doppel_ id runs a regular spell's action under its own racial id, tier and cooldown
        // value, through innate().
        reg(SubRace.GREATER_DOPPELGANGER, "doppel_reinforcement", 2, Spell.School.ARCANE, 600,
                (p, power) -> innate(p, power, "ability_boost"));
        reg(SubRace.GREATER_DOPPELGANGER, "doppel_mana_barrier", 3, Spell.School.ARCANE, 600,
                (p, power) -> innate(p, power, "mana_barrier"));

        // Combat Automaton.

        // Targeting System: opens the targeting window for 20 seconds.
        reg(SubRace.COMBAT_AUTOMATON, "targeting_system", 1, Spell.School.MARTIAL, 600, (p, power) -> {
            // 400 ticks, the 20-second targeting window.
            mark(p, "zalvoro.aimUntil", 400);
            lvl(p).sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getEyeY(), p.getZ(),
                    8, 0.2, 0.1, 0.2, 0.05);
            sound(p, SoundEvents.SPYGLASS_USE, 1.0F, 1.2F);
            p.displayClientMessage(Component.translatable("message.zalvoro.targeting_on"), true);
            return true;
        });
        // Overdrive: speed and haste.
        reg(SubRace.COMBAT_AUTOMATON, "overdrive", 2, Spell.School.MARTIAL, 900, (p, power) -> {
            // Speed II and Haste II for 15 seconds.
            buff(p, MobEffects.MOVEMENT_SPEED, 300, 1);
            buff(p, MobEffects.DIG_SPEED, 300, 1);
            lvl(p).sendParticles(ParticleTypes.SMOKE, p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.3, 0.5, 0.3, 0.02);
            sound(p, SoundEvents.PISTON_EXTEND, 1.0F, 0.6F);
            return true;
        });
        // Self Repair: heal a share of max health, with power capped at 1.5.
        reg(SubRace.COMBAT_AUTOMATON, "self_repair", 3, Spell.School.MARTIAL, 1200, (p, power) -> {
            // Power above 1.5 adds no more healing; below that the heal scales linearly with
            // power.
            p.heal(p.getMaxHealth() * SELF_REPAIR_SHARE * Math.min(power, 1.5F));
            lvl(p).sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1, p.getZ(), 30, 0.4, 0.7, 0.4, 0.1);
            sound(p, SoundEvents.ANVIL_USE, 0.8F, 1.4F);
            return true;
        });

        // OVERLORD. Goal of All Life: starts the death clock; necromancers only.
        reg(SubRace.OVERLORD, "goal_of_all_life", 11, Spell.School.DEATH, DeathClock.COOLDOWN_TICKS, (p, power) ->
                DeathClock.start(p));
        // Makes the three-argument has() reject this ability for any class but NECROMANCER.
        REQUIRED_CLASS.put("goal_of_all_life", RpgClass.NECROMANCER);

        // HALF-ELF. Relic Heritage: starts the death clock while wielding Charon's Guidance.
        reg(SubRace.HALF_ELF, RELIC_HERITAGE, 9, Spell.School.DEATH, 96000, (p, power) -> {
            // Only an RpgWeaponItem whose definition is CHARONS_GUIDANCE in the main hand allows
            // the start, and DeathClock.start's result then decides the cast.
            var held = p.getMainHandItem().getItem();
            if (held instanceof RpgWeaponItem w && w.getDef() == com.zalvoro.item.gear.WeaponDef.CHARONS_GUIDANCE)
                return DeathClock.start(p);
            // Any other held item, or an empty hand, fails with a message.
            p.displayClientMessage(Component.translatable("message.zalvoro.relic_heritage_no_relic"), true);
            return false;
        });

        // Weaver Arachnoid.
        reg(SubRace.WEAVER_ARACHNOID, "mask_bug", 1, Spell.School.MARTIAL, 40, ArachnoidSpells::maskBug);
        // The Weaver Arachnoid actions are method references into ArachnoidSpells, whose methods
        // decide each cast's result.
        reg(SubRace.WEAVER_ARACHNOID, "spiderweb", 1, Spell.School.MARTIAL, 160, ArachnoidSpells::spiderweb);
        reg(SubRace.WEAVER_ARACHNOID, "call_of_the_brood", 2, Spell.School.SWAMP, 1200, ArachnoidSpells::brood);
        reg(SubRace.WEAVER_ARACHNOID, "slashing_spiderweb", 3, Spell.School.MARTIAL, 240, ArachnoidSpells::slashingWeb);
        reg(SubRace.WEAVER_ARACHNOID, "breath_of_fly", 5, Spell.School.MARTIAL, 600, ArachnoidSpells::breathOfFly);
    }

    /** Casts the regular spell with the given id, if it exists. */
    private static boolean innate(ServerPlayer p, float power, String spellId) {
        // An unknown spell id makes the cast fail instead of throwing.
        Spell s = Spells.get(spellId);
        // The regular spell's action runs with the caster's power unchanged; the short-circuit
        // skips it when s is null.
        return s != null && s.action().cast(p, power);
    }
}
