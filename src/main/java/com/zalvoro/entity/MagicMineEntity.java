package com.zalvoro.entity;

import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Magic Mine: an arcane sigil placed on the ground. Arms after a short delay,
 * then detonates for magic damage when a foe steps into its trigger radius,
 * with an arcane blast. Max 5 active per owner (oldest discarded when a 6th
 * is placed); auto-expires after ~5 minutes.
 */
public class MagicMineEntity extends Entity {

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(MagicMineEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    public static final int LIFETIME = 6000;  // 5 minutes
    public static final int MAX_MINES = 5;
    public static final int ARM_TICKS = 10;   // trigger starts after this
    public static final double TRIGGER = 1.1;
    public static final double RADIUS = 3.0;  // blast radius

    private static final DustParticleOptions ARCANE_DUST =
            new DustParticleOptions(new Vector3f(0.45f, 0.65f, 1.0f), 1.3f);

    private float damage = 10f;
    private int life = LIFETIME;

    public MagicMineEntity(EntityType<? extends MagicMineEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static MagicMineEntity place(ServerPlayer owner, Vec3 pos, float damage) {
        ServerLevel level = owner.serverLevel();
        // Cap: discard the oldest mines above the limit
        List<MagicMineEntity> mines = new ArrayList<>();
        for (MagicMineEntity m : level.getEntities(ModEntities.MAGIC_MINE.get(),
                e -> e.isOwnedBy(owner))) mines.add(m);
        // life counts down from LIFETIME, so a higher value means a more recently placed mine.
        // Sorting on it descending puts the oldest last.
        mines.sort((a, b) -> Integer.compare(b.life, a.life)); // newest first
        // The loop uses >= rather than >, which leaves room for the mine being placed. With 5
        // existing mines the oldest is dropped, so after placement there are again 5.
        while (mines.size() >= MAX_MINES) {
            mines.remove(mines.size() - 1).discard();
        }

        MagicMineEntity mine = new MagicMineEntity(ModEntities.MAGIC_MINE.get(), level);
        mine.setPos(pos.x, pos.y + 0.02, pos.z); // just above the tile so it doesn't z-fight
        mine.entityData.set(DATA_OWNER, Optional.of(owner.getUUID()));
        mine.damage = damage;
        level.addFreshEntity(mine);

        // Placement feedback: quick cast + arcane chime
        level.sendParticles(owner, ParticleTypes.ENCHANT, false,
                pos.x, pos.y + 0.3, pos.z, 20, 0.4, 0.2, 0.4, 0.05);
        owner.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 0.6f);
        return mine;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    public boolean isOwnedBy(Entity e) {
        UUID owner = getOwnerUUID();
        return owner != null && e != null && owner.equals(e.getUUID());
    }

    @Nullable
    public Player getOwnerPlayer() {
        UUID owner = getOwnerUUID();
        return owner != null ? level().getPlayerByUUID(owner) : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, Optional.empty());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;

        // life runs separately from tickCount and is saved, so a reloaded mine keeps its remaining
        // time. tickCount restarts at 0 after loading, so a reloaded mine waits ARM_TICKS again
        // before arming.
        if (--this.life <= 0) {
            this.discard();
            return;
        }
        // Arms after a beat; afterwards it scans for a foe stepping in.
        if (this.tickCount >= ARM_TICKS && this.tickCount % 2 == 0 && findVictim() != null) {
            explode();
        }
    }

    /** First living foe (the owner is never one) inside the trigger radius. */
    @Nullable
    private LivingEntity findVictim() {
        Player owner = getOwnerPlayer();
        // The trigger box grows TRIGGER horizontally but only 0.9 vertically, so it's a flat box
        // rather than a sphere.
        AABB box = getBoundingBox().inflate(TRIGGER, 0.9, TRIGGER);
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (!e.isAlive() || e.isSpectator()) continue;
            if (owner != null) {
                // With an owner online, AllyUtil decides who counts as a foe. An owner who is
                // offline leaves getOwnerPlayer null, so the mine falls back to mob-only rules.
                if (e == owner || !AllyUtil.isFoe(owner, e)) continue;
            } else if (!(e instanceof Enemy)) {          // unowned mine: mobs only
                continue;
            }
            return e;
        }
        return null;
    }

    /** Detonate now: magic blast in radius plus arcane bursts. */
    public void explode() {
        if (!(level() instanceof ServerLevel level)) return;
        Player owner = getOwnerPlayer();
        Vec3 at = position();

        // Who gets hit: with an online owner, the owner's enemies in range;
        // unowned mines hit hostile mobs only.
        List<LivingEntity> targets = new ArrayList<>();
        if (owner != null) {
            // The trigger check and the blast use separate target rules. The blast set comes from
            // SpellHelper and covers the full RADIUS.
            targets.addAll(SpellHelper.enemiesAround(owner, at, RADIUS));
        } else {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(RADIUS))) {
                if (e instanceof Enemy && e.isAlive()
                        && e.position().distanceToSqr(at) <= RADIUS * RADIUS) targets.add(e);
            }
        }
        for (LivingEntity e : targets) {
            // Damage falls off to 60% at the edge of the blast
            double k = 1.0 - 0.4 * Math.min(1.0,
                    Math.sqrt(e.position().distanceToSqr(at)) / RADIUS);
            float dealt = (float) (damage * k);
            if (owner != null) {
                SpellHelper.magicDamage(owner, this, e, dealt, false);
            } else {
                e.hurt(damageSources().magic(), dealt);
            }
            e.push(0, 0.35, 0);
        }

        // Feedback blast
        level.sendParticles(ParticleTypes.EXPLOSION,
                at.x, at.y + 0.3, at.z, 3, 0.6, 0.3, 0.6, 0);
        level.sendParticles(ParticleTypes.ENCHANT,
                at.x, at.y + 0.5, at.z, 60, 1.5, 0.8, 1.5, 0.3);
        level.sendParticles(ARCANE_DUST,
                at.x, at.y + 0.4, at.z, 40, 1.5, 0.4, 1.5, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.9f, 1.3f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        // The mine is discarded after one blast, so each mine explodes at most once.
        this.discard();
    }

    // Traps don't take damage or get pushed around
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_OWNER,
                tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
        // A tag without "Damage" reads as 0, not the default of 10.
        this.damage = tag.getFloat("Damage");
        // A missing "Life" tag restarts the full lifetime.
        this.life = tag.contains("Life") ? tag.getInt("Life") : LIFETIME;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        UUID owner = getOwnerUUID();
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putFloat("Damage", this.damage);
        tag.putInt("Life", this.life);
    }
}
