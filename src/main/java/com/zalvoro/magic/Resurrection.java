package com.zalvoro.magic;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.ClassSummons;
import com.zalvoro.entity.CorpseEntity;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.item.RingOfResurrectionItem;
import com.zalvoro.network.payload.OpenScreenPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.ClassTraits;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The resurrection rites. They share the aimed-corpse lookup, the checks
 * and the cost handling, and bring back either a dead player or a creature.
 *
 * "Corpses" are {@link CorpseEntity} markers left where a living being
 * falls, snapshotted at death so a creature can be rebuilt from NBT.
 */
public final class Resurrection {
    private Resurrection() {}

    /** The three rites. {@code spellId} keys the spell whose mana cost is charged. */
    public enum Rite {
        /** Revived creatures lose five levels; the revived player is nauseous. */
        RAISE_DEAD("raise_dead", 5, 4.0, 0.2F, 0.1F, true),
        /** Revived creatures lose three levels; the revived player is nauseous. */
        RESURRECTION("corpse_resurrection", 3, 3.0, 0.2F, 0.1F, true),
        /** No level loss, no nausea, and half health and mana. */
        TRUE_RESURRECTION("true_resurrection", 0, 2.5F, 0.5F, 0.5F, false);

        public final String spellId;
        /** Levels the revived creature gives up. */
        public final int levelLoss;
        /** Mana per level of the body revived — the casting cost scales with it. */
        public final double manaPerLevel;
        public final float health, mana;
        /** Whether the revived player suffers nausea. */
        public final boolean nausea;

        Rite(String spellId, int levelLoss, double manaPerLevel, float health, float mana, boolean nausea) {
            this.spellId = spellId;
            this.levelLoss = levelLoss;
            this.manaPerLevel = manaPerLevel;
            this.health = health;
            this.mana = mana;
            this.nausea = nausea;
        }
    }

    /** The spell ids that resurrect somebody. */
    public static final Set<String> SPELLS = Set.of(Rite.RAISE_DEAD.spellId,
            Rite.RESURRECTION.spellId, Rite.TRUE_RESURRECTION.spellId, "delayed_resurrection");

    /** Share of the caster's max health paid when a rite is read from a scroll. */
    public static final float SCROLL_HEALTH_COST = 0.5F;
    /** The Ring of Resurrection: mana cost multiplier, and health added to a revived player. */
    public static final float RING_MANA = 0.5F, RING_HEALTH = 0.25F;

    /** Whether the class learns the rites from books. */
    public static boolean bookLearner(@Nullable RpgClass cls) {
        return cls == RpgClass.MAGE || cls == RpgClass.PALADIN;
    }

    /** This mod's entities that are not living beings and leave no corpse. */
    private static final Set<String> NOT_LIVING = Set.of(
            "mud_elemental", "gem_elemental", "great_tomb_sceptre", "platinum_armor",
            "elemental_skull", "einherjar", "archangel_flame", "dominion_authority",
            "prince_observation", "victim_angel");

    /**
     * Whether a dying creature leaves a corpse — any mob or player, except
     * spectators and creative players, the undead, automatons, golems, the
     * dragon, custom NPCs, {@link #NOT_LIVING} entities, timed summons, owned
     * minions, armour stands and anything below the world.
     */
    public static boolean leavesCorpse(LivingEntity e) {
        if (!(e instanceof Mob || e instanceof Player) || e instanceof ArmorStand) {
            return false;
        }
        if (e instanceof Player p && (p.isSpectator() || p.isCreative())) {
            return false;
        }
        if (SpellHelper.isUndead(e) || e.getType().is(EntityTypeTags.UNDEAD)) {
            return false;
        }
        Race race = e instanceof Player player ? player.getData(ModAttachments.PLAYER_DATA).passiveRace()
                : CreatureRace.of(e);
        if (race != null && (race.isUndeadLike() || race == Race.AUTOMATON)) {
            return false;
        }
        if (e instanceof AbstractGolem || e instanceof EnderDragon || e instanceof CustomNpcEntity) {
            return false;
        }
        ResourceLocation id = EntityType.getKey(e.getType());
        if ("zalvoro".equals(id.getNamespace()) && NOT_LIVING.contains(id.getPath())) {
            return false;
        }
        if (ClassSummons.timed(e)) {
            return false;
        }
        if (e instanceof IOwnedMinion m && m.getOwnerUUID() != null) {
            return false;
        }
        return e.getY() >= e.level().getMinBuildHeight();
    }

    /** Cap on corpses per level. */
    private static final int MAX_CORPSES = 150;

    /** The corpses of each level, oldest first, so the cap can drop the oldest. */
    private static final Map<ServerLevel, Deque<CorpseEntity>> CORPSES = new WeakHashMap<>();

    /** Dead players, by UUID, with the game time of their death. */
    private static final Map<UUID, Long> DEAD = new HashMap<>();

    /** Ticks after death before a player is respawned automatically (five minutes). */
    private static final int AUTO_RESPAWN = 5 * 60 * 20;

    /** Bodies of players made as they fall, before their gear is dropped; laid down with the drops. */
    private static final Map<UUID, CorpseEntity> FALLEN = new HashMap<>();

    // ---- leaving corpses behind ----

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) FALLEN.put(p.getUUID(), CorpseEntity.of(p));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity e = event.getEntity();
        CorpseEntity fallen = FALLEN.remove(e.getUUID());
        if (!(e.level() instanceof ServerLevel level) || !leavesCorpse(e)) {
            return;
        }
        CorpseEntity corpse = fallen != null ? fallen : CorpseEntity.of(e);
        // addFreshEntity returns false when the spawn is cancelled; nothing is tracked then, and a
        // dead player is not put in DEAD, so no automatic respawn is scheduled for them.
        if (!level.addFreshEntity(corpse)) {
            return; // vetoed
        }
        Deque<CorpseEntity> list = CORPSES.computeIfAbsent(level, l -> new ArrayDeque<>());
        list.addLast(corpse);
        // Corpses discarded elsewhere (revived, or removed by the world) are pruned here, so the
        // cap counts only live markers.
        list.removeIf(Entity::isRemoved);
        while (list.size() > MAX_CORPSES) {
            // Adding one at a time keeps the list at most one over the cap, so this loop normally
            // drops a single corpse, the oldest.
            list.pollFirst().discard(); // the oldest is gone first
        }
        if (e instanceof ServerPlayer p) {
            // Overworld game time is used so every dimension reads the same clock; onServerTick
            // compares against it.
            DEAD.put(p.getUUID(), level.getServer().overworld().getGameTime());
            // Open the death screen on the client.
            PacketDistributor.sendToPlayer(p, new OpenScreenPayload(OpenScreenPayload.CORPSE_TIMER, 300));
        }
    }

    /**
     * Once a second while anybody is dead, forgets players who are alive again
     * and respawns those dead for {@link #AUTO_RESPAWN} ticks or more.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Checked every 20 ticks, so an automatic respawn can come up to a second after
        // AUTO_RESPAWN has passed.
        if (DEAD.isEmpty() || event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        long now = event.getServer().overworld().getGameTime();
        // Copied to an array because respawn replaces the player entity in the list while it is
        // iterated.
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers().toArray(new ServerPlayer[0])) {
            Long died = DEAD.get(p.getUUID());
            // Dead players who are offline are not in the list and stay in DEAD until they come
            // back.
            if (died == null) {
                continue;
            }
            if (p.isAlive()) {
                // Alive again: this death is over.
                DEAD.remove(p.getUUID());
            } else if (now - died >= AUTO_RESPAWN) {
                respawn(p);
            }
        }
    }

    /**
     * Respawn a dead player as if they had pressed the respawn button, and
     * return the player entity afterwards, or null.
     */
    @Nullable
    private static ServerPlayer respawn(ServerPlayer dead) {
        UUID id = dead.getUUID();
        // Removed before the respawn so the tick handler cannot respawn the same player a second
        // time.
        DEAD.remove(id);
        dead.connection.handleClientCommand(
                new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        // Respawning builds a new player entity, so it is looked up again by UUID; the old
        // reference is stale.
        return dead.server.getPlayerList().getPlayer(id);
    }

    // ---- targeting ----

    /**
     * The corpse being looked at within {@code range}, or null. Blocks stop
     * the ray; if no corpse is hit directly, the one nearest the aim point
     * within three blocks is taken.
     */
    @Nullable
    public static CorpseEntity aimed(ServerPlayer p, double range) {
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(range));
        HitResult block = p.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation(); // no sight through walls
        }
        // The box is grown along the whole ray and by one block so corpses beside the line are
        // still tested.
        AABB box = p.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(p, eye, end, box,
                e -> e instanceof CorpseEntity && e.isAlive(), range * range);
        if (hit != null && hit.getEntity() instanceof CorpseEntity c) {
            return c;
        }
        // No direct hit: take the corpse nearest the aim point.
        CorpseEntity best = null;
        // This is a squared distance: 9 is three blocks squared, matching the 3.0 inflate of the
        // search box.
        double bestD = 9.0; // nothing answers beyond three blocks of the aim point
        for (CorpseEntity candidate : p.level().getEntitiesOfClass(CorpseEntity.class,
                new AABB(end, end).inflate(3.0), Entity::isAlive)) {
            double d = candidate.position().distanceToSqr(end);
            if (d < bestD) {
                bestD = d;
                best = candidate;
            }
        }
        return best;
    }

    // ---- the cast ----

    /**
     * Cast {@code rite} on the corpse before {@code p}. Each refusal — no
     * corpse, not revivable, not enough health or mana — is checked before
     * the cost is paid and tells the caster why.
     */
    public static boolean cast(ServerPlayer p, Rite rite) {
        // Sixteen blocks is the rite's reach; beyond it, or behind a wall, the cast fails before
        // anything is paid.
        CorpseEntity corpse = aimed(p, 16.0);
        if (corpse == null) {
            fail(p, Component.translatable("message.zalvoro.resurrection.no_corpse"));
            return false;
        }
        if (!revivable(p, corpse)) {
            return false;
        }
        // Creative players pay neither health nor mana.
        boolean free = p.getAbilities().instabuild;
        // Read from a scroll, a rite costs health instead of mana; priests and
        // necromancers are spared that.
        if (SpellCaster.castingFromScroll()) {
            if (!healer(p) && !free) {
                float cost = p.getMaxHealth() * SCROLL_HEALTH_COST;
                // The caster must keep some health: with 20 max health the cost is 10, and a
                // caster at exactly 10 is refused.
                if (p.getHealth() <= cost) {
                    fail(p, Component.translatable("message.zalvoro.resurrection.scroll_health"));
                    return false;
                }
                p.setHealth(p.getHealth() - cost);
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.PLAYER_HURT, SoundSource.PLAYERS, 1.0F, 0.7F);
            }
        } else if (!free) {
            // The whole cost must be affordable, but only the part beyond the
            // spell's own cost is drawn here.
            Spell spell = Spells.get(rite.spellId);
            PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
            // The spell's own cost is left to the ordinary casting path, which presumably charges
            // it, so only the rest is drawn here.
            float base = spell == null ? 0 : SpellCaster.manaCostFor(p, spell);
            float total = manaCost(p, rite, corpse.bodyLevel());
            if (data.getMana() < total) {
                fail(p, Component.translatable("message.zalvoro.resurrection.no_mana",
                        Math.round(total)));
                return false;
            }
            // Example: base 30 and total 50 takes 20 here; the caster must still hold all 50
            // beforehand.
            data.setMana(data.getMana() - (total - base));
        }
        return revive(p, corpse, rite);
    }

    /**
     * The mana a cast costs — the spell's own cost plus a charge per level of
     * the body, halved by the Ring of Resurrection.
     */
    public static float manaCost(ServerPlayer p, Rite rite, int deadLevel) {
        Spell spell = Spells.get(rite.spellId);
        float base = spell == null ? 0 : SpellCaster.manaCostFor(p, spell);
        // Example: RESURRECTION on a level 20 body with a multiplier of 1 adds 3.0 × 20 = 60 mana.
        float extra = (float) (rite.manaPerLevel * deadLevel
                * ClassTraits.manaCostMultiplier(p.getData(ModAttachments.PLAYER_DATA).passiveClass()));
        // The ring halves the base as well as the extra, so (30 + 60) × 0.5 = 45.
        return (base + extra) * (RingOfResurrectionItem.worn(p) != null ? RING_MANA : 1.0F);
    }

    /** Priests and necromancers. */
    private static boolean healer(ServerPlayer p) {
        RpgClass c = p.getData(ModAttachments.PLAYER_DATA).passiveClass();
        return c == RpgClass.PRIEST || c == RpgClass.NECROMANCER;
    }

    /** Whether {@code p} may revive the corpse; tells the caster why not. */
    public static boolean revivable(ServerPlayer p, CorpseEntity corpse) {
        if (!corpse.isAlive()) {
            return false;
        }
        int mine = p.getData(ModAttachments.PLAYER_DATA).getLevel();
        // A body above the caster's level is refused unless the caster is in creative.
        if (corpse.bodyLevel() > mine && !p.getAbilities().instabuild) {
            fail(p, Component.translatable("message.zalvoro.resurrection.too_strong",
                    corpse.bodyLevel(), mine));
            return false;
        }
        if (corpse.isPlayerCorpse()) {
            // The player must be online and still dead.
            ServerPlayer soul = corpse.soul() == null ? null
                    : p.server.getPlayerList().getPlayer(corpse.soul());
            if (soul == null || soul.isAlive()) {
                fail(p, Component.translatable("message.zalvoro.resurrection.soul_gone"));
                return false;
            }
        } else if (!ownedByOther(corpse)) {
            // A creature that will join the caster counts against their cap
            // of raised allies.
            if (com.zalvoro.entity.RaisedAllies.count(p)
                    >= com.zalvoro.Config.MAX_RAISED_ALLIES.get()) {
                com.zalvoro.entity.RaisedAllies.tellTooMany(p);
                return false;
            }
        }
        return true;
    }

    private static boolean ownedByOther(CorpseEntity corpse) {
        net.minecraft.nbt.CompoundTag t = corpse.snapshot();
        // Read from the death snapshot, because the living creature no longer exists.
        return t.hasUUID("Owner") || t.getBoolean("Tame");
    }

    /** Bring the corpse's dead back, then consume the marker with effects. */
    public static boolean revive(ServerPlayer caster, CorpseEntity corpse, Rite rite) {
        ServerLevel level = (ServerLevel) corpse.level();
        Vec3 at = corpse.position();
        boolean ok = corpse.isPlayerCorpse()
                ? revivePlayer(caster, corpse, rite)
                : reviveCreature(caster, corpse, rite);
        if (!ok) {
            fail(caster, Component.translatable("message.zalvoro.resurrection.failed"));
            return false;
        }
        // The marker is discarded only on success, so a failed revival leaves the corpse to be
        // tried again.
        corpse.discard();
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, at.x, at.y + 0.8, at.z,
                50, 0.5, 0.8, 0.5, 0.35);
        level.sendParticles(ModParticles.HOLY_SPARK.get(), at.x, at.y + 1.0, at.z,
                30, 0.6, 0.9, 0.6, 0.05);
        SpellFx.circle(level, at, Spell.School.DIVINE, 2.2F, 50);
        SpellFx.beam(level, at.add(0, 10, 0), at, Spell.School.DIVINE, 1.0F, 24);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.TOTEM_USE,
                SoundSource.PLAYERS, 0.8F, 1.2F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.5F);
        return true;
    }

    private static boolean revivePlayer(ServerPlayer caster, CorpseEntity corpse, Rite rite) {
        ServerPlayer dead = corpse.soul() == null ? null
                : caster.server.getPlayerList().getPlayer(corpse.soul());
        // The same check as in revivable, repeated because the player may have respawned or left
        // since then.
        if (dead == null || dead.isAlive()) {
            return false;
        }
        ServerLevel level = (ServerLevel) corpse.level();
        // The corpse's position is saved before the respawn, while the corpse is still in place.
        double x = corpse.getX(), y = corpse.getY(), z = corpse.getZ();
        float yaw = corpse.getYRot();
        // Respawn first, then move the player to the corpse.
        ServerPlayer back = respawn(dead);
        if (back == null || !back.isAlive()) {
            return false;
        }
        back.teleportTo(level, x, y, z, yaw, 0);
        float ring = RingOfResurrectionItem.worn(caster) != null ? RING_HEALTH : 0;
        // At least one health point.
        back.setHealth(Math.max(1.0F, back.getMaxHealth() * Math.min(1.0F, rite.health + ring)));
        PlayerRpgData data = back.getData(ModAttachments.PLAYER_DATA);
        data.setMana((float) (StatsManager.maxMana(back) * rite.mana));
        if (rite.nausea) {
            back.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600, 0));
        }
        RpgSync.sync(back);

        back.sendSystemMessage(Component.translatable("message.zalvoro.resurrection.revived_by",
                caster.getDisplayName()).withStyle(ChatFormatting.GOLD));
        // A caster can revive their own corpse, and then gets only the first message.
        if (back != caster) {
            caster.displayClientMessage(Component.translatable("message.zalvoro.resurrection.revived",
                    back.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
        }
        return true;
    }

    /**
     * The keys of {@link CorpseEntity#snapshot()} dropped before a creature is
     * rebuilt: its identity, the state of its death, motion, passengers,
     * leash and home.
     */
    private static final String[] DEATH_KEYS = {
            "UUID", "Health", "DeathTime", "HurtTime", "HurtByTimestamp",
            "active_effects", "Fire", "Motion", "FallDistance",
            "Passengers", "leash", "Home", "Tomb", "Floor"};

    /**
     * Rebuild the corpse's creature from its snapshot, lower its level by the
     * rite's loss, and make it the caster's unless it already has an owner.
     */
    private static boolean reviveCreature(ServerPlayer caster, CorpseEntity corpse, Rite rite) {
        ServerLevel level = (ServerLevel) corpse.level();
        // The snapshot is copied so the stored corpse data is left unchanged if the rebuild fails.
        CompoundTag tag = corpse.snapshot().copy();
        // Adding the id is what lets loadEntityRecursive know which entity type to create.
        tag.putString("id", corpse.kind());
        for (String key : DEATH_KEYS) {
            // Dropping UUID gives the rebuilt creature a new identity, so it does not clash with
            // the dead one.
            tag.remove(key);
        }
        CompoundTag data = tag.getCompound("NeoForgeData");
        com.zalvoro.cemetery.Zurrernorn.leave(data);
        // Clears the earlier raised-ally binding, so the creature's controller is decided again
        // below.
        data.remove("ogr_raised_owner");

        Entity e = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag, level,
                x -> {
                    x.moveTo(corpse.getX(), corpse.getY(), corpse.getZ(), corpse.getYRot(), 0);
                    return x;
                });
        if (e instanceof Mob mob) {
            // Health is set to full here and set again after relevelling, since changing the level
            // can change max health.
            mob.setHealth(mob.getMaxHealth());
            mob.deathTime = 0;
            mob.hurtTime = 0;
            mob.yBodyRot = corpse.getYRot();
            mob.yHeadRot = corpse.getYRot();
            // A creature that already has a controller keeps it.
            boolean owned = AllyUtil.controllerId(mob) != null;
            if (!level.addFreshEntity(mob)) {
                return false; // vetoed
            }
            int lvl = RacialAbilities.mobLevel(mob);
            // Animals never lose levels; the loss may take the level to zero or below, and relevel
            // is given that value as it stands.
            if (rite.levelLoss > 0 && !MobLevelEvents.isAnimal(mob)) {
                MobLevelEvents.relevel(mob, lvl - rite.levelLoss);
            }
            // Relevelling may change max health.
            mob.setHealth(mob.getMaxHealth());
            if (!owned) {
                if (mob instanceof net.minecraft.world.entity.TamableAnimal pet) {
                    pet.tame(caster);
                    pet.setOrderedToSit(false);
                } else if (mob instanceof net.minecraft.world.entity.animal.horse.AbstractHorse horse) {
                    horse.tameWithName(caster);
                } else if (mob instanceof com.zalvoro.entity.BeastEntity beast
                        && beast.isWild()) {
                    beast.subjugate(caster);
                } else {
                    com.zalvoro.entity.RaisedAllies.bind(mob, caster);
                }
            }
            caster.displayClientMessage(Component.translatable(owned
                    ? "message.zalvoro.resurrection.revived"
                    : "message.zalvoro.resurrection.joined", mob.getDisplayName())
                    .withStyle(ChatFormatting.GOLD), true);
            return true;
        }
        // A non-mob entity loaded from the tag is discarded, so nothing half-revived is left in
        // the world.
        if (e != null) {
            e.discard();
        }
        return false;
    }

    private static void fail(ServerPlayer p, Component msg) {
        p.displayClientMessage(msg.copy().withStyle(ChatFormatting.RED), true);
    }

    /** Forget all tracked corpses and dead players. */
    public static void clear() {
        CORPSES.clear();
        DEAD.clear();
        FALLEN.clear();
    }
}
