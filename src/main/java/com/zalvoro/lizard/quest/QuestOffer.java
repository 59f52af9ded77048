/*
 * An immutable quest offer: save writes each field under a fixed NBT key, and load reads the
 * fields back, clamping the type and defaulting the item.
 */
package com.zalvoro.lizard.quest;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * One village request. Item-based quests carry an item, the amount
 * the village needs, and the reward; DEFENSE is an event quest with no item.
 * Can be saved to and loaded from NBT.
 */
public record QuestOffer(Type type, ResourceLocation item, int count, long gold, long xp, int waveSize) {

    public enum Type {
        DEFENSE, MATERIALS, FOOD, HUNT_GOBLINS, HUNT_OGRES, HUNT_TROLL, HUNT_UNDEAD,
        DEFENSE_LICH, JALDABAOTH, RESCUE, FETCH;

        /**
         * RESCUE counts as a hunt here, while MATERIALS, FOOD, JALDABAOTH and FETCH belong to
         * neither this group nor isDefense.
         */
        public boolean isHunt() {
            return this == HUNT_GOBLINS || this == HUNT_OGRES || this == HUNT_TROLL
                    || this == HUNT_UNDEAD || this == RESCUE;
        }
        public boolean isDefense() { return this == DEFENSE || this == DEFENSE_LICH; }
        public boolean bossDefense() { return this == Type.DEFENSE_LICH; }
    }

    public Item itemValue() {
        Item i = BuiltInRegistries.ITEM.get(item);
        return i == null ? Items.AIR : i;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The type is stored by ordinal, so reordering or inserting Type constants changes what
        // already-saved tags load as.
        tag.putInt("type", type.ordinal());
        tag.putString("item", item.toString());
        tag.putInt("count", count);
        tag.putLong("gold", gold);
        tag.putLong("xp", xp);
        tag.putInt("wave", waveSize);
        return tag;
    }

    public static QuestOffer load(CompoundTag tag) {
        Type[] all = Type.values();
        // Out-of-range ordinals clamp to the nearest valid index: a negative value becomes
        // DEFENSE, and one past the end becomes FETCH.
        Type t = all[Math.max(0, Math.min(all.length - 1, tag.getInt("type")))];
        ResourceLocation it = ResourceLocation.tryParse(tag.getString("item"));
        // An unparseable item string becomes minecraft:air.
        return new QuestOffer(t, it == null ? ResourceLocation.withDefaultNamespace("air") : it,
                tag.getInt("count"), tag.getLong("gold"), tag.getLong("xp"), tag.getInt("wave"));
    }
}
