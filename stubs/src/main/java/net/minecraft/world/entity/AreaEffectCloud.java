// Stand-in for Minecraft's AreaEffectCloud (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
    }

    @Nullable
    private LivingEntity owner;

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    /**
     * Nothing is synced or saved here; Minecraft syncs the radius and saves the duration and
     * effects.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
