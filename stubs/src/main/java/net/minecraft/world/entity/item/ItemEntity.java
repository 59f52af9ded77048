// Stand-in for Minecraft's ItemEntity (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(item);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    public void setUnlimitedLifetime() { this.age = -32768; }
    public void setTarget(@Nullable UUID target) { this.target = target; }

    /**
     * This only ages the entity and removes it; unlike Minecraft's item entity, the stack never
     * falls, moves or merges with nearby stacks.
     */
    @Override
    public void tick() {
        super.tick();
        if (age != -32768) age++;
        if (item.isEmpty() || age >= LIFETIME) discard();
    }

    /**
     * Minecraft also saves the stack itself, but this stub does not, so a reloaded entity holds an
     * empty stack and is discarded on its next tick.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        if (target != null) tag.putUUID("Owner", target);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getShort("Age");
        if (tag.hasUUID("Owner")) this.target = tag.getUUID("Owner");
    }
}
