/*
 * Draws a short-lived spell line segment. spawn() places the entity at the start point and writes
 * the end offset, school, color, width and lifetime into synced entity data, which the getters
 * read back on client and server alike. The server discards it once its tick count reaches the
 * lifetime. The culling box is stretched along the offset so the whole line can render. It has no
 * physics, cannot be picked and is never written to saves.
 */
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

import org.joml.Vector3f;

/**
 * A transient, unsaved line segment for spell effects: synced from its
 * position to an end offset, with color, width and lifetime; it expires on
 * its own.
 */
public class SpellBeamEntity extends Entity {
    /**
     * Holds the end as an offset from the entity's position, not an absolute point; from (0,64,0)
     * to (3,65,0) stores (3,1,0).
     */
    private static final EntityDataAccessor<Vector3f> DATA_END =
            SynchedEntityData.defineId(SpellBeamEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> DATA_SCHOOL =
            SynchedEntityData.defineId(SpellBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(SpellBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.defineId(SpellBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.defineId(SpellBeamEntity.class, EntityDataSerializers.INT);

    public SpellBeamEntity(EntityType<? extends SpellBeamEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Spawn a beam from {@code from} to {@code to}, lingering {@code lifetime} ticks. */
    public static SpellBeamEntity spawn(Level level, Vec3 from, Vec3 to, Spell.School school,
                                        float width, int lifetime) {
        SpellBeamEntity e = new SpellBeamEntity(ModEntities.SPELL_BEAM.get(), level);
        e.setPos(from.x, from.y, from.z);
        e.entityData.set(DATA_END, new Vector3f(
                (float) (to.x - from.x), (float) (to.y - from.y), (float) (to.z - from.z)));
        // Stored as an ordinal; getSchool clamps it back into the enum's range when reading.
        e.entityData.set(DATA_SCHOOL, school.ordinal());
        // the current casting color if set; school fallback
        Integer c = SpellHelper.castingColor();
        // A stored 0 reads as uncolored, so getColor falls back to the school color.
        e.entityData.set(DATA_COLOR, c != null ? c : school.color);
        e.entityData.set(DATA_WIDTH, width);
        e.entityData.set(DATA_LIFETIME, lifetime);
        level.addFreshEntity(e);
        return e;
    }

    public Vector3f getDelta() {
        return entityData.get(DATA_END);
    }

    /** The segment color — the synced color, school if uncolored. */
    public int getColor() {
        int c = entityData.get(DATA_COLOR);
        return c != 0 ? c : getSchool().color;
    }

    public Spell.School getSchool() {
        Spell.School[] v = Spell.School.values();
        // Clamping keeps a bad ordinal from throwing; with five schools, 9 maps to index 4 and -1
        // to index 0.
        return v[Math.max(0, Math.min(v.length - 1, entityData.get(DATA_SCHOOL)))];
    }

    public float getWidth() {
        return entityData.get(DATA_WIDTH);
    }

    public int getLifetime() {
        return entityData.get(DATA_LIFETIME);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults hold until spawn overwrites them: one block straight up, width 0.3, eight
        // ticks.
        builder.define(DATA_END, new Vector3f(0f, 1f, 0f));
        builder.define(DATA_SCHOOL, 0);
        builder.define(DATA_COLOR, 0);
        builder.define(DATA_WIDTH, 0.3f);
        builder.define(DATA_LIFETIME, 8);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards, and clients drop the entity when it is removed; with lifetime
        // 8 it goes on the tick where tickCount reaches 8.
        if (!level().isClientSide && tickCount >= getLifetime()) discard();
    }

    // cover the whole segment so it isn't culled while its start is out of view
    @Override
    public AABB getBoundingBoxForCulling() {
        Vector3f d = getDelta();
        // expandTowards grows the box toward the end offset, and inflate adds one block of margin
        // on every side for the beam's width.
        return getBoundingBox().expandTowards(d.x, d.y, d.z).inflate(1.0);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Returning false keeps the beam out of chunk saves, which is why the two save hooks above can
     * stay empty.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
