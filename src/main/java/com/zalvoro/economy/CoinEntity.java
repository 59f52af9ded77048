package com.zalvoro.economy;

import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A physical coin that sits on the ground — the world-facing form of gold. Mobs and players
 * "drop" gold (yubel) as coins; walking over one picks it up into your purse. Each coin holds a
 * gold value and drifts toward the nearest player. Despawns after a few minutes.
 */
public class CoinEntity extends Entity implements ItemSupplier {

    private static final EntityDataAccessor<Integer> DATA_VALUE =
            SynchedEntityData.defineId(CoinEntity.class, EntityDataSerializers.INT);

    /**
     * 6000 ticks at 20 ticks per second.
     */
    private static final int LIFETIME = 20 * 60 * 5; // 5 minutes
    private int age = 0;

    public CoinEntity(EntityType<? extends CoinEntity> type, Level level) {
        super(type, level);
    }

    /** Scatter {@code total} gold as coins around {@code pos}. No-op for 0. */
    public static void drop(ServerLevel level, Vec3 pos, long total) {
        if (total <= 0) return;
        long remaining = total;
        while (remaining > 0) {
            CoinEntity coin = new CoinEntity(ModEntities.GOLD_COIN.get(), level);
            // Values above the int range split into several coins; 5 000 000 000 makes coins of 2
            // 147 483 647, 2 147 483 647 and 705 032 706.
            int chunk = (int) Math.min(Integer.MAX_VALUE, remaining);
            coin.setValue(chunk);
            coin.setPos(pos.x, pos.y + 0.5, pos.z);
            // Random horizontal scatter up to ±0.15 per tick and a fixed upward pop so stacked
            // coins spread apart.
            coin.setDeltaMovement((level.random.nextDouble() - 0.5) * 0.3,
                    0.25, (level.random.nextDouble() - 0.5) * 0.3);
            level.addFreshEntity(coin);
            remaining -= chunk;
        }
    }

    public int getValue() {
        return entityData.get(DATA_VALUE);
    }

    public void setValue(int value) {
        // Values below 1 are clamped to 1, so a coin always pays at least one gold, including one
        // loaded with a missing or zero tag.
        entityData.set(DATA_VALUE, Math.max(1, value));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VALUE, 1);
    }

    @Override
    public void tick() {
        super.tick();
        age++;

        // Simple ground physics: gravity, drag, bounce off the floor.
        Vec3 vel = getDeltaMovement();
        if (!isNoGravity()) vel = vel.add(0, -0.04, 0);

        // gentle attraction toward the nearest player so it collects itself.
        Player nearest = level().getNearestPlayer(this, 7.0);
        if (nearest != null && !nearest.isSpectator()) {
            Vec3 toward = nearest.position().add(0, nearest.getEyeHeight() / 2, 0)
                    .subtract(position());
            double distSq = toward.lengthSqr();
            if (distSq < 49) {
                // Pull fades quadratically to zero at 7 blocks: at 3.5 blocks pull is 0.5 and the
                // added speed 0.12 × 0.25 = 0.03.
                double pull = (1.0 - Math.sqrt(distSq) / 7.0);
                vel = vel.add(toward.normalize().scale(0.12 * pull * pull));
            }
        }
        setDeltaMovement(vel);
        move(MoverType.SELF, getDeltaMovement());
        // Heavy ground friction stops sliding quickly; air drag is mild.
        float drag = onGround() ? 0.6f : 0.98f;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        // Vertical speed is reversed at half strength on the ground, giving a small bounce.
        if (onGround()) setDeltaMovement(getDeltaMovement().multiply(1, -0.5, 1));

        // Movement runs on both sides for smooth display; lifetime and pickup are decided only on
        // the server.
        if (level().isClientSide) return;

        if (age > LIFETIME) {
            // Despawn is server-only, so an uncollected coin's gold is lost after 5 minutes.
            discard();
            return;
        }

        // pickup: any nearby living player sweeps it into their purse (a dead one stays in the
        // level until it respawns). Range is slightly generous so coins actually get collected
        // walking around.
        AABB pickup = getBoundingBox().inflate(0.6);
        for (Player p : level().players()) {
            if (p instanceof ServerPlayer sp && !sp.isSpectator() && sp.isAlive()
                    && sp.getBoundingBox().intersects(pickup)) {
                // The coin is discarded right after paying out and the loop returns, so one coin
                // credits one player once.
                Economy.addGold(sp, getValue(), true);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_PLACE,
                        SoundSource.PLAYERS, 0.4f, 1.6f + random.nextFloat() * 0.4f);
                discard();
                return;
            }
        }
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack((ItemLike) ModItems.GOLD_COIN.get());
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Age is restored as well so reloading a chunk does not reset the despawn timer.
        setValue(tag.getInt("Value"));
        age = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Value", getValue());
        tag.putInt("Age", age);
    }
}
