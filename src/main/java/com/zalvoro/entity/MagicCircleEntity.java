package com.zalvoro.entity;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rune sigil placed on the ground while casting. Data sync carries school,
 * color, radius and lifetime; the entity removes itself once its lifetime
 * runs out.
 */
public class MagicCircleEntity extends Entity {

    private static final EntityDataAccessor<Integer> DATA_SCHOOL =
            SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.defineId(MagicCircleEntity.class, EntityDataSerializers.INT);

    public MagicCircleEntity(EntityType<? extends MagicCircleEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public static MagicCircleEntity spawn(Level level, Vec3 pos, Spell.School school, float radius, int lifetimeTicks) {
        // Custom casting color, if any; otherwise the school's color
        Integer c = SpellHelper.castingColor();
        // A null casting color falls back to the school's own color, so the synced color is never
        // left unset here.
        return spawn(level, pos, school, c != null ? c : school.color, radius, lifetimeTicks);
    }

    public static MagicCircleEntity spawn(Level level, Vec3 pos, Spell.School school, int color, float radius, int lifetimeTicks) {
        MagicCircleEntity e = new MagicCircleEntity(ModEntities.MAGIC_CIRCLE.get(), level);
        // All four values are set before addFreshEntity, so the spawn packet already carries them
        // to clients.
        e.setPos(pos.x, pos.y + 0.02, pos.z); // just above the tile so it doesn't z-fight
        e.entityData.set(DATA_SCHOOL, school.ordinal());
        e.entityData.set(DATA_COLOR, color);
        e.entityData.set(DATA_RADIUS, radius);
        e.entityData.set(DATA_LIFETIME, lifetimeTicks);
        level.addFreshEntity(e);
        return e;
    }

    public Spell.School getSchool() {
        Spell.School[] v = Spell.School.values();
        // The synced ordinal is clamped into the enum range, so an out-of-range value maps to the
        // first or last school instead of throwing.
        return v[Math.max(0, Math.min(v.length - 1, this.entityData.get(DATA_SCHOOL)))];
    }

    /** Actual view color (custom color if set, else the school's). */
    public int getColor() {
        int c = this.entityData.get(DATA_COLOR);
        // Zero doubles as "no custom color", so a custom color of exactly 0 can't be stored and
        // shows the school color instead.
        return c != 0 ? c : getSchool().color;
    }

    public float getRadius() {
        return this.entityData.get(DATA_RADIUS);
    }

    public int getLifetime() {
        return this.entityData.get(DATA_LIFETIME);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SCHOOL, 0);
        builder.define(DATA_COLOR, 0);             // 0 = no custom color
        builder.define(DATA_RADIUS, 1.5f);
        // The default lifetime is 20 ticks, one second at 20 ticks per second.
        builder.define(DATA_LIFETIME, 20);         // 1s
    }

    /** Removes itself on the server once its lifetime has run out. */
    @Override
    public void tick() {
        super.tick();
        // Only the server discards; clients get the removal from it. A lifetime of 0 or less
        // discards on the first tick.
        if (!level().isClientSide && this.tickCount >= getLifetime()) {
            this.discard();
        }
    }

    /** Visual only: never picked or pushed. */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Keeps the whole circle visible even if the small box falls off-screen
        return getBoundingBox().inflate(getRadius() + 1.0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Nothing to persist
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        // Ephemeral visual: it doesn't survive world reloads
        return false;
    }
}
