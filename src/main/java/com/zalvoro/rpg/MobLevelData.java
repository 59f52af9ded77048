/*
 * Stores a mob's assigned level, its rarity and its base max health, and saves them to and loads
 * them from a compound tag under the keys "level", "rarity" and "baseHp". Rarity is kept as a
 * MobRarity ordinal and turned back into the enum through byOrdinal.
 */
package com.zalvoro.rpg;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Persisted base level / rarity for a mob.
 */
public class MobLevelData implements INBTSerializable<CompoundTag> {

    /**
     * isAssigned() treats only values above zero as assigned. A tag without "level" reads back as
     * 0, so such a mob counts as unassigned.
     */
    private int level = 0;       // 0 = not yet assigned
    private int rarity = 0;      // MobRarity ordinal
    /** The mob's base max health, stored with its level. */
    private float baseMaxHealth = 20f;

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public MobRarity getRarity() { return MobRarity.byOrdinal(rarity); }
    /**
     * Only the ordinal is stored, so reordering the MobRarity constants changes which rarity a
     * saved number means.
     */
    public void setRarity(MobRarity rarity) { this.rarity = rarity.ordinal(); }

    public boolean isAssigned() { return level > 0; }

    public float getBaseMaxHealth() { return baseMaxHealth; }
    public void setBaseMaxHealth(float baseMaxHealth) { this.baseMaxHealth = baseMaxHealth; }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("level", level);
        tag.putInt("rarity", rarity);
        tag.putFloat("baseHp", baseMaxHealth);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        this.level = nbt.getInt("level");
        // A missing "rarity" key also reads as 0, so it maps to whatever byOrdinal returns for
        // ordinal 0.
        this.rarity = nbt.getInt("rarity");
        // A save without baseHp falls back to 20.
        this.baseMaxHealth = nbt.contains("baseHp") ? nbt.getFloat("baseHp") : 20f;
    }
}
