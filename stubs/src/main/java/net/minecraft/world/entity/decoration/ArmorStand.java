// Stand-in for Minecraft's ArmorStand (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.decoration;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean showArms;
    private boolean noBasePlate;
    private Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.EMPTY);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(equipment.get(EquipmentSlot.FEET), equipment.get(EquipmentSlot.LEGS),
                equipment.get(EquipmentSlot.CHEST), equipment.get(EquipmentSlot.HEAD));
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    /**
     * This stores the stack with no further effect; Minecraft's armor stand also plays the equip
     * sound here.
     */
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public void setShowArms(boolean showArms) { this.showArms = showArms; }
    public void setRightArmPose(Rotations pose) { this.rightArmPose = pose; }
    public void setLeftArmPose(Rotations pose) { this.leftArmPose = pose; }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }

    /**
     * Only the two flags are written, so the arm poses and the equipped items do not survive a
     * save and load, unlike Minecraft, which saves the pose and the items too.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("ShowArms", showArms);
        tag.putBoolean("NoBasePlate", noBasePlate);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.showArms = tag.getBoolean("ShowArms");
        this.noBasePlate = tag.getBoolean("NoBasePlate");
    }
}
