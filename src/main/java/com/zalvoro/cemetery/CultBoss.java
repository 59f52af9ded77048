package com.zalvoro.cemetery;

import com.zalvoro.entity.RaisedAllies;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Base for the bosses of the cemetery cult: a fixed-level mob with a boss bar, kept in the world,
 * geared on spawn, leashed to its home in the cemetery, commanding its cult and naming its arts
 * to the players around.
 */
public abstract class CultBoss extends Monster {

    /** Distance from home past which an idle boss walks back. */
    public static final double LEASH = 24.0D;

    /** The bar follows the display name and tracks health each server AI step. */
    private final ServerBossEvent bossEvent;

    @Nullable private BlockPos home;

    /** Persistence is set here, so a boss is kept even when no player is near. */
    protected CultBoss(EntityType<? extends Monster> type, Level level, BossEvent.BossBarColor color) {
        super(type, level);
        // The bar starts with the current display name and is split into ten notches.
        this.bossEvent = (ServerBossEvent) new ServerBossEvent(getDisplayName(), color, BossEvent.BossBarOverlay.NOTCHED_10)
                .setDarkenScreen(true);
        setPersistenceRequired();
    }

    /** The boss's fixed level. */
    public abstract int fixedLevel();

    /** Puts the boss's gear on. */
    protected abstract void equipBoss();

    /** The spot the boss guards. */
    public void setHome(BlockPos home) {
        this.home = home;
    }

    /**
     * The cult the boss leads: that of its cemetery. A boss found outside any cult leads one of its
     * own, named by its UUID; a raised boss stays out of cults, but what it raises still serves it.
     */
    protected UUID cult() {
        // cultOf returns null when the boss is outside any cult.
        UUID cult = Zurrernorn.cultOf(this);
        if (cult != null) return cult;
        // A raised boss is never enlisted, yet it still answers with its own UUID.
        if (!RaisedAllies.raised(this)) Zurrernorn.enlist(this, getUUID());
        return getUUID();
    }

    /** Names an art on the action bar of the players within 32 blocks. */
    protected void announce(String key) {
        Component line = Component.translatable("message.zalvoro.boss_art", getDisplayName(),
                Component.translatable("art.zalvoro." + key)).withStyle(ChatFormatting.GOLD);
        // The inflated box reaches 32 blocks along each axis, so it is a cube, not a sphere.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32D))) {
            player.displayClientMessage(line, true);
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Gear goes on after the superclass has finished its spawn setup.
        equipBoss();
        // The home defaults to the spawn position when setHome was not called first.
        if (this.home == null) this.home = blockPosition();
        return result;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Progress is the fraction of health left, from 0 to 1.
        this.bossEvent.setProgress(getHealth() / getMaxHealth());
        // At 20 ticks a second, this runs once a second.
        if (this.tickCount % 20 == 0) {
            // Once a second: re-equip early on, rally the cult, and walk home when idle and too far.
            if (this.tickCount == 20) equipBoss();
            Zurrernorn.command(this);
            if ((getTarget() == null || !getTarget().isAlive())
                    && this.home != null && this.home.distToCenterSqr(position()) > LEASH * LEASH) {
                // The boss aims for the middle of the home block, at normal speed.
                getNavigation().moveTo(this.home.getX() + 0.5D, this.home.getY(), this.home.getZ() + 0.5D, 1.0D);
            }
        }
    }

    /** Never despawns. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Raised allies get no boss bar.
        if (!RaisedAllies.raised(this)) this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        this.bossEvent.setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The home is saved only when set. On load, a missing entry gives back null.
        if (this.home != null) tag.put("Home", NbtUtils.writeBlockPos(this.home));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.home = NbtUtils.readBlockPos(tag, "Home").orElse(null);
        // The bar was built with the default name; a saved custom name is pushed back to it.
        if (hasCustomName()) this.bossEvent.setName(getDisplayName());
    }
}
