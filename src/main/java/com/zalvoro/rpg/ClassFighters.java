package com.zalvoro.rpg;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.entity.RevenantEntity;
import com.zalvoro.entity.SkeletonWarriorEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.magic.Spell;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Rolls an {@link RpgClass} onto eligible fighter mobs once, when they first join the world, hands them the class gear,
 * and runs a slow casting loop for classed mobs through GreatTombMagic.
 *
 * The class id is stored in persistent data under {@link #KEY}. Tomb guardians and ClassedMobs are never rolled. */
public final class ClassFighters {
    private ClassFighters() {}
    /**
     * An empty string under this key means unclassed, and both of() and hasClass() rely on that.
     */
    public static final String KEY = "zalvoro.mobClass";
    /**
     * Set even when the roll fails, so each mob gets only one chance at a class.
     */
    public static final String ROLLED = "zalvoro.mobClassRolled";
    private static final String ROBED = "zalvoro.mobClassRobed";

    /**
     * The chance of a roll succeeding; pick() can still come back null when no class fits.
     */
    public static final float CHANCE = 0.35f;
    /** Classes a mob can roll; insect tamers count TAMER_WEIGHT times in the draw. */
    private static final RpgClass[] POOL = {RpgClass.MAGE, RpgClass.PRIEST, RpgClass.ASSASSIN, RpgClass.COMMANDER, RpgClass.PALADIN, RpgClass.MONK, RpgClass.ILLUSIONIST, RpgClass.INSECT_TAMER};
    private static final int TAMER_WEIGHT = 4;

    /** Casting reach; the target must also be in line of sight. */
    private static final double CAST_RANGE = 16.0;
    /** Physical arts are only picked within this distance. */
    private static final double MELEE_REACH = 4.5;
    /** Pause after a cast or brood call, plus a random part. */
    private static final int PAUSE = 80, PAUSE_RANDOM = 60;
    /**
     * Weak keys let unloaded or dead mobs drop out of the map with no explicit cleanup.
     */
    private static final java.util.Map<Mob, Long> NEXT = new java.util.WeakHashMap<>();
    private static final java.util.Map<Mob, Map<String, Long>> READY = new java.util.WeakHashMap<>();
    /**
     * Never cleared; one entry for each race, lineage, class and level combination seen.
     */
    private static final java.util.Map<String, java.util.List<Spell>> REPERTOIRES = new java.util.HashMap<>();
    private static final int BROOD_TICKS = 1800;
    /** Radius in which a tamer's brood spiders are counted and led. */
    private static final double BROOD_RANGE = 32.0;

    /** The mob's rolled class, or null. */
    public static @Nullable RpgClass of(Entity e) {
        String id = e.getPersistentData().getString(KEY);
        return id.isEmpty() ? null : RpgClass.byId(id);
    }

    /** Whether the entity carries a class. */
    public static boolean hasClass(@Nullable Entity e) {
        return e != null && !e.getPersistentData().getString(KEY).isEmpty();
    }

    /** Which mobs may roll a class at all. */
    private static boolean eligible(Mob m) {
        // The early returns come before the role checks, so owned or summoned mobs of any race are
        // never eligible.
        if (m instanceof com.zalvoro.tomb.TombGuardian || m instanceof ClassedMob) return false;
        // Owned minions and class summons never roll.
        if (m instanceof com.zalvoro.entity.IOwnedMinion minion && minion.getOwnerUUID() != null) return false;
        if (com.zalvoro.entity.ClassSummons.ownerOf(m) != null) return false;
        if (m instanceof HumanGuardEntity h) return h.getRole() == HumanGuardEntity.Role.GUARD;
        if (m instanceof ElfEntity e) return e.getRole() == ElfEntity.Role.ARCHER;
        if (m instanceof LycanthropeEntity ly) return ly.getRole() == LycanthropeEntity.Role.HUNTER;
        if (m instanceof DwarfEntity d) return d.getRole() == DwarfEntity.Role.WARRIOR;
        if (m instanceof LizardmanEntity l) { var r = l.getRole();
            return r == LizardmanEntity.Role.WARRIOR || r == LizardmanEntity.Role.HUNTER || r == LizardmanEntity.Role.CHAMPION || r == LizardmanEntity.Role.SCOUT; }
        if (m instanceof TribesmanEntity t) { var r = t.getRole();
            return r == TribesmanEntity.Role.BERSERKER || r == TribesmanEntity.Role.KNIGHT || r == TribesmanEntity.Role.RANGER; }
        return m instanceof RevenantEntity || m instanceof SkeletonWarriorEntity;
    }

    /** Mobs that are always monks: combatant tribesmen of a strict-monk kind, and talpians. Owned ones never are. */
    private static boolean strictMonk(Mob m) {
        if (m instanceof com.zalvoro.entity.IOwnedMinion minion && minion.getOwnerUUID() != null) return false;
        if (com.zalvoro.entity.ClassSummons.ownerOf(m) != null) return false;
        if (m instanceof TribesmanEntity t) return t.strictMonks() && !t.noncombatant();
        return m instanceof com.zalvoro.monster.TalpianEntity;
    }

    /** The creature's lineage, if it has one. */
    private static @Nullable SubRace lineage(LivingEntity e) {
        return e instanceof com.zalvoro.entity.HasLineage h ? h.getLineage() : null;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob m)) return;
        var pd = m.getPersistentData();
        // Strict monks bypass ROLLED and the chance roll, so a stored class other than monk is
        // overwritten on the next join.
        if (strictMonk(m)) {
            if (!RpgClass.MONK.id.equals(pd.getString(KEY))) {
                pd.putBoolean(ROLLED, true);
                pd.putString(KEY, RpgClass.MONK.id);
                equip(m, RpgClass.MONK);
            }
        } else if (!pd.getBoolean(ROLLED) && eligible(m)) {
            pd.putBoolean(ROLLED, true); // rolled once, ever: even a failed roll is kept
            if (m.getRandom().nextFloat() < CHANCE) {
                RpgClass cls = pick(m);
                if (cls != null) {
                    pd.putString(KEY, cls.id);
                    equip(m, cls);
                }
            }
        }
        // Runs on every join; addMelee skips mobs that already have the goal.
        if (hasClass(m) && m instanceof net.minecraft.world.entity.PathfinderMob pm) addMelee(pm);
        if (hasClass(m) && !pd.getBoolean(ROBED)) robe(m, of(m)); // the robe is handed out once
    }

    /** Draws a class the mob's race and lineage allow, or null when none is allowed. */
    private static @Nullable RpgClass pick(Mob m) {
        Race race = com.zalvoro.combat.CreatureRace.of(m);
        SubRace sub = lineage(m);
        java.util.List<RpgClass> ok = new java.util.ArrayList<>();
        // With every class allowed, the list has 7 entries plus 4 tamers, so a tamer is drawn 4
        // times in 11.
        for (RpgClass c : POOL) if (c.allowedFor(race, sub)) for (int i = c == RpgClass.INSECT_TAMER ? TAMER_WEIGHT : 1; i > 0; i--) ok.add(c);
        if (ok.isEmpty()) return null; // no allowed class: the mob stays unclassed
        return ok.get(m.getRandom().nextInt(ok.size()));
    }

    /** Mages and illusionists get a full, undroppable robe set; the flag is set for every class. */
    private static void robe(Mob m, @Nullable RpgClass cls) {
        // Set before the class check, so non-robed classes are never checked again.
        m.getPersistentData().putBoolean(ROBED, true);
        ArmorSet set = null;
        if (cls == RpgClass.MAGE)            set = ArmorSet.ARCHMAGE;
        else if (cls == RpgClass.ILLUSIONIST) set = ArmorSet.WARDING_ROBE;
        if (set == null) return;
        // Every slot gets its piece of the set, or nothing.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            var item = com.zalvoro.registry.ModItems.armor(set, slot);
            // Slots with no item for the set are cleared, which removes any armour the mob had
            // before.
            m.setItemSlot(slot, item == null ? net.minecraft.world.item.ItemStack.EMPTY : new net.minecraft.world.item.ItemStack(item));
            m.setDropChance(slot, 0f);
        }
    }

    /** Puts the class weapons in the mob's hands. */
    private static void equip(Mob m, RpgClass cls) {
        var main = m.getMainHandItem();
        switch (cls) {
            case MAGE, ILLUSIONIST -> hands(m, com.zalvoro.registry.ModItems.ARCHMAGE_STAFF.get(), null);
            case PRIEST -> hands(m, com.zalvoro.registry.ModItems.TOTEM_STAFF.get(), null);
            case ASSASSIN -> hands(m, com.zalvoro.registry.ModItems.TALON_DAGGER.get(),
                    com.zalvoro.registry.ModItems.TALON_DAGGER.get());
            case PALADIN -> hands(m, com.zalvoro.registry.ModItems.HOLY_MACE.get(),
                    com.zalvoro.registry.ModItems.shield(ShieldDef.HOLY));
            case MONK -> hands(m, null, null);
            case COMMANDER -> { // keeps a melee weapon it already holds, otherwise gets a rusty spear
                // Bows and crossbows count as projectile weapons and are swapped for the spear.
                boolean melee = !main.isEmpty() && !(main.getItem() instanceof net.minecraft.world.item.ProjectileWeaponItem);
                hands(m, melee ? main.getItem() : com.zalvoro.registry.ModItems.RUSTY_SPEAR.get(), null);
            }
        }
    }

    /** Sets both hands, or empties them, and makes them undroppable. */
    private static void hands(Mob m, @Nullable net.minecraft.world.item.Item main, @Nullable net.minecraft.world.item.Item off) {
        m.setItemSlot(EquipmentSlot.MAINHAND, main == null ? net.minecraft.world.item.ItemStack.EMPTY
                : new net.minecraft.world.item.ItemStack(main));
        m.setItemSlot(EquipmentSlot.OFFHAND, off == null ? net.minecraft.world.item.ItemStack.EMPTY
                : new net.minecraft.world.item.ItemStack(off));
        m.setDropChance(EquipmentSlot.MAINHAND, 0f);
        m.setDropChance(EquipmentSlot.OFFHAND, 0f);
    }

    /** Adds the class melee goal once. */
    private static void addMelee(net.minecraft.world.entity.PathfinderMob m) {
        for (var w : m.goalSelector.getAvailableGoals())
            if (w.getGoal() instanceof ClassMelee) return;
        // Priority 3; the true flag keeps the mob following its target even when it loses sight.
        m.goalSelector.addGoal(3, new ClassMelee(m));
    }

    /** Own subclass so the goal can be recognised again. */
    private static final class ClassMelee extends net.minecraft.world.entity.ai.goal.MeleeAttackGoal {
        ClassMelee(net.minecraft.world.entity.PathfinderMob m) { super(m, 1.1D, true); }
    }

    /** Every 10 ticks: tamers lead their brood; a classed mob with a living target in range and in sight may then call
     * its brood or cast a ready spell from its repertoire. */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Checked every 10 ticks on the server only; the client level fails the ServerLevel test.
        if (!(event.getEntity() instanceof Mob m) || m.tickCount % 10 != 0
                || !(m.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        RpgClass cls = of(m);
        if (cls == null || !m.isAlive()) return;
        LivingEntity t = m.getTarget();
        // Leading the brood happens before the target check, so spiders are recalled even when the
        // tamer has no target.
        if (cls == RpgClass.INSECT_TAMER) leadBrood(m, t);
        if (t == null || !t.isAlive()) return;
        long now = level.getGameTime();
        // NEXT is a shared pause for all casting; READY holds each spell's own cooldown.
        if (NEXT.getOrDefault(m, 0L) > now) return;
        double dist = m.distanceTo(t);
        if (dist > CAST_RANGE || !m.getSensing().hasLineOfSight(t)) return;
        Race race = com.zalvoro.combat.CreatureRace.of(m);
        SubRace sub = lineage(m);
        int lvl = Passives.level(m);
        var ready = READY.computeIfAbsent(m, k -> new HashMap<>());
        // Tamers call their brood before anything else.
        if (cls == RpgClass.INSECT_TAMER && callBrood(m, level, t, lvl, now, ready)) {
            NEXT.put(m, now + PAUSE + m.getRandom().nextInt(PAUSE_RANDOM));
            return;
        }
        LivingEntity wounded = mostWounded(m);
        var pool = new java.util.ArrayList<Spell>();
        for (Spell s : repertoire(race, sub, cls, lvl)) {
            if (ready.getOrDefault(s.id(), 0L) > now) continue;
            // Support spells skip the melee-reach check and are aimed at the most wounded ally,
            // not the target.
            if (GreatTombMagic.support(s)) { if (wounded != null) pool.add(s); continue; } // support only with someone wounded
            boolean melee = com.zalvoro.magic.Spells.isPhysical(s)
                    && !TombGuardian.RANGED_ARTS.contains(s.id());
            if (melee && dist > MELEE_REACH) continue; // physical arts only at melee reach
            pool.add(s);
        }
        // A short pause even when nothing is cast.
        NEXT.put(m, now + 20);
        if (pool.isEmpty()) return;
        Spell s = pool.get(m.getRandom().nextInt(pool.size()));
        LivingEntity aim = GreatTombMagic.support(s) && wounded != null ? wounded : t;
        boolean ok = GreatTombMagic.cast(m, s, aim, com.zalvoro.magic.SpellHelper.power(m, s),
                new GreatTombMagic.Profile(race, sub, cls, lvl));
        if (ok) {
            // With a 20-tick spell cooldown, that spell is still locked for 40 ticks.
            ready.put(s.id(), now + Math.max(40, s.cooldownTicks())); // per-spell cooldown, at least 40 ticks
            NEXT.put(m, now + PAUSE + m.getRandom().nextInt(PAUSE_RANDOM));
        }
    }

    /** The living brood spiders this mob owns within BROOD_RANGE. */
    private static java.util.List<com.zalvoro.entity.BroodSpiderEntity> brood(Mob m) {
        return m.level().getEntitiesOfClass(com.zalvoro.entity.BroodSpiderEntity.class,
                m.getBoundingBox().inflate(BROOD_RANGE),
                s -> s.isAlive() && m.getUUID().equals(s.getOwnerUUID()));
    }

    /** Summons brood spiders up to two (three from level 40) when the call is off cooldown; true when it was called. */
    private static boolean callBrood(Mob m, net.minecraft.server.level.ServerLevel level, LivingEntity target,
                                     int lvl, long now, Map<String, Long> ready) {
        Spell call = com.zalvoro.magic.Spells.get("call_of_the_brood");
        if (call == null || ready.getOrDefault(call.id(), 0L) > now) return false;
        // At level 40 with one spider alive, two more are summoned, indexed 1 and 2.
        int have = brood(m).size(), max = lvl >= 40 ? 3 : 2;
        if (have >= max) return false;
        for (int i = have; i < max; i++) {
            var e = com.zalvoro.registry.ModEntities.BROOD_SPIDER.get().create(level);
            // Stops summoning if the entity type does not create a brood spider.
            if (!(e instanceof com.zalvoro.entity.BroodSpiderEntity spider)) break;
            double a = m.getRandom().nextDouble() * Math.PI * 2;
            // Each spider appears 1.5 blocks from the tamer at a random angle, with a random
            // facing.
            spider.moveTo(m.getX() + Math.cos(a) * 1.5, m.getY(), m.getZ() + Math.sin(a) * 1.5,
                    m.getRandom().nextFloat() * 360f, 0f);
            spider.setupSummon(m, lvl, BROOD_TICKS, i);
            level.addFreshEntity(spider);
            if (spider.canAttack(target)) spider.setTarget(target);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, spider.getX(), spider.getY() + 0.5,
                    spider.getZ(), 12, 0.3, 0.6, 0.3, 0.02);
            com.zalvoro.magic.SpellFx.circle(level, spider.position(),
                    com.zalvoro.magic.Spell.School.SWAMP, 1.0f + spider.kind().renderScale * 0.5f, 30);
        }
        level.playSound(null, m.getX(), m.getY(), m.getZ(), net.minecraft.sounds.SoundEvents.SPIDER_AMBIENT,
                m.getSoundSource(), 1.0f, 0.6f);
        // Even if every spider dies early, a new call waits at least BROOD_TICKS, 1800 ticks.
        ready.put(call.id(), now + Math.max(BROOD_TICKS, call.cooldownTicks())); // next call after at least BROOD_TICKS
        return true;
    }

    /** Sends idle spiders at the tamer's target, or back to the tamer when there is none and they stray too far. */
    private static void leadBrood(Mob m, @Nullable LivingEntity target) {
        for (var spider : brood(m)) {
            if (target != null && target.isAlive()) {
                if (spider.getTarget() == null && spider.canAttack(target)) spider.setTarget(target);
            } else if (spider.getTarget() == null && spider.distanceToSqr(m) > 12 * 12) {
                spider.getNavigation().moveTo(m, 1.1); // no target: follow the tamer
            }
        }
    }

    public static final double HEAL_RANGE = 10.0;
    public static final float WOUNDED = 0.6f;
    /** The friendly living entity within HEAL_RANGE with the lowest health share below WOUNDED, or null. */
    public static @Nullable LivingEntity mostWounded(Mob m) {
        LivingEntity worst = null;
        // Starting at WOUNDED means only health shares strictly below 0.6 qualify.
        float worstFrac = WOUNDED;
        for (LivingEntity e : m.level().getEntitiesOfClass(LivingEntity.class,
                m.getBoundingBox().inflate(HEAL_RANGE), e -> e.isAlive() && friendly(m, e))) {
            // The max stops division by zero when max health is 0; below 1, health is divided by
            // 1.
            float frac = e.getHealth() / Math.max(1f, e.getMaxHealth());
            if (frac < worstFrac) { worstFrac = frac; worst = e; }
        }
        return worst;
    }

    /** The spells for this race, lineage, class and level, cached per combination. */
    private static java.util.List<Spell> repertoire(@Nullable Race race, @Nullable SubRace sub, RpgClass cls, int level) {
        // The key uses the string form of each part, so null race or lineage becomes "null".
        String key = race + "|" + sub + "|" + cls + "|" + level;
        return REPERTOIRES.computeIfAbsent(key,
                k -> com.zalvoro.tomb.GreatTombMagic.copiedRepertoire(race, cls, sub, java.util.List.of(), level));
    }

    /** Whether target is on master's side: master itself always, master's own target never; enemies side with enemies
     * that are not players, everything else with non-enemies. */
    public static boolean friendly(LivingEntity master, Entity target) {
        if (target == master) return true;
        if (target instanceof LivingEntity t) {
            // The master's current target is never friendly, even if it would otherwise be on the
            // same side.
            if (master instanceof Mob mm && mm.getTarget() == t) return false;
            if (master instanceof net.minecraft.world.entity.monster.Enemy)
                return t instanceof net.minecraft.world.entity.monster.Enemy && !(t instanceof net.minecraft.world.entity.player.Player);
            return !(t instanceof net.minecraft.world.entity.monster.Enemy);
        }
        return false;
    }
}
