// Stand-in for Minecraft's LightningBolt (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    private boolean visualOnly;

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    // A bolt lasts a moment and strikes nothing here: fire and damage are the world's work.
    @Override
    public void tick() {
        super.tick();
        if (tickCount > 2) discard();
    }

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
