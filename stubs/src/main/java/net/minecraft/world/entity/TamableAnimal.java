// Stand-in for Minecraft's TamableAnimal (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable
    private UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Only the owner and tame flag are set here; Minecraft's tame(Player) also applies its tame
     * side effects and, for a server player, the taming advancement.
     */
    public void tame(Player player) {
        this.tame = true;
        this.ownerUUID = player.getUUID();
    }

    public boolean isTame() { return tame; }

    @Nullable
    @Override
    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.tame = true;
        }
        this.orderedToSit = tag.getBoolean("Sitting");
    }
}
