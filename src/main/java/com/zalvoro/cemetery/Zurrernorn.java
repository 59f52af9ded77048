package com.zalvoro.cemetery;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.rpg.MobLevelEvents;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * The Zur'ernorn — the cemetery cult. Any lesser undead spawned inside a cemetery structure
 * is enlisted in it: members never target each other, and when one is harmed, idle members
 * nearby turn on the attacker — unless the attacker belongs to the same cult. Cult membership
 * is stamped into the entity's persistent data, so summoned undead can be enlisted on the spot.
 */
public final class Zurrernorn {
    private Zurrernorn() {}

    /** Registry key of the cemetery structure. */
    public static final ResourceKey<Structure> CEMETERY =
            ResourceKey.create(Registries.STRUCTURE, ZalvoRo.id("cemetery"));

    /** Radius (blocks) over which a master commands its cult. */
    public static final double COMMAND_RADIUS = 32;
    /** Rally radius of a struck cult member. */
    public static final double AID_RADIUS = 16;

    /** Persistent-data slot: the cult's UUID. */
    private static final String CULT = "ogr_zurrernorn";

    /**
     * Built from the structure origin, so every member of one cemetery gets the same cult UUID and
     * it is the same after reloads.
     */
    public static UUID cultId(BlockPos origin) {
        return UUID.nameUUIDFromBytes(("zalvoro:zurrernorn@" + origin.asLong())
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The cult an entity stands in the service of, or {@code null}. */
    public static @Nullable UUID cultOf(@Nullable Entity e) {
        if (e == null) return null;
        CompoundTag d = e.getPersistentData();
        return d.hasUUID(CULT) ? d.getUUID(CULT) : null;
    }

    /** Enlists an entity in a cult. */
    public static void enlist(Entity e, UUID cult) {
        e.getPersistentData().putUUID(CULT, cult);
    }

    /** Drops an entity from its cult. */
    public static void leave(CompoundTag persistentData) {
        persistentData.remove(CULT);
    }

    public static boolean sameCult(@Nullable Entity a, @Nullable Entity b) {
        UUID ca = cultOf(a);
        // Two entities without a cult are never the same cult; null on either side gives false.
        return ca != null && ca.equals(cultOf(b));
    }

    /** An undead mob that is neither a boss, a mini-boss, nor an owned minion. */
    public static boolean lesserUndead(Entity e) {
        return e instanceof Mob m
                && m.getType().is(EntityTypeTags.UNDEAD)
                && !MobLevelEvents.isBoss(m) && !MobLevelEvents.isMiniBoss(m)
                && !(m instanceof IOwnedMinion om && om.getOwnerUUID() != null);
    }

    /**
     * {@code master}'s target becomes the target of every other member of its cult within
     * {@link #COMMAND_RADIUS} that stands without one.
     */
    public static void command(Mob master) {
        LivingEntity target = master.getTarget();
        UUID cult = cultOf(master);
        // A master aimed at its own cult gives no order, so members are never sent against each
        // other.
        if (cult == null || target == null || !target.isAlive() || sameCult(master, target)) return;
        for (Mob servant : master.level().getEntitiesOfClass(Mob.class,
                master.getBoundingBox().inflate(COMMAND_RADIUS),
                m -> m != master && m.isAlive() && cult.equals(cultOf(m)))) {
            // Only servants standing idle take the order — one already on a target keeps it.
            LivingEntity cur = servant.getTarget();
            if (cur == null || !cur.isAlive()) servant.setTarget(target);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cancelling here stops any retarget onto a fellow member, whatever goal proposed it.
        if (Zurrernorn.sameCult(event.getEntity(), event.getNewAboutToBeSetTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        UUID cult = Zurrernorn.cultOf(victim);
        // Only members trigger the rally, and only on the server.
        if (cult == null || victim.level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == victim || Zurrernorn.sameCult(victim, attacker)) return;
        // Creative and spectator players do not draw the cult.
        if (attacker instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        for (Mob ally : victim.level().getEntitiesOfClass(Mob.class,
                victim.getBoundingBox().inflate(AID_RADIUS),
                m -> m != victim && m.isAlive() && cult.equals(Zurrernorn.cultOf(m)))) {
            LivingEntity cur = ally.getTarget();
            // Like command, only idle allies take up the attacker; those already fighting keep
            // their target.
            if (cur == null || !cur.isAlive()) ally.setTarget(attacker);
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Entities loaded from disk keep their saved tags; only fresh server spawns are
        // considered.
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) return;
        // Already-enlisted mobs, such as raised undead, keep their cult and are not re-enlisted.
        if (cultOf(event.getEntity()) != null || !lesserUndead(event.getEntity())) return;
        Structure cemetery = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(CEMETERY);
        // The cemetery structure may be absent from the registry; then nothing is enlisted.
        if (cemetery == null) return;
        BlockPos pos = event.getEntity().blockPosition();
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, cemetery);
        // Only a mob standing inside a cemetery piece is enlisted, under that cemetery's cult.
        if (start.isValid()) {
            enlist(event.getEntity(), cultId(start.getChunkPos().getWorldPosition()));
        }
    }
}
