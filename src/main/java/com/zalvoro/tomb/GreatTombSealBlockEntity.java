/*
 * Holds a tomb id and floor number, set through setup and saved to NBT; until both are set
 * (nonzero tomb, positive floor) the tick does nothing. Every 40 ticks the tick reads the tomb's
 * active floor from TombProgress. If a non-spectator, non-creative player is in range, it spawns
 * each remaining guardian type that has no living member nearby. While the active floor is 0, the
 * floor 1 seal wakes floor 0 instead, using wider ranges and a ring on the surface. Any wake plays
 * a sound and names the guardians to nearby players.
 */
package com.zalvoro.tomb;

import com.zalvoro.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

/**
 * A tomb floor's seal. When a player comes near while its floor is active, it
 * wakes that floor's remaining guardians. While no floor is active yet, the
 * floor 1 seal wakes the exterior guardians (floor 0) instead.
 */
public class GreatTombSealBlockEntity extends BlockEntity {

    public static final double WAKE_RANGE = 20D;
    /** Wake range while the seal wakes the exterior guardians. */
    public static final double EXTERIOR_WAKE_RANGE = 48D;
    /**
     * Half-size of the box searched for living guardians of this tomb and floor.
     */
    private static final double PRESENT_RANGE = 64D;
    /** Exterior guardians step out onto a ring this far from the seal. */
    public static final double EXTERIOR_RADIUS = 29D;

    /**
     * 0 means the seal was never set up, and the tick skips it.
     */
    private long tomb;
    private int floor;

    public GreatTombSealBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GREAT_TOMB_SEAL.get(), pos, state);
    }

    public void setup(long tomb, int floor) {
        this.tomb = tomb;
        this.floor = floor;
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GreatTombSealBlockEntity seal) {
        // Fires once every 40 ticks; adding pos.hashCode staggers seals so they do not all check
        // on the same tick.
        if ((level.getGameTime() + pos.hashCode()) % 40 != 0 || seal.tomb == 0 || seal.floor <= 0) return;
        if (!(level instanceof ServerLevel server)) return;
        TombProgress p = TombProgress.get(server.getServer());
        int active = p.activeFloor(seal.tomb);
        // A floor 1 seal with active floor 0 wakes floor 0; a floor 3 seal while floor 2 is active
        // returns here.
        boolean exterior = seal.floor == 1 && active == 0;
        if (!exterior && active != seal.floor) return;
        int floor = exterior ? 0 : seal.floor;
        Player near = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
            exterior ? EXTERIOR_WAKE_RANGE : WAKE_RANGE, e -> e instanceof Player pl && !pl.isSpectator() && !pl.isCreative());
        if (near == null) return;
        // A guardian counts as present by its type alone; a type with a living member within 64
        // blocks is not spawned again.
        List<TombGuardian> present = server.getEntitiesOfClass(TombGuardian.class, new AABB(pos).inflate(PRESENT_RANGE),
            g -> g.isAlive() && g.tomb() == seal.tomb && g.floor() == floor);
        MutableComponent names = null;
        // Counts only guardians actually spawned; it sets the ring angle and the alternating side.
        int i = 0;
        List<EntityType<? extends TombGuardian>> remaining = p.remaining(seal.tomb, floor);
        for (EntityType<? extends TombGuardian> type : remaining) {
            if (present.stream().anyMatch(g -> g.getType() == type)) continue;
            TombGuardian g = type.create(server);
            if (g == null) continue;
            BlockPos at;
            if (exterior) {
                // Surface wake: spread around a ring, turning aside from the
                // arc in front (+Z) of the seal.
                double a = Math.toRadians(-90D + 360D * i / Math.max(1, remaining.size()));
                // At 90 degrees, sin gives a Z offset of 29 (above 16) and cos an X offset near 0
                // (under 14), so the angle turns to 130 degrees.
                if (Math.sin(a) * EXTERIOR_RADIUS > 16D && Math.abs(Math.cos(a) * EXTERIOR_RADIUS) < 14D) {
                    a += Math.toRadians(40D);
                }
                at = null;
                // Step outward until the ground lies near the seal's height.
                for (double r = EXTERIOR_RADIUS; r <= EXTERIOR_RADIUS + 16D && at == null; r += 1D) {
                    BlockPos ground = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        pos.offset((int) Math.round(Math.cos(a) * r), 0, (int) Math.round(Math.sin(a) * r)));
                    if (ground.getY() <= pos.getY() + 1 && ground.getY() >= pos.getY() - 6) at = ground;
                }
                // If no radius fits, the guardian is placed on the surface at radius 29 whatever
                // its height.
                if (at == null) {
                    at = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        pos.offset((int) Math.round(Math.cos(a) * EXTERIOR_RADIUS), 0, (int) Math.round(Math.sin(a) * EXTERIOR_RADIUS)));
                }
            } else {
                // Floor guardians alternate two blocks east and west of the seal, one block up.
                int side = i % 2 == 0 ? 1 : -1;
                at = pos.offset(side * 2, 1, 0);
            }
            i++;
            g.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, server.random.nextFloat() * 360F, 0F);
            // Exterior guardians are anchored at their own spawn point; floor guardians at the
            // block above the seal.
            g.guard(seal.tomb, floor, exterior ? at : pos.above());
            EventHooks.finalizeMobSpawn(g, server, server.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
            server.addFreshEntity(g);
            server.sendParticles(ParticleTypes.REVERSE_PORTAL, g.getX(), g.getY() + 1, g.getZ(), 60, 0.4, 0.9, 0.4, 0.15D);
            // Names are joined with " & " for the announcement.
            names = names == null ? g.getType().getDescription().copy()
                : names.append(" & ").append(g.getType().getDescription());
        }
        // No sound or message is sent when nothing was spawned.
        if (names == null) return;
        server.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 0.7F, 0.6F);
        Component line = (exterior
            ? Component.translatable("message.zalvoro.pleiades_wake", names)
            : Component.translatable("message.zalvoro.guardian_wakes", seal.floor, names)).withStyle(ChatFormatting.DARK_PURPLE);
        // Exterior wakes reach players within 80 blocks and floor wakes within 40; the floor
        // message shows seal.floor.
        for (ServerPlayer p2 : server.getEntitiesOfClass(ServerPlayer.class, new AABB(pos).inflate(exterior ? 80D : 40D))) {
            p2.displayClientMessage(line, false);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("Tomb", tomb);
        tag.putInt("Floor", floor);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys load as 0, which leaves the seal inactive.
        tomb = tag.getLong("Tomb");
        floor = tag.getInt("Floor");
    }
}
