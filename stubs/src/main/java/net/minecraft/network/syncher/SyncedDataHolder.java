// Stand-in for Minecraft's SyncedDataHolder (the game can't be had here): what SynchedEntityData tells of a change.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
