package com.zalvoro.entity;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.Runes;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.magic.MindControl;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.ClassTraits;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Dark-class summon behavior:
 * <ul>
 *   <li><b>Limit</b> — a cap per minion type and summoner; summoning past the cap is
 *       refused.</li>
 *   <li><b>Spread out</b> — new arrivals are scattered in a fan in front of the anchor
 *       rather than stacked on one spot.</li>
 *   <li><b>Empowerment</b> — class and rune bonuses are baked into the spawned mob's
 *       attributes.</li>
 *   <li><b>Timed</b> — every timed summon carries an expiry; {@link #onServerTick} removes
 *       it on time and {@link #onJoin} refuses one that expired while unloaded.</li>
 *   <li><b>Tamed</b> — a {@link TamableAnimal} summon is tamed by the summoner.</li>
 * </ul>
 */
public final class ClassSummons {

    private ClassSummons() {
    }

    /** Owner UUID tag. */
    public static final String OWNER = "ogr_beast_owner";

    /** Game-time the summon expires. */
    public static final String UNTIL = "ogr_beast_until";

    /** Tracked timed summons, pruned when they expire or die. */
    private static final Set<Mob> BEASTS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Mount duration in ticks — 10 minutes. */
    public static final int MOUNT_DURATION = 12_000;

    /** Whether this entity is a class summon — timed or {@linkplain RaisedAllies raised}. */
    public static boolean isSummoned(Entity e) {
        // Raised allies count as summoned even without an expiry tag, so this is true for
        // permanent raised minions too.
        return timed(e) || RaisedAllies.raised(e);
    }

    /** Whether this entity carries a summon expiry tag. */
    public static boolean timed(Entity e) {
        var d = e.getPersistentData();
        // Both the current key and the older "ogr_summon_until" key count as timed, but onJoin and
        // onServerTick only check UNTIL, so a mob with just the older key is reported as timed yet
        // never expires here.
        return d.contains(UNTIL) || d.contains("ogr_summon_until");
    }

    /**
     * Make an entity <b>permanent</b> by clearing its timed-summon tags, so it never expires or
     * gets refused by {@link #onJoin}.
     */
    public static void makePermanent(Entity e) {
        // Clearing OWNER as well means count() no longer sees the mob, so a made-permanent minion
        // frees its slot under the summon limit.
        var d = e.getPersistentData();
        d.remove(UNTIL);
        d.remove(OWNER);
        // Dropping it from the tracked set stops the tick loop from looking at it; without the
        // UNTIL tag that loop would prune it anyway on its next pass.
        if (e instanceof Mob m) BEASTS.remove(m);
    }

    /** The summoner behind a class minion, from its {@link #OWNER} tag. */
    @Nullable
    public static UUID ownerOf(Entity e) {
        var d = e.getPersistentData();
        // Null when the tag is absent, so the equals() checks in count() and summonMount() simply
        // fail for unowned mobs.
        return d.hasUUID(OWNER) ? d.getUUID(OWNER) : null;
    }

    /** The summoner's own class minions of a given type near an entity — for the summon limit. */
    private static int count(ServerPlayer p, Entity anchor, EntityType<?> type) {
        // Only live mobs of this exact type, owned by this player, within 96 blocks of the anchor
        // count. Minions farther away or in unloaded chunks do not use up the limit.
        return anchor.level().getEntitiesOfClass(Mob.class, anchor.getBoundingBox().inflate(96),
                e -> e.isAlive() && e.getType() == type && p.getUUID().equals(ownerOf(e))).size();
    }

    /** A spread-out spot in a fan in front of an entity, so arrivals don't stack. */
    private static Vec3 spot(Entity anchor, int i, int n) {
        // Yaw 0 gives base 90°, so cos/sin put the fan on the side the anchor faces.
        double base = Math.toRadians(anchor.getYRot() + 90);
        // Offsets are centred on the middle index and spaced 0.7 rad apart. For n = 3 they are
        // -0.7, 0 and +0.7; for n = 1 the single spot sits straight ahead.
        double spread = n <= 1 ? 0 : (i - (n - 1) / 2.0) * 0.7;
        double a = base + spread;
        // Every spot lies 2.5 blocks from the anchor at its feet height, with no ground check.
        return new Vec3(anchor.getX() + Math.cos(a) * 2.5, anchor.getY(),
                anchor.getZ() + Math.sin(a) * 2.5);
    }

    /**
     * Empower a class minion: the class passive ({@link ClassTraits#minionBonus}) and the
     * summoner's runes ({@link Runes#summonBonus}) stack into +max-health / +melee. With
     * {@code byLevel} the summoner's level adds further growth. Each modifier is replaced by id,
     * so re-empowering never compounds.
     */
    public static void empower(ServerPlayer owner, LivingEntity minion, boolean undead, boolean byLevel) {
        var data = owner.getData(ModAttachments.PLAYER_DATA);
        // The class passive and the rune bonus are added, not multiplied. Both are fractions of
        // the base value because the modifier uses ADD_MULTIPLIED_BASE.
        double bonus = ClassTraits.minionBonus(data.passiveClass(), undead) + Runes.summonBonus(owner);
        // Summoner-level growth, only when requested.
        double lvl = byLevel ? data.getLevel() : 0;
        // Example: bonus 0.2 at level 30 gives +0.8 max health (0.2 + 30·0.02) and +0.65 melee
        // (0.2 + 30·0.015) times base.
        modifier(minion, Attributes.MAX_HEALTH, bonus + lvl * 0.02);
        modifier(minion, Attributes.ATTACK_DAMAGE, bonus + lvl * 0.015);
        // Refills health so the raised maximum takes effect at once rather than leaving the mob
        // partly hurt.
        minion.setHealth(minion.getMaxHealth());
    }

    private static void modifier(LivingEntity e, Holder<Attribute> attr, double amount) {
        var inst = e.getAttribute(attr);
        if (inst == null) return;
        // One fixed id for all minion modifiers. Removing it first makes a second empower()
        // replace the bonus instead of stacking it.
        var id = ZalvoRo.id("class_minion");
        inst.removeModifier(id);
        // When the amount is zero no modifier is added, so an earlier bonus is simply cleared.
        if (amount != 0) {
            inst.addPermanentModifier(
                    new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Spawn up to {@code amount} minions within the summon {@code limit}, scattered around
     * the summoner, each empowered by class / runes, and bound until {@code duration}
     * elapses.
     *
     * @return {@code true} if anything was summoned; {@code false} when the limit is already full.
     */
    public static boolean summon(ServerPlayer p, EntityType<? extends Mob> type,
                                 int amount, int limit, int duration) {
        return summon(p, type, amount, limit, duration, false);
    }

    /**
     * {@link #summon(ServerPlayer, EntityType, int, int, int)} with an option to spawn the
     * minions fully <b>kitted out</b>. When {@code equip} is set, the mob spawn-finalisation runs
     * ({@link EventHooks#finalizeMobSpawn}, with {@link MobSpawnType#MOB_SUMMONED}) so the entity
     * rolls its stock gear for the local difficulty; the class {@link #empower} bonus is then
     * layered on top.
     */
    public static boolean summon(ServerPlayer p, EntityType<? extends Mob> type,
                                 int amount, int limit, int duration, boolean equip) {
        return summon(p, p, type, amount, limit, duration, equip);
    }

    /**
     * Spawn minions around an arbitrary <b>anchor</b> entity rather than the summoner. The
     * {@code owner} is still the minions' <b>master</b> — every {@link #OWNER} tag and
     * tamed-animal owner points back to it, never to the anchor.
     */
    public static boolean summon(ServerPlayer owner, LivingEntity anchor, EntityType<? extends Mob> type,
                                 int amount, int limit, int duration, boolean equip) {
        ServerPlayer p = owner;
        // A negative amount, or a limit already exceeded, gives n ≤ 0 and refuses the summon. A
        // type that fails to create still uses up one of the n slots.
        int n = Math.min(amount, limit - count(p, anchor, type));
        if (n <= 0) {
            // Only the summoner themself is told about the full limit; summons anchored on another
            // entity fail silently.
            if (anchor == p) p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        ServerLevel level = (ServerLevel) anchor.level();
        // Every minion from one call shares the same expiry tick.
        long until = level.getGameTime() + duration;
        for (int i = 0; i < n; i++) {
            Mob m = type.create(level);
            // A null from create() is skipped, yet the method still returns true if every slot was
            // skipped.
            if (m == null) continue;
            Vec3 at = spot(anchor, i, n);
            // Y comes from the anchor, not the fan spot, so minions can end up inside terrain when
            // the anchor stands on a ledge.
            m.moveTo(at.x, anchor.getY(), at.z, anchor.getYRot(), 0);
            m.getPersistentData().putUUID(OWNER, p.getUUID());
            m.getPersistentData().putLong(UNTIL, until);
            // Stay put and never be swept away by a despawn pass.
            m.setPersistenceRequired();
            if (m instanceof TamableAnimal pet) {
                // Tamed pets have their sit order cleared straight away so they follow and fight
                // instead of idling.
                pet.tame(p);
                pet.setOrderedToSit(false);
            }
            if (m instanceof BeastEntity beast) beast.setupSummon(p);
            if (equip) {
                // Gear and spawn data are rolled before the empower() modifiers, so the class
                // bonus sits on top of whatever finalisation sets.
                EventHooks.finalizeMobSpawn(m, level, level.getCurrentDifficultyAt(m.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
            }
            // Class summons get the summoner's level.
            var data = p.getData(ModAttachments.PLAYER_DATA);
            // Always true, so the empower() call below never adds summoner-level growth; the level
            // is applied through assignSummon instead.
            boolean leveled = true;
            MobLevelEvents.assignSummon(m, data.getLevel());
            // The mob is added to the world before mind control and empowerment, so those run on
            // an entity that is already live.
            level.addFreshEntity(m);
            // Tamed minions (wolves, bonded beasts) act via owner/AI, not mind-control; anything
            // else is dominated so it fights for its summoner.
            if (!(m instanceof TamableAnimal) && !(m instanceof BeastEntity)) {
                // Domination lasts for the same duration as the summon's expiry.
                MindControl.apply(p, m, MindControl.Mode.DOMINATE, duration);
            }
            // A leveled summon gets no extra summoner-level growth.
            empower(p, m, m.getType().is(EntityTypeTags.UNDEAD), !leveled);
            NecroGear.empowerSummon(p, m);
            // Tracked here so that onServerTick can expire the mob without waiting for a rejoin.
            BEASTS.add(m);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, anchor.getY() + 0.5, at.z,
                    10, 0.5, 0.5, 0.5, 0.02);
            // A swamp-themed casting circle opens around the emerging minion, sized to the creature.
            SpellFx.circle(level, new Vec3(at.x, anchor.getY(), at.z),
                    Spell.School.SWAMP, Math.max(1f, m.getBbWidth()), 30);
        }
        level.playSound(null, anchor.getX(), anchor.getY(), anchor.getZ(), summonSound(type),
                SoundSource.PLAYERS, 1f, 1f);
        return true;
    }

    /**
     * Call a summoner <b>mount / companion</b>. Unlike {@link #summon} this never duplicates:
     * if the owner already has one alive the existing one is pulled to them, otherwise a fresh
     * one is bound. The mount is then auto-mounted so the rider needs no taming step.
     *
     * @return {@code false} if no mount could be summoned.
     */
    public static boolean summonMount(ServerPlayer p, EntityType<? extends Mob> type, int duration) {
        ServerLevel level = p.serverLevel();

        // Already called? Reuse the living one instead of stacking a duplicate.
        Mob mount = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(96),
                e -> e.isAlive() && e.getType() == type && p.getUUID().equals(ownerOf(e))
        ).stream().findFirst().orElse(null);

        if (mount != null) {
            // Riders are thrown off before the teleport so nobody is carried along with it.
            mount.ejectPassengers();
            Vec3 at = spot(p, 0, 1);
            mount.teleportTo(at.x, p.getY(), at.z);
            // Recalling renews the expiry, so a mount that is called regularly never runs out.
            mount.getPersistentData().putLong(UNTIL, level.getGameTime() + duration);
            level.sendParticles(ParticleTypes.PORTAL, at.x, p.getY() + 1.0, at.z, 30, 0.5, 0.8, 0.5, 0.3);
            level.playSound(null, p.getX(), p.getY(), p.getZ(), summonSound(type), SoundSource.PLAYERS, 1f, 1f);
        } else {
            // A limit of 1 means this only fails when an owned mount of this type already exists
            // outside the search above.
            if (!summon(p, type, 1, 1, duration)) return false;  // limit already met
            // The new mount is found again within 6 blocks, which covers its 2.5-block fan spot;
            // summon() does not return the entity.
            mount = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(6),
                    e -> e.isAlive() && e.getType() == type && p.getUUID().equals(ownerOf(e))
            ).stream().findFirst().orElse(null);
        }

        // Auto-mount unless the player is already riding something.
        if (mount != null && !p.isPassenger()) {
            // Clear its fight target and stop its navigation so it stands still beneath the rider.
            mount.setTarget(null);
            mount.getNavigation().stop();
            // The player is never dismounted first, because the condition above skips this when
            // already riding.
            p.startRiding(mount);
        }
        return true;
    }

    /** Per-species summon sound. */
    private static SoundEvent summonSound(EntityType<?> type) {
        if (type == EntityType.WOLF) return SoundEvents.WOLF_HOWL;
        if (type == ModEntities.SKELETON_DRAGON.get()) return SoundEvents.WITHER_SPAWN;
        if (type == EntityType.RAVAGER) return SoundEvents.RAVAGER_ROAR;
        if (type == ModEntities.GRIFFIN.get()) return SoundEvents.PARROT_AMBIENT;
        if (type == ModEntities.NAGA.get()) return SoundEvents.CAT_HISS;
        if (type == ModEntities.BASILISK.get()) return SoundEvents.RAVAGER_ROAR;
        if (type == ModEntities.FOREST_VENERABLE.get()) return SoundEvents.PANDA_AMBIENT;
        if (type == ModEntities.BICORN.get()) return SoundEvents.HORSE_ANGRY;
        if (type == ModEntities.FENRIR.get()) return SoundEvents.WOLF_HOWL;
        if (type == ModEntities.ITZAMNA.get()) return SoundEvents.LIGHTNING_BOLT_THUNDER;
        // Any type not listed falls back to this sound.
        return SoundEvents.POLAR_BEAR_WARNING;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only mobs carrying the current UNTIL key are checked; the older key and non-mob entities
        // pass through untouched.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob m)) return;
        var d = m.getPersistentData();
        if (!d.contains(UNTIL)) return;
        // Cancelling the join keeps a summon that ran out while its chunk was unloaded from
        // reappearing.
        if (d.getLong(UNTIL) <= event.getLevel().getGameTime()) {
            // Expired while unloaded — refuse it.
            event.setCanceled(true);
        } else {
            // Timed mobs that reload get tracked again, because the weak set does not survive
            // their unload.
            BEASTS.add(m);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once a second (every 20 ticks), so a summon can outlive its expiry by up to 19
        // ticks.
        if (BEASTS.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;
        // Iterates over a snapshot copy because entries are removed during the loop.
        for (Mob m : BEASTS.toArray(new Mob[0])) {
            // Dead or removed mobs, and mobs made permanent, are pruned here without any effect.
            if (!m.isAlive() || m.isRemoved() || !m.getPersistentData().contains(UNTIL)) {
                BEASTS.remove(m);
                continue;
            }
            if (m.getPersistentData().getLong(UNTIL) <= m.level().getGameTime()) {
                if (m.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.POOF, m.getX(), m.getY() + 0.5, m.getZ(),
                            12, 0.4, 0.4, 0.4, 0.02);
                }
                // Whoever was riding it floats down gently instead of plummeting.
                for (var rider : m.getPassengers()) {
                    if (rider instanceof LivingEntity le) {
                        // 300 ticks of slow falling protect riders, such as someone on a flying
                        // mount, when it vanishes.
                        le.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0));
                    }
                }
                // discard() removes the mob without a death, so no drops or death events fire for
                // it.
                m.discard();
                BEASTS.remove(m);
            }
        }
    }

    // ------------------------------------------------------------------ no loot or XP

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Loot and XP are cancelled only for player-origin summons as SummonOrigin decides, not
        // for every mob tagged here.
        if (SummonOrigin.byPlayer(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onExperience(LivingExperienceDropEvent event) {
        if (SummonOrigin.byPlayer(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Empties the tracked set. Mobs that are still loaded become tracked again only when they next
     * join a level.
     */
    public static void clear() {
        BEASTS.clear();
    }
}
